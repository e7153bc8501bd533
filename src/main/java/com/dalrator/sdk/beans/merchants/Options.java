/*
 * Parses a JSON array string into a list of option objects, one per array element, copying each
 * recognised key into the matching public field. Keys absent from an element leave the field at
 * its Java default (0, 0.0 or null). imageSet is kept as the raw JSONArray rather than being
 * unpacked.
 */
package com.dalrator.sdk.beans.merchants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Options {
	public long id;

	public String name;

	public String value;

	public int sortOrder;

	public int isReference;

	public String description;

	public String specs;

	public String serial;

	public JSONArray imageSet;

	public int quantity;

	public double price;

	/**
	 * A JSONException, from text that is not an array or from an element that cannot be read,
	 * prints the stack trace. The list built up to that point is still returned, so callers get a
	 * non-null list that may hold fewer elements than the input.
	 */
	public static List<Options> getOptions(String jsString) {
		List<Options> optionss = new ArrayList<Options>();
		try {
			JSONArray JSArray = new JSONArray(jsString);
			for (int i = 0, size = JSArray.length(); i < size; i++) {
				JSONObject js = JSArray.getJSONObject(i);
				Options options = new Options();
				if (js.has("id")) {
					options.id = js.getLong("id");
				}
				if (js.has("name")) {
					options.name = js.getString("name");
				}

				if (js.has("value")) {
					options.value = js.getString("value");
				}

				if (js.has("sortOrder")) {
					options.sortOrder = js.getInt("sortOrder");
				}
				if (js.has("isReference")) {
					options.isReference = js.getInt("isReference");
				}
				if (js.has("description")) {
					options.description = js.getString("description");
				}
				if (js.has("specs")) {
					options.specs = js.getString("specs");
				}
				if (js.has("serial")) {
					options.serial = js.getString("serial");
				}

				if (js.has("imageSet")) {
					options.imageSet = js.getJSONArray("imageSet");
				}
				if (js.has("quantity")) {
					options.quantity = js.getInt("quantity");
				}
				if (js.has("price")) {
					options.price = js.getDouble("price");
				}
				optionss.add(options);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return optionss;
	}

}
