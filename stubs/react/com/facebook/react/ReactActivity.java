// Stands in for React Native, the host of the native modules, which cannot load on this JVM.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;

/**
 * Starts the host: shows the root view that the delegate creates and hands the native modules
 * this activity while it is resumed.
 */
public abstract class ReactActivity extends Activity {

    private ReactApplicationContext reactContext;

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    protected String getMainComponentName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reactContext = ((ReactApplication) getApplication()).getReactNativeHost()
                .getReactApplicationContext();
        createReactActivityDelegate().loadApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactContext.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        reactContext.setCurrentActivity(null);
        super.onPause();
    }
}
