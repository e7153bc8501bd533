/*
 * Builds and drives a form for publishing a product: title, price, quantity, four measurements
 * with selectable units, a description and one image. The form is submitted to the cloud item
 * service. setAndStart inflates the layout and wires the image grid, then starts two asynchronous
 * lookups, the merchant category and a one-shot location; their results land in categoryId, lat,
 * lon, city and province, which getPostMap later reads. When the static currentEditProduct is set
 * beforehand, the form is prefilled from it and its id is posted as pid. One action sheet serves
 * both the image-source choice and the unit pickers, and action_current records which field opened
 * it. On submit the form is validated, then a picture step and the add/update upload both run, and
 * count_ReleaseProduct_Add_ModifyPic counts how many of the two have finished.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoAttr;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoAttribute;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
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
 * The same sheet callbacks handle both photo-source choices and unit choices; which one applies is
 * decided by the value of action_current at the moment a button is tapped.
 */
public class MMReleaseGoodsModule extends SpotliveModule implements ActionSheet.ActionSheetListener {

	/**
	 * Its click handler treats the cell just past the chosen images as the add action.
	 */
	DalratorGridView dalratorGridView;

	TextView imgTitle;
	TextView imgCount;

	TextView goodsTitle;
	EditText goodsTitleName;

	TextView goodsPrice;
	EditText goodsPriceValue;

	TextView goodsNum;
	EditText goodsNumValue;

	TextView goodsHeight;
	EditText goodsHeightValue;
	TextView goodsHeightDanwei;
	TextView goodsHeightDanweiValue;

	TextView goodsRoughness;
	EditText goodsRoughnessValue;
	TextView goodsRoughnessDanwei;
	TextView goodsRoughnessDanweiValue;

	TextView goodsCrown;
	EditText goodsCrownValue;
	TextView goodsCrownDanwei;
	TextView goodsCrownDanweiValue;

	TextView goodsTuqiu;
	EditText goodsTuqiuValue;
	TextView goodsTuqiuDanwei;
	TextView goodsTuqiuDanweiValue;

	EditText desc;

	AyButton submit;

	/**
	 * Trimmed field values captured by completeBeforeSubmit. Measurement strings carry the submit
	 * unit code, e.g. "3m". getPostMap and getAttrSetArray read them afterwards, so they must be
	 * refreshed before each post.
	 */
	String goodsNameStr;
	String goodsPriceStr;
	String goodsNumStr;
	String goodsHStr;
	String goodsCuduStr;
	String goodsGfStr;
	String goodsTqStr;
	String descStr;

	/**
	 * Tags for what opened the action sheet. onOtherButtonClick switches on the tag stored in
	 * action_current. initCurrentStr picks the photo-source labels for action_takePhoto and the
	 * three unit labels for every other tag.
	 */
	private static final int action_takePhoto = 1;
	private static final int action_height = 2;
	private static final int action_roughness = 3;
	private static final int action_crown = 4;
	private static final int action_tuqiu = 5;

	private int action_current = action_takePhoto;
	/**
	 * Image limit. The grid's add cell refuses more once imagesUrl reaches this size, and the
	 * adapter receives it through setMaxCount.
	 */
	private int IMG_count = 1;

	/**
	 * Static so a caller can set the product to edit before the module starts. ayRecycle resets it
	 * to null, so a later opening starts a new product.
	 */
	public static MerchantsProduct currentEditProduct;
	/**
	 * Labels for the sheet currently shown. The index passed to onOtherButtonClick refers to this
	 * array, so its order fixes what each index means.
	 */
	String[] currentStr = new String[] {"拍照", "从相册中获取"};

	LinearLayout mainLayout;
	LinearLayout.LayoutParams nameTitleP;

	/**
	 * Grid spacing and padding in pixels, one hundredth of the screen width, e.g. 10 px on a
	 * 1080-px-wide screen.
	 */
	int space = 0;

	MMChooseImgAdapter imageAdapter;

	/**
	 * These stay 0 and null until the location callback fires; a submit before then posts these
	 * defaults.
	 */
	double lat = 0;
	double lon = 0;
	String city;
	String province;
	MapLocationManager locationManager;

	/**
	 * Zero means no category is known yet, and releaseProduct returns without posting while it is
	 * 0.
	 */
	long categoryId = 0;
	Task_Body_JsonEntity getCategory;

	/**
	 * Counts finished submit steps: the picture step and the add/update call. The value 2 marks
	 * both complete, and whichever success callback sees 2 shows its dialog.
	 */
	int count_ReleaseProduct_Add_ModifyPic = 0;

