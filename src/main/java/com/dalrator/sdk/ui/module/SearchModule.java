/*
 * Runs a search screen with a text field and a pull-to-refresh list of the items the server
 * returns. Each edit of the field stores the text in searchKeywords and calls sendSearchRequest,
 * which lets only one SearchAsyncTask run at a time. When a task finishes, onPostExecute replaces
 * items, points the adapter at the new list and calls sendSearchRequest again, so text typed
 * during the request is still sent. Tapping a row publishes the item through the static
 * selectItem, sets a "search" preference flag and opens that item's next module.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.HomeTabBarDrawable;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Search;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.SearchEditViewMaker;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;

public class SearchModule extends SpotliveModule {

	private PullToRefreshLayout refreshLayout;
	private PullableListView pullableListView;
	/**
	 * Shared by the adapter and the click handler. onPostExecute swaps in a new list and passes
	 * that same list to the adapter, so a row position is always an index into this field.
	 */
	private List<Item> items = new ArrayList<Item>();
	private ListView showListView;
	private String searchKeywords; // 当前搜索关键字
	private SearchAsyncTask searchAsyncTask;
	private SearchAdapter searchAdapter;
	/**
	 * Keyword of the last request that was started. It is compared with the current text so an
	 * unchanged keyword is not searched twice.
	 */
	private String lastKeyWords;
	/**
	 * Public static, so the last tapped result is still reachable after this module instance is
	 * gone.
	 */
	public static Item selectItem;
	/**
	 * Set in setAndStart from the transaction's item and passed to every Req_Search.
	 */
	private Long parentId;

	public SearchModule(Context context) {
		super(context);

	}

	/**
	 * Inflates the list and gives it a faint one-pixel gray divider. The adapter is bound to the
	 * items field.
	 */
	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.personal_space"), null);
		pullableListView = (PullableListView) findViewById(refreshLayout,
				ResourceIndex.getResourceId("R.id.personal_space_listview"));
		int color = android.graphics.Color.GRAY;
		ColorDrawable colorDrawable= new ColorDrawable(color);
		// Alpha 50 of 255 makes the gray divider about one fifth opaque.
		colorDrawable.setAlpha(50);
		pullableListView.setDivider(colorDrawable);
		pullableListView.setDividerHeight(1);
		searchAdapter = new SearchAdapter(context);
		searchAdapter.setItems(items);
		pullableListView.setAdapter(searchAdapter);
		// 设置监听器
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			// Both pull callbacks report finished with status 0 at once, so pulling fetches
			// nothing new.
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				pullToRefreshLayout
						.loadmoreFinish(0);
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 刷新操作
				pullToRefreshLayout.refreshFinish(0);
			}
		});

		pullableListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parentView, View clickedView,
							int position, long rowId) {

						// A tap is handled only when AvoidDoubleClick.clickAble() returns true.
						if (AvoidDoubleClick.clickAble()) {
							isSearch = true;
							item = items.get(position);
							selectItem = item;
							// The flag is committed synchronously before displayNextModule runs,
							// so the next module can already read it.
							SpotLiveEngine.userInfo.edit()
									.putBoolean("search", true).commit();
							item.displayNextModule(context);
						}

					}
				});
	}

	// 调用当前的搜索引擎
	private void sendSearchRequest(boolean forceRequest) {
		// Skips empty keywords, and repeated keywords unless forceRequest is true. A request still
		// running defers the new one; the latest text is sent when that request finishes.
		String keyWords = searchKeywords;
		if (keyWords.equals(""))
			return;
		if (null != lastKeyWords) {
			if (lastKeyWords.equals(keyWords) && !forceRequest)
				return;
		}

		// Returning before lastKeyWords is updated keeps deferred text counted as new. For
		// example, typing "ab" while "a" is in flight leaves lastKeyWords at "a", and the call
		// from onPostExecute then sends "ab".
		if (null != searchAsyncTask && searchAsyncTask.isRequesting) {
			return;
		}
		lastKeyWords = keyWords;

		// Tasks already queued under this module's tag are dropped before the new search is
		// queued.
		BaseTask.deleteTaskByTag(taskTag);
		searchAsyncTask = new SearchAsyncTask(context, keyWords);
		searchAsyncTask.hideDialog(true);
		searchAsyncTask.executeFirst(taskTag);
	}

	/**
	 * Drops the list view reference and has MousekeTools stop the current search task.
	 */
	public void clearChildMemery() {
		super.clearChildMemery();
		if (showListView != null) {
			showListView = null;
		}
		MousekeTools.stopAsyncTask(searchAsyncTask);
	}

	@Override
	public void setAndStart(AyTransaction tr) {
		// Resolves the item this transaction refers to. That item's own parent id, not the
		// transaction's, becomes the parentId sent with searches.
		Long itemId = tr.getTransactionId();
		Long parentId = tr.getParentId() == null ? null : tr.getParentId();
		Item currentItem = MousekeTools.getItemFromItemId(itemId,
				parentId);
		this.parentId = currentItem.getParentId();

		initRefreshListView();
		setTitle(getResources().getString(
				ResourceIndex.getResourceId("R.string.mySearch")));
		SearchEditViewMaker editViewMaker = new SearchEditViewMaker(context);
		// One eightieth of the screen width, e.g. 720 px gives 9 px padding on each side.
		int padding = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		editViewMaker.setPadding(padding, padding, padding, padding);
		editViewMaker.setHintText(MousekeTools.getTextFromResId(context,
				"_wellfar_input_search_key_"));
		editViewMaker.setSearchEditListener(new SearchEditViewMaker.SearchEditListener() {

			@Override
			public void afterTextChanged(Editable s) {
				// A null Editable keeps the previous keywords, but a request is still attempted;
				// repeat filtering in sendSearchRequest then usually drops it.
				if (null != s) {
					searchKeywords = s.toString();
				}
				sendSearchRequest(false);
			}
		});
		currentLayout.addView(editViewMaker.getSearchLayout());
		currentLayout.addView(refreshLayout, params);
	}

	/**
	 * Sizes are computed once from the screen width. Rows are recycled through a MyViewHolder kept
	 * in each view's tag.
	 */
	class SearchAdapter extends BaseAdapter {
		int layoutPad, txtSize, iconWidth, minHeight, count;
		List<Item> items;
		Context context;
		LinearLayout.LayoutParams minIconP, currentIconP;

		public SearchAdapter(Context context) {
			super();
			this.txtSize = AppHelper.defaultSpacing - 3;
			this.context = context;
			// The icon is a quarter of the screen wide and three quarters as tall, e.g. 720 px
			// gives 180 × 135.
			iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
			minHeight = iconWidth * 3 / 4;
			minIconP = new LinearLayout.LayoutParams(iconWidth, minHeight);
			minIconP.gravity = Gravity.CENTER;
			layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			// Returns the position rather than the Item, so callers must use items.get(position)
			// themselves.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MyViewHolder holder;
			// Only newly inflated rows are looked up and styled; recycled rows go straight to
			// binding.
			if (null == convertView) {
				holder = new MyViewHolder();
				convertView = View
						.inflate(
								context,
								ResourceIndex
										.getResourceId("R.layout.choose_tirekind_goods_item"),
								null);
				convertView.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);
				holder.siv = (SpotliveImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.goods_item_icon"));
				holder.name = (TextView) convertView.findViewById(ResourceIndex
						.getResourceId("R.id.goods_item_name"));
				holder.desc = (TextView) convertView.findViewById(ResourceIndex
						.getResourceId("R.id.goods_item_desc"));
				holder.currentPrice = (TextView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.goods_item_price"));
				holder.yuanjia = (TextView) convertView.findViewById(ResourceIndex
						.getResourceId("R.id.goods_item_price_yuanjia"));
				// The yuanjia price text is drawn struck through and antialiased.
				holder.yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				holder.name.setTextSize(-1);
				int x = 3;
				// txtSize is defaultSpacing minus 3, then 3 more is taken off. With defaultSpacing
				// 16 this gives desc 10, current price 11 and yuanjia 10.
				holder.desc.setTextSize(txtSize - x);
				holder.currentPrice.setTextSize(txtSize - x + 1);
				holder.yuanjia.setTextSize(txtSize - x);
				holder.name.setLines(1);
				holder.name.setEllipsize(TextUtils.TruncateAt.END);
				holder.desc.setLines(2);
				holder.desc.setEllipsize(TextUtils.TruncateAt.END);
				holder.name.setTextColor(ThemeColors.mediumGray);
				holder.desc.setTextColor(ThemeColors.mediumGray);
				holder.currentPrice.setTextColor(ThemeColors.scarletRed);
				holder.yuanjia.setTextColor(Color.GRAY);
				convertView.setBackgroundResource(ResourceIndex
						.getResourceId("R.drawable.listview_bg_item"));
				convertView.setTag(holder);
			} else
				holder = (MyViewHolder) convertView.getTag();
			Item item = items.get(position);
			holder.siv.setLayoutParams(minIconP);
			holder.name.setText(item.getTitle());
			// In the app that CurrentApp.cAisYoupin() detects, the subtitle is always hidden.
			if (CurrentApp.cAisYoupin()) {
				holder.desc.setVisibility(View.GONE);
			} else {
				String desc = item.getSubtitle();
				// An empty subtitle or the literal text "null" hides the line.
				if (desc.equals("") || "null".equals(desc)) {
					holder.desc.setVisibility(View.GONE);
				} else {
					holder.desc.setVisibility(View.VISIBLE);
					holder.desc.setText(item.getSubtitle());
				}
			}

			String yuanjiaString = item.getOption5();
			String currentPrice = item.getOption6();
			// Each price line hides when its option string is empty. The surrounding price layout
			// hides only when both are empty.
			if (yuanjiaString.equals("")) {
				holder.yuanjia.setVisibility(View.GONE);
			} else {
				holder.yuanjia.setText(ShoppingPeople.RMB + yuanjiaString);
				holder.yuanjia.setVisibility(View.VISIBLE);
			}
			if (currentPrice.equals("")) {
				holder.currentPrice.setVisibility(View.GONE);
			} else {
				holder.currentPrice.setText(ShoppingPeople.RMB + currentPrice);
				holder.currentPrice.setVisibility(View.VISIBLE);
			}
			if (yuanjiaString.equals("") && currentPrice.equals("")) {
				convertView.findViewById(
						ResourceIndex
								.getResourceId("R.id.goods_item_price_layout"))
						.setVisibility(View.GONE);
			} else
				convertView.findViewById(
						ResourceIndex
								.getResourceId("R.id.goods_item_price_layout"))
						.setVisibility(View.VISIBLE);

			// An icon registered for the item id wins; otherwise the item loads its own image with
			// the "explorer" key.
			HomeTabBarDrawable homeTabBarDrawable = MousekeTools
					.getHomeTabBarDrawable(item.getItemId());
			if (homeTabBarDrawable == null)
				item.showImg(holder.siv, "explorer", parentItem);
			else
				holder.siv.setImageDrawable(homeTabBarDrawable.getSelect());
			return convertView;
		}

		public void setItems(List<Item> items) {
			this.items = items;
		}

	}

	class MyViewHolder {
		PostImageState pis;
		SpotliveImageView siv;
		TextView name, desc, currentPrice, yuanjia;
	}

	/**
	 * isRequesting is true from the start of doInBackground until onPostExecute. sendSearchRequest
	 * reads it to defer new searches.
	 */
	class SearchAsyncTask extends BaseTask {

		boolean isRequesting = false;
		Context context;
		String keyWords;

		public SearchAsyncTask(Context context, String keyWords) {
			super(context);
			this.context = context;
			this.keyWords = keyWords;
		}

		@Override
		protected AyResponse doInBackground(String... params) {
			isRequesting = true;
			String url = AppHelper.searchUrl;
			HttpPost httpPost = new HttpPost(url);
			// The query is sent under the type "item" with the module's parentId and the keywords
			// captured when the task was created.
			Req_Search req = new Req_Search("item", parentId, keyWords);
			req.processHttpParams(httpPost, parentId);
			AyResponse ayResponse = MousekeTools.sendRequest(httpPost, context);
			return ayResponse;
		}

		@Override
		protected void onPostExecute(AyResponse ayResponse) {
			super.onPostExecute(ayResponse);
			// The finished title is set first; an empty result overwrites it just below.
			SearchModule.this.setTitle(MousekeTools.getTextFromResId(context,
					"_wellfar_search_"));
			isRequesting = false;
			String jsonString = ayResponse.getContent();
			items = JsonParser.getNoteList(jsonString,
					Item.completeModify);
			if (searchAdapter == null) {
				searchAdapter = new SearchAdapter(context);
				searchAdapter.setItems(items);
				showListView.setAdapter(searchAdapter);
			} else {
				// The usual path: the adapter built in initRefreshListView receives the new list
				// and redraws.
				searchAdapter.setItems(items);
				searchAdapter.notifyDataSetChanged();
			}
			// With no results, the title changes and a simple message dialog is shown.
			if (items.size() == 0) {
				SearchModule.this.setTitle(MousekeTools.getTextFromResId(context,
						"_wellfar_no_search_data_"));
				AyDialog.showSimpleMsg(context, SearchModule.this.getResources().getString(
						ResourceIndex.getResourceId("R.string.search_result")));
			}
			// Sends any keywords typed while this request ran. If the text is unchanged, the
			// lastKeyWords check makes this a no-op.
			sendSearchRequest(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the in-progress title while the request runs.
			SearchModule.this.setTitle(MousekeTools.getTextFromResId(context,
					"_wellfar_search_ing_"));
		}
	}
}
