package com.talribex.sigmapeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ProxyTest {
    private static final byte[] SEGMENT1 = "segment-one-\u0001\u00ff".getBytes(StandardCharsets.ISO_8859_1);
    private static final byte[] SEGMENT2 = "segment-two".getBytes(StandardCharsets.ISO_8859_1);
    private HttpServer origin;
    private final List<String> originRequests = new ArrayList<>();
    private final ExecutorService client = Executors.newCachedThreadPool();

    @Before
    public void setUp() throws Exception {
        origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 10);
        origin.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String path = exchange.getRequestURI().getPath();
                synchronized (originRequests) {
                    originRequests.add(path);
                }
                byte[] body = path.endsWith("1.ts") ? SEGMENT1 : SEGMENT2;
                // The first segment comes chunked, with no content length
                exchange.sendResponseHeaders(200, body == SEGMENT1 ? 0 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        origin.start();
        SigmaPeerSDK.createProxy(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100 && !ProxyServer.started; i++) {
            Thread.sleep(20);
        }
    }

    @After
    public void tearDown() {
        origin.stop(0);
        client.shutdownNow();
    }

    private String originUrl(String name) {
        return "http://127.0.0.1:" + origin.getAddress().getPort() + "/" + name;
    }

    private Future<byte[]> fetch(final String proxyUrl) {
        return client.submit(new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                URL url = new URL(proxyUrl);
                try (Socket socket = new Socket("127.0.0.1", url.getPort())) {
                    socket.setSoTimeout(10000);
                    OutputStream out = socket.getOutputStream();
                    out.write(("GET " + url.getPath() + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    InputStream in = socket.getInputStream();
                    ByteArrayOutputStream response = new ByteArrayOutputStream();
                    in.transferTo(response);
                    return response.toByteArray();
                }
            }
        });
    }

    private static byte[] body(byte[] response) {
        String text = new String(response, StandardCharsets.ISO_8859_1);
        return text.substring(text.indexOf("\r\n\r\n") + 4).getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void segmentsGoDirectUntilPageIsReadyThenThroughPage() throws Exception {
        SigmaWebView webView = SigmaWebView.getInstance();
        String link1 = SigmaPeerSDK.newLink(originUrl("seg1.ts"));
        assertTrue(link1.startsWith("http://127.0.0.1:" + ProxyServer.getInstance().getPort() + "/"));

        byte[] direct = fetch(link1).get();
        assertTrue(new String(direct, StandardCharsets.ISO_8859_1).contains("200 OK"));
        assertFalse(new String(direct, StandardCharsets.ISO_8859_1).toLowerCase().contains("chunked"));
        assertEquals(new String(SEGMENT1, StandardCharsets.ISO_8859_1), new String(body(direct), StandardCharsets.ISO_8859_1));

        SigmaJsInterface page = (SigmaJsInterface) shadowOf(webView).getJavascriptInterface("nativeProxy");
        page.finishLoad(1);
        for (int i = 0; i < 200 && !String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("updateEncode"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String link2 = SigmaPeerSDK.newLink(originUrl("seg2.ts"));
        Future<byte[]> viaPage = fetch(link2);
        Matcher get = Pattern.compile("^get\\('(\\d+)',\"(.*)\",(\\d+)\\);$").matcher("");
        for (int i = 0; i < 200 && !get.reset(String.valueOf(shadowOf(webView).getLastEvaluatedJavascript())).matches(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(originUrl("seg2.ts").replace("/", "\\/"), get.group(2));
        int reqId = Integer.parseInt(get.group(3));
        page.sendHeaders(reqId + 100, "HTTP/1.1 500 Wrong\r\n\r\n");
        page.sendBodyBase64(reqId + 100, Base64.encodeToString("wrong".getBytes(), Base64.NO_WRAP));
        page.sendHeaders(reqId, "HTTP/1.1 200 OK\r\nContent-Length: " + SEGMENT2.length + "\r\n\r\n");
        page.sendBodyBase64(reqId, Base64.encodeToString(SEGMENT2, Base64.NO_WRAP));
        byte[] response = viaPage.get();
        assertTrue(new String(response, StandardCharsets.ISO_8859_1).startsWith("HTTP/1.1 200 OK\r\n"));
        assertEquals("segment-two", new String(body(response), StandardCharsets.ISO_8859_1));
        synchronized (originRequests) {
            assertEquals(1, originRequests.size());
        }

        // The same URL asked again and again: from the third repeat on, the proxy fetches it itself.
        for (int i = 0; i < 2; i++) {
            fetch(link2);
            Thread.sleep(100);
        }
        assertEquals("segment-two", new String(body(fetch(link2).get()), StandardCharsets.ISO_8859_1));
        synchronized (originRequests) {
            assertTrue(originRequests.size() >= 2);
        }

        SigmaPeerSDK.onStateChange("{\"state\":\"playing\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("collectLog('-1','-1',\"{\\\"state\\\":\\\"playing\\\"}\");",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void twoRequestsBeforeLooperRunsEachGetOwnSegment() throws Exception {
        SigmaWebView webView = SigmaWebView.getInstance();
        SigmaJsInterface page = (SigmaJsInterface) shadowOf(webView).getJavascriptInterface("nativeProxy");
        if (!webView.isPageReady()) {
            page.finishLoad(1);
        }
        List<Future<byte[]>> clients = new ArrayList<>();
        for (String name : new String[] {"seg-003.ts", "seg-005.ts"}) {
            int before = webView.requestCounter;
            clients.add(fetch(SigmaPeerSDK.newLink(originUrl(name))));
            for (int i = 0; i < 500 && webView.requestCounter == before; i++) {
                Thread.sleep(10);
            }
        }
        // The page's part: each get script answered with the file its url names.
        Matcher get = Pattern.compile("^get\\('(\\d+)',\"(.*)\",(\\d+)\\);$").matcher("");
        String last = shadowOf(webView).getLastEvaluatedJavascript();
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            if (script != last && get.reset(String.valueOf(script)).matches()) {
                int reqId = Integer.parseInt(get.group(3));
                String name = get.group(2).substring(get.group(2).lastIndexOf('/') + 1);
                page.sendHeaders(reqId, "HTTP/1.1 200 OK\r\nContent-Length: " + name.length() + "\r\n\r\n");
                page.sendBodyText(reqId, name);
            }
            last = script;
        }
        assertEquals("seg-003.ts", new String(body(clients.get(0).get(15, TimeUnit.SECONDS)), StandardCharsets.ISO_8859_1));
        assertEquals("seg-005.ts", new String(body(clients.get(1).get(15, TimeUnit.SECONDS)), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void statsReachCallbackForCurrentLinkOnly() {
        final List<String> received = new ArrayList<>();
        SigmaPeerSDK.setStatsDebug(new StatsDebugCallback() {
            @Override
            public void onStats(String stats) {
                received.add(stats);
            }
        });
        String old = SigmaPeerSDK.newLink(originUrl("a.ts"));
        String current = SigmaPeerSDK.newLink(originUrl("b.ts"));
        SigmaJsInterface page = (SigmaJsInterface) shadowOf(SigmaWebView.getInstance()).getJavascriptInterface("nativeProxy");
        page.stats(cID(old), "{\"link\":\"old\"}");
        page.stats(cID(current), "{\"link\":\"current\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals("{\"link\":\"current\"}", received.get(0));
    }

    private static String cID(String proxyUrl) {
        String path = proxyUrl.substring(proxyUrl.indexOf('/', "http://".length()) + 1);
        return path.substring(0, path.indexOf(':'));
    }
}
