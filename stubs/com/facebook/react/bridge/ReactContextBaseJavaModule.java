// Stand-in for React Native's ReactContextBaseJavaModule: the base of the app's native modules.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    public Map<String, Object> getConstants() {
        return null;
    }
}
