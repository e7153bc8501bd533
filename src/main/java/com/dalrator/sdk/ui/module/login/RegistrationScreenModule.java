/*
 * A registration screen that reads six RegistrationItemView rows (phone, password, password again,
 * company name, company address, email) into string fields, validates them and posts them to the
 * server. The check button sends only the phone number to the username-check URL, while submit
 * requires every field non-empty and both passwords equal, then sends a multipart signup with an
 * avatar file and a JSON "signup" parameter. Both requests run in PostRegistrationTask, whose
 * state picks the request in doInBackground and the result handling in onPostExecute. The task
 * reads the Info fields, so checkUserName or infoComplete must fill them before execute. The
 * avatar path arrives through sendInitImageMessage and handler draws it on the main thread. initUi
 * runs from setAndStart and must come before any other method touches the views.
 */
package com.dalrator.sdk.ui.module.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Check_UserName;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.RelativeLayout_Login;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationScreenModule extends SpotliveModule {
	AyButton check;

	RegistrationItemView companyAddress;

	String companyAddressInfo;
	RegistrationItemView companyName;
	String companyNameInfo;

	RegistrationItemView email;
	/**
	 * Holds the email row's value.
	 */
	String emainInfo;

	private final static String key_email = "email";
	private final static String key_companyAddress = "company_address";
	private final static String key_companyName = "company_name";
	private final static String key_packageName = "package";
	private final static String key_psd = "psd";
	private final static String key_psdAgain = "psd2";
	private final static String key_tel = "phone";
	LinearLayout.LayoutParams logoParams;

	/**
	 * Message code handled by handler to draw the avatar.
	 */
	private final int initImage = 0;

	RegistrationItemView psd;
	RegistrationItemView psdAgain;
	String psdAgainInfo;
	String psdInfo;

	RegistrationItemView tel;
	String telInfo;
	private String imagePath;

	LinearLayout mainLayout;

	PostRegistrationTask registrationTask;
	Bitmap showBm;
	int logo_w;

	RelativeLayout_Login submitLayout;
	TextView_Login submitTxt;

	SpotliveImageView userLogo;

	/**
	 * Task states; each selects both the request built in doInBackground and the branch taken in
	 * onPostExecute.
	 */
	private final static int state_check_userName = 0;
	private final static int state_signup = 1;

	public RegistrationScreenModule(Context c) {
		super(c);
	}

	/**
	 * Runs on the thread that created the module, so the decoded bitmap is set on the view there;
	 * with no imagePath the logo keeps its default drawable, otherwise the bitmap is fitted to a
	 * logo_w square.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case initImage:
				if (imagePath != null) {
					showBm = BitmapFactory.decodeFile(imagePath);
					userLogo.setImageBitmap(MousekeTools.getAyBitmap(showBm,
							logo_w, logo_w));
				}

				break;

			}

		}
	};

	/**
	 * Only the phone row is read here; an empty value shows a toast and sends nothing.
	 */
	private void checkUserName() {
		telInfo = tel.getValue();
		if (eachInfoComplete(telInfo)) {
			if (registrationTask != null) {
				registrationTask = null;
			}
			registrationTask = new PostRegistrationTask(state_check_userName);
			registrationTask.execute();
		} else {
			Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Only the empty string counts as missing; getValue trims first, so blanks fail too, while a
	 * null would pass.
	 */
	private boolean eachInfoComplete(String info) {
		return !"".equals(info);
	}

	/**
	 * Builds one entry, "signup", whose value is {"appkey":..., "profile":{fixed gender,
	 * displayname, age, first and last names, email, phone, password,
	 * "organization":{"name","address"}}}. profile is attached to json before it is filled, which
	 * works because json keeps the reference and serializes its later contents. On a JSONException
	 * the partial object is still sent.
	 */
	private Map<String, String> getPostMap() {
		Map<String, String> params = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("appkey", SpotLiveEngine.SecretKey);

			JSONObject profile = new JSONObject();
			json.put("profile", profile);

			profile.put("gender", 1);
			profile.put("displayname", "demo");
			profile.put("age", 23);
			profile.put("email", emainInfo);
			profile.put("firstname", "Test");
			profile.put("lastname", "User");
			profile.put("phone", telInfo);
			profile.put("password", psdInfo);

			JSONObject ordinary = new JSONObject();
			ordinary.put("name", companyNameInfo);
			ordinary.put("address", companyAddressInfo);

			profile.put("organization", ordinary);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("signup", json.toString());

		return params;
	}

	/**
	 * Produces the same JSON as getPostMap but returns it as a bare string rather than in a map.
	 */
	private String getPostMapString() {
		JSONObject json = new JSONObject();
		try {
			json.put("appkey", SpotLiveEngine.SecretKey);

			JSONObject profile = new JSONObject();
			json.put("profile", profile);

			profile.put("gender", 1);
			profile.put("displayname", "demo");
			profile.put("age", 23);
			profile.put("email", emainInfo);
			profile.put("firstname", "Test");
			profile.put("lastname", "User");
			profile.put("phone", telInfo);
			profile.put("password", psdInfo);

			JSONObject ordinary = new JSONObject();
			ordinary.put("name", companyNameInfo);
			ordinary.put("address", companyAddressInfo);

			profile.put("organization", ordinary);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	/**
	 * All six rows are read into the fields before any check, so the fields are refreshed even
	 * when this returns false.
	 */
	private boolean infoComplete() {
		telInfo = tel.getValue();
		psdInfo = psd.getValue();
		psdAgainInfo = psdAgain.getValue();
		companyNameInfo = companyName.getValue();
		companyAddressInfo = companyAddress.getValue();
		emainInfo = email.getValue();

		return eachInfoComplete(telInfo) && eachInfoComplete(psdInfo)
				&& eachInfoComplete(psdAgainInfo)
				&& eachInfoComplete(companyNameInfo)
				&& eachInfoComplete(companyAddressInfo)
				&& eachInfoComplete(emainInfo);
	}

	private void initUi() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.registration_screen"),
				null);
		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);

		view_layout
				.setBackgroundColor(getResources().getColor(
						ResourceIndex
								.getResourceId("R.color.login_china_bg_color")));

		// Multiplying before dividing keeps precision: 1080 px gives 1080*5/16 = 337, whereas
		// 1080/16*5 would give 335.
		logo_w = SpotliveTabBarRootActivity.getScreenWidth() * 5 / 16;
		logoParams = new LinearLayout.LayoutParams(logo_w, logo_w);
		userLogo = (SpotliveImageView) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.registration_logo"));
		userLogo.setLayoutParams(logoParams);
		// Launches the camera screen from the top activity in ActivityStack with the
		// RESULT_TAKE_PHOTO request code; AvoidDoubleClick gates repeated taps.
		userLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					Intent i = new Intent();
					i.setClass((Context) ActivityStack.lastReference().get(),
							DalratorCamera.class);
					ActivityStack.lastReference().get()
							.startActivityForResult(i,
									DazibaoModule.RESULT_TAKE_PHOTO);
				}
			}
		});

		submitLayout = (RelativeLayout_Login) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.registration_submit_layout"));
		submitTxt = (TextView_Login) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.registration_submit"));

		// Both the layout and its text trigger submit, so a tap on either one works.
		submitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subMitAllInfo();
			}
		});

		submitTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subMitAllInfo();
			}
		});

		check = (AyButton) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.registration_check"));
		check.setDefaultView(context);

		tel = (RegistrationItemView) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.registration_tel"));
		psd = (RegistrationItemView) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.registration_psd"));
		psdAgain = (RegistrationItemView) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.registration_psd_again"));
		companyName = (RegistrationItemView) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.registration_company_name"));
		companyAddress = (RegistrationItemView) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.registration_company_address"));
		email = (RegistrationItemView) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.registration_email"));

		check.setText("验  证");

		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkUserName();
			}
		});

		userLogo.setImageResource(ResourceIndex
				.getResourceId("R.drawable.about"));

		tel.setPaddingLeft(0);
		tel.setName("手机号");
		psd.setName("密        码");
		psdAgain.setName("验证密码");
		companyName.setName("企业名称");
		companyAddress.setName("企业地址");
		email.setName("用户邮箱");

		tel.setEditHint("请填写正确的手机号码");
		psd.setEditHint("六位有效数字");
		psdAgain.setEditHint("六位有效数字");
		companyName.setEditHint("请输入");
		companyAddress.setEditHint("请输入");
		email.setEditHint("用于获取验证链接");

		psd.setTextLines(1);
		psdAgain.setTextLines(1);
		companyName.setTextLines(1);
		companyAddress.setTextLines(1);
		email.setTextLines(1);

		// Numeric keypad for the phone, masked text for both passwords, email keyboard for the
		// email row.
		tel.setValueType(InputType.TYPE_CLASS_NUMBER);
		psd.setValueType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		psdAgain.setValueType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		companyName.setValueType(InputType.TYPE_CLASS_TEXT);
		companyAddress.setValueType(InputType.TYPE_CLASS_TEXT);
		email.setValueType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

	}

	/**
	 * Reads the rows again instead of the fields; called only after infoComplete, so both values
	 * are non-empty.
	 */
	private boolean same2Psd() {
		return psd.getValue().equals(psdAgain.getValue());
	}

	private void subMitAllInfo() {
		if (AvoidDoubleClick.clickAble()) {

			// Completeness is checked first, so the mismatch toast appears only when every row is
			// filled; on a mismatch both password rows are cleared.
			if (!infoComplete()) {
				Toast.makeText(context, "请将注册信息填写完整", Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (!same2Psd()) {
				Toast.makeText(context, "2次输入的密码不一致", Toast.LENGTH_SHORT)
						.show();
				psd.setValue("");
				psdAgain.setValue("");
				return;

			}

			if (registrationTask != null) {
				registrationTask = null;
			}
			registrationTask = new PostRegistrationTask(state_signup);
			registrationTask.execute();

		}
	}

	/**
	 * After the base cleanup, this screen's views are added to allViewsInLayout and the current
	 * task is handed to MousekeTools.stopAsyncTask.
	 */
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(psd);
		allViewsInLayout.add(psdAgain);
		allViewsInLayout.add(companyName);
		allViewsInLayout.add(companyAddress);
		allViewsInLayout.add(email);
		allViewsInLayout.add(tel);
		allViewsInLayout.add(check);
		allViewsInLayout.add(userLogo);
		allViewsInLayout.add(submitLayout);
		allViewsInLayout.add(submitTxt);
		MousekeTools.stopAsyncTask(registrationTask);

	}

	/**
	 * A null path keeps the previous imagePath, and the message is still sent, so handler redraws
	 * the earlier image or leaves the default.
	 */
	@Override
	public void sendInitImageMessage(String imagePath) {
		super.sendInitImageMessage(imagePath);
		Message message = new Message();
		message.what = initImage;
		if (imagePath != null) {
			this.imagePath = imagePath;
		}
		handler.sendMessage(message);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		initUi();
	}

	/**
	 * One request per instance; the state passed in fixes which endpoint is called and how the
	 * reply is shown.
	 */
	class PostRegistrationTask extends AsyncTask<String, Integer, AyResponse> {
		CustomProgressDialog dialog;
		AyDialog ayDialog;
		int state = 0;

		public PostRegistrationTask(int state) {
			this.state = state;
			// The result dialog is built in the constructor and reused by onPostExecute for either
			// state.
			ayDialog = new AyDialog(context);
		}

		/**
		 * Returns null for an unknown state. Signup always adds one "avatar" file entry with
		 * imagePath, even when no photo was chosen.
		 */
		@Override
		protected AyResponse doInBackground(String... params) {
			String url;
			AyResponse r = null;
			switch (state) {
			case state_check_userName:
				url = ServerConfig.checkUsernameUrl;
				HttpPost httpRequest;
				httpRequest = new HttpPost(url);
				new Req_Check_UserName(telInfo)
						.processHttpParams(httpRequest, null);
				r = MousekeTools.sendRequest(httpRequest, context);
				break;

			case state_signup:
				url = ServerConfig.signupUrl;
				httpRequest = new HttpPost(url);
				new Req_DefaultHeader().processHttpParams(httpRequest, null);
				List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
				UploadFile uploadFile = new UploadFile();
				uploadFile.fileName = "avatar";
				uploadFile.filePath = imagePath;
				uploadFiles.add(uploadFile);
				r = MousekeTools.sendUploadFileRequest(httpRequest, uploadFiles,
						getPostMap());
				break;

			}

			return r;
		}

		@Override
		protected void onPostExecute(AyResponse result) {
			super.onPostExecute(result);
			// The progress dialog is dismissed before any result handling, including failure.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null && result.getResultCode() == 0) {
				switch (state) {
				case state_check_userName:
					AyLog.d("RegistrationResult", "state_check_userName-->"
							+ result.getContent());
					try {
						JSONObject jsonObject = new JSONObject(
								result.getContent());
						// reserved 1 means the phone is taken, and closing the dialog clears the
						// phone row; any other value reports it as free. If the key is missing, no
						// dialog is shown.
						if (jsonObject.has("reserved")) {
							switch (jsonObject.getInt("reserved")) {
							case 1:
								ayDialog.setListener(new AyDialog.AyDialogListener() {
									@Override
									public void afterClick() {
										tel.setValue("");
									}
								});
								ayDialog.show(null, "此账号已经存在");
								break;
							default:
								ayDialog.show(null, "此账号可以用来注册");
								break;
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				case state_signup:
					AyLog.d("RegistrationResult", "state_signup-->"
							+ result.getContent());
					try {
						JSONObject jsonObject = new JSONObject(
								result.getContent());
						// A dialog appears only for error 0 with result.loginKind 2, using the
						// server's title and message. Closing it clears every row and finishes the
						// hosting Activity, which requires context to be an Activity. Other
						// replies are only logged.
						if (jsonObject.has("error")) {
							switch (jsonObject.getInt("error")) {
							case 0:
								if (jsonObject.has("result")) {
									JSONObject resultObject = jsonObject
											.getJSONObject("result");
									if (resultObject.has("loginKind")) {

										switch (resultObject.getInt("loginKind")) {
										case 2:
											final String title = resultObject
													.getString("title");
											String message = resultObject
													.getString("message");

											ayDialog.setListener(new AyDialog.AyDialogListener() {
												@Override
												public void afterClick() {
													tel.setValue("");
													psd.setValue("");
													psdAgain.setValue("");
													companyName.setValue("");
													companyAddress
															.setValue("");
													email.setValue("");
													((Activity) context)
															.finish();
												}
											});
											ayDialog.show(title, message);
											break;

										}

									}
								}
								break;

							default:
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				}
			} else {
				// Covers both a null response and a non-zero result code; only the content is
				// logged.
				AyLog.d("RegistrationResult",
						"error result-->" + (result == null ? null : result.getContent()));
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is created lazily and shown on the UI thread before the
			// background request starts.
			if (dialog == null) {
				dialog = new CustomProgressDialog(context, 0);
			}
			dialog.show();
		}
	}
}
