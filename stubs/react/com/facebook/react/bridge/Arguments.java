// Stands in for React Native, the host of the native modules, which cannot load on this JVM.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }
}
