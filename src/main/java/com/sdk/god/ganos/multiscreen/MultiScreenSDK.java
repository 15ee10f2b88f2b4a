/*
 * Singleton entry point that forwards every setting to the PingManager singleton and maps three
 * lifecycle states onto it. Init resets the session, play starts the periodic ping loop, and stop
 * sends the end request and stops the loop. The CODE_ constants are the status numbers that
 * PingClient puts in each state report and that PingManager switches on.
 */
package com.sdk.god.ganos.multiscreen;

import com.sdk.god.ganos.multiscreen.util.IdGenerator;
import com.talribex.sigma.multiscreen.MultiScreenListener;

public class MultiScreenSDK {

    private static final MultiScreenSDK ourInstance = new MultiScreenSDK();
    public static final int STATE_INIT = 0;
    public static final int STATE_PLAY = 1;
    public static final int STATE_STOP = 2;

    /**
     * PingManager reacts to UNLOCK, LOCK, RESET_PING, STOPPING and CHANGE_TIME and ignores the
     * other codes.
     */
    public static final int CODE_UNLOCK = 0;
    public static final int CODE_LOCK = 1;
    public static final int CODE_PING = 2;
    public static final int CODE_STARTPING= 3;
    public static final int CODE_NONE= 4;
    public static final int CODE_ENDPING= 5;
    public static final int CODE_STOPPING= 6;
    public static final int CODE_RESET_PING =7;
    public static final int CODE_CHANGE_TIME =8;







    private  MultiScreenSDK() {

    }

    public static MultiScreenSDK getInstance() {
        return ourInstance;
    }

    public void changeState(int state) {


        // Values other than the three state constants fall through with no effect.
        switch (state) {
            case STATE_INIT:
                String session = IdGenerator.generate();
                PingManager.getInstance().resetSession(session);

                break;
            // Play has effect only once client id, token, ping URL and usePing true have all been
            // set.
            case STATE_PLAY:
                PingManager.getInstance().start();
                break;
            case STATE_STOP:
                PingManager.getInstance().stop();
                break;

        }
    }


    public void setClientId(String clientId) {
        PingManager.getInstance().setClientId(clientId);
    }

    public void setJWTToken(String jwtToken) {
        PingManager.getInstance().setJwtToken(jwtToken);
    }

    public void setMultiScreenListener(MultiScreenListener listener) {
        PingManager.getInstance().setMultiScreenListener(listener);
    }


    public void setPingUrl(String url) {
        PingManager.getInstance().setPingUrl(url);
    }

    public void setUsePing(boolean usePing) {
        PingManager.getInstance().setUsePing(usePing);
    }


}
