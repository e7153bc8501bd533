/*
 * A module page for buying a single goods at once. It shows the goods' name and price, a quantity
 * picker, a live total and a buy button. Callers place the goods in the static currentGoods before
 * the module starts. setAndStart moves it into tempGoods and clears the slot, then builds the
 * layout. The picker's price listener recalculates the total whenever the count changes. On click,
 * the buy button checks against double taps and login, writes the chosen count into the goods, and
 * hands a one-item list to BasePay.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.pay_for_order.BasePay;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.kayidai.BuyProductListener;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SimplePayModule extends SpotliveModule {

	AyButton buy;
	TextView totalPrice;
	TextView productName;
	TextView productPrice;
	ControlNumberButton countBtn;

	LinearLayout mainLayout;

	private Goods tempGoods;

	/**
	 * A static handoff slot. Each setAndStart reads it once and sets it back to null, so a goods
	 * set here serves only the next module that starts.
	 */
	public static Goods currentGoods;

	public SimplePayModule(Context context) {
		super(context);
	}

	private void initBaseInfoView() {
		productName = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.pay_simple_product_name"));
		productPrice = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.pay_simple_product_price"));

		totalPrice = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.pay_simple_product_total_price"));
		countBtn = (ControlNumberButton) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.pay_simple_product_count_add"));
		totalPrice.setTextColor(ThemeColors.scarletRed);
		// If no goods was handed in, the text views keep their layout defaults and no price
		// listener is attached.
		if (tempGoods != null) {
			productName.setText(tempGoods.getGoodsName());
			String temp = tempGoods.getGoodsPrice() + "元";
			productPrice.setText(temp);

			countBtn.setLimitNumber(1);
			// The goods' inventory sets the highest count the picker allows.
			countBtn.setMaxNumber(tempGoods.getGoodsInventory());

			// Total = count × parsed unit price, formatted by getShowDouble and prefixed with
			// ShoppingPeople.RMB. For example, 3 at "12.5" gives 37.5 before formatting. A price
			// string that is not a number makes parseDouble throw NumberFormatException.
			temp = ShoppingPeople.RMB
					+ MousekeTools.getShowDouble(countBtn.getCount()
							* Double.parseDouble(tempGoods.getGoodsPrice()));
			totalPrice.setText(temp);

			countBtn.setPriceListener(new ShopNumPriceInterface() {

				@Override
				public void setItemTotalPrice() {
					String temp = ShoppingPeople.RMB
							+ MousekeTools
									.getShowDouble(countBtn.getCount()
											* Double.parseDouble(tempGoods
													.getGoodsPrice()));
					totalPrice.setText(temp);
				}

				@Override
				public void setAllTotalPrice() {
				}
			});
		}
	}

	/**
	 * mainLayout must be inflated and added before initBaseInfoView and initSubmit, because both
	 * look up their views inside it.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.paymodule_simple"), null);
		currentLayout.addView(mainLayout, params);
		initBaseInfoView();
		initSubmit();
	}

	private void initSubmit() {
		buy = (AyButton) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.pay_simple_product_buy"));
		buy.setSpecialBtnByTitleLayoutColor(context, ThemeColors.scarletRed,
				ThemeColors.lightGray, ThemeColors.white);
		buy.setText("立即购买");
		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores a click that AvoidDoubleClick rejects, then stops if login is still
				// needed, before the goods or payment are touched.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if (LoginUiActivity.needLoginFromLoginActivity(context))
					return;

				// Copies the picker's count into the goods so that BasePay receives the chosen
				// quantity.
				tempGoods.setGoodsNum(countBtn.getCount());
				List<Goods> tempGoodslists = new ArrayList<Goods>();
				tempGoodslists.add(tempGoods);
				// Passes no JSON options and no shipping address, with "1" as the pay id.
				payForShopSoon(context, tempGoodslists, "1", null,
						null);
			}
		});
	}
	
	// takes over the goods handed in through currentGoods and clears the static slot
	private void initTempGoods(){
		tempGoods=currentGoods;
		currentGoods=null;
	}

	private void payForShopSoon(final Context context,
			final List<Goods> lists, String totalpayid,
			final JSONObject jsonshopinfo,
			final List<SuyunSingleAddressInfo> addressInfos) {
		// Builds the BasePay with the goods list, sets the address, an empty comment and the
		// options, then starts the payment. None of the listener callbacks act on the result here.
		BasePay pay = new BasePay(context, lists);
		pay.setShippingAddress(addressInfos);
		pay.setComment("");
		pay.setOptions(jsonshopinfo);
		pay.pay(totalpayid, false, new BuyProductListener() {
			@Override
			public void onSuccess(double gotPrice, String orderNo) {
			}

			@Override
			public void onPayFailed() {
			}

			@Override
			public void onUpdateUiView() {
			}

			@Override
			public void onGetOrderNumberFailed(String orderNo) {

			}

		});
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		setTitle("支付订单");

		initTempGoods();
		initMainLayout();
	}
}
