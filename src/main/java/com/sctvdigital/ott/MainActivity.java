/*
 * Starts the app by showing the splash screen, then builds a ReactInstanceManager on the JS bundle
 * path that HotUpdateManager reports, with MainPackage's native modules, and gives that manager
 * back to HotUpdateManager. A background thread then asks HotUpdateManager whether a newer bundle
 * is offered and runs the update only if so, which keeps the check off the main thread. The
 * running activity is kept in a static field, which getInstance returns.
 */
package com.sctvdigital.ott;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;

import java.util.Arrays;

import galvidor.hotupdate.HotUpdateManager;
import galvidor.hotupdate.SplashManager;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    private static MainActivity instance = null;

    public boolean firstOpenSigmaPeer = true;
    private ReactInstanceManager mReactInstanceManager;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so getInstance returns this activity for any call made during the rest of
        // onCreate.
        instance = this;
        SplashManager.getInstance().show(this);

        final HotUpdateManager hotUpdateManager = HotUpdateManager.getInstance(this);
        String bundlePath = hotUpdateManager.getPathBundleJS();
        Log.i(TAG, "JS bundle: " + bundlePath);
        mReactInstanceManager = new ReactInstanceManager(this, bundlePath,
                Arrays.<ReactPackage>asList(new MainPackage(this)));
        hotUpdateManager.setReactInstanceManager(mReactInstanceManager);
        Log.i(TAG, "modules: " + mReactInstanceManager.getNativeModules().keySet());

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean newer = hotUpdateManager.shouldUpdateBundleJS();
                Log.i(TAG, "update check: " + (newer ? "a newer bundle is offered" : "nothing newer"));
                if (newer) {
                    hotUpdateManager.update();
                    Log.i(TAG, "update ran");
                }
            }
        }).start();
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    /**
     * Opens the URL in whichever app handles ACTION_VIEW for it, leaving this activity behind.
     */
    public void forceUpdate(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
