/*
 * Builds a block with a header (title and subtitle), a left column holding one large image above
 * two rows of three buttons, and a tall image on the right, then fills it from a parent item's
 * child items. getView must run first: on its first call it fetches the children, sizes everything
 * from the screen width, and builds the layout params before creating the views, which read them.
 * initView then sets the header and binds child 0 to the big image, children 1–6 to the buttons in
 * row order, and child 7 to the right image. Unused buttons are hidden.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;

/**
 * Implements the touch-set item contract. The view tree is built once per instance, and showItems
 * is fetched at that same moment, so later getView calls only swap the item references.
 */
public class YiHaoDianRightBigImgUnikey extends TouchParent implements TouchSetItemInterface {
    public YiHaoDianRightBigImgUnikey(Context context) {
        super(context);
    }

    private TextView part3Title;
    private TextView part3Subtitle;
    private RelativeLayout part3TitleLayout;
    private LinearLayout mainLayout;
    private LinearLayout viewMainLayout;
    private LinearLayout leftLayout;
    /**
     * Stacks a background layer, the first image and its caption on top of one another. All three
     * use the same size params.
     */
    private RelativeLayout firstLayout;
    private LinearLayout firstLayout_Bg;
    private SpotliveImageView img_first;
    private TextView txt_first;
    private SpotliveImageView imageView_right;

    /**
     * Each of these rows is inflated from the same button layout and holds a left, a middle and a
     * right button.
     */
    private LinearLayout secondLayout;
    private LinearLayout thirdLayout;

    private AyButton secondLayout_1;
    private AyButton secondLayout_2;
    private AyButton secondLayout_3;
    private AyButton thirdLayout_1;
    private AyButton thirdLayout_2;
    private AyButton thirdLayout_3;

    /**
     * Built in initLayoutParams and reused by newViews and initMainLayout, so it must exist before
     * those run.
     */
    private LinearLayout.LayoutParams left_p;
    private LinearLayout.LayoutParams left_p_aybutton_layout;
    private RelativeLayout.LayoutParams left_img_p;
    private LinearLayout.LayoutParams ayBtn_p;
    private LinearLayout.LayoutParams right_p;

    /**
     * Set once in getView from the screen width. The left column gets three fifths of the width
     * minus two paddings, and the right column gets two fifths.
     */
    private int w_left, w_right;
    /**
     * Height of the big left image. It comes from the first child's picture scaled to w_left, or
     * w_right/3 when there are no children.
     */
    private int imgH_small = 0;
    /**
     * Height of one button row, which is two fifteenths of the screen width.
     */
    private int aybtnH = 0;
    /**
     * Height of the right image, kept equal to the whole left column so both columns line up.
     */
    private int imgH_r = 0;

    private void hideView(View v) {
        v.setVisibility(View.GONE);
    }

    private void initLayoutParams() {
        // Size the big image from the first child only, because that child is the one
        // set1LayoutValue shows in it.
        switch (showItems.size()) {
            case 0:
                // With no children the height falls back to a third of the right width. For
                // example, w_right 432 gives 144.
                imgH_small = w_right / 3;
                break;
            default:
                Item item = showItems.get(0);
                BitmapDisplaySize picSize = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(w_left, item);
                imgH_small = picSize.getHeight();
                break;
        }

        // The left column is the image plus two button rows. With a 1080-px screen and no children
        // this is 144 + 2*144 = 432.
        left_p = new LinearLayout.LayoutParams(w_left, imgH_small + aybtnH * 2);
        left_img_p = new RelativeLayout.LayoutParams(w_left, imgH_small);
        imgH_r = imgH_small + aybtnH * 2;
        right_p = new LinearLayout.LayoutParams(w_right, imgH_r);
        // One params object is shared by both button rows, so a change here resizes both.
        left_p_aybutton_layout = new LinearLayout.LayoutParams(w_left, aybtnH);
        left_p_aybutton_layout.gravity = Gravity.CENTER_VERTICAL;

        // Three buttons share a row, each losing half a padding to its right margin. With w_left
        // 608 and pad_total_layout 20 each button is 608/3 - 10 = 192 wide and 144 - 20 = 124
        // tall. The same instance is set on all six buttons.
        ayBtn_p = new LinearLayout.LayoutParams(w_left / 3 - pad_total_layout / 2, aybtnH - pad_total_layout);
        ayBtn_p.setMargins(0, pad_total_layout / 2, pad_total_layout / 2, 0);
        ayBtn_p.gravity = Gravity.CENTER;
    }

