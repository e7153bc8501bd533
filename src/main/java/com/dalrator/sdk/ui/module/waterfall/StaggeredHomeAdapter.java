/*
 * Binds product-style tiles for a staggered grid: an image with a precomputed height, an optional
 * title and subtitle, and an original and a discounted price. setDatas adopts the item list and
 * computes one height per item from layoutWidth divided by waterfallColumn, and addDates and
 * removeData keep that heights list in step with the items by index. Binding reads both lists at
 * the same position, hides each text view whose value is empty, and loads the image through an
 * address built from the item. Clicks reach the optional listener with the row's current position.
 */
package com.dalrator.sdk.ui.module.waterfall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class StaggeredHomeAdapter extends
		RecyclerView.Adapter<StaggeredHomeAdapter.MyViewHolder> {

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}

	class MyViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Base text size for the row; if defaultSpacing were 14 this is 12, giving title 11,
		 * subtitle 10, current price 12 and old price 10.
		 */
		int txtSize = AppHelper.defaultSpacing - 2;

		PostImageState postImageState;
		SpotliveImageView imageView;

		TextView title;
		TextView subtitle;
		TextView currentPrice;
		TextView oldPrice;
		RelativeLayout priceLayout;

		public MyViewHolder(View view) {
			super(view);
			imageView = (SpotliveImageView) view
					.findViewById(ResourceIndex.getResourceId("R.id.waterfall_image"));
			title = (TextView) view
					.findViewById(ResourceIndex.getResourceId("R.id.waterfall_title"));
			subtitle = (TextView) view
					.findViewById(ResourceIndex.getResourceId("R.id.waterfall_subtitle"));
			currentPrice = (TextView) view
					.findViewById(ResourceIndex.getResourceId("R.id.waterfall_price_discount"));
			oldPrice = (TextView) view
					.findViewById(ResourceIndex.getResourceId("R.id.waterfall_price_original"));
			priceLayout = (RelativeLayout) view
					.findViewById(ResourceIndex.getResourceId("R.id.waterfall_price_layout"));

			// setFlags replaces the paint's flags, so both flags are passed together to keep
			// anti-aliasing along with the strike-through.
			oldPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			title.setTextColor(ThemeColors.mediumGray);
			subtitle.setTextColor(ThemeColors.mediumGray);
			oldPrice.setTextColor(Color.GRAY);
			currentPrice.setTextColor(ThemeColors.scarletRed);

			title.setTextSize(txtSize - 1);
			subtitle.setTextSize(txtSize - 2);
			currentPrice.setTextSize(txtSize);
			oldPrice.setTextSize(txtSize - 2);
		}
	}

	private int waterfallColumn = 2;
	/**
	 * Read once at construction; setLayoutWidth replaces it for heights computed afterwards.
	 */
	private int layoutWidth = SpotliveTabBarRootActivity
			.getScreenWidth();

	private OnItemClickLitener mOnItemClickLitener;
	private LayoutInflater mInflater;
	private List<Item> mDatas;
	/**
	 * Parallel to mDatas: entry i is the image height for item i.
	 */
	private List<Integer> mHeights;

	public StaggeredHomeAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Needs setDatas first, as both lists start null; each new item gets its height and an
	 * insertion notice at the index it takes.
	 */
	public void addDates(List<Item> datas) {
		int newCount = datas.size();
		int position = mDatas.size();
		for (int i = 0; i < newCount; i++) {
			mDatas.add(position + i, datas.get(i));
			mHeights.add(MousekeTools.getBitmapDisplaySizeFromItemAndWidth(
					layoutWidth / waterfallColumn, datas.get(i)).getHeight());
			this.notifyItemInserted(position + i);
		}

	}

	@Override
	public int getItemCount() {
		// Requires setDatas to have run, since mDatas starts null.
		return mDatas.size();
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		ViewGroup.LayoutParams lp = holder.imageView
				.getLayoutParams();
		// The image view takes its precomputed height before the image loads, so the tile's size
		// is fixed in advance.
		lp.height = mHeights.get(position);
		final Item item = mDatas.get(position);
		holder.imageView.setLayoutParams(lp);
		String title = item.getTitle();
		// Whether the title shows is decided by MousekeTools.hideTitle for the item, not by
		// whether the title text is empty.
		if (!MousekeTools.hideTitle(item)) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(title);
		} else {
			holder.title.setVisibility(View.GONE);
		}

		String subtitle = item.getSubtitle();
		// An empty subtitle hides the view with GONE, so it takes no space.
		if (!subtitle.equals("")) {
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.subtitle.setText(subtitle);
		} else {
			holder.subtitle.setVisibility(View.GONE);
		}

		// option5 holds the original price
		String originalPrice = item.getOption5();
		// option6 holds the discount price
		String discountPrice = item.getOption6();

		// Each price shows only when its string is non-empty, prefixed with ShoppingPeople.RMB; an
		// original of "99" with an empty discount shows only the struck-through old price.
		if (originalPrice.equals("")) {
			holder.oldPrice.setVisibility(View.GONE);
		} else {
			holder.oldPrice.setVisibility(View.VISIBLE);
			holder.oldPrice.setText(ShoppingPeople.RMB + originalPrice);
		}
		if (discountPrice.equals("")) {
			holder.currentPrice.setVisibility(View.GONE);
		} else {
			holder.currentPrice.setVisibility(View.VISIBLE);
			holder.currentPrice.setText(ShoppingPeople.RMB + discountPrice);
		}

		// The whole price row is hidden only when both prices are empty.
		if (originalPrice.equals("") && discountPrice.equals("")) {
			holder.priceLayout.setVisibility(View.GONE);
		} else {
			holder.priceLayout.setVisibility(View.VISIBLE);
		}

		// The source label passed to getImagePis depends on the CurrentApp check.
		String sourceType = "";
		if (CurrentApp.currentAppIsBihuashijie()) {
			sourceType = "explorer";
		} else {
			sourceType = "slide";
		}

		holder.postImageState = MousekeTools.getImagePis(item.getItemSid(),
				"0", AppHelper.screenSizeKey, sourceType);

		LoadImage.displayImage(
				MousekeTools.makeImageUrl(null, item.getTime(),
						holder.postImageState), holder.imageView);
		// Listeners are attached only when one was set before this bind.
		if (mOnItemClickLitener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses the position at click time, so rows shifted by inserts or removals
					// report their current index.
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemClick(holder.itemView, pos);
				}
			});

			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Consumes the long press; onItemLongClick is not called from here.
					return true;
				}
			});

		}

	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(
				mInflater.inflate(
						ResourceIndex.getResourceId("R.layout.waterfall_item"),
						parent, false));
	}

	/**
	 * mDatas and mHeights shrink together, so later heights still line up with their items.
	 */
	public void removeData(int position) {
		mDatas.remove(position);
		mHeights.remove(position);
		notifyItemRemoved(position);
	}

	/**
	 * Keeps the caller's list by reference, and clears the previous one in place unless it is the
	 * list passed in.
	 */
	public void setDatas(List<Item> datas) {
		if (mDatas != null && mDatas != datas) {
			mDatas.clear();
		}
		if (mHeights != null) {
			mHeights.clear();
		}

		mDatas = datas;
		mHeights = new ArrayList<Integer>();
		// Heights are recomputed for every item of the new list from the current width and column
		// count.
		for (int i = 0; i < mDatas.size(); i++) {
			mHeights.add(MousekeTools.getBitmapDisplaySizeFromItemAndWidth(
					layoutWidth / waterfallColumn, mDatas.get(i)).getHeight());
		}
	}

	/**
	 * Affects only heights computed by later setDatas or addDates calls.
	 */
	public void setLayoutWidth(int layoutWidth) {
		this.layoutWidth = layoutWidth;
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	/**
	 * Affects only heights computed by later setDatas or addDates calls; the grid's span count is
	 * set separately by its layout manager.
	 */
	public void setWaterfallColumn(int waterfallColumn) {
		this.waterfallColumn = waterfallColumn;
	}

}
