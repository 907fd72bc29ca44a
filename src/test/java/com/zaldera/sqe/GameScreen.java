/*
 * Drives the in-game activity under Robolectric for the tests. It builds and sets up the activity,
 * replaces the view's surface through a shadow whose holder hands out fresh canvases and records
 * each one posted, and reads the game's private fields by reflection. A test calls createSurface
 * before anything that needs the world, because only then is the loop running. spawn parks the
 * loop around its direct call into the world. Touch and tilt go to the view and to the shadow
 * sensor manager, and waitFor and idle poll until a condition holds or 20 seconds pass. close
 * tears the activity down once and waits for its thread to stop.
 */
package com.zaldera.sqe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Runs the game screen as the app joins it. The surface and the orientation sensor are the host's
 * part: Surface gives InGameView a canvas on a 320x480 bitmap and keeps the last frame drawn, and
 * tilt sends orientation events through the shadow SensorManager.
 */
public class GameScreen {
    /**
     * Size of every canvas handed out, which the tests also use as the screen size for touch
     * positions and edge checks.
     */
    public static final int WIDTH = 320, HEIGHT = 480;

    @Implements(SurfaceView.class)
    public static class Surface extends ShadowSurfaceView {
        final Holder holder = new Holder();

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /**
     * Records frames instead of showing them: frame is the last canvas posted and frames counts
     * the posts. Both are volatile because the drawing thread writes them while the test thread
     * polls them.
     */
    static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        volatile Canvas frame;
        volatile int frames;

        @Override
        public Canvas lockCanvas() {
            // A fresh bitmap on each lock means a posted canvas's shadow holds only that frame's
            // draw calls, which texts() and the tests' drawn() read.
            return new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frame = canvas;
            frames++;
        }
    }

    final ActivityController<InGameActivity> controller;
    InGameActivity activity;
    private boolean closed;

    GameScreen() {
        this(new Intent(RuntimeEnvironment.getApplication(), InGameActivity.class));
    }

    GameScreen(Intent intent) {
        // setup runs create, start and resume, so the activity is live but its surface callbacks
        // have not fired yet.
        controller = Robolectric.buildActivity(InGameActivity.class, intent).setup();
        activity = controller.get();
    }

    /** What the host does once the game view's surface exists; then waits for the world to load. */
    GameScreen createSurface() {
        // Read again because a recreate on the controller replaces the activity object.
        activity = controller.get();
        // The orientation sensor is added before the callbacks run, so it is present for listeners
        // registered then and for tilt, which looks it up.
        sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        Holder holder = holder();
        // The callback list is copied so that a callback which adds or removes callbacks does not
        // disturb this loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        waitFor("the world to load", () -> state() == InGameThread.STATE_RUNNING);
        return this;
    }

    void close() {
        if (!closed) {
            closed = true;
            // Read before teardown so the wait below polls the thread that was running; it is null
            // when the activity holds none.
            Object thread = thread();
            controller.pause().stop().destroy();
            if (thread != null) {
                waitFor("the thread to end", () -> (Integer) get(thread, "executionState") == InGameThread.STATE_STOPPED);
            }
        }
    }

    InGameView view() {
        return (InGameView) activity.findViewById(R.id.ingame);
    }

    Holder holder() {
        // Shadow.extract gives this view's Surface shadow, whose holder is the one the game draws
        // into.
        return ((Surface) Shadow.extract(view())).holder;
    }

    Object thread() {
        return get(activity, "inGameThread");
    }

    int state() {
        return (Integer) get(thread(), "executionState");
    }

    World world() {
        return (World) get(thread(), "world");
    }

    PlayerCharacter player() {
        return (PlayerCharacter) get(world(), "playerCharacter");
    }

    /**
     * Reads any numeric world field, boxed int or float, as an int; a float is truncated.
     */
    int worldInt(String field) {
        return ((Number) get(world(), field)).intValue();
    }

    /** The texts of the last frame drawn. */
    List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Needs at least one posted frame, because frame stays null until the first
        // unlockCanvasAndPost.
        org.robolectric.shadows.ShadowCanvas canvas = shadowOf(holder().frame);
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and the meta state is 0; the event goes
        // through dispatchTouchEvent as a real touch would.
        view().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    ShadowSensorManager sensors() {
        return shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
    }

