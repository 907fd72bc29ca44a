/*
 * Shows either the help text or the about text full screen, picking the layout from an int extra
 * in the launching intent. The options menu offers one back item, which closes the activity. The
 * remaining lifecycle overrides only log and call through to the superclass.
 */
package com.zaldera.sqe;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

//An Activity to display help and about information

public class TextActivity extends Activity {

	private static final String DEBUG_TAG = "TextActivity";
	/**
	 * Callers put KEY_TEXT_TYPE into the intent with TEXT_HELP or TEXT_ABOUT to choose which
	 * layout is shown.
	 */
	public static final String KEY_TEXT_TYPE = "textType";
	public static final int TEXT_HELP = 1;
	public static final int TEXT_ABOUT = 2;
	private static final int MENU_BACK = Menu.FIRST + 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(DEBUG_TAG, "onCreate!");
		Log.d(DEBUG_TAG, "savedInstanceState is null? "
				+ (savedInstanceState == null));

		// Android requires window features to be requested before setContentView, so this call
		// comes before the layout is chosen.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A missing extra defaults to 0, which matches neither constant, so no layout is set and
		// the screen stays empty.
		int textType = this.getIntent().getIntExtra(KEY_TEXT_TYPE, 0);
		if (textType == TEXT_HELP)
			setContentView(R.layout.help_text_layout);
		else if (textType == TEXT_ABOUT)
			setContentView(R.layout.about_text_layout);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d(DEBUG_TAG, "onRestoreInstanceState!");
		Log.d(DEBUG_TAG, "savedInstanceState is null? "
				+ (savedInstanceState == null));
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Log.d(DEBUG_TAG, "onCreateOptionsMenu!");
		menu.add(0, TextActivity.MENU_BACK, 0, R.string.menu_back);
		return true;
	}

	/**
	 * Returns true only for the back item, which finishes this activity; any other item returns
	 * false so it is handled elsewhere.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = true;
		switch (item.getItemId()) {
		case MENU_BACK:
			finish();
			break;
		default:
			rv = false;
			break;
		}
		return rv;
	}

	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	protected void onStart() {
		super.onStart();
		Log.d(DEBUG_TAG, "onStart!");
	}

	protected void onStop() {
		super.onStop();
		Log.d(DEBUG_TAG, "onStop!");
	}

	protected void onPause() {
		super.onPause();
		Log.d(DEBUG_TAG, "onPause!");
	}

	/**
	 * Logs before the superclass saves the view state.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(DEBUG_TAG, "onSaveInstanceState!");
		super.onSaveInstanceState(outState);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
