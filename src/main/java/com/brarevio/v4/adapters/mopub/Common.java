package com.brarevio.v4.adapters.mopub;

import com.brarevio.v4.SpotXAdRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings shared by the MoPub adapters.
 */
class Common {
    /**
     * The local extras as text, then the server extras over them.
     */
    static Map<String, String> mergeSettings(Map<String, Object> localExtras, Map<String, String> serverExtras) {
        Map<String, String> settings = new HashMap<>();
        if (localExtras != null) {
            for (Map.Entry<String, Object> entry : localExtras.entrySet()) {
                if (entry.getValue() != null) {
                    settings.put(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        if (serverExtras != null) {
            settings.putAll(serverExtras);
        }
        return settings;
    }

    /**
     * Every setting other than apikey and channel_id goes to the request as a custom parameter.
     */
    static void insertParams(SpotXAdRequest request, Map<String, String> settings) {
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            String key = entry.getKey();
            if (!key.equals("apikey") && !key.equals("channel_id")) {
                request.putCustom(key, entry.getValue());
            }
        }
    }
}
