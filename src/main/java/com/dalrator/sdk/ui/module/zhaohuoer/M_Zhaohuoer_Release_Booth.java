/*
 * Drives a form for submitting or updating one merchant booth: it inflates the form, fills it from
 * the booth list cached in preferences and then from a server refresh, and posts it back. Each
 * picker (photo, area, map point, business kinds) is launched with startActivityForResult after
 * setting the shared currentAction. sendInitImageMessage then reads that field to decide how to
 * apply the returned string. Submitting starts two requests, the booth post and a picture update,
 * and each success raises count_ReleaseBooth_Add_ModifyPic; the completion message appears when it
 * reaches 2. A latitude and longitude of exactly zero mean no point has been chosen.
 */
package com.dalrator.sdk.ui.module.zhaohuoer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView.ScaleType;
import android.widget.ScrollView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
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
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseKindActivity;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseLocationActivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_ChooseCityActivity;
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
 * 发布商家
 */
public class M_Zhaohuoer_Release_Booth extends SpotliveModule {

    /**
     * Reused by each picker click handler, so it only ever holds the most recent request.
     */
    private Intent intent;
    /**
     * Booth loaded from the cache or the server. Null means submit creates a new booth; non-null
     * means the post carries its id, label and priority.
     */
    private Merchants currentBooth = null;
    private SpotliveImageView boothImg;
    EditText booth_name;
    EditText booth_phone;
    EditText booth_contact;
    EditText booth_address;
    EditText booth_type;
    EditText booth_map_point;
    EditText booth_desc;
    EditText booth_area;
    private AyButton submit;
    /**
     * Values for currentAction. The click handler that opens a picker sets it so
     * sendInitImageMessage knows which result is arriving; a later click replaces the value, so
     * only one pending picker result is expected.
     */
    private final static int action_photo = 1;
    private final static int action_area = 2;
    private final static int action_point = 3;
    private final static int action_yewu = 4;
    private int currentAction = action_photo;
    private MerchantsProduct appointmentProduct;

