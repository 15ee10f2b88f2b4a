// Stand-in for the Facebook Audience Network ads SDK (an ad service; its SDK on Maven Central
// needs ExoPlayer r2.4.2 and recyclerview, which are not served).
package com.facebook.ads;

public interface InstreamVideoAdListener {
    void onAdVideoComplete(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
