/*
 * Exercises the in-game screen end to end through GameScreen: loading, drawing, steering by tilt
 * and touch, scoring and levelling, losing and regaining lives, the several kinds of pause, the
 * results screen, settings and teardown. Each test that starts a game stores it in the game field,
 * so the @After method closes it and waits for its thread even when an assertion fails. World and
 * player state is checked through reflective field reads and through the canvas shadow of the last
 * frame drawn. Two tests build a World or a PlayerCharacter directly, with no activity or thread.
 */
package com.zaldera.sqe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * With the Surface shadow configured, every game view draws into a GameScreen.Holder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameScreen.Surface.class)
public class InGameActivityTest {
    private GameScreen game;

    /**
     * Runs after every test, passing or failing; tests that never build a GameScreen leave game
     * null.
     */
    @After
    public void close() {
        if (game != null) {
            game.close();
        }
    }

    /**
     * Asks the shadow of the world's current SoundPool whether the resource id was ever played on
     * it; the pool is read on each call, so it must still be set.
     */
    private boolean played(int sound) {
        return shadowOf((SoundPool) GameScreen.get(game.world(), "soundPool")).wasResourcePlayed(sound);
    }

    /**
     * The shadow canvas description lists what the last posted frame drew, drawable resource names
     * included, and the tests search it as plain text.
     */
    private String drawn() {
        return shadowOf(game.holder().frame).getDescription();
    }

    private static int count(String text, String part) {
        // part is a regular expression, and the limit -1 keeps trailing empty strings, so there is
        // always one more piece than there are matches. Example: "x life y life" split on "life"
        // gives three pieces, so the count is 2.
        return text.split(part, -1).length - 1;
    }

    /** Waits for a frame drawn after this call, so that it shows the state seen now. */
    private void nextFrame() {
        int frames = game.holder().frames;
        // Two more frames are needed, not one: the frame being drawn at the call may have read the
        // world before the state being checked, but the frame after it started later.
        GameScreen.waitFor("a new frame", () -> game.holder().frames > frames + 1);
    }

    @Test
    public void loadsTheWorldThenDrawsBackgroundActorsAndHudEachTick() {
        game = new GameScreen();
        // Runs pending main-looper work so the loading dialog, shown before the surface exists, is
        // up to be found.
        GameScreen.idle(0);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        game.createSurface();
        assertFalse(loading.isShowing());
        // Frames start before any collectible falls, so the test waits for one that shows a
        // collectible before checking a full frame.
        GameScreen.waitFor("a collectible drawn", () -> drawn().contains("drawable/collect"));
        String drawn = drawn();
        assertTrue(drawn.contains("drawable/bg_level0"));
        assertTrue(drawn.contains("drawable/squirrel_"));
        // Three life icons, one per starting life.
        assertEquals(3, count(drawn, "drawable/life"));
        List<String> texts = game.texts();
        assertTrue(texts.containsAll(List.of("0", "Level: 1")));
        org.robolectric.shadows.ShadowCanvas frame = shadowOf(game.holder().frame);
        // The score text is drawn at x equal to the screen width and the level text at x 0;
        // indexOf finds each text's event in the frame's history.
        assertEquals(GameScreen.WIDTH, frame.getDrawnTextEvent(texts.indexOf("0")).x, 0);
        assertEquals(0, frame.getDrawnTextEvent(texts.indexOf("Level: 1")).x, 0);
    }

