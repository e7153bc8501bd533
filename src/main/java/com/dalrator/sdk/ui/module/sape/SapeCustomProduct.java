package com.dalrator.sdk.ui.module.sape;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The custom part of an ordered product (a tailored dress, an insurance form): a label, a
 * description, the chosen options and the names of the images uploaded with the order. It travels
 * in the order's product entry as "customProduct".
 */
public class SapeCustomProduct {
	private String label;
	private String description;
	/**
	 * Kept by reference, so later changes to the passed JSON show in toJson.
	 */
	private JSONObject options;
	/**
	 * File names only; the files themselves are sent as multipart uploads beside the order.
	 */
	private JSONArray imageList;

	public void setLabel(String label) {
		this.label = label;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setOptions(JSONObject options) {
		this.options = options;
	}

	public void setImageList(JSONArray imageList) {
		this.imageList = imageList;
	}

	/**
	 * A field left null is not written.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// put with a null value removes the key, so null fields are absent instead of JSON null.
		json.put("label", label);
		json.put("description", description);
		json.put("options", options);
		json.put("imageList", imageList);
		return json;
	}
}
