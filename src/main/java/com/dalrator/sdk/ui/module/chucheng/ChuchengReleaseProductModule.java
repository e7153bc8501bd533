/*
 * Builds a form for publishing a new product, or editing an existing one, under the first booth
 * returned for the logged-in user. setAndStart lays out the form, wires the pickers and image
 * grid, asks once for the device location and pre-fills the fields when the static editProduct is
 * set. init loads the booth into currentMerchants, from the cache and then from the server. On
 * submit the fields are checked, then releaseProduct starts an optional image-update request and a
 * product request side by side. The two requests share count_ReleaseProduct_Add_ModifyPic and
 * modifyPicFailed, so that one closing dialog appears after both have finished. action_current
 * decides what the action sheet offers and what returned choices and images are used for.
 */
package com.dalrator.sdk.ui.module.chucheng;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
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
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsPricing;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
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

/**
 * Acts as its own ActionSheet listener, so each sheet opened by showActionSheet reports back to
 * onOtherButtonClick here.
 */
public class ChuchengReleaseProductModule extends SpotliveModule implements ActionSheet.ActionSheetListener {

	private TextView imgCount;
	private TextView imgTitle;
	private TextView goodsBrandTitle;
	private TextView goodsNumTitle;
	private TextView goodsDanweiTitle;
	private TextView goodsKindTitle;
	private TextView goodsNameTitle;
	private TextView goodsCurrentPriceTitle;
	private EditText desc;
	private DalratorGridView dalratorGridView;
	private LinearLayout mainLayout;

	private MMChooseImgAdapter imageAdapter;

	private Merchants currentMerchants;
	private AyButton submit;

	/**
	 * The three action codes are stored in action_current before a sheet or picker opens; the
	 * callbacks read it to decide which field the answer belongs to.
	 */
	private static final int action_takePhoto = 1;
	private static final int action_danwei = 2;
	private static final int action_kind = 3;
	private int action_current = action_takePhoto;
	/**
	 * Maximum number of product images; the grid, its add-image check and the hidden count label
	 * all use it.
	 */
	private int IMG_count = 1;
	/**
	 * Rebuilt by initCurrentStr each time a sheet opens; onOtherButtonClick indexes into this same
	 * array, so both must see the same contents.
	 */
	private String[] currentStr = new String[] { "拍照", "从相册中获取" };

	private EditText goodsBrand;
	private LinearLayout.LayoutParams nameTitleP;

	/**
	 * One hundredth of the screen width, used as the grid's spacing and padding; the constructor
	 * sets it.
	 */
	private int space = 0;
	private EditText goodsDanwei;
	private EditText goodsKind;
	private EditText goodsName;
	private EditText goodsCurrentPrice;
	private EditText goodsNum;
	private MapLocationManager locationManager;
	/**
	 * Zero and empty until getCityInfo gets a fix; getPostMap sends these values and substitutes
	 * default place names for empty ones.
	 */
	private double lat = 0;
	private double lon = 0;
	private String city = "";
	private String province = "";
	private String district = "";
	//标志位，发布的时候，添加图片+添加产品，两个网络请求都是异步的，同时修改图片+添加产品的错误情况
	// 增加此标志,当两个都执行完毕再提示component；而每次执行完毕都会count+1
	int count_ReleaseProduct_Add_ModifyPic = 0;
	/**
	 * Set when the image update fails, so the product response can report the failure instead of
	 * success; releaseProduct resets it before each submit.
	 */
	private boolean modifyPicFailed = false;

    // just like 果饮|红石榴汁
    private static final String spit_kind = "|";

	public ChuchengReleaseProductModule(Context context) {
		super(context);
		// Integer division, for example a 1080-pixel-wide screen gives 10.
		space = SpotliveTabBarRootActivity.getScreenWidth() / 100;
	}

	/**
	 * Runs only once the user is logged in, either from setAndStart or from loginSuccess.
	 */
	private void init() {
        // A non-null cached booth lets the form work at once; the request below still runs and may
        // replace it.
        currentMerchants = LazyBossReleaseBoothModule.getBoothInfo(context);
        // 先取缓存，无缓存时请求会显示加载框
        if (null == currentMerchants) {
            getAllBoothAndInitMerchants(false);
        } else {
            getAllBoothAndInitMerchants(true);
        }
	}

