/*
 * Runs PingClient.tick on a main-looper timer and reacts to PingClient's state reports. start
 * creates a Handler and calls scheduleTick, which ticks and reposts itself every interval seconds;
 * cancelPing and the LOCK case drop the handler, which ends the loop. Each setter keeps a copy
 * here for canPing and forwards the value to PingClient. The callback installed by
 * setMultiScreenListener reschedules when the server interval changes, stops on LOCK and
 * STOP_PING, restarts on RESET_PING, and forwards only LOCK to the MultiScreenListener.
 */
package com.sdk.god.ganos.multiscreen;

import android.os.Handler;
import android.os.Looper;

import com.talribex.sigma.multiscreen.MultiScreenListener;

public class PingManager {

    private static final PingManager instance = new PingManager();

    /**
     * Timer period in seconds, where 0 means 30; updated from CHANGE_TIME reports.
     */
    private int interval = 0;
    /**
     * Non-null only while the loop runs.
     */
    private Handler handler = null;

    private Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            scheduleTick();
        }
    };

    /**
     * Set when LOCK arrives and cleared on UNLOCK or cancelPing.
     */
    private boolean active = false;
    private boolean usePing = false;

    /**
     * Time of the last start, used to place the next tick when the interval changes.
     */
    private long startTime = 0L;

    private String pingUrl = null;
    private String jwtToken = null;
    private String clientId = null;

    private MultiScreenListener listener = null;

    private PingManager() {

    }

    public static PingManager getInstance() {
        return instance;
    }


    private void dispatchData(int code, String data) {
        if(listener!=null){

            listener.onData(code,data);

        }

    }

    /**
     * Stops the loop and clears the local token and usePing copies, so canPing fails until both
     * are set again.
     */
    private void reset() {

        cancelPing();
        jwtToken = null;
        usePing = false;

    }

    private boolean canPing() {
        return this.usePing && this.jwtToken != null && this.clientId != null && this.pingUrl != null;
    }

    /**
     * Needs a non-null handler. Removing the queued task first keeps at most one tick pending.
     * Example: with interval 0 the next run is posted 30000 ms out.
     */
    private void scheduleTick() {
        handler.removeCallbacks(pingTask);

        int interval = PingManager.this.interval > 0 ? PingManager.this.interval : 30;

        PingClient.getInstance().tick();

        handler.postDelayed(pingTask, interval * 1000);
    }

    private void cancelPing() {
        active = false;

        if (handler != null) {
            handler.removeCallbacks(pingTask);
            handler = null;
        }

    }

    private void markActive() {
        active = true;
    }

    private void markInactive() {
        active = false;
    }


    public void setMultiScreenListener(MultiScreenListener multiScreenListener) {

        // A null listener leaves any existing callback in place.
        if (multiScreenListener == null) {
            return;
        }

        this.listener = multiScreenListener;




        PingClient.getInstance().setListener(new PingCallback() {

            @Override
            public void onState(PingMessage pingState) {

                switch (pingState.getStatus()) {

                    case MultiScreenSDK.CODE_UNLOCK:
                        markInactive();

                        break;

                    case MultiScreenSDK.CODE_CHANGE_TIME:


                        Logger.log("-------------------------------->"+pingState.getInterval());
                        // Only a positive interval that differs from the current one reschedules.
                        // deltaTime counts from start, not from the last tick. Example: 10 s after
                        // start the server sends 60, so the next tick is posted 50000 ms out; had
                        // 70 s passed, it would tick now.
                        if (pingState.getInterval()>0&&pingState.getInterval() != interval) {

                            long deltaTime = System.currentTimeMillis() - startTime;


                            interval = pingState.getInterval();

                            PingClient.getInstance().setInterval(interval);

                            // No tick is scheduled while the handler is gone (locked or stopped)
                            if (handler == null) {
                                break;
                            }
                            handler.removeCallbacks(pingTask);

                            if (deltaTime <= interval * 1000) {

                                Logger.log("deltaTime:    " + deltaTime + "-1:" + (interval * 1000-deltaTime));
                                handler.postDelayed(pingTask, (interval * 1000 - deltaTime));

                            }
                            else{

                                scheduleTick();
                            }
                        }
                        break;

                    case MultiScreenSDK.CODE_LOCK:

                        dispatchData(pingState.getStatus(), pingState.getStatusName());

                        markActive();
                        PingClient.getInstance().stop();
                        // With the handler gone the loop is over, and start must be called again
                        // to resume.
                        if (handler != null) {
                            handler.removeCallbacks(pingTask);
                            handler = null;
                        }
                        break;


                    case MultiScreenSDK.CODE_RESET_PING:

                        // PingClient has already reset, so the immediate tick from start sends a
                        // start ping.
                        PingClient.getInstance().stop();
                        start();
                        break;

                    case MultiScreenSDK.CODE_STOPPING:
                        // stop acts only while canPing holds.
                        stop();
                        break;

                }
            }

            @Override
            public void onEvent(int event, String message) {

            }

            @Override
            public void onError(String message) {

            }
        });

    }


    public void setPingUrl(String url) {
        pingUrl = url;
        PingClient.getInstance().setPingUrl(this.pingUrl);
    }

    public void setUsePing(boolean ping) {
        usePing = ping;
        PingClient.getInstance().setUsePing(this.usePing);

    }


    /**
     * Cancels any running loop first, so calling start twice still leaves a single loop.
     */
    public void start() {
        if (!canPing()) {
            return;
        }

        cancelPing();

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        startTime = System.currentTimeMillis();

        scheduleTick();
    }

    public void setJwtToken(String token) {
        jwtToken = token;
        PingClient.getInstance().setJwtToken(token);
    }


    /**
     * Afterwards start needs setJwtToken and setUsePing(true) again, because reset clears both.
     */
    public void stop() {

        if (!canPing()) {
            return;
        }

        PingClient.getInstance().stop();

        reset();


    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
        PingClient.getInstance().setClientId(clientId);
    }


    /**
     * When configured, stops and sends the end request first; the reset runs either way.
     */
    public void resetSession(String session) {
        if (canPing()) {
            stop();
        }

        reset();


    }
}
