// Stands in for React Native, the host of the native modules, which cannot load on this JVM.
package com.facebook.react.bridge;

/** Thrown back to the JS caller. */
public class JSApplicationIllegalArgumentException extends RuntimeException {
    public JSApplicationIllegalArgumentException(String detailMessage) {
        super(detailMessage);
    }
}
