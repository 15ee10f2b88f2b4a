/*
 * Boots MainActivity under Robolectric, looks up the app's React native modules by their
 * registered names, and calls their methods directly: the force-update module's store link and
 * constants, the splash dialog, and the SigmaPeer proxy start. Work these modules post to the main
 * looper runs only when a test idles that looper, so each call is followed by an idle before its
 * effect is checked. The SigmaPeer test also polls the static ProxyServer.started flag with short
 * real sleeps, since idling the looper alone does not wait for it.
 */
package galvidor.hotupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableMap;
import com.sctvdigital.ott.MainActivity;
import com.talribex.sigmapeer.ProxyServer;
import com.talribex.sigmapeer.SigmaPeerSDK;
import com.talribex.sigmapeer.SigmaWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.lang.reflect.Method;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    private MainActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume; the idle that follows
        // drains what those steps posted, so modules are in place before any test body runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives null for a name no package registered; the cast of null passes, so a wrong name
     * surfaces later as a NullPointerException in the test rather than a ClassCastException.
     */
    private Object module(String name) {
        return activity.getReactInstanceManager().getNativeModule(name);
    }

    @Test
    public void forceUpdateOpensUrlAndNullRejects() {
        ForceUpdateModule forceUpdate = (ForceUpdateModule) module("RNForceUpdate");
        PromiseImpl promise = new PromiseImpl();
        // A real URL must resolve the promise with a WritableMap and start an ACTION_VIEW intent
        // carrying that exact URL.
        forceUpdate.forceUpdate("https://store.example/app", promise);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://store.example/app", opened.getDataString());
        assertTrue(promise.getValue() instanceof WritableMap);

        PromiseImpl rejected = new PromiseImpl();
        // getNextStartedActivity consumed the first intent above, so a null here proves a null URL
        // rejects without queueing a second one.
        forceUpdate.forceUpdate(null, rejected);
        assertTrue(rejected.isSettled());
        assertNotNull(rejected.getError());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void constantsDescribeAppConfigAndDevice() {
        // Adds a decoder for HEVC (H.265) to Robolectric's codec list before the constants are
        // read, so the module's supportH265 check finds it and reports true.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.vendor.hevc.decoder")
                .setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 1920, 1080))
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        Map<String, Object> constants = ((ForceUpdateModule) module("RNForceUpdate")).getConstants();
        assertEquals("1.0.0", constants.get("appVersion"));
        // assertEquals compares boxed values, so the module must store buildNumber as an Integer;
        // a String or Long holding the same digits fails.
        assertEquals(20190612, constants.get("buildNumber"));
        assertEquals("2", constants.get("dtId"));
        assertEquals("5", constants.get("spId"));
        assertEquals("0", constants.get("low"));
        assertEquals("assets://index.android.bundle", constants.get("JSPath"));
        assertEquals(true, constants.get("supportH265"));
        assertEquals("com.sctvdigital.ott", constants.get("bundleId"));
    }

    @Test
    public void splashShowsAndHides() {
        SplashModule splash = (SplashModule) module("RNSplashModule");
        // Taken before show(), so the first show/hide pair checks that hide() closes both the
        // dialog that was up at start and the newest one.
        Dialog atStart = ShadowDialog.getLatestDialog();
        splash.show();
        shadowOf(Looper.getMainLooper()).idle();
        splash.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(atStart.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A second show after hide must bring a dialog back, so hiding may not leave the module
        // unable to show again.
        splash.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        splash.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void openSigmaPeerCreatesProxyOnceWithLowMemoryCap() throws Exception {
        // Total memory of 512 MiB is fed to the activity manager; the last assertion expects the
        // buffer cap sent to the page, 31457280 bytes (30 × 1024 × 1024), to follow from it.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        HotUpdateModule hotUpdate = (HotUpdateModule) module("RNHotUpdate");

        PromiseImpl off = new PromiseImpl();
        // Called with false, the method must still settle its promise and must not create the
        // SigmaWebView singleton.
        hotUpdate.openSigmaPeer(false, off);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(off.isSettled());
        assertNull(SigmaWebView.getInstance());

        PromiseImpl on = new PromiseImpl();
        hotUpdate.openSigmaPeer(true, on);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(on.isSettled() && on.getError() == null);
        SigmaWebView webView = SigmaWebView.getInstance();
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("nativeProxy.finishLoad(1)"));
        // Polls up to 100 times at 20 ms, about two seconds, for the server's started flag.
        for (int i = 0; i < 100 && !ProxyServer.started; i++) {
            Thread.sleep(20);
        }
        assertTrue(ProxyServer.started);

        // A repeat call with true must settle and keep the very same SigmaWebView, so the web view
        // and proxy are made once.
        PromiseImpl again = new PromiseImpl();
        hotUpdate.openSigmaPeer(true, again);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isSettled());
        assertSame(webView, SigmaWebView.getInstance());

        // Takes the page's side by invoking finishLoad(1) on the registered nativeProxy object
        // through reflection; setAccessible lets the call through when that object's class is not
        // public.
        Object page = shadowOf(webView).getJavascriptInterface("nativeProxy");
        Method finishLoad = page.getClass().getMethod("finishLoad", int.class);
        finishLoad.setAccessible(true);
        finishLoad.invoke(page, 1);
        SigmaPeerSDK.newLink("http://origin.example/a.ts");
        shadowOf(Looper.getMainLooper()).idle();
        // Up to 100 rounds of 20 ms, idling the main looper each round, until the last script
        // evaluated on the web view begins with init(.
        for (int i = 0; i < 100 && !shadowOf(webView).getLastEvaluatedJavascript().startsWith("init("); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"maxBufSize\":\"31457280\""));
    }
}
