/*
 * Registers the device with the server. sendDeviceInformationToServer picks a client id and builds
 * a JSON body with location, account email, app keys and a per-install UUID. It posts the body
 * through a background task whose result is only logged. getDeviceInformation reads the email from
 * the device's accounts and the IMEI from the telephony service, and getAir_bundle_key creates and
 * stores the UUID on first use.
 */
package com.dalrator.sdk.adapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.apps.main.GetuiBaseReceiver;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.handler.DeviceInformation;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.EmailAddressIslegal;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DalratorClientDevice {
	public DalratorClientDevice() {

	}

	private static JSONObject creatRegisterJson(Context context,
			String clientId) {
		DeviceInformation di = getDeviceInformation(context);
		JSONObject json = new JSONObject();
		try {
			// Coordinates stay the string "0" unless the engine exists and has a last known
			// location.
			String latitude = "0";
			String longitude = "0";
			if (SpotLiveEngine.instance != null) {
				GpsLocation loc = SpotLiveEngine.instance.readLastKnownLocation();
				if (loc != null) {
					latitude = loc.getLatitude();
					longitude = loc.getLongitude();
				}
			}
			json.put("latitude", latitude);
			json.put("longitude", longitude);
			json.put(ServerConfig.emailKey, di.getGmail());
			json.put(ServerConfig.registrationIdKey, clientId);
			json.put("zappKey", SpotLiveEngine.SecretKey);
			json.put("bundleId", ServerConfig.bundleId);
			json.put("switching", false);
			json.put("air_user_id", "");
			json.put("air_domain", "");
			json.put("userlogin", "");
			json.put("air_bundle_key", getAir_bundle_key(context));
			json.put(ServerConfig.typeKey, "1");
			// subtype is 1 when AppFlags.subtypeEnabled is set, otherwise 0.
			if (!AppFlags.subtypeEnabled) {
				json.put("subtype", 0);
			} else {
				json.put("subtype", 1);
			}
			// the app secret is left out of the log
			JSONObject logged = new JSONObject(json.toString());
			logged.remove("zappKey");
			AyLog.d("注册", logged.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Reads the stored UUID and creates and commits a new one when none is stored. An empty stored
	 * string counts as none, so every later call returns the same value.
	 */
	private static String getAir_bundle_key(Context context) {
		String air_bundle_key = "";
		PreferenceUtil.init(context);
		air_bundle_key = PreferenceUtil.getString("air_bundle_key", "");
		if ("".equals(air_bundle_key)) {
			air_bundle_key = UUID.randomUUID().toString();
			PreferenceUtil.commitString("air_bundle_key", air_bundle_key);
		}
		return air_bundle_key;
	}

	public static DeviceInformation getDeviceInformation(Context context) {
		DeviceInformation di = new DeviceInformation();
		Account[] account_email = AccountManager.get(context).getAccounts();
		if (account_email != null) {
			// The scan stops at the first account of type com.android.email or com.google and
			// keeps its name only if it passes the email check. Each other account met before that
			// sets the address to an empty string.
			for (Account a : account_email) {
				if (a.type.equals("com.android.email") && a.name != null) {
					String account_temp = a.name;
					if (EmailAddressIslegal.isEmail(account_temp)) {
						di.setGmail(account_temp);
					}
					break;
				} else if (a.type.equals("com.google") && a.name != null) {
					String account_temp = a.name;
					if (EmailAddressIslegal.isEmail(account_temp)) {
						di.setGmail(account_temp);
					}
					break;

				}
				di.setGmail("");
			}
		} else {
			di.setGmail("");
		}

		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		di.setImei(mTelephonyMgr.getDeviceId());
		return di;
	}

	public static void sendDeviceInformationToServer(Context context) {
		String clientId = GetuiBaseReceiver.getCid(context);
		// Without a push client id, the stored bundle key plus "_0" is used; a stored UUID u gives
		// u_0.
		if (TextUtils.isEmpty(clientId)) {
			clientId = getAir_bundle_key(context) + "_" + "0";
		}
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		JSONObject json = creatRegisterJson(context, clientId);
		task.setRequestUrl(ServerConfig.regDeviceUrl, json);
		task.hideDialog(true);
		// Success and failure are only logged, and nothing repeats the registration.
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				AyLog.d("GetuiSdkDemo", "onSuccess => " + result);
			}

			@Override
			public void onFailed(String result) {
				AyLog.d("GetuiSdkDemo", "onFailed => " + result);
			}

		});
		task.execute();
	}

}