	/**
	 * Local paths of cropped images. sendCropImageMessage appends to this list, and it is handed
	 * to the adapter.
	 */
	List<String> imagesUrl = new ArrayList<String>();

	UploadFilesAndMapTask uploadTask;

	public MMReleaseGoodsModule(Context context) {
		super(context);
		space = SpotliveTabBarRootActivity.getScreenWidth() / 100;
	}

	/**
	 * showActionSheet calls this first, so the labels match the field that opened the sheet.
	 */
	private void initCurrentStr() {
		switch (action_current) {
		case action_takePhoto:
			currentStr = new String[] {"拍照", "从相册中获取"};
			break;
		default:
			currentStr = new String[] {"米", "厘米", "毫米"};
			break;
		}
	}

	/**
	 * Prefills the form from currentEditProduct when one is set, and shows only the first product
	 * image, in line with the one-image limit. Measurements come from the MStreeAttributes values
	 * when the MSA11 (roughness) attribute is present. Otherwise all four are parsed from the
	 * short description, which getPostMap writes as comma-joined label-value-unit pieces.
	 */
	private void initCurrentProduct() {
		if (currentEditProduct != null) {
			goodsTitleName.setText(currentEditProduct.getName());
			List<MerchantsImage> mImages = currentEditProduct.getProductImgs();
			if (mImages.size() > 0) {
				List<MerchantsImage> mImages_top = new ArrayList<MerchantsImage>();
				mImages_top.add(mImages.get(0));
				imageAdapter.setImageList(mImages_top);
				imageAdapter.notifyDataSetChanged();
			}
			String pricing = "" + currentEditProduct.getPricing().getDefaultPrice().price;
			goodsPriceValue.setText(pricing);
			int inventory = currentEditProduct.getInventory().getDefaultInventory().quantity;
			// A stored quantity of 9999 or more is shown as 充足. completeBeforeSubmit turns that
			// label back into "9999", so for example a stored 12000 is resubmitted as 9999.
			String inventoryStr = inventory >= 9999 ? "充足" : "" + inventory;
			goodsNumValue.setText(inventoryStr);
			desc.setText(currentEditProduct.getDescription());

			// The number is cut out of the stored value and whatever remains is the unit: for
			// "15cm", if the helper yields "15", the remainder "cm" is shown as 厘米. Height
			// (MSA12), crown (MSA13) and tuqiu (MSA14) are read only inside this branch.
			String roughness = WuliushijieTools.getResultOfAttr(currentEditProduct, "MStreeAttributes", "MSA11");
			if (roughness != null && !roughness.equals("")) {
				String c = MousekeTools.getNumFromString(roughness);
				String d = roughness.replace(c, "");
				String danwei = getDisplayDanwei(d);
				goodsRoughnessValue.setText(c);
				goodsRoughnessDanweiValue.setText(danwei);

				String height = WuliushijieTools.getResultOfAttr(currentEditProduct, "MStreeAttributes", "MSA12");
				if (height != null && !height.equals("")) {
					String c2 = MousekeTools.getNumFromString(height);
					String d2 = height.replace(c2, "");
					String danwei2 = getDisplayDanwei(d2);
					goodsHeightValue.setText(c2);
					goodsHeightDanweiValue.setText(danwei2);
				}

				String crown = WuliushijieTools.getResultOfAttr(currentEditProduct, "MStreeAttributes", "MSA13");
				if (crown != null && !crown.equals("")) {
					String c2 = MousekeTools.getNumFromString(crown);
					String d2 = crown.replace(c2, "");
					String danwei2 = getDisplayDanwei(d2);
					goodsCrownValue.setText(c2);
					goodsCrownDanweiValue.setText(danwei2);
				}

				String tuqiu = WuliushijieTools.getResultOfAttr(currentEditProduct, "MStreeAttributes", "MSA14");
				if (tuqiu != null && !tuqiu.equals("")) {
					String c2 = MousekeTools.getNumFromString(tuqiu);
					String d2 = tuqiu.replace(c2, "");
					String danwei2 = getDisplayDanwei(d2);
					goodsTuqiuValue.setText(c2);
					goodsTuqiuDanweiValue.setText(danwei2);
				}

			} else {
				// getChooseAttr returns null for an empty or "null" description. It leaves
				// attrValue null when a label is absent, so each field is set only when its label
				// was found.
				String oldAttrs = currentEditProduct.getShortDescription();
				TreeAttr tHeight = getChooseAttr(oldAttrs, TreeAttr.attr_name_Height);
				if (tHeight != null && tHeight.attrValue != null) {
					goodsHeightValue.setText(tHeight.attrValue);
					String danwei = getDisplayDanwei(tHeight.attrDanwei);
					goodsHeightDanweiValue.setText(danwei);
				}

				TreeAttr tCuDu = getChooseAttr(oldAttrs, TreeAttr.attr_name_Cudu);
				if (tCuDu != null && tCuDu.attrValue != null) {
					goodsRoughnessValue.setText(tCuDu.attrValue);
					String danwei = getDisplayDanwei(tCuDu.attrDanwei);
					goodsRoughnessDanweiValue.setText(danwei);
				}

				TreeAttr tGuanF = getChooseAttr(oldAttrs, TreeAttr.attr_name_GuanF);
				if (tGuanF != null && tGuanF.attrValue != null) {
					goodsCrownValue.setText(tGuanF.attrValue);
					String danwei = getDisplayDanwei(tGuanF.attrDanwei);
					goodsCrownDanweiValue.setText(danwei);
				}

				TreeAttr tTuqiu = getChooseAttr(oldAttrs, TreeAttr.attr_name_Tuqiu);
				if (tTuqiu != null && tTuqiu.attrValue != null) {
					goodsTuqiuValue.setText(tTuqiu.attrValue);
					String danwei = getDisplayDanwei(tTuqiu.attrDanwei);
					goodsTuqiuDanweiValue.setText(danwei);
				}
			}
		}
	}

