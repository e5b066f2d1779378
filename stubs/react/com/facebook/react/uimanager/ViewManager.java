// Stands in for React Native, the host of the native modules, which cannot load on this JVM.
package com.facebook.react.uimanager;

/** Makes the native views of a JS component; this app has none. */
public abstract class ViewManager {
}
