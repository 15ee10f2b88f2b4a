// Stand-in for the Facebook Audience Network ads SDK (an ad service; its SDK on Maven Central
// needs ExoPlayer r2.4.2 and recyclerview, which are not served).
// A loaded ad answers on the main looper; show() plays it for AD_LENGTH_MS, then completes.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class InstreamVideoAdView extends View implements Ad {
    public static final long AD_LENGTH_MS = 2000;
    private final String placementId;
    private final AdSize adSize;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InstreamVideoAdListener listener;
    private boolean loaded = false;

    public InstreamVideoAdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(InstreamVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(InstreamVideoAdView.this);
                }
            }
        });
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        if (listener != null) {
            listener.onLoggingImpression(this);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdVideoComplete(InstreamVideoAdView.this);
                }
            }
        }, AD_LENGTH_MS);
        return true;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        loaded = false;
    }
}
