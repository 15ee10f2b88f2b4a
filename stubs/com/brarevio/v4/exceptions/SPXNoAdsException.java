// Stand-in for the SpotX ad SDK's player side (an ad service, not rebuilt here).
package com.brarevio.v4.exceptions;

public class SPXNoAdsException extends SPXException {
    public SPXNoAdsException(String message) {
        super(message);
    }
}
