/*
 * Lets the user choose a payment method for one product and then pay for it. setAndStart takes the
 * product from the static payProduct, clears that field, and builds the layout. The method list is
 * filtered by the server-provided rdPayTypeArray, and exactly one entry is marked selected, both
 * when the list is built and on every tap. Pressing pay builds a BasePay for the single product
 * using the adapter's pay way. On success it refreshes user info and then pops one or two
 * activities.
 */
package com.dalrator.sdk.ui.module.ruide;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.pay_for_order.BasePay;
import com.dalrator.sdk.pay.paymoduleitem.ChooseOption;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.kayidai.BuyProductListener;
import com.dalrator.sdk.ui.module.ruide.adapter.PayWayAdapter;
import com.dalrator.sdk.ui.module.ruide.entity.PayEntity;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class M_Ruide_ChoosePayWay extends SpotliveModule {

	/**
	 * A one-shot handoff: the caller sets it before opening this frame, and initTemp moves it into
	 * tempProduct and clears it.
	 */
	public static MerchantsProduct payProduct;
	private MerchantsProduct tempProduct;
	boolean payFromHomePage =true;

	public M_Ruide_ChoosePayWay(Context con) {
		super(con);
		initPayWayList();

	}

	AyListView payListView;
	private PayWayAdapter payWayAdapter;
	private AyButton pay;
	TextView priceText;
	TextView productNameText;


	private void initMain() {
		LinearLayout layout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.ruide_choose_pay"), null);
		currentLayout.addView(layout, params);

		priceText = ((TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.ruide_payway_choose_price")));
		
		// The price shows zero until updateChildUiByHandler fills it in from tempProduct.
		priceText.setText(ShoppingPeople.RMB + "0");
		productNameText = ((TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.ruide_payway_choose_name")));
		payListView = (AyListView) layout.findViewById(ResourceIndex.getResourceId("R.id.ruide_payway_choose_list"));

		List<PayEntity> data = initPayWayList();
		payWayAdapter = new PayWayAdapter(data);
		payListView.setAdapter(payWayAdapter);
		// Keeps the selection single by setting the flag on every entry. For example, tapping
		// position 1 of three gives false, true, false, and the adapter is then refreshed.
		payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				List<PayEntity> data = payWayAdapter.getData();
				int size = data.size();
				for (int i = 0; i < size; i++) {
					if (i == position) {
						data.get(i).isSelect = true;
					} else {
						data.get(i).isSelect = false;
					}
				}
				payWayAdapter.notifyDataSetChanged();
			}
		});

		pay = (AyButton) layout.findViewById(ResourceIndex.getResourceId("R.id.ruide_payway_choose_pay"));
		pay.setText("立即支付");
		pay.setSpecialBtn(context, ThemeColors.resolveThemeColor(), ThemeColors.lightGray, ThemeColors.white);
		pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(AvoidDoubleClick.clickAble()){
					if (LoginUiActivity.needLoginFromLoginActivity(context)) {
						return;
					}
					if (null != tempProduct) {
						// The payment code comes from the adapter's current data, and the product
						// is wrapped as a single-item goods list for BasePay.
						String payWay = payWayAdapter.getPayWay();
						BasePay pay= new BasePay(context, BasePay.getSingleProductGoods(tempProduct));

						pay.pay(payWay, false, new BuyProductListener() {

							@Override
							public void onUpdateUiView() {
								
							}

							@Override
							public void onSuccess(
									final double orderTotal, final String orderNumber) {
								// User info is fetched again before leaving the screen, and
								// navigation happens in that callback.
								DalratorLoginAdapter.getUserInfoInfo(context, false, new GetUserInfoInterface() {
									
									@Override
									public void afterGetUserInfo(String userinfo) {
										// If payFromHomePage is true, the current screen is popped
										// and the shared ShoppingPeople callback screen is shown
										// with the order total and number; otherwise two screens
										// are popped and no callback is shown.
										if (payFromHomePage) {
											ActivityStack.popAndFinish();
											ShoppingPeople.shoppingPeople.showPayCallBackModule(2,orderTotal, orderNumber);
										} else {
											ActivityStack.popAndFinish();
											ActivityStack.popAndFinish();
										}
										
									}
								});
							}

							@Override
							public void onPayFailed() {

							}

							@Override
							public void onGetOrderNumberFailed(String errorMsg) {

							}
						});
					}
				}
				
			}
		});

		sentUpdateMainUiMessage();
	}

	/**
	 * Builds new entities on each call, in the order of the server list. A targetValue of "8603"
	 * adds wx, "8601" adds alipay and "8602" adds unionpay; other values are skipped. When the
	 * dictionary or the array is missing, the list holds only unionpay. For example, a server list
	 * of ["8601","8603"] gives alipay and then wx. An empty server list gives an empty list with
	 * nothing selected.
	 */
	private List<PayEntity> initPayWayList() {
		PayEntity wx = new PayEntity();
		wx.isSelect = false;
		wx.payName = "微信支付";
		wx.resId = ResourceIndex.getResourceId("R.drawable.weixin_pay_logo");
		wx.payWay = "8603";

		PayEntity alipay = new PayEntity();
		alipay.isSelect = true;
		alipay.payName = "支付宝支付";
		alipay.resId = ResourceIndex.getResourceId("R.drawable.alipay_zizhuan");
		alipay.payWay = "8601";

		PayEntity unionpay = new PayEntity();
		unionpay.isSelect = false;
		unionpay.payName = "银联支付";
		unionpay.resId = ResourceIndex.getResourceId("R.drawable.yinlian_pay_logo");
		unionpay.payWay = "8602";

		PayEntity dingfengcard = new PayEntity();
		dingfengcard.isSelect = false;
		dingfengcard.payName = "鼎丰卡支付";
		dingfengcard.resId = ResourceIndex.getResourceId("R.drawable.alipay_zizhuan");
		dingfengcard.payWay = "0";

		List<PayEntity> dataList = new ArrayList<PayEntity>();
		if (null != ZZT.specialDataDict && null != ZZT.specialDataDict.rdPayTypeArray) {
			List<ChooseOption> payWayList = ZZT.specialDataDict.rdPayTypeArray;
			int size = payWayList.size();
			for (int i = 0; i < size; i++) {
				String targetValue = payWayList.get(i).targetValue;
				if (targetValue.equals("8603")) {
					dataList.add(wx);
				} else if (targetValue.equals("8601")) {
					dataList.add(alipay);
				} else if (targetValue.equals("8602")) {
					dataList.add(unionpay);
				}
			}
		} else {
			dataList.add(unionpay);
		}

		// Makes the first entry the selected one, which overrides the isSelect defaults set above.
		// With no configuration, unionpay ends up selected.
		int size = dataList.size();
		for (int i=0; i<size; i++) {
			if (i == 0) {
				dataList.get(i).isSelect = true;
			} else {
				dataList.get(i).isSelect = false;
			}
		}

		return dataList;
	}

	private void initTemp(){
		// Clearing the static value keeps a later instance from reusing this product unless a
		// caller sets it again.
		tempProduct=payProduct;
		payProduct = null;
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		// initTemp has to run before initMain, so that tempProduct is set before the update
		// message is sent and before any pay tap.
		initTemp();
		initMain();
	}

	@Override
	protected void updateChildUiByHandler() {
		super.updateChildUiByHandler();
		if (null != tempProduct) {
			setTitle("支付订单");
			// The price is formatted by MousekeTools.getShowDouble and prefixed with
			// ShoppingPeople.RMB.
			priceText.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(tempProduct.getSellPrice()));
			productNameText.setText(tempProduct.getName());
		}
	}
	

	@Override
	public void getBroadCastMessage(Object msg) {
		super.getBroadCastMessage(msg);
		// Only JSON messages that contain weixinCodeTag go on. A tag that cannot be read as an int
		// leaves erroCode at -100.
		if (!(msg instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) msg;
		if (!json.has("weixinCodeTag")) {
			return;
		}
		int erroCode = -100;
		try {
			erroCode = json.getInt("weixinCodeTag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		switch (erroCode) {
		default:

			break;
		}
	}
	
	/**
	 * Builds the same payload as the detail page: key_total is the amount, key_time is the current
	 * time in seconds and key_desc is the date text passed in.
	 */
	public void showPayCallBackModule(final double money,final String date){
		JSONObject json = new JSONObject();
		try {
			json.put("key_total", money);
			json.put("key_time", System.currentTimeMillis()/1000);
			json.put("key_desc", date);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		MousekeTools.displayNextUi(SpotLiveEngine.FRAME_zizhuan_pay_callback, context, json);
	}
}
