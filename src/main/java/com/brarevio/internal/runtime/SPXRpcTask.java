/*
 * Sends one RPC message over the runtime bridge and completes as a future with the matching
 * response or error. The constructor registers a handler and then posts the message; the handler
 * matches replies by id, and both completion paths unregister it from the bridge.
 */
package com.brarevio.internal.runtime;

import com.brarevio.internal.utility.ResolvableFuture;
import com.brarevio.v4.exceptions.SPXException;

public class SPXRpcTask extends ResolvableFuture<SPXRpc, SPXException> {
    private final SPXRpc _msg;
    private final SPXRuntime _bridge;
    private SPXRuntime.MessageHandler _messageHandler;

    public SPXRpcTask(SPXRpc msg, SPXRuntime bridge) {
        _msg = msg;
        _bridge = bridge;
        _messageHandler = new SPXRuntime.MessageHandler() {
            @Override
            public boolean onMessage(SPXRpc message, SPXException exception) {
                // Only messages carrying the request's id count; a matching message that is
                // neither an error nor a response leaves the task pending and returns false.
                if (message != null && message.id.equals(_msg.id)) {
                    if (exception != null) {
                        // Unregistered as resolve does, so a rejected task is not kept
                        _bridge.unregisterObserver(this);
                        reject(exception);
                        return true;
                    } else if (message.isResponse()) {
                        resolve(message);
                        return true;
                    }
                }
                return false;
            }
        };

        // Registering before posting lets a reply delivered as soon as the message goes out still
        // find the handler.
        bridge.registerObserver(_messageHandler);
        bridge.postMessage(msg);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // A task collected while still waiting takes its handler off the bridge here.
        if (_messageHandler != null) {
            _bridge.unregisterObserver(_messageHandler);
        }
        _messageHandler = null;
    }

    @Override
    public synchronized void resolve(final SPXRpc value) {
        if (_messageHandler != null) {
            _bridge.unregisterObserver(_messageHandler);
        }
        // Clearing the field keeps finalize from unregistering a second time.
        _messageHandler = null;
        super.resolve(value);
    }
}
