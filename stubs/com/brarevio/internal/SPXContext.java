// Stand-in for the SpotX ad SDK's player side (an ad service, not rebuilt here).
package com.brarevio.internal;

import android.app.Activity;

public class SPXContext {
    private final Activity activity;

    public SPXContext(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
