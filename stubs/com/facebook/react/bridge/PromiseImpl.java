// Stand-in for the React Native host's own Promise: it keeps the first answer, which the host
// hands back to the JS side (here: whoever made the call reads it).
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
    private boolean settled = false;
    private Object value;
    private Throwable error;

    @Override
    public synchronized void resolve(Object value) {
        if (!settled) {
            settled = true;
            this.value = value;
            notifyAll();
        }
    }

    @Override
    public synchronized void reject(Throwable error) {
        if (!settled) {
            settled = true;
            this.error = error;
            notifyAll();
        }
    }

    public synchronized boolean isSettled() {
        return settled;
    }

    public synchronized Object getValue() {
        return value;
    }

    public synchronized Throwable getError() {
        return error;
    }
}
