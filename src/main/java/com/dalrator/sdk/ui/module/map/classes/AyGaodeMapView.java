package com.dalrator.sdk.ui.module.map.classes;

import android.support.v4.app.FragmentActivity;

import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.map.protocole.MapFunctionsInterface;
import com.dalrator.sdk.ui.module.map.protocole.SupportMapFragmentInterface;

/**
 * Places a Gaode (AMap) map into the module's FrameLayout with the given id. The map is built on
 * the first getAyMap call, so a module can create this in its layout setup and start the map
 * later; later calls give the same map.
 */
public class AyGaodeMapView implements SupportMapFragmentInterface {
	private int mapId;
	private FragmentActivity activity;
	private SpotliveModule module;
	private AyGaodeMap ayGaodeMap;

	/**
	 * Only stores its arguments; no map or fragment is touched until getAyMap.
	 */
	public AyGaodeMapView(int mapId, FragmentActivity activity, SpotliveModule module) {
		this.mapId = mapId;
		this.activity = activity;
		this.module = module;
	}

	@Override
	public MapFunctionsInterface getAyMap() {
		// Built on first use, so the FrameLayout with mapId must be in the module's layout by
		// then.
		if (ayGaodeMap == null) {
			ayGaodeMap = new AyGaodeMap(mapId, activity, module);
		}
		return ayGaodeMap;
	}
}
