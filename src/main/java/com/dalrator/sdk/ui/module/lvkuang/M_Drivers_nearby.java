/*
 * Map screen that shows drivers near the user's last known position. setAndStart builds the layout
 * and map, seeds lat/lon from the engine's last GPS fix and requests drivers (radius 50000, page
 * 1). The request repeats whenever a broadcast carries "notifyKey_updateLocation". The parsed
 * response is kept in nearBy and drawn in updateChildUiByHandler as markers plus a count. The map
 * object is created lazily and follows the module's pause, resume and recycle calls.
 */
package com.dalrator.sdk.ui.module.lvkuang;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lvkuang.entity.LvkuangNearBy;
import com.dalrator.sdk.ui.module.map.classes.AyGaodeMapView;
import com.dalrator.sdk.ui.module.map.classes.AyMapPoint;
import com.dalrator.sdk.ui.module.map.protocole.MapFunctionsInterface;
import com.dalrator.sdk.ui.module.map.protocole.SupportMapFragmentInterface;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_DriverNearBy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class M_Drivers_nearby extends SpotliveModule {

	SupportMapFragmentInterface fragmentInterface;
	MapFunctionsInterface ayMap;
	LvkuangNearBy nearBy;
	TextView nbRowsText;
	public M_Drivers_nearby(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		syncDate(false);
		super.setAndStart(ayTransaction);
		initMain();
		initLocation();
		getDriversNearBy(true);
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (ayMap != null)
			ayMap.onPause();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (ayMap != null)
			ayMap.onResume();
		else
			initMap();
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		if (ayMap != null)
			ayMap.clearAyMap();
		System.gc();
	}

	@Override
	public void getBroadCastMessage(Object msg) {
		super.getBroadCastMessage(msg);
		// Assumes every broadcast message is a JSONObject; any other type throws
		// ClassCastException.
		if (((JSONObject) msg).has("notifyKey_updateLocation")) {
			getDriversNearBy(true);
		}
	}

	/**
	 * 0,0 stands for an unknown position; both methods below fill these only while both are zero,
	 * so once set, neither method reassigns them.
	 */
	double lat = 0d, lon = 0d;

	/**
	 * A missing fix or unparsable value is swallowed and leaves the zeros; if only the longitude
	 * fails, lat is kept and lon stays 0.
	 */
	private void initLocation() {
		if (lat == 0 && lon == 0) {
			try {
				lat = Double.parseDouble(SpotLiveEngine.instance
						.readLastGpsLocation().getLatitude());
				lon = Double.parseDouble(SpotLiveEngine.instance
						.readLastGpsLocation().getLongitude());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Creates the map at most once, and only after initMain has made fragmentInterface;
	 * spotliveOnResume retries while ayMap is still null. Once the map loads, it shows the user's
	 * own marker.
	 */
	private void initMap() {
		if (fragmentInterface != null && ayMap == null) {
			ayMap = fragmentInterface.getAyMap();
			ayMap.initAyMap();
			ayMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {

				@Override
				public void onMapLoaded() {
					dingwei();
				}

			});
		}
	}

	/**
	 * Replaces all markers with a single own-position marker.
	 */
	private void dingwei() {
		initLocation();
		List<AyMapPoint> points = new ArrayList<AyMapPoint>();
		AyMapPoint p = new AyMapPoint();
		p.mySelfPoint = true;
		p.setShowDetails("1");
		p.setLat(lat);
		p.setLon(lon);
		p.setTitle("当前位置");
		p.setBd(null);
		points.add(p);
		ayMap.clearMarkers();
		ayMap.addAyMarker(points);
	}

	private void initMain() {
		LinearLayout mainView = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.lvkuang_nearby"), null);
		currentLayout.addView(mainView, params);
		fragmentInterface = new AyGaodeMapView(
				ResourceIndex.getResourceId("R.id.lvkuang_nearby_ayMap"),
				(FragmentActivity) context, this);

		nbRowsText = (TextView) findViewById(mainView,
				ResourceIndex.getResourceId("R.id.lvkuang_nearby_count"));

		initMap();
	}

	private void getDriversNearBy(boolean hideDialog) {
		// Tries the last GPS fix again, and sends no request while the position is still 0,0.
		if (lat == 0 && lon == 0) {
			try {
				lat = Double.parseDouble(SpotLiveEngine.instance
						.readLastGpsLocation().getLatitude());
				lon = Double.parseDouble(SpotLiveEngine.instance
						.readLastGpsLocation().getLongitude());
			} catch (Exception e) {
			}
		}
		if (lat == 0 && lon == 0)
			return;
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.hideDialog(hideDialog);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("latitude", lat);
			jsonObject.put("longitude", lon);
			jsonObject.put("radius",
					50000);
			jsonObject.put("page", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.setRequestUrl(ServerConfig.cloudWhereAreYouUrl, jsonObject);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				// Parses the response and asks for a UI refresh; onFailed does nothing, so the
				// previous nearBy and markers stay.
				nearBy = LvkuangNearBy.getLvkuangNearBy(result);
				sentUpdateMainUiMessage();
			}

			@Override
			public void onFailed(String result) {

			}
		});
		task.executeFirst(taskTag);
	}

	/**
	 * Uses ayMap without a null check, so the map must exist before a response is drawn; the count
	 * excludes the own-position marker.
	 */
	@Override
	protected void updateChildUiByHandler() {
		super.updateChildUiByHandler();

		if (nearBy != null) {
			ayMap.clearMarkers();
			ayMap.addAyMarker(initAyMapPoints(nearBy.driverNearBies));

			nbRowsText.setText(String.valueOf(nearBy.driverNearBies.size()));
		}
	}

	/**
	 * The own marker comes first, then one per driver titled with getShowName(false); for three
	 * drivers this returns four points while the count text shows "3".
	 */
	private List<AyMapPoint> initAyMapPoints(List<WLSJ_DriverNearBy> datas) {
		initLocation();
		List<AyMapPoint> points = new ArrayList<AyMapPoint>();
		AyMapPoint myP = new AyMapPoint();
		myP.mySelfPoint = true;
		myP.setShowDetails("1");
		myP.setLat(lat);
		myP.setLon(lon);
		myP.setTitle("当前位置");
		myP.setBd(null);
		points.add(myP);

		for (int i = 0; i < datas.size(); i++) {
			AyMapPoint p = new AyMapPoint();
			WLSJ_DriverNearBy nearby = datas.get(i);
			p.setShowDetails("1");
			p.setLat(nearby.lat);
			p.setLon(nearby.lon);
			p.setTitle(nearby.user.getShowName(false));
			p.setBd(null);
			points.add(p);
		}
		return points;
	}

}
