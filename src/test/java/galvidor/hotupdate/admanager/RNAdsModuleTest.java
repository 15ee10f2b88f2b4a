/*
 * Drives the RNAdsModule taken from a Robolectric MainActivity against SpotXAdPlayer, which
 * answers loads and plays ads through main-looper callbacks, and judges the module by counting the
 * messages it logs under the RNAdsManager tag. Time moves only through idleFor on the main looper,
 * so each play(n) advances the ad clock by n seconds and runs every load answer, ad start and
 * completion due by then.
 */
package galvidor.hotupdate.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brarevio.v4.SpotXAdPlayer;
import com.facebook.react.bridge.PromiseImpl;
import com.sctvdigital.ott.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RNAdsModuleTest {
    private RNAdsModule ads;

    @Before
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ads = (RNAdsModule) activity.getReactInstanceManager().getNativeModule("RNAdsModule");
        // Drops the lines logged while the activity was set up, so each count starts from zero.
        ShadowLog.clear();
    }

    /**
     * Counts only messages equal to the text in full; a message carrying extra text is not
     * counted.
     */
    private static int logged(String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RNAdsManager")) {
            if (item.msg.equals(message)) {
                count++;
            }
        }
        return count;
    }

    private static void play(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void preloadedAdPlaysOnShowThenNextIsLoaded() {
        ads.loadAds("channel-1");
        // Zero seconds still runs the load answer, which is posted without delay.
        play(0);
        assertEquals(1, logged("onLoadedAds"));
        assertEquals(0, logged("playerAds"));
        ads.showAds();
        play(1);
        assertEquals(1, logged("playerAds"));
        // Once the ad's full duration has passed, a second onLoadedAds with playerAds still at 1
        // shows the next ad is preloaded, not played.
        play((int) SpotXAdPlayer.AD_DURATION_SECONDS);
        assertEquals(2, logged("onLoadedAds"));
        assertEquals(1, logged("playerAds"));
    }

    @Test
    public void showBeforeLoadPlaysOnceLoadedAndEmptyIdUsesPlaceholder() {
        // An empty channel id must log SPOTX_CHANNEL_ID once, and a show issued before the load
        // answers must wait and then play exactly once.
        ads.loadAds("");
        ads.showAds();
        assertEquals(0, logged("playerAds"));
        play(1);
        assertEquals(1, logged("SPOTX_CHANNEL_ID"));
        assertEquals(1, logged("playerAds"));
    }

    @Test
    public void loadAndShowResolvesWhenAdCompletes() {
        PromiseImpl promise = new PromiseImpl();
        ads.loadAndShowAds("channel-2", promise);
        play(1);
        assertFalse(promise.isSettled());
        play((int) SpotXAdPlayer.AD_DURATION_SECONDS);
        assertTrue(promise.isSettled());
        assertEquals(null, promise.getError());
    }

    @Test
    public void loadAndShowRejectsEmptyGroup() {
        // Zero ads makes the player's load report a no-ads error, which must reject with the text
        // "group ads empty"; the inventory is static, so "sold-out" stays empty for any later test
        // in the same JVM.
        SpotXAdPlayer.setInventory("sold-out", 0);
        PromiseImpl promise = new PromiseImpl();
        ads.loadAndShowAds("sold-out", promise);
        play(1);
        assertEquals("group ads empty", promise.getError().getMessage());
    }
}