    private void initMainLayout() {
        // Views are created here rather than in getView so that initLayoutParams has already
        // filled the params they read.
        newViews();
        viewMainLayout.addView(leftLayout, left_p);
        viewMainLayout.addView(imageView_right, right_p);

        leftLayout.addView(firstLayout, left_img_p);
        leftLayout.addView(secondLayout, left_p_aybutton_layout);
        leftLayout.addView(thirdLayout, left_p_aybutton_layout);

        // The background goes in first so it is drawn beneath the image added after it.
        firstLayout.addView(firstLayout_Bg, left_img_p);
        firstLayout.addView(img_first, left_img_p);
        // The image is inset by firstImageOffsetSize on every side, so the background layer shows
        // around its edges.
        img_first.setPadding(firstImageOffsetSize, firstImageOffsetSize, firstImageOffsetSize, firstImageOffsetSize);
        firstLayout.addView(txt_first, left_img_p);
    }

    private void newViews() {
        // The header comes from an inflated layout. Its title and subtitle views are looked up by
        // resource name through ResourceIndex.
        part3TitleLayout = (RelativeLayout) View.inflate(mContext,
                ResourceIndex.getResourceId("R.layout.macro_more_layout"), null);
        part3TitleLayout.setPadding(pad_total_layout, top_pad, pad_total_layout, bottom_pad);
        part3Title = (TextView) part3TitleLayout.findViewById(ResourceIndex.getResourceId("R.id.macro_more_title"));
        part3Subtitle = (TextView) part3TitleLayout.findViewById(ResourceIndex.getResourceId("R.id.macro_more_subtitle"));
        part3Title.setTextColor(ThemeColors.slateGray);
        part3Title.setTextSize(AppHelper.textSize);

        mainLayout = new LinearLayout(mContext);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // Left and bottom padding only. The right column runs to the right edge with no padding.
        mainLayout.setPadding(pad_total_layout, 0, 0, pad_total_layout);
        viewMainLayout = new LinearLayout(mContext);
        viewMainLayout.setOrientation(LinearLayout.HORIZONTAL);

        mainLayout.addView(part3TitleLayout);
        mainLayout.addView(viewMainLayout);

        leftLayout = new LinearLayout(mContext);
        leftLayout.setOrientation(LinearLayout.VERTICAL);

        firstLayout = new RelativeLayout(mContext);
        firstLayout.setGravity(Gravity.CENTER_VERTICAL);
        firstLayout.setPadding(0, 0, pad_total_layout / 2, 0);
        firstLayout_Bg = new LinearLayout(mContext);
        firstLayout_Bg.setOrientation(LinearLayout.VERTICAL);
        firstLayout_Bg.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_black_bian_no_yuanjiao"));

        // Each row is inflated separately so its three buttons are distinct instances. Looking up
        // the same ids in the other row finds that row's own buttons.
        secondLayout = (LinearLayout) View.inflate(mContext,
                ResourceIndex.getResourceId("R.layout.touch_yihaodian_btn_layout"), null);
        secondLayout.setPadding(0, 0, pad_total_layout / 2, 0);
        secondLayout.setLayoutParams(left_p_aybutton_layout);
        secondLayout.setGravity(Gravity.BOTTOM);

        thirdLayout = (LinearLayout) View.inflate(mContext,
                ResourceIndex.getResourceId("R.layout.touch_yihaodian_btn_layout"), null);
        thirdLayout.setPadding(0, 0, pad_total_layout / 2, 0);
        thirdLayout.setGravity(Gravity.BOTTOM);
        thirdLayout.setLayoutParams(left_p_aybutton_layout);

        secondLayout_1 = (AyButton) secondLayout.findViewById(ResourceIndex
                .getResourceId("R.id.touch_yihaodian_btn_left"));
        secondLayout_2 = (AyButton) secondLayout.findViewById(ResourceIndex
                .getResourceId("R.id.touch_yihaodian_btn_middle"));
        secondLayout_3 = (AyButton) secondLayout.findViewById(ResourceIndex
                .getResourceId("R.id.touch_yihaodian_btn_right"));
        thirdLayout_1 = (AyButton) thirdLayout
                .findViewById(ResourceIndex.getResourceId("R.id.touch_yihaodian_btn_left"));
        thirdLayout_2 = (AyButton) thirdLayout.findViewById(ResourceIndex
                .getResourceId("R.id.touch_yihaodian_btn_middle"));
        thirdLayout_3 = (AyButton) thirdLayout.findViewById(ResourceIndex
                .getResourceId("R.id.touch_yihaodian_btn_right"));

        // Every button gets its default look first, and setBtnLayoutValue later adds the text and
        // click handler.
        secondLayout_1.setDefaultView(mContext);
        secondLayout_2.setDefaultView(mContext);
        secondLayout_3.setDefaultView(mContext);
        thirdLayout_1.setDefaultView(mContext);
        thirdLayout_2.setDefaultView(mContext);
        thirdLayout_3.setDefaultView(mContext);

        secondLayout_1.setLayoutParams(ayBtn_p);
        secondLayout_2.setLayoutParams(ayBtn_p);
        secondLayout_3.setLayoutParams(ayBtn_p);
        thirdLayout_1.setLayoutParams(ayBtn_p);
        thirdLayout_2.setLayoutParams(ayBtn_p);
        thirdLayout_3.setLayoutParams(ayBtn_p);

        imageView_right = new SpotliveImageView(mContext);
        img_first = new SpotliveImageView(mContext);
        txt_first = new TextView(mContext);
    }

