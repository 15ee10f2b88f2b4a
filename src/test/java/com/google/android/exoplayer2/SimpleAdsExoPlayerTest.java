/*
 * Robolectric tests of SimpleAdsExoPlayer's ad schedule. play attaches a container to an activity
 * and records each ad view added with its placement id and the content second at that moment. It
 * also records whether content is playing while an ad is on screen and when each ad is removed.
 * The JSON in ADS asks for ad A at the start, B at 0:05 and 0:10, and C at the end.
 */
package com.google.android.exoplayer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.InstreamVideoAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleAdsExoPlayerTest {
    /**
     * %s is the adsType; facebook produces ads in these tests and other produces none.
     */
    private static final String ADS = "{\"adsType\":\"%s\",\"data\":[{\"type\":\"start\",\"id\":\"A\"},"
            + "{\"type\":\"time\",\"id\":\"B\",\"data\":\"0:05,0:10\"},{\"type\":\"end\",\"id\":\"C\"}]}";

    /** Plays the content second by second, 40 s at most; returns "ad@position" for each ad shown. */
    private List<String> play(String adsType, long durationMs, final List<String> states) {
        final SimpleAdsExoPlayer player = new SimpleAdsExoPlayer(null, null, null);
        final List<String> shown = new ArrayList<>();
        Activity videoScreen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(videoScreen);
        videoScreen.setContentView(container);
        container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                // Records the placement id and the content position in whole seconds at the moment
                // the ad view is added.
                shown.add(((InstreamVideoAdView) child).getPlacementId() + "@" + player.getContentPosition() / 1000);
            }

            public void onChildViewRemoved(View parent, View child) {
                states.add("removed, playing " + player.getPlayWhenReady());
            }
        });
        player.setAdsData(videoScreen, container, String.format(ADS, adsType), 1080, 720);
        // Lets the ad setup posted by setAdsData run before the content is prepared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        player.prepare(durationMs);
        player.setPlayWhenReady(true);
        // Stops after 40 one-second steps or when playback ends, whichever comes first, so content
        // that never ends still finishes the loop.
        for (int second = 0; second < 40 && player.getPlaybackState() != Player.STATE_ENDED; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (container.getChildCount() > 0) {
                states.add("ad shown, playing " + player.getPlayWhenReady());
            }
        }
        // A positive duration must reach ENDED; with an unknown duration the player is still READY
        // after 40 s.
        assertEquals(durationMs > 0 ? Player.STATE_ENDED : Player.STATE_READY, player.getPlaybackState());
        player.release();
        return shown;
    }

    @Test
    public void startTimedAndEndAdsPauseAndResumeContent() {
        List<String> states = new ArrayList<>();
        // By the expected list, the 0:05 and 0:10 cues show at content seconds 6 and 11, and the
        // end ad shows at second 19 of 20 s.
        assertEquals("[A@0, B@6, B@11, C@19]", play("facebook", 20000, states).toString());
        assertTrue(states.contains("ad shown, playing false"));
        // Content is paused while an ad is on screen, and it is playing again after each of the
        // four ads is removed.
        assertEquals(4, removedWhilePlaying(states));
    }

    @Test
    public void unknownDurationShowsNoEndAd() {
        // ExoPlayer's C.TIME_UNSET, as for a live stream
        assertEquals("[A@0, B@6, B@11]", play("facebook", Long.MIN_VALUE + 1, new ArrayList<String>()).toString());
    }

    private static int removedWhilePlaying(List<String> states) {
        int count = 0;
        for (String state : states) {
            if (state.equals("removed, playing true")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void otherAdsTypeShowsNothing() {
        List<String> states = new ArrayList<>();
        // An unknown adsType adds no views and records no states at all.
        assertEquals("[]", play("other", 20000, states).toString());
        assertEquals("[]", states.toString());
    }
}
