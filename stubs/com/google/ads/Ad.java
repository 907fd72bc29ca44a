// Stand-in for the ad service's library: no ad service is reachable here, so nothing is fetched.
package com.google.ads;

/**
 * Something that shows ads, as handed to an AdListener.
 */
public interface Ad {
}
