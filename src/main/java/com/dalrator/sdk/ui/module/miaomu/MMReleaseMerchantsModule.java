/*
 * Runs the form screen where a user enters a merchant's details (name, phone, contact, area,
 * address, map point, varieties, description and one photo) and submits them to the server.
 * setAndStart builds and styles the views, fills the form from a cached booth list if one is
 * stored, then fetches the booth and category lists from the server and fills the form again from
 * them. Chooser activities report back through sendInitImageMessage, which branches on
 * currentAction, set by whichever control launched the chooser; cropped photos arrive through
 * sendCropImageMessage. Submitting starts releaseBooth and modifyMerchantsPicture together, and
 * they share count_ReleaseBooth_Add_ModifyPic so the success dialog waits for both. Static helpers
 * keep two merchant JSON strings in preferences and let other code push a new location for the
 * logged-in merchant.
 */
package com.dalrator.sdk.ui.module.miaomu;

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
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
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

/**
 * Implements ActionSheet.ActionSheetListener so the photo-source sheet opened by showActionSheet
 * reports the tapped button back to onOtherButtonClick here.
 */
public class MMReleaseMerchantsModule extends SpotliveModule implements ActionSheet.ActionSheetListener {
    /**
     * These codes are stored in currentAction just before a chooser activity is started, so
     * sendInitImageMessage knows how to read the string that comes back; any other value makes it
     * do nothing.
     */
    private static final int action_area = 2;
    private static final int action_photo = 1;
    private static final int action_pingzhong = 4;
    private static final int action_point = 3;
    /**
     * keyWordSpit separates items in the metaKeywords string sent to the server, while lableSpit,
     * a full-width comma, joins the same items for the visible variety label.
     */
    static String keyWordSpit = ";";
    static String lableSpit = "，";
    /**
     * Titles for the photo-source sheet; onOtherButtonClick maps index 0 to the camera and index 1
     * to the gallery, so their order must match that switch.
     */
    String[] currentStr = new String[]{"拍照", "从相册中获取"};
    /**
     * Set in the constructor to one hundredth of the screen width and used as grid spacing, grid
     * padding and the adapter's spacing.
     */
    int space = 0;
    /**
     * Shared text size for every title, input and label in the form; the image-count label uses
     * two less.
     */
    int currentTxtSize = ServerConfig.defaultSpacing - 3;
    DalratorGridView dalratorGridView;
    EditText boothAddress;
    TextView boothAddressTitle;
    TextView boothArea;
    TextView boothAreaTitle;
    EditText boothContact;
    TextView boothContactTitle;
    TextView boothImgCount;
    TextView boothImgTitle;
    /**
     * Request body built by getBoothPostMap; it is created once and refilled on each submit, and
     * after a successful booth request the server id is added to it before it is cached.
     */
    JSONObject boothJson;
    EditText boothName;
    TextView boothNameTitle;
    EditText boothPhone;
    TextView boothPhoneTitle;
    TextView boothPoint;
    TextView boothPointTitle;
    LinearLayout.LayoutParams nameTitleP;
    EditText desc;
    String description;
    String firstname;
    MMChooseImgAdapter imageAdapter;
    Intent intent;
    String label;
    LinearLayout mainLayout;
    String metaKeywords;
    String cityKeyWord;
    String name;
    String streetAddress;
    AyButton submit;
    TextView pingzhong;
    TextView pingzhongTitle;
    /**
     * Raw JSON array string returned by the variety chooser; getPinzhongStrWithSpit joins its
     * items with either separator.
     */
    String pinzhongArrayStr;
    String contactTelephone;
    /**
     * Starts as action_photo, which is also what the grid tap sets before opening the photo sheet.
     */
    private int currentAction = action_photo;
    /**
     * Photo limit passed to the adapter and checked in the grid tap; with 1, a second photo is
     * refused with a toast.
     */
    private int IMG_count = 1;
    /**
     * Zero in both means no map point has been set yet; getBoothPostMap then falls back to the
     * last known GPS location.
     */
    double lat = 0.0d;
    double lon = 0.0d;
    /**
     * Set by getMcategory from whether the category list is non-empty; while false, a successful
     * booth submit goes on to create a category with releaseCategory.
     */
    boolean hasReleaseCategory = false;
    /**
     * Counts finished steps of one submit: the booth request and the picture step each add one,
     * and the success dialog checks for 2.
     */
    int count_ReleaseBooth_Add_ModifyPic = 0;
    /**
     * Existing merchant parsed from the cache or the server; null means a new merchant. It decides
     * whether photos go with the booth request or through the picture update, and whether the
     * request carries an id.
     */
    Merchants currentMerchants;
    String province;
    /**
     * Local paths of photos picked in this session, appended by sendCropImageMessage and handed to
     * the adapter and to the upload tasks.
     */
    List<String> imagesUrl = new ArrayList();

    public MMReleaseMerchantsModule(Context context) {
        super(context);
        // For a screen 1080 pixels wide this gives a space of 10.
        this.space = SpotliveTabBarRootActivity.getScreenWidth() / 100;
    }

    @Override
    public void setAndStart(AyTransaction trans) {
        setTitle("提交商家信息");
        initMainLayout();
        setGridViewFunction();
        initUiViewValue();
        setPartViewFunction();
        if (getBoothInfoAndInit()) {
            getAllBooth(true);
        } else {
            getAllBooth(false);
        }
    }

