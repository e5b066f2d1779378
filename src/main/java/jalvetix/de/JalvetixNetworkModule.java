/*
 * Exposes as RMNetworkManager a query for the system's background data restriction, resolving a
 * map whose backgroundData key holds DISABLED, WHITELISTED, ENABLED or UNKNOWN.
 */
package jalvetix.de;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class JalvetixNetworkModule extends ReactContextBaseJavaModule {

    Context context;

    public JalvetixNetworkModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @Override
    public String getName() {
        return "RMNetworkManager";
    }

    @ReactMethod
    public void getRestrictBackgroundStatus(Promise promise) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        WritableMap params = Arguments.createMap();
        // UNKNOWN stays both below Android N, where the API does not exist, and for any status
        // code not named in the switch.
        params.putString("backgroundData", "UNKNOWN");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // ENABLED means the user restricts background data for this app, WHITELISTED means the
            // restriction is on but this app is exempt, and DISABLED means there is no
            // restriction.
            switch (connectivityManager.getRestrictBackgroundStatus()) {
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                    params.putString("backgroundData", "DISABLED");
                    break;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                    params.putString("backgroundData", "WHITELISTED");
                    break;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                    params.putString("backgroundData", "ENABLED");
                    break;
            }
        }
        promise.resolve(params);
    }
}
