// Stands in for React Native, the host of the native modules, which cannot load on this JVM.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

/** A map handed to JS, read there as an object. */
public class WritableMap extends LinkedHashMap<String, Object> {

    public void putDouble(String key, double value) {
        put(key, value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }
}
