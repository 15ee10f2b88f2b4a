/*
 * Wraps the SpotX interstitial player for React Native in two flows that share one singleton
 * state. loadAds preloads an ad and stores its player and group; showAds starts that player, or,
 * if loading has not finished, sets callPlayAds so onLoadedAds starts it on arrival. After an ad
 * completes, is skipped or is closed, the preload flow calls loadAds again with the same id, so
 * another ad is ready. loadAndShowAds instead starts playback as soon as ads load and settles the
 * given promise from the playback callbacks. Both flows clear the stored player and group on
 * entry.
 */
package galvidor.hotupdate.admanager;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.brarevio.v4.SpotXAdPlayer;
import com.brarevio.v4.SpotXAdRequest;
import com.brarevio.v4.SpotXInterstitialAdPlayer;
import com.brarevio.v4.datamodel.SpotXAd;
import com.brarevio.v4.datamodel.SpotXAdGroup;

import galvidor.hotupdate.FullLog;

public class RNAdsManager {
    /**
     * Created eagerly; getInstance rebinds _activity on each call, and ads.load uses whichever
     * Activity was set last.
     */
    private final static RNAdsManager ourInstance = new RNAdsManager();
    final String TAG = "RNAdsManager";
    private Activity _activity = null;
    SpotXAdPlayer playerAds = null;
    SpotXAdGroup groupAds = null;
    String id = null;
    /**
     * Set by showAds when no ad is loaded yet, so the next successful onLoadedAds of the preload
     * flow starts playback.
     */
    boolean callPlayAds = false;
    Promise _promise = null;

    private RNAdsManager() {
    }

    public static RNAdsManager getInstance(Activity activity) {
        ourInstance._activity = activity;
        return ourInstance;
    }

    public void loadAds(final String id) {
        this.id = id;
        // Clears the previous ad first, so a showAds call during the new load waits for it instead
        // of restarting an old player.
        playerAds = null; groupAds = null;
        callPlayAds = false;
        SpotXInterstitialAdPlayer ads = new SpotXInterstitialAdPlayer();
        // Inside this observer, id is the captured parameter, which shadows the field of the same
        // name.
        ads.registerObserver(new SpotXAdPlayer.Observer() {
            @Override
            public void onGroupStart(SpotXAdGroup group) {
            }

            @Override
            public void onStart(SpotXAd ad) {
            }

            @Override
            public void onPlay(SpotXAd ad) {
            }

            @Override
            public void onPause(SpotXAd ad) {
            }

            @Override
            public void onTimeUpdate(SpotXAd ad, double elapsed) {

            }

            @Override
            public void onClick(SpotXAd ad) {
            }

            @Override
            public void onComplete(SpotXAd ad) {
                // Completion, skip and user close each trigger a fresh load with the same channel
                // id; onError does not reload.
                loadAds(id);
            }

            @Override
            public void onSkip(SpotXAd ad) {
                loadAds(id);
            }

            @Override
            public void onUserClose(SpotXAd ad) {
                loadAds(id);
            }

            @Override
            public void onError(SpotXAd ad, Exception error) {

            }

            @Override
            public void onGroupComplete(SpotXAdGroup group) {

            }

            @Override
            public void onLoadedAds(SpotXAdPlayer player, SpotXAdGroup group, Exception error) {
                // A missing player or group, or an empty group, is ignored: the fields stay null
                // and any pending callPlayAds stays set.
                if (player == null || group == null ) return;
                if (group.ads.size() > 0) {
                    playerAds = player;
                    groupAds = group;
                    Log.e(TAG, "onLoadedAds");
                    if(callPlayAds){
                        showAds();
                    } else if (error != null) {
                        FullLog.e("Error: " + error.getMessage());
                    }
                }
            }

            @Override
            public SpotXAdRequest requestForPlayer(@NonNull SpotXAdPlayer player) {
                // Uses the default channel literal when id is null or empty: id "" gives the
                // literal, id "abc" gives "abc".
                String channelId = "SPOTX_CHANNEL_ID";
                if (id != null && !id.equals("")) {
                    channelId = id;
                }
                Log.e(TAG, channelId);
                SpotXAdRequest req = new SpotXAdRequest();
                req.channel = channelId;
                return req;
            }
        });

        ads.load(_activity);
    }

    /**
     * Starts the preloaded player, or defers playback until onLoadedAds if nothing has been stored
     * yet.
     */
    public void showAds() {
        Log.e(TAG, "showAds");
        if(playerAds == null || groupAds == null) {
            // Play as soon as the ads finish loading
            callPlayAds = true;
            return;
        }
        // Cleared before starting, so a later reload does not auto-play unless showAds is called
        // again.
        callPlayAds = false;
        if (groupAds.ads.size() > 0) {
            Log.e(TAG, "playerAds");
            playerAds.start();
        }
    }

    /**
     * Keeps the player only inside the load callback, so showAds cannot replay this ad; the stored
     * fields are reset as in loadAds.
     */
    public void loadAndShowAds(final String id, final Promise promise) {
        this.id = id;
        playerAds = null; groupAds = null;
        callPlayAds = false;
        SpotXInterstitialAdPlayer ads = new SpotXInterstitialAdPlayer();
        ads.registerObserver(new SpotXAdPlayer.Observer() {
            @Override
            public void onGroupStart(SpotXAdGroup group) {
            }

            @Override
            public void onStart(SpotXAd ad) {
            }

            @Override
            public void onPlay(SpotXAd ad) {
            }

            @Override
            public void onPause(SpotXAd ad) {
            }

            @Override
            public void onTimeUpdate(SpotXAd ad, double elapsed) {

            }

            @Override
            public void onClick(SpotXAd ad) {
            }

            @Override
            public void onComplete(SpotXAd ad) {
                // Complete, skip and user close all resolve with an empty map.
                promise.resolve(Arguments.createMap());
            }

            @Override
            public void onSkip(SpotXAd ad) {
                promise.resolve(Arguments.createMap());
            }

            @Override
            public void onUserClose(SpotXAd ad) {
                promise.resolve(Arguments.createMap());
            }

            @Override
            public void onError(SpotXAd ad, Exception error) {
                // Playback errors reject the promise with the exception from the player.
                promise.reject(error);
            }

            @Override
            public void onGroupComplete(SpotXAdGroup group) {

            }

            @Override
            public void onLoadedAds(SpotXAdPlayer player, SpotXAdGroup group, Exception error) {
                if (player == null || group == null ) {
                    // A load with no player or group rejects with "group ads empty"; a loaded but
                    // empty group rejects with "ads empty".
                    promise.reject(new Error("group ads empty"));
                    return;
                }

                if (group.ads.size() > 0) {
                    Log.e(TAG, "load and show");
                    // Playback starts at once; the promise is settled later by the completion,
                    // skip, close or error callbacks.
                    player.start();
                }
                else {
                    promise.reject(new Error("ads empty"));
                    return;
                }
            }

            @Override
            public SpotXAdRequest requestForPlayer(@NonNull SpotXAdPlayer player) {
                String channelId = "SPOTX_CHANNEL_ID";
                if (id != null && !id.equals("")) {
                    channelId = id;
                }
                Log.e(TAG, channelId);
                SpotXAdRequest req = new SpotXAdRequest();
                req.channel = channelId;
                return req;
            }
        });
        ads.load(_activity);
    }
}
