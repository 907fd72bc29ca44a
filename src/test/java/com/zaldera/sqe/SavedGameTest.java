/*
 * Checks that in-game state survives the activity being recreated. A snapshot text of the world's
 * counters, the player and every active actor is taken with the loop parked. After the activity is
 * recreated and createSurface runs, the same text must come back, with the game paused and play
 * going on after a tap. A recreation before the world loaded must give a fresh game. One made
 * through landscape, where both screens show only a message and no ad, must still restore the
 * portrait game.
 */
package com.zaldera.sqe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameScreen.Surface.class)
public class SavedGameTest {
    private GameScreen game;

    @After
    public void close() {
        if (game != null) {
            game.close();
        }
    }

    /**
     * One line per actor: type, position, animation, frame and whether it collides; floats print
     * in full, so any drift fails the comparison.
     */
    private static String actor(Actor actor) {
        return " type " + actor.actorType + " at " + actor.getX() + "," + actor.getY() + " animation " + actor.getCurrentAnimation()
                + " frame " + actor.getCurrentFrame() + (actor.collidable ? " collidable" : " not collidable");
    }

    /** Everything the saved state is to carry, in one text. */
    private String snapshot() {
        World world = game.world();
        StringBuilder text = new StringBuilder();
        for (String field : new String[] {"currentLevel", "currentScore", "numCollected", "ticksSinceLastCollectSpawn",
                "currentSpeedModifier", "currentLevelStr"}) {
            text.append(field).append(' ').append(GameScreen.get(world, field)).append('\n');
        }
        PlayerCharacter player = game.player();
        text.append("lives ").append(player.numLives).append(" invincible ").append(player.spawnInvincibilityTicks)
                .append(" player").append(actor(player));
        for (String pool : new String[] {"collects", "avoids", "powers"}) {
            Actor[] actors = (Actor[]) GameScreen.get(world, pool);
            // Slot indexes are part of the text, so an actor restored into another slot fails the
            // match.
            for (int i = 0; i < actors.length; i++) {
                if (actors[i].active) {
                    text.append('\n').append(pool).append(' ').append(i).append(actor(actors[i]));
                }
            }
        }
        return text.toString();
    }

    /** Plays a while, with an obstacle and a power-up falling, then parks the loop and returns what it shows. */
    private String playThenPark() {
        // An obstacle and a power-up are placed so both pools have an active actor to carry, and
        // 300 ms of play lets them move before parking.
        game.spawn("spawnAvoid", "avoids");
        game.spawn("spawnPower", "powers");
        GameScreen.idle(300);
        game.park();
        return snapshot();
    }

    private void assertComesBackPaused(String saved) {
        // createSurface reads the activity again from the controller, so it reaches the recreated
        // one.
        game.createSurface();
        assertEquals(C.GAME_STATE_PAUSED, game.worldInt("gameState"));
        assertEquals(saved, snapshot());
        Actor obstacle = null;
        // The last active obstacle in the pool is taken; playThenPark spawned at least one.
        for (Actor actor : (Actor[]) GameScreen.get(game.world(), "avoids")) {
            obstacle = actor.active ? actor : obstacle;
        }
        float y = obstacle.getY();
        // A tap low on the screen resumes, and the obstacle's y growing shows that the restored
        // world moves again.
        game.tap(GameScreen.WIDTH / 2, 400);
        GameScreen.waitFor("play to go on", () -> game.worldInt("gameState") == C.GAME_STATE_PLAYING);
        Actor falling = obstacle;
        GameScreen.waitFor("the obstacle to fall on", () -> falling.getY() > y);
    }

    @Test
    public void aRecreatedGameComesBackPausedAsItWasAndPlaysOn() {
        // On Hard three catches end a level, so four catches leave level 2 with one caught; a hit
        // then takes a life before the snapshot.
        GameScreen.prefs().edit().putString(C.SETTINGS_DIFFICULTY, "3").commit();
        game = new GameScreen().createSurface();
        for (int i = 0; i < 4; i++) {
            game.catchNext();
        }
        game.hit();
        String saved = playThenPark();
        game.controller.recreate();
        assertComesBackPaused(saved);
    }

    @Test
    public void aGameSavedBeforeItsWorldLoadedStartsFresh() {
        game = new GameScreen();
        // Recreated before createSurface, so no loaded world existed to be saved.
        game.controller.recreate();
        game.createSurface();
        assertEquals(C.GAME_STATE_PLAYING, game.worldInt("gameState"));
        assertEquals(3, game.player().numLives);
        assertEquals(0, game.worldInt("currentLevel"));
    }

    @Test
    public void aGameCarriedThroughLandscapeComesBackAsItWas() {
        game = new GameScreen().createSurface();
        game.catchNext();
        String saved = playThenPark();
        // Recreating in landscape shows only the message; turning back to portrait and recreating
        // again must still bring back the saved game.
        RuntimeEnvironment.setQualifiers("+land");
        game.controller.recreate();
        assertShowsLandscapeMessage(game.controller.get());
        RuntimeEnvironment.setQualifiers("+port");
        game.controller.recreate();
        assertComesBackPaused(saved);
    }

    private static void assertShowsLandscapeMessage(Activity activity) {
        TextView message = (TextView) activity.findViewById(R.id.landscape_error);
        assertEquals(activity.getString(R.string.landscape_error_message), message.getText().toString());
        assertTrue(message.isShown());
        // The landscape layout has no ad view.
        assertNull(activity.findViewById(R.id.ad));
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeBothScreensShowTheMessageAndCloseCleanly() {
        for (Class<? extends Activity> screen : List.of(MainMenuActivity.class, InGameActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            assertShowsLandscapeMessage(controller.get());
            // Each screen goes through pause, stop and destroy after the check, and the test
            // passes only if none of that throws.
            controller.pause().stop().destroy();
        }
    }
}
