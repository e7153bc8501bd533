/*
 * Parses a JSON array of image descriptors into OrderImage objects, one per element, copying
 * whichever of the size, id, mime type and timestamp fields are present.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderImage {

	/**图片高度*/
	public int height;

	/**Id*/
	public String id;

	/**格式*/
	public String mime;

	/**生成时间戳*/
	public String ts;

	/**图片宽度*/
	public int width;

	/**
	 * 生成OrderImage
	 * 
	 * @param imagesStr
	 * @return
	 */
	public static List<OrderImage> getOrderImages(String imagesStr) {
		// A null or empty input returns null rather than an empty list, so callers have to check
		// for null.
		List<OrderImage> images = null;
		if (imagesStr != null && !"".equals(imagesStr)) {
			images = new ArrayList<OrderImage>();
			try {
				JSONArray ia = new JSONArray(imagesStr);
				int size = ia.length();
				for (int i = 0; i < size; i++) {
					OrderImage orderImage = new OrderImage();
					JSONObject ib = ia.getJSONObject(i);
					// Each field is optional: a missing key leaves 0 for the sizes and null for
					// the strings. A JSONException, such as an element that isn't an object, ends
					// the loop and returns the images built before it.
					if (ib.has("height")) {
						orderImage.height = ib.getInt("height");
					}
					if (ib.has("width")) {
						orderImage.width = ib.getInt("width");
					}
					if (ib.has("id")) {
						orderImage.id = ib.getString("id");
					}
					if (ib.has("mime")) {
						orderImage.mime = ib.getString("mime");
					}
					if (ib.has("ts")) {
						orderImage.ts = ib.getString("ts");
					}
					images.add(orderImage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return images;
	}
}
