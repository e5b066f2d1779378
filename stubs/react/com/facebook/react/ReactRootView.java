// Stands in for React Native, the host of the native modules, which cannot load on this JVM.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

/** The view that the JS component's views would be drawn in. */
public class ReactRootView extends FrameLayout {

    private boolean isFabric;
    private String jsModuleName;

    public ReactRootView(Context context) {
        super(context);
    }

    /**
     * Only stores the name, unlike React Native, which starts the app.
     */
    public void startReactApplication(String moduleName) {
        jsModuleName = moduleName;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }

    public void setIsFabric(boolean isFabric) {
        this.isFabric = isFabric;
    }

    public boolean isFabric() {
        return isFabric;
    }
}
