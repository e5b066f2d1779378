package jalvetix.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsAuthorizationNetworkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ReactApplicationContext context = AndroidHost.reactContext();

    @Test
    public void openSettingsPicksTheScreenAndStartsItFromTheCurrentActivityOrTheApp() {
        JalvetixAlertModule alerts = (JalvetixAlertModule) context.getNativeModule("RMAlertManager");
        ActivityController<MainActivity> activity =
                Robolectric.buildActivity(MainActivity.class).setup();

        alerts.openSettings("APPLICATION");
        Intent intent = shadowOf(activity.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.jalvetix.app.time2win", intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_DEFAULT));
        // Started from the resumed activity, so no new task flag is needed.
        assertEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        alerts.openSettings("LOCATION");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity.get()).getNextStartedActivity().getAction());
        // Any other name falls back to the main Settings screen.
        alerts.openSettings("SOUND");
        assertEquals(Settings.ACTION_SETTINGS,
                shadowOf(activity.get()).getNextStartedActivity().getAction());

        // Pausing clears the current activity, so the start goes through the application, which
        // Android allows only with FLAG_ACTIVITY_NEW_TASK.
        activity.pause();
        alerts.openSettings("LOCATION");
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, intent.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        JSApplicationIllegalArgumentException error = assertThrows(
                JSApplicationIllegalArgumentException.class, () -> alerts.openSettings(null));
        assertEquals("Could not open Settings", error.getMessage());
    }

    @Test
    public void isAuthorizedTellsWhetherGpsIsOn() {
        JalvetixLocationModule location =
                (JalvetixLocationModule) context.getNativeModule("RMLocationManager");
        LocationManager locationManager =
                (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (boolean gpsOn : new boolean[] {true, false}) {
            // isAuthorized follows only the GPS provider's enabled state.
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
            assertEquals(gpsOn, AndroidHost.call(location::isAuthorized).getValue());
        }
    }

    @Test
    public void restrictBackgroundStatusIsNamed() {
        JalvetixNetworkModule network =
                (JalvetixNetworkModule) context.getNativeModule("RMNetworkManager");
        ConnectivityManager connectivity =
                (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        String[] names = {"DISABLED", "WHITELISTED", "ENABLED"};
        // ConnectivityManager's RESTRICT_BACKGROUND_STATUS_DISABLED, WHITELISTED and ENABLED are
        // 1, 2 and 3, so status - 1 indexes names.
        for (int status = 1; status <= 3; status++) {
            shadowOf(connectivity).setRestrictBackgroundStatus(status);
            WritableMap result =
                    (WritableMap) AndroidHost.call(network::getRestrictBackgroundStatus).getValue();
            // The name comes back under the key backgroundData.
            assertEquals(names[status - 1], result.get("backgroundData"));
        }
    }
}
