package jalvetix.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {

    private ReactApplicationContext context;
    private JalvetixLocationModule module;
    private ShadowLocationManager locationManager;

    @Before
    public void setUp() {
        // The flag is static: each test starts as a fresh process would.
        LocationService.useAndroidLocation = false;
        // The module the host created, the one the app itself calls.
        context = AndroidHost.reactContext();
        module = (JalvetixLocationModule) context.getNativeModule("RMLocationManager");
        locationManager = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void startAndStopTrackingRunTheServiceAndAlwaysSettle() throws Exception {
        AndroidHost.call(module::startTracking);
        ServiceController<LocationService> service = AndroidHost.startRequestedService();
        assertEquals(true, AndroidHost.call(module::isTracking).getValue());

        // A second start while the service runs must not ask Android to start it again.
        AndroidHost.call(module::startTracking);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        AndroidHost.call(module::stopTracking);
        AndroidHost.stopRequestedService(service);
        assertEquals(false, AndroidHost.call(module::isTracking).getValue());

        // Stopping when nothing runs still settles the promise but asks for no stop.
        AndroidHost.call(module::stopTracking);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }

    @Test
    public void serviceFallsBackToLocationManagerInTheForegroundAndRemovesItsUpdates()
            throws Exception {
        AndroidHost.call(module::startTracking);
        ServiceController<LocationService> controller = AndroidHost.startRequestedService();
        LocationService service = controller.get();
        // A second startService reaches the running service as another start command.
        controller.startCommand(0, 2);

        // The second start command set this static flag, which setUp resets for the next test.
        assertTrue(LocationService.useAndroidLocation);
        // Exactly one registration per provider: the service's own listener on both GPS and
        // network.
        assertEquals(Collections.singletonList(service.listener),
                locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER));
        assertEquals(Collections.singletonList(service.listener),
                locationManager.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Jalvetix", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Live tracking active",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent)
                .getSavedIntent().getComponent().getClassName());

        AndroidHost.call(module::stopTracking);
        AndroidHost.stopRequestedService(controller);
        // No listener may stay on any provider after the service is destroyed.
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void eachFixReachesJsAsAnInfoEvent() throws Exception {
        AndroidHost.call(module::startTracking);
        ServiceController<LocationService> service = AndroidHost.startRequestedService();

        locationManager.simulateLocation(AndroidHost.gpsFix(8.68, 50.11, 1700000000999L));
        shadowOf(Looper.getMainLooper()).idle();

        Map.Entry<String, Object> event = context.getJSModule(
                DeviceEventManagerModule.RCTDeviceEventEmitter.class).events.get(0);
        // The event name is the module's JS name followed by :info.
        assertEquals("RMLocationManager:info", event.getKey());
        WritableMap info = (WritableMap) event.getValue();
        assertEquals(8.68, (double) info.get("longitude"), 0);
        assertEquals(50.11, (double) info.get("latitude"), 0);
        assertEquals(3.5, (double) info.get("speed"), 0);
        assertEquals(112.5, (double) info.get("altitude"), 0);
        assertEquals(90, (double) info.get("bearing"), 0);
        // Whole seconds: the 999 ms of 1700000000999 are dropped.
        assertEquals(1700000000, (double) info.get("time"), 0);
        assertEquals(4, (double) info.get("accuracy"), 0);
        assertEquals("TRACKING", info.get("trackingStatus"));

        // After a reload of the script, a new context and module find the service running.
        ReactApplicationContext reloaded = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // The service already runs, so this starts nothing; the one event in the new context shows
        // fixes now reach it.
        AndroidHost.call(new JalvetixLocationModule(reloaded)::startTracking);
        // Ten seconds after the first fix.
        locationManager.simulateLocation(AndroidHost.gpsFix(8.69, 50.12, 1700000010999L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reloaded.getJSModule(
                DeviceEventManagerModule.RCTDeviceEventEmitter.class).events.size());

        AndroidHost.call(module::stopTracking);
        AndroidHost.stopRequestedService(service);
    }

    @Test
    public void uploadsQueuedFixesAndKeepsThemOnlyWhenTheServerFails() throws Exception {
        // Request bodies in the order the server received them.
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        // The server's answers, in order: the first send fails, the second is taken, the next
        // batch is refused.
        BlockingQueue<Integer> answers = new LinkedBlockingQueue<>(Arrays.asList(500, 201, 422));
        // Port 0 takes a free port; backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/points", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Each request takes the next answer; the test expects exactly three requests.
            exchange.sendResponseHeaders(answers.remove(), -1);
            exchange.close();
        });
        server.start();
        try {
            // Set before startTracking, since the first send already carries them.
            module.setEndpoint("http://127.0.0.1:" + server.getAddress().getPort() + "/points");
            module.setAppId("app-7");
            AndroidHost.call(module::startTracking);
            ServiceController<LocationService> service = AndroidHost.startRequestedService();

            locationManager.simulateLocation(AndroidHost.gpsFix(8.68, 50.11, 1700000000123L));
            shadowOf(Looper.getMainLooper()).idle();
            // Waits up to 10 s, as the upload runs off the main thread; a null poll fails inside
            // JSONObject.
            JSONObject body = new JSONObject(bodies.poll(10, TimeUnit.SECONDS));
            assertEquals("app-7", body.getString("appId"));
            JSONObject point = body.getJSONArray("points").getJSONObject(0);
            assertEquals(8.68, point.getDouble("lng"), 0);
            assertEquals(50.11, point.getDouble("lat"), 0);
            assertEquals(112.5, point.getDouble("elevation"), 0);
            // Whole seconds only: the 123 ms of 1700000000123 are dropped, so the time ends in
            // .000Z.
            assertEquals("2023-11-14T22:13:20.000Z", point.getString("time"));

            // 500 keeps the fix, and it goes out again; 201 takes it off the queue.
            assertEquals(body.toString(), new JSONObject(bodies.poll(10, TimeUnit.SECONDS)).toString());
            // Nothing more is sent once the 201 has emptied the queue.
            assertNull(bodies.poll(1, TimeUnit.SECONDS));
            assertTrue(service.get().listener.unsyncedLocations.isEmpty());

            // 422 drops the batch.
            locationManager.simulateLocation(AndroidHost.gpsFix(8.69, 50.12, 1700000010123L));
            shadowOf(Looper.getMainLooper()).idle();
            // Only the new fix is in the batch; the first left the queue with the 201.
            assertEquals(1, new JSONObject(bodies.poll(10, TimeUnit.SECONDS))
                    .getJSONArray("points").length());
            // No resend after 422, unlike after 500.
            assertNull(bodies.poll(1, TimeUnit.SECONDS));
            assertTrue(service.get().listener.unsyncedLocations.isEmpty());

            AndroidHost.call(module::stopTracking);
            AndroidHost.stopRequestedService(service);
        } finally {
            // Stops the server even when an assertion fails, freeing its port.
            server.stop(0);
        }
    }
}
