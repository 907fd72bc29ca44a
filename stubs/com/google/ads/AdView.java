// Stand-in for the ad service's library: no ad service is reachable here, so nothing is fetched.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view an ad would show in. With no ad service here, every request answers that no ad came.
 */
public class AdView extends View implements Ad {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            // This stub answers every request at once with NO_FILL, unlike the real AdView, which
            // fetches ads from the network asynchronously.
            adListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
        }
    }
}
