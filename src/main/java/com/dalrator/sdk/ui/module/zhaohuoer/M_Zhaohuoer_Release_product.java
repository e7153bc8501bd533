/*
 * Lets a logged-in merchant publish a new product, or edit or delete the one held in the static
 * editProduct, through a form with one photo, name, price, quantity and description. setAndStart
 * reads the operation from the transmitted JSON, postpones the merchant lookup until login, builds
 * the form, fills it from editProduct and starts a one-shot location lookup. A photo goes from the
 * action sheet to the camera or gallery, then to the crop screen, and its cropped path ends up in
 * imagesUrl. Submitting runs a picture update and an add-item post in parallel, and a shared
 * counter reaching 2 decides when to report the outcome and close the page.
 */
package com.dalrator.sdk.ui.module.zhaohuoer;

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
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsAttribute;
import com.dalrator.sdk.beans.merchants.MerchantsAttributes;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsPricing;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseBoothModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseProductModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_Zhaohuoer_Release_product extends SpotliveModule {

	private String uploadImageUrl;
	AyButton submit;
	Merchants currentMerchants;
	EditText productName;
	EditText productPrice;
	EditText productNum;
	EditText productDesc;
	/**
	 * Shared by all instances and never assigned a product here, only cleared; initObject clears
	 * it for a release operation or when the transmitted JSON lacks the operation tag.
	 */
	public static MerchantsProduct editProduct;
	public static String operationTag = "sape_operationTag";
	public static final int release = 1;
	public static final int edit = 2;
	/**
	 * Holds release or edit and decides how the submit and delete buttons behave, so initObject
	 * must set it before initMainlayout builds those buttons.
	 */
	private int currentOperation = release;
	/**
	 * Set when login was required at start; the first of loginSuccess or a resume with a logged-in
	 * user clears it and calls init once, so merchant data is fetched only after login.
	 */
	private boolean merchantsPending = false;
	ScrollView mainLayout;
	SpotliveImageView productImg;
	/**
	 * Sent as the quantity of every attribute-set entry in getAttrSetArray, whatever quantity is
	 * typed in the form.
	 */
	int quantity = 9999;

	private static final int action_photo = 1;
	private int currentAction = action_photo;

	private int addResId = ResourceIndex
			.getResourceId("R.drawable.add_image");

	MapLocationManager locationManager;

	/**
	 * Zero and empty until a location fix arrives; getPostMap sends whatever these hold at submit
	 * time and replaces empty place names with fixed fallbacks.
	 */
	double lat = 0;
	double lon = 0;
	String city = "";
	String province = "";
	String district = "";

	public M_Zhaohuoer_Release_product(Context con) {
		super(con);
	}

	/**
	 * Order matters: initObject sets currentOperation and editProduct before initMainlayout
	 * decides the delete button's visibility, the views must exist before setPartViewFunction
	 * attaches listeners and initCurrentProduct fills them, and getCityInfo runs last because its
	 * result is only read on submit.
	 */
	@Override
	public void setAndStart(AyTransaction t) {
		transaction = t;
		initObject();
		// When login is needed, the merchant lookup is postponed through merchantsPending instead
		// of calling init now.
		if (DalratorLoginAdapter.needLogin(t, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
			merchantsPending = true;
		} else {
			init();
		}
		item = MousekeTools.getItemWithTransaction(t);
		if (item != null) {
			setTitle(item.getTitle());
		}
		initMainlayout();
		setPartViewFunction();
		initCurrentProduct();
		getCityInfo();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// On each resume the login overlay follows the current login state, and a postponed
		// merchant lookup runs here if login finished while the page was paused.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
			if (merchantsPending) {
				merchantsPending = false;
				init();
			}
		}
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		if (merchantsPending) {
			merchantsPending = false;
			init();
		}
	}

	private void initObject() {
		// Only a non-empty jsonString is parsed; with no transmit object, currentOperation stays
		// release and editProduct keeps whatever the static already holds.
		Transmit transmit = (Transmit) this.getObject();
		if (transmit != null && transmit.jsonString != null
				&& !transmit.jsonString.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(transmit.jsonString);
				if (jsonObject.has(operationTag)) {
					try {
						// An edit value keeps the existing editProduct and release clears it; any
						// other number leaves editProduct untouched and, not being release, is
						// treated like an edit by canReleaseProduct.
						currentOperation = jsonObject.getInt(operationTag);
						switch (currentOperation) {
						case release:
							editProduct = null;
							break;
						case edit:
							break;
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					currentOperation = release;
					editProduct = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	private void initCurrentProduct() {
		if (editProduct != null) {
			productName.setText(editProduct.getName());
			MerchantsImage pimg = editProduct.getFirstImg();
			MerchantsImage.showPimgthumb(pimg, productImg);
			int num = 0;
			try {
				// The chained lookup may fail at any step along the path; any exception leaves the
				// shown quantity at 0.
				num = editProduct.getInventory().getDefaultInventory().quantity;
			} catch (Exception e) {
			}
			productNum.setText(String.valueOf(num));
			String price = editProduct.getPrice() + "";
			productPrice.setText(price);
			productDesc.setText(editProduct.getShortDescription());
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Only the photo action exists here: index 0 opens the in-app camera and index 1 the
		// system gallery, both started with request codes from DazibaoModule.
		switch (currentAction) {
		case action_photo:
			switch (index) {
			case 0:
				Intent takeIntent = new Intent();
				takeIntent.setClass(context, DalratorCamera.class);
				((FragmentActivity) context).startActivityForResult(takeIntent,
						DazibaoModule.RESULT_TAKE_PHOTO);
				break;
			case 1:
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_LOAD_IMAGE);
				break;
			}
			break;
		}
	}

	/**
	 * True only for release; every other operation value counts as editing.
	 */
	private boolean canReleaseProduct() {
		if (currentOperation == release) {
			return true;
		}
		return false;
	}

	private void initMainlayout() {
		mainLayout = (ScrollView) View
				.inflate(context, ResourceIndex
						.getResourceId("R.layout.zhaohuoer_release_product"),
						null);
		currentLayout.addView(mainLayout, params);
		initBoothImage(mainLayout);
		initProductBaseInfo(mainLayout);
		initSubmitBtn(mainLayout);
		initDeleteBtn(mainLayout);
	}

	private void initBoothImage(View mainLayout) {
		productImg = (SpotliveImageView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.zhaohuoer_release_product_img"));
		// Starts with the add-image placeholder; initCurrentProduct later replaces it with the
		// product thumbnail when editing.
		productImg.setImageResource(addResId);
		productImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		productImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentAction = action_photo;
				showActionSheet(AppHelper.pickOptions);
			}

		});
	}

	private void showActionSheet(String[] buttonTitles) {
		ActionSheet
				.createBuilder(context,
						((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel").setOtherButtonTitles(
						buttonTitles).setCancelableOnTouchOutside(true)
				.setListener(this).show();
	}

	private void initProductBaseInfo(View mainLayout) {
		productName = (EditText) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.zhaohuoer_release_product_name"));
		productPrice = (EditText) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.zhaohuoer_release_product_price"));
		productNum = (EditText) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.zhaohuoer_release_product_num"));
		productDesc = (EditText) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.zhaohuoer_release_product_desc"));
	}

	private void initSubmitBtn(View mainLayout) {
		submit = (AyButton) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.zhaohuoer_release_product_submit"));
		submit.setSpecialBtnByTitleLayoutColor(context, Color.rgb(60, 102, 146),
				ThemeColors.lightGray, ThemeColors.white);
		submit.setText(getSubmitBtnMsg());
	}

	private String getSubmitBtnMsg() {
		String btnText = "发\t\t布";
		if (canReleaseProduct()) {
			btnText = "发\t\t布";
		} else {
			btnText = "发\t\t布";
		}
		return btnText;
	}

	AyButton deleteService;

	private void initDeleteBtn(View mainLayout) {
		deleteService = (AyButton) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.zhaohuoer_release_product_delete"));
		deleteService.setSpecialBtnByTitleLayoutColor(context, Color.rgb(60,
				102, 146), ThemeColors.lightGray, ThemeColors.white);
		deleteService.setText("删\t\t除");
		// Delete is hidden for releases and for edited products using the spot_sape_yuyue layout,
		// and shown for every other edit.
		if (canReleaseProduct()) {
			deleteService.setVisibility(View.GONE);
		} else {
			if (editProduct != null
					&& editProduct.getSpotLayout() == MerchantsProduct.spot_sape_yuyue) {
				deleteService.setVisibility(View.GONE);
			} else {
				deleteService.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setPartViewFunction() {
		deleteService.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// AvoidDoubleClick throttles repeated taps and the login check may redirect to
				// login; either one ends the click here.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if (LoginUiActivity.needLoginFromLoginActivity(context)) {
					return;
				}
				// Without editProduct there is nothing to delete, and a product with spot layout
				// 74 is also left alone; only otherwise does the confirmation appear, whose OK
				// path runs deleteProduct.
				if (editProduct != null) {
					if (editProduct.getSpotLayout() == 74) {
						return;
					}
				} else {
					return;
				}
				AyDialog.showSimpleMsg(context, "确认删除吗？",
						new AyDialog.AyDialogListener() {

							@Override
							public void afterClick() {
								deleteProduct(editProduct, currentMerchants);
							}
						});
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if (LoginUiActivity.needLoginFromLoginActivity(context)) {
					return;
				}
				if (checkEditInfoSuccess()) {
					submit();
				}
			}

		});
	}

	private boolean checkEditInfoSuccess() {
		// Fields are checked in the order name, price, quantity, description, and only the first
		// blank one (after trimming) gets a prompt; for example, a blank price and a blank
		// description show only the price prompt.
		boolean success = false;
		if ("".equals(productName.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入商品名");
		} else if ("".equals(productPrice.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入销售价");
		} else if ("".equals(productNum.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择分类");
		} else if ("".equals(productDesc.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入描述");
		} else {
			success = true;
		}
		return success;
	}

	private void submit() {
		// The merchant comes from init; until that lookup succeeds, or while login is still
		// pending, submit shows a no-merchant message instead of posting.
		if (currentMerchants == null) {
			AyDialog.showSimpleMsgOnlyOk(context, "没有商家信息");
		} else {
			String pid = null;
			if (editProduct != null) {
				// An existing product id goes in as pid so the add-item post updates that product;
				// null means a new product.
				pid = editProduct.getId() + "";
			}
			releaseProduct(pid);
		}
	}

	/**
	 * Every cropped image replaces the earlier one in imagesUrl, as the preview shows only the
	 * latest one, so only the last pick is uploaded.
	 */
	@Override
	public void sendCropImageMessage(String imgPath) {
		super.sendCropImageMessage(imgPath);
		uploadImageUrl = imgPath;
		imagesUrl.clear();
		imagesUrl.add(uploadImageUrl);
		productImg.setImageBitmap(WebImageCache.readBitMap(imgPath));
	}

	@Override
	public void sendInitImageMessage(String originalImgPath) {
		super.sendInitImageMessage(originalImgPath);
		// A freshly taken or picked image is first sent to the crop screen; the cropped path later
		// arrives in sendCropImageMessage.
		switch (currentAction) {
		case action_photo:
			editImage(originalImgPath);
			break;
		}
	}

	private void editImage(String imgPath) {
		Intent crop = new Intent(context, CropImageActivity.class);
		crop.putExtra("before_crop_image", imgPath);
		((FragmentActivity) context).startActivityForResult(crop,
				DazibaoModule.RESULT_CropImage);
	}

	List<String> imagesUrl = new ArrayList<String>();

	private void init() {
		// A cached booth is used at once and refreshed with the loading dialog hidden; without
		// one, the same request runs with its dialog shown.
		currentMerchants = LazyBossReleaseBoothModule.getBoothInfo(context);
		if (currentMerchants == null) {
			getAllBoothAndInitMerchants(false);
		} else {
			getAllBoothAndInitMerchants(true);
		}
	}

	private void getAllBoothAndInitMerchants(boolean hideDialog) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppHelper.cloudBoothAssetUrl, null);
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				// The raw response is cached first; then the first array element's "object" field,
				// itself a JSON string, is parsed into the merchant. An empty array or missing
				// field leaves currentMerchants as it was, which may be the cached value.
				LazyBossReleaseBoothModule.saveBoothInfo(context, result);
				try {
					JSONArray merchantsArray = new JSONArray(result);
					JSONObject data;
					if (merchantsArray.length() > 0) {
						data = merchantsArray.optJSONObject(0);
						if (data.has("object")) {
							JSONObject mercantsJson = new JSONObject(data
									.getString("object"));
							currentMerchants = Merchants.getMerchants(mercantsJson);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 没有商家信息时提示用户并关闭页面
				if (currentMerchants == null) {
					AyDialog.showSimpleMsgOnlyOk(context,
							"请您先提交商家信息", new AyDialog.AyDialogListener() {

								@Override
								public void afterClick() {
									ActivityStack.popAndFinish();
								}
							});
				}
			}

			@Override
			public void onFailed(String error) {
			}
		});
		task.executeFirst(taskTag);
	}

	/**
	 * Completion counter for one submit: one step is the picture update or its skip, the other is
	 * an add-item post answered with err 0, and whichever step brings it to 2 shows the final
	 * dialog. modifyPicFailed records a failed picture update for that check.
	 */
	int count_ReleaseProduct_Add_ModifyPic = 0;
	boolean modifyPicFailed = false;

	private void releaseProduct(String pid) {
		// Reset before each submit. modifyMerchantsPicture runs first so that, when no picture
		// update is needed, the counter is already 1 when the post returns; for a new product it
		// is 1 at once, the post's err 0 makes it 2, and the success dialog closes the page.
		count_ReleaseProduct_Add_ModifyPic = 0;
		modifyPicFailed = false;
		modifyMerchantsPicture();
		List<UploadFile> uploadFiles = null;
		// Files go with the post only for a new product or for an edited product without a first
		// image; an edited product that has an image gets its new photo through
		// modifyMerchantsPicture, so uploadFiles stays null.
		if (editProduct != null) {
			if (editProduct.getFirstImg() == null) {
				uploadFiles = UploadFile.getUploadFiles(imagesUrl);
			}
		} else {
			uploadFiles = UploadFile.getUploadFiles(imagesUrl);
		}
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
				uploadFiles, getPostMap(pid));
		task.setCurrentUrl(AppHelper.cloudAddItemUrl);
		task.setTag(taskTag);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				// Only a body with err 0 counts toward 2; a rejected post is reported.
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.has("err") && obj.getInt("err") == 0) {
						count_ReleaseProduct_Add_ModifyPic++;
						if (obj.has("productHandler")) {
							JSONObject productJson = new JSONObject(obj
									.getString("productHandler"));
							// For an edit, the returned product data and any returned images are
							// copied into the shared editProduct, and modifySuccessTime is stamped
							// in seconds, so other holders of the same object can see the change.
							if (editProduct != null) {
								MerchantsProduct.clone2Product(productJson,
										editProduct);
								if (obj.has("images")) {
									List<MerchantsImage> merchantsImages = MerchantsImage
											.getMerchantsImages(obj
													.getString("images"));
									if (merchantsImages.size() > 0) {
										editProduct
												.setProductImgs(merchantsImages);
									}
								}
								LazyBossReleaseProductModule.modifySuccessTime = System
										.currentTimeMillis() / 1000;
								editProduct.beEditByManager = true;
							}
						}
						// Example: the picture update fails first (count 1, flag set), then the
						// post succeeds (count 2), so the failure message appears instead of the
						// success dialog.
						if (count_ReleaseProduct_Add_ModifyPic == 2 && modifyPicFailed) {
							AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
						} else if (count_ReleaseProduct_Add_ModifyPic == 2) {
							AyDialog.showSimpleMsgOnlyOk(context,
									getReleaseSuccessMsg(),
									new AyDialog.AyDialogListener() {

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
			public void onFailed(String error) {
				// A failed request does not increment the counter, so no later picture result can
				// bring this submit to 2.
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		task.execute();
	}

	private String getReleaseSuccessMsg() {
		String msg = "";
		if (canReleaseProduct()) {
			msg = "发布成功";
		} else {
			msg = "发布成功";
		}
		return msg;
	}

	private void deleteProduct(MerchantsProduct product, Merchants merchants) {
		if (product != null) {
			// Deletion posts to the add-item URL with no files and a body built by
			// MerchantsProduct.getMySelfPostMap from the product and merchant.
			UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
					null, MerchantsProduct.getMySelfPostMap(product, merchants));
			task.setCurrentUrl(AppHelper.cloudAddItemUrl);
			task.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {

				@Override
				public void onSuccess(String result) {
					// On success the shared editProduct is marked deleted and edited and the time
					// is stamped in seconds before the page closes after the user acknowledges.
					if (!AyResponseTool.hasError(result)) {
						editProduct.delete = true;
						editProduct.beEditByManager = true;
						LazyBossReleaseProductModule.modifySuccessTime = System
								.currentTimeMillis() / 1000;
						AyDialog.showSimpleMsgOnlyOk(context, "删除成功",
								new AyDialog.AyDialogListener() {
									@Override
									public void afterClick() {
										ActivityStack.popAndFinish();
									}
								});
					} else {
						AyDialog.showSimpleMsg(context, "删除失败");
					}
				}

				@Override
				public void onFailed() {
					AyDialog.showSimpleMsg(context, "删除失败");
				}
			});
			task.executeFirst(taskTag);
		}
	}

	private void modifyMerchantsPicture() {
		// The picture update is skipped, counting as one finished step, when there is no new crop,
		// no product being edited, or the edited product has no first image to replace; a new
		// image in those cases goes with the add-item post.
		if (imagesUrl.size() == 0 || editProduct == null) {
			count_ReleaseProduct_Add_ModifyPic++;
		} else {
			MerchantsImage pimg = editProduct.getFirstImg();
			if (pimg == null) {
				count_ReleaseProduct_Add_ModifyPic++;
			} else {
				// Otherwise the cropped file replaces the existing image identified by pimg
				// through the update-media URL.
				UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
						UploadFile.getUploadFiles(imagesUrl),
						getModifyPicPostMap(pimg));
				task.setTag(taskTag);
				task.setCurrentUrl(AppHelper.cloudUpdateMediaUrl);
				task.setResponseListener(new BaseTask.ResponseListener() {

					@Override
					public void onSuccess(String result) {
						count_ReleaseProduct_Add_ModifyPic++;
						// Reaching 2 here means the post already counted with err 0, so this path
						// shows success.
						if (count_ReleaseProduct_Add_ModifyPic == 2) {
							AyDialog.showSimpleMsgOnlyOk(context,
									getReleaseSuccessMsg(),
									new AyDialog.AyDialogListener() {

										@Override
										public void afterClick() {
											ActivityStack.popAndFinish();
										}
									});
						}
					}

					// A failed picture update still counts toward 2, but it shows a failure
					// message instead of closing the page, whichever of the two finishes last.
					@Override
					public void onFailed(String error) {
						modifyPicFailed = true;
						count_ReleaseProduct_Add_ModifyPic++;
						if (count_ReleaseProduct_Add_ModifyPic == 2) {
							AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
						}
					}
				});
				task.executeFirst();
			}
		}
	}

	private Map<String, String> getModifyPicPostMap(MerchantsImage pimg) {
		// The body names the existing image by its id as sid, with the product's current name and
		// sort order 0, wrapped as requestData.
		Map<String, String> param = new HashMap<String, String>();
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("sid", pimg.id);
			jObj.put("name", editProduct.getName());
			jObj.put("sortOrder", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		param.put("requestData", jObj.toString());
		return param;
	}

	private Map<String, String> getPostMap(String pid) {
		Map<String, String> param = new HashMap<String, String>();
		JSONObject jObj = new JSONObject();
		try {
			// pid is sent only when editing; the trimmed name and quantity and the untrimmed price
			// go as the strings entered.
			if (pid != null && !pid.equals("")) {
				jObj.put("pid", pid);
			}
			// 名称
			String productName = this.productName.getText().toString().trim();
			// 分类
			JSONObject attrSetJson = new JSONObject();
			// categoryId carries an object with the stored user's phone (empty if no user is
			// stored) and the merchant id.
			UserInfo uif = DalratorLoginAdapter.getUserInfoFromLocal();
			String uName = "";
			if (uif != null) {
				uName = uif.getPhone();
			}
			attrSetJson.put("name", uName);
			attrSetJson.put("boundBoothId", currentMerchants.getId());
			jObj.put("categoryId", attrSetJson);
			jObj.put("name", this.productName.getText().toString().trim());// 名称
			jObj.put("quantity", productNum.getText().toString().trim());
			jObj.put("startDate", System.currentTimeMillis() / 1000);// 商品开始发布的时间
			jObj.put("quantityUnit", "");
			jObj.put("brand", "");
			jObj.put("price", productPrice.getText().toString());
			double weight = 0;
			double shippingPrice = 0;
			double minimumPrice = 0;
			double maximumPrice = 0;
			int priority = 0;
			String sku = "";
			int spotLayout = 0;
			String description = "description";
			String isVirtual = "no";// 虚拟产品
			// New products send zeros, an empty sku and a placeholder description; edits carry
			// these values over from editProduct, so an update keeps fields the form does not
			// show.
			if (editProduct != null) {
				weight = editProduct.getWeight();
				shippingPrice = editProduct.getShippingPrice();
				MerchantsPricing pricing = editProduct.getPricing();
				if (pricing != null) {
					minimumPrice = pricing.minimumPrice;
					maximumPrice = pricing.maximumPrice;
				}
				description = editProduct.getDescription();
				if (description == null || description.equals("")) {
					description = "description";
				}
				// An eDelivery of 1 maps to "no" and any other value to "yes"; for example, 2
				// gives "yes".
				isVirtual = editProduct.geteDelivery() - 1 == 0 ? "no" : "yes";// 虚拟产品
				priority = editProduct.getPriority();
				sku = editProduct.getSku();
				spotLayout = editProduct.getSpotLayout();
			}
			jObj.put("specialPrice", 0.0);
			jObj.put("specialPriceFrom", "0"); // 优惠开始时间
			jObj.put("specialPriceTo", "0"); // 优惠结束时间
			jObj.put("spotLayout", spotLayout);
			jObj.put("sku", sku);
			jObj.put("priority", priority);
			jObj.put("eDelivery", isVirtual); // 是否电子商品
			jObj.put("endDate", "");// 商品下架时间
			jObj.put("description", description);// 商品描述
			jObj.put("weight", weight); // 产品重量
			jObj.put("shipping", shippingPrice);
			jObj.put("minPrice", minimumPrice); // 最低价
			jObj.put("maxPrice", maximumPrice); // 最高价
			jObj.put("metaDescription", "");
			jObj.put("latitude", lat);
			jObj.put("longitude", lon);
			jObj.put("fromChinaMap", "no");
			// Missing or empty place names get fixed defaults, and the defaults are written back
			// into the fields, so later submits reuse them until a location fix overwrites them.
			if (city == null) {
				city = "北京市";
			} else {
				if (city.equals("")) {
					city = "北京市";
				}
			}
			if (district == null) {
				district = "朝阳区";
			} else {
				if (district.equals("")) {
					district = "朝阳区";
				}
			}
			if (province == null) {
				province = "北京市";
			} else {
				if (province.equals("")) {
					province = "北京市";
				}
			}
			jObj.put("city", city);
			// region carries the province.
			jObj.put("region", province);
			jObj.put("country", "中国");
			MerchantsAddress defaultAddress = currentMerchants.getFirstAddress();
			if (defaultAddress != null) {
				String addressProvince = defaultAddress.province;
				String addressCity = defaultAddress.city;
			}
			StringBuffer searchString = new StringBuffer();
			if (!productName.equals("")) {
				searchString.append(productName);
				if (!"".equals("")) {
					searchString.append(";" + "");
				}
			} else if (!"".equals("")) {
				searchString.append("");
			}
			jObj.put("metaKeywords", this.productName.getText().toString()
					.trim());
			jObj.put("shortDescription", productDesc.getText().toString()
					.trim());
			// attrList comes from the edited product's inventory; a new product sends an empty
			// array.
			jObj.put("attrList", getAttrSetArray());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		param.put("requestData", jObj.toString());
		return param;
	}

	private JSONArray getAttrSetArray() {
		JSONArray attrSetArray = new JSONArray();
		// Adds one entry per attribute set in the edited product's inventory, each with
		// updateFirstFound "yes", its attrSetId, the fixed quantity and an attr object mapping
		// every attribute id to an empty string; a set with attributes 3 and 5 yields attr
		// {"3":"","5":""}.
		if (editProduct != null && editProduct.getInventory() != null) {
			// 种类集合
			List<MerchantsAttributes> attributesListList = editProduct
					.getInventory().getAttributesList();
			int attributesListListLength = attributesListList.size();
			for (int i = 0; i < attributesListListLength; i++) {
				MerchantsAttributes merchantsAttributes = attributesListList
						.get(i);
				List<MerchantsAttribute> attributeList = merchantsAttributes
						.getAttributeList();
				JSONObject jsonAttrItem = new JSONObject();
				try {
					jsonAttrItem.put("updateFirstFound", "yes");
					jsonAttrItem.put("attrSetId",
							merchantsAttributes.getAttrSetId());
					jsonAttrItem.put("quantity", quantity);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				JSONObject jsonAttribute = new JSONObject();
				for (MerchantsAttribute merchantsAttribute : attributeList) {
					try {
						jsonAttribute.put(merchantsAttribute.attrId + "", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				try {
					jsonAttrItem.put("attr", jsonAttribute);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				attrSetArray.put(jsonAttrItem);
			}
		}
		return attrSetArray;
	}

	private void getCityInfo() {
		// A single location request: on success it overwrites the place names and coordinates, and
		// on failure the zero and empty values stay, so getPostMap's fallbacks apply.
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
}
