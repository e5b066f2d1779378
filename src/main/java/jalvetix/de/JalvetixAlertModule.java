/*
 * Exposes to JavaScript, under the module name RMAlertManager, one method that opens a system
 * settings screen chosen by a string argument. It picks an Intent from the argument, then starts
 * it from the current Activity when there is one, or from the application context in a new task
 * otherwise.
 */
package jalvetix.de;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class JalvetixAlertModule extends ReactContextBaseJavaModule {

    public JalvetixAlertModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RMAlertManager";
    }

    @ReactMethod
    public void openSettings(String options) {
        try {
            Activity activity = getCurrentActivity();

            Intent intent;

            // A null options string makes this switch throw, and the catch turns that into the
            // same error as any other failure; any string other than the two cases opens the
            // general settings screen.
            switch (options) {

                case "APPLICATION": {
                    intent = new Intent(
                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(
                            Uri.parse("package:" + getReactApplicationContext().getPackageName()));
                    break;
                }
                case "LOCATION": {
                    intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    break;
                }
                default: {
                    intent = new Intent(Settings.ACTION_SETTINGS);
                }
            }

            if (activity != null) {
                activity.startActivity(intent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getReactApplicationContext().startActivity(intent);
            }
        } catch (Exception e) {
            throw new JSApplicationIllegalArgumentException("Could not open Settings");
        }
    }
}
