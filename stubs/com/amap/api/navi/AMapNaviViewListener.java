// Stand-in for the AMap navigation SDK's AMapNaviViewListener: the buttons of the navigation view.
package com.amap.api.navi;

public interface AMapNaviViewListener {

	void onNaviSetting();

	void onNaviCancel();

	void onNaviMapMode(int mode);

	void onNaviTurnClick();

	void onNextRoadClick();

	void onScanViewButtonClick();

	void onLockMap(boolean isLock);
}
