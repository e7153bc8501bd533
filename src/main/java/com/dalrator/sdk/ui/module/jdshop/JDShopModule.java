/*
 * Builds a shop screen with a category list in the left quarter and a JDShopFragment for the
 * selected category in a container beside it. setAndStart inflates the layout and sets up the cart
 * button. updateList then loads the categories, attaches the first category's fragment, decides
 * whether the cart shows, and builds the left list. Tapping a list entry highlights it, scrolls it
 * toward the middle of the list, and replaces the container with a new fragment for that category.
 * The static cacheItems map is shared with the fragments and holds each category's loaded rows; it
 * is cleared when a module is created or recycled.
 */
package com.dalrator.sdk.ui.module.jdshop;

import android.annotation.SuppressLint;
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
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("Recycle")
public class JDShopModule extends SpotliveModule {

	private RelativeLayout mainLayout;
	private ScrollView scrollView;
	private int scrollViewHeight = 0;
	private int scrollViewMiddle = 0;
	private TextView[] toolsTextViews;
	private View[] views;
	private int currentItem = 0;
	/**
	 * Keyed by category item id and filled by JDShopFragment after a sync. Because it is static,
	 * creating a new module clears whatever an earlier one cached.
	 */
	public static Map<Long, List<Item>> cacheItems ;
	private List<Item> items = new ArrayList<Item>();
	private ShoppingCatButton shopCat;
	private int catSize = SpotliveTabBarRootActivity.getScreenWidth() /7;
	private RelativeLayout.LayoutParams catP = new RelativeLayout.LayoutParams(catSize,catSize);
	private boolean showShoppingCat = true;
	private FragmentManager manager;
	private JDShopFragment currentFragment;

	private int toolsWidth = SpotliveTabBarRootActivity.getScreenWidth()/4;
	/**
	 * This centres the cart button (a seventh of the screen) inside the left column (a quarter).
	 * Example: 1080 px gives a 154 px button, a 270 px column and 58 px margins.
	 */
	private int catPad = (toolsWidth - catSize)/2;
	

	public JDShopModule(Context context) {
		super(context);
		if (CurrentApp.currentAppIsYuemei()) {
			showShoppingCat = false;
		}
		if (cacheItems == null) {
			cacheItems = new HashMap<Long, List<Item>>();
		}
		cacheItems.clear();
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		super.setAndStart(ayTransaction);
		initMainLayout();
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		if (cacheItems != null) {
			cacheItems.clear();
		}
	}

	private View.OnClickListener toolsItemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// showToolsView gives each row an id equal to its index, so the id is the category
			// position.
			int id = v.getId();
			if (currentItem != id) {
				changeTextColor(id);
				changeTextLocation(id);
			}
			currentItem = id;

