// Stand-in for the Facebook Audience Network ads SDK (an ad service; its SDK on Maven Central
// needs ExoPlayer r2.4.2 and recyclerview, which are not served).
package com.facebook.ads;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
