// Stand-in for the Facebook Audience Network ads SDK (an ad service; its SDK on Maven Central
// needs ExoPlayer r2.4.2 and recyclerview, which are not served).
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> testDevices = new HashSet<>();

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