	/**
	 * isHideDialog is true only when a cached booth exists, so the loading dialog blocks the
	 * screen only when there is nothing to work with yet.
	 */
	private void getAllBoothAndInitMerchants(boolean isHideDialog) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppHelper.boothListUrl, null);
        task.hideDialog(isHideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {

			// The raw response is cached before it is parsed, so it is saved even when parsing
			// fails.
			public void onSuccess(String result) {
				// 缓存一份
				LazyBossReleaseBoothModule.saveBoothInfo(context, result);

				try {
					// Expects an array whose first element holds an "object" entry; an empty array
					// or a missing entry keeps the cached merchant.
					JSONArray arr = new JSONArray(result);

					if (arr.length() > 0) {
						JSONObject jo = arr.optJSONObject(0); // 只拿第一个店铺
						if (jo.has("object")) {
							String object = jo.getString("object");
							// The "object" value is itself a JSON string, so it is parsed a second
							// time.
							JSONObject str = new JSONObject(object);
							currentMerchants = Merchants.getMerchants(str);
						}
					}

				} catch (JSONException e) {
					// A parse error falls through to the null check below, which keeps any cached
					// merchant.
					e.printStackTrace();
				}
                // With neither a cached nor a parsed booth there is nothing to attach a product
                // to, so the dialog closes this screen.
                if (currentMerchants == null) {
                    AyDialog.showSimpleMsgOnlyOk(context, "请先发布商家", new AyDialog.AyDialogListener() {
                        @Override
                        public void afterClick() {
                            ActivityStack.popAndFinish();
                        }
                    });
                }
			}

			// A failed request leaves currentMerchants as it was; submit then stops with its own
			// message if it is still null.
			public void onFailed(String result) {
			}
		});
		task.executeFirst(taskTag);
	}

	/**
	 * setAndStart skips init while the login UI is showing, so the booth is loaded here instead.
	 */
	@Override
	public void loginSuccess() {
		init();
	}

	/**
	 * Needs the views created by initMainLayout, so setAndStart calls it after that method.
	 */
	private void setViewFunction() {
		// Creates imageAdapter, which initCurrentProduct later uses.
		setGridViewFunction();

		// 单位的点击事件
		goodsDanwei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                if(!AvoidDoubleClick.clickAble()){
                    return;
                }
				// Set before the sheet opens so that initCurrentStr offers the unit list and the
				// chosen index goes into goodsDanwei.
				action_current = action_danwei;
				showActionSheet();
			}
		});

		goodsKind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if(!AvoidDoubleClick.clickAble()){
                    return;
                }
                // These two app variants pick the category from an in-memory list in the action
                // sheet; any other app opens a separate chooser screen.
                if (CurrentApp
                        .currentAppIsChuchengzhuangyuan() || CurrentApp.currentAppIsChuchengzhuangyuan_booth()
                        ) {
                    action_current = action_kind;
                    showActionSheet();
                } else {
                    // Kept as the kind action so that a value reaching sendInitImageMessage while
                    // it is current is written, reformatted, into goodsKind.
                    action_current = action_kind;
                    Intent intent = new Intent();
                    intent.putExtra("LazyBoss_choose_action", 1);
                    intent.setClass(context, LazyBossChooseKindActivity.class);
                    ((FragmentActivity) context).startActivityForResult(
                            intent, DazibaoModule.RESULT_LazyBoss_choose_kind);
                }
			}
		});

	}

	/**
	 * Builds the form and assigns every view field; the click handlers and the pre-fill step
	 * depend on this having run first.
	 */
	private void initMainLayout() {
        // A fifth of the screen width, adjusted by getRightSize, becomes the shared width of all
        // label views, which keeps the label column aligned.
        int width = SpotliveTabBarRootActivity.getScreenWidth() / 5;
	    int nameTitleWidth = (int) MousekeTools.getRightSize(width, 0, 0);
        nameTitleP = new LinearLayout.LayoutParams(nameTitleWidth,
		        LinearLayout.LayoutParams.WRAP_CONTENT);
        nameTitleP.gravity = Gravity.CENTER;

		// The layout is inflated without a parent and added to the slide container below, which
		// showSlidelayout must prepare first.
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.lazy_boss_release_product"), null);
		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);
        // 图片
		dalratorGridView = (DalratorGridView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.lb_release_good_imgs"));
		imgTitle = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.lb_release_good_img_title"));
		imgCount = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.lb_release_good_img_count"));
		imgTitle.setText("商品图片");
		imgCount.setText("(仅限" + IMG_count + "张)");
		// The count label is filled in but hidden.
		imgCount.setVisibility(View.GONE);

		 goodsNameTitle = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.lb_release_good_name"));
		 goodsName = (EditText) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.lb_release_good_name_value"));
		 goodsNameTitle.setLayoutParams(nameTitleP);
		 goodsNameTitle.setText("商品名:");
		 goodsName.setHint("请输入");

		 goodsCurrentPriceTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_release_good_price_name"));
		 goodsCurrentPrice = (EditText) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.lb_release_good_price"));
		 goodsCurrentPriceTitle.setLayoutParams(nameTitleP);
		 goodsCurrentPriceTitle.setText("销售价:");
		 goodsCurrentPrice.setHint("请输入");

		// The old-price row is hidden; its inner label and field ids are reused below for the
		// brand.
		mainLayout.findViewById(
				ResourceIndex.getResourceId("R.id.lb_release_good_old_price_layout"))
				.setVisibility(View.GONE);

		 goodsBrandTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_release_old_good_price_name"));
		 // The brand is read from and written to this view, whose id belongs to the old-price row.
		 goodsBrand = (EditText) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.lb_release_good_old_price"));
		 goodsBrandTitle.setLayoutParams(nameTitleP);
		 goodsBrandTitle.setText("品牌:");
		 goodsBrand.setHint("请输入");

		 goodsNumTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_release_good_num_name"));
		 goodsNum = (EditText) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.lb_release_good_num"));
		 goodsNumTitle.setLayoutParams(nameTitleP);
		 goodsNumTitle.setText("库存:");
			 // An empty stock is sent as 9999 by getPostMap.
			 goodsNum.setHint("长期充足可不填写");

		// The unit row is hidden, although its field is still filled in and sent.
		mainLayout.findViewById(
				ResourceIndex.getResourceId("R.id.lb_release_good_danwei_layout"))
				.setVisibility(View.GONE);

		goodsDanweiTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_release_good_danwei_name"));
		 goodsDanwei = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_release_good_danwei"));
		 goodsDanweiTitle.setLayoutParams(nameTitleP);
		 goodsDanweiTitle.setText("规格:");
		goodsDanwei.setHint("请选择");
		 // Not focusable, so the field opens the unit sheet on tap instead of the keyboard; its
		 // text is set only by code.
		 goodsDanwei.setFocusable(false);

		goodsKindTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_release_good_kind_name"));
		 goodsKind = (EditText) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.lb_release_good_kind"));
		 goodsKindTitle.setLayoutParams(nameTitleP);
		 goodsKindTitle.setText("归类:");
		goodsKind.setHint("请选择");
		 // Likewise the category comes only from a picker; the text holds two parts around '|',
		 // such as 果饮|红石榴汁.
		 goodsKind.setFocusable(false);
		
		// The packing section of the shared layout is hidden.
		mainLayout.findViewById(ResourceIndex.getResourceId(
		"R.id.lb_release_dabao_mainlayout")).setVisibility(View.GONE);

		 desc = (EditText) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.lb_release_good_desc"));
		 desc.setHint("请输入商品描述");

		submit = (AyButton) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.lb_release_good_post"));
		submit.setSpecialBtnByTitleLayoutColor(context,
				ThemeColors.cornflowerBlue, ThemeColors.lightGray,
				ThemeColors.white);
		submit.setText(getSubmitBtnMsg());
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }

                // submit runs only when all required fields pass; checkEditInfoSuccess has already
                // shown a message for the first empty one.
                if (checkEditInfoSuccess()) submit();
            }
        });
	}

	/**
	 * The adapter gets the same imagesUrl list object and a four-column layout capped at IMG_count
	 * images.
	 */
	private void setGridViewFunction() {
		// Passing false lets parent views keep handling touches, such as scrolling.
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

		// Only a tap at the position just after the last chosen image acts. With IMG_count 1 and
		// no image, tapping position 0 opens the photo sheet; with one image, position 1 shows the
		// limit toast.
		dalratorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                if(!AvoidDoubleClick.clickAble()){
                    return;
                }
				int size = imagesUrl.size();
				AyLog.d("UploadInfo", "size=>" + size + " position=>"
						+ position + " count=>" + IMG_count);
				if (position == size) {
					// Reaching the limit shows a toast and opens no sheet.
					if (size == IMG_count) {
						AyLog.d("UploadInfo", "已经添加了" + IMG_count + "张图片");
						Toast.makeText(getContext(),
								"已经添加了" + IMG_count + "张图片", Toast.LENGTH_SHORT)
								.show();
					} else {
						action_current = action_takePhoto;
						showActionSheet();
					}
				}
			}
		});
	}

	/**
	 * The FragmentActivity casts here and in the pickers assume the module's context is one.
	 */
	private void showActionSheet() {
		// Must run before the builder reads currentStr, so the sheet matches action_current.
		initCurrentStr();
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel")
				.setOtherButtonTitles(currentStr).setCancelableOnTouchOutside(true)
				.setListener(this).show();
	}

	private void initCurrentStr() {
		switch (action_current) {
		case action_takePhoto:
			currentStr = new String[] { "拍照", "从相册中获取" };
			break;
		case action_danwei:
			// A null unit list gives an empty sheet.
			if (MM_Kind.danweiList != null) {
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
			// When the category list is null the array from the previous sheet is left as it was.
			if (MM_Kind.ChuchengClassifyData != null) {
				int size = MM_Kind.ChuchengClassifyData.size();
				currentStr = new String[size];
				for (int i = 0; i < size; i++) {
					currentStr[i] = MM_Kind.ChuchengClassifyData.get(i);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Order matters: the layout and grid must exist before initCurrentProduct touches the views
	 * and adapter, and the transaction is stored before the login check reads it.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		// While login is needed the booth load is deferred to loginSuccess, but the form is still
		// built below.
		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			init();
		}
		// The item is optional; without it the title is left unchanged.
		item = MousekeTools.getItemWithTransaction(transaction);
		if (null != item) {
			setTitle(item.getTitle());
		}

		initMainLayout();
		setViewFunction();
		// Starts a one-time location request whose result arrives later and is read when the
		// product is posted.
		getCityInfo();
        // Only fills the form in edit mode; in new mode the fields keep their hints.
        initCurrentProduct();
	}


    /**
     * Shows the edited product's values. Existing images go to the adapter through setImageList,
     * so imagesUrl stays empty until the user adds a new image.
     */
    private void initCurrentProduct() {
        if (null != editProduct) {
            goodsName.setText(editProduct.getName());
            List<MerchantsImage> productImgs = editProduct.getProductImgs();
            // Only the first image is shown, matching the one-image limit.
            if (productImgs.size() > 0) {
                List<MerchantsImage> tempList = new ArrayList<MerchantsImage>();
                tempList.add(productImgs.get(0));
                imageAdapter.setImageList(tempList);
                imageAdapter.notifyDataSetChanged();
            }
            if (null != editProduct.getPricing() && null != editProduct.getPricing().getDefaultPrice()) {
                // The price is turned into text by string concatenation, so a value of 12.5 shows
                // as "12.5".
                String s = "" + editProduct.getPricing().getDefaultPrice().price;
                goodsCurrentPrice.setText(s);
            }
            if (null != editProduct.getInventory() && null != editProduct.getInventory().getDefaultInventory()) {
                int quantity = editProduct.getInventory().getDefaultInventory().quantity;
                goodsNum.setText("" + quantity);
            }
            desc.setText(editProduct.getDescription());
            String registry_CLASSIFY_value = editProduct.registry_CLASSIFY_value;
            goodsKind.setText(registry_CLASSIFY_value);

            goodsBrand.setText(editProduct.getBrand());

            String quantityUnit = "";
            try {// 库存信息可能缺失
                // This chain fails when inventory data is missing; the catch keeps the empty
                // default.
                quantityUnit = editProduct.getInventory().getDefaultInventory().quantityUnit;
            } catch (Exception e) {

            }
            // A stored literal "null" is shown as an empty field.
            quantityUnit = quantityUnit.equals("null") ? "" : quantityUnit;
            goodsDanwei.setText(quantityUnit);
        }
    }

    /**
     * Uses a fresh MapLocationManager for a single fix; until it succeeds lat and lon stay 0 and
     * the place names stay empty.
     */
    private void getCityInfo(){
		   locationManager = new MapLocationManager(context);
		   locationManager.startAndRunOneTime(new MapLocationManager.PositioningListener() {
			
			@Override
			public void onPositionSuccess(AMapLocation aMapLocation) {
				// The fields are overwritten with whatever the fix returns, even empty strings,
				// which getPostMap then replaces with defaults.
				city = aMapLocation.getCity();
				province = aMapLocation.getProvince();
				lat = aMapLocation.getLatitude();
				lon = aMapLocation.getLongitude();
				district = aMapLocation.getDistrict();
			}
			
			@Override
			public void onPositionFailed() {
			}
		});
	   }

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

	}

	/**
	 * index is the position in currentStr at the time the sheet opened.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (action_current) {
		case action_takePhoto:
			switch (index) {
			// Index 0 opens the in-app camera and index 1 the system gallery; the request codes
			// tell the hosting activity which result it gets.
			case 0:
				Intent intent = new Intent();
				intent.setClass(context, DalratorCamera.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_TAKE_PHOTO);
				break;
			case 1:
				Intent intent2 = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(intent2,
						DazibaoModule.RESULT_LOAD_IMAGE);
				break;
			}
			break;
		case action_danwei:
			// Copies the chosen text; for the kind action in these apps the list entry is used as
			// is, with no reformatting.
			goodsDanwei.setText(currentStr[index]);
			break;
		case action_kind:
			goodsKind.setText(currentStr[index]);
			break;
		default:
			break;
		}
	}


	/**
	 * Adds the image to imagesUrl and refreshes the grid; a later submit uploads the contents of
	 * this list.
	 */
	@Override
	public void sendCropImageMessage(String bean) {
		super.sendCropImageMessage(bean);
		imagesUrl.add(bean);
		// The adapter exists only after setGridViewFunction, so an earlier message only updates
		// the list.
		if(null!=imageAdapter){
			imageAdapter.setImageUrls(imagesUrl);
			imageAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * A picked image or a chosen kind can arrive here; action_current decides which.
	 */
	@Override
	public void sendInitImageMessage(String bean) {
		super.sendInitImageMessage(bean);
		switch (action_current) {
		case action_takePhoto:
			// A picked or photographed image goes to cropping first.
			editImage(bean);
			break;
		case action_kind:
			// Spaces are removed and '-' becomes the '|' separator, so "果饮 - 红石榴汁" becomes
			// "果饮|红石榴汁", which getAttrSetArray can split.
			String temp = bean.replace(" ", "");
		    String after = temp.replace("-", spit_kind);
			goodsKind.setText(after);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts the crop screen with the original path under before_crop_image and the crop request
	 * code.
	 */
	private void editImage(String bean) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", bean);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_CropImage);
	}

	 @Override
	 public void spotliveOnResume() {
		super.spotliveOnResume();
		 
		 // Checked on every resume, so a login or logout elsewhere shows or hides the login UI
		 // here.
		 if(!DalratorLoginAdapter.hasLogin()){
			showLoginUi();
		 }else{
			hideLoginUi();
		 }
	 }
	 
	 /**
	  * Hides the no-data layout after the base update, since this screen is a form and not a list.
	  */
	 @Override
		public void updateList() {
			super.updateList();
			 hideNodataLayout();
		}

	/**
	 * Reached only after checkEditInfoSuccess passes.
	 */
	private void submit() {
        if (currentMerchants == null) {
            AyDialog.showSimpleMsgOnlyOk(context, "没有商家信息");
            return;
        }
        // In edit mode the product id is sent as pid; null posts a new product.
        String pid = editProduct != null ? editProduct.getId() + "" : null;
		releaseProduct(pid);
	}

    /**
     * Fields are checked in order and only the first empty one is reported; text is trimmed, so
     * blanks count as empty. Brand, stock and unit are optional.
     */
    private boolean checkEditInfoSuccess() {
        boolean b = false;
        // For example, a name of "  " trims to "" and gets the name prompt.
        if ("".equals(goodsName.getText().toString().trim())) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入商品名");
        } else if ("".equals(goodsCurrentPrice.getText().toString().trim())) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入销售价");
        } else if ("".equals(goodsKind.getText().toString().trim())) {
            AyDialog.showSimpleMsgOnlyOk(context, "请选择商品归类");
        } else if ("".equals(desc.getText().toString().trim())) {
            AyDialog.showSimpleMsgOnlyOk(context, "请选择商品描述");
        } else {
            b = true;
        }
        return b;
    }

	/**
	 * Shared by all instances: a non-null value turns on edit mode, which changes the button text,
	 * the result message, the pid and the image handling. ayRecycle clears it.
	 */
	public static MerchantsProduct editProduct;

    // 拼接属性值
    private JSONArray getAttrSetArray() {
        // Builds one entry per attribute set from SpotLiveEngine.ayfoCloud.attributeSet. Only the
        // set named LZkeyWordsSet gets values: the merchant's province and the second part of the
        // category.
        JSONArray attrArr = new JSONArray();
        List<AyfoAttribute> attrSet = SpotLiveEngine.ayfoCloud.attributeSet;
        int size = attrSet.size();
        for(int i=0; i<size; i++){
            JSONObject attrObj = new JSONObject();
            AyfoAttribute set = attrSet.get(i);

            try {
                // Every entry, whatever the set, gets these same three fields.
                attrObj.put("updateFirstFound", "yes");
                attrObj.put("attrSetId", set.setid);
                attrObj.put("quantity", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 拼接attrJson
            long provinceAttrId = 0, goodKindId = 0;
            JSONObject attrJson = new JSONObject();
            // For any other set the attr map stays empty.
            if (set.name.equals("LZkeyWordsSet")) {

                List<AyfoAttr> pool = set.pool;
                int poolSize = pool.size();
                for (int j = 0; j < poolSize; j++) {
                    AyfoAttr attr = pool.get(j);
                    // The ids of the attributes coded A10 and A11 become the map keys; if a code
                    // is absent its key is "0".
                    if (attr.code.equals("A10")) {// 产地
                        provinceAttrId = attr.id;
                    }

                    if (attr.code.equals("A11")) {// 商品归类
                        goodKindId = attr.id;
                    }

                }
                try {
                    MerchantsAddress address = currentMerchants.getFirstAddress();
                    String tempAdd = null;
                    if (null!=address) {
                        tempAdd = address.province;
                    }
                    // With no address the value is null, and org.json drops a key put with a null
                    // value.
                    attrJson.put(provinceAttrId+"", tempAdd);

                    String goodKind = "";
                    String tempS = goodsKind.getText().toString().trim();
                    // '|' is a regex metacharacter, hence the escape. "果饮|红石榴汁" gives
                    // ["果饮","红石榴汁"] and goodKind becomes "红石榴汁"; text with no separator or more
                    // than one gives "".
                    String[] split = tempS.split("\\"+spit_kind);
                    if (split.length == 2) {
                        goodKind = split[1].trim();
                    }
                    attrJson.put(goodKindId+"", goodKind);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // 拼到attrObj
            try {
                attrObj.put("attr", attrJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            attrArr.put(attrObj);
        }
        return attrArr;
    }

	/**
	 * Reads the form, the location fields, the merchant and, in edit mode, editProduct into one
	 * JSON object sent under the single key requestData. It runs when releaseProduct is called, so
	 * it uses the values current at submit.
	 */
	private Map<String, String> getPostMap(String productId) {
		Map<String, String> params = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
            // An empty id is treated like null, so no pid is sent.
            if (null != productId && !productId.equals("")) {
                json.put("pid", productId);
            }

			String name = goodsName.getText().toString().trim();

			 JSONObject json1 = new JSONObject();
			 // The category is sent as an object holding the full category text and the booth id.
			 json1.put("name", goodsKind.getText().toString().trim());
			 json1.put("boundBoothId", currentMerchants.getId());
			 json.put("categoryId", json1);
			 json.put("name", name);
			 String num = goodsNum.getText().toString().trim();
			 // An empty stock becomes 9999, the value the hint calls long-term sufficient.
			 if(num.equals("")){
				 num = "9999";
			 }
			 json.put("quantity", num);
			 // Seconds since the epoch, not milliseconds.
			 json.put("startDate", System.currentTimeMillis()/1000);
			 json.put("quantityUnit", goodsDanwei.getText().toString().trim());
			 json.put("brand", goodsBrand.getText().toString().trim());
			 json.put("price", goodsCurrentPrice.getText());

            String shortDesc = "shortDescription";
            double weight = 0d, shipping = 0d, minimumPrice = 0d,maximumPrice=0d;
            String sku = "";
            String eDelivery = "no";
            int priority = MousekeTools.getCustomPriority();

            // Edit mode carries over the stored values that the form does not show, so an edit
            // does not reset them to the defaults above.
            if (null != editProduct) {
                weight = editProduct.getWeight();
                shipping = editProduct.getShippingPrice();
                MerchantsPricing pricing = editProduct.getPricing();
                if (null != pricing) {
                    minimumPrice = pricing.minimumPrice;
                    maximumPrice = pricing.maximumPrice;
                }
                String tempSortDesc = editProduct.getShortDescription();
				if (!tempSortDesc.equals("")) {
                    shortDesc = tempSortDesc ;
                }
                // A stored value of 1 is sent as "no", and any other value as "yes".
                eDelivery = editProduct.geteDelivery() == 1?
                        "no" : "yes";
                priority = editProduct.getPriority();
                sku = editProduct.getSku();
            }

            json.put("sku", sku);
			 json.put("priority", priority);
			 json.put("eDelivery", eDelivery);
			 json.put("endDate", "");
			 json.put("shortDescription", shortDesc);
			 json.put("weight", weight);
			 json.put("shipping", shipping);
			 json.put("minPrice", minimumPrice);
			 json.put("maxPrice", maximumPrice);
			 json.put("metaDescription", "");
			 json.put("latitude", lat);
			 json.put("longitude", lon);
			 json.put("fromChinaMap", "no");

            // The defaults are written back into the fields, so they also persist for later
            // submits.
            city = city.equals("") ? "北京市" : city ;
            district = district.equals("") ? "朝阳区" : district ;
            province = province.equals("") ?  "北京市" : province ;
            json.put("city", city);
			json.put("region", province);
			json.put("country", "China");

            // From here on, province and city are locals from the merchant's first address, hiding
            // the location fields; they are used only for the registry region.
            String province = null,city = null;

            MerchantsAddress address = currentMerchants.getFirstAddress();
            if (null != address) {
                 province = address.province;
                 city = address.city;
            }

            // The keywords are just the trimmed product name.
            StringBuffer keyWords = new StringBuffer();
            if(!name.equals("")){
                keyWords.append(name);
            }

			 json.put("metaKeywords", keyWords.toString());

			 json.put("description", desc.getText().toString().trim());
			 json.put("attrList", getAttrSetArray());

			 // This second put replaces the priority written above, so getCustomPriority is sent
			 // in both modes.
			 json.put("priority", MousekeTools.getCustomPriority());

            // 地域：商家地址的省+市
            String region;
            // Province and city are joined with no separator, for example "浙江省" and "杭州市" give
            // "浙江省杭州市"; a city alone is dropped and no province gives "".
            if (null != province) {
                region = null != city ? province + city : province;
            } else {
                region = "";
            }
            json.put("registry", getRegistryObj(goodsKind.getText().toString().trim(), region.trim()));


		} catch (JSONException e) {
			// A JSON error stops the build partway, but the partial object is still sent.
			e.printStackTrace();
		}
		params.put("requestData", json.toString());
		return params;
	}

    /**
     * Wraps the category and region as the CLASSIFY and REGION properties, with sort orders 2 and
     * 1, plus a discardForgotten flag of 1.
     */
    private JSONObject getRegistryObj(String classify,String region) {
        JSONObject json = new JSONObject();
        try {
            json.put("discardForgotten", 1);

            JSONObject sub = new JSONObject();
            JSONObject sub1 = new JSONObject();
            sub1.put("sortOrder", 2);
            sub1.put("value", classify);
            sub.put("CLASSIFY", sub1);

            JSONObject sub2 = new JSONObject();
            sub2.put("sortOrder", 1);
            sub2.put("value", region);
            sub.put("REGION", sub2);
            json.put("properties", sub);

        } catch (JSONException e) {
        }
        return json;
    }

    /*
     * 两个请求，一个修改，一个添加
     */
	private void releaseProduct(final String productId) {
        // Reset before either request starts; the closing dialog depends on this count reaching
        // exactly 2.
        count_ReleaseProduct_Add_ModifyPic = 0;
        modifyPicFailed = false;

		// Staying null means the product request carries no files, which happens when editing a
		// product that already has a first image.
		List<UploadFile> uploadFiles = null;
        // 修改商品的图片
        modifyMerchantsPicture();

        // For an edit with an existing first image the new image goes through the image update,
        // not here.
        if (null!=editProduct) {
            MerchantsImage firstImg = editProduct.getFirstImg();
            if (null==firstImg) {
                uploadFiles = UploadFile.getUploadFiles(imagesUrl);
            }
        } else { // 发布商品
            uploadFiles = UploadFile.getUploadFiles(imagesUrl);
        }

        // 提交商品信息，无已有图片时附带图片
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,uploadFiles, getPostMap(productId));
        // Both new and edited products go to the same add endpoint; pid in the data tells them
        // apart.
        task.setCurrentUrl(AppHelper.addItemUrl);
        task.setTag(taskTag);
        task.setResponseListener(new BaseTask.ResponseListener() {

            public void onFailed(String result) {
                AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
            }

            // Trace for a new product: the image step counted 1 at once, so an err of 0 here makes
            // 2 and shows the success dialog.
            public void onSuccess(String result) {
                try {
                    // A response that is not valid JSON is only logged and shows no dialog.
                    JSONObject json = new JSONObject(result);
                    if (json.has("err")) {
                        int err = json.getInt("err");
                        // Only an accepted product counts as done; a rejected one is reported.
                        if (err == 0) {
                            count_ReleaseProduct_Add_ModifyPic++;
                        }
                        // The success dialog appears only when this response has err 0, it is
                        // the second of the two completions counted and the image update did not
                        // fail; after a failed image update the failure message is shown instead.
                        if (err != 0) {
                            AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
                        } else if (count_ReleaseProduct_Add_ModifyPic == 2 && modifyPicFailed) {
                            AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
                        } else if (err == 0 && count_ReleaseProduct_Add_ModifyPic == 2) {
                            AyDialog.showSimpleMsgOnlyOk(context, getReleaseSuccessMsg(),
                                    new AyDialog.AyDialogListener() {
                                        @Override
                                        public void afterClick() {
                                            ActivityStack.popAndFinish();
                                        }
                                    });
                        }
                    } else {
                        // A response without an err field counts as a failure.
                        AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Starts right after the image update was started, so both may be in flight and finish in
        // either order.
        task.executeFirst();
    }

    /**
     * The wording follows the mode: published for a new product, modified for an edit.
     */
    private String getReleaseSuccessMsg() {
        String msg = "";
        if (null == editProduct) {
            msg = "发布成功";
        } else {
            msg = "修改成功";
        }
        return msg;
    }

    /**
     * The button says publish for a new product and modify for an edit; it is set once, when the
     * layout is built.
     */
    private String getSubmitBtnMsg() {
        String btnMsg = "";
        if (null == editProduct) {
            btnMsg = "发布";
        } else {
            btnMsg = "修改";
        }
        return btnMsg;
    }

    /**
     * Paths of images chosen on this screen; the grid adapter holds the same list, and both upload
     * requests read it.
     */
    private List<String> imagesUrl = new ArrayList<String>();

    //修改商品的图片
    private void modifyMerchantsPicture() {

        // Nothing to replace for a new product or when nothing new was chosen; the step counts as
        // done at once, before the product request starts.
        if (imagesUrl.size()==0 || null==editProduct) {
            // 不符合修改的条件直接，+1 .也算一次请求。
            count_ReleaseProduct_Add_ModifyPic ++ ;
            return ;
        }

        // An edited product without an image gets its new images through the product request, so
        // this step also just counts.
        MerchantsImage firstImg = editProduct.getFirstImg();
        if (null==firstImg) {
            count_ReleaseProduct_Add_ModifyPic ++ ;
            return ;
        }

        // Uploads the chosen images against the edited product's first image, identified by its
        // id.
        UploadFilesAndMapTask uploadFilesAndMapTask = new UploadFilesAndMapTask(context, UploadFile.getUploadFiles(imagesUrl), getModifyPicPostMap(firstImg));
        uploadFilesAndMapTask.setTag(taskTag);
        uploadFilesAndMapTask.setCurrentUrl(AppHelper.updateMediaUrl);
        uploadFilesAndMapTask.setResponseListener(new BaseTask.ResponseListener() {

            // Trace: if this fails first, the count is 1 and the flag set; a later err 0 from the
            // product request makes 2 and shows the modify-failed message.
            public void onFailed(String result) {
                count_ReleaseProduct_Add_ModifyPic = count_ReleaseProduct_Add_ModifyPic + 1;
                modifyPicFailed = true;
                // The image update failing still shows only one dialog, and only when the product
                // request already counted; with the product request still pending, the product
                // response shows this message instead.
                if (count_ReleaseProduct_Add_ModifyPic == 2) {
                    AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
                }
            }

            // Whichever of the two requests finishes second shows the dialog; if the product
            // request failed, the count stops at 1 and nothing more is shown here.
            public void onSuccess(String result) {
                count_ReleaseProduct_Add_ModifyPic = count_ReleaseProduct_Add_ModifyPic + 1;
                if (count_ReleaseProduct_Add_ModifyPic == 2) {
                    AyDialog.showSimpleMsgOnlyOk(context, getReleaseSuccessMsg(),
                            new AyDialog.AyDialogListener() {
                                @Override
                                public void afterClick() {
                                    ActivityStack.popAndFinish();
                                }
                            });
                }
            }
        });
        uploadFilesAndMapTask.executeFirst();
    }

    /**
     * The data names the image to replace by its id (sid), with the product name and a sort order
     * of 0.
     */
    private Map<String, String> getModifyPicPostMap(MerchantsImage firstImg) {

        Map<String, String> params = new HashMap<String, String>() ;
        JSONObject json = new JSONObject();
        try {
            json.put("sid", firstImg.id) ;
            json.put("name",editProduct.getName()) ;
            json.put("sortOrder", 0) ;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception is also only logged, so a map is always returned, with whatever
            // was put before the error.
            e.printStackTrace();
        }

        String jsonObject = json.toString();
        AyLog.d("AuditTask", "提交的json-->" + jsonObject);
        params.put("requestData", jsonObject);

        return params ;
    }

    /**
     * Clearing the static product returns the next instance to new-product mode.
     */
    @Override
    public void ayRecycle() {
        super.ayRecycle();
        editProduct = null ;
    }
}
