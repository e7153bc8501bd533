/*
 * Base screen for publishing or editing a machinery listing. It makes sure the logged-in user has
 * a booth: it reads a cached booth list, refreshes it from the server, and creates a booth when
 * none exists. It also takes one location fix and, on submit, posts product JSON built from
 * defaults plus fields supplied by subclasses. In edit mode it may send an image-replacement
 * request beside the item post, and success shows only after both halves have finished. State
 * shared across these steps lives in fields: editProduct (static), currentMerchants, imagesUrl,
 * boothJson and the completion counter.
 */
package com.dalrator.sdk.ui.module.jixie.release;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.CrashApplication;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsPricing;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.jixie.JXT;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseProductModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.module.miaomu.MMChooseImgAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.pickview.ChooseDateActivity;
import com.dalrator.sdk.ui.view.pickview.ChooseSingleBottomActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JXBaseReleaseModule extends SpotliveModule {

	/**
	 * space is one percent of screen width and is used as grid spacing. gridViewPad is 10 dp in
	 * pixels and is taken off both sides of the screen width to give the grid's content width.
	 */
	public JXBaseReleaseModule(Context context) {
		super(context);
		space = SpotliveTabBarRootActivity.getScreenWidth() / 100;
		gridViewPad = DensityUtil.dip2px(context, 10);
	}

	/**
	 * Maximum number of images. It is shown in the count label and passed to the adapter as its
	 * limit.
	 */
	protected int IMG_count = 4;
	protected DalratorGridView dalratorGridView;
	protected TextView imgTitle;
	protected TextView imgCount;
	protected MMChooseImgAdapter imageAdapter;
	protected Merchants currentMerchants;
	protected String[] currentStr = { "拍照", "从相册中获取" };
	protected int space = 0;
	protected int gridViewPad = 0;
	/**
	 * Both pickers are started with a fixed DazibaoModule result code, so the caller's requestCode
	 * is kept only in this field; -1 means no picker has been opened yet.
	 */
	protected int action_current = -1;
	public static final String cateName_chushou = "出售";
	public static final String cateName_chuzu = "出租";
	public static final String cateName_qiushou = "求售";
	public static final String cateName_qiuzu = "求租";
	public static final String cateName_qiuzhi = "求职";
	protected String[] sizeArray = { "大", "中", "小" };
	protected String[] danweiArray = { "元/月", "元/天", "元/小时" };
	public static final String JX_FixKeyWords = "手机发布";
	public static final String JX_product_KeyWords = "租售";
	public static String[] jixingArray = { "挖掘机", "轮式挖掘机", "装载机", "混泥土机械", "起重机", "平地机", "桩工机械" };
	/**
	 * Resource names stored as strings, seven entries, the same count as jixingArray.
	 */
	public static String[] jixingImageArray = { "R.drawable.jx_wjj", "R.drawable.jx_lswjj", "R.drawable.jx_zzj",
			"R.drawable.jx_hntjx", "R.drawable.jx_qzj", "R.drawable.jx_pdj", "R.drawable.jx_zgjx" };
	protected String[] zhiweiArray = { "驾驶员", "操作手", "师傅", "学徒", "司机", "修理工", "指挥" };
	protected String[] pinpaiArray = { "阿特拉斯", "现代京城", "神钢", "斗山", "福田雷沃", "广西开元", "柳工", "詹阳动力", "卡特彼勒", "力士德",
			"利勃海尔", "日立", "三一", "卡特重工", "山东临工", "山河智能", "山重建机", "彭浦机器厂", "沃尔沃", "厦工机械", "现代江苏", "小松中国", "洋马", "玉柴", "中联重科", "住友建机",
			"久保田", "约翰迪尔", "徐工" };
	/**
	 * Counts finished halves of one submit, the image update and the item post. The outcome is
	 * shown only when it reaches 2. releaseProduct resets it and modifyPicFailed before each
	 * submit.
	 */
	int count_ReleaseProduct_Add_ModifyPic = 0;
	boolean modifyPicFailed = false;
	/**
	 * Local paths of picked images. The grid adapter is given this list, and submit uploads from
	 * it.
	 */
	protected List<String> imagesUrl = new ArrayList<String>();
	MapLocationManager locationManager;
	/**
	 * Filled by the one-shot location callback. Only city and province are read by getPostMap.
	 */
	double lat = 0.0;
	double lon = 0.0;
	String city = "";
	String province = "";
	String district = "";
	/**
	 * Kept between booth requests so that the id returned by the add-booth call stays in it for
	 * the next getBoothPostMap.
	 */
	JSONObject boothJson;
	/**
	 * Static, so it outlives a single module instance. setAndStart clears it unless the
	 * transaction marks an edit. When it is non-null, submit sends its id as pid and writes the
	 * server's reply back into it.
	 */
	public static MerchantsProduct editProduct;

	/**
	 * Order matters: editProduct is settled before initMainLayout, because setGridViewFunction
	 * reads it. The booth is loaded only when already logged in; otherwise loginSuccess does it
	 * later.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		if (!isEditProduct(transaction)) {
			editProduct = null;
		}
		if (DalratorLoginAdapter.hasLogin()) {
			initMyBooth();
		}
		initMainLayout();
		getCityInfo();
	}

	protected abstract void initMainLayout();

	/**
	 * The login UI is re-evaluated on every resume, because login state can change while this
	 * screen is in the background.
	 */
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (DalratorLoginAdapter.hasLogin()) {
			hideLoginUi();
			initLoginUserInfo();
		} else {
			showLoginUi();
		}
	}

	/**
	 * Covers the case where setAndStart skipped initMyBooth because the user was not yet logged
	 * in.
	 */
	@Override
	public void loginSuccess() {
		initLoginUserInfo();
		initMyBooth();
	}

	/**
	 * Must run before setGridViewFunction, which uses dalratorGridView.
	 */
	protected void initUploadImgLayout(View view) {
		dalratorGridView = (DalratorGridView) findViewById(view, ResourceIndex.getResourceId("R.id.upload_img_part_imgs"));
		imgTitle = (TextView) findViewById(view, ResourceIndex.getResourceId("R.id.upload_img_part_title"));
		imgCount = (TextView) findViewById(view, ResourceIndex.getResourceId("R.id.upload_img_part_count"));
		imgTitle.setText("设备图片");
		imgCount.setText("(最多" + IMG_count + "张)");
	}

	protected void setGridViewFunction(AdapterView.OnItemClickListener itemClickListener) {
		dalratorGridView.requestDisallowInterceptTouchEvent(false);
		dalratorGridView.setVerticalSpacing(space);
		dalratorGridView.setHorizontalSpacing(space);
		dalratorGridView.setSelector(new ColorDrawable(0));
		// Grid content width. For example, with gridViewPad at 30 px on a 1080 px screen, maxCount
		// is 1020 and space is 10.
		int maxCount = SpotliveTabBarRootActivity.getScreenWidth() - gridViewPad * 2;
		imageAdapter = new MMChooseImgAdapter(context, space, maxCount);
		imageAdapter.setColumn(4, maxCount);
		imageAdapter.setImageUrls(imagesUrl);
		imageAdapter.setMaxCount(IMG_count);
		dalratorGridView.setAdapter(imageAdapter);
		dalratorGridView.setOnItemClickListener(itemClickListener);
		// In edit mode the grid starts with the product's existing images.
		if (null != editProduct) {
			List<MerchantsImage> productImgs = editProduct.getProductImgs();
			imageAdapter.setImageList(productImgs);
			imageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The options are sent to the picker as a JSON array string. For example, sizeArray becomes
	 * ["大","中","小"]. The context must be an Activity because of the cast below.
	 */
	protected void chooseSingleBottom(int requestCode, String[] strs) {
		int length = strs.length;
		JSONArray arr = new JSONArray();
		for (int i = 0; i < length; i++) {
			arr.put(strs[i]);
		}
		action_current = requestCode;
		Intent intentChooseSingleBottom = new Intent();
		intentChooseSingleBottom.putExtra("date_from_parent", arr.toString());
		intentChooseSingleBottom.setClass(context, ChooseSingleBottomActivity.class);
		((Activity) context).startActivityForResult(intentChooseSingleBottom, DazibaoModule.RESULT_Choose_Single_bottom);

	}

	/**
	 * 选择日期，具体到天
	 * 
	 * @param requestCode
	 */
	protected void chooseDate(int requestCode) {
		// Recorded so the result handler can tell which field asked for a date.
		this.action_current = requestCode;
		Intent intent2 = new Intent();
		intent2.putExtra("choose_day", true);
		intent2.setClass(context, ChooseDateActivity.class);
		((Activity) context).startActivityForResult(intent2, DazibaoModule.RESULT_Date);

	}

	/**
	 * Decodes the drawable that JXT maps imgPath to and writes it as a JPEG at quality 30 to one
	 * fixed path, so each call overwrites the last file. The path is returned even when writing
	 * failed. Flush and close are tried separately so close still runs if flush throws.
	 */
	protected String save2Local(Context context, String imgPath) {

		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), JXT.getResIdByJixing(imgPath));
		File outFile = new File("/sdcard/Images/");
		outFile.mkdirs();
		String url = "/sdcard/Images/" + "jx_upload" + ".jpg";

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(url);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return url;

	}

	/**
	 * Called last in getPostMap, after every default key is set, so any key it puts overrides the
	 * default.
	 */
	protected abstract void mergeProduct(JSONObject jsonBodyitem);

	/**
	 * Called from getPostMap; the result is stored under "registry".
	 */
	protected abstract JSONObject mergeRegistry();

	/**
	 * sortOrder is the 1-based list position. For example, [(a,x),(b,y)] gives properties
	 * {a:{sortOrder:1,value:x}, b:{sortOrder:2,value:y}} with discardForgotten 1. A repeated key
	 * keeps the later entry, and an empty list gives empty properties.
	 */
	protected JSONObject getRegistryObj(List<ReleaseOtherAttr> attrs) {
		JSONObject registryObj = new JSONObject();
		try {
			registryObj.put("discardForgotten", 1);
			JSONObject propertiesObj = new JSONObject();
			int size = attrs.size();
			for (int i = 0; i < size; i++) {
				ReleaseOtherAttr attr = attrs.get(i);
				JSONObject obj = new JSONObject();
				obj.put("sortOrder", 1 + i);
				obj.put("value", attr.value);
				propertiesObj.put(attr.key, obj);
			}
			registryObj.put("properties", propertiesObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return registryObj;
	}

	/**
	 * True only when the transaction id and the parent id both equal ServerConfig.invalidId, or
	 * both equal ServerConfig.defaultUserId. A null transaction gives false.
	 */
	private boolean isEditProduct(AyTransaction transaction) {
		if (null != transaction
				&& ((transaction.getTransactionId() - ServerConfig.invalidId == 0 && transaction.getParentId()
						- ServerConfig.invalidId == 0) || (transaction.getTransactionId() - ServerConfig.defaultUserId == 0 && transaction
						.getParentId() - ServerConfig.defaultUserId == 0))) {
			return true;
		}
		return false;
	}

	/**
	 * One fix only. On failure the fields stay empty and getPostMap sends its placeholders
	 * instead.
	 */
	private void getCityInfo() {
		locationManager = new MapLocationManager(context);
		locationManager.startAndRunOneTime(new MapLocationManager.PositioningListener() {

			@Override
			public void onPositionSuccess(AMapLocation location) {
				if (location != null) {
					city = location.getCity();
					province = location.getProvince();
					lat = location.getLatitude();
					lon = location.getLongitude();
					district = location.getDistrict();
				}
			}

			@Override
			public void onPositionFailed() {

			}
		});
	}

	/**
	 * A product cannot be sent without a booth. pid is the edited product's id, or null for a new
	 * product.
	 */
	protected void submit() {
		if (null == currentMerchants) {
			AyDialog.showSimpleMsgOnlyOk(context, "没有商家信息");
		} else {
			String productId = null;
			if (null != editProduct) {
				productId = editProduct.getId() + "";
			}
			releaseProduct(productId);
		}

	}
	
	/**
	 * With a cached booth the refresh runs without a dialog; with none it shows one. The fetch
	 * runs in both cases.
	 */
	private void initMyBooth() {
		currentMerchants = getBoothInfo(context);
		if (null == currentMerchants) {
			getAllBooth(false);
		} else {
			getAllBooth(true);
		}
	}

	/**
	 * Stores an empty string. Parsing it as a JSONArray throws in getBoothInfo, which then returns
	 * null, so the next initMyBooth fetches with a dialog.
	 */
	public static void clearLazyBossBoothsInfo(Context context) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("jixie_merchants_info_all", "");
	}

	/**
	 * The raw response is cached before parsing. The first element's "object" value is itself a
	 * JSON string and is parsed a second time into the merchant. If there is still no merchant
	 * after this, a booth is created.
	 */
	private void getAllBooth(boolean hideDialog) {
		Task_Body_JsonEntity taskNew = new Task_Body_JsonEntity(context);
		taskNew.setRequestUrl(ServerConfig.cloudBoothAssetUrl, null);
		taskNew.hideDialog(hideDialog);
		taskNew.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				saveBoothInfo(context, response);
				try {
					JSONArray responseArr = new JSONArray(response);
					int length = responseArr.length();
					if (length > 0) {
						JSONObject itemObj = responseArr.optJSONObject(0);
						if (itemObj.has("object")) {
							JSONObject oObj = new JSONObject(itemObj.getString("object"));
							currentMerchants = Merchants.getMerchants(oObj);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (null == currentMerchants) {
					releaseBooth();
				}
			}

			@Override
			public void onFailed(String errorMsg) {
			}
		});
		taskNew.executeFirst(taskTag);
	}

	/**
	 * Posts the booth map with no files. Only a reply with err 0 stores the new id and triggers a
	 * silent reload of the booth list; any other err leaves nothing shown.
	 */
	private void releaseBooth() {
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, null, getBoothPostMap());
		task.setTag(taskTag);
		task.setCurrentUrl(ServerConfig.cloudAddBoothUrl);
		task.setResponseListener(new BaseTask.ResponseListener() {

			// The server id is written into the shared boothJson, so a later getBoothPostMap sends
			// it again; the booth list is read again to take the new booth as currentMerchants.
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.has("err") && json.getInt("err") == 0) {
						long id = json.getLong("id");
						boothJson.put("id", id);
						getAllBooth(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String errorMsg) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		task.executeFirst();
	}

	private String getReleaseSuccessMsg() {
		return "发布成功";
	}

	/**
	 * The image update is started first and may count itself done at once. Files go with the item
	 * post only for a new product, or for an edited one that has no first image; otherwise new
	 * images travel through modifyMerchantsPicture. For a new product the counter is 1 before the
	 * post, and its success makes it 2.
	 */
	private void releaseProduct(String pId) {
		count_ReleaseProduct_Add_ModifyPic = 0;
		modifyPicFailed = false;
		modifyMerchantsPicture();
		List<UploadFile> uploadFiles = null;
		if (null != editProduct) {
			MerchantsImage firstImg = editProduct.getFirstImg();
			if (null == firstImg) {
				uploadFiles = UploadFile.getUploadFiles(imagesUrl);
			}
		} else {
			uploadFiles = UploadFile.getUploadFiles(imagesUrl);
		}
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, uploadFiles, getPostMap(pId));
		task.setCurrentUrl(ServerConfig.cloudAddItemUrl);
		task.setTag(taskTag);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Only err 0 counts as a finished half. For an edit, the returned
					// productHandler is copied into editProduct, and its images are replaced only
					// by a non-empty list.
					if (json.has("err") && json.getInt("err") == 0) {
						count_ReleaseProduct_Add_ModifyPic++;
						if (json.has("productHandler")) {
							JSONObject productHandlerJ = new JSONObject(json.getString("productHandler"));

							if (null != editProduct) {
								MerchantsProduct.clone2Product(productHandlerJ, editProduct);
								if (json.has("images")) {
									List<MerchantsImage> merchantsImages = MerchantsImage.getMerchantsImages(json
											.getString("images"));
									if (merchantsImages.size() > 0) {
										editProduct.setProductImgs(merchantsImages);
									}
								}
								editProduct.beEditByManager = true;
							}
						}
						// A failed image update still reports failure here even though the item
						// post succeeded. If the image update has not finished yet, its callback
						// reports instead.
						if (count_ReleaseProduct_Add_ModifyPic == 2 && modifyPicFailed) {
							AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
						} else if (count_ReleaseProduct_Add_ModifyPic == 2) {
							syncEditProduct();
							// Stored in seconds.
							LazyBossReleaseProductModule.modifySuccessTime = System.currentTimeMillis() / 1000;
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
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String errorMsg) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		task.execute();
	}

	/**
	 * Builds defaults and then overlays editProduct values when editing. pid is sent only when it
	 * is non-null and non-empty. startDate is in seconds.
	 */
	private Map<String, String> getPostMap(String productId) {
		Map<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			if (null != productId && !productId.equals("")) {
				json.put("pid", productId);
			}
			json.put("name", "");
			json.put("quantity", 1);
			json.put("startDate", System.currentTimeMillis() / 1000L);
			json.put("quantityUnit", "");
			json.put("brand", "");
			json.put("price", "");
			double Weight = 0.0;
			double ShippingPrice = 0.0;
			double minimumPrice = 0.0;
			double maximumPrice = 0.0;
			String descriptionP = "description";
			String delivery = "no";
			int priority = MousekeTools.getCustomPriority();
			String SKU = "";
			if (null != editProduct) {
				Weight = editProduct.getWeight();
				ShippingPrice = editProduct.getShippingPrice();
				MerchantsPricing pricing = editProduct.getPricing();
				if (null != pricing) {
					minimumPrice = pricing.minimumPrice;
					maximumPrice = pricing.maximumPrice;
				}
				String description = editProduct.getDescription();
				if (null != description && !description.equals("")) {
					descriptionP = description;
				}
				int deliveryNum = editProduct.geteDelivery();
				// geteDelivery 1 maps to "no" and any other value to "yes"; for example, 2 gives
				// "yes".
				delivery = (deliveryNum - 1) == 0 ? "no" : "yes";
				priority = editProduct.getPriority();
				SKU = editProduct.getSku();
			}
			json.put("sku", SKU);
			json.put("priority", priority);
			json.put("eDelivery", delivery);
			json.put("endDate", "");
			json.put("description", descriptionP);
			json.put("weight", Weight);
			json.put("shipping", ShippingPrice);
			json.put("minPrice", minimumPrice);
			json.put("maxPrice", maximumPrice);
			json.put("metaDescription", "");
			// Coordinates come from the engine's last known location.
			GpsLocation location = SpotLiveEngine.instance.readLastKnownLocation();
			json.put("latitude", location.getLatitude());
			json.put("longitude", location.getLongitude());
			json.put("fromChinaMap", "no");
			// Placeholders are used while the one-shot fix has not produced a city or province.
			json.put("city", city.equals("") ? "city" : city);
			json.put("region", province.equals("") ? "region" : province);
			json.put("country", "China");
			json.put("metaKeywords", "");
			json.put("shortDescription", "描述");
			JSONObject mergeRegistry = mergeRegistry();
			json.put("registry", mergeRegistry);
			// Runs after "registry" is set, so a subclass may replace it too.
			mergeProduct(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String paramter = json.toString();
		map.put("requestData", paramter);
		return map;
	}

	/**
	 * boothJson is reused, so keys from earlier calls, such as an id from releaseBooth, persist.
	 * label falls back to "label" when the merchant's label is empty. name is the logged-in user's
	 * phone, or empty.
	 */
	private Map<String, String> getBoothPostMap() {
		Map<String, String> map = new HashMap<String, String>();
		if (null == boothJson) {
			boothJson = new JSONObject();
		}
		try {
			String label = "label";
			int priority = MousekeTools.getCustomPriority();
			if (null != currentMerchants) {
				String lable = currentMerchants.getLable();
				if (!lable.equals("")) {
					label = lable;
				}
				priority = currentMerchants.getPriority();
			}
			boothJson.put("priority", priority);
			boothJson.put("city", "");
			boothJson.put("lastname", "");
			boothJson.put("contactTelephone", "");

			boothJson.put("label", label);
			boothJson.put("province", "");
			boothJson.put("description", "");
			GpsLocation location = SpotLiveEngine.instance.readLastKnownLocation();
			boothJson.put("longitude", location.getLongitude());
			boothJson.put("latitude", location.getLatitude());
			boothJson.put("firstname", "");
			if (null != currentMerchants) {
				// With no merchant, any id already in boothJson is left as is.
				boothJson.put("id", currentMerchants.getId());
			}
			String name = "";
			if (null != loginUserInfo) {
				name = loginUserInfo.getPhone();
			}
			boothJson.put("name", name);
			boothJson.put("streetAddress", "");
			// Carries the platform text together with the app version.
			boothJson.put("streetAddress2", "安卓" + ServerConfig.appVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String paramter = boothJson.toString();
		AyLog.d("AuditTask", "提交的json-->" + paramter);
		map.put("requestData", paramter);
		return map;
	}

	/**
	 * Caches the raw booth-list response that getBoothInfo reads back.
	 */
	private void saveBoothInfo(Context c, String info) {
		PreferenceUtil.init(c);
		PreferenceUtil.commitString("jixie_merchants_info_all", info);
	}

	/**
	 * Returns null on an empty, unparsable or empty-array cache, or when the first element has no
	 * "object".
	 */
	private Merchants getBoothInfo(Context c) {
		PreferenceUtil.init(c);
		String info = PreferenceUtil.getString("jixie_merchants_info_all", "");
		try {
			JSONArray responseArr = new JSONArray(info);
			int length = responseArr.length();
			if (length > 0) {
				JSONObject itemObj = responseArr.getJSONObject(0);
				if (itemObj.has("object")) {
					JSONObject oObj = new JSONObject(itemObj.getString("object"));
					return Merchants.getMerchants(oObj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Counts as finished at once when there is nothing to replace: no picked images, not editing,
	 * or a product with no first image, in which case the files go with the item post instead.
	 * Otherwise it uploads imagesUrl against the first image's id.
	 */
	private void modifyMerchantsPicture() {
		if (imagesUrl.size() == 0 || null == editProduct) {
			this.count_ReleaseProduct_Add_ModifyPic++;
			return;
		}
		MerchantsImage firstImg = editProduct.getFirstImg();
		if (null == firstImg) {
			this.count_ReleaseProduct_Add_ModifyPic++;
			return;
		}

		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, UploadFile.getUploadFiles(imagesUrl),
				getModifyPicPostMap(firstImg));
		task.setTag(taskTag);
		task.setCurrentUrl(ServerConfig.cloudUpdateMediaUrl);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				// Reaching 2 here means the item post finished first and succeeded.
				count_ReleaseProduct_Add_ModifyPic++;
				if (count_ReleaseProduct_Add_ModifyPic == 2) {
					syncEditProduct();
					LazyBossReleaseProductModule.modifySuccessTime = System.currentTimeMillis() / 1000;
					AyDialog.showSimpleMsgOnlyOk(context, getReleaseSuccessMsg(), new AyDialog.AyDialogListener() {
						@Override
						public void afterClick() {
							ActivityStack.popAndFinish();
						}
					});
				}
			}

			@Override
			public void onFailed(String errorMsg) {
				modifyPicFailed = true;
				count_ReleaseProduct_Add_ModifyPic++;
				if (count_ReleaseProduct_Add_ModifyPic == 2) {
					AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
				}

			}
		});
		task.executeFirst();
	}

	private Map<String, String> getModifyPicPostMap(MerchantsImage firstImg) {
		// sid:图片的id
		// name:name
		// sortOrder:0
		Map<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("sid", firstImg.id);
			json.put("name", editProduct.getName());
			json.put("sortOrder", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String paramter = json.toString();
		map.put("requestData", paramter);
		return map;
	}

	/**
	 * The product is captured in a final local, so a later reassignment of the static field does
	 * not change which product syncs. The sync runs after 10000 ms, that is 10 seconds.
	 */
	private void syncEditProduct() {
		if (null != editProduct) {
			final MerchantsProduct product = editProduct;
			CrashApplication.getInstance().postDelayed(new Runnable() {

				@Override
				public void run() {
					product.syncCurrentProduct(context);
				}
			}, 10000);
		}
	}
}
