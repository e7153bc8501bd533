/*
 * Shows a form for editing the logged-in user's profile and sends it to the server. setAndStart
 * inflates the layout, fills the fields from the locally stored user-info JSON, and puts a send
 * button in the title bar. Sending reads the trimmed field values into a UserInfo and wraps them
 * as one JSON "requestData" post parameter in a queued UploadRunnable, with the avatar file
 * attached when one was cropped. Avatar and gender choices share one action sheet callback, and
 * action_current records which sheet is open. sendInitImageMessage passes a raw image to the
 * cropper, and sendCropImageMessage stores the cropped path and redraws the avatar through the
 * handler. On success the returned info is saved, RongIM user data is refreshed if the avatar
 * changed, and the screen is popped.
 */
package com.dalrator.sdk.ui.module.userinfo.edit;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.CrashApplication;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.AddressInfo;
import com.dalrator.sdk.pay.EditOrderAddressModule;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.thread.UploadRunnable;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the anonymous Handler field further down, which keeps a reference to
 * this module for as long as it lives.
 */
@SuppressLint("HandlerLeak")
public class EditUserInfoModule extends SpotliveModule implements ActionSheet.ActionSheetListener {

	LinearLayout editLayout;
	SpotliveImageView siv;
	EditText first_name, last_name, email, displayName;
	EditText phone, country, region, city, address;
	TextView sex, birthdate;
	TextView username_txt, sex_txt, birth_txt, email_txt, phone_txt,
			country_txt, sheng_txt, city_txt, address_txt;
	TextView displayNameTitle;
	/**
	 * Message code that makes the handler redraw the avatar from imagePath; 0 is also the default
	 * what of a new Message.
	 */
	private final int initImage = 0;

	/**
	 * Side length in pixels of the square avatar view, one fifth of the screen width: a
	 * 1080-pixel-wide screen gives 216.
	 */
	int imgSize;

	/**
	 * initGenderMap runs here so sexStr and currentStr hold resource text before either action
	 * sheet can be shown.
	 */
	public EditUserInfoModule(Context context) {
		super(context);
		imgSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
		initGenderMap();
	}

	public static final String ACTION_EDIT_ALL = "1";

	/** 1=选择头像，2=选择性别 */
	private int action_current = action_takePhoto;
	/**
	 * action_current starts as action_takePhoto. Each click handler sets it before showing a
	 * sheet, and onOtherButtonClick reads it to decide what the tapped index means.
	 */
	private static final int action_takePhoto = 1;
	private static final int action_chooseSex = 2;

	/**
	 * Avatar sheet labels: index 0 opens the camera and index 1 the gallery, matching the cases in
	 * onOtherButtonClick. initGenderMap replaces both with resource text.
	 */
	String[] currentStr = { "拍照", "从相册中获取" };

	/**
	 * Provider value compared in initEditLayout; a user with this provider gets a disabled phone
	 * field.
	 */
	private static final String smsLoginState = "SmsLogin";

	/**
	 * Gender sheet labels: index 0 is the men label and index 1 the women label.
	 * onOtherButtonClick copies sexStr[index] into the sex view.
	 */
	String[] sexStr = { "男", "女" };

	private String gender_men;
	private String gender_women;
	/**
	 * Path of the cropped avatar, null until sendCropImageMessage gets a non-null path. Only then
	 * does sending attach a file and refresh the RongIM user.
	 */
	private String imagePath;

	/**
	 * Stored user parsed while the layout is built; it only seeds the form fields.
	 */
	UserInfo currentUserInfo;
	/**
	 * Keys are the displayed gender labels and values the stored codes "M" and "F".
	 */
	Map<String, String> gender_key_valueMap;

