// Stand-in for the ad SDK's Ad, which no registry serves: the listeners only pass it along.
package com.google.ads;

/**
 * Empty here, unlike the ad SDK's Ad, which declares methods such as loadAd.
 */
public interface Ad {
}
