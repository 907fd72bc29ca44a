/*
 * Game screen activity. In portrait it shows the game layout, builds a loading dialog and an ad
 * view, and starts InGameThread on its own thread, handing it UI-thread runnables that show or
 * dismiss the dialog and show or hide the ad. In landscape it shows only an error layout and keeps
 * any saved Bundle so it can be written out again unchanged. The lifecycle callbacks forward
 * status to the thread, hold a screen wake lock between onStart and onStop, and save the current
 * screen and game state.
 */
package com.zaldera.sqe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

/**
 * Hosts the game screen. The game loop runs on InGameThread. Lifecycle events are passed to it as
 * status codes: ACTIVITY_RUNNING from onResume and menu close, ACTIVITY_PAUSED from onPause and
 * menu open, ACTIVITY_STOPPED from onStop, ACTIVITY_DESTROYED from onDestroy.
 */
public class InGameActivity extends Activity implements AdListener {
    private static final String DEBUG_TAG = InGameActivity.class.getName();

    private AdView adView;

    // Menu item ids
    private static final int MENU_BACK = Menu.FIRST;

    /**
     * Screen ids are saved under C.KEY_SCREEN; only SCREEN_IN_GAME in portrait starts the game
     * thread.
     */
    private static final int SCREEN_IN_GAME = 1;
    private static final int SCREEN_RESULTS = 2;

    /**
     * False in landscape. The lifecycle methods check it because inGameThread is created only in
     * portrait.
     */
    private boolean isCorrectOrientation;
    private ProgressDialog progressDialog;
    /**
     * Records whether the activity has been paused or stopped since onCreate.
     */
    private boolean resume;

    private PowerManager.WakeLock wakeLock;
    private InGameThread inGameThread;