    /** Sends an orientation event whose roll reaches the legacy SensorListener as the given roll. */
    void tilt(float roll) {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Every listener registered with the shadow manager gets the event; the roll is negated
        // into the third value.
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(manager.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] {0f, 0f, -roll}).build());
    }

    /** Parks the loop the way opening the options menu does. */
    void park() {
        // onMenuOpened is called directly with a null menu, as no menu is built.
        activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        waitFor("the loop to park", () -> state() == InGameThread.STATE_PAUSED);
    }

    void unpark() {
        activity.onOptionsMenuClosed(null);
        waitFor("the loop to run", () -> state() == InGameThread.STATE_RUNNING);
    }

    /**
     * Obstacles and power-ups come by chance every few seconds or minutes, so a test has the world
     * spawn one with its own spawn method, in the first free slot, while the loop is parked.
     */
    Actor spawn(String method, String pool) {
        // Parked first so the world cannot fill or free slots while the free slot is found and the
        // spawn method runs.
        park();
        Actor[] actors = (Actor[]) get(world(), pool);
        // The first inactive slot is the one the spawn is expected to fill; at least one slot must
        // be free, or the scan runs past the end of the array.
        int slot = 0;
        while (actors[slot].active) {
            slot++;
        }
        try {
            Method spawn = World.class.getDeclaredMethod(method);
            spawn.setAccessible(true);
            spawn.invoke(world());
        } catch (ReflectiveOperationException e) {
            // A missing or failing spawn method fails the test with its cause attached.
            throw new AssertionError(e);
        }
        assertTrue(actors[slot].active);
        unpark();
        return actors[slot];
    }

    /** Steers by touching the left or right quarter, keeping the player under the target, until done. */
    void steer(Supplier<? extends Actor> target, BooleanSupplier done) {
        // direction is the side currently pressed: -1 left, 0 none, 1 right. A new touch is sent
        // only when the wanted side changes.
        int direction = 0;
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // The 20-second limit is checked on each 10 ms poll, so a miss fails the test instead
            // of hanging it.
            assertTrue("steering timed out", System.currentTimeMillis() < end);
            Actor actor = target.get();
            int wanted = 0;
            if (actor != null) {
                // Offset between the two centres; within 6 px counts as under the target. Example:
                // target at x 100, width 20 (centre 110), player at x 60, width 34 (centre 77)
                // gives offset 33, so the right side is pressed at x 310.
                float offset = actor.getX() + actor.getWidth() / 2f - player().getX() - player().getWidth() / 2f;
                wanted = Math.abs(offset) < 6 ? 0 : (int) Math.signum(offset);
            }
            if (wanted != direction) {
                // The old side is released before the new one is pressed, so the view never sees
                // two downs in a row.
                if (direction != 0) {
                    touch(MotionEvent.ACTION_UP, 0, HEIGHT - 10);
                }
                if (wanted != 0) {
                    touch(MotionEvent.ACTION_DOWN, wanted > 0 ? WIDTH - 10 : 10, HEIGHT - 10);
                }
                direction = wanted;
            }
            idle(10);
        }
        // Any touch still held is released at the end; an extra up when none is held is sent
        // anyway.
        touch(MotionEvent.ACTION_UP, 0, HEIGHT - 10);
    }

    /** Steers under the lowest falling collectible until one is caught, and returns it. */
    Collect catchNext() {
        Collect[] collects = (Collect[]) get(world(), "collects");
        int score = worldInt("currentScore");
        // A one-element array so the lambdas can store the current target.
        Collect[] target = {null};
        // Done once the score rises above its value at the start, that is, once something was
        // caught.
        steer(() -> target[0] = lowest(collects), () -> worldInt("currentScore") > score);
        // After the catch, the caught item is an active one marked collected. If several are, the
        // last in the array is returned; if none is still active, the result is null.
        for (Collect collect : collects) {
            target[0] = collect.active && collect.isCollected() ? collect : target[0];
        }
        return target[0];
    }

    /** Has obstacles spawn and steers into them until one hits, then waits for the life to go. */
    void hit() {
        PlayerCharacter player = player();
        int lives = player.numLives;
        // Steering starts only once the player can be hit, since it cannot right after a respawn.
        waitFor("the player to be hittable", () -> player.collidable);
        Actor[] obstacle = {null};
        steer(() -> {
            // A new obstacle is spawned at the start and whenever the last one has gone without a
            // hit. && binds tighter than ||, so the animation check applies only to an inactive
            // obstacle.
            if (obstacle[0] == null || !obstacle[0].active && player.getCurrentAnimation() != C.ANIM_PLAYER_HIT) {
                obstacle[0] = spawn("spawnAvoid", "avoids");
            }
            return obstacle[0];
        }, () -> player.getCurrentAnimation() == C.ANIM_PLAYER_HIT);
        // When the hit animation first shows, the life count is still unchanged; it drops
        // afterwards.
        assertEquals("a life goes once the dying animation ends", lives, player.numLives);
        waitFor("a life to go", () -> player.numLives == lives - 1);
    }

    private Collect lowest(Collect[] collects) {
        Collect lowest = null;
        for (Collect collect : collects) {
            // Candidates are active, not yet caught, and above y 280 (HEIGHT - 200); among them
            // the largest y, the lowest on screen, wins. Example: items at y 150 and 260 give 260,
            // and one at 300 is skipped.
            if (collect.active && !collect.isCollected() && collect.getY() < HEIGHT - 200
                    && (lowest == null || collect.getY() > lowest.getY())) {
                lowest = collect;
            }
        }
        return lowest;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void idle(long millis) {
        // Runs whatever is due on the main looper, then sleeps so the game thread gets real time
        // to tick.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle(10);
        }
        // One more looper pass after the condition holds, so main-thread work posted by the change
        // has run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object get(Object object, String name) {
        // Walks from the runtime class up to Object. The first declared field with that name wins,
        // so a subclass field hides one of the same name further up.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new AssertionError("no field " + name);
    }
}
