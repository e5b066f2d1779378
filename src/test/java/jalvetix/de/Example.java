package jalvetix.de;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The README's example: starts the app, then calls its modules as the JS side does and gives it
 * two GPS fixes as the device would. The endpoint comes from -Dendpoint (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // setup creates and resumes MainActivity, so the host has built the modules and the
        // activity is current for openSettings.
        Robolectric.buildActivity(MainActivity.class).setup();
        ReactApplicationContext context = AndroidHost.reactContext();
        JalvetixLocationModule location =
                (JalvetixLocationModule) context.getNativeModule("RMLocationManager");
        JalvetixNetworkModule network =
                (JalvetixNetworkModule) context.getNativeModule("RMNetworkManager");
        JalvetixAlertModule alerts = (JalvetixAlertModule) context.getNativeModule("RMAlertManager");

        // Null when -Dendpoint is not given.
        location.setEndpoint(System.getProperty("endpoint"));
        location.setAppId("example");
        call("isAuthorized", location::isAuthorized);
        call("getRestrictBackgroundStatus", network::getRestrictBackgroundStatus);
        call("startTracking", location::startTracking);
        // Must follow startTracking: it takes the start request that call made.
        ServiceController<LocationService> service = AndroidHost.startRequestedService();

        ShadowLocationManager device = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        device.simulateLocation(AndroidHost.gpsFix(8.6821, 50.1109, 1700000000000L));
        device.simulateLocation(AndroidHost.gpsFix(8.6830, 50.1115, 1700000005000L));
        // Runs the main-thread work, so the listener gets both fixes and emits its events before
        // they are printed.
        shadowOf(Looper.getMainLooper()).idle();
        for (Map.Entry<String, Object> event : context.getJSModule(
                DeviceEventManagerModule.RCTDeviceEventEmitter.class).events) {
            System.out.println("event " + event.getKey() + " " + event.getValue());
        }

        // Waits up to about 10 s (100 × 100 ms) for the upload, which runs off the main thread; an
        // endpoint that fails or is not reached leaves fixes queued.
        for (int wait = 0; wait < 100 && !service.get().listener.unsyncedLocations.isEmpty(); wait++) {
            Thread.sleep(100);
        }
        System.out.println("fixes still queued after the upload: "
                + service.get().listener.unsyncedLocations.size());

        alerts.openSettings("LOCATION");
        System.out.println("openSettings(LOCATION) started "
                + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        call("stopTracking", location::stopTracking);
        // Takes the stop request that stopTracking made and destroys the service.
        AndroidHost.stopRequestedService(service);
    }

    private static void call(String method, Consumer<Promise> call) {
        Promise promise = AndroidHost.call(call);
        System.out.println(method + " -> " + (promise.getError() != null
                ? "rejected: " + promise.getError() : "resolved: " + promise.getValue()));
    }
}
