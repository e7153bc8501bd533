/*
 * Shows the bound item's children that have a known image size in a one-column list through
 * OnlyOnePictureAdapter, capped at itemCount rows, with an optional title header and a footer
 * button for the rest. getView creates the list. initView then calls getHeader, which fills
 * showItems and sets hasFootView, and only afterwards adds the footer and the adapter. Tapping a
 * row maps the list position back to showItems. Depending on the running app key or app check, and
 * on certain item ids or titles, it either switches to another app, opens a fixed frame, or calls
 * the item's own displayNextModule.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.DownloadImageSize;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.showmore.ShowMoreBigtrip;
import com.dalrator.sdk.ui.module.touchset.adapter.OnlyOnePictureAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

public class OnlyOnePictureListUnikey extends TouchParent implements TouchSetItemInterface {

	private AyListView listView;

	private OnlyOnePictureAdapter onePictureAdapter;

	private LinearLayout part3TitleLayout;
	private TextView part3Title;

	/**
	 * Set by getHeader when more valid children exist than itemCount; initView reads it straight
	 * afterwards.
	 */
	private boolean hasFootView = false;
	private LinearLayout footLayout;
	private AyButton checkMore;

	private int listViewPad;

	/**
	 * Rows given to the adapter. getHeader clears and refills this same list object on each call.
	 */
	private List<Item> showItems = new ArrayList<Item>();

	public OnlyOnePictureListUnikey(Context context) {
		super(context);
	}

	private LinearLayout getHeader(Item item) {
		// Children whose download image width or height is 0 are skipped. items counts every valid
		// child, while showItems stops at itemCount. For example, 7 valid children with itemCount
		// 5 gives 5 rows and a footer.
		List<Item> itmes2getImgSize = MousekeTools.getShowItems(item.getItemId(), 0, 1);
		List<Item> items = new ArrayList<Item>();

		int size = itmes2getImgSize.size();

		showItems.clear();

		for (int i = 0; i < size; i++) {
			Item cur = itmes2getImgSize.get(i);
			DownloadImageSize is = MousekeTools.getDownloadImageSizeFromItem(cur);
			if ((is.w == 0) || (is.h == 0)) {
				continue;
			}
			items.add(cur);
			if (showItems.size() < itemCount) {
				showItems.add(cur);
			}
		}

		part3TitleLayout = (LinearLayout) View.inflate(mContext, ResourceIndex.getResourceId("R.layout.only_one_pic_header"), null);
		part3TitleLayout.setBackgroundColor(Color.WHITE);
		part3Title = (TextView) part3TitleLayout.findViewById(ResourceIndex.getResourceId("R.id.only_one_pic_title"));
		String title = item.getTitle();

		// With no overflow and an empty or null title, there is no header. With overflow, the
		// header is built even for an empty title, unless hideTitle suppresses it.
		if (items.size() > itemCount) {
			hasFootView = true;
		} else {
			hasFootView = false;
			if (title == null || "".equals(title)) {
				return null;
			}
		}

		part3Title.setText(title);
		part3Title.setTextColor(ThemeColors.slateGray);

		// This check comes after hasFootView is assigned, so the footer decision stands even when
		// the header is dropped.
		boolean hideTitle = MousekeTools.hideTitle(item);

		if (hideTitle) {
			return null;
		}

		part3TitleLayout.setVisibility(View.VISIBLE);

		part3TitleLayout.setPadding(pad_total_layout, 0, pad_total_layout, 0);

		return part3TitleLayout;
	}

	private void initFootView(final Item item) {
		footLayout = (LinearLayout) View.inflate(mContext, ResourceIndex.getResourceId("R.layout.only_one_pic_foot"), null);

		// The button is one thirteenth of the screen height, for example 1920 / 13 = 147 px.
		int height = SpotliveTabBarRootActivity.getScreenHeight() / 13;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
		checkMore = (AyButton) footLayout.findViewById(ResourceIndex.getResourceId("R.id.only_one_pic_footview"));
		checkMore.setLayoutParams(lp);
		checkMore.setSpecialBtn(mContext, ThemeColors.white, ThemeColors.lightGray, ThemeColors.mediumGray);
		checkMore.setVisibility(View.VISIBLE);
		checkMore.setText("查看更多");
		checkMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// Passes this module's id, row cap and title through static fields on
					// ShowMoreBigtrip. They must be set before displayNextUi opens frame type
					// 10046.
					ShowMoreBigtrip.moreId = item.getItemId();
					ShowMoreBigtrip.showCount = itemCount;
					ShowMoreBigtrip.moreTitle = item.getTitle();
					MousekeTools.displayNextUi(null, null, 10046, "", null, SpotLiveEngine.userInfo, mContext);
				}
			}
		});
	}

	@Override
	public int getChildHeight() {
		return height_warp;
	}

	@Override
	public View getView(Item item) {
		this.item = item;

		// The list is created once, and repeated calls return the same view.
		if (listView == null) {
			listView = new AyListView(mContext);
			listView.setFocusable(false);

			listViewPad = pad_total_layout;
			listView.setPadding(0, listViewPad, 0, listViewPad);
		}

		return listView;
	}

	@Override
	public void initView() {
		// getHeader must run before hasFootView is read and before the adapter is built, because
		// it fills showItems and sets that flag. The header and footer are added before
		// setAdapter, as older ListView versions require.
		LinearLayout header = getHeader(item);
		if (header != null) {
			listView.addHeaderView(header);
		}

		if (hasFootView) {
			initFootView(item);
			listView.addFooterView(footLayout);
		}

		onePictureAdapter = new OnlyOnePictureAdapter(showItems, item);
		onePictureAdapter.fuyongItem(false);
		onePictureAdapter.setLayoutPad(0, 0);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		listView.requestDisallowInterceptTouchEvent(true);
		AbsListView.LayoutParams abp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(abp);
		listView.setAdapter(onePictureAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index, long id) {

				if (AvoidDoubleClick.clickAble()) {
					// The click index counts header rows, so subtracting them gives the showItems
					// index. A tap on the footer row gives index == showItems.size(), and get
					// throws into the catch, so nothing happens here.
					index = index - listView.getHeaderViewsCount();
					Item curItem = null;
					try {
						curItem = showItems.get(index);

						// The secret key is checked first, and every path in these two branches
						// returns, so the checks below only run for other keys.
						if (SpotLiveEngine.SecretKey.equals("APP_KEY_1")) {
							if ((curItem.getItemId() - 246945L) == 0) {
								MousekeTools.switch2AnotherApp(mContext, "APP_KEY_2");
								return;
							} else {
								curItem.displayNextModule(mContext);
								return;
							}
						}
						if (SpotLiveEngine.SecretKey.equals("APP_KEY_2")) {
							if ((curItem.getItemId() - 256706L) == 0) {
								MousekeTools.switch2AnotherApp(mContext, "APP_KEY_1");
								return;
							} else if ((curItem.getItemId() - 267784L) == 0) {
								MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_DriverAuditModule, mContext);
								return;
							} else {
								curItem.displayNextModule(mContext);
								return;
							}
						}

						// For each of these app checks, a row whose title matches the given string
						// switches to the paired app key; any other row opens its own module.
						if (CurrentApp.currentAppIsLanzhuanggui()) {
							String wholeTitle = curItem.getTitle();
							if (wholeTitle != null && wholeTitle.equals("执行切换示例店商家版")) {
								MousekeTools.switch2AnotherApp(mContext, "APP_KEY_3");
							} else {
								curItem.displayNextModule(mContext);
							}
							return;
						} else if (CurrentApp.currentAppIsLanzhuanggui_booth()) {
							String wholeTitle = curItem.getTitle();
							if (wholeTitle != null && wholeTitle.equals("执行切换示例店买家版")) {
								MousekeTools.switch2AnotherApp(mContext, "APP_KEY_4");
							} else {
								curItem.displayNextModule(mContext);
							}
							return;
						} else if (CurrentApp.currentAppIsChuchengzhuangyuan()) {
							String wholeTitle = curItem.getTitle();
							if (wholeTitle != null && wholeTitle.equals("切换商家")) {
								MousekeTools.switch2AnotherApp(mContext, "APP_KEY_5");
							} else {
								curItem.displayNextModule(mContext);
							}
							return;
						} else if (CurrentApp.currentAppIsChuchengzhuangyuan_booth()) {
							String wholeTitle = curItem.getTitle();
							if (wholeTitle != null && wholeTitle.equals("切换买家")) {
								MousekeTools.switch2AnotherApp(mContext, "APP_KEY_6");
							} else {
								curItem.displayNextModule(mContext);
							}
							return;
						} else if (CurrentApp.currentAppIsSanjinxing()) {
							String wholeTitle = curItem.getTitle();
							if (wholeTitle != null && wholeTitle.equals("车主版")) {
								MousekeTools.switch2AnotherApp(mContext, "APP_KEY_7");
							} else {
								curItem.displayNextModule(mContext);
							}
							return;
						} else if (CurrentApp.currentAppIsSanjinxing_Driver()) {
							String wholeTitle = curItem.getTitle();
							if (wholeTitle != null && wholeTitle.equals("乘客版")) {
								MousekeTools.switch2AnotherApp(mContext, "APP_KEY_8");
							} else {
								curItem.displayNextModule(mContext);
							}
							return;
						}

						// The last special case: this one id opens a fixed frame, and every other
						// row falls through to displayNextModule.
						if ((curItem.getItemId() - 378381L) == 0) {
							MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_WuliushijiePostGoods, mContext);
							return;
						}

						curItem.displayNextModule(mContext);
					} catch (Exception e) {
					}
				}
			}
		});

	}
}
