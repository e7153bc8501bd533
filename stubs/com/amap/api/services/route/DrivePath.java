// Stand-in for the AMap search SDK's DrivePath: one drive route, its points and its length in
// metres.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DrivePath {

	private final List<LatLonPoint> polyline;
	private final float distance;

	public DrivePath(List<LatLonPoint> polyline, float distance) {
		this.polyline = polyline;
		this.distance = distance;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}

	public float getDistance() {
		return distance;
	}
}
