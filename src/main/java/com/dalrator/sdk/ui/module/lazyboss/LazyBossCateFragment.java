/*
 * Fragment showing a pull-to-refresh grid of the child items stored under one transaction id.
 * Items are kept in the static LazyBossAllCategoriesModule.cacheItems, keyed by that id. A cached
 * list is shown directly. Otherwise a SyncNextLevelTask fetches the data, and its success reloads
 * showItems from MousekeTools and caches it. Pulling down re-syncs the same way. Pulling up runs a
 * LoadMoreDataTask from the last shown item, with the fragment passed in as its
 * UpdateAndLoadMoreInterface. The adapter reads showItems live, so every reload reassigns the
 * field and then notifies the adapter.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.apps.duolacaiquan.AppConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.LoadMoreDataTask;
import com.dalrator.sdk.ui.module.task.SyncNextLevelTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableHeaderGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LazyBossCateFragment extends Fragment implements
		UpdateAndLoadMoreInterface {

	private PullableHeaderGridView gridView;
	private PullToRefreshLayout refreshLayout;
	/**
	 * Cell width is a third of three-quarters of the screen minus four spacings: 720 pixels gives
	 * spacing 7 and (540 - 28) / 3 = 170.
	 */
	private int gridview_item_img_w;
	private LazyBossCateAdapter cateAdapter;
	private Long fragment_transactionId;
	private Long fragment_parentId;
	private List<Item> showItems;
	private String typename;
	private int verticalSpacing;
	private LoadMoreDataTask moreDataTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Only typename tolerates missing arguments; the getLong calls below need a bundle.
		// getLong returns 0 for an absent key.
		typename = bundle != null ? bundle.getString("typename") : "";
		fragment_transactionId = bundle.getLong("fragment_transactionId");
		fragment_parentId = bundle.getLong("fragment_parentId");
		verticalSpacing = SpotliveTabBarRootActivity.getScreenWidth() / 100;
		gridview_item_img_w = (SpotliveTabBarRootActivity
				.getScreenWidth() * 3 / 4 - verticalSpacing * 4) / 3;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run first: it creates gridView, showItems and cateAdapter, which the cache check
		// below uses.
		initMainLayout();

		// The shared cache is created lazily by whichever fragment or module reaches it first.
		if (LazyBossAllCategoriesModule.cacheItems == null) {
			LazyBossAllCategoriesModule.cacheItems = new HashMap<Long, List<Item>>();
			LazyBossAllCategoriesModule.cacheItems.clear();
		}
		if (LazyBossAllCategoriesModule.cacheItems
				.containsKey(fragment_transactionId)) {
			// Replaces the list loaded by initShowItems with the cached one for this transaction
			// id.
			showItems = LazyBossAllCategoriesModule.cacheItems
					.get(fragment_transactionId);
			cateAdapter.notifyDataSetChanged();
		} else {
			// This local list shadows the field. It only decides the dialog: hideDialog gets true
			// when more than one item is already stored, and false for null, empty or single-item
			// lists.
			List<Item> showItems = MousekeTools.getShowItems(fragment_transactionId, 0, 1);
			syncData(null, showItems != null && showItems.size() > 1);
		}
		return refreshLayout;
	}

	private void initGridView() {

		// Must precede setShow, which reads the first item of showItems to size the images.
		initShowItems();
		gridView.setPadding(verticalSpacing, verticalSpacing, verticalSpacing,
				verticalSpacing);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(verticalSpacing);
		gridView.setHorizontalSpacing(verticalSpacing);

		cateAdapter = new LazyBossCateAdapter();
		cateAdapter.setShow();

		gridView.setAdapter(cateAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					try {
						Item item = showItems.get(position);

						// The category name is handed over through a static field before the next
						// module opens.
						LazyBossSearchProductsModule.cateName = typename;

						item.displayNextModule(getActivity());

					} catch (Exception ae) {
						try {
							AyLog.d("JD", ae.getMessage());
						} catch (Exception e) {

						}
					}
				}
			}
		});

	}

	private void initMainLayout() {
		// This inflated layout is what onCreateView returns as the fragment's view.
		refreshLayout = (PullToRefreshLayout) View.inflate(getActivity(),
				ResourceIndex.getResourceId("R.layout.lazyboss_fragment_item"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				BaseTask.ResponseListener listener = new BaseTask.ResponseListener() {

					@Override
					public void onSuccess(String content) {
						showItems = MousekeTools.getShowItems(fragment_transactionId, 0, 1);
						LazyBossAllCategoriesModule.cacheItems.put(
								fragment_transactionId, showItems);
						cateAdapter.notifyDataSetChanged();
						pullToRefreshLayout.refreshFinish(0);
					}
					
					@Override
					public void onFailed(String error) {
						pullToRefreshLayout.refreshFinish(0);
					}
				};
				// Passing a listener means the default callback is not set, so this listener
				// reloads showItems and the cache itself before ending the spinner.
				syncData(listener, true);
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				int size = showItems.size();
				// Paging continues from the last shown item; an empty list has nothing to page from.
				if (size == 0) {
					pullToRefreshLayout.loadmoreFinish(0);
					return;
				}
				Item lastItem = showItems.get(size - 1);
				// The last item's id and parent, plus its parent item's child-changed date, tell
				// the task where to continue.
				moreDataTask = new LoadMoreDataTask("", lastItem.getItemId(),
						LazyBossCateFragment.this, getActivity(),
						lastItem.getParentId(), fragment_parentId,
						MousekeTools.getItemFromItemId(lastItem.getParentId(),
								fragment_parentId).getChildChangedDate());
				// This listener only ends the load-more spinner.
				moreDataTask.setResponseListener(new BaseTask.ResponseListener() {
					public void onSuccess(String content) {
						pullToRefreshLayout
								.loadmoreFinish(0);
					}
					
					@Override
					public void onFailed(String error) {
						pullToRefreshLayout.loadmoreFinish(0);
					}
				});
				moreDataTask.execute();
			}

		});
		gridView = (PullableHeaderGridView) refreshLayout
				.findViewById(ResourceIndex.getResourceId("R.id.lazy_boss_content_view"));
		initGridView();
	}

	/**
	 * Leaves the field holding the list returned by getShowItems; the list it clears is dropped
	 * right after.
	 */
	private void initShowItems() {
		if (showItems == null) {
			showItems = new ArrayList<Item>();
		}
		showItems.clear();
		showItems = MousekeTools.getShowItems(fragment_transactionId, 0, 1);
	}

	private void syncData(BaseTask.ResponseListener listener, boolean hideDialog) {
		// Syncs the item for this fragment's transaction and parent ids.
		Item item = MousekeTools.getItemFromItemId(fragment_transactionId,
				fragment_parentId);
		SyncNextLevelTask task = new SyncNextLevelTask(getActivity(), item,
				2);
		task.hideDialog(hideDialog);
		BaseTask.ResponseListener callback = new BaseTask.ResponseListener() {
			public void onSuccess(String content) {
				showItems = MousekeTools.getShowItems(fragment_transactionId, 0, 1);
				LazyBossAllCategoriesModule.cacheItems.put(
						fragment_transactionId, showItems);
				cateAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(String error) {
			}
		};
		// A caller's listener fully replaces the default callback; the default one reloads, caches
		// and notifies on success, and ignores failure.
		if (listener == null) {
			task.setResponseListener(callback);
		}else {
			task.setResponseListener(listener);
		}
		task.execute();
	}

	@Override
	public void afterUpdateData() {
		// Reloads with 20 as the second argument, unlike the 0 used elsewhere, and stores the
		// result in the shared cache.
		showItems = MousekeTools.getShowItems(fragment_transactionId, 20, 1);
		LazyBossAllCategoriesModule.cacheItems.put(fragment_transactionId,
				showItems);
		cateAdapter.notifyDataSetChanged();
	}

	@Override
	public void afterLoadMoreData() {
		// Same reload as afterUpdateData, so both paths leave the grid and cache holding the same
		// list.
		showItems = MousekeTools.getShowItems(fragment_transactionId, 20, 1);
		LazyBossAllCategoriesModule.cacheItems.put(fragment_transactionId,
				showItems);
		cateAdapter.notifyDataSetChanged();
	}

	class LazyBossCateAdapter extends BaseAdapter {

		int count;
		/**
		 * These flags are never changed after construction, so every cell shows only its title and
		 * hides the price row.
		 */
		boolean showTitle = true, showSubTitle = false, showPrice = false,
				showCurrentPrice = false;

		/**
		 * Margin is a tenth of the cell width: a 170 cell gives margin 17 and a 136-pixel square
		 * image by default.
		 */
		private int margin = gridview_item_img_w / 10;
		private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				gridview_item_img_w - margin * 2, gridview_item_img_w - margin
						* 2);
		int textSize;

		public LazyBossCateAdapter() {
			layoutParams.gravity = Gravity.CENTER;
			textSize = AppConfig.defaultSpacing - 3;
		}

		@Override
		public int getCount() {
			// Reads showItems each time, so reassigning the field and calling notifyDataSetChanged
			// is enough to update the grid.
			count = showItems.size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position and getItemId is always 0; the click listener indexes
			// showItems directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleItemModuleViewHolder holder = null;
			// Views and styling are set up only when a cell is inflated; recycled cells reuse them
			// through the holder tag.
			if (convertView == null) {
				holder = new SingleItemModuleViewHolder();
				convertView = View.inflate(parent.getContext(),
						ResourceIndex.getResourceId("R.layout.bluetwins_gridview_item"), null);
				holder.spotliveImageView = (SpotliveImageView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_img"));
				// Uses whatever layoutParams holds at inflate time; setShow runs before
				// setAdapter, so every cell gets its sized params.
				holder.spotliveImageView.setLayoutParams(layoutParams);
				holder.layout = (RelativeLayout) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_price_layout"));
				holder.txt_title = (TextView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_title"));
				holder.txt_subTitle = (TextView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_subtitle"));
				holder.txt_price = (TextView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_price_original"));
				holder.txt_price_current = (TextView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_price_discount"));
				// 删除线
				holder.txt_price.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				holder.txt_title.setGravity(Gravity.CENTER);
				holder.txt_subTitle.setSingleLine();

				holder.txt_title.setTextSize(textSize - 1);
				holder.txt_subTitle.setTextSize(textSize - 2);
				holder.txt_price.setTextSize(textSize - 3);
				holder.txt_price_current.setTextSize(textSize - 1);

				holder.txt_price_current.setTextColor(ThemeColors.scarletRed);
				holder.txt_title.setTextColor(ThemeColors.slateGray);
				holder.txt_subTitle.setTextColor(ThemeColors.slateGray);
				holder.txt_price.setTextColor(ThemeColors.slateGray);
				if (showTitle) {
					holder.txt_title.setVisibility(View.VISIBLE);
				} else {
					holder.txt_title.setVisibility(View.GONE);
				}
				if (showSubTitle) {
					holder.txt_subTitle.setVisibility(View.VISIBLE);
				} else {
					holder.txt_subTitle.setVisibility(View.GONE);
				}
				if (showPrice) {
					holder.txt_price.setVisibility(View.VISIBLE);
				} else {
					holder.txt_price.setVisibility(View.GONE);
				}
				if (showCurrentPrice) {
					holder.txt_price_current.setVisibility(View.VISIBLE);
				} else {
					holder.txt_price_current.setVisibility(View.GONE);
				}
				if (!showPrice && !showCurrentPrice) {
					holder.layout.setVisibility(View.GONE);
				} else {
					holder.layout.setVisibility(View.VISIBLE);
				}

				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}

			Item item = showItems.get(position);
			// The image view's tag holds the id of the item it shows, so a recycled cell reloads
			// its image only when the item differs.
			if (!(String.valueOf(item.getItemId()))
					.equals(holder.spotliveImageView.getTag())) {
				item.showImg(holder.spotliveImageView, "item", null);
				holder.spotliveImageView
						.setTag(String.valueOf(item.getItemId()));
			}

			String title = item.getTitle();
			holder.txt_title.setText(title);

			String subTitle = item.getSubtitle();
			holder.txt_subTitle.setText(subTitle);

			String originalPrice = item.getShowPrice();
			String currentPrice = item.getSellPrice();
			// Both prices get the ShoppingPeople.RMB prefix, even though the price views stay
			// hidden.
			holder.txt_price.setText(ShoppingPeople.RMB + originalPrice);
			holder.txt_price_current.setText(ShoppingPeople.RMB + currentPrice);

			return convertView;
		}

		public void setShow() {
			// An empty list or a null first item keeps the square default; otherwise the height
			// follows the first item's bitmap scaled to the image width.
			if (showItems.size() == 0) {
				return;
			}
			Item item = showItems.get(0);
			if (item == null) {
				return;
			}
			int item_img_h = MousekeTools
					.getBitmapDisplaySizeFromItemAndWidth(
							gridview_item_img_w - margin * 2, item).getHeight();
			layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w
					- margin * 2, item_img_h);

		}

	}

}
