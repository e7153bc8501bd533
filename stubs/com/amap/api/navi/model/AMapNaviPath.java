// Stand-in for the AMap navigation SDK's AMapNaviPath: a calculated route as its steps.
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.List;

public class AMapNaviPath {

	private final List<AMapNaviStep> steps;

	public AMapNaviPath(List<AMapNaviStep> steps) {
		this.steps = steps;
	}

	public List<AMapNaviStep> getSteps() {
		return steps;
	}

	/** Every point of the route in order, each shared point once. */
	public List<NaviLatLng> getCoordList() {
		List<NaviLatLng> coords = new ArrayList<NaviLatLng>();
		for (AMapNaviStep step : steps) {
			for (NaviLatLng point : step.getCoords()) {
				if (coords.isEmpty() || coords.get(coords.size() - 1) != point) {
					coords.add(point);
				}
			}
		}
		return coords;
	}
}
