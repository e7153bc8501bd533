/*
 * Starts turn-by-turn driving navigation from the device's current location to a coordinate passed
 * in the intent. onCreate reads the target and wires the AMapNaviView, then initGaode requests
 * location data. Each fix delivered to MyLocationListener rebuilds the start and end lists and
 * asks the shared AMapNavi instance for a driving route. The onCalculateRouteSuccess callback then
 * starts GPS guidance. The activity's lifecycle calls are forwarded to the navigation view, and
 * most navigation and view callbacks are left empty.
 */
package com.dalrator.sdk.ui.stage;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;

import java.util.ArrayList;

public class SimpleNaviActivity extends DalratorActivity implements AMapNaviListener, AMapNaviViewListener {
	private AMapNaviView mAmapAMapNaviView;
	Intent intent;
	public static final String naviEndLatKey = "naviEndLatKey";
	public static final String naviEndLonKey = "naviEndLonKey";
	/**
	 * lat and lon hold the latest fix. endLat and endLon come from the intent and default to 0.0
	 * when an extra is missing.
	 */
	Double lat = 0.0;
	Double lon = 0.0;
	Double endLat = 0.0;
	Double endLon = 0.0;
	/**
	 * Each list holds exactly one point. They are cleared and refilled on every fix, so a route is
	 * always requested for the newest location.
	 */
	private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
	private LocationManagerProxy mLocationManagerProxy;
	MyLocationListener locationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIndex.getResId("R.layout.activity_simplenavi"));
		initWindow();
		init(savedInstanceState);
		initGaode();
	}

	private void init(Bundle savedInstanceState) {
		mAmapAMapNaviView = (AMapNaviView) findViewById(ResourceIndex.getResId("R.id.simplenavimap"));
		// The saved bundle is handed to the view here, and onResume, onPause, onSaveInstanceState
		// and onDestroy forward to it too, because AMapNaviView needs the activity lifecycle.
		mAmapAMapNaviView.onCreate(savedInstanceState);
		mAmapAMapNaviView.setAMapNaviViewListener(this);
		intent = this.getIntent();
		endLat = intent.getDoubleExtra(naviEndLatKey, 0.0);
		endLon = intent.getDoubleExtra(naviEndLonKey, 0.0);
	}

	private void initGaode() {
		locationListener = new MyLocationListener();
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Location results go to locationListener, and GPS is enabled on the proxy as well. The
		// arguments are passed unchanged.
		mLocationManagerProxy.requestLocationData("lbs", -1, 15, locationListener);
		mLocationManagerProxy.setGpsEnable(true);
	}

	private void stopLocation() {
		if (mLocationManagerProxy != null) {
			// Updates are removed before the proxy is destroyed. Setting the field to null
			// afterwards makes a second call do nothing.
			mLocationManagerProxy.removeUpdates(locationListener);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAmapAMapNaviView.onDestroy();
		stopLocation();
		// AMapNavi.getInstance hands back a shared instance. Clearing its listener stops
		// navigation callbacks from reaching this destroyed activity.
		AMapNavi.getInstance(this).setAMapNaviListener(null);
	}

	@Override
	public void onPause() {
		super.onPause();
		mAmapAMapNaviView.onPause();
		// Guidance is stopped on pause. onResume only resumes the view and never calls startNavi
		// again.
		AMapNavi.getInstance(this).stopNavi();
	}

	@Override
	public void onResume() {
		super.onResume();
		mAmapAMapNaviView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mAmapAMapNaviView.onSaveInstanceState(outState);
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onGetNavigationText(int type, String text) {
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onArrivedWayPoint(int wayID) {
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
	}

	@Override
	public void onCalculateRouteSuccess() {
		// This is the second step of the chain begun in onLocationChanged: a route calculated
		// successfully immediately starts navigation in GPS mode.
		AMapNavi.getInstance(this).startNavi(AMapNavi.GPSNaviMode);
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo arg0) {
	}

	@Override
	public void onStartNavi(int arg0) {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onNaviCancel() {
		// When the user cancels navigation, the screen is closed.
		finish();
	}

	@Override
	public void onNaviSetting() {
	}

	@Override
	@Deprecated
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {
	}

	class MyLocationListener implements AMapLocationListener {
		@Override
		public void onLocationChanged(AMapLocation aLocation) {
			if (aLocation == null) {
				AyLog.d("高德定位", "location 为空");
			} else {
				// The city from each fix is written to PoiSearchActivity's static currentCityName
				// field, which is shared with that class.
				PoiSearchActivity.currentCityName = aLocation.getCity();// 城市信息
				lat = aLocation.getLatitude();
				lon = aLocation.getLongitude();
				NaviLatLng mStartPoint = new NaviLatLng(lat, lon);
				NaviLatLng mEndPoint = new NaviLatLng(endLat, endLon);
				mStartPoints.clear();
				mEndPoints.clear();
				mStartPoints.add(mStartPoint);
				mEndPoints.add(mEndPoint);
				// The listener must be registered before calculateDriveRoute. Otherwise
				// onCalculateRouteSuccess would never reach this activity and navigation would not
				// start.
				AMapNavi.getInstance(SimpleNaviActivity.this).setAMapNaviListener(
						SimpleNaviActivity.this);

				AMapNavi mapNavi = AMapNavi.getInstance(SimpleNaviActivity.this);
				boolean calculateDriveRoute = mapNavi.calculateDriveRoute(mStartPoints,
						mEndPoints, null, AMapNavi.DrivingDefault);
				// The boolean only reports whether the request was accepted, and a toast says so.
				// The route outcome arrives later through onCalculateRouteSuccess or
				// onCalculateRouteFailure.
				if (!calculateDriveRoute) {
					MousekeTools.showToast("路线计算失败,检查参数情况", SimpleNaviActivity.this);
				} else {
					MousekeTools.showToast("路线计算成功,开始导航", SimpleNaviActivity.this);
				}
			}
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	@Override
	public void onScanViewButtonClick() {
	}

	@Override
	public void onLockMap(boolean isLock) {
	}

	@Override
	public void onNaviTurnClick() {
	}

	@Override
	public void onNextRoadClick() {
	}

	@Override
	public void onNaviMapMode(int arg0) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	@Override
	public void onGpsOpenStatus(boolean arg0) {
	}
}
