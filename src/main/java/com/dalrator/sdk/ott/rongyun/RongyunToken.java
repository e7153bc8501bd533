/*
 * Parses a chat-token JSON response into a RongyunToken with an optional nested Hanlder. Keys that
 * are absent leave their fields null, or 0 for code.
 */
package com.dalrator.sdk.ott.rongyun;

import com.dalrator.sdk.engine.MousekeTools;

import org.json.JSONException;
import org.json.JSONObject;

public class RongyunToken {

	public String avatarId1;
	public Hanlder hanlder;
	public String userId;

	public static RongyunToken parseJsonStr(String json) {
		// Returns null when the text is not JSON or when parsing throws JSONException.
		if (MousekeTools.isJsonString(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);

				RongyunToken openUserInfo = new RongyunToken();
				if (jsonObject.has("avatarId1")) {
					openUserInfo.avatarId1 = jsonObject.getString("avatarId1");
				}

				if (jsonObject.has("userId")) {
					openUserInfo.userId = jsonObject.getString("userId");
				}
				if (jsonObject.has("hanlder")) {
					Hanlder h = new Hanlder();
					// Reads the nested value as text and parses it again. This accepts both an
					// embedded object and a string holding JSON.
					String hanlderStr = jsonObject.getString("hanlder");
					JSONObject hanlderJson = new JSONObject(hanlderStr);

					if (hanlderJson.has("userId")) {
						h.userId = hanlderJson.getString("userId");
					}
					if (hanlderJson.has("token")) {
						h.token = hanlderJson.getString("token");
					}
					if (hanlderJson.has("code")) {
						h.code = hanlderJson.getInt("code");
					}

					openUserInfo.hanlder = h;
				}

				return openUserInfo;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
