/*
 * Handles Getui push broadcasts, branching on the command action in the intent extras. For
 * pass-through messages, it acknowledges receipt and turns any payload into a notification titled
 * with the app name. It also appends the payload to a static in-memory log and stores it as a
 * push-history row. When a client id arrives, it saves it in preferences, where getCid reads it
 * back, and starts an hourly device report to the server.
 */
package com.dalrator.apps.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalrator.myapp.CrashApplication;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.PushHistory;
import com.dalrator.myapp.system.TimerManager;
import com.dalrator.sdk.adapter.DalratorClientDevice;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.igexin.sdk.PushConsts;
import com.igexin.sdk.PushManager;

import java.util.TimerTask;

public class GetuiBaseReceiver extends BroadcastReceiver {

	/**
	 * Grows for as long as the process lives; each payload is appended followed by a newline.
	 */
	public static StringBuilder payloadLog = new StringBuilder();

	public static String getCid(Context context) {
		PreferenceUtil.init(context);
		// Returns an empty string until a client id has been saved.
		return PreferenceUtil.getString("gettui_cid", "");
	}

	private void saveCid(Context context, String cid) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("gettui_cid", cid);
	}

	private void scheduleDeviceReport(final Context context) {
		// Each client-id broadcast creates a new TimerManager and schedules another repeating
		// task.
		TimerManager manager = new TimerManager();
		long delay = 0;
		// 60 × 60 × 1000 = 3,600,000 ms, which is one hour; with zero delay, the first report runs
		// at once.
		long period = 60 * 60 * 1000;
		manager.schedule(new TimerTask() {
			@Override
			public void run() {
				DalratorClientDevice.sendDeviceInformationToServer(context);
			}
		}, delay, period);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		AyLog.d("GetuiSdkDemo",
				"onReceive() action=" + bundle.getInt("action"));
		switch (bundle.getInt(PushConsts.CMD_ACTION)) {

		case PushConsts.GET_MSG_DATA:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			// The receipt below is sent before the payload is checked, so messages without a
			// payload are still acknowledged.
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 发送回执消息
			PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
			AyLog.d("GetuiSdkDemo", "taskid : " + taskid);
			AyLog.d("GetuiSdkDemo", "messageid : " + messageid);

			if (payload != null) {
				// Decodes the bytes with the platform default charset, which is UTF-8 on Android.
				String data = new String(payload);

				AyLog.d("GetuiSdkDemo", "receiver payload : " + data);
				payloadLog.append(data);
				payloadLog.append("\n");
				// The notification title and the stored history name are both this string
				// resource, looked up by name.
				String appName = context.getString(ResourceIndex.getResourceId("R.string.duolacaiquan_app_name"));
				CrashApplication.showNotification(context, appName, data);
				// 推送历史（PushHistoryModule）读取的记录
				SpotLiveEngine.pushHistoryDao.insert(new PushHistory(null, appName, data, System.currentTimeMillis(), null));

			}

			break;

		case PushConsts.GET_CLIENTID:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			try {
				saveCid(context, cid);

				scheduleDeviceReport(context);

				AyLog.d("GetuiSdkDemo", "receiver cid : " + cid);
			} catch (Exception e) {
				AyLog.d("GetuiSdkDemo", "receiver  : e " + e.getMessage());
				// A failure while saving the id or scheduling the report cancels all timers.
				TimerManager.cancelAll();
			}
			break;
		default:
			break;
		}
	}

}