	/**
	 * The null check keeps an existing map. Putting the same two label keys again replaces their
	 * entries instead of adding more.
	 */
	private void initGenderMap() {
		if (gender_key_valueMap == null) {
			gender_key_valueMap = new HashMap<String, String>();
		}
		gender_men = getResources()
				.getString(
						ResourceIndex
								.getResourceId("R.string.edit_userinfo_string_sex_m"));
		gender_women = getResources().getString(
				ResourceIndex.getResourceId("R.string.edit_userinfo_string_sex_f"));
		// With the label as the key, get(gender_men) yields "M", which initEditLayout compares
		// with the stored gender.
		gender_key_valueMap.put(gender_men, "M");
		gender_key_valueMap.put(gender_women, "F");

		sexStr[0] = gender_men;
		sexStr[1] = gender_women;

		currentStr[0] = MousekeTools.getTextFromResId(context,
				"_choose_picture_paizhao_");
		currentStr[1] = MousekeTools.getTextFromResId(context,
				"_choose_picture_file_");

	}

	/**
	 * The title is set and the form built before editSendBtn, so the send button only appears once
	 * the fields it reads exist.
	 */
	@Override
	public void setAndStart(AyTransaction tran) {
		DalratorLoginAdapter.tagEditUserInfo();
		showSlidelayout();
		setTitle(getResources().getString(
				ResourceIndex.getResourceId("R.string.edit_userinfo_string_screentitle")));
		initEditLayout();
		editSendBtn();
	}

