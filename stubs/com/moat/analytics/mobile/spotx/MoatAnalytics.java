// Stand-in for the Moat analytics SDK (an ad analytics service, not rebuilt here).
package com.moat.analytics.mobile.spotx;

import android.app.Application;
import android.util.Log;

public class MoatAnalytics {
    private static final MoatAnalytics instance = new MoatAnalytics();

    public static MoatAnalytics getInstance() {
        return instance;
    }

    public void start(MoatOptions options, Application application) {
        Log.i("Moat", "start " + application.getPackageName());
    }
}
