/*
 * Shows a form for creating or editing a single merchant product and posts it to the cloud item
 * service. setAndStart reads the requested operation, checks login and whether the feature is
 * open, loads the booth (merchant) record, builds the form, starts a one-shot location lookup and,
 * when editing, fills the fields from the static editProduct. On submit, releaseProduct sends the
 * product post and modifyMerchantsPicture either sends a separate picture update or counts itself
 * done at once. Both share count_ReleaseProduct_Add_ModifyPic, and the success dialog appears only
 * when it reaches 2. Picture, unit and kind choices come back through action-sheet and
 * activity-result callbacks, routed by action_current.
 */
package com.dalrator.sdk.ui.module.lazyboss;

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
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.CrashApplication;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsAttribute;
import com.dalrator.sdk.beans.merchants.MerchantsAttributes;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsPricing;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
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
 * Acts as its own ActionSheet listener, so onOtherButtonClick must read action_current to know
 * whether an index picks a photo source or a unit.
 */
public class LazyBossReleaseProductModule extends SpotliveModule implements ActionSheet.ActionSheetListener {

	LinearLayout mainLayout;
	TextView imgTitle;
	TextView imgCount;

	TextView goodsNameTitle;
	EditText goodsName;
	TextView goodsNumTitle;
	EditText goodsNum;
	TextView goodsCurrentPriceTitle;
	EditText goodsCurrentPrice;
	TextView goodsBrandTitle;
	EditText goodsBrand;
	TextView goodsDanweiTitle;
	EditText goodsDanwei;
	TextView goodsKindTitle;
	EditText goodsKind;

	TextView dabaoNumTitle;
	EditText dabaoNum;

	TextView dabaojiaTitle;
	EditText dabaojia;
	TextView dabaoKucunTitle;
	EditText dabaoKucun;

	EditText desc;

	AyButton submit;

	/**
	 * Layout params shared by every field label, so all labels take the measured width of the
	 * box-count label and line up in one column.
	 */
	LinearLayout.LayoutParams nameTitleP;

	/**
	 * Grid spacing and padding in pixels, one hundredth of the screen width; on a 1080-pixel-wide
	 * screen this gives 10.
	 */
	int space = 0;

	public LazyBossReleaseProductModule(Context context) {
		super(context);
		space = SpotliveTabBarRootActivity.getScreenWidth() / 100;
	}

	/**
	 * Sales-type value written for the attribute set whose id is 49; isLingshou matches the same
	 * set by its id string.
	 */
	public static final String linshouTag = "零拣";
	public static final String linshouIdTag = "49";

	/**
	 * Needs currentMerchants, because getPostMap reads the booth id and address from it. An
	 * editProduct id becomes the pid that turns the post into an edit; a new product passes null
	 * and no pid is sent.
	 */
	private void submit() {
		if (currentMerchants == null) {
			AyDialog.showSimpleMsgOnlyOk(context, "没有商家信息");
			return;
		}
		String productId = null;
		if (editProduct != null)
			productId = editProduct.getId() + "";
		releaseProduct(productId);
	}

	/**
	 * Values read from the operationTag key of the transaction object; anything other than release
	 * is treated as an edit by the button text and success message.
	 */
	public static final int release = 1;
	public static final int edit = 2;
	private int currentOperation = release;
	public static String operationTag = "operationTag";
	/**
	 * Booth record that owns the product; first taken from the saved booth info and then replaced
	 * from the server response.
	 */
	Merchants currentMerchants;

	/**
	 * A cached booth lets the refresh request run with its dialog hidden; with no cache the dialog
	 * is shown. The request is sent in both cases so the record is reloaded.
	 */
	private void init() {
		currentMerchants = LazyBossReleaseBoothModule.getBoothInfo(context);
		if (currentMerchants == null)
			getAllBoothAndInitMerchants(false);
		else
			getAllBoothAndInitMerchants(true);
	}

	/**
	 * Button text and success text both depend only on currentOperation, so they must be read
	 * after initObject has set it.
	 */
	private String getSubmitBtnMsg() {
		return canReleaseProduct() ? "发布" : "修改";
	}

	private String getReleaseSuccessMsg() {
		return canReleaseProduct() ? "发布成功" : "修改成功";
	}

