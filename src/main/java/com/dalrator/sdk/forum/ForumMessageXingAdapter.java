/*
 * Adapts a list of forum messages into vote-style cards: each row shows the author's avatar, name
 * and date, an optional title and text, an image grid sized by how many images the message has, a
 * vote count, a comment count and a vote button. setMessages replaces the list and reorders it
 * with ForumMessage.insertSort before rows are drawn. getView inflates a row once, keeps its child
 * views in a holder stored as the row's tag, and rebinds them on each call. Taps on vote, comments
 * and delete go to ForumTools, ForumRatingModule with MousekeTools, and deleteMsg. After a local
 * vote change the message is updated and the list is redrawn with image loading switched off
 * through updateImg.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.TextView;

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
import com.dalrator.sdk.ui.module.dazibao.DazibaoPicturesAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.List;

public class ForumMessageXingAdapter extends ForumMessageBaseAdapter {
    public ForumMessageXingAdapter(Context c) {
        super(c);
    }

    /**
     * Calls ForumMessage.insertSort with true and ignores any return value, so setMessages depends
     * on the list passed in being the one that ends up ordered.
     */
    private void sortDesc(List<ForumMessage> tempMessages) {
        ForumMessage.insertSort(tempMessages, true);
    }

    /**
     * Holds the child views of one inflated row so a reused row can be rebound without new
     * findViewById lookups; only forumPictureAdapter is created and filled in this adapter.
     */
    static class DazibaoViewHolder {
        public SpotliveImageView user_img;// 用户图片
        public TextView_Login userName_txt;// 用户名称
        public TextView_Login userProvide_txt;
        public TextView_Login title;
        public TextView_Login description;
        public RatingBar ratingBar;
        public TextView count;
        public TextView rate;
        public TextView dianzan;
        public DalratorGridView dalratorGridView;
        public ImageView delete_img;
        public ForumPictureAdapter forumPictureAdapter;
        public DazibaoPicturesAdapter dazibaoPicturesAdapter;
    }

    @Override
    public int getCount() {
        // Reads the size straight from messages, so setMessages must have been called before the
        // list asks for rows.
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the message; code that needs the message has to index
        // messages itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * While false, getView still rebinds text and grid sizes but skips setAdapter on the image
     * grid and the avatar reload; it is true by default.
     */
    private boolean updateImg = true;

    // Refreshes the list once without reloading images
    private void notifyNoUpdateImg(boolean update) {
        updateImg = update;
        notifyDataSetChanged();
        updateImg = true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final DazibaoViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new DazibaoViewHolder();
            // Layout and view ids are resolved by name through ResourceIndex, and the row is
            // inflated with no parent, so the LayoutParams set below replace any from the XML.
            LinearLayout dazibaoItemView = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.xing_forum_list_item"), null);
            View item_space = dazibaoItemView.findViewById(ResourceIndex.getResourceId("R.id.xing_forum_list_item_space"));
            item_space.setVisibility(View.VISIBLE);
            viewHolder.user_img = (SpotliveImageView) dazibaoItemView.findViewById(ResourceIndex.getResourceId("R.id.xing_forum_list_user_img"));
            // userIconP, textSize, gridViewSpace and cloum are not set in this class; they are
            // read as the base adapter holds them.
            viewHolder.user_img.setLayoutParams(userIconP);
            viewHolder.delete_img = (ImageView) dazibaoItemView.findViewById(ResourceIndex.getResourceId("R.id.xing_forum_list_delete_img"));
            viewHolder.userName_txt = (TextView_Login) dazibaoItemView.findViewById(ResourceIndex.getResourceId("R.id.xing_forum_list_user_name"));
            viewHolder.userName_txt.setTextSize(textSize);
            viewHolder.userProvide_txt = (TextView_Login) dazibaoItemView.findViewById(ResourceIndex.getResourceId("R.id.xing_forum_list_user_privode"));
            viewHolder.userProvide_txt.setTextSize(textSize - 2);
            viewHolder.title = (TextView_Login) dazibaoItemView.findViewById(ResourceIndex.getResourceId("R.id.xing_forum_list_item_title"));
            viewHolder.description = (TextView_Login) dazibaoItemView.findViewById(ResourceIndex.getResourceId("R.id.xing_forum_list_item_txt"));
            viewHolder.dalratorGridView = (DalratorGridView) dazibaoItemView.findViewById(ResourceIndex.getResourceId("R.id.xing_forum_list_item_gridview"));
            viewHolder.count = (TextView) dazibaoItemView.findViewById(ResourceIndex.getResourceId("R.id.xing_forum_list_item_count"));
            viewHolder.dianzan = (TextView) dazibaoItemView.findViewById(ResourceIndex.getResourceId("R.id.xing_forum_list_item_zan"));
            viewHolder.rate = (TextView) dazibaoItemView.findViewById(ResourceIndex.getResourceId("R.id.xing_forum_list_item_rate"));
            viewHolder.count.setTextSize(textSize - 2);
            viewHolder.dianzan.setTextSize(textSize - 2);
            viewHolder.rate.setTextSize(textSize - 2);

            viewHolder.userProvide_txt.setTextColor(ThemeColors.slateGray);
            viewHolder.count.setTextColor(ThemeColors.slateGray);
            viewHolder.dianzan.setTextColor(ThemeColors.scarletRed);
            viewHolder.rate.setTextColor(ThemeColors.slateGray);

            viewHolder.dalratorGridView.setHorizontalSpacing(gridViewSpace);
            viewHolder.dalratorGridView.setVerticalSpacing(gridViewSpace);

            viewHolder.forumPictureAdapter = new ForumPictureAdapter(context);

            viewHolder.userName_txt.setTextColor(ThemeColors.scarletRed);
            viewHolder.title.setTextColor(Color.BLACK);

            // Placeholder labels for a fresh row; they stay only if the message at this position
            // is null.
            viewHolder.count.setText("得票数(" + 0 + ")");
            viewHolder.rate.setText("评论(" + 0 + ")");
            viewHolder.dianzan.setText("投一票");
            dazibaoItemView.setTag(viewHolder);
            convertView = dazibaoItemView;
        } else {
            viewHolder = (DazibaoViewHolder) convertView.getTag();
        }
        final ForumMessage forumMessage = messages.get(position);
        // Half the screen width, used only as the size bound for a message with a single image.
        int sw = SpotliveTabBarRootActivity.getScreenWidth() / 2;
        if (forumMessage != null) {
            int dcount = forumMessage.getTotalStars();
            viewHolder.count.setText("得票数(" + dcount + ")");
            int dclick = forumMessage.getNbComments();
            viewHolder.rate.setText("评论(" + dclick + ")");
            if (forumMessage.isBeDianzan()) {
                viewHolder.dianzan.setText("已投票");
            } else {
                viewHolder.dianzan.setText("投一票");
            }
            final List<MerchantsImage> mses = forumMessage.getImages();

            viewHolder.dalratorGridView.setPadding(gridViewSpace, gridViewSpace, gridViewSpace, gridViewSpace);
            // A message with no images, or a null image list, hides the grid so the row takes no
            // space for it.
            if (null == mses || mses.size() == 0) {
                viewHolder.dalratorGridView.setVisibility(View.GONE);

            } else {
                viewHolder.dalratorGridView.setVisibility(View.VISIBLE);
                viewHolder.forumPictureAdapter.setImages(mses);
                int size = mses.size();
                if (size == 1) {
                    BitmapDisplaySize bdSize = MousekeTools.getBitmapDisplaySizeFromMerchantsImageAndHeight(sw, mses.get(0));

                    // The grid is the picture width plus three spacings, covering padding on both
                    // sides and one spacing. For example, a picture 300 wide with a spacing of 10
                    // gives a grid 330 wide.
                    LayoutParams layoutParams = new LayoutParams(bdSize.getWidth() + gridViewSpace * 3, LayoutParams.WRAP_CONTENT);
                    viewHolder.dalratorGridView.setLayoutParams(layoutParams);
                    viewHolder.dalratorGridView.setColumnWidth(bdSize.getWidth());
                    viewHolder.forumPictureAdapter.setImageItemSize(bdSize.getWidth(),bdSize.getHeight());
                } else if (size == 2) {
                    // Each cell is the screen width less cloum+1 spacings, split over cloum
                    // columns. For example, screen 720, spacing 10 and 3 columns give (720-40)/3 =
                    // 226. The grid width 2*226+30 = 482 fits exactly two cells, one spacing and
                    // two paddings, so two images form one row.
                    int gridSw = (SpotliveTabBarRootActivity.getScreenWidth() - gridViewSpace * (cloum + 1)) / cloum;
                    LayoutParams layoutParams = new LayoutParams(gridSw * 2 + gridViewSpace * 3, LayoutParams.WRAP_CONTENT);
                    viewHolder.dalratorGridView.setLayoutParams(layoutParams);
                    viewHolder.dalratorGridView.setColumnWidth(gridSw);
                    viewHolder.forumPictureAdapter.setImageItemSize(gridSw, gridSw);
                } else if (size == 4) {
                    // Same cell size as the two-image case, so the four images fall into two rows
                    // of two.
                    int gridSw = (SpotliveTabBarRootActivity.getScreenWidth() - gridViewSpace * (cloum + 1)) / cloum;
                    LayoutParams layoutParams = new LayoutParams(gridSw * 2 + gridViewSpace * 3, LayoutParams.WRAP_CONTENT);
                    viewHolder.dalratorGridView.setLayoutParams(layoutParams);
                    viewHolder.dalratorGridView.setColumnWidth(gridSw);
                    viewHolder.forumPictureAdapter.setImageItemSize(gridSw, gridSw);
                } else {
                    // Any other count (3, or 5 and up) uses the full row width with one pixel less
                    // per cell, e.g. 226-1 = 225 in the example above.
                    int gridSw = (SpotliveTabBarRootActivity.getScreenWidth() - gridViewSpace * (cloum + 1)) / cloum - 1;
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER;
                    viewHolder.dalratorGridView.setLayoutParams(layoutParams);
                    viewHolder.dalratorGridView.setColumnWidth(gridSw);
                    viewHolder.forumPictureAdapter.setImageItemSize(gridSw, gridSw);
                }

                // When skipped, the grid keeps its current adapter, whose image list was already
                // swapped by setImages above.
                if (updateImg)
                    viewHolder.dalratorGridView.setAdapter(viewHolder.forumPictureAdapter);
            }
            // Title and message must be non-null here; the title is trimmed before the empty check
            // but the message is not, so a message of only spaces is still shown.
            String title = forumMessage.getTitle().trim();
            String description = forumMessage.getMessage();
            if (title.equals("")) {
                viewHolder.title.setVisibility(View.GONE);
            } else {
                viewHolder.title.setVisibility(View.VISIBLE);
                viewHolder.title.setText(title);
            }
            if (description.equals("")) {
                viewHolder.description.setVisibility(View.GONE);
            } else {
                viewHolder.description.setVisibility(View.VISIBLE);
                viewHolder.description.setText(description);
            }
            String time = forumMessage.getCreated();
            // The creation time is shown as a date string produced by
            // MousekeTools.getDateFromTime, in the slot next to the name.
            viewHolder.userProvide_txt.setText(MousekeTools.getDateFromTime(time));
            UserInfo userInfo = forumMessage.getCurrentUser();
            // Without a user the avatar, name and date are all hidden, not just the avatar.
            if (userInfo != null) {
                viewHolder.user_img.setVisibility(View.VISIBLE);
                viewHolder.userName_txt.setVisibility(View.VISIBLE);
                viewHolder.userProvide_txt.setVisibility(View.VISIBLE);
                if (updateImg)
                    userInfo.showPersonImg(viewHolder.user_img, true, true);
                viewHolder.userName_txt.setText(userInfo.getDisplayName());
            } else {
                viewHolder.user_img.setVisibility(View.GONE);
                viewHolder.userName_txt.setVisibility(View.GONE);
                viewHolder.userProvide_txt.setVisibility(View.GONE);
            }
        }
        // Listeners are reattached on every bind so a reused row captures this call's position and
        // holder rather than those of the row it last showed.
        viewHolder.dianzan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // AvoidDoubleClick throttles taps, so rapid repeats do not send several vote
                // requests.
                if (AvoidDoubleClick.clickAble())
                    ForumTools.dianZanForMessage(context, messages.get(position),
                            forumId, new DianZanListener() {

                                @Override
                                public void onLocalModifyOk() {
                                    // On a local vote the label changes at once, the stored count
                                    // goes up by one (5 becomes 6) and the flag is set. The list
                                    // is then redrawn with images off so the new count shows
                                    // without reloading pictures.
                                    viewHolder.dianzan.setText("已投票");
                                    int dCount = messages.get(position).getTotalStars() + 1;
                                    messages.get(position).setTotalStars(dCount);
                                    messages.get(position).setiStarThis(true);
                                    notifyNoUpdateImg(false);
                                }

                                @Override
                                public void onLocalModifyCancel() {
                                    viewHolder.dianzan.setText("投一票");
                                    int dCount = messages.get(position).getTotalStars() - 1;
                                    // Clamped so a withdrawn vote never drives the count below
                                    // zero: 0 - 1 = -1 becomes 0.
                                    dCount = dCount < 0 ? 0 : dCount;
                                    messages.get(position).setTotalStars(dCount);
                                    messages.get(position).setiStarThis(false);
                                    notifyNoUpdateImg(false);
                                }
                            });
            }
        });

        viewHolder.rate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // The message and forum id are handed over through static fields of
                    // ForumRatingModule, set before displayNextUi opens the next screen.
                    ForumRatingModule.forumMessage = messages.get(position);
                    ForumRatingModule.currentForumId = forumId;
                    MousekeTools.displayNextUi(null, null, 10097, "", null, SpotLiveEngine.userInfo, context);
                }
            }
        });

        // Only rows for which the base class's isMySelfForum check passes show the delete icon.
        if (isMySelfForum(forumMessage)) {
            viewHolder.delete_img.setVisibility(View.VISIBLE);
        } else {
            viewHolder.delete_img.setVisibility(View.GONE);
        }

        // Deletes the message captured when this row was bound, not the one at the position at tap
        // time.
        viewHolder.delete_img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble())
                    deleteMsg(forumMessage);
            }
        });
        return convertView;
    }

    @Override
    public void setMessages(List<ForumMessage> tempMessages) {
        // Keeps the caller's list itself rather than a copy, then reorders it; this method does
        // not call notifyDataSetChanged, so the caller must refresh the list.
        messages = tempMessages;
        sortDesc(messages);
    }
}
