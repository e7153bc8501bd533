// Stand-in for the AMap location SDK's AMapLocationListener: receives fixes, or null when no fix
// could be had.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);

	/** A plain Android fix reaches the listener only when it is an AMapLocation. */
	@Override
	default void onLocationChanged(Location location) {
		if (location instanceof AMapLocation) {
			onLocationChanged((AMapLocation) location);
		}
	}
}
