// Stand-in for the SpotX ad SDK's player (an ad service, not rebuilt here). load() asks the
// observer for its request and answers on the main looper from an inventory the run may set
// (channel -> number of ads, one by default); start() plays the loaded group through the
// observer's callbacks, each ad for its duration on the main looper.
package com.brarevio.v4;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.brarevio.v4.datamodel.SpotXAd;
import com.brarevio.v4.datamodel.SpotXAdGroup;
import com.brarevio.v4.exceptions.SPXNoAdsException;

import java.util.HashMap;
import java.util.Map;

public abstract class SpotXAdPlayer {
    /**
     * Every ad this stub makes lasts this fixed time, while a real ad player plays each ad for the
     * length of its own creative.
     */
    public static final double AD_DURATION_SECONDS = 15;
    private static final Map<String, Integer> inventory = new HashMap<>();
    private static int adCounter = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Observer observer;
    private SpotXAdGroup group;

    public enum AdEvent {
        ADSTARTED, ADTIMECHANGE, ADVIDEOFIRSTQUARTILE, ADVIDEOMIDPOINT, ADVIDEOTHIRDQUARTILE, ADVIDEOCOMPLETE,
        ADSTOPPED, ADSKIPPED, ADUSERCLOSE, ADVOLUMECHANGE, ADPLAYING, ADPAUSED
    }

    public interface Observer {
        SpotXAdRequest requestForPlayer(SpotXAdPlayer player);

        void onLoadedAds(SpotXAdPlayer player, SpotXAdGroup group, Exception error);

        void onGroupStart(SpotXAdGroup group);

        void onStart(SpotXAd ad);

        void onPlay(SpotXAd ad);

        void onPause(SpotXAd ad);

        void onTimeUpdate(SpotXAd ad, double elapsed);

        void onClick(SpotXAd ad);

        void onComplete(SpotXAd ad);

        void onSkip(SpotXAd ad);

        void onUserClose(SpotXAd ad);

        void onError(SpotXAd ad, Exception error);

        void onGroupComplete(SpotXAdGroup group);
    }

    /** How many ads a channel holds from now on; 0 makes it empty. */
    public static void setInventory(String channel, int ads) {
        synchronized (inventory) {
            inventory.put(channel, ads);
        }
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void load(Activity activity) {
        final SpotXAdRequest request = observer.requestForPlayer(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                int count;
                synchronized (inventory) {
                    Integer stock = request == null || request.channel == null ? Integer.valueOf(0) : inventory.get(request.channel);
                    count = stock == null ? 1 : stock;
                }
                if (count <= 0) {
                    observer.onLoadedAds(SpotXAdPlayer.this, null, new SPXNoAdsException("no ads for this request"));
                    return;
                }
                group = new SpotXAdGroup();
                for (int i = 0; i < count; i++) {
                    group.ads.add(new SpotXAd(request.channel + "-" + (++adCounter), AD_DURATION_SECONDS));
                }
                observer.onLoadedAds(SpotXAdPlayer.this, group, null);
            }
        });
    }

    public void start() {
        final SpotXAdGroup playing = group;
        if (playing == null) {
            return;
        }
        group = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                observer.onGroupStart(playing);
                long at = 0;
                for (final SpotXAd ad : playing.ads) {
                    // Each ad gets only a start, then one onTimeUpdate at its full duration and a
                    // completion; none of the quartile, pause or progress events a real playback
                    // sends come in between.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            observer.onStart(ad);
                            observer.onPlay(ad);
                        }
                    }, at);
                    at += (long) (ad.duration * 1000);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            observer.onTimeUpdate(ad, ad.duration);
                            observer.onComplete(ad);
                        }
                    }, at);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        observer.onGroupComplete(playing);
                    }
                }, at);
            }
        });
    }
}
