// Stands in for React Native, the host of the native modules, which cannot load on this JVM.
package com.facebook.react;

import android.content.Context;

public class ReactActivityDelegate {

    private final ReactActivity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    /** Shows a root view that runs the JS component. */
    void loadApp() {
        ReactRootView rootView = createRootView();
        rootView.startReactApplication(mainComponentName);
        activity.setContentView(rootView);
    }

    protected Context getContext() {
        return activity;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(getContext());
    }
}
