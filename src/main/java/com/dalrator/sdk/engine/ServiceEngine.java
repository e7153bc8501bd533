/*
 * Fetches location and host data from the server, caches it in the "gethost" preferences and sets
 * the app language from the reported country. sendGetHostRequest posts two requests once at least
 * three minutes have passed since the stored save time, and each success goes through
 * saveStatesJson. At most once per interval, saveStatesJson reinitialises the interfaces with the
 * host and stamps the time, and startDalratorTimer repeats the request every three minutes. Other
 * methods store a switch-state JSON and its "01"/"00" flag, which showSwitchDialog reads to offer
 * another app when the stored appKey differs from SpotLiveEngine.SecretKey.
 */
package com.dalrator.sdk.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.apps.main.LocationInfo;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Get_Host;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.GetAppInfoTask;
import com.dalrator.sdk.ui.view.AyDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceEngine {

	private static final String TAG = ServiceEngine.class.getSimpleName();

	private static final String getHostTaskSharedPreferences_name = "gethost";
	/**
	 * Minimum gap between host refreshes, used both as the throttle and as the timer period.
	 */
	private static final int betweenTime = 180 * 1000;// 3分钟
	private static final int scheduleTime = 30 * 1000;
	private static final String hostSaveTimeKey = "last_save_time";
	private static final String inChina = "CN";
	private static final String statesFromServerKey = "ay_state_from_server";
	private static String switchStatesKey = "switchStatesKey";

	/**
	 * Flag values stored under needSwitchOrNot; only "01" turns the dialog on.
	 */
	private static final String needSwitch = "01";
	private static final String notNeedSwitch = "00";
	private static String needSwitchOrNot = "needSwitchOrNot";

	private static ServiceEngine instance;
	public LocationInfo currentStates;
	/**
	 * Set by a successful host reply or by hasUpdated, and stays true until revertUpdate.
	 */
	private boolean hasUpdate = false;
	/**
	 * Loaded lazily from "gethost" by whichever method first receives a Context.
	 */
	private SharedPreferences preferences;
	private Timer dalratorTimer;
	private TimerTask dalratorTask;
	private boolean end = false;

	private ServiceEngine() {

	}

	/**
	 * Returns null if the decode throws; the result is appended to the host URL as the t
	 * parameter.
	 */
	private String decoder(String str) {
		String result = null;
		try {
			result = URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static ServiceEngine getSE() {
		if (instance == null)
			instance = new ServiceEngine();
		return instance;
	}

	/**
	 * Returns "" when the stored JSON is missing, unparsable or has no message field.
	 */
	private String getSwitchMessage(final Context context) {
		String message = "";
		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name, 0);
		String switchStates = preferences.getString(switchStatesKey, "");
		try {
			JSONObject object = new JSONObject(switchStates);
			message = object.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}

	private boolean getSwitchOrNot(final Context context) {
		boolean needSwitchOrNot = false;
		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name, 0);
		String switchStr = preferences.getString(
				ServiceEngine.needSwitchOrNot, "");
		if (switchStr.equals(needSwitch))
			needSwitchOrNot = true;
		return needSwitchOrNot;
	}

	/**
	 * Reads the "result" field as the flag; unparsable JSON or a missing field keeps "00".
	 */
	private String getSwitchStatesStr(String switchStates) {
		String state = notNeedSwitch;
		try {
			JSONObject object = new JSONObject(switchStates);
			String needSwitch = object.getString("result");
			state = needSwitch;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return state;
	}

	private void initCurrentStatesValue(LocationInfo states) {
		currentStates = states;
	}

	/**
	 * 每过一段时间，保存新的host
	 * 
	 * @param host
	 * @param result
	 */
	private void saveStatesJson(Context context, String host, String result) {
		// The reply is parsed before the throttle check, so currentStates and the language are
		// updated on every successful reply.
		final LocationInfo current = LocationInfo.parseFromJson(result);
		initCurrentStatesValue(current);
		AyLog.d(TAG, "host = " + host);
		String language = null;
		if (host != null && !"".equals(host)) {
			long lastSaveTime = preferences.getLong(hostSaveTimeKey, 0);
			Long now = Long.valueOf(System.currentTimeMillis());
			// E.g. a save 100000 ms ago is below 180000, so the host and the stored JSON are left
			// as they are.
			if (now - lastSaveTime >= betweenTime) {
				MousekeTools.initInterfaceWithNewHost(context, host);
				String oldStates = preferences.getString(statesFromServerKey,
						"");
				LocationInfo oldLI = LocationInfo.parseFromJson(oldStates);
				String hostOld = oldLI.getHost();
				AyLog.d(TAG, "hostOld = " + hostOld);
				// The raw reply replaces the stored one only when its host differs from the old
				// host.
				if (hostOld == null || !hostOld.equals(host)) {
					AyLog.d(TAG, "result 存入数据库 ");
					preferences.edit().putString(statesFromServerKey, result)
							.commit();
				}
				String country_1 = oldLI.getCountry();
				if (country_1!=null) {
					String country_2 = current.getCountry();
					StringBuffer oldSb = new StringBuffer();
					StringBuffer sb = new StringBuffer();
					oldSb.append(country_1).append(oldLI.getRegion())
							.append(oldLI.getCityName());
					sb.append(country_2).append(current.getRegion())
							.append(current.getCityName());
					AyLog.d(TAG, "old.toString().trim() -- > " + oldSb.toString().trim());
					AyLog.d(TAG, "current.toString().trim() -- > " + sb.toString().trim());
					if (!oldSb.toString().trim().equals(sb.toString().trim())) {
					}
				}
				// Stamping here restarts the interval checked by sendGetHostRequest and
				// hasUpdated.
				preferences.edit().putLong(hostSaveTimeKey, now).commit();
			}
		}
		// A null country, or any country other than CN, switches the app to English
		// with defaultMode 1.
		if (inChina.equals(current.getCountry())) {
			language = "zh";
			AppHelper.defaultMode = 0;
		} else {
			language = "en";
			AppHelper.defaultMode = 1;
		}
		// userInfo may not be loaded yet, so the "next_ui" preferences are opened here before the
		// language is written.
		if (SpotLiveEngine.userInfo == null) {
			SpotLiveEngine.userInfo = context.getSharedPreferences(
					"next_ui", 0);
		}
		SpotLiveEngine.userInfo.edit()
				.putString(AppHelper.langKey, language).commit();
	}

	private void setEndTag(boolean can) {
		end = can;
	}

	/**
	 * 用户退出登录后调用
	 */
	public void clearDateAfterLogout() {
		// Uses preferences as already loaded; a zero save time makes the next sendGetHostRequest
		// fetch at once.
		preferences.edit().putString(statesFromServerKey, "").commit();
		preferences.edit().putLong(hostSaveTimeKey, 0).commit();
	}

	public String getSwitchStatesFromSharedP(final Context context) {
		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name, 0);
		String switchStates = preferences.getString(ServiceEngine.switchStatesKey, "");
		String appKey = "YOUR_DEFAULT_APP_KEY";
		try {
			JSONObject object = new JSONObject(switchStates);
			appKey = object.getString("appKey");
		} catch (JSONException e) {
			appKey = "YOUR_DEFAULT_APP_KEY";
			e.printStackTrace();
		}
		return appKey;
	}

	/**
	 * Reports true within 180000 ms of the last save; outside that window it returns whatever
	 * hasUpdate already holds, so an earlier true persists.
	 */
	public boolean hasUpdated(Context context) {
		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name, 0);
		long lastSaveTime = preferences.getLong(hostSaveTimeKey, 0);
		Long now = Long.valueOf(System.currentTimeMillis());
		if (now - lastSaveTime < betweenTime) {
			hasUpdate = true;
		}
		return hasUpdate;
	}

	public void initBestHost(Context context, HostListener hostListener) {
		sendGetHostRequest(context, hostListener);
	}

	public void resetUpdateTime(Context context) {
		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name, 0);
		preferences.edit().putLong(hostSaveTimeKey, 0).commit();
	}

	public void revertUpdate() {
		hasUpdate = false;
	}

	public void saveSwitchStates2SharedP(final Context context,
			String switchStates) {
		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name, 0);
		preferences.edit().putString(switchStatesKey, switchStates).commit();
		preferences.edit().putString(ServiceEngine.needSwitchOrNot, getSwitchStatesStr(switchStates)).commit();
	}

	/**
	 * 发送请求获取主机，保存
	 * 
	 * @param context
	 * @param hostListener
	 */
	public void sendGetHostRequest(final Context context,
			final HostListener hostListener) {
		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name, 0);
		Long lastSaveTime = preferences.getLong(hostSaveTimeKey, 0);

		// 是否需要获取host
		Long stampBetween = Long.valueOf(System.currentTimeMillis())
				- lastSaveTime - betweenTime;
		if (stampBetween >= 0) {

			String appName = decoder(MousekeTools.getTextFromResId(context,
					ResourceIndex.getResourceId("R.string.duolacaiquan_app_name")));

			// Both requests target the same URL; each success runs saveStatesJson, so the later
			// reply can overwrite currentStates and the language set by the earlier one.
			HttpPost httpPostChina = new HttpPost(AppFlags.serverUrl + "/pop.php?t="+appName);
			new Req_Get_Host().processHttpParams(httpPostChina, null);
			AyRunnable ayRunnable = new AyRunnable(context, httpPostChina);
			ayRunnable.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String result) {
					hasUpdate = true;
					saveStatesJson(context, AppFlags.serverUrl, result);
					if (hostListener != null) {
						hostListener.onChinaSuccess();
					}
				}

				@Override
				public void onFailed(String error) {
					// Either request can fail on its own, so one call may report both onFailed and
					// a success to the listener.
					if (hostListener != null) {
						hostListener.onFailed();
					}
				}
			});
			ThreadEngine.getTe().postRunnable(ayRunnable);

			HttpPost httpPostOther = new HttpPost(AppFlags.serverUrl + "/pop.php?t="+appName);
			new Req_Get_Host().processHttpParams(httpPostOther, null);
			AyRunnable ayRunnable2 = new AyRunnable(context, httpPostOther);
			ayRunnable2.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String result) {
					hasUpdate = true;
					saveStatesJson(context, AppFlags.serverUrl, result);
					if (hostListener != null) {
						hostListener.onOtherSuccess();
					}
				}

				@Override
				public void onFailed(String error) {
					if (hostListener != null) {
						hostListener.onFailed();
					}
				}
			});
			ThreadEngine.getTe().postRunnable(ayRunnable2);
		}
	}

	public void showSwitchDialog(final Context context) {
		// 通行证
		boolean needSwitch = getSwitchOrNot(context);
		if (needSwitch) {
			// The dialog appears only when the flag is "01" and the stored appKey differs from the
			// SDK key; a missing or unparsable appKey yields the default key.
			final String mSecretKey = getSwitchStatesFromSharedP(context);
			if (!mSecretKey.equals(SpotLiveEngine.SecretKey)) {
				String message = getSwitchMessage(context);
				AyDialog.showSimpleMsg(context, message,
						new AyDialog.AyDialogListener() {

							GetAppInfoTask getAppInfo;

							@Override
							public void afterClick() {
								// The task is kept in the listener, so repeated clicks on the same
								// dialog start it only once.
								if (getAppInfo == null) {
									getAppInfo = new GetAppInfoTask(
											AppHelper.ayfoUrl + mSecretKey,
											context, true);
									getAppInfo.execute();
								}
							}
						});
			}
		}
	}

	public void startDalratorTimer(final Context context) {

		// A cancelled Timer cannot schedule again, so the old pair is cancelled and dropped, and
		// fresh ones are created below.
		stopDalratorTimer();

		if (dalratorTimer == null)
			dalratorTimer = new Timer();
		if (dalratorTask == null) {
			// The task passes a null listener, so timer refreshes report nothing; the first run
			// comes 15000 ms after scheduling, then every 180000 ms.
			dalratorTask = new TimerTask() {

				@Override
				public void run() {
					sendGetHostRequest(context, null);
				}
			};
		}
		// 计时器,每3分钟执行
		dalratorTimer.schedule(dalratorTask, 15000L, betweenTime);
	}

	public void stopDalratorTimer() {
		// Does nothing unless both exist, which startDalratorTimer ensures by creating them
		// together.
		if (dalratorTimer != null && dalratorTask != null) {
			dalratorTimer.cancel();
			dalratorTask.cancel();
			dalratorTimer = null;
			dalratorTask = null;
		}
	}

	public void updateSwitchStatesToNoSwitch(final Context context) {
		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name, 0);
		// Only the flag is reset; the stored switch JSON is kept.
		preferences.edit().putString(ServiceEngine.needSwitchOrNot, notNeedSwitch).commit();
	}

	/**
	 * onChinaSuccess and onOtherSuccess tell which of the two requests succeeded, though both go
	 * to the same URL.
	 */
	public interface HostListener {
		void onChinaSuccess();

		void onOtherSuccess();

		void onFailed();
	}
}
