/*
 * Drives a screen for editing a driver's profile. setAndStart inflates the layout, adds the
 * confirm button, fills the fields from the stored user-info string and loads the car-type
 * choices. Sex, car type and the photo are picked through one action sheet, and currentAction
 * records which list is open so onOtherButtonClick can read the chosen index correctly. On
 * confirm, the input is checked and up to two requests are sent: a car-data write through
 * CollectionOperator and a profile JSON upload with an optional image. Each success raises
 * tastIndex, and the screen closes once it reaches tastOverTag.
 */
package com.dalrator.sdk.ui.module.userinfo.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ActionSheet listener for every sheet it opens, so button clicks come back to
 * onOtherButtonClick.
 */
public class EditDriverInfoModule extends SpotliveModule implements
		ActionSheet.ActionSheetListener {
	private EditText firstName;
	private EditText lastName;
	private EditText phone;
	private EditText displayName;
	private EditText carNumber;
	private EditText carType;

	private TextView phoneTitle;
	private TextView displayNameTitle;
	private TextView carNumberTitle;
	private TextView carTypeTitle;
	/**
	 * Message code posted by sendCropImageMessage and handled by the handler to refresh the icon.
	 */
	private final int initImage = 0;
	/**
	 * Selects how onOtherButtonClick reads the clicked index. It is set by each click listener
	 * just before its sheet is shown.
	 */
	private int currentAction = 1;
	private final static int action_takePhoto = 1;
	private final static int action_chooseCarType = 2;
	private final static int action_chooseSex = 3;
	private SpotliveImageView driverIcon;
	private String imagePath;
	private LinearLayout mainLayout;
	/**
	 * Shared text size for all titles and inputs: the app spacing minus 3.
	 */
	private int currentTXTSize = AppHelper.defaultSpacing - 3;
	LinearLayout carNumberLayout, carTypeLayout;
	private ArrayAdapter<String> spinnerAdapter;

	/**
	 * Index 0 opens the camera and index 1 opens the gallery in onOtherButtonClick, so the order
	 * here matters.
	 */
	private String[] currentStr = { "拍照", "从相册中获取" };
	String[] chooseArray;

	/**
	 * Labels are shown in the sex field, and getSexStr maps them back to "M" and "F" for the
	 * request.
	 */
	String[] currentSexStr = { "男", "女" };
	private EditText sex;
	String sexChooseStr;
	private TextView sexTitle;
	Bitmap showBm;
	private String currentOperation = "write";
	/**
	 * Counts successful responses for the current submit. It is reset to 0 on each confirm click.
	 */
	private int tastIndex = 0;
	/**
	 * Number of successes needed to close the screen. It is 2 for the car write plus the profile
	 * upload, and submitCarNumber sets it to 1 when no car data is sent.
	 */
	int tastOverTag = 2;

	/**
	 * Handler() with no looper argument binds to the looper of the thread that constructs the
	 * module, so the bitmap is set on that thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case initImage:
				if (imagePath != null) {
					// Decodes the cropped file and scales it to the imgSize square before showing
					// it in the icon.
					showBm = BitmapFactory.decodeFile(imagePath);
					driverIcon.setImageBitmap(MousekeTools.getAyBitmap(showBm,
							imgSize, imgSize));
				}
				break;
			}
		}
	};

	/**
	 * A null transaction leaves chooseArray untouched. showActionSheet ignores a null array, so
	 * the car-type sheet then does not open.
	 */
	private void initCarTypeArray(AyTransaction transaction) {
		if (transaction != null) {
			Item item = MousekeTools.getItemWithTransaction(transaction);
			initCarTypes(item);
		}
	}

	/**
	 * Builds the car-type choices from the item's option7 string, falling back to built-in lists
	 * when it yields nothing.
	 */
	private void initCarTypes(Item item) {
		List<String> newData = new ArrayList<String>();
		if (item != null) {
			String carTypes = item.getOption7();
			// An absent option7 is left null and skipped by the check below.
			if (carTypes != null)
				carTypes = carTypes.replaceAll("；", ";");
			if (carTypes != null && !carTypes.equals("")) {
				// Full-width semicolons were already converted, so "A；B;C" splits into three
				// choices: A, B and C.
				String[] dataStrings = carTypes.split(";");
				for (String type : dataStrings) {
					newData.add(type);
				}
			}
		}
		int listDataSize = newData.size();
		// With no configured types, the list depends on the app: a short list for one app and a
		// length-based list for the others.
		if (listDataSize == 0) {
			if (CurrentApp.cAisLvkuangcz()) {
				chooseArray = new String[] { "小型面包", "金杯", "小型平板", "大型平板",
						"厢货" };
			} else {
				chooseArray = new String[] { "面包车", "金杯车", "2.4米", "4.2米",
						"5.2米", "6.8米", "7.2米", "9.6米", "13米", "17.5米", "特种车" };
			}
		} else {
			chooseArray = new String[listDataSize];
			for (int i = 0; i < listDataSize; i++) {
				chooseArray[i] = newData.get(i);
			}
		}
	}

	/**
	 * Sizes the icon and the title column from the screen width before any view exists. initLayout
	 * and the handler read these sizes later.
	 */
	public EditDriverInfoModule(Context context) {
		super(context);
		// For example, a 1080-pixel-wide screen gives 1080 * 9 / 40 = 243 before scaling.
		iconWidth = SpotliveTabBarRootActivity.getScreenWidth() * 9 / 40;
		iconWidth = (int) MousekeTools.getRightSize(iconWidth, 0.0F, 0.0F);
		imgSize = iconWidth;
		iconP = new LinearLayout.LayoutParams(iconWidth, iconWidth);
		// title width is scaled once more from the icon width
		iconWidth = (int) MousekeTools.getRightSize(iconWidth, 0.0F, 0.0F);
		titleP = new LinearLayout.LayoutParams(iconWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		operator = new CollectionOperator(context);
	}

	private CollectionOperator operator;

	/**
	 * initLayout must run first, because editSendBtn, initUi and the validators use the views it
	 * looks up.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		DalratorLoginAdapter.tagEditUserInfo();
		initLayout();
		editSendBtn();
		initUi();
		// Car types load last, so chooseArray stays null until this call returns.
		initCarTypeArray(this.transaction);
	}

	private int iconWidth;

	/**
	 * Inflates the form, looks up every view, and applies the shared title width, black text and
	 * text size.
	 */
	private void initLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.edit_driver_info"), null);

		currentLayout.addView(mainLayout, params);
		carNumberLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.edit_driver_carnumberlayout"));
		carTypeLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.edit_driver_cartypelayout"));

		// These apps show the car-number row only. Driver users on Wuliushijie see both car rows,
		// and cargo-owner users see neither.
		if (CurrentApp.currentAppIsShunfengche()
				|| CurrentApp.cAisLvkuangcz()) {
			carNumberLayout.setVisibility(View.VISIBLE);
			carTypeLayout.setVisibility(View.GONE);
		} else {
			// If neither Wuliushijie role matches, both rows keep the visibility set in the layout
			// file.
			if (WuliushijieTools.isSijiOnWuliushijie()) {
				// 显示车辆信息
				carNumberLayout.setVisibility(View.VISIBLE);
				carTypeLayout.setVisibility(View.VISIBLE);
			} else if (WuliushijieTools.isHuozhuOnWuliushijie()) {
				// 隐藏车辆信息
				carNumberLayout.setVisibility(View.GONE);
				carTypeLayout.setVisibility(View.GONE);
			}
		}
		driverIcon = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.edit_driver_icon"));
		driverIcon.setLayoutParams(iconP);
		lastName = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.edit_driver_lastname"));
		firstName = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.edit_driver_firstname"));
		lastName.setTextSize(currentTXTSize);
		firstName.setTextSize(currentTXTSize);
		displayNameTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.edit_driver_display"));
		phoneTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.edit_driver_phone"));
		carNumberTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.edit_driver_carnumber"));

		carTypeTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.edit_driver_cartype"));
		carType = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.edit_driver_cartype_enter"));
		// Not focusable, so a tap opens the car-type sheet instead of the keyboard. The sex field
		// below works the same way.
		carType.setFocusable(false);
		sexTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.edit_driver_sextitle"));
		sex = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.edit_driver_sex"));
		sex.setFocusable(false);

		sexTitle.setLayoutParams(titleP);
		displayNameTitle.setLayoutParams(titleP);
		phoneTitle.setLayoutParams(titleP);
		carNumberTitle.setLayoutParams(titleP);
		carTypeTitle.setLayoutParams(titleP);

		sexTitle.setText("性别");
		displayNameTitle.setText("昵称");
		phoneTitle.setText("电话");
		carNumberTitle.setText("车牌");
		carTypeTitle.setText("车型");
		sexTitle.setTextColor(0xff000000);
		displayNameTitle.setTextColor(0xff000000);
		phoneTitle.setTextColor(0xff000000);
		carNumberTitle.setTextColor(0xff000000);
		carTypeTitle.setTextColor(0xff000000);

		sexTitle.setTextSize(currentTXTSize);
		sex.setTextSize(currentTXTSize);
		displayNameTitle.setTextSize(currentTXTSize);
		phoneTitle.setTextSize(currentTXTSize);
		carNumberTitle.setTextSize(currentTXTSize);
		carTypeTitle.setTextSize(currentTXTSize);
		displayName = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.edit_driver_display_enter"));
		phone = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.edit_driver_phone_enter"));
		carNumber = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.edit_driver_carnumber_enter"));

		// setTextColor
		sexTitle.setTextColor(0xff000000);
		displayName.setTextColor(0xff000000);
		phone.setTextColor(0xff000000);
		carNumber.setTextColor(0xff000000);
		carType.setTextColor(0xff000000);
		// setTextSize
		displayName.setTextSize(currentTXTSize);
		phone.setTextSize(currentTXTSize);
		carNumber.setTextSize(currentTXTSize);
		carType.setTextSize(currentTXTSize);

	}

	UserInfo currentUserInfo;

	/**
	 * Parses the stored user info, attaches the pick listeners, and puts each known value into its
	 * field or shows a hint.
	 */
	private void initUi() {

		String userInfoStr = DalratorLoginAdapter.getUserInfoStr();
		if (userInfoStr != null) {
			currentUserInfo = UserInfo.getUserInfo(userInfoStr);
		} else {
			// Returning here also skips the listeners below, so sex, photo and car type cannot be
			// picked when there is no stored user info.
			return;
		}
		if (currentUserInfo == null)
			return;

		currentUserInfo.showPersonImg(driverIcon);
		// Each listener sets currentAction before opening its sheet, so a later button click is
		// read against the list shown.
		sex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					currentAction = action_chooseSex;
					showActionSheet(currentSexStr);
				}
			}
		});
		driverIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					currentAction = action_takePhoto;
					showActionSheet(currentStr);
				}
			}
		});
		carType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					currentAction = action_chooseCarType;
					showActionSheet(chooseArray);
				}
			}
		});

		String first_name = currentUserInfo.getFirstname();
		String last_name = currentUserInfo.getLastname();
		String name = currentUserInfo.getDisplayName();
		String car_number = currentUserInfo.getCarNumber();
		String gender = currentUserInfo.getGender();
		String car_type = currentUserInfo.getCarType();
		// Both "null" and null are treated as unset, as for the other fields.
		if ("null".equals(gender) || gender == null || gender.equals("")) {
			sex.setHint("请选择");
		} else {
			// Only the codes "M" and "F" are shown as text. Any other code leaves the field empty
			// with the hint, which makes confirm ask for a sex.
			if (gender.equals("M")) {
				sex.setText("男");
			} else if (gender.equals("F")) {
				sex.setText("女");
			} else {
				sex.setHint("请选择");
			}
		}
		if ("null".equals(car_number) || car_number == null
				|| "".equals(car_number)) {
			carNumber.setHint("请输入");
		} else {
			carNumber.setText(car_number);
		}
		if ("null".equals(car_type) || car_type == null || "".equals(car_type)) {
			carType.setHint("请选择");
		} else {
			carType.setText(car_type);
		}
		if ("null".equals(first_name) || first_name == null
				|| "".equals(first_name)) {
			firstName.setHint("名");
		} else {
			firstName.setText(first_name);
		}
		if ("null".equals(last_name) || last_name == null || "".equals(last_name)) {
			lastName.setHint("姓");
		} else {
			lastName.setText(last_name);
		}
		if ("null".equals(name) || name == null || "".equals(name)) {
			displayName.setHint("请输入");
		} else {
			displayName.setText(name);
		}
		String User_phone = currentUserInfo.getPhone();
		if ("null".equals(User_phone) || User_phone == null
				|| "".equals(User_phone)) {
			phone.setHint("phone");
		} else {
			phone.setText(User_phone);
		}
	}

	private LinearLayout.LayoutParams iconP, titleP;
	int imgSize;

	/**
	 * A null array does nothing. The cast requires the context to be a FragmentActivity.
	 */
	private void showActionSheet(String[] titleStrs) {
		if (titleStrs != null) {
			ActionSheet
					.createBuilder(context,
							((FragmentActivity) context)
									.getSupportFragmentManager())

					.setCancelButtonTitle("Cancel")
					.setOtherButtonTitles(titleStrs)
					.setCancelableOnTouchOutside(true).setListener(this)
					.show();
		}
	}

	/**
	 * Turns the title's right button into the confirm action that validates the form and starts
	 * the submit requests.
	 */
	private void editSendBtn() {
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setTranBgBtn(context);
		title_right_btn.setText(getResources().getString(
				ResourceIndex.getResourceId("R.string.positive")));
		title_right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// Car checks depend on the app: one app needs a valid car number, Wuliushijie
				// drivers also need a car type, and other users skip both checks.
				if (CurrentApp.currentAppIsShunfengche()) {
					if (!checkCarNumber())
						return;
				} else if (WuliushijieTools.isSijiOnWuliushijie()) {
					// && stops at the first failed check, so only one error dialog is shown.
					if (!(checkCarNumber() && checkCarType()))
						return;
				}

				if (sex.getText().toString().trim().equals("")) {
					AyDialog.showSimpleMsgOnlyOk(context, "请选择性别");
					return;
				}

				// The counter is reset before any request starts, so responses are counted for
				// this submit only.
				tastIndex = 0;
				// submitCarNumber settles tastOverTag before the profile task is created and
				// executed.
				submitCarNumber();
				resetUploadFiles();
				UploadFilesAndMapTask xuanchuanTask = new UploadFilesAndMapTask(
						context, uploadFiles, getPostMap());
				xuanchuanTask.setCurrentUrl(AppHelper.profileEditUrl);
				xuanchuanTask
						.setResponseListener(new BaseTask.ResponseListener() {

							@Override
							public void onSuccess(String response) {
								// A successful profile upload counts as one of the tastOverTag
								// successes needed to close the screen.
								tastIndex++;
								checkTaskOver();
							}

							// A failure is not counted, so the screen stays open and the user can
							// confirm again.
							@Override
							public void onFailed(String failedResponse) {
							}
						});
				xuanchuanTask.execute();

			}

		});
	}

	List<UploadFile> uploadFiles = new ArrayList<UploadFile>();

	/**
	 * Builds the form body for the profile request. The only key is "requestData", which holds a
	 * JSON string built from the edited fields.
	 */
	private Map<String, String> getPostMap() {
		Map<String, String> postMap;
		postMap = new HashMap<String, String>();
		String result = null;
		UserInfo newUserInfo = getEditUserInfo();
		// From here on, currentUserInfo holds only the values read back from the form.
		currentUserInfo = newUserInfo;

		JSONObject obj;
		try {
			obj = new JSONObject();
			try {
				// For example, "1990-05-12" gives birthYear 1990, birthMonth 05 and birthDay 12.
				// Other shapes send three empty strings, and if reading or splitting throws, the
				// three keys are left out.
				String[] birthArray = currentUserInfo.getBirthdate()
						.split("-");
				if (birthArray.length == 3) {
					obj.put("birthDay", birthArray[2]);
					obj.put("birthMonth", birthArray[1]);
					obj.put("birthYear", birthArray[0]);
				} else {
					obj.put("birthDay", "");
					obj.put("birthMonth", "");
					obj.put("birthYear", "");
				}
			} catch (Exception e) {
			}

			obj.put("contactPhone", currentUserInfo.getPhone());
			obj.put("email", currentUserInfo.getEmail());
			obj.put("firstName", currentUserInfo.getFirstname());
			obj.put("gender", currentUserInfo.getGender());
			obj.put("lastName", currentUserInfo.getLastname());
			obj.put("organization", "");
			obj.put("street", currentUserInfo.getAddress());
			obj.put("username", currentUserInfo.getDisplayName());
			result = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If building the JSON threw a JSONException, result is still null and is stored as the
		// value.
		postMap.put("requestData", result);
		return postMap;
	}

	/**
	 * Copies the trimmed text of six form fields into a new UserInfo. Other fields of that object
	 * are not set here.
	 */
	private UserInfo getEditUserInfo() {
		UserInfo newUserInfo = new UserInfo();
		newUserInfo.setFirstname(firstName.getText().toString().trim());
		newUserInfo.setLastname(lastName.getText().toString().trim());
		newUserInfo.setPhone(phone.getText().toString().trim());
		newUserInfo.setDisplayName(displayName.getText().toString().trim());
		newUserInfo.setCarNumber(carNumber.getText().toString().trim());
		newUserInfo.setGender(getSexStr(sex.getText().toString().trim()));
		return newUserInfo;
	}

	/**
	 * Reverses the sex labels: "男" gives "M", "女" gives "F", and any other text gives "".
	 */
	private String getSexStr(String string) {
		if (string.equals("")) {
			return "";
		} else if (string.equals("男")) {
			return "M";
		} else if (string.equals("女")) {
			return "F";
		}
		return "";
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
	}

	/**
	 * The index refers to the array passed to showActionSheet for the same currentAction.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (currentAction) {
		case action_takePhoto:
			switch (index) {
			// The camera and gallery results come back to the activity under DazibaoModule's
			// request codes.
			case 0:
				Intent takePhoto = new Intent();
				takePhoto.setClass(context, DalratorCamera.class);
				((FragmentActivity) context).startActivityForResult(takePhoto,
						DazibaoModule.RESULT_TAKE_PHOTO);
				break;
			case 1:
				Intent album = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(album,
						DazibaoModule.RESULT_LOAD_IMAGE);
				break;
			}
			break;
		case action_chooseCarType:
			// The chosen type becomes the field text, which checkCarType and submitCarNumber later
			// read.
			carType.setText(chooseArray[index]);
			break;
		case action_chooseSex:
			sex.setText(currentSexStr[index]);
			break;
		}

	}

	/**
	 * Opens the cropper on the picked file. Its result returns under RESULT_CropImage.
	 */
	private void editImage(String picPath) {
		Intent in = new Intent(context, CropImageActivity.class);
		in.putExtra("before_crop_image", picPath);
		((FragmentActivity) context).startActivityForResult(in,
				DazibaoModule.RESULT_CropImage);
	}

	/**
	 * A newly picked image is sent straight to cropping, after the base handling runs.
	 */
	@Override
	public void sendInitImageMessage(String picPath) {
		super.sendInitImageMessage(picPath);
		editImage(picPath);
	}

	/**
	 * Stores the cropped path and posts initImage, so the handler decodes and shows the new icon.
	 */
	@Override
	public void sendCropImageMessage(String picPath) {
		super.sendCropImageMessage(picPath);
		android.os.Message message = new android.os.Message();
		message.what = initImage;
		// A null path keeps any earlier image, which the handler then shows again.
		if (picPath != null) {
			this.imagePath = picPath;
		}
		handler.sendMessage(message);

	}

	/**
	 * Shows a dialog and returns false when the number is empty or fails UserInfo.isCarnumberNO.
	 */
	private boolean checkCarNumber() {
		String _carNumber = carNumber.getText().toString().trim();
		if (_carNumber.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入车牌号");
			return false;
		} else {
			if (!UserInfo.isCarnumberNO(_carNumber)) {
				AyDialog.showSimpleMsgOnlyOk(context, "请输入正确车牌号");
				return false;
			}

		}
		return true;
	}

	/**
	 * Only checks that a car type has been chosen. Any text is accepted.
	 */
	private boolean checkCarType() {
		if (carType.getText().toString().trim().equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入车型");
			return false;
		}
		return true;
	}

	private List<ShunfengcheCollection> requestCollections = new ArrayList<ShunfengcheCollection>();

	/**
	 * Sends the car data for this app as one "write" request. If there is nothing to send, only
	 * the profile upload is expected to succeed.
	 */
	private void submitCarNumber() {
		String number = carNumber.getText().toString().trim();
		number = UserInfo.exChange2(number);
		AyLog.d("carNo", number);
		ShunfengcheCollection carNumberCollection = ShunfengcheCollection
				.getDriverCarNumberCollection(number, currentOperation);
		ShunfengcheCollection carTypeCollection = ShunfengcheCollection
				.getDriverCarTypeCollection(carType.getText().toString()
						.trim(), currentOperation);

		// Cleared first, so an earlier submit's collections are not sent again.
		requestCollections.clear();
		if (CurrentApp.currentAppIsShunfengche()) {
			requestCollections.add(carNumberCollection);
		} else if (WuliushijieTools.isSijiOnWuliushijie()) {
			requestCollections.add(carNumberCollection);
			requestCollections.add(carTypeCollection);
		}
		// For users outside both branches, no car request is sent, and the profile upload alone
		// closes the screen.
		if (requestCollections.size() == 0) {
			tastOverTag = 1;
		} else {
			String request = ShunfengcheCollection
					.getEntity(requestCollections);
			operator.sendRequest(request, currentOperation,
					new CollectionOperator.CollectionResultListener() {

						@Override
						public void onSuccess(String response) {
							tastIndex++;
							checkTaskOver();
						}

						@Override
						public void onFailed(String failedResponse) {
						}

					});
		}
	}

	/**
	 * Closes the screen only when the count exactly matches. For example, with tastOverTag 2, the
	 * first success leaves it open and the second closes it and shows the success toast.
	 */
	private void checkTaskOver() {
		if (tastIndex == tastOverTag) {
			ActivityStack.popAndFinish();
			Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Adds the cropped image to the upload list when one was picked. With no image, the list is
	 * emptied, so the profile is sent without a file.
	 */
	private void resetUploadFiles() {
		if (imagePath != null) {
			UploadFile uploadFile = new UploadFile();
			uploadFile.fileName = new File(imagePath).getName();
			uploadFile.filePath = imagePath;
			uploadFiles.add(uploadFile);
		} else {
			uploadFiles.clear();
		}

	}

}
