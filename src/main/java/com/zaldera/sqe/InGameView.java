/*
 * A SurfaceView that records the canvas size once its surface exists, draws the world when the
 * game thread asks, and passes touches to a gesture analyzer. The game thread polls surfaceCreated
 * before it reads the size. Touches are ignored until initTouchAnalyzer supplies the callback, and
 * again after cleanup.
 */
package com.zaldera.sqe;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class InGameView extends SurfaceView
  implements SurfaceHolder.Callback
{
    private static final String DEBUG_TAG = InGameView.class.getSimpleName();
    /**
     * Both sizes are set in surfaceCreated before the volatile flag becomes true, so a thread that
     * has seen the flag also sees these values.
     */
    public int canvasHeight;
    public int canvasWidth;
    // Set on the UI thread and polled by the game thread while it loads.
    public volatile boolean surfaceCreated;
    private SurfaceHolder surfaceHolder;
    private TouchGestureAnalyzer touchAnalyzer;

    public InGameView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Log.d(DEBUG_TAG, "InGameView constructor start: " + System.currentTimeMillis());
        this.surfaceCreated = false;
        this.surfaceHolder = getHolder();
        this.surfaceHolder.addCallback(this);
        Log.d(DEBUG_TAG, "InGameView constructor end: " + System.currentTimeMillis());
    }

    /**
     * Unregisters the surface callbacks and drops the analyzer, so later touches are ignored.
     */
    public void cleanup()
    {
        this.surfaceHolder.removeCallback(this);
        this.touchAnalyzer = null;
    }

    public void initTouchAnalyzer(TouchGestureAnalyzerCallback callback)
    {
        this.touchAnalyzer = new TouchGestureAnalyzer();
        this.touchAnalyzer.setCallback(callback);
    }

    /**
     * Always returns true, which consumes every event; the 20 ms sleep runs on the UI thread for
     * each event.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        if (this.touchAnalyzer != null)
            this.touchAnalyzer.processTouchEvent(event);
        // Throttle the touch event stream
        try
        {
            Thread.sleep(20L);
            return true;
        }
        catch (InterruptedException e)
        {
        }
        return true;
    }

    public void render(World world)
    {
        // lockCanvas returns null when the surface is not available, and that frame is then
        // skipped.
        Canvas canvas = this.surfaceHolder.lockCanvas();
        if (canvas != null)
        {
            world.render(canvas);
            this.surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        Log.d(DEBUG_TAG, "surfaceCreated start: " + System.currentTimeMillis());
        // Locks once only to read the surface size; the canvas is posted back unchanged.
        Canvas canvas = this.surfaceHolder.lockCanvas();
        this.canvasWidth = canvas.getWidth();
        this.canvasHeight = canvas.getHeight();
        this.surfaceHolder.unlockCanvasAndPost(canvas);
        Log.d(DEBUG_TAG, "canvasWidth" + this.canvasWidth + ",canvasHeight" + this.canvasHeight);
        this.surfaceCreated = true;
        Log.d(DEBUG_TAG, "surfaceCreated end: " + System.currentTimeMillis());
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }
}
