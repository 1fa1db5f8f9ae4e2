package com.mopub.mobileads;

/**
 * Stand-in for the MoPub SDK's MoPubErrorCode (the ad network is not rebuilt here): never produced,
 * since loads always succeed.
 */
public class MoPubErrorCode {
}
