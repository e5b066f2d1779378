package jalvetix.de;

import android.location.Location;

/**
 * Carries one fix from LocationService's listener to EventBus subscribers such as
 * JalvetixLocationModule.
 */
public class LocationEvent {
    public final Location location;

    public LocationEvent(Location location) {
        this.location = location;
    }
}
