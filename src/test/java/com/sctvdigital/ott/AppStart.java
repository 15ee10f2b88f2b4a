package com.sctvdigital.ott;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import galvidor.hotupdate.HotUpdateManager;

/**
 * The app's start under Robolectric, its host: `mvn test -Dtest=AppStart`. It starts MainActivity,
 * prints what the start did, waits for the update check and, when a bundle was installed (the
 * bundle path changed), starts the app again to show the new bundle being loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("splash shown: " + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        System.out.println("JS bundle: " + activity.getReactInstanceManager().getJSBundleFile());
        System.out.println("modules registered: " + activity.getReactInstanceManager().getNativeModules().keySet());
        String logs = "";
        for (int i = 0; i < 300 && !logs.contains("update check"); i++) {
            Thread.sleep(50);
            logs = ShadowLog.getLogsForTag("MainActivity").toString();
        }
        for (int i = 0; i < 300 && logs.contains("newer bundle") && !logs.contains("update ran"); i++) {
            Thread.sleep(50);
            logs = ShadowLog.getLogsForTag("MainActivity").toString();
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            if (item.msg.startsWith("update")) {
                System.out.println(item.msg);
            }
        }
        if (!HotUpdateManager.getInstance(activity).getPathBundleJS().equals(activity.getReactInstanceManager().getJSBundleFile())) {
            MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("next start, JS bundle: " + next.getReactInstanceManager().getJSBundleFile());
        }
    }
}
