/*
 * Collects a merchant's booth details, one photo, area, map point and business varieties, and
 * submits them to the server. setAndStart inflates the form, wires its listeners and, once the
 * user is logged in, fills it first from the merchant list cached in preferences and then from a
 * fresh server fetch. Pickers started for a result report back through sendInitImageMessage, and
 * currentAction tells it which picker answered. On submit, releaseBooth posts the fields while
 * modifyMerchantsPicture replaces the existing photo. The shared counter
 * count_ReleaseBooth_Add_ModifyPic shows the success dialog only once both have counted.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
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
import com.dalrator.sdk.tools.AyLog;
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
import com.dalrator.sdk.ui.stage.miaomu.MMChooseKindActivity;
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

public class LazyBossReleaseBoothModule extends SpotliveModule implements ActionSheet.ActionSheetListener {

    /**
     * Set by each picker's click handler before it starts, so sendInitImageMessage can tell
     * whether the incoming message is a photo path, an area JSON, a point JSON or a varieties
     * array.
     */
    private int currentAction = 1;
    private static final int action_photo = 1;
    private static final int action_area = 2;
    private static final int action_point = 3;
    private static final int action_pingzhong = 4;
    LinearLayout mainLayout;
    DalratorGridView dalratorGridView;
    MMChooseImgAdapter imageAdapter;
    TextView boothImgTitle;
    TextView boothImgCount;

    TextView boothNameTitle;
    EditText boothName;
    TextView boothPhoneTitle;
    EditText boothPhone;
    TextView boothContactTitle;
    EditText boothContact;
    TextView boothAreaTitle;
    TextView boothArea;
    TextView boothAddressTitle;
    EditText boothAddress;
    EditText desc;
    TextView boothPointTitle;
    TextView boothPoint;
    TextView pingzhongTitle;
    TextView pingzhong;
    AyButton submit;

    /**
     * Maximum number of photos. The adapter gets it as its limit, and the grid click handler
     * compares against it before opening the photo sheet.
     */
    private int IMG_count = 1;

    /**
     * The order must match the index switch in onOtherButtonClick: index 0 opens the camera and
     * index 1 opens the gallery.
     */
    String[] currentStr = { "拍照", "从相册中获取" };

    /**
     * Grid spacing and padding in pixels, one hundredth of the screen width; a 1080 px screen
     * gives 10.
     */
    int space = 0;

    String name;
    String contactTelephone;
    String streetAddress;
    String province;
    String cityKeyWord;
    String description;
    String label;
    String firstname;
    double lon = 0;
    double lat = 0;

    Merchants currentMerchants;

    /**
     * Kept across submissions and refilled by getBoothPostMap each time. The id returned by a
     * successful post is written back into it.
     */
    JSONObject boothJson;
    Intent intent;

    /**
     * The varieties joined with keyWordSpit, without the leading city keyword. getBoothPostMap
     * adds that keyword in front when it sends.
     */
    String metaKeywords;

    /**
     * The raw JSON array text returned by the variety picker. getPinzhongStrWithSpit joins it for
     * display and for keywords.
     */
    String pinzhongArrayStr;

    /**
     * The full-width comma joins varieties for display, and the semicolon joins the stored
     * metaKeywords segments.
     */
    static String lableSpit = "，";
    static String keyWordSpit = ";";

    public LazyBossReleaseBoothModule(Context context) {
	super(context);
	// The screen width is read here, before setGridViewFunction uses space for the grid spacing
	// and the adapter.
	space = SpotliveTabBarRootActivity.getScreenWidth() / 100;
    }

    @Override
    public void spotliveOnResume() {
	super.spotliveOnResume();
	// Shows or hides the login overlay on every resume, so the form follows login state changes
	// made on other screens.
	if (!DalratorLoginAdapter.hasLogin()) {
	    showLoginUi();
	} else {
	    hideLoginUi();
	}
    }

    @Override
    public void loginSuccess() {
	DalratorLoginAdapter.tagEditUserInfo();
	// The form is filled only after the user info has been saved and read back from local storage.
	// This lets showUiByUserInfo check membership against current data.
	DalratorLoginAdapter.saveUserInfo(context, new GetUserInfoInterface() {
	    @Override
	    public void afterGetUserInfo(String userFlagId) {
		UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		showUiByUserInfo(userInfo);
	    }
	});
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
	setTitle("提交商家信息");
	DalratorLoginAdapter.tagEditUserInfo();
	this.transaction = transaction;

	// The order matters: views must be found before they are configured. setGridViewFunction also
	// creates imageAdapter, which showUiByUserInfo uses when a cached booth has images.
	initMainLayout();

	setGridViewFunction();

	initUiViewValue();

	setPartViewFunction();

	// When login is needed, the form stays unfilled until loginSuccess runs showUiByUserInfo.
	if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
	    showLoginUi();
	    UserInfoModule.isLogining = true;
	} else {
	    showUiByUserInfo(DalratorLoginAdapter.getUserInfoFromLocal());
	}

    }

    private void initMainLayout() {
	// The inflated form is added to the slide layout that showSlidelayout makes visible. Every
	// later lookup searches inside mainLayout.
	mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.lazy_boss_release_booth"), null);
	showSlidelayout();
	hasSlideCurrentLayout.addView(mainLayout, params);
	dalratorGridView = (DalratorGridView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_booth_imgs"));
	boothImgTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_booth_img_title"));
	boothImgCount = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_booth_img_count"));

	boothNameTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_booth_name"));
	boothName = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_booth_name_value"));
	boothPhoneTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_booth_phone"));
	boothPhone = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_booth_phone_value"));
	boothContactTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_booth_contact"));
	boothContact = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_booth_contact_value"));

	boothAreaTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_booth_area"));
	boothArea = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_booth_area_value"));
	boothAddressTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_booth_address"));
	boothAddress = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_booth_address_value"));
	boothPointTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_booth_point"));
	boothPoint = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_booth_point_value"));
	desc = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_booth_desc"));
	pingzhongTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_booth_pinzhong_title"));
	pingzhong = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_booth_pinzhong"));

	submit = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_booth_post"));
    }

    private void initUiViewValue() {
	boothImgTitle.setText("门店图片");
	boothImgCount.setText("(仅限" + IMG_count + "张)");
	boothImgCount.setVisibility(View.GONE);
	boothNameTitle.setText("商家名称：");
	boothPhoneTitle.setText("联系电话：");
	boothContactTitle.setText("联系人：");
	boothAreaTitle.setText("归属区域：");
	boothAddressTitle.setText("联系地址：");
	boothPointTitle.setText("地图描点：");

	// Measuring with unconstrained specs gives the natural width of the name title. Every title
	// then reuses that width, so the input fields line up in one column.
	boothNameTitle.measure(0, 0);
	int w = boothNameTitle.getMeasuredWidth();
	nameTitleP = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
	// Adding the two gravity flags gives the same value as OR-ing them, because their bits do not
	// overlap.
	nameTitleP.gravity = Gravity.RIGHT + Gravity.CENTER_VERTICAL;

	boothNameTitle.setLayoutParams(nameTitleP);
	boothPhoneTitle.setLayoutParams(nameTitleP);
	boothContactTitle.setLayoutParams(nameTitleP);
	boothAreaTitle.setLayoutParams(nameTitleP);
	boothAddressTitle.setLayoutParams(nameTitleP);
	boothPointTitle.setLayoutParams(nameTitleP);

	boothName.setHint("请输入");
	boothPhone.setHint("请输入");
	boothContact.setHint("请输入");
	boothArea.setHint("请选择");
	boothAddress.setHint("请输入");
	boothPoint.setHint("点击选择");
	desc.setHint("请输入商家描述");

	pingzhongTitle.setText("经营品种（如实选择）");
	pingzhong.setHint("点击选择");
	submit.setText("提交");
	submit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.cornflowerBlue, ThemeColors.lightGray, ThemeColors.white);
    }

    LinearLayout.LayoutParams nameTitleP;

    private void setPartViewFunction() {
	submit.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// The counter is reset before both requests start, because either of them may finish
		// first. modifyMerchantsPicture may also count synchronously when it has nothing to
		// upload.
		if (AvoidDoubleClick.clickAble() && checkCompleteBeforeSubmit()) {
		    count_ReleaseBooth_Add_ModifyPic = 0;
		    releaseBooth();
		    modifyMerchantsPicture();
		}
	    }
	});
	boothArea.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		currentAction = action_area;
		intent = new Intent();
		// The chosen area comes back through sendInitImageMessage under action_area.
		intent.setClass(context, Wlsj_ChooseCityActivity.class);
		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_MM_choose_city);
	    }
	});
	boothPoint.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// In the Lanzhuanggui booth app the map point cannot be changed here.
		if (!CurrentApp.currentAppIsLanzhuanggui_booth()) {
		    currentAction = action_point;
		    intent = new Intent();
		    // The current coordinates are handed to the picker through the static
		    // MMChooseLocationActivity.fromBeforeUi, or cleared to null by this check on lat and
		    // lon.
		    if (lat - 1.0 == 0 || lon - 0 == 0) {
			MMChooseLocationActivity.fromBeforeUi = null;
		    } else {
			MMChooseLocationActivity.fromBeforeUi = new LatLng(lat, lon);
		    }
		    intent.setClass(context, MMChooseLocationActivity.class);
		    ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_MM_choose_location);
		}
	    }
	});
	pingzhong.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		currentAction = action_pingzhong;
		intent = new Intent();
		// The current display text goes along as "MM_pingzhong" so the picker can start from the
		// existing selection.
		intent.putExtra("MM_pingzhong", pingzhong.getText().toString());
		intent.setClass(context, MMChooseKindActivity.class);
		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_MM_choose_kind);
	    }
	});
    }

    private boolean checkCompleteBeforeSubmit() {
	boolean rep = false;
	// The trimmed field values are copied into member fields because getBoothPostMap reads them
	// later. That is why this check must run before releaseBooth.
	contactTelephone = boothPhone.getText().toString().trim();
	label = pingzhong.getText().toString().trim();
	province = boothArea.getText().toString().trim();
	description = desc.getText().toString().trim();
	firstname = boothContact.getText().toString().trim();
	name = boothName.getText().toString().trim();
	streetAddress = boothAddress.getText().toString().trim();
	// The first empty field in the order name, phone, contact, area, address gets a dialog and
	// blocks submission. Description, varieties and map point are not required.
	if (name.equals("")) {
	    AyDialog.showSimpleMsgOnlyOk(context, "请输入商家名称");
	} else if (contactTelephone.equals("")) {
	    AyDialog.showSimpleMsgOnlyOk(context, "请输入联系电话");
	} else if (firstname.equals("")) {
	    AyDialog.showSimpleMsgOnlyOk(context, "请输入联系人");
	} else if (province.equals("")) {
	    AyDialog.showSimpleMsgOnlyOk(context, "请输入归属区域");
	}
	else if (streetAddress.equals("")) {
	    AyDialog.showSimpleMsgOnlyOk(context, "请输入联系地址");
	} else {
	    rep = true;
	}
	return rep;
    }

    private void showUiByUserInfo(UserInfo userInfo) {
	// In the Chuchengzhuangyuan booth app, users who are not members see a dialog, and the screen
	// closes when they dismiss it. Other apps skip the membership check.
	if (CurrentApp.currentAppIsChuchengzhuangyuan_booth()) {
	    if (userInfo != null && userInfo.isHuiyuanOfChucheng_Booth()) {
		// With a cached booth the form is already filled, so the refresh runs without a loading
		// dialog. Without one, the loading dialog is shown.
		if (getBoothInfoAndInit()) {
		    getAllBooth(true);
		} else {
		    getAllBooth(false);
		}

	    } else {
		AyDialog.showSimpleMsgOnlyOk(context, "请您先提交商家信息认证,等待审核通过", new AyDialog.AyDialogListener() {

		    @Override
		    public void afterClick() {
			ActivityStack.popAndFinish();
		    }
		});

	    }
	} else {

	    if (getBoothInfoAndInit()) {
		getAllBooth(true);
	    } else {
		getAllBooth(false);
	    }
	}
    }

    /**
     * Fills the form from the cached merchant list and reports whether a merchant was found. Only
     * the first image is shown, matching the one-photo limit.
     */
    private boolean getBoothInfoAndInit() {
	boolean isGet = false;
	Merchants booth = getBoothInfo(context);
	if (booth != null) {
	    currentMerchants = booth;

	    isGet = true;
	    List<MerchantsImage> images = booth.getImages();
	    if (images.size() > 0) {
		List<MerchantsImage> image = new ArrayList<MerchantsImage>();
		image.add(images.get(0));
		imageAdapter.setImageList(image);
		imageAdapter.notifyDataSetChanged();
	    }

	    updateUiWithBooth(booth);
	}
	return isGet;
    }

    /**
     * Joins the picker's JSON array with the given separator, so ["a","b"] with ";" gives "a;b". A
     * null value, an empty array or unparsable text gives "".
     */
    private String getPinzhongStrWithSpit(String spit) {
	String tip = "";
	if (pinzhongArrayStr != null) {
	    try {
		JSONArray pinzhongArr = new JSONArray(pinzhongArrayStr);
		int length = pinzhongArr.length();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
		    if (i == 0) {
			sb.append(pinzhongArr.getString(i));
		    } else {
			sb.append(spit + pinzhongArr.getString(i));
		    }
		}

		return sb.toString();
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	}

	return tip;
    }

    private void updateUiWithBooth(Merchants booth) {

	if (booth != null) {
	    boothName.setText(booth.getName());
	    desc.setText(booth.getDescription());

	    String metaKeywordsString = booth.getMetaKeywords();
	    // The first segment of metaKeywords is the city keyword and the rest are varieties. For
	    // "P;a;b", cityKeyWord becomes "P", the display becomes "a，b" and metaKeywords becomes
	    // "a;b".
	    String[] splitStrs = metaKeywordsString.split(keyWordSpit);

	    int l = splitStrs.length;
	    StringBuffer sb = new StringBuffer();
	    StringBuffer sbp = new StringBuffer();
	    for (int i = 0; i < l; i++) {
		String str = splitStrs[i];
		if (i == 0) {
		    cityKeyWord = str;
		}
		if (i == 1) {
		    sb.append(str);
		    sbp.append(str);

		} else if (i > 1) {
		    sb.append(lableSpit + str);
		    sbp.append(keyWordSpit + str);
		}
	    }

	    metaKeywords = sbp.toString();
	    String pinzhongStr = sb.toString();
	    if (TextUtils.isEmpty(pinzhongStr)) {
		pinzhongStr = "";
	    }


	    pingzhong.setText(pinzhongStr);
	    // Contact fields and the point come from the first address only. When there is none, those
	    // fields keep their earlier text.
	    MerchantsAddress firstAddress = booth.getFirstAddress();
	    if (firstAddress != null) {
		boothPhone.setText(firstAddress.contactTelephone);
		boothContact.setText(firstAddress.firstname);
		boothArea.setText(firstAddress.city);
		boothAddress.setText(firstAddress.streetAddress);
		// A latitude or longitude that fails to parse leaves the earlier value, and the point text
		// is still built from whatever lat and lon hold.
		try {
		    lat = Double.parseDouble(firstAddress.latitude);
		    lon = Double.parseDouble(firstAddress.longitude);
		} catch (Exception e) {
		}
		String point = lat + "," + lon;
		boothPoint.setText(point);
	    }
	}
    }

    private void getAllBooth(boolean hideLoading) {
	Task_Body_JsonEntity jsonTask = new Task_Body_JsonEntity(context);
	jsonTask.setRequestUrl(AppHelper.merchantsListUrl, null);
	jsonTask.hideDialog(hideLoading);
	jsonTask.setResponseListener(new BaseTask.ResponseListener() {

	    @Override
	    public void onSuccess(String json) {
		// The raw response is cached before it is parsed, so getBoothInfo can fill the form from
		// it on the next start.
		saveBoothInfo(context, json);
		try {
		    JSONArray jsonArray = new JSONArray(json);
		    int length = jsonArray.length();
		    // The loop always returns at the end of its first pass, so only the first merchant is
		    // used. An empty array or unparsable response falls through to lianxiBooth instead.
		    for (int i = 0; i < length; i++) {
			JSONObject oneBusinessObj = jsonArray.optJSONObject(i);
			if (oneBusinessObj.has("object")) {
			    JSONObject merchantJson = new JSONObject(oneBusinessObj.getString("object"));
			    currentMerchants = Merchants.getMerchants(merchantJson);
			    if (currentMerchants != null) {
				updateUiWithBooth(currentMerchants);
				List<MerchantsImage> images = currentMerchants.getImages();
				if (images.size() > 0) {
				    List<MerchantsImage> image = new ArrayList<MerchantsImage>();
				    image.add(images.get(0));
				    imageAdapter.setImageList(image);
				    imageAdapter.notifyDataSetChanged();
				}
			    }
			}
			return;
		    }
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		lianxiBooth();
		return;
	    }

	    @Override
	    public void onFailed(String erreurMsg) {
		return;
	    }
	});
	jsonTask.executeFirst(taskTag);
    }

    private void lianxiBooth() {
	// Only the Lanzhuanggui apps react to a missing merchant. The user is asked to contact
	// support, and the screen closes on OK.
	if (CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth()) {
	    AyDialog.showSimpleMsgOnlyOk(context, "请您联系客服关联商家!", new AyDialog.AyDialogListener() {

		@Override
		public void afterClick() {
		    ActivityStack.popAndFinish();
		}
	    });
	}
    }

    // Counts the finished booth submit and picture update; both done when it reaches 2
    int count_ReleaseBooth_Add_ModifyPic = 0;

    /**
     * Counts at once when there is no new photo, no merchant or no existing image, because
     * releaseBooth then carries any photos itself. Otherwise it uploads the new file against the
     * existing image id and counts when the request finishes.
     */
    private void modifyMerchantsPicture() {

	if (imagesUrl.size() == 0 || currentMerchants == null) {
	    count_ReleaseBooth_Add_ModifyPic++;
	} else {
	    MerchantsImage image = currentMerchants.getFirstImg();
	    if (image == null) {
		count_ReleaseBooth_Add_ModifyPic++;
	    } else {
		UploadFilesAndMapTask uploadTask = new UploadFilesAndMapTask(
			context,
			UploadFile.getUploadFiles(imagesUrl),
			getModifyPicPostMap(image));
		uploadTask.setTag(taskTag);
		uploadTask.setCurrentUrl(AppHelper.modifyMerchantImageUrl);
		uploadTask.setResponseListener(new BaseTask.ResponseListener() {

		    @Override
		    public void onSuccess(String json) {
			count_ReleaseBooth_Add_ModifyPic++;
			// With no new photo, this path is never taken and the booth post alone brings the
			// counter from 1 to 2.
			if (count_ReleaseBooth_Add_ModifyPic == 2) {
			    count_ReleaseBooth_Add_ModifyPic = 0;
			    AyDialog.showSimpleMsgOnlyOk(context, "提交成功");
			}
			return;
		    }

		    @Override
		    public void onFailed(String erreurMsg) {
			count_ReleaseBooth_Add_ModifyPic++;
			if (count_ReleaseBooth_Add_ModifyPic == 2) {
			    AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
			}
			return;
		    }

		});
		uploadTask.executeFirst();

	    }
	}
    }

    /**
     * Posts the merchant fields. Photos go along when there is no merchant or it has no image
     * yet. When it already has one, modifyMerchantsPicture replaces it instead.
     */
    private void releaseBooth() {
	// In the Lanzhuanggui apps, a missing merchant means nothing is posted. Only the
	// contact-support dialog is shown.
	if ((CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth()) && currentMerchants == null) {
	    lianxiBooth();
	    return;
	}
	List<UploadFile> uploadFiles = null;
	// When files are attached here, modifyMerchantsPicture has already counted for itself, so the
	// pair still reaches 2 after this request.
	if (currentMerchants == null || currentMerchants.getFirstImg() == null) {
	  uploadFiles=  UploadFile.getUploadFiles(imagesUrl);
	}
	UploadFilesAndMapTask uploadTask = new UploadFilesAndMapTask(
		context,
		uploadFiles,
		getBoothPostMap());
	uploadTask.setTag(taskTag);
	uploadTask.setCurrentUrl(AppHelper.postMerchantUrl);
	uploadTask.setResponseListener(new BaseTask.ResponseListener() {

	    @Override
	    public void onSuccess(String json) {

		// Counted only when "err" is 0, so the pair can complete only after the booth was saved.
		try {
		    JSONObject jsonObj = new JSONObject(json);
		    if (jsonObj.has("err")) {
			int int1 = jsonObj.getInt("err");
			if (int1 == 0) {
			    count_ReleaseBooth_Add_ModifyPic++;
			    long boothId = jsonObj.getLong("id");
			    // Stores the server id in the reused boothJson, so a later submit from this screen
			    // updates the same record.
			    boothJson.put("id", boothId);
			    if (count_ReleaseBooth_Add_ModifyPic == 2) {
				count_ReleaseBooth_Add_ModifyPic = 0;
				AyDialog.showSimpleMsgOnlyOk(context, "提交成功");
			    }
			} else {
			    AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		    }
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		return;
	    }

	    @Override
	    public void onFailed(String erreurMsg) {
		AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
		return;
	    }
	});
	uploadTask.executeFirst();

    }

    List<String> imagesUrl = new ArrayList<String>();

    private void setGridViewFunction() {
	// The adapter gets imagesUrl itself and is refreshed from it after each crop, and IMG_count
	// caps how many images it takes.
	dalratorGridView.requestDisallowInterceptTouchEvent(false);
	dalratorGridView.setVerticalSpacing(space);
	dalratorGridView.setHorizontalSpacing(space);
	dalratorGridView.setPadding(space, space, space, space);
	dalratorGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	imageAdapter = new MMChooseImgAdapter(context, space);
	imageAdapter.setColumn(4);
	imageAdapter.setImageUrls(imagesUrl);
	imageAdapter.setMaxCount(IMG_count);
	dalratorGridView.setAdapter(imageAdapter);

	dalratorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (!AvoidDoubleClick.clickAble()) {
		    return;
		}
		currentAction = action_photo;

		int size = imagesUrl.size();
		AyLog.d("UploadInfo", "size=>" + size + " position=>" + position + " count=>" + IMG_count);
		// Only a tap on the cell at index equal to the number of chosen images opens the photo
		// sheet. With IMG_count 1 and one photo already chosen, a toast is shown instead.
		if (position == size) {
		    if (size == IMG_count) {
			AyLog.d("UploadInfo", "已经添加了" + IMG_count + "张图片");
			Toast.makeText(getContext(), "已经添加了" + IMG_count + "张图片", Toast.LENGTH_SHORT).show();
		    } else {
			showActionSheet();
		    }
		}

	    }
	});
    }

    private Map<String, String> getBoothPostMap() {
	Map<String, String> postBoothInfo = new HashMap<String, String>();
	if (boothJson == null) {
	    boothJson = new JSONObject();
	}
	try {
	    // The label defaults to the literal "label" unless the loaded merchant has a non-empty
	    // one. Priority likewise comes from the merchant when there is one.
	    String lableS = "label";
	    int priority = MousekeTools.getCustomPriority();
	    if (currentMerchants != null) {
		String merchantLable = currentMerchants.getLable();
		if(!merchantLable.equals("")){
		    lableS=merchantLable;
		}
		priority = currentMerchants.getPriority();
	    }
	    boothJson.put("priority", priority);
	    boothJson.put("city", boothArea.getText().toString().trim());
	    boothJson.put("lastname", "");
	    boothJson.put("contactTelephone", contactTelephone);
	    boothJson.put("label", lableS);
	    // The varieties follow the city keyword, the form updateUiWithBooth splits. Nothing is sent
	    // before varieties were picked or a booth was loaded.
	    if (metaKeywords != null) {
		// With cityKeyWord "P" and metaKeywords "a;b" this sends "P;a;b". With metaKeywords "" it
		// sends just "P".
		boothJson.put("metaKeywords", metaKeywords.equals("") ? cityKeyWord : cityKeyWord + keyWordSpit + metaKeywords);
	    }
	    province = "";
	    boothJson.put("province", province);
	    boothJson.put("description", description);
	    // When both coordinates are zero, the last known GPS fix is used. If it fails to parse,
	    // zero is sent.
	    if (lon - 0 == 0 && lat - 0 == 0) {
		GpsLocation lastKnownLocation = SpotLiveEngine.instance.readLastKnownLocation();
		try {
		    lon = Double.parseDouble(lastKnownLocation.getLongitude());
		    lat = Double.parseDouble(lastKnownLocation.getLatitude());
		} catch (Exception e) {
		}
	    }
	    boothJson.put("longitude", lon);
	    boothJson.put("latitude", lat);
	    boothJson.put("firstname", firstname);
	    // Including the loaded merchant's id makes the post update that merchant rather than
	    // create one. It overrides an id stored from an earlier response.
	    if (currentMerchants != null) {
		boothJson.put("id", currentMerchants.getId());
	    }
	    boothJson.put("name", name);
	    boothJson.put("streetAddress", streetAddress);
	    // Records the screen and app version in the second street-address field.
	    boothJson.put("streetAddress2", "个人中心-安卓" + AppHelper.appVersion);
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	String boothJsonStr = boothJson.toString();
	AyLog.d("AuditTask", "提交的json-->" + boothJsonStr);
	postBoothInfo.put("requestData", boothJsonStr);
	return postBoothInfo;
    }

    /**
     * Identifies the image to replace by its id as "sid". Callers call it only when
     * currentMerchants is set.
     */
    private Map<String, String> getModifyPicPostMap(MerchantsImage image) {
	Map<String, String> modifyPicJson = new HashMap<String, String>();
	JSONObject object = new JSONObject();
	try {
	    object.put("sid", image.id);
	    object.put("name", currentMerchants.getName());
	    object.put("sortOrder", 0);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	String log = object.toString();
	AyLog.d("AuditTask", "提交的json-->" + log);
	modifyPicJson.put("requestData", log);
	return modifyPicJson;
    }

    private void showActionSheet() {
	// The listener is this module, so the choice arrives in onOtherButtonClick.
	ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager()).setCancelButtonTitle("Cancel")
		.setOtherButtonTitles(currentStr).setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
	switch (index) {
	case 0:
	    Intent intent = new Intent();
	    intent.setClass(context, DalratorCamera.class);
	    ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
	    break;

	case 1:
	    Intent intent2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    ((FragmentActivity) context).startActivityForResult(intent2, DazibaoModule.RESULT_LOAD_IMAGE);
	    break;
	}

    }

    /**
     * The cropped result arrives through sendCropImageMessage, which appends it to imagesUrl.
     */
    private void editImage(String imgPath) {
	Intent intent = new Intent(context, CropImageActivity.class);
	intent.putExtra("before_crop_image", imgPath);
	((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
    }

    @Override
    public void sendCropImageMessage(String msg) {
	super.sendCropImageMessage(msg);
	// Appends the cropped image path, then re-passes the list and refreshes the grid. The null
	// check covers a message arriving before setGridViewFunction has run.
	imagesUrl.add(msg);
	if (null != imageAdapter) {
	    imageAdapter.setImageUrls(imagesUrl);
	    imageAdapter.notifyDataSetChanged();
	}
    }

    @Override
    public void sendInitImageMessage(String msg) {
	super.sendInitImageMessage(msg);
	AyLog.d("发布商家", msg);
	// Routes the picker's message by the action last set. A photo path goes on to cropping, while
	// the other cases parse JSON or store the array.
	switch (currentAction) {
	case action_photo:
	    editImage(msg);
	    break;

	case action_area:
	    JSONObject areaObj;
	    String province2 = "";
	    String city2 = "";
	    try {
		areaObj = new JSONObject(msg);
		if (areaObj.has("province")) {
		    // The province becomes the city keyword, which getBoothPostMap sends as the first
		    // metaKeywords segment.
		    cityKeyWord = areaObj.getString("province");
		    province2 = cityKeyWord;
		}
		if (areaObj.has("city")) {
		    city2 = areaObj.getString("city");
		}
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	    // Area and address both get province and city run together, so {"province":"P","city":"C"}
	    // gives "PC". The address stays editable.
	    boothArea.setText(province2 + city2);
	    boothAddress.setText(province2 + city2);
	    break;
	case action_point:
	    JSONObject pointObj;
	    try {
		pointObj = new JSONObject(msg);
		if (pointObj.has("lon")) {
		    lon = pointObj.getDouble("lon");
		}
		if (pointObj.has("lat")) {
		    lat = pointObj.getDouble("lat");
		}
		String pointStr = lat + "," + lon;
		boothPoint.setText(pointStr);
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	    break;
	case action_pingzhong:
	    pinzhongArrayStr = msg;
	    // The same array is joined twice: with the full-width comma for the label shown, and with
	    // ";" for the stored keywords.
	    label = getPinzhongStrWithSpit(lableSpit);
	    metaKeywords = getPinzhongStrWithSpit(keyWordSpit);
	    pingzhong.setText(label);
	    break;
	}

    }

    @Override
    public void updateList() {
	super.updateList();
	// This form has no list content, so the no-data layout is hidden after the base refresh.
	hideNodataLayout();
    }

    /**
     * The whole merchant-list response is stored under one key, which clearLazyBossBoothsInfo
     * blanks and getBoothInfo reads.
     */
    public static void saveBoothInfo(Context context, String json) {
	PreferenceUtil.init(context);
	PreferenceUtil.commitString("lazyboss_merchants_info_all", json);
    }

    public static void clearLazyBossBoothsInfo(Context context) {
	PreferenceUtil.init(context);
	PreferenceUtil.commitString("lazyboss_merchants_info_all", "");
    }

    /**
     * Returns the first merchant from the cached list, or null when the stored text is not a JSON
     * array whose first element has an "object" entry.
     */
    public static Merchants getBoothInfo(Context context) {
	PreferenceUtil.init(context);
	String string = PreferenceUtil.getString("lazyboss_merchants_info_all", "");
	try {
	    JSONArray jsonArray = new JSONArray(string);
	    int length = jsonArray.length();
	    if (length > 0) {
		JSONObject booth = jsonArray.getJSONObject(0);
		if (booth.has("object")) {
		    JSONObject merchantJson = new JSONObject(booth.getString("object"));
		    return Merchants.getMerchants(merchantJson);
		}
	    }
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return null;
    }

}
