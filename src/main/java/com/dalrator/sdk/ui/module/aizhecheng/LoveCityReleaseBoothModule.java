/*
 * Drives a form screen where a logged-in user enters or edits one merchant booth (name, phone,
 * contact, area, business circle, type, address, map point and a single photo) and submits it to
 * the server. setAndStart builds the views, wires listeners and checks login; showUiByUserInfo
 * then prefills the form from the cached server reply and refreshes it with getAllBooth. Each
 * picker is opened with startActivityForResult after currentAction is set, and
 * sendInitImageMessage reads the returned value according to that field. Submitting runs
 * releaseBooth and modifyMerchantsPicture together, and both bump the shared counter
 * count_ReleaseBooth_Add_ModifyPic so that success is announced once both sides have counted.
 */
package com.dalrator.sdk.ui.module.aizhecheng;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.miaomu.MMChooseImgAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.stage.lazyboss.LazyBossChooseKindActivity;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseLocationActivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_ChooseCityActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens to the photo-source ActionSheet, so its button indexes map onto the two entries of
 * currentStr.
 */
public class LoveCityReleaseBoothModule extends SpotliveModule implements ActionSheet.ActionSheetListener{

	private String contactTelephone;  //电话
	private LinearLayout mainLayout;
	private LinearLayout.LayoutParams nameTitleP;
	private DalratorGridView dalratorGridView;
	
	private TextView boothImgTitle;  //标题
	private TextView boothImgCount; //图片数量
	private TextView boothNameTitle;
	private EditText boothName;
	private TextView boothPhoneTitle;
	private EditText boothPhone;
	private TextView boothContactTitle;
	private EditText boothContact;
	private TextView boothAreaTitle;
	private TextView boothArea;
	private TextView boothAddressTitle;
	private EditText boothAddress;
	private TextView boothPointTitle;
	private TextView boothPoint;
	private AyButton submit;
	private TextView shangquanTitle;
	private TextView shangquan;
	private TextView typeTitle;
	private TextView type;
	
	/**
	 * Records which picker was opened last, because every picker result comes back through the
	 * same sendInitImageMessage and is told apart only by this value.
	 */
	private int currentAction = action_photo;
	private static final int action_photo = 1;
	private static final int action_area = 2;
	private static final int action_point = 3;
	private static final int action_shangquan = 4;
	private static final int action_booth_type = 5;
	
	private MMChooseImgAdapter imageAdapter;
	/**
	 * Maximum number of booth photos; with 1, the add cell stops opening the action sheet once one
	 * image is picked.
	 */
	private int IMG_count = 1;
	/**
	 * Order matters: index 0 opens the camera and index 1 the gallery in onOtherButtonClick.
	 */
	private String[] currentStr = new String[] {"拍照","从相册中获取"};
	
	private Intent intent;
	private String province;
	private String cityKeyWord;
	private String firstname;
	private String name;
	private String streetAddress;
	private String shangquanStr;  //归属商圈
	private String shangquanArrayStr;
	private String typeStr;
	
	/**
	 * Grid spacing in pixels, set to one hundredth of the screen width in the constructor, for
	 * example 10 on a 1080-pixel-wide screen.
	 */
	private int space = 0;
	/**
	 * A point of exactly 0,0 is treated as "no point chosen" by checkCompleteBeforeSubmit and
	 * getBoothPostMap.
	 */
	private double lat = 0.0d, lon = 0.0d;
	/**
	 * Completion counter shared by the add request and the image update; reset to 0 on each submit
	 * and checked for 2 in their callbacks.
	 */
	int count_ReleaseBooth_Add_ModifyPic = 0;
	
	public LoveCityReleaseBoothModule(Context context){
		super(context);
		space = SpotliveTabBarRootActivity.getScreenWidth() / 100;
	}
	/**
	 * Local paths of photos picked and cropped on this screen; the grid adapter holds this same
	 * list, so its size decides where the add cell sits.
	 */
	private List<String> imagesUrl = new ArrayList<String>();
	/**
	 * Merchant loaded from cache or server; when set, its id goes into the add request and its
	 * first image is the one replaced by modifyMerchantsPicture.
	 */
	private Merchants currentMerchants;
	
