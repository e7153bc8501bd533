package com.dalrator.sdk.ui.module.map.protocole;

/**
 * Holds a map placed in a module's layout; getAyMap gives the map to work on.
 */
public interface SupportMapFragmentInterface {

	/**
	 * AyGaodeMapView builds the map on the first call and returns it afterwards.
	 */
	MapFunctionsInterface getAyMap();

}
