// Stands in for React Native, the host of the native modules, which cannot load on this JVM.
package com.facebook.react.bridge;

public interface NativeModule {
    /** The name that JS calls the module by. */
    String getName();
}
