/*
 * Screen module that lets the signed-in user change a nickname, gender and birthday, swap the
 * profile picture, and post the changes to the profile edit URL. setAndStart first builds the
 * views in initMainLayout and then fills them from the locally stored UserInfo in setLayoutValue,
 * so the views exist before anything is written into them. A picture choice opens an action sheet
 * that starts the camera or the gallery. A path passed to sendInitImageMessage opens the cropper.
 * A path passed to sendCropImageMessage is stored in imagePath and shown through the handler.
 * Pressing OK reads the widgets into a JSON requestData map and uploads it together with
 * imagePath, if set. On err 0 the returned info is saved locally and the screen closes.
 */
package com.dalrator.sdk.ui.module.userinfo.edit;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditYXBBUserInfo extends SpotliveModule implements ActionSheet.ActionSheetListener {

	RelativeLayout iconLayout;
	/**
	 * Path of the last cropped picture. It stays null until sendCropImageMessage supplies one, and
	 * only then is a file attached to the edit request.
	 */
	private String imagePath;
	SpotliveImageView head_bg;
	SpotliveImageView userinfo_icon;
	TextView birthTitle;
	TextView birthValue;
	TextView displayNameTitle;
	EditText displayNameValue;
	TextView sexTitle;
	private Spinner sexValue;
	AyButton ok;
	/**
	 * Order must match onOtherButtonClick, where index 0 starts the camera and index 1 the
	 * gallery.
	 */
	private String[] currentStr = { "拍照", "从相册中获取" };
	/**
	 * Message code that the handler treats as a request to decode and show the cropped picture.
	 */
	private final int initImage = 0;
	LinearLayout mainLayout;
	private ArrayAdapter<String> spinnerAdapter;
	/**
	 * Holds the stored profile after setLayoutValue, then is replaced with widget values each time
	 * getPostMap runs.
	 */
	UserInfo currentInfo;
	Bitmap showBm;
	/**
	 * Side length in pixels of the square avatar bitmap, set in the constructor to one fifth of
	 * the screen width.
	 */
	int imgSize;
	/**
	 * Writes the picked date as zero-padded year-month-day, the three-part form that getPostMap
	 * splits; for example year 2015, month index 2 and day 7 become "2015-03-07".
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// DatePicker months are zero-based, so index 2 is March.
			monthOfYear = monthOfYear + 1;
			StringBuffer month = new StringBuffer();
			if (monthOfYear < 10) {
				String monthStr = "" + monthOfYear;
				month.append("0").append(monthStr);
			} else {
				month.append("" + monthOfYear);
			}
			StringBuffer day = new StringBuffer();
			if (dayOfMonth < 10) {
				String dayStr = "" + dayOfMonth;
				day.append("0").append(dayStr);
			} else {
				day.append("" + dayOfMonth);
			}
			birthValue.setText(year + "-" + month.toString() + "-" + day.toString());
		}
	};

	/**
	 * A Handler built with no arguments uses the looper of the thread that creates this module, so
	 * decoding and view updates run on that thread rather than on the caller of
	 * sendCropImageMessage.
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case initImage:
				AyLog.d("YXBB", "imagePath => " + imagePath);
				if (imagePath != null) {
					// Decodes the whole file, then scales it to an imgSize by imgSize bitmap
					// before it is drawn as a circle.
					showBm = BitmapFactory.decodeFile(imagePath);
					Bitmap _showBm = MousekeTools.getAyBitmap(showBm, imgSize, imgSize);
					userinfo_icon.setCircle(true, _showBm);
					userinfo_icon.setImageBitmap(_showBm);
				}
				break;
			default:
				break;
			}
		}
	};

	public EditYXBBUserInfo(Context context) {
		super(context);
		// With a 1080 pixel wide screen this gives a 216 pixel avatar with 36 pixel margins,
		// pinned to the bottom of the header.
		int btnSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
		int _padding = btnSize / 6;
		params_img = new RelativeLayout.LayoutParams(btnSize, btnSize);
		params_img.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params_img.setMargins(_padding, _padding, _padding, _padding);
		imgSize = btnSize;
	}

	String sexChooseStr;
	String[] currentSexStr = { "请选择", "男", "女" };
	RelativeLayout.LayoutParams params_img;

	/**
	 * The dialog always opens on today's date, not on the birthday already shown.
	 */
	private DatePickerDialog createDateDialog() {
		final Calendar c = Calendar.getInstance();
		DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		return datePickerDialog;
	}

	private void editImage(String path) {
		Intent intent = new Intent(context, CropImageActivity.class);
		// Starts the crop screen for a result under request code RESULT_CropImage, passing the
		// source path under the key "before_crop_image".
		intent.putExtra("before_crop_image", path);
		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
	}

	/**
	 * Sends zero or one file, depending on whether a cropped picture exists, together with the
	 * form map from getPostMap.
	 */
	private void editUserInfoRequest() {
		List<String> propic_bytes = new ArrayList<String>();
		if (null != imagePath)
			propic_bytes.add(imagePath);
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, UploadFile.getUploadFiles(propic_bytes), getPostMap());
		task.setCurrentUrl(ServerConfig.profileEditUrl);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jobj = new JSONObject(result);
					// Only a response whose err is present and equal to 0 counts as success. Any
					// other response, or a parse error, leaves the screen open and just prints the
					// exception.
					if (jobj.has("err") && jobj.getInt("err") == 0) {
						if (jobj.has("info")) {
							DalratorLoginAdapter.saveUserInfoStr(jobj.getString("info"));
						}
						MousekeTools.showToast("提交成功", context);
						// Closes the current screen once the new profile text has been saved
						// locally.
						ActivityStack.popAndFinish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String erroInfo) {

			}
		});
		task.execute();
	}

	/**
	 * Builds a fresh UserInfo holding only the three edited fields, so the phone, email, name and
	 * address read in getPostMap come from this new object, not from the stored profile.
	 */
	private UserInfo getEditUserInfo() {
		UserInfo u = new UserInfo();
		u.setDisplayName(displayNameValue.getText().toString().trim());
		u.setBirthdate(birthValue.getText().toString().trim());
		u.setGender(getSexStr(sexChooseStr));
		return u;
	}

	private Map<String, String> getPostMap() {
		Map<String, String> m = new HashMap<String, String>();
		JSONObject j = null;
		String requestData = null;
		currentInfo = getEditUserInfo();
		try {
			j = new JSONObject();
			// "2015-03-07" splits into year, month and day. Any other shape, such as empty text
			// when no date was chosen (which splits into a single empty part), sends three empty
			// strings.
			String[] birthStrs = currentInfo.getBirthdate().split("-");
			if (birthStrs.length == 3) {
				j.put("birthDay", birthStrs[2]);
				j.put("birthMonth", birthStrs[1]);
				j.put("birthYear", birthStrs[0]);
			} else {
				j.put("birthDay", "");
				j.put("birthMonth", "");
				j.put("birthYear", "");
			}
			j.put("contactPhone", currentInfo.getPhone());
			j.put("email", currentInfo.getEmail());
			j.put("firstName", currentInfo.getFirstname());
			j.put("gender", currentInfo.getGender());
			j.put("lastName", currentInfo.getLastname());
			j.put("organization", "");
			j.put("street", currentInfo.getAddress());
			j.put("username", currentInfo.getDisplayName());
			requestData = j.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If building the JSON throws, requestData is still null and is stored under the key as
		// null.
		m.put("requestData", requestData);
		return m;
	}

	/**
	 * Maps the spinner label "男" to "M" and "女" to "F". Any other label, including the placeholder
	 * at position 0, gives an empty string.
	 */
	private String getSexStr(String s) {
		String str = "";
		if (!"".equals(s)) {
			if (s.equals("男")) {
				str = "M";
			} else if (s.equals("女")) {
				str = "F";
			}
		}
		return str;
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.userinfo_yxbb_edit"), null);
		// The inflated form goes into the base module's container, using the base module's layout
		// params.
		currentLayout.addView(mainLayout, params);
		iconLayout = (RelativeLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.userinfo_yxbb_edit_bg_layout"));
		int screenHeigth = SpotliveTabBarRootActivity.getScreenHeight();
		// The avatar header takes a third of the screen height.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, screenHeigth / 3);
		iconLayout.setLayoutParams(params1);
		head_bg = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.userinfo_yxbb_edit_bg"));
		userinfo_icon = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.userinfo_yxbb_edit_icon"));
		iconLayout.setBackgroundColor(ThemeColors.resolveThemeColor());
		// The background image is hidden, so the header shows only the theme color behind the
		// avatar.
		head_bg.setVisibility(View.GONE);
		userinfo_icon.setLayoutParams(params_img);
		head_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		displayNameTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.userinfo_yxbb_edit_display_title"));
		displayNameValue = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.userinfo_yxbb_edit_display_value"));
		sexTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.userinfo_yxbb_edit_sex_title"));
		sexValue = (Spinner) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.userinfo_yxbb_edit_sex_value"));
		birthTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.userinfo_yxbb_edit_birth_title"));
		birthValue = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.userinfo_yxbb_edit_birth_value"));
		ok = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.userinfo_yxbb_edit_post"));
		ok.setSpecialBtnByTitleLayoutColor(context, ThemeColors.pink, ThemeColors.lightGray, ThemeColors.white);
		displayNameTitle.setText("小名");
		sexTitle.setText("性别");
		birthTitle.setText("生日");
		ok.setText("确定");
		displayNameValue.setHint("请输入");
		displayNameTitle.setTextSize(currentTxtSize);
		displayNameValue.setTextSize(currentTxtSize);
		sexTitle.setTextSize(currentTxtSize);
		birthTitle.setTextSize(currentTxtSize);
		birthValue.setTextSize(currentTxtSize);
		ok.setTextSize(currentTxtSize);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// AvoidDoubleClick gates each of the three click handlers, so a quick repeat tap
				// neither sends a second request nor opens a second dialog.
				if (AvoidDoubleClick.clickAble()) {
					editUserInfoRequest();
				}
			}
		});
		userinfo_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					showActionSheet();
				}
			}
		});
		birthValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					showDialog();
				}
			}
		});
		// Position 0 is the placeholder; positions 1 and 2 match the indexes setLayoutValue picks
		// for "M" and "F".
		spinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, currentSexStr);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sexValue.setAdapter(spinnerAdapter);
		sexValue.setOnItemSelectedListener(new SpinnerSelectedListener());
	}

	private void setLayoutValue() {
		// Nothing is filled in when no profile is stored locally, and the widgets keep their
		// defaults.
		currentInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		if (currentInfo != null) {
			currentInfo.showPersonImg(userinfo_icon, true, true);
			String displayName = currentInfo.getDisplayName();
			String sexStr = currentInfo.getGender().trim();
			String birth = currentInfo.getBirthdate();
			// The literal text "null" is handled like an empty gender and selects the placeholder.
			if ("null".equals(sexStr) || sexStr.equals("")) {
				sexValue.setSelection(0);
			} else if (sexStr.equals("M")) {
				sexValue.setSelection(1);
			} else if (sexStr.equals("F")) {
				sexValue.setSelection(2);
			} else {
				sexValue.setSelection(0);
			}
			// An empty or "null" nickname leaves the field blank with a hint, so the text "null"
			// is never shown or sent back.
			if ("null".equals(displayName) || displayName == null || "".equals(displayName)) {
				displayNameValue.setHint("请输入");
			} else {
				displayNameValue.setText(displayName);
			}
			if ("null".equals(birth) || birth == null || "".equals(birth)) {
				birthValue.setHint("请选择");
			} else {
				birthValue.setText(birth);
			}
		}
	}

	private void showActionSheet() {
		// The sheet lists the currentStr choices plus a cancel button, reports back to this
		// module, and can be dismissed by touching outside.
		ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager()).setCancelButtonTitle("Cancel").setOtherButtonTitles(currentStr).setCancelableOnTouchOutside(true).setListener(this).show();
	}

	private void showDialog() {
		DatePickerDialog d = createDateDialog();
		d.show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Both choices start an activity for a result under the request codes from DazibaoModule.
		switch (index) {
		case 0:
			Intent intent = new Intent();
			intent.setClass(context, DalratorCamera.class);
			((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
			break;
		case 1:
			Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((FragmentActivity) context).startActivityForResult(i, DazibaoModule.RESULT_LOAD_IMAGE);
			break;
		default:
			break;
		}
	}

	/**
	 * A null path keeps the earlier imagePath, but the message is still posted, so the handler
	 * redraws any previous picture.
	 */
	@Override
	public void sendCropImageMessage(String imagePath) {
		super.sendCropImageMessage(imagePath);
		Message msg = new Message();
		msg.what = initImage;
		if (imagePath != null)
			this.imagePath = imagePath;
		handler.sendMessage(msg);
	}

	@Override
	public void sendInitImageMessage(String imagePath) {
		super.sendInitImageMessage(imagePath);
		// Sends the picked picture on to the crop screen, not straight to the avatar.
		editImage(imagePath);
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Records the chosen label for getSexStr and restyles the closed spinner's text to
			// match the other fields.
			sexChooseStr = currentSexStr[position];
			// The cast relies on simple_spinner_item giving a TextView as the selected view.
			TextView tvp = (TextView) view;
			tvp.setTextSize(currentTxtSize);
			tvp.setPadding(0, 0, 0, 0);
			tvp.setGravity(Gravity.LEFT);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// Layout must be built before setLayoutValue, which writes into the views that
		// initMainLayout looks up.
		DalratorLoginAdapter.tagEditUserInfo();
		initMainLayout();
		setLayoutValue();
	}
}