	/**
	 * Maps stored unit codes to the labels offered by the unit sheet. It trims, then turns m, cm
	 * and mm into 米, 厘米 and 毫米. Any other value is returned trimmed but otherwise unchanged, and
	 * null stays null.
	 */
	private String getDisplayDanwei(String danwei) {
		if (danwei != null && !danwei.equals("")) {
			danwei = danwei.trim();
		}
		if (danwei != null && danwei.equals("m")) {
			danwei = "米";
		} else if (danwei != null && danwei.equals("cm")) {
			danwei = "厘米";
		} else if (danwei != null && danwei.equals("mm")) {
			danwei = "毫米";
		}
		return danwei;
	}

	/**
	 * Inverse of getDisplayDanwei, used when building submit strings: 米, 厘米 and 毫米 become m, cm
	 * and mm. For example, a height of "3" with 米 becomes "3m". Unknown labels pass through as
	 * they are.
	 */
	private String getSubmitDanwei(String danwei) {
		if (danwei != null && !danwei.equals("")) {
			danwei = danwei.trim();
		}
		if (danwei != null && danwei.equals("米")) {
			danwei = "m";
		} else if (danwei != null && danwei.equals("厘米")) {
			danwei = "cm";
		} else if (danwei != null && danwei.equals("毫米")) {
			danwei = "mm";
		}
		return danwei;
	}

	/**
	 * Inflates the form into the slide layout and sets labels, hints, text sizes and default
	 * units: 米 for height and crown, 厘米 for roughness and tuqiu. Each unit view stores its own tag
	 * in action_current before opening the sheet, so the chosen unit is written back to that view.
	 */
	private void initMainLayout() {
		// Label column width is based on one fifth of the screen width. Every title view and unit
		// view shares it through nameTitleP.
		int w_p = (int) MousekeTools.getRightSize(SpotliveTabBarRootActivity.getScreenWidth() / 5, 0, 0);
		nameTitleP = new LinearLayout.LayoutParams(w_p, ViewGroup.LayoutParams.WRAP_CONTENT);
		nameTitleP.gravity = Gravity.CENTER;

		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.mm_release_good"), null);
		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);

