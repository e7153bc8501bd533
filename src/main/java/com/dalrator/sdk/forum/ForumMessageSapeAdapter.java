/*
 * Builds one list row per forum message, showing the author's avatar, name and date, the message
 * text, an image grid, and like, comment, share and delete actions. getView inflates and
 * configures a row only when no recycled view is given, keeps the child views in a
 * DazibaoViewHolder stored as the view's tag, and rebinds the data and listeners on every call.
 * The message list, forum id, spacing, column count and text size come from
 * ForumMessageBaseAdapter. Comment and avatar clicks write static fields of ForumRatingModule or
 * PersonalSpaceModule before opening the next screen through MousekeTools.displayNextUi. A like
 * toggle updates the message in place and redraws the list through notifyNoUpdateImg.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.forum.ForumTools.DianZanListener;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.dazibao.DazibaoViewHolder;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.List;

public class ForumMessageSapeAdapter extends ForumMessageBaseAdapter {
	/**
	 * When false, getView skips setting the grid's picture adapter and loading the avatar; only
	 * notifyNoUpdateImg sets it to false, and it is set back to true as soon as
	 * notifyDataSetChanged returns.
	 */
	private boolean updateImg = true;

	@Override
	public void clear() {
		super.clear();
	}

	public ForumMessageSapeAdapter(Context context) {
		super(context);
		// The like, comment and share icons are square and one eleventh of the screen width, using
		// integer division; for example 1080 / 11 gives 98 pixels.
		int iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 11;
		iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the message, so callers that need the message
		// read messages directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		DazibaoViewHolder viewHolder = null;
		// A new row is inflated and configured once, and its holder is stored in the tag; a
		// recycled row skips all of this and only has its data and listeners replaced below.
		if (view == null) {
			viewHolder = new DazibaoViewHolder();
			view = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.forum_sape_item"), null);
			View blackView = view.findViewById(ResourceIndex.getResourceId("R.id.forum_sape_item_space"));
			blackView.setVisibility(View.VISIBLE);
			viewHolder.user_img = (SpotliveImageView) view.findViewById(ResourceIndex.getResourceId("R.id.forum_sape_user_img"));
			viewHolder.user_img.setLayoutParams(userIconP);
			viewHolder.delete_img = (ImageView) view.findViewById(ResourceIndex.getResourceId("R.id.forum_sape_delete_img"));

			viewHolder.userName_txt = (TextView_Login) view.findViewById(ResourceIndex.getResourceId("R.id.forum_sape_user_name"));
			viewHolder.userName_txt.setTextSize(textSize);
			viewHolder.userProvide_txt = (TextView_Login) view.findViewById(ResourceIndex.getResourceId("R.id.forum_sape_user_privode"));
			// The date label is two size units smaller than the user name.
			viewHolder.userProvide_txt.setTextSize(textSize - 2);
			viewHolder.title = (TextView_Login) view.findViewById(ResourceIndex.getResourceId("R.id.forum_sape_item_title"));
			viewHolder.description = (TextView_Login) view.findViewById(ResourceIndex.getResourceId("R.id.forum_sape_item_txt"));

			viewHolder.dalratorGridView = (DalratorGridView) view.findViewById(ResourceIndex.getResourceId("R.id.forum_sape_item_gridview"));
			viewHolder.dalratorGridView.setHorizontalSpacing(gridViewSpace);
			viewHolder.dalratorGridView.setVerticalSpacing(gridViewSpace);
			// Each row owns its own picture adapter, which is kept with the holder when the row is
			// recycled.
			viewHolder.forumPictureAdapter = new ForumPictureAdapter(context);

			viewHolder.userName_txt.setTextColor(ThemeColors.resolveThemeColor());
			viewHolder.title.setTextColor(ThemeColors.scarletRed);
			//pinglun
			viewHolder.pingjia_img = (ImageView) view.findViewById(ResourceIndex.getResourceId("R.id.dazibao_pingjia_img"));
			viewHolder.pingjia_txt = (TextView_Login) view.findViewById(ResourceIndex.getResourceId("R.id.dazibao_pingjia_txt"));
			// The comment and share labels are made clickable because listeners are attached to
			// them further down; the like label gets no listener.
			viewHolder.pingjia_txt.setEnabled(true);
			viewHolder.pingjia_txt.setClickable(true);
			//fenxiang
			viewHolder.share_img = (ImageView) view.findViewById(ResourceIndex.getResourceId("R.id.dazibao_share_img"));
			viewHolder.share_txt = (TextView_Login) view.findViewById(ResourceIndex.getResourceId("R.id.dazibao_share_txt"));
			viewHolder.share_txt.setEnabled(true);
			viewHolder.share_txt.setClickable(true);
			//dianzan
			viewHolder.dianzan_img = (ImageView) view.findViewById(ResourceIndex.getResourceId("R.id.dazibao_dianzan_img"));
			viewHolder.dianzan_txt = (TextView_Login) view.findViewById(ResourceIndex.getResourceId("R.id.dazibao_dianzan_txt"));
			//share icon:
			viewHolder.share_img.setLayoutParams(iconParams);
			//pinglun icon:
			viewHolder.pingjia_img.setLayoutParams(iconParams);
			//dianzan icon:
			viewHolder.dianzan_img.setLayoutParams(iconParams);
			viewHolder.dianzan_txt.setVisibility(View.VISIBLE);
			viewHolder.share_txt.setVisibility(View.VISIBLE);
			viewHolder.pingjia_txt.setVisibility(View.VISIBLE);
			view.setTag(viewHolder);
		} else {
			viewHolder = (DazibaoViewHolder) view.getTag();
		}
		final DazibaoViewHolder vh = viewHolder;
		final ForumMessage forumMessage = messages.get(position);
		int totalStars = forumMessage.getTotalStars();
		String daxxt = String.valueOf(totalStars);
		// Counts below 10 get a tab appended, so 7 becomes "7\t" while 12 stays "12".
		if (totalStars < 10) {
			daxxt += "\t";
		}
		viewHolder.dianzan_txt.setText(daxxt);
		int nbComments = forumMessage.getNbComments();
		viewHolder.pingjia_txt.setText("" + nbComments);
		int screenWh = SpotliveTabBarRootActivity.getScreenWidth();
		int halfScreenWidth = screenWh / 2;
		if (forumMessage != null) {
			List<MerchantsImage> images = forumMessage.getImages();
			viewHolder.dalratorGridView.setPadding(gridViewSpace, gridViewSpace, gridViewSpace, gridViewSpace);
			if (images == null || images.size() == 0) {
				viewHolder.dalratorGridView.setVisibility(View.GONE);
			} else {
				viewHolder.dalratorGridView.setVisibility(View.VISIBLE);
				viewHolder.forumPictureAdapter.setImages(images);
				int imageSize = images.size();
				// A single image is sized by MousekeTools from half the screen width, and the grid
				// is made three gaps wider than the image. For example, a returned width of 400
				// with gridViewSpace 10 gives a grid 430 wide; -2 is WRAP_CONTENT for the height.
				if (imageSize == 1) {
					BitmapDisplaySize bitmapDisplaySizeFromMerchantsImageAndHeight = MousekeTools.getBitmapDisplaySizeFromMerchantsImageAndHeight(
							halfScreenWidth, images.get(0));
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							bitmapDisplaySizeFromMerchantsImageAndHeight.getWidth() + gridViewSpace * 3, -2);
					viewHolder.dalratorGridView.setLayoutParams(lp);
					viewHolder.dalratorGridView.setColumnWidth(bitmapDisplaySizeFromMerchantsImageAndHeight.getWidth());
					viewHolder.forumPictureAdapter.setImageItemSize(bitmapDisplaySizeFromMerchantsImageAndHeight.getWidth(),
							bitmapDisplaySizeFromMerchantsImageAndHeight.getHeight());
				} else if (imageSize == 2) {
					// Square cells fill the screen across cloum columns after cloum + 1 gaps, and
					// the grid is made two cells plus three gaps wide. For example, a screen of
					// 1080, a gap of 10 and cloum 3 give (1080 - 40) / 3 = 346 and a grid width of
					// 722.
					int imageItemWidthAndHeight = (SpotliveTabBarRootActivity.getScreenWidth() - gridViewSpace * (cloum + 1)) / cloum;
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageItemWidthAndHeight * 2 + gridViewSpace * 3, LinearLayout.LayoutParams.WRAP_CONTENT);
					viewHolder.dalratorGridView.setLayoutParams(lp);
					viewHolder.dalratorGridView.setColumnWidth(imageItemWidthAndHeight);
					viewHolder.forumPictureAdapter.setImageItemSize(imageItemWidthAndHeight, imageItemWidthAndHeight);
				} else if (imageSize == 4) {
					int imageItemWidthAndHeight = (SpotliveTabBarRootActivity.getScreenWidth() - gridViewSpace * (cloum + 1)) / cloum;
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageItemWidthAndHeight * 2 + gridViewSpace * 3, LinearLayout.LayoutParams.WRAP_CONTENT);
					viewHolder.dalratorGridView.setLayoutParams(lp);
					viewHolder.dalratorGridView.setColumnWidth(imageItemWidthAndHeight);
					viewHolder.forumPictureAdapter.setImageItemSize(imageItemWidthAndHeight, imageItemWidthAndHeight);
				} else {
					// For 3 or more than 4 images the grid fills the parent width, and each cell
					// is one pixel narrower than in the two-image case, so the example above gives
					// 345.
					int imageItemWidthAndHeight = (SpotliveTabBarRootActivity.getScreenWidth() - gridViewSpace * (cloum + 1)) / cloum - 1;
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.CENTER;
					viewHolder.dalratorGridView.setLayoutParams(lp);
					viewHolder.dalratorGridView.setColumnWidth(imageItemWidthAndHeight);
					viewHolder.forumPictureAdapter.setImageItemSize(imageItemWidthAndHeight, imageItemWidthAndHeight);
				}

				// The picture adapter is set again only when images may be reloaded.
				if (updateImg) {
					viewHolder.dalratorGridView.setAdapter(viewHolder.forumPictureAdapter);
				}
			}
			String fullMessage = forumMessage.getMessage();
			viewHolder.title.setVisibility(View.GONE);
			// The title is always hidden in this adapter, and an empty message also hides the
			// description.
			if (fullMessage.equals(""))
				viewHolder.description.setVisibility(View.GONE);
			else {
				viewHolder.description.setVisibility(View.VISIBLE);
				viewHolder.description.setText(fullMessage);
			}
			String yyyy_mm_dd = MousekeTools.getDateFromTime(forumMessage.getCreated());
			viewHolder.userProvide_txt.setText(yyyy_mm_dd);

			UserInfo currentUser = forumMessage.getCurrentUser();
			// A message with no user hides the avatar, name and date together.
			if (currentUser != null) {
				viewHolder.user_img.setVisibility(View.VISIBLE);
				viewHolder.userName_txt.setVisibility(View.VISIBLE);
				viewHolder.userProvide_txt.setVisibility(View.VISIBLE);
				if (updateImg) {
					currentUser.showPersonImg(viewHolder.user_img, true, true);
				}
				viewHolder.userName_txt.setText(currentUser.getDisplayName());
			} else {
				viewHolder.user_img.setVisibility(View.GONE);
				viewHolder.userName_txt.setVisibility(View.GONE);
				viewHolder.userProvide_txt.setVisibility(View.GONE);
			}
		}

		// The listener is replaced on each bind, so a recycled row acts on the message now at this
		// position. It fills PersonalSpaceModule's static fields before opening screen 10112, and
		// only when the inherited userIconCanClick flag is set.
		viewHolder.user_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click handler in this method acts only when AvoidDoubleClick.clickAble()
				// returns true.
				if (AvoidDoubleClick.clickAble()) {
					if (userIconCanClick) {
						PersonalSpaceModule.forumId = forumId;
						PersonalSpaceModule.currentInfo = forumMessage.getCurrentUser();
						PersonalSpaceModule.relatedUsers = forumMessage.getUserInfos();
						MousekeTools.displayNextUi(null, null, 10112, "", null, SpotLiveEngine.userInfo, context);
					}
				}
			}
		});
		// The like icon is chosen from the message's isBeDianzan state each time the row is bound.
		if (messages.get(position).isBeDianzan()) {
			viewHolder.dianzan_img.setImageResource(ResourceIndex.getResourceId("R.drawable.dianzan_yes"));
		} else {
			viewHolder.dianzan_img.setImageResource(ResourceIndex.getResourceId("R.drawable.dianzan_no"));
		}
		viewHolder.dianzan_img.setOnClickListener(new OnClickListener() {// dianzan

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// ForumTools reports the result through onLocalModifyOk or
					// onLocalModifyCancel; both read messages.get(position) when the callback
					// runs, using the position captured at bind time.
					ForumTools.dianZanForMessage(context, messages.get(position), forumId, new DianZanListener() {
						@Override
						public void onLocalModifyOk() {
							// A like sets the filled icon and plays the animation, adds one star,
							// marks the message as starred, and redraws the list without asking
							// for images to be reloaded.
							vh.dianzan_img.setImageResource(ResourceIndex.getResourceId("R.drawable.dianzan_yes"));
							vh.dianzan_img.startAnimation(AnimationUtils.loadAnimation(context, ResourceIndex.getResourceId("R.anim.dianzan_anim")));
							int dStars = messages.get(position).getTotalStars();
							dStars += 1;
							messages.get(position).setTotalStars(dStars);
							messages.get(position).setiStarThis(true);
							notifyNoUpdateImg(false);
						}

						@Override
						public void onLocalModifyCancel() {
							vh.dianzan_img.setImageResource(ResourceIndex.getResourceId("R.drawable.dianzan_no"));
							vh.dianzan_img.startAnimation(AnimationUtils.loadAnimation(context, ResourceIndex.getResourceId("R.anim.dianzan_anim")));

							int dStars = messages.get(position).getTotalStars();
							dStars -= 1;
							// The star count cannot go negative: 0 becomes -1 and is clamped back
							// to 0.
							if (dStars < 0) {
								dStars = 0;
							}
							messages.get(position).setTotalStars(dStars);
							messages.get(position).setiStarThis(false);
							notifyNoUpdateImg(false);
						}
					});

				}
			}
		});

		// The comment icon and the comment label do the same thing: they store the message and
		// forum id in ForumRatingModule's static fields, then open screen 10097.
		vh.pingjia_img.setImageResource(ResourceIndex.getResourceId("R.drawable.rating_send"));
		vh.pingjia_img.setOnClickListener(new OnClickListener() {// pinglun

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					ForumRatingModule.forumMessage = messages.get(position);
					ForumRatingModule.currentForumId = forumId;
					MousekeTools.displayNextUi(null, null, 10097, "", null, SpotLiveEngine.userInfo, context);
				}
			}
		});
		vh.pingjia_txt.setOnClickListener(new OnClickListener() {// pinglun

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					ForumRatingModule.forumMessage = messages.get(position);
					ForumRatingModule.currentForumId = forumId;
					MousekeTools.displayNextUi(null, null, 10097, "", null, SpotLiveEngine.userInfo, context);
				}
			}
		});

		viewHolder.share_img.setImageResource(ResourceIndex.getResourceId("R.drawable.dazibao_share_before"));
		viewHolder.share_img.setOnClickListener(new OnClickListener() {// fenxiang

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// Both share views start the share activity with null for both extra
					// arguments, so the message is not passed.
					SpotLiveEngine.startShareActivity(context, null, null);
				}
			}
		});
		viewHolder.share_txt.setOnClickListener(new OnClickListener() {// fenxiang

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					SpotLiveEngine.startShareActivity(context, null, null);
				}
			}
		});
		viewHolder.share_txt.setText("分享");
		// The delete icon is shown only for messages that isMySelfForum accepts. Its listener is
		// attached on every row, but a row with the icon gone gives it nothing to click.
		if (isMySelfForum(forumMessage)) {
			viewHolder.delete_img.setVisibility(View.VISIBLE);
		} else {
			viewHolder.delete_img.setVisibility(View.GONE);
		}
		viewHolder.delete_img.setOnClickListener(new OnClickListener() {// delete

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					deleteMsg(forumMessage);
				}
			}
		});
		return view;
	}

	/**
	 * One LayoutParams instance is set on the share, comment and like icons of every row.
	 */
	private LinearLayout.LayoutParams iconParams;

	/**
	 * Sets the flag, triggers the redraw, then restores the flag to true so later binds load
	 * images again.
	 */
	private void notifyNoUpdateImg(boolean ifUpdateImg) {
		updateImg = ifUpdateImg;
		notifyDataSetChanged();
		updateImg = true;
	}
}
