/*
 * Holds watermark drawing settings parsed from JSON: background, border and text colours, each
 * with a separate alpha, plus the text, text size and a frame rectangle. getWaterMarkAttrByJson
 * fills a new instance field by field, using the built-in default JSON when given null. Each field
 * is set only when its key is present, so absent keys leave 0 or null. A JSONException stops
 * parsing and returns the fields set before it.
 */
package com.dalrator.sdk.tools.imagecache;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

public class WaterMarkAttr {
	public int backgroundColor;
	public double backgroundColorAlpha;
	public int borderColor;
	public double borderColorAlpha;
	public String contentText;
	public int frame_h;
	public int frame_w;
	public int frame_x;
	public int frame_y;
	public int textColor;
	public double textColorAlpha;
	public int textSize;

	/**
	 * Numbers are quoted strings, which org.json getInt and getDouble parse; the frame height key
	 * is spelled "hight", matching the parser below.
	 */
	private static String defaultJson = "{\n" + "  \"backgroundColor\" : {\n" + "    \"alpha\" : \"0.3\",\n"
			+ "    \"b\" : \"100\",\n" + "    \"g\" : \"100\",\n" + "    \"r\" : \"100\"\n" + "  },\n"
			+ "  \"borderColor\" : {\n" + "    \"alpha\" : \"0.5\",\n" + "    \"b\" : \"222\",\n"
			+ "    \"g\" : \"222\",\n" + "    \"r\" : \"222\"\n" + "  },\n" + "  \"contentText\" : \"图片仅\n"
			+ "供参考\",\n" + "  \"frame\" : {\n" + "    \"hight\" : \"90\",\n" + "    \"width\" : \"90\",\n"
			+ "    \"x\" : \"10\",\n" + "    \"y\" : \"10\"\n" + "  },\n" + "  \"textColor\" : {\n"
			+ "    \"alpha\" : \"1\",\n" + "    \"b\" : \"240\",\n" + "    \"g\" : \"240\",\n"
			+ "    \"r\" : \"240\"\n" + "  },\n" + "  \"textSize\" : \"18\"\n" + "}";

	public static WaterMarkAttr getWaterMarkAttrByJson(String text) {
		if (text == null) {
			text = defaultJson;
		}
		WaterMarkAttr ret = new WaterMarkAttr();
		try {
			JSONObject json = new JSONObject(text);
			if (json.has("backgroundColor")) {
				JSONObject object = json.getJSONObject("backgroundColor");
				// Alpha stays a separate 0 to 1 fraction because Color.rgb always yields an opaque
				// colour; the default background is rgb(100,100,100) with alpha 0.3.
				if (object.has("alpha"))
					ret.backgroundColorAlpha = object.getDouble("alpha");
				// Each missing channel defaults to 100, and the colour is set whenever the object
				// exists, so an empty object gives rgb(100,100,100).
				ret.backgroundColor = Color.rgb(object.has("r") ? object.getInt("r") : 100,
						object.has("g") ? object.getInt("g") : 100, object.has("b") ? object.getInt("b") : 100);
			}
			if (json.has("borderColor")) {
				JSONObject object = json.getJSONObject("borderColor");
				if (object.has("alpha"))
					ret.borderColorAlpha = object.getDouble("alpha");
				ret.borderColor = Color.rgb(object.has("r") ? object.getInt("r") : 100,
						object.has("g") ? object.getInt("g") : 100, object.has("b") ? object.getInt("b") : 100);
			}
			if (json.has("textColor")) {
				JSONObject object = json.getJSONObject("textColor");
				if (object.has("alpha"))
					ret.textColorAlpha = object.getDouble("alpha");
				// With the default JSON this gives rgb(240,240,240) at alpha 1.
				ret.textColor = Color.rgb(object.has("r") ? object.getInt("r") : 100,
						object.has("g") ? object.getInt("g") : 100, object.has("b") ? object.getInt("b") : 100);
			}
			if (json.has("contentText")) {
				ret.contentText = json.getString("contentText");
			}
			if (json.has("textSize")) {
				ret.textSize = json.getInt("textSize");
			}
			if (json.has("frame")) {
				JSONObject object = json.getJSONObject("frame");
				if (object.has("width")) {
					ret.frame_w = object.getInt("width");
				}
				// Only the key "hight" is read, so a "height" key would leave frame_h at 0.
				if (object.has("hight")) {
					ret.frame_h = object.getInt("hight");
				}
				if (object.has("x")) {
					ret.frame_x = object.getInt("x");
				}
				if (object.has("y")) {
					ret.frame_y = object.getInt("y");
				}
			}
		} catch (JSONException e) {
			// Fields parsed before the failing key keep their values in the returned object.
			e.printStackTrace();
		}
		return ret;
	}

}
