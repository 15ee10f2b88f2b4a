// Stand-in for the Moat analytics SDK (an ad analytics service, not rebuilt here).
package com.moat.analytics.mobile.spotx;

public class MoatAdEvent {
    final MoatAdEventType type;
    final Integer adPlayhead;

    public MoatAdEvent(MoatAdEventType type, Integer adPlayhead) {
        this.type = type;
        this.adPlayhead = adPlayhead;
    }

    @Override
    public String toString() {
        return type + "@" + adPlayhead;
    }
}
