// Stand-in for the AMap navigation SDK's RouteOverLay: draws a calculated route on a map as a line
// with its start and end marked, and fits the camera to it.
package com.amap.api.navi.view;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.List;

public class RouteOverLay {

	private final AMap map;
	private AMapNaviPath path;

	public RouteOverLay(AMap map, AMapNaviPath path) {
		this.map = map;
		this.path = path;
	}

	public void setRouteInfo(AMapNaviPath path) {
		this.path = path;
	}

	public void addToMap() {
		if (path == null || path.getCoordList().isEmpty()) {
			return;
		}
		List<NaviLatLng> coords = path.getCoordList();
		PolylineOptions line = new PolylineOptions();
		for (NaviLatLng p : coords) {
			line.add(latLng(p));
		}
		map.addPolyline(line);
		// Start and end get default pins with titles, unlike the SDK overlay's own start and end
		// icons.
		map.addMarker(new MarkerOptions().position(latLng(coords.get(0))).title("起点"));
		map.addMarker(new MarkerOptions().position(latLng(coords.get(coords.size() - 1))).title("终点"));
	}

	public void zoomToSpan() {
		if (path == null) {
			return;
		}
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		for (NaviLatLng p : path.getCoordList()) {
			bounds.include(latLng(p));
		}
		// A path without points gives empty bounds, which the LatLngBounds stub says move no
		// camera.
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
	}

	private static LatLng latLng(NaviLatLng p) {
		return new LatLng(p.getLatitude(), p.getLongitude());
	}
}
