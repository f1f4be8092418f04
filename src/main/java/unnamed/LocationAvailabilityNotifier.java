/*
 * Holds one LocationAvailability and delivers it to each callback that the listener holder
 * notifies.
 */
package unnamed;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;

/**
 * A {@link ListenerHolder.Notifier} that calls onLocationAvailability for a given {@link
 * LocationCallback}.
 */
public final class LocationAvailabilityNotifier implements ListenerHolder.Notifier {

  public final LocationAvailability locationAvailability;

  public LocationAvailabilityNotifier(
      LocationListenerHost host, LocationAvailability availability) {
    this.locationAvailability = availability;
  }

  /**
   * Every listener passed here must be a LocationCallback; any other object fails the cast with a
   * ClassCastException.
   */
  @Override
  public final void a(Object callback) {
    ((LocationCallback) callback).onLocationAvailability(this.locationAvailability);
  }
}
