/*
 * Shows one freight order from the static currentProduct: car type, use time, submit time, weight,
 * volume, goods name, remarks and mileage. It also lists the order's addresses and the drivers'
 * bids fetched from the server. setAndStart starts the bid request, loads the addresses, then
 * builds the views; the request's callbacks update the bid adapter and empty-state label that
 * initMainlayout creates. Tapping an address opens a call dialog for its phone number. Tapping a
 * bid asks for confirmation, sends a deal request, and on success hands the bid and product to
 * WuliushijieChooseBid, opens the next screen and closes this one.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.suyun.AddressAdapter;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep1Module;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.lable.WLSJ_UserAssetFragment;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieGoodsBid;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.List;

public class WuliushijieBuyerBids extends SpotliveModule {

	/**
	 * Base text size for this screen. The empty label uses base + 2 and bid rows use base - 2, so
	 * a defaultSpacing of 16 gives 13, 15 and 11.
	 */
	int currentTxtSize = ServerConfig.defaultSpacing - 3;

	LinearLayout mainLayout;
	TextView nobidding;

	AyListView addressList;
	AyListView sijiList;

	LinearLayout.LayoutParams disTanceIconParams;

	TextView_Login carTypeTitle;
	TextView_Login carType;
	TextView_Login userCarTimeTitle;
	TextView_Login userCarTime;

	TextView_Login creatTimeTitle;
	TextView_Login creatTime;

	TextView_Login goodsWeightTitle;
	TextView_Login goodsWeight;
	TextView_Login goodsTijiTitle;
	TextView_Login goodsTiji;

	TextView_Login goodsNameTitle;
	TextView_Login goodsName;
	TextView_Login goodsMsgTitle;
	TextView_Login goodsMsg;

	ImageView disTanceIcon;
	TextView_Login disTanceTitle;
	TextView_Login disTance;

	AddressAdapter addressAdapter;
	SijiAdapter sijiAdapter;

	SuyunSingleAddressInfo start;
	SuyunSingleAddressInfo end;
	/**
	 * Replaced as a whole by initAddressInfos. The address click handler indexes it by list
	 * position.
	 */
	List<SuyunSingleAddressInfo> addressInfos = new ArrayList<SuyunSingleAddressInfo>();

	/**
	 * Replaced as a whole when the bid response arrives. SijiAdapter reads this field on every
	 * call, so reassigning it and calling notifyDataSetChanged is enough to refresh the list.
	 */
	List<WuliushijieGoodsBid> goodsBids = new ArrayList<WuliushijieGoodsBid>();

	/**
	 * Static and read by every detail field and both request URLs, so it must be set before
	 * setAndStart runs.
	 */
	public static MerchantsProduct currentProduct;

	int iconSize = SuyunOrderStep1Module.drawableSize;
	/**
	 * Margin is a fifth of the icon size, so a 50 px icon gets a 10 px margin on each side.
	 */
	int margin = SuyunOrderStep1Module.drawableSize / 5;

	public WuliushijieBuyerBids(Context c) {
		super(c);
		// Built once here and applied to the distance icon in initMainlayout.
		disTanceIconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		disTanceIconParams.setMargins(margin, margin, margin, margin);
	}

	@Override
	public void setAndStart(AyTransaction t) {
		setTitle("查看竞价");
		getBuyerBids();
		initAddressInfos();
		initMainlayout();
	}

	/**
	 * Runs on both success and failure, so a failed request leaves the list empty and shows the
	 * no-bids label.
	 */
	private void checkHasBids() {
		if (goodsBids.size() == 0) {
			nobidding.setVisibility(View.VISIBLE);
		} else {
			nobidding.setVisibility(View.GONE);
		}
	}

	private void initAddressInfos() {
		addressInfos = WuliushijieTools.getAddressListFromProduct(currentProduct);
	}

	/**
	 * Inflates the screen layout, adds it to the slide container, and fills every detail field
	 * from currentProduct. It then wires the address and bid lists to their adapters and click
	 * handlers.
	 */
	private void initMainlayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.wuliushijie_buyerbids"), null);

		nobidding = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyerbids_no_bidding"));
		nobidding.setText("暂无车主竞价!");
		nobidding.setTextColor(ThemeColors.lightGray);
		nobidding.setTextSize(currentTxtSize + 2);

		addressList = (AyListView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyerbids_addresslist"));
		sijiList = (AyListView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyerbids_siji_list"));
		addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes addressInfos directly, with no header offset.
				if (AvoidDoubleClick.clickAble()) {
					String phone = addressInfos.get(position).phone;
					AyDialog.showCallPhoneDialog(context, phone);
				}
			}
		});

		showSlidelayout();

		hasSlideCurrentLayout.addView(mainLayout, params);

		carTypeTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyerbids_car_type_title"));
		carType = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyerbids_car_type"));

		userCarTimeTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyerbids_usercar_time_title"));
		userCarTime = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyerbids_usercar_time"));

		creatTimeTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyerbids_creat_time_title"));
		creatTime = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyerbids_creat_time"));

		creatTimeTitle.setText("提交时间: ");
		creatTime.setText(ShopOrder.getStrTime(currentProduct.getNewFrom()));

		goodsWeightTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyerbids_weight_title"));// 重量
		goodsWeight = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyerbids_weight"));

		goodsTijiTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyerbids_tiji_title"));// 体积
		goodsTiji = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyerbids_tiji"));

		goodsNameTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyerbids_goods_name_title"));// 货品名称
		goodsName = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyerbids_goods_name"));

		goodsMsgTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyerbids_message_title"));// 备注
		goodsMsg = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyerbids_message"));

		disTanceIcon = (ImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyerbids_distance_title_icon"));
		disTanceTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyerbids_distance_title"));
		disTance = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyerbids_distance"));

		disTanceIcon.setLayoutParams(disTanceIconParams);
		disTanceIcon.setImageResource(ResourceIndex.getResourceId("R.drawable.wuliushijie_distance"));
		// The title is hidden, so only the icon and the mileage value show, even though a text is
		// still set on the next lines.
		disTanceTitle.setVisibility(View.GONE);

		disTanceTitle.setText("预计");
		// Mileage, car type, use time, remarks and volume all come from the OTHERINFO attribute
		// group of the product, looked up by key.
		disTance.setText(WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "MILEAGE"));
		carType.setText(WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "CARTYPE"));
		userCarTime.setText(WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "USETIME"));
		goodsName.setText(currentProduct.getName());
		goodsWeight.setText(currentProduct.getWeightShowForWLSJ());
		goodsMsg.setText(WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "MESSAGE"));
		goodsTiji.setText(WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "VOLUME"));

		addressAdapter = new AddressAdapter(context);
		addressAdapter.setList(addressInfos);
		addressAdapter.showPCD(true);
		addressList.setAdapter(addressAdapter);

		sijiAdapter = new SijiAdapter();
		sijiList.setAdapter(sijiAdapter);
		sijiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					// List positions count header views, so the header count is removed to get the
					// bid index; with one header, a tap at position 3 picks goodsBids index 2.
					int position_true = position - sijiList.getHeaderViewsCount();
					chooseThisSiji(goodsBids.get(position_true));
				}
			}
		});
	}

	/**
	 * Requests the bids for currentProduct by its id; a pid of 42 yields cloudBuyerBidsUrl?pid=42.
	 */
	private void getBuyerBids() {
		Task_Body_JsonEntity t_bid = new Task_Body_JsonEntity(context);
		long pid = currentProduct.getId();
		t_bid.setRequestUrl(ServerConfig.cloudBuyerBidsUrl + "?pid=" + pid, null);
		t_bid.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String str) {
				// Parses the response into a new list that replaces the field, then refreshes the
				// list and the empty label.
				goodsBids = WuliushijieGoodsBid.getWuliushijieGoodsBids(str);
				sijiAdapter.notifyDataSetChanged();
				checkHasBids();
			}

			@Override
			public void onFailed(String str) {
				checkHasBids();
			}
		});
		t_bid.executeFirst(taskTag);
	}

	/**
	 * One row per entry in goodsBids. The icon is a fifth of the screen width and the padding an
	 * eightieth; on a 1080 px screen that is 216 px and 13 px, since integer division drops the
	 * .5.
	 */
	class SijiAdapter extends BaseAdapter {

		LinearLayout.LayoutParams iconP;
		int pad;

		public SijiAdapter() {
			int iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			iconP = new LinearLayout.LayoutParams(iconSize, iconSize);
			pad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		}

		@Override
		public int getCount() {
			return goodsBids.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, and getItemId always returns 0. The click handler reads
			// goodsBids directly and does not use these values.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row gets its sizes, colors and views set once and its holder stored as the
			// tag. A recycled row reuses the holder, so only the bid-specific text, image and
			// listener are rebound below.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.wuliushijie_buyer_bids_siji_item"), null);
				convertView.setPadding(pad, pad, pad, pad);
				viewHolder.icon = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.buyer_bids_siji_item_icon"));
				viewHolder.icon.setLayoutParams(iconP);

				viewHolder.choosethis = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.buyer_bids_siji_choosethis"));

				viewHolder.name = (TextView_Login) convertView.findViewById(ResourceIndex.getResourceId("R.id.buyer_bids_siji_item_name"));
				viewHolder.priceTitle = (TextView_Login) convertView.findViewById(ResourceIndex.getResourceId("R.id.buyer_bids_siji_item_price_title"));
				viewHolder.price = (TextView_Login) convertView.findViewById(ResourceIndex.getResourceId("R.id.buyer_bids_siji_item_price"));
				viewHolder.price.setTextColor(ThemeColors.coralRed);

				viewHolder.choosethis.setTextColor(ThemeColors.coralRed);
				viewHolder.choosethis.setVisibility(View.VISIBLE);

				viewHolder.name.setTextSize(currentTxtSize - 2);
				viewHolder.priceTitle.setTextSize(currentTxtSize - 2);
				viewHolder.price.setTextSize(currentTxtSize - 2);
				viewHolder.choosethis.setTextSize(currentTxtSize - 2);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final WuliushijieGoodsBid bid = goodsBids.get(position);
			// Set again on every bind, so a recycled row opens the rating for the seller it now
			// shows, not an earlier one.
			viewHolder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					RateTools.evaluation(context, bid.seller, false);
				}
			});

			// A busy or free marker is added after the seller's display name.
			String isBusy = bid.seller.isBusy() ? " (忙)" : " (闲)";
			viewHolder.priceTitle.setText("报价:");
			viewHolder.price.setText(ShoppingPeople.RMB + bid.price);
			viewHolder.name.setText(bid.seller.getShowName() + isBusy);
			viewHolder.choosethis.setText("选该车主");
			bid.seller.showPersonImg(viewHolder.icon);
			return convertView;
		}
	}

	/**
	 * Shows a confirmation dialog whose message warns when the seller is busy. Confirming calls
	 * acceptCurrentPrice with the same bid.
	 */
	private void chooseThisSiji(final WuliushijieGoodsBid bid) {

		AyDialog ayDialog = new AyDialog(context);
		String msg = bid.seller.isBusy() ? "该车主处于忙碌中，你确定选择该车主？" : "你确定选择该车主？";
		ayDialog.show("温馨提示", msg);
		ayDialog.setListener(new AyDialog.AyDialogListener() {

			@Override
			public void afterClick() {
				acceptCurrentPrice(bid);
			}

		});
	}

	/**
	 * Caches the row's child views so getView can skip the lookups when a row is recycled.
	 */
	class ViewHolder {

		SpotliveImageView icon;
		TextView choosethis;
		TextView_Login name;
		TextView_Login priceTitle;
		TextView_Login price;

	}

	/**
	 * A bid already marked as a deal only gets a toast and sends no request. Otherwise the deal
	 * request carries the product id as pid and the seller id as sid.
	 */
	private void acceptCurrentPrice(final WuliushijieGoodsBid bid) {
		if (bid.hasDeal()) {
			MousekeTools.showToast("已经同意该竞标结果,无需重复提交", context);
			return;
		}

		Task_Body_JsonEntity t_deal = new Task_Body_JsonEntity(context);
		t_deal.setRequestUrl(ServerConfig.cloudDealUrl + "?pid=" + currentProduct.getId() + "&sid=" + bid.seller.getId(), null);
		t_deal.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String str) {
				// The refresh flag and the two static fields are set before displayNextUi, so the
				// next screen, opened with code 10081, can read the chosen bid and product.
				// popAndFinish then closes this screen.
				WLSJ_UserAssetFragment.refreshBids = true;
				WuliushijieChooseBid.currentBid = bid;
				WuliushijieChooseBid.currentProduct = currentProduct;
				MousekeTools.displayNextUi(null, null, 10081, "", null, SpotLiveEngine.userInfo, context);
				ActivityStack.popAndFinish();
			}

			@Override
			public void onFailed(String str) {
			}
		});
		t_deal.executeFirst(taskTag);
	}
}
