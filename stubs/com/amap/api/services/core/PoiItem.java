// Stand-in for the AMap search SDK's PoiItem: a named place at a point.
package com.amap.api.services.core;

public class PoiItem {

	private final LatLonPoint point;
	private final String title;

	public PoiItem(LatLonPoint point, String title) {
		this.point = point;
		this.title = title;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}
}
