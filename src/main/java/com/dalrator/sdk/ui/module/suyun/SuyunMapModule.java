/*
 * Shows the positions of the cargo owner and the transporter for one order as two markers on a
 * map, and keeps them current by polling. setAndStart builds the layout, creates the map fragment
 * holder and sets up a navigation button. After that, spotliveOnResume starts a TimerTask and
 * creates the map, and spotliveOnPause cancels the timer and the task. Each timer run posts
 * message 1 to handler, which starts a SuyunGetLocationTask; the task's success text reaches
 * setMarker, which parses both positions and redraws the markers. The hasZoom flag is shared by
 * setMarker and the route listener, so only the first drawing from either gets the zooming call.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.myapp.system.TimerManager;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.map.classes.AyGaodeMapView;
import com.dalrator.sdk.ui.module.map.classes.AyMapPoint;
import com.dalrator.sdk.ui.module.map.protocole.MapFunctionsInterface;
import com.dalrator.sdk.ui.module.map.protocole.SupportMapFragmentInterface;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

public class SuyunMapModule extends SpotliveModule {

	MapFunctionsInterface ayMap;

	LinearLayout mainLayout;

	public SuyunMapModule(Context context) {
		super(context);
	}

	/**
	 * Builds a fresh timer and task on every call, because spotliveOnPause cancels and drops both;
	 * each resume therefore gets new ones instead of reusing a cancelled task. The task only posts
	 * a message, so the location request starts on handler's thread, not on the timer's.
	 */
	private void initTimer() {
		dalratorTimer = new TimerManager();
		task = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
		dalratorTimer.scheduleRepeating(task, 0, 20 * 1000);
	}

	private TimerManager dalratorTimer;
	private TimerTask task;

	private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();

	private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();

	private ArrayList<NaviLatLng> mWayPoints = new ArrayList<NaviLatLng>();

	/**
	 * These are static, so every instance shares the same values; handler reads them again each
	 * time it builds a location request.
	 */
	public static String orderNumber, userId, transporterId;
	SuyunGetLocationTask getLocationTask;

	/**
	 * Parses the location JSON. A non-empty "transporter" object sets siji, and a non-empty "user"
	 * object sets user; a value of "" or "[]" keeps the previous position. A parse error returns
	 * before any marker is touched, so the map keeps its last markers. Otherwise the marker list
	 * and the map markers are cleared and rebuilt with exactly two points, user first and then
	 * siji.
	 */
	private void setMarker(String ret) {
		try {
			JSONObject lineArray = new JSONObject(ret);
			if (lineArray.has("transporter")) {
				String siji = lineArray.getString("transporter");
				if (!siji.equals("") && !"[]".equals(siji)) {
					JSONObject sijiObject = lineArray
							.getJSONObject("transporter");
					double latitude = sijiObject.getDouble("latitude");
					double longitude = sijiObject.getDouble("longitude");
					this.siji = new LatLng(latitude, longitude);
				}
			} else {
				// Without a "transporter" key, siji falls back to this fixed coordinate, so the
				// driver marker still has a position.
				this.siji = new LatLng(40.009237333598, 116.41815558828);
			}
			if (lineArray.has("user")) {
				String userString = lineArray.getString("user");
				if (!userString.equals("") && !"[]".equals(userString)) {
					JSONObject userObj = lineArray.getJSONObject("user");
					double latitude = userObj.getDouble("latitude");
					double longitude = userObj.getDouble("longitude");
					user = new LatLng(latitude, longitude);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		if (ayMapPoints == null) {
			ayMapPoints = new ArrayList<AyMapPoint>();
		} else {
			ayMapPoints.clear();
		}
		// ayMap must exist by now, which means spotliveOnResume has run initMap after setAndStart
		// created fragmentInterface.
		ayMap.clearMarkers();

		Bitmap userBD = AppHelper.loadScaledRawBitmap(context,
				ResourceIndex.getResId("R.drawable.suyun_map_chengke"), 0.75f);
		Bitmap sijiBD = AppHelper.loadScaledRawBitmap(context,
				ResourceIndex.getResId("R.drawable.suyun_map_siji"), 0.75f);
		// Unlike siji, user has no fallback value; it keeps the last position parsed from this or
		// an earlier response.
		AyMapPoint ayPoint = getMarker(user.latitude, user.longitude, userBD, "货主");
		AyMapPoint sijiPoint = getMarker(siji.latitude, siji.longitude, sijiBD,
				"车主");
		ayMapPoints.add(ayPoint);
		ayMapPoints.add(sijiPoint);
		// Only the first drawing passes true. The route listener also sets hasZoom, so whichever
		// draws first takes that single true call.
		if (!hasZoom) {
			ayMap.addAyMarker(ayMapPoints, true);
			hasZoom = true;
		} else {
			ayMap.addAyMarker(ayMapPoints, false);
		}
	}

	LatLonPoint start, end;
	/**
	 * Once true, it stays true for the module's lifetime, since nothing here resets it.
	 */
	boolean hasZoom = false;
	LatLng siji, user;

	/**
	 * Requests a default driving route for fromAndTo asynchronously. The result arrives in
	 * onRouteSearchListener, which draws the overlay with the start and end fields as its
	 * endpoints.
	 */
	private void test(RouteSearch.FromAndTo fromAndTo) {
		RouteSearch mSearch = new RouteSearch(context);
		mSearch.setRouteSearchListener(onRouteSearchListener);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
				fromAndTo, RouteSearch.DrivingDefault, null, null, "");
		mSearch.calculateDriveRouteAsyn(query);
	}

	RouteSearch.OnRouteSearchListener onRouteSearchListener = new RouteSearch.OnRouteSearchListener() {
		public void onBusRouteSearched(BusRouteResult result, int errorCode) {
		}

		public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
		}

		// Draws only the first returned path, with through-point icons hidden; if no paths come
		// back, the map is left as it was. Clearing the map here also removes the markers placed
		// by setMarker until the next poll redraws them.
		public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
			List<DrivePath> paths = result.getPaths();
			if (paths != null && paths.size() > 0) {
				ayMap.getAMap().clear();// 清理地图上的所有覆盖物
				DrivePath drivePath = paths.get(0);
				DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
						context, ayMap.getAMap(), drivePath, start, end);

				drivingRouteOverlay.setThroughPointIconVisibility(false);

				drivingRouteOverlay.addToMap();
				if (!hasZoom) {
					drivingRouteOverlay.zoomToSpan();
					hasZoom = true;
				}
			}
		}
	};

	/**
	 * Must run before initMap, because it creates fragmentInterface; without it, initMap returns
	 * early and ayMap stays null.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResId("R.layout.aymap_module"), null);
		currentLayout.addView(mainLayout, params);
		fragmentInterface = new AyGaodeMapView(ResourceIndex.getResId("R.id.event_ayMap"),
				(FragmentActivity) context, this);
	}

	SupportMapFragmentInterface fragmentInterface;

	/**
	 * Fetches and initializes the map only once; later resumes go through ayMap.onResume instead.
	 */
	private void initMap() {
		if (fragmentInterface == null) {
			return;
		}
		if (ayMap == null) {
			ayMap = fragmentInterface.getAyMap();
			ayMap.initAyMap();
		}
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		// Checking both references means a pause without a prior resume, or a second pause, leaves
		// the timer alone.
		if (dalratorTimer != null && task != null) {
			dalratorTimer.cancel();
			dalratorTimer = null;
			task.cancel();
			task = null;
		}
		if (ayMap != null) {
			ayMap.onPause();
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		initTimer();
		if (ayMap != null) {
			ayMap.onResume();
		} else {
			initMap();
		}
	}

	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that builds the
	 * module. Each message 1 starts a new location request with the current static order fields.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				getLocationTask = new SuyunGetLocationTask(context,
						orderNumber, userId, transporterId);
				getLocationTask.hideDialog(true);
				getLocationTask
						.setLocationInterface(new SuyunGetLocationTask.LocationInterface() {

							@Override
							public void onGetLocationSuccess(String ret) {
								try {
									setMarker(ret);
								} catch (Exception e) {
								}

							}

							@Override
							public void onGetLocationFailed() {
							}
						});
				getLocationTask.execute();
			}
		};
	};
	/**
	 * Reused across refreshes: once it exists, setMarker clears it rather than allocating a new
	 * list.
	 */
	List<AyMapPoint> ayMapPoints = new ArrayList<AyMapPoint>();

	private AyMapPoint getMarker(double llt, double lgt, Bitmap bd, String title) {
		AyMapPoint ayMapPoint = new AyMapPoint();
		ayMapPoint.setLat(llt);
		ayMapPoint.setLon(lgt);
		ayMapPoint.setBd(bd);
		ayMapPoint.setTitle(title);
		return ayMapPoint;
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		if (ayMap != null) {
			ayMap.clearAyMap();
		}
	}

	/**
	 * Turns the title's right button into navigation toward siji. A click does nothing while
	 * AvoidDoubleClick blocks it, or before any transporter position is known.
	 */
	protected void editRightBtn2Navi() {
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText("导航");
		title_right_btn.setTranBgBtn(context);
		title_right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if (siji == null) {
					return;
				}
				MapNaviTools.startNavi(context, siji.latitude, siji.longitude);
			}
		});

	}

	/**
	 * Where SuyunServiceOrderDetailsModule.isSiji() is true, the title names the cargo owner's
	 * position; otherwise it names the vehicle owner's. The map itself is created later, in
	 * spotliveOnResume.
	 */
	@Override
	public void setAndStart(AyTransaction trans) {
		if (SuyunServiceOrderDetailsModule.isSiji()) {
			setTitle("货主位置");
		} else {
			setTitle("车主位置");
		}
		initMainLayout();
		editRightBtn2Navi();
	}

}