    /**
     * Styles the photo grid and creates the adapter, which shares the imagesUrl list and the
     * IMG_count limit with the tap handler below.
     */
    private void setGridViewFunction() {
        this.dalratorGridView.requestDisallowInterceptTouchEvent(false);
        this.dalratorGridView.setVerticalSpacing(this.space);
        this.dalratorGridView.setHorizontalSpacing(this.space);
        this.dalratorGridView.setPadding(this.space, this.space, this.space, this.space);
        // A fully transparent drawable replaces the default press highlight on grid cells.
        this.dalratorGridView.setSelector(new ColorDrawable(0));
        this.imageAdapter = new MMChooseImgAdapter(this.context, this.space);
        this.imageAdapter.setColumn(4);
        this.imageAdapter.setImageUrls(this.imagesUrl);
        this.imageAdapter.setMaxCount(this.IMG_count);
        this.dalratorGridView.setAdapter(this.imageAdapter);
        this.dalratorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Only a tap at the position equal to the number of picked photos goes on; taps on
            // other cells return at once. With IMG_count 1: no photos and a tap at 0 opens the
            // sheet, one photo and a tap at 1 shows the limit toast.
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (AvoidDoubleClick.clickAble()) {
                    MMReleaseMerchantsModule.this.currentAction = MMReleaseMerchantsModule.action_photo;
                    int size = MMReleaseMerchantsModule.this.imagesUrl.size();
                    AyLog.d("UploadInfo", "size=>" + size + " position=>" + position + " count=>" + MMReleaseMerchantsModule.this.IMG_count);
                    if (position != size) {
                        return;
                    }
                    if (size == MMReleaseMerchantsModule.this.IMG_count) {
                        AyLog.d("UploadInfo", "已经添加了" + MMReleaseMerchantsModule.this.IMG_count + "张图片");
                        Toast.makeText(MMReleaseMerchantsModule.this.getContext(), "已经添加了" + MMReleaseMerchantsModule.this.IMG_count + "张图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    MMReleaseMerchantsModule.this.showActionSheet();
                }
            }
        });
    }

    /**
     * Wires submit and the three chooser fields; each chooser sets currentAction before starting
     * its activity so the result lands in the matching branch of sendInitImageMessage.
     */
    private void setPartViewFunction() {
        this.submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Validation fills the fields that getBoothPostMap reads, so it must pass before
                // the two requests start; both requests are started back to back without waiting
                // for each other.
                if (AvoidDoubleClick.clickAble() && MMReleaseMerchantsModule.this.checkCompleteBeforeSubmit()) {
                    MMReleaseMerchantsModule.this.releaseBooth();
                    MMReleaseMerchantsModule.this.modifyMerchantsPicture();
                }
            }
        });
        this.boothArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Chosen area comes back as JSON with province and city and is handled in the
                // action_area branch of sendInitImageMessage.
                MMReleaseMerchantsModule.this.currentAction = MMReleaseMerchantsModule.action_area;
                MMReleaseMerchantsModule.this.intent = new Intent();
                MMReleaseMerchantsModule.this.intent.setClass(MMReleaseMerchantsModule.this.context, Wlsj_ChooseCityActivity.class);
                ((FragmentActivity) MMReleaseMerchantsModule.this.context).startActivityForResult(MMReleaseMerchantsModule.this.intent, DazibaoModule.RESULT_MM_choose_city);
            }
        });
        this.boothPoint.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MMReleaseMerchantsModule.this.currentAction = MMReleaseMerchantsModule.action_point;
                MMReleaseMerchantsModule.this.intent = new Intent();
                // The map chooser's start point is passed through the static field fromBeforeUi
                // rather than the intent; this branch either clears it or sets it to the current
                // lat and lon.
                if (MMReleaseMerchantsModule.this.lat - 1.0d == 0.0d || MMReleaseMerchantsModule.this.lon - 0.0d == 0.0d) {
                    MMChooseLocationActivity.fromBeforeUi = null;
                } else {
                    MMChooseLocationActivity.fromBeforeUi = new LatLng(MMReleaseMerchantsModule.this.lat, MMReleaseMerchantsModule.this.lon);
                }
                MMReleaseMerchantsModule.this.intent.setClass(MMReleaseMerchantsModule.this.context, MMChooseLocationActivity.class);
                ((FragmentActivity) MMReleaseMerchantsModule.this.context).startActivityForResult(MMReleaseMerchantsModule.this.intent, DazibaoModule.RESULT_MM_choose_location);
            }
        });
        this.pingzhong.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MMReleaseMerchantsModule.this.currentAction = MMReleaseMerchantsModule.action_pingzhong;
                MMReleaseMerchantsModule.this.intent = new Intent();
                // The current label text is sent to the variety chooser under MM_pingzhong.
                MMReleaseMerchantsModule.this.intent.putExtra("MM_pingzhong", MMReleaseMerchantsModule.this.pingzhong.getText().toString());
                MMReleaseMerchantsModule.this.intent.setClass(MMReleaseMerchantsModule.this.context, MMChooseKindActivity.class);
                ((FragmentActivity) MMReleaseMerchantsModule.this.context).startActivityForResult(MMReleaseMerchantsModule.this.intent, DazibaoModule.RESULT_MM_choose_kind);
            }
        });
    }

    /**
     * Shows the two photo-source buttons plus a cancel button; tapping outside dismisses it, and
     * this module receives the choice.
     */
    private void showActionSheet() {
        ActionSheet.createBuilder(this.context, ((FragmentActivity) this.context).getSupportFragmentManager()).setCancelButtonTitle("Cancel").setOtherButtonTitles(this.currentStr).setCancelableOnTouchOutside(true).setListener(this).show();
    }

    /**
     * Inflates the form layout by resource name through ResourceIndex, adds it to the slide
     * container after showSlidelayout, then looks up every view the other methods use.
     */
    private void initMainLayout() {
        this.mainLayout = (LinearLayout) View.inflate(this.context, ResourceIndex.getResourceId("R.layout.mm_release_booth"), null);
        showSlidelayout();
        this.hasSlideCurrentLayout.addView(this.mainLayout, this.params);
        this.dalratorGridView = (DalratorGridView) findViewById(this.mainLayout, ResourceIndex.getResourceId("R.id.mm_release_booth_imgs"));
        this.boothImgTitle = (TextView) findViewById(this.mainLayout, ResourceIndex.getResourceId("R.id.mm_release_booth_img_title"));
        this.boothImgCount = (TextView) findViewById(this.mainLayout, ResourceIndex.getResourceId("R.id.mm_release_booth_img_count"));
        this.boothNameTitle = (TextView) findViewById(this.mainLayout, ResourceIndex.getResourceId("R.id.mm_release_booth_name"));
        this.boothName = (EditText) findViewById(this.mainLayout, ResourceIndex.getResourceId("R.id.mm_release_booth_name_value"));
        this.boothPhoneTitle = (TextView) findViewById(this.mainLayout, ResourceIndex.getResourceId("R.id.mm_release_booth_phone"));
        this.boothPhone = (EditText) findViewById(this.mainLayout, ResourceIndex.getResourceId("R.id.mm_release_booth_phone_value"));
        this.boothContactTitle = (TextView) findViewById(this.mainLayout, ResourceIndex.getResourceId("R.id.mm_release_booth_contact"));
        this.boothContact = (EditText) findViewById(this.mainLayout, ResourceIndex.getResourceId("R.id.mm_release_booth_contact_value"));
        this.boothAreaTitle = (TextView) findViewById(this.mainLayout, ResourceIndex.getResourceId("R.id.mm_release_booth_area"));
        this.boothArea = (TextView) findViewById(this.mainLayout, ResourceIndex.getResourceId("R.id.mm_release_booth_area_value"));
        this.boothAddressTitle = (TextView) findViewById(this.mainLayout, ResourceIndex.getResourceId("R.id.mm_release_booth_address"));
        this.boothAddress = (EditText) findViewById(this.mainLayout, ResourceIndex.getResourceId("R.id.mm_release_booth_address_value"));
        this.boothPointTitle = (TextView) findViewById(this.mainLayout, ResourceIndex.getResourceId("R.id.mm_release_booth_point"));
        this.boothPoint = (TextView) findViewById(this.mainLayout, ResourceIndex.getResourceId("R.id.mm_release_booth_point_value"));
        this.desc = (EditText) findViewById(this.mainLayout, ResourceIndex.getResourceId("R.id.mm_release_booth_desc"));
        this.pingzhongTitle = (TextView) findViewById(this.mainLayout, ResourceIndex.getResourceId("R.id.mm_release_booth_pinzhong_title"));
        this.pingzhong = (TextView) findViewById(this.mainLayout, ResourceIndex.getResourceId("R.id.mm_release_booth_pinzhong"));
        this.submit = (AyButton) findViewById(this.mainLayout, ResourceIndex.getResourceId("R.id.mm_release_booth_post"));
    }

    private void initUiViewValue() {
        // One LayoutParams object sized from a quarter of the screen width is shared by every
        // title label, so they all get the same width and right-aligned text, forming one column
        // beside the inputs.
        int nameSize = (int) MousekeTools.getRightSize(SpotliveTabBarRootActivity.getScreenWidth() / 4, 0.0f, 0.0f);
        this.nameTitleP = new LinearLayout.LayoutParams(nameSize, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.nameTitleP.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        this.boothImgTitle.setText("门店图片");
        this.boothImgCount.setText("(最多" + this.IMG_count + "张)");
        // The count label is filled in and then hidden, so the limit is only shown through the
        // toast in the grid tap.
        this.boothImgCount.setVisibility(View.GONE);
        this.boothNameTitle.setText("商家名称：");
        this.boothPhoneTitle.setText("联系电话：");
        this.boothContactTitle.setText("联系人：");
        this.boothAreaTitle.setText("归属区域：");
        this.boothAddressTitle.setText("联系地址：");
        this.boothPointTitle.setText("地图描点：");
        this.boothImgTitle.setLayoutParams(this.nameTitleP);
        this.boothNameTitle.setLayoutParams(this.nameTitleP);
        this.boothPhoneTitle.setLayoutParams(this.nameTitleP);
        this.boothContactTitle.setLayoutParams(this.nameTitleP);
        this.boothAreaTitle.setLayoutParams(this.nameTitleP);
        this.boothAddressTitle.setLayoutParams(this.nameTitleP);
        this.boothPointTitle.setLayoutParams(this.nameTitleP);
        this.boothName.setHint("请输入");
        this.boothPhone.setHint("请输入");
        this.boothContact.setHint("请输入");
        this.boothArea.setHint("请选择");
        this.boothAddress.setHint("请输入");
        this.boothPoint.setHint("点击选择");
        this.desc.setHint("请输入商家描述");
        this.pingzhongTitle.setText("经营品种（如实选择）");
        this.pingzhong.setHint("点击选择");
        this.submit.setText("提交");
        // Green normal color with light gray and white as the other states of the submit button.
        this.submit.setSpecialBtn(this.context, Color.rgb(0, 161, 58), ThemeColors.lightGray, ThemeColors.white);
        this.boothImgTitle.setTextSize((float) this.currentTxtSize);
        this.boothImgCount.setTextSize((float) (this.currentTxtSize - 2));
        this.boothNameTitle.setTextSize((float) this.currentTxtSize);
        this.boothPhoneTitle.setTextSize((float) this.currentTxtSize);
        this.boothContactTitle.setTextSize((float) this.currentTxtSize);
        this.boothAreaTitle.setTextSize((float) this.currentTxtSize);
        this.boothAddressTitle.setTextSize((float) this.currentTxtSize);
        this.boothPointTitle.setTextSize((float) this.currentTxtSize);
        this.boothName.setTextSize((float) this.currentTxtSize);
        this.boothPhone.setTextSize((float) this.currentTxtSize);
        this.boothContact.setTextSize((float) this.currentTxtSize);
        this.boothArea.setTextSize((float) this.currentTxtSize);
        this.boothAddress.setTextSize((float) this.currentTxtSize);
        this.boothPoint.setTextSize((float) this.currentTxtSize);
        this.desc.setTextSize((float) this.currentTxtSize);
        this.pingzhongTitle.setTextSize((float) this.currentTxtSize);
        this.pingzhong.setTextSize((float) this.currentTxtSize);
    }

    /**
     * Nothing to do when the sheet closes, whether cancelled or not.
     */
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    /**
     * Starts the camera or the gallery picker with request codes from DazibaoModule; the hosting
     * activity receives the result. A path handed to sendInitImageMessage while currentAction is
     * action_photo is sent on to the cropper.
     */
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        Intent intent;
        switch (index) {
            case 0:
                intent = new Intent();
                intent.setClass(this.context, DalratorCamera.class);
                ((FragmentActivity) this.context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
                return;
            case 1:
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ((FragmentActivity) this.context).startActivityForResult(intent, DazibaoModule.RESULT_LOAD_IMAGE);
                return;
            default:
                return;
        }
    }

    /**
     * Adds a cropped photo path to the shared list and refreshes the grid; the adapter is
     * refreshed only if it has been created.
     */
    public void sendCropImageMessage(String imagePath) {
        super.sendCropImageMessage(imagePath);
        this.imagesUrl.add(imagePath);
        if (this.imageAdapter != null) {
            this.imageAdapter.setImageUrls(this.imagesUrl);
            this.imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Single entry point for all chooser results; despite its parameter name, the string is a path
     * for photos, a JSON object for area and point, and a JSON array for varieties, read according
     * to currentAction.
     */
    public void sendInitImageMessage(String imagePath) {
        super.sendInitImageMessage(imagePath);
        AyLog.d("发布商家", imagePath);
        JSONObject jsonObject;
        switch (this.currentAction) {
            case action_photo:
                editImage(imagePath);
                return;
            case action_area:
                // The province is also kept in cityKeyWord, which becomes the first segment of
                // metaKeywords on submit. For {"province":"P","city":"C"} both the area and the
                // address show "PC"; on a parse error they show whatever was read before the
                // error.
                String province = "";
                String city = "";
                try {
                    jsonObject = new JSONObject(imagePath);
                    if (jsonObject.has("province")) {
                        this.cityKeyWord = jsonObject.getString("province");
                        province = this.cityKeyWord;
                    }
                    if (jsonObject.has("city")) {
                        city = jsonObject.getString("city");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.boothArea.setText(province + city);
                this.boothAddress.setText(province + city);
                return;
            case action_point:
                try {
                    jsonObject = new JSONObject(imagePath);
                    // A missing key keeps the earlier value; the point field then shows "lat,lon",
                    // for example "30.5,114.3".
                    if (jsonObject.has("lon")) {
                        this.lon = jsonObject.getDouble("lon");
                    }
                    if (jsonObject.has("lat")) {
                        this.lat = jsonObject.getDouble("lat");
                    }
                    this.boothPoint.setText(new StringBuilder(String.valueOf(this.lat)).append(",").append(this.lon).toString());
                    return;
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    return;
                }
            case action_pingzhong:
                // For ["a","b"] the label becomes "a，b" and metaKeywords "a;b"; only the label is
                // shown.
                this.pinzhongArrayStr = imagePath;
                this.label = getPinzhongStrWithSpit(lableSpit);
                this.metaKeywords = getPinzhongStrWithSpit(keyWordSpit);
                this.pingzhong.setText(this.label);
                return;
            default:
                return;
        }
    }

    /**
     * Copies the trimmed form values into the fields that getBoothPostMap reads and returns true
     * only if all six required ones are filled. Fields are checked in a fixed order and only the
     * first missing one is reported in a dialog; description and map point are not required. label
     * is re-read from the visible variety text here.
     */
    private boolean checkCompleteBeforeSubmit() {
        boolean hasAllInfo = false;
        AyDialog dialog = new AyDialog(this.context);
        this.contactTelephone = this.boothPhone.getText().toString().trim();
        this.label = this.pingzhong.getText().toString().trim();
        this.province = this.boothArea.getText().toString().trim();
        this.description = this.desc.getText().toString().trim();
        this.firstname = this.boothContact.getText().toString().trim();
        this.name = this.boothName.getText().toString().trim();
        this.streetAddress = this.boothAddress.getText().toString().trim();
        if (this.name.equals("")) {
            dialog.show("温馨提示", "请输入商家名称");
        } else if (this.contactTelephone.equals("")) {
            dialog.show("温馨提示", "请输入联系电话");
        } else if (this.firstname.equals("")) {
            dialog.show("温馨提示", "请输入联系人");
        } else if (this.province.equals("")) {
            dialog.show("温馨提示", "请输入归属区域");
        } else if (this.streetAddress.equals("")) {
            dialog.show("温馨提示", "请输入联系地址");
        } else if (this.label.equals("")) {
            dialog.show("温馨提示", "请选择经营品种");
        } else {
            hasAllInfo = true;
        }
        return hasAllInfo;
    }

    private void releaseBooth() {
        // Photos go with the booth request when there is no existing merchant, or when it exists
        // but has no first image; otherwise files are null and the photo goes through
        // modifyMerchantsPicture. The body is built by getBoothPostMap here, before the request
        // starts.
        UploadFilesAndMapTask task = new UploadFilesAndMapTask(this.context, currentMerchants != null ? currentMerchants.getFirstImg() == null ? UploadFile.getUploadFiles(this.imagesUrl) : null : UploadFile.getUploadFiles(this.imagesUrl), getBoothPostMap());
        task.setTag(this.taskTag);
        task.setCurrentUrl(ServerConfig.cloudAddBoothUrl);
        task.setResponseListener(new BaseTask.ResponseListener() {
            public void onSuccess(String resultData) {
                // This counter is shared with modifyMerchantsPicture. The success dialog shows
                // only when it reaches 2, which means both the booth request and the
                // picture step have finished, in either order.
                try {
                    JSONObject jsonObj = new JSONObject(resultData);
                    // err 0 is success; the returned id is added to boothJson and the body is
                    // cached under miaomu_merchants_info, which updateMyMerchantsLocation later
                    // reuses. When a category already exists only the dialog check runs, otherwise
                    // a category is created for the new id.
                    if (jsonObj.has("err") && jsonObj.getInt("err") == 0) {
                        MMReleaseMerchantsModule.this.count_ReleaseBooth_Add_ModifyPic = MMReleaseMerchantsModule.this.count_ReleaseBooth_Add_ModifyPic + 1;
                        long merchantsId = jsonObj.getLong("id");
                        MMReleaseMerchantsModule.this.boothJson.put("id", merchantsId);
                        MMReleaseMerchantsModule.saveMyMerchantsInfo(MMReleaseMerchantsModule.this.context, MMReleaseMerchantsModule.this.boothJson.toString());
                        if (MMReleaseMerchantsModule.this.hasReleaseCategory) {
                            if (MMReleaseMerchantsModule.this.count_ReleaseBooth_Add_ModifyPic == 2) {
                                new AyDialog(MMReleaseMerchantsModule.this.context).show("温馨提示", "提交成功");
                                return;
                            }
                            return;
                        }
                        MMReleaseMerchantsModule.this.releaseCategory(merchantsId);
                    } else {
                        // A missing or non-zero err goes through the same failure dialog, which
                        // closes the screen once it is dismissed.
                        onFailed(resultData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onFailed(String msg) {
                AyDialog dialog = new AyDialog(MMReleaseMerchantsModule.this.context);
                dialog.setListener(new AyDialog.AyDialogListener() {
                    public void afterClick() {
                        ActivityStack.popAndFinish();
                    }
                });
                dialog.show("温馨提示", "提交失败");
            }
        });
        task.executeFirst();
    }

    /**
     * Replaces the merchant's first image with the new photo. With no new photo, no existing
     * merchant, or no first image there is nothing to replace, so it counts as done at once; in
     * that case the counter reaches 1 before the booth response arrives.
     */
    private void modifyMerchantsPicture() {
        if (this.imagesUrl.size() == 0 || this.currentMerchants == null) {
            this.count_ReleaseBooth_Add_ModifyPic++;
            return;
        }
        MerchantsImage img = this.currentMerchants.getFirstImg();
        if (img == null) {
            this.count_ReleaseBooth_Add_ModifyPic++;
            return;
        }
        UploadFilesAndMapTask updatePicTask = new UploadFilesAndMapTask(this.context, UploadFile.getUploadFiles(this.imagesUrl), getModifyPicPostMap(img));
        updatePicTask.setTag(this.taskTag);
        updatePicTask.setCurrentUrl(ServerConfig.cloudUpdateMediaUrl);
        updatePicTask.setResponseListener(new BaseTask.ResponseListener() {
            public void onSuccess(String resultData) {
                // Success and failure both add one so the counter can still reach 2; whichever of
                // the two steps finishes second shows the dialog.
                MMReleaseMerchantsModule.this.count_ReleaseBooth_Add_ModifyPic = MMReleaseMerchantsModule.this.count_ReleaseBooth_Add_ModifyPic + 1;
                if (MMReleaseMerchantsModule.this.count_ReleaseBooth_Add_ModifyPic == 2) {
                    new AyDialog(MMReleaseMerchantsModule.this.context).show("温馨提示", "提交成功");
                }
            }

            public void onFailed(String msg) {
                MMReleaseMerchantsModule.this.count_ReleaseBooth_Add_ModifyPic = MMReleaseMerchantsModule.this.count_ReleaseBooth_Add_ModifyPic + 1;
                if (MMReleaseMerchantsModule.this.count_ReleaseBooth_Add_ModifyPic == 2) {
                    new AyDialog(MMReleaseMerchantsModule.this.context).show("温馨提示", "修改失败");
                }
            }
        });
        updatePicTask.executeFirst();
    }

    /**
     * Creates a category for a newly saved merchant, named from the current name field plus a
     * fixed suffix; description and metaKeywords are sent as fixed literal strings.
     */
    private void releaseCategory(long merchantsId) {
        UploadFilesAndMapTask task = new UploadFilesAndMapTask(this.context, null, getCategoryPostMap(merchantsId));
        task.setTag(this.taskTag);
        task.setCurrentUrl(ServerConfig.cloudAddCategoryUrl);
        task.setResponseListener(new BaseTask.ResponseListener() {
            public void onSuccess(String resultData) {
                try {
                    JSONObject jsonObj = new JSONObject(resultData);
                    // The success dialog appears only if the counter already reached 2 by the time
                    // this answer comes back.
                    if (jsonObj.has("err") && jsonObj.getInt("err") == 0 && MMReleaseMerchantsModule.this.count_ReleaseBooth_Add_ModifyPic == 2) {
                        new AyDialog(MMReleaseMerchantsModule.this.context).show("温馨提示", "提交成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onFailed(String msg) {
                AyDialog dialog = new AyDialog(MMReleaseMerchantsModule.this.context);
                dialog.setListener(new AyDialog.AyDialogListener() {
                    public void afterClick() {
                        ActivityStack.popAndFinish();
                    }
                });
                dialog.show("温馨提示", "提交失败");
            }
        });
        task.executeFirst();
    }

    /**
     * Fetches the merchant's booth list and caches the raw response under
     * miaomu_merchants_info_all, the key that getBoothInfoAndInit reads next time. Only the first
     * element's "object" field is parsed as the merchant, and only then are categories loaded,
     * with the same dialog setting.
     */
    private void getAllBooth(boolean hideDialog) {
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(this.context);
        task.setTag(this.taskTag);
        task.setRequestUrl(ServerConfig.cloudBoothAssetUrl, null);
        final boolean hideCategoryDialog = hideDialog;
        task.hideDialog(hideDialog);
        final Context context = this.context;
        task.setResponseListener(new BaseTask.ResponseListener() {
            public void onSuccess(String resultData) {
                MMReleaseMerchantsModule.saveBoothInfo(context, resultData);
                try {
                    JSONArray boothArray = new JSONArray(resultData);
                    if (boothArray.length() > 0) {
                        JSONObject boothJson = boothArray.optJSONObject(0);
                        if (boothJson.has("object")) {
                            JSONObject merchantsJson = new JSONObject(boothJson.getString("object"));
                            MMReleaseMerchantsModule.this.currentMerchants = Merchants.getMerchants(merchantsJson);
                            MMReleaseMerchantsModule.this.getMcategory(hideCategoryDialog);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onFailed(String msg) {
            }
        });
        task.executeFirst();
    }

    /**
     * Records whether a category exists, then refills the form from currentMerchants and shows
     * only its first image in the grid. A failed request leaves hasReleaseCategory as it was.
     */
    private void getMcategory(boolean hideDialog) {
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(this.context);
        task.setRequestUrl(ServerConfig.cloudCategoryAssetUrl, null);
        task.hideDialog(hideDialog);
        task.setTag(this.taskTag);
        task.setResponseListener(new BaseTask.ResponseListener() {
            public void onSuccess(String resultData) {
                try {
                    JSONArray categoryArray = new JSONArray(resultData);
                    if (categoryArray.length() > 0) {
                        MMReleaseMerchantsModule.this.hasReleaseCategory = true;
                    } else {
                        MMReleaseMerchantsModule.this.hasReleaseCategory = false;
                    }
                    if (MMReleaseMerchantsModule.this.currentMerchants != null) {
                        MMReleaseMerchantsModule.this.updateUiWithBooth(MMReleaseMerchantsModule.this.currentMerchants);
                        List<MerchantsImage> firstImgList = MMReleaseMerchantsModule.this.currentMerchants.getImages();
                        if (firstImgList.size() > 0) {
                            List<MerchantsImage> firstImgList2 = new ArrayList();
                            firstImgList2.add(firstImgList.get(0));
                            MMReleaseMerchantsModule.this.imageAdapter.setImageList(firstImgList2);
                            MMReleaseMerchantsModule.this.imageAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onFailed(String msg) {
            }
        });
        task.executeFirst();
    }

    /**
     * Expects metaKeywords as the city keyword followed by the varieties. For "P;a;b": cityKeyWord
     * "P", metaKeywords "a;b", label "a，b"; with a single segment both stay empty.
     */
    private void updateUiWithBooth(Merchants merchants) {
        if (merchants != null) {
            this.boothName.setText(merchants.getName());
            this.desc.setText(merchants.getDescription());
            String[] metaKeywords = merchants.getMetaKeywords().split(keyWordSpit);
            int len = metaKeywords.length;
            StringBuffer metaKeywordsSb = new StringBuffer();
            StringBuffer labelSb = new StringBuffer();
            for (int i = 0; i < len; i++) {
                String keyword = metaKeywords[i];
                if (i == 0) {
                    this.cityKeyWord = keyword;
                }
                if (i == 1) {
                    labelSb.append(keyword);
                    metaKeywordsSb.append(keyword);
                } else if (i > 1) {
                    labelSb.append(lableSpit + keyword);
                    metaKeywordsSb.append(keyWordSpit + keyword);
                }
            }
            this.metaKeywords = metaKeywordsSb.toString();
            String label = labelSb.toString();
            if (TextUtils.isEmpty(label)) {
                label = "";
            }
            this.pingzhong.setText(label);
            MerchantsAddress firstAddress = merchants.getFirstAddress();
            if (firstAddress != null) {
                this.boothPhone.setText(firstAddress.contactTelephone);
                this.boothContact.setText(firstAddress.firstname);
                this.boothArea.setText(firstAddress.province);
                this.boothAddress.setText(firstAddress.streetAddress);
                // A coordinate that does not parse keeps its earlier value; latitude may update
                // even if longitude then fails.
                try {
                    this.lat = Double.parseDouble(firstAddress.latitude);
                    this.lon = Double.parseDouble(firstAddress.longitude);
                } catch (Exception e) {
                }
                this.boothPoint.setText(new StringBuilder(String.valueOf(this.lat)).append(",").append(this.lon).toString());
            }
        }
    }

    /**
     * Fills the form from the cached booth list without a network call and returns true only when
     * a merchant was parsed. An empty or non-array cache makes the JSONArray constructor throw, so
     * the result is false. It uses imageAdapter, so it runs after setGridViewFunction.
     */
    private boolean getBoothInfoAndInit() {
        PreferenceUtil.init(this.context);
        boolean hasBooth = false;
        String merchantsInfoStr = PreferenceUtil.getString("miaomu_merchants_info_all", "");
        try {
            JSONArray infoJsonArray = new JSONArray(merchantsInfoStr);
            if (infoJsonArray.length() > 0) {
                JSONObject jsonObject = infoJsonArray.getJSONObject(0);
                if (jsonObject.has("object")) {
                    Merchants merchants = Merchants.getMerchants(new JSONObject(jsonObject.getString("object")));
                    if (merchants != null) {
                        this.currentMerchants = merchants;
                        List<MerchantsImage> firstImgList = merchants.getImages();
                        if (firstImgList.size() > 0) {
                            List<MerchantsImage> firstImgList2 = new ArrayList();
                            firstImgList2.add(firstImgList.get(0));
                            this.imageAdapter.setImageList(firstImgList2);
                            this.imageAdapter.notifyDataSetChanged();
                        }
                        updateUiWithBooth(merchants);
                        hasBooth = true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hasBooth;
    }

    /**
     * Builds the booth request body in boothJson. metaKeywords is sent as city keyword, separator,
     * varieties only when cityKeyWord is set and the varieties are non-empty, for example "P" and
     * "a;b" give "P;a;b"; otherwise it is empty. The id is added only for an existing merchant,
     * and streetAddress2 records the source screen and app version.
     */
    private Map<String, String> getBoothPostMap() {
        Map<String, String> postMap = new HashMap();
        String requestData = null;
        if (this.boothJson == null) {
            this.boothJson = new JSONObject();
        }
        try {
            this.boothJson.put("priority", MousekeTools.getCustomPriority());
            this.boothJson.put("city", "");
            this.boothJson.put("lastname", "");
            this.boothJson.put("contactTelephone", this.contactTelephone);
            this.boothJson.put("label", this.label);
            this.boothJson.put("province", this.province);
            String metaKeywords = "";
            if (!(this.cityKeyWord == null || this.metaKeywords.equals(""))) {
                metaKeywords = this.cityKeyWord + keyWordSpit + this.metaKeywords;
            }
            this.boothJson.put("metaKeywords", metaKeywords);
            this.boothJson.put("description", this.description);
            // With no chosen point, the last known GPS location is used; if it cannot be parsed,
            // both coordinates may stay 0.
            if (this.lon - 0.0d == 0.0d && this.lat - 0.0d == 0.0d) {
                GpsLocation gpsLocation = SpotLiveEngine.instance.readLastKnownLocation();
                try {
                    this.lon = Double.parseDouble(gpsLocation.getLongitude());
                    this.lat = Double.parseDouble(gpsLocation.getLatitude());
                } catch (Exception e) {
                }
            }
            this.boothJson.put("longitude", this.lon);
            this.boothJson.put("latitude", this.lat);
            this.boothJson.put("firstname", this.firstname);
            if (this.currentMerchants != null) {
                this.boothJson.put("id", this.currentMerchants.getId());
            }
            this.boothJson.put("name", this.name);
            this.boothJson.put("streetAddress", this.streetAddress);
            this.boothJson.put("streetAddress2", "个人中心-安卓" + ServerConfig.appVersion);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        requestData = this.boothJson.toString();
        AyLog.d("AuditTask", "提交的json-->" + requestData);
        postMap.put("requestData", requestData);
        return postMap;
    }

    /**
     * Body for the category request; "booth" carries the merchant id returned by the booth
     * request.
     */
    private Map<String, String> getCategoryPostMap(long merchantsId) {
        Map<String, String> postMap = new HashMap();
        String requestData = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("booth", merchantsId);
            jsonObject.put("name", this.boothName.getText().toString() + "的分类");
            jsonObject.put("description", "description");
            jsonObject.put("metaKeywords", "metaKeywords");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestData = jsonObject.toString();
        AyLog.d("AuditTask", "提交的json-->" + requestData);
        postMap.put("requestData", requestData);
        return postMap;
    }

    /**
     * "sid" is the id of the existing image being replaced, with its merchant's name and sort
     * order 0.
     */
    private Map<String, String> getModifyPicPostMap(MerchantsImage image) {
        Map<String, String> postMap = new HashMap();
        String requestData = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sid", image.id);
            jsonObject.put("name", this.currentMerchants.getName());
            jsonObject.put("sortOrder", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestData = jsonObject.toString();
        AyLog.d("AuditTask", "提交的json-->" + requestData);
        postMap.put("requestData", requestData);
        return postMap;
    }

    /**
     * Sends the picked path to the crop screen under before_crop_image, using a request code from
     * DazibaoModule.
     */
    private void editImage(String imagePath) {
        Intent intent = new Intent(this.context, CropImageActivity.class);
        intent.putExtra("before_crop_image", imagePath);
        ((FragmentActivity) this.context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
    }

    /**
     * Stores one merchant's request body under miaomu_merchants_info; saveBoothInfo below stores
     * the raw booth list under a separate key.
     */
    public static void saveMyMerchantsInfo(Context context, String merchantsInfo) {
        PreferenceUtil.init(context);
        PreferenceUtil.commitString("miaomu_merchants_info", merchantsInfo);
    }

    private static void saveBoothInfo(Context context, String merchantsInfo) {
        PreferenceUtil.init(context);
        PreferenceUtil.commitString("miaomu_merchants_info_all", merchantsInfo);
    }

    /**
     * Returns an empty string when nothing has been stored.
     */
    public static String getMyMerchantsInfo(Context context) {
        PreferenceUtil.init(context);
        return PreferenceUtil.getString("miaomu_merchants_info", "");
    }

    /**
     * Empties both cached strings, so the next form open and the next location update both go back
     * to the server.
     */
    public static void clearMMMerchantsInfo(Context context) {
        PreferenceUtil.init(context);
        PreferenceUtil.commitString("miaomu_merchants_info", "");
        PreferenceUtil.commitString("miaomu_merchants_info_all", "");
    }

    /**
     * Pushes new coordinates for the current merchant, but only in the miaomu app and only when
     * logged in. With a cached request body it posts that body with the new coordinates; otherwise
     * it first fetches the booth list and builds the body from the server data.
     */
    public static void updateMyMerchantsLocation(final Context context, final double lon, final double lat) {
        if (CurrentApp.currentAppIsMiaomu() && DalratorLoginAdapter.hasLogin()) {
            String merchantsJsonStr = getMyMerchantsInfo(context);
            if (merchantsJsonStr == null || merchantsJsonStr.equals("")) {
                Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
                task.setRequestUrl(ServerConfig.cloudBoothAssetUrl, null);
                // No module taskTag exists in this static context, so the current time in
                // milliseconds is used as the tag.
                task.setTag("" + System.currentTimeMillis());
                task.hideDialog(true);
                task.setResponseListener(new BaseTask.ResponseListener() {
                    public void onSuccess(String resultData) {
                        MMReleaseMerchantsModule.saveBoothInfo(context, resultData);
                        try {
                            JSONArray boothArray = new JSONArray(resultData);
                            if (boothArray.length() > 0) {
                                JSONObject boothJson = boothArray.optJSONObject(0);
                                if (boothJson.has("object")) {
                                    JSONObject merchantsJson = new JSONObject(boothJson.getString("object"));
                                    Merchants currentMerchants = Merchants.getMerchants(merchantsJson);
                                    if (currentMerchants != null) {
                                        String name = currentMerchants.getName();
                                        String streetAddress = "";
                                        String firstname = "";
                                        String contactTelephone = "";
                                        String label;
                                        String province = "";
                                        String metaKeywords;
                                        String cityKeyWord = null;
                                        String description = currentMerchants.getDescription();
                                        // Same split as updateUiWithBooth: the first segment is
                                        // the city keyword, the rest are varieties joined again
                                        // for label and metaKeywords.
                                        String[] metaKeywordsArray = currentMerchants.getMetaKeywords().split(MMReleaseMerchantsModule.keyWordSpit);
                                        int len = metaKeywordsArray.length;
                                        StringBuffer metaKeywordsSb = new StringBuffer();
                                        StringBuffer labelSb = new StringBuffer();
                                        for (int i = 0; i < len; i++) {
                                            String keyword = metaKeywordsArray[i];
                                            if (i == 0) {
                                                cityKeyWord = keyword;
                                            }
                                            if (i == 1) {
                                                labelSb.append(keyword);
                                                metaKeywordsSb.append(keyword);
                                            } else if (i > 1) {
                                                labelSb.append(MMReleaseMerchantsModule.lableSpit + keyword);
                                                metaKeywordsSb.append(MMReleaseMerchantsModule.keyWordSpit + keyword);
                                            }
                                        }
                                        label = labelSb.toString();
                                        metaKeywords = metaKeywordsSb.toString();
                                        if (TextUtils.isEmpty(label)) {
                                            label = "";
                                        }
                                        MerchantsAddress address = currentMerchants.getFirstAddress();
                                        if (address != null) {
                                            contactTelephone = address.contactTelephone;
                                            firstname = address.firstname;
                                            province = address.province;
                                            streetAddress = address.streetAddress;
                                        }
                                        JSONObject updateJson = new JSONObject();
                                        try {
                                            // Unlike getBoothPostMap, the merchant's existing
                                            // priority is kept, and streetAddress2 marks the
                                            // startup source with the app version.
                                            updateJson.put("priority", currentMerchants.getPriority());
                                            updateJson.put("city", "");
                                            updateJson.put("lastname", "");
                                            updateJson.put("contactTelephone", contactTelephone);
                                            updateJson.put("label", label);
                                            updateJson.put("province", province);
                                            String keyword = cityKeyWord != null && !metaKeywords.equals("") ? cityKeyWord + MMReleaseMerchantsModule.keyWordSpit + metaKeywords : "";
                                            updateJson.put("metaKeywords", keyword);
                                            updateJson.put("description", description);
                                            updateJson.put("longitude", lon);
                                            updateJson.put("latitude", lat);
                                            updateJson.put("firstname", firstname);
                                            updateJson.put("id", currentMerchants.getId());
                                            updateJson.put("name", name);
                                            updateJson.put("streetAddress", streetAddress);
                                            updateJson.put("streetAddress2", "启动-安卓" + ServerConfig.appVersion);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        String resultStr = updateJson.toString();
                                        // The body is cached before posting, so a later call
                                        // reuses it and skips the fetch.
                                        MMReleaseMerchantsModule.saveMyMerchantsInfo(context, resultStr);
                                        MMReleaseMerchantsModule.updateBooth(context, lon, lat, resultStr);
                                    }
                                }
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }

                    public void onFailed(String msg) {
                    }
                });
                task.executeLast();
                return;
            }
            updateBooth(context, lon, lat, merchantsJsonStr);
        }
    }

    /**
     * Overwrites the coordinates in the given body and posts it to the same URL as releaseBooth,
     * with no dialog. If the body is not valid JSON, requestData is null. On success the posted
     * JSON replaces the cached copy.
     */
    private static void updateBooth(Context context, double lon, double lat, String resultStr) {
        Map<String, String> postMap = new HashMap();
        String post_merchantsJsonStr = null;
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            jsonObject.put("longitude", lon);
            jsonObject.put("latitude", lat);
            post_merchantsJsonStr = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postMap.put("requestData", post_merchantsJsonStr);
        UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, null, postMap);
        task.setCurrentUrl(ServerConfig.cloudAddBoothUrl);
        task.hideDialog(true);
        task.setTag("" + System.currentTimeMillis());
        final String postedJson = post_merchantsJsonStr;
        task.setResponseListener(new BaseTask.ResponseListener() {
            public void onSuccess(String resultData) {
                MMReleaseMerchantsModule.saveMyMerchantsInfo(context, postedJson);
            }

            public void onFailed(String msg) {
            }
        });
        task.executeFirst();
    }

    /**
     * Joins the chooser's JSON array with the given separator; returns "" when no array was
     * received or parsing fails, because the return inside the try is then skipped.
     */
    private String getPinzhongStrWithSpit(String spitStr) {
        if (this.pinzhongArrayStr != null) {
            try {
                JSONArray pinzhongArray = new JSONArray(this.pinzhongArrayStr);
                int len = pinzhongArray.length();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < len; i++) {
                    if (i == 0) {
                        sb.append(pinzhongArray.getString(i));
                    } else {
                        sb.append(spitStr + pinzhongArray.getString(i));
                    }
                }
                return sb.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
