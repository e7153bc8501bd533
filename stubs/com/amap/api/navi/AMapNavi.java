// Stand-in for the AMap navigation SDK's AMapNavi. There is no road network here: a drive route is
// the straight legs start -> way points -> end (one step per leg, lengths by the great-circle
// distance of AMapUtils), whatever the strategy, so its length is a lower bound of the road
// distance. GPS navigation follows the location setting (see LocationManagerProxy): each fix
// reports the position and the straight distance left, and arrival comes within 30 m of a point.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AMapNavi {

	public static final int DrivingDefault = 0;
	public static final int DrivingShortDistance = 2;
	public static final int DrivingAvoidCongestion = 4;
	public static final int GPSNaviMode = 1;

	private static final int ARRIVAL_METRES = 30;
	private static AMapNavi instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapNaviListener listener;
	private AMapNaviPath path;
	/** The points still ahead while navigating: the way points left, then the end. */
	private final List<NaviLatLng> ahead = new ArrayList<NaviLatLng>();
	private int wayPointsPassed;
	private LocationManagerProxy locationProxy;

	private final AMapLocationListener naviLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (location != null && listener != null) {
				follow(new NaviLatLng(location.getLatitude(), location.getLongitude()));
			}
		}
	};

	private AMapNavi(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi(context);
		}
		return instance;
	}

	public void setAMapNaviListener(AMapNaviListener listener) {
		this.listener = listener;
	}

	/**
	 * Refused (false) without a start and an end; otherwise the route is reported by
	 * onCalculateRouteSuccess on the main thread. Only the first start and the last end are used.
	 */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
			int strategy) {
		if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
			return false;
		}
		List<NaviLatLng> points = new ArrayList<NaviLatLng>();
		points.add(from.get(0));
		if (wayPoints != null) {
			points.addAll(wayPoints);
		}
		points.add(to.get(to.size() - 1));
		List<AMapNaviStep> steps = new ArrayList<AMapNaviStep>();
		for (int i = 1; i < points.size(); i++) {
			steps.add(new AMapNaviStep(Arrays.asList(points.get(i - 1), points.get(i)),
					metres(points.get(i - 1), points.get(i))));
		}
		path = new AMapNaviPath(steps);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onCalculateRouteSuccess();
				}
			}
		});
		return true;
	}

	/** Null until a route is calculated. */
	public AMapNaviPath getNaviPath() {
		return path;
	}

	/** Refused (false) without a calculated route. */
	public boolean startNavi(int naviMode) {
		if (path == null) {
			return false;
		}
		// naviMode only goes to onStartNavi: every mode follows location fixes here, where the
		// SDK's emulator mode moves along the route by itself.
		stopNavi();
		List<NaviLatLng> coords = path.getCoordList();
		ahead.addAll(coords.subList(1, coords.size()));
		wayPointsPassed = 0;
		if (listener != null) {
			listener.onStartNavi(naviMode);
		}
		locationProxy = LocationManagerProxy.getInstance(context);
		locationProxy.requestLocationData(LocationProviderProxy.AMapNetwork, 1000, 0, naviLocationListener);
		return true;
	}

	public void stopNavi() {
		if (locationProxy != null) {
			locationProxy.destory();
			locationProxy = null;
		}
		ahead.clear();
	}

	/**
	 * No voice text (onGetNavigationText) and no route recalculation are ever reported here,
	 * unlike the SDK.
	 */
	private void follow(NaviLatLng position) {
		listener.onLocationChange(new AMapNaviLocation(position));
		while (ahead.size() > 1 && metres(position, ahead.get(0)) <= ARRIVAL_METRES) {
			ahead.remove(0);
			listener.onArrivedWayPoint(wayPointsPassed++);
		}
		if (ahead.isEmpty()) {
			return;
		}
		int left = metres(position, ahead.get(0));
		for (int i = 1; i < ahead.size(); i++) {
			left += metres(ahead.get(i - 1), ahead.get(i));
		}
		listener.onNaviInfoUpdate(new NaviInfo(left));
		listener.onNaviInfoUpdated(new AMapNaviInfo(left));
		if (ahead.size() == 1 && left <= ARRIVAL_METRES) {
			stopNavi();
			listener.onArriveDestination();
		}
	}

	private static int metres(NaviLatLng a, NaviLatLng b) {
		return Math.round(AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
				new LatLng(b.getLatitude(), b.getLongitude())));
	}
}
