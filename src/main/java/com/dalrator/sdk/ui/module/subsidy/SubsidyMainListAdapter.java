/*
 * Feeds a sectioned list with a pinned header. list holds child rows grouped by parentId, and
 * listParent holds the section items whose ids match those parentIds. The first row of each
 * section shows a key bar with the parent's title, and onScroll passes the first visible position
 * to a PinnedHeaderListView to refresh its header through the PinnedHeaderAdapter methods here.
 * Rows are expected to be contiguous per parent and in listParent order, and setList must be
 * called before use.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.fastorder.PinnedHeaderListView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

/**
 * 栏目列表数据适配器
 * 
 * */
public class SubsidyMainListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

	private List<Item> listParent = null;
	private List<Item> list = null;
	boolean isScroll = false;
	int txtSize=AppHelper.defaultSpacing-3;
	private Context mContext;
	
	LinearLayout.LayoutParams itemP;
	
	public SubsidyMainListAdapter(Context mContext) {
		this.mContext = mContext;
		// On a 1080-pixel-wide screen the image is 216 wide and 162 high, a 4:3 shape.
		int itemWidth=SpotliveTabBarRootActivity.getScreenWidth()/5;
		int itemHeight=itemWidth*3/4;
		itemP=new LinearLayout.LayoutParams(itemWidth, itemHeight);
	}

	/**
	 * Scans the whole list and keeps the last match, returning null when no parent has the id.
	 */
	private Item getParentItemFromParentId(long parentId) {
		Item item = null;
		int size = listParent.size();
		for (int i = 0; i < size; i++) {
			item = listParent.get(i).getItemId() == parentId ? listParent.get(i)
					: item;
		}
		return item;
	}

	/**
	 * Writes the matching parent's title into the header's sort_keyTitle view; nothing changes
	 * when no parent matches.
	 */
	public void configurePinnedHeader(View header, int position, int alpha) {
		long parentId = getSectionForPosition(position);
		for (Item item : listParent) {
			if ((item.getItemId() - parentId) == 0) {
				String title = item.getTitle();
				((TextView) header.findViewById(ResourceIndex.getResourceId("R.id.sort_keyTitle")))
						.setText(title);
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the id of the parent listed after the given one; with parents [10, 20, 30], 20 gives
	 * 30, while 30 or an unknown id gives -1.
	 */
	public long getNextSection(long parentId) {
		int size = listParent.size();
		for (int i = 0; i < size; i++) {
			if (listParent.get(i).getItemId() == parentId && i + 1 < size) {
				return listParent.get(i + 1).getItemId();
			}
		}
		return -1;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		if (position < 0) {
			return 0;
		}

		long section = getSectionForPosition(position);

		// For the last section, -1 is looked up, which yields -1 unless some child has parentId
		// -1.
		int nextSection = getPositionForSection(getNextSection(section));

		// 下一分组的第一行的前一行：标题被顶起
		if (nextSection != -1
				&& position == (nextSection - 1)) {
			return 2;
		}

		return 1;
	}

	/**
	 * Does a linear scan for the first row under the section, or returns -1; it runs on every
	 * getView, so binding costs grow with list size.
	 */
	public int getPositionForSection(long section) {
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getParentId() == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns -1 for an empty list; otherwise the position must be in range.
	 */
	public long getSectionForPosition(int position) {
		return list.size() == 0 ? -1 : list.get(position)
				.getParentId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		Item item = list.get(position);

		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = View.inflate(mContext,
					ResourceIndex.getResourceId("R.layout.choose_car_main_item"), null);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(ResourceIndex.getResourceId("R.id.choose_car_main_item_title"));
			viewHolder.tvKey = (TextView) convertView
					.findViewById(ResourceIndex.getResourceId("R.id.choose_car_main_item_key"));
			viewHolder.sortKeyLayout = (LinearLayout) convertView
					.findViewById(ResourceIndex.getResourceId("R.id.choose_car_main_item_key_layout"));
			viewHolder.tvImg = (SpotliveImageView) convertView
					.findViewById(ResourceIndex.getResourceId("R.id.choose_car_main_item_img"));
			viewHolder.tvTitle.setTextSize(txtSize);
			viewHolder.tvTitle.setTextColor(ThemeColors.slateGray);
			viewHolder.tvImg.setLayoutParams(itemP);
			
			
			convertView.setBackgroundColor(ThemeColors.white);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		long parentId = this.getSectionForPosition(position);
		viewHolder.tvTitle.setText(item.getTitle());

		// Only the first row of a section shows the key bar, titled by its parent, or by the row's
		// own title when the parent is missing.
		if (position == this.getPositionForSection(parentId)) {
			String title = item.getTitle();
			Item parentItem = getParentItemFromParentId(parentId);
			if (parentItem != null) {
				title = parentItem.getTitle();
			}
			viewHolder.tvKey.setText(title);
			viewHolder.sortKeyLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.sortKeyLayout.setVisibility(View.GONE);
		}

		viewHolder.pis = MousekeTools.getImagePis(item.getItemSid(), "0",AppHelper.imageSize, "explorer");
		String imgPath = MousekeTools.makeImageUrl(null, "" + item.getTime(),
				viewHolder.pis);
		LoadImage.displayImage(imgPath, viewHolder.tvImg);
		return convertView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Updates the pinned header only when the scrolling view is a PinnedHeaderListView.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Width 200 gives 200x150, but only rows inflated afterwards get it, because recycled holders
	 * keep the params they were built with.
	 */
	public void setImgWidth(int w){
		itemP=new LinearLayout.LayoutParams(w, w*3/4);
	}
	
	public void setList(List<Item> listParent, List<Item> list) {
		this.list = list;
		this.listParent = listParent;
	}

	static final class ViewHolder {
		TextView tvKey;
		TextView tvTitle;
		SpotliveImageView tvImg;
		LinearLayout sortKeyLayout;
		PostImageState pis;
	}
}
