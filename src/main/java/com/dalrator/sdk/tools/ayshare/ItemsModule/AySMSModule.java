/*
 * Builds an SMS-share form in the module's current layout. When both the recipient and sender
 * phone numbers pass CheckPhoneNO.usingPatternRegex, it sends them with the sender name and last
 * known location to the server as JSON and finishes the hosting activity. setAndStart sets the
 * title and calls initSmsLayout, which inflates the form and wires the send button. The click
 * handler checks for empty fields, then sendSms validates the numbers, builds the payload with
 * createSms and hands it to MousekeTools.
 */
package com.dalrator.sdk.tools.ayshare.ItemsModule;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.CheckPhoneNO;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.AyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AySMSModule extends SpotliveModule {

	public AySMSModule(Context context) {
		super(context);
	}

	LinearLayout smsLayout;
	EditText shoujianren;
	EditText myName;
	EditText myPhone;
	EditText shareInfo;

	AyButton send;

	private void initSmsLayout() {
		smsLayout = (LinearLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.ayshare_sms_layout"), null);
		currentLayout.addView(smsLayout, params);

		shoujianren = (EditText) smsLayout.findViewById(ResourceIndex
				.getResourceId("R.id.ayshare_sms_shoujianren_edit"));

		myName = (EditText) smsLayout.findViewById(ResourceIndex
				.getResourceId("R.id.ayshare_sms_myname_edit"));

		myPhone = (EditText) smsLayout.findViewById(ResourceIndex
				.getResourceId("R.id.ayshare_sms_myphone_edit"));

		shareInfo = (EditText) smsLayout.findViewById(ResourceIndex
				.getResourceId("R.id.ayshare_sms_shareinfo_edit"));

		// Display-only, like the share field in the email form; createSms does not include it.
		shareInfo.setText(AppHelper.shareInfoUrl);
		shareInfo.setFocusable(false);

		send = (AyButton) smsLayout.findViewById(ResourceIndex
				.getResourceId("R.id.ayshare_sms_send_btn"));

		send.setText(MousekeTools.getTextFromResId(context, ResourceIndex
				.getResourceId("R.string.ayshare_sms_send")));

		send
				.setSpecialBtnByTitleLayoutColor(context,
						ThemeColors.cornflowerBlue, ThemeColors.lightGray,
						ThemeColors.white);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// toid holds the recipient phone and myid the sender name. After trimming, any
				// empty field makes the click return silently.
				String toid = shoujianren.getText().toString().trim();
				String myid = myName.getText().toString().trim();
				String myPhoneNumber = myPhone.getText().toString().trim();

				if ("".equals(toid) || "".equals(myid)
						|| "".equals(myPhoneNumber)) {
					return;
				}
				// sendSms takes the recipient, then the sender phone, then the name, so the sender
				// phone is passed before myid here.
				sendSms(toid, myPhoneNumber, myid, context);

			}

		});

	}

	@Override
	public void setAndStart(AyTransaction at) {
		this.setTitle(context.getResources().getString(
				ResourceIndex.getResourceId("R.string.ayshare_sms_title")));
		initSmsLayout();
	}

	private void sendSms(String shoujianrenPhone, String myPhone, String myName,
			Context context) {
		// Both numbers must pass the pattern check; otherwise a toast asks for a valid number and
		// the form stays open. On success the module's context is cast to Activity and finished,
		// so the module must be built with an Activity context.
		if (CheckPhoneNO.usingPatternRegex(shoujianrenPhone)
				&& CheckPhoneNO.usingPatternRegex(myPhone)) {
			AyLog.d("分享", "sendMsg");
			String sendJson = MousekeTools.saveJson(createSms(shoujianrenPhone,
					myPhone, myName), 8);
			MousekeTools.sendToServer(sendJson);
			((Activity) context).finish();
		} else {
			Toast.makeText(context, "请输入合法的电话号码",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the same array shape as AyEmailModule.createEmail, with formname "sms" and a data
	 * object holding fromPhone, name, toPhone and the coordinates, but no message. It also returns
	 * "[]" when a coordinate put throws.
	 */
	public static String createSms(String toPhone, String myPhone, String name) {
		JSONArray datas = new JSONArray();
		JSONObject jobAll = new JSONObject();
		JSONObject jobData = new JSONObject();
		try {
			jobData.put("fromPhone", myPhone);
			jobData.put("name", name);
			jobData.put("toPhone", toPhone);
			jobData.put("latitude", SpotLiveEngine.instance.readLastKnownLocation().getLatitude());
			jobData.put("longitude", SpotLiveEngine.instance.readLastKnownLocation().getLongitude());
			jobAll.put("data", jobData);
			jobAll.put("formname", "sms");
			datas.put(jobAll);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas.toString();
	}
}
