/*
 * Renders forum messages in the dazibao item layout, showing the author's avatar and name, the
 * creation date in the provider slot, the title, the body and an image grid. The delete icon and
 * the bottom layout are hidden, and a spacer is shown. The grid's size depends on the image count.
 * A single image is sized from its own dimensions against half the screen width, two or four
 * images get a two-column block, and any other count fills the row width. Views are reused through
 * a DazibaoViewHolder kept in the tag. A tap stores the message and the forum id in static fields
 * of ForumRatingModule, then calls MousekeTools.displayNextUi.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.dazibao.DazibaoViewHolder;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.List;

/**
 * 类描述：论坛的适配器
 */
public class ForumMessageMDAdapter extends ForumMessageBaseAdapter {

    public ForumMessageMDAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position boxed as an Integer rather than the message.
        return i;
    }

    @Override
    public long getItemId(int i) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewgroup) {

        DazibaoViewHolder viewHolder;
        if (view == null) {
            viewHolder = new DazibaoViewHolder();
            // The cast requires the layout's root to be a LinearLayout; any other root type would
            // throw ClassCastException here.
            view = (LinearLayout) View.inflate(context,
                    ResourceIndex.getResourceId("R.layout.dazibao_listview_item"),
                    null);
            view.findViewById(ResourceIndex
                    .getResourceId("R.id.dazibao_listview_item_space"))
                    .setVisibility(View.VISIBLE);
            // 头像
            viewHolder.user_img = (SpotliveImageView) view.findViewById(ResourceIndex
                    .getResourceId("R.id.dazibao_listview_user_img"));
            // Uses the avatar LayoutParams inherited from the base adapter.
            viewHolder.user_img.setLayoutParams(userIconP);

            // 删除
            viewHolder.delete_img = (ImageView) view.findViewById(ResourceIndex
                    .getResourceId("R.id.dazibao_listview_delete_img"));
            // The delete control is hidden once at inflation and never shown again for this
            // adapter.
            viewHolder.delete_img.setVisibility(View.GONE);
            // 姓名
            viewHolder.userName_txt = (TextView_Login) view.findViewById(ResourceIndex
                    .getResourceId("R.id.dazibao_listview_user_name"));
            viewHolder.userName_txt.setTextSize(textSize);

            // 机构
            viewHolder.userProvide_txt = (TextView_Login) view.findViewById(ResourceIndex
                    .getResourceId("R.id.dazibao_listview_user_privode"));
            // The date shown in this field is two sizes smaller than the name.
            viewHolder.userProvide_txt.setTextSize(textSize - 2);

            // 标题
            viewHolder.title = (TextView_Login) view.findViewById(ResourceIndex
                    .getResourceId("R.id.dazibao_listview_item_title"));
            // 正文
            viewHolder.description = (TextView_Login) view.findViewById(ResourceIndex
                    .getResourceId("R.id.dazibao_listview_item_txt"));

            // 图片
            viewHolder.dalratorGridView = (DalratorGridView) view.findViewById(ResourceIndex
                    .getResourceId("R.id.dazibao_listview_item_gridview"));
            viewHolder.dalratorGridView.setHorizontalSpacing(gridViewSpace);
            viewHolder.dalratorGridView.setVerticalSpacing(gridViewSpace);
            // Each holder owns one ForumPictureAdapter, which is reused for whatever message the
            // recycled row shows next; its images and item size are replaced on each bind.
            viewHolder.forumPictureAdapter = new ForumPictureAdapter(context);
            // 设置文字颜色
            viewHolder.userName_txt.setTextColor(Color.BLACK);
            viewHolder.title.setTextColor(Color.BLACK);
            View bottomLayout = view
                    .findViewById(ResourceIndex.getResourceId("R.id.dazibao_bottom_layout"));
            // Hiding the bottom layout at inflation keeps it hidden for every reuse of this view.
            bottomLayout.setVisibility(View.GONE);
            view.setTag(viewHolder);
        } else {
            viewHolder = (DazibaoViewHolder) view.getTag();
        }
        // If the entry is null the whole binding block is skipped and only the click listener is
        // attached.
        ForumMessage message = messages.get(position);
        // 屏幕宽度的一半
        int screenWidth = SpotliveTabBarRootActivity.getScreenWidth() / 2;
        if (message != null) {
            List<MerchantsImage> forumImages = message.getImages();
            // Padding is reapplied on every bind, before the visibility and size branches.
            viewHolder.dalratorGridView.setPadding(gridViewSpace, gridViewSpace, gridViewSpace,
                    gridViewSpace);
            // A null or empty image list hides the grid completely.
            if (forumImages == null || forumImages.size() == 0) {
                viewHolder.dalratorGridView.setVisibility(View.GONE);
            } else {
                viewHolder.dalratorGridView.setVisibility(View.VISIBLE);
                viewHolder.forumPictureAdapter.setImages(forumImages);
                int size = forumImages.size();
                // With one image, the display size comes from the image and half the screen width
                // (540 on a 1080 px screen). The grid is made that width plus three spacings, and
                // the single column matches the image width.
                if (size == 1) {
                    // 图片显示宽高进行处理
                    MerchantsImage merchantsImage = forumImages.get(0);
                    BitmapDisplaySize bitmapDisplaySize = MousekeTools
                            .getBitmapDisplaySizeFromMerchantsImageAndHeight(screenWidth,
                                    merchantsImage);
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                            bitmapDisplaySize.getWidth() + gridViewSpace * 3,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    viewHolder.dalratorGridView.setLayoutParams(linearParams);
                    viewHolder.dalratorGridView.setColumnWidth(bitmapDisplaySize.getWidth());
                    viewHolder.forumPictureAdapter.setImageItemSize(bitmapDisplaySize.getWidth(),
                            bitmapDisplaySize.getHeight());

                } else if (size == 2) {
                    // Each cell width is the screen minus cloum + 1 gaps, divided by cloum. With a
                    // 1080 px screen, spacing 10 and cloum 3, this gives (1080 - 40) / 3 = 346.
                    // The grid is 2 * 346 + 30 = 722 wide, so only two columns fit.
                    int width = (((SpotliveTabBarRootActivity.getScreenWidth() - gridViewSpace
                            * (cloum + 1)) / cloum));
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                            width * 2 + gridViewSpace * 3, LinearLayout.LayoutParams.WRAP_CONTENT);
                    viewHolder.dalratorGridView.setLayoutParams(linearParams);
                    viewHolder.dalratorGridView.setColumnWidth(width);
                    viewHolder.forumPictureAdapter.setImageItemSize(width, width);
                } else if (size == 4) {
                    int width = (((SpotliveTabBarRootActivity.getScreenWidth() - gridViewSpace
                            * (cloum + 1)) / cloum));
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                            width * 2 + gridViewSpace * 3, LinearLayout.LayoutParams.WRAP_CONTENT);
                    viewHolder.dalratorGridView.setLayoutParams(linearParams);
                    viewHolder.dalratorGridView.setColumnWidth(width);
                    viewHolder.forumPictureAdapter.setImageItemSize(width, width);
                } else {
                    // Any other count (3, or 5 and more) uses the same cell formula minus one
                    // pixel, with a full-width grid centred in its parent.
                    int width = (((SpotliveTabBarRootActivity.getScreenWidth() - gridViewSpace
                            * (cloum + 1)) / cloum))
                            - 1;
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearParams.gravity = Gravity.CENTER;
                    viewHolder.dalratorGridView.setLayoutParams(linearParams);
                    viewHolder.dalratorGridView.setColumnWidth(width);
                    viewHolder.forumPictureAdapter.setImageItemSize(width, width);
                }
                // The adapter is set after setImages and setImageItemSize so the grid builds its
                // cells from this message's images and sizes.
                viewHolder.dalratorGridView.setAdapter(viewHolder.forumPictureAdapter);
            }
            // 正文, 标题
            String title = message.getTitle().trim();
            // The body is not trimmed, so a whitespace-only body is still shown.
            String description = message.getMessage();
            if (title.equals("")) {
                viewHolder.title.setVisibility(View.GONE);
            } else {
                viewHolder.title.setVisibility(View.VISIBLE);
                viewHolder.title.setText(title);
            }

            if (description.equals(""))
                viewHolder.description.setVisibility(View.GONE);
            else {
                viewHolder.description.setVisibility(View.VISIBLE);
                viewHolder.description.setText(description);
            }
            // The provider text view is reused to show the creation date.
            viewHolder.userProvide_txt.setText(MousekeTools.getDateFromTime(message.getCreated()));
            UserInfo currentUser = message.getCurrentUser();
            // Avatar, name and date are shown or hidden together depending on whether the message
            // has a user; without one, the date is hidden as well.
            if (currentUser != null) {
                viewHolder.user_img.setVisibility(View.VISIBLE);
                viewHolder.userName_txt.setVisibility(View.VISIBLE);
                viewHolder.userProvide_txt.setVisibility(View.VISIBLE);
                currentUser.showPersonImg(viewHolder.user_img);
                viewHolder.userName_txt.setText(currentUser.getDisplayName());
            } else {
                viewHolder.user_img.setVisibility(View.GONE);
                viewHolder.userName_txt.setVisibility(View.GONE);
                viewHolder.userProvide_txt.setVisibility(View.GONE);
            }
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A false result from clickAble ignores the tap to prevent duplicate navigation.
                if (!AvoidDoubleClick.clickAble())
                    return;
                // The message is read from messages again at click time using the captured
                // position.
                ForumRatingModule.forumMessage = messages.get(position);
                // Both static fields are assigned before displayNextUi is called.
                ForumRatingModule.currentForumId = forumId;
                // Passes the fixed code 10097, an empty string, the engine's static userInfo and
                // this adapter's context.
                MousekeTools.displayNextUi(null, null, 10097, "", null,
                        SpotLiveEngine.userInfo, context);
            }
        });
        return view;
    }
}
