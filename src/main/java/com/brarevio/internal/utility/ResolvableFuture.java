package com.brarevio.internal.utility;

/**
 * A value or an error that arrives later. The first resolve or reject settles it; get waits for
 * that and returns the value or throws the error.
 */
public class ResolvableFuture<T, E extends Exception> {
    private boolean _settled = false;
    private T _value;
    private E _error;

    public synchronized void resolve(T value) {
        if (!_settled) {
            _value = value;
            _settled = true;
            notifyAll();
        }
    }

    public synchronized void reject(E error) {
        if (!_settled) {
            _error = error;
            _settled = true;
            notifyAll();
        }
    }

    public synchronized boolean isDone() {
        return _settled;
    }

    public synchronized T get() throws E, InterruptedException {
        while (!_settled) {
            wait();
        }
        if (_error != null) {
            throw _error;
        }
        return _value;
    }
}
