/*
 * Builds and runs a form screen for publishing a new product under the user's merchant booth, or
 * for editing the existing product held in the static editProduct. setAndStart wires everything in
 * order: it loads the merchant (cached, then refreshed from the server), inflates and labels the
 * form, attaches pickers, starts a one-shot location lookup and fills in the fields when editing.
 * The pickers share action_current, which tells the action-sheet and image callbacks whether a
 * result is a photo source, a unit or a category. Submitting validates the required fields, then
 * sends an optional image update and the product post. A shared counter decides which of the two
 * completions shows the result dialog.
 */
package com.dalrator.sdk.ui.module.zhaohuoer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsPricing;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseBoothModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.module.miaomu.MMChooseImgAdapter;
import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoAttr;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoAttribute;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.stage.lazyboss.LazyBossChooseKindActivity;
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

public class M_JobSearchReleaseProduct extends SpotliveModule implements ActionSheet.ActionSheetListener {

    /**
     * Product being edited, assigned from outside this class before the screen starts. Null means
     * a new product, which changes the button and success texts and which requests are sent. It is
     * cleared in ayRecycle.
     */
    public static MerchantsProduct editProduct;

    private EditText goodsName;

    private EditText goodsCurrentPrice;
    private EditText goodsBrand;
    private EditText goodsNum;
    private EditText goodsKind;
    private EditText desc;
    private EditText goodsDanwei;
    private TextView goodsNameTitle;
    private TextView goodsCurrentPriceTitle;
    private TextView goodsBrandTitle;
    private TextView goodsNumTitle;
    private TextView goodsDanweiTitle;
    private TextView goodsKindTitle;
    
    private TextView imgTitle;
    private TextView imgCount;
    private DalratorGridView dalratorGridView;
    private AyButton submit;
    private LinearLayout mainLayout;

    private final static int action_takePhoto = 1;
    private final static int action_danwei = 2;
    private final static int action_kind = 3;
    /**
     * Tells which picker is open. It is set just before an action sheet or picker activity is
     * launched, and onOtherButtonClick, sendInitImageMessage and initCurrentStr read it to
     * interpret the result.
     */
    private int action_current = action_takePhoto;

    private MMChooseImgAdapter imageAdapter;
    /**
     * Maximum number of product images. It is passed to the grid adapter as its maximum and
     * checked by the grid click handler before a new pick is offered.
     */
    private int IMG_count = 1;
    /**
     * Titles of the action sheet now shown. A tapped index refers to this array as it was built
     * when the sheet opened.
     */
    private String[] currentStr = new String[] { "拍照", "从相册中获取" };
    /**
     * Grid spacing and padding in pixels: one hundredth of the screen width, so a 1080 px wide
     * screen gives 10.
     */
    private int space = 0;

    /**
     * Merchant booth the product is posted under. submit refuses to send while it is null, and its
     * id and first address feed the request.
     */
    private Merchants currentMerchants;

    public M_JobSearchReleaseProduct(Context context) {
	super(context);
	space = SpotliveTabBarRootActivity.getScreenWidth() / 100;
    }

    @Override
    public void ayRecycle() {
	super.ayRecycle();
	editProduct = null;
    }

    @Override
    public void loginSuccess() {
	// After a login finishes, merchant loading runs here, because setAndStart skipped it while
	// login was required.
	init();
    }

    @Override
    public void updateList() {
	super.updateList();
	// The form has no list data, so the empty-state layout is hidden after every base refresh.
	hideNodataLayout();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
	// The index refers to currentStr as built by initCurrentStr when the sheet was shown. For
	// photos, 0 opens the in-app camera and 1 opens the system gallery; for units and categories,
	// the chosen title is written straight into the field.
	switch (action_current) {
	case action_takePhoto:
	    switch (index) {
	    case 0:
		Intent intent = new Intent();
		intent.setClass(context, DalratorCamera.class);
		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
		break;
	    case 1:
		Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		((FragmentActivity) context).startActivityForResult(galleryIntent, DazibaoModule.RESULT_LOAD_IMAGE);
		break;
	    }
	    break;
	case action_danwei:
	    goodsDanwei.setText(currentStr[index]);
	    break;
	case action_kind:
	    goodsKind.setText(currentStr[index]);
	    break;

	}
    }

