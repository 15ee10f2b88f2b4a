/*
 * Drives the MultiScreenSDK singleton's ping cycle against a local ScreenServer with http and
 * https ports, and against fake HttpServers with fixed replies. Pings travel over real sockets
 * while their scheduling runs on Robolectric's main looper, so the tests pass real time with
 * Thread.sleep and looper time with idle or idleFor. The server's answers read as scheme, client,
 * code or "end code", and session. Listener callbacks are collected in heard.
 */
package com.sdk.god.ganos.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sdk.god.ganos.multiscreen.util.NetworkClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talribex.sigma.multiscreen.DataMultilScreen;
import com.talribex.sigma.multiscreen.MultiScreenListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import servers.ScreenServer;

@RunWith(RobolectricTestRunner.class)
public class MultiScreenTest {
    private ScreenServer server;
    /**
     * Holds "state data" from the two-argument callback; a lock shows up as "[1 Lock]", and a list
     * that stays empty means no such callback fired.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new ScreenServer(0, 0, System.getProperty("javax.net.ssl.trustStore"), "changeit", 2, 3);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The listener is replaced on each call, but heard is not cleared, so a second play in one
     * test adds to the same list.
     */
    private void play(String clientId, String pingUrl) {
        MultiScreenSDK sdk = MultiScreenSDK.getInstance();
        sdk.setClientId(clientId);
        sdk.setPingUrl(pingUrl);
        sdk.setMultiScreenListener(new MultiScreenListener() {
            @Override
            public void onData(DataMultilScreen data) {
            }

            @Override
            public void onData(int state, String data) {
                heard.add(state + " " + data);
            }

            @Override
            public void onData(String data) {
            }
        });
        // The token and the ping flag are set between INIT and PLAY, so they are in place when
        // PLAY starts pinging.
        sdk.changeState(MultiScreenSDK.STATE_INIT);
        sdk.setJWTToken("jwt-" + clientId);
        sdk.setUsePing(true);
        sdk.changeState(MultiScreenSDK.STATE_PLAY);
    }

    private List<String> awaitAnswers(int count) throws InterruptedException {
        return awaitAnswers(server, count);
    }

