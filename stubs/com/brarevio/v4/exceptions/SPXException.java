// Stand-in for the SpotX ad SDK's player side (an ad service, not rebuilt here).
package com.brarevio.v4.exceptions;

public class SPXException extends Exception {
    public SPXException(String message) {
        super(message);
    }

    public SPXException(Throwable cause) {
        super(cause);
    }
}