			// A new fragment is built on every tap, even for the selected entry; it refills from
			// cacheItems if its category was loaded before.
			currentFragment = getFragment(currentItem);
			if (currentFragment != null) {
				manager.beginTransaction().replace(ResourceIndex.getResourceId("R.id.jdshop_fl_container"), currentFragment).commit();
			}
		}
	};

	

	private void changeTextColor(int position) {
		for (int i = 0; i < toolsTextViews.length; i++) {
			if (i != position) {
				toolsTextViews[i].setTextColor(ThemeColors.mediumGray);
				toolsTextViews[i].setBackgroundResource(ResourceIndex
						.getResourceId("R.drawable.quick_left_unselect"));
			}
		}
		toolsTextViews[position].setBackgroundResource(ResourceIndex
				.getResourceId("R.drawable.quick_left_select"));
		toolsTextViews[position].setTextColor(ThemeColors.scarletRed);
	}

	private void changeTextLocation(int position) {
		int delta = getViewheight(views[position]) / 2;
		// Example: a row at top 600 with height 80, in a list 1000 tall, gives 600 - 500 + 40 =
		// 140, which puts the row's centre at the middle of the scroll view.
		int scollerY = views[position].getTop() - getScrollViewMiddle() + delta;
		scrollView.smoothScrollTo(0, scollerY);
	}

	private int getScrollViewheight() {
		// Measured on first use, after layout. Zero means not measured yet, so a zero height is
		// measured again on each call.
		if (scrollViewHeight == 0) {
			scrollViewHeight = scrollView.getBottom() - scrollView.getTop();
		}
		return scrollViewHeight;
	}

	private int getScrollViewMiddle() {
		if (scrollViewMiddle == 0) {
			scrollViewMiddle = getScrollViewheight() / 2;
		}
		return scrollViewMiddle;
	}

	private int getViewheight(View v) {
		return v.getBottom() - v.getTop();
	}

	@Override
	public void spotliveOnResume() {
		if (shopCat != null) {
			shopCat.updateShoppingCatNum();
		}
		super.spotliveOnResume();
	}

	private void initMainLayout() {
		mainLayout = (RelativeLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.jdshop"), null);
		currentLayout.addView(mainLayout, params);
		scrollView = (ScrollView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.jdshop_tools_scrlllview"));
		shopCat = (ShoppingCatButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.jdshop_cat"));
		// Kept hidden until updateList decides from the item whether to show it.
		shopCat.setVisibility(View.GONE);
		catP.setMargins(catPad, catPad, catPad, catPad);
		catP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		shopCat.setLayoutParams(catP);
		shopCat.setShoppingCatImage(ResourceIndex.getResourceId("R.drawable.jdshop_cat_icon"));
		shopCat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return ;
				}
				displayNextLevel(null, null, "10032", "", null);
			}
		});
	}

	private void initPager() {
		// Falls back to the activity's support manager, so when the module has no manager the
		// context must be a FragmentActivity.
		manager = this.getFragmentManager();
		if (manager == null) {
			manager = ((FragmentActivity)context).getSupportFragmentManager();
		}
		currentFragment = getFragment(currentItem);
		if (currentFragment != null) {
			// commitAllowingStateLoss lets the first page attach even if the activity has already
			// saved its state.
			manager.beginTransaction().add(ResourceIndex.getResourceId("R.id.jdshop_fl_container"), currentFragment).commitAllowingStateLoss();
		}
	}

	private JDShopFragment getFragment(int index) {
		if (items == null) {
			return null;
		}
		if (items.size() == 0) {
			return null;
		}
		JDShopFragment defaultFragment = new JDShopFragment();
		Bundle bundle = new Bundle();
		// The index must lie within items; toolsItemListener passes only the ids of list rows,
		// which are 0 to size - 1.
		Item item = items.get(index);
		// Fragment的基本信息
		bundle.putString("typename", item.getTitle());
		bundle.putString("fragment_theme", item.getOption1());
		// The type is parsed as an integer, so a non-numeric type throws here.
		bundle.putInt("fragment_type", Integer.parseInt(item.getType()));
		bundle.putLong("fragment_transactionId", item.getItemId());
		bundle.putLong("fragment_parentId", item.getParentId());
		bundle.putLong("fragment_spotLayout", item.getSpotLayout());

		defaultFragment.setArguments(bundle);
		defaultFragment.setShoppingCatView(shopCat);
		return defaultFragment;
	}

	@Override
	public void updateList() {
		super.updateList();
		items = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
		// With no categories nothing more is set up: no fragment is attached, no list is built,
		// and the cart keeps its current visibility.
		if (items.size() == 0) {
			return;
		}
		initPager();
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			// When an item is found, it overrides the default from the constructor, which hides
			// the cart for Yuemei.
			showShoppingCat = item.showCatOnTitleRight();
		}
		if(showShoppingCat){
			shopCat.setVisibility(View.VISIBLE);
		}else {
			shopCat.setVisibility(View.GONE);
		}
		showToolsView();
	}

	private void showToolsView() {
		LinearLayout toolsView = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.jdshop_tools"));
		int length = items.size();
		int width = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
				FrameLayout.LayoutParams.MATCH_PARENT);
		toolsView.setLayoutParams(params);
		toolsView.setBackgroundColor(ThemeColors.paleGray);

		toolsTextViews = new TextView[length];
		views = new View[length];
		for (int i = 0; i < length; i++) {
			Item item = items.get(i);
			View view = View.inflate(context,
					ResourceIndex.getResourceId("R.layout.jdshop_leftlist"),
					null);
			// The index is stored as the view id and read back in toolsItemListener.
			view.setId(i);
			view.setOnClickListener(toolsItemListener);
			TextView textView = (TextView) view
					.findViewById(ResourceIndex
							.getResourceId("R.id.jdshop_leftlist_text"));
			textView.setSingleLine();
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setText(item.getTitle());
			toolsView.addView(view);
			toolsTextViews[i] = textView;
			views[i] = view;
		}
		// Highlights the first entry to match the fragment that initPager attached for
		// currentItem, which starts at 0.
		changeTextColor(0);
	}

}
