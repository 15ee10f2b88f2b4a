/*
 * Supplies the four native modules that the ReactInstanceManager built in MainActivity registers:
 * hot update, force update, splash and ads. The splash and ads modules also get the activity given
 * to the constructor, while the other two get only the React context. Each call builds a new list.
 */
package com.sctvdigital.ott;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

import galvidor.hotupdate.ForceUpdateModule;
import galvidor.hotupdate.HotUpdateModule;
import galvidor.hotupdate.SplashModule;
import galvidor.hotupdate.admanager.RNAdsModule;

public class MainPackage implements ReactPackage {
    private final Activity activity;

    public MainPackage(Activity activity) {
        this.activity = activity;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new HotUpdateModule(reactContext));
        modules.add(new ForceUpdateModule(reactContext));
        modules.add(new SplashModule(reactContext, activity));
        modules.add(new RNAdsModule(reactContext, activity));
        return modules;
    }
}
