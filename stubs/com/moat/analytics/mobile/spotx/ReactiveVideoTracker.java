// Stand-in for the Moat analytics SDK (an ad analytics service, not rebuilt here).
// A tracker logs what it is given, under the tag "Moat".
package com.moat.analytics.mobile.spotx;

import android.util.Log;
import android.view.View;

import java.util.Map;
import java.util.TreeMap;

public class ReactiveVideoTracker {
    private final String partnerCode;

    ReactiveVideoTracker(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    public boolean trackVideoAd(Map<String, String> adIds, Integer duration, View view) {
        Log.i("Moat", partnerCode + " track " + new TreeMap<>(adIds) + " " + duration + "ms");
        return true;
    }

    public void dispatchEvent(MoatAdEvent event) {
        Log.i("Moat", partnerCode + " event " + event);
    }

    public void stopTracking() {
        Log.i("Moat", partnerCode + " stop");
    }
}
