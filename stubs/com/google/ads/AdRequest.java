// Stand-in for the ad service's library: no ad service is reachable here, so nothing is fetched.
package com.google.ads;

/**
 * A request for one ad.
 */
public class AdRequest {
    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }

    public AdRequest() {
    }
}
