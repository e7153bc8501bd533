/*
 * Tracks the device position through a MapLocationManager that keeps running. Each fix is stored
 * in preferences and in two GpsLocation fields, and a location update is broadcast to the app's
 * listeners. gpsLocation holds the coordinates as reported, while currentLocation holds them
 * converted by AMapUtil.transformFromGCJToWGS unless the static background coordinates override
 * it. For some app variants each fix is also sent to the server and to the merchant module, with
 * the first fix sent after a delay. Coordinates saved in a previous run seed both fields at
 * construction.
 */
package com.dalrator.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.dalrator.apps.main.AppFlags;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.broadcast.ListenerManager;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AMapUtil;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.module.miaomu.MMReleaseMerchantsModule;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.PoiSearchActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DalratorGpsAdapter {
	private static final String TAG = DalratorGpsAdapter.class.getSimpleName();
	/**
	 * Last converted fix. A latitude of 0 means there has been no fix since construction or
	 * resetLocation, which makes the next fix count as the first.
	 */
	private double lastLon;
	private double lastLat;
	public GpsLocation currentLocation = new GpsLocation();
	public GpsLocation gpsLocation = new GpsLocation();
	/**
	 * Static override for currentLocation, used only when both values are above zero.
	 */
	public static double backgroundLon = 0;
	public static double backgroundLat = 0;
	private int maxDistance = 10;
	MapLocationManager myLocationManager;

	public DalratorGpsAdapter(Context c) {
		lastLat = 0;
		lastLon = 0;

		currentLocation.setLatitude("0");
		currentLocation.setLongitude("0");
		gpsLocation.setLatitude("0");
		gpsLocation.setLongitude("0");

		initGps(c);
	}

	/**
	 * Both saved strings must be present, otherwise the fields keep "0". The saved values are the
	 * unconverted ones written by saveGps.
	 */
	private void initGps(Context context) {
		PreferenceUtil.init(context);
		String latitude = PreferenceUtil.getString("gps_lat", "");
		String longitude = PreferenceUtil.getString("gps_lon", "");

		if ("".equals(latitude) || "".equals(longitude)) {
			return;
		}

		currentLocation.setLatitude(latitude);
		currentLocation.setLongitude(longitude);
		gpsLocation.setLatitude(latitude);
		gpsLocation.setLongitude(longitude);
	}

	private void postLocation(double latitude, double longitude) {
		// Posts only when a login credential exists and the current app is one of four variants.
		// An app that passes only currentAppIsMiaomu still gets its merchants updated in
		// runGpsAdapter, but nothing is posted here.
		if (DalratorLoginAdapter.dalrator_credential_value == null)
			return;
		if (!(CurrentApp.currentAppIsShunfengche() || CurrentApp.cAisLvkuang() || CurrentApp.cAisLvkuangcz() || CurrentApp
				.currentAppIsWuliushijie())) {
			return;
		}
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(
				ActivityStack.peek());
		JSONObject json = new JSONObject();
		try {
			json.put("ssid", DalratorLoginAdapter.dalrator_credential_value);
			json.put("latitude", latitude);
			json.put("longitude", longitude);
			json.put("appkey", SpotLiveEngine.SecretKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		task.setRequestUrl(ServerConfig.registerMapUrl, json);
		task.hideDialog(true);
		task.execute();
	}

	private void runGpsTracker(Context context) {
		runGpsAdapter(context);
	}

	private void saveGps(Context context, double latitude, double longitude) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("gps_lat", String.valueOf(latitude));
		PreferenceUtil.commitString("gps_lon", String.valueOf(longitude));

	}

	public void mountAdapter(Activity mActivity) {
		runGpsTracker(mActivity);
	}

	public void resetLocation() {
		lastLat = 0;
		lastLon = 0;
	}

	public void runGpsAdapter(final Context context) {

		// Each call builds a new manager and keeps only the latest one in the field, which is the
		// one stopUpdateGps stops.
		myLocationManager = new MapLocationManager(context);
		myLocationManager
				.startAndRunAlways(new MapLocationManager.PositioningListener() {
					@Override
					public void onPositionSuccess(AMapLocation loc) {

						PoiSearchActivity.currentCityName = loc.getCity();
						PoiSearchActivity.currentProvinceName = loc.getProvince();

						double latitude = loc.getLatitude();
						double longitude = loc.getLongitude();

						saveGps(context, latitude, longitude);

						LatLng latlng = new LatLng(latitude, longitude);

						gpsLocation.setLatitude("" + latlng.latitude);
						gpsLocation.setLongitude("" + latlng.longitude);
						final LatLng wgsLatlng = AMapUtil.transformFromGCJToWGS(latlng);

						if (backgroundLat > 0 && backgroundLon > 0) {
							currentLocation.setLatitude("" + backgroundLat);
							currentLocation.setLongitude("" + backgroundLon);
						} else {
							currentLocation.setLatitude("" + wgsLatlng.latitude);
							currentLocation.setLongitude("" + wgsLatlng.longitude);
						}

						/**
						 * 发出 更新位置 的广播，可能有些地方需要根据位置进行相应处理
						 */
						JSONObject ms = new JSONObject();
						try {
							ms.put("notifyKey_updateLocation", true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The broadcast carries no coordinates, only the key
						// notifyKey_updateLocation set to true.
						ListenerManager.getInstance().sendBroadCast(ms);

						if (CurrentApp.currentAppIsShunfengche() || CurrentApp
								.currentAppIsWuliushijie() || CurrentApp.cAisLvkuang() || CurrentApp.cAisLvkuangcz() || CurrentApp.currentAppIsMiaomu()) {
							// On the first fix the values are stored and, if
							// AppFlags.locationSyncEnabled is set, sent 10000 ms later through a
							// Handler on the calling thread's looper. Every later fix is sent at
							// once. After resetLocation, the next fix waits the 10 seconds again.
							if (lastLat - 0 == 0) {
								lastLat = wgsLatlng.latitude;
								lastLon = wgsLatlng.longitude;
								if (AppFlags.locationSyncEnabled) {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											postLocation(wgsLatlng.latitude, wgsLatlng.longitude);
											// The argument order here is longitude, then latitude.
											MMReleaseMerchantsModule.updateMyMerchantsLocation(context, wgsLatlng.longitude, wgsLatlng.latitude);
										}
									}, 10000);
								}
							} else {
								lastLat = wgsLatlng.latitude;
								lastLon = wgsLatlng.longitude;
								postLocation(lastLat, lastLon);
								MMReleaseMerchantsModule.updateMyMerchantsLocation(context, lastLon, lastLat);
							}
						}
					}

					@Override
					public void onPositionFailed() {
					}
				});
	}

	public void stopUpdateGps() {
		// Does nothing if runGpsAdapter was never called.
		if(myLocationManager != null) {
			myLocationManager.stop();
			AyLog.d(TAG, "停止刷新GPS");
		}
	}
}
