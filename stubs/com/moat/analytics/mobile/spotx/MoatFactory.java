// Stand-in for the Moat analytics SDK (an ad analytics service, not rebuilt here).
package com.moat.analytics.mobile.spotx;

public class MoatFactory {
    public static MoatFactory create() {
        return new MoatFactory();
    }

    public ReactiveVideoTracker createCustomTracker(ReactiveVideoTrackerPlugin plugin) {
        return new ReactiveVideoTracker(plugin.partnerCode);
    }
}
