package com.dalrator.sdk.ui.module.subsidy.order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop chosen to install a subsidy order (copied from SubsidyShopsModule.selectShop), stored
 * with the order by SubsidyOrderClass as a JSON object under "installStore".
 */
public class SubsidyInstallStore {

	public String id;
	public String storeName;
	public String storeAddress;
	public String storePhone;
	public double lat;
	public double lon;

	/**
	 * Reads what getSubsidyInstallStoreJson wrote; absent keys keep the field defaults.
	 */
	public static SubsidyInstallStore getSubsidyInstallStore(String installStoreString)
			throws JSONException {
		JSONObject jsonObject = new JSONObject(installStoreString);
		SubsidyInstallStore installStore = new SubsidyInstallStore();
		// Missing string keys read as null, matching fields that put left out because they were
		// null.
		installStore.id = jsonObject.optString("id", null);
		installStore.storeName = jsonObject.optString("storeName", null);
		installStore.storeAddress = jsonObject.optString("storeAddress", null);
		installStore.storePhone = jsonObject.optString("storePhone", null);
		// A missing lat or lon reads as 0, which cannot be told apart from a real 0 coordinate.
		installStore.lat = jsonObject.optDouble("lat", 0);
		installStore.lon = jsonObject.optDouble("lon", 0);
		return installStore;
	}

	/**
	 * Null for an order without install, so the order is saved without the key.
	 */
	public static JSONObject getSubsidyInstallStoreJson(SubsidyInstallStore installStore)
			throws JSONException {
		if (installStore == null)
			return null;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", installStore.id);
		jsonObject.put("storeName", installStore.storeName);
		jsonObject.put("storeAddress", installStore.storeAddress);
		jsonObject.put("storePhone", installStore.storePhone);
		// put throws JSONException for a NaN or infinite coordinate.
		jsonObject.put("lat", installStore.lat);
		jsonObject.put("lon", installStore.lon);
		return jsonObject;
	}
}
