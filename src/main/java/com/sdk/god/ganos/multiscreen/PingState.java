/*
 * Ping lifecycle states; PingClient.sendState maps each one to a MultiScreenSDK code.
 */
package com.sdk.god.ganos.multiscreen;

public enum  PingState {
    NONE,
        LOCK,
        UNLOCK,
        START_PING,
        PING,
        END_PING,
        STOP_PING,
        RESET_PING,
        CHANGE_TIME

}
