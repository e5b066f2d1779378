/*
 * Hosts the React Native app: the activity loads the JS component registered as Jalvetix and uses
 * a delegate whose root view runs on the old renderer.
 */
package jalvetix.de;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;

public class MainActivity extends ReactActivity {

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new MainActivityDelegate(this, getMainComponentName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state keeps Android from restoring views or fragments
        // after a process restart, so the React tree starts fresh each time.
        super.onCreate(null);
    }

    @Override
    protected String getMainComponentName() {
        return "Jalvetix";
    }

    public static class MainActivityDelegate extends ReactActivityDelegate {
        public MainActivityDelegate(ReactActivity activity, String mainComponentName) {
            super(activity, mainComponentName);
        }

        @Override
        protected ReactRootView createRootView() {
            ReactRootView reactRootView = new ReactRootView(getContext());
            reactRootView.setIsFabric(false);
            return reactRootView;
        }
    }

}
