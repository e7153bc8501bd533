/*
 * Sets out what a map wrapper around an AMap must offer: lifecycle calls (init, pause, resume,
 * destroy), marker management from lists of AyMapPoint, camera moves to a latitude and longitude,
 * info-window setup, and access to the underlying AMap and its UI settings.
 */
package com.dalrator.sdk.ui.module.map.protocole;

import com.amap.api.maps.AMap;
import com.dalrator.sdk.ui.module.map.classes.AyMapPoint;

import java.util.List;

public interface MapFunctionsInterface {

	void clearMarkers();

	void clearAyMap();

	void setOnMapLoadedListener(AMap.OnMapLoadedListener onMapLoadedListener);

	void setAyInfoWindowAdapter();

	void setOnAyInfoWindowClickListener();

	void setAyMapType();

	void moveToThisPoint(double lat, double lon);

	void initAyMap();

	void onPause();

	void onResume();

	UiSettingsInterface getUiSettings();

	AMap getAMap();

	void onDestory();

	void addProductMarker(List<AyMapPoint> markers);

	void addAyMarker(List<AyMapPoint> markers, boolean isProduct);

	void addAyMarker(List<AyMapPoint> markers);

}
