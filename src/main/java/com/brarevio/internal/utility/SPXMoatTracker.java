/*
 * Forwards ad player events to a Moat reactive video tracker, one tracker per started ad.
 * trackEvent creates the tracker on the first call with an ad after ADSTARTED, fills the shared
 * Moat dictionary with the ad id and a derived level4 value, then turns each player event into a
 * Moat event stamped with the last known playhead. Complete, stopped, skipped and user-close
 * events stop the tracker and drop it until the next start.
 */
package com.brarevio.internal.utility;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.moat.analytics.mobile.spotx.MoatAdEvent;
import com.moat.analytics.mobile.spotx.MoatAdEventType;
import com.moat.analytics.mobile.spotx.MoatAnalytics;
import com.moat.analytics.mobile.spotx.MoatFactory;
import com.moat.analytics.mobile.spotx.MoatOptions;
import com.moat.analytics.mobile.spotx.ReactiveVideoTracker;
import com.moat.analytics.mobile.spotx.ReactiveVideoTrackerPlugin;
import com.brarevio.internal.SPXContext;
import com.brarevio.v4.SpotXAdPlayer;
import com.brarevio.v4.SpotXAdRequest;
import com.brarevio.v4.datamodel.SPXConfig;
import com.brarevio.v4.datamodel.SpotXAd;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SPXMoatTracker {
    public static final String TAG = SPXMoatTracker.class.getSimpleName();
    @Nullable
    private SpotXAdRequest _request = null;
    @Nullable
    private ReactiveVideoTracker _moatVideoTracker = null;
    /**
     * Playhead in milliseconds, reset when a tracker is created and updated only by ADTIMECHANGE
     * while a tracker exists.
     */
    private int _playheadMillis = 0;
    private SPXConfig _config = null;
    /**
     * Set by ADSTARTED and cleared only once a tracker has been created, so it carries over to
     * later events when the start event had no ad.
     */
    private boolean _createTracker = false;
    private SPXContext _context;
    private Map<String, String> _moatDict;

    public SPXMoatTracker(
        @NonNull SPXContext context,
        @NonNull SPXConfig config,
        @NonNull Map<String, String> moatDict)
    {
        MoatOptions options = new MoatOptions();
        // The Moat SDK is started with the application context of the context's activity, and the
        // cast requires that context to be an Application.
        MoatAnalytics.getInstance().start(options, (Application) (context.getActivity().getApplicationContext()));
        _context = context;
        _config = config;
        _moatDict = moatDict;
    }

    public void setAdRequest(SpotXAdRequest request) {
        _request = request;
    }

    public void trackEvent(SpotXAdPlayer.AdEvent event, JSONObject params, SpotXAd playingAd, View playerView) {
        if (event == SpotXAdPlayer.AdEvent.ADSTARTED) {
            _createTracker = true;
        }

        // When this runs for ADSTARTED, the new tracker exists before the switch below, so the
        // same call also dispatches the start events.
        if (_createTracker && playingAd != null) {
            // Any tracker left from a previous ad is stopped before it is replaced.
            if (_moatVideoTracker != null){
                _moatVideoTracker.stopTracking();
                _moatVideoTracker = null;
            }

            this._playheadMillis = 0;

            if (playingAd.id != null) {
                // Entries are written into the map passed to the constructor, so values from an
                // earlier ad stay unless overwritten.
                _moatDict.put("adid", playingAd.id.toString());
            }

            // level4 is the last dash-separated part containing a dot, else the last part; for
            // example "a-1.2-b" gives "1.2" and "a-b" gives "b", while an id with no dash is used
            // whole.
            if (playingAd.id != null && playingAd.id.length() > 0) {
                // Trailing empty parts are dropped by split, so "abc-" yields one part and level4
                // becomes the whole id "abc-".
                String[] splitStr = playingAd.id.split("[-]");
                if (splitStr.length > 1) {
                    boolean levelFound = false;
                    for (int i = splitStr.length - 1; i >= 0; --i) {
                        if (splitStr[i].contains(".")) {
                            _moatDict.put("level4", splitStr[i]);
                            levelFound = true;
                            break;
                        }
                    }

                    if (!levelFound) {
                        _moatDict.put("level4", splitStr[splitStr.length - 1]);
                    }
                } else {
                    _moatDict.put("level4", playingAd.id);
                }
            }

            // The partner code from the config selects the Moat plugin; a null tracker is only
            // logged, and events are then skipped until the next start.
            this._moatVideoTracker = MoatFactory.create().createCustomTracker(new ReactiveVideoTrackerPlugin(_config.getMoatPartnerCode()));
            if (_moatVideoTracker == null) {
                SPXLog.e(TAG, "Error creating MOAT ReactiveVideoTracker");
            } else {
                // Duration is converted from seconds to milliseconds and truncated, so 15.5
                // becomes 15500.
                _moatVideoTracker.trackVideoAd(_moatDict, (int)(playingAd.duration * 1000), playerView);
            }

            _createTracker = false;
        }

        // Events arriving while no tracker exists, including time changes, are ignored.
        if (_moatVideoTracker != null) {
            MoatAdEvent mEvent = null;

            switch (event) {
                case ADSTARTED: {
                    // A start sends both START and PLAYING at the current playhead, which is 0
                    // after a fresh tracker.
                    mEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_START, this._playheadMillis);
                    this._moatVideoTracker.dispatchEvent(mEvent);

                    mEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_PLAYING, this._playheadMillis);
                    this._moatVideoTracker.dispatchEvent(mEvent);
                    break;
                }
                case ADTIMECHANGE: {
                    try {
                        double data = params.getDouble("data");
                        // The "data" value is seconds; 3.25 becomes 3250 ms and is used by every
                        // later event of this ad.
                        this._playheadMillis = (int) (data * 1000);
                    } catch (JSONException e) {
                        // keep the previous playhead when no time is given
                    }
                    break;
                }
                case ADVIDEOFIRSTQUARTILE: {
                    mEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_FIRST_QUARTILE, this._playheadMillis);
                    _moatVideoTracker.dispatchEvent(mEvent);
                    break;
                }
                case ADVIDEOMIDPOINT: {
                    mEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_MID_POINT, this._playheadMillis);
                    _moatVideoTracker.dispatchEvent(mEvent);
                    break;
                }
                case ADVIDEOTHIRDQUARTILE: {
                    mEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_THIRD_QUARTILE, this._playheadMillis);
                    _moatVideoTracker.dispatchEvent(mEvent);
                    break;
                }
                case ADVIDEOCOMPLETE: {
                    mEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_COMPLETE, this._playheadMillis);
                    _moatVideoTracker.dispatchEvent(mEvent);
                    // Terminal events stop tracking and drop the tracker, so events after them are
                    // ignored until the next ADSTARTED.
                    _moatVideoTracker.stopTracking();
                    _moatVideoTracker = null;
                    break;
                }
                case ADSTOPPED: {
                    mEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_STOPPED, this._playheadMillis);
                    _moatVideoTracker.dispatchEvent(mEvent);
                    _moatVideoTracker.stopTracking();
                    _moatVideoTracker = null;
                    break;
                }
                case ADSKIPPED: {
                    mEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_SKIPPED, this._playheadMillis);
                    _moatVideoTracker.dispatchEvent(mEvent);
                    _moatVideoTracker.stopTracking();
                    _moatVideoTracker = null;
                    break;
                }
                case ADUSERCLOSE: {
                    // A user close is reported to Moat as a skip.
                    mEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_SKIPPED, this._playheadMillis);
                    _moatVideoTracker.dispatchEvent(mEvent);
                    _moatVideoTracker.stopTracking();
                    _moatVideoTracker = null;
                    break;
                }
                case ADVOLUMECHANGE: {
                    mEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_VOLUME_CHANGE, this._playheadMillis);
                    this._moatVideoTracker.dispatchEvent(mEvent);
                    break;
                }
                case ADPLAYING: {
                    mEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_PLAYING, this._playheadMillis);
                    this._moatVideoTracker.dispatchEvent(mEvent);
                    break;
                }
                case ADPAUSED: {
                    mEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_PAUSED, this._playheadMillis);
                    this._moatVideoTracker.dispatchEvent(mEvent);
                    break;
                }
                // Other player events produce no Moat event.
                default:
                    break;
            }
        }
    }
}
