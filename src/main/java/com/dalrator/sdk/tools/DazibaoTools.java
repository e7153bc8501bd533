/*
 * Builds the JSON payloads for dazibao posts and decodes base64 images. Both builders wrap a data
 * object in a one-element array of {formname, data}, the same envelope FavoriteTools uses. The
 * delete request passes that array as a string to MousekeTools.saveDazibaoJson, whose result goes
 * to sendToServer with the listener attached.
 */
package com.dalrator.sdk.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.dalrator.sdk.beans.handler.Dazibao;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.protocole.DazibaoListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DazibaoTools {

	/**
	 * Merges ids and location from the item with the content fields of the dazibao; reply_id is
	 * taken from the item's option2. On a JSONException the stack trace is printed and the array
	 * is returned, possibly still empty.
	 */
	public static JSONArray makeDazibaoJson(Dazibao dazibao, Item item) {
		JSONObject dataJson = new JSONObject();
		JSONObject formJson = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			dataJson.put("item_id", item.getItemId());
			dataJson.put("parent_id", item.getParentId());
			dataJson.put("reply_id", item.getOption2());
			dataJson.put("latitude", item.getLatitude());
			dataJson.put("longitude", item.getLongitude());
			dataJson.put("title", dazibao.getTitle());
			dataJson.put("subtitle", dazibao.getSubtitle());
			dataJson.put("image", dazibao.getImage());
			dataJson.put("email", dazibao.getEmail());
			dataJson.put("action", dazibao.getAction());
			formJson.put("formname", Dazibao.FROM_NAME);
			formJson.put("data", dataJson);
			array.put(formJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	private static JSONArray makeDazibaoJson(Long itemId) {
		JSONObject dataJson = new JSONObject();
		JSONObject formJson = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			dataJson.put("item_id", itemId);
			// Only item_id and the fixed action "7" are sent, with none of the content fields.
			dataJson.put("action", "7");
			formJson.put("formname", Dazibao.FROM_NAME);
			formJson.put("data", dataJson);
			array.put(formJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}
	
	public static void sendDeleteAllDazibaoRequest(Long item_id,DazibaoListener dazibaoListener){
		JSONArray array = makeDazibaoJson(item_id);
        MousekeTools.sendToServer(MousekeTools.saveDazibaoJson(
        		array.toString(), 1, item_id, "delete_dazibao",dazibaoListener));
	}
	
	
	/**
	 * Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
	 * returns null when the bytes are not an image it can read.
	 */
	public Bitmap getBitmap(String bitimgdata) {
		//注意去掉base64数据的前缀“data:image/png;base64,”
		byte[] data = Base64.decode(bitimgdata, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		return bitmap;
	}

}