    @Test
    public void tiltAndTouchSteerThePlayerWithinItsEdgeOverhang() {
        game = new GameScreen().createSurface();
        PlayerCharacter player = game.player();
        float start = player.getX();
        // Medium sensitivity: a roll of 10 or less is no tilt; one of 18 passes 15 degrees, which
        // gives 8 px a tick, to the left for a negative roll.
        game.tilt(10);
        GameScreen.idle(200);
        assertEquals(start, player.getX(), 0);
        game.tilt(-18);
        // Waiting for at least three 8 px steps and then checking that the distance is a whole
        // number of steps shows the speed without knowing how many ticks ran.
        GameScreen.waitFor("the tilt to move the player", () -> player.getX() <= start - 24);
        assertEquals(0, (start - player.getX()) % 8, 0);
        // Touch overrides the tilt and moves at the touch speed, 10 px a tick.
        game.tilt(18);
        GameScreen.waitFor("the tilt to move the player right", () -> player.getX() > start);
        // Touches are at y 400; x 10 lies on the left of the 320 px screen and x 310 on the right.
        game.touch(MotionEvent.ACTION_DOWN, 10, 400);
        float right = player.getX();
        GameScreen.waitFor("the touch to move the player left", () -> player.getX() < right);
        float from = player.getX();
        GameScreen.waitFor("the player to move on left", () -> player.getX() <= from - 30);
        assertEquals(0, (from - player.getX()) % 10, 0);
        // The tilt is zeroed before the finger lifts so nothing drives the player after the
        // release. The first 100 ms lets the last moves finish, and the next 200 ms must show
        // none.
        game.tilt(0);
        game.touch(MotionEvent.ACTION_UP, 10, 400);
        GameScreen.idle(100);
        float stopped = player.getX();
        GameScreen.idle(200);
        assertEquals(stopped, player.getX(), 0);

        game.touch(MotionEvent.ACTION_DOWN, 310, 400);
        // The player may hang 30 px past each side: with the right touch held, x stops at WIDTH
        // minus its width plus 30 and stays there for 200 ms more.
        GameScreen.waitFor("the right edge", () -> player.getX() == GameScreen.WIDTH - player.getWidth() + 30);
        GameScreen.idle(200);
        assertEquals(GameScreen.WIDTH - player.getWidth() + 30, player.getX(), 0);
        game.touch(MotionEvent.ACTION_UP, 310, 400);
        // The right touch is released before the left one is pressed, keeping one finger down at a
        // time; the left limit is x -30.
        game.touch(MotionEvent.ACTION_DOWN, 10, 400);
        GameScreen.waitFor("the left edge", () -> player.getX() == -30);
        GameScreen.idle(200);
        assertEquals(-30, player.getX(), 0);
    }

    @Test
    public void catchingScoresAndReachingTheGoalRaisesTheLevel() {
        // The preference is written before the activity is built, so the world starts on Hard.
        GameScreen.prefs().edit().putString(C.SETTINGS_DIFFICULTY, "3").commit();
        game = new GameScreen().createSurface();
        // The caught item, the player animation, the score, the count and the sound are all
        // checked before the item leaves its active slot.
        Collect first = game.catchNext();
        assertEquals(C.ANIM_COLLECT_COLLECTED, first.getCurrentAnimation());
        assertEquals(C.ANIM_PLAYER_COLLECT, game.player().getCurrentAnimation());
        assertEquals(first.score, game.worldInt("currentScore"));
        assertEquals(1, game.worldInt("numCollected"));
        assertTrue(played(C.SFX_LIST[first.sfx]));
        GameScreen.waitFor("the collected item to go", () -> !first.active);

        // Hard: three catches a level; level 2 spawns every 50 * 0.9 ticks at 1.6 * 1.07 speed.
        game.catchNext();
        game.catchNext();
        // currentLevel counts from 0, so 1 is the level drawn as "Level: 2"; reaching it sets
        // numCollected back to 0.
        GameScreen.waitFor("level 2", () -> game.worldInt("currentLevel") == 1);
        assertEquals(0, game.worldInt("numCollected"));
        assertEquals(5, game.worldInt("currentNumCollects"));
        assertEquals(45, game.worldInt("currentCollectSpawnInterval"));
        assertEquals(60, game.worldInt("currentAvoidSpawnInterval"));
        assertEquals(23, game.worldInt("currentAvoidSpawnProbability"));
        // The speed is compared as the float product with a small tolerance, since 1.6 * 1.07 is
        // not exact in binary.
        assertEquals(1.6f * 1.07f, (Float) GameScreen.get(game.world(), "currentSpeedModifier"), 1e-5);
        nextFrame();
        assertTrue(game.texts().contains("Level: 2"));
    }

    @Test
    public void anObstacleCostsALifeAfterDyingAndAPowerUpAddsOne() {
        game = new GameScreen().createSurface();
        PlayerCharacter player = game.player();
        // hit has already waited for the life to go, so the player now has 2 lives.
        game.hit();
        assertTrue(played(R.raw.hit));
        // After the hit the player cannot be hit, blinks with sprite alpha 0, then can be hit
        // again with alpha back at 255.
        assertFalse(player.collidable);
        assertEquals(C.ANIM_PLAYER_DEFAULT, player.getCurrentAnimation());
        GameScreen.waitFor("the player to blink", () -> player.sprite.alpha == 0);
        GameScreen.waitFor("the player to be hittable again", () -> player.collidable);
        assertEquals(255, player.sprite.alpha);

        // A power-up is spawned directly and steered under until caught; from 2 lives, its extra
        // life brings the count back to 3.
        Power power = (Power) game.spawn("spawnPower", "powers");
        game.steer(() -> power, power::isCollected);
        GameScreen.waitFor("a life to come", () -> player.numLives == 3);
        assertTrue(played(R.raw.live));
    }

