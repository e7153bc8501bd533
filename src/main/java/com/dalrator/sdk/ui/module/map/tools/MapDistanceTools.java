/*
 * Provides straight-line distance helpers built on AMapUtils.calculateLineDistance, which returns
 * meters as a float. It also sorts driver lists by their distance to a given point. The sort works
 * in place through an insertion sort that calls the meter helper for every comparison.
 */
package com.dalrator.sdk.ui.module.map.tools;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_DriverNearBy;

import java.util.List;

public class MapDistanceTools {

	/**
	 * km
	 * 
	 * @param p1
	 * @param p2
	 * @return
	 */
	public static double diskmBetween2Points(LatLng p1, LatLng p2) {
		// Divides meters by 1000 to get kilometers, e.g. 2500 m gives 2.5, before the value goes
		// through MousekeTools.checkDouble.
		return MousekeTools.checkDouble(Double.valueOf(AMapUtils.calculateLineDistance(p1, p2) / 1000f));
	}

	/**
	 * 获取两点间的距离 单位为m
	 * 
	 * @param p1
	 * @param p2
	 * @return
	 */
	public static double dismBetween2Points(LatLng p1, LatLng p2) {
		return MousekeTools.checkDouble(Double.valueOf(AMapUtils.calculateLineDistance(p1, p2)));
	}

	/**
	 * 根据坐标排序
	 * 
	 * @param drivers
	 * @param p1
	 */
	public static List<WLSJ_DriverNearBy> getWLSJ_DriversByOrder(List<WLSJ_DriverNearBy> drivers, LatLng p1) {
		// reverse is false, so the nearest driver ends up first; the returned list is the same
		// object that was passed in, now reordered.
		insertSort(drivers, p1, false);
		return drivers;
	}

	/**
	 * 插入排序
	 * 
	 * @param drivers
	 * @param p2
	 * @param reverse
	 *            倒序
	 */
	private static void insertSort(List<WLSJ_DriverNearBy> drivers, LatLng p2,
			boolean reverse) {
		int size = drivers.size();
		// Each pass moves element i left while it is strictly closer than its neighbour. Example
		// with distances [5, 2, 8]: i=1 swaps to give [2, 5, 8]; i=2 finds 8 not below 5 and
		// stops. Equal distances never swap, so ties keep their input order.
		for (int i = 1; i < size; i++) {
			for (int j = i; j > 0; j--) {
				boolean isCurrentOverProBefore = false;
				// 当前的driver
				WLSJ_DriverNearBy currentDriver = null;
				// 当前的driver前一个
				WLSJ_DriverNearBy currentDriverBefore = null;
				currentDriver = drivers.get(j);
				currentDriverBefore = drivers.get(j - 1);
				// If either neighbour is null the flag stays false and the inner loop breaks, so a
				// null entry stops any element from moving past it.
				if (currentDriver != null && currentDriverBefore != null) {
					LatLng currentLatlng = new LatLng(currentDriver.lat, currentDriver.lon);
					LatLng currentLatlngBefore = new LatLng(currentDriverBefore.lat, currentDriverBefore.lon);
					if (reverse) {
						// Both distances are computed again on every comparison, so each step
						// costs two calculateLineDistance calls.
						if (dismBetween2Points(
								p2, currentLatlng) > dismBetween2Points(p2, currentLatlngBefore)) {
							isCurrentOverProBefore = true;
						} else {
							isCurrentOverProBefore = false;
						}
					} else {
						if (dismBetween2Points(
								p2, currentLatlng) < dismBetween2Points(p2, currentLatlngBefore)) {
							isCurrentOverProBefore = true;
						} else {
							isCurrentOverProBefore = false;
						}
					}
				}
				if (isCurrentOverProBefore) {
					// 排序后的driver
					WLSJ_DriverNearBy currentDriver1 = drivers.get(j);
					drivers.set(j, drivers.get(j - 1));
					drivers.set(j - 1, currentDriver1);
				} else {
					break;
				}
			}
		}
	}

}