		dalratorGridView = (DalratorGridView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_imgs"));

		imgTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_img_title"));
		imgCount = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_img_count"));

		imgTitle.setLayoutParams(nameTitleP);
		imgTitle.setText("商品图片");
		imgCount.setText("(最多" + IMG_count + "张)");
		imgCount.setVisibility(View.GONE);

		imgTitle.setTextSize(currentTxtSize);
		imgCount.setTextSize(currentTxtSize - 2);

		goodsTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_title"));
		goodsTitleName = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_title_name"));
		goodsTitle.setLayoutParams(nameTitleP);
		goodsTitle.setText("主标题:");
		goodsTitleName.setHint("需包含树名");

		goodsTitle.setTextSize(currentTxtSize);
		goodsTitleName.setTextSize(currentTxtSize);

		goodsPrice = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_price"));
		goodsPriceValue = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_price_name"));
		goodsPrice.setLayoutParams(nameTitleP);
		goodsPrice.setText("报价:");
		goodsPriceValue.setHint("输入0代表面议");

		goodsPrice.setTextSize(currentTxtSize);
		goodsPriceValue.setTextSize(currentTxtSize);

		goodsNum = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_num"));
		goodsNumValue = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_num_name"));
		goodsNum.setLayoutParams(nameTitleP);
		goodsNum.setText("数量:");
		goodsNumValue.setHint("请输入");

		goodsNum.setTextSize(currentTxtSize);
		goodsNumValue.setTextSize(currentTxtSize);

		goodsHeight = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_height"));
		goodsHeightValue = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_height_name"));
		goodsHeightDanwei = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_height_danwei_title"));
		goodsHeightDanweiValue = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_height_danwei"));
		goodsHeight.setLayoutParams(nameTitleP);
		goodsHeight.setText("高度:");
		goodsHeightDanweiValue.setLayoutParams(nameTitleP);
		goodsHeightValue.setHint("选填");
		goodsHeightDanweiValue.setText("米");

		goodsHeight.setTextSize(currentTxtSize);
		goodsHeightValue.setTextSize(currentTxtSize);
		goodsHeightDanwei.setTextSize(currentTxtSize);
		goodsHeightDanweiValue.setTextSize(currentTxtSize);

		goodsHeightDanweiValue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					action_current = action_height;
					showActionSheet();
				}
			}
		});

		goodsRoughness = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_roughness"));
		goodsRoughnessValue = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_roughness_name"));
		goodsRoughnessDanwei = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_roughness_danwei_title"));
		goodsRoughnessDanweiValue = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_roughness_danwei"));
		goodsRoughness.setLayoutParams(nameTitleP);
		goodsRoughness.setText("粗度:");
		goodsRoughnessDanweiValue.setLayoutParams(nameTitleP);
		goodsRoughnessValue.setHint("必填");
		goodsRoughnessDanweiValue.setText("厘米");

		goodsRoughness.setTextSize(currentTxtSize);
		goodsRoughnessValue.setTextSize(currentTxtSize);
		goodsRoughnessDanwei.setTextSize(currentTxtSize);
		goodsRoughnessDanweiValue.setTextSize(currentTxtSize);

		goodsRoughnessDanweiValue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					action_current = action_roughness;
					showActionSheet();
				}
			}
		});

		goodsCrown = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_crown"));
		goodsCrownValue = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_crown_name"));
		goodsCrownDanwei = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_crown_danwei_title"));
		goodsCrownDanweiValue = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_crown_danwei"));
		goodsCrown.setLayoutParams(nameTitleP);
		goodsCrown.setText("冠幅:");
		goodsCrownDanweiValue.setLayoutParams(nameTitleP);
		goodsCrownValue.setHint("选填");
		goodsCrownDanweiValue.setText("米");

		goodsCrown.setTextSize(currentTxtSize);
		goodsCrownValue.setTextSize(currentTxtSize);
		goodsCrownDanwei.setTextSize(currentTxtSize);
		goodsCrownDanweiValue.setTextSize(currentTxtSize);

		goodsCrownDanweiValue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					action_current = action_crown;
					showActionSheet();
				}
			}
		});

		goodsTuqiu = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_tuqiu"));
		goodsTuqiuValue = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_tuqiu_name"));
		goodsTuqiuDanwei = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_tuqiu_danwei_title"));
		goodsTuqiuDanweiValue = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_tuqiu_danwei"));
		goodsTuqiu.setLayoutParams(nameTitleP);
		goodsTuqiu.setText("土球:");
		goodsTuqiuDanweiValue.setLayoutParams(nameTitleP);
		goodsTuqiuValue.setHint("选填");
		goodsTuqiuDanweiValue.setText("厘米");

		goodsTuqiu.setTextSize(currentTxtSize);
		goodsTuqiuValue.setTextSize(currentTxtSize);
		goodsTuqiuDanwei.setTextSize(currentTxtSize);
		goodsTuqiuDanweiValue.setTextSize(currentTxtSize);

		goodsTuqiuDanweiValue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					action_current = action_tuqiu;
					showActionSheet();
				}
			}
		});

		desc = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_desc"));
		desc.setHint("请输入商品描述");
		desc.setTextSize(currentTxtSize - 1);

		submit = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.mm_release_good_post"));
		submit.setSpecialBtn(context, Color.rgb(0, 161, 58), ThemeColors.lightGray, ThemeColors.white);
		submit.setText("发布");
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (completeBeforeSubmit()) {
						// pid stays null for a new product, so getPostMap omits it; when editing,
						// the product id is sent as pid.
						String pid = null;
						if (currentEditProduct != null) {
							pid = "" + currentEditProduct.getId();
						}
						releaseProduct(pid);
					}
				}
			}
		});
	}

	/**
	 * Reads every field into the *Str members and reports whether the required ones (title, price,
	 * roughness) are filled. The first missing one gets a message dialog and the method returns
	 * false. A quantity of "0" or 充足 is stored as "9999". A unit code is appended only to a
	 * non-empty number, so an empty roughness stays empty and fails the check.
	 */
	private boolean completeBeforeSubmit() {
		boolean can = false;
		goodsNameStr = goodsTitleName.getText().toString().trim();
		goodsPriceStr = goodsPriceValue.getText().toString().trim();
		goodsNumStr = goodsNumValue.getText().toString().trim();
		if (goodsNumStr != null && (goodsNumStr.equals("0") || goodsNumStr.equals("充足"))) {
			goodsNumStr = "9999";
		}
		goodsHStr = goodsHeightValue.getText().toString().trim();
		if (!goodsHStr.equals("")) {
			goodsHStr += getSubmitDanwei(goodsHeightDanweiValue.getText().toString());
		}
		goodsCuduStr = goodsRoughnessValue.getText().toString().trim();
		if (!goodsCuduStr.equals("")) {
			goodsCuduStr += getSubmitDanwei(goodsRoughnessDanweiValue.getText().toString());
		}
		goodsGfStr = goodsCrownValue.getText().toString().trim();
		if (!goodsGfStr.equals("")) {
			goodsGfStr += getSubmitDanwei(goodsCrownDanweiValue.getText().toString());
		}
		goodsTqStr = goodsTuqiuValue.getText().toString().trim();
		if (!goodsTqStr.equals("")) {
			goodsTqStr += getSubmitDanwei(goodsTuqiuDanweiValue.getText().toString());
		}
		descStr = desc.getText().toString().trim();

		if (goodsNameStr.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入主标题");
		} else if (goodsPriceStr.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入报价");
		} else if (goodsCuduStr.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入粗度");
		} else {
			can = true;
		}
		return can;
	}

	/**
	 * Sets up the image grid with four columns, spacing taken from space, and the shared imagesUrl
	 * list. Only a tap on the cell at index imagesUrl.size(), the one after the images, does
	 * anything. At the limit it shows a toast; otherwise it opens the photo-source sheet. With
	 * IMG_count 1 and one image chosen, position 1 equals size 1, which equals the limit, so a
	 * second image is refused.
	 */
	private void setGridViewFunction() {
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
				int size = imagesUrl.size();
				AyLog.d("UploadInfo", "size=>" + size + " position=>" + position + " count=>" + IMG_count);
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
		});
	}

	/**
	 * A new sheet is built each time from currentStr after initCurrentStr refreshes it. The
	 * context must be a FragmentActivity, because the sheet uses its support fragment manager.
	 */
	private void showActionSheet() {
		initCurrentStr();
		ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel").setOtherButtonTitles(currentStr).setCancelableOnTouchOutside(true)
				.setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

	}

	/**
	 * On the photo sheet, index 0 launches the in-app camera and index 1 the system gallery
	 * picker, each for a result under a DazibaoModule request code. On a unit sheet, the chosen
	 * label is written into the view tagged by action_current; for example, index 1 puts 厘米 there.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (action_current) {
		case action_takePhoto:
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
			break;
		case action_height:
			goodsHeightDanweiValue.setText(currentStr[index]);
			break;
		case action_roughness:
			goodsRoughnessDanweiValue.setText(currentStr[index]);
			break;
		case action_crown:
			goodsCrownDanweiValue.setText(currentStr[index]);
			break;
		case action_tuqiu:
			goodsTuqiuDanweiValue.setText(currentStr[index]);
			break;
		}
	}

	@Override
	public void sendCropImageMessage(String cropPath) {
		super.sendCropImageMessage(cropPath);
		AyLog.d("CropImagePath", "cropPath => " + cropPath);
		imagesUrl.add(cropPath);
		if (imageAdapter != null) {
			imageAdapter.setImageUrls(imagesUrl);
			imageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void sendInitImageMessage(final String imagePath) {
		super.sendInitImageMessage(imagePath);
		editImage(imagePath);

	}

	/**
	 * Starts CropImageActivity with the source path under before_crop_image; its result comes back
	 * under DazibaoModule.RESULT_CropImage.
	 */
	private void editImage(String imagePath) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", imagePath);
		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
		if (null != item) {
			setTitle(item.getTitle());
		} else {
			setTitle("发布商品");
		}
		initMainLayout();
		setGridViewFunction();

		getMcategory();
		getCityInfo();
		initCurrentProduct();
	}

	/**
	 * Requests a single location. On success it fills city, province, lat and lon for getPostMap;
	 * a failure leaves the defaults in place.
	 */
	private void getCityInfo() {
		locationManager = new MapLocationManager(context);
		locationManager.startAndRunOneTime(new MapLocationManager.PositioningListener() {

			@Override
			public void onPositionSuccess(AMapLocation aMapLocation) {
				city = aMapLocation.getCity();
				province = aMapLocation.getProvince();
				lat = aMapLocation.getLatitude();
				lon = aMapLocation.getLongitude();
			}

			@Override
			public void onPositionFailed() {

			}
		});
	}

	/**
	 * Loads the merchant's cloud categories and keeps the id of the first one. An empty array, a
	 * parse error or a failed request shows the pleaseReleaseBooth dialog. A first entry without
	 * an "id" key leaves categoryId at 0 and shows no dialog.
	 */
	private void getMcategory() {
		getCategory = new Task_Body_JsonEntity(context);
		getCategory.setRequestUrl(ServerConfig.cloudCategoryAssetUrl, null);
		getCategory.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONArray jsonArray = new JSONArray(result);
					if (jsonArray.length() > 0) {
						JSONObject jo = jsonArray.getJSONObject(0);
						if (jo.has("id")) {
							categoryId = jo.getLong("id");
						}
					} else {
						pleaseReleaseBooth();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					pleaseReleaseBooth();
				}
			}

			@Override
			public void onFailed(String message) {
				pleaseReleaseBooth();
			}
		});
		getCategory.executeFirst(taskTag);
	}

	/**
	 * Shows a message with only an OK button and pops the current activity once it is tapped.
	 */
	private void pleaseReleaseBooth() {
		AyDialog.showSimpleMsgOnlyOk(context, "请您在个人中心申请商家", new AyDialog.AyDialogListener() {

			@Override
			public void afterClick() {
				ActivityStack.popAndFinish();
			}
		});
	}

	/**
	 * Resets the step counter, runs the picture step (or counts it as done) and then builds the
	 * add/update upload. When editing, the product's stored cloud category id replaces the loaded
	 * one, and any exception from that call is ignored. Images go with the add/update call for a
	 * new product, or for an edited product without a first image. An existing first image is
	 * replaced through modifyMerchantsPicture instead.
	 */
	private void releaseProduct(String pid) {
		// A categoryId of 0 means the category lookup has not succeeded, so nothing is sent.
		if (categoryId - 0 == 0) {
			return;
		}
		count_ReleaseProduct_Add_ModifyPic = 0;
		List<UploadFile> images = null;
		modifyMerchantsPicture();
		if (currentEditProduct != null) {
			try {
				categoryId = currentEditProduct.getCloudCategoryId();
			} catch (Exception e) {
			}
			if (currentEditProduct.getFirstImg() == null) {
				images = UploadFile.getUploadFiles(imagesUrl);
			}
		} else {
			images = UploadFile.getUploadFiles(imagesUrl);
		}
		// getPostMap reads the *Str fields that completeBeforeSubmit filled just before this on
		// the submit path.
		uploadTask = new UploadFilesAndMapTask(context, images, getPostMap(pid));
		uploadTask.setCurrentUrl(ServerConfig.cloudAddItemUrl);
		uploadTask.setTag(taskTag);
		uploadTask.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				// The step is counted first. A server err of 0 completes it, and only when the
				// picture step is also done (count 2) is success shown and the screen closed. For
				// example, for a new product the picture step counts 1 at once and this success
				// makes 2.
				count_ReleaseProduct_Add_ModifyPic += 1;
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.has("err")) {
						int err = jo.getInt("err");
						if (err == 0) {
							if (count_ReleaseProduct_Add_ModifyPic == 2) {
								AyDialog.showSimpleMsgOnlyOk(context, "发布成功", new AyDialog.AyDialogListener() {

									@Override
									public void afterClick() {
										ActivityStack.popAndFinish();
									}
								});
							}
						} else {
							// A rejected add/update does not count as a completed step.
							count_ReleaseProduct_Add_ModifyPic -= 1;
							AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
						}
					} else {
						// A reply without "err" is treated like a nonzero err: the step is undone
						// and a failure message is shown.
						count_ReleaseProduct_Add_ModifyPic -= 1;
						AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String message) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		uploadTask.executeFirst();
	}

	/**
	 * Packs the whole request as one JSON string under the form key requestData. Measurements also
	 * go into shortDescription as comma-joined label+value+unit pieces, e.g. 高度3m,粗度15cm, which
	 * getChooseAttr can parse back.
	 */
	private Map<String, String> getPostMap(String pid) {
		Map<String, String> param = new HashMap<String, String>();
		JSONObject params = new JSONObject();
		try {
			if (pid != null) {
				params.put("pid", pid);
			}
			params.put("categoryId", categoryId);
			params.put("name", goodsNameStr);
			params.put("quantity", goodsNumStr);

			StringBuffer sb = new StringBuffer();
			if (goodsHStr != null && !"".equals(goodsHStr)) {
				sb.append("高度" + goodsHStr);
			}
			if (goodsCuduStr != null && !"".equals(goodsCuduStr)) {
				if (sb.length() > 0) {
					sb.append(",粗度" + goodsCuduStr);
				} else {
					sb.append("粗度" + goodsCuduStr);
				}
			}
			if (goodsGfStr != null && !"".equals(goodsGfStr)) {
				if (sb.length() > 0) {
					sb.append(",冠幅" + goodsGfStr);
				} else {
					sb.append("冠幅" + goodsGfStr);
				}
			}
			if (goodsTqStr != null && !"".equals(goodsTqStr)) {
				if (sb.length() > 0) {
					sb.append(",土球" + goodsTqStr);
				} else {
					sb.append("土球" + goodsTqStr);
				}
			}

			params.put("shortDescription", sb.toString().trim());

			// Seconds since the epoch, not milliseconds.
			params.put("startDate", System.currentTimeMillis()/1000l);
			params.put("endDate", "");
			params.put("brand", "品牌");
			params.put("sku", WuliushijieTools.getSku());
			params.put("eDelivery", "no");
			params.put("weight", 0.0);
			params.put("unit", "kg");
			params.put("shipping", "0");

			params.put("price", goodsPriceStr);
			params.put("minPrice", "0");
			params.put("maxPrice", "0");
			params.put("latitude", lat);
			params.put("longitude", lon);
			params.put("fromChinaMap", "no");
			// org.json's put with a null value removes the key, so city and region are absent from
			// the request when no location has arrived.
			params.put("city", city);
			params.put("region", province);
			params.put("country", "China");
			params.put("metaKeywords", "全部商品" + ";" + goodsNameStr);
			params.put("description", descStr);
			params.put("metaDescription", "");

			// attrList carries the same measurements keyed by attribute id, built from the shared
			// attribute-set list.
			JSONArray attrSet = getAttrSetArray();
			params.put("attrList", attrSet);
			params.put("priority", MousekeTools.getCustomPriority());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestData = params.toString();
		param.put("requestData", requestData);
		return param;
	}

	/**
	 * Builds one entry per attribute set in SpotLiveEngine.ayfoCloud.attributeSet, each with the
	 * set id, quantity 1 and an attr object. Only the MStreeAttributes set gets values: its pool
	 * is scanned for codes MSA12, MSA11, MSA13 and MSA14, and their ids key the height, roughness,
	 * crown and tuqiu strings. A code that is not found leaves its id at 0, so its value is put
	 * under key "0". Empty strings are sent as they are.
	 */
	private JSONArray getAttrSetArray() {
		JSONArray attrSet = new JSONArray();
		List<AyfoAttribute> sets = SpotLiveEngine.ayfoCloud.attributeSet;
		int size = sets.size();
		for (int i = 0; i < size; i++) {
			JSONObject j_ = new JSONObject();
			AyfoAttribute attribute = sets.get(i);
			try {
				j_.put("updateFirstFound", "yes");
				j_.put("attrSetId", attribute.setid);
				j_.put("quantity", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONObject j_2 = new JSONObject();
			if (attribute.name.equals("MStreeAttributes")) {
				long high = 0;
				long thick = 0;
				long width = 0;
				long peat = 0;
				List<AyfoAttr> pools = attribute.pool;
				int pools_size = pools.size();
				for (int q = 0; q < pools_size; q++) {
					AyfoAttr ayfoAttr = pools.get(q);
					if (ayfoAttr.code.equals("MSA12")) {
						high = ayfoAttr.id;
					}
					if (ayfoAttr.code.equals("MSA11")) {
						thick = ayfoAttr.id;
					}
					if (ayfoAttr.code.equals("MSA13")) {
						width = ayfoAttr.id;
					}
					if (ayfoAttr.code.equals("MSA14")) {
						peat = ayfoAttr.id;
					}
				}
				try {
					j_2.put("" + high, goodsHStr);
					j_2.put("" + thick, goodsCuduStr);
					j_2.put("" + width, goodsGfStr);
					j_2.put("" + peat, goodsTqStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			try {
				j_.put("attr", j_2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			attrSet.put(j_);
		}
		return attrSet;
	}

	/**
	 * Finds the comma-separated piece that contains attrName, strips the label, and splits the
	 * rest into number and unit. A later matching piece overwrites an earlier one. For example,
	 * "高度3m,粗度15cm" with 粗度 gives rest "15cm" and, if the number helper yields "15", unit "cm".
	 * Returns null for a null, empty or "null" string, and a TreeAttr with a null value when no
	 * piece matches.
	 */
	private TreeAttr getChooseAttr(String attrs, String attrName) {
		TreeAttr tree_attr = null;
		if (attrs != null && !"".equals(attrs) && !"null".equals(attrs)) {
			tree_attr = new TreeAttr();
			tree_attr.attrName = attrName;
			String[] e = attrs.split(",");
			for (String string : e) {
				if (string.contains(attrName)) {
					String str = string.replace(attrName, "");
					tree_attr.attrValue = MousekeTools.getNumFromString(str);
					tree_attr.attrDanwei = str.replace(tree_attr.attrValue, "");
				}
			}
		}

		return tree_attr;
	}

	/**
	 * Holds one parsed measurement. The constants are the labels getPostMap writes into
	 * shortDescription.
	 */
	class TreeAttr {
		public static final String attr_name_Height = "高度";
		public static final String attr_name_Cudu = "粗度";
		public static final String attr_name_GuanF = "冠幅";
		public static final String attr_name_Tuqiu = "土球";

		public String attrName;
		public String attrValue;
		public String attrDanwei;
	}

	/*
	 * 编辑商品且已有主图时，用新选的图片替换主图；否则直接计为完成。
	 */
	private void modifyMerchantsPicture() {
		// The increment happens before the add/update task is built, so that task's success alone
		// is enough to reach 2.
		if (imagesUrl.size() == 0 || currentEditProduct == null) {
			count_ReleaseProduct_Add_ModifyPic += 1;
			return;
		}
		MerchantsImage merchantsImage = currentEditProduct.getFirstImg();
		if (merchantsImage == null) {
			count_ReleaseProduct_Add_ModifyPic += 1;
			return;
		}
		// Uploads the picked images against the existing first image's id, sent as sid, through
		// the update-media URL. The dialog from whichever success callback sees count 2 is the one
		// shown.
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, UploadFile.getUploadFiles(imagesUrl), getModifyPicPostMap(merchantsImage));
		task.setTag(taskTag);
		task.setCurrentUrl(ServerConfig.cloudUpdateMediaUrl);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				count_ReleaseProduct_Add_ModifyPic += 1;
				// Only a successful picture upload counts toward the two-step total, so a failed
				// one keeps the add call's success dialog from appearing.
				if (count_ReleaseProduct_Add_ModifyPic == 2) {
					AyDialog.showSimpleMsg(context, "提交成功");
				}
			}

			@Override
			public void onFailed(String message) {
				AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
			}
		});
		task.executeFirst();
	}

	/**
	 * Body for the media update: the image id as sid, the product name and sort order 0. Like
	 * getPostMap, it is wrapped under requestData.
	 */
	private Map<String, String> getModifyPicPostMap(MerchantsImage merchantsImage) {
		Map<String, String> params = new HashMap<String, String>();
		JSONObject jo = new JSONObject();
		try {
			jo.put("sid", merchantsImage.id);
			jo.put("name", currentEditProduct.getName());
			jo.put("sortOrder", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String jsonStr = jo.toString();
		AyLog.d("AuditTask", "提交的json-->" + jsonStr);
		params.put("requestData", jsonStr);
		return params;
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		locationManager.stop();
		currentEditProduct = null;
	}
}
