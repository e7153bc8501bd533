/*
 * Lists line merchants in a pull-to-refresh list with a search header. setAndStart builds the
 * views and fetches the first page. A refresh shuffles a new page order and reloads, while
 * load-more fetches the next page, appends it to allBooths and copies it into showBooth, which is
 * the list the adapter displays. A search address received through sendInitImageMessage replaces
 * showBooth and turns load-more off. currentState decides which page is requested, how results are
 * merged and which finish call ends the pull gesture. Tapping a row stores the merchant in
 * WLSJBoothDetailsModule.currentMerchants and opens the next screen.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_SearchAddress;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_EnterCityActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WLSJLinesModule extends SpotliveModule {

	private static final int REFRESH = 1;
	private static final int LoadMore = 2;
	/**
	 * Set by the refresh listener before each request and read by getOrders, getCurrentPage,
	 * notifyNearByList and afterOperationList; it starts as REFRESH, so the first fetch is treated
	 * as a refresh.
	 */
	private int currentState = REFRESH;
	private PullableListView pullableListView;
	private LinearLayout searchHeaderView;
	WLSJBoothAdapter boothAdapter;
	private int firstPage = 1;
	/**
	 * nextPage becomes firstPage + 1 after a refresh and grows only after a non-empty load-more.
	 */
	private int nextPage = firstPage;
	/**
	 * True after a list fetch and false after a search; it gates load-more and picks the no-data
	 * message.
	 */
	boolean canLoadMore = false;
	/**
	 * A shuffled list of the pages 1..pagesLength; getCurrentPage uses the logical page number as
	 * an index into it.
	 */
	private List<Integer> pages;
	private PullToRefreshLayout refreshLayout;
	private int pagesLength = 1000;
	private LinearLayout searchLayout;
	private ImageView searchIcon;
	
	
	/**
	 * allBooths collects every loaded page, while showBooth is what the adapter shows and what row
	 * clicks index.
	 */
	private List<Merchants> allBooths = new ArrayList<Merchants>();
	private List<Merchants> showBooth = new ArrayList<Merchants>();
	
	private WLSJ_SearchAddress searchAddress;

	public WLSJLinesModule(Context context) {
		super(context);
	}

	/**
	 * 刷新和加载更多的页面逻辑
	 * 
	 * @param pullToRefreshLayout
	 */
	private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		checkData();
		// 加载完后调用 view.loadmoreFinish或者 view.refreshFinish();
		if (pullToRefreshLayout != null) {
			// Only the finish call that matches the current gesture is made; when the argument is
			// null, nothing is finished.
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

	private void checkData() {
		if (showBooth.size() == 0) {
			showNodataLayout();
			// The message depends on the mode: list mode gives the nearby text, and search mode
			// gives the not-found text.
			if (canLoadMore) {
				setNodataDesc("附近没有商家");
			} else {
				setNodataDesc("未搜索到相关商家");
			}
		} else {
			hideNodataLayout();
		}

	}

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
		// Without a shuffle the logical page is sent as is. Otherwise, for example, on a refresh
		// with pages starting [37, 512, ...], pages.get(1) sends page 512.
		if (pages == null || pages.size() == 0) {
			return currentPage;
		}
		int realPage = pages.get(currentPage);
		return realPage;
	}

	private String getKeyWords(WLSJ_SearchAddress searchAddress) {
		// The empty-string prefix forces string concatenation, so start A and end B give "A-B",
		// and a null address field shows up as "null".
		return ""+searchAddress.startAddress + "-" + searchAddress.endAddress;
	}

	/**
	 * 获取商家(公司)列表
	 */
	private void getOrders(boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		canLoadMore = true;
		switch (currentState) {
		case REFRESH:
			// Only a refresh reshuffles; load-more keeps the same order so that nextPage keeps
			// walking through it.
			initPages();
			break;
		}
		MerchantsTask task = new MerchantsTask(transaction.getTransactionId()
				+ "", 4,
				"物流专线", getCurrentPage(),
				context);
		task.hideDialog(hideDialog);
		task.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
			@Override
			public void onSuccess(String json) {
				notifyNearByList(json);
				afterOperationList(pullToRefreshLayout);
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailed() {
				// A failure empties the shown list and still ends the gesture; allBooths is left
				// as it was.
				showBooth.clear();
				boothAdapter.setMdatas(showBooth);
				boothAdapter.notifyDataSetChanged();
				afterOperationList(pullToRefreshLayout);
			}
		});
		task.executeFirst(taskTag);
	}

	/**
	 * 根据关键词搜索
	 */
	private void getSearchBooths(WLSJ_SearchAddress searchAddress) {
		String keyWords = getKeyWords(searchAddress);
		// With this off, a pull-up only ends the gesture and no new fetch starts.
		canLoadMore = false;
		MerchantsTask task = new MerchantsTask(context, transaction.getTransactionId() + "",
				4, keyWords, -1);
		task.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
					@Override
					public void onSuccess(String json) {
						notifySearchList(json);
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailed() {
						// The adapter already holds this same list object, so clearing it and
						// notifying is enough to empty the rows.
						showBooth.clear();
						checkData();
						boothAdapter.notifyDatas();
					}
				});
		task.executeFirst(taskTag);
	}

	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	class MyViewHolder {
		SpotliveImageView icon;
		TextView city;
		TextView desc;
		SpotliveImageView v_icon;
	}

	/**
	 * Sizes are computed once from the screen width; on a 1080 px screen the icon is 108 square
	 * and the V badge is 135 by 56.
	 */
	class WLSJBoothAdapter extends BaseAdapter {
		List<Merchants> mDatas;
		int txtSize = AppHelper.defaultSpacing - 2;
		int iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 10;
		int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		int minHeight = iconWidth * 4 / 5;
		LinearLayout.LayoutParams minIconP = new LinearLayout.LayoutParams(iconWidth, minHeight);
		int layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		LinearLayout.LayoutParams currentIconP;
		{
			minIconP.gravity = Gravity.CENTER;
		}

		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		LinearLayout.LayoutParams addVP = new LinearLayout.LayoutParams(SpotliveTabBarRootActivity.getScreenWidth() / 8,
				SpotliveTabBarRootActivity.getScreenWidth() / 8 * 5 / 12);

		@Override
		public int getCount() {
			// mDatas must be set through setMdatas before the adapter is attached, which
			// initMainLayout does.
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the merchant; the click handler reads showBooth
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			MyViewHolder viewHolder = null;
			// New rows are inflated and styled once, and recycled rows reuse their holder, so only
			// the content below is rebound.
			if (view == null) {
				viewHolder = new MyViewHolder();
				view = View.inflate(WLSJLinesModule.this.context, ResourceIndex
						.getResourceId("R.layout.wlsj_lines"), null);
				viewHolder.icon = (SpotliveImageView) view.findViewById(ResourceIndex.getResourceId("R.id.wlsj_lines_icon"));
				viewHolder.city = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.wlsj_lines_city"));
				viewHolder.desc = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.wlsj_lines_desc"));
				viewHolder.v_icon = (SpotliveImageView) view.findViewById(ResourceIndex.getResourceId("R.id.wlsj_lines_v_icon"));
				viewHolder.icon.setLayoutParams(iconParams);
				viewHolder.icon.setImageResource(ResourceIndex.getResourceId("R.drawable.wlsj_qiangdan_icon"));
				viewHolder.v_icon.setLayoutParams(addVP);
				viewHolder.city.setTextColor(Color.BLACK);
				viewHolder.desc.setTextColor(Color.GRAY);
				viewHolder.city.setTextSize(txtSize);
				viewHolder.desc.setTextSize(txtSize-2);
				viewHolder.desc.setSingleLine();
				viewHolder.desc.setEllipsize(TextUtils.TruncateAt.END);
				view.setTag(viewHolder);
			} else {
				viewHolder = (MyViewHolder) view.getTag();
			}
			Merchants mer = mDatas.get(position);
			// Visibility is set both ways because a recycled row keeps the badge state of its
			// earlier merchant.
			if(mer.addV()){//V标志
				viewHolder.v_icon.setVisibility(View.VISIBLE);
				viewHolder.v_icon.setImageResource(ResourceIndex.getResourceId("R.drawable.v_wuliushijie"));
			}else{
				viewHolder.v_icon.setVisibility(View.GONE);
			}
			
			viewHolder.desc.setText(mer.getName());
			viewHolder.city.setText(mer.getLable());
			return view;
		}

		public void setMdatas(List<Merchants> allBooths) {
			mDatas = allBooths;
		}

		public void notifyDatas() {
			notifyDataSetChanged();
		}

	}

	/**
	 * 初始化顺序
	 */
	private void initPages() {
		// Fills pages 1..1000 and shuffles them, giving a new random order on each refresh.
		pages = new ArrayList<Integer>();
		for (int i = 1; i <= pagesLength; i++) {
			pages.add(i);
		}
		Collections.shuffle(pages);
	}

	/**
	 * 下拉刷新和更多
	 */
	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// The state is set even when loading is not allowed, so that afterOperationList
				// calls loadmoreFinish to close the gesture.
				currentState = LoadMore;
				if(canLoadMore){
					currentState = LoadMore;
					syncBooths(true, pullToRefreshLayout);
				}else{
					afterOperationList(pullToRefreshLayout);
				}
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				syncBooths(true, pullToRefreshLayout);
			}
		});
		pullableListView = (PullableListView) findViewById(refreshLayout,
				ResourceIndex.getResourceId("R.id.personal_space_listview"));
		Drawable drawable = new ColorDrawable(Color.GRAY);
		drawable.setAlpha(25);
		pullableListView.setDivider(drawable);
		// A height of 0 hides the divider even though a translucent gray drawable is set.
		pullableListView.setDividerHeight(0);
		pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (AvoidDoubleClick.clickAble()) {// 避免连续点击
					// List positions include the header views; with the one search header,
					// position 3 maps to showBooth index 2.
					int realPosition = position - pullableListView.getHeaderViewsCount();
					// The merchant is handed to the details module through its static field, which
					// that module reads when it is built.
					WLSJBoothDetailsModule.currentMerchants = showBooth.get(realPosition);
					MousekeTools.displayNextUi(null, null,
							10076, null, null,
							SpotLiveEngine.userInfo, context);
				}
			}
		});
	}

	/**
	 * 搜索头
	 */
	private void initSearchLayout() {
		searchHeaderView = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.wlsj_search_simple"), null);
		searchLayout = (LinearLayout) findViewById(searchHeaderView, ResourceIndex.getResourceId("R.id.wlsj_search_simple_layout"));
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,AppHelper.baseSize*3/4);
		searchLayout.setLayoutParams(p);
		searchIcon = (ImageView) findViewById(searchHeaderView,ResourceIndex.getResourceId("R.id.wlsj_search_simple_icon"));
		searchIcon.setImageDrawable(initDrawable(context,ResourceIndex.getResourceId("R.drawable.search_icon_gray")));
		searchLayout.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_white_bian_gray_pad_2dp"));
		searchHeaderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {// 避免连续点击
					Intent intent = new Intent(context,Wlsj_EnterCityActivity.class);
					((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_Common_Route);
				}
			}
		});
		
	}
	private Drawable initDrawable(Context context ,int ResourceId) {
		// A square bound of about two fifths of baseSize, after getRightSize.
		int drawSize = (int) MousekeTools.getRightSize(AppHelper.baseSize*2/5, 0, 0);
		Drawable d = context.getResources()
				.getDrawable(ResourceId);
		d.setBounds(0,0,drawSize,drawSize);
		return d;
	}
	private void initMainLayout() {
		initSearchLayout();
		initRefreshListView();
		currentLayout.addView(refreshLayout, params);
		// The header is added before setAdapter, which older ListView versions require.
		pullableListView.addHeaderView(searchHeaderView);
		boothAdapter = new WLSJBoothAdapter();
		// The adapter shares the showBooth object, so in-place changes to it show up after
		// notifyDatas.
		boothAdapter.setMdatas(showBooth);
		pullableListView.setAdapter(boothAdapter);
	}

	/**
	 * 根据刷新和获取更多标志来请求数据
	 * 
	 * @param hideDialog
	 * @param pullToRefreshLayout
	 */
	private void syncBooths(boolean hideDialog,
			PullToRefreshLayout pullToRefreshLayout) {
			// Always runs the list fetch, whatever the search state.
			getOrders(hideDialog, pullToRefreshLayout);
	}

	/**
	 * 刷新附近的信息
	 * 
	 * @param jsonResult
	 */
	private void notifyNearByList(String jsonResult) {
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			// A missing "options" key passes an empty string to Merchants.getMerchants.
			String merchantsJson = jsonObject.has("options") ? jsonObject
					.getString("options") : "";
			List<Merchants> merchants = Merchants.getMerchants(merchantsJson);
			// Each batch is filtered and reordered before it is merged.
			merchants = Merchants.removeOverdueBooth(merchants);
			merchants = Merchants.getMerchantsByRandomPriority(merchants);
			switch (currentState) {
			case REFRESH:
				allBooths.clear();
				showBooth.clear();
				for (Merchants mer : merchants) {
					showBooth.add(mer);
					allBooths.add(mer);
				}
				// A refresh replaces both lists with page one's results and points nextPage at 2.
				nextPage = firstPage + 1;
				break;

			case LoadMore:
				for (Merchants mer : merchants) {
					allBooths.add(mer);
				}
				// An empty page leaves nextPage and showBooth as they were. For example, after a
				// refresh nextPage is 2: a load-more with 10 merchants moves it to 3, but one with
				// 0 keeps it at 2.
				if (merchants.size() > 0) {
					nextPage++;
					showBooth.clear();
					for (Merchants mer : allBooths) {
						showBooth.add(mer);
					}
				}
				break;
			}
			boothAdapter.setMdatas(showBooth);
			boothAdapter.notifyDatas();
			// Passes null, so no gesture is finished here; getOrders' listener finishes it right
			// after this method returns.
			afterOperationList(null);
		} catch (JSONException e) {
			e.printStackTrace();
			afterOperationList(null);
		}
	}

	/**
	 * 搜索
	 * 
	 * @param jsonResult
	 */
	private void notifySearchList(String jsonResult) {
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			String merchantsJson = jsonObject.has("options") ? jsonObject
					.getString("options") : "";
			// Replaces the showBooth object itself, so setMdatas must follow; allBooths is kept,
			// and a later list fetch rebuilds showBooth from it.
			showBooth = Merchants.getMerchants(merchantsJson);
			showBooth = Merchants.removeOverdueBooth(showBooth);
			showBooth = Merchants.getMerchantsByRandomPriority(showBooth);
			checkData();
			boothAdapter.setMdatas(showBooth);
			boothAdapter.notifyDatas();
			afterOperationList(null);
		} catch (JSONException e) {
			e.printStackTrace();
			showBooth.clear();
			checkData();
			boothAdapter.setMdatas(showBooth);
			boothAdapter.notifyDatas();
			afterOperationList(null);
		}
	}

	@Override
	public void sendInitImageMessage(String message) {
		super.sendInitImageMessage(message);
		// The message is parsed into a search address, and the search runs right away.
		searchAddress = WLSJ_SearchAddress.getWLSJ_SearchAddress(message);
		getSearchBooths(searchAddress);
	}
	
	@Override
	public void setAndStart(AyTransaction trans) {
		// The transaction must be set before getOrders reads its id.
		this.transaction = trans;
		this.item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			setTitle(item.getTitle());
		}
		initMainLayout();
		// The first fetch shows its dialog and has no gesture to finish.
		syncBooths(false, null);
	}

}