    private int currentScreen;
    private int[] resultsContent;
    /**
     * Saved state held by a landscape instance, which has no thread to restore it into.
     */
    private Bundle savedBundle;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(DEBUG_TAG, "onCreate!");
        Log.d(DEBUG_TAG, "savedInstanceState is null? "
                + (savedInstanceState == null));
        Log.d(DEBUG_TAG, "InGameActivity.OnCreate: "
                + System.currentTimeMillis());
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen bright while the activity is visible. It is acquired in onStart and
        // released in onStop, so the lock is not held while the app is in the background.
        wakeLock = pm
                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass()
                        .getName());
        
        // A recreated activity reopens the screen it was on; a fresh start opens the game.
        if (savedInstanceState != null) {
            currentScreen = savedInstanceState.getInt(C.KEY_SCREEN);
        }
        else {
            currentScreen = SCREEN_IN_GAME;
        }
        
        // Orientation is read only here, and onConfigurationChanged only calls super, so this
        // choice holds for the life of this instance.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d(DEBUG_TAG, "InGameActivity.create in landscape mode!");
            // We do not create anything if it is landscape!
            isCorrectOrientation = false;
            // Kept so that onSaveInstanceState can forward it when the activity is recreated
            // again.
            savedBundle = savedInstanceState;
                
            setContentView(R.layout.landscape_error_layout);
        }
        else {
            Log.d(DEBUG_TAG, "InGameActivity.create in portrait mode!");
            isCorrectOrientation = true;
        }

        if (isCorrectOrientation) {
            if (currentScreen == SCREEN_IN_GAME) {
            
                // Create our Views
                setContentView(R.layout.in_game_layout);
    
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setTitle(R.string.progress_loading);
    
                adView = findViewById(R.id.ad);
                adView.setVisibility(View.INVISIBLE);
    
                // This Handler is created on the UI thread, so runnables posted to it run there,
                // where the dialog and views may be touched.
                final Handler handler = new Handler();
                Runnable progressPopupProcessor = new Runnable() {
                    public void run() {
                        progressDialog.show();
                    }
                };
                Runnable progressDismissProcessor = new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                    }
                };
                // Each run makes a fresh ad request before the view is made visible.
                Runnable showAdProcessor = new Runnable() {
                    public void run() {
                        Log.d(DEBUG_TAG, "showAdProcessor");
                        AdRequest adRequest = new AdRequest();
                        adView.loadAd(adRequest);
                        adView.setVisibility(View.VISIBLE);
                        
                    }
                };
    
                Runnable hideAdProcessor = new Runnable() {
                    public void run() {
                        Log.d(DEBUG_TAG, "hideAdProcessor");
                        adView.setVisibility(View.INVISIBLE);
                    }
                };
                
                // The thread gets the in-game view and the four runnables. It starts here, before
                // onRestoreInstanceState hands it any saved bundle.
                inGameThread = new InGameThread(InGameActivity.this,
                        findViewById(R.id.ingame), handler,
                        progressPopupProcessor, progressDismissProcessor, showAdProcessor, hideAdProcessor);
    
                Thread thread = new Thread(inGameThread);
                thread.start();
            }
        }

        Log.d(DEBUG_TAG, "InGameActivity.OnCreate End: "
                + System.currentTimeMillis());
        resume = false;

        // The landscape layout has no ad view.
        AdView adview = findViewById(R.id.ad);
        if (adview != null) {
            adview.setAdListener(this);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(DEBUG_TAG, "onRestoreInstanceState!");
        Log.d(DEBUG_TAG, "savedInstanceState is null? "
                + (savedInstanceState == null));
        
        // This runs after onCreate and onStart, so in portrait the thread already exists and
        // receives the bundle through setInitBundle. In landscape the bundle replaces savedBundle.
        if (currentScreen == SCREEN_IN_GAME) {
            
            if (!isCorrectOrientation) {
                savedBundle = savedInstanceState;
            }
            else if (savedInstanceState != null) {
                inGameThread.setInitBundle(savedInstanceState);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        Log.d(DEBUG_TAG, "onCreateOptionsMenu!");
        menu.add(0, MENU_BACK, 0, R.string.menu_return);
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        Log.d(DEBUG_TAG, "onMenuOpened!");
        // the game thread only exists on the portrait in-game screen
        if (inGameThread != null) {
            inGameThread.setActivityStatus(InGameThread.ACTIVITY_PAUSED);
        }
        return true;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        Log.d(DEBUG_TAG, "onOptionsMenuClosed!");
        super.onOptionsMenuClosed(menu);
        if (inGameThread != null) {
            inGameThread.setActivityStatus(InGameThread.ACTIVITY_RUNNING);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // MENU_BACK ends the activity. Other ids return false so the framework handles them.
        switch (item.getItemId()) {
        case MENU_BACK:
            finish();
            result = true;
            break;
        }

        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(DEBUG_TAG, "onStart!");
        wakeLock.acquire();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(DEBUG_TAG, "onResume!");
        // resume the thread from background!
        if (currentScreen == SCREEN_IN_GAME) {
            if (isCorrectOrientation) {
                inGameThread.setActivityStatus(InGameThread.ACTIVITY_RUNNING);
                // False on the first resume after creation, and true after any pause or stop.
                inGameThread.setResume(resume);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(DEBUG_TAG, "onStop!");
        wakeLock.release();
        // pause the thread temporarily
        if (currentScreen == SCREEN_IN_GAME) {
            if (isCorrectOrientation) {
                inGameThread.setActivityStatus(InGameThread.ACTIVITY_STOPPED);
                resume = true;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(DEBUG_TAG, "onPause!");
        if (currentScreen == SCREEN_IN_GAME) {
            if (isCorrectOrientation) {
                // Sends ACTIVITY_PAUSED here. onStop later sends ACTIVITY_STOPPED. Both set resume
                // so the next onResume passes true.
                inGameThread.setActivityStatus(InGameThread.ACTIVITY_PAUSED);
                resume = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(DEBUG_TAG, "onDestroy!");
        
        if (currentScreen == SCREEN_IN_GAME) {
        
            // Landscape instances never created a thread or registered an ad listener, so they
            // skip both steps.
            if (!isCorrectOrientation) {
                System.gc();
                super.onDestroy();
                return;
            }
            inGameThread.setActivityStatus(InGameThread.ACTIVITY_DESTROYED);
        }

        // Removes this activity as the ad listener so the ad view no longer calls back into it.
        AdView adview = findViewById(R.id.ad);
        if (adview != null) {
            adview.setAdListener(null);
        }

        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(DEBUG_TAG, "onSaveInstanceState!");
        // Written first in every case so that onCreate knows which screen to rebuild.
        outState.putInt(C.KEY_SCREEN, currentScreen);
        
        if (currentScreen == SCREEN_IN_GAME) {
            if (isCorrectOrientation) {
                inGameThread.saveBundle(outState);
            }
            else if (savedBundle != null) {
                outState.putAll(savedBundle);
            }
        }
        else if (currentScreen == SCREEN_RESULTS) {
            if (isCorrectOrientation) {
                outState.putIntArray(C.KEY_RESULTS_CONTENT, resultsContent);
            }
            else if (savedBundle != null) {
                outState.putAll(savedBundle);
            }
        }
        
        // Called last so the framework adds its own view state to the same bundle.
        super.onSaveInstanceState(outState);
        Log.d(DEBUG_TAG, "onSaveInstanceState SAVED! Number of items: "
                + outState.size());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The activity registers as ad listener but reacts to none of these callbacks.
     */
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
    }

    public void onReceiveAd(Ad ad) {
    }

    public void onDismissScreen(Ad ad) {
    }

    public void onLeaveApplication(Ad ad) {
    }

    public void onPresentScreen(Ad ad) {
    }
}
