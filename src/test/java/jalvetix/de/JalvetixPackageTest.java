package jalvetix.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JalvetixPackageTest {

    @Test
    public void givesTheFourModulesUnderTheirJsNamesAndNoViewManagers() {
        ReactApplicationContext context =
                new ReactApplicationContext(RuntimeEnvironment.getApplication());
        JalvetixPackage jalvetixPackage = new JalvetixPackage();

        List<String> names = new ArrayList<>();
        for (NativeModule module : jalvetixPackage.createNativeModules(context)) {
            names.add(module.getName());
        }

        // Order matters: the list must match createNativeModules' order exactly.
        assertEquals(Arrays.asList("RMDeviceManager", "RMAlertManager", "RMLocationManager",
                "RMNetworkManager"), names);
        assertTrue(jalvetixPackage.createViewManagers(context).isEmpty());
    }
}
