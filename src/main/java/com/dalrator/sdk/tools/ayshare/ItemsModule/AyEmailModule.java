/*
 * Builds an email-share form inside the module's current layout. On a valid submit it sends the
 * addresses, sender name, message and last known location to the server as JSON, then finishes the
 * most recent activity held by ActivityStack. setAndStart must run first: it sets the title and
 * calls initEmailLayout, which inflates the form, fills a read-only share-info field and wires the
 * send button. The click handler checks the input, then sendMsg passes createEmail's output
 * through MousekeTools to the server.
 */
package com.dalrator.sdk.tools.ayshare.ItemsModule;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.EmailAddressIslegal;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.AyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AyEmailModule extends SpotliveModule {

	public AyEmailModule(Context context) {
		super(context);
	}

	/**
	 * These fields are set only by initEmailLayout, so they stay null until setAndStart runs.
	 */
	LinearLayout emailLayout;
	EditText shoujianren;
	EditText msg;
	EditText myName;
	EditText myEmail;
	EditText shareInfo;

	AyButton send;

	private void initEmailLayout() {
		emailLayout = (LinearLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.ayshare_email_layout"), null);
		// The form is appended to currentLayout with the inherited params, so each further
		// setAndStart call appends another copy.
		currentLayout.addView(emailLayout, params);

		shoujianren = (EditText) emailLayout.findViewById(ResourceIndex
				.getResourceId("R.id.ayshare_email_shoujianren_edit"));

		myName = (EditText) emailLayout.findViewById(ResourceIndex
				.getResourceId("R.id.ayshare_email_myname_edit"));

		myEmail = (EditText) emailLayout.findViewById(ResourceIndex
				.getResourceId("R.id.ayshare_email_myemail_edit"));
		// baseUrl简介 或者 文章链接
		shareInfo = (EditText) emailLayout.findViewById(ResourceIndex
				.getResourceId("R.id.ayshare_email_shareinfo_edit"));

		shareInfo.setText(AppHelper.shareInfoUrl);
		// The field is not focusable, so the share link is display-only; onClick never reads it
		// and it is not part of the payload.
		shareInfo.setFocusable(false);

		msg = (EditText) emailLayout.findViewById(ResourceIndex
				.getResourceId("R.id.ayshare_email_msg_edit"));

		send = (AyButton) emailLayout.findViewById(ResourceIndex
				.getResourceId("R.id.ayshare_send_btn"));

		send.setText(MousekeTools.getTextFromResId(context, ResourceIndex
				.getResourceId("R.string.ayshare_email_send")));

		send
				.setSpecialBtnByTitleLayoutColor(context,
						ThemeColors.cornflowerBlue, ThemeColors.lightGray,
						ThemeColors.white);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String toEmailAddress = shoujianren.getText().toString().trim();
				String checkMessage = msg.getText().toString().trim();
				String fromName = myName.getText().toString().trim();
				String fromEmailAddress = myEmail.getText().toString().trim();
				// Inputs are trimmed, so a field holding only spaces counts as empty. An empty
				// recipient, name or sender address makes the click return with no toast, while an
				// empty message is sent as an empty string.
				if ("".equals(toEmailAddress) || "".equals(fromName)
						|| "".equals(fromEmailAddress)) {
					return;
				}
				// The sender address is checked first, so when both addresses are invalid only the
				// sender error shows. Nothing is sent until both checks pass.
				if (!EmailAddressIslegal.isEmail(fromEmailAddress)) {
					Toast.makeText(
							context,
							getResources()
									.getString(
											ResourceIndex
													.getResourceId("R.string.ayshare_email_myemailerror")),
							Toast.LENGTH_SHORT).show();
				} else if (!EmailAddressIslegal.isEmail(toEmailAddress)) {
					Toast.makeText(
							context,
							getResources()
									.getString(
											ResourceIndex
													.getResourceId("R.string.ayshare_email_toemailerror")),
							Toast.LENGTH_SHORT).show();

				} else {
					// The activity is finished only after a send is requested.
					sendMsg(toEmailAddress, checkMessage, fromName,
							fromEmailAddress);
					ActivityStack.lastReference().get().finish();
				}

			}

		});

	}

	@Override
	public void setAndStart(AyTransaction at) {
		this.setTitle(context.getResources().getString(
				ResourceIndex.getResourceId("R.string.ayshare_email_title")));
		initEmailLayout();
	}

	private void sendMsg(String toEmail, String message, String name,
			String myEmail) {
		AyLog.d("分享", "sendMsg");
		String sendJson = MousekeTools.saveJson(createEmail(toEmail, message,
				name, myEmail), 8);
		MousekeTools.sendToServer(sendJson);
	}

	/**
	 * Static, so it needs no module instance. It returns a one-element JSON array whose object has
	 * formname "email" and a data object holding the four arguments plus latitude and longitude
	 * from SpotLiveEngine's last known location. A NaN or infinite coordinate makes put throw
	 * before datas.put runs, so the result is then "[]".
	 */
	public static String createEmail(String toEmail, String message,
			String name, String myEmail) {
		JSONArray datas = new JSONArray();
		JSONObject jobAll = new JSONObject();
		JSONObject jobData = new JSONObject();
		try {
			jobData.put("name", name);
			jobData.put("toEmail", toEmail);
			jobData.put("fromEmail", myEmail);
			jobData.put("message", message);
			jobData.put("latitude", SpotLiveEngine.instance.readLastKnownLocation().getLatitude());
			jobData.put("longitude", SpotLiveEngine.instance.readLastKnownLocation().getLongitude());
			jobAll.put("data", jobData);
			jobAll.put("formname", "email");
			datas.put(jobAll);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas.toString();
	}

}
