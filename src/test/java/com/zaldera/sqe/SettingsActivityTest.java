/*
 * Drives the real SettingsActivity under Robolectric: choose opens a fresh activity, finds a
 * preference row by key, clicks it, and then optionally clicks an item in the dialog it opened.
 * The test then reads the values back from the default SharedPreferences, which persist across the
 * separate activities within one test. Finally it checks the titles and entries shown, and that
 * the back menu item finishes the activity.
 */
package com.zaldera.sqe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Opens the settings and clicks the setting with that key, then the entry at that index in its list. */
    static void choose(String key, int entry) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, key);
        // Idling the main looper lets the click's work run, so the dialog exists before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // A negative entry means the click alone sets the value, as for a checkbox, with no list
        // dialog to answer.
        if (entry >= 0) {
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void click(SettingsActivity settings, String key) {
        ListAdapter items = settings.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Matches rows by preference key rather than by position, so reordering the settings
            // screen does not break the tests.
            if (key.equals(((Preference) items.getItem(i)).getKey())) {
                shadowOf(settings.getListView()).performItemClick(i);
                return;
            }
        }
        // Fails the test when no visible row has that key, instead of silently clicking nothing.
        throw new AssertionError("no setting " + key);
    }

    @Test
    public void choicesAreStoredUnderTheKeysTheWorldReadsAndBackCloses() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // One click on the sound-effects setting is expected to turn it off, as the assertion
        // below reads false against a default of true.
        choose(C.SETTINGS_SFX, -1);
        // The assertions show the stored value is one more than the zero-based entry index: entry
        // 2 stores "3" and entry 0 stores "1".
        choose(C.SETTINGS_DIFFICULTY, 2);
        choose(C.SETTINGS_SENSITIVITY, 0);
        assertFalse(prefs.getBoolean(C.SETTINGS_SFX, true));
        assertEquals("3", prefs.getString(C.SETTINGS_DIFFICULTY, null));
        assertEquals("1", prefs.getString(C.SETTINGS_SENSITIVITY, null));

        // A new activity shows the saved difficulty as the entry "Hard", proving the stored choice
        // is read back.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Sound effects", settings.findPreference(C.SETTINGS_SFX).getTitle());
        assertEquals("Hard", ((android.preference.ListPreference) settings.findPreference(C.SETTINGS_DIFFICULTY)).getEntry());
        shadowOf(settings).clickMenuItem(MENU_BACK);
        assertTrue(settings.isFinishing());
    }

    private static final int MENU_BACK = 1;
}
