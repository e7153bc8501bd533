package com.dalrator.sdk.ui.module.map.tools;

import android.content.Context;
import android.content.Intent;

import com.dalrator.sdk.ui.stage.SimpleNaviActivity;

/**
 * Starts driving navigation from the current location to a point.
 */
public class MapNaviTools {

	/**
	 * Opens SimpleNaviActivity, which locates the device, calculates the drive route to lat/lon
	 * and then guides along it.
	 */
	public static void startNavi(Context context, double lat, double lon) {
		Intent intent = new Intent(context, SimpleNaviActivity.class);
		// Only the end point travels; SimpleNaviActivity finds the start from the device location.
		intent.putExtra(SimpleNaviActivity.naviEndLatKey, lat);
		intent.putExtra(SimpleNaviActivity.naviEndLonKey, lon);
		context.startActivity(intent);
	}
}
