/*
 * Lets a signed-in user create or edit their merchant booth and, for a new booth, also post a
 * bound appointment product. The screen is filled first from a booth list cached in preferences
 * and then from the server, and the server response overwrites that cache. Picker screens and
 * action sheets return their results asynchronously, and the shared currentAction field decides
 * which field each result fills. On submit, the booth post and an optional picture update run side
 * by side, and a shared counter reports completion once both have counted. Latitude and longitude
 * of 0 mean no point has been chosen yet.
 */
package com.dalrator.sdk.ui.module.sape;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsPricing;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.thread.UploadRunnable;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.stage.choose.SingleListCheckboxActivity;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseKindActivity;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseLocationActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交或修改商家(摊位)信息
 */
public class SapeReleaseBoothModule extends SpotliveModule implements
		ActionSheet.ActionSheetListener {

	/**
	 * Tags for the picker that is currently open. The tag is stored in currentAction before a
	 * picker launches, because several pickers return through the same callbacks and the same
	 * request code.
	 */
	private static final int action_photo = 1;
	private static final int action_area = 2;
	private static final int action_point = 3;
	private static final int action_type = 4;
	private static final int action_city = 5;
	private static final int action_dangci = 6;
	/**
	 * These three keys name entries in the booth registry's properties. getRegistryObj writes them
	 * on submit and updateUiWithBooth reads them back, so both sides must use the same spelling.
	 */
	public static String booth_service_area_key = "BOOTH_SERVICE_SCOPE";
	private String booth_service_type_key = "BOOTH_SERVICE_TYPE";
	private String booth_level_key = "BOOTH_CONSUMPTION_LEVEL";
	/**
	 * This is the routing state shared by onOtherButtonClick and sendInitImageMessage. It must be
	 * set before a picker opens, because otherwise a returned result lands in whichever field was
	 * picked last.
	 */
	private int currentAction = action_photo;
	/**
	 * The booth request body is built lazily and kept across submits. After a successful post it
	 * also holds the returned "id", so releaseNewBooth treats a repeat submit from the same screen
	 * as an edit.
	 */
	JSONObject boothJson;
	private Intent intent;
	EditText booth_phone;
	EditText booth_contact;
	EditText booth_dangci;
	EditText booth_name;
	private Merchants currentBooth;
	EditText booth_map_point;
	EditText booth_address;
	EditText booth_desc;
	private AyButton submit;
	EditText booth_type;
	EditText booth_service_area;
	EditText booth_city;
	private SpotliveImageView boothImg;
	/**
	 * A coordinate pair of exactly 0,0 is the "no point yet" marker. Submit validation, the GPS
	 * fallback in getBoothPostMap and the location callback all test for it.
	 */
	double lat = 0d;
	double lon = 0d;
	/**
	 * Holds the local path of the cropped picture. A null value means no new picture, so
	 * getImageUrls returns an empty list and modifyMerchantsPicture skips the upload.
	 */
	private String uploadImageUrl;
	MapLocationManager locationManager;
	String city = "";
	String province = "";
	String district = "";
	/**
	 * Filled asynchronously by syncAppointmentProduct. Creating a new booth is refused while it is
	 * still null.
	 */
	private MerchantsProduct appointmentProduct;
	private int addResId = ResourceIndex.getResourceId("R.drawable.add_image");

	public SapeReleaseBoothModule(Context c) {
		super(c);
	}

	/**
	 * The order here matters because the layout must be inflated before either the login screen or
	 * showUiByUserInfo writes into its fields. A fixed title is set last and replaces the item
	 * title. The product lookup and the one-shot location request both start here and finish
	 * later.
	 */
	@Override
	public void setAndStart(AyTransaction t) {
		this.item = MousekeTools.getItemWithTransaction(t);
		if (item != null) {
			this.setTitle(item.getTitle());
			String	appointmentProductId = this.getAppointmentProductIdFromOption7(item);
			if (appointmentProductId != null) {
				this.syncAppointmentProduct(appointmentProductId);
			}
		}
		this.setTitle("提交商家信息");

		DalratorLoginAdapter.tagEditUserInfo();
		initMainLayout();
		if (DalratorLoginAdapter.needLogin(t, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			showUiByUserInfo();
		}
		getCityInfo();
	}

	@Override
	public void updateList() {
	}

	/**
	 * Inflates the form into the module's container. After that it binds the fields, the picture
	 * and the button, and only then attaches listeners, because setPartViewFunction needs submit
	 * to be non-null.
	 */
	private void initMainLayout() {
		ScrollView layout_view = (ScrollView) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.sape_release_booth"), null);
		currentLayout.addView(layout_view, params);
		initBoothBaseInfo(layout_view);
		initBoothImage(layout_view);
		initSubmitBtn(layout_view);
		setPartViewFunction();
	}

	private void initSubmitBtn(View v) {
		submit = (AyButton) findViewById(v, ResourceIndex
				.getResourceId("R.id.sape_release_booth_submit"));
		int color = Color.rgb(60, 102, 146);
		submit.setSpecialBtnByTitleLayoutColor(context, color,
				ThemeColors.lightGray, ThemeColors.white);
		submit.setText("提\t\t交");
	}

	private void initBoothImage(View v) {
		boothImg = (SpotliveImageView) findViewById(v, ResourceIndex
				.getResourceId("R.id.sape_release_booth_img"));
		boothImg.setImageResource(addResId);
		boothImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Tapping the picture opens an action sheet with the configured pick options.
		// onOtherButtonClick then treats index 0 as the camera and index 1 as the gallery.
		boothImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentAction = action_photo;
				showActionSheet(ServerConfig.pickOptions);
			}
		});
	}

	private void initBoothBaseInfo(View v) {
		booth_name = (EditText) findViewById(v, ResourceIndex
				.getResourceId("R.id.sape_release_booth_name"));
		booth_phone = (EditText) findViewById(v, ResourceIndex
				.getResourceId("R.id.sape_release_booth_phone"));
		booth_contact = (EditText) findViewById(v, ResourceIndex
				.getResourceId("R.id.sape_release_booth_contact"));
		booth_dangci = (EditText) findViewById(v, ResourceIndex
				.getResourceId("R.id.sape_release_booth_dangci"));
		booth_address = (EditText) findViewById(v, ResourceIndex
				.getResourceId("R.id.sape_release_booth_address"));
		booth_city = (EditText) findViewById(v, ResourceIndex
				.getResourceId("R.id.sape_release_booth_city"));
		booth_service_area = (EditText) findViewById(v, ResourceIndex
				.getResourceId("R.id.sape_release_booth_service_area"));
		booth_type = (EditText) findViewById(v, ResourceIndex
				.getResourceId("R.id.sape_release_booth_type"));
		booth_map_point = (EditText) findViewById(v, ResourceIndex
				.getResourceId("R.id.sape_release_booth_map"));
		booth_desc = (EditText) findViewById(v, ResourceIndex
				.getResourceId("R.id.sape_release_booth_desc"));
	}

	/**
	 * Wires every picker field. Each handler first records its action tag, so that the shared
	 * result callbacks know which field to fill. The service-area, type and level pickers all
	 * reuse RESULT_MM_choose_kind and differ only in currentAction.
	 */
	private void setPartViewFunction() {
		booth_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentAction = action_city;
				showActionSheet(getCityArray());
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: double-tap guard, login, then field validation. Any
				// failure stops before the counter is reset or a request is sent.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if (LoginUiActivity.needLoginFromLoginActivity(context)) {
					return;
				}
				if (!checkCompleteBeforeSubmit()) {
					return;
				}
				// The counter restarts at 0 for each submit. Completion is shown when it reaches
				// 2: one count from the booth post and one from modifyMerchantsPicture, either its
				// immediate skip or its upload success.
				count_ReleaseBooth_Add_ModifyPic = 0;
				// A new booth also posts the appointment product. If syncAppointmentProduct has
				// not loaded that product, nothing is sent and a network-error message is shown
				// instead.
				if(isCreatNewBooth() && appointmentProduct == null){
					AyDialog.showSimpleMsgOnlyOk(context, "网络请求失败, 请稍后再试!");
				}else{
					releaseBooth();
					modifyMerchantsPicture();
				}
			}
		});
		booth_service_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentAction = action_area;

				// Sends the current text so the picker can preselect entries. With "danxuan_tag"
				// false the picker allows more than one choice. The JSON array it returns is
				// joined with ";" in sendInitImageMessage.
				intent = new Intent();
				intent.putExtra("Sape_service_citys",
						booth_service_area.getText().toString());
				intent.putExtra("danxuan_tag", false);
				intent.setClass(context, MMChooseKindActivity.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_MM_choose_kind);
			}
		});
		booth_map_point.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentAction = action_point;
				intent = new Intent();
				if (lat - 1 != 0 && lon - 0 != 0) {
					// The starting point is handed to the location picker through a static field,
					// not through intent extras. A null value gives the picker no starting point.
					MMChooseLocationActivity.fromBeforeUi = new LatLng(lat, lon);
				} else {
					MMChooseLocationActivity.fromBeforeUi = null;
				}
				intent.setClass(context, MMChooseLocationActivity.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_MM_choose_location);
			}
		});
		booth_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentAction = action_type;

				intent = new Intent();
				intent.putExtra("MM_pingzhong", booth_type.getText().toString());
				intent.setClass(context, MMChooseKindActivity.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_MM_choose_kind);

			}
		});
		booth_dangci.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The consumption level uses a single-choice list screen but shares the
				// kind-picker request code. The result comes back as a JSON array that is joined
				// like the type field.
				currentAction = action_dangci;

				intent = new Intent();
				intent.putExtra("singlelist_checkbox", booth_dangci.getText()
						.toString());
				intent.setClass(context, SingleListCheckboxActivity.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_MM_choose_kind);
			}
		});
	}

	/**
	 * Shows nothing for a null title array, so callers may pass a missing list without guarding.
	 * Button indices follow the order of the titles.
	 */
	private void showActionSheet(String[] titles) {
		if (titles != null) {
			ActionSheet.createBuilder(context,
					((FragmentActivity) context).getSupportFragmentManager())
					.setCancelButtonTitle("Cancel")
					.setOtherButtonTitles(titles)
					.setCancelableOnTouchOutside(true).setListener(this)
					.show();
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	/**
	 * Interprets the index using currentAction. For city and level, the index points into the same
	 * array that filled the sheet, so the array must not change between showing the sheet and the
	 * tap.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		String[] dangciArray;
		switch (currentAction) {
		case action_photo:
			Intent intent = null;
			switch (index) {
			case 0:
				intent = new Intent();
				intent.setClass(context, DalratorCamera.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_TAKE_PHOTO);
				break;
			case 1:
				intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_LOAD_IMAGE);
				break;
			}
			break;
		case action_city:
			// The array is fetched again, not kept. It matches the sheet only because getCityArray
			// returns the same configured list or the same fallback each time.
			String cityArray[] = getCityArray();
			booth_city.setText(cityArray[index]);
			break;
		case action_dangci:
			dangciArray = getDangciArray();
			booth_dangci.setText(dangciArray[index]);
			break;
		default:
			break;
		}
	}

	@Override
	public void sendCropImageMessage(String imgUrl) {
		super.sendCropImageMessage(imgUrl);
		this.uploadImageUrl = imgUrl;
		boothImg.setImageBitmap(WebImageCache.readBitMap(imgUrl));
	}

	@Override
	public void sendInitImageMessage(String imgUrl) {
		super.sendInitImageMessage(imgUrl);
		StringBuilder sb = null;
		JSONArray jArray;
		int length;
		String result;
		switch (currentAction) {
		case action_photo:
			editImage(imgUrl);
			break;
		case action_area:
			try {
				// Each entry is appended with a trailing ";" and the last one is then cut off. For
				// example, ["A","B"] builds "A;B;" and becomes "A;B". An empty array gives "" and
				// skips the substring.
				jArray = new JSONArray(imgUrl);
				sb = new StringBuilder();
				length = jArray.length();
				for (int i = 0; i < length; i++) {
					sb.append(jArray.get(i));
					sb.append(";");
				}
				result = sb.toString();
				int len = result.length();
				if (len > 0) {
					result = result.substring(0, len - 1);
				}

				booth_service_area.setText(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case action_type:
			try {
				// The separator goes before every entry except the first, so ["X","Y","Z"] becomes
				// "X;Y;Z" and an empty array gives "".
				jArray = new JSONArray(imgUrl);
				length = jArray.length();
				sb = new StringBuilder();
				for (int i = 0; i < length; i++) {
					if (i == 0) {
						sb.append(jArray.getString(i));
					} else {
						sb.append(";");
						sb.append(jArray.getString(i));
					}
				}
				booth_type.setText(sb.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case action_point:
			try {
				// A missing key keeps the previous coordinate. For example,
				// {"lat":30.5,"lon":114.3} stores both values and shows "30.5,114.3".
				JSONObject mapResult = new JSONObject(imgUrl);
				if (mapResult.has("lon")) {
					lon = mapResult.getDouble("lon");
				}
				if (mapResult.has("lat")) {
					lat = mapResult.getDouble("lat");
				}
				result = lat + "," + lon;
				booth_map_point.setText(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case action_dangci:
			try {
				jArray = new JSONArray(imgUrl);
				length = jArray.length();
				sb = new StringBuilder();
				for (int i = 0; i < length; i++) {
					if (i == 0) {
						sb.append(jArray.getString(i));
					} else {
						sb.append(";");
						sb.append(jArray.getString(i));
					}
				}
				booth_dangci.setText(sb.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Sends the raw photo path to the cropper. The cropped result comes back through
	 * sendCropImageMessage.
	 */
	private void editImage(String imgUrl) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", imgUrl);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_CropImage);
	}

	/**
	 * 先用本地缓存的商家信息初始化界面, 再从服务器获取最新的商家信息; <br>
	 * 有缓存时请求不显示对话框
	 */
	private void showUiByUserInfo() {
		// A cached booth is loaded and shown first. getBoothInfoAndInit also sets currentBooth,
		// which decides new versus edit. The refresh then runs with its dialog hidden when cached
		// data is already on screen.
		boolean hasCachedBooth = getBoothInfoAndInit();
		if (hasCachedBooth) {
			getAllBooth(true);
		}else{
			getAllBooth(false);
		}
	}

	
	/**
	 * 会获取当前用户下的所有摊位信息,覆盖本地缓存<br>
	 * 在此只取摊位列表中的第一个摊位来用
	 * 
	 * @param hideDialog
	 */
	private void getAllBooth(boolean hideDialog) {
		// Requests every booth of the current user. Only the first element's "object" string,
		// which is itself JSON text, is parsed into currentBooth. A failure is silent and keeps
		// whatever the cache provided.
		Task_Body_JsonEntity taskBoothList = new Task_Body_JsonEntity(context);
		String url = ServerConfig.cloudBoothAssetUrl;
		taskBoothList.setRequestUrl(url, null);
		taskBoothList.hideDialog(hideDialog);
		taskBoothList.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				// The raw response is cached before parsing, so the next screen start sees this
				// list even if parsing below fails.
				saveBoothInfo(context, result);
				try {
					JSONArray boothList = new JSONArray(result);
					if (boothList.length() > 0) {
						JSONObject boothResult = boothList.optJSONObject(0);
						if (boothResult.has("object")) {
							String merchantsStr = boothResult
									.getString("object");
							JSONObject merchantsJson = new JSONObject(
									merchantsStr);
							Merchants merchants = Merchants
									.getMerchants(merchantsJson);
							// This is assigned even when the parse gives null. After a successful
							// list, this call decides whether the next submit edits or creates.
							currentBooth = merchants;
							if (merchants != null) {
								updateBoothImg(merchants);
								updateUiWithBooth(merchants);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String msg) {
			}

		});

		taskBoothList.executeFirst(taskTag);
	}

	/**
	 * Copies booth data into the form, and the contact details come from the first address. If the
	 * coordinates do not parse, lat and lon keep their earlier values, so the shown point may be a
	 * previous one.
	 */
	private void updateUiWithBooth(Merchants merchants) {
		if (merchants == null) {
			return;
		}
		booth_name.setText(merchants.getName());
		booth_desc.setText(merchants.getDescription());
		MerchantsAddress address = merchants.getFirstAddress();
		if (address != null) {
			booth_phone.setText(address.contactTelephone);
			booth_contact.setText(address.firstname);
			booth_city.setText(address.city);
			booth_address.setText(address.streetAddress);
			try {
				lat = Double.parseDouble(address.latitude);
				lon = Double.parseDouble(address.longitude);
			} catch (Exception e) {
			}
			String point = lat + "," + lon;
			booth_map_point.setText(point);
		}
		
		// Each property is stored as a JSON string whose "value" holds the field text, mirroring
		// getRegistryObj. Any exception ends the whole block quietly, so a bad service-area entry
		// also leaves type and level unfilled.
		try {
			JSONObject propertiesObject = new JSONObject(
					merchants.getPropertiesJson());
			/** 尝试获取服务范围 */
			if (propertiesObject.has(booth_service_area_key)) {
				String booth_service_area_str = propertiesObject
						.getString(booth_service_area_key);
				JSONObject serviceAreaJson = new JSONObject(
						booth_service_area_str);
				if (serviceAreaJson.has("value")) {
					String value = serviceAreaJson.getString("value");
					booth_service_area.setText(value);
				}
			}

			/** 尝试获取服务类型 */
			if (propertiesObject.has(booth_service_type_key)) {
				String booth_service_type_str = propertiesObject
						.getString(booth_service_type_key);
				JSONObject serviceTypeJson = new JSONObject(
						booth_service_type_str);
				if (serviceTypeJson.has("value")) {
					String value = serviceTypeJson.getString("value");
					booth_type.setText(value);
				}
			}

			/** 尝试获取消费档次 */
			if (propertiesObject.has(booth_level_key)) {
				String booth_level_str = propertiesObject
						.getString(booth_level_key);
				JSONObject serviceLevelJson = new JSONObject(booth_level_str);
				if (serviceLevelJson.has("value")) {
					String value = serviceLevelJson.getString("value");
					booth_dangci.setText(value);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the server-configured names when they exist, and otherwise a fixed pair of two cities.
	 */
	private String[] getCityArray() {
		String[] cityArray = null;
		if (ServerConfig.spareNames != null) {
			cityArray = ServerConfig.spareNames;
		} else {
			cityArray = new String[] { "武汉市", "北京市" };
		}
		return cityArray;
	}

	/**
	 * Copies the shared level list into an array. It returns null when the list is missing, and
	 * showActionSheet then shows nothing.
	 */
	private String[] getDangciArray() {
		String[] dangciArray = null;
		if (MM_Kind.ChuchengClassifyData != null) {
			int size = MM_Kind.ChuchengClassifyData.size();
			dangciArray = new String[size];
			for (int i = 0; i < size; i++) {
				dangciArray[i] = MM_Kind.ChuchengClassifyData.get(i);
			}
		}
		return dangciArray;
	}

	/**
	 * Shows the booth's first image as a thumbnail. What happens when the booth has no image is
	 * left to MerchantsImage.showPimgthumb.
	 */
	private void updateBoothImg(Merchants merchants) {
		if (merchants != null) {
			MerchantsImage firstImg = merchants.getFirstImg();
			MerchantsImage.showPimgthumb(firstImg, boothImg);
		}
	}

	/**
	 * This counter is shared by the booth-post and picture-update callbacks. Only the callback
	 * that brings it to 2 resets it, deletes the cropped file and reports completion.
	 */
	int count_ReleaseBooth_Add_ModifyPic = 0;

	/**
	 * Posts the booth as a "requestData" map, and uploads any picture file according to the rule
	 * noted below. A response is a success only when "err" is present and equals 0; anything else,
	 * or a transport failure, shows the failure message.
	 */
	private void releaseBooth() {
		List<UploadFile> uploadFileList = null;
		// An existing booth with a picture never sends the image with the booth post; its picture
		// goes through modifyMerchantsPicture instead, so the file would otherwise be uploaded twice.
		if(isCreatNewBooth() || currentBooth.getFirstImg() == null){
			uploadFileList = UploadFile.getUploadFiles(getImageUrls());
		}
		UploadFilesAndMapTask boothTask = new UploadFilesAndMapTask(context, uploadFileList,
				getBoothPostMap());
		boothTask.setTag(taskTag);
		boothTask.setCurrentUrl(ServerConfig.cloudAddBoothUrl);
		boothTask.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				try {
					// A response that is not JSON, or lacks "id", raises JSONException. That is
					// only logged, so the user sees no message.
					JSONObject resultJson = new JSONObject(result);
					if (resultJson.has("err")
							&& resultJson.getInt("err") == 0) {
						count_ReleaseBooth_Add_ModifyPic++;
						long sid = resultJson.getLong("id");
						// Decided from currentBooth and any id stored by an earlier submit, so a
						// product is added only when this submission created the booth, using the
						// id the server just returned.
						if(releaseNewBooth()){
							releaseProduct(String.valueOf(sid));
						}
						// Storing the server id means a later submit on this screen sends the same
						// id, and releaseNewBooth then returns false.
						boothJson.put("id", sid);
						// For a new booth, modifyMerchantsPicture has already counted 1 without a
						// request, so this success brings the count to 2. For an edit with a new
						// picture, this reaches 2 only if the picture upload also succeeded.
						if (count_ReleaseBooth_Add_ModifyPic == 2) {
							count_ReleaseBooth_Add_ModifyPic = 0;
							deleteImgCache();
							AyDialog.showSimpleMsgOnlyOk(context, "提交完成");
						}
					} else {
						AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String msg) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}

		});
		boothTask.executeFirst();
	}
	
	/**
	 * True only when no booth was loaded and no earlier submit on this screen stored an id. In
	 * that case, and only then, the appointment product is posted.
	 */
	private boolean releaseNewBooth(){
		return currentBooth == null && !boothJson.has("id");
	}

	/**
	 * Fills boothJson from the form and wraps it as the "requestData" entry. A loaded booth
	 * supplies its own label, priority and id; otherwise the label is "label" and the priority
	 * comes from MousekeTools.
	 */
	private Map<String, String> getBoothPostMap() {
		Map<String, String> postMap = new HashMap<String, String>();
		// Created once and then reused, so fields from earlier submits, including a stored "id",
		// carry into later ones.
		if(boothJson == null){
			boothJson = new JSONObject();
		}
		try {
			String label = "label";
			int priority = MousekeTools.getCustomPriority();
			// An empty stored label falls back to "label". A non-empty one, for example "shop", is
			// kept.
			if (currentBooth != null) {
				String tmp = currentBooth.getLable();
				label = tmp.equals("") ? label : tmp;
				priority = currentBooth.getPriority();
			}
			boothJson.put("spotLayout", 155);
			boothJson.put("priority", priority);
			boothJson.put("city", booth_city.getText().toString().trim());
			boothJson.put("lastname", "");
			boothJson.put("contactTelephone", booth_phone.getText().toString());
			boothJson.put("label", label);
			String province = "";
			boothJson.put("province", province);
			String description = booth_desc.getText().toString();
			boothJson.put("description", description);
			// With no point chosen (0,0), the last known GPS fix fills the coordinates. A fix that
			// is missing or does not parse is ignored, and 0,0 is posted.
			if (lon - 0d == 0 && lat - 0d == 0) {
				GpsLocation gpsLocation = SpotLiveEngine.instance
						.readLastKnownLocation();
				try {
					lon = Double.parseDouble(gpsLocation.getLongitude());
					lat = Double.parseDouble(gpsLocation.getLatitude());
				} catch (Exception e) {
				}
			}
			boothJson.put("metaKeywords", booth_type.getText().toString());
			boothJson.put("longitude", lon);
			boothJson.put("latitude", lat);
			boothJson.put("firstname", booth_contact.getText().toString());
			// An edit overwrites any id left in boothJson with the loaded booth's id. A new booth
			// keeps the id from an earlier submit, if there was one.
			if (currentBooth != null) {
				boothJson.put("id", currentBooth.getId());
			}
			boothJson.put("name", booth_name.getText().toString());
			boothJson.put("streetAddress", booth_address.getText().toString());
			boothJson.put("streetAddress2", "个人中心-安卓" + ServerConfig.appVersion);
			/**
			 * 类型/消费水平/服务区域放在registry的properties中
			 */
			String service_scope = booth_service_area.getText().toString();
			String service_type = booth_type.getText().toString();
			String consumption_level = booth_dangci.getText().toString();
			
			// The service area, business type and consumption level are not top-level fields. They
			// travel inside the registry's properties, each as {"sortOrder", "value"}.
			JSONObject registry = getRegistryObj(service_scope, service_type,
					consumption_level);
			boothJson.put("registry", registry);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String postJson = boothJson.toString();
		AyLog.d("AuditTask", "提交的json-->" + postJson);
		postMap.put("requestData", postJson);
		return postMap;
	}
	
	/**
	 * Returns the "appointmentProductId" from the item's option7 when option7 is a JSON object
	 * containing it. Otherwise it returns null, and no product sync starts.
	 */
	private String getAppointmentProductIdFromOption7(Item item){
		String appointmentProductId = null;
		if(item != null){
			String option7 = item.getOption7();
			AyLog.d("appointmentProductId", option7);
			boolean isJson = MousekeTools.isJsonString(option7);
			if(isJson){
				try {
					JSONObject option7Json = new JSONObject(option7);
					if(option7Json.has("appointmentProductId")){
						String appointmentProductIdStr = option7Json.getString("appointmentProductId");
						appointmentProductId = appointmentProductIdStr;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return appointmentProductId;
	}
	
	/** 同步预约产品 */
	private void syncAppointmentProduct(String appointmentProductId){
		// Fetches the product by id through the sync endpoint, with no dialog. The first product
		// in the "options" string becomes appointmentProduct. A failure leaves it null, which
		// later blocks creating a new booth.
		JSONObject itemParam = TaskJsonBody.json_GetProductsByFilter(
				"productIds=[" + appointmentProductId
						+ "]", null, 1);
		AyRunnable runnable = new AyRunnable(context,
				ServerConfig.syncUrl, itemParam);
		runnable.hideDialog(true);
		runnable.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject itemJsonResultObject = new JSONObject(result);
					if(itemJsonResultObject.has("options")){
						String optionsStr = itemJsonResultObject.getString("options");
						List<MerchantsProduct> merchantsProducts = MerchantsProduct
								.getMerchantsProductsFromStr(optionsStr);
						int count = merchantsProducts.size(); 
						if(count > 0){
							appointmentProduct = merchantsProducts.get(0);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailed(String msg) {
				
			}
		});
		ThreadEngine.getTe().postRunnable(runnable);
	}
	
	/**
	 * Runs only when an appointment product was loaded. A success is ignored, and a failure shows
	 * the failure message even if the booth itself was saved.
	 */
	private void releaseProduct(String sid){
		if(appointmentProduct != null){
			UploadRunnable runnable = new UploadRunnable(
					context, ServerConfig.cloudAddItemUrl,
					null, getPostMap(sid));
			runnable.hideDialog(true);
			runnable.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String result) {
				}

				@Override
				public void onFailed(String msg) {
					AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
				}
			});
			ThreadEngine.getTe().postRunnable(runnable);
		}
	}
	
	/**
	 * 根据预约产品生成提交到服务器的字段; boothid为提交摊位后返回的id
	 * @return
	 */
	private Map<String, String> getPostMap(String boothid){
		// A loaded booth's name overrides the typed name for "categoryId". The product name,
		// prices, weight, shipping and descriptions come from appointmentProduct, while the
		// coordinates come from the form state.
		Map<String, String> postMap = new HashMap<String, String>();
		JSONObject requestData = new JSONObject();
		try {
				JSONObject categoryIdJson = new JSONObject();
				String boothName = booth_name.getText().toString().trim();
				if (currentBooth != null) {
					boothName = currentBooth.getName();
				}
				categoryIdJson.put("name", boothName);
				categoryIdJson.put("boundBoothId", boothid);
				requestData.put("categoryId", categoryIdJson);
				requestData.put("name", appointmentProduct.getName());
			
			int quantity = 9999;
			requestData.put("quantity", quantity);
			
			requestData.put("startDate", System.currentTimeMillis() / 1000);
			
			String quantityUnit = "";
			requestData.put("quantityUnit", quantityUnit);
			
			
			String brand = ""; // 设置为空
			requestData.put("brand", brand);
			
			double sellPriceDouble = appointmentProduct.getSellPrice();
			String sellPrice = MousekeTools.getShowDouble(sellPriceDouble);
			requestData.put("price", sellPrice);
			
			double weightDouble = appointmentProduct.getWeight();
			requestData.put("weight", weightDouble);
			
			double shippingPriceDouble = appointmentProduct.getShippingPrice();
			requestData.put("shipping", shippingPriceDouble);
			
			double minPricedouble = 0d;
			double maxPricedouble = 0d;
			MerchantsPricing pricing = appointmentProduct
					.getPricing();
			if (pricing != null) {
				minPricedouble = pricing.minimumPrice;
				maxPricedouble = pricing.maximumPrice;
			}
			requestData.put("minPrice", minPricedouble);
			requestData.put("maxPrice", maxPricedouble);
			
			String description = appointmentProduct
					.getDescription();
			if (description == null || description.equals("")) {
				description = "description";
			}
			requestData.put("description", description);
			String shortDescription = appointmentProduct
					.getShortDescription();
			requestData.put("shortDescription", shortDescription);
			
			
			// A stored eDelivery of exactly 1 becomes "no", and any other value becomes "yes". For
			// example, 1 gives "no" and 0 or 2 gives "yes".
			String eDelivery = (appointmentProduct.geteDelivery() - 1) == 0 ? "no"
					: "yes";
			requestData.put("eDelivery", eDelivery);
			int priority = appointmentProduct
					.getPriority();
			int spotLayout = appointmentProduct.getSpotLayout();
			// An appointment-layout product always gets priority 999999. Other layouts keep the
			// product's own priority.
			priority = spotLayout == MerchantsProduct.spot_sape_yuyue ? 999999 : priority;
			requestData.put("spotLayout", spotLayout);
			requestData.put("sku", "");
			
			requestData.put("priority", priority);
			
			String metaDescription = "";
			requestData.put("metaDescription", metaDescription);
			
			String endDate = "";
			requestData.put("endDate", endDate);
			
			requestData.put("latitude", lat);
			requestData.put("longitude", lon);
			
			String fromChinaMap = "no";
			requestData.put("fromChinaMap", fromChinaMap);
			
			// Null or empty location names from the location callback are replaced with fixed
			// defaults. The defaults are written back into the fields, so later calls see them
			// too. The province is sent under "region".
			if (city == null) {
				city = "北京市";
			} else {
				city = city.equals("") ? "北京市" : city;
			}
			if (district == null) {
				district = "朝阳区";
			} else {
				district = district.equals("") ? "朝阳区" : district;
			}
			if (province == null) {
				province = "北京市";
			} else {
				province = province.equals("") ? "北京市" : province;
			}
			requestData.put("city", city);
			requestData.put("region", province);
			requestData.put("country", "中国");
			requestData.put("metaKeywords", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String uphold = requestData.toString();
		postMap.put("requestData", uphold);
		return postMap;
	}

	/**
	 * "New" here means only that no booth is loaded. It ignores any id stored in boothJson, unlike
	 * releaseNewBooth.
	 */
	private boolean isCreatNewBooth() {
		return currentBooth == null ? true : false;
	}

	/**
	 * Removes the local cropped file once both submit parts have counted, so the picture is not
	 * deleted while an upload may still need it.
	 */
	private void deleteImgCache() {
		if (uploadImageUrl != null) {
			MousekeTools.deleteFile(new File(uploadImageUrl));
		}
	}

	/**
	 * Updates the existing first image only when a new picture was cropped and the loaded booth
	 * already has an image. Every other case counts 1 at once, so the booth-post success alone
	 * reaches 2.
	 */
	private void modifyMerchantsPicture() {
		if(uploadImageUrl != null && currentBooth != null){
			MerchantsImage merchantsImage = currentBooth.getFirstImg();
			if(merchantsImage != null){
				UploadFilesAndMapTask modifyPictureTaskTask = new UploadFilesAndMapTask(
						context, UploadFile.getUploadFiles(getImageUrls()),
						getModifyPicPostMap(merchantsImage));
				modifyPictureTaskTask.setTag(taskTag);
				modifyPictureTaskTask.setCurrentUrl(ServerConfig.cloudUpdateMediaUrl);
				modifyPictureTaskTask.setResponseListener(new BaseTask.ResponseListener() {
					@Override
					public void onSuccess(String result) {
						// Together with the booth-post success, this makes 2. For example, 0
						// becomes 1 after one callback and 2 after the other, whichever arrives
						// first.
						count_ReleaseBooth_Add_ModifyPic++;

						if (count_ReleaseBooth_Add_ModifyPic == 2) {
							count_ReleaseBooth_Add_ModifyPic = 0;
							deleteImgCache();

							AyDialog.showSimpleMsgOnlyOk(context, "提交完成");
						}
					}

					@Override
					public void onFailed(String msg) {
						// A failed picture upload does not count, so the booth success callback
						// cannot reach 2 and report completion.
						AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
					}

				});
				modifyPictureTaskTask.executeFirst();
			}else{
				count_ReleaseBooth_Add_ModifyPic++;
			}
		}else{
			count_ReleaseBooth_Add_ModifyPic++;
		}
	}

	/**
	 * Returns a list with zero or one path, depending on whether a cropped picture exists.
	 */
	private List<String> getImageUrls() {
		List<String> urls = new ArrayList<String>();
		if (uploadImageUrl != null) {
			urls.add(uploadImageUrl);
		}
		return urls;
	}

	/**
	 * Identifies the picture being replaced by its media id in "sid", together with the booth's
	 * name and sort order 0.
	 */
	private Map<String, String> getModifyPicPostMap(
			MerchantsImage merchantsImage) {
		Map<String, String> postMap = new HashMap<String, String>();
		JSONObject requestObject = new JSONObject();
		try {
			requestObject.put("sid", merchantsImage.id);
			requestObject.put("name", currentBooth.getName());
			requestObject.put("sortOrder", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String postJson = requestObject.toString();
		AyLog.d("AuditTask", "提交的json-->" + postJson);
		postMap.put("requestData", postJson);
		return postMap;
	}

	/**
	 * Builds the registry that updateUiWithBooth later reads. Each value is wrapped with a
	 * sortOrder of 1, 2 or 3 under its property key, and "discardForgotten" is set to 0.
	 */
	private JSONObject getRegistryObj(String service_scope,
			String service_type, String consumption_level) {
		JSONObject registry = new JSONObject();
		try {
			registry.put("discardForgotten", 0);
			JSONObject properties = new JSONObject();
			JSONObject service_scope_Json = new JSONObject();
			service_scope_Json.put("sortOrder", 1);
			service_scope_Json.put("value", service_scope);
			properties.put(booth_service_area_key, service_scope_Json);

			JSONObject service_type_Json = new JSONObject();
			service_type_Json.put("sortOrder", 2);
			service_type_Json.put("value", service_type);
			properties.put(booth_service_type_key, service_type_Json);

			JSONObject consumption_level_Json = new JSONObject();
			consumption_level_Json.put("sortOrder", 3);
			consumption_level_Json.put("value", consumption_level);
			properties.put(booth_level_key, consumption_level_Json);
			registry.put("properties", properties);
		} catch (JSONException e) {
		}
		return registry;
	}

	/**
	 * Stores the whole raw booth-list response. getBoothInfo reads it back at the next screen
	 * start.
	 */
	private void saveBoothInfo(Context context, String result) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("sape_merchants_info_all", result);
	}

	/**
	 * Clears the cache by storing an empty string. getBoothInfo then fails to parse it as a JSON
	 * array and returns null, so the next screen start treats the user as having no booth.
	 */
	public static void clearSapeBoothsInfo(Context context) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("sape_merchants_info_all", "");
	}

	/**
	 * Always overwrites currentBooth, possibly with null, and fills the form only when a cached
	 * booth exists. Its return value tells showUiByUserInfo whether to hide the refresh dialog.
	 */
	private boolean getBoothInfoAndInit() {
		boolean hasInfo = false;
		Merchants boothInfo = getBoothInfo(context);
		currentBooth = boothInfo;
		if (boothInfo != null) {
			updateBoothImg(boothInfo);
			updateUiWithBooth(boothInfo);
			hasInfo = true;
		}
		return hasInfo;
	}

	private Merchants getBoothInfo(Context context) {
		PreferenceUtil.init(context);
		String result = PreferenceUtil.getString("sape_merchants_info_all", "");
		try {
			// An empty or invalid cache throws here and ends in the null return. The same happens
			// with an empty array, so only a well-formed first entry with "object" produces a
			// booth.
			JSONArray boothList = new JSONArray(result);
			if (boothList.length() > 0) {
				JSONObject boothObject = boothList.getJSONObject(0);
				if (boothObject.has("object")) {
					String merchantsStr = boothObject.getString("object");
					JSONObject merchantsJson = new JSONObject(merchantsStr);
					return Merchants.getMerchants(merchantsJson);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Requests one location fix. The city, province and district it returns feed getPostMap's
	 * product location; the point is filled as described below.
	 */
	private void getCityInfo() {
		locationManager = new MapLocationManager(context);
		locationManager
				.startAndRunOneTime(new MapLocationManager.PositioningListener() {
					@Override
					public void onPositionFailed() {
					}

					@Override
					public void onPositionSuccess(AMapLocation amapLocation) {
						// Fills the point only when none has been set, so a cached or picked
						// point is kept.
						if (amapLocation != null) {
							city = amapLocation.getCity();
							province = amapLocation.getProvince();
							if (lat - 0d == 0 && lon - 0d == 0) {
								lat = amapLocation.getLatitude();
								lon = amapLocation.getLongitude();
							}
							district = amapLocation.getDistrict();
						}
					}
				});
	}

	/**
	 * Checks the fields in a fixed order, and only the first missing one is reported. Text fields
	 * count as empty after trimming, and the map point counts as missing when both coordinates are
	 * 0.
	 */
	private boolean checkCompleteBeforeSubmit() {
		boolean completeForSubmit = false;
		String phone = booth_phone.getText().toString().trim();
		String type = booth_type.getText().toString().trim();
		String city = booth_city.getText().toString().trim();
		String service_area = booth_service_area.getText().toString().trim();
		String dangci = booth_dangci.getText().toString().trim();
		String contact = booth_contact.getText().toString().trim();
		String name = booth_name.getText().toString().trim();
		String address = booth_address.getText().toString().trim();
		String describe = booth_desc.getText().toString().trim();

		if (name.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入商家名称");
		} else if (phone.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入联系电话");
		} else if (contact.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入联系人");
		} else if (city.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入归属城市");
		} else if (dangci.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择消费档次");
		} else if (service_area.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择服务范围");
		} else if (type.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择经营类型");
		} else if (address.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入联系地址");
		} else if (lat - 0 == 0 && lon - 0 == 0) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择地图描点");
		} else if (describe.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入商家描述");
		} else {
			completeForSubmit = true;
		}
		return completeForSubmit;
	}

	/**
	 * After login, the user info is tagged and saved again, and only once it has been fetched is
	 * the form filled from the cache and the server. A booth therefore loads under the user who
	 * just signed in.
	 */
	@Override
	public void loginSuccess() {
		DalratorLoginAdapter.tagEditUserInfo();
		DalratorLoginAdapter.saveUserInfo(context, new GetUserInfoInterface() {
			@Override
			public void afterGetUserInfo(String result) {
				showUiByUserInfo();
			}
		});
	}
}
