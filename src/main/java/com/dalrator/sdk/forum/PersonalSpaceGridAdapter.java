/*
 * Grid adapter over the message list of ForumMessageBaseAdapter that shows three thumbnails per
 * row: row n shows the first image of messages 3n, 3n+1 and 3n+2. A cell hides itself when its
 * message has no first image or its index runs past the list. Tapping a cell opens that message's
 * images through MousekeTools.showBigPicture, starting at the first.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class PersonalSpaceGridAdapter extends ForumMessageBaseAdapter {

	/**
	 * The margin is one two-hundredth of the screen width. Three cells with a margin on each side
	 * use six margins, and the rest is split in three. Example: a 1080 wide screen gives pad 5 and
	 * imgSize (1080 - 30) / 3 = 350.
	 */
	private int pad = SpotliveTabBarRootActivity.getScreenWidth() / 200;
	private int imgSize = (SpotliveTabBarRootActivity.getScreenWidth() - 6 * pad) / 3;
	/**
	 * One LayoutParams instance is shared by every image in every row, and its margins are set
	 * once in the constructor.
	 */
	private LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
			imgSize, imgSize);

	public PersonalSpaceGridAdapter(Context c) {
		super(c);
		iconParams.setMargins(pad, pad, pad, pad);
	}

	/**
	 * Rows needed for the messages, rounded up: 7 messages give 2 full rows plus 1 partial row, so
	 * 3.
	 */
	@Override
	public int getCount() {
		int size = messages.size();
		int count = size / 3;
		if (size % 3 > 0) {
			count++;
		}
		AyLog.d("PersonalSpaceGrid", "count = " + count);
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index itself, not a message.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View cView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (cView == null) {
			viewHolder = new ViewHolder();

			cView = View
					.inflate(
							context,
							ResourceIndex
									.getResourceId("R.layout.personal_space_grid_item"),
							null);
			viewHolder.img1 = (SpotliveImageView) cView
					.findViewById(ResourceIndex
							.getResourceId("R.id.personal_space_grid_item_1"));
			viewHolder.img2 = (SpotliveImageView) cView
					.findViewById(ResourceIndex
							.getResourceId("R.id.personal_space_grid_item_2"));
			viewHolder.img3 = (SpotliveImageView) cView
					.findViewById(ResourceIndex
							.getResourceId("R.id.personal_space_grid_item_3"));

			viewHolder.img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.img2.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.img3.setScaleType(ImageView.ScaleType.CENTER_CROP);

			viewHolder.img1.setLayoutParams(iconParams);
			viewHolder.img2.setLayoutParams(iconParams);
			viewHolder.img3.setLayoutParams(iconParams);

			cView.setBackgroundColor(ThemeColors.white);

			cView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) cView.getTag();
		}

		// Each row shows the first images of three consecutive messages
		int pit = position * 3;
		// Cells past the end of messages on the last row throw from get, and the catch hides them.
		// Example: with 7 messages, row 2 starts at 6, so cells 7 and 8 are hidden.
		try {
			// Copied into a final local so the click listener keeps this cell's index, since pit
			// changes afterwards.
			final int startPosition = pit;
			MerchantsImage firstImg = messages.get(pit).getFirstImg();
			if (firstImg != null) {
				MerchantsImage.showPimgthumb(firstImg, viewHolder.img1);
				// Visibility is set both ways because rows are recycled, and a view hidden for an
				// earlier row must be shown again.
				viewHolder.img1.setVisibility(View.VISIBLE);
				viewHolder.img1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MousekeTools.showBigPicture(context,
								messages.get(startPosition).getImages(), 0);
					}
				});
			} else {
				viewHolder.img1.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			viewHolder.img1.setVisibility(View.GONE);
		}

		pit++;
		try {
			final int startPosition = pit;
			MerchantsImage firstImg = messages.get(pit).getFirstImg();
			if (firstImg != null) {
				MerchantsImage.showPimgthumb(firstImg, viewHolder.img2);
				viewHolder.img2.setVisibility(View.VISIBLE);
				viewHolder.img2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MousekeTools.showBigPicture(context,
								messages.get(startPosition).getImages(), 0);
					}
				});
			} else {
				viewHolder.img2.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			viewHolder.img2.setVisibility(View.GONE);
		}

		pit++;
		try {
			final int startPosition = pit;
			MerchantsImage firstImg = messages.get(pit).getFirstImg();
			if (firstImg != null) {
				MerchantsImage.showPimgthumb(firstImg, viewHolder.img3);
				viewHolder.img3.setVisibility(View.VISIBLE);
				viewHolder.img3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MousekeTools.showBigPicture(context,
								messages.get(startPosition).getImages(), 0);
					}
				});
			} else {
				viewHolder.img3.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			viewHolder.img3.setVisibility(View.GONE);
		}
		return cView;
	}

	/**
	 * Holds a row's three image views and is stored as the row view's tag, so recycled rows skip
	 * the view lookups.
	 */
	class ViewHolder {
		SpotliveImageView img1;
		SpotliveImageView img2;
		SpotliveImageView img3;
		PostImageState pis1;
		PostImageState pis2;
		PostImageState pis3;
	}

}
