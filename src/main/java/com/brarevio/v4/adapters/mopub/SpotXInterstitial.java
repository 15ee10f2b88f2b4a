/*
 * Plugs the interstitial ad player into MoPub's custom event interface. loadInterstitial checks
 * the settings, builds an ad request and starts loading; the player then asks this observer for
 * the request and reports the load result, which is translated into MoPub loaded or failed calls.
 * showInterstitial starts playback, and group start, group completion, clicks and errors are
 * forwarded to the MoPub listener.
 */
package com.brarevio.v4.adapters.mopub;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.brarevio.internal.utility.Assert;
import com.brarevio.internal.utility.Util;
import com.brarevio.v4.SpotXAdPlayer;
import com.brarevio.v4.SpotXAdRequest;
import com.brarevio.v4.SpotXInterstitialAdPlayer;
import com.brarevio.v4.datamodel.SpotXAd;
import com.brarevio.v4.datamodel.SpotXAdGroup;
import com.brarevio.v4.exceptions.SPXNoAdsException;

import java.util.Map;

public class SpotXInterstitial extends CustomEventInterstitial implements SpotXAdPlayer.Observer {
    private SpotXInterstitialAdPlayer _player;
    private SpotXAdRequest _request;
    private CustomEventInterstitial.CustomEventInterstitialListener _customEventInterstitialListener;
    
    static {
        // Runs once when the class is first loaded, checking for the MoPub interstitial class by
        // name.
        Assert.classpath( "com.mopub.mobileads.CustomEventInterstitial", "Unable to locate MoPub SDK" );
    }

    private static final String TAG = SpotXInterstitial.class.getSimpleName();

    @Override
    protected void showInterstitial() {
        if (_player != null) {
            _player.start();
        }
    }

    @Override
    protected void onInvalidate() {
        // After invalidation showInterstitial does nothing, since it only acts on a non-null
        // player.
        _player = null;
    }

    @Override
    protected void loadInterstitial(
        Context context,
        CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener,
        Map<String, Object> localExtras,
        Map<String, String> serverExtras)
    {
        _customEventInterstitialListener = customEventInterstitialListener;
        // Local and server extras are merged into one string map from which all settings below are
        // read.
        Map<String, String> settings = Common.mergeSettings(localExtras, serverExtras);

        // A missing or empty API key fails the load with a configuration error before any player
        // is created.
        if (TextUtils.isEmpty(settings.get("apikey"))) {
            this.fail(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        _request = new SpotXAdRequest(settings.get("apikey"));

        // A missing channel id also fails the load, though the request object has already been
        // built.
        if (TextUtils.isEmpty(settings.get("channel_id"))) {
            this.fail(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        _request.channel = settings.get("channel_id");

        Common.insertParams(_request, settings);
        _player = new SpotXInterstitialAdPlayer();
        _player.registerObserver(this);
        // The observer is registered before loading so the player can reach requestForPlayer and
        // onLoadedAds.
        _player.load(Util.getActivityFromContext(context));
    }

    /**
     * The listener is stored at the start of loadInterstitial, so failures are only reported once
     * a load has begun.
     */
    private void fail(MoPubErrorCode error) {
        if (_customEventInterstitialListener != null) {
            _customEventInterstitialListener.onInterstitialFailed(error);
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    // SpotXAdPlayer.Observer
   
    public SpotXAdRequest requestForPlayer(@NonNull SpotXAdPlayer player) {
        // The request is handed over once; a second call returns null.
        SpotXAdRequest r = _request;
        _request = null;
        return r;
    }

    public void onLoadedAds(SpotXAdPlayer player, SpotXAdGroup group, Exception error) {
        if (error != null) {
            // No-ads errors map to NO_FILL and every other load error to UNSPECIFIED.
            if (error instanceof SPXNoAdsException) {
                this.fail(MoPubErrorCode.NETWORK_NO_FILL);
            } else {
                this.fail(MoPubErrorCode.UNSPECIFIED);
            }
        } else if (_customEventInterstitialListener != null) {
            _customEventInterstitialListener.onInterstitialLoaded();
        }
    }

    /**
     * Per-ad playback callbacks from here through onUserClose are not reported to MoPub.
     */
    public void onStart(SpotXAd ad) {
    }

    public void onPlay(SpotXAd ad) {
    }

    public void onPause(SpotXAd ad) {
    }

    public void onTimeUpdate(SpotXAd ad, double elapsed) {
    }

    @Override
    public void onClick(SpotXAd ad) {
        if (_customEventInterstitialListener != null) {
            _customEventInterstitialListener.onInterstitialClicked();
        }
    }

    @Override
    public void onComplete(SpotXAd ad) {
    }

    @Override
    public void onSkip(SpotXAd ad) {
    }

    @Override
    public void onUserClose(SpotXAd ad) {
    }

    @Override
    public void onError(SpotXAd ad, Exception error) {
        // Any playback error is reported as a failure with VIDEO_PLAYBACK_ERROR, whatever the
        // exception.
        this.fail(MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
    }

    @Override
    public void onGroupStart(SpotXAdGroup group) {
        // The start of an ad group counts as the interstitial being shown.
        if (_customEventInterstitialListener != null) {
            _customEventInterstitialListener.onInterstitialShown();
        }
    }

    @Override
    public void onGroupComplete(SpotXAdGroup group) {
        // Completion of the ad group counts as the interstitial being dismissed.
        if (_customEventInterstitialListener != null) {
            _customEventInterstitialListener.onInterstitialDismissed();
        }
    }
}
