// Stand-in for the AMap navigation SDK's AMapNaviInfo (the older form of NaviInfo): how far the
// destination still is while navigating, in metres.
package com.amap.api.navi.model;

public class AMapNaviInfo {

	private final int pathRemainDistance;

	public AMapNaviInfo(int pathRemainDistance) {
		this.pathRemainDistance = pathRemainDistance;
	}

	public int getPathRemainDistance() {
		return pathRemainDistance;
	}
}