    @Override
    public void spotliveOnResume() {
	super.spotliveOnResume();
	// Checked on every resume, so the login overlay follows a login state that changed while the
	// screen was away.
	boolean hasLogin = DalratorLoginAdapter.hasLogin();
	if (!hasLogin)
	    showLoginUi();
	else
	    hideLoginUi();
    }

    @Override
    public void sendCropImageMessage(String data) {
	super.sendCropImageMessage(data);
	// Each cropped image path is appended to the list shared with the grid adapter; that list is
	// later turned into upload files at submit.
	imagesUrl.add(data);
	if (null != imageAdapter) {
	    imageAdapter.setImageUrls(imagesUrl);
	    imageAdapter.notifyDataSetChanged();
	}
    }

    @Override
    public void sendInitImageMessage(String data) {
	super.sendInitImageMessage(data);
	// For photos, the picked image goes to the cropper first. For categories, the text is
	// normalised: "Food - Fruit" loses its spaces to become "Food-Fruit", then "Food|Fruit", the
	// form that getAttrSetArray splits on.
	switch (action_current) {
	case action_takePhoto:
	    editImage(data);
	    break;
	case action_danwei:
	    break;
	case action_kind:
	    goodsKind.setText(data.replace(" ", "").replace("-", spit_kind));
	    break;
	}
    }

