/*
 * Collects a name, phone number and car plate for a product, then submits a one-item order and,
 * when the server returns an order number, shows a success dialog and builds a Fiap payment for
 * it. setAndStart marks the screen as login-only and builds and wires the layout. updateList later
 * reads the transaction's Item and stores its first product in the product field, which both
 * buttons need. The submit button passes checkInfo before appointment posts the order, and the
 * second button hands the product to QuanminAppointmentNewModule. Field values go to the server as
 * an options JSON object.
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
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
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
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuanminAppointmentModule extends SpotliveModule{

	/**
	 * First product parsed from the item's options string. It stays null until a parse yields a
	 * non-empty list, and a later failed parse keeps the previous value.
	 */
	private MerchantsProduct product;
	
	private LinearLayout mainLayout;
	
	private LinearLayout nameLayout;
	private LinearLayout phoneLayout;
	private LinearLayout carNumberLayout;
	private TextView nameTxt;
	private TextView phoneTxt;
	private TextView carNumberTxt;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText carNumberEdit;
	private AyButton submit;
	private AyButton submitNewCar;
	
	/**
	 * Kept across submits: if a later response has no "orderNumber" key, the value from an earlier
	 * response is still used for the dialog and payment.
	 */
	private String orderNumber;

	public QuanminAppointmentModule(Context context) {
		super(context);
	}

	/**
	 * 立即预约
	 */
	private void appointment(){
		// Nothing is submitted until initProduct has set product through updateList.
		if(product == null){
			return;
		}
		Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(product, null);
		goods.setGoodsNum(1f);//一次只能预约一个
		List<Goods> goodsList = new ArrayList<Goods>();
		goodsList.add(goods);
		// The order is built from a one-element list, and its options are then replaced with the
		// three entered fields.
		OrderSubmitItem orderSubmitItem = MakeProductOrderTask.getOrderSubmitItem(goodsList, null);
		orderSubmitItem.setOptions(makeSubmitOptionsJson());
		SuyunSubmitTask suyunSubmitTask = new SuyunSubmitTask(context, orderSubmitItem);
		// The URL must be set before execute, since the task sends its request from execute.
		suyunSubmitTask.setRequestUrl(ServerConfig.zhifubaoAddOrderUrl);
		suyunSubmitTask.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {
			
			@Override
			public void onSuccess(final String submitString, double needPayAmount) {
				try {
					JSONObject jsonObject = new JSONObject(submitString);
					if(jsonObject.has("orderNumber")){
						orderNumber = jsonObject.getString("orderNumber");
					}
					// Only a non-empty order number leads to the dialog and Fiap. Otherwise the
					// success callback ends without any message to the user.
					if(orderNumber != null && !orderNumber.equals("")){
						AyDialog.showSimpleMsgOnlyOk(context, "预约成功", new AyDialog.AyDialogListener() {
							
							@Override
							public void afterClick() {
							}
						});
						String alipay_title = product.getName();
						// The cast requires the module's context to be an Activity, or it throws
						// ClassCastException. product is non-null here because appointment returns
						// early otherwise.
						Fiap fiap = new Fiap((Activity) context, orderNumber, alipay_title.toString(), true);
						fiap.setAlipayListener(new Fiap.AlipayListener() {
							
							@Override
							public void onSuccess() {
							}
							
							@Override
							public void onFailed() {
								AyDialog.showSimpleMsgOnlyOk(context, "支付失败");
							}
							@Override
							public void onCancel() {
								AyDialog.showSimpleMsgOnlyOk(context, "取消支付");
							}
						});
					}
				} catch (JSONException e) {
					// A response that is not valid JSON is only logged, so the user sees neither
					// success nor failure.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailed(String info) {
				// The server's info text is dropped, and the user gets a generic toast.
				Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
			}
		});
		suyunSubmitTask.execute();
	}
	
	/**
	 * Checks name, then phone, then car number, each trimmed. The first empty one shows its prompt
	 * and returns false. A non-empty plate is then judged by MousekeTools.checkCarNumber, whose
	 * result is returned; for example, a name of "  " trims to "" and stops at the name prompt.
	 */
	private boolean checkInfo(){
		boolean result = false;
		
		String name = nameEdit.getText().toString().trim();
		if(name == null || "".equals(name)){
			AyDialog.showSimpleMsgOnlyOk(context, "请输入姓名");
			return false;
		}
		
		String phone = phoneEdit.getText().toString().trim();
		if(phone == null || "".equals(phone)){
			AyDialog.showSimpleMsgOnlyOk(context, "请输入电话");
			return false;
		}
		
		String carnumber = carNumberEdit.getText().toString().trim();
		if(carnumber == null || "".equals(carnumber)){
			AyDialog.showSimpleMsgOnlyOk(context, "请输入车牌号");
			return false;
		}else{
			result = MousekeTools.checkCarNumber(context, carnumber);
		}
		
		return result;
	}
	
	private void initMainLayout(){
		// The inflated view is added to currentLayout with params from SpotliveModule, so this
		// runs after super.setAndStart in setAndStart.
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.quanmin_appointment"), null);
		currentLayout.addView(mainLayout, params);
		
		nameLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.quanmin_appoint_namelayout"));
		phoneLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.quanmin_appoint_phonelayout"));
		carNumberLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.quanmin_appoint_carnumberlayout"));
		
		nameTxt = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.quanmin_appoint_name"));
		phoneTxt = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.quanmin_appoint_phone"));
		carNumberTxt = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.quanmin_appoint_carnumber"));
		
		nameEdit = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.quanmin_appoint_name_value"));
		phoneEdit = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.quanmin_appoint_phone_value"));
		carNumberEdit = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.quanmin_appoint_carnumber_value"));
		
		submit = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.quanmin_appoint_submit_soon"));
		submitNewCar = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.quanmin_appoint_submit_newcar"));
		
		//Background
		GradientDrawable backgroundDrawable = ShapeTool.getNormalBtnShape(context, ThemeColors.resolveThemeColor(), ThemeColors.white);
		// One drawable instance is shared by all three rows, so any later change to it shows on
		// each of them.
		nameLayout.setBackground(backgroundDrawable);
		phoneLayout.setBackground(backgroundDrawable);
		carNumberLayout.setBackground(backgroundDrawable);
		//Padding
		int padding = DensityUtil.dip2px(context, 10);
		nameLayout.setPadding(padding, padding, padding, padding);
		phoneLayout.setPadding(padding, padding, padding, padding);
		carNumberLayout.setPadding(padding, padding, padding, padding);
		
		List<TextView> textViews = new ArrayList<TextView>();
		textViews.add(nameTxt);
		textViews.add(phoneTxt);
		textViews.add(carNumberTxt);
		MousekeTools.setTextViewsSizeAndColor(textViews, ThemeColors.slateGray, currentTxtSize);
		List<EditText> editTexts = new ArrayList<EditText>();
		editTexts.add(nameEdit);
		editTexts.add(phoneEdit);
		editTexts.add(carNumberEdit);
		MousekeTools.setEditTextsSizeAndColor(editTexts, ThemeColors.slateGray, currentTxtSize);
		
		//按钮
		submit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.resolveThemeColor(), ThemeColors.lightGray, ThemeColors.white);
		submitNewCar.setSpecialBtn(context, ThemeColors.white, ThemeColors.resolveThemeColor(), ThemeColors.lightGray, ThemeColors.resolveThemeColor(), 8, 5);
		
		//文字
		carNumberTxt.setText("车牌号:");
		// The car-number label gets its text before being measured because the other labels
		// receive theirs only in updateUiViewValue. measure(0, 0) gives its unconstrained text
		// width.
		carNumberTxt.measure(0, 0);
		// With a 1080 px screen width, the gap is 1080/80 = 13 px. Each label becomes the measured
		// width plus 13 px, with a 13 px right margin, so the three edit fields line up.
		int width = SpotliveTabBarRootActivity.getScreenWidth()/80;
		int widthAdd = carNumberTxt.getMeasuredWidth() + width;
		// A single LayoutParams object is shared by all three labels.
		LinearLayout.LayoutParams txtLayoutParams = new LinearLayout.LayoutParams(widthAdd, LinearLayout.LayoutParams.WRAP_CONTENT);
		txtLayoutParams.setMargins(0, 0, width, 0);
		for(TextView txt : textViews){
			txt.setLayoutParams(txtLayoutParams);
		}
		
		updateUiViewValue();
		
		setViewClick();
	}
	
	private void initProduct(Item item){
		// Any parse error is swallowed, and the product is left as it was.
		String optionsStr = item.getOptions();
		try{
			List<MerchantsProduct> products = MerchantsProduct.getMerchantsProductsFromStr(optionsStr);
			if(products != null && products.size() > 0)
				product = products.get(0);
		}catch(Exception e){}
	}
	
	/**
	 * Keys are the Chinese labels for name, phone and car number. Values are the raw text, not
	 * trimmed as in checkInfo, so surrounding spaces are sent.
	 */
	private JSONObject makeSubmitOptionsJson(){
		JSONObject result = null;
		try {
			result = new JSONObject();
			result.put("姓名", nameEdit.getText().toString());
			result.put("电话", phoneEdit.getText().toString());
			result.put("车牌号", carNumberEdit.getText().toString());
		} catch (Exception e) {
		}
		return result;
	}
	
	private void setViewClick(){
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// AvoidDoubleClick throttles taps so that a quick double tap cannot submit the
				// order twice.
				if(AvoidDoubleClick.clickAble()){
					if(checkInfo()){
						appointment();
					}
				}
			}
		});
		submitNewCar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(AvoidDoubleClick.clickAble()){
					// With no product loaded, the tap does nothing.
					if(product != null){
						// The product is passed to the next screen through a static field. It must
						// be set before displayNextUi opens QuanminAppointmentNewModule.
						QuanminAppointmentNewModule.productInstance = product;
						MousekeTools.displayNextUi(null, null, SpotLiveEngine.FRAME_TYPE_Quanmin_AppointmentNewModule, "", null, SpotLiveEngine.userInfo, context);
					}
				}
			}
		});
	}
	
	private void updateUiViewValue(){
		nameTxt.setText("姓名:");
		phoneTxt.setText("电话:");
		submit.setText("立即预约");
		submitNewCar.setText("新车未上牌?");
		nameEdit.setHint("请输入");
		phoneEdit.setHint("请输入");
		carNumberEdit.setHint("请输入");
	}
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		// Set before the super call so that login is required when the base setup runs.
		super.mustLogin = true;
		super.setAndStart(transaction);
		initMainLayout();
	}
	
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if(DalratorLoginAdapter.hasLogin()){
			// Data is synced on resume only for a logged-in user whose item is not loaded yet.
			// This avoids refetching each time the screen returns.
			if(item == null){
				syncData();
			}
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
		// item is reassigned each time, but product is refreshed only when the transaction yields
		// an item.
		item = MousekeTools.getItemWithTransaction(transaction);
		if(item != null){
			initProduct(item);
		}
	}

}
