/*
 * Adds Facebook in-stream video ads to a SimpleExoPlayer at the start, at the end and at set
 * positions of the content. setAdsData parses a JSON config into a start ad ID, an end ad ID and a
 * time-sorted list of timed ads. doCheck then runs once a second on a Handler and, while playback
 * is active, picks at most one due ad per tick. doShowAds loads that ad into a view, pauses the
 * player when it loads, shows it in the given container and restores the earlier play-when-ready
 * value when the video completes. Shown ads are cleared from the shared fields, and release stops
 * the timer and destroys the view.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.InstreamVideoAdListener;
import com.facebook.ads.InstreamVideoAdView;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleAdsExoPlayer extends SimpleExoPlayer {
    /**
     * Timed ad entry: an ad ID plus a content position in whole seconds, or -1 when the time text
     * does not split into two parts.
     */
    class AdsObject {
        private String adId = "";
        private int time = -1;

        public AdsObject(String id, String time) {
            setContent(id, time);
        }

        public void setContent(String id, String time) {
            adId = id;
            // Accepts minutes and seconds separated by ':' or '-', so "1:30" becomes "1" and "30"
            // and gives 90 seconds; text with no separator leaves time at -1.
            String[] temp = time.replace(':', '-').split("-", 2);
            if (temp != null) {
                if (temp.length == 2) {
                    this.time = Integer.parseInt(temp[0]) * 60 + Integer.parseInt(temp[1]);
                }
            }
        }

        public String getAdId() {
            return adId;
        }

        public int getTime() {
            return time;
        }
    }

    /**
     * Ad size in pixels, converted to dp by pxToDP each time an ad view is built.
     */
    private int _adWidth;
    private int _adHeight;
    private Context _adsContext;
    private String _adsType = "";
    private String _beginAdId = "";
    private String _endAdId = "";
    /**
     * Timed ads, kept in ascending time order; doCheck removes each one after it is shown.
     */
    private Vector<AdsObject> _listAds = new Vector<AdsObject>();
    private InstreamVideoAdView _fbAdsView = null;
    private ViewGroup _adsContainer;
    /**
     * Created with no Looper argument, so it uses the Looper of the thread that constructs the
     * player, and the check loop runs there.
     */
    private Handler mHandler = new Handler();
    private Runnable _autoCheck = new Runnable() {
        @Override
        public void run() {
            doCheck();
        }
    };

    protected SimpleAdsExoPlayer(RenderersFactory renderersFactory, TrackSelector trackSelector, LoadControl loadControl) {
        super(renderersFactory, trackSelector, loadControl);
        // Starts the once-a-second check loop before any ads are set; ticks find nothing to show
        // until setAdsData fills the fields.
        doCheck();
    }

    /**
     * Play-when-ready value saved when an ad loads and restored when that ad's video completes.
     */
    private boolean _lastPlayWhenReady = false;

    private void doCheck() {
        // Reschedules itself first, so the loop keeps ticking every second whether or not playback
        // is active and even on the early return below.
        mHandler.removeCallbacks(_autoCheck);
        mHandler.postDelayed(_autoCheck, 1000);
        if (isPlaying()) {
            // Positions are truncated to whole seconds, e.g. 90999 ms gives 90.
            long time = getContentPosition() / 1000;
            long endTime = getDuration() / 1000;

            // The ID is cleared once shown, so each start or end ad plays at most once per
            // setAdsData. The end ad is due in the last whole second that still plays; an unknown
            // duration (C.TIME_UNSET) is negative and gets none.
            if (time < 1 && _beginAdId.length() > 0) {
                doShowAds(_beginAdId);
                _beginAdId = "";
            } else if (endTime > 0 && time >= endTime - 1 && _endAdId.length() > 0) {
                doShowAds(_endAdId);
                _endAdId = "";
            } else {
                // The list is sorted ascending, so the first entry earlier than the current second
                // is the earliest overdue ad. The test is strict: an ad set at 90 s shows once the
                // position reads 91. An entry left at -1 is due at any position.
                for (int i = 0; i < _listAds.size(); i++) {
                    if (_listAds.get(i).getTime() < time) {
                        doShowAds(_listAds.get(i).getAdId());
                        // Removing the entry before returning means each timed entry shows once; a
                        // second overdue entry waits for a later tick.
                        _listAds.remove(i);
                        return;
                    }
                }
            }
        }
    }

    private boolean isPlaying() {
        // Only READY with play-when-ready set counts; buffering, paused, idle and ended states
        // never trigger an ad.
        return getPlayWhenReady() && getPlaybackState() == Player.STATE_READY;
    }

    private void doShowAds(String adId) {
        AdSettings.addTestDevice("5d17ad9ffd46c2700601cc4e68aef0af");
        // Only the "facebook" type shows ads; any other adsType makes this a no-op.
        if (_adsType.equals("facebook")) {
            // Destroys the previous view first, so at most one ad view is held in the field the
            // callbacks read.
            if (_fbAdsView != null) {
                _fbAdsView.destroy();
            }
            _fbAdsView = new InstreamVideoAdView(_adsContext, adId, new AdSize(pxToDP(_adWidth), pxToDP(_adHeight)));
            _fbAdsView.setAdListener(new InstreamVideoAdListener() {
                @Override
                public void onAdVideoComplete(Ad ad) {
                    if (_adsContainer != null) {
                        _adsContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                // View changes are posted to the container so they run on its UI
                                // thread.
                                _adsContainer.removeView(_fbAdsView);
                            }
                        });
                    }
                    setPlayWhenReady(_lastPlayWhenReady);
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Clearing play-when-ready makes isPlaying false, so doCheck shows nothing
                    // else while this ad runs.
                    _lastPlayWhenReady = getPlayWhenReady();
                    setPlayWhenReady(false);
                    _adsContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            // Removing first lets the view be added again without an
                            // already-has-parent error if it is still attached.
                            _adsContainer.removeView(_fbAdsView);
                            _adsContainer.addView(_fbAdsView);
                            _fbAdsView.show();
                        }
                    });
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            _fbAdsView.loadAd();
        }
    }

    private int pxToDP(int px) {
        // Divides by screen density and truncates: 640 px at density 2.0 gives 320 dp. Needs
        // _adsContext, which setAdsData sets before any ad ID exists.
        return (int) (px / _adsContext.getResources().getDisplayMetrics().density);
    }

    @Override
    public void release() {
        super.release();
        // Stops the check loop so no further ticks query the released player.
        mHandler.removeCallbacks(_autoCheck);
        if (_fbAdsView != null) {
            _fbAdsView.destroy();
        }
    }

    /**
     * Resets all ad state first, so each call replaces the previous schedule and re-arms the start
     * and end ads. Expects JSON with an "adsType" string and, for "facebook", a "data" array of
     * objects with "type" and "id".
     */
    public void setAdsData(Context adsContext, ViewGroup adGroup, String adsData, int adWidth, int adHeight) {
        _adsContext = adsContext;
        _adsContainer = adGroup;
        _adWidth = adWidth;
        _adHeight = adHeight;
        _listAds.clear();
        _beginAdId = "";
        _endAdId = "";
        // On a JSONException the reset state is kept, along with any entries parsed before the
        // failing element.
        try {
            JSONObject json = new JSONObject(adsData);
            _adsType = json.getString("adsType");
            if (_adsType.equals("facebook")) {
                JSONArray data = json.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject adJson = data.getJSONObject(i);
                    String type = adJson.getString("type");
                    String adsId = adJson.getString("id");
                    // A later start or end entry overrides an earlier one.
                    if (type.equals("start")) {
                        _beginAdId = adsId;
                    } else if (type.equals("end")) {
                        _endAdId = adsId;
                    } else if (type.equals("time")) {
                        // A "data" of "1:30,5:00" becomes two ads with the same ID at 90 and 300
                        // seconds; since '-' also separates entries here, each position must use
                        // ':'.
                        String[] temp = adJson.getString("data").replace(',', '-').split("-");
                        if (temp != null) {
                            for (String t : temp) {
                                _listAds.add(new AdsObject(adsId, t));
                            }
                            // Re-sorting after each entry keeps the list ascending for the
                            // first-match scan in doCheck.
                            Collections.sort(_listAds, new Comparator<AdsObject>() {
                                @Override
                                public int compare(AdsObject o1, AdsObject o2) {
                                    return o1.getTime() - o2.getTime();
                                }
                            });
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
