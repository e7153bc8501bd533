/*
 * Fetches server settings and app-update data, then reports them to optional listeners.
 * sendRequest builds a POST to ServerConfig.ayfoUrl and runs it on ThreadEngine through an
 * AyRunnable. A successful response is parsed into ServerDataFromQrcode and handed to
 * AyfoListener. Its AppInfo is then checked to decide between a forced update and an optional one.
 * When the update is not forced, the app id and modify time are written to settings. hasTishiCount
 * is stored in preferences and shared across instances, so optional prompts stay limited across
 * restarts.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.myapp.info.AppInfo;
import com.dalrator.sdk.beans.handler.ServerDataFromQrcode;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Load_Setting;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.tools.PreferenceUtil;

import org.apache.http.client.methods.HttpPost;

public class GetGuodutuTask {

	/**
	 * On a usable response both onSuccess overloads are called, the raw string first and then the
	 * parsed object; onFailed receives the transport failure message.
	 */
	public interface AyfoListener {
		void onSuccess(ServerDataFromQrcode dataFromQrcode);
		
		void onSuccess(String response);

		void onFailed(String response);
	}
	
	/**
	 * onMustUpdate fires when the version is older and the update is enabled; onCanUpdate fires
	 * for an older version that is not enabled, subject to the hasTishiCount limit. Both receive
	 * the prompt text and the token from AppInfo.
	 */
	public interface UpdateListener{
		void onCanUpdate(String tishi, String token);
		void onMustUpdate(String tishi, String token);
	}
	
	private String url = null;
	
	private UpdateListener updateListener;
	private AyfoListener ayfoListener;
	
	private Context context;

	/**
	 * Stays in the range 0 to 9. The optional prompt fires only while it is 0, so it appears once
	 * every ten qualifying responses.
	 */
	private int hasTishiCount = 0;
	
	public GetGuodutuTask(Context context) {
		this.context = context;
		// PreferenceUtil must be initialised before the stored counter can be read.
		PreferenceUtil.init(context);
		hasTishiCount = PreferenceUtil.getInt("hasTishiCount", 0);
	}

	/**
	 * Both strings are parsed with Integer.parseInt, so a non-numeric part throws
	 * NumberFormatException.
	 */
	private boolean firstXiaoyuSecond(String s1, String s2) {
		return (Integer.parseInt(s1) - Integer.parseInt(s2) < 0);
	}

	private boolean firstDengyuSecond(String s1, String s2) {
		return (Integer.parseInt(s1) - Integer.parseInt(s2) == 0);
	}

	// true when the "x.y.z" version appVersion is lower than appVersion2
	private boolean needUpdate(String appVersion, String appVersion2) {
		
		boolean result = false;
		
		// If either string is empty, the result is false.
		if (!appVersion.equals("") && !appVersion2.equals("")) {
			String[] appVersionArray = appVersion.split("[.]");
			String[] appVersionArray2 = appVersion2.split("[.]");

			int versionLength = appVersionArray.length;
			int versionLength2 = appVersionArray2.length;
			
			// Only versions with exactly three parts are compared; "1.2" against "1.3.0" gives
			// false. Example: "1.2.3" against "1.3.0" has an equal major part and a minor part of
			// 2 < 3, so the result is true. Equal versions give false.
			if(versionLength == 3 && versionLength2 == 3) {
				
				if (firstXiaoyuSecond(appVersionArray[0],
						appVersionArray2[0])) {
					result = true;
				} else if (firstDengyuSecond(appVersionArray[0],
						appVersionArray2[0])) {
					if (firstXiaoyuSecond(appVersionArray[1],
						appVersionArray2[1])) {
						result = true;
					} else if (firstDengyuSecond(appVersionArray[1],
							appVersionArray2[1])) {
						if (firstXiaoyuSecond(appVersionArray[2],
							appVersionArray2[2])) {
							result = true;
						}
					}
				}
			}
		}
		return result;

	}

	/**
	 * The secret key is URL-encoded and appended directly to the base URL, with no separator
	 * added.
	 */
	private String getGuodutuUrl() {
		return ServerConfig.ayfoUrl + android.net.Uri.encode(SpotLiveEngine.SecretKey);
	}

	public void sendRequest() {
		url = getGuodutuUrl();
		HttpPost httpPost = new HttpPost(url);
		Req_Load_Setting req_load_setting = new Req_Load_Setting();
		// Req_Load_Setting fills in the POST parameters before the request is handed to
		// AyRunnable.
		req_load_setting.processHttpParams(httpPost, null);
		AyRunnable aer = new AyRunnable(context, httpPost);

		aer.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				// A response equal to ServerConfig.nullMarker is dropped silently, and neither
				// listener callback runs.
				if (!response.equals(ServerConfig.nullMarker)) {

					ServerDataFromQrcode qrcode_server_data = JsonParser.getDataFromQrcode(response);

					// If parsing returns null, nothing further happens, including no onFailed
					// call.
					if (qrcode_server_data != null) {
						if (ayfoListener != null) {
							ayfoListener.onSuccess(response);
							ayfoListener.onSuccess(qrcode_server_data);
						}

						AppInfo appUpdateInfo = qrcode_server_data.getAppUpdate();

						boolean mustUpdate = false;

						if (appUpdateInfo != null) {
							String nickname = appUpdateInfo.getNickname();
							// Any non-null nickname other than this literal skips the version
							// check. A null or matching nickname goes on to compare versions.
							if (nickname != null && !nickname.equals("58f49a91d57a7")) {
								mustUpdate = false;
							} else {
								// The local version comes from getAppKey(context) and the version
								// it is compared against comes from getPhone(). getAvatar supplies
								// the prompt text.
								String appVersion = appUpdateInfo.getAppKey(context);
								String appVersion2 = appUpdateInfo.getPhone();
								String tishi = appUpdateInfo.getAvatar();
								if(needUpdate(appVersion, appVersion2)){
									if(appUpdateInfo.isEnabled()){
										mustUpdate = true;
										// An empty prompt is replaced by a default message built
										// from the app_name string resource.
										if("".equals(tishi)){
											tishi = "亲，" + MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string.app_name")) + "有新版本哦,为了让您的体验更好，赶快去更新吧~";
										}
										
										if(updateListener != null){
											updateListener.onMustUpdate(tishi,appUpdateInfo.getToken());
										}
									}else{
										if(hasTishiCount == 0){
											if("".equals(tishi)){
												tishi =  MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string.app_name")) + "有新版本了!";
											}
											if(updateListener != null){
												updateListener.onCanUpdate(tishi,appUpdateInfo.getToken());
											}
										}
										
										// Every optional-update response advances the counter,
										// even when no prompt was shown. Example: 9 becomes 10,
										// which wraps to 0, so the next response prompts. The
										// value is committed so the cycle continues across
										// restarts.
										hasTishiCount++;
										if(hasTishiCount >= 10){
											hasTishiCount = 0;
										}
										PreferenceUtil.commitInt("hasTishiCount", hasTishiCount);
									}
									
								}
							}
						}
						
						// When the update is forced, the saved app id and modify time are left
						// untouched. Otherwise both are written, provided a modify time is
						// present.
						if(qrcode_server_data.getModify_time() != null  && !mustUpdate){
							SpotLiveEngine.AppId = qrcode_server_data.getApp_id();
							MousekeTools.getAppSettingHandler().writeSetting("modify_time_Name", qrcode_server_data.getModify_time(), "modify_time_Domain");
							MousekeTools.getAppSettingHandler().writeSetting("appid_name", SpotLiveEngine.AppId, "appid_domain");
						}
					}
				}

			}

			@Override
			public void onFailed(String message) {
				if (ayfoListener != null) {
					ayfoListener.onFailed(message);
				}
			}
		});
		// The request runs on the thread engine, so sendRequest returns before any callback fires.
		ThreadEngine.getTe().postRunnable(aer);
	}

	public void setAyfoListener(AyfoListener ayfoListener) {
		this.ayfoListener = ayfoListener;
	}

	public void setUpdateListener(UpdateListener updateListener) {
		this.updateListener = updateListener;
	}
	
}