    @Test
    public void pauseByTouchOrLeavingAndMenuParkTheLoopReturnAndDestroyEnd() {
        game = new GameScreen().createSurface();
        // A tap near the top (y 50) pauses play, and a tap lower down (y 400) resumes it.
        game.tap(GameScreen.WIDTH / 2, 50);
        GameScreen.waitFor("the pause", () -> game.worldInt("gameState") == C.GAME_STATE_PAUSED);
        nextFrame();
        assertTrue(game.texts().contains("GAME PAUSED"));
        // While the game is paused, the lowest collectible's y stays the same over 200 ms, so the
        // world does not advance.
        float y = lowestItemY();
        GameScreen.idle(200);
        assertEquals(y, lowestItemY(), 0);
        game.tap(GameScreen.WIDTH / 2, 400);
        GameScreen.waitFor("play to go on", () -> game.worldInt("gameState") == C.GAME_STATE_PLAYING);

        // Pausing the activity parks the loop but keeps the wake lock; only stop releases it, and
        // while stopped no frames are posted.
        game.controller.pause();
        GameScreen.waitFor("the loop to park", () -> game.state() == InGameThread.STATE_PAUSED);
        int frames = game.holder().frames;
        PowerManager.WakeLock bright = (PowerManager.WakeLock) GameScreen.get(game.activity, "wakeLock");
        assertTrue(bright.isHeld());
        game.controller.stop();
        assertFalse("the screen may dim while the game is away", bright.isHeld());
        GameScreen.idle(200);
        assertEquals(frames, game.holder().frames);
        // Coming back, the loop runs again but the game itself stays paused and shows "GAME
        // PAUSED" until a tap.
        game.controller.restart().resume();
        assertTrue(bright.isHeld());
        GameScreen.waitFor("the loop to run", () -> game.state() == InGameThread.STATE_RUNNING);
        nextFrame();
        assertEquals(C.GAME_STATE_PAUSED, game.worldInt("gameState"));
        assertTrue(game.texts().contains("GAME PAUSED"));
        game.tap(GameScreen.WIDTH / 2, 400);

        // Parking from the menu stops drawing entirely, unlike the in-game pause, which kept
        // posting frames.
        game.park();
        frames = game.holder().frames;
        GameScreen.idle(200);
        assertEquals(frames, game.holder().frames);
        game.unpark();
        GameScreen.waitFor("play to go on", () -> game.worldInt("gameState") == C.GAME_STATE_PLAYING);

        Menu menu = new RoboMenu(game.activity);
        game.activity.onCreateOptionsMenu(menu);
        assertEquals("Return", menu.getItem(0).getTitle());
        assertTrue(game.activity.onOptionsItemSelected(menu.getItem(0)));
        assertTrue(game.activity.isFinishing());

        // The world is read before close so its teardown can be checked: inactive, sensor
        // listeners gone, sound pool cleared and wake lock released.
        World world = game.world();
        game.close();
        assertFalse(world.isActive());
        assertTrue(game.sensors().getListeners().isEmpty());
        assertNull(GameScreen.get(world, "soundPool"));
        assertFalse(bright.isHeld());
    }

    @Test
    public void leavingBeforeTheSurfaceExistsEndsTheThread() {
        // The surface never existed here, yet close must still bring the thread to STATE_STOPPED;
        // close waits the same way itself, and the wait below keeps the check in the test.
        game = new GameScreen();
        Object thread = game.thread();
        game.close();
        GameScreen.waitFor("the thread to end", () -> (Integer) GameScreen.get(thread, "executionState") == InGameThread.STATE_STOPPED);
    }

    @Test
    public void theWorldLoadsOnAScreenTallerThanItsBackground() {
        // The 320x480 background gives the largest part of it with the screen's shape: 270x480.
        World world = new World(RuntimeEnvironment.getApplication(), null, 480, 854);
        Bitmap background = ((BitmapDrawable) GameScreen.get(world, "bgImage")).getBitmap();
        assertEquals(270, background.getWidth());
        assertEquals(480, background.getHeight());
        // cleanup is called directly because no activity or thread owns this world.
        world.cleanup();
    }

    @Test
    public void theLastLifeGoesOnceAndAResetPlayerIsSeenAgain() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // The player is built without an activity, and each update is one tick driven by hand.
        ScreenIndependenceHelper helper = new ScreenIndependenceHelper(GameScreen.WIDTH, 1f);
        PlayerCharacter player = new PlayerCharacter(new SpriteAnimationData(res, "squirrel", 34, 9, helper),
                GameScreen.WIDTH, GameScreen.HEIGHT, helper);
        player.numLives = 2;
        player.takeDamage();
        // Capped at 100 updates, the loop stops as soon as the blink first shows alpha 0; with 2
        // lives, the hit is followed by a respawn that blinks.
        for (int i = 0; i < 100 && player.sprite.alpha == 255; i++) {
            player.update();
        }
        assertEquals("blinking after the respawn", 0, player.sprite.alpha);
        // reset, then one update, must restore full alpha even in the middle of a blink.
        player.reset();
        player.update();
        assertEquals(255, player.sprite.alpha);

