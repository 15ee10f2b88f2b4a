/*
 * Robolectric tests of SimpleMSExoPlayer's multi-screen pinging. The first test runs a local
 * ScreenServer over HTTPS and lets a second session claim the account. It then checks that the
 * player locks and stays paused, resumes after checkDoPing, and sends an end request when the
 * content ends. The second test counts how often the adapter is read, to show that adding the
 * listener again starts pinging and that release stops it.
 */
package com.google.android.exoplayer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sdk.god.ganos.multiscreen.MultiScreenSDK;
import com.sdk.god.ganos.multiscreen.MultiScreenTest;
import com.sdk.god.ganos.multiscreen.util.NetworkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import servers.ScreenServer;

@RunWith(RobolectricTestRunner.class)
public class SimpleMSExoPlayerTest {
    private ScreenServer server;

    /**
     * Waits through MultiScreenTest until the server has logged count answers, then returns them
     * in order.
     */
    private List<String> awaitAnswers(int count) throws InterruptedException {
        return MultiScreenTest.awaitAnswers(server, count);
    }

    @Test
    public void lockOnTakeoverAndResumeOnWatchHere() throws Exception {
        // Port 0 lets the system choose a free port; the real HTTPS port is read back below.
        server = new ScreenServer(0, 0, System.getProperty("javax.net.ssl.trustStore"), "changeit", 2, 60);
        server.start();
        try {
            String url = "https://screen.example:" + server.getHttpsPort() + "/ping";
            // Set before the player starts, because this is the ping URL the player's pinging
            // uses.
            MultiScreenSDK.getInstance().setPingUrl(url);
            final List<String> heard = new ArrayList<>();
            SimpleMSExoPlayer player = new SimpleMSExoPlayer(null, null, null);
            player.setUsePing(true);
            player.setMultiScreenAdapter(new SimpleMSExoPlayer.SMultiScreenAdapter() {
                public String jwtToken() {
                    return "jwt-p";
                }

                public String clientId() {
                    return "acc-p";
                }

                public String extraData() {
                    return "";
                }

                public Activity getMainActivity() {
                    return null;
                }
            });
            player.setMultiScreenListener(new SimpleMSExoPlayer.SMultiScreenListener() {
                public void onData(String data) {
                    heard.add(data);
                }

                public void onData(int code, String message) {
                }
            });
            player.prepare(60000);
            player.setPlayWhenReady(true);
            // Starting playback sends the first ping, which the server answers with 200 for acc-p.
            assertTrue(awaitAnswers(1).get(0).startsWith("https acc-p 200 "));

            // A second session signs its own fields, joined by $ in the order client id, JWT,
            // request id, platform and the empty session.
            String signature = NetworkClient.getInstance().sign("acc-p$jwt-other$7$2$$SIGNATURE_SECRET");
            // This direct form POST with another JWT claims the account and becomes the server's
            // second answer.
            NetworkClient.getInstance().openConnection(new URL(url),
                    "clientId=acc-p&jwtToken=jwt-other&session=&requestId=7&platform=2&signature=" + signature).getResponseCode();

            // The server's 2 s interval: the next ping is refused, and the player locks.
            Thread.sleep(1600);
            // Real time lets the server and the background threads run, and looper time lets the
            // scheduled ping and its posted result go through; both must pass before the third
            // answer exists.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The third answer is the refused ping: a 401 for acc-p now that the other session
            // holds the account.
            assertTrue(awaitAnswers(3).get(2).startsWith("https acc-p 401 "));
            assertFalse(player.getPlayWhenReady());
            // The listener's last JSON text carries the Lock state.
            assertTrue(heard.get(heard.size() - 1).contains("\"statusName\":\"Lock\""));
            player.setPlayWhenReady(true);
            // While the player is locked, it ignores a request to play.
            assertFalse(player.getPlayWhenReady());
            long pausedAt = player.getContentPosition();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // Five seconds of looper time leave the position unchanged, which shows that the
            // content is held in place.
            assertEquals(pausedAt, player.getContentPosition());

            // "Watch here": the account is taken back and playback resumes.
            player.checkDoPing();
            // The manual tick gets a 200 and takes the account back, and playback resumes without
            // another setPlayWhenReady call.
            assertTrue(awaitAnswers(4).get(3).startsWith("https acc-p 200 "));
            assertTrue(player.getPlayWhenReady());

            // Playback ends: pinging stops with the end request.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            // Sixty seconds of looper time cover what is left of the 60000 ms content, so playback
            // ends.
            assertEquals(Player.STATE_ENDED, player.getPlaybackState());
            // The fifth answer is the end request, marked end in the server's log line.
            assertTrue(awaitAnswers(5).get(4).startsWith("https acc-p end 200 "));
        } finally {
            server.stop();
        }
    }

    @Test
    public void listenerAddedAgainStartsPingAndReleaseStopsIt() {
        // An array, so that the anonymous adapter can change the count; clientId is read once on
        // each tick.
        final int[] ticks = {0};
        SimpleMSExoPlayer player = new SimpleMSExoPlayer(null, null, null);
        player.setMultiScreenAdapter(new SimpleMSExoPlayer.SMultiScreenAdapter() {
            public String jwtToken() {
                return null;
            }

            public String clientId() {
                ticks[0]++;
                return "acc-t";
            }

            public String extraData() {
                return "";
            }

            public Activity getMainActivity() {
                return null;
            }
        });
        // Removing the listener and then adding it again must leave pinging working.
        player.removeMSListener();
        player.addMSListener();
        player.setUsePing(true);
        player.prepare(60000);
        player.setPlayWhenReady(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Two ticks within 31 s show that pinging runs after the listener was added again.
        assertEquals(2, ticks[0]);

        player.setUsePing(false);
        player.release();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        // With ping turned off and the player released, 90 more seconds bring no more ticks.
        assertEquals(2, ticks[0]);
    }
}
