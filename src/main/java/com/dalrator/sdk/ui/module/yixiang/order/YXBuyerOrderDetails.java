/*
 * Shows the details of one order held in the static order field: the order's first product, that
 * product's option groups, the booth that sells it, and the order number and date. setAndStart
 * drives the steps in a fixed order. initProduct picks responseProduct and product from the order,
 * initMain inflates the scrolling layout and binds its views, and updateMainUi fills in the
 * product fields. The option rows and the booth lookup both return early when product is null, so
 * initProduct has to run before initMain. The booth section starts hidden and is shown only when
 * an asynchronous booth lookup returns a merchant.
 */
package com.dalrator.sdk.ui.module.yixiang.order;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.beans.merchants.MerchantsTool;
import com.dalrator.sdk.beans.merchants.XOptions;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.html.HtmlDescModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.yixiang.adapter.TaocanAdapter;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.List;

import org.json.JSONObject;

public class YXBuyerOrderDetails extends SpotliveModule {

	/**
	 * Read by initProduct, initOrderBaseInfo and updateProductBaseInfo. Because it is static, it
	 * must be set on the class before this module starts, and it holds whichever order was
	 * assigned last.
	 */
	public static OrderResponseItem order;

	TextView orderNo;
	TextView orderCreateTime;

	LinearLayout booth_part_layout;
	TextView boothName;
	TextView street;
	TextView distance;
	LinearLayout boothPhone;

	LinearLayout taocanLayout;

	LinearLayout descLayout;
	TextView descText;

	SpotliveImageView productIcon;
	TextView inDate;
	TextView num;
	TextView total;

	/**
	 * Both stay null when the order is null or has no product for the current booth. The option
	 * rows, the booth lookup and the product fields are then skipped.
	 */
	private MerchantsProduct product;
	private ResponseProduct responseProduct;

	public YXBuyerOrderDetails(Context context) {
		super(context);
	}