        // With 1 life, 100 updates after the hit must leave exactly 0 lives, so the last life is
        // taken once and not again.
        player.numLives = 1;
        player.takeDamage();
        for (int i = 0; i < 100; i++) {
            player.update();
        }
        assertEquals(0, player.numLives);
    }

    private float lowestItemY() {
        // -1000 is returned when no collectible is active; otherwise the result is the largest y,
        // the one lowest on screen.
        float lowest = -1000;
        for (Collect collect : (Collect[]) GameScreen.get(game.world(), "collects")) {
            if (collect.active) {
                lowest = Math.max(lowest, collect.getY());
            }
        }
        return lowest;
    }

    @Test
    public void atZeroLivesTheResultsShowWithTheAdThenATouchStartsANewGameWhosePauseHolds() {
        game = new GameScreen().createSurface();
        // The ad stays invisible during play and shows only on the results screen.
        View ad = game.activity.findViewById(R.id.ad);
        assertEquals(View.INVISIBLE, ad.getVisibility());
        // One catch makes the score positive, and three hits then use up all three lives.
        game.catchNext();
        game.hit();
        game.hit();
        game.hit();
        GameScreen.waitFor("the results", () -> game.world().isResultScreen());
        assertEquals(View.VISIBLE, ad.getVisibility());
        nextFrame();
        int score = game.worldInt("currentScore");
        assertTrue(score > 0 && game.texts().contains("SCORE: " + score));
        // One of the texts is a single digit from 0 to 4, the countdown.
        assertTrue("a countdown second", game.texts().stream().anyMatch(text -> text.matches("[0-4]")));
        assertTrue(drawn().contains("drawable/gameover_bg"));
        // A tap during the countdown must not leave the results.
        game.tap(GameScreen.WIDTH / 2, 400);
        GameScreen.idle(200);
        assertTrue("the countdown holds the results", game.world().isResultScreen());
        // frame is checked for null before the texts are read; the wait ends once "TOUCH SCREEN"
        // is drawn.
        GameScreen.waitFor("the countdown to end", () -> {
            return game.holder().frame != null && game.texts().contains("TOUCH SCREEN");
        });
        // This tap starts a new game with three lives, level 0 and score 0, and hides the ad
        // again.
        game.tap(GameScreen.WIDTH / 2, 400);
        GameScreen.waitFor("a new game", () -> game.worldInt("gameState") == C.GAME_STATE_PLAYING);
        assertEquals(View.INVISIBLE, ad.getVisibility());
        assertEquals(3, game.player().numLives);
        assertEquals(0, game.worldInt("currentLevel"));
        assertEquals(0, game.worldInt("currentScore"));

        // The new game's pause must still hold 300 ms later.
        game.tap(GameScreen.WIDTH / 2, 50);
        GameScreen.waitFor("the pause", () -> game.worldInt("gameState") == C.GAME_STATE_PAUSED);
        GameScreen.idle(300);
        assertEquals(C.GAME_STATE_PAUSED, game.worldInt("gameState"));
    }

    @Test
    public void withSoundEffectsOffNothingPlays() {
        GameScreen.prefs().edit().putBoolean(C.SETTINGS_SFX, false).commit();
        game = new GameScreen().createSurface();
        // A catch is where a sound would play; with effects off, the world has no SoundPool at
        // all.
        game.catchNext();
        assertNull(GameScreen.get(game.world(), "soundPool"));
    }

    @Test
    public void difficultyAndSensitivityChosenInSettingsReachTheWorld() {
        // Index 2 of each list is chosen through the settings screen before the game starts.
        SettingsActivityTest.choose(C.SETTINGS_DIFFICULTY, 2);
        SettingsActivityTest.choose(C.SETTINGS_SENSITIVITY, 2);
        game = new GameScreen().createSurface();
        assertEquals(3, game.worldInt("currentNumCollects"));
        assertEquals(50, game.worldInt("currentCollectSpawnInterval"));
        assertEquals(70, game.worldInt("currentAvoidSpawnInterval"));
        assertEquals(1.8f, (Float) GameScreen.get(game.world(), "currentAvoidSpeedModifier"), 0);
        PlayerCharacter player = game.player();
        float start = player.getX();
        // High sensitivity: a roll of 18 gives 15 px a tick.
        game.tilt(18);
        // At least three 15 px steps, with the distance a multiple of 15.
        GameScreen.waitFor("the tilt to move the player", () -> player.getX() >= start + 45);
        assertEquals(0, (player.getX() - start) % 15, 0);
    }
}
