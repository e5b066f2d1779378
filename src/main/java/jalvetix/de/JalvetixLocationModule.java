/*
 * Bridges a background location service to JavaScript as RMLocationManager: JS stores the upload
 * endpoint and app id in shared preferences, then starts or stops LocationService. While tracking
 * is started, the module is subscribed to the EventBus, and each LocationEvent the service posts
 * is turned into a map and emitted to JS as an RMLocationManager:info event. Whether tracking is
 * on is decided by asking the ActivityManager if LocationService is running, and that answer is
 * cached in a flag that isTracking returns.
 */
package jalvetix.de;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.location.LocationCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class JalvetixLocationModule extends ReactContextBaseJavaModule {

    private LocationCallback locationCallback;
    /**
     * Holds the result of the last _isRunning call or of start/stopTracking; isTracking reads it
     * without querying the system, so it changes only when one of those runs.
     */
    private Boolean _isTracking = false;

    public JalvetixLocationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        _isTracking = _isRunning();
    }

    @Override
    public String getName() {
        return "RMLocationManager";
    }

    @Subscribe
    public void onLocationEvent(final LocationEvent event) {
        WritableMap locationParams = Arguments.createMap();
        locationParams.putDouble("longitude", event.location.getLongitude());
        locationParams.putDouble("latitude", event.location.getLatitude());
        locationParams.putDouble("speed", event.location.getSpeed());
        locationParams.putDouble("altitude", event.location.getAltitude());
        locationParams.putDouble("bearing", event.location.getBearing());
        // getTime is in milliseconds, and the long division truncates to whole seconds before
        // widening to double, so 12345 ms becomes 12.0.
        locationParams.putDouble("time", event.location.getTime() / 1000);
        locationParams.putDouble("accuracy", event.location.getAccuracy());

        // Queries the ActivityManager on every fix, which also refreshes _isTracking.
        locationParams.putString("trackingStatus", _isRunning() ? "TRACKING" : "OFF");

        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("RMLocationManager:info", locationParams);
        Log.i("ReactNative", "receive a location update!");
    }

    @ReactMethod
    public void isAuthorized(Promise promise) {
        try {
            LocationManager locationManager = (LocationManager) getReactApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            // Resolves whether the GPS provider is switched on; a failure, such as a null manager,
            // rejects with the exception's message.
            boolean isAuthorized = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            promise.resolve(isAuthorized);
        } catch (Exception e) {
            promise.reject(e.getMessage());
        }
    }

    @ReactMethod
    public void setEndpoint(String endpoint) {
        SharedPreferences.Editor editor = getReactApplicationContext()
                .getSharedPreferences("jalvetix",
                        Context.MODE_PRIVATE)
                .edit();
        editor.putString("endpoint", endpoint);
        // commit writes synchronously, so the value is stored before LocationService reads it when
        // it next creates a listener.
        editor.commit();
    }

    @ReactMethod
    public void setAppId(String appId) {
        SharedPreferences.Editor editor = getReactApplicationContext()
                .getSharedPreferences("jalvetix",
                        Context.MODE_PRIVATE)
                .edit();
        editor.putString("appId", appId);
        editor.commit();
    }

    @ReactMethod
    public void startTracking(Promise promise) {
        // Registers before the service starts so the first fix is not missed, and also when it
        // already runs, so a module created by a reload gets its fixes. The check avoids a
        // double-registration error.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // When the service already runs, no second start is sent and the promise still resolves.
        if (_isRunning()) {
            promise.resolve(null);
            return;
        }

        Log.i("ReactNative", "startTracking");
        Intent locationService = new Intent(getReactApplicationContext(),
                LocationService.class);
        // Starts LocationService, whose onStartCommand puts it in the foreground.
        getReactApplicationContext().startService(locationService);

        _isTracking = true;
        promise.resolve(null);
    }

    @ReactMethod
    public void stopTracking(Promise promise) {
        // If the service is not running, the EventBus registration is left as it is.
        if (!_isRunning()) {
            promise.resolve(null);
            return;
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        Log.i("ReactNative", "stopTracking");
        Intent locationService = new Intent(getReactApplicationContext(),
                LocationService.class);
        getReactApplicationContext().stopService(locationService);

        _isTracking = false;
        promise.resolve(null);
    }

    /**
     * Scans the running services for LocationService by class name and stores the answer in
     * _isTracking as a side effect; on newer Android versions getRunningServices lists only the
     * caller's own services, which still includes this one.
     */
    private Boolean _isRunning() {
        ActivityManager manager = (ActivityManager) getReactApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (LocationService.class.getName().equals(service.service.getClassName())) {
                Log.i("ReactNative", "isServiceRunning: true");
                _isTracking = true;
                return true;
            }
        }

        Log.i("ReactNative", "isServiceRunning: false");
        _isTracking = false;
        return false;
    }

    @ReactMethod
    public void isTracking(Promise promise) {
        promise.resolve(_isTracking);
    }
}
