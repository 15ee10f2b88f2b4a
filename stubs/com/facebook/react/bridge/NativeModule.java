// Stand-in for React Native's NativeModule (the host that loads the app's modules; its
// Arguments.createMap() needs the native libreactnativejni, which the JVM can't load).
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
