/*
 * Builds a block with an optional title row over a row of up to three images: a large image on the
 * left and a column of two smaller ones on the right, each column half the screen width. getView
 * creates the view tree once and reuses it. initView then takes the first three show items,
 * computes each image's box from its aspect ratio in initAlldisplaySize, loads the images through
 * getImg and wires clicks. A tap opens the next module of the item at the same index.
 * getChildHeight reports wrap-content, so the hosting module sizes the block by its content.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.DownloadImageSize;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class ThreePictureLeftBigUnikey extends TouchParent implements TouchSetItemInterface{
    /**
     * Width of each column, half the screen width, used as the target width for every image.
     */
    private int w;
    private LinearLayout allImageLayout, twoImgLayout;
    private SpotliveImageView bigImg, smallImg_1, smallImg_2;
    private LinearLayout.LayoutParams bigImgP, smallImg_1P, smallImg_2P;
    private RelativeLayout part3TitleLayout;
    private List<Item> currentItems;
    private LinearLayout mainLayout;
    private List<Item> showItems;
    private TextView part3Title;
    /**
     * Upper limit on images shown; items past the third are ignored.
     */
    private int showCount = 3;
    /**
     * Base gap around images. Outer edges get the full gap and inner edges half, so columns and
     * stacked images are separated by imgPad.
     */
    int imgPad = pad_total_layout * 2;

    public ThreePictureLeftBigUnikey(Context context) {
        super(context);
    }

    /**
     * Builds the view tree only on the first call and returns the same layout afterwards. The item
     * reference is updated on every call.
     */
    @Override
    public View getView(Item item) {
        this.item = item;
        if (mainLayout == null) {
            currentItems = new ArrayList<Item>();
            w = SpotliveTabBarRootActivity.getScreenWidth() / 2;
            mainLayout = new LinearLayout(mContext);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            allImageLayout = new LinearLayout(mContext);
            allImageLayout.setOrientation(LinearLayout.HORIZONTAL);
            twoImgLayout = new LinearLayout(mContext);
            twoImgLayout.setOrientation(LinearLayout.VERTICAL);

            // The title row comes from a layout resource looked up by name through ResourceIndex.
            part3TitleLayout = (RelativeLayout) View
                .inflate(mContext, ResourceIndex.getResourceId("R.layout.macro_more_layout")
                    , null);
            part3Title = (TextView) part3TitleLayout.findViewById(ResourceIndex
                    .getResourceId("R.id.macro_more_title"));
            part3Title.setTextColor(ThemeColors.slateGray);

            mainLayout.addView(part3TitleLayout);

            bigImg = new SpotliveImageView(mContext);
            smallImg_1 = new SpotliveImageView(mContext);
            smallImg_2 = new SpotliveImageView(mContext);

            bigImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            smallImg_1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            smallImg_2.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The horizontal row holds the big image and then the vertical column that stacks the
            // two small images.
            allImageLayout.addView(bigImg);
            allImageLayout.addView(twoImgLayout);

            twoImgLayout.addView(smallImg_1);
            twoImgLayout.addView(smallImg_2);

            mainLayout.addView(allImageLayout);
        }
        return mainLayout;
    }


    /**
     * Sets layout params for as many images as there are current items, scaling each height to
     * width w. With 3 items, if the first small image would be at least as tall as the big one,
     * the second small image is hidden and both shown images get the big image's box. Otherwise
     * the two small images split the big image's height.
     */
    private void initAlldisplaySize(int w) {
        DownloadImageSize bigImgSize, smallImg_1Size, smallImg_2Size;
        int big_h, small_1_h, small_2_h;
        int size = currentItems.size();
        switch (size) {
        case 0:
            allImageLayout.setVisibility(View.GONE);
            break;
        case 1:
            bigImgSize = MousekeTools.getDownloadImageSizeFromItem(currentItems.get(0));

            big_h = getH2show(w, bigImgSize);

            // E.g. with w = 540 and imgPad = 10, width is 540 - 10 - 5 = 525, and a 405 px scaled
            // height becomes 405 - 20 = 385.
            int w_big_max = w - imgPad - imgPad / 2;
            int h_big_max = big_h - imgPad * 2;
            bigImgP = new LinearLayout.LayoutParams(w_big_max, h_big_max);
            break;

        case 2:
            bigImgSize = MousekeTools.getDownloadImageSizeFromItem(currentItems.get(0));
            smallImg_1Size = MousekeTools.getDownloadImageSizeFromItem(currentItems.get(1));

            big_h = getH2show(w, bigImgSize);

            int w_2_max = w - imgPad - imgPad / 2;
            int h_2_max = big_h - imgPad * 2;
            bigImgP = new LinearLayout.LayoutParams(w_2_max, h_2_max);

            // With two items, the single small image gets the same box as the big one.
            w_2_max = w - imgPad - imgPad / 2;
            h_2_max = big_h - imgPad * 2;
            smallImg_1P = new LinearLayout.LayoutParams(w_2_max, h_2_max);
            break;

        case 3:
            bigImgSize = MousekeTools.getDownloadImageSizeFromItem(currentItems.get(0));
            smallImg_1Size = MousekeTools.getDownloadImageSizeFromItem(currentItems.get(1));
            smallImg_2Size = MousekeTools.getDownloadImageSizeFromItem(currentItems.get(2));

            big_h = getH2show(w, bigImgSize);
            small_1_h = getH2show(w, smallImg_1Size);
            small_2_h = getH2show(w, smallImg_2Size);

            AyLog.d("图片size", "big-->" + bigImgSize.toString());
            AyLog.d("图片size", "small_1-->" + smallImg_1Size.toString());
            AyLog.d("图片size", "small_2-->" + smallImg_2Size.toString());
            AyLog.d("图片size", "big_h-->" + big_h);
            AyLog.d("图片size", "small_1_h-->" + small_1_h);
            AyLog.d("图片size", "small_2_h-->" + small_2_h);

            if (small_1_h >= big_h) {
                smallImg_2.setVisibility(View.GONE);
                int w_3_max = w - imgPad - imgPad / 2;
                int h_3_max = big_h - imgPad * 2;
                bigImgP = new LinearLayout.LayoutParams(w_3_max, h_3_max);
                w_3_max = w - imgPad - imgPad / 2;
                h_3_max = big_h - imgPad * 2;
                smallImg_1P = new LinearLayout.LayoutParams(w_3_max, h_3_max);
            } else if (small_1_h < big_h) {
                int w_3_big_max = w - imgPad - imgPad / 2;
                int h_3_big_max = big_h - imgPad * 2;
                bigImgP = new LinearLayout.LayoutParams(w_3_big_max, h_3_big_max);

                int w_3_1_max = w - imgPad / 2 - imgPad;
                // E.g. big_h 405, small_1_h 200, imgPad 10: the first small image is 200 - 15 =
                // 185 tall, and the second gets 405 - 200 - 15 = 190.
                int h_3_1_max = small_1_h - imgPad / 2 - imgPad;
                smallImg_1P = new LinearLayout.LayoutParams(w_3_1_max, h_3_1_max);

                int w_3_2_max = w - imgPad / 2 - imgPad;
                // Clamped at 0 so a first small image nearly as tall as the big one cannot give a
                // negative height.
                int h_3_2_max = Math.max(0, big_h - small_1_h - imgPad / 2 - imgPad);
                smallImg_2P = new LinearLayout.LayoutParams(w_3_2_max, h_3_2_max);
            }
            break;

        default:
            break;
        }

        // The margins give the outer edges a full imgPad and inner edges half, e.g. the big
        // image's right half-gap meets the small image's left half-gap.
        if (bigImgP != null) {
            bigImgP.setMargins(imgPad, imgPad, imgPad / 2, imgPad);
        }
        if (smallImg_1P != null) {
            smallImg_1P.setMargins(imgPad / 2, imgPad, imgPad, imgPad / 2);
        }
        if (smallImg_2P != null) {
            smallImg_2P.setMargins(imgPad / 2, imgPad / 2, imgPad, imgPad);
        }
    }

    /**
     * Scales an image height to the target width while keeping aspect ratio, e.g. 400x300 at width
     * 540 gives 300 * 540 / 400 = 405. Returns 0 when either source dimension is 0.
     */
    private int getH2show(int w2Good, DownloadImageSize size) {
        int  h2return = 0;
        if (size.h != 0 && size.w != 0) {
            h2return = size.h * w2Good / size.w;
        }
        return h2return;
    }

    /**
     * Requires getView to have run first, since it uses the views built there. Visibility is reset
     * before sizing because a previous item may have hidden some views. With no show items, the
     * image row is hidden.
     */
    @Override
    public void initView() {
        parentItem = item;
        showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);
        // Three or fewer items reuse the list returned by getShowItems; otherwise the first three
        // are copied into a new list.
        if(showItems.size() <= showCount){
        	currentItems = showItems;
        }else {
        	currentItems = new ArrayList<Item>();
        	for (int i = 0; i < showCount; i++) {
        		currentItems.add(showItems.get(i));
        	}
        }
        
        if (MousekeTools.hideTitle(item)) {
            part3TitleLayout.setVisibility(View.GONE);
        } else {
            part3TitleLayout.setVisibility(View.VISIBLE);
        }
        part3Title.setText(item.getTitle());
        allImageLayout.setVisibility(View.VISIBLE);
        smallImg_1.setVisibility(View.VISIBLE);
        smallImg_2.setVisibility(View.VISIBLE);
        initAlldisplaySize(w);
        int size = currentItems.size();
        if (size == 1) {
            getImg(currentItems.get(0), "flyer", bigImg, bigImgP);
            smallImg_1.setVisibility(View.GONE);
            smallImg_2.setVisibility(View.GONE);
        } else if (size == 2) {
            getImg(currentItems.get(0), "flyer", bigImg, bigImgP);
            getImg(currentItems.get(1), "flyer", smallImg_1, smallImg_1P);
            smallImg_2.setVisibility(View.GONE);
        } else if(size == 3) {
            getImg(currentItems.get(0), "flyer", bigImg, bigImgP);
            getImg(currentItems.get(1), "flyer", smallImg_1, smallImg_1P);
            getImg(currentItems.get(2), "flyer", smallImg_2, smallImg_2P);
        }else{
            allImageLayout.setVisibility(View.GONE);
        }

        // Each listener reads currentItems at click time, so after a later initView it opens the
        // new item at that index.
        bigImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    Item i = currentItems.get(0);
                    if (i != null) {
                        i.displayNextModule(mContext);
                    }
                }
            }
        });
        smallImg_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    Item i = currentItems.get(1);
                    if (i != null) {
                        i.displayNextModule(mContext);
                    }
                }
            }
        });
        smallImg_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    Item i = currentItems.get(2);
                    if (i != null) {
                        i.displayNextModule(mContext);
                    }
                }
            }
        });
    }

    /**
     * Skips images whose params were never computed. Otherwise it applies the box first and then
     * lets the item load its image with the parent item as context.
     */
    private void getImg(Item item, String type, SpotliveImageView iv, LinearLayout.LayoutParams p) {
        if (p == null) {
            return;
        }
        iv.setLayoutParams(p);
        item.showImg(iv, type, parentItem);
    }

    /**
     * Reports wrap-content, so ThemeTouchSetModule adds this block with wrap-content params rather
     * than a fixed height.
     */
    @Override
    public int getChildHeight() {
        return height_warp;
    }
}