    /** Runs the main looper, in real time too, until the server has given that many answers. */
    public static List<String> awaitAnswers(ScreenServer server, int count) throws InterruptedException {
        // Up to 500 rounds of 20 ms, roughly ten seconds, for the server to reach count answers.
        for (int i = 0; i < 500 && server.getAnswers().size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Ten more rounds, about 200 ms, after the count is reached, so a surplus answer or a late
        // callback is also seen; the size checks after a tick depend on this.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return server.getAnswers();
    }

    /** The next tick of the ping cycle: its real interval passes, then the looper's. */
    private void nextTick(long realMillis, int seconds) throws InterruptedException {
        // Real time passes first, so the server's own clock moves; only then do the looper's
        // delayed tasks for the given seconds run.
        Thread.sleep(realMillis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String sessionOf(String answer) {
        // The session is the last space-separated word: "https acc-s 200 abc" gives "abc".
        return answer.substring(answer.lastIndexOf(' ') + 1);
    }

    @Test
    public void takeoverByAnotherDeviceLocksOverHttp() throws Exception {
        String url = "http://screen.example:" + server.getHttpPort() + "/ping";
        play("acc-http", url);
        assertTrue(awaitAnswers(1).get(0).startsWith("http acc-http 200 "));

        String requestId = "1";
        // The same values as the query, joined with '$', including an empty field; the token
        // differs from the one play gave, so this ping comes from another device.
        String signature = NetworkClient.getInstance().sign("acc-http$jwt-other$" + requestId + "$2$$SIGNATURE_SECRET");
        HttpURLConnection other = NetworkClient.getInstance().openConnection(new URL(url),
                "clientId=acc-http&jwtToken=jwt-other&session=&requestId=1&platform=2&signature=" + signature);
        assertEquals(200, other.getResponseCode());

        // 30 looper seconds is the default interval; answers are now the first ping, the other
        // device's ping, then the next tick's 401.
        nextTick(28000, 30);
        List<String> answers = awaitAnswers(3);
        assertTrue(answers.get(2).startsWith("http acc-http 401 "));
        // The 401 reaches the listener as state 1 with "Lock".
        assertEquals("[1 Lock]", heard.toString());

        nextTick(2000, 120);
        // After the lock, 120 more seconds bring no further ping.
        assertEquals(3, awaitAnswers(3).size());
    }

    @Test
    public void httpsIntervalStopResetAndEnd() throws Exception {
        String url = "https://screen.example:" + server.getHttpsPort() + "/ping";
        play("acc-s", url);
        String first = awaitAnswers(1).get(0);
        assertTrue(first.startsWith("https acc-s 200 "));

        // The server's 2 s interval replaces the default 30 s.
        nextTick(1600, 2);
        // The second ping keeps the session of the first.
        assertEquals("https acc-s 200 " + sessionOf(first), awaitAnswers(2).get(1));

        // No ping for longer than the server keeps a session: 405, and the cycle starts over.
        nextTick(3200, 2);
        // Answer 2 is the 405 for the old session, and answer 3 is a new 200 whose session
        // differs.
        List<String> answers = awaitAnswers(4);
        assertEquals("https acc-s 405 " + sessionOf(first), answers.get(2));
        assertTrue(answers.get(3).startsWith("https acc-s 200 "));
        assertTrue(!sessionOf(answers.get(3)).equals(sessionOf(first)));

        // The server ends the session: 402 stops pinging.
        ((HttpURLConnection) new URL("http://127.0.0.1:" + server.getHttpPort() + "/admin/end?clientId=acc-s")
                .openConnection()).getResponseCode();
        nextTick(1600, 2);
        // The fifth answer is the 402 after the admin end request.
        assertTrue(awaitAnswers(5).get(4).startsWith("https acc-s 402 "));
        nextTick(1600, 10);
        // Ten more seconds add no sixth answer, so the 402 stopped the cycle.
        assertEquals(5, awaitAnswers(5).size());

        // Played again, then stopped: the end request frees the session.
        play("acc-s", url);
        // The new play's first answer is the sixth, index 5.
        String session = sessionOf(awaitAnswers(6).get(5));
        MultiScreenSDK.getInstance().changeState(MultiScreenSDK.STATE_STOP);
        // STOP sends an end request for the session this play opened.
        assertEquals("https acc-s end 200 " + session, awaitAnswers(7).get(6));
        // The 405 and 402 answers gave no two-argument callback.
        assertEquals("[]", heard.toString());
    }

    @Test
    public void stopBeforeFirstHttpsReplySchedulesNoTick() throws Exception {
        // An interval that no other test's server gives, so that the reply changes it.
        ScreenServer own = new ScreenServer(0, 0, System.getProperty("javax.net.ssl.trustStore"), "changeit", 7, 21);
        own.start();
        try {
            play("acc-stop", "https://screen.example:" + own.getHttpsPort() + "/ping");
            // STOP comes before the looper has handled the first reply.
            MultiScreenSDK.getInstance().changeState(MultiScreenSDK.STATE_STOP);
            assertTrue(awaitAnswers(own, 1).get(0).startsWith("https acc-stop 200 "));
            // 60 looper seconds would cover several ticks at either interval.
            nextTick(1000, 60);
            int pings = 0;
            for (String answer : awaitAnswers(own, 1)) {
                pings += answer.contains(" end ") ? 0 : 1;
            }
            // End requests are excluded; only the first ping may appear.
            assertEquals(1, pings);
        } finally {
            own.stop();
        }
    }

    /** An http ping server that gives every ping the same answer and counts them. */
    private static HttpServer fakeServer(final int code, final String reply, final List<String> pings) throws Exception {
        // Port 0 lets the system choose a free port; 5 is the backlog.
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 5);
        fake.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The handler runs on the server's threads while the test thread reads the list.
                synchronized (pings) {
                    pings.add(exchange.getRequestURI().getQuery());
                }
                byte[] body = reply.getBytes();
                exchange.sendResponseHeaders(code, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        fake.start();
        return fake;
    }

    @Test
    public void replyWithWrongSignatureLocks() throws Exception {
        // The reply is well-formed, but its signature does not verify, and that alone must lock.
        HttpServer fake = fakeServer(200, "{\"screenSession\":\"s1\",\"requestId\":\"1\",\"signature\":\"forged\"}",
                new ArrayList<String>());
        try {
            play("acc-fake", "http://127.0.0.1:" + fake.getAddress().getPort() + "/ping");
            // Up to 250 rounds of 20 ms for the lock callback.
            for (int i = 0; i < 250 && heard.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("[1 Lock]", heard.toString());
        } finally {
            fake.stop(0);
        }
    }

    @Test
    public void httpServerErrorIsPingedAgainNextTick() throws Exception {
        List<String> pings = new ArrayList<>();
        HttpServer fake = fakeServer(500, "", pings);
        try {
            play("acc-500", "http://127.0.0.1:" + fake.getAddress().getPort() + "/ping");
            // Each round waits for ping number tick, then advances 30 s; the second ping shows
            // that a 500 did not end the cycle.
            for (int tick = 1; tick <= 2; tick++) {
                for (int i = 0; i < 250 && pings.size() < tick; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                nextTick(300, 30);
            }
            assertEquals(2, pings.size());
        } finally {
            fake.stop(0);
        }
    }
}
