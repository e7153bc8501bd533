/*
 * Shows a merchant's detail page, built from the tempBooth field kept by the base class.
 * initMainLayout inflates one scroll layout and then fills its sections in order: image slides,
 * name, address, phone and average spend, the product list, the rating link, fixed extra info, and
 * nearby booths. The nearby section first runs one search around the booth's first address. It
 * then requests details for every result in parallel. The shared maps position_sync and
 * boothId_Product record each reply, and the adapter is refreshed only after the last reply
 * arrives. Booths whose details contain no cloud product are dropped from that list.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.merchants.BaseBoothDetailsWithProductsModule;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.adapter.product.YXProductAdapter;
import com.dalrator.sdk.ui.view.adapter.product.YXTuangouAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YXBoothDetailsModule extends BaseBoothDetailsWithProductsModule {
	private ScrollView mainLayout;
	TextView boothName;
	AyButton youhui;
	TextView consume;
	TextView addressTxt;
	LinearLayout phone;
	TextView moreInfo;
	LinearLayout checkAllRat;
	TextView checkAllTxt;
	LinearLayout nearByLayout;
	LinearLayout tuangouLayout;
	AyListView tuangouList;
	YXTuangouAdapter tuangouProductAdapter;
	List<Merchants> tuangouBooths;
	AyListView ayListView;
	LinearLayout productListLayout;
	/**
	 * Maps each search result index to whether its detail reply has arrived. The completion check
	 * in syncBoothDetails relies on every index being present.
	 */
	Map<Integer, Boolean> position_sync = new HashMap<Integer, Boolean>();
	/**
	 * Maps a booth id to the first cloud product in that booth's details. The whole map is handed
	 * to the nearby-list adapter.
	 */
	Map<String, MerchantsProduct> boothId_Product = new HashMap<String, MerchantsProduct>();

	public YXBoothDetailsModule(Context context) {
		super(context);
	}

	@Override
	protected void runOnSapeBoothDetails(List<MerchantsProduct> products) {
	}

	/**
	 * Binds the main info views. When tempBooth is null, only the discount button is styled and
	 * the text views keep their layout defaults.
	 */
	private void initBoothMainInfoLayout() {
		boothName = (TextView) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.booth_details_yx_info_name"));
		youhui = (AyButton) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.booth_details_yx_info_youhui"));
		consume = (TextView) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.booth_details_yx_info_consume"));
		addressTxt = (TextView) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.booth_details_yx_info_address"));
		phone = (LinearLayout) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.booth_details_yx_info_phone"));

		youhui.setSpecialBtn(context, ThemeColors.tangerine,
				ThemeColors.lightGray, ThemeColors.white);
		youhui.setText("优惠买单");
		// The padding is 12dp converted to pixels, with two thirds of that value used vertically.
		// For example, 36 px horizontally gives 24 px vertically under integer division.
		int padding = DensityUtil.dip2px(context, 12.0F);
		youhui.setAyPadding(padding, padding * 2 / 3, padding, padding * 2 / 3);
		if (null != tempBooth) {
			final MerchantsAddress address = tempBooth.getFirstAddress();
			// The phone and address click handlers are attached only when a first address exists.
			// Without one, tapping them does nothing.
			if (null != address) {
				addressTxt.setText(address.streetAddress);
				phone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AyDialog.showCallPhoneDialog(context,
								address.contactTelephone);
					}
				});
				addressTxt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// parseDouble throws when the stored coordinate is null or not numeric.
						// Either case is caught and shown as a dialog instead of starting
						// navigation.
						try {
							double doubleLatitude = Double
									.parseDouble(address.latitude);
							double doubleLongitude = Double
									.parseDouble(address.longitude);
							daohang(doubleLatitude, doubleLongitude);
						} catch (Exception e) {
							AyDialog.showSimpleMsgOnlyOk(context, "商家暂未设置具体坐标");
						}
					}
				});
			}
			boothName.setText(tempBooth.getName());
			String consumeStr = "人均\t:\t"
					+ ShoppingPeople.RMB
					+ tempBooth
							.getValueOtherAttr("B_CONSUMPTION_LEVEL");
			consume.setText(consumeStr);
		}
	}

	/**
	 * Since cordX and cordY are 0, navigation starts unless both coordinates are exactly 0. For
	 * example, (0.0, 0.0) does nothing and (31.2, 0.0) navigates.
	 */
	private void daohang(double lat, double lon) {
		double cordX = 0.0, cordY = 0.0;
		if (lat - cordX != 0 || lon - cordY != 0) {
			MapNaviTools.startNavi(context, lat, lon);
		}
	}

	private void initMoreInfoLayout() {
		moreInfo = (TextView) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.booth_details_yx_more_info"));
		// This text is fixed and does not come from the booth data.
		String string = "营业时间\t:\t11:30-22:00\t\t无线WIFI\t有停车位";
		moreInfo.setText(string);
	}

	/**
	 * The product section stays hidden until showProductsOnCustom receives products. The base
	 * class is told to use that custom display before the product request starts.
	 */
	private void initProductsLayout() {
		productListLayout = (LinearLayout) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.booth_details_yx_products_layout"));
		productListLayout.setVisibility(View.GONE);
		ayListView = (AyListView) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.booth_details_yx_products"));
		ayListView.setFocusable(false);
		super.setShowProductsOnCustomView(true);
		super.getBoothCatesProducts(true);
	}

	@Override
	protected void showProductsOnCustom(List<MerchantsProduct> products) {
		super.showProductsOnCustom(products);
		// An empty list keeps the section hidden and returns before the adapter is set. A null
		// list would throw here.
		if (products.size() > 0) {
			productListLayout.setVisibility(View.VISIBLE);
		} else {
			productListLayout.setVisibility(View.GONE);
			return;
		}
		for (MerchantsProduct product : products) {
			// Each product is stamped with the booth id, which tempBooth must hold as a numeric
			// string. Otherwise parseLong throws.
			product.setCloudBoothId(Long.parseLong(tempBooth.getId()));
		}
		YXProductAdapter productAdapter = new YXProductAdapter(products);
		ayListView.setAdapter(productAdapter);
	}

	private void initRatLayout() {
		checkAllRat = (LinearLayout) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.booth_details_rat_layout_checkalllayout"));
		checkAllTxt = (TextView) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.booth_details_rat_layout_checkall"));
		checkAllTxt.setTextColor(ThemeColors.resolveThemeColor());
		checkAllRat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The checks run in a fixed order: the double-click throttle, then login, then the
				// booth. Only when all three pass does the rating screen open.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if (LoginUiActivity.needLoginFromLoginActivity(context)) {
					return;
				}
				if (null == tempBooth) {
					return;
				}
				RateTools.evaluation(context, tempBooth, true, null);
			}
		});
	}

	private void initSlideLayout() {
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		showSlide(true);
		LinearLayout slideLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.booth_details_yx_slidelayout"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		slideLayout.addView(slideViewModule, params);
		// Images are set and started only for a known booth, and slideLayoutHasShow records that
		// this happened.
		if (null != tempBooth) {
			slideViewModule.setMerchantsImages(tempBooth.getImages());
			slideViewModule.setAndStart(null, context);
			slideLayoutHasShow = true;
		}
	}

	private void initTuangouNearBy() {
		nearByLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.booth_details_yx_tuangou_nearby_layout"));
		tuangouLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.booth_details_yx_tuangou_layout"));
		tuangouList = (AyListView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.booth_details_yx_tuangou_nearby"));
		tuangouList.setFocusable(false);
		// The adapter is bound to this empty list, and syncBoothDetails later appends to it. The
		// list must exist before searchBoothNearBy runs.
		tuangouBooths = new ArrayList<Merchants>();
		tuangouProductAdapter = new YXTuangouAdapter(tuangouBooths);
		tuangouList.setAdapter(tuangouProductAdapter);
		searchBoothNearBy();
	}
	
	/**
	 * 搜索附近的团购商家
	 */
	private void searchBoothNearBy() {
		// The search runs only when the booth has a first address. It passes "10000", that
		// address's coordinates, no keyword and 1.
		if (null != tempBooth) {
			MerchantsAddress firstAddress = tempBooth.getFirstAddress();
			if (null != firstAddress) {
				Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
				final JSONObject json_GetBoothByDisAndKeywords = TaskJsonBody
						.json_GetBoothByDisAndKeywords("10000",
								firstAddress.latitude, firstAddress.longitude,
								null, 1);
				task.setRequestUrl(ServerConfig.searchUrl,
						json_GetBoothByDisAndKeywords);
				task.hideDialog(true);
				task.setResponseListener(new BaseTask.ResponseListener() {

					@Override
					public void onSuccess(String response) {
						List<Merchants> merchants = Merchants
								.getMerchants(response);
						int size = merchants.size();
						// Every index is marked false before any detail request is sent, so an
						// early reply can never find the map all true. For example, 3 results give
						// {0:false, 1:false, 2:false}.
						for (int i = 0; i < size; i++) {
							position_sync.put(i, false);
						}
						for (int i = 0; i < size; i++) {
							syncBoothDetails(merchants.get(i), i);
						}
					}

					@Override
					public void onFailed(String errorMessageStr) {
					}
				});
				task.execute();
			}
		}
	}

	/**
	 * Fetches full details for one nearby booth and records its reply under position. A null booth
	 * sends nothing.
	 */
	private void syncBoothDetails(Merchants merchants, final int position) {
		if (null != merchants) {
			Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
			final JSONObject json_GetBoothByDisAndKeywords = TaskJsonBody
					.json_GetBoothDetailsById(merchants.getId(), null);
			task.hideDialog(true);
			task.setRequestUrl(ServerConfig.syncUrl,
					json_GetBoothByDisAndKeywords);
			task.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String response) {
					try {
						JSONObject json = new JSONObject(response);
						if (json.has("options")) {
							List<Merchants> merchants = Merchants
									.getMerchants(json.getString("options"));
							if (null != merchants && merchants.size() > 0) {
								Merchants merchant = merchants.get(0);
								List<MerchantsProduct> products = merchant.getAllCloudProducts();
								// The position counts as done whether or not the booth has
								// products. Only booths with products are added, so the list order
								// follows reply arrival, not search order.
								if (null != products && products.size()>0) {
									MerchantsProduct merchantsProduct = products.get(0);
									tuangouBooths.add(merchant);
									position_sync.put(position, true);
									boothId_Product.put(merchant.getId(), merchantsProduct);
								}else {
									position_sync.put(position, true);
								}
							}

							// Only the reply that completes the last pending position reaches this
							// block. The section is made visible only if at least one booth was
							// kept.
							if (!position_sync.containsValue(false)) {
								if (tuangouBooths.size() > 0) {
									nearByLayout.setVisibility(View.VISIBLE);
								}
								tuangouProductAdapter
										.setProducts(tuangouBooths);
								tuangouProductAdapter
										.setBoothMap(boothId_Product);
								tuangouProductAdapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(String errorMessageStr) {
				}
			});
			task.execute();
		}
	}

	@Override
	protected void initMainLayout() {
		// The scroll layout must be inflated and added first, because every init method looks up
		// its views inside mainLayout. initTuangouNearBy runs last, after tempBooth-dependent
		// views are set up.
		mainLayout = (ScrollView) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.booth_details_yx"), null);
		currentLayout.addView(mainLayout, params);
		initSlideLayout();
		initBoothMainInfoLayout();
		initProductsLayout();
		initRatLayout();
		initMoreInfoLayout();
		initTuangouNearBy();
	}

	@Override
	public void setAndStart(AyTransaction aytran) {
		super.setAndStart(aytran);
	}
}
