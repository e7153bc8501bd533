/*
 * Property-fee payment screen: it loads the first product from the product asset endpoint, shows
 * its name as the resident information and its default price as the fee, and pays for one unit of
 * it. setAndStart builds the layout first. It then either shows the login UI and sets
 * UserInfoModule.isLogining, or fetches the product straight away; loginSuccess runs the same
 * fetch once the user signs in. payProduct is shared between the fetch and the pay button, which
 * does nothing until a product has arrived.
 */
package com.dalrator.sdk.ui.module.shangchengguanjia;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCSHPayCostModule extends SpotliveModule {

	private LinearLayout mainLayout;
	private TextView addressTitle;
	private TextView address;
	private TextView moneyTitle;
	private TextView money;
	private AyButton pay;
	private MerchantsProduct payProduct;

	public SCSHPayCostModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		DalratorLoginAdapter.tagEditUserInfo();
		this.transaction = transaction;
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			setTitle(item.getTitle());
		}
		initMainLayout();
		setViewAttr();
		setViewClick();

		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			showLoginUi();
			// This flag keeps spotliveOnResume from saving user info while the login is in
			// progress.
			UserInfoModule.isLogining = true;
		} else {
			getMcategory(false);
		}
	}

	private void getMcategory(boolean hideDialog) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(ServerConfig.cloudProductAssetUrl, null);
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String responseString) {
				List<MerchantsProduct> products = getProductList(responseString);
				// Only the first product is used. An empty list shows the no-data dialog, and a
				// failed request is ignored.
				if (products != null && products.size() > 0) {
					payProduct = products.get(0);
					updateInfo();
				} else {
					AyDialog.showSimpleMsgOnlyOk(context, "暂无物业缴费信息");
				}
			}

			@Override
			public void onFailed(String errorString) {

			}
		});

		task.executeFirst(taskTag);
	}

	private void updateInfo() {
		if (payProduct != null) {
			// The product name fills the field labelled as resident information.
			address.setText(payProduct.getName());
			try {
				// The price text is the default price followed by the yuan character, so 120.5
				// shows "120.5元". Any exception on the way leaves the money text unchanged.
				String price = payProduct.getPricing().getDefaultPrice().price
						+ "元";
				money.setText(price);
			} catch (Exception e) {
			}
		}
	}

	private List<MerchantsProduct> getProductList(String responseString) {
		List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();
		try {
			JSONArray array = new JSONArray(responseString);
			int size = array.length();
			// Elements without an "object" key are skipped. If parsing fails partway, the products
			// read before the failure are still returned.
			for (int i = 0; i < size; i++) {
				JSONObject json = array.getJSONObject(i);
				if (json.has("object")) {
					String obj = json.getString("object");
					JSONObject objJson = new JSONObject(obj);
					MerchantsProduct p = MerchantsProduct
							.getMerchantsProduct(objJson);
					products.add(p);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return products;
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.shangcheng_paycost"),
				null);
		currentLayout.addView(mainLayout, params);

		addressTitle = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.shangcheng_paycost_address_title"));
		address = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shangcheng_paycost_address"));

		moneyTitle = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.shangcheng_paycost_money_title"));
		money = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shangcheng_paycost_money"));

		pay = (AyButton) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shangcheng_paycost_pay"));
		pay.setDefaultView(context);
	}

	private void setViewAttr() {
		addressTitle.setText("住户信息:");
		moneyTitle.setText("物业费用:");
		pay.setText("立即支付");
	}

	private void setViewClick() {
		pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				payCost();
			}
		});
	}

	private void payCost() {
		if (payProduct != null) {
			Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(payProduct, null);
			goods.setGoodsNum(1);
			// The goods go into the shared basket before payForNewProducts starts the payment.
			// Only success closes the screen; failure and cancel leave it open.
			ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(goods);
			ShoppingPeople.shoppingPeople.payForNewProducts(
					context, new ShoppingPeople.PaySuccessListener() {
						
						@Override
						public void onPaySuccess() {
								ActivityStack.popAndFinish();
						}
						
						@Override
						public void onPayFailed() {
							
						}
						
						@Override
						public void onPayCancel() {
							
						}
					});
		}
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		getMcategory(false);
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The login overlay follows the current login state each time the screen returns.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}

		// User info is saved only when no login flow is marked as running.
		if (!UserInfoModule.isLogining) {
			DalratorLoginAdapter.saveUserInfo(context, null);
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}
}
