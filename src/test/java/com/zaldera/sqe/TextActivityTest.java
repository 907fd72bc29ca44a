/*
 * Launches TextActivity with an intent extra that picks which text to show. It checks that the
 * help and about texts come from their string resources, that the help layout has no about view,
 * and that the first menu item finishes the activity.
 */
package com.zaldera.sqe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    private TextActivity open(int textType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextActivity.class);
        intent.putExtra(TextActivity.KEY_TEXT_TYPE, textType);
        // setup runs the activity through create, start and resume, so its views exist and can be
        // looked up.
        return Robolectric.buildActivity(TextActivity.class, intent).setup().get();
    }

    @Test
    public void showsHelpOrAboutByItsExtraAndBackCloses() {
        TextActivity help = open(TextActivity.TEXT_HELP);
        assertEquals(help.getString(R.string.help_text), ((TextView) help.findViewById(R.id.help_text)).getText().toString());
        // Null here shows the help screen inflates a layout without the about view, not just
        // hiding it.
        assertNull(help.findViewById(R.id.about_text));
        TextActivity about = open(TextActivity.TEXT_ABOUT);
        assertTrue(((TextView) about.findViewById(R.id.about_text)).isShown());
        assertEquals(about.getString(R.string.about_text), ((TextView) about.findViewById(R.id.about_text)).getText().toString());
        // Menu.FIRST is the id of the item clicked; the assertion shows it finishes the activity.
        shadowOf(about).clickMenuItem(Menu.FIRST);
        assertTrue(about.isFinishing());
    }
}
