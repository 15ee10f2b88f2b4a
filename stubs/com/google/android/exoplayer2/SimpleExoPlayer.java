// Stand-in for ExoPlayer's SimpleExoPlayer (not served by the registries here). It decodes
// nothing: once the host prepares it with a duration it goes BUFFERING then READY on the main
// looper, its position runs on the sandbox clock while it plays, it ends at the duration (a
// negative one, such as C.TIME_UNSET for a live stream, has no end), and it tells its listeners of
// each change.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean playWhenReady = false;
    private int playbackState = STATE_IDLE;
    private long durationMs = 0;
    private long positionMs = 0;
    private long positionClock = 0;
    private final Runnable ready = new Runnable() {
        @Override
        public void run() {
            changeState(STATE_READY);
        }
    };
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            changeState(STATE_ENDED);
        }
    };

    protected SimpleExoPlayer(RenderersFactory renderersFactory, TrackSelector trackSelector, LoadControl loadControl) {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(long durationMs) {
        this.durationMs = durationMs;
        seekTo(0);
        changeState(STATE_BUFFERING);
        handler.post(ready);
    }

    public void seekTo(long positionMs) {
        updatePosition();
        this.positionMs = Math.max(0, Math.min(positionMs, length()));
        scheduleEnd();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        updatePosition();
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            scheduleEnd();
            notifyState();
        }
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public long getContentPosition() {
        updatePosition();
        return positionMs;
    }

    public long getDuration() {
        return durationMs;
    }

    public void release() {
        handler.removeCallbacks(ready);
        handler.removeCallbacks(end);
        updatePosition();
        playbackState = STATE_IDLE;
    }

    private boolean running() {
        return playWhenReady && playbackState == STATE_READY;
    }

    private void updatePosition() {
        long now = SystemClock.uptimeMillis();
        if (running()) {
            positionMs = Math.min(length(), positionMs + now - positionClock);
        }
        positionClock = now;
    }

    private long length() {
        return durationMs < 0 ? Long.MAX_VALUE : durationMs;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (running() && durationMs >= 0) {
            handler.postDelayed(end, durationMs - positionMs);
        }
    }

    private void changeState(int state) {
        updatePosition();
        playbackState = state;
        scheduleEnd();
        notifyState();
    }

    private void notifyState() {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
