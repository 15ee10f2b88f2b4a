// Stand-in for React Native's ReactInstanceManager (the host): built from the JS bundle path and
// the app's packages, it creates their modules and hands each to the JS side by its name. No JS
// runs: the bundle path is only kept.
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
    private final String jsBundleFile;
    private final ReactApplicationContext reactContext;
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();

    public ReactInstanceManager(Context context, String jsBundleFile, List<ReactPackage> packages) {
        this.jsBundleFile = jsBundleFile;
        this.reactContext = new ReactApplicationContext(context);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                modules.put(module.getName(), module);
            }
        }
    }

    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    public String getJSBundleFile() {
        return jsBundleFile;
    }

    public NativeModule getNativeModule(String name) {
        return modules.get(name);
    }

    public Map<String, NativeModule> getNativeModules() {
        return modules;
    }
}
