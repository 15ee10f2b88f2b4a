/*
 * Receives the status reports that PingClient sends through StateDispatcher.
 */
package com.sdk.god.ganos.multiscreen;

public interface PingCallback {
    void onState(PingMessage message);
    void onEvent(int event, String message);
    void onError(String message);
}
