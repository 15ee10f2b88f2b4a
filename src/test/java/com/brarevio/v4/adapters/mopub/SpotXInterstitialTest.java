/*
 * Robolectric tests of SpotXInterstitial as heard through its MoPub listener. Each test loads and
 * shows an ad with given local and server extras, then compares the ordered list of callbacks
 * against the expected one. The tests cover a full load, show and dismiss run, a missing channel
 * id, and a channel with no inventory.
 */
package com.brarevio.v4.adapters.mopub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brarevio.v4.SpotXAdPlayer;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SpotXInterstitialTest {
    /**
     * Each callback appends its name, so both order and count are checked; JUnit makes a new
     * instance for each test, so the list starts empty.
     */
    private final List<String> heard = new ArrayList<>();
    private final CustomEventInterstitial.CustomEventInterstitialListener listener =
            new CustomEventInterstitial.CustomEventInterstitialListener() {
                public void onInterstitialLoaded() {
                    heard.add("loaded");
                }

                public void onInterstitialFailed(MoPubErrorCode errorCode) {
                    heard.add("failed " + errorCode);
                }

                public void onInterstitialShown() {
                    heard.add("shown");
                }

                public void onInterstitialClicked() {
                    heard.add("clicked");
                }

                public void onInterstitialDismissed() {
                    heard.add("dismissed");
                }
            };

    private void loadAndShow(Map<String, Object> localExtras, Map<String, String> serverExtras) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpotXInterstitial interstitial = new SpotXInterstitial();
        interstitial.loadInterstitial(activity, listener, localExtras, serverExtras);
        // Runs the posted load work, so the listener hears loaded or failed before show is called.
        shadowOf(Looper.getMainLooper()).idle();
        interstitial.showInterstitial();
        // Advances the main looper one second past the simulated ad's length, so the ad can finish
        // and the dismissed callback arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1 + (long) SpotXAdPlayer.AD_DURATION_SECONDS));
    }

    @Test
    public void loadedShownDismissed() {
        loadAndShow(Collections.<String, Object>singletonMap("apikey", "key-1"),
                Collections.singletonMap("channel_id", "channel-9"));
        assertEquals("[loaded, shown, dismissed]", heard.toString());
    }

    @Test
    public void missingChannelIsConfigurationError() {
        loadAndShow(Collections.<String, Object>singletonMap("apikey", "key-1"), Collections.<String, String>emptyMap());
        // Showing after a failed load adds nothing; only the configuration error is heard.
        assertEquals("[failed ADAPTER_CONFIGURATION_ERROR]", heard.toString());
    }

    @Test
    public void emptyChannelIsNoFill() {
        // Sets this channel's inventory to zero, so the load finds no ad to fill.
        SpotXAdPlayer.setInventory("channel-empty", 0);
        loadAndShow(Collections.<String, Object>singletonMap("apikey", "key-1"),
                Collections.singletonMap("channel_id", "channel-empty"));
        assertEquals("[failed NETWORK_NO_FILL]", heard.toString());
    }
}
