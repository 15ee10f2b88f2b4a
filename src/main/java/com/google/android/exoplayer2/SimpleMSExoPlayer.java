/*
 * Links a SimpleExoPlayer to the MultiscreenSdk singleton: it sends periodic pings while content
 * plays and acts on status codes the SDK returns. A player event listener starts the ping cycle
 * when the player is ready and wants to play, and stops it at the end. doPing re-posts itself on a
 * main-looper Handler at each interval, 30 seconds unless the SDK sends another value. Status
 * callbacks can lock playback, which forces setPlayWhenReady to false, unlock it, stop or restart
 * pinging, and change the interval. lockPlayer and prevState are shared by these paths so that
 * stopping or unlocking restores the play state held before the lock. Data messages, and the
 * token, client and activity the SDK asks for, pass through app-supplied abstract listener and
 * adapter classes.
 */
package com.google.android.exoplayer2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.talribex.sigma.multiscreen.DataMultilScreen;
import com.talribex.sigma.multiscreen.MultiScreenAdapter;
import com.talribex.sigma.multiscreen.MultiScreenListener;
import com.talribex.sigma.multiscreen.MultiscreenSdk;

public class SimpleMSExoPlayer extends SimpleExoPlayer {

    /**
     * Status codes matched against DataMultilScreen.getStatus(); only unlock, lock, stop-ping,
     * reset-ping and change-time are acted on, and the others are ignored.
     */
    public static final int CODE_UNLOCK = 0;
    public static final int CODE_LOCK = 1;
    public static final int CODE_PING = 2;
    public static final int CODE_STARTPING = 3;
    public static final int CODE_NONE = 4;
    public static final int CODE_ENDPING = 5;
    public static final int CODE_STOPPING = 6;
    public static final int CODE_RESET_PING = 7;
    public static final int CODE_CHANGE_TIME = 8;

    public abstract static class SMultiScreenAdapter {
        public abstract String jwtToken();

        public abstract String clientId();

        public abstract String extraData();

        public abstract Activity getMainActivity();
    }

    public abstract static class SMultiScreenListener {
        public abstract void onData(String data);

        public abstract void onData(int code, String message);

    }

