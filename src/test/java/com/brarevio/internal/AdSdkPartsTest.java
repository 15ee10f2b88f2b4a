/*
 * Robolectric tests for three ad SDK pieces. The first checks the log that SPXMoatTracker writes
 * while it follows an ad's events, the second checks how SPXRpcTask settles from the runtime's
 * messages, and the third checks how JavascriptEvaluator turns a WebView result into success or an
 * error. Each test drives its unit directly and checks logged lines, return values or callback
 * values it has captured.
 */
package com.brarevio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.brarevio.internal.runtime.SPXRpc;
import com.brarevio.internal.runtime.SPXRpcTask;
import com.brarevio.internal.runtime.SPXRuntime;
import com.brarevio.internal.utility.SPXMoatTracker;
import com.brarevio.internal.utility.web.JavascriptEvaluator;
import com.brarevio.v4.SpotXAdPlayer.AdEvent;
import com.brarevio.v4.datamodel.SPXConfig;
import com.brarevio.v4.datamodel.SpotXAd;
import com.brarevio.v4.exceptions.SPXException;
import com.brarevio.v4.exceptions.SPXRpcException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdSdkPartsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Collects the messages logged under the Moat tag, except those starting with start, then
     * clears the log so the next call sees only new lines.
     */
    private static List<String> moatLog() {
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Moat")) {
            if (!item.msg.startsWith("start")) {
                log.add(item.msg);
            }
        }
        ShadowLog.clear();
        return log;
    }

    @Test
    public void trackerFollowsOneAdAndTakesLevel4FromItsId() throws Exception {
        Map<String, String> moatDict = new HashMap<>();
        SPXMoatTracker tracker = new SPXMoatTracker(new SPXContext(activity), new SPXConfig("partner"), moatDict);
        // The expected lines fix level4 for each id: abc-1.2-xyz gives 1.2, a-b-c gives c, and
        // abc, which has no dash, is used whole. A duration of 15.5 s is logged as 15500 ms.
        SpotXAd ad = new SpotXAd("abc-1.2-xyz", 15.5);
        ShadowLog.clear();
        tracker.trackEvent(AdEvent.ADSTARTED, new JSONObject(), ad, null);
        tracker.trackEvent(AdEvent.ADTIMECHANGE, new JSONObject("{\"data\": 3.25}"), ad, null);
        tracker.trackEvent(AdEvent.ADVIDEOFIRSTQUARTILE, new JSONObject(), ad, null);
        tracker.trackEvent(AdEvent.ADPAUSED, new JSONObject(), ad, null);
        tracker.trackEvent(AdEvent.ADUSERCLOSE, new JSONObject(), ad, null);
        tracker.trackEvent(AdEvent.ADPLAYING, new JSONObject(), ad, null);
        // ADSTARTED logs START and then PLAYING, both at 0. The 3.25 s time change sets the
        // position of 3250 ms used by the later events. ADUSERCLOSE is logged as SKIPPED and then
        // stop, and the ADPLAYING sent after stop logs nothing.
        assertEquals("[partner track {adid=abc-1.2-xyz, level4=1.2} 15500ms, partner event AD_EVT_START@0, "
                + "partner event AD_EVT_PLAYING@0, partner event AD_EVT_FIRST_QUARTILE@3250, "
                + "partner event AD_EVT_PAUSED@3250, partner event AD_EVT_SKIPPED@3250, partner stop]", moatLog().toString());

        // A new ad starts tracking again, a complete event with a null ad still ends the tracking,
        // and the next start tracks a third ad that is left open.
        tracker.trackEvent(AdEvent.ADSTARTED, new JSONObject(), new SpotXAd("a-b-c", 1), null);
        tracker.trackEvent(AdEvent.ADVIDEOCOMPLETE, new JSONObject(), null, null);
        tracker.trackEvent(AdEvent.ADSTARTED, new JSONObject(), new SpotXAd("abc", 2), null);
        assertEquals("[partner track {adid=a-b-c, level4=c} 1000ms, partner event AD_EVT_START@0, "
                + "partner event AD_EVT_PLAYING@0, partner event AD_EVT_COMPLETE@0, partner stop, "
                + "partner track {adid=abc, level4=abc} 2000ms, partner event AD_EVT_START@0, "
                + "partner event AD_EVT_PLAYING@0]", moatLog().toString());
    }

    @Test
    public void rpcSettlesFromFirstMessageWithItsId() throws Exception {
        SPXRuntime runtime = new SPXRuntime();
        // Creating the task posts its request to the runtime at once, with the request's id 7.
        SPXRpcTask task = new SPXRpcTask(new SPXRpc("7", false), runtime);
        assertEquals("7", runtime.getPostedMessages().get(0).id);
        // A reply with id 8, and a message with id 7 but the flag false, are both refused and
        // leave the task pending.
        assertEquals(false, runtime.receive(new SPXRpc("8", true), null));
        assertEquals(false, runtime.receive(new SPXRpc("7", false), null));
        assertEquals(false, task.isDone());
        SPXRpc reply = new SPXRpc("7", true);
        // The first message with id 7 and the flag true is accepted; get returns that same object,
        // and the task stops observing, so the runtime has no observers left.
        assertTrue(runtime.receive(reply, null));
        assertSame(reply, task.get());
        assertEquals(0, runtime.observerCount());

        SPXRpcTask failing = new SPXRpcTask(new SPXRpc("9", false), runtime);
        // An error passed with the matching message makes get throw that exception, even though
        // this message's flag is false.
        runtime.receive(new SPXRpc("9", false), new SPXException("runtime failed"));
        try {
            failing.get();
            fail();
        } catch (SPXException e) {
            assertEquals("runtime failed", e.getMessage());
        }
    }

    @Test
    public void evaluationReportsSuccessOrTheScriptsError() {
        WebView webView = new WebView(activity);
        final List<SPXException> results = new ArrayList<>();
        ValueCallback<SPXException> callback = new ValueCallback<SPXException>() {
            public void onReceiveValue(SPXException value) {
                results.add(value);
            }
        };
        JavascriptEvaluator evaluator = JavascriptEvaluator.create(webView);
        // eval wraps the script in a try block before handing it to the WebView.
        evaluator.eval("player.play();", callback);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("try { player.play(); }"));
        // The WebView delivers its result as a JSON string literal; SUCCESS gives the callback a
        // null value.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"SUCCESS\"");
        evaluator.eval("player.nope();", callback);
        // Any other string is taken as the script's error message.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"player.nope is not a function\"");
        assertNull(results.get(0));
        assertTrue(results.get(1) instanceof SPXRpcException);
        // The callback gets an SPXRpcException whose cause carries the message without its JSON
        // quotes.
        assertEquals("player.nope is not a function", results.get(1).getCause().getMessage());
    }
}
