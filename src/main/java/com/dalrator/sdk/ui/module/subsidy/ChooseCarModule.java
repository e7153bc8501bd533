/*
 * Lets the user pick a car in two steps: a sectioned list whose headers are the transaction's
 * top-level items and whose rows are their children, then a second list that slides in from the
 * right with the children of the tapped row. setAndStart loads the parent item, builds the layout
 * and then fills the lists, and updateList refills them. initList needs the layout first, because
 * it uses both list views and the item adapter. Tapping a second-level row either saves the choice
 * as local car info and closes the screen, or opens the next UI for that item. The back icon first
 * hides the second list and closes the screen only when that list is already gone.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.fastorder.PinnedHeaderListView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class ChooseCarModule extends SpotliveModule {

	RelativeLayout mainLayout;
	PinnedHeaderListView pinnedHeaderListView;
	ListView itemListView;
	SubsidyMainListAdapter sortAdapter;
	SubsidyItemListAdapter itemListAdapter;
	/**
	 * Width of the left list's image column: a fifth of the screen, e.g. 216 px on a 1080 px
	 * screen; it is also taken off the second list's width.
	 */
	int mainListImg_w = SpotliveTabBarRootActivity.getScreenWidth() / 5;
	List<Item> menuList;
	List<Item> allList;
	List<Item> itemList;
	RelativeLayout.LayoutParams itemListViewParams;
	Animation in;
	Animation out;
	/**
	 * Row of allList last tapped in the first list; the second list shows its children, and a
	 * saved choice takes its main type from it.
	 */
	Item selectParentItem;

	public ChooseCarModule(Context context) {
		super(context);
		initAnimations();
		// Starts empty so the item adapter built in initMainLayout has a list before any parent
		// row is tapped.
		itemList = new ArrayList<Item>();
	}

	private int getPositionFromParentId(Long parentId) {
		int size = menuList.size();
		for (int i = 0; i < size; i++) {
			Item item = menuList.get(i);
			if (item.getItemId().longValue() - parentId.longValue() == 0) {
				return i;
			}
		}
		return 0;
	}

	private void hideItemListView() {
		if (itemListView.getVisibility() == View.VISIBLE) {
			itemListView.startAnimation(out);
		}
	}

	private void initAnimations() {
		in = AnimationUtils.loadAnimation(context, ResourceIndex
				.getResourceId("R.anim.in_from_right"));
		out = AnimationUtils.loadAnimation(context, ResourceIndex
				.getResourceId("R.anim.out_from_right"));
		// The view is set GONE only when the slide-out ends, so it stays visible while the
		// animation runs.
		out.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				itemListView.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
	}

	/**
	 * Rebuilds both data lists and hands them to the sectioned adapter. allList is cleared and
	 * reused rather than replaced, so the click listener, which reads the field, sees the current
	 * rows.
	 */
	private void initList() {
		if (menuList != null) {
			menuList.clear();
		}
		if (allList != null) {
			allList.clear();
		} else {
			allList = new ArrayList<Item>();
		}
		menuList = MousekeTools.getShowItems(transaction.getTransactionId(), 0,
				1);
		int size = menuList.size();

		// Flattens the children of each menu item in menu order; e.g. menu [A, B] with 2 and 3
		// children gives 5 rows, A's first.
		for (int i = 0; i < size; i++) {
			Item item = menuList.get(i);
			List<Item> tempList = MousekeTools.getShowItems(item.getItemId(),
					0, 1);
			for (Item temp : tempList) {
				allList.add(temp);
			}
		}
		// The adapter, pinned header view and click listener are set up only on the first call;
		// later calls just hand over the new lists and refresh.
		if (sortAdapter == null) {
			sortAdapter = new SubsidyMainListAdapter(context);
			sortAdapter.setList(menuList, allList);
			sortAdapter.setImgWidth(mainListImg_w);
			pinnedHeaderListView.setAdapter(sortAdapter);
			pinnedHeaderListView.setOnScrollListener(sortAdapter);
			pinnedHeaderListView.setPinnedHeaderView(((Activity) context)
					.getLayoutInflater().inflate(

					ResourceIndex.getResourceId("R.layout.fast_order_sort_title"),
							pinnedHeaderListView, false));

			pinnedHeaderListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							selectParentItem = allList.get(position);
							// Replaces itemList with the tapped row's children; the item click
							// listener reads this field, so it indexes the new list.
							itemList = MousekeTools.getShowItems(selectParentItem
									.getItemId(), 0, 1);
							itemListAdapter.setItems(itemList);
							itemListAdapter.notifyDataSetChanged();
							showItemListView();
						}
					});
		} else {
			sortAdapter.setList(menuList, allList);
			sortAdapter.notifyDataSetChanged();
		}
	}

	private void initMainLayout() {
		mainLayout = (RelativeLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.choose_car_layout"),
				null);
		currentLayout.addView(mainLayout, params);
		pinnedHeaderListView = (PinnedHeaderListView) findViewById(
				mainLayout, ResourceIndex
				.getResourceId("R.id.choose_car_main_list"));
		pinnedHeaderListView.setVerticalScrollBarEnabled(false);
		// The second list takes the screen width minus the image column and a scaled margin of 25,
		// e.g. 1080 - 216 - margin, and is pinned to the right edge.
		int itemListWidth = (int) (SpotliveTabBarRootActivity.getScreenWidth()
				- mainListImg_w - MousekeTools.getRightSize(
				(float) 25, 0, 0));
		itemListViewParams = new RelativeLayout.LayoutParams(itemListWidth,
				RelativeLayout.LayoutParams.FILL_PARENT);
		
		itemListViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		itemListView = (ListView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.choose_car_item_list"));
		itemListView.setLayoutParams(itemListViewParams);
		itemListAdapter = new SubsidyItemListAdapter(context);
		itemListAdapter.setItems(itemList);
		itemListView.setAdapter(itemListAdapter);
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Ignores a tap that AvoidDoubleClick judges too soon after the previous one.
				if (!AvoidDoubleClick.clickAble())
					return;
				Item item = itemList.get(position);
				// For this app the chosen car is stored locally instead of opening the next screen
				if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY") || CurrentApp.currentAppIsYangche()) {
					// itemList is empty until a parent row is tapped, so selectParentItem is set
					// by the time this runs.
					SaveLocalCarInfo carInfo = new SaveLocalCarInfo();
					carInfo.carMainTypeitemId = selectParentItem.getItemId();
					carInfo.carMainTypeParentId = selectParentItem.getParentId();
					carInfo.carItemTypeitemId = item.getItemId();
					carInfo.childName = item.getTitle();
					carInfo.mainName = selectParentItem.getTitle();
					// parentItem is loaded from the transaction in setAndStart.
					carInfo.modifyTime = parentItem.getTime();
					carInfo.kinds = item.getOption7();
					carInfo.isSelect = true;
					SaveLocalCarInfo.addNewCarInfo(carInfo, context);
					ActivityStack.popAndFinish();
					return;
				}
				// Otherwise the item's type, parsed from its string form, decides which UI opens
				// next; a non-numeric type makes parseInt throw NumberFormatException.
				MousekeTools.displayNextUi(item.getItemId(), item.getParentId(),
						Integer.parseInt(item.getType()), item.getOption1(),
						item.getSpotLayout(),
						SpotLiveEngine.userInfo, context);
			}
		});
		getBackIcon().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				// In special mode the back icon does nothing.
				if (AppHelper.specialModeFlag)
					return;
				if (itemListView.getVisibility() == View.VISIBLE) {
					hideItemListView();
				} else {
					ActivityStack.popAndFinish();
				}
			}
		});
	}

	private void showItemListView() {
		// Acts only when the list is GONE, so a repeated tap does not restart the slide-in.
		if (itemListView.getVisibility() == View.GONE) {
			itemListView.setVisibility(View.VISIBLE);
			itemListView.startAnimation(in);
		}
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		// parentItem must be set before a car choice can be saved, and the layout must exist
		// before initList uses its views.
		parentItem = MousekeTools.getItemFromItemId(transaction
				.getTransactionId(), transaction.getParentId());
		initMainLayout();
		initList();
	}

	@Override
	public void updateList() {
		super.updateList();
		initList();
	}
}
