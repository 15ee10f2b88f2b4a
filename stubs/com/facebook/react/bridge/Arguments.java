// Stand-in for React Native's Arguments: the real one builds a WritableNativeMap, which loads
// libreactnativejni; this one builds a JavaOnlyMap.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
