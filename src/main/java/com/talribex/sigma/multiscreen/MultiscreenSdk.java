/*
 * The single shared instance forwards the player's calls to the PingClient singleton and its
 * listener to StateDispatcher, so these settings are shared by the whole process.
 */
package com.talribex.sigma.multiscreen;

import com.sdk.god.ganos.multiscreen.PingClient;
import com.sdk.god.ganos.multiscreen.StateDispatcher;

/**
 * The player's door to the multi-screen PingClient. The ping URL is the one
 * MultiScreenSDK.setPingUrl set.
 */
public class MultiscreenSdk {

    private static final MultiscreenSdk instance = new MultiscreenSdk();

    /**
     * Null until setMultiScreenAdapter is called; while it is null, each tick reuses whatever
     * client id and JWT PingClient already holds.
     */
    private MultiScreenAdapter adapter = null;

    private MultiscreenSdk() {
    }

    public static MultiscreenSdk getInstance() {
        return instance;
    }

    public void setUsePing(boolean usePing) {
        PingClient.getInstance().setUsePing(usePing);
    }

    public void setMultiScreenListener(MultiScreenListener listener) {
        StateDispatcher.getInstance().setMultiScreenListener(listener);
    }

    public void setMultiScreenAdapter(MultiScreenAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * One PingClient tick, with the adapter's client id and JWT.
     */
    public void checkDoPing() {
        // The adapter is asked again on every tick, so a changed client id or token is used from
        // the next ping on.
        if (adapter != null) {
            PingClient.getInstance().setClientId(adapter.getClientId());
            PingClient.getInstance().setJwtToken(adapter.getJwtToken());
        }
        PingClient.getInstance().tick();
    }

    public void endPing() {
        PingClient.getInstance().stop();
    }

    public void setTimeInterval(int interval) {
        PingClient.getInstance().setInterval(interval);
    }
}
