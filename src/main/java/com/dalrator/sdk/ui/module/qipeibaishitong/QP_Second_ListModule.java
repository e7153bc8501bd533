/*
 * Builds a two-level list screen: the top-level items of the current transaction become section
 * headers, and their children, gathered into one flat list, fill a pinned-header list with an
 * alphabet bar beside it. setAndStart inflates the views before initList fills them, and
 * updateList reloads the data and then toggles the no-data view. menuList and allList are shared
 * by the adapter, the item click handler and the alphabet lookup, and list positions map straight
 * onto allList indexes.
 */
package com.dalrator.sdk.ui.module.qipeibaishitong;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.contacts.AlphabetScrollBar;
import com.dalrator.sdk.ui.module.fastorder.PinnedHeaderListView;
import com.dalrator.sdk.ui.module.subsidy.SubsidyItemListAdapter;
import com.dalrator.sdk.ui.module.subsidy.SubsidyMainListAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class QP_Second_ListModule extends SpotliveModule {

	private AlphabetScrollBar m_asb;
	TextView m_letterNotice;
	PinnedHeaderListView pinnedHeaderListView;
	FrameLayout mainLayout;
	SubsidyMainListAdapter sortAdapter;
	SubsidyItemListAdapter itemListAdapter;
	/**
	 * Row image width handed to the adapter is a fifth of the screen width, e.g. 1080 / 5 = 216
	 * px.
	 */
	int mainListImg_w = SpotliveTabBarRootActivity.getScreenWidth() / 5;
	/**
	 * menuList holds the section items and allList the children of every section in menu order;
	 * the adapter is given these same list objects.
	 */
	List<Item> menuList, allList;

	Animation in, out;

	public QP_Second_ListModule(Context context) {
		super(context);
	}

	/**
	 * Relies on initList having set menuList; the no-data layout shows exactly when there are no
	 * section items.
	 */
	private void check() {
		if (menuList.size() == 0) {
			showNodataLayout();
		} else {
			hideNodataLayout();
		}
	}

	/**
	 * Both lists are cleared in place first because the adapter still holds them; menuList is then
	 * replaced by a new query result, while allList keeps its identity.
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

		final int size = menuList.size();

		// With no top-level entries the alphabet bar is hidden and the adapter is handed the empty
		// lists, so a list shown earlier is cleared.
		if (size == 0) {
			m_asb.setVisibility(View.GONE);
			if (sortAdapter != null) {
				sortAdapter.setList(menuList, allList);
				sortAdapter.notifyDataSetChanged();
			}
			return;
		}

		m_asb.setVisibility(View.VISIBLE);

		m_asb.setMAlphabet(menuList);

		// Children are appended section by section, so allList is grouped in the same order as
		// menuList, which getCurrentPositionWithTitle relies on to find where a section starts.
		for (int i = 0; i < size; i++) {
			List<Item> list = MousekeTools.getShowItems(menuList.get(i)
					.getItemId(), 0, 1);
			for (Item item : list) {
				allList.add(item);
			}
		}

		// The adapter, pinned header and listeners are wired only on the first load; later loads
		// just hand the adapter the refreshed lists.
		if (sortAdapter == null) {
			sortAdapter = new SubsidyMainListAdapter(context);
			sortAdapter.setList(menuList, allList);
			sortAdapter.setImgWidth(mainListImg_w);
			pinnedHeaderListView.setAdapter(sortAdapter);
			pinnedHeaderListView.setOnScrollListener(sortAdapter);
			pinnedHeaderListView
					.setPinnedHeaderView(((Activity) context)
							.getLayoutInflater()
							.inflate(
									ResourceIndex
											.getResourceId("R.layout.fast_order_sort_title"),
									pinnedHeaderListView, false));
			pinnedHeaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Ignores a tap that comes too soon after the previous one, so a double tap
					// does not open the next screen twice.
					if (!AvoidDoubleClick.clickAble())
						return;

					// The click position is used directly as an index into allList.
					Item item = allList.get(position);
					MousekeTools.displayNextUi(item.getItemId(), item
							.getParentId(), Integer.parseInt(item.getType()),
							item.getOption1(), item.getSpotLayout(),
							SpotLiveEngine.userInfo, context);
				}
			});
		} else {
			sortAdapter.setList(menuList, allList);
			sortAdapter.notifyDataSetChanged();
		}
	}

	private void initMainLayout() {
		mainLayout = (FrameLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.qp_second_list_layout"), null);

		currentLayout.addView(mainLayout, params);

		pinnedHeaderListView = (PinnedHeaderListView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.qp_second_main_list"));
		pinnedHeaderListView.setVerticalScrollBarEnabled(false);
		m_asb = (AlphabetScrollBar) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.qp_second_right_list"));
		m_asb.setOnTouchBarListener(new ScrollBarListener());

		m_letterNotice = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.qp_second_letter_notice"));
		m_asb.setTextView(m_letterNotice);
	}

	/**
	 * Keeps the id of the last section whose title matches, then returns the index of that
	 * section's first child in allList; returns -1 when no child has that parent, e.g. for a
	 * section with no children.
	 */
	public int getCurrentPositionWithTitle(String title) {
		int size = menuList.size();
		long parentId = 0;
		for (int i = 0; i < size; i++) {
			Item item = menuList.get(i);
			parentId = item.getTitle().equals(title) ? item.getItemId()
					: parentId;
		}
		int allSize = allList.size();
		for (int i = 0; i < allSize; i++) {
			if (parentId == allList.get(i).getParentId()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		parentItem = MousekeTools.getItemFromItemId(transaction
				.getTransactionId(), transaction.getParentId());
		initMainLayout();
		initList();
	}


	/**
	 * Jumps to a section only when some menu item has the touched title; the target row comes from
	 * getCurrentPositionWithTitle.
	 */
	private class ScrollBarListener implements AlphabetScrollBar.OnTouchBarListener {

		@Override
		public void onTouch(String title) {
			int size = menuList.size();
			int position = -1;
			for (int i = 0; i < size; i++) {
				position = menuList.get(i).getTitle().equals(title) ? i
						: position;
			}
			if (position != -1) {
				pinnedHeaderListView
						.setSelection(getCurrentPositionWithTitle(title));
			}
		}

	}

	@Override
	public void updateList() {
		super.updateList();
		initList();
		check();
	}

}
