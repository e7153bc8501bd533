/*
 * Feeds a grid of forum pictures: each cell is a center-cropped image view bound to one
 * MerchantsImage from the list given to setImages, and tapping it opens the big-picture viewer at
 * that index. The cell size comes from imgP. Either setGridViewSpaceAndCloum or setImageItemSize
 * must set it before the first cells are built. setImages must be called before the grid asks for
 * its count.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class ForumPictureAdapter extends BaseAdapter {
    private android.widget.AbsListView.LayoutParams imgP;
    private List<MerchantsImage> imgs;
    private Context context;

    public ForumPictureAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list reference rather than copying it, so getCount and getView always
     * read that same list.
     */
    public void setImages(List<MerchantsImage> imgs) {
        this.imgs = imgs;
    }

    @Override
    public int getCount() {
        return imgs.size();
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
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View
                    .inflate(
                            context,
                            ResourceIndex
                                    .getResourceId("R.layout.forum_item_picture"),
                            null);
            holder.imageView = (SpotliveImageView) convertView
                    .findViewById(ResourceIndex
                            .getResourceId("R.id.forum_item_picture"));
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setTag(holder);
            // Layout params are applied only when a cell is first inflated, so a size set after
            // cells exist does not reach recycled cells.
            convertView.setLayoutParams(imgP);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MerchantsImage merchantsImage = imgs.get(position);
        MerchantsImage.showPimg(merchantsImage, holder.imageView);
        // The listener is replaced on every bind so that a recycled cell opens the picture at its
        // current position, not the one it was first built for.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer opens only when AvoidDoubleClick.clickAble allows the tap.
                if (AvoidDoubleClick.clickAble())
                    MousekeTools.showBigPicture(context, imgs, position);
            }
        });
        return convertView;
    }

    // Square cells: the screen width minus the spacing, split over the columns
    public void setGridViewSpaceAndCloum(int itemSpace, int cloumNumber) {
        int showWidth = SpotliveTabBarRootActivity.getScreenWidth();
        // For example, a 1080-pixel screen with 18-pixel spacing and 5 columns leaves 1080 - 90 =
        // 990, giving 198-pixel square cells; integer division drops any remainder.
        int lastWith = showWidth - (itemSpace * cloumNumber);
        int w = lastWith / cloumNumber;
        imgP = new android.widget.AbsListView.LayoutParams(w, w);
    }

    /**
     * Sets an explicit cell size instead of the derived square one; whichever of the two setters
     * runs last decides imgP.
     */
    public void setImageItemSize(int width, int height) {
        imgP = new android.widget.AbsListView.LayoutParams(width, height);
    }

    class ViewHolder {
        SpotliveImageView imageView;

    }
}