	/**
	 * Views must be inflated by initMainLayout before the grid, labels and listeners are set up,
	 * because those steps use the fields it fills; the login check runs last so the form already
	 * exists behind the login UI.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		setTitle("提交商家信息");
		DalratorLoginAdapter.tagEditUserInfo();
		this.transaction = transaction;
		initMainLayout();
		setGridViewFunction();
		initUiViewValue();
		setPartViewFunction();
		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			UserInfo currentUserInfo = DalratorLoginAdapter.getUserInfoFromLocal();
			showUiByUserInfo(currentUserInfo);
		}
	}
	/**
	 * Shows or hides the login UI on every resume, so returning from a login screen updates the
	 * form without rebuilding it.
	 */
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if(!DalratorLoginAdapter.hasLogin()){
			showLoginUi();
		}else{
			hideLoginUi();
		}
	}
	/**
	 * Fetches the user's booth from the server, caches the raw reply, then fills the form from the
	 * "object" field of the first array element; hideDialog is true when the cache has already
	 * filled the form.
	 */
	private void getAllBooth(final boolean hideDialog){
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(ServerConfig.cloudBoothAssetUrl, null);
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {
			
			@Override
			public void onSuccess(String responseInfo) {
				// The raw reply is cached before parsing, so getBoothInfo can rebuild the merchant
				// on the next start even if parsing here fails.
				saveBoothInfo(context, responseInfo);
				try {
					JSONArray jsonArray = new JSONArray(responseInfo);
					if(jsonArray.length() > 0){
						JSONObject json = jsonArray.optJSONObject(0);
						if(json.has("object")){
							// The "object" value is read as a string and parsed again, so it is
							// expected to hold JSON text.
							JSONObject objectJson = new JSONObject(json.getString("object"));
							currentMerchants = Merchants.getMerchants(objectJson);
							if(currentMerchants != null){
								updateUiWithBooth(currentMerchants);
								List<MerchantsImage> images = currentMerchants.getImages();
								// Only the first image is shown, matching the one-photo limit of
								// the grid.
								if(images.size() > 0){
									List<MerchantsImage> listSingle = new ArrayList<MerchantsImage>(); 
									listSingle.add(images.get(0));
									imageAdapter.setImageList(listSingle);
									imageAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailed(String body) {
			}
		});
		
		// Runs with taskTag, the tag this module's requests share.
		task.executeFirst(taskTag);
	}
	/**
	 * Kept across submits: keys written by earlier calls stay in place, including the id that
	 * releaseBooth stores after a successful add.
	 */
	JSONObject boothJson;
	/**
	 * Builds the add-booth request as one "requestData" entry holding a JSON string; the text
	 * fields come from checkCompleteBeforeSubmit, which must run first.
	 */
	private Map<String, String> getBoothPostMap() {
		Map<String, String> postMap = new HashMap<String, String>();
		if(boothJson == null){ boothJson = new JSONObject(); }
		try {
			boothJson.put("priority", MousekeTools.getCustomPriority());
			boothJson.put("city", "");
			boothJson.put("lastname", "");
			boothJson.put("contactTelephone", contactTelephone);
			boothJson.put("label", shangquan.getText().toString().trim());
			boothJson.put("province", boothArea.getText().toString().trim());
			boothJson.put("metaKeywords", type.getText().toString().trim());
			boothJson.put("description", "");
			// When both coordinates are still zero, the last known GPS fix is used; a missing fix
			// or unparsable text leaves them at zero.
			if(lon - 0 == 0.0d && lat - 0 == 0.0d){
				GpsLocation gpsLocation = SpotLiveEngine.instance.readLastKnownLocation();
				try {
					lon = Double.parseDouble(gpsLocation.getLongitude());
					lat = Double.parseDouble(gpsLocation.getLatitude());
				} catch (Exception e) {
				}
			}
			boothJson.put("longitude", lon);
			boothJson.put("latitude", lat);
			boothJson.put("firstname", firstname);
			// The id is sent only when a merchant was loaded; if it is absent, a previous
			// successful add may still have left an id in boothJson.
			if(currentMerchants != null){
				boothJson.put("id", currentMerchants.getId());
			}
			boothJson.put("name", name);
			boothJson.put("streetAddress", streetAddress);
			// Tags the record with the release source and the app version.
			boothJson.put("streetAddress2", "releaseBooth-安卓"+ServerConfig.appVersion);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put throws, the keys written before it are still sent.
		postMap.put("requestData", boothJson.toString());
		return postMap;
	}
	
	/**
	 * Builds the image-update request naming the existing image by its id in "sid"; it needs
	 * currentMerchants to be non-null, which modifyMerchantsPicture checks before calling it.
	 */
	private Map<String, String> getModifyPicPostMap(MerchantsImage imageBean){
		Map<String, String> postMap = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sid", imageBean.id);
			jsonObject.put("name", currentMerchants.getName());
			jsonObject.put("sortOrder", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		postMap.put("requestData", jsonObject.toString());
		return postMap;
	}
	
	/**
	 * Passes the picked file path to the crop screen; the cropped result comes back through
	 * sendCropImageMessage.
	 */
	private void editImage(String sdcard_path) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", sdcard_path);
		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
	}
	
	
	/**
	 * Sets up a four-column photo grid whose adapter holds imagesUrl and the one-image limit.
	 */
	private void setGridViewFunction() {
		dalratorGridView.requestDisallowInterceptTouchEvent(false);
		dalratorGridView.setVerticalSpacing(space);
		dalratorGridView.setHorizontalSpacing(space);
		dalratorGridView.setPadding(space, space, space, space);
		// A transparent selector so tapped cells show no highlight.
		dalratorGridView.setSelector(new ColorDrawable(0));
		imageAdapter = new MMChooseImgAdapter(context, space);
		imageAdapter.setColumn(4);
		imageAdapter.setImageUrls(imagesUrl);
		imageAdapter.setMaxCount(IMG_count);
		dalratorGridView.setAdapter(imageAdapter);
		dalratorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores fast repeated taps so the sheet does not open twice.
				if (!AvoidDoubleClick.clickAble())
					return;
				
				currentAction = action_photo;
				// The add cell comes right after the picked images, so its position equals
				// imagesUrl.size(); with no image, tapping position 0 opens the sheet, and with
				// one image the size equals IMG_count and nothing opens.
				final int index = imagesUrl.size();
				if (position == index) { 
					// 是最后一个；
					if(index != IMG_count){
						showActionSheet();
					}
				}
			}
		});
	}
	
	/**
	 * Inflates the form layout, adds it to the sliding container from the base class, and looks up
	 * every view by resource name through ResourceIndex.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.love_city_release_booth"), null);
		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);
		
		dalratorGridView = (DalratorGridView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lc_release_booth_imgs"));
		
		boothImgTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lc_release_booth_img_title"));
		boothImgCount = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lc_release_booth_img_count"));
		boothNameTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lc_release_booth_name"));
		boothName = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lc_release_booth_name_value"));
		boothPhoneTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lc_release_booth_phone"));
		boothPhone = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lc_release_booth_phone_value"));
		boothContactTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lc_release_booth_contact"));
		boothContact = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lc_release_booth_contact_value"));
		boothAreaTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lc_release_booth_area"));
		boothArea = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lc_release_booth_area_value"));
		shangquanTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lc_release_booth_shangquan"));
		shangquan = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lc_release_booth_shangquan_value"));
		typeTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lc_release_booth_type"));
		type = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lc_release_booth_type_value"));
		boothAddressTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lc_release_booth_address"));
		boothAddress = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lc_release_booth_address_value"));
		boothPointTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lc_release_booth_point"));
		boothPoint = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lc_release_booth_point_value"));
		submit = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lc_release_booth_post"));
		
	}
	
	/**
	 * Labels take a quarter of the screen width, adjusted by getRightSize, and are right-aligned
	 * so the values line up in one column.
	 */
	private void initUiViewValue() {
		int leftWidth = (int) MousekeTools.getRightSize(SpotliveTabBarRootActivity.getScreenWidth() / 4, 0, 0);
		nameTitleP = new LinearLayout.LayoutParams(leftWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		nameTitleP.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		boothImgTitle.setText("门店图片");
		boothImgCount.setText("(仅限"+IMG_count+"张)");
		boothImgCount.setVisibility(View.GONE);
		boothNameTitle.setText("商家名称：");
		boothPhoneTitle.setText("联系电话：");
		boothContactTitle.setText("联系人：");
		boothAreaTitle.setText("归属区域：");
		boothAddressTitle.setText("联系地址：");
		boothPointTitle.setText("地图描点：");
		shangquanTitle.setText("归属商圈");
		typeTitle.setText("门店类型");
		boothNameTitle.setLayoutParams(nameTitleP);
		boothPhoneTitle.setLayoutParams(nameTitleP);
		boothContactTitle.setLayoutParams(nameTitleP);
		boothAreaTitle.setLayoutParams(nameTitleP);
		boothAddressTitle.setLayoutParams(nameTitleP);
		boothPointTitle.setLayoutParams(nameTitleP);
		shangquanTitle.setLayoutParams(nameTitleP);
		typeTitle.setLayoutParams(nameTitleP);
		boothName.setHint("请输入");
		boothPhone.setHint("请输入");
		boothContact.setHint("请输入");
		boothArea.setHint("请选择");
		boothAddress.setHint("请输入");
		boothPoint.setHint("点击选择");
		shangquan.setHint("点击选择");
		type.setHint("点击选择");
		submit.setText("提交");
		submit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.cornflowerBlue, 
				ThemeColors.lightGray, ThemeColors.white);
		boothImgTitle.setTextSize(currentTxtSize);
		// The image count note is two sizes smaller than the other text.
		boothImgCount.setTextSize(currentTxtSize - 2);
		boothNameTitle.setTextSize(currentTxtSize);
		boothPhoneTitle.setTextSize(currentTxtSize);
		boothContactTitle.setTextSize(currentTxtSize);
		boothAreaTitle.setTextSize(currentTxtSize);
		boothAddressTitle.setTextSize(currentTxtSize);
		boothPointTitle.setTextSize(currentTxtSize);
		shangquanTitle.setTextSize(currentTxtSize);
		typeTitle.setTextSize(currentTxtSize);
		
		boothName.setTextSize(currentTxtSize);
		boothPhone.setTextSize(currentTxtSize);
		boothContact.setTextSize(currentTxtSize);
		boothArea.setTextSize(currentTxtSize);
		boothAddress.setTextSize(currentTxtSize);
		boothPoint.setTextSize(currentTxtSize);
		shangquan.setTextSize(currentTxtSize);
		type.setTextSize(currentTxtSize);
		
	}
	
	/**
	 * Wires the submit button and the four picker fields; each picker sets currentAction first so
	 * its result is read correctly later.
	 */
	private void setPartViewFunction() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return; 
				}
				if (!checkCompleteBeforeSubmit()) {
					return;
				}
				// Both requests below bump the counter, so it starts from 0 for each submit and
				// the success dialog appears once both have counted.
				count_ReleaseBooth_Add_ModifyPic = 0;
				releaseBooth();
				modifyMerchantsPicture(); // 修改门店图片
			}
			
		});
		// Opens the city picker; its JSON result is handled under action_area.
		boothArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentAction = action_area;
				intent = new Intent();
				intent.setClass(context, Wlsj_ChooseCityActivity.class);
				((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_MM_choose_city);
			}
		});
		// fromBeforeUi is static, so it is set or cleared on every opening; otherwise a point from
		// an earlier opening would carry over into this one.
		boothPoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentAction = action_point;
				intent = new Intent();
				if (lat - 1.0d != 0.0d && lon - 0.0d != 0.0d) {
					MMChooseLocationActivity.fromBeforeUi = new LatLng(lat, lon);
				} else {
					MMChooseLocationActivity.fromBeforeUi = null;
				}
				intent.setClass(context, MMChooseLocationActivity.class);
				((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_MM_choose_location);
			}
		});
		// The shared chooser screen is opened with "LazyBoss_choose_action" 3 for the business
		// circle here and 1 for the booth type below; each uses its own request code.
		shangquan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				currentAction = action_shangquan;
				Intent intent = new Intent();
				intent.putExtra("LazyBoss_choose_action", 3);
				intent.setClass(context, LazyBossChooseKindActivity.class);
				((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_LoveCity_choose_shangquan);
			}
		});
		type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				currentAction = action_booth_type;
				Intent intent = new Intent();
				intent.putExtra("LazyBoss_choose_action", 1);
				intent.setClass(context, LazyBossChooseKindActivity.class);
				((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_LazyBoss_choose_kind);
			}
		});
	}
	
	/**
	 * Replaces the merchant's first image with the newly picked file. When there is nothing to
	 * replace (no picked image, no merchant, or no first image) it only bumps the counter, so the
	 * add request alone can bring it to 2.
	 */
	private void modifyMerchantsPicture(){
		// 先修改原店铺一张图片
		if(imagesUrl.size() != 0 && currentMerchants != null){
			// 需要修改
			final MerchantsImage img  = currentMerchants.getFirstImg();
			if(img == null){
				count_ReleaseBooth_Add_ModifyPic++;
				return;
			}
			Map<String, String> postMapReleaseBooth = getModifyPicPostMap(img);
			List<UploadFile> uploadFiles_ReleaseBooth = UploadFile.getUploadFiles(imagesUrl);
			
			UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, uploadFiles_ReleaseBooth, postMapReleaseBooth);
			task.setTag(taskTag);
			task.setCurrentUrl(ServerConfig.cloudUpdateMediaUrl);
			task.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String responseInfo) {
					count_ReleaseBooth_Add_ModifyPic++;
					// With the add request also succeeded, this brings the count to 2, for example
					// 0 to 1 from one callback and 1 to 2 from the other, and the dialog shows
					// once.
					if(count_ReleaseBooth_Add_ModifyPic == 2 ){
						count_ReleaseBooth_Add_ModifyPic = 0;
						AyDialog.showSimpleMsgOnlyOk(context, "提交成功");
					}
				}
				@Override
				public void onFailed(String body) {
					count_ReleaseBooth_Add_ModifyPic++;
					if(count_ReleaseBooth_Add_ModifyPic == 2 ){
						AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
					}
				}
			});
			task.executeFirst();
		}else{
			count_ReleaseBooth_Add_ModifyPic++;
		}
	}
	
	
	
	/**
	 * Copies the trimmed field texts into the fields used by getBoothPostMap, then checks them in
	 * a fixed order and shows a message for the first empty one only.
	 */
	private boolean checkCompleteBeforeSubmit(){
		boolean result = false;
		contactTelephone = boothPhone.getText().toString().trim();
		province = boothArea.getText().toString().trim();
		firstname = boothContact.getText().toString().trim();
		name = boothName.getText().toString().trim();
		streetAddress = boothAddress.getText().toString().trim();
		shangquanStr = shangquan.getText().toString().trim();
		typeStr = type.getText().toString().trim();
		if(name.equals("")){
			AyDialog.showSimpleMsgOnlyOk(context, "请输入商家名称");
			return result;
		}
		if(contactTelephone.equals("")){
			AyDialog.showSimpleMsgOnlyOk(context, "请输入联系电话");
			return result;
		}
		if(firstname.equals("")){
			AyDialog.showSimpleMsgOnlyOk(context, "请输入联系人");
			return result;
		}
		if(province.equals("")){
			AyDialog.showSimpleMsgOnlyOk(context, "请输入归属区域");
			return result;
		}
		if(shangquanStr.equals("")){
			AyDialog.showSimpleMsgOnlyOk(context, "请选择归属商圈");
			return result;
		}
		if(typeStr.equals("")){
			AyDialog.showSimpleMsgOnlyOk(context, "请选择门店类型");
			return result;
		}
		if(streetAddress.equals("")){
			AyDialog.showSimpleMsgOnlyOk(context, "请输入联系地址");
			return result;
		}
		// A point of exactly 0,0 counts as unset, so a map point must be chosen or loaded before
		// submitting.
		if(lat - 0.0 == 0.0d && lon - 0.0 == 0.0d){
			AyDialog.showSimpleMsgOnlyOk(context, "请选择地图描点");
			return result;
		}
		return true;
	}

	/**
	 * Fills the form from a merchant; address, phone, contact, area and coordinates come from its
	 * first address only.
	 */
	private void updateUiWithBooth(Merchants merchant) {
		if (merchant != null) {
			boothName.setText(merchant.getName());
			type.setText(merchant.getMetaKeywords());
			shangquan.setText(merchant.getLable());
			MerchantsAddress firstAddress = merchant.getFirstAddress();
			if (firstAddress != null) {
				boothPhone.setText(firstAddress.contactTelephone);
				boothContact.setText(firstAddress.firstname);
				boothArea.setText(firstAddress.province);
				boothAddress.setText(firstAddress.streetAddress);
				try {
					// If either value does not parse, lat and lon keep what they held before, and
					// the point text shows those values.
					lat = Double.parseDouble(firstAddress.latitude);
					lon = Double.parseDouble(firstAddress.longitude);
				} catch (Exception e) {
				}
				// Shown as "latitude,longitude", for example "30.5,114.3".
				String lonStr = lat + "," + lon;
				boothPoint.setText(lonStr);
			}
		}
	}
	
	/**
	 * Stores the raw server reply under the same key that getBoothInfo reads.
	 */
	private void saveBoothInfo(Context context, String responseInfo ){
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("lazyboss_merchants_info_all",responseInfo);
	}
	
	/**
	 * Rebuilds the merchant from the cached reply; with nothing cached the empty string fails to
	 * parse as a JSON array, the exception is caught and null is returned.
	 */
	private Merchants getBoothInfo(Context context){
		Merchants merchants = null;
		PreferenceUtil.init(context);
		String info = PreferenceUtil.getString("lazyboss_merchants_info_all", "");
		try {
			JSONArray jsonArray = new JSONArray(info);
			if(jsonArray.length() > 0){
				JSONObject json = jsonArray.getJSONObject(0);
				if(json.has("object")){
					JSONObject objectJson = new JSONObject(json.getString("object"));
					merchants = Merchants.getMerchants(objectJson);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return merchants;
	}
	
	/**
	 * Fills the form from the cache and returns true when a cached merchant was found, which lets
	 * getAllBooth run without its loading dialog.
	 */
	private boolean getBoothInfoAndInit(){
		boolean isSuccess = false;
		Merchants merchant = getBoothInfo(context);
		if(merchant != null){
			currentMerchants = merchant;
			List<MerchantsImage> images = currentMerchants.getImages();
			if(images.size() > 0){
				List<MerchantsImage> listSingle = new ArrayList<MerchantsImage>(); 
				listSingle.add(images.get(0));
				imageAdapter.setImageList(listSingle);
				imageAdapter.notifyDataSetChanged();
			}
			updateUiWithBooth(merchant);
			isSuccess = true;
		}
		return isSuccess;
	}
	/**
	 * After login the user info is saved, and only once it has been fetched is the form filled for
	 * that user.
	 */
	@Override
	public void loginSuccess() {
		DalratorLoginAdapter.tagEditUserInfo();
		DalratorLoginAdapter.saveUserInfo(context, new GetUserInfoInterface() {
			@Override
			public void afterGetUserInfo(String responseStr) {
				UserInfo currentUserInfo = DalratorLoginAdapter.getUserInfoFromLocal();
				showUiByUserInfo(currentUserInfo);
			}
		});
	}
	
	/**
	 * Hides the base class's no-data view, since this screen is a form rather than a list.
	 */
	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}
	
	/**
	 * Loads the cached booth first, then refreshes it from the server with the dialog hidden when
	 * the cache succeeded.
	 */
	private void showUiByUserInfo(UserInfo userInfo) {
		// In this app variant only members of that booth program may fill the form; others see a
		// message whose OK button closes the screen.
		if(CurrentApp.currentAppIsChuchengzhuangyuan_booth()){
			// 如果不是会员，不让填写
			if(userInfo != null &&userInfo.isHuiyuanOfChucheng_Booth()){
				if(getBoothInfoAndInit()){
					getAllBooth(true);
				}else{
					getAllBooth(false);
				}
			}else{
				AyDialog.showSimpleMsgOnlyOk(context, "请您先提交商家信息认证,等待审核通过", new AyDialog.AyDialogListener() {
					@Override
					public void afterClick() {
						ActivityStack.popAndFinish();
					}
				});
			}
		}else{
			if(getBoothInfoAndInit()){
				getAllBooth(true);
			}else{
				getAllBooth(false);
			}
		}
	}
	/**
	 * Offers camera or gallery as the photo source; the choice arrives in onOtherButtonClick.
	 */
	private void showActionSheet() {
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel").setOtherButtonTitles(currentStr)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	/**
	 * Index 0 opens the app camera and index 1 picks from the gallery's external images; both
	 * results return under action_photo and are sent to cropping.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0: // 拍照
			Intent intent = new Intent();
			intent.setClass(context, DalratorCamera.class);
			((FragmentActivity) context).startActivityForResult(intent,
					DazibaoModule.RESULT_TAKE_PHOTO);
			break;
		case 1: // 相册
			Intent i = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((FragmentActivity) context).startActivityForResult(i,
					DazibaoModule.RESULT_LOAD_IMAGE);
			break;
		default:
			break;
		}
	}
	/**
	 * Appends the cropped image path and hands the list to the adapter, which moves the add cell
	 * one place to the right.
	 */
	@Override
	public void sendCropImageMessage(String obj) {
		super.sendCropImageMessage(obj);
		imagesUrl.add(obj);
		if (imageAdapter != null) {
			imageAdapter.setImageUrls(imagesUrl);
			imageAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Reads the returned value according to the picker last opened; for photos it is a file path,
	 * for the map and area pickers it is JSON text, and for the circle and type pickers plain
	 * text.
	 */
	@Override
	public void sendInitImageMessage(String obj) {
		super.sendInitImageMessage(obj);
		switch (currentAction) {
		case action_photo:
			editImage(obj);
			break;
		// Each coordinate is overwritten only if its key is present, so a reply with only "lat"
		// keeps the old longitude.
		case action_point:
			try {
				JSONObject jsonObject = new JSONObject(obj);
				if (jsonObject.has("lon")) {
					lon = jsonObject.getDouble("lon");
				}
				if (jsonObject.has("lat")) {
					lat = jsonObject.getDouble("lat");
				}
				String lonStr = lat + "," + lon;
				boothPoint.setText(lonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case action_shangquan:
			shangquanArrayStr = obj;
			shangquan.setText(shangquanArrayStr);
			break;
		case action_booth_type: // 门店类型
			type.setText(obj);
			break;
		// Province and city are joined with no separator, for example "A" and "B" become "AB", and
		// fill both the area and address fields; cityKeyWord changes only when a province is
		// returned.
		case action_area:
			String cityStr = "";
			String proStr = "";
			try {
				JSONObject jsonObject = new JSONObject(obj);
				if (jsonObject.has("province")) {
					cityKeyWord = jsonObject.getString("province");
					proStr = cityKeyWord;
				} else {
					proStr = "";
				}
				if (jsonObject.has("city")) {
					cityStr = jsonObject.getString("city");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			boothArea.setText(proStr+cityStr);
			boothAddress.setText(proStr+cityStr);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the add-booth request built by getBoothPostMap to the add URL, running alongside
	 * modifyMerchantsPicture.
	 */
	private void releaseBooth() {
		// Files go with the add request when there is no merchant or it has no first image.
		// Otherwise null is passed, and any image change is left to modifyMerchantsPicture.
		List<UploadFile> uploadFiles_ReleaseBooth = null;
		if(currentMerchants == null){
			uploadFiles_ReleaseBooth = UploadFile.getUploadFiles(imagesUrl);
		}else{
			MerchantsImage firstImg = currentMerchants.getFirstImg();
			if(firstImg == null){
				uploadFiles_ReleaseBooth = UploadFile.getUploadFiles(imagesUrl);
			}
		}
		Map<String, String> postMapReleaseBooth = getBoothPostMap();
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, uploadFiles_ReleaseBooth, postMapReleaseBooth);
		task.setTag(taskTag);
		task.setCurrentUrl(ServerConfig.cloudAddBoothUrl);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String responseInfo) {
				// The counter is bumped only when err is 0, so the pair can complete only after
				// the booth was saved.
				try {
					JSONObject jsonObject = new JSONObject(responseInfo);
					// A reply without "err" or with a nonzero err shows a failure message and
					// leaves the counter unchanged.
					if(jsonObject.has("err") && jsonObject.getInt("err") == 0){
						count_ReleaseBooth_Add_ModifyPic++;
						// The returned id is written into boothJson, so the next submit from this
						// screen sends it as the booth id.
						long id = jsonObject.getLong("id");
						boothJson.put("id", id);
						if(count_ReleaseBooth_Add_ModifyPic == 2 ){
							count_ReleaseBooth_Add_ModifyPic = 0;
							AyDialog.showSimpleMsgOnlyOk(context, "提交成功");
						}
					}else{
						AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public void onFailed(String body) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		task.executeFirst();
	}
	
}
