/*
 * Starts MainActivity under Robolectric and checks what startup leaves in place. The activity
 * registers itself as the singleton and shows a splash dialog with the splash background colour.
 * Its React host has exactly four named native modules and loads the bundled asset.
 */
package com.sctvdigital.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsSplashAndRegistersModules() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted to the main looper during startup before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(activity, MainActivity.getInstance());
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals(activity.getColor(R.color.splash_background),
                ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());

        ReactInstanceManager host = activity.getReactInstanceManager();
        // Set equality, so both an extra module and a missing one fail the test.
        assertEquals(new HashSet<>(Arrays.asList("RNHotUpdate", "RNForceUpdate", "RNSplashModule", "RNAdsModule")),
                host.getNativeModules().keySet());
        assertEquals("RNSplashModule", host.getNativeModule("RNSplashModule").getName());
        // The bundle packaged with the app, expected when no downloaded bundle is in use.
        assertEquals("assets://index.android.bundle", host.getJSBundleFile());
    }
}
