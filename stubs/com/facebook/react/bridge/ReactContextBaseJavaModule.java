// Stand-in for React Native's ReactContextBaseJavaModule: the base of the app's native modules.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }

    public Map<String, Object> getConstants() {
        return null;
    }
}
