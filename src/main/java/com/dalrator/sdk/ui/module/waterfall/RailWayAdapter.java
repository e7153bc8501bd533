/*
 * Feeds a RecyclerView with image-only tiles for a waterfall grid, giving each tile a height
 * worked out ahead of time from its item and the column width. setDatas must run before any other
 * data call, since it creates the heights list and adopts the item list that addDates, removeData
 * and binding all index into. mDatas and mHeights stay in step by index, so binding reads the
 * height and item stored at the same position. Header and footer counts are zero, so only content
 * rows are shown, and getTotalHeight turns the stored heights into the grid's overall height.
 */
package com.dalrator.sdk.ui.module.waterfall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class RailWayAdapter extends HeaderFooterRecyclerViewAdapter {
	public interface OnItemClickLitener {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}

	class MyViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Filled on each bind and passed to makeImageUrl to build this row's image address.
		 */
		PostImageState postImageState;

		SpotliveImageView imageView;

		public MyViewHolder(View view) {
			super(view);
			imageView = (SpotliveImageView) view
					.findViewById(ResourceIndex
							.getResourceId("R.id.railway_waterfall_image"));
		}
	}

	/**
	 * Divides the screen width to give each tile's width; a height uses the value current when its
	 * item is added, so a later change only affects items added afterwards.
	 */
	private int waterfallColumn = 2;

	private OnItemClickLitener mOnItemClickLitener;
	private LayoutInflater mInflater;
	private List<Item> mDatas;
	/**
	 * One precomputed pixel height per entry of mDatas, at the same index.
	 */
	private List<Integer> mHeights;

	public RailWayAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Sums the list; an empty list gives 0.
	 */
	private int getTotal(List<Integer> list) {
		int total = 0;
		for (Integer item : list) {
			total += item;
		}
		return total;
	}

	/**
	 * Appends after the current last item; setDatas must have run first, as both lists start null.
	 */
	public void addDates(List<Item> datas) {
		int newCount = datas.size();
		int position = mDatas.size();
		for (int i = 0; i < newCount; i++) {
			mDatas.add(position + i, datas.get(i));
			// With a 1080-pixel screen and 2 columns the width passed is 540; integer division
			// drops the remainder, so 1081 also gives 540.
			mHeights.add(MousekeTools.getBitmapDisplaySizeFromItemAndWidth(
					SpotliveTabBarRootActivity.getScreenWidth()
							/ waterfallColumn, datas.get(i)).getHeight());
			// Notifies one insertion per item, at the index that item just took.
			this.notifyItemInserted(position + i);
		}

	}

	@Override
	protected int getContentItemCount() {
		return mDatas.size();
	}

	@Override
	protected int getFooterItemCount() {
		return 0;
	}

	@Override
	protected int getHeaderItemCount() {
		return 0;
	}

	// Places each item into the shorter of two columns and returns the taller column's height
	public int getTotalHeight() {
		int itemCount = mHeights.size();
		List<Integer> left = new ArrayList<Integer>();
		List<Integer> right = new ArrayList<Integer>();
		// For heights 100, 50, 80: 100 goes left (0 <= 0), 50 goes right (100 > 0), 80 goes right
		// (100 > 50), so the result is max(100, 130) = 130; ties go to the left list.
		for (int i = 0; i < itemCount; i++) {
			int leftTotal = getTotal(left);
			int rightTotal = getTotal(right);
			if (leftTotal <= rightTotal) {
				left.add(mHeights.get(i));
			} else {
				right.add(mHeights.get(i));
			}
		}
		int leftTotal = getTotal(left);
		int rightTotal = getTotal(right);
		return leftTotal > rightTotal ? leftTotal : rightTotal;
	}

	@Override
	protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final MyViewHolder myViewHolder = (MyViewHolder) holder;
		ViewGroup.LayoutParams lp = ((MyViewHolder) holder).imageView
				.getLayoutParams();
		// The image view takes its precomputed height before the image loads, so its size is fixed
		// whatever the bitmap turns out to be.
		lp.height = mHeights.get(position);
		final Item item = mDatas.get(position);
		myViewHolder.imageView.setLayoutParams(lp);

		myViewHolder.postImageState = MousekeTools.getImagePis(
				item.getItemSid(), "0", AppHelper.screenSizeKey, "railway");

		LoadImage.displayImage(
				MousekeTools.makeImageUrl(null, item.getTime(),
						myViewHolder.postImageState), myViewHolder.imageView);
		// Listeners are attached only if one was set before this bind; rows bound earlier keep
		// what they had.
		if (mOnItemClickLitener != null) {
			myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the position at click time instead of the bound one, so inserts and
					// removals since binding are reflected.
					int pos = myViewHolder.getLayoutPosition();
					mOnItemClickLitener.onItemClick(myViewHolder.itemView, pos);
				}
			});

			myViewHolder.itemView
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							// Consumes the long press; onItemLongClick is not called from here.
							return true;
						}
					});
		}
	}

	@Override
	protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int position) {

	}

	@Override
	protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {

	}

	@Override
	protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent,
			int viewType) {
		return new MyViewHolder(mInflater.inflate(
				ResourceIndex
						.getResourceId("R.layout.railway_waterfall_item"),
				parent, false));
	}

	@Override
	protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent,
			int viewType) {
		return null;
	}

	@Override
	protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent,
			int viewType) {
		return null;
	}

	/**
	 * mDatas and mHeights shrink together, so later heights still line up with their items.
	 */
	public void removeData(int position) {
		mDatas.remove(position);
		mHeights.remove(position);
		notifyItemRemoved(position);
	}

	public void setDatas(List<Item> datas) {
		// Clears the old list in place unless it is the one passed in, then keeps the caller's
		// list by reference, so later adds and removals change the caller's list too.
		if (mDatas != null && mDatas != datas) {
			mDatas.clear();
		}
		if (mHeights != null) {
			mHeights.clear();
		}

		mDatas = datas;
		// Every height is rebuilt from scratch for the new list.
		mHeights = new ArrayList<Integer>();
		for (int i = 0; i < mDatas.size(); i++) {
			mHeights.add(MousekeTools.getBitmapDisplaySizeFromItemAndWidth(
					SpotliveTabBarRootActivity.getScreenWidth()
							/ waterfallColumn, mDatas.get(i)).getHeight());
		}
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public void setWaterfallColumn(int waterfallColumn) {
		this.waterfallColumn = waterfallColumn;
	}
}
