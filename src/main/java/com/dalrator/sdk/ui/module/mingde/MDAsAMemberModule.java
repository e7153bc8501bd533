/*
 * Shows a page that invites the user to sponsor a membership and lets them pay for it. On start,
 * it reads a product id from the subtitle of the transaction's item and fetches that product in
 * the background. It also builds a layout with fixed text and a pay button. The button does
 * nothing until the fetch has stored memberProduct. After that, each accepted tap wraps the
 * product as one goods item, adds it to the shared ShoppingPeople instance and starts payment.
 * When payment succeeds, the local user's social id, or an empty string if there is no local user,
 * is stored under the preference key "md_member".
 */
package com.dalrator.sdk.ui.module.mingde;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;

import org.json.JSONObject;

public class MDAsAMemberModule extends SpotliveModule {

	/**
	 * These views stay null until setAndStart calls initMainLayout, which looks each one up in the
	 * inflated layout. setViewValue relies on that having run first.
	 */
	TextView asTitle, useTitle, use1, use2, price, payName, payDesc,
			payAnother;

	AyButton pay;

	LinearLayout mainLayout;

	/**
	 * Both are built once in the constructor from the screen width. The pay icon is a square one
	 * eighth of the width, and the arrow is half of that. For a width of 1080 px, payP is 135 by
	 * 135 and rightP is 67 by 67, because of integer division.
	 */
	LinearLayout.LayoutParams payP, rightP;
	ImageView payIcon, rightIcon;

	/**
	 * Only the fetch's success callback sets this. It stays null if the request fails, the
	 * response has no "options" key, parsing throws, or the list is empty.
	 */
	MerchantsProduct memberProduct;

	public MDAsAMemberModule(Context context) {
		super(context);
		int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 8;
		payP = new LinearLayout.LayoutParams(iconWidth, iconWidth);
		rightP = new LinearLayout.LayoutParams(iconWidth / 2, iconWidth / 2);
	}

	/**
	 * Requests the product with the given id without a progress dialog. From the "options" array
	 * in the response, it keeps only the first product. Parse exceptions are swallowed and
	 * failures are ignored, so memberProduct is simply left unset.
	 */
	private void getProductAsId(String id) {
		MerchantsTask task = new MerchantsTask(context, id,
				7, null, -1);
		task.hideDialog(true);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String resultString) {
				try {
					JSONObject jsonObject = new JSONObject(resultString);
					if (jsonObject.has("options")) {
						String options = jsonObject.getString("options");
						List<MerchantsProduct> products = MerchantsProduct
								.getMerchantsProductsFromStr(options);
						if (products != null && products.size() > 0) {
							memberProduct = products.get(0);
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailed(String resultString) {
			}
		});
		task.executeFirst(taskTag);
	}

	private void initMainLayout() {
		// The layout is inflated with no parent and then added to the inherited currentLayout with
		// the inherited params.
		mainLayout = (LinearLayout) View.inflate(
				context,
				ResourceIndex
						.getResourceId("R.layout.md_as_a_member"),
				null);
		currentLayout.addView(mainLayout, params);

		asTitle = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.md_as_title"));
		useTitle = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.md_as_use_title"));
		use1 = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.md_as_use_1"));
		use2 = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.md_as_use_2"));
		price = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.md_as_price"));
		payName = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.md_as_payway_name"));
		payDesc = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.md_as_payway_desc"));
		payAnother = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.md_as_another"));
		payIcon = (ImageView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.md_as_payway_img"));
		rightIcon = (ImageView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.md_as_payway_right"));
		// Only the images are set here. Their sizes are applied in setViewValue.
		payIcon.setImageResource(ResourceIndex
				.getResourceId("R.drawable.top_up_alipay"));
		rightIcon.setImageResource(ResourceIndex
				.getResourceId("R.drawable.as_a_member_right"));

		pay = (AyButton) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.md_as_a_member_pay"));
		pay.setText("支付");
		pay.setSpecialBtn(context, ThemeColors.skyAzure, ThemeColors.slateGray,
				ThemeColors.white);
		pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// AvoidDoubleClick.clickAble filters out rapid repeat taps so that one payment is
				// not started twice.
				if (AvoidDoubleClick.clickAble()) {
					// Because the fetch is asynchronous, the product may still be loading or may
					// never arrive. In either case the tap is silently ignored.
					if (memberProduct == null) {
						return;
					}
					Goods goods = MerchantsGoodsDetailsModule
							.getGoodsFromMerchantsGoods(memberProduct, null);
					// The quantity is fixed at one per payment.
					goods.setGoodsNum(1);
					ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(goods);
					ShoppingPeople.shoppingPeople.payForNewProducts(context,
							new ShoppingPeople.PaySuccessListener() {

								@Override
								public void onPaySuccess() {
									// PreferenceUtil is initialised before committing. The failure
									// and cancel callbacks below leave the preference untouched.
									PreferenceUtil.init(context);
									UserInfo user = DalratorLoginAdapter.getUserInfoFromLocal();
									PreferenceUtil.commitString("md_member", user != null ? user.getSocialId() : "");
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
		});
	}

	private void setViewValue() {
		payIcon.setLayoutParams(payP);
		rightIcon.setLayoutParams(rightP);

		asTitle.setText("邀请您成为会员，赞助示范书院微课APP");
		useTitle.setText("用途:");
		use1.setText("1、支持我们进行【觉性智慧】研究");
		use2.setText("2、用于示范书院微课APP的在线觉性课程开发（学习资料、功课、工具、活动等）");
		price.setText("金额：每次可支付100元，随喜功德");
		payAnother.setText("也可微信转账（demo_account01）");

		payName.setText("支付宝");
		payDesc.setText("推荐安装支付宝钱包客户端得用户使用");

		// This changes the inherited text size itself, not a local copy, so each run adds 2. With
		// a base of 14, the title gets 16, the body lines and the transfer note get 14, the pay
		// name gets 15 and the pay description gets 13.
		currentTxtSize += 2;
		asTitle.setTextSize(currentTxtSize);
		useTitle.setTextSize(currentTxtSize - 2);
		use1.setTextSize(currentTxtSize - 2);
		use2.setTextSize(currentTxtSize - 2);
		price.setTextSize(currentTxtSize - 2);
		payName.setTextSize(currentTxtSize - 1);
		payDesc.setTextSize(currentTxtSize - 3);
		payAnother.setTextSize(currentTxtSize - 2);

		findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.md_as_line"))
				.setBackgroundColor(ThemeColors.royalBlue);
		asTitle.setTextColor(ThemeColors.royalBlue);
		price.setTextColor(ThemeColors.pureRed);
		payAnother.setTextColor(ThemeColors.pureRed);
		payDesc.setTextColor(ThemeColors.slateGray);
	}

	@Override
	public void setAndStart(AyTransaction trasation) {
		this.transaction = trasation;
		setTitle("成为会员");

		// The fetch starts before the layout is built, and its result arrives later. If the
		// transaction has no item, no fetch happens and the pay button never acts.
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			String productId = item.getSubtitle();
			getProductAsId(productId);
		}

		initMainLayout();
		setViewValue();
	}
}
