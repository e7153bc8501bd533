/*
 * Shows a pull-to-refresh list of goods offers fetched with MerchantsTask, in two modes: a paged
 * nearby feed and a one-shot route search. setAndStart builds the search header and the list, then
 * syncUserAssets makes sure user info exists before getOrders requests a page. On success the raw
 * JSON goes into nearByStr, and the uiHander callback merges it into nearByProducts and
 * showProducts according to currentState. sendInitImageMessage instead runs getSearchGoods for a
 * start and end address and replaces the shown list. canLoadMore records which mode ran last,
 * which decides whether load-more fetches and which empty message appears.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.net.APNType;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_SearchAddress;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_EnterCityActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WuliushijieGoodsNearBy extends SpotliveModule {

	private PullToRefreshLayout refreshLayout;
	private PullableListView pullableListView;

	private WLSJ_SearchAddress searchAddress;

	private LinearLayout searchHeaderView;

	private LinearLayout searchLayout;
	private ImageView searchIcon;

	public WuliushijieGoodsNearBy(Context context) {
		super(context);
	}

	@Override
	public void sendInitImageMessage(String parmers) {
		super.sendInitImageMessage(parmers);
		// Parses the route from the incoming parameters and runs the search. getSearchGoods reads
		// transaction, so this relies on setAndStart having run first.
		searchAddress = WLSJ_SearchAddress.getWLSJ_SearchAddress(parmers);
		getSearchGoods(searchAddress);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		// Only toggles the no-data view; the layout setup and the fetch below still run without a
		// network.
		if (APNType.getAPNType(context) == APNType.NoNet) {
			showNodataLayout();
		} else {
			hideNodataLayout();
		}

		// The title comes from the item for this transaction and parent id. An empty title keeps
		// whatever title was set before.
		Item itemFromItemId = MousekeTools.getItemFromItemId(
				transaction.getTransactionId(), transaction.getParentId());
		if (itemFromItemId != null) {
			String parentName = itemFromItemId.getTitle();
			if (!parentName.equals("")) {
				setTitle(parentName);
			}
		}
		// The layout must exist before syncUserAssets, because every fetch callback calls
		// explorerGoodsAdapter.
		initMainLayout();
		syncUserAssets(false, null);

		uiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {

			@Override
			public void onUpdateUi() {
				// nearByStr stays null until a request succeeds, so an early update message does
				// nothing.
				if (nearByStr != null) {
					notifyNearByList();
				}
			}
		});

		// Row taps check this userInfo for certification; syncUserAssets may replace it when it
		// has to fetch user info first.
		initCurrentUserInfo();
	}

	private void getSearchGoods(WLSJ_SearchAddress searchAddress) {
		String keyWords = getKeyWords(searchAddress);

		// Clearing canLoadMore marks search mode: load-more then only closes its indicator, and
		// checkData picks the search empty message.
		canLoadMore = false;

		// Passes page -1 instead of a page number, so the search result is loaded as a single list
		// with no paging.
		MerchantsTask merchantsTask = new MerchantsTask(context, ""
				+ transaction.getTransactionId(), 7, keyWords, -1);
		merchantsTask
				.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

					@Override
					public void onSuccess(String str) {
						nearByStr = str;
						notifySearchList();
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailed() {
						// A failed search empties the list, so rows from an earlier query do not
						// stay on screen.
						showProducts.clear();
						checkData();
						explorerGoodsAdapter.notifyDatas();
					}
				});
		merchantsTask.executeFirst(taskTag);
	}

	private int firstPage = 1;
	private int nextPage = firstPage;
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;
	private int currentState = REFRESH;
	boolean canLoadMore = false;

	private void getOrders(boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		// Marks nearby mode, which lets onLoadMore fetch further pages.
		canLoadMore = true;

		// The keyword is the shared WuliushijieTools.searchTotal value, not a route built from
		// addresses.
		String keyWords = WuliushijieTools.searchTotal;

		MerchantsTask merchantsTask = new MerchantsTask(""
				+ transaction.getTransactionId(), 7, keyWords,
				getCurrentPage(), context);
		merchantsTask.hideDialog(hideDialog);
		merchantsTask
				.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

					@Override
					public void onSuccess(String str) {
						nearByStr = str;

						// Parsing happens in the uiHander callback. The next line closes the
						// indicator of the layout that started the request, and notifyNearByList
						// runs afterOperationList(null) again once the rows are merged.
						uiHander.sendUpdateUiMsg();

						afterOperationList(pullToRefreshLayout);
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailed() {
						explorerGoodsAdapter.notifyDatas();
						afterOperationList(pullToRefreshLayout);
					}
				});
		merchantsTask.executeFirst(taskTag);
	}

	/**
	 * A refresh always asks for page 1; load-more asks for nextPage, which notifyNearByList
	 * advances only when a page returned rows.
	 */
	private int getCurrentPage() {
		int currentPage = 0;
		switch (currentState) {
		case REFRESH:
			currentPage = firstPage;
			break;
		case LoadMore:
			currentPage = nextPage;
			break;
		}
		return currentPage;
	}

	private PullToRefreshLayout.OnRefreshListener onRefreshListener = new PullToRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			currentState = REFRESH;
			// The true flag reaches merchantsTask.hideDialog(true) in getOrders. The layout is
			// carried through so its indicator can be closed when the request ends.
			syncUserAssets(true, pullToRefreshLayout);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// currentState is set even when no fetch runs, so afterOperationList calls
			// loadmoreFinish rather than refreshFinish.
			currentState = LoadMore;
			if (canLoadMore) {
				currentState = LoadMore;
				syncUserAssets(true, pullToRefreshLayout);
			} else {
				afterOperationList(pullToRefreshLayout);
			}
		}
	};

	/**
	 * Gives the drawable square bounds whose side comes from MousekeTools.getRightSize on two
	 * fifths of AppHelper.maxListSize; for example, maxListSize 150 gives getRightSize(60, 0, 0).
	 */
	private Drawable initDrawable(Context context, int resourceId) {
		int drawableWH = (int) MousekeTools.getRightSize(
				AppHelper.maxListSize * 2 / 5, 0.0F, 0.0F);
		Drawable userDrawable = context.getResources().getDrawable(resourceId);
		userDrawable.setBounds(0, 0, drawableWH, drawableWH);
		return userDrawable;
	}

	private void initSearchLayout() {
		searchHeaderView = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.wlsj_search_simple"), null);
		searchLayout = (LinearLayout) findViewById(searchHeaderView,
				ResourceIndex.getResourceId("R.id.wlsj_search_simple_layout"));

		// The header is three quarters of maxListSize tall, using integer division: 150 gives 112.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, AppHelper.maxListSize
						* 3 / 4);
		searchLayout.setLayoutParams(layoutParams);

		searchIcon = (ImageView) findViewById(searchHeaderView,
				ResourceIndex.getResourceId("R.id.wlsj_search_simple_icon"));

		searchIcon.setImageDrawable(initDrawable(context,
				ResourceIndex.getResourceId("R.drawable.search_icon_gray")));
		// The search icon is a square one twentieth of the screen width, for example 54 px on a
		// 1080 px screen.
		int iconWH = SpotliveTabBarRootActivity.getScreenWidth() / 20;
		LinearLayout.LayoutParams searchIconP = new LinearLayout.LayoutParams(
				iconWH, iconWH);
		searchIconP.gravity = Gravity.CENTER;
		searchIcon.setLayoutParams(searchIconP);

		searchLayout.setBackgroundResource(ResourceIndex
				.getResourceId("R.drawable.bg_white_bian_gray_pad_2dp"));

		searchHeaderView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Drops rapid repeat taps so the city picker is not opened twice.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}

				// The cast requires the module's context to be a FragmentActivity. The picker
				// returns under request code DazibaoModule.RESULT_Common_Route.
				Intent intent = new Intent(context,
						Wlsj_EnterCityActivity.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_Common_Route);
			}
		});
	}

	private void initMainLayout() {
		// The header and the list are built before they are attached. The header is added before
		// setAdapter, which ListView on older Android versions requires.
		initSearchLayout();
		initRefreshListView();
		currentLayout.addView(refreshLayout, params);
		pullableListView.addHeaderView(searchHeaderView);
		explorerGoodsAdapter = new ExplorerGoodsAdapter();
		explorerGoodsAdapter.setMdatas(showProducts);
		pullableListView.setAdapter(explorerGoodsAdapter);
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
		// Resetting to REFRESH makes the reply replace the list and the page counter. There is no
		// dialog and no pull layout to finish.
		currentState = REFRESH;
		syncUserAssets(false, null);
	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(
				context,
				ResourceIndex.getResourceId("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(onRefreshListener);
		pullableListView = (PullableListView) findViewById(refreshLayout,
				ResourceIndex.getResourceId("R.id.personal_space_listview"));

		ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
		colorDrawable.setAlpha(25);
		pullableListView.setDivider(colorDrawable);
		// With a height of 0, the translucent gray divider takes up no space between rows.
		pullableListView.setDividerHeight(0);
	}

	private String nearByStr;

	/**
	 * The adapter displays showProducts. nearByProducts collects every page of the nearby feed so
	 * load-more can rebuild showProducts from it. notifySearchList swaps in a new list object
	 * here.
	 */
	private List<MerchantsProduct> showProducts = new ArrayList<MerchantsProduct>();

	private List<MerchantsProduct> nearByProducts = new ArrayList<MerchantsProduct>();

	private UpdateUiHander uiHander;

	private UserInfo userInfo;

	private void notifyNearByList() {
		try {
			JSONObject jsonObject = new JSONObject(nearByStr);
			// A reply without an "options" key hands an empty string to the parser.
			String productsStr = jsonObject.has("options") ? jsonObject
					.getString("options") : "";
			List<MerchantsProduct> tmpProducts = MerchantsProduct
					.getMerchantsProductsFromStr(productsStr);
			// A refresh replaces both lists with this page and sets nextPage to 2. Load-more
			// appends to nearByProducts and, only if the page had rows, advances nextPage and
			// copies the accumulated list into showProducts. For example, after a refresh nextPage
			// is 2; a load-more returning 10 rows makes it 3, and an empty page leaves it at 2
			// with the list unchanged.
			switch (currentState) {
			case REFRESH:
				nearByProducts.clear();
				showProducts.clear();
				for (MerchantsProduct product : tmpProducts) {
					showProducts.add(product);
					nearByProducts.add(product);
				}
				nextPage = firstPage + 1;
				break;
			case LoadMore:
				for (MerchantsProduct product : tmpProducts) {
					nearByProducts.add(product);
				}
				if (tmpProducts.size() > 0) {
					nextPage++;
					showProducts.clear();
					for (MerchantsProduct merchantsProduct : nearByProducts) {
						showProducts.add(merchantsProduct);
					}
				}
				break;
			}

			explorerGoodsAdapter.setMdatas(showProducts);
			explorerGoodsAdapter.notifyDatas();
			afterOperationList(null);
		} catch (JSONException e) {
			// A malformed reply leaves both lists and the page counter as they were.
			e.printStackTrace();
		}
	}

	/**
	 * An empty list shows the no-data layout. In nearby mode (canLoadMore true) it says no orders
	 * were posted nearby; in search mode it says no matching goods were found.
	 */
	private void checkData() {
		if (showProducts.size() == 0) {
			showNodataLayout();
			if (canLoadMore) {
				setNodataDesc("附近没有订单发布");
			} else {
				setNodataDesc("未搜索到相关货源");
			}
		} else {
			hideNodataLayout();
		}
	}

	/**
	 * A null pull layout means only the empty-state check runs.
	 */
	private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		checkData();
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			}
		}
	}

	private void syncUserAssets(final boolean showDilog,
			final PullToRefreshLayout pullToRefreshLayout) {
		// Only logged-in users fetch anything. When no user info is cached locally, it is fetched
		// first and stored in userInfo, and the request follows inside the callback, so getOrders
		// runs only once local user info exists.
		if (DalratorLoginAdapter.hasLogin()) {
			if (DalratorLoginAdapter.getUserInfoFromLocal() == null) {
				DalratorLoginAdapter.tagEditUserInfo();
				DalratorLoginAdapter.saveUserInfo(context,
						new GetUserInfoInterface() {

							@Override
							public void afterGetUserInfo(String userInfoStr) {
								userInfo = UserInfo.getUserInfo(userInfoStr);
								getOrders(showDilog, pullToRefreshLayout);
							}
						});
			} else {
				getOrders(showDilog, pullToRefreshLayout);
			}
		}
	}

	/**
	 * For start "A" and end "B" the keyword is startTag + "A-" + endTag + "B".
	 */
	private String getKeyWords(WLSJ_SearchAddress searchAddress) {
		return WuliushijieTools.startTag + searchAddress.startAddress + "-"
				+ WuliushijieTools.endTag + searchAddress.endAddress;
	}

	private ExplorerGoodsAdapter explorerGoodsAdapter;

	private void notifySearchList() {
		try {
			JSONObject jsonObject = new JSONObject(nearByStr);
			String productsStr = jsonObject.has("options") ? jsonObject
					.getString("options") : "";

			// This assigns a new list object. The adapter is pointed at it again, and row clicks
			// read showProducts, so both must keep referring to the same list.
			showProducts = MerchantsProduct
					.getMerchantsProductsFromStr(productsStr);
			explorerGoodsAdapter.setMdatas(showProducts);
			explorerGoodsAdapter.notifyDatas();
		} catch (JSONException e) {
			e.printStackTrace();
			showProducts.clear();
			explorerGoodsAdapter.setMdatas(showProducts);
			explorerGoodsAdapter.notifyDatas();
		}
		// Runs after both a success and a parse failure, so the empty state always matches the
		// list.
		afterOperationList(null);
	}

	private void initCurrentUserInfo() {
		String userInfoStr = DalratorLoginAdapter.getUserInfoStr();

		if (userInfoStr != null) {
			userInfo = UserInfo.getUserInfo(userInfoStr);
		}
	}

	/**
	 * mDatas must be set through setMdatas before the list draws, because getCount reads its size.
	 */
	class ExplorerGoodsAdapter extends BaseAdapter {

		List<MerchantsProduct> mDatas;

		/**
		 * Sizes are taken from the screen width when the adapter is built; a 1080 px screen gives
		 * iconSize 108, iconWidth 270, minHeight 216 and layoutPad 18.
		 */
		int txtSize = AppHelper.defaultSpacing - 2;
		int iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 10;
		int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		int minHeight = iconWidth * 4 / 5;
		LinearLayout.LayoutParams minIconP = new LinearLayout.LayoutParams(
				iconWidth, minHeight);
		{
			minIconP.gravity = Gravity.CENTER;
		}
		int layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				iconSize, iconSize);

		LinearLayout.LayoutParams currentIconP;

		LinearLayout.LayoutParams qiangIconP;
		{
			int qiangIconWh = SpotliveTabBarRootActivity.getScreenWidth() / 8;
			qiangIconP = new LinearLayout.LayoutParams(qiangIconWh, qiangIconWh);
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void notifyDatas() {
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MyViewHolder holder = null;
			// New rows are styled once when inflated; recycled rows reuse the holder stored in
			// their tag and only get new text.
			if (convertView == null) {
				holder = new MyViewHolder();
				convertView = View.inflate(
						context,
						ResourceIndex.getResourceId("R.layout.wlsj_nearby"), null);

				holder.icon = (SpotliveImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.wlsj_nearby_icon"));
				holder.city = (TextView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.wlsj_nearby_city"));
				holder.desc = (TextView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.wlsj_nearby_desc"));

				convertView.setBackgroundResource(ResourceIndex
						.getResourceId("R.drawable.listview_bg_item"));
				holder.icon.setLayoutParams(iconParams);
				holder.icon.setImageResource(ResourceIndex
						.getResourceId("R.drawable.wlsj_qiangdan_icon"));
				holder.city.setTextColor(Color.BLACK);
				holder.desc.setTextColor(Color.GRAY);
				holder.city.setTextSize(txtSize);
				holder.desc.setTextSize(txtSize - 2);
				holder.desc.setSingleLine();
				holder.desc.setEllipsize(TextUtils.TruncateAt.END);
				convertView.setTag(holder);
			} else {
				holder = (MyViewHolder) convertView.getTag();
			}

			MerchantsProduct product = mDatas.get(position);

			StringBuffer summeryBuffer = new StringBuffer();
			double weight = product.getWeight();
			String goodIntro = product.getName();
			String volumeStr = WuliushijieTools.getResultOfAttr(product,
					"OTHERINFO", "VOLUME");
			String timeStr = WuliushijieTools.getResultOfAttr(product,
					"OTHERINFO", "USETIME");
			// Removes the reservation wrapper from USETIME. If the text still contains the
			// reservation marker, the whole string is kept; otherwise only the first
			// space-separated token is, so "A B" becomes "A".
			timeStr = timeStr.replace("预约（", "");
			timeStr = timeStr.replace("）", "");
			String[] times = timeStr.split(" ");
			String time = times.length > 0 && !timeStr.contains("预约") ? times[0]
					: timeStr;
			summeryBuffer.append(time);
			// A zero weight is left out; otherwise it is divided by 1000 and given the tonne
			// suffix, so 2500 gives " , 2.5吨".
			String tWeightStr = (weight - 0D == 0D) ? "" : " , " + weight
					/ 1000 + "吨";
			// A volume that does not parse, or parses to zero, is left out. A nonzero volume keeps
			// its original text plus "方", so "3.5" gives " , 3.5方".
			double volume = 00D;
			try {
				volume = Double.parseDouble(volumeStr);
			} catch (Exception e) {
			}
			String volumeDesc = (volume - 00D == 0D) ? "" : " , " + volumeStr
					+ "方";
			summeryBuffer.append(tWeightStr).append(volumeDesc);
			if (!goodIntro.equals("")) {
				summeryBuffer.append(" , " + goodIntro);
			}
			holder.desc.setText(summeryBuffer.toString());

			List<SuyunSingleAddressInfo> addresses = WuliushijieTools
					.getAddressListFromProduct(product);
			int size = addresses.size();
			StringBuffer sBuffer = new StringBuffer();
			// Non-empty streets are joined with " - ", so streets ["A", "", "B"] give "A - B".
			for (int i = 0; i < size; i++) {
				SuyunSingleAddressInfo merchantsAddress = addresses.get(i);
				String tmpStr = merchantsAddress.street;
				if (i != size - 1 && !tmpStr.equals("")) {
					sBuffer.append(tmpStr + " - ");
				} else if (i == size - 1 && !tmpStr.equals("")) {
					sBuffer.append(tmpStr);
				}
			}
			// goodIntro is reused for CARTYPE. The title is the car type alone when there are no
			// streets, otherwise "carType , streets".
			goodIntro = WuliushijieTools.getResultOfAttr(product,
					"OTHERINFO", "CARTYPE");

			String tmpTitle = sBuffer.toString();
			String title = !tmpTitle.equals("") ? goodIntro + " , " + tmpTitle
					: goodIntro;

			holder.city.setText(title);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Users without owner certification get an OK-only message saying they must be
					// certified before bidding; pressing OK calls ActivityStack.popAndFinish.
					if (!WuliushijieTools.hasRenzheng(userInfo)) {
						AyDialog.showSimpleMsgOnlyOk(context,
								"请在通过车主认证后参与竞价",
								new AyDialog.AyDialogListener() {

									@Override
									public void afterClick() {
										ActivityStack.popAndFinish();
									}
								});
					} else {
						// Hands the product to WuliushijieBidding through its static fields and
						// clears any earlier bid before opening the next screen. The lookup uses
						// showProducts, which is the same list the adapter was given.
						WuliushijieBidding.currentProduct = showProducts
								.get(position);
						WuliushijieBidding.currentGoodsBid = null;
						MousekeTools.displayNextUi(null, null, 10080, "",
								null, SpotLiveEngine.userInfo, context);
					}
				}
			});

			return convertView;
		}

		public void setMdatas(List<MerchantsProduct> mDatas) {
			this.mDatas = mDatas;
		}

	}

	/**
	 * Cached in each row's tag so recycled rows skip the view lookups.
	 */
	class MyViewHolder {
		SpotliveImageView icon;
		TextView city;
		TextView desc;
	}

}
