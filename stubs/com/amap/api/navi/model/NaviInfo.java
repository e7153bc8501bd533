// Stand-in for the AMap navigation SDK's NaviInfo: how far the destination still is while
// navigating, in metres.
package com.amap.api.navi.model;

public class NaviInfo {

	private final int pathRetainDistance;

	public NaviInfo(int pathRetainDistance) {
		this.pathRetainDistance = pathRetainDistance;
	}

	public int getPathRetainDistance() {
		return pathRetainDistance;
	}
}