    /**
     * Separator between the top-level category and the sub category in the category field. It is
     * escaped with a backslash when used as a regular expression in getAttrSetArray.
     */
    private final static String spit_kind = "|";

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
	transaction = ayTransaction;
	// When login is required, the login UI is shown and merchant loading waits for loginSuccess.
	if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
	    showLoginUi();
	    UserInfoModule.isLogining = true;
	} else {
	    init();
	}
	item = MousekeTools.getItemWithTransaction(ayTransaction);
	if (null != item)
	    setTitle(item.getTitle());
	// Order matters here: the layout must exist before setViewFunction attaches listeners and
	// before initCurrentProduct fills the fields and the image adapter.
	initMainLayout();
	setViewFunction();
	getCityInfo();
	initCurrentProduct();
    }
    
    private void init() {
	// A cached booth gives a merchant at once; the server fetch still runs to refresh it.
	currentMerchants = LazyBossReleaseBoothModule.getBoothInfo(context);
	if (null == currentMerchants) {
	    getAllBoothAndInitMerchants(false);
	} else {
	    getAllBoothAndInitMerchants(true);
	}
    }
    
    private void initCurrentProduct() {
	// Fields are filled in only in edit mode. Only the first product image is shown, which matches
	// the one-image limit.
	if (null != editProduct) {
	    goodsName.setText(editProduct.getName());
	    List<MerchantsImage> productImgs = editProduct.getProductImgs();
	    if (productImgs.size() > 0) {
		List<MerchantsImage> imgs = new ArrayList<MerchantsImage>();
		imgs.add(productImgs.get(0));
		imageAdapter.setImageList(imgs);
		imageAdapter.notifyDataSetChanged();
	    }
	    String currentPrice = String.valueOf(editProduct.getSellPrice());
	    goodsCurrentPrice.setText(currentPrice);
	    int quantity = editProduct.getInventory().getDefaultInventory().quantity;
	    goodsNum.setText(String.valueOf(quantity));
	    desc.setText(editProduct.getDescription());
	    String registry_CLASSIFY_value = editProduct.registry_CLASSIFY_value;

	    goodsKind.setText(registry_CLASSIFY_value);
	    goodsBrand.setText(editProduct.getBrand());
	    String currentUnit = "";
	    try {
		currentUnit = editProduct.getInventory().getDefaultInventory().quantityUnit;
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    // The unit may come back as the literal text "null", which is shown as empty instead. If
	    // reading the inventory throws, the unit stays empty.
	    currentUnit = currentUnit.equals("null") ? "" : currentUnit;
	    goodsDanwei.setText(currentUnit);
	}
    }
    
    private LinearLayout.LayoutParams nameTitleP;

    private void initMainLayout() {
	// Label width is a fifth of the screen (216 px on a 1080 px screen) before
	// MousekeTools.getRightSize adjusts it. All the label titles share this one params object.
	int showTitleWidth = SpotliveTabBarRootActivity.getScreenWidth()/5;
	showTitleWidth = (int) MousekeTools.getRightSize(showTitleWidth, 0, 0);
	nameTitleP = new LinearLayout.LayoutParams(showTitleWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
	nameTitleP.gravity = Gravity.CENTER;

	mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.lazy_boss_release_product"), null);
	showSlidelayout();
	hasSlideCurrentLayout.addView(mainLayout, params);
	dalratorGridView = (DalratorGridView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_imgs"));
	imgTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_img_title"));
	imgCount = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_img_count"));
	imgTitle.setText("商品图片");
	imgCount.setText("(仅限" + IMG_count + "张)");
	imgCount.setVisibility(View.GONE);
	goodsNameTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_name"));
	goodsName = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_name_value"));
	goodsNameTitle.setLayoutParams(nameTitleP);
	goodsNameTitle.setText("商品名:");
	goodsName.setHint("请输入");

	goodsCurrentPriceTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_price_name"));
	goodsCurrentPrice = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_price"));
	goodsCurrentPriceTitle.setLayoutParams(nameTitleP);
	goodsCurrentPriceTitle.setText("销售价:");
	goodsCurrentPrice.setHint("请输入");

	// The old price, stock, unit and packing sections of the inflated layout are hidden. The stock
	// and unit fields are still read by getPostMap.
	mainLayout.findViewById(ResourceIndex.getResourceId("R.id.lb_release_good_old_price_layout")).setVisibility(View.GONE);

	goodsBrandTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_old_good_price_name"));
	goodsBrand = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_old_price"));
	goodsBrandTitle.setLayoutParams(nameTitleP);
	goodsBrandTitle.setText("品牌:");
	goodsBrand.setHint("请输入");

	mainLayout.findViewById(ResourceIndex.getResourceId("R.id.lb_release_good_num_layout")).setVisibility(View.GONE);

	goodsNumTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_num_name"));
	goodsNum = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_num"));
	goodsNumTitle.setLayoutParams(nameTitleP);
	goodsNumTitle.setText("库存:");
	goodsNum.setHint("长期充足可不填写");

	mainLayout.findViewById(ResourceIndex.getResourceId("R.id.lb_release_good_danwei_layout")).setVisibility(View.GONE);

	goodsDanweiTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_danwei_name"));
	goodsDanwei = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_danwei"));
	goodsDanweiTitle.setLayoutParams(nameTitleP);
	goodsDanweiTitle.setText("规格:");
	goodsDanwei.setHint("请选择");
	// Not focusable, so a tap runs the click listener and opens the picker instead of the
	// keyboard.
	goodsDanwei.setFocusable(false);

	goodsKindTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_kind_name"));
	goodsKind = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_kind"));
	goodsKindTitle.setLayoutParams(nameTitleP);
	goodsKindTitle.setText("归类:");
	goodsKind.setHint("请选择");
	goodsKind.setFocusable(false);

	mainLayout.findViewById(ResourceIndex.getResourceId("R.id.lb_release_dabao_mainlayout")).setVisibility(View.GONE);

	desc = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_desc"));
	desc.setHint("请输入商品描述");

	submit = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_post"));
	submit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.cornflowerBlue, ThemeColors.lightGray, ThemeColors.white);
	submit.setText(getSubmitBtnMsg());
	submit.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Validation shows its own message when a check fails, so only a passing form goes on to
		// submit.
		if (AvoidDoubleClick.clickAble()) {
		    if (checkEditInfoSuccess()) {
			submit();
		    }
		}
	    }

	});
    }

    private String getSubmitBtnMsg() {
	return null == editProduct ? "发布" : "修改";
    }

    private String getReleaseSuccessMsg() {
	return null == editProduct ? "发布成功" : "修改成功";
    }

    /**
     * Checks name, price, category and description in that order and shows a message for the first
     * one that is blank after trimming. Brand, stock and unit are optional. Returns true only when
     * all four are filled.
     */
    private boolean checkEditInfoSuccess() {
	if ("".equals(goodsName.getText().toString().trim()))
	    AyDialog.showSimpleMsgOnlyOk(context, "请输入商品名");
	else if ("".equals(goodsCurrentPrice.getText().toString().trim()))
	    AyDialog.showSimpleMsgOnlyOk(context, "请输入销售价");
	else if ("".equals(goodsKind.getText().toString().trim()))
	    AyDialog.showSimpleMsgOnlyOk(context, "请选择商品归类");
	else if ("".equals(desc.getText().toString().trim()))
	    AyDialog.showSimpleMsgOnlyOk(context, "请选择商品描述");
	else
	    return true;
	return false;
    }

    private double lat = 0;
    private double lon = 0;
    private String city = "";
    private String province = "";
    private String district = "";

    /**
     * One-shot location lookup started at setup; its results land in the fields above and are read
     * at submit. On failure they keep 0 and empty names, and getPostMap replaces only the names
     * with fixed defaults.
     */
    private void getCityInfo() {
	locationManager = new MapLocationManager(context);
	locationManager.startAndRunOneTime(new MapLocationManager.PositioningListener() {

	    @Override
	    public void onPositionSuccess(AMapLocation location) {
		city = location.getCity();
		province = location.getProvince();
		lat = location.getLatitude();
		lon = location.getLongitude();
		district = location.getDistrict();
	    }

	    @Override
	    public void onPositionFailed() {
	    }

	});
    }

    private MapLocationManager locationManager;

    private void editImage(String data) {
	Intent intent = new Intent(context, CropImageActivity.class);
	// The crop screen gets the original path under before_crop_image, and the request code
	// identifies its result.
	intent.putExtra("before_crop_image", data);
	((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
    }

    private List<String> imagesUrl = new ArrayList<String>();

    private void setViewFunction() {
	setGridViewFunction();

	// Unit picking uses an action sheet built from MM_Kind.danweiList; if that list is null, the
	// sheet has no choices.
	goodsDanwei.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (AvoidDoubleClick.clickAble()) {
		    action_current = action_danwei;
		    showActionSheet();
		}
	    }
	});

	goodsKind.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (AvoidDoubleClick.clickAble()) {
		    // Two app variants pick the category from an action sheet. Other variants open
		    // LazyBossChooseKindActivity, with action_current set first so that a returned
		    // category is treated as a kind.
		    if (CurrentApp.currentAppIsChuchengzhuangyuan() || CurrentApp.currentAppIsChuchengzhuangyuan_booth()) {
			action_current = action_kind;
			showActionSheet();
		    } else {
			action_current = action_kind;
			Intent intent = new Intent();
			intent.putExtra("LazyBoss_choose_action", 1);
			intent.setClass(context, LazyBossChooseKindActivity.class);
			((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_LazyBoss_choose_kind);
		    }
		}
	    }
	});
    }

    private void setGridViewFunction() {
	dalratorGridView.requestDisallowInterceptTouchEvent(false);
	dalratorGridView.setVerticalSpacing(space);
	dalratorGridView.setHorizontalSpacing(space);
	dalratorGridView.setPadding(space, space, space, space);
	// A transparent selector hides the default highlight on grid taps.
	dalratorGridView.setSelector(new ColorDrawable(0));
	imageAdapter = new MMChooseImgAdapter(context, space);
	imageAdapter.setColumn(4);
	imageAdapter.setImageUrls(imagesUrl);
	imageAdapter.setMaxCount(IMG_count);
	dalratorGridView.setAdapter(imageAdapter);
	dalratorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (AvoidDoubleClick.clickAble()) {
		    int size = imagesUrl.size();
		    AyLog.d("UploadInfo", "size=>" + size + " position=>" + position + " count=>" + IMG_count);
		    // Only a tap at the index equal to the image count, the cell after the last image,
		    // reacts; taps on existing images do nothing. With the limit of 1: with no images, a
		    // tap at 0 opens the photo sheet; with one image, a tap at 1 shows the toast.
		    if (position == size) {
			if (size == IMG_count) {
			    AyLog.d("UploadInfo", "已经添加了" + IMG_count + "张图片");
			    Toast.makeText(getContext(), "已经添加了" + IMG_count + "张图片", Toast.LENGTH_SHORT).show();
			} else {
			    action_current = action_takePhoto;
			    showActionSheet();
			}
		    }
		}

	    }
	});
    }

    private void showActionSheet() {
	// Titles are rebuilt for the current action before the sheet is created.
	initCurrentStr();
	ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager()).setCancelButtonTitle("Cancel")
		.setOtherButtonTitles(currentStr).setCancelableOnTouchOutside(true).setListener(this).show();
    }

    private void initCurrentStr() {
	switch (action_current) {
	case action_takePhoto:
	    currentStr = new String[] { "拍照", "从相册中获取" };
	    break;
	case action_danwei:
	    if (null != MM_Kind.danweiList) {
		int size = MM_Kind.danweiList.size();
		currentStr = new String[size];
		for (int i = 0; i < size; i++) {
		    currentStr[i] = MM_Kind.danweiList.get(i);
		}
	    } else {
		currentStr = new String[0];
	    }
	    break;
	case action_kind:
	    if (null != MM_Kind.ChuchengClassifyData) {
		int size = MM_Kind.ChuchengClassifyData.size();
		String[] chuchengKindStr = new String[size];
		for (int i = 0; i < size; i++) {
		    chuchengKindStr[i] = MM_Kind.ChuchengClassifyData.get(i);
		}
		currentStr = chuchengKindStr;
	    }
	    break;

	}
    }

    private void submit() {
	// Without a merchant there is nothing to attach the product to, so only a message is shown. In
	// edit mode the product id is passed on so that the request carries pid.
	if (null != currentMerchants) {
	    String editProductId = null == editProduct ? null : (editProduct.getId() + "");
	    releaseProduct(editProductId);
	} else {
	    AyDialog.showSimpleMsgOnlyOk(context, "没有商家信息");
	}
    }

    int count_ReleaseProduct_Add_ModifyPic = 0;
    boolean modifyPicFailed = false;

    private void releaseProduct(String pid) {
	// The counter and the failure flag are reset before either request starts.
	// modifyMerchantsPicture runs first, so a skipped image update already counts as one
	// completion. For example, a new product counts 1 at once, and its successful post makes 2,
	// which shows the success dialog.
	count_ReleaseProduct_Add_ModifyPic = 0;
	modifyPicFailed = false;
	modifyMerchantsPicture();
	List<UploadFile> uploadFiles = null;
	// Images go with the product post when creating, or when editing a product that has no first
	// image. Otherwise uploadFiles stays null, and the images are sent only through the media
	// update.
	if (null != editProduct) {
	    if (null == editProduct.getFirstImg()) {
		uploadFiles = UploadFile.getUploadFiles(imagesUrl);
	    }
	} else {
	    uploadFiles = UploadFile.getUploadFiles(imagesUrl);
	}
	UploadFilesAndMapTask uploadFilesAndMapTask = new UploadFilesAndMapTask(context, uploadFiles, getPostMap(pid));
	uploadFilesAndMapTask.setCurrentUrl(ServerConfig.cloudAddItemUrl);
	uploadFilesAndMapTask.setTag(this.taskTag);
	uploadFilesAndMapTask.setResponseListener(new BaseTask.ResponseListener() {

	    @Override
	    public void onSuccess(String json) {
		try {
		    JSONObject jsonObj = new JSONObject(json);
		    // An err field of 0 marks success. A missing field or any other value shows the
		    // failure message without counting, and unparsable JSON is only logged.
		    if (jsonObj.has("err")) {
			int err = jsonObj.getInt("err");
			if (err == 0) {
			    count_ReleaseProduct_Add_ModifyPic++;
			    // Only the second completion shows the dialog, whichever request finishes first. Only
			    // a response with err 0 counts; after a failed picture update the failure is shown.
			    if (count_ReleaseProduct_Add_ModifyPic == 2 && modifyPicFailed) {
				AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
			    } else if (count_ReleaseProduct_Add_ModifyPic == 2) {
				AyDialog.showSimpleMsgOnlyOk(context, getReleaseSuccessMsg(), new AyDialog.AyDialogListener() {

				    @Override
				    public void afterClick() {
					ActivityStack.popAndFinish();
				    }
				});
			    }
			} else {
			    AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		    } else {
			AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
		    }
		} catch (JSONException e) {
		    e.printStackTrace();
		}
	    }

	    @Override
	    public void onFailed(String err) {
		AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
	    }
	});
	uploadFilesAndMapTask.executeFirst();
    }

    /**
     * Everything is packed into one JSON string under requestData.
     */
    private Map<String, String> getPostMap(String pid) {
	Map<String, String> map = new HashMap<String, String>();
	JSONObject obj = new JSONObject();
	try {
	    if (null != pid && !pid.equals("")) {
		obj.put("pid", pid);
	    }
	    String itemName = goodsName.getText().toString().trim();

	    JSONObject category = new JSONObject();
	    category.put("name", goodsKind.getText().toString().trim());
	    // Category is an object that pairs the chosen text with the booth id.
	    category.put("boundBoothId", currentMerchants.getId());
	    obj.put("categoryId", category);

	    obj.put("name", itemName);
	    String quantity = goodsNum.getText().toString().trim();
	    // Blank stock is sent as 9999. The stock section is hidden, so this applies unless edit
	    // mode filled in the field.
	    quantity = quantity.equals("") ? "9999" : quantity;
	    obj.put("quantity", quantity);
	    // Start time in seconds: the current milliseconds divided by 1000.
	    obj.put("startDate", System.currentTimeMillis() / 1000L);
	    obj.put("quantityUnit", goodsDanwei.getText().toString().trim());
	    obj.put("brand", goodsBrand.getText().toString().trim());
	    Editable currentPrice = goodsCurrentPrice.getText();
	    obj.put("price", currentPrice);

	    double weight = 0.0;
	    double shipping = 0.0;
	    double minPrice = 0.0;
	    double maxPrice = 0.0;
	    String shortDescription = "shortDescription";
	    String eDelivery = "no";
	    int priority = MousekeTools.getCustomPriority();
	    String sku = "";

	    // When editing, fields the form does not show are copied from the product, so they are
	    // resent unchanged. For a new product the defaults above apply.
	    if (null != editProduct) {
		weight = editProduct.getWeight();
		shipping = editProduct.getShippingPrice();
		MerchantsPricing pricing = editProduct.getPricing();
		if (null != pricing) {
		    minPrice = pricing.minimumPrice;
		    maxPrice = pricing.maximumPrice;
		}
		shortDescription = editProduct.getShortDescription();
		shortDescription = shortDescription.equals("") ? "shortDescription" : shortDescription;
		// A stored value of 1 maps to no; any other value maps to yes.
		eDelivery = editProduct.geteDelivery() == 1 ? "no" : "yes";
		priority = editProduct.getPriority();
		sku = editProduct.getSku();
	    }

	    obj.put("sku", sku);
	    obj.put("priority", priority);
	    obj.put("eDelivery", eDelivery);
	    obj.put("endDate", "");
	    obj.put("shortDescription", shortDescription);
	    obj.put("weight", weight);
	    obj.put("shipping", shipping);
	    obj.put("minPrice", minPrice);
	    obj.put("maxPrice", maxPrice);
	    obj.put("metaDescription", "");

	    obj.put("latitude", lat);
	    obj.put("longitude", lon);
	    obj.put("fromChinaMap", "no");
	    // Empty location names, for example after a failed lookup, fall back to fixed defaults;
	    // the coordinates stay 0.
	    city = city.equals("") ? "北京市" : city;
	    district = district.equals("") ? "朝阳区" : district;
	    province = province.equals("") ? "北京市" : province;
	    obj.put("city", city);
	    obj.put("region", province);
	    obj.put("country", "China");

	    // The booth's first address supplies the province and city for the region registry entry.
	    MerchantsAddress firstAddress = currentMerchants.getFirstAddress();
	    String mProvince = null;
	    String mCity = null;
	    if (null != firstAddress) {
		mProvince = firstAddress.province;
		mCity = firstAddress.city;
	    }
	    StringBuffer metaKeyword = new StringBuffer();
	    if (!itemName.equals(""))
		metaKeyword.append(itemName);
	    obj.put("metaKeywords", metaKeyword.toString());
	    obj.put("description", desc.getText().toString().trim());
	    obj.put("attrList", getAttrSetArray());
	    obj.put("priority", MousekeTools.getCustomPriority());
	    String kindStr = goodsKind.getText().toString().trim();
	    String regionString = "";
	    // Region is the province followed by the city, so P and C give PC. With no province it is
	    // empty, even if a city exists.
	    if (mProvince != null) {
		if (mCity != null)
		    mProvince = mProvince + mCity;
		regionString = mProvince;
	    }
	    obj.put("registry", getRegistryObj(kindStr, regionString.trim()));

	} catch (JSONException e) {
	    e.printStackTrace();
	}
	map.put("requestData", obj.toString());
	return map;
    }

    /**
     * Builds one entry per attribute set in the shared cloud state, each with attrSetId, quantity
     * 1 and an attr object. Only the set named LZkeyWordsSet gets attr values: the booth province
     * under the id of its A10 attribute, and the sub category under the id of its A11 attribute.
     * Other sets send an empty attr.
     */
    private JSONArray getAttrSetArray() {
	JSONArray attrArray = new JSONArray();
	List<AyfoAttribute> attributeSet = SpotLiveEngine.ayfoCloud.attributeSet;
	int size = attributeSet.size();
	for (int i = 0; i < size; i++) {
	    JSONObject obj = new JSONObject();
	    AyfoAttribute current = attributeSet.get(i);
	    try {
		obj.put("updateFirstFound", "yes");
		obj.put("attrSetId", current.setid);
		obj.put("quantity", 1);
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	    JSONObject attrObj = new JSONObject();
	    if (current.name.equals("LZkeyWordsSet")) {
		long zoneId = 0;
		long classifyId = 0;
		List<AyfoAttr> pool = current.pool;
		// If no attribute has one of these codes, its id stays 0 and the value is stored under the
		// key 0.
		int poolCount = pool.size();
		for (int j = 0; j < poolCount; j++) {
		    AyfoAttr currentAttr = pool.get(j);
		    if (currentAttr.code.equals("A10")) {
			zoneId = currentAttr.id;
		    }
		    if (currentAttr.code.equals("A11")) {
			classifyId = currentAttr.id;
		    }
		}
		try {
		    MerchantsAddress firstAddress = currentMerchants.getFirstAddress();
		    String province = null;
		    if (firstAddress != null)
			province = firstAddress.province;
		    attrObj.put(zoneId + "", province);
		    String kindStr = goodsKind.getText().toString().trim();
		    // Only a two-part value yields a sub category: Food|Fruit gives Fruit, while Food or
		    // A|B|C give an empty string.
		    String[] splitArray = kindStr.split("\\" + spit_kind);
		    String kind = "";
		    if (splitArray.length == 2) {
			kind = splitArray[1].trim();
		    }
		    attrObj.put(classifyId + "", kind);
		} catch (JSONException e1) {
		    e1.printStackTrace();
		}

	    }
	    try {
		obj.put("attr", attrObj);
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	    attrArray.put(obj);
	}
	return attrArray;
    }

    /**
     * Builds the registry block with two properties: CLASSIFY at sort order 2 holds the category,
     * and REGION at sort order 1 holds the region. discardForgotten is fixed at 1.
     */
    private JSONObject getRegistryObj(String kind, String region) {
	JSONObject registry = new JSONObject();
	try {
	    registry.put("discardForgotten", 1);
	    JSONObject propers = new JSONObject();
	    JSONObject classify = new JSONObject();
	    classify.put("sortOrder", 2);
	    classify.put("value", kind);
	    propers.put("CLASSIFY", classify);
	    JSONObject regionObj = new JSONObject();
	    regionObj.put("sortOrder", 1);
	    regionObj.put("value", region);
	    propers.put("REGION", regionObj);
	    registry.put("properties", propers);
	} catch (JSONException e) {
	}
	return registry;
    }

    /**
     * Fetches the user's booths and caches the raw response through saveBoothInfo. It then parses
     * the merchant from the object field of the first array element; that field holds a JSON
     * string, which is parsed again. A failed request changes nothing, so a cached merchant stays
     * in use.
     */
    private void getAllBoothAndInitMerchants(boolean hideDialog) {
	Task_Body_JsonEntity jsonEntity = new Task_Body_JsonEntity(context);
	jsonEntity.setRequestUrl(ServerConfig.cloudBoothAssetUrl, null);
	// The dialog is hidden when a cached merchant exists.
	jsonEntity.hideDialog(hideDialog);
	jsonEntity.setResponseListener(new BaseTask.ResponseListener() {

	    @Override
	    public void onSuccess(String json) {
		LazyBossReleaseBoothModule.saveBoothInfo(context, json);
		try {
		    JSONArray array = new JSONArray(json);
		    if (array.length() > 0) {
			JSONObject obj = array.optJSONObject(0);
			if (obj.has("object")) {
			    String object = obj.getString("object");
			    JSONObject jsonObject = new JSONObject(object);
			    currentMerchants = Merchants.getMerchants(jsonObject);
			}
		    }
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		// With no merchant from either the cache or the response, the user is told to publish a
		// merchant first, and the screen closes after the dialog.
		if (null == currentMerchants) {
		    AyDialog.showSimpleMsgOnlyOk(context, "请先发布商家", new AyDialog.AyDialogListener() {

			@Override
			public void afterClick() {
			    ActivityStack.popAndFinish();
			}
		    });
		}
	    }

	    @Override
	    public void onFailed(String err) {
	    }
	});
	jsonEntity.executeFirst(taskTag);
    }

    /**
     * Sends the new images to the media update endpoint, aimed at the product's existing first
     * image. It counts itself done without any request when there are no new images, no edited
     * product or no first image.
     */
    private void modifyMerchantsPicture() {
	if (imagesUrl.size() == 0 || null == editProduct) {
	    count_ReleaseProduct_Add_ModifyPic++;
	    return;
	}
	MerchantsImage firstImg = editProduct.getFirstImg();
	if (null == firstImg) {
	    count_ReleaseProduct_Add_ModifyPic++;
	    return;
	}
	UploadFilesAndMapTask uploadFilesAndMapTask = new UploadFilesAndMapTask(context, UploadFile.getUploadFiles(imagesUrl),
		getModifyPicPostMap(firstImg));
	uploadFilesAndMapTask.setTag(this.taskTag);
	uploadFilesAndMapTask.setCurrentUrl(ServerConfig.cloudUpdateMediaUrl);
	uploadFilesAndMapTask.setResponseListener(new BaseTask.ResponseListener() {

	    @Override
	    public void onSuccess(String json) {
		// A success here shows the success dialog only if the product post has already counted. If
		// the product post comes second, its own handler shows the dialog.
		count_ReleaseProduct_Add_ModifyPic++;
		if (count_ReleaseProduct_Add_ModifyPic == 2) {
		    AyDialog.showSimpleMsgOnlyOk(context, getReleaseSuccessMsg(), new AyDialog.AyDialogListener() {

			@Override
			public void afterClick() {
			    ActivityStack.popAndFinish();
			}
		    });
		}

	    }

	    @Override
	    public void onFailed(String err) {
		// A failure still counts, so the pair completes. The failure message appears here if this
		// is the second response; otherwise the product response shows it.
		modifyPicFailed = true;
		count_ReleaseProduct_Add_ModifyPic++;
		if (count_ReleaseProduct_Add_ModifyPic == 2) {
		    AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
		}
	    }
	});
	uploadFilesAndMapTask.executeFirst();
    }

    /**
     * Targets the existing first image by its id as sid, resends the product name and places the
     * image at sort order 0.
     */
    private Map<String, String> getModifyPicPostMap(MerchantsImage firstImg) {
	Map<String, String> map = new HashMap<String, String>();
	JSONObject obj = new JSONObject();
	try {
	    obj.put("sid", firstImg.id);
	    obj.put("name", editProduct.getName());
	    obj.put("sortOrder", 0);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	String json = obj.toString();
	AyLog.d("AuditTask", "提交的json-->" + json);
	map.put("requestData", json);
	return map;
    }
}
