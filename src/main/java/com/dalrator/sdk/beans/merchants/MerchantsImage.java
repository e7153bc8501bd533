/*
 * Holds image metadata parsed from JSON and turns it into a display URL or an image-view load. The
 * array parser serves the category and product parsers for their images key; getImageUrl combines
 * the id and ts fields with a size key through MousekeTools, and the two show methods hand a
 * non-null image to LoadImage or fall back to the app's no-image resource.
 */
package com.dalrator.sdk.beans.merchants;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsImage implements Serializable {
	/**
	 * ts：类型，
id：PostImageState对象中的id
	 */
	private static final long serialVersionUID = 1L;
	public String id;
	public int height;
	public int width;
	public String mime;
	public String ts;// 类型，
	public int index;
	
	
	/**
	 * Never returns null; input that MousekeTools.isJsonString rejects yields an empty image, and
	 * a JSON error keeps only the fields read before it.
	 */
	public static MerchantsImage getMerchantsImage(String mbps) {
		MerchantsImage image = new MerchantsImage();
		if (MousekeTools.isJsonString(mbps)) {
			try {
				JSONObject object = new JSONObject(mbps);
				if (object.has("id")) {
					image.id = object.getString("id");
				}
				if (object.has("height")) {
					image.height = object.getInt("height");
				}
				if (object.has("width")) {
					image.width = object.getInt("width");
				}
				if (object.has("mime")) {
					image.mime = object.getString("mime");
				}
				if (object.has("ts")) {
					image.ts = object.getString("ts");
				}
				if (object.has("index")) {
					image.index = object.getInt("index");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return image;
	}
	
	/**
	 * Unlike the single-object parser, height and width fall back to 0 here when their values
	 * cannot be read as ints, so a bad dimension does not abort the list; errors on other keys
	 * still stop the loop and return the images gathered so far.
	 */
	public static List<MerchantsImage> getMerchantsImages(String mps) {
		List<MerchantsImage> ls = new ArrayList<MerchantsImage>();
		if (null == mps || (null != mps && mps.equals(""))) {
			return ls;
		}
		try {
	        JSONArray array = new JSONArray(mps);
	        int len = array.length();
	        JSONObject object = null;
	        for(int i = 0; i < len;i++){
	        	MerchantsImage image = new MerchantsImage();
	        	object = (JSONObject) array.opt(i);
				if (object.has("id")) {
					image.id = object.getString("id");
				}
				if (object.has("height")) {
					int height = 0;
					try {
						height = object.getInt("height");
					} catch (Exception e) {
						height = 0;
					}
					image.height = height;
				}
				if (object.has("width")) {
					int width = 0;
					try {
						width = object.getInt("width");
					} catch (Exception e) {
						width = 0;
					}
					image.width = width;
				}
				if (object.has("mime")) {
					image.mime = object.getString("mime");
				}
				if (object.has("ts")) {
					image.ts = object.getString("ts");
				}
				if (object.has("index")) {
					image.index = object.getInt("index");
				}
				ls.add(image);
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return ls;
	}
	
	/**
	 * The id is concatenated onto an empty string, so a null id becomes the text "null"; the "0"
	 * argument and AppHelper.imageSizeKey go to MousekeTools unchanged along with the caller's
	 * key, and ts picks the URL form.
	 */
	public String getImageUrl(String key) {
		PostImageState pis4idx = MousekeTools.getImagePis("" + id, "0",
				AppHelper.imageSizeKey, key);
		String url = MousekeTools.makeMerchantsImageUrl(ts, pis4idx);
		return url;
	}
	
	/**
	 * A null image shows AppHelper.noImageResId instead of loading; icon itself must be non-null
	 * in both branches.
	 */
	public static void showPimg(MerchantsImage mi, SpotliveImageView icon) {
		if (mi == null) {
			icon.setImageResource(AppHelper.noImageResId);
		} else
			LoadImage.displayImage_Pimg(mi, icon);
	}
	
	
	
	/**
	 * Same null fallback as showPimg, but loads through LoadImage's thumbnail path.
	 */
	public static void showPimgthumb(MerchantsImage mi, SpotliveImageView icon) {
		if (mi == null) {
			icon.setImageResource(AppHelper.noImageResId);
		} else
			LoadImage.displayImage_pimgthumb(mi, icon);
	}

	/**
	 * The index field is left out of this text.
	 */
	@Override
	public String toString() {
		return "MerchantsImage [id=" + id + ", height=" + height + ", width="
				+ width + ", mime=" + mime + ", ts=" + ts + "]";
	}
	
	
}
