/*
 * Binds each ForumMessage in the inherited messages list to a row inflated from the
 * forum_normal_list layout, caching the row's child views in a DazibaoViewHolder kept as the row's
 * tag. getView fills in the counts, title, text, author and a picture grid sized by how many
 * images the message has. It then attaches click handlers for the avatar, dianzan, pingjia, share
 * and delete views. Dianzan clicks go through ForumTools.dianZanForMessage, whose callbacks change
 * the message's star count and flag in place and then call notifyDataSetChanged so the visible
 * rows are rebound.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.dazibao.DazibaoViewHolder;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.List;

public class ForumMessageXingNormalAdapter extends ForumMessageBaseAdapter {

	public ForumMessageXingNormalAdapter(Context context) {
		super(context);
	}

	public void clear() {
		super.clear();
	}

	/**
	 * The count comes straight from the messages list held by the base class, so whatever that
	 * list holds when the list view asks is what gets drawn.
	 */
	public int getCount() {
		return messages.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Called from the dianzan callbacks to rebind every visible row after a message's star count
	 * has been changed in place.
	 */
	private void notifyCustom() {
		notifyDataSetChanged();
	}

	/**
	 * Returning false for every position means the list never treats a row as selectable, so taps
	 * are handled only by the listeners that getView sets on child views.
	 */
	public boolean isEnabled(int position) {
		return false;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final DazibaoViewHolder holder;
		// Only a newly inflated row looks up its child views and sets up its bottom bar; a
		// recycled row takes the holder from its tag, so anything set in this branch stays with
		// the row for every message it later shows.
		if (convertView == null) {
			holder = new DazibaoViewHolder();
			convertView = View.inflate(
					context,
					ResourceIndex
							.getResourceId("R.layout.forum_normal_list"), null);
			final View space = convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.forum_normal_item_space"));
			space.setVisibility(View.VISIBLE);
			holder.user_img = (SpotliveImageView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.forum_normal_user_img"));
			holder.delete_img = (ImageView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.forum_normal_delete_img"));
			holder.userName_txt = (TextView_Login) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.forum_normal_user_name"));
			holder.userProvide_txt = (TextView_Login) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.forum_normal_user_privode"));
			holder.title = (TextView_Login) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.forum_normal_item_title"));
			holder.description = (TextView_Login) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.forum_normal_item_txt"));
			holder.dalratorGridView = (DalratorGridView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.forum_normal_item_gridview"));
			holder.dalratorGridView.setHorizontalSpacing(gridViewSpace);
			holder.dalratorGridView.setVerticalSpacing(gridViewSpace);
			// Both bottom bars are in the same inflated row; one is shown and the other hidden,
			// and the holder takes its pingjia and dianzan views from the visible bar so the
			// binding code below works the same in both branches. The share views come from the
			// dazibao ids in both branches.
			if (CurrentApp.cAisKayidai()) {
				convertView.findViewById(
						ResourceIndex.getResourceId("R.id.kayidai_forum_btm_layout"))
						.setVisibility(View.VISIBLE);
				convertView.findViewById(
						ResourceIndex.getResourceId("R.id.dazibao_bottom_layout"))
						.setVisibility(View.GONE);
				holder.pingjia_img = (ImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.kayidai_forum_btm_pingjia_img"));
				holder.pingjia_txt = (TextView_Login) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.kayidai_forum_btm_pingjia_txt"));
				holder.pingjia_txt.setEnabled(true);
				holder.pingjia_txt.setClickable(true);

				holder.dianzan_img = (ImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.kayidai_forum_btm_dianzan_img"));
				holder.dianzan_txt = (TextView_Login) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.kayidai_forum_btm_dianzan_txt"));
				holder.share_img = (ImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.dazibao_share_img"));
				holder.share_txt = (TextView_Login) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.dazibao_share_txt"));
				holder.share_txt.setEnabled(true);
				holder.share_txt.setClickable(true);
				holder.pingjia_txt.setVisibility(View.VISIBLE);
				holder.dianzan_txt.setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(
						ResourceIndex.getResourceId("R.id.kayidai_forum_btm_layout"))
						.setVisibility(View.GONE);
				convertView.findViewById(
						ResourceIndex.getResourceId("R.id.dazibao_bottom_layout"))
						.setVisibility(View.VISIBLE);
				holder.pingjia_img = (ImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.dazibao_pingjia_img"));
				holder.pingjia_txt = (TextView_Login) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.dazibao_pingjia_txt"));
				holder.pingjia_txt.setEnabled(true);
				holder.pingjia_txt.setClickable(true);
				holder.share_img = (ImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.dazibao_share_img"));
				holder.share_txt = (TextView_Login) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.dazibao_share_txt"));
				holder.share_txt.setEnabled(true);
				holder.share_txt.setClickable(true);
				holder.dianzan_img = (ImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.dazibao_dianzan_img"));
				holder.dianzan_txt = (TextView_Login) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.dazibao_dianzan_txt"));
				holder.dianzan_txt.setVisibility(View.VISIBLE);
				holder.share_txt.setVisibility(View.VISIBLE);
				holder.pingjia_txt.setVisibility(View.VISIBLE);
			}
			// Storing the holder is what lets the recycled-row branch below skip every
			// findViewById lookup.
			convertView.setTag(holder);
		} else {
			holder = (DazibaoViewHolder) convertView.getTag();
		}
		// Binding from here on runs for new and recycled rows alike, which is why every
		// message-dependent view is set both ways rather than only when a condition holds.
		final ForumMessage forumMessage = messages.get(position);
		int dianzan_num = forumMessage.getTotalStars();
		String dianzan = "" + dianzan_num;
		// A zero count shows a fixed label in place of the digit: 0 stars gives the label, 3 stars
		// gives "3". Comments are handled the same way just below.
		if (dianzan_num == 0) {
			dianzan = "赞";
		}
		holder.dianzan_txt.setText(dianzan);
		int rate_num = forumMessage.getNbComments();
		String rate = "" + rate_num;
		if (rate_num == 0) {
			rate = "评论";
		}
		holder.pingjia_txt.setText(rate);
		// Half the screen width, used only as the size input for the single-image case.
		final int mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth() / 2;
		final List<MerchantsImage> merchantsImages = forumMessage.getImages();
		holder.dalratorGridView.setPadding(gridViewSpace, gridViewSpace,
				gridViewSpace, gridViewSpace);
		// A null or empty image list hides the grid; otherwise a new ForumPictureAdapter is built
		// on every bind, so a recycled row never keeps the previous message's pictures.
		if (merchantsImages == null || merchantsImages.size() == 0) {
			holder.dalratorGridView.setVisibility(View.GONE);
		} else {
			holder.dalratorGridView.setVisibility(View.VISIBLE);
			ForumPictureAdapter picAdapter = new ForumPictureAdapter(context);
			picAdapter.setImages(merchantsImages);
			int size = merchantsImages.size();
			// A single image is sized by MousekeTools from the half-screen width and the image
			// itself. The grid is then made three spacings wider than the image: an image 300 wide
			// with a spacing of 10 gives a grid 330 wide.
			if (size == 1) {
				BitmapDisplaySize size1 = MousekeTools
						.getBitmapDisplaySizeFromMerchantsImageAndHeight(
								mScreenWidth, merchantsImages.get(0));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						size1.getWidth() + gridViewSpace * 3,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.dalratorGridView.setLayoutParams(lp);
				holder.dalratorGridView.setColumnWidth(size1.getWidth());
				picAdapter.setImageItemSize(size1.getWidth(), size1.getHeight());
			} else if (size == 2) {
				// Cell width splits the screen into cloum columns with cloum + 1 gaps. If the
				// screen were 1080 wide, cloum were 3 and the spacing 10, the result would be
				// (1080 - 40) / 3 = 346 after integer division, and the grid would be 346 * 2 + 30
				// = 722 wide.
				final int widthCenter = (SpotliveTabBarRootActivity
						.getScreenWidth() - (cloum + 1) * gridViewSpace)
						/ cloum;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						widthCenter * 2 + gridViewSpace * 3,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.dalratorGridView.setLayoutParams(lp);
				holder.dalratorGridView.setColumnWidth(widthCenter);
				picAdapter.setImageItemSize(widthCenter, widthCenter);
			}
			else if (size == 4) {
				// Four images use exactly the same sizing as two, so the grid is again only two
				// cells plus three spacings wide.
				final int widthCenter = (SpotliveTabBarRootActivity
						.getScreenWidth() - (cloum + 1) * gridViewSpace)
						/ cloum;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						widthCenter * 2 + gridViewSpace * 3,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.dalratorGridView.setLayoutParams(lp);
				holder.dalratorGridView.setColumnWidth(widthCenter);
				picAdapter.setImageItemSize(widthCenter, widthCenter);
			}
			else {
				// Every other count (three, or five and up) uses the same cell width minus one
				// pixel, 345 in the example above, and lets the grid span the parent width,
				// centred.
				final int widthCenter = (SpotliveTabBarRootActivity
						.getScreenWidth() - (cloum + 1) * gridViewSpace)
						/ cloum - 1;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER;
				holder.dalratorGridView.setLayoutParams(lp);
				holder.dalratorGridView.setColumnWidth(widthCenter);
				picAdapter.setImageItemSize(widthCenter, widthCenter);
			}
			holder.dalratorGridView.setAdapter(picAdapter);
		}

		String title = forumMessage.getTitle();
		// TextUtils.isEmpty is true for both null and "", so either one hides the title view
		// rather than showing a blank line.
		if (TextUtils.isEmpty(title)) {
			holder.title.setVisibility(View.GONE);
		} else {
			holder.title.setText(title);
			holder.title.setVisibility(View.VISIBLE);
		}

		String description = forumMessage.getMessage();
		if (TextUtils.isEmpty(description)) {
			holder.description.setVisibility(View.GONE);
		} else {
			holder.description.setVisibility(View.VISIBLE);
			holder.description.setText(description);
		}

		// The creation time is turned into display text by MousekeTools and set before the user
		// check, so it is shown only when the user row is visible.
		String textProvided = MousekeTools.getDateFromTime(forumMessage
				.getCreated());
		holder.userProvide_txt.setText(textProvided);
		UserInfo userInfo = forumMessage.getCurrentUser();
		// Without a user, the avatar, name and date are all hidden together.
		if (userInfo != null) {
			holder.user_img.setVisibility(View.VISIBLE);
			holder.userName_txt.setVisibility(View.VISIBLE);
			holder.userProvide_txt.setVisibility(View.VISIBLE);
			UserInfo.showPersonImg(userInfo, holder.user_img);
			holder.userName_txt.setText(userInfo.getDisplayName());
		} else {
			holder.user_img.setVisibility(View.GONE);
			holder.userName_txt.setVisibility(View.GONE);
			holder.userProvide_txt.setVisibility(View.GONE);
		}
		// The listener is replaced on every bind and captures this bind's forumMessage. The static
		// PersonalSpaceModule fields must be set before displayNextUi, because the next screen is
		// given no other way to receive the forum id and users.
		holder.user_img.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The click does nothing if it comes too soon after another click or if
				// userIconCanClick is false.
				if (!AvoidDoubleClick.clickAble() || !userIconCanClick)
					return;
				PersonalSpaceModule.forumId = forumId;
				PersonalSpaceModule.currentInfo = forumMessage.getCurrentUser();
				PersonalSpaceModule.relatedUsers = forumMessage.getUserInfos();
				MousekeTools.displayNextUi(null, null,
						10112, "", null,
						SpotLiveEngine.userInfo, context);
			}
		});

		// The icon is set in both directions because a recycled row may still show the previous
		// message's state.
		if (messages.get(position).isBeDianzan()) {
			holder.dianzan_img
					.setImageResource(ResourceIndex
							.getResourceId("R.drawable.dianzan_yes"));
		} else {
			holder.dianzan_img
					.setImageResource(ResourceIndex
							.getResourceId("R.drawable.dianzan_no"));
		}
		// This handler looks up messages.get(position) when it is clicked rather than using the
		// captured forumMessage, so it acts on whatever message is at that position at click time.
		holder.dianzan_img.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					ForumTools.dianZanForMessage(context,
							messages.get(position), forumId,
							new ForumTools.DianZanListener() {

								@Override
								public void onLocalModifyOk() {
									holder.dianzan_img
											.setImageResource(ResourceIndex
													.getResourceId("R.drawable.dianzan_yes"));
									holder.dianzan_img
											.startAnimation(AnimationUtils
													.loadAnimation(
															context,
															ResourceIndex
																	.getResourceId("R.anim.dianzan_anim")));
									// Adds one star locally and marks the message, for example 4
									// becomes 5, then rebinds so the count text matches.
									int mustDoLocalInt = messages.get(position)
											.getTotalStars() + 1;
									messages.get(position).setTotalStars(
											mustDoLocalInt);
									messages.get(position).setiStarThis(true);
									notifyCustom();
								}

								@Override
								public void onLocalModifyCancel() {
									holder.dianzan_img
											.setImageResource(ResourceIndex
													.getResourceId("R.drawable.dianzan_no"));
									holder.dianzan_img
											.startAnimation(AnimationUtils
													.loadAnimation(
															context,
															ResourceIndex
																	.getResourceId("R.anim.dianzan_anim")));
									// Removes one star but clamps at zero, so a count of 0 goes to
									// -1 and then back to 0 rather than showing a negative number.
									int mustDoLocalInt = messages.get(position)
											.getTotalStars() - 1;
									if (mustDoLocalInt < 0) {
										mustDoLocalInt = 0;
									}
									messages.get(position).setTotalStars(
											mustDoLocalInt);
									messages.get(position).setiStarThis(false);
									notifyCustom();
								}
							});
				}
			}
		});
		// The pingjia icon and text both lead to the inherited rateForum with the message at this
		// position and forumId.
		holder.pingjia_img.setImageResource(ResourceIndex
				.getResourceId("R.drawable.rating_send"));
		holder.pingjia_img.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					rateForum(messages.get(position), forumId);
				}
			}
		});
		holder.pingjia_txt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					rateForum(messages.get(position), forumId);
				}
			}
		});
		holder.share_img.setImageResource(ResourceIndex
				.getResourceId("R.drawable.dazibao_share_before"));
		// The share icon and share text both call share on the message captured at bind time.
		holder.share_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					forumMessage.share(context);
				}
			}
		});
		holder.share_txt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					forumMessage.share(context);
				}
			}
		});
		holder.share_txt.setText("分享");

		// The delete icon is shown only for the user's own messages. The listener is attached in
		// every case, but a GONE view receives no clicks.
		if (isMySelfForum(forumMessage)) {
			holder.delete_img.setVisibility(View.VISIBLE);
		} else {
			holder.delete_img.setVisibility(View.GONE);
		}
		holder.delete_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					deleteMsg(forumMessage);
				}
			}
		});
		return convertView;
	}
}
