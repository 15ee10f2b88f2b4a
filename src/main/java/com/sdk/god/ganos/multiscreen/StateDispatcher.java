/*
 * The single shared instance turns each PingClient state into calls on the main looper: the
 * per-ping callback first, then both onData overloads of the registered listener.
 */
package com.sdk.god.ganos.multiscreen;

import android.os.Handler;
import android.os.Looper;

import com.talribex.sigma.multiscreen.DataMultilScreen;
import com.talribex.sigma.multiscreen.MultiScreenListener;

/**
 * Hands each PingClient state to its PingCallback and to the listener MultiscreenSdk registered,
 * on the main looper.
 */
public class StateDispatcher {

    private static final StateDispatcher instance = new StateDispatcher();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because setMultiScreenListener and the posted runnables can run on different
     * threads; null means no one is listening.
     */
    private volatile MultiScreenListener listener = null;

    private StateDispatcher() {
    }

    public static StateDispatcher getInstance() {
        return instance;
    }

    public void setMultiScreenListener(MultiScreenListener listener) {
        this.listener = listener;
    }

    public void dispatch(final String json, final PingMessage message, final DataMultilScreen data,
                         final PingCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onState(message);
                }
                // Read once into a local, so a listener cleared between the null check and the
                // calls cannot cause a NullPointerException.
                MultiScreenListener current = listener;
                if (current != null) {
                    // The listener hears each state twice, first as the object and then as the raw
                    // JSON text.
                    current.onData(data);
                    current.onData(json);
                }
            }
        });
    }
}
