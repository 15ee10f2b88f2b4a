// Stand-in for the SpotX ad SDK's player side (an ad service, not rebuilt here).
package com.brarevio.v4.exceptions;

public class SPXRpcException extends SPXException {
    public SPXRpcException(Throwable cause) {
        super(cause);
    }
}
