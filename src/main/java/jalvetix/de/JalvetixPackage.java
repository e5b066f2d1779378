/*
 * Registers the app's four native modules with React Native and no view managers; JavaScript finds
 * each module by the name its getName returns, not by its class name.
 */
package jalvetix.de;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JalvetixPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {
        // A fresh list is built on each call, so each React context gets its own module instances.
        List<NativeModule> modules = new ArrayList<NativeModule>();
        modules.add(new JalvetixDeviceModule(context));
        modules.add(new JalvetixAlertModule(context));
        modules.add(new JalvetixLocationModule(context));
        modules.add(new JalvetixNetworkModule(context));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext context) {
        return Collections.emptyList();
    }
}
