// Stand-in for the MoPub SDK (the ad host that loads custom events such as SpotXInterstitial).
package com.mopub.mobileads;

public enum MoPubErrorCode {
    ADAPTER_CONFIGURATION_ERROR, NETWORK_NO_FILL, UNSPECIFIED, VIDEO_PLAYBACK_ERROR
}
