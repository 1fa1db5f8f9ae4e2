package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK's Ad (the ad network is not rebuilt here): the marker type
 * its listeners receive.
 */
public interface Ad {
}
