// Stand-in for the SpotX ad SDK's player side (an ad service, not rebuilt here).
package com.brarevio.v4.datamodel;

public class SPXConfig {
    private final String moatPartnerCode;

    public SPXConfig(String moatPartnerCode) {
        this.moatPartnerCode = moatPartnerCode;
    }

    public String getMoatPartnerCode() {
        return moatPartnerCode;
    }
}
