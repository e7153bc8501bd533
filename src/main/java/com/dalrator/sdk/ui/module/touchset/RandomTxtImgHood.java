/*
 * Lays out a parent Item's children in rows of four cells, each with an image, a title and a
 * subtitle, inside one vertical container. getView(Item) creates the container; initView() loads
 * the children and appends one inflated row per group of four. Each cell's image opens the item's
 * next screen when tapped. The first cell of the first row has its title and subtitle line counts
 * measured after a post to the view's queue. Those counts are then applied to the matching text
 * views in every row, or hide them all when zero, so all rows line up.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

/**
 * 每行四个，展示item的图片、标题和副标题
 */
public class RandomTxtImgHood extends TouchParent implements TouchSetItemInterface {

    /**
     * Outer vertical container; each child is one row from initLineLayout(), and the update
     * methods walk these children.
     */
    private LinearLayout mainLayout;

    /**
     * Cells per row, used both to split items into rows and to divide the screen width for the
     * image.
     */
    private static final int cloum = 4;

    private List<Item> showItems;

    /**
     * Image size shared by every cell, computed from the first image shown and never recalculated.
     */
    private LinearLayout.LayoutParams imgP;

    /**
     * Start at -1 and are replaced by the measured line counts of the very first title and
     * subtitle; zero hides that text in every cell.
     */
    private int titleLines = -1;
    private int subTitleLines = -1;

    /**
     * Padding on all four sides of the outer container, also taken off the screen width when
     * sizing images.
     */
    private int currentLayoutPad = 1;

    public RandomTxtImgHood(Context context) {
        super(context);
    }

    /**
     * Inflates one row and fills its four slots from showItems starting at lineIndex * 4; slots
     * past the end of the list are caught by the catch blocks.
     */
    private LinearLayout initLineLayout(int lineIndex) {

        // This local row shadows the field of the same name; the update methods use the field, the
        // outer container.
        final LinearLayout mainLayout = (LinearLayout) View.inflate(mContext,
                ResourceIndex.getResourceId("R.layout.hood_random_txt_img"), null);

        final LinearLayout layout0 = (LinearLayout) mainLayout
                .findViewById(ResourceIndex.getResourceId("R.id.hood_random_0_layout"));
        final LinearLayout layout1 = (LinearLayout) mainLayout
                .findViewById(ResourceIndex.getResourceId("R.id.hood_random_1_layout"));
        final LinearLayout layout2 = (LinearLayout) mainLayout
                .findViewById(ResourceIndex.getResourceId("R.id.hood_random_2_layout"));
        final LinearLayout layout3 = (LinearLayout) mainLayout
                .findViewById(ResourceIndex.getResourceId("R.id.hood_random_3_layout"));

        SpotliveImageView img0 = (SpotliveImageView) mainLayout
                .findViewById(ResourceIndex.getResourceId("R.id.hood_random_0_img"));
        SpotliveImageView img1 = (SpotliveImageView) mainLayout
                .findViewById(ResourceIndex.getResourceId("R.id.hood_random_1_img"));
        SpotliveImageView img2 = (SpotliveImageView) mainLayout
                .findViewById(ResourceIndex.getResourceId("R.id.hood_random_2_img"));
        SpotliveImageView img3 = (SpotliveImageView) mainLayout
                .findViewById(ResourceIndex.getResourceId("R.id.hood_random_3_img"));

        TextView title0 = (TextView) mainLayout
                .findViewById(ResourceIndex.getResourceId("R.id.hood_random_0_title"));
        TextView title1 = (TextView) mainLayout
                .findViewById(ResourceIndex.getResourceId("R.id.hood_random_1_title"));
        TextView title2 = (TextView) mainLayout
                .findViewById(ResourceIndex.getResourceId("R.id.hood_random_2_title"));
        TextView title3 = (TextView) mainLayout
                .findViewById(ResourceIndex.getResourceId("R.id.hood_random_3_title"));

        TextView subtitle0 = (TextView) mainLayout
                .findViewById(ResourceIndex.getResourceId("R.id.hood_random_0_subtitle"));
        TextView subtitle1 = (TextView) mainLayout
                .findViewById(ResourceIndex.getResourceId("R.id.hood_random_1_subtitle"));
        TextView subtitle2 = (TextView) mainLayout
                .findViewById(ResourceIndex.getResourceId("R.id.hood_random_2_subtitle"));
        TextView subtitle3 = (TextView) mainLayout
                .findViewById(ResourceIndex.getResourceId("R.id.hood_random_3_subtitle"));

        int index;

        // for layout0
        index = lineIndex * cloum + 0;
        // For row 2 with 9 items, slot 0 reads index 8 and slots 1–3 read indexes 9–11, which fall
        // past the end and end up in the catch blocks.
        try {
            Item item = showItems.get(index);

            showImg(img0, item);

            // Only index 0, the first cell of the first row, triggers line measurement for titles
            // and subtitles.
            showTitle(title0, item, ((index == 0) ? true : false));

            showSubTitle(subtitle0, item, ((index == 0) ? true : false));

        } catch (Exception e) {
            // When slot 0 has no item, all four slots of the row are hidden.
            layout0.setVisibility(View.GONE);
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
            layout3.setVisibility(View.GONE);
        }

        // for layout1
        try {
            // Slot 1 uses index lineIndex * 4 + 1; on failure its catch changes slot visibility
            // instead of filling it.
            Item item = showItems.get(lineIndex * cloum + 1);

            showImg(img1, item);

            showTitle(title1, item, false);

            showSubTitle(subtitle1, item, false);
        } catch (Exception e) {
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.VISIBLE);
            layout3.setVisibility(View.VISIBLE);
        }