	/**
	 * Attribute-set ids compared in getAttrSetArray; the set with linshouSetId gets the
	 * single-item price and stock, and other matching sets get the box values.
	 */
	private long linshouSetId = 49;
	private long pifaSetId = 50;

	/**
	 * The counter is reset before modifyMerchantsPicture because that call can add 1 at once, with
	 * no request, when there is nothing to replace. An edit whose product already has a first
	 * image sends no files with the product post, since the new picture goes through the media
	 * update instead. A new product, or an edit without an image, sends every collected path here.
	 */
	private void releaseProduct(String productId) {
		count_ReleaseProduct_Add_ModifyPic = 0;
		List<UploadFile> postImgList = null;
		modifyMerchantsPicture();
		if (editProduct != null) {
			if (editProduct.getFirstImg() == null)
				postImgList = UploadFile.getUploadFiles(imagesUrl);
		} else
			postImgList = UploadFile.getUploadFiles(imagesUrl);
		
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
				postImgList, getPostMap(productId));
		task.setCurrentUrl(ServerConfig.cloudAddItemUrl);
		task.setTag(taskTag);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				// Counted only when err is 0, so the pair can complete only after the product was
				// saved; any other reply shows the failure message.
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.has("err"))
						if (obj.getInt("err") == 0) {
							count_ReleaseProduct_Add_ModifyPic++;
							if (obj.has("productHandler") && editProduct != null) {
								MerchantsProduct.clone2Product(
										new JSONObject(obj
												.getString("productHandler")),
										editProduct);
								if (obj.has("images")) {
									List<MerchantsImage> clone2list = MerchantsImage
											.getMerchantsImages(obj
													.getString("images"));
									if (clone2list.size() > 0)
										editProduct.setProductImgs(clone2list);
								}
								editProduct.beEditByManager = true;
							}
							// The second count closes the pair: a new product reaches 2 because
							// the picture step counted itself at once, and an edit reaches 2 when
							// the picture update has also answered.
							if (count_ReleaseProduct_Add_ModifyPic == 2) {
								// A new product has no edited copy to sync again.
								if (editProduct != null)
									syncEditProduct();
								// Stored in seconds in a static field, so it stays readable after
								// this module has closed.
								modifySuccessTime = System.currentTimeMillis() / 1000;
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
					else
						AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String message) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}

		});
		task.execute();
	}

	/**
	 * Shared completion counter for the two requests started by releaseProduct; each successful
	 * step adds 1 and 2 means done.
	 */
	int count_ReleaseProduct_Add_ModifyPic = 0;

	/**
	 * Builds one JSON object and sends it as the single requestData form value. A JSONException
	 * stops filling at the failing key, but whatever was filled is still sent.
	 */
	private Map<String, String> getPostMap(String productId) {
		Map<String, String> map = new HashMap<String, String>();
		JSONObject params = new JSONObject();

		try {
			if (productId != null && !productId.equals("")) {
				// 修改
				params.put("pid", productId);
			}
			// Text fields are trimmed, except the price, which is sent as typed.
			String name = goodsName.getText().toString().trim();

			JSONObject kindObj = new JSONObject();
			kindObj.put("name", goodsKind.getText().toString().trim());
			kindObj.put("boundBoothId", currentMerchants.getId());
			params.put("categoryId", kindObj);

			params.put("name", name);
			params.put("quantity", goodsNum.getText().toString().trim());

			long currentTime = System.currentTimeMillis() / 1000;
			params.put("startDate", currentTime);
			params.put("quantityUnit", goodsDanwei.getText().toString().trim());
			String brand = goodsBrand.getText().toString().trim();
			params.put("brand", brand);
			params.put("price", goodsCurrentPrice.getText().toString());

			// Defaults for a new product; an edit carries over the stored weight, shipping, price
			// range, description, delivery flag, priority and sku so the post does not reset them.
			double weight = 0;
			double shipping = 0;
			double minPrice = 0;
			double maxPrice = 0;
			String desc = "description";
			String eDelivery = "no";
			int priority = MousekeTools.getCustomPriority();
			String sku = "";
			if (editProduct != null) {
				weight = editProduct.getWeight();
				shipping = editProduct.getShippingPrice();
				MerchantsPricing pricing = editProduct.getPricing();
				if (pricing != null) {
					minPrice = pricing.minimumPrice;
					maxPrice = pricing.maximumPrice;
				}
				String tmpDesc = editProduct.getDescription();
				if (tmpDesc != null && !tmpDesc.equals(""))
					desc = tmpDesc;

				// The stored delivery value 1 maps to "no" and any other value to "yes"; for
				// example 2 or 0 both send "yes".
				eDelivery = editProduct.geteDelivery() - 1 == 0 ? "no" : "yes";
				priority = editProduct.getPriority();

				sku = editProduct.getSku();
			}

			params.put("sku", sku);
			params.put("priority", priority);
			params.put("eDelivery", eDelivery);
			params.put("endDate", "");

			params.put("description", desc);
			params.put("weight", weight);
			params.put("shipping", shipping);
			params.put("minPrice", minPrice);
			params.put("maxPrice", maxPrice);
			params.put("metaDescription", "");
			params.put("latitude", lat);
			params.put("longitude", lon);
			params.put("fromChinaMap", "no");
			// Location fields that are null or empty, for example when the lookup failed or has
			// not answered yet, are replaced by fixed default names, and the replacements are
			// written back into the fields.
			if (city == null)
				city = "北京市";
			else
				city = city.equals("") ? "北京市" : city;
			if (district == null)
				district = "朝阳区";
			else
				district = district.equals("") ? "朝阳区" : district;
			if (province == null)
				province = "北京市";
			else
				province = province.equals("") ? "北京市" : province;
			params.put("city", city);
			// The region key receives the province, not the district.
			params.put("region", province);
			params.put("country", "China");

			// These locals hide the city field from here on, so the registry region below is built
			// from the booth's first address and not from the device location.
			String providence = null;
			String city = null;
			MerchantsAddress address = currentMerchants.getFirstAddress();
			if (address != null) {
				providence = address.province;
				city = address.city;
			}
			// Keywords join name and brand with ";": name "Tea" and brand "Acme" give "Tea;Acme",
			// an empty name gives "Acme", and both empty give "".
			StringBuffer metakeywords = new StringBuffer();
			if (!name.equals("")) {
				metakeywords.append(name);
				if (!brand.equals(""))
					metakeywords.append(";" + brand);
			} else if (!brand.equals("")) {
				metakeywords.append(brand);
			}
			params.put("metaKeywords", metakeywords.toString());
			params.put("shortDescription", this.desc.getText().toString().trim());
			params.put("attrList", getAttrSetArray());
			String kind = goodsKind.getText().toString().trim();

			// Province and city are concatenated with no separator: "A" and "B" give "AB", only a
			// city gives "B", neither gives "".
			if (providence != null) {
				if (city != null)
					providence += city;
			} else {
				if (city != null)
					providence = city;
				else
					providence = "";
			}
			params.put("registry", getRegistryObj(kind, providence));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("requestData", params.toString());
		return map;
	}

	/**
	 * Request body for the media update: the existing image id as sid, the product name, and sort
	 * order 0.
	 */
	private Map<String, String> getModifyPicPostMap(MerchantsImage image) {
		Map<String, String> map = new HashMap<String, String>();
		JSONObject obj = new JSONObject();
		try {
			obj.put("sid", image.id);
			obj.put("name", editProduct.getName());
			obj.put("sortOrder", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("requestData", obj.toString());
		return map;
	}

	/**
	 * Returns an empty array unless box price, box count and box stock are all filled. Otherwise
	 * it walks the global attributeSet and writes one entry for each set whose name equals the
	 * literal or whose id is 49 or 50.
	 */
	private JSONArray getAttrSetArray() {
		JSONArray array = new JSONArray();
		String dabaojiaMsg = dabaojia.getText().toString();
		String dabaoNumMsg = dabaoNum.getText().toString();
		String totalKucun = dabaoKucun.getText().toString();
		if (!dabaojiaMsg.equals("") && !dabaoNumMsg.equals("")
				&& !totalKucun.equals("")) {
			List<AyfoAttribute> attributeSet = SpotLiveEngine.ayfoCloud.attributeSet;
			int size = attributeSet.size();
			for (int i = 0; i < size; i++) {
				AyfoAttribute attri = attributeSet.get(i);
				if (attri.name.equals("零\\/件") || attri.setid - linshouSetId == 0
						|| attri.setid - pifaSetId == 0) {
					// Sets other than 49 get the box stock, box price and a sales type built from
					// the box count and unit; for example count 12 and unit "box" give 整件(12box).
					if (!isLinshouId(attri)) {
						JSONObject obj = new JSONObject();
						try {
							obj.put("updateFirstFound", "yes");
							obj.put("attrSetId", attri.setid);
							obj.put("quantity", dabaoKucun.getText().toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						JSONObject attrObj = new JSONObject();

						long price = 0;
						long salesType = 0;

						// Keys of the attr object are the ids of the pool entries coded PRICE and
						// SALESTYPE; a missing code leaves the key "0", and a repeated code keeps
						// the last id.
						List<AyfoAttr> attriBute = attri.pool;
						int size1 = attriBute.size();
						for (int j = 0; j < size1; j++) {
							AyfoAttr bute = attriBute.get(j);
							if (bute.code.equals("PRICE")) {
								price = bute.id;
							}
							if (bute.code.equals("SALESTYPE"))
								salesType = bute.id;
						}

						try {
							attrObj.put(price + "", dabaojia.getText().toString().trim());

							attrObj.put(salesType + "", "整件("
									+ dabaoNum.getText().toString()
									+ goodsDanwei.getText().toString() + ")");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							obj.put("attr", attrObj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						array.put(obj);
					} else {
						// Set 49 carries the single-item stock, the sale price and linshouTag.
						JSONObject obj = new JSONObject();
						try {
							obj.put("updateFirstFound", "yes");
							obj.put("attrSetId", attri.setid);
							obj.put("quantity", goodsNum.getText().toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						JSONObject attrObj = new JSONObject();
						long price = 0;
						long salesType = 0;
						List<AyfoAttr> attriBute = attri.pool;
						int size1 = attriBute.size();
						for (int j = 0; j < size1; j++) {
							AyfoAttr bute = attriBute.get(j);
							if (bute.code.equals("PRICE")) {
								price = bute.id;
							}
							if (bute.code.equals("SALESTYPE"))
								salesType = bute.id;
						}
						try {
							attrObj.put(price + "", goodsCurrentPrice.getText()
									.toString().trim());
							attrObj.put(salesType + "", linshouTag);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							obj.put("attr", attrObj);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						array.put(obj);
					}
				}
			}
		}
		return array;
	}

	/**
	 * Compares the id as a string with "49", unlike isLinshouId, which compares the numeric setid.
	 */
	public static boolean isLingshou(MerchantsAttributes attribute) {
		if (attribute.getAttrSetId().equals(linshouIdTag))
			return true;
		return false;
	}

	private boolean canReleaseProduct() {
		if (currentOperation == release)
			return true;
		return false;
	}

	private boolean canEditProduct() {
		if (currentOperation == edit)
			return true;
		return false;
	}

	/**
	 * Checks the fields in form order and stops at the first empty one, showing its message; the
	 * box fields are optional here, and getAttrSetArray skips them when any is empty.
	 */
	private boolean checkEditInfoSuccess() {
		boolean canRelease = false;
		String name = goodsName.getText().toString().trim();
		if (name != null && "".equals(name)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入商品名");
			return canRelease;
		}
		String price = goodsCurrentPrice.getText().toString().trim();
		if (price != null && "".equals(price)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入销售价");
			return canRelease;
		}
		String brand = goodsBrand.getText().toString().trim();
		if (brand != null && "".equals(brand)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入品牌");
			return canRelease;
		}
		String inventory = goodsNum.getText().toString().trim();
		if (inventory != null && "".equals(inventory)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入库存");
			return canRelease;
		}
		String guige = goodsDanwei.getText().toString().trim();
		if (guige != null && "".equals(guige)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择商品规格");
			return canRelease;
		}
		String kind = goodsKind.getText().toString().trim();
		if (kind != null && "".equals(kind)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择商品归类");
			return canRelease;
		}

		String desc_msg = desc.getText().toString().trim();
		if (desc_msg != null && "".equals(desc_msg)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择商品描述");
			return canRelease;
		}

		canRelease = true;
		return canRelease;
	}

	/**
	 * In the booth app variant, releasing a new product is refused, with a message whose OK button
	 * closes the screen; editing still passes.
	 */
	private boolean checkGongnengCanUse() {
		if (CurrentApp.currentAppIsLanzhuanggui_booth()) {
			if (canReleaseProduct()) {
				AyDialog.showSimpleMsgOnlyOk(context, "暂不开放手机添加商品的功能",
						new AyDialog.AyDialogListener() {

							@Override
							public void afterClick() {
								ActivityStack.popAndFinish();
							}
						});
				return false;
			}
		}
		return true;
	}

	/**
	 * A release operation clears the static editProduct so that no earlier edit's data fills the
	 * form; an edit keeps whatever product that field holds.
	 */
	private void initObject() {
		JSONObject pObj = (JSONObject) getObject();
		if (pObj != null) {
			if (pObj.has(operationTag)) {
				try {
					currentOperation = pObj.getInt(operationTag);
					switch (currentOperation) {
					case release:
						editProduct = null;
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Must run after initMainLayout and setGridViewFunction, since it writes into the views and
	 * imageAdapter they create. Only the first stored image is shown, matching the one-image
	 * limit.
	 */
	private void initCurrentProduct() {
		if (editProduct != null) {
			goodsName.setText(editProduct.getName());
			List<MerchantsImage> imgs = editProduct.getProductImgs();
			if (imgs.size() > 0) {
				List<MerchantsImage> clone2list = new ArrayList<MerchantsImage>();
				clone2list.add(imgs.get(0));
				imageAdapter.setImageList(clone2list);
				imageAdapter.notifyDataSetChanged();
			}
			String curPrice = "" + editProduct.getSellPrice();
			goodsCurrentPrice.setText(curPrice);
			// The sell price and default stock come first, and two attribute sets, when present,
			// overwrite them below.
			int totalQuantity = editProduct.getInventory()
					.getDefaultInventory().quantity;
			goodsNum.setText(totalQuantity + "");
			desc.setText(editProduct.getShortDescription());
			String kind = editProduct.registry_CLASSIFY_value;
			goodsKind.setText(kind);

			goodsBrand.setText(editProduct.getBrand());

			String danweiMsg = "";
			try {
				danweiMsg = editProduct.getInventory()
						.getDefaultInventory().quantityUnit;
			} catch (Exception e) {
			}
			// A unit stored as the text "null", or a lookup that threw, ends up as an empty field.
			if (danweiMsg.equals("null"))
				danweiMsg = "";
			goodsDanwei.setText(danweiMsg);

			List<MerchantsAttributes> attributesList = editProduct
					.getInventory().getAttributesList();
			int size = attributesList.size();
			// Only exactly two attribute sets are read: set 49 supplies the sale price and stock,
			// and the other supplies the box price, box count (digits taken from its sales-type
			// text) and box stock.
			if (size == 2) {
				for (int i = 0; i < size; i++) {
					MerchantsAttributes attribute = attributesList.get(i);
					List<MerchantsAttribute> attributeList = attribute
							.getAttributeList();
					int size1 = attributeList.size();
					if (isLingshou(attribute)) {
						for (int j = 0; j < size1; j++) {
							MerchantsAttribute atr = attributeList.get(j);
							if (atr.valueName.equals("PRICE"))
								goodsCurrentPrice.setText(atr.value);
						}
						goodsNum.setText(attribute.getQuantity() + "");
					} else {
						for (int j = 0; j < size1; j++) {
							MerchantsAttribute atr = attributeList.get(j);
							if (atr.valueName.equals("PRICE"))
								dabaojia.setText(atr.value);
							else if (atr.valueName.equals("SALESTYPE"))
								dabaoNum.setText(MousekeTools.getNumFromString(atr.value));
						}
						dabaoKucun.setText(attribute.getQuantity() + "");
					}
				}

			}
		}
	}

	DalratorGridView dalratorGridView;
	MMChooseImgAdapter imageAdapter;
	/**
	 * At most this many pictures; the grid's add cell refuses more once imagesUrl holds this many.
	 */
	private int IMG_count = 1;// 一个图片
	List<String> imagesUrl = new ArrayList<String>();

	/**
	 * Options for the current action sheet; initCurrentStr rebuilds them before each sheet so the
	 * index in onOtherButtonClick lines up.
	 */
	String[] currentStr = new String[] { "拍照", "从相册中获取" };
	private final static int action_takePhoto = 1;
	private final static int action_danwei = 2;
	private final static int action_kind = 3;

	/**
	 * Tells the shared callbacks what the next result means: a photo source, a unit, or a kind.
	 */
	private int action_current = action_takePhoto;

	/**
	 * All labels take the measured width of the box-count label, so that label's text must be set
	 * and measured before nameTitleP is built.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.lazy_boss_release_product"), null);
		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);

		dalratorGridView = (DalratorGridView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_imgs"));

		dabaoNumTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_dabao_num_name"));
		dabaoNum = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_dabao_num"));
		dabaoNumTitle.setText("单箱数量:");
		dabaoNumTitle.measure(0, 0);
		int width = dabaoNumTitle.getMeasuredWidth();
		nameTitleP = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		nameTitleP.gravity = Gravity.CENTER;
		dabaoNumTitle.setLayoutParams(nameTitleP);

		dabaoNum.setHint("请输入");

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

		goodsBrandTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_old_good_price_name"));
		goodsBrand = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_old_price"));
		goodsBrandTitle.setLayoutParams(nameTitleP);
		goodsBrandTitle.setText("品牌:");
		goodsBrand.setHint("请输入");

		goodsNumTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_num_name"));
		goodsNum = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_num"));
		goodsNumTitle.setLayoutParams(nameTitleP);
		goodsNumTitle.setText("库存:");
		goodsNum.setHint("长期不断货请输入9999");

		goodsDanweiTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_danwei_name"));
		goodsDanwei = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_danwei"));
		goodsDanweiTitle.setLayoutParams(nameTitleP);
		goodsDanweiTitle.setText("规格:");
		goodsDanwei.setHint("请选择");
		// Unit and kind fields cannot be typed into; clicks open a chooser instead.
		goodsDanwei.setFocusable(false);

		goodsKindTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_kind_name"));
		goodsKind = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_kind"));
		goodsKindTitle.setLayoutParams(nameTitleP);
		goodsKindTitle.setText("归类:");
		goodsKind.setHint("请选择");
		goodsKind.setFocusable(false);

		dabaojiaTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_dabaojia_name"));
		dabaojia = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_dabaojia"));
		dabaojiaTitle.setLayoutParams(nameTitleP);
		dabaojiaTitle.setText("单箱价:");
		dabaojia.setHint("请输入(单位元)");

		dabaoKucunTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_total_kucun_name"));
		dabaoKucun = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_total_kucun"));
		dabaoKucunTitle.setLayoutParams(nameTitleP);
		dabaoKucunTitle.setText("单箱库存:");
		dabaoKucun.setHint("请输入");

		desc = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_desc"));
		desc.setHint("请输入商品描述");

		submit = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_release_good_post"));
		submit.setSpecialBtnByTitleLayoutColor(context,
				ThemeColors.cornflowerBlue, ThemeColors.lightGray,
				ThemeColors.white);

		submit.setText(getSubmitBtnMsg());
		// A click passes the double-click guard, the feature check and field validation, in that
		// order, before anything is posted.
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (!checkGongnengCanUse())
						return;
					if (!checkEditInfoSuccess())
						return;
					submit();
				}
			}
		});
	}

	/**
	 * The cell at position equal to the number of images is the add cell; clicking it opens the
	 * photo-source sheet unless the limit is reached.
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!AvoidDoubleClick.clickAble())
					return;
				int size = imagesUrl.size();
				if (position == size) {
					if (size == IMG_count)
						Toast.makeText(getContext(), "已经添加了" + IMG_count + "张图片",
								Toast.LENGTH_SHORT).show();
					else {
						action_current = action_takePhoto;
						showActionSheet();
					}
				}
			}

		});
	}

	@Override
	public void loginSuccess() {
		init();
	}

	/**
	 * Login can change while the screen is paused, so each resume shows or hides the login layer
	 * again.
	 */
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else
			hideLoginUi();
	}

	private void setViewFunction() {
		setGridViewFunction();

		goodsDanwei.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				action_current = action_danwei;
				showActionSheet();
			}
		});

		// Kind is chosen in a separate activity; its answer comes back through
		// sendInitImageMessage while action_current is action_kind. The booth app variant ignores
		// the click.
		goodsKind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				if (CurrentApp.currentAppIsLanzhuanggui_booth())
					return;
				action_current = action_kind;
				Intent intent = new Intent();
				intent.putExtra("LazyBoss_choose_action", 1);
				intent.setClass(context, LazyBossChooseKindActivity.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_LazyBoss_choose_kind);
			}
		});
	}

	/**
	 * The incoming string is an image path in photo mode and a kind text in kind mode. A kind
	 * loses its spaces and has "-" replaced by "|", so "A - B" becomes "A|B".
	 */
	@Override
	public void sendInitImageMessage(String currentImagePath) {
		super.sendInitImageMessage(currentImagePath);
		switch (action_current) {
		case action_takePhoto:
			editImage(currentImagePath);
			break;
		case action_kind:
			goodsKind.setText(currentImagePath.replace(" ", "").replace("-", spit_kind));
			break;
		case action_danwei:
		}
	}

	private static final String spit_kind = "|";

	/**
	 * Starts one location lookup without waiting. Until it answers, or if it fails, the
	 * coordinates stay 0 and the place names stay empty, which getPostMap then replaces by
	 * defaults.
	 */
	private void getCityInfo() {
		locationManager = new MapLocationManager(context);
		locationManager
				.startAndRunOneTime(new MapLocationManager.PositioningListener() {

					@Override
					public void onPositionSuccess(AMapLocation currentLocation) {
						if (currentLocation != null) {
							city = currentLocation.getCity();
							province = currentLocation.getProvince();
							lat = currentLocation.getLatitude();
							lon = currentLocation.getLongitude();
							district = currentLocation.getDistrict();
						}
					}

					@Override
					public void onPositionFailed() {

					}
				});
	}

	double lat = 0;
	double lon = 0;
	String city = "";// 城市
	String province = "";// 省份
	String district = "";
	MapLocationManager locationManager;

	/**
	 * Each cropped picture is appended to imagesUrl, the list that releaseProduct uploads.
	 */
	@Override
	public void sendCropImageMessage(String currentImagePath) {
		super.sendCropImageMessage(currentImagePath);
		imagesUrl.add(currentImagePath);
		if (imageAdapter != null) {
			imageAdapter.setImageUrls(imagesUrl);
			imageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Relies on the context being a FragmentActivity, for both the fragment manager and the
	 * activity results.
	 */
	private void showActionSheet() {
		initCurrentStr();
		ActionSheet
				.createBuilder(context,
						((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel").setOtherButtonTitles(currentStr)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	private void editImage(String url) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", url);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_CropImage);
	}

	/**
	 * Unit options are copied from MM_Kind.danweiList; a null list gives an empty sheet. Kind mode
	 * does not change the options.
	 */
	private void initCurrentStr() {
		switch (action_current) {
		case action_takePhoto:
			currentStr = new String[] { "拍照", "从相册中获取" };
			break;
		case action_danwei:
			if (MM_Kind.danweiList != null) {
				int size = MM_Kind.danweiList.size();
				currentStr = new String[size];
				for (int i = 0; i < size; i++) {
					currentStr[i] = MM_Kind.danweiList.get(i);
				}
			} else
				currentStr = new String[0];
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

	}

	/**
	 * In photo mode, index 0 opens the camera and index 1 the gallery picker, each with its own
	 * request code; in unit mode the index selects the text shown in the sheet.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (action_current) {
		case action_takePhoto:
			switch (index) {
			case 0:
				Intent photoIntent = new Intent();
				photoIntent.setClass(context, DalratorCamera.class);
				((FragmentActivity) context).startActivityForResult(
						photoIntent, DazibaoModule.RESULT_TAKE_PHOTO);
				break;
			case 1:
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_LOAD_IMAGE);
				break;
			}
			break;
		case action_danwei:
			goodsDanwei.setText(currentStr[index]);
			break;
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	/**
	 * initObject runs first because checkGongnengCanUse and the button text depend on
	 * currentOperation. The layout is built before setViewFunction, getCityInfo and
	 * initCurrentProduct, which use its views.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;

		initObject();

		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			if (checkGongnengCanUse())
				init();
		}
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null)
			setTitle(item.getTitle());

		initMainLayout();
		setViewFunction();
		getCityInfo();
		initCurrentProduct();
	}

	private boolean isLinshouId(AyfoAttribute attri) {
		if (attri.setid - linshouSetId == 0)
			return true;
		return false;
	}

	/**
	 * Adds 1 at once when there is no new picture, no product being edited, or no existing image
	 * to replace, so the product post alone can complete the pair.
	 */
	private void modifyMerchantsPicture() {
		if (imagesUrl.size() == 0 || editProduct == null) {
			count_ReleaseProduct_Add_ModifyPic++;
			return;
		}
		MerchantsImage firstImg = editProduct.getFirstImg();
		if (firstImg == null) {
			count_ReleaseProduct_Add_ModifyPic++;
			return;
		}
		// Uploads the collected pictures against the id of the product's existing first image,
		// replacing it.
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
				UploadFile.getUploadFiles(imagesUrl),
				getModifyPicPostMap(firstImg));
		task.setTag(taskTag);
		task.setCurrentUrl(ServerConfig.cloudUpdateMediaUrl);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				count_ReleaseProduct_Add_ModifyPic++;
				if (count_ReleaseProduct_Add_ModifyPic == 2) {
					syncEditProduct();
					modifySuccessTime = System.currentTimeMillis() / 1000;
					AyDialog.showSimpleMsgOnlyOk(context,
							getReleaseSuccessMsg(), new AyDialog.AyDialogListener() {

								@Override
								public void afterClick() {
									ActivityStack.popAndFinish();
								}
							});
				}
			}

			@Override
			public void onFailed(String message) {
				// A failed picture update does not count, so the product post cannot reach 2 and
				// report success.
				AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
			}

		});
		task.executeFirst();
	}

	/**
	 * Static, so it outlives this module instance; this class fills in its fields from the server
	 * reply and clears it only on release.
	 */
	public static MerchantsProduct editProduct;

	public static long modifySuccessTime = 0;

	/**
	 * Copies the product into a final local so the run after 10000 ms uses the product that was
	 * just saved, even if editProduct changes meanwhile.
	 */
	private void syncEditProduct() {
		final MerchantsProduct product = editProduct;
		CrashApplication.getInstance().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (product != null)
					product.syncCurrentProduct(context);
			}
		}, 10000);
	}

	/**
	 * Registry properties: CLASSIFY carries the kind with sort order 2, REGION the address text
	 * with sort order 1, and the booth's first property, keyed by its own attribute code, gets
	 * sort order 3. A JSONException leaves whatever was already filled.
	 */
	private JSONObject getRegistryObj(String kind, String region) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("discardForgotten", 1);
			JSONObject properties = new JSONObject();
			JSONObject classfy = new JSONObject();// 类别
			classfy.put("sortOrder", 2);
			classfy.put("value", kind);
			properties.put("CLASSIFY", classfy);

			JSONObject region_obj = new JSONObject();// 地区
			region_obj.put("sortOrder", 1);
			region_obj.put("value", region);
			properties.put("REGION", region_obj);

			if (currentMerchants != null) {
				List<MerchantsAttribute> mList = MerchantsAttribute
						.getMerchantsAttributeList(currentMerchants
								.getPropertiesJson());
				if (mList.size() > 0) {
					MerchantsAttribute ab = mList.get(0);
					JSONObject boothNameOBj = new JSONObject();
					boothNameOBj.put("sortOrder", 3);
					boothNameOBj.put("value", ab.value);
					properties.put(ab.attrCode, boothNameOBj);
				}
			}
			obj.put("properties", properties);
		} catch (JSONException e) {
		}
		return obj;
	}

	/**
	 * The raw response is saved before parsing so the next init can use it. Only the first
	 * element's object string is read; if no merchant results, a message closes the screen. A
	 * failed request leaves any cached merchant in place.
	 */
	private void getAllBoothAndInitMerchants(boolean hideDialog) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(ServerConfig.cloudBoothAssetUrl, null);
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				LazyBossReleaseBoothModule.saveBoothInfo(context, response);
				try {
					JSONArray array = new JSONArray(response);
					if (array.length() > 0) {
						JSONObject tmpObj = array.optJSONObject(0);
						if (tmpObj.has("object")) {
							JSONObject obj = new JSONObject(
									tmpObj.getString("object"));
							currentMerchants = Merchants.getMerchants(obj);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (currentMerchants == null)
					AyDialog.showSimpleMsgOnlyOk(context, "请先发布商家",
							new AyDialog.AyDialogListener() {

								@Override
								public void afterClick() {
									ActivityStack.popAndFinish();
								}
							});
			}

			@Override
			public void onFailed(String message) {
			}
		});
		task.executeFirst(taskTag);
	}
}
