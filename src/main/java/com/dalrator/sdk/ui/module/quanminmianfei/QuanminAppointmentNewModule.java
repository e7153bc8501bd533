/*
 * Builds a six-field appointment form for one merchant product, checks that every field is filled,
 * and submits a one-item order whose options carry the entered values. The product comes either
 * from the static productInstance read in setAndStart or from the first product parsed from the
 * transaction item in updateList. On submit, checkInfo gates appointment, which posts the order
 * through SuyunSubmitTask. When the response holds an order number, appointment shows a success
 * dialog and starts a Fiap payment for that order.
 */
package com.dalrator.sdk.ui.module.quanminmianfei;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuanminAppointmentNewModule extends SpotliveModule {

	public QuanminAppointmentNewModule(Context context) {
		super(context);
	}

	/**
	 * Product being booked: it is taken from productInstance in setAndStart and replaced by
	 * initProduct when updateList finds a parsable item. appointment uses it for the goods and for
	 * the payment name.
	 */
	private MerchantsProduct product;
	private LinearLayout mainLayout;
	private LinearLayout nameLayout;
	private LinearLayout phoneLayout;
	private LinearLayout dateLayout;
	private LinearLayout engineLayout;
	private LinearLayout chejiaLayout;
	private LinearLayout typeLayout;
	private TextView nameTxt;
	private TextView phoneTxt;
	private TextView dateTxt;
	private TextView engineTxt;
	private TextView chejiaTxt;
	private TextView typeTxt;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText dateEdit;
	private EditText engineEdit;
	private EditText chejiaEdit;
	private EditText typeEdit;
	private AyButton submit;
	/**
	 * Set from the submit response's orderNumber key and only overwritten when that key is
	 * present.
	 */
	private String orderNumber;
	/**
	 * Used only in the chejia hint and the empty-field message, so with 17 both read 请填写17位车架号.
	 * checkInfo does not compare the entered length with it.
	 */
	private static int chejiaNumCount = 17;

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		transaction = ayTransaction;
		if (DalratorLoginAdapter.needLogin(ayTransaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else
			super.setAndStart(ayTransaction);
		// productInstance is consumed in both branches and reset to null, so a later module
		// instance does not pick up the same product.
		if (productInstance != null) {
			product = productInstance;
			productInstance = null;
		}
		initMainLayout();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (!DalratorLoginAdapter.hasLogin())
			showLoginUi();
		else
			hideLoginUi();
	}

	// updateList加载item数据
	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
		// When no item matches the transaction, the product taken from productInstance stays in
		// place.
		item = MousekeTools.getItemWithTransaction(transaction);
		if (null != item) {
			initProduct(item);
		}
	}

	/**
	 * Parses the item's options string into products and keeps only the first one. A null result,
	 * an empty list or any exception while parsing leaves product unchanged.
	 */
	private void initProduct(Item item) {
		String options = item.getOptions();
		try {
			List<MerchantsProduct> merchantsProductsFromStr = MerchantsProduct
					.getMerchantsProductsFromStr(options);
			if (null != merchantsProductsFromStr
					&& 0 < merchantsProductsFromStr.size())
				product = merchantsProductsFromStr.get(0);
		} catch (Exception e) {
		}
	}

	/**
	 * Inflates the form into currentLayout, looks up each row, label and input by resource name,
	 * styles them and fixes the label width. It then fills the texts and wires the button; the
	 * views must be found before updateUiViewValue and setViewClick use them.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.quanmin_appointment_new"), null);
		currentLayout.addView(mainLayout, params);

		nameLayout = (LinearLayout) findViewById(
				mainLayout, ResourceIndex
						.getResourceId("R.id.quanmin_appoint_new_namelayout"));
		phoneLayout = (LinearLayout) findViewById(
				mainLayout, ResourceIndex
						.getResourceId("R.id.quanmin_appoint_new_phonelayout"));
		dateLayout = (LinearLayout) findViewById(
				mainLayout, ResourceIndex
						.getResourceId("R.id.quanmin_appoint_new_datelayout"));

		nameTxt = (TextView) findViewById(
				mainLayout,
				ResourceIndex.getResourceId("R.id.quanmin_appoint_new_name"));
		phoneTxt = (TextView) findViewById(
				mainLayout,
				ResourceIndex.getResourceId("R.id.quanmin_appoint_new_phone"));
		dateTxt = (TextView) findViewById(
				mainLayout,
				ResourceIndex.getResourceId("R.id.quanmin_appoint_new_date"));
		nameEdit = (EditText) findViewById(
				mainLayout, ResourceIndex
						.getResourceId("R.id.quanmin_appoint_new_name_value"));
		phoneEdit = (EditText) findViewById(
				mainLayout, ResourceIndex
						.getResourceId("R.id.quanmin_appoint_new_phone_value"));
		dateEdit = (EditText) findViewById(
				mainLayout, ResourceIndex
						.getResourceId("R.id.quanmin_appoint_new_date_value"));
		engineLayout = (LinearLayout) findViewById(
				mainLayout, ResourceIndex
						.getResourceId("R.id.quanmin_appoint_new_enginelayout"));
		chejiaLayout = (LinearLayout) findViewById(
				mainLayout, ResourceIndex
						.getResourceId("R.id.quanmin_appoint_new_chejialayout"));
		typeLayout = (LinearLayout) findViewById(
				mainLayout, ResourceIndex
						.getResourceId("R.id.quanmin_appoint_new_typelayout"));
		engineTxt = (TextView) findViewById(
				mainLayout, ResourceIndex
						.getResourceId("R.id.quanmin_appoint_new_engine"));
		chejiaTxt = (TextView) findViewById(
				mainLayout, ResourceIndex
						.getResourceId("R.id.quanmin_appoint_new_chejia"));
		typeTxt = (TextView) findViewById(
				mainLayout,
				ResourceIndex.getResourceId("R.id.quanmin_appoint_new_type"));
		engineEdit = (EditText) findViewById(
				mainLayout, ResourceIndex
						.getResourceId("R.id.quanmin_appoint_new_engine_value"));
		chejiaEdit = (EditText) findViewById(
				mainLayout, ResourceIndex
						.getResourceId("R.id.quanmin_appoint_new_chejia_value"));
		typeEdit = (EditText) findViewById(
				mainLayout, ResourceIndex
						.getResourceId("R.id.quanmin_appoint_new_type_value"));
		submit = (AyButton) findViewById(
				mainLayout, ResourceIndex
						.getResourceId("R.id.quanmin_appoint_new_submit_soon"));

		// A single drawable instance, built from the theme color and white, is set as the
		// background of all six rows.
		GradientDrawable normalBtnShape = ShapeTool.getNormalBtnShape(context,
				ThemeColors.resolveThemeColor(), ThemeColors.white);
		nameLayout.setBackground(normalBtnShape);
		phoneLayout.setBackground(normalBtnShape);
		dateLayout.setBackground(normalBtnShape);
		engineLayout.setBackground(normalBtnShape);
		chejiaLayout.setBackground(normalBtnShape);
		typeLayout.setBackground(normalBtnShape);

		// 10 dp is converted to pixels for the current screen density and applied to all four
		// sides of each row.
		int pad = DensityUtil.dip2px(context, 10);
		nameLayout.setPadding(pad, pad, pad, pad);
		phoneLayout.setPadding(pad, pad, pad, pad);
		dateLayout.setPadding(pad, pad, pad, pad);
		engineLayout.setPadding(pad, pad, pad, pad);
		chejiaLayout.setPadding(pad, pad, pad, pad);
		typeLayout.setPadding(pad, pad, pad, pad);

		List<TextView> txtList = new ArrayList<TextView>();
		txtList.add(nameTxt);
		txtList.add(phoneTxt);
		txtList.add(dateTxt);
		txtList.add(engineTxt);
		txtList.add(chejiaTxt);
		txtList.add(typeTxt);
		MousekeTools.setTextViewsSizeAndColor(txtList, ThemeColors.slateGray, currentTxtSize);
		
		List<EditText> editList = new ArrayList<EditText>();
		editList.add(nameEdit);
		editList.add(phoneEdit);
		editList.add(dateEdit);
		editList.add(engineEdit);
		editList.add(chejiaEdit);
		editList.add(typeEdit);
		MousekeTools.setEditTextsSizeAndColor(editList, ThemeColors.slateGray, currentTxtSize);
		submit.setSpecialBtnByTitleLayoutColor(context,
				ThemeColors.resolveThemeColor(), ThemeColors.lightGray,
				ThemeColors.white);

		// The name label is given its text here, ahead of the other labels, because its measured
		// width sizes every label.
		nameTxt.setText("车主姓名:");
		// measure(0, 0) passes unspecified measure specs, so getMeasuredWidth returns the text's
		// natural width.
		nameTxt.measure(0, 0);
		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// For a 1080 px screen, margin is 1080 / 80 = 13 using integer division. If the name label
		// measures 200 px, every label gets a width of 213 and a 13 px right margin, which lines
		// up all six inputs.
		int margin = screenWidth / 80;
		int maxWidth = nameTxt.getMeasuredWidth();
		int limiteWidth=maxWidth + margin;
		LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(limiteWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		leftParams.setMargins(0, 0, margin, 0);
		// All six labels share this one LayoutParams instance.
		for (TextView text : txtList) {
			text.setLayoutParams(leftParams);
		}

		updateUiViewValue();
		setViewClick();

	}

	private void setViewClick() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// appointment runs only when AvoidDoubleClick.clickAble allows the tap and
				// checkInfo accepts the form.
				if (AvoidDoubleClick.clickAble()) {
					if (checkInfo()) {
						appointment();
					}
				}
			}

		});
	}

	/**
	 * Checks the trimmed fields in on-screen order and shows a dialog for the first empty one
	 * only. It returns true only when all six are non-empty; for example, an empty phone and an
	 * empty date report only the phone. Whitespace-only input counts as empty because of trim.
	 */
	private boolean checkInfo() {
		boolean flag = false;
		String nameStr = nameEdit.getText().toString().trim();
		String phoneStr = phoneEdit.getText().toString().trim();
		String dateStr = dateEdit.getText().toString().trim();
		String engineStr = engineEdit.getText().toString().trim();
		String chejiaStr = chejiaEdit.getText().toString().trim();
		String typeStr = typeEdit.getText().toString().trim();
		if ("".equals(nameStr)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请填写车主姓名");
		} else if ("".equals(phoneStr)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请填写联系电话");
		} else if ("".equals(dateStr)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请填写车辆注册日期");
		} else if ("".equals(engineStr)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请填写发动机号");
		} else if ("".equals(chejiaStr)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请填写" + chejiaNumCount + "位车架号");
		} else if ("".equals(typeStr)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请填写品牌型号");
		} else {
			flag = true;
		}
		return flag;
	}

	private void appointment() {
		// The product is wrapped as one Goods with quantity 1, and the order item is built from
		// that one-element list.
		Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(
				product, null);
		goods.setGoodsNum(1);
		List<Goods> goodsList = new ArrayList<Goods>();
		goodsList.add(goods);
		OrderSubmitItem orderSubmitItem = MakeProductOrderTask
				.getOrderSubmitItem(goodsList, null);

		// The options are read from the inputs without trimming, unlike the values checked in
		// checkInfo.
		orderSubmitItem.setOptions(makeSubmitOptionsJson());

		SuyunSubmitTask submitTask = new SuyunSubmitTask(context,
				orderSubmitItem);
		// The order is posted to ServerConfig.cashAddUrl, and the outcome is handled by the
		// listener set before execute.
		submitTask.setRequestUrl(ServerConfig.cashAddUrl);
		submitTask
				.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {
					@Override
					public void onSuccess(String result, double yunCount) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.has("orderNumber")) {
								orderNumber = jsonObject
										.getString("orderNumber");
							}
							// Only a non-empty orderNumber leads to the success dialog and
							// payment. A response without one shows nothing, and malformed JSON is
							// only printed.
							if (orderNumber != null && !orderNumber.equals("")) {
								// Pressing OK pops and finishes the current activity. Payment
								// starts right after the dialog is shown, without waiting for the
								// click.
								AyDialog.showSimpleMsgOnlyOk(context, "预约成功",
										new AyDialog.AyDialogListener() {
											@Override
											public void afterClick() {
												ActivityStack.popAndFinish();
											}

										});
								String name = product.getName();
								// context is cast to Activity here, so this module must be created
								// with an Activity context.
								Fiap fiap = new Fiap((Activity) context,
										orderNumber, name.toString(), true);
								fiap.setAlipayListener(new Fiap.AlipayListener() {
									// A successful payment needs no handling here; leaving the
									// screen is handled by the success dialog.
									@Override
									public void onSuccess() {
									}

									@Override
									public void onFailed() {
										// 支付失败
										AyDialog.showSimpleMsgOnlyOk(context,
												"支付失败");
									}

									@Override
									public void onCancel() {
										// 取消支付
										AyDialog.showSimpleMsgOnlyOk(context,
												"取消支付");
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(String result) {
						// Any submit failure gives only a short toast, and the form keeps its
						// values so the user can submit again.
						Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
					}
				});
		submitTask.execute();
	}

	/**
	 * Static hand-off slot that setAndStart reads once, copying it into product and then setting
	 * it back to null.
	 */
	public static MerchantsProduct productInstance;

	/**
	 * Builds the options object from the raw input text, with Chinese keys for phone, owner name,
	 * chejia, engine number, brand and model, and registration date. Any exception is swallowed,
	 * and the method returns whatever object was built, which may be null.
	 */
	private JSONObject makeSubmitOptionsJson() {
		JSONObject object = null;
		try {
			String phoneStr = phoneEdit.getText().toString();
			String nameStr = nameEdit.getText().toString();
			String chejiaStr = chejiaEdit.getText().toString();
			String engineStr = engineEdit.getText().toString();
			String typeStr = typeEdit.getText().toString();
			String dateStr = dateEdit.getText().toString();
			object = new JSONObject();
			object.put("电话", phoneStr);
			object.put("车主姓名", nameStr);
			object.put("车架号", chejiaStr);
			object.put("发动机号", engineStr);
			object.put("品牌型号", typeStr);
			object.put("注册日期", dateStr);
		} catch (Exception e) {
		}
		return object;
	}

	/**
	 * Sets the remaining label texts, the button title and the input hints. The name label is set
	 * earlier in initMainLayout because its width is measured there.
	 */
	private void updateUiViewValue() {
		phoneTxt.setText("电话:");
		dateTxt.setText("注册日期:");
		engineTxt.setText("发动机号:");
		chejiaTxt.setText("车架号:");
		typeTxt.setText("品牌型号:");
		submit.setText("立即预约");

		nameEdit.setHint("请填写车主姓名");
		phoneEdit.setHint("请填写联系电话");
		dateEdit.setHint("请填写车辆注册日期");
		engineEdit.setHint("请填写发动机号");
		chejiaEdit.setHint("请填写" + chejiaNumCount + "位车架号");
		typeEdit.setHint("请填写品牌型号");

	}

}
