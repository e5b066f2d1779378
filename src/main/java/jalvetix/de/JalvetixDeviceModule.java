package jalvetix.de;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class JalvetixDeviceModule extends ReactContextBaseJavaModule {

    /**
     * Registered under the JS name RMDeviceManager.
     */
    public JalvetixDeviceModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS finds the module by this exact string; JalvetixPackageTest and MainActivityTest
        // expect it.
        return "RMDeviceManager";
    }
}
