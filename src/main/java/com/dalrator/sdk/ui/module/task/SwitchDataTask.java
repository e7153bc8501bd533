/*
 * Switches the client to another app's data. doInBackground posts a settings request to
 * ServerConfig.ayfoUrl followed by the target secret key. onPostExecute parses the reply, wipes
 * local data, then stores the new app id, modify time, key, name and description. These values
 * pass through static fields of SwitchViewModule and SpotLiveEngine, which onPostExecute fills
 * before afterOK reads them to persist settings and call MousekeTools.switchApp. A non-zero result
 * code, an unparsable body or a missing modify time leaves all of this state untouched.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.handler.ServerDataFromQrcode;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ServiceEngine;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Load_Setting;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.ui.module.SwitchViewModule;

import org.apache.http.client.methods.HttpPost;

public class SwitchDataTask extends BaseTask {
	
	private String switchUrl;
	/**
	 * Appended to ServerConfig.ayfoUrl to form the request URL.
	 */
	private String switchToAppSecretKey = "";
	
	public SwitchDataTask(Context context, String switchToAppSecretKey) {
		super(context);
		this.switchToAppSecretKey = switchToAppSecretKey;
	}

	private void afterOK() {
		MousekeTools.getAppSettingHandler().writeSetting("old_secretkey_name", SpotLiveEngine.SecretKey, "old_secretkey_domain");
		SpotLiveEngine.SecretKey = SwitchViewModule.dalratorSecretKey;
		MousekeTools.getAppSettingHandler().deleteSingleSetting("isRegistered_name", "isRegistered_domain");
		MousekeTools.getAppSettingHandler().writeSetting("uni_key", SwitchViewModule.dalratorSecretKey, "dalrator");
		MousekeTools.getAppSettingHandler().writeSetting("appid_name", SwitchViewModule.appID,
				"appid_domain");
		MousekeTools.getAppSettingHandler().writeSetting("modify_time_Name", SwitchViewModule.modifyTime,
				"modify_time_Domain");
		MousekeTools.getAppSettingHandler().writeSetting("push_title_Name", SwitchViewModule.name,
				"push_title_Domain");
		MousekeTools.switchApp(context, null);
	}
	
	private String getGuodutuUrl() {
		return ServerConfig.ayfoUrl + switchToAppSecretKey;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		// Kept in a field because onPostExecute later stores the same URL as guodutu_url and in
		// the history entry.
		switchUrl = getGuodutuUrl();
		HttpPost post = new HttpPost(switchUrl);
		Req_Load_Setting synSetting = new Req_Load_Setting();
		synSetting.processHttpParams(post, null);
		AyResponse response = MousekeTools.sendRequest(post, context);
		return response;
	}

	@Override
	protected void onPostExecute(AyResponse response) {
		super.onPostExecute(response);
		if (response.getResultCode() == 0 && !response.equals(ServerConfig.nullMarker)) {
			ServerDataFromQrcode serverDataFromQrcode = null;
			serverDataFromQrcode = JsonParser.getDataFromQrcode(response.getContent());
			if (serverDataFromQrcode == null || serverDataFromQrcode.getModify_time() == null)
				return;
			// Local data is cleared only once the new app's settings have come, so a failed switch
			// keeps it.
			MousekeTools.clearAllData();
			SpotLiveEngine.AppId = serverDataFromQrcode.getApp_id();
			MousekeTools.getAppSettingHandler().writeSetting("modify_time_Name", serverDataFromQrcode.getModify_time(),
					"modify_time_Domain");
			MousekeTools.getAppSettingHandler().writeSetting("appid_name", SpotLiveEngine.AppId,
					"appid_domain");
			SwitchViewModule.modifyTime = serverDataFromQrcode.getModify_time();
			SwitchViewModule.dalratorSecretKey = serverDataFromQrcode.getSecretKey();
			SwitchViewModule.appID = serverDataFromQrcode.getApp_id();
			SwitchViewModule.name = serverDataFromQrcode.getServer_name();
			SwitchViewModule.description = serverDataFromQrcode.getDescription();
			SwitchViewModule.guodutu_url = switchUrl;
			MousekeTools.getHistoryHandler().writeHistory(switchUrl, SwitchViewModule.name, SwitchViewModule.dalratorSecretKey, SwitchViewModule.appID,
					SwitchViewModule.modifyTime);
			ServiceEngine.getSE().updateSwitchStatesToNoSwitch(context);
			afterOK();
		} 
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	

}
