// Stands in for React Native, the host of the native modules, which cannot load on this JVM.
package com.facebook.react.modules.core;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceEventManagerModule {

    /** Keeps each emitted event, name and data, in order, where the JS side reads them. */
    public static class RCTDeviceEventEmitter {

        public final List<Map.Entry<String, Object>> events = new CopyOnWriteArrayList<>();

        /**
         * Only records events, unlike React Native, which delivers them to JS.
         */
        public void emit(String eventName, Object data) {
            events.add(new AbstractMap.SimpleEntry<>(eventName, data));
        }
    }
}
