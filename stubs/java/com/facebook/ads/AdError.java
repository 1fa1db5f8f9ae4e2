package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK's AdError (the ad network is not rebuilt here): never
 * produced, since loads always succeed.
 */
public class AdError {
}
