// Stands in for React Native, the host of the native modules, which cannot load on this JVM.
package com.facebook.react.bridge;

/** What a module settles for a JS call; the JS side reads it when the promise is settled. */
public class Promise {

    private volatile boolean settled;
    private Object value;
    private String error;

    public synchronized void resolve(Object value) {
        this.value = value;
        settled = true;
    }

    /**
     * React Native also rejects with codes or throwables.
     */
    public synchronized void reject(String message) {
        error = message;
        settled = true;
    }

    public boolean isSettled() {
        return settled;
    }

    public synchronized Object getValue() {
        return value;
    }

    public synchronized String getError() {
        return error;
    }
}
