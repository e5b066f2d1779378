package jalvetix.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Does the host's part that Robolectric leaves out: it runs the service that the app asked to
 * start, lists it as running, and destroys it when the app asks to stop it; and calls the modules
 * and gives fixes as the JS side and the device do.
 */
final class AndroidHost {

    static ReactApplicationContext reactContext() {
        // The context the host created for the app, so tests see the same modules and events that
        // MainActivity and the service use.
        return ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactApplicationContext();
    }

    /** Calls a module's method as JS does; the module has settled the promise when it returns. */
    static Promise call(Consumer<Promise> method) {
        Promise promise = new Promise();
        method.accept(promise);
        // Fails the test if the module returned without resolving or rejecting.
        assertTrue(promise.isSettled());
        return promise;
    }

    static ServiceController<LocationService> startRequestedService()
            throws InterruptedException {
        // Null when the app asked for no start, which then fails on getComponent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationService.class.getName(), intent.getComponent().getClassName());
        ServiceController<LocationService> service =
                Robolectric.buildService(LocationService.class, intent);
        // Android runs onCreate and onStartCommand one after the other on the main thread.
        service.get().onCreate();
        // Flags 0 and startId 1, as for a first, plain start with no redelivery.
        service.get().onStartCommand(intent, 0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = intent.getComponent();
        // Lists the service as running for code that asks ActivityManager which services run.
        setRunningServices(running);
        // Delivers the Play services client's answer to its connect(), which comes from another
        // thread; with it the service has asked for updates.
        for (int wait = 0; service.get().listener == null && wait < 1000; wait++) {
            // Gives up after about 10 s (1000 × 10 ms); the service is then returned without a
            // listener.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return service;
    }

    static void stopRequestedService(ServiceController<LocationService> service) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(LocationService.class.getName(), intent.getComponent().getClassName());
        // Runs onDestroy, as Android does after stopService.
        service.destroy();
        // Empties the running list, so the service no longer shows as running.
        setRunningServices();
    }

    private static void setRunningServices(ActivityManager.RunningServiceInfo... services) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Arrays.asList(services));
    }

    /** A fix as the device's GPS gives it. */
    static Location gpsFix(double longitude, double latitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        // Fixed values that eachFixReachesJsAsAnInfoEvent expects back in the info event.
        location.setAltitude(112.5);
        location.setSpeed(3.5f);
        location.setBearing(90f);
        location.setAccuracy(4f);
        // Epoch milliseconds; the info event gives whole seconds, e.g. 1700000000999 gives
        // 1700000000.
        location.setTime(time);
        // The providers deliver fixes at least 4 s apart.
        location.setElapsedRealtimeNanos(time * 1000000);
        return location;
    }
}
