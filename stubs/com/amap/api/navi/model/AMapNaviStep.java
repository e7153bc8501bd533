// Stand-in for the AMap navigation SDK's AMapNaviStep: one leg of a calculated route, its points
// and its length in metres.
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviStep {

	private final List<NaviLatLng> coords;
	private final int length;

	public AMapNaviStep(List<NaviLatLng> coords, int length) {
		this.coords = coords;
		this.length = length;
	}

	public List<NaviLatLng> getCoords() {
		return coords;
	}

	public int getLength() {
		return length;
	}
}
