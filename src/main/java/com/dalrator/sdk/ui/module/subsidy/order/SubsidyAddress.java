package com.dalrator.sdk.ui.module.subsidy.order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An invoice or shipping address of a subsidy order (contact name, phone, address, as in
 * AddressInfo). SubsidyOrderClass puts the object itself into the saved JSON, which writes its
 * toString, and reads it back as a string with getSubsidyAddress.
 */
public class SubsidyAddress {

	public String username;
	public String phone;
	public String address;

	/**
	 * Reads the JSON text written by toString; absent keys stay null.
	 */
	public static SubsidyAddress getSubsidyAddress(String addressJsonString)
			throws JSONException {
		// Throws JSONException on text that is not a JSON object.
		JSONObject jsonObject = new JSONObject(addressJsonString);
		SubsidyAddress subsidyAddress = new SubsidyAddress();
		// A missing key gives null, so fields left out by toString come back null.
		subsidyAddress.username = jsonObject.optString("username", null);
		subsidyAddress.phone = jsonObject.optString("phone", null);
		subsidyAddress.address = jsonObject.optString("address", null);
		return subsidyAddress;
	}

	/**
	 * The address as JSON text; null fields are left out.
	 */
	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("username", username);
			jsonObject.put("phone", phone);
			jsonObject.put("address", address);
		} catch (JSONException e) {
			// put fails only for a null key or a non-finite number, neither possible here.
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