    /**
     * Binds showItems[0] to the big image and its click. Callers must ensure the list has at least
     * one element.
     */
    private void set1LayoutValue() {
        final Item item = showItems.get(0);

        // ----- FIRST Image VIEW
        txt_first.setText(item.getTitle());
        txt_first.setPadding(pad_total_layout, 0, pad_total_layout, 0);
        txt_first.setGravity(Gravity.CENTER_VERTICAL);
        // The caption text is set but the caption is kept hidden, so only the image shows.
        txt_first.setVisibility(View.GONE);
        // Loads the child's image into img_first with the "flyer" key and the parent item. How
        // that image is chosen is decided by Item.showImg.
        item.showImg(img_first, "flyer", parentItem);

        firstLayout.setClickable(true);
        firstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AvoidDoubleClick.clickAble gates every handler in this class, so rapid repeat
                // taps do not open the next module twice.
                if (AvoidDoubleClick.clickAble())
                    item.displayNextModule(mContext);
            }
        });

    }

    /**
     * Binds showItems[7] to the right image. initView calls this only when there are at least
     * eight children, so with fewer the right image gets no picture or click handler here.
     */
    private void set8LayoutValue() {
        final Item item = showItems.get(7);

        // ----- RIGHT Image View
        BitmapDisplaySize picSize = new BitmapDisplaySize();
        picSize.setWidth(w_right);
        picSize.setHeight(imgH_r);
        item.showImg(imageView_right, "flyer", parentItem);
        imageView_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble())
                    item.displayNextModule(mContext);
            }
        });
    }

    /**
     * Puts a child's title and click action on one button. The text size comes from
     * MousekeTools.getRightSize cast to int.
     */
    private void setBtnLayoutValue(AyButton btn, final Item item) {
        btn.setText(item.getTitle());
        int px = (int) MousekeTools.getRightSize(12, 10, 12);
        btn.setTextSize(px);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble())
                    item.displayNextModule(mContext);
            }
        });
    }

    @Override
    public int getChildHeight() {
        return height_warp;
    }

    /**
     * The child items shown in this block, fetched once on the first getView and reused by every
     * later initView.
     */
    private List<Item> showItems;

    @Override
    public View getView(Item parent) {
        // Both inherited item fields are updated on every call, even when the views already exist.
        item = parent;
        parentItem = parent;
        // A null mainLayout marks the first call. Later calls return the existing tree without
        // refetching children or recomputing sizes.
        if (null == mainLayout) {
            showItems = MousekeTools.getShowItems(parent.getItemId(), 0, 1);

            // Integer arithmetic on the screen width. A 1080-px screen with padding 20 gives
            // w_left 648 - 40 = 608, w_right 432 and aybtnH 144.
            w_left = SpotliveTabBarRootActivity.getScreenWidth() * 3 / 5 - 2 * pad_total_layout;
            w_right = SpotliveTabBarRootActivity.getScreenWidth() * 2 / 5;
            aybtnH = SpotliveTabBarRootActivity.getScreenWidth() * 2 / 15;

            // The params must be built before initMainLayout, because the views it creates read
            // them.
            initLayoutParams();
            initMainLayout();
        }
        return mainLayout;
    }

    @Override
    public void initView() {
        String itemTitle = item.getTitle();
        String itemSubtitle = item.getSubtitle();
        // Show the title only when it is neither null nor empty. The branches below may override
        // this.
        if (itemTitle != null && !"".equals(itemTitle)) {
            part3Title.setVisibility(View.VISIBLE);
            part3Title.setText(itemTitle);
        } else {
            part3Title.setVisibility(View.GONE);
        }

        // When MousekeTools.hideTitle says the title is hidden, a non-empty subtitle replaces it.
        // An empty subtitle removes the whole header.
        if (MousekeTools.hideTitle(item)) {
            if (itemSubtitle != null && !"".equals(itemSubtitle)) {
                part3Title.setVisibility(View.GONE);
                part3Subtitle.setVisibility(View.VISIBLE);
                part3Subtitle.setText(itemSubtitle);
            } else {
                part3TitleLayout.setVisibility(View.GONE);
            }
        } else {
            // Otherwise the header and title are forced visible, even if the title was hidden
            // above for being empty, and the subtitle shows only when non-empty.
            part3TitleLayout.setVisibility(View.VISIBLE);
            part3Title.setVisibility(View.VISIBLE);
            if (itemSubtitle != null && !"".equals(itemSubtitle)) {
                part3Subtitle.setVisibility(View.VISIBLE);
                part3Subtitle.setText(itemSubtitle);
            } else {
                part3Subtitle.setVisibility(View.GONE);
            }
        }

        // Sets the title text again after the branches, whatever visibility they chose.
        part3Title.setText(item.getTitle());

        int size = showItems.size();

        AyLog.d("一号店", "size = " + size + " itemTitle-->" + item.getTitle() + "  id = "+item.getItemId());

        // The count picks how many slots to fill. The first row fills left to right before the
        // second row, and any slot without a child is hidden.
        switch (size) {
            // With no children the whole image-and-button area is hidden, leaving only the header.
            case 0:
                viewMainLayout.setVisibility(View.GONE);
                break;
            case 1:
                viewMainLayout.setVisibility(View.VISIBLE);

                set1LayoutValue();

                hideView(secondLayout_1);
                hideView(secondLayout_2);
                hideView(secondLayout_3);
                hideView(thirdLayout_1);
                hideView(thirdLayout_2);
                hideView(thirdLayout_3);
                break;
            case 2:
                viewMainLayout.setVisibility(View.VISIBLE);

                set1LayoutValue();

                Item item1 = showItems.get(1);
                setBtnLayoutValue(secondLayout_1, item1);

                hideView(secondLayout_2);
                hideView(secondLayout_3);
                hideView(thirdLayout_1);
                hideView(thirdLayout_2);
                hideView(thirdLayout_3);
                break;
            case 3:
                viewMainLayout.setVisibility(View.VISIBLE);

                set1LayoutValue();

                Item item1_1 = showItems.get(1);
                setBtnLayoutValue(secondLayout_1, item1_1);

                Item item1_2 = showItems.get(2);
                setBtnLayoutValue(secondLayout_2, item1_2);

                hideView(secondLayout_3);
                hideView(thirdLayout_1);
                hideView(thirdLayout_2);
                hideView(thirdLayout_3);
                break;
            case 4:
                viewMainLayout.setVisibility(View.VISIBLE);

                set1LayoutValue();

                Item item2_1 = showItems.get(1);
                setBtnLayoutValue(secondLayout_1, item2_1);

                Item item2_2 = showItems.get(2);
                setBtnLayoutValue(secondLayout_2, item2_2);

                Item item2_3 = showItems.get(3);
                setBtnLayoutValue(secondLayout_3, item2_3);

                hideView(thirdLayout_1);
                hideView(thirdLayout_2);
                hideView(thirdLayout_3);
                break;
            // Five children fill all of the first row plus only the left button of the second row.
            case 5:
                viewMainLayout.setVisibility(View.VISIBLE);

                set1LayoutValue();

                Item item2_4 = showItems.get(1);
                setBtnLayoutValue(secondLayout_1, item2_4);

                Item item2_5 = showItems.get(2);
                setBtnLayoutValue(secondLayout_2, item2_5);

                Item item2_6 = showItems.get(3);
                setBtnLayoutValue(secondLayout_3, item2_6);

                Item item1_4 = showItems.get(4);
                setBtnLayoutValue(thirdLayout_1, item1_4);

                hideView(thirdLayout_2);
                hideView(thirdLayout_3);
                break;
            case 6:
                viewMainLayout.setVisibility(View.VISIBLE);

                set1LayoutValue();

                Item item3_1 = showItems.get(1);
                setBtnLayoutValue(secondLayout_1, item3_1);

                Item item3_2 = showItems.get(2);
                setBtnLayoutValue(secondLayout_2, item3_2);

                Item item3_3 = showItems.get(3);
                setBtnLayoutValue(secondLayout_3, item3_3);

                Item item3_4 = showItems.get(4);
                setBtnLayoutValue(thirdLayout_1, item3_4);

                Item item3_5 = showItems.get(5);
                setBtnLayoutValue(thirdLayout_2, item3_5);

                hideView(thirdLayout_3);
                break;
            case 7:
                viewMainLayout.setVisibility(View.VISIBLE);

                set1LayoutValue();

                Item item4_1 = showItems.get(1);
                setBtnLayoutValue(secondLayout_1, item4_1);

                Item item4_2 = showItems.get(2);
                setBtnLayoutValue(secondLayout_2, item4_2);

                Item item4_3 = showItems.get(3);
                setBtnLayoutValue(secondLayout_3, item4_3);

                Item item4_4 = showItems.get(4);
                setBtnLayoutValue(thirdLayout_1, item4_4);

                Item item4_5 = showItems.get(5);
                setBtnLayoutValue(thirdLayout_2, item4_5);

                Item item4_6 = showItems.get(6);
                setBtnLayoutValue(thirdLayout_3, item4_6);

                break;
            // Exactly eight children use every slot, including the right image from child 7.
            case 8:
                viewMainLayout.setVisibility(View.VISIBLE);

                set1LayoutValue();

                Item item5_1 = showItems.get(1);
                setBtnLayoutValue(secondLayout_1, item5_1);

                Item item5_2 = showItems.get(2);
                setBtnLayoutValue(secondLayout_2, item5_2);

                Item item5_3 = showItems.get(3);
                setBtnLayoutValue(secondLayout_3, item5_3);

                Item item5_4 = showItems.get(4);
                setBtnLayoutValue(thirdLayout_1, item5_4);

                Item item5_5 = showItems.get(5);
                setBtnLayoutValue(thirdLayout_2, item5_5);

                Item item5_6 = showItems.get(6);
                setBtnLayoutValue(thirdLayout_3, item5_6);

                set8LayoutValue();

                break;
            // Nine or more children still show only the first eight. Indices 8 and above are not
            // read.
            default:
                viewMainLayout.setVisibility(View.VISIBLE);

                set1LayoutValue();

                Item item6_1 = showItems.get(1);
                setBtnLayoutValue(secondLayout_1, item6_1);

                Item item6_2 = showItems.get(2);
                setBtnLayoutValue(secondLayout_2, item6_2);

                Item item6_3 = showItems.get(3);
                setBtnLayoutValue(secondLayout_3, item6_3);

                Item item6_4 = showItems.get(4);
                setBtnLayoutValue(thirdLayout_1, item6_4);

                Item item6_5 = showItems.get(5);
                setBtnLayoutValue(thirdLayout_2, item6_5);

                Item item6_6 = showItems.get(6);
                setBtnLayoutValue(thirdLayout_3, item6_6);

                set8LayoutValue();
                break;
        }
    }

    /**
     * A 1-px inset around the first image, applied as padding in initMainLayout.
     */
    private int firstImageOffsetSize = 1; // px
}
