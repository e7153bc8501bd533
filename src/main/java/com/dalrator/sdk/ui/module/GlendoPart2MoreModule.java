package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.adapter.MacroPart2Adapter;

import java.util.List;

/**
 * The whole list of a GlendoModule part 2 section, opened by its "check more" link; GlendoModule
 * shows only the first showCount children inline.
 */
public class GlendoPart2MoreModule extends SpotliveModule {
	/** The section item whose children are listed; set by GlendoModule before opening. */
	public static Long moreId;
	/** How many of the children GlendoModule already shows inline. */
	public static int showCount;

	MacroPart2Adapter adapter;
	List<Item> showItems;

	/**
	 * The list view exists from construction so setAndStart can add it.
	 */
	public GlendoPart2MoreModule(Context context) {
		super(context);
		this.listView = new RefreshListView(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// No sync of its own: the children of moreId are already stored by GlendoModule's level.
		this.transaction = transaction;
		// The title is the screen title of the section, as GlendoModule shows it above the list.
		List<Item> titleItems = MousekeTools.getShowItems(moreId, 1, 1);
		// With no title item the current title stays.
		if (titleItems.size() > 0) {
			setTitle(titleItems.get(0).getScreentitle());
		}
		currentLayout.addView(listView, params);
		// The click listener reads this list at tap time; it must stay in the same order as the
		// adapter's rows.
		showItems = MousekeTools.getShowItems(moreId, 0, 1);
		adapter = new MacroPart2Adapter(context, parentItem);
		adapter.setPart2Items(showItems);
		listView.setAdapter(adapter);
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// Positions count RefreshListView's header views. Taps on headers or footers fall
				// outside 0..size-1 and are ignored.
				int index = position - listView.getHeaderViewsCount();
				if (index < 0 || index >= showItems.size()) {
					return;
				}
				Item showItem = showItems.get(index);
				displayNextLevel(showItem.getItemId(), showItem.getParentId(), showItem.getType(), showItem.getOption1(),
						showItem.getSpotLayout());
			}
		});
		// An empty section shows the no-data layout instead of an empty list.
		if (showItems.size() == 0)
			showNodataLayout();
		else
			hideNodataLayout();
	}
}
