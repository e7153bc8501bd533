// Stand-in for the AMap location SDK's LocationManagerProxy. The device here is a setting: the
// app's preferences file "amap_location" with "latitude" and "longitude" (and, if known,
// "province", "city", "district", "road"). requestLocationData reads it on the main thread, once
// (minTime -1) or every minTime ms, and hands each fix to the listener; with no position set the
// listener gets null. Each getInstance call gives its own proxy, so destory ends only its requests.
package com.amap.api.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	public static final String PREFERENCES = "amap_location";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Runnable> requests = new HashMap<AMapLocationListener, Runnable>();
	private boolean gpsEnabled;

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * minTime -1 gives one fix; otherwise a fix every minTime ms, passed on when it is the first,
	 * when the position appeared or went away, or when it moved at least minDistance metres.
	 */
	public void requestLocationData(final String provider, final long minTime, final float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		Runnable request = new Runnable() {
			private boolean first = true;
			private AMapLocation last;

			@Override
			public void run() {
				AMapLocation fix = readLocation(gpsEnabled ? LocationManager.GPS_PROVIDER : provider);
				boolean changed = first || (fix == null) != (last == null)
						|| (fix != null && fix.distanceTo(last) >= minDistance);
				first = false;
				if (changed) {
					last = fix;
					listener.onLocationChanged(fix);
				}
				if (minTime >= 0 && requests.get(listener) == this) {
					handler.postDelayed(this, Math.max(minTime, 1000));
				} else {
					requests.remove(listener);
				}
			}
		};
		requests.put(listener, request);
		handler.post(request);
	}

	/** Fixes from GPS carry the provider "gps" rather than the one asked for. */
	public void setGpsEnable(boolean enable) {
		gpsEnabled = enable;
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable request = requests.remove(listener);
		if (request != null) {
			handler.removeCallbacks(request);
		}
	}

	public void destory() {
		for (Runnable request : requests.values()) {
			handler.removeCallbacks(request);
		}
		requests.clear();
	}

	private AMapLocation readLocation(String provider) {
		// Fixes here come from the preferences file, not the device's location services as in the
		// SDK, so accuracy, speed and bearing are never set.
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		Double latitude = number(settings, "latitude");
		Double longitude = number(settings, "longitude");
		if (latitude == null || longitude == null) {
			return null;
		}
		AMapLocation fix = new AMapLocation(provider);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		fix.setProvince(text(settings, "province"));
		fix.setCity(text(settings, "city"));
		fix.setDistrict(text(settings, "district"));
		fix.setRoad(text(settings, "road"));
		return fix;
	}

	/** A number stored as text, float or int; null when absent or unreadable. */
	private static Double number(SharedPreferences settings, String key) {
		Object value = settings.getAll().get(key);
		if (value instanceof Float || value instanceof Integer) {
			return ((Number) value).doubleValue();
		}
		try {
			return value == null ? null : Double.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String text(SharedPreferences settings, String key) {
		Object value = settings.getAll().get(key);
		return value == null ? null : value.toString();
	}
}
