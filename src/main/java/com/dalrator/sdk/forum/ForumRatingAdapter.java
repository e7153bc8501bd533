/*
 * Lists forum rating messages. Each row shows the poster's avatar and name, the message text and,
 * when there are attachments, a five-column grid of pictures. Sizes are derived once in the
 * constructor from the screen width and reused for every row. Each row's holder owns its own
 * ForumPictureAdapter, so a recycled row rebinds its grid to the new message's images. The list is
 * replaced with setMessages and redrawn with notifyDatas.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.dazibao.DazibaoViewHolder;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.List;

public class ForumRatingAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts as an empty list, so getCount returns zero until setMessages supplies data.
	 */
	List<ForumMessage> messages;
	private BitmapDisplaySize displaySize;
	private int width;
	private int gridViewSpace;
	private int userImgSize;
	private int titleSize;

	public ForumRatingAdapter(Context context) {
		this.context = context;
		messages = new ArrayList<ForumMessage>();
		displaySize = new BitmapDisplaySize();
		width = SpotliveTabBarRootActivity.dm.widthPixels;
		// A 16:9 height from the screen width, e.g. 1080 * 9 / 16 = 607 after integer division;
		// displaySize stores it with the width.
		int height = SpotliveTabBarRootActivity.dm.widthPixels * 9 / 16;
		displaySize.setWidth(width);
		displaySize.setHeight(height);
		// On a 1080-pixel screen this gives 18-pixel grid spacing, a 135-pixel avatar and half
		// spacing (9) between grid rows.
		gridViewSpace = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		userImgSize = SpotliveTabBarRootActivity.getScreenWidth() / 8;
		titleSize = AppHelper.defaultSpacing - 3;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup group) {
		DazibaoViewHolder viewHolder;
		ForumMessage forumMsg = messages.get(position);
		if (null == convertView) {
			convertView = View.inflate(context,
					ResourceIndex.getResourceId("R.layout.forum_rate_item"), null);
			viewHolder = new DazibaoViewHolder();
			viewHolder.user_img = (SpotliveImageView) convertView
					.findViewById(ResourceIndex.getResourceId("R.id.forum_rate_item_user_img"));
			// The avatar is forced square at one eighth of the screen width.
			viewHolder.user_img.setLayoutParams(new LinearLayout.LayoutParams(userImgSize,
					userImgSize));
			viewHolder.user_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.user_img.setBgTransparent(true);
			viewHolder.userName_txt = (TextView_Login) convertView
					.findViewById(ResourceIndex.getResourceId("R.id.forum_rate_item_user_name"));
			viewHolder.userName_txt.setTextSize(titleSize);
			viewHolder.description = (TextView_Login) convertView
					.findViewById(ResourceIndex.getResourceId("R.id.forum_rate_item_desc"));
			viewHolder.dalratorGridView = (DalratorGridView) convertView
					.findViewById(ResourceIndex.getResourceId("R.id.forum_rate_item_gridview"));
			viewHolder.dalratorGridView.setHorizontalSpacing(gridViewSpace);
			viewHolder.dalratorGridView.setVerticalSpacing(gridViewSpace / 2);
			viewHolder.forumPictureAdapter = new ForumPictureAdapter(context);
			viewHolder.forumPictureAdapter.setGridViewSpaceAndCloum(
					gridViewSpace, 5);
			viewHolder.userName_txt.setTextColor(ThemeColors.textColor);
			convertView.setBackgroundColor(ThemeColors.backgroundColor);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DazibaoViewHolder) convertView.getTag();
		}

		final List<MerchantsImage> forumPictures = forumMsg.getImages();
		// Visibility is set in both branches because a recycled row keeps whatever state the
		// previous message left on it.
		if (forumPictures == null || forumPictures.size() == 0) {
			viewHolder.dalratorGridView.setVisibility(View.GONE);
		} else {
			viewHolder.dalratorGridView.setVisibility(View.VISIBLE);
			// Setting the adapter again after swapping its images makes the grid rebuild its cells
			// for this message.
			viewHolder.forumPictureAdapter.setImages(forumPictures);
			viewHolder.dalratorGridView.setAdapter(viewHolder.forumPictureAdapter);
		}
		String desc = forumMsg.getMessage();
		// An empty message hides the description line.
		if (desc.equals("")) {
			viewHolder.description.setVisibility(View.GONE);
		} else {
			viewHolder.description.setVisibility(View.VISIBLE);
			viewHolder.description.setText(desc);
		}
		UserInfo currentUser = forumMsg.getCurrentUser();
		// With no user, the avatar and name are hidden rather than left showing the previous row's
		// poster.
		if (null != currentUser) {
			viewHolder.user_img.setVisibility(View.VISIBLE);
			viewHolder.userName_txt.setVisibility(View.VISIBLE);
			currentUser.showPersonImg(viewHolder.user_img, true, true);
			viewHolder.userName_txt.setText(currentUser.getDisplayName());
		} else {
			viewHolder.user_img.setVisibility(View.GONE);
			viewHolder.userName_txt.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Call after setMessages so that the list redraws with the new data.
	 */
	public void notifyDatas() {
		notifyDataSetChanged();
	}

	public void setMessages(List<ForumMessage> messages) {
		this.messages = messages;
	}

	static class ViewHolder {
		TextView name;
		TextView time;
		TextView title;
	}
}
