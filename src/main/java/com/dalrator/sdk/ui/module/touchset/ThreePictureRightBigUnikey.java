/*
 * Lays out up to three child images of an item in two columns: a stack of two small images on the
 * left and one tall image on the right whose height matches the stack. getView builds the view
 * tree once and returns the same root afterwards, so it must run before initView, which uses the
 * views it creates. initView takes the first three shown children and sizes each image from its
 * download aspect ratio through initAlldisplaySize. It then loads the images and wires click
 * handlers that open the matching child.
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
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 三个图片时 , 两个在左  ,  一个在右 ,右边大图
 *
 */
public class ThreePictureRightBigUnikey extends TouchParent implements
        TouchSetItemInterface {

    /**
     * Upper bound on how many child items are taken from the shown list.
     */
    private int showCount = 3;

    /**
     * Gap unit around the images, twice the parent's padding; each image gets a full gap on outer
     * edges and half a gap on edges facing another image.
     */
    private int imgPad = pad_total_layout * 2;

    private LinearLayout mainLayout, twoImgLayout;
    private SpotliveImageView smallImg_1, smallImg_2, bigImg;
    private LinearLayout.LayoutParams smallImg_1P, smallImg_2P, bigImgP;
    private List<Item> showItems, currentItems;
    private int w;
    private LinearLayout allImageLayout;
    private TextView part3Title;
    private RelativeLayout part3TitleLayout;

    public ThreePictureRightBigUnikey(Context context) {
        super(context);
    }

    /**
     * Scales a height to the given width by the image's aspect ratio, multiplying before dividing;
     * w 540 with a 600x400 image gives 540*400/600 = 360. Returns 0 when either stored dimension
     * is 0, which also avoids dividing by zero.
     */
    private int getH2show(int w, DownloadImageSize bitmapSize) {
        int h = 0;
        if (bitmapSize.h != 0 && bitmapSize.w != 0) {
            h = w * bitmapSize.h / bitmapSize.w;
        }
        return h;
    }

    /**
     * Builds params only for the slots the item count needs; each width is w minus one and a half
     * gaps, so width plus margins equals w (imgPad 20, w 540: 510 wide with 30 of margin). The big
     * image's height h + h2 - 2*imgPad plus its two full-gap margins equals h + h2, the same total
     * as the two stacked small images, so both columns end level.
     */
    private void initAlldisplaySize(int w) {
        int h, h2;
        // 表示如果一张图片都没有的话，
        switch (currentItems.size()) {
            // No images: the image row is hidden and no params are built.
            case 0:
                allImageLayout.setVisibility(View.GONE);
                break;
            case 1:
                h = getH2show(w, MousekeTools
                                .getDownloadImageSizeFromItem(currentItems.get(0
                                        )));
                smallImg_1P = new LinearLayout.LayoutParams(w
                        - imgPad - imgPad / 2, h - imgPad - imgPad / 2);
                break;
            case 2:
                h = getH2show(w, MousekeTools
                                .getDownloadImageSizeFromItem(currentItems.get(0
                                        )));
                smallImg_1P = new LinearLayout.LayoutParams(w
                        - imgPad - imgPad / 2, h - imgPad - imgPad / 2);
                h2 = getH2show(w, MousekeTools
                        .getDownloadImageSizeFromItem(currentItems.get(1
                        )));
                smallImg_2P = new LinearLayout.LayoutParams(w
                        - imgPad - imgPad / 2, h2 - imgPad - imgPad / 2);
                break;
            case 3:
                h = getH2show(w, MousekeTools
                                .getDownloadImageSizeFromItem(currentItems.get(0
                                        )));
                smallImg_1P = new LinearLayout.LayoutParams(w
                        - imgPad - imgPad / 2, h - imgPad - imgPad / 2);
                h2 = getH2show(w, MousekeTools
                        .getDownloadImageSizeFromItem(currentItems.get(1
                        )));
                smallImg_2P = new LinearLayout.LayoutParams(w
                        - imgPad - imgPad / 2, h2 - imgPad - imgPad / 2);

                bigImgP = new LinearLayout.LayoutParams(w
                        - imgPad - imgPad / 2, h + h2 - imgPad * 2);
                break;
            default:
                break;
        }
        // Margins go only on params that exist: a full gap on outer edges, half a gap on edges
        // shared with a neighbour.
        if (bigImgP != null) {
            bigImgP.setMargins(imgPad / 2, imgPad, imgPad, imgPad);
        }
        if (smallImg_1P != null) {
            smallImg_1P.setMargins(imgPad, imgPad, imgPad / 2,
                    imgPad / 2);
        }
        if (smallImg_2P != null) {
            smallImg_2P.setMargins(imgPad, imgPad / 2, imgPad / 2, imgPad);
        }
    }

    /**
     * Applies the size and has the item load its image of the given type into the view, passing
     * parentItem; a slot without params is left untouched.
     */
    private void getImg(Item item, String picType,
            SpotliveImageView imageView, LinearLayout.LayoutParams layoutParams) {
        if (layoutParams == null) {
            return;
        }
        imageView.setLayoutParams(layoutParams);
        item.showImg(imageView, picType, parentItem);
    }

    @Override
    public int getChildHeight() {
        return height_warp;
    }

    @Override
    public View getView(Item item) {
        // The item is kept for initView; the view tree below is built only on the first call and
        // reused afterwards.
        this.item = item;
        if (mainLayout == null) {
            mainLayout = new LinearLayout(mContext);
            mainLayout.setOrientation(LinearLayout.VERTICAL);

            allImageLayout = new LinearLayout(mContext);
            allImageLayout.setOrientation(LinearLayout.HORIZONTAL);
            twoImgLayout = new LinearLayout(mContext);
            twoImgLayout.setOrientation(LinearLayout.VERTICAL);

            part3TitleLayout = (RelativeLayout) View.inflate(
                    mContext,
                    ResourceIndex.getResourceId("R.layout.macro_more_layout"),
                    null);
            part3Title = (TextView) part3TitleLayout
                    .findViewById(ResourceIndex.getResourceId("R.id.macro_more_title"));
            part3Title.setTextColor(ThemeColors.slateGray);

            mainLayout.addView(part3TitleLayout);

            bigImg = new SpotliveImageView(mContext);
            smallImg_1 = new SpotliveImageView(mContext);
            smallImg_2 = new SpotliveImageView(mContext);

            // The tall image is cropped to fill its box; the small ones are stretched, their boxes
            // already following the image ratio.
            bigImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            smallImg_1.setScaleType(ImageView.ScaleType.FIT_XY);
            smallImg_2.setScaleType(ImageView.ScaleType.FIT_XY);
            // The stack is added first so it sits on the left and the big image on the right.
            allImageLayout.addView(twoImgLayout);
            allImageLayout.addView(bigImg);
            twoImgLayout.addView(smallImg_1);
            twoImgLayout.addView(smallImg_2);
            mainLayout.addView(allImageLayout);
        }
        return mainLayout;
    }

    @Override
    public void initView() {
        parentItem = item;
        currentItems = new ArrayList<Item>();
        showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);
        // A list of three or fewer items is used as is; a longer one is copied up to showCount
        // entries.
        if (showItems.size() <= showCount) {
            currentItems = showItems;
        } else {
            for (int i = 0; i < showCount; i++) {
                currentItems.add(showItems.get(i));
            }
        }
        w = SpotliveTabBarRootActivity.getScreenWidth() / 2;

        if (MousekeTools.hideTitle(item)) {
            part3TitleLayout.setVisibility(View.GONE);
        } else {
            part3TitleLayout.setVisibility(View.VISIBLE);
        }

        part3Title.setText(item.getTitle());
        // Sizes must exist before images load, since getImg skips slots without params.
        initAlldisplaySize(w);

        int count = currentItems.size();
        // Visibility is reset first because the views are reused and an earlier call may have
        // hidden them.
        allImageLayout.setVisibility(View.VISIBLE);
        smallImg_2.setVisibility(View.VISIBLE);
        bigImg.setVisibility(View.VISIBLE);
        // One item fills only the top-left slot, two fill the left stack, three fill all slots;
        // any other count (here only zero) hides the image row.
        if (count == 1) {
            getImg(currentItems.get(0), "flyer", smallImg_1,
                    smallImg_1P);
            smallImg_2.setVisibility(View.GONE);
            bigImg.setVisibility(View.GONE);
        } else if (count == 2) {
            getImg(currentItems.get(0), "flyer", smallImg_1,
                    smallImg_1P);
            getImg(currentItems.get(1), "flyer", smallImg_2,
                    smallImg_2P);
            bigImg.setVisibility(View.GONE);
        } else if (count == 3) {
            getImg(currentItems.get(0), "flyer", smallImg_1,
                    smallImg_1P);
            getImg(currentItems.get(1), "flyer", smallImg_2,
                    smallImg_2P);
            getImg(currentItems.get(2), "flyer", bigImg, bigImgP);
        } else {
            allImageLayout.setVisibility(View.GONE);
        }

        // Each view opens the child at its fixed position behind a double-click guard; the big
        // image is visible only when three items exist, so index 2 is looked up only then.
        bigImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    Item item = currentItems.get(2);
                    if (item != null) {
                        item.displayNextModule(mContext);
                    }
                }
            }
        });
        smallImg_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    Item item = currentItems.get(0);
                    if (item != null) {
                        item.displayNextModule(mContext);
                    }
                }
            }
        });
        smallImg_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    Item item = currentItems.get(1);
                    if (item != null) {
                        item.displayNextModule(mContext);
                    }
                }
            }
        });
    }

}