	private void initEditLayout() {
		editLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.edit_userinfo"), null);
		// The form goes into the base module's slide container using the base class's layout
		// params.
		hasSlideCurrentLayout.addView(editLayout, params);
		initTextViewInLayout();
		siv = (SpotliveImageView) editLayout
				.findViewById(ResourceIndex.getResourceId("R.id.edit_userinfo_img"));

		// RelativeLayout params give the avatar a square of imgSize by imgSize inside its parent.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				imgSize, imgSize);
		siv.setLayoutParams(lp);
		siv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		siv.setCanShowCircle(false);

		first_name = (EditText) editLayout
				.findViewById(ResourceIndex.getResourceId("R.id.edit_userinfo_first_name"));
		email = (EditText) editLayout
				.findViewById(ResourceIndex.getResourceId("R.id.edit_userinfo_email"));
		last_name = (EditText) editLayout
				.findViewById(ResourceIndex.getResourceId("R.id.edit_userinfo_last_name"));
		phone = (EditText) editLayout
				.findViewById(ResourceIndex.getResourceId("R.id.edit_userinfo_phone"));
		phone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) }); // 限制电话号码框输入字符长度为11
		displayName = (EditText) editLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.edit_userinfo_displayName"));
		displayNameTitle = (TextView) editLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.edit_userinfo_displayName_txt"));
		// For these three app variants the display-name caption gets a fixed label. The same view
		// is also held as username_txt.
		if (CurrentApp.currentAppIsLanzhuanggui()
				|| CurrentApp.currentAppIsLanzhuanggui_booth()
				|| CurrentApp.currentAppIsLanzhuanggui_logistics())
		{
			displayNameTitle.setText("饭店名称");
		}
		sex = (TextView) editLayout
				.findViewById(ResourceIndex.getResourceId("R.id.edit_userinfo_gender"));
		birthdate = (TextView) editLayout.findViewById(ResourceIndex
				.getResourceId("R.id.edit_userinfo_birthdate"));
		country = (EditText) editLayout
				.findViewById(ResourceIndex.getResourceId("R.id.edit_userinfo_country"));
		region = (EditText) editLayout
				.findViewById(ResourceIndex.getResourceId("R.id.edit_userinfo_region"));
		city = (EditText) editLayout
				.findViewById(ResourceIndex.getResourceId("R.id.edit_userinfo_city"));
		address = (EditText) editLayout
				.findViewById(ResourceIndex.getResourceId("R.id.edit_userinfo_address"));
		setEditTextSize();
		birthdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// AvoidDoubleClick.clickAble drops a quick second tap, so at most one date dialog
				// opens per tap burst.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				showDialog();
			}
		});

		sex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// Setting action_current before the sheet opens makes the shared callback treat
				// the tapped index as a gender choice.
				action_current = action_chooseSex;
				showActionSheet(sexStr);
			}
		});

		// Prefill runs only when stored JSON exists and parses. Otherwise the fields stay empty
		// and the avatar gets no click listener, so no new image can be chosen.
		String json = DalratorLoginAdapter.getUserInfoStr();
		if (json != null) {

			currentUserInfo = UserInfo.getUserInfo(json);
			if (currentUserInfo != null) {

				// A user whose provider equals smsLoginState can't edit the phone field.
				// getEditUserInfo still reads its text and sends it.
				if (currentUserInfo.getProvider().equals(smsLoginState)) {
					phone.setEnabled(false);
				}

				LoadImage.displayCircleImage(
						currentUserInfo.getOttUserIconImageUrl(), siv,
						ResourceIndex.getResourceId("R.drawable.profile"));
				siv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!AvoidDoubleClick.clickAble()) {
							return;
						}
						// The avatar sheet reuses the same callback, so action_current must be
						// reset here after a gender choice.
						action_current = action_takePhoto;
						showActionSheet(currentStr);
					}
				});

				String 真实姓名 = currentUserInfo.getFirstname();
				String lastName = currentUserInfo.getLastname();
				String 用户名 = currentUserInfo.getDisplayName();
				// Each field is filled only when the stored value is non-null, non-empty and not
				// the four-letter string "null".
				if (!"null".equals(真实姓名) && 真实姓名 != null && !"".equals(真实姓名))
					first_name.setText(真实姓名);
				if (!"null".equals(lastName) && lastName != null
						&& !"".equals(lastName))
					last_name.setText(lastName);
				if (!"null".equals(用户名) && 用户名 != null && !"".equals(用户名))
					displayName.setText(用户名);
				String userEmail = currentUserInfo.getEmail();
				if (!"null".equals(userEmail) && userEmail != null
						&& !"".equals(userEmail))
					email.setText(userEmail);
				String userPhone = currentUserInfo.getPhone();
				if (!"null".equals(userPhone) && userPhone != null
						&& !"".equals(userPhone))
					phone.setText(userPhone);
				String userSex = currentUserInfo.getGender();
				// The trimmed stored code is compared with "M". Any other non-empty value, such as
				// "F" or "X", shows the women label.
				if (!"null".equals(userSex) && userSex != null && !"".equals(userSex))
					if (userSex.trim().equals(gender_key_valueMap.get(gender_men)))
						sex.setText(gender_men);
					else
						sex.setText(gender_women);
				String userBirthdate = currentUserInfo.getBirthdate();
				if (!"null".equals(userBirthdate) && userBirthdate != null
						&& !"".equals(userBirthdate))
					birthdate.setText(userBirthdate);
				String userCountry = currentUserInfo.getCountry();
				if (!"null".equals(userCountry) && userCountry != null
						&& !"".equals(userCountry))
					country.setText(userCountry);
				String userRegion = currentUserInfo.getRegion();
				if (!"null".equals(userRegion) && userRegion != null
						&& !"".equals(userRegion))
					region.setText(userRegion);
				String userCity = currentUserInfo.getCity();
				if (!"null".equals(userCity) && userCity != null
						&& !"".equals(userCity))
					city.setText(userCity);
				String userAddress = currentUserInfo.getAddress();
				if (!"null".equals(userAddress) && userAddress != null
						&& !"".equals(userAddress))
					address.setText(userAddress);
			}
		}
	}

	private void initTextViewInLayout() {
		username_txt = (TextView) editLayout.findViewById(ResourceIndex
				.getResourceId("R.id.edit_userinfo_displayName_txt"));
		sex_txt = (TextView) editLayout.findViewById(ResourceIndex
				.getResourceId("R.id.edit_userinfo_gender_txt"));
		birth_txt = (TextView) editLayout.findViewById(ResourceIndex
				.getResourceId("R.id.edit_userinfo_birthdate_txt"));
		email_txt = (TextView) editLayout.findViewById(ResourceIndex
				.getResourceId("R.id.edit_userinfo_email_txt"));
		phone_txt = (TextView) editLayout.findViewById(ResourceIndex
				.getResourceId("R.id.edit_userinfo_phone_txt"));
		country_txt = (TextView) editLayout.findViewById(ResourceIndex
				.getResourceId("R.id.edit_userinfo_country_txt"));
		sheng_txt = (TextView) editLayout.findViewById(ResourceIndex
				.getResourceId("R.id.edit_userinfo_region_txt"));
		city_txt = (TextView) editLayout.findViewById(ResourceIndex
				.getResourceId("R.id.edit_userinfo_city_txt"));
		address_txt = (TextView) editLayout.findViewById(ResourceIndex
				.getResourceId("R.id.edit_userinfo_address_txt"));
	}

	/**
	 * Builds a map with the single key "requestData", whose value is the profile as a JSON string.
	 * The birthdate is split on '-': "1990-05-7" gives year "1990", month "05", day "7". Any other
	 * shape, such as an empty string, which splits into one element, sends three empty strings. On
	 * JSONException, requestData stays null and is put into the map as null.
	 */
	private static Map<String, String> getPostMap(Context context,
			UserInfo userInfo) {
		Map<String, String> map = new HashMap<String, String>();
		JSONObject jsonobject;

		String requestData = null;
		try {
			jsonobject = new JSONObject();
			String[] birthday = userInfo.getBirthdate().split("-");
			if (birthday.length == 3) {
				jsonobject.put("birthDay", birthday[2]);
				jsonobject.put("birthMonth", birthday[1]);
				jsonobject.put("birthYear", birthday[0]);
			} else {
				jsonobject.put("birthDay", "");
				jsonobject.put("birthMonth", "");
				jsonobject.put("birthYear", "");
			}
			jsonobject.put("contactPhone", userInfo.getPhone());
			jsonobject.put("email", userInfo.getEmail());
			jsonobject.put("firstName", userInfo.getFirstname());
			jsonobject.put("gender", userInfo.getGender4Upload(context));
			jsonobject.put("lastName", userInfo.getLastname());
			jsonobject.put("organization", "");
			jsonobject.put("street", userInfo.getAddress());
			jsonobject.put("username", userInfo.getDisplayName());
			jsonobject.put("country", userInfo.getCountry());
			jsonobject.put("region", userInfo.getRegion());
			jsonobject.put("city", userInfo.getCity());
			requestData = jsonobject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("requestData", requestData);
		return map;
	}

	/**
	 * Builds the upload from the post map and optional files, then queues it on ThreadEngine. The
	 * caller does not wait; the result arrives through responseListener, and hideDialog is passed
	 * straight to the runnable.
	 */
	public static void updateUserInfo(Context context, boolean hideDialog,
			List<UploadFile> uploadFiles, UserInfo userInfo,
			BaseTask.ResponseListener responseListener) {

		UploadRunnable syncRunnable = new UploadRunnable(context,
				AppHelper.profileEditUrl, uploadFiles,
				getPostMap(context, userInfo));
		syncRunnable.hideDialog(hideDialog);
		syncRunnable.setResponseListener(responseListener);
		ThreadEngine.getTe().postRunnable(syncRunnable);
	}

	/**
	 * The dialog opens at today's date each time. Calendar months are zero-based, the same
	 * convention DatePickerDialog uses.
	 */
	private DatePickerDialog createDialog() {
		Calendar calendar = Calendar.getInstance();

		DatePickerDialog dialog = new DatePickerDialog(context, dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		return dialog;
	}

	private void showDialog() {
		createDialog().show();
	}

	/**
	 * Builds a fresh UserInfo from the trimmed view text. Gender holds the displayed label rather
	 * than the code, and getPostMap passes it through getGender4Upload before sending.
	 */
	private UserInfo getEditUserInfo() {
		UserInfo userInfo = new UserInfo();
		userInfo.setFirstname(first_name.getText().toString().trim()); // 真实姓名
		userInfo.setLastname(last_name.getText().toString().trim());
		userInfo.setEmail(email.getText().toString().trim());
		userInfo.setPhone(phone.getText().toString().trim());
		userInfo.setDisplayName(displayName.getText().toString().trim());
		userInfo.setGender(sex.getText().toString().trim());
		userInfo.setBirthdate(birthdate.getText().toString().trim());
		userInfo.setCountry(country.getText().toString().trim());
		userInfo.setRegion(region.getText().toString().trim());
		userInfo.setCity(city.getText().toString().trim());
		userInfo.setAddress(address.getText().toString().trim());
		return userInfo;
	}

	/**
	 * Shows the title bar's right button as the send button; each tap builds and queues a new
	 * update request.
	 */
	private void editSendBtn() {
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText(getResources().getString(
				ResourceIndex.getResourceId("R.string.edit_userinfo_string_send")));
		title_right_btn.setTranBgBtn(context);
		title_right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				List<String> files = new ArrayList<String>();
				// A file is attached only after a crop has set imagePath; otherwise the request
				// carries fields only.
				if (imagePath != null) {

					files.add(imagePath);
				}
				updateUserInfo(context, false, UploadFile
						.getUploadFiles(files), getEditUserInfo(),
						new BaseTask.ResponseListener() {

							@Override
							public void onSuccess(String json) {
								try {
									JSONObject jsonObject = new JSONObject(json);
									// The saved user info is replaced only when the response has
									// an "info" key. A parse error is printed, and the toast and
									// screen close still follow.
									if (jsonObject.has("info"))
										DalratorLoginAdapter
												.saveUserInfoStr(jsonObject
														.getString("info"));
								} catch (Exception e) {
									e.printStackTrace();
								}
								MousekeTools.showToast(MousekeTools
										.getTextFromResId(
												context,
												"edit_userinfo_string_setting_success"),
										context);

								// RongIM data is refreshed only when a new avatar was chosen this
								// session. Its values come from the just-saved local user info,
								// not from the form.
								if (!TextUtils.isEmpty(imagePath)) {
									/** 改变头像后同步更新融云用户信息 **/
									CrashApplication.getInstance().loginOtt(
											CrashApplication.getAppContext());
									if (RongIM.getInstance() != null) {
										UserInfo info = DalratorLoginAdapter
												.getUserInfoFromLocal();
										if (info != null) {
											final String userName = info
													.getDisplayName();
											// The portrait URI is parsed from the stored icon URL,
											// so it reflects whatever the server returned in
											// "info".
											final Uri portraitUri = Uri
													.parse(info
															.getOttUserIconImageUrl());
											final io.rong.imlib.model.UserInfo rongUser = new io.rong.imlib.model.UserInfo(
													info.getId(), userName,
													portraitUri);
											RongIM.getInstance()
													.setCurrentUserInfo(
															rongUser);
											RongIM.getInstance()
													.refreshUserInfoCache(
															rongUser);
											// The provider returns this user for its own id only.
											RongIM.setUserInfoProvider(
													new RongIM.UserInfoProvider() {
														@Override
														public io.rong.imlib.model.UserInfo getUserInfo(
																String userId) {
															return userId.equals(rongUser.getUserId()) ? rongUser : null;
														}
													}, true);
										}
									}
								}
								// The screen closes only on success.
								ActivityStack.popAndFinish();
							}

							// On failure the form stays open with the entered values.
							@Override
							public void onFailed(String json) {
							}
						});
			}
		});
	}

	/**
	 * The picker's month is zero-based, so it is incremented and padded to two digits. Picking
	 * year 1990, month index 4, day 7 writes "1990-05-7".
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			month++;
			StringBuffer stringBuffer = new StringBuffer();
			if (month < 10) {
				stringBuffer.append("0").append("" + month);
			} else {
				stringBuffer.append("" + month);
			}
			birthdate.setText(year + "-" + stringBuffer.toString() + "-" + dayOfMonth);
		}
	};

	/**
	 * Casting context to FragmentActivity means this module must run inside one. The listener is
	 * this module, so both sheets report to onOtherButtonClick.
	 */
	private void showActionSheet(String[] actionSheetStr) {
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel")
				.setOtherButtonTitles(actionSheetStr).setCancelableOnTouchOutside(true).setListener(this)
				.show();
	}

	/**
	 * Cancelling does nothing; action_current keeps the value set when the sheet opened.
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (action_current) {
		case action_takePhoto:
			switch (index) {
			case 0:// 拍照
				Intent intent = new Intent();
				intent.setClass(context, DalratorCamera.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_TAKE_PHOTO);
				break;
			case 1:// 从相册中获取
				Intent activeImage = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(
						activeImage, DazibaoModule.RESULT_LOAD_IMAGE);
				break;
			}
			break;
		case action_chooseSex:
			sex.setText(sexStr[index]);
			break;
		}
	}

	/**
	 * Applies only in the Lanzhuanggui app variant and only for a non-null user. It clears all
	 * saved addresses first, then saves one default address built from the user's address, phone
	 * and display name.
	 */
	public static void saveShippingAddress(UserInfo userInfo) {
		if (userInfo != null && CurrentApp.currentAppIsLanzhuanggui()) {
			ShoppingPeople.shoppingPeople.clearAllAddress(); // 先删除
			AddressInfo addressInfo = new AddressInfo();
			addressInfo.address = userInfo.getAddress();
			addressInfo.phone = userInfo.getPhone();
			addressInfo.username = userInfo.getDisplayName();
			addressInfo.defaultAddress = true;
			EditOrderAddressModule.saveNewAddress(addressInfo);
		}
	}

	/**
	 * The parent's cleanup runs first, then this screen's views and its root layout are added to
	 * the base class list allViewsInLayout.
	 */
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(siv);
		allViewsInLayout.add(first_name);
		allViewsInLayout.add(last_name);
		allViewsInLayout.add(email);
		allViewsInLayout.add(phone);
		allViewsInLayout.add(displayName);
		allViewsInLayout.add(country);
		allViewsInLayout.add(region);
		allViewsInLayout.add(city);
		allViewsInLayout.add(address);
		allViewsInLayout.add(birthdate);
		allViewsInLayout.add(username_txt);
		allViewsInLayout.add(sex_txt);
		allViewsInLayout.add(birth_txt);
		allViewsInLayout.add(email_txt);
		allViewsInLayout.add(phone_txt);
		allViewsInLayout.add(country_txt);
		allViewsInLayout.add(sheng_txt);
		allViewsInLayout.add(city_txt);
		allViewsInLayout.add(address_txt);
		allViewsInLayout.add(editLayout);
	}

	/**
	 * A Handler made with no Looper argument is bound to the constructing thread, so the avatar
	 * redraw runs on that thread's message queue.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {

			// Only redraws when a path is known, falling back to the profile drawable while the
			// local image loads.
			case initImage:
				if (imagePath != null)
					LoadImage.displayLocalImage(imagePath, siv,
							ResourceIndex.getResourceId("R.drawable.profile"));
				break;
			}
		}
	};

	/**
	 * A null path keeps the earlier imagePath, but the redraw message is still sent, so the
	 * previous crop, if any, is shown again.
	 */
	@Override
	public void sendCropImageMessage(String imagePath) {
		super.sendCropImageMessage(imagePath);
		Message msg = new Message();
		msg.what = initImage;
		if (imagePath != null) {
			this.imagePath = imagePath;
		}
		handler.sendMessage(msg);
	}
	
	/**
	 * The raw image path is passed on for cropping after the parent's handling runs.
	 */
	@Override
	public void sendInitImageMessage(String imagePath) {
		super.sendInitImageMessage(imagePath);
		editImage(imagePath);
	}

	/**
	 * Starts CropImageActivity with the path under "before_crop_image"; its result reaches the
	 * activity under RESULT_CropImage.
	 */
	private void editImage(String imagePath2) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", imagePath2);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_CropImage);
	}

	/**
	 * Only the birthdate view gets padding: the same value from getRightSize(20, 0, 0) on all four
	 * sides.
	 */
	private void setEditTextSize() {
		int paddingDp = (int) MousekeTools.getRightSize(20, 0, 0);
		birthdate.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
	}

}