    public M_Zhaohuoer_Release_Booth(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        this.item = MousekeTools.getItemWithTransaction(transaction);
        if (null != item)
            this.setTitle(item.getTitle());
        // The fixed title set here replaces any title taken from the item.
        this.setTitle("提交商家信息");
        DalratorLoginAdapter.tagEditUserInfo();
        initMainLayout();
        // When login is required the form is filled later by loginSuccess; otherwise it is filled
        // from the cached booth at once and user info is fetched again.
        if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
            showLoginUi();
            UserInfoModule.isLogining = true;
        } else {
            showUiByUserInfo();
            DalratorLoginAdapter.getUserInfoInfo(context, null);
        }
        // Started on both branches so a device position can fill lat and lon before the user picks
        // a point.
        getCityInfo();
    }

    @Override
    public void updateList() {

    }

    @Override
    public void loginSuccess() {
        DalratorLoginAdapter.tagEditUserInfo();
        // The form is filled only inside the callback, after the user info has been saved.
        DalratorLoginAdapter.saveUserInfo(context, new GetUserInfoInterface() {

            @Override
            public void afterGetUserInfo(String userInfoStr) {
                showUiByUserInfo();
            }
        });
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Only the photo sheet is handled. Index 0 opens the in-app camera and index 1 the gallery
        // picker, each with a request code from DazibaoModule.
        switch (currentAction) {
            case action_photo:
                switch (index) {
                    case 0:
                        Intent intent = new Intent();
                        intent.setClass(context, DalratorCamera.class);
                        ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
                        break;
                    case 1:
                        Intent intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        ((FragmentActivity) context).startActivityForResult(intent1, DazibaoModule.RESULT_LOAD_IMAGE);
                        break;
                }
                break;
        }
    }

    /**
     * Local path of the cropped image. It stays null until a crop result arrives, and it decides
     * whether any file is uploaded.
     */
    private String uploadImageUrl;

    @Override
    public void sendCropImageMessage(String feedbackString) {
        super.sendCropImageMessage(feedbackString);
        // This stored path is what getImageUrls hands to the upload tasks and what deleteImgCache
        // removes after a complete submit.
        uploadImageUrl = feedbackString;
        boothImg.setImageBitmap(WebImageCache.readBitMap(uploadImageUrl));
    }

    /**
     * Separator between business kinds in the type field, and between city and area in
     * metaKeywords.
     */
    private static String keyWordSpit = ";";

    /**
     * Raw JSON array string from the kind picker, kept so the type text can be rebuilt from it.
     */
    private String pinzhongArrayStr;

    @Override
    public void sendInitImageMessage(String feedbackString) {
        super.sendInitImageMessage(feedbackString);
        // Dispatches on the picker opened last, not on the content of the string.
        switch (currentAction) {
            case action_photo:
                // A picked or captured photo goes to cropping first; only the cropped path becomes
                // uploadImageUrl.
                editImage(feedbackString);
                break;
            case action_area:
                String province = "";
                String city = "";
                // Missing keys leave empty parts, so a result with only a province shows just that
                // province. A parse failure still writes whatever was read so far, which can be an
                // empty area.
                try {
                    JSONObject json = new JSONObject(feedbackString);
                    if (json.has("province"))
                        province = json.getString("province");
                    if (json.has("city"))
                        city = json.getString("city");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                booth_area.setText(province + city);
                break;
            case action_point:
                // The text shows lat and then lon. On a parse error the field text is not changed,
                // but a value read before the error is kept.
                try {
                    JSONObject json = new JSONObject(feedbackString);
                    if (json.has("lon"))
                        lon = json.getDouble("lon");
                    if (json.has("lat"))
                        lat = json.getDouble("lat");
                    booth_map_point.setText(lat + "," + lon);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case action_yewu:
                pinzhongArrayStr = feedbackString;
                String typeStr = getPinzhongStrWithSpit(keyWordSpit);
                booth_type.setText(typeStr);
                break;
            default:
                break;
        }

    }

    /**
     * Turns the kind picker's JSON array into display text. Each entry keeps the part after '|',
     * and entries are joined with the separator, so ["1|Apple","Pear"] gives "Apple;Pear". Null or
     * unparsable input yields an empty string.
     */
    private String getPinzhongStrWithSpit(String keyWordSpit) {
        int proCount = 0;
        if (null != pinzhongArrayStr) {
            try {
                JSONArray proArray = new JSONArray(pinzhongArrayStr);
                proCount = proArray.length();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < proCount; i++) {
                    String produceName = proArray.getString(i);
                    produceName = getYewuStr(produceName);
                    if (i == 0) {
                        sb.append(produceName);
                    } else {
                        sb.append(keyWordSpit + produceName);
                    }
                }
                return sb.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Zero for both means no point has been chosen. checkCompleteBeforeSubmit and getBoothPostMap
     * test this, and the location fix fills the values only while both are zero.
     */
    double lat = 0, lon = 0;
    String province = "";
    String district = "";

    /**
     * Runs once at start-up. A success fills lat and lon only while no point is set, so the
     * map-point check passes even if no point is picked; a cached booth's or picked point is kept,
     * and a later booth load or pick overwrites them.
     */
    private void getCityInfo() {
        locationManager = new MapLocationManager(context);
        locationManager.startAndRunOneTime(new MapLocationManager.PositioningListener() {

            @Override
            public void onPositionSuccess(AMapLocation aMapLocation) {
                if (null != aMapLocation) {
                    province = aMapLocation.getProvince();
                    if (lat - 0 == 0 && lon - 0 == 0) {
                        lat = aMapLocation.getLatitude();
                        lon = aMapLocation.getLongitude();
                    }
                    district = aMapLocation.getDistrict();
                }
            }

            @Override
            public void onPositionFailed() {
            }
        });
    }

    MapLocationManager locationManager;

    /**
     * Splits on a literal '|', which is escaped because split takes a regex, and keeps the second
     * part only when there are exactly two. "a|b|c" and "a" come back whole, and so does "a|",
     * since split drops the trailing empty part.
     */
    private String getYewuStr(String produceName) {
        String subKey = "\\|";
        String[] keyWords = produceName.split(subKey);
        if (keyWords.length == 2) {
            return keyWords[1];
        }
        return produceName;
    }

    private void editImage(String initImagePath) {
        // The uncropped path goes in the before_crop_image extra, and the request uses the
        // RESULT_CropImage code.
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("before_crop_image", initImagePath);
        ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
    }

    /**
     * Placeholder shown in the booth image until a booth picture or a crop replaces it.
     */
    private int addResId = ResourceIndex.getResourceId("R.drawable.add_image");

    private void initMainLayout() {
        // The fields must be bound before setPartViewFunction attaches listeners to them and to
        // submit, so this order matters.
        ScrollView preView = (ScrollView) View.inflate(context, ResourceIndex.getResourceId("R.layout.zhaohuoer_release_booth"), null);
        currentLayout.addView(preView, params);
        initBoothBaseInfo(preView);
        initBoothImage(preView);
        initSubmitBtn(preView);

        setPartViewFunction();
    }

    private void initSubmitBtn(View preView) {
        this.submit = (AyButton) findViewById(preView, ResourceIndex.getResourceId("R.id.zhaohuoer_release_booth_submit"));
        submit.setSpecialBtnByTitleLayoutColor(context, Color.rgb(60, 102, 146), ThemeColors.lightGray, ThemeColors.white);
        submit.setText("提\t\t交");

    }

    private void initBoothImage(View preView) {
        boothImg = (SpotliveImageView) findViewById(preView, ResourceIndex.getResourceId("R.id.zhaohuoer_release_booth_img"));
        boothImg.setImageResource(addResId);
        boothImg.setScaleType(ScaleType.CENTER_CROP);
        // Sets currentAction before showing the sheet, so the chosen option and the returned image
        // are handled as a photo.
        boothImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                currentAction = action_photo;
                showActionSheet(ServerConfig.pickOptions);
            }
        });
    }

    private void initBoothBaseInfo(View preView) {
        booth_name = (EditText) findViewById(preView, ResourceIndex.getResourceId("R.id.zhaohuoer_release_booth_name"));
        booth_phone = (EditText) findViewById(preView, ResourceIndex.getResourceId("R.id.zhaohuoer_release_booth_phone"));
        booth_contact = (EditText) findViewById(preView, ResourceIndex.getResourceId("R.id.zhaohuoer_release_booth_contact"));
        booth_address = (EditText) findViewById(preView, ResourceIndex.getResourceId("R.id.zhaohuoer_release_booth_address"));
        booth_type = (EditText) findViewById(preView, ResourceIndex.getResourceId("R.id.zhaohuoer_release_booth_type"));
        booth_map_point = (EditText) findViewById(preView, ResourceIndex.getResourceId("R.id.zhaohuoer_release_booth_map"));
        booth_desc = (EditText) findViewById(preView, ResourceIndex.getResourceId("R.id.zhaohuoer_release_booth_desc"));
        booth_area = (EditText) findViewById(preView, ResourceIndex.getResourceId("R.id.zhaohuoer_release_booth_area"));
    }

    private void setPartViewFunction() {
        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Steps run in order: double-tap guard, login, field check, counter reset, then
                // the certification check. That last check applies only when creating a new booth,
                // so editing an existing one skips it.
                if (!AvoidDoubleClick.clickAble())
                    return;
                if (LoginUiActivity.needLoginFromLoginActivity(context))
                    return;
                if (!checkCompleteBeforeSubmit())
                    return;
                count_ReleaseBooth_Add_ModifyPic = 0;
                if (isCreatNewBooth() && !hasRenzheng()) {
                    AyDialog.showSimpleMsgOnlyOk(context, "未认证或审核中，暂不能发布商家!");
                    return;
                }
                // Both requests start together. Each success path raises the shared counter, and
                // whichever brings it to 2 shows completion.
                releaseBooth();
                modifyMerchantsPicture();
            }
        });
        booth_map_point.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                currentAction = action_point;
                intent = new Intent();
                // The picker starts from the current point, passed through a static field, when
                // lat differs from 1.0 and lon from 0.0; otherwise the field is cleared to null.
                if (!(lat - 1.0 == 0) && !(lon - 0.0 == 0))
                    MMChooseLocationActivity.fromBeforeUi = new LatLng(lat, lon);
                else
                    MMChooseLocationActivity.fromBeforeUi = null;
                intent.setClass(context, MMChooseLocationActivity.class);
                ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_MM_choose_location);
            }
        });
        booth_type.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                currentAction = action_yewu;
                intent = new Intent();
                // The current type text is passed so the kind picker can start from it.
                intent.putExtra("MM_pingzhong", booth_type.getText().toString());
                intent.setClass(context, MMChooseKindActivity.class);
                ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_MM_choose_kind);
            }
        });
        booth_area.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                currentAction = action_area;
                intent = new Intent();
                intent.setClass(context, Wlsj_ChooseCityActivity.class);
                ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_MM_choose_city);
            }
        });

    }

    /**
     * Checks run in a fixed order and only the first missing item is reported. Text fields are
     * trimmed, so spaces alone count as empty. The map point fails only when lat and lon are both
     * exactly zero.
     */
    private boolean checkCompleteBeforeSubmit() {
        boolean validTitle = false;
        String phone = booth_phone.getText().toString().trim();
        String type = booth_type.getText().toString().trim();
        String contact = booth_contact.getText().toString().trim();
        String name = booth_name.getText().toString().trim();
        String address = booth_address.getText().toString().trim();
        String desc = booth_desc.getText().toString().trim();
        String area = booth_area.getText().toString().trim();
        if (name.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入商家名称");
        } else if (phone.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入联系电话");
        } else if (contact.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入联系人");
        } else if (area.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入归属区域");
        } else if (address.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入联系地址");
        } else if ((lat - 0.0 == 0) && (lon - 0.0 == 0)) {
            AyDialog.showSimpleMsgOnlyOk(context, "请选择地图描点");
        } else if (type.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请选择经营业务");
        } else if (desc.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入商家描述");
        } else {
            validTitle = true;
        }
        return validTitle;
    }

    private boolean isCreatNewBooth() {
        return currentBooth == null;
    }

    /**
     * The loading dialog is hidden when a cached booth is already shown, and taskTag ties the
     * request to this module.
     */
    private void getAllBooth(boolean hideLoadDialog) {
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        task.setRequestUrl(ServerConfig.cloudBoothAssetUrl, null);
        task.hideDialog(hideLoadDialog);
        task.setResponseListener(responseListener);
        task.executeFirst(taskTag);
    }

    BaseTask.ResponseListener responseListener = new BaseTask.ResponseListener() {

        @Override
        public void onSuccess(String t) {
            // The raw response is cached before parsing, so getBoothInfo reads it next time even
            // if it cannot be parsed here.
            saveBoothInfo(context, t);
            try {
                JSONArray boothArray = new JSONArray(t);
                int count = boothArray.length();
                if (count > 0) {
                    // Only the first entry is used. Its 'object' value is itself a JSON string and
                    // is parsed a second time.
                    JSONObject merchantJson = boothArray.optJSONObject(0);
                    if (merchantJson.has("object")) {
                        JSONObject merchantInfoJson = new JSONObject(merchantJson.getString("object"));
                        Merchants onlyOnejSONObject = Merchants.getMerchants(merchantInfoJson);
                        // currentBooth is replaced by the server result. A null result leaves the
                        // form untouched but makes the next submit create a new booth.
                        currentBooth = onlyOnejSONObject;
                        if (null != currentBooth) {
                            updateBoothImg(currentBooth);
                            updateUiWithBooth(currentBooth);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(String t) {
        }
    };

    /**
     * Returns true when the cached list yields a booth, after filling the image and the form from
     * it.
     */
    private boolean getBoothInfoAndInit() {
        currentBooth = getBoothInfo(context);
        if (null != currentBooth) {
            updateBoothImg(currentBooth);
            updateUiWithBooth(currentBooth);
            return true;
        }
        return false;
    }

    /**
     * Looks for the level name 认证商家 in the locally stored user info. Missing user info or a
     * missing level list counts as not certified.
     */
    private boolean hasRenzheng() {
        UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
        if (null != userInfo) {
            List<String> levelName = userInfo.getHuiyuanLevelName();
            if (null != levelName) {
                if (levelName.contains("认证商家")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateBoothImg(Merchants onlyOne) {
        if (null != onlyOne) {
            MerchantsImage img = onlyOne.getFirstImg();
            MerchantsImage.showPimgthumb(img, boothImg);
        }
    }

    private void updateUiWithBooth(Merchants item) {
        if (null != item) {
            booth_name.setText(item.getName());
            booth_desc.setText(item.getDescription());

            // Only the first address is used, and its city goes into the area field.
            MerchantsAddress address = item.getFirstAddress();
            if (null != address) {
                booth_phone.setText(address.contactTelephone);
                booth_contact.setText(address.firstname);
                booth_address.setText(address.streetAddress);
                booth_area.setText(address.city);
                // If either coordinate fails to parse, the earlier values stay, but the map text
                // is still rewritten from them.
                try {
                    lat = Double.parseDouble(address.latitude);
                    lon = Double.parseDouble(address.longitude);
                } catch (Exception e) {
                }
                booth_map_point.setText(lat + "," + lon);
            }
            // Reads back the shape written by getRegistryObj,
            // properties.BOOTH_SERVICE_SCOPE.value. Any parse error leaves the type field as it
            // was.
            try {
                String propertiesString = item.getPropertiesJson();
                JSONObject propertyObj = new JSONObject(propertiesString);
                if (propertyObj.has("BOOTH_SERVICE_SCOPE")) {
                    JSONObject registryJson = new JSONObject(propertyObj.getString("BOOTH_SERVICE_SCOPE"));
                    if (registryJson.has("value"))
                        booth_type.setText(registryJson.getString("value"));
                }
            } catch (Exception e) {
            }

        }
    }

    private void showUiByUserInfo() {
        // With a cached booth already on screen the refresh runs without a loading dialog;
        // otherwise the dialog is shown.
        if (getBoothInfoAndInit()) {
            getAllBooth(true);
        } else {
            getAllBooth(false);
        }
    }

    /**
     * Files are attached to the booth post only for a new booth or a booth without a first image;
     * otherwise uploadFile stays null and a new picture goes through modifyMerchantsPicture. With
     * no crop, getImageUrls gives an empty list.
     */
    private void releaseBooth() {
        List<UploadFile> uploadFile = null;
        if (null != currentBooth) {
            MerchantsImage picUrl = currentBooth.getFirstImg();
            if (null == picUrl)
                uploadFile = UploadFile.getUploadFiles(getImageUrls());
        } else {
            uploadFile = UploadFile.getUploadFiles(getImageUrls());
        }
        UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, uploadFile, getBoothPostMap());
        task.setTag(taskTag);
        task.setCurrentUrl(ServerConfig.cloudAddBoothUrl);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String t) {
                // The counter is bumped only when err is 0, so the pair can complete only after
                // the booth was saved.
                JSONObject errJson;
                try {
                    errJson = new JSONObject(t);
                    if (errJson.has("err") && errJson.getInt("err") == 0) {
                        count_ReleaseBooth_Add_ModifyPic++;
                        // The returned id is stored in boothJson, which getBoothPostMap reuses. A
                        // later new-booth submit in this module therefore carries this id.
                        long id = errJson.getLong("id");
                        boothJson.put("id", id);
                        // Example: for a new booth, modifyMerchantsPicture has already counted 1,
                        // so this success makes 2, deletes the cropped file and shows completion.
                        if (count_ReleaseBooth_Add_ModifyPic == 2) {
                            count_ReleaseBooth_Add_ModifyPic = 0;
                            deleteImgCache();
                            AyDialog.showSimpleMsgOnlyOk(context, "提交完成");
                        }
                    } else {
                        // A missing or nonzero err reports failure and adds nothing to the
                        // counter.
                        AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String t) {
                AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
            }
        });
        task.executeFirst();
    }

    /**
     * Counts at once when there is nothing separate to upload: no crop, a new booth, or a booth
     * with no first image (the last two send the image with the booth post). Only an existing
     * booth with a first image and a new crop sends a media update.
     */
    private void modifyMerchantsPicture() {
        if (null != uploadImageUrl && null != currentBooth) {
            MerchantsImage img = currentBooth.getFirstImg();
            if (null == img) {
                count_ReleaseBooth_Add_ModifyPic++;
                return;
            }
            UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, UploadFile.getUploadFiles(getImageUrls()), getModifyPicPostMap(img));
            task.setTag(taskTag);
            task.setCurrentUrl(ServerConfig.cloudUpdateMediaUrl);
            task.setResponseListener(new BaseTask.ResponseListener() {

                @Override
                public void onSuccess(String t) {
                    // Any success response counts; its body is not checked.
                    count_ReleaseBooth_Add_ModifyPic++;
                    if (count_ReleaseBooth_Add_ModifyPic == 2) {
                        count_ReleaseBooth_Add_ModifyPic = 0;
                        deleteImgCache();
                        AyDialog.showSimpleMsgOnlyOk(context, "提交完成");
                    }
                }

                @Override
                public void onFailed(String t) {
                    // A failed picture update does not count, so the release callback cannot
                    // reach 2 and show the completion message.
                    AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
                }
            });
            task.executeFirst();
        } else {
            count_ReleaseBooth_Add_ModifyPic++;
        }
    }

    /**
     * Reset to 0 on each submit and again when it reaches 2.
     */
    int count_ReleaseBooth_Add_ModifyPic = 0;

    /**
     * Removes the local cropped file once both requests have counted.
     */
    private void deleteImgCache() {
        if (null != uploadImageUrl) {
            File imageFile = new File(uploadImageUrl);
            MousekeTools.deleteFile(imageFile);
        }

    }

    /**
     * Identifies the image to replace by its id, sent as sid, with the booth's stored name rather
     * than the form's, at sortOrder 0.
     */
    private Map<String, String> getModifyPicPostMap(MerchantsImage img) {
        Map<String, String> getParams = new HashMap<String, String>();
        JSONObject json = new JSONObject();
        try {
            json.put("sid", img.id);
            json.put("name", currentBooth.getName());
            json.put("sortOrder", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String requestData = json.toString();
        AyLog.d("AuditTask", "提交的json-->" + requestData);
        getParams.put("requestData", requestData);
        return getParams;
    }

    /**
     * Created on first use and kept across submits, so keys from a previous post stay unless
     * overwritten.
     */
    JSONObject boothJson;

    /**
     * Holds zero or one path: the cropped image, if any.
     */
    private List<String> getImageUrls() {
        List<String> imageUrls = new ArrayList<String>();
        if (null != uploadImageUrl)
            imageUrls.add(uploadImageUrl);
        return imageUrls;
    }

    private Map<String, String> getBoothPostMap() {
        Map<String, String> getParams = new HashMap<String, String>();
        if (null == boothJson) {
            boothJson = new JSONObject();
        }
        try {
            // Label and priority come from the existing booth. A new booth uses 'label' and
            // MousekeTools.getCustomPriority(), and an empty stored label also falls back to
            // 'label'.
            String defauleString = "label";
            int priority = MousekeTools.getCustomPriority();
            if (null != currentBooth) {
                defauleString = currentBooth.getLable();
                if (defauleString.equals(""))
                    defauleString = "label";
                priority = currentBooth.getPriority();
            }
            boothJson.put("priority", priority);
            boothJson.put("city", booth_area.getText().toString().trim());
            boothJson.put("lastname", "");
            boothJson.put("contactTelephone", booth_phone.getText().toString());
            boothJson.put("label", defauleString);
            boothJson.put("province", "");
            String descString = booth_desc.getText().toString();
            boothJson.put("description", descString);
            // With no chosen point, the last known GPS location is used. If it cannot be parsed,
            // lat and lon stay zero and are sent as zero.
            if ((lon - 0.0 == 0) && (lat - 0.0 == 0)) {
                GpsLocation latestGpsLocation = SpotLiveEngine.instance.readLastKnownLocation();
                try {
                    lon = Double.parseDouble(latestGpsLocation.getLongitude());
                    lat = Double.parseDouble(latestGpsLocation.getLatitude());
                } catch (Exception e) {
                }
            }
            // metaKeywords joins the hyphen-stripped city from getLazyBossLastCity and the area
            // text with ';', so "A-B" and "C" give "AB;C". An empty city name sends an empty
            // string.
            String cityName = getLazyBossLastCity().replaceAll("-", "");
            String cityNameandPro = cityName + keyWordSpit + booth_area.getText().toString();
            if (cityName == null || "".equals(cityName)) {
                cityNameandPro = "";
            }

            boothJson.put("metaKeywords", cityNameandPro);
            boothJson.put("longitude", lon);
            boothJson.put("latitude", lat);
            boothJson.put("firstname", booth_contact.getText().toString());
            // The existing booth's id is sent with the post. For a new booth, any id stored by an
            // earlier success stays in boothJson.
            if (null != currentBooth) {
                boothJson.put("id", currentBooth.getId());
            }
            boothJson.put("name", booth_name.getText().toString());
            boothJson.put("streetAddress", booth_address.getText().toString());
            boothJson.put("streetAddress2", "个人中心-安卓" + ServerConfig.appVersion);
            String bussinessStr = booth_type.getText().toString();
            JSONObject registry = getRegistryObj(bussinessStr);
            boothJson.put("registry", registry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestData = boothJson.toString();
        AyLog.d("AuditTask", "提交的json-->" + requestData);
        getParams.put("requestData", requestData);
        return getParams;
    }

    /**
     * Wraps the type text as properties.BOOTH_SERVICE_SCOPE with sortOrder 1, next to
     * discardForgotten 0. updateUiWithBooth reads the same path back.
     */
    private JSONObject getRegistryObj(String bussinessStr) {
        JSONObject registry = new JSONObject();

        try {
            registry.put("discardForgotten", 0);
            JSONObject properties = new JSONObject();
            // BOOTH_SERVICE_SCOPE
            JSONObject bussiness = new JSONObject();
            bussiness.put("sortOrder", 1);
            bussiness.put("value", bussinessStr);
            properties.put("BOOTH_SERVICE_SCOPE", bussiness);
            registry.put("properties", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return registry;
    }

    /**
     * Parses the list cached by saveBoothInfo and returns the first entry's booth. With nothing
     * cached, the empty default fails to parse as an array, so the error is logged and null
     * returned.
     */
    private Merchants getBoothInfo(Context context) {
        PreferenceUtil.init(context);
        String allBoothString = PreferenceUtil.getString("sape_merchants_info_all", "");
        try {
            JSONArray boothArray = new JSONArray(allBoothString);
            int count = boothArray.length();
            if (count > 0) {
                JSONObject merchantJson = boothArray.getJSONObject(0);
                if (merchantJson.has("object")) {
                    JSONObject merchantInfoJson = new JSONObject(merchantJson.getString("object"));
                    return Merchants.getMerchants(merchantInfoJson);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    private void saveBoothInfo(Context context, String result) {
        PreferenceUtil.init(context);
        PreferenceUtil.commitString("sape_merchants_info_all", result);
    }

    /**
     * Does nothing for null options. The module itself is the listener, so choices arrive in
     * onOtherButtonClick.
     */
    private void showActionSheet(String[] options) {
        if (options != null) {
            ActionSheet.createBuilder(this.context, ((FragmentActivity) this.context).getSupportFragmentManager()).setCancelButtonTitle("Cancel")
                    .setOtherButtonTitles(options).setCancelableOnTouchOutside(true).setListener(this).show();
        }
    }
}
