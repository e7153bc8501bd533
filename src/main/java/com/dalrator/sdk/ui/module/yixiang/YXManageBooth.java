/*
 * Lets the user create or edit a merchant booth. The form is filled from a booth passed in through
 * the static boothStatic, and the user adds a photo, a map point and WIFI and parking choices
 * through action sheets and child activities. Results from the launched activities come back
 * through sendInitImageMessage and sendCropImageMessage, which branch on currentAction; each click
 * handler sets that field before it opens a sheet or activity. lat and lon treat 0,0 as "no point
 * yet". Submitting posts the booth JSON and, for a booth that already has a picture, a separate
 * picture update. Both requests report into one shared counter.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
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

import org.json.JSONException;
import org.json.JSONObject;

public class YXManageBooth extends SpotliveModule implements ActionSheet.ActionSheetListener{

	/**
	 * Null means a new booth is being created. The post map, the picture upload and the modify
	 * step all branch on this.
	 */
	private Merchants currentBooth;

	private final static int action_photo = 1;
	private final static int action_point = 2;
	private static final int action_WIFI = 3;
	private static final int action_Parking = 4;
	/**
	 * Remembers which control opened the pending action sheet or activity, so the shared callbacks
	 * know which field the result belongs to.
	 */
	private int currentAction = action_photo;

	private SpotliveImageView boothImg;
	private Intent intent;
	EditText booth_name;
	/**
	 * Local path of the cropped image, set in sendCropImageMessage. It stays null until the user
	 * crops a picture and is deleted after a completed submit.
	 */
	private String uploadImageUrl;
	EditText booth_address;
	EditText booth_map_point;
	EditText booth_phone;
	EditText booth_branch_name;
	private AyButton submit;
	private int addResId = ResourceIndex
			.getResourceId("R.drawable.add_image");
	MapLocationManager locationManager;
	/**
	 * The value 0 means unset. Submit is refused until lat and lon are non-zero, and the post map
	 * falls back to the last known GPS location when both are still 0.
	 */
	double lat = 0;
	double lon = 0;
	String city = "";
	String province = "";
	String district = "";
	/**
	 * One-shot handoff of the booth to edit. getBoothInfoAndInit reads it and clears it, so the
	 * next screen opened without setting it starts as a new booth.
	 */
	public static Merchants boothStatic;
	EditText service_WIFI;
	EditText service_Parking;
	
	public YXManageBooth(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction myTransaction) {
		item = MousekeTools.getItemWithTransaction(myTransaction);
		if (item != null)
			this.setTitle(item.getTitle());
		// Always replaces any title taken from the transaction item.
		this.setTitle("提交商家信息");
		initMainLayout();
		// Started before getBoothInfoAndInit. A fix fills lat and lon only while no point is set,
		// so a late fix never replaces stored or picked coordinates.
		getCityInfo();
		getBoothInfoAndInit();
	}

	private void getBoothInfoAndInit() {
		currentBooth = boothStatic;
		// Cleared right after reading so a stale booth is not reused.
		boothStatic = null;
		if(currentBooth != null){
			updateBoothImg(currentBooth);
			updateUiWithBooth(currentBooth);
		}
	}

	private void updateUiWithBooth(Merchants booth) {
		if(booth != null){
			booth_name.setText(booth.getName());
			MerchantsAddress firstAddress = booth.getFirstAddress();
			if(firstAddress != null){
				booth_phone.setText(firstAddress.contactTelephone);
				booth_address.setText(firstAddress.streetAddress);
				
				try {
					// If either string fails to parse, the earlier values stay (0, or a location
					// fix that already arrived), and the text below still shows them.
					lat = Double.parseDouble(firstAddress.latitude);
					lon = Double.parseDouble(firstAddress.longitude);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// For example, latitude "31.2" and longitude "121.5" give the text "31.2,121.5".
				String point = lat + "," + lon;
				booth_map_point.setText(point);
			}
			// These registry keys are the same ones getRegistryObj writes, so an edited booth
			// round-trips its branch name, parking and WIFI values.
			booth_branch_name.setText(booth.getValueOtherAttr("B_BRANCH_NAME"));
			service_Parking.setText(booth.getValueOtherAttr("B_PARKING_SERVICE"));
			service_WIFI.setText(booth.getValueOtherAttr("B_WIFI_SERVICE"));
		}
	}

	private void updateBoothImg(Merchants booth) {
		if(booth != null){
			MerchantsImage firstImg = booth.getFirstImg();
			MerchantsImage.showPimgthumb(firstImg, boothImg);
		}
	}

	private void getCityInfo() {
		locationManager = new MapLocationManager(context);
		locationManager
				.startAndRunOneTime(new MapLocationManager.PositioningListener() {
					@Override
					public void onPositionSuccess(AMapLocation location) {
						if (location != null) {
							city = location.getCity();
							province = location.getProvince();
							if (lat - 0 == 0 && lon - 0 == 0) {
								lat = location.getLatitude();
								lon = location.getLongitude();
							}
							district = location.getDistrict();
						}
					}

					@Override
					public void onPositionFailed() {

					}
				});
	}

	private void initMainLayout() {
		ScrollView releaseBoothLayout = (ScrollView) View.inflate(
				context, ResourceIndex
						.getResourceId("R.layout.yx_manage_booth"), null);
		currentLayout.addView(releaseBoothLayout, params);

		initBoothBaseInfo(releaseBoothLayout);
		initBoothImage(releaseBoothLayout);
		initSubmitBtn(releaseBoothLayout);

		// Must run after the init methods, because it attaches listeners to the views they look
		// up.
		setPartViewFunction();
	}

	private void initBoothImage(ScrollView releaseBoothLayout) {
		boothImg = (SpotliveImageView) findViewById(releaseBoothLayout,
				ResourceIndex.getResourceId("R.id.yx_release_booth_img"));
		boothImg.setImageResource(addResId);
		boothImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		boothImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentAction = action_photo;
				// The chosen option is handled in onOtherButtonClick under action_photo.
				showActionSheet(AppHelper.pickOptions);
			}
		});
	}

	private void initBoothBaseInfo(ScrollView releaseBoothLayout) {
		booth_name = (EditText) findViewById(releaseBoothLayout,
				ResourceIndex.getResourceId("R.id.yx_release_booth_name"));
		booth_branch_name = (EditText) findViewById(releaseBoothLayout,
				ResourceIndex.getResourceId("R.id.yx_release_booth_branch_name"));
		booth_address = (EditText) findViewById(releaseBoothLayout,
				ResourceIndex
						.getResourceId("R.id.yx_release_booth_address"));
		booth_map_point = (EditText) findViewById(releaseBoothLayout,
				ResourceIndex.getResourceId("R.id.yx_release_booth_map"));
		booth_phone = (EditText) findViewById(releaseBoothLayout,
				ResourceIndex.getResourceId("R.id.yx_release_booth_phone"));
		service_WIFI = (EditText) findViewById(releaseBoothLayout,
				ResourceIndex.getResourceId("R.id.yx_release_booth_wifi"));
		service_Parking = (EditText) findViewById(releaseBoothLayout,
				ResourceIndex.getResourceId("R.id.yx_release_booth_parking"));
	}

	private void initSubmitBtn(ScrollView releaseBoothLayout) {
		submit = (AyButton) findViewById(releaseBoothLayout,
				ResourceIndex
						.getResourceId("R.id.yx_release_booth_submit"));
		submit.setSpecialBtnByTitleLayoutColor(context,
				ThemeColors.resolveThemeColor(), ThemeColors.lightGray,
				ThemeColors.white);
		submit.setText("提\t\t交");
	}

	private void setPartViewFunction() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if (LoginUiActivity.needLoginFromLoginActivity(context)) {
					return;
				}
				if(!checkCompleteBeforeSubmit()){
					return;
				}
				// The counter is reset before both requests start. modifyMerchantsPicture may bump
				// it at once when no picture update is needed, leaving the booth post as the only
				// thing to wait for.
				count_ReleaseBooth_Add_ModifyPic = 0;
				releaseBooth();
				modifyMerchantsPicture();
			}
		});

		booth_map_point.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentAction = action_point;
				intent = new Intent();
				if (lat - 1 != 0 && lon - 0 != 0) {
					// Passed through a static field so the picker can start at the current point.
					// The picked point returns through sendInitImageMessage while currentAction is
					// action_point.
					MMChooseLocationActivity.fromBeforeUi = new LatLng(lat,
							lon);
				} else {
					MMChooseLocationActivity.fromBeforeUi = null;
				}
				intent.setClass(context, MMChooseLocationActivity.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_MM_choose_location);
			}
		});
		
		service_WIFI.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentAction = action_WIFI;
				showActionSheet(getWifiArray());
			}
		});
		
		service_Parking.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentAction = action_Parking;
				showActionSheet(getParkingArray());
			}
		});
	}

	private void showActionSheet(String[] options) {
		// A null array opens no sheet.
		if(options == null){
			return;
		}
		// This module is the listener, so a tapped option arrives in onOtherButtonClick with its
		// index.
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel")
				.setOtherButtonTitles(options).setCancelableOnTouchOutside(true)
				.setListener(this).show();
	}

	@Override
	public void updateList() {

	}

	int count_ReleaseBooth_Add_ModifyPic = 0;

	private void releaseBooth() {
		// The image is attached to the booth post only for a new booth or one without a picture.
		// For an existing booth with a picture it goes through modifyMerchantsPicture instead.
		List<UploadFile> uploadFiles = null;
		if(currentBooth == null || currentBooth.getFirstImg() == null){
			uploadFiles = UploadFile.getUploadFiles(getImageUrls());
		}
		UploadFilesAndMapTask releaseBoothTask = new UploadFilesAndMapTask(
				context, uploadFiles, getBoothPostMap());
		releaseBoothTask.setTag(taskTag);
		releaseBoothTask.setCurrentUrl(AppHelper.cloudAddBoothUrl);
		releaseBoothTask.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String responseContent) {
				// Counted only when err == 0, so the pair can complete only after the booth was
				// saved; any other err shows the failure message.
				try {
					JSONObject resultObj = new JSONObject(responseContent);
					if (resultObj.has("err")) {
						int err = resultObj.getInt("err");
						if (err == 0) {
							count_ReleaseBooth_Add_ModifyPic++;
							long id = resultObj.getLong("id");
							// The server id is written into the kept boothJson, so a later submit
							// from this screen sends the same id.
							boothJson.put("id", id);

							if (count_ReleaseBooth_Add_ModifyPic == 2) {
								count_ReleaseBooth_Add_ModifyPic = 0;
								deleteImgCache();
								AyDialog.showSimpleMsgOnlyOk(context, "提交完成");
							}
						} else {
							AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String content) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});

		releaseBoothTask.executeFirst();
	}

	private void deleteImgCache() {
		if (uploadImageUrl != null) {
			// Removes the local cropped file only after both requests have counted as done.
			MousekeTools.deleteFile(new File(uploadImageUrl));
		}
	}
	
	private void modifyMerchantsPicture() {
		// No picture update is needed here, so it counts as finished at once. Completion then
		// depends only on the booth post.
		if(uploadImageUrl == null || currentBooth == null){
			count_ReleaseBooth_Add_ModifyPic++;
			return;
		}
		MerchantsImage firstImg = currentBooth.getFirstImg();
		if(firstImg == null){
			count_ReleaseBooth_Add_ModifyPic++;
			return;
		}
		UploadFilesAndMapTask uploadApplyTask = new UploadFilesAndMapTask(
				context, UploadFile.getUploadFiles(getImageUrls()),
				getModifyPicPostMap(firstImg));
		uploadApplyTask.setTag(taskTag);
		uploadApplyTask.setCurrentUrl(AppHelper.cloudUpdateMediaUrl);
		uploadApplyTask.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String responseContent) {
				count_ReleaseBooth_Add_ModifyPic++;

				if (count_ReleaseBooth_Add_ModifyPic == 2) {
					count_ReleaseBooth_Add_ModifyPic = 0;
					deleteImgCache();
					AyDialog.showSimpleMsgOnlyOk(context, "提交完成");
				}
			}

			@Override
			public void onFailed(String content) {
				// A failed picture update still counts toward 2. The failure message appears only
				// if the booth post has already succeeded.
				count_ReleaseBooth_Add_ModifyPic++;

				if (count_ReleaseBooth_Add_ModifyPic == 2) {
					AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
				}
			}
		});

		uploadApplyTask.executeFirst();
	}

	private List<String> getImageUrls() {
		List<String> urls = new ArrayList<String>();
		// With no new image the list is empty, so the upload carries no files.
		if (uploadImageUrl != null) {
			urls.add(uploadImageUrl);
		}
		return urls;
	}

	JSONObject boothJson;

	private Map<String, String> getBoothPostMap() {
		Map<String, String> postMap = new HashMap<String, String>();

		// The object is created once and reused, so fields such as the id written by an earlier
		// response stay in it across submits.
		if (boothJson == null) {
			boothJson = new JSONObject();
		}

		try {
			String lable = "label";
			int priority = MousekeTools.getCustomPriority();
			
			// An existing booth keeps its own priority, and its label if that label is non-empty.
			// A new booth gets the label "label" and the priority from
			// MousekeTools.getCustomPriority.
			if(currentBooth != null){
				String currentLable = currentBooth.getLable();
				if(!currentLable.equals("")){
					lable = currentLable;
				}
				priority = currentBooth.getPriority();
			}
			
			boothJson.put("spotLayout", 155);
			boothJson.put("priority", priority);
			boothJson.put("city", "");
			boothJson.put("lastname", "");
			boothJson.put("contactTelephone", booth_phone.getText().toString());
			boothJson.put("label", lable);
			boothJson.put("province", "");
			boothJson.put("description", currentBooth == null || currentBooth.getDescription() == null ? "" : currentBooth.getDescription());
			// This fills the fields themselves, so later submits reuse the GPS values. Parse
			// errors leave them at 0.
			if (lon - 0 == 0 && lat - 0 == 0) {
				GpsLocation readLastKnownLocation = SpotLiveEngine.instance
						.readLastKnownLocation();
				try {
					lon = Double.parseDouble(readLastKnownLocation
							.getLongitude());
					lat = Double.parseDouble(readLastKnownLocation
							.getLatitude());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(currentBooth != null){
				boothJson.put("metaKeywords", currentBooth.getMetaKeywords());
			}
			boothJson.put("longitude", lon);
			boothJson.put("latitude", lat);
			boothJson.put("firstname", "");
			if(currentBooth != null){
				boothJson.put("id", currentBooth.getId());
			}
			boothJson.put("name", booth_name.getText().toString());
			boothJson.put("streetAddress", booth_address.getText().toString());
			// The client platform and app version are sent in the second street line.
			boothJson.put("streetAddress2", "安卓"+AppHelper.appVersion);
			// The branch name, parking and WIFI values are nested under registry properties, not
			// sent as top-level booth fields.
			boothJson.put("registry", getRegistryObj(booth_branch_name.getText().toString(), service_Parking.getText().toString(), service_WIFI.getText().toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String requestData = boothJson.toString();
		AyLog.d("AuditTask", "提交的json-->" + requestData);

		postMap.put("requestData", requestData);
		return postMap;
	}
	
	private Map<String, String> getModifyPicPostMap(MerchantsImage imageInfo) {
		Map<String, String> postMap = new HashMap<String, String>();

		JSONObject pictureJson = new JSONObject();
		try {
			// Identifies which existing picture the uploaded file replaces.
			pictureJson.put("sid", imageInfo.id);
			pictureJson.put("name",currentBooth.getName());
			pictureJson.put("sortOrder",0);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		String requestData = pictureJson.toString();
		AyLog.d("AuditTask", "提交的json-->" + requestData);

		postMap.put("requestData", requestData);
		return postMap;
	}

	@Override
	public void sendCropImageMessage(String jsonString) {
		super.sendCropImageMessage(jsonString);
		// The crop result string is used as a file path, both for the later upload and for showing
		// the bitmap.
		uploadImageUrl = jsonString;
		boothImg.setImageBitmap(WebImageCache.readBitMap(jsonString));
	}

	@Override
	public void sendInitImageMessage(String jsonString) {
		super.sendInitImageMessage(jsonString);
		// Only photo and map-point results are handled. For other actions the callback does
		// nothing beyond the base class.
		switch (currentAction) {
		case action_photo:
			editImage(jsonString);
			break;
		case action_point:
			try {
				JSONObject pointObj = new JSONObject(jsonString);
				// A missing key keeps the previous coordinate, so the text can mix old and new
				// values.
				if (pointObj.has("lon")) {
					lon = pointObj.getDouble("lon");
				}
				if (pointObj.has("lat")) {
					lat = pointObj.getDouble("lat");
				}

				String point = lat + "," + lon;
				booth_map_point.setText(point);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	private void editImage(String imageUri) {
		Intent intent = new Intent(context, CropImageActivity.class);
		// The crop result returns through sendCropImageMessage.
		intent.putExtra("before_crop_image", imageUri);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_CropImage);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (currentAction) {
		case action_photo:
			// Index 0 opens the in-app camera and index 1 the gallery picker. Any other index does
			// nothing.
			switch (index) {
			case 0:
				Intent intent_ID_TAKE = new Intent();
				intent_ID_TAKE.setClass(context, DalratorCamera.class);
				((FragmentActivity) context).startActivityForResult(intent_ID_TAKE,
						DazibaoModule.RESULT_TAKE_PHOTO);
				break;
			case 1:
				Intent intent_ID_pick = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(intent_ID_pick ,
						DazibaoModule.RESULT_LOAD_IMAGE);
				break;
			default:
				break;
			}
			break;
		case action_WIFI:
			// This rebuilds the same two-entry array the sheet was shown with, so the index maps
			// to the option that was tapped.
			service_WIFI.setText(getWifiArray()[index]);
			break;
		case action_Parking:
			service_Parking.setText(getParkingArray()[index]);
			break;
		default:
			break;
		}
	}
	
	
	
	private boolean checkCompleteBeforeSubmit(){
		boolean isComplete = false;
		
		String bName = booth_name.getText().toString().trim();
		String bBName = booth_branch_name.getText().toString().trim();
		String addr = booth_address.getText().toString().trim();
		String map = booth_map_point.getText().toString().trim();
		String phone = booth_phone.getText().toString().trim();
		String wifi = service_WIFI.getText().toString().trim();
		String parking = service_Parking.getText().toString().trim();
		
		// Checks run in order and only the first empty field is reported, so the user fixes one
		// field at a time.
		if(bName.equals("")){
			AyDialog.showSimpleMsgOnlyOk(context, "请输入商家名称");
		}else if(bBName.equals("")){
			AyDialog.showSimpleMsgOnlyOk(context, "请输入分店名称");
		}else if(addr.equals("")){
			AyDialog.showSimpleMsgOnlyOk(context, "请输入门店地址");
		}else if(lat - 0 == 0 && lon - 0 == 0){
			AyDialog.showSimpleMsgOnlyOk(context, "请选择地图描点");
		}else if(phone.equals("")){
			AyDialog.showSimpleMsgOnlyOk(context, "请输入联系电话");
		}else if(wifi.equals("")){
			AyDialog.showSimpleMsgOnlyOk(context, "请选择WIFI服务");
		}else if(parking.equals("")){
			AyDialog.showSimpleMsgOnlyOk(context, "请选择停车位");
		}else{
			isComplete = true;
		}
		return isComplete;
	}
	
	/**
	 * Builds registry.properties with each value wrapped as {sortOrder, value}, numbered 1 for
	 * branch, 2 for parking and 3 for WIFI.
	 */
	private JSONObject getRegistryObj(String bBranchName, String bParkingService, String bWifi){
		JSONObject registryObj = new JSONObject();
		
		try {
			registryObj.put("discardForgotten", 0);
			JSONObject mProperties = new JSONObject();
			
			JSONObject mBbranchName = new JSONObject();
			mBbranchName.put("sortOrder", 1);
			mBbranchName.put("value", bBranchName);
			mProperties.put("B_BRANCH_NAME", mBbranchName);
			
			JSONObject mPark = new JSONObject();
			mPark.put("sortOrder", 2);
			mPark.put("value", bParkingService);
			mProperties.put("B_PARKING_SERVICE", mPark);
			
			JSONObject mWifi = new JSONObject();
			mWifi.put("sortOrder", 3);
			mWifi.put("value", bWifi);
			mProperties.put("B_WIFI_SERVICE", mWifi);
			
			registryObj.put("properties", mProperties);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return registryObj;
	}
	
	/**
	 * The order here fixes which index onOtherButtonClick maps to each option.
	 */
	private String[] getWifiArray(){
		return new String[]{"有","无"};
	}
	
	private String[] getParkingArray(){
		return new String[]{"有","无"};
	}
}
