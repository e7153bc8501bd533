// Stand-in for the AMap navigation SDK's AMapNaviLocation: where the device is while navigating.
package com.amap.api.navi.model;

public class AMapNaviLocation {

	private final NaviLatLng coord;

	public AMapNaviLocation(NaviLatLng coord) {
		this.coord = coord;
	}

	public NaviLatLng getCoord() {
		return coord;
	}
}