        // for layout2
        try {
            Item item = showItems.get(lineIndex * cloum + 2);

            showImg(img2, item);

            showTitle(title2, item, false);

            showSubTitle(subtitle2, item, false);
        } catch (Exception e) {
            layout2.setVisibility(View.VISIBLE);
            layout3.setVisibility(View.VISIBLE);
        }

        // for layout3
        try {
            Item item = showItems.get(lineIndex * cloum + 3);

            showImg(img3, item);

            showTitle(title3, item, false);

            showSubTitle(subtitle3, item, false);
        } catch (Exception e) {
            layout3.setVisibility(View.VISIBLE);
        }
        return mainLayout;
    }

    /**
     * Sizes the image from the shared params, loads the item's picture in "explorer" style, and
     * makes a tap open the item's next screen.
     */
    private void showImg(SpotliveImageView img, final Item item) {
        if (imgP == null) {
            // Width is the screen minus twice the container padding, split by four with integer
            // division: 1080 gives (1080 - 2) / 4 = 269.
            int imgw = (SpotliveTabBarRootActivity.getScreenWidth() - currentLayoutPad * 2) / cloum;

            BitmapDisplaySize bitmapDisplaySizeFromItemAndWidth = MousekeTools
                    .getBitmapDisplaySizeFromItemAndWidth(imgw, item);
            imgP = new LinearLayout.LayoutParams(imgw,
                    bitmapDisplaySizeFromItemAndWidth.getHeight());
        }
        img.setLayoutParams(imgP);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);

        item.showImg(img, "explorer", parentItem);

        // Taps are ignored whenever AvoidDoubleClick.clickAble() returns false.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // Integer.parseInt throws NumberFormatException if the item's type is not a
                    // decimal integer.
                    MousekeTools.displayNextUi(item.getItemId(),
                            item.getParentId(), Integer.parseInt(item.getType()),
                            item.getOption1(), item.getSpotLayout(),
                            SpotLiveEngine.userInfo, mContext);
                }
            }
        });
    }

    /**
     * 展示副标题
     * 
     * @param showTxt true时测量行数，并据此更新所有副标题
     */
    private void showSubTitle(final TextView subtitle, Item item, boolean showTxt) {
        // Applies half-padding and the item's subtitle text and colour; when showTxt is true, it
        // also measures lines and updates every subtitle.
        subtitle.setPadding(pad_total_layout / 2, 0, pad_total_layout / 2,
                pad_total_layout / 2);

        String subtitleStr = item.getSubtitle();
        subtitle.setText(subtitleStr);

        int subTitleColor = item.getSubTitleColor();
        subtitle.setTextColor(subTitleColor);

        if (showTxt) {// 以第一个item的副标题行数为基准
            // The line count is read in a task posted to the view's queue rather than right away,
            // because a TextView reports no lines before it is laid out.
            subtitle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subTitleLines = subtitle.getLineCount();
                    String trim = subtitle.getText().toString().trim();
                    // A blank subtitle counts as zero lines, which hides subtitles in every cell.
                    if (trim.equals("")) {
                        subTitleLines = 0;
                    }
                    updateSubTitleLines();
                }
            }, 0);
        }
    }

    /**
     * 展示标题
     * 
     * @param showTxt true时测量行数，并据此更新所有标题
     */
    private void showTitle(final TextView title, Item item, boolean showTxt) {
        // Centres the title vertically with half-padding all round and applies its text and
        // colour; when showTxt is true, it measures lines and updates every title the same way.
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setPadding(pad_total_layout / 2, pad_total_layout / 2,
                pad_total_layout / 2, pad_total_layout / 2);

        String titleStr = item.getTitle();
        title.setText(titleStr);

        int titleColor = item.getTitleColor();
        title.setTextColor(titleColor);

        if (showTxt) {// 以第一个item的标题行数为基准
            // Posted for the same reason as the subtitle: the line count is only known after
            // layout.
            title.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleLines = title.getLineCount();
                    String trim = title.getText().toString().trim();
                    if (trim.equals("")) {
                        titleLines = 0;
                    }
                    updateTitleLines();
                }
            }, 0);
        }
    }

    /**
     * 更新副标题行数及显示状态
     */
    private void updateSubTitleLines() {
        // Runs over every row already in the container, so rows added after the posted task has
        // run are not adjusted.
        int childCount = mainLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            LinearLayout childLayout = (LinearLayout) mainLayout
                    .getChildAt(i);

            TextView txt0 = (TextView) childLayout
                    .findViewById(ResourceIndex.getResourceId("R.id.hood_random_0_subtitle"));
            TextView txt1 = (TextView) childLayout
                    .findViewById(ResourceIndex.getResourceId("R.id.hood_random_1_subtitle"));
            TextView txt2 = (TextView) childLayout
                    .findViewById(ResourceIndex.getResourceId("R.id.hood_random_2_subtitle"));
            TextView txt3 = (TextView) childLayout
                    .findViewById(ResourceIndex.getResourceId("R.id.hood_random_3_subtitle"));

            // A positive count forces every subtitle to exactly that many lines, ending in an
            // ellipsis; zero or the initial -1 hides them all.
            if (subTitleLines > 0) {// 显示
                txt0.setLines(subTitleLines);
                txt1.setLines(subTitleLines);
                txt2.setLines(subTitleLines);
                txt3.setLines(subTitleLines);

                txt0.setVisibility(View.VISIBLE);
                txt1.setVisibility(View.VISIBLE);
                txt2.setVisibility(View.VISIBLE);
                txt3.setVisibility(View.VISIBLE);

                txt0.setEllipsize(TextUtils.TruncateAt.END);
                txt1.setEllipsize(TextUtils.TruncateAt.END);
                txt2.setEllipsize(TextUtils.TruncateAt.END);
                txt3.setEllipsize(TextUtils.TruncateAt.END);
            } else {// 不显示
                txt0.setVisibility(View.GONE);
                txt1.setVisibility(View.GONE);
                txt2.setVisibility(View.GONE);
                txt3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies titleLines to all four titles of each row, the same way updateSubTitleLines handles
     * subtitles.
     */
    private void updateTitleLines() {
        int childCount = mainLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            LinearLayout childLayout = (LinearLayout) mainLayout
                    .getChildAt(i);
            TextView txt0 = (TextView) childLayout
                    .findViewById(ResourceIndex.getResourceId("R.id.hood_random_0_title"));
            TextView txt1 = (TextView) childLayout
                    .findViewById(ResourceIndex.getResourceId("R.id.hood_random_1_title"));
            TextView txt2 = (TextView) childLayout
                    .findViewById(ResourceIndex.getResourceId("R.id.hood_random_2_title"));
            TextView txt3 = (TextView) childLayout
                    .findViewById(ResourceIndex.getResourceId("R.id.hood_random_3_title"));

            if (titleLines > 0) {// 显示
                txt0.setLines(titleLines);
                txt1.setLines(titleLines);
                txt2.setLines(titleLines);
                txt3.setLines(titleLines);

                txt0.setVisibility(View.VISIBLE);
                txt1.setVisibility(View.VISIBLE);
                txt2.setVisibility(View.VISIBLE);
                txt3.setVisibility(View.VISIBLE);

                txt0.setEllipsize(TextUtils.TruncateAt.END);
                txt1.setEllipsize(TextUtils.TruncateAt.END);
                txt2.setEllipsize(TextUtils.TruncateAt.END);
                txt3.setEllipsize(TextUtils.TruncateAt.END);
            } else {// 不显示
                txt0.setVisibility(View.GONE);
                txt1.setVisibility(View.GONE);
                txt2.setVisibility(View.GONE);
                txt3.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getChildHeight() {
        return height_warp;
    }

    @Override
    public View getView(Item item) {
        this.item = item;
        // The container is created only once; later calls store the new item but return the same
        // container.
        if (mainLayout == null) {
            mainLayout = new LinearLayout(mContext);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.setPadding(currentLayoutPad, currentLayoutPad,
                    currentLayoutPad, currentLayoutPad);
        }

        return mainLayout;
    }

    @Override
    public void initView() {
        // Needs getView(Item) to have run first, since it reads the stored item and adds rows to
        // the container.
        showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);
        // Rows are rounded up: 9 items give 9 / 4 = 2 with remainder 1, so 3 rows, the last
        // holding one item.
        int allLines = showItems.size() / cloum;
        if (showItems.size() % cloum > 0) {
            allLines++;
        }
        for (int i = 0; i < allLines; i++) {
            mainLayout.addView(initLineLayout(i));
        }
    }

}
