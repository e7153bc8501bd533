/*
 * Shows a searchable product list for two app variants, with a switchable map of nearby products.
 * setAndStart builds the search header, attaches a SanjinxingProductAdapter, loads the first
 * products, wires the title button and inflates the map layout. The map object itself is only
 * obtained later, on resume. The title button flips tag_current between list and map, and the map
 * load and page buttons deliver products through mapDataListener, which turns them into markers.
 * Row taps either open the pay screen in the passenger variant or lead to a bid submitted through
 * sendBiddingRequest.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductSearchListViewModule;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductSearchModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.map.classes.AyGaodeMapView;
import com.dalrator.sdk.ui.module.map.classes.AyMapPoint;
import com.dalrator.sdk.ui.module.map.protocole.MapFunctionsInterface;
import com.dalrator.sdk.ui.module.map.protocole.SupportMapFragmentInterface;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_SearchAddress;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_EnterCityActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyEditDialog;
import com.dalrator.sdk.ui.view.SearchEditViewMaker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SanjinxingProductSearchModule extends BaseProductSearchListViewModule {

	private SanjinxingProductAdapter productAdapter;
	private final static int tag_map = 1;
	private final static int tag_list = 2;
	/**
	 * Starts at tag_map: the list is showing and the next title-button press opens the map. The
	 * icon shown always names the view the button switches to.
	 */
	private int tag_current = tag_map;

	public SanjinxingProductSearchModule(Context context) {
		super(context);
	}

	/**
	 * The header is set up first, then the adapter and its click listener, then the first
	 * unfiltered load; the map layout is added last.
	 */
	public void setAndStart(AyTransaction ayTransaction) {
		super.setAndStart(ayTransaction);
		initSearchLayout();

		productAdapter = new SanjinxingProductAdapter(context);
		productAdapter.setAdapterOnClickListener(adapterOnClickListener);
		setProductSearchListAdapter(productAdapter);
		getProducts(false, null);

		editRigthBtn();
		addMapView();
	}

	private SupportMapFragmentInterface fragmentInterface;
	private MapFunctionsInterface ayMap;
	private RelativeLayout layout_map;
	private AyButton shang, xia;
	private LinearLayout bottomLayout;

	/**
	 * Inflates the map overlay into topLayout and pads its bottom bar by a twentieth of the screen
	 * width at the sides and a tenth top and bottom. It also creates the map fragment wrapper. The
	 * paging buttons start hidden; when pressed they load the previous or next page into
	 * mapDataListener.
	 */
	private void addMapView() {
		layout_map = (RelativeLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.map_pop"), null);
		topLayout.addView(layout_map, params);
		bottomLayout = (LinearLayout) findViewById(layout_map, ResourceIndex.getResourceId("R.id.map_pop_bottom"));
		int pad = SpotliveTabBarRootActivity.getScreenWidth() / 20;
		int padTopBottom = SpotliveTabBarRootActivity.getScreenWidth() / 10;
		bottomLayout.setPadding(pad, padTopBottom, pad, padTopBottom);
		// Only the fragment wrapper is created here; initMap takes the map object from it on
		// resume.
		fragmentInterface = new AyGaodeMapView(ResourceIndex.getResourceId("R.id.pop_ayMap"), (FragmentActivity) context, this);
		shang = (AyButton) findViewById(layout_map, ResourceIndex.getResourceId("R.id.map_pop_shang"));
		xia = (AyButton) findViewById(layout_map, ResourceIndex.getResourceId("R.id.map_pop_xia"));
		shang.setSpecialBtnByTitleLayoutColor(context, ThemeColors.scarletRed, ThemeColors.stoneGray, ThemeColors.white);
		xia.setSpecialBtnByTitleLayoutColor(context, ThemeColors.scarletRed, ThemeColors.stoneGray, ThemeColors.white);
		shang.setText("上一页");
		xia.setText("下一页");
		shang.setTextSize(currentTxtSize);
		xia.setTextSize(currentTxtSize);
		shang.setVisibility(View.GONE);
		xia.setVisibility(View.GONE);
		shang.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					thePreviousPage(mapDataListener);
				}
			}
		});
		xia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					theNextPage(mapDataListener);
				}
			}
		});
	}

	int mapRes = ResourceIndex.getResourceId("R.drawable.sanjinxing_map_tag");
	int listRes = ResourceIndex.getResourceId("R.drawable.sanjinxing_list_tag");
	/**
	 * Handles row taps. The remaining quantity stays 0 when the inventory chain throws, so such
	 * products are treated as taken.
	 */
	SanjinxingProductAdapter.AdapterOnClickListener adapterOnClickListener = new SanjinxingProductAdapter.AdapterOnClickListener() {
		@Override
		public void onClick(final MerchantsProduct product) {
			int i = 0;
			try {
				i = product.getInventory().getDefaultInventory().quantity;
			} catch (Exception e) {
			}
			// Passenger variant: when seats are left, the product is stored in a static field of
			// SanjinxingPayProductOfDriverModule before the UI with code 10121 is opened.
			if (CurrentApp.currentAppIsSanjinxing()) {
				if (i <= 0) {
					AyDialog.showSimpleMsgOnlyOk(context, "座位已被抢空,请选择其他车辆");
					return;
				}
				SanjinxingPayProductOfDriverModule.currentProduct = product;
				MousekeTools.displayNextUi(null, null, 10121, "", null, SpotLiveEngine.userInfo, context);
			} else {
				if (i <= 0) {
					AyDialog.showSimpleMsgOnlyOk(context, "该订单已经提交");
					return;
				}
				UserInfo userInfoFromLocal = DalratorLoginAdapter.getUserInfoFromLocal();
				boolean isOwner = false;
				if (userInfoFromLocal != null) {
					isOwner = userInfoFromLocal.isChezhuInSanjinxing();
				}
				if (!isOwner) {
					AyDialog.showSimpleMsgOnlyOk(context, "请您在首页先申请车主", new AyDialog.AyDialogListener() {
						@Override
						public void afterClick() {
							ActivityStack.popAndFinish();
						}
					});
					return;
				}
				AyEditDialog.showBiddingDialog(context, new AyEditDialog.AyEditDialogListener() {
					@Override
					public void afterClick(String text) {
						// Text that does not parse leaves d at 0, so it is rejected like an
						// entered 0. For example, "abc" and "0" show the error, while "120.5" is
						// sent.
						double d = 0;
						try {
							d = Double.parseDouble(text);
						} catch (Exception e) {
						}
						if (d == 0) {
							AyDialog.showSimpleMsg(context, "请填写正确的竞标价格");
						} else {
							sendBiddingRequest(context, System.currentTimeMillis() + "sanjinxingproduct", "选我!", d, product);
						}
					}
				});
			}
		}
	};

	/**
	 * Builds an add request carrying the product id and price, posts it to the cloud bidding URL
	 * under the given tag through executeFirst, and reports the outcome only as a dialog. A
	 * JSONException is just printed, and the task still runs with whatever fields were added.
	 */
	public static void sendBiddingRequest(final Context context, String tag, String message, double price, MerchantsProduct product) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("op", "add");
			jo.put("title", "保险费配套");
			jo.put("message", message);
			jo.put("price", price);
			jo.put("pid", product.getId());
			jo.put("nbMinutes", 7200);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(ServerConfig.cloudBiddingUrl, jo);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onFailed(String errorMsg) {
				// The failure dialog appears only when AyResponseTool.hasError accepts the
				// message.
				if (AyResponseTool.hasError(errorMsg)) {
					AyDialog.showSimpleMsgOnlyOk(context, "竞标失败");
				}
			}

			@Override
			public void onSuccess(String response) {
				AyDialog.showSimpleMsgOnlyOk(context, "竞标成功");

			}
		});
		task.executeFirst(tag);
	}

	/**
	 * Reuses the title's qrcode image view as the map/list toggle.
	 */
	private void editRigthBtn() {
		title_qrcode.setImageResource(mapRes);
		title_qrcode.setVisibility(View.VISIBLE);
		title_qrcode.setEnabled(true);
		title_qrcode.setClickable(true);
		title_qrcode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				switch (tag_current) {
				case tag_map:
					showMap();
					// Opening the map requests nearby products; they arrive in mapDataListener and
					// become markers.
					getProductNearBy(mapDataListener);
					tag_current = tag_list;
					title_qrcode.setImageResource(listRes);
					break;
				case tag_list:
					// Returning to the list only swaps visibility; the markers stay on the hidden
					// map.
					hideMap();
					tag_current = tag_map;
					title_qrcode.setImageResource(mapRes);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * The map lives in topLayout and the list in refreshLayout; these two methods swap which of
	 * them is visible.
	 */
	private void hideMap() {
		topLayout.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.VISIBLE);
	}

	private void showMap() {
		topLayout.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.GONE);
	}

	// 将获取到的商品显示在地图上
	BaseProductSearchModule.ShowOnMapDataListener mapDataListener = new BaseProductSearchModule.ShowOnMapDataListener() {
		@Override
		public void onSuccess(List<MerchantsProduct> productList) {
			getMapInfoByProducts(productList);
		}
	};

	/**
	 * Wraps each product in one AyMapPoint with show-details mode "2". Existing markers are
	 * cleared first, so a new page replaces the old one rather than adding to it, and then all
	 * points are plotted. An empty list just clears the map.
	 */
	private void getMapInfoByProducts(List<MerchantsProduct> products) {
		List<AyMapPoint> points = new ArrayList<AyMapPoint>();
		for (int i = 0; i < products.size(); i++) {
			AyMapPoint point = new AyMapPoint();
			MerchantsProduct product = products.get(i);
			point.setShowDetails("2");
			point.setProduct(product);
			points.add(point);
		}
		ayMap.clearMarkers();
		ayMap.addProductMarker(points);
	}

	/**
	 * Runs at most once, and only after addMapView has created the wrapper and while ayMap is
	 * unset. It then initializes the map and sets its info-window adapter and click listener.
	 */
	private void initMap() {
		if (fragmentInterface != null && ayMap == null) {
			ayMap = fragmentInterface.getAyMap();
			ayMap.initAyMap();
			ayMap.setAyInfoWindowAdapter();
			ayMap.setOnAyInfoWindowClickListener();
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (!(null == ayMap)) {
			ayMap.onResume();
		} else {
			initMap();
		}
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		// No pause is forwarded before the map has been initialized.
		if (!(null == ayMap)) {
			ayMap.onPause();
		}
	}

	/**
	 * Builds a non-focusable search bar as the list header. Tapping it opens the city entry screen
	 * for a result, with the RESULT_Common_Route request code, instead of allowing typing here.
	 */
	private void initSearchLayout() {
		SearchEditViewMaker mSearchLayout = new SearchEditViewMaker(context);
		int padding = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		mSearchLayout.setPadding(padding, padding, padding, padding);
		mSearchLayout.setFocusable(false);
		mSearchLayout.setBackgroundColor(ThemeColors.white);
		mSearchLayout.setHintText("搜索:例如从太原到长治");
		mSearchLayout.setOnnClickSearchEditListener(new SearchEditViewMaker.onClickSearchEditListener() {

			@Override
			public void onClick() {
				if (AvoidDoubleClick.clickAble()) {
					Intent intent = new Intent(context, Wlsj_EnterCityActivity.class);
					((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_Common_Route);
				}
			}

		});
		pullableListView.addHeaderView(mSearchLayout.getSearchLayout());

	}

	@Override
	public void sendInitImageMessage(String address) {
		super.sendInitImageMessage(address);
		getSearchProducts(false, WLSJ_SearchAddress.getWLSJ_SearchAddress(address));
	}
}
