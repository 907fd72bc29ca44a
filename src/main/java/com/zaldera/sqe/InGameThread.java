/*
 * Runs the game loop on its own thread and moves the world through loading, running, pausing, game
 * over and cleanup, one tick at a time. Another thread steers it only through the volatile
 * activityStatus and resume flags. run() reads those flags each tick and is the only code that
 * changes executionState. UI work such as the progress popup and the ads is posted to the handler
 * rather than done here. The bundle from setInitBundle and the view's surface size feed the World
 * built in STATE_LOADING. cleanup and saveBundle share the object's lock, so a save never sees the
 * world half released.
 */
package com.zaldera.sqe;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class InGameThread
  implements Runnable
{
    /**
     * Values for activityStatus.
     */
    public static final int ACTIVITY_DESTROYED = 4;

    public static final int ACTIVITY_NOT_STARTED = 0;

    public static final int ACTIVITY_PAUSED = 2;

    public static final int ACTIVITY_RUNNING = 1;

    public static final int ACTIVITY_STOPPED = 3;

    private static final String DEBUG_TAG = InGameThread.class.getName();
    /**
     * Values for executionState. The normal path is NOT_STARTED to LOADING to RUNNING, with RUNNING
     * and PAUSED alternating on pause. Game over or activity destruction leads to CLEANUP, then
     * STOPPED, which ends run().
     */
    public static final int STATE_CLEANUP = 5;
    public static final int STATE_GAME_OVER = 4;
    public static final int STATE_LOADING = 1;
    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_STOPPED = 6;
    /**
     * Written by setActivityStatus from another thread and read by run() on each tick; being
     * volatile, the loop sees a new value on its next pass.
     */
    private volatile int activityStatus;
    private Context context;
    /**
     * Only run() reads and writes this, through the private setExecutionState, so it is not
     * volatile.
     */
    private int executionState;
    private Handler handler;
    private Bundle initBundle;
    private InGameView inGameView;
    private Runnable hideAdProcessor;
    private Runnable showAdProcessor;
    private Runnable progressDismissProcessor;
    private Runnable progressPopupProcessor;
    /**
     * A one-shot request: setResume sets it, and STATE_RUNNING clears it right after
     * world.resumeGame(), so each request resumes the game once.
     */
    private volatile boolean resume;
    /**
     * Target length of one loop pass in milliseconds; 40 gives at most 25 ticks per second.
     */
    private int tickInterval;
    private World world;

    /**
     * Only stores its arguments; no world exists until run() reaches STATE_LOADING. The runnables
     * are posted to the handler later, so they run on that handler's thread, not on this one.
     */
    public InGameThread(Context context, InGameView inGameView, Handler handler, Runnable progressPopupProcessor, Runnable progressDismissProcessor, Runnable showAdProcessor, Runnable hideAdProcessor)
    {
        this.inGameView = inGameView;
        this.showAdProcessor = showAdProcessor;
        this.hideAdProcessor = hideAdProcessor;
        this.context = context;
        this.handler = handler;
        this.progressPopupProcessor = progressPopupProcessor;
        this.progressDismissProcessor = progressDismissProcessor;
        this.executionState = STATE_NOT_STARTED;
        this.activityStatus = ACTIVITY_NOT_STARTED;
        this.tickInterval = 40;
    }

    /**
     * Logs only when the value actually changes.
     */
    private void setExecutionState(int state)
    {
        if (this.executionState != state)
        {
            this.executionState = state;
            Log.d(DEBUG_TAG, "setExecutionState: " + state);
        }
    }

    /**
     * Synchronized with saveBundle, so the world is not nulled while it is being saved. A thread
     * ended while still loading has no world to clean up.
     */
    public synchronized void cleanup()
    {
        Log.d(DEBUG_TAG, "cleanup");
        this.inGameView.cleanup();
        this.inGameView = null;
        if (this.world != null)
            this.world.cleanup();
        this.world = null;
        this.handler = null;
        this.progressPopupProcessor = null;
        this.progressDismissProcessor = null;
        this.showAdProcessor = null;
        this.hideAdProcessor = null;
    }

    public void run()
    {
        try
        {
            // The progress popup is posted before the first tick, and STATE_LOADING posts the
            // matching dismiss once the world is built. A thread that goes to cleanup without
            // loading posts no dismiss.
            this.handler.post(this.progressPopupProcessor);
            // Each pass is one tick: handle the current state, then sleep out the rest of
            // tickInterval.
            while (this.executionState != STATE_STOPPED)
            {
                long tickStartTime = System.currentTimeMillis();
                switch (this.executionState)
                {
                case STATE_NOT_STARTED:
                    // An activity destroyed before it ever ran, or while loading, goes to cleanup.
                    if (this.activityStatus == ACTIVITY_RUNNING)
                        setExecutionState(STATE_LOADING);
                    else if (this.activityStatus == ACTIVITY_DESTROYED)
                        setExecutionState(STATE_CLEANUP);
                    break;
                case STATE_LOADING:
                    // Build the world once the surface exists and the activity is running
                    if (inGameView.surfaceCreated && this.activityStatus == ACTIVITY_RUNNING)
                    {
                        Log.d(DEBUG_TAG, "Start Loading");
                        // The World is built on this thread from the canvas size recorded by the
                        // view's surfaceCreated and the bundle from setInitBundle. That bundle is
                        // null if setInitBundle was never called.
                        this.world = new World(this.context, this.initBundle, this.inGameView.canvasWidth, this.inGameView.canvasHeight);
                        // From here on, touches reach the world as the gesture callback; before
                        // this the view ignores them.
                        this.inGameView.initTouchAnalyzer(this.world);
                        this.handler.post(this.progressDismissProcessor);
                        // activityStatus is read again because the UI thread may have changed it
                        // while the world was being built. A destroyed activity lands in
                        // STATE_PAUSED here and moves to STATE_CLEANUP on the next tick.
                        if (this.activityStatus == ACTIVITY_RUNNING)
                        {
                            setExecutionState(STATE_RUNNING);
                        } else {
                            setExecutionState(STATE_PAUSED);
                        }
                    }
                    else if (this.activityStatus == ACTIVITY_DESTROYED)
                        setExecutionState(STATE_CLEANUP);
                    break;
                case STATE_RUNNING:
                    if (this.activityStatus == ACTIVITY_RUNNING)
                    {
                        // Game over is checked before any update, so the last frame rendered is
                        // the one from the previous tick.
                        if (this.world.isGameOver())
                        {
                            setExecutionState(STATE_GAME_OVER);
                            break;
                        }
                        if (this.resume)
                        {
                            this.world.resumeGame();
                            this.resume = false;
                        }
                        // Each flag is acknowledged right after its runnable is posted, telling
                        // the world the request was handled; both the ad show and the ad hide run
                        // on the handler's thread.
                        if (this.world.isPrepareResultScreen())
                        {
                            this.handler.post(this.showAdProcessor);
                            this.world.prepareResultScreenCompleted();
                        }
                        else if (this.world.isLeaveResultScreen())
                        {
                            Log.d(DEBUG_TAG, "isLeaveResultScreen, yes");
                            this.handler.post(this.hideAdProcessor);
                            this.world.leaveResultScreenCompleted();
                        }
                        // Update comes before render on every tick, so each drawn frame shows the
                        // state just computed.
                        world.update();
                        this.inGameView.render(this.world);
                        break;
                    }
                    // A paused or stopped activity parks the game in STATE_PAUSED. A destroyed
                    // activity goes to cleanup. ACTIVITY_NOT_STARTED leaves the state unchanged.
                    if ((this.activityStatus != ACTIVITY_PAUSED) && (this.activityStatus != ACTIVITY_STOPPED))
                    {
                        if (this.activityStatus == ACTIVITY_DESTROYED)
                            setExecutionState(STATE_CLEANUP);
                        break;
                    }
                    setExecutionState(STATE_PAUSED);
                    break;
                case STATE_PAUSED:
                    if (this.activityStatus == ACTIVITY_RUNNING)
                    {
                        setExecutionState(STATE_RUNNING);
                        break;
                    }
                    if (this.activityStatus == ACTIVITY_DESTROYED)
                        setExecutionState(STATE_CLEANUP);
                    break;
                case STATE_GAME_OVER:
                    // A finished game spends one tick here and one in STATE_CLEANUP, then the loop
                    // test ends run().
                    setExecutionState(STATE_CLEANUP);
                    break;
                case STATE_CLEANUP:
                    // Cleanup runs on this thread. Afterwards world and handler are null, so the
                    // state is set straight to STATE_STOPPED and the loop exits.
                    cleanup();
                    setExecutionState(STATE_STOPPED);
                    break;
                default:
                    throw new RuntimeException("Unknown executionState " + this.executionState);
                }
                // Example: a tick that took 15 ms sleeps 25 ms. A tick that took 55 ms gives -15,
                // so the next tick starts at once, with no catch-up.
                long timeToSleep = this.tickInterval - (System.currentTimeMillis() - tickStartTime);
                if (timeToSleep > 0L)
                    Thread.sleep(timeToSleep);
            }
        }
        catch (Exception e)
        {
            // Any exception, including an InterruptedException from sleep, ends the loop here
            // without going through STATE_CLEANUP.
            e.printStackTrace();
        }
        Log.d(DEBUG_TAG, "Thread stopped!");
    }

    /**
     * Always marks the bundle as coming from saved state; the world's own state is added only when
     * a world exists and reports itself active.
     */
    public synchronized void saveBundle(Bundle outState)
    {
        outState.putBoolean(C.KEY_FROM_SAVED_STATE, true);
        if ((this.world != null) && (this.world.isActive()))
            this.world.writeState(outState);
    }

    /**
     * Takes one of the ACTIVITY_ values. run() reacts on its next tick, so a change shows after up
     * to the current tick's work plus its sleep.
     */
    public void setActivityStatus(int activityStatus)
    {
        this.activityStatus = activityStatus;
        Log.d(DEBUG_TAG, "setActivityStatus: " + activityStatus);
    }

    /**
     * Needs a non-null bundle, since size() is called on it, and must come before run() reaches
     * STATE_LOADING, where the World is built from it.
     */
    public void setInitBundle(Bundle bundle)
    {
        this.initBundle = bundle;
        Log.d(DEBUG_TAG, "setInitBundle. Number of items in bundle: " + this.initBundle.size());
    }

    /**
     * The flag is consumed only in STATE_RUNNING with a running activity, so a request made while
     * paused waits until the game runs again.
     */
    public void setResume(boolean resume)
    {
        this.resume = resume;
    }
}
