// Stand-in for the SpotX ad SDK's runtime (an ad service, not rebuilt here).
// Messages posted to it are kept for the runtime's side to read; its replies come in through
// receive(), which offers each to the registered handlers until one takes it.
package com.brarevio.internal.runtime;

import com.brarevio.v4.exceptions.SPXException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SPXRuntime {
    public interface MessageHandler {
        boolean onMessage(SPXRpc message, SPXException exception);
    }

    private final CopyOnWriteArrayList<MessageHandler> observers = new CopyOnWriteArrayList<>();
    private final List<SPXRpc> posted = new ArrayList<>();

    public void registerObserver(MessageHandler handler) {
        observers.add(handler);
    }

    public void unregisterObserver(MessageHandler handler) {
        observers.remove(handler);
    }

    public synchronized void postMessage(SPXRpc message) {
        posted.add(message);
    }

    public synchronized List<SPXRpc> getPostedMessages() {
        return new ArrayList<>(posted);
    }

    /** A reply from the runtime's side: true when a handler took it. */
    public boolean receive(SPXRpc message, SPXException exception) {
        for (MessageHandler handler : observers) {
            if (handler.onMessage(message, exception)) {
                return true;
            }
        }
        return false;
    }

    public int observerCount() {
        return observers.size();
    }
}
