/*
 * Checks the main menu: its three image buttons, the loading dialog that closes on an ad callback
 * or after ten seconds, the activities that each button and options item starts, and the images
 * shown for focus, press and normal states. The controller and activity are fields, so JUnit
 * builds a freshly set-up menu for each test; the focus test replaces them after leaving touch
 * mode. Started activities are read from the activity's shadow instead of being launched. The
 * start button's intent is the exception: GameScreen runs it to show the game view.
 */
package com.zaldera.sqe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.widget.ImageButton;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameScreen.Surface.class)
public class MainMenuActivityTest {
    private ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
    private MainMenuActivity menu = controller.get();

    private ImageButton button(int id) {
        return (ImageButton) menu.findViewById(id);
    }

    @Test
    public void startShowsButtonsAndLoadingDialogThatAnAdCallbackCloses() {
        for (int id : new int[] {R.id.button_start, R.id.button_settings, R.id.button_more}) {
            assertTrue(button(id).isShown());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        // The ad stand-in answers that no ad came, which is an ad callback too.
        ((AdView) menu.findViewById(R.id.ad)).loadAd(new AdRequest());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDialogClosesAfterTenSecondsWithoutAdCallback() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Waits in real time: at 8 s the dialog is still up, and at 10.5 s it is closed. Idling
        // the main looper after each sleep runs whatever was posted meanwhile.
        Thread.sleep(8000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void startButtonOpensTheGame() {
        button(R.id.button_start).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(InGameActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent goes to GameScreen, which builds InGameActivity from it; the game is
        // closed here because this class has no @After.
        GameScreen game = new GameScreen(intent).createSurface();
        assertTrue(game.activity.findViewById(R.id.ingame).isShown());
        game.close();
    }

    @Test
    public void settingsButtonOpensSettings() {
        button(R.id.button_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreButtonOpensTheMoreAppsPage() {
        button(R.id.button_more).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(MainMenuActivity.deployment.getMoreAppsUrl()), intent.getData());
    }

    /**
     * Colours the test expects at the sampled pixel of a button image in its normal, pressed and
     * focused states.
     */
    private static final int NORMAL = 0xFF1565C0, DOWN = 0xFF1B5E20, FOCUS = 0xFFE65100;

    private int shownColour(int id) {
        BitmapDrawable image = (BitmapDrawable) button(id).getDrawable();
        // A single pixel, at x 5 half way down the image, is compared.
        return image.getBitmap().getPixel(5, image.getBitmap().getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void buttonsShowFocusPressedAndNormalImages() {
        int[] ids = {R.id.button_start, R.id.button_settings, R.id.button_more};
        // Focus moves by keys or trackball, which leave touch mode.
        ((Instrumentation) GameScreen.get(menu, "mInstrumentation")).setInTouchMode(false);
        controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        menu = controller.get();
        for (int i = 0; i < ids.length; i++) {
            assertTrue(button(ids[i]).requestFocus());
            assertEquals(FOCUS, shownColour(ids[i]));
            // Focus moves to the next button, wrapping to the first, so the previous one is seen
            // going back to normal; a click then shows the pressed image, which is still showing
            // when checked.
            assertTrue(button(ids[(i + 1) % ids.length]).requestFocus());
            assertEquals(NORMAL, shownColour(ids[i]));
            button(ids[i]).performClick();
            assertEquals(DOWN, shownColour(ids[i]));
        }
        // Cycling the activity away and back must leave every button normal, including those last
        // shown pressed.
        controller.pause().stop().restart().resume();
        for (int id : ids) {
            assertEquals(NORMAL, shownColour(id));
        }
    }

    @Test
    public void optionsMenuOpensHelpAndAboutAndQuits() {
        Menu options = new RoboMenu(menu);
        assertTrue(menu.onCreateOptionsMenu(options));
        assertEquals("Help", options.getItem(0).getTitle());
        assertEquals("About", options.getItem(1).getTitle());
        assertEquals("Quit", options.getItem(2).getTitle());
        // Help and About each start TextActivity with their own text type; 0 is what getIntExtra
        // gives when the extra is missing.
        int[] textTypes = {TextActivity.TEXT_HELP, TextActivity.TEXT_ABOUT};
        for (int i = 0; i < 2; i++) {
            assertTrue(menu.onOptionsItemSelected(options.getItem(i)));
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(TextActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(textTypes[i], intent.getIntExtra(TextActivity.KEY_TEXT_TYPE, 0));
        }
        // Only Quit finishes the menu.
        assertFalse(menu.isFinishing());
        assertTrue(menu.onOptionsItemSelected(options.getItem(2)));
        assertTrue(menu.isFinishing());
    }
}
