// Stand-in for the AMap SDK's CameraUpdate: one change of a map's camera (made by
// CameraUpdateFactory, applied by AMap.moveCamera).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {

	/** Each is null (or NaN) when this update leaves that part of the camera as it is. */
	final LatLng target;
	final float zoom;
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
