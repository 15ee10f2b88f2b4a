// Stand-in for the SpotX ad SDK's player side (an ad service, not rebuilt here).
package com.brarevio.v4;

import java.util.HashMap;
import java.util.Map;

public class SpotXAdRequest {
    public String apikey;
    public String channel;
    public final Map<String, String> custom = new HashMap<>();

    public SpotXAdRequest() {
    }

    public SpotXAdRequest(String apikey) {
        this.apikey = apikey;
    }

    public void putCustom(String key, String value) {
        custom.put(key, value);
    }
}