    /**
     * Default ping interval in seconds, used while _timePingInterval is 0.
     */
    private static final int TIME_PING_INTERVAL = 30;
    private int _timePingInterval = 0;
    /**
     * Non-null only while a ping cycle runs; null means no ping is scheduled, and doPing must not
     * run then.
     */
    private Handler _handler = null;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            doPing();
        }
    };
    private boolean lockPlayer = false;
    /**
     * Play-when-ready value to restore when a lock ends; it is captured only while unlocked.
     */
    private boolean prevState = true;
    private boolean usePing = false;
    private SMultiScreenListener _multiScreenListener = null;
    private SMultiScreenAdapter _multiScreenAdapter = null;
    /**
     * Wall-clock ms when checkDoPing last started the cycle; CHANGE_TIME measures elapsed time
     * from it.
     */
    private long lastPingTime = 0;
    private Player.EventListener listener = null;

    public SimpleMSExoPlayer(RenderersFactory renderersFactory, TrackSelector trackSelector, LoadControl loadControl) {
        super(renderersFactory, trackSelector, loadControl);
        prevState = getPlayWhenReady();
        addMSListener();
    }

    public void addMSListener() {
        // The null check makes repeated calls add only one listener.
        if (listener == null) {
            listener = new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    switch (playbackState) {
                        // Each move into READY with play wanted restarts the cycle and pings at
                        // once; while locked, play-when-ready stays false, so a lock never
                        // triggers this.
                        case Player.STATE_READY:
                            if (playWhenReady) {
                                checkDoPing();
                            }
                            break;
                        case Player.STATE_ENDED:
                            // Ending playback ends pinging if it is enabled.
                            stopPing();
                            break;
                        case Player.STATE_IDLE:
                            break;
                        case Player.STATE_BUFFERING:
                            break;
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {

                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onSeekProcessed() {

                }
            };
            addListener(listener);
        }
    }

    public void removeMSListener() {
        if (listener != null) {
            removeListener(listener);
            listener = null;
        }
    }

    public void setUsePing(boolean onPing) {
        // Only stores the flag and tells the SDK; a running cycle is neither started nor stopped
        // here, and the next checkDoPing or stopPing sees the new value.
        usePing = onPing;
        MultiscreenSdk.getInstance().setUsePing(usePing);
    }

    public void setMultiScreenListener(SMultiScreenListener multiScreenListener) {
        _multiScreenListener = multiScreenListener;

        // Each call installs a new SDK listener: status callbacks act on this player, and data
        // callbacks go to the app listener.
        MultiscreenSdk.getInstance().setMultiScreenListener(new MultiScreenListener() {
            @Override
            public void onData(String data) {
                sendData(data);
            }

            @Override
            public void onData(DataMultilScreen dataMultilScreen) {
                switch (dataMultilScreen.getStatus()) {
                    case CODE_UNLOCK:
                        unLockPlayer();
                        break;
                    case CODE_LOCK:
                        lockPlayer();
                        // Locking also ends pinging and drops the handler, so no ping runs while
                        // locked.
                        MultiscreenSdk.getInstance().endPing();
                        if (_handler != null) {
                            _handler.removeCallbacks(runnable);
                            _handler = null;
                        }
                        break;
                    case CODE_STOPPING:
                        // Ends pinging and releases any lock, restoring the pre-lock play state.
                        stopEndPing();
                        break;
                    case CODE_RESET_PING:
                        MultiscreenSdk.getInstance().endPing();
                        // Restarts only when usePing is set; checkDoPing also clears any lock
                        // through onStopPing.
                        checkDoPing();
                        break;
                    case CODE_CHANGE_TIME:
                        // Ignores non-positive or unchanged intervals; otherwise the next ping
                        // keeps its schedule from lastPingTime. With 60 s set 20000 ms after the
                        // cycle began, the ping is posted in 40000 ms; after 70000 ms it pings at
                        // once.
                        if (dataMultilScreen.getInterval() > 0 && dataMultilScreen.getInterval() != _timePingInterval) {
                            long deltaTime = System.currentTimeMillis() - lastPingTime;
                            _timePingInterval = dataMultilScreen.getInterval();
                            MultiscreenSdk.getInstance().setTimeInterval(_timePingInterval);
                            // No ping is scheduled while the handler is gone (locked or stopped)
                            if (_handler != null) {
                                _handler.removeCallbacks(runnable);
                                if (deltaTime <= _timePingInterval * 1000) {
                                    FullLog.e("deltaTime:    "+deltaTime +"-1:"+(_timePingInterval * 1000 - deltaTime));
                                    _handler.postDelayed(runnable, _timePingInterval * 1000 - deltaTime);
                                } else {
                                    doPing();
                                }
                            }
                        }
                        break;
                }
            }

            @Override
            public void onData(int code, String message) {
                sendData(code, message);
            }
        });
    }

    public void setMultiScreenAdapter(SMultiScreenAdapter multiScreenAdapter) {
        _multiScreenAdapter = multiScreenAdapter;
        // The wrapper reads _multiScreenAdapter on every request, so it answers from the latest
        // adapter set.
        MultiscreenSdk.getInstance().setMultiScreenAdapter(new MultiScreenAdapter() {
            @Override
            public String getJwtToken() {
                return _multiScreenAdapter.jwtToken();
            }

            @Override
            public String getClientId() {
                return _multiScreenAdapter.clientId();
            }

            @Override
            public String getExtraData() {
                return _multiScreenAdapter.extraData();
            }

            @Override
            public Activity getMainActivity() {
                return _multiScreenAdapter.getMainActivity();
            }
        });
    }

    public void checkDoPing() {
        if (usePing) {
            // Clears any earlier timer and lock before starting, so two cycles never run at once;
            // the handler is then recreated on the main looper.
            onStopPing();
            if (_handler == null) {
                _handler = new Handler(Looper.getMainLooper());
            }
            lastPingTime = System.currentTimeMillis();
            doPing();
        }
    }

    private void doPing() {
        _handler.removeCallbacks(runnable);
        // Cancels the pending run first so only one is queued. The interval is in seconds, so the
        // default of 30 posts after 30000 ms.
        int interval = _timePingInterval > 0 ? _timePingInterval : TIME_PING_INTERVAL;
        MultiscreenSdk.getInstance().checkDoPing();
        _handler.postDelayed(runnable, interval * 1000);
    }

    @Override
    public void release() {
        // Removed first so no later player event reaches the ping logic.
        removeMSListener();
        super.release();
        if (usePing) {
            stopEndPing();
        } else if (_handler != null) {
            // Ping was turned off while its timer ran
            _handler.removeCallbacks(runnable);
        }
    }

    public void stopPing() {
        if (usePing) {
            // Does nothing while pinging is disabled.
            stopEndPing();
        }
    }

    private void stopEndPing() {
        MultiscreenSdk.getInstance().endPing();
        onStopPing();
    }

    private void onStopPing() {
        // When unlocked, the current value is taken as prevState, so the restore below changes
        // nothing. When locked, the pre-lock value is restored: playing, then LOCK, then STOPPING
        // resumes play.
        if (!lockPlayer) {
            prevState = getPlayWhenReady();
        }
        lockPlayer = false;
        setPlayWhenReady(prevState);
        if (_handler != null) {
            _handler.removeCallbacks(runnable);
            _handler = null;
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // While locked, every request becomes false and is not saved, so the pre-lock value in
        // prevState wins on unlock.
        if (lockPlayer) {
            super.setPlayWhenReady(false);
        } else {
            super.setPlayWhenReady(playWhenReady);
        }
    }

    public void sendData(String data) {
        // Messages are dropped when no app listener is set.
        if (_multiScreenListener != null) {
            _multiScreenListener.onData(data);
        }
    }

    public void sendData(int code, String message) {
        if (_multiScreenListener != null) {
            _multiScreenListener.onData(code, message);
        }
    }

    private void lockPlayer() {
        // Saving only on the first lock keeps a repeated LOCK from overwriting the restore value
        // with false.
        if (!lockPlayer) {
            prevState = getPlayWhenReady();
        }
        lockPlayer = true;
        setPlayWhenReady(false);
    }

    private void unLockPlayer() {
        // Unlocking when not locked re-applies the current value, so it has no effect.
        if (!lockPlayer) {
            prevState = getPlayWhenReady();
        }
        lockPlayer = false;
        setPlayWhenReady(prevState);
    }

}
