/*
 * Computes great-circle distances between the device's last known location and a merchant address.
 * Both public helpers read SpotLiveEngine's last known location and parse it and the address's
 * text coordinates into doubles. They pass these through calculateLineDistance to
 * DistanceOfTwoPoints, which applies the haversine formula with a fixed earth radius in metres.
 * One helper returns kilometres as text with a "km" suffix; the other returns whole metres.
 */
package com.dalrator.sdk.beans.merchants;

import com.amap.api.maps.model.LatLng;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class MerchantsTool {
	/**
	 * 地球半径
	 */
	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * 计算自己和门店的距离
	 * 
	 * lat1 自己的纬度
	 * 
	 * lng1 自己的经度
	 * 
	 * lat2 门店的纬度
	 * 
	 * lng2 门店的经度
	 */

	public static double DistanceOfTwoPoints(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		// Haversine step: for two points one degree of latitude apart on the same meridian, a =
		// 0.0174533 rad and b = 0, so s = a, and after scaling the result is about 111319.49 m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to four decimals: 1234.56789 becomes 12345678.9, rounds to 12345679, then back to
		// 1234.5679.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	private static double calculateLineDistance(LatLng point1, LatLng point2) {
		return DistanceOfTwoPoints(point1.latitude, point1.longitude, point2.latitude, point2.longitude);
	}

	public static String getDistanceToSaleAddress(MerchantsAddress address) {
		GpsLocation loc = SpotLiveEngine.instance.readLastKnownLocation();
		// Double.parseDouble throws NumberFormatException for text that is not a number, so both
		// helpers need numeric coordinate strings from the location and the address.
		double my_longitude = Double.parseDouble(loc.getLongitude());
		double my_latitude = Double.parseDouble(loc.getLatitude());
		double sale_longitude = Double.parseDouble(address.longitude);
		double sale_latitude = Double.parseDouble(address.latitude);
		// Converts metres to kilometres, so 2500.0 becomes 2.5 before MousekeTools.checkDouble
		// formats it.
		double distance = calculateLineDistance(new LatLng(my_latitude, my_longitude), new LatLng(sale_latitude, sale_longitude)) / 1000d;
		return MousekeTools.checkDouble(distance) + "km";
	}

	public static int getIntDistanceToSaleAddress(MerchantsAddress address) {
		GpsLocation loc = SpotLiveEngine.instance.readLastKnownLocation();
		double my_longitude = Double.parseDouble(loc.getLongitude());
		double my_latitude = Double.parseDouble(loc.getLatitude());
		double sale_longitude = Double.parseDouble(address.longitude);
		double sale_latitude = Double.parseDouble(address.latitude);
		double distance = calculateLineDistance(new LatLng(my_latitude, my_longitude), new LatLng(sale_latitude, sale_longitude));
		// The cast drops the fraction toward zero, so 999.9 m gives 999.
		return (int) distance;
	}

}
