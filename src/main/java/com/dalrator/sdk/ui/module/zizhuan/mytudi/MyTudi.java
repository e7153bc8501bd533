/*
 * Reads user counts and a user list for one level from the network object inside a response
 * envelope. A missing envelope, data field or key leaves the counts at zero and the list null. On
 * a JSON error the error is printed and whatever was read is returned, so the result is never
 * null.
 */
package com.dalrator.sdk.ui.module.zizhuan.mytudi;

import com.dalrator.sdk.beans.BaseNetBean;
import com.dalrator.sdk.beans.UserInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTudi {
	public int allLevelUsers;
	public int levelUsers;
	public List<UserInfo> userList;
	
	public static MyTudi getMytudi(String result) {
		MyTudi myTudi = new MyTudi();
		BaseNetBean baseNetBean = com.alibaba.fastjson.JSON.parseObject(result, BaseNetBean.class);
		if (baseNetBean != null && baseNetBean.data != null) {
			try {
				JSONObject json = new JSONObject(baseNetBean.data);
				if (json.has("network")) {
					String networkStr = json.getString("network");
					JSONObject networkJson = new JSONObject(networkStr);
					if (networkJson.has("allLevelUsers")) {
						myTudi.allLevelUsers = networkJson.getInt("allLevelUsers");
					}
					if (networkJson.has("levelUsers")) {
						myTudi.levelUsers = networkJson.getInt("levelUsers");
					}
					if (networkJson.has("userList")) {
						// The value goes through JSONArray first, so a value that is not an array
						// throws before fastjson maps the items to UserInfo.
						String userListStr = new JSONArray(networkJson.getString("userList")).toString();
						myTudi.userList = com.alibaba.fastjson.JSON.parseArray(userListStr, UserInfo.class);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return myTudi;
	}
	
}
