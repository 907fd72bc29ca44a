/*
 * Shows the preference screen inflated from R.xml.preferences in a window with no title bar, plus
 * one options-menu item that closes it. The lifecycle overrides only add debug logging around the
 * superclass calls, or simply call through. Saving and restoring preference state is therefore
 * left entirely to PreferenceActivity.
 */
package com.zaldera.sqe;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

public class SettingsActivity extends PreferenceActivity {
    private static final String DEBUG_TAG = "SettingsActivity";
    private static final int MENU_BACK = 1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is installed, so this comes before
        // super.onCreate and the preference inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Log.d(DEBUG_TAG, "onCreate!");
        Log.d(DEBUG_TAG, "savedInstanceState is null? " + (savedInstanceState == null));
        // Inflates and attaches the preference hierarchy; the preferences read and write their own
        // values, and this class never touches them.
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState) {
        super.onRestoreInstanceState (savedInstanceState);
        Log.d(DEBUG_TAG, "onRestoreInstanceState!");
        Log.d(DEBUG_TAG, "savedInstanceState is null? " + (savedInstanceState == null));        
    }    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        Log.d(DEBUG_TAG, "onCreateOptionsMenu!");
        // The item id MENU_BACK is the value that onOptionsItemSelected matches.
        menu.add(Menu.NONE, MENU_BACK, Menu.NONE, R.string.menu_back);
        return true;      
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_BACK: {
                // Ends this activity; returning true marks the selection as handled.
                finish();
                return true;
            }
        }
        // Unknown ids return false, so the framework's default handling still runs.
        return false;
    }
    
    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }  
    
    // Note: If you do override onPause(), onStop(), or onDestroy(), 
    // you can do so in your implementation but you must always call 
    // through to the superclass.
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(DEBUG_TAG, "onStart!");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(DEBUG_TAG, "onStop!");
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(DEBUG_TAG, "onPause!");
    }
    @Override
    protected void onSaveInstanceState (Bundle outState) {
        Log.d(DEBUG_TAG, "onSaveInstanceState!");
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
}
