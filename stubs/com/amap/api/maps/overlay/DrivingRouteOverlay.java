// Stand-in for the AMap SDK's DrivingRouteOverlay: draws a drive route on a map as a line with its
// start and end (and, when visible, its through points) marked, and fits the camera to it.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.List;

public class DrivingRouteOverlay {

	private final AMap map;
	private final DrivePath path;
	private final LatLonPoint start;
	private final LatLonPoint end;
	private boolean throughPointsVisible = true;

	public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint end) {
		this.map = map;
		this.path = path;
		this.start = start;
		this.end = end;
	}

	public void setThroughPointIconVisibility(boolean visible) {
		throughPointsVisible = visible;
	}

	public void addToMap() {
		List<LatLonPoint> points = path.getPolyline();
		PolylineOptions line = new PolylineOptions();
		for (LatLonPoint p : points) {
			line.add(latLng(p));
		}
		map.addPolyline(line);
		if (start != null) {
			// Start and end get default pins with titles, where the SDK overlay draws its own
			// start and end icons.
			map.addMarker(new MarkerOptions().position(latLng(start)).title("起点"));
		}
		if (end != null) {
			map.addMarker(new MarkerOptions().position(latLng(end)).title("终点"));
		}
		if (throughPointsVisible) {
			// Through markers go on the polyline's inner vertices, which the RouteSearch stub
			// makes exactly the passed-by points.
			for (int i = 1; i < points.size() - 1; i++) {
				map.addMarker(new MarkerOptions().position(latLng(points.get(i))));
			}
		}
	}

	public void zoomToSpan() {
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		for (LatLonPoint p : path.getPolyline()) {
			bounds.include(latLng(p));
		}
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
	}

	private static LatLng latLng(LatLonPoint p) {
		return new LatLng(p.getLatitude(), p.getLongitude());
	}
}
