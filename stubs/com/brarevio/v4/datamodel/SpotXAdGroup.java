// Stand-in for the SpotX ad SDK's player side (an ad service, not rebuilt here).
package com.brarevio.v4.datamodel;

import java.util.ArrayList;
import java.util.List;

public class SpotXAdGroup {
    public final List<SpotXAd> ads = new ArrayList<>();
}
