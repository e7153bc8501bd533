/*
 * Grid adapter that shows the images list as square thumbnails imageW pixels wide; tapping a cell
 * opens the full picture viewer at that position. setImages must be called before the grid asks
 * for getCount, because images starts null.
 */
package com.dalrator.sdk.ui.module.rate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;

import java.util.List;

public class RateUpdateImgAdapter extends BaseAdapter {

    Context context;

    /**
     * Both layout params are built once from imageW and reused for every cell.
     */
    public RateUpdateImgAdapter(Context context, int imageW) {
        this.context = context;
        this.imageW = imageW;
        paramsIMG = new FrameLayout.LayoutParams(imageW, imageW);
        paramsLayout = new AbsListView.LayoutParams(imageW, imageW);
    }

    int imageW = 0;

    List<MerchantsImage> images;

    FrameLayout.LayoutParams paramsIMG;
    AbsListView.LayoutParams paramsLayout;

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the image, and every item id is 0.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder {
        SpotliveImageView spotliveImageView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View grid = null;
        ViewHolder holder = null;
        // A new image view and holder are made only when there is no view to recycle. The holder
        // is kept in the view's tag so reuse skips the setup.
        if (convertView == null) {
            holder = new ViewHolder();
            holder.spotliveImageView = new SpotliveImageView(context);
            SpotliveImageView spotliveImageView = holder.spotliveImageView;
            grid = spotliveImageView;
            spotliveImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            spotliveImageView.setLayoutParams(paramsLayout);
            grid.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            grid = convertView;
        }
        MerchantsImage merchantsImage = images.get(position);
        // The listener is replaced on every bind so it captures the current position.
        // AvoidDoubleClick.clickAble() drops rapid repeat taps.
        grid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble())
                    MousekeTools.showBigPicture(context, images, position);
            }
        });
        MerchantsImage.showPimgthumb(merchantsImage, holder.spotliveImageView);
        return grid;
    }

    public void setImages(List<MerchantsImage> images) {
        this.images = images;
    }

}
