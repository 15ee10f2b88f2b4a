// Stand-in for the SpotX ad SDK's player side (an ad service, not rebuilt here).
package com.brarevio.v4.datamodel;

public class SpotXAd {
    public String id;
    /** Seconds. */
    public double duration;

    public SpotXAd(String id, double duration) {
        this.id = id;
        this.duration = duration;
    }
}
