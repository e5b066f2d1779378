package jalvetix.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsTheJsComponentWithFabricOffThroughTheApplicationsHost() {
        // setup runs create, start and resume, so the activity is current when the context is
        // checked.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        ReactRootView rootView = (ReactRootView) content.getChildAt(0);
        assertEquals("Jalvetix", rootView.getJSModuleName());
        // The root view must be child 0 of the content view, with Fabric off.
        assertFalse(rootView.isFabric());

        ReactApplicationContext context = ((MainApplication) activity.getApplication())
                .getReactNativeHost().getReactApplicationContext();
        // The application's host context, whose current activity is the resumed MainActivity.
        assertSame(activity, context.getCurrentActivity());
        assertTrue(context.getNativeModule("RMDeviceManager") instanceof JalvetixDeviceModule);
        assertTrue(context.getNativeModule("RMAlertManager") instanceof JalvetixAlertModule);
        assertTrue(context.getNativeModule("RMLocationManager") instanceof JalvetixLocationModule);
        assertTrue(context.getNativeModule("RMNetworkManager") instanceof JalvetixNetworkModule);
    }
}
