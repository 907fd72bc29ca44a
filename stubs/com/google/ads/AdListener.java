// Stand-in for the ad service's library: no ad service is reachable here, so nothing is fetched.
package com.google.ads;

/**
 * Told what becomes of an ad request.
 */
public interface AdListener {
    public void onReceiveAd(Ad ad);

    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

    public void onPresentScreen(Ad ad);

    public void onDismissScreen(Ad ad);

    public void onLeaveApplication(Ad ad);
}
