/*
 * Shows the items returned by MousekeTools.getHasBrowseItems as a tappable list and lets the user
 * clear one entry or all of them. Each deletion sets the item's browse value to 0, saves it
 * through SpotLiveEngine.itemDao, then refreshes the BrowseAdapter. hasBrowseItems and the
 * adapter's items point to the same list, so every change must be followed by setItems and
 * notifyDataSetChanged. An empty list switches to the no-data layout and hides the title_qrcode
 * button, which serves as the delete-all control.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;

import java.util.Iterator;
import java.util.List;

public class BrowseHistoryModule extends SpotliveModule {

	/**
	 * Loaded in initMacroPart2MoreListAndSetAdapter, and indexed by list positions after the
	 * one-row shift in the click listeners.
	 */
	List<Item> hasBrowseItems;
	BrowseAdapter browseAdapter;

	String noDataStr = "暂无浏览记录...";

	public BrowseHistoryModule(Context context) {
		super(context);
		listView = new RefreshListView(context);
	}

	/**
	 * Saves a browse value of 0 for every loaded item, with one itemDao.update per item, then
	 * empties the in-memory list. Null or empty history returns at once. setItems gets the same
	 * list instance here, so its internal clear does not run.
	 */
	private void deleteAll() {
		if (hasBrowseItems == null || hasBrowseItems.size() == 0) {
			return;
		}
		Item itemTemp;
		for (Iterator<Item> iterator = hasBrowseItems.iterator(); iterator
				.hasNext();) {
			itemTemp = iterator.next();
			itemTemp.setBrowse(0L);
			SpotLiveEngine.itemDao.update(itemTemp);
		}
		hasBrowseItems.clear();
		browseAdapter.setItems(hasBrowseItems);
		browseAdapter.notifyDataSetChanged();
		// This is always true after clear, so the module ends on the no-data layout with the
		// button hidden.
		if (hasBrowseItems.size() == 0) {
			setNodataDesc(noDataStr);
			title_qrcode.setVisibility(View.GONE);
			showNodataLayout();
		}
	}
	/**
	 * Uses title_qrcode as a delete-all button with a delete icon. Taps are ignored while the
	 * history is null or empty. Otherwise the dialog opens in delete-all mode, where the position
	 * argument 0 is not read.
	 */
	private void editQrcode() {
		title_qrcode.setImageResource(ResourceIndex
				.getResourceId("R.drawable.delete_icon"));
		title_qrcode.setEnabled(true);
		title_qrcode.setClickable(true);
		title_qrcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (hasBrowseItems == null || hasBrowseItems.size() == 0) {

					} else {
						showDeleteDialog(0, true);
					}
				}
			}
		});
	}
	
	/**
	 * Must run before any tap on the delete-all button, because that listener reads the
	 * hasBrowseItems loaded here.
	 */
	private void initMacroPart2MoreListAndSetAdapter() {
		hasBrowseItems = MousekeTools.getHasBrowseItems();
		if (hasBrowseItems.size() == 0) {
			setNodataDesc(noDataStr);
			title_qrcode.setVisibility(View.GONE);
			showNodataLayout();
		}else {
			title_qrcode.setVisibility(View.VISIBLE);
		}
		browseAdapter = new BrowseAdapter(context);
		browseAdapter.setItems(hasBrowseItems);
		listView.setAdapter(browseAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (AvoidDoubleClick.clickAble()) {
					// List positions are one ahead of hasBrowseItems indices, so a tap at list
					// position 3 opens element 2.
					Item item = hasBrowseItems.get(position - 1);
					displayNextLevel(item.getItemId(), item.getParentId(),
							item.getType(), item.getOption1(), item.getSpotLayout());
				}
			}
		});

		listView.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position,long id) {
				// Uses the same one-row shift as a normal tap and returns true to consume the long
				// press.
				showDeleteDialog(position - 1, false);
				return true;
			}
		});
	}

    /**
     * Builds the dialog on the activity referenced last in ActivityStack. The deleting action is
     * attached to the negative button, labelled with R.string.positive, while the positive button,
     * labelled with R.string.cancle, only dismisses. position is read only when deleteAll is
     * false.
     */
    private void showDeleteDialog(final int position, final boolean deleteAll){
    	String title = deleteAll ? "清空所有?" : "删除浏览记录?";
        final CustomDialog.Builder builder = new CustomDialog.Builder((Context) ActivityStack.lastReference().get());
        builder.setTitle(title);
        builder.setNegativeButton(ResourceIndex.getResourceId("R.string.positive"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (AvoidDoubleClick.clickAble()) {
                    dialog.dismiss();
                    if (deleteAll) {
                    	deleteAll();
                    } else {
						// After saving one item, the whole history is reloaded from MousekeTools
						// rather than the element being removed locally. The shown list therefore
						// reflects whatever MousekeTools now returns.
						Item itemTemp = hasBrowseItems.get(position);
						itemTemp.setBrowse(0L);
						SpotLiveEngine.itemDao.update(itemTemp);
						hasBrowseItems.clear();
						hasBrowseItems = MousekeTools.getHasBrowseItems();
						browseAdapter.setItems(hasBrowseItems);
						browseAdapter.notifyDataSetChanged();
						if (hasBrowseItems.size() == 0) {
							setNodataDesc(noDataStr);
							showNodataLayout();
							title_qrcode.setVisibility(View.GONE);
						}
                    }
                }
            }
        });
        builder.setPositiveButton(ResourceIndex.getResourceId("R.string.cancle"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (AvoidDoubleClick.clickAble()) {
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();
    }
	
	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		setTitle("浏览历史");
		currentLayout.addView(listView, params);
		initMacroPart2MoreListAndSetAdapter();
		editQrcode();

	}

	/**
	 * Draws each entry as a fixed-height row with a one-line title above a two-line subtitle. The
	 * subtitle is hidden when empty. Rows are built in code and recycled through a
	 * SingleItemModuleViewHolder stored in the view's tag.
	 */
	class BrowseAdapter extends BaseAdapter{
		List<Item> items;
		LinearLayout layout;
		LinearLayout reLayout;

		Context context;

		int itemLayoutHeight = 0;

		public BrowseAdapter(Context context) {
			this.context = context;
			// Four fifths of cardHeightBase, using integer division. For example, 100 gives 80,
			// and each text line gets half of that, 40.
			itemLayoutHeight = AppHelper.cardHeightBase * 4 / 5;
		}
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Item.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleItemModuleViewHolder holder = null;
			if (convertView == null) {
				layout = new LinearLayout(context);
				layout.setBackgroundResource(ResourceIndex
						.getResourceId("R.drawable.bk_screen_title"));
				layout.setOrientation(LinearLayout.HORIZONTAL);
				
				reLayout = new LinearLayout(context);
				reLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT));
				reLayout.setOrientation(LinearLayout.VERTICAL);
				
				AbsListView.LayoutParams llParam = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, itemLayoutHeight);
				layout.setLayoutParams(llParam);

				holder = new SingleItemModuleViewHolder();
				holder.txt_title = new TextView(context);
				holder.txt_subTitle = new TextView(context);
				
				holder.txt_title.setTextSize(AppHelper.textSizeBase);
				holder.txt_title.setPadding(3,5,0,5);
				
				holder.txt_subTitle.setTextSize(AppHelper.textSizeBase - 4);
				holder.txt_subTitle.setPadding(3,3,3,3);
				
				FrameLayout.LayoutParams fiParam = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						itemLayoutHeight/2);
				reLayout.addView(holder.txt_title, fiParam);
				fiParam = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						itemLayoutHeight/2);
				reLayout.addView(holder.txt_subTitle, fiParam);
				
				holder.txt_title.setGravity(Gravity.CENTER_VERTICAL);
				holder.txt_subTitle.setGravity(Gravity.BOTTOM);
				
				reLayout.setPadding(8, 0, 0, 0);
				reLayout.setGravity(Gravity.CENTER_VERTICAL);
				
				layout.addView(reLayout);
				layout.setPadding(5,5,5,5);
				layout.setFocusable(false);

				layout.setBackgroundResource(ResourceIndex
						.getResourceId("R.drawable.listview_bg_item"));
				convertView = layout;
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			Item item = items.get(position);
			holder.txt_title.setSingleLine();
			holder.txt_title.setEllipsize(TruncateAt.END);
			
			holder.txt_subTitle.setLines(2);
			holder.txt_subTitle.setEllipsize(TruncateAt.END);

			holder.txt_title.setText(item.getTitle());
			// Visibility is set in both branches because a recycled row may still show the
			// previous item's subtitle state.
			if (item.getSubtitle().equals("")) {
				holder.txt_subTitle.setVisibility(View.GONE);
			}else {
				holder.txt_subTitle.setVisibility(View.VISIBLE);
				
				holder.txt_subTitle.setText(item.getSubtitle());
			}
			return convertView;
		}

		/**
		 * Clears the previously held list before replacing it, unless it is the same list
		 * instance.
		 */
		public void setItems(List<Item> items) {
			if (this.items != null && this.items != items) {
				this.items.clear();
				this.items = null;
			}
			this.items = items;
		}

	}
}