	/**
	 * Binds the booth views and hides the section, then requests the booth's details by the
	 * product's cloud booth id without showing a dialog.
	 */
	private void initBoothInfo(View parent) {

		booth_part_layout = (LinearLayout) findViewById(parent, ResourceIndex.getResourceId("R.id.yx_order_buyer_details_boothlayout"));
		boothName = (TextView) findViewById(parent,
				ResourceIndex.getResourceId("R.id.product_yx_booth_info_name"));
		street = (TextView) findViewById(parent,
				ResourceIndex.getResourceId("R.id.product_yx_booth_info_address"));
		distance = (TextView) findViewById(parent,
				ResourceIndex.getResourceId("R.id.product_yx_booth_info_distance"));
		boothPhone = (LinearLayout) findViewById(parent,
				ResourceIndex.getResourceId("R.id.product_yx_booth_info_phone"));

		// Hidden first, so a missing product, an empty reply or a failed request leaves no empty
		// booth block on screen.
		booth_part_layout.setVisibility(View.GONE);
		if (product == null)
			return;

		Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
		// This reads product, so the request is skipped when initProduct found no product.
		JSONObject jsonBody = TaskJsonBody.json_GetBoothDetailsById(
				String.valueOf(product.getCloudBoothId()),
				"cloudProducts,booths");
		entity.setRequestUrl(ServerConfig.syncUrl, jsonBody);
		entity.hideDialog(true);
		entity.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Only the first merchant in the options list is shown. A reply without
					// options, with an empty list or with a null first entry leaves the section
					// hidden.
					if (json.has("options")) {
						List<Merchants> merchantsList = Merchants
								.getMerchants(json.getString("options"));
						if (merchantsList == null || merchantsList.size() <= 0)
							return;
						Merchants mt = merchantsList.get(0);
						if (mt == null)
							return;
						booth_part_layout.setVisibility(View.VISIBLE);

						boothName.setText(mt.getName());
						final MerchantsAddress address = mt.getFirstAddress();
						// The street, the distance and the call action all depend on the first
						// address; without it, only the name is shown.
						if (address != null) {
							street.setText(address.streetAddress);
							boothPhone.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The address is captured as final, so the dialog dials the
									// number loaded with this reply.
									AyDialog.showCallPhoneDialog(context,
											address.contactTelephone);
								}
							});
							distance.setText(MerchantsTool
									.getDistanceToSaleAddress(address));
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailed(String message) {

			}

		});
		entity.executeFirst(taskTag);
	}

	/**
	 * Adds the inflated page to currentLayout before filling it in. initOrderBaseInfoView must
	 * bind the product views before updateMainUi writes to them.
	 */
	private void initMain() {
		ScrollView mainLayout = (ScrollView) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.yx_buyer_order_details"), null);
		currentLayout.addView(mainLayout, params);
		initOrderBaseInfoView(mainLayout);
		initTaocanView(mainLayout);
		initBoothInfo(mainLayout);
		initOrderBaseInfo(mainLayout);
	}

	private void initOrderBaseInfo(View parent) {
		orderNo = (TextView) parent.findViewById(ResourceIndex.getResourceId("R.id.yx_buyer_order_no"));
		orderCreateTime = (TextView) parent
				.findViewById(ResourceIndex.getResourceId("R.id.yx_buyer_order_creat_time"));

		// Each label is joined to its value with a tab, a colon and a tab. orderDate is formatted
		// by MousekeTools.getDateFromTime before display.
		String no = "订单编号\t:\t" + order.invoiceNumber;
		orderNo.setText(no);
		String orderTime = "下单时间\t:\t"
				+ MousekeTools.getDateFromTime(order.orderDate);
		orderCreateTime.setText(orderTime);
	}

	private void initOrderBaseInfoView(View parent) {
		productIcon = (SpotliveImageView) parent
				.findViewById(ResourceIndex.getResourceId("R.id.yx_buyer_order_item_img"));
		inDate = (TextView) parent.findViewById(ResourceIndex.getResourceId("R.id.yx_buyer_order_item_indate"));
		num = (TextView) parent.findViewById(ResourceIndex.getResourceId("R.id.yx_buyer_order_item_num"));
		total = (TextView) parent.findViewById(ResourceIndex.getResourceId("R.id.yx_buyer_order_item_total"));
	}

	/**
	 * Takes the first product the order reports for the side given by isBuyer. A null or empty
	 * list leaves both product and responseProduct null.
	 */
	private void initProduct() {
		if (order != null) {
			List<ResponseProduct> rps = order.getCurrentBoothProduct(order
					.isBuyer());
			if (rps != null && rps.size() > 0) {
				responseProduct = rps.get(0);
				product = responseProduct.product;
			}
		}
	}

	/**
	 * Adds one inflated row per option group, each showing the group name and the group's options
	 * through TaocanAdapter. A null option list adds no rows but still wires the description link.
	 */
	private void initTaocanView(View parent) {
		if (product == null)
			return;
		taocanLayout = (LinearLayout) findViewById(parent,
				ResourceIndex.getResourceId("R.id.product_details_yx_taocan"));
		descLayout = (LinearLayout) findViewById(parent,
				ResourceIndex.getResourceId("R.id.product_yx_check_desc_layout"));
		descText = (TextView) findViewById(parent, ResourceIndex.getResourceId("R.id.product_yx_check_desc"));
		descText.setTextColor(ThemeColors.resolveThemeColor());
		List<XOptions> options = product.getxOptionsList();
		if (null != options) {
			for (XOptions op : options) {
				LinearLayout newView = (LinearLayout) View
						.inflate(
								context,
								ResourceIndex.getResourceId("R.layout.product_details_yx_taocan_item"),
								null);
				taocanLayout.addView(newView);
				TextView name = (TextView) newView
						.findViewById(ResourceIndex.getResourceId("R.id.taocan_item_name"));
				AyListView taocanListView = (AyListView) newView
						.findViewById(ResourceIndex.getResourceId("R.id.taocan_item_products"));
				name.setText(op.name);
				taocanListView.setAdapter(new TaocanAdapter(op.options));
			}
		}

		descLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page id is handed over through the static HtmlDescModule.uid before the
				// description frame opens. A null, empty or literal "null" id opens nothing.
				HtmlDescModule.uid = product.getHtmlPageUID();
				if (HtmlDescModule.uid == null || HtmlDescModule.uid.equals("")
						|| HtmlDescModule.uid.equals("null"))
					;
				else
					MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_MerchantsDesc, context);
			}
		});
	}

	/**
	 * Returns without touching the views when any of the three is missing, so
	 * updateProductBaseInfo can use them directly.
	 */
	private void updateMainUi() {
		if (order == null || product == null || responseProduct == null)
			return;
		updateProductBaseInfo();
	}

	private void updateProductBaseInfo() {
		// The expiry line is written only when the product has an end time; otherwise the view
		// keeps its layout text.
		if (product.toTime != null) {
			String yxEffData = "有效期至\t:\t"
					+ MousekeTools.getDateFromTime(product.toTime);
			inDate.setText(yxEffData);
		}

		MerchantsImage.showPimgthumb(product.getProductImg(), productIcon);

		// The cast to int drops any fraction, so a quantity of 2.0 shows as 2.
		String quantityText = "数量\t:\t"
				+ String.valueOf((int) responseProduct.productOrder.quantity);
		num.setText(quantityText);

		// Shows the order's totalDue, formatted by getShowDouble after the currency sign, rather
		// than a value computed from the product.
		String totalText = "总价\t:\t" + ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(order.totalDue);
		total.setText(totalText);
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		syncDate(false);
		super.setAndStart(trans);
		setTitle("订单详情");
		// initProduct must come before initMain, because the option rows and the booth lookup read
		// product while the layout is built.
		initProduct();
		initMain();
		updateMainUi();
	}
}
