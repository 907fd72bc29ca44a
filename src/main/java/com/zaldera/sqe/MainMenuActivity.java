/*
 * Shows the portrait-only main menu: three image buttons open the game, the settings screen and a
 * more-apps link, and an options menu offers help, about and quit. Button images are scaled once
 * through the helper and cached by resource id. Each button swaps between normal, pressed and
 * focused images. While the ad view loads, an indeterminate progress dialog is shown. onCreate
 * sets isCorrectOrientation, and onResume and onDestroy rely on it to know whether the portrait
 * views exist.
 */
package com.zaldera.sqe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MainMenuActivity extends Activity
  implements AdListener
{
    private static final String DEBUG_TAG = MainMenuActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance; it supplies the URL the more-apps button opens.
     */
    public static final IDeployment deployment = new AndroidMarketDeployment();
    /**
     * Item ids passed to menu.add and matched again in onOptionsItemSelected.
     */
    private static final int MENU_ABOUT = 1;

    private static final int MENU_HELP = 3;
    private static final int MENU_QUIT = 2;
    /**
     * Keyed by drawable resource id and never cleared, so each image is scaled at most once per
     * activity instance.
     */
    private HashMap<Integer, Bitmap> imageCache;
    /**
     * Set once in onCreate. When false, the buttons, dialog and timer were never created, and
     * onResume and onDestroy skip them.
     */
    private boolean isCorrectOrientation;
    private ImageButton moreAppsButton;
    private ProgressDialog progressDialog;
    /**
     * A one-shot timer scheduled in onCreate; it holds the single dialog-closing task.
     */
    private Timer progressTimer;
    private ScreenIndependenceHelper screenIndHelper;
    private ImageButton settingsButton;
    private ImageButton startButton;

    /**
     * The isShowing guard lets four paths call this in any order: ad received, ad failed, the
     * timer and onDestroy.
     */
    private void closeProgressDialog()
    {
        if (this.progressDialog.isShowing())
            this.progressDialog.dismiss();
    }

    /**
     * On a cache miss the helper scales the resource and the result is stored; later calls with
     * the same id return the stored bitmap.
     */
    private Bitmap getScaledImage(int resource)
    {
        Bitmap bm = this.imageCache.get(resource);
        if (bm == null)
        {
            bm = this.screenIndHelper.makeScaledImage(getResources(), resource);
            this.imageCache.put(resource, bm);
        }
        return bm;
    }

    /**
     * Puts the normal image back on all three buttons, undoing the pressed image a click leaves.
     * onResume calls it so that no button stays pressed after the user returns.
     */
    private void resetButtons()
    {
        this.startButton.setImageBitmap(getScaledImage(R.drawable.button_start));
        this.settingsButton.setImageBitmap(getScaledImage(R.drawable.button_settings));
        this.moreAppsButton.setImageBitmap(getScaledImage(R.drawable.button_more));
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(DEBUG_TAG, "onCreate!");
        Log.d(DEBUG_TAG, "savedInstanceState is null? " + (savedInstanceState == null));
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.imageCache = new HashMap<Integer, Bitmap>();
        // The helper gets the screen width in pixels and the density, both read from the current
        // display metrics.
        this.screenIndHelper = new ScreenIndependenceHelper(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().density);
        // In landscape only the error layout is shown. Buttons, dialog and ad listener stay unset,
        // which is why later code checks isCorrectOrientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            this.isCorrectOrientation = false;
            setContentView(R.layout.landscape_error_layout);
        }
        else
        {
            this.isCorrectOrientation = true;

            setContentView(R.layout.main_menu_layout);
            this.startButton = findViewById(R.id.button_start);
            // Each click shows the pressed image first, then starts the target; resetButtons
            // restores the normal image in onResume.
            this.startButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view)
                {
                    ((ImageButton)view).setImageBitmap(MainMenuActivity.this.getScaledImage(R.drawable.button_start_down));
                    Intent intent = new Intent(view.getContext(), InGameActivity.class);
                    MainMenuActivity.this.startActivity(intent);
                }
            });
            // Focus listeners handle key navigation by swapping between the focused and normal
            // images.
            this.startButton.setOnFocusChangeListener(new View.OnFocusChangeListener(){
                public void onFocusChange(View view, boolean hasFocus)
                {
                    ImageButton button = (ImageButton)view;
                    if (hasFocus)
                        button.setImageBitmap(MainMenuActivity.this.getScaledImage(R.drawable.button_start_focus));
                    else
                        button.setImageBitmap(MainMenuActivity.this.getScaledImage(R.drawable.button_start));
                }
            });
            // After its listeners, this button gets a bottom margin of calculatePxAsInt(20), so
            // the gap scales with the screen.
            this.settingsButton = findViewById(R.id.button_settings);
            this.settingsButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view)
                {
                    ((ImageButton)view).setImageBitmap(MainMenuActivity.this.getScaledImage(R.drawable.button_settings_down));
                    Intent intent = new Intent(view.getContext(), SettingsActivity.class);
                    MainMenuActivity.this.startActivity(intent);
                }
            });
            this.settingsButton.setOnFocusChangeListener(new View.OnFocusChangeListener(){
                public void onFocusChange(View view, boolean hasFocus)
                {
                    ImageButton button = (ImageButton)view;
                    if (hasFocus)
                        button.setImageBitmap(MainMenuActivity.this.getScaledImage(R.drawable.button_settings_focus));
                    else
                        button.setImageBitmap(MainMenuActivity.this.getScaledImage(R.drawable.button_settings));
                }
            });
            ((ViewGroup.MarginLayoutParams)this.settingsButton.getLayoutParams()).setMargins(0, 0, 0, this.screenIndHelper.calculatePxAsInt(20));
            // After its listeners, this button gets a left margin of calculatePxAsInt(15).
            this.moreAppsButton = findViewById(R.id.button_more);
            this.moreAppsButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view)
                {
                    ((ImageButton)view).setImageBitmap(MainMenuActivity.this.getScaledImage(R.drawable.button_more_down));
                    // Opens the deployment's URL with ACTION_VIEW, so whatever app handles that
                    // link receives it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MainMenuActivity.deployment.getMoreAppsUrl()));
                    MainMenuActivity.this.startActivity(intent);
                }
            });
            this.moreAppsButton.setOnFocusChangeListener(new View.OnFocusChangeListener(){
                public void onFocusChange(View view, boolean hasFocus)
                {
                    ImageButton button = (ImageButton)view;
                    if (hasFocus)
                        button.setImageBitmap(MainMenuActivity.this.getScaledImage(R.drawable.button_more_focus));
                    else
                        button.setImageBitmap(MainMenuActivity.this.getScaledImage(R.drawable.button_more));
                }
            });
            ((ViewGroup.MarginLayoutParams)this.moreAppsButton.getLayoutParams()).setMargins(this.screenIndHelper.calculatePxAsInt(15), 0, 0, 0);
            // Called once here so that all three buttons start with their scaled normal images.
            resetButtons();
            AdView adview = findViewById(R.id.ad);
            // This activity receives the ad callbacks; onDestroy clears the listener again.
            adview.setAdListener(this);
            // The dialog stays up until an ad arrives, an ad fails, the 10 s timer below fires or
            // the menu is destroyed, whichever is first.
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setTitle(R.string.progress_loading);
            this.progressDialog.show();
            // Close the progress dialog after a timeout in case no ad callback arrives
            this.progressTimer = new Timer();
            // The task runs on the timer's own thread after 10000 ms.
            this.progressTimer.schedule(new TimerTask(){
                public void run()
                {
                    MainMenuActivity.this.closeProgressDialog();
                }
            }
            , 10000L);
        }
    }

    /**
     * Adds the three items each time the framework builds the menu; returning true lets it be
     * shown.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        Log.d(DEBUG_TAG, "onCreateOptionsMenu!");
        // The order of add calls gives the display order: help, about, quit.
        menu.add(0, MENU_HELP, 0, R.string.menu_help);
        menu.add(0, MENU_ABOUT, 0, R.string.menu_about);
        menu.add(0, MENU_QUIT, 0, R.string.menu_quit);
        return true;
    }

    protected void onDestroy()
    {
        super.onDestroy();
        Log.d(DEBUG_TAG, "onDestroy!");
        // A menu left before any ad callback or the timeout closes its dialog and stops the timer.
        if (this.isCorrectOrientation)
        {
            // Only a portrait menu created the timer and the dialog, so only then are they
            // touched.
            this.progressTimer.cancel();
            closeProgressDialog();
        }
        // The lookup is null-checked because the landscape error layout is the one in place when
        // isCorrectOrientation is false.
        AdView adview = findViewById(R.id.ad);
        if (adview != null)
            adview.setAdListener(null);
    }

    public void onDismissScreen(Ad ad)
    {
    }

    /**
     * Either ad outcome ends the wait, so a failure also closes the dialog.
     */
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode)
    {
        Log.d(DEBUG_TAG, "onFailedToReceiveAd. Error code " + errorCode);
        closeProgressDialog();
    }

    public void onLeaveApplication(Ad ad)
    {
    }

    /**
     * Ids it does not know return false, which leaves them to the platform.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        switch (item.getItemId())
        {
        case MENU_ABOUT:
        {
            Intent intent = new Intent(this, TextActivity.class);
            intent.putExtra(TextActivity.KEY_TEXT_TYPE, TextActivity.TEXT_ABOUT);
            startActivity(intent);
            handled = true;
            break;
        }
        case MENU_QUIT:
            // Quit only finishes this activity; activities it started are not touched here.
            finish();
            handled = true;
            break;
        case MENU_HELP:
        {
            Intent intent = new Intent(this, TextActivity.class);
            intent.putExtra(TextActivity.KEY_TEXT_TYPE, TextActivity.TEXT_HELP);
            startActivity(intent);
            handled = true;
            break;
        }
        default:
            handled = false;
            break;
        }
        return handled;
    }

    public void onOptionsMenuClosed(Menu menu)
    {
        super.onOptionsMenuClosed(menu);
    }

    protected void onPause()
    {
        super.onPause();
        Log.d(DEBUG_TAG, "onPause!");
    }

    public void onPresentScreen(Ad ad)
    {
    }

    public void onReceiveAd(Ad ad)
    {
        closeProgressDialog();
    }

    protected void onResume()
    {
        super.onResume();
        // Runs on every return to the menu, including after one of the started activities closes.
        if (this.isCorrectOrientation)
            resetButtons();
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(DEBUG_TAG, "onRestoreInstanceState!");
        Log.d(DEBUG_TAG, "savedInstanceState is null? " + (savedInstanceState == null));
    }

    protected void onSaveInstanceState(Bundle outState)
    {
        Log.d(DEBUG_TAG, "onSaveInstanceState!");
        super.onSaveInstanceState(outState);
    }

    protected void onStart()
    {
        super.onStart();
        Log.d(DEBUG_TAG, "onStart!");
    }

    protected void onStop()
    {
        super.onStop();
        Log.d(DEBUG_TAG, "onStop!");
    }
}
