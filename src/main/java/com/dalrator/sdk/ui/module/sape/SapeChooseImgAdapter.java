/*
 * Backs a grid of square image cells that runs in one of two modes, chosen by whichever of
 * setImageUrls or setImageList was called last. The other list is nulled, so getCount and getView
 * test indexUrls for null to pick the mode. In slot mode each IndexUrl is either an empty
 * placeholder or a local image that can be previewed in a dialog or deleted. In list mode the
 * cells only show MerchantsImage thumbnails, with no delete button.
 */
package com.dalrator.sdk.ui.module.sape;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SapeChooseImgAdapter extends BaseAdapter {
    Context context;
    FrameLayout.LayoutParams paramsIMG;
    AbsListView.LayoutParams paramsLayout;
    /**
     * Starts at 4; cell width is derived from column + 1, so setColumn must be used to change it,
     * since setColumn also recomputes the sizes.
     */
    int column = 4;
    int imageW = 0;
    int gridView_w;
    int space;
    /**
     * Drawable shown in slot mode for any IndexUrl whose url is null.
     */
    int photo = ResourceIndex.getResourceId("R.drawable.add_image");
    List<IndexUrl> indexUrls;
    List<MerchantsImage> imgList;

    public SapeChooseImgAdapter(Context context, int space) {
        this.context = context;
        this.space = space;
        indexUrls = new ArrayList<IndexUrl>();
        imgList = new ArrayList<MerchantsImage>();
        initSize();
    }

    /**
     * Treats the slot's url as a local file path and removes that file.
     */
    private void deleteImgCache(String url) {
        MousekeTools.deleteFile(new File(url));
    }

    /**
     * Splits the screen width into column + 1 parts and takes the gap off each. For example, a
     * 1080 px screen with column 4 and space 16 gives 1080 / 5 = 216, then 216 - 16 = 200, so
     * every cell is 200 x 200.
     */
    private void initSize() {
        gridView_w = SpotliveTabBarRootActivity.getScreenWidth() / (column + 1);
        imageW = gridView_w - space;
        paramsIMG = new FrameLayout.LayoutParams(imageW, imageW);
        paramsLayout = new AbsListView.LayoutParams(imageW, imageW);
    }

    @Override
    public int getCount() {
        // Slot mode counts every IndexUrl, including empty placeholders; if both lists are null
        // the count is 0.
        return indexUrls == null ? (imgList == null ? 0 : imgList.size()) : indexUrls.size();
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
    public View getView(final int position, View layout, ViewGroup parent) {
        // Inflates a fresh cell on every call and ignores the recycled view, so listeners and
        // visibility never carry over from another position.
        layout = View.inflate(context, ResourceIndex.getResourceId("R.layout.upload_info_item"), null);
        SpotliveImageView imageView = (SpotliveImageView) layout.findViewById(ResourceIndex.getResourceId("R.id.upload_info_item_img"));
        imageView.setLayoutParams(paramsIMG);
        layout.setLayoutParams(paramsLayout);

        ImageView delete = (ImageView) layout.findViewById(ResourceIndex.getResourceId("R.id.upload_info_item_delete"));
        delete.setImageResource(ResourceIndex.getResourceId("R.drawable.upload_info_delete"));

        if (indexUrls != null) {
            IndexUrl indexUrl = indexUrls.get(position);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A null url marks an empty slot. It gets the placeholder drawable, no delete button
            // and no preview listener.
            if (indexUrl.url == null) {
                delete.setVisibility(View.GONE);
                imageView.setImageResource(photo);
            } else {
                delete.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(WebImageCache.readBitMap(indexUrls.get(position).url));
                // The listener reads the url again at click time rather than capturing the bitmap,
                // so it always previews the slot's current file.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AlertDialog dlg = new AlertDialog.Builder(context).create();
                        final ImageView iv = new ImageView(context);

                        iv.setImageBitmap(WebImageCache.readBitMap(indexUrls.get(position).url));
                        dlg.setView(iv, 0, 0, 0, 0);
                        dlg.show();
                        // Tapping the enlarged image closes the dialog; there is no other dismiss
                        // control on it.
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dlg.dismiss();
                            }
                        });
                    }
                });
            }
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // AvoidDoubleClick throttles taps, so a fast second tap cannot delete the same
                    // slot again after its url has become null.
                    if (AvoidDoubleClick.clickAble()) {
                        String name = indexUrls.get(position).url;
                        deleteImgCache(name);
                        // Nulling the url keeps the slot in the list as an empty placeholder
                        // instead of removing it, so the cell count stays the same.
                        indexUrls.get(position).url = null;
                        notifyDataSetChanged();
                    }
                }
            });
        } else {
            delete.setVisibility(View.GONE);
            // Guards against a position beyond imgList, in which case the cell stays blank.
            if (position < imgList.size()) {
                MerchantsImage img = imgList.get(position);
                MerchantsImage.showPimgthumb(img, imageView);
            }
        }

        return layout;
    }

    public void setColumn(int column) {
        this.column = column;
        initSize();
    }

    /**
     * Switches to read-only thumbnail mode. The caller must call notifyDataSetChanged for the grid
     * to redraw.
     */
    public void setImageList(List<MerchantsImage> imgList) {
        indexUrls = null;
        this.imgList = imgList;
    }

    /**
     * Switches to editable slot mode and keeps the caller's list, so the deletes in getView null
     * urls in that same list.
     */
    public void setImageUrls(List<IndexUrl> indexUrls) {
        this.indexUrls = indexUrls;
        imgList = null;
    }
}
