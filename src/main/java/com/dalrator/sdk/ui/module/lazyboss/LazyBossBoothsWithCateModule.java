/*
 * Builds a screen with a left column of category entries and a container that shows a
 * BoothListFragment for the selected entry. setAndStart inflates the layout and sets up the title
 * cart button. updateList then loads the entries for the transaction. If there are any, it adds
 * the fragment for currentItem, decides from the item's option7 whether the cart shows, and builds
 * the column. Tapping an entry highlights it, scrolls it to the middle of the column and swaps in
 * a new fragment for that entry. Two static caches are shared by all instances, and each
 * construction or recycle empties them.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.apps.duolacaiquan.AppConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.fragment.BoothListFragment;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LazyBossBoothsWithCateModule extends SpotliveModule {

	private RelativeLayout mainLayout;
	private RelativeLayout.LayoutParams catP;
	private TextView[] toolsTextViews;
	private View[] views;
	private ScrollView scrollView;
	private ShoppingCatButton cat;
	private List<Item> items;

	private BoothListFragment currentFragment;
	/**
	 * Static, so every instance shares one pair of maps; both the constructor and ayRecycle clear
	 * them.
	 */
	public static Map<String, Integer> cachePages;
	public static Map<String, List<Merchants>> cacheMerchants;
	/**
	 * Measured lazily; 0 means "not measured yet", so a zero-height layout is simply re-measured
	 * on the next call.
	 */
	private int scrollViewHeight = 0;
	private int scrollViewMiddle = 0;
	private FragmentManager manager;
	/**
	 * Index of the selected entry in items and toolsTextViews; each entry view also uses its index
	 * as its view id.
	 */
	private int currentItem = 0;

	public LazyBossBoothsWithCateModule(Context context) {
		super(context);
		items = new ArrayList<Item>();
		// Multiplying before dividing keeps the 70% from truncating: maxListSize 100 gives 700 /
		// 10 = 70.
		int bigCat = AppConfig.maxListSize * 7 / 10;
		catP = new RelativeLayout.LayoutParams(bigCat, bigCat);
		// updateList reassigns showShoppingCat from option7, so this only matters until a
		// non-empty list arrives.
		if (CurrentApp.currentAppIsYuemei()) {
			showShoppingCat = false;
		}
		if (cacheMerchants == null) {
			cacheMerchants = new HashMap<String, List<Merchants>>();
		}
		// Created once per process but cleared on every construction, so a new module never sees
		// the previous one's cached pages or merchants.
		cacheMerchants.clear();
		if (cachePages == null) {
			cachePages = new HashMap<String, Integer>();
		}
		cachePages.clear();
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		// Empties the shared caches when the module is recycled, so no other instance inherits
		// this one's data.
		if (cacheMerchants != null) {
			cacheMerchants.clear();
		}
		if (cachePages != null) {
			cachePages.clear();
		}
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		// updateList uses cat and mainLayout, so they must be set up here first.
		initMainLayout();
	}

	private void initMainLayout() {
		initShoppingCat();
		mainLayout = (RelativeLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.jdshop"), null);
		currentLayout.addView(mainLayout, params);
		// The jdshop layout's own cart button is hidden; the title bar's cart (set up in
		// initShoppingCat) is used instead.
		scrollView = (ScrollView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.jdshop_tools_scrlllview"));
		((ShoppingCatButton) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.jdshop_cat"))).setVisibility(View.GONE);
	}

	private void initPager() {
		// Falls back to the activity's support manager, which needs context to be a
		// FragmentActivity or the cast throws.
		manager = getFragmentManager();
		if (manager == null) {
			manager = ((FragmentActivity) context)
					.getSupportFragmentManager();
		}
		currentFragment = getFragment(currentItem);
		if (currentFragment != null) {
			// commitAllowingStateLoss lets the add go through even if the activity has already
			// saved its state.
			manager.beginTransaction().add(
					ResourceIndex.getResourceId("R.id.jdshop_fl_container"), currentFragment)
					.commitAllowingStateLoss();
		}

	}

	@Override
	public void spotliveOnResume() {
		if (cat != null) {
			// Refreshes the cart badge count each time the module comes back to the front.
			cat.updateShoppingCatNum();
		}
		super.spotliveOnResume();
	}

	@Override
	public void updateList() {
		super.updateList();
		items = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
		// With no entries, no fragment or column is built and the cart visibility is left as it
		// was.
		if (items.size() != 0) {
			initPager();
			item = MousekeTools.getItemWithTransaction(transaction);
			String btnText = item.getOption7();
			// The cart shows only when option7 equals this exact text; null or any other value
			// hides it.
			if (btnText != null
					&& btnText.equals("右上角添加购物车")) {
				showShoppingCat = true;
			} else {
				showShoppingCat = false;
			}
			if (showShoppingCat) {
				cat.setVisibility(View.VISIBLE);
			} else {
				cat.setVisibility(View.GONE);
			}
			showToolsView();
		}
	}

	/**
	 * Field initializers run before the constructor body, so the Yuemei check above still takes
	 * effect.
	 */
	private boolean showShoppingCat = false;

	private void initShoppingCat() {
		// Uses the module-level findViewById rather than the mainLayout one, because the cart sits
		// in the title bar.
		cat = (ShoppingCatButton) findViewById(ResourceIndex.getResourceId("R.id.title_cat"));
		cat.setVisibility(View.GONE);
		// Margin and size scale with the screen: a 720-pixel width gives a 12-pixel margin around
		// a bigCat-sized square.
		int margin = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		int bigCat = AppConfig.maxListSize * 7 / 10;
		catP = new RelativeLayout.LayoutParams(bigCat, bigCat);
		catP.setMargins(margin, margin, margin, margin);
		catP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		catP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		cat.setLayoutParams(catP);
		if (AppConfig.themeColor == ThemeColors.white) {
			cat.setShoppingCatImage(ResourceIndex.getResourceId("R.drawable.jdshop_cat_icon"));
		} else {
			cat.setShoppingCatImage(ResourceIndex.getResourceId("R.drawable.jdshop_cat_icon_tran"));
		}
		cat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// AvoidDoubleClick drops rapid repeat taps before opening the next level.
					displayNextLevel(null, null, "10032", "", null);
				}
			}
		});
	}

	private void showToolsView() {
		LinearLayout tools = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.jdshop_tools"));
		int count = items.size();
		// The left column takes a quarter of the screen width.
		int columnWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		tools.setLayoutParams(new FrameLayout.LayoutParams(columnWidth,
				FrameLayout.LayoutParams.FILL_PARENT));
		tools.setBackgroundColor(ThemeColors.paleGray);
		toolsTextViews = new TextView[count];
		views = new View[count];
		for (int i = 0; i < count; i++) {
			Item item = items.get(i);
			View tool = View.inflate(context, ResourceIndex.getResourceId("R.layout.jdshop_leftlist"), null);
			// The view id equals the index, which is how toolsItemListener maps a tap back to
			// items and the text arrays.
			tool.setId(i);
			tool.setOnClickListener(toolsItemListener);
			TextView itemText = (TextView) tool
					.findViewById(ResourceIndex.getResourceId("R.id.jdshop_leftlist_text"));
			itemText.setSingleLine();
			itemText.setEllipsize(TextUtils.TruncateAt.END);
			itemText.setText(item.getTitle());
			tools.addView(tool);
			toolsTextViews[i] = itemText;
			views[i] = tool;
		}
		// The first entry starts highlighted, matching the initial currentItem of 0.
		changeTextColor(0);
	}

	// 商品类别列表监听器
	private View.OnClickListener toolsItemListener = new View.OnClickListener() {

		public void onClick(View v) {
			int id = v.getId();

			// Recoloring and scrolling only happen on a change of selection, but the fragment is
			// rebuilt and replaced even when the same entry is tapped again.
			if (currentItem != id) {
				changeTextColor(id);
				changeTextLocation(id);
			}
			currentItem = id;
			currentFragment = getFragment(currentItem);
			if (currentFragment != null) {
				manager.beginTransaction()
						.replace(ResourceIndex.getResourceId("R.id.jdshop_fl_container"), currentFragment).commit();
			}
		}
	};

	private void changeTextColor(int position) {
		// Resets every other entry to unselected, then marks position; position must be a valid
		// index.
		for (int i = 0; i < toolsTextViews.length; i++) {
			if (i != position) {
				toolsTextViews[i].setTextColor(ThemeColors.mediumGray);
				toolsTextViews[i]
						.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.quick_left_unselect"));
			}
		}
		toolsTextViews[position]
				.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.quick_left_select"));
		toolsTextViews[position].setTextColor(ThemeColors.scarletRed);
	}

	private void changeTextLocation(int position) {
		// Centers the entry in the column: top 400, entry height 80 and column height 600 give 400
		// - 300 + 40 = 140.
		int moveLocation = views[position].getTop() - getScrollViewMiddle()
				+ getViewheight(views[position]) / 2;
		scrollView.smoothScrollTo(0, moveLocation);
	}

	private int getViewheight(View v) {
		return v.getBottom() - v.getTop();
	}

	private int getScrollViewMiddle() {
		// Cached after the first non-zero result, so later taps reuse the first measured height.
		if (scrollViewMiddle == 0) {
			scrollViewMiddle = getScrollViewheight() / 2;
		}
		return scrollViewMiddle;
	}

	private int getScrollViewheight() {
		if (scrollViewHeight == 0) {
			scrollViewHeight = scrollView.getBottom() - scrollView.getTop();
		}
		return scrollViewHeight;
	}

	/*********************************************************************************************************
	 * 加载商品列表主题视图
	 */

	private BoothListFragment getFragment(int position) {
		// Returns null when there are no entries. Otherwise it packs the entry's fields into
		// arguments. item.getType() must be numeric or parseInt throws NumberFormatException, and
		// position must be in range.
		BoothListFragment f = null;
		if (items == null || items.size() == 0) {
			return f;
		}
		f = new BoothListFragment();
		Bundle b = new Bundle();
		Item item = items.get(position);
		b.putString("typename", item.getTitle());
		b.putString("option7", item.getOption7());
		b.putInt("fragment_type", Integer.parseInt(item.getType()));
		b.putLong("fragment_transactionId", item.getItemId());
		b.putLong("fragment_parentId", item.getParentId());
		b.putLong("fragment_spotLayout", item.getSpotLayout());
		f.setArguments(b);
		return f;
	}

}
