/*
 * A RecyclerView adapter for a waterfall grid of merchant products, each showing an image, a name
 * and a price line. setDatas and addDates store the products and precompute one image height per
 * product in mHeights. Each height comes from the first product image scaled to the screen width
 * divided by waterfallColumn, and onBindViewHolder applies it. mDatas and mHeights stay
 * index-aligned through adds and removes, and setDatas must run before addDates or getItemCount,
 * since both lists start null.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品数据的适配器，瀑布流形式展示
 */
public class SearchGoodsWaterAdapter extends
        RecyclerView.Adapter<SearchGoodsWaterAdapter.MyViewHolder> {
    private LayoutInflater mInflater;
    private List<MerchantsProduct> mDatas;//商品列表
    private List<Integer> mHeights;//商品的图片高度
    /**
     * Used only to work out image heights, for lists set or added after it changes.
     */
    private int waterfallColumn = 2;//列数

    class MyViewHolder extends RecyclerView.ViewHolder {
        SpotliveImageView itemImage;
        TextView name;
        TextView desc;
        TextView currentPrice;
        LinearLayout.LayoutParams iconP;
        PostImageState postImageState;
        int txtSize = AppHelper.defaultSpacing - 2;
        /**
         * With a screen width of 1080, pad is 9 and the icon starts as a 522 by 522 square (540 -
         * 18); onBindViewHolder then replaces its height.
         */
        int pad = SpotliveTabBarRootActivity.getScreenWidth() / 120;

        public MyViewHolder(View view) {
            super(view);
            itemImage = (SpotliveImageView) view.findViewById(ResourceIndex.getResourceId("R.id.search_goods_item_icon"));
            int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 2
                    - pad * 2;
            iconP = new LinearLayout.LayoutParams(iconWidth, iconWidth);
            iconP.setMargins(pad, pad, pad, pad);
            itemImage.setLayoutParams(iconP);
            name = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.search_goods_item_name"));
            desc = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.search_goods_item_desc"));
            name.setTextColor(ThemeColors.mediumGray);
            desc.setTextColor(ThemeColors.scarletRed);
            name.setTextSize(txtSize - 1);
            desc.setTextSize(txtSize - 2);
        }
    }

    public SearchGoodsWaterAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Appends to the end and notifies one insert per product. A product without images gets height
     * 0.
     */
    public void addDates(List<MerchantsProduct> list) {
        int i = 0;
        int addCount = list.size();
        int addIndex = mDatas.size();
        for (i = 0; i < addCount; i++) {
            mDatas.add(addIndex + i, list.get(i));
            List<MerchantsImage> mis = list.get(i).getProductImgs();
            int height = 0;
            if (mis != null && mis.size() > 0) {
                height = MousekeTools
                        .getBitmapDisplaySizeFromMerchantsImageAndWidth(
                                SpotliveTabBarRootActivity.getScreenWidth() / waterfallColumn,
                                mis.get(0)).getHeight();
            }
            mHeights.add(height);
            notifyItemInserted(addIndex + i);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Only the image height is changed per item; the width set in the holder stays. Any exception
     * while reading pricing shows the fixed unpriced text instead.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        android.view.ViewGroup.LayoutParams lp = holder.itemImage
                .getLayoutParams();
        lp.height = mHeights.get(position);
        holder.itemImage.setLayoutParams(lp);
        MerchantsProduct data = mDatas.get(position);

        holder.itemImage.setLayoutParams(lp);
        String nameStr = data.getName();

        holder.name.setVisibility(View.VISIBLE);
        holder.name.setText(nameStr);

        String price = "";
        try {
            price = data.getPricing().getDefaultPrice().price + "";
            price = ShoppingPeople.RMB + price;
        } catch (Exception e) {
            price = "产品未定价";
        }

        if (!price.equals("")) {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(price);
        } else
            holder.desc.setVisibility(View.GONE);

        List<MerchantsImage> images = data.getProductImgs();
        // Null is passed when there are no images; getProductImgs() may return null here, as in
        // addDates and setDatas.
        MerchantsImage m = images != null && images.size() > 0 ? images.get(0) : null;
        MerchantsImage.showPimgthumb(m, holder.itemImage);

        // Listeners are attached only when a listener has been registered. The position is read at
        // click time, so inserts and removes made after binding are taken into account. Long
        // clicks are consumed without calling onItemLongClick.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(
                ResourceIndex.getResourceId("R.layout.search_goods_item"), parent, false));
        return holder;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * mHeights is trimmed at the same index, so the heights of later items stay aligned with their
     * products.
     */
    public void removeData(int position) {
        mDatas.remove(position);
        mHeights.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The list passed in is stored directly, not copied. Clearing the old mDatas first, unless it
     * is the list passed in, also empties any other list the caller still holds from an earlier
     * call. Heights are computed with the current waterfallColumn, so setWaterfallColumn should
     * be called before this.
     */
    public void setDatas(List<MerchantsProduct> datas) {
        if (null != mDatas && mDatas != datas) {
            mDatas.clear();
        }
        if (null != mHeights) {
            mHeights.clear();
        }

        mDatas = datas;
        mHeights = new ArrayList<Integer>();
        for (int i = 0; i < mDatas.size(); i++) {
            List<MerchantsImage> mis = mDatas.get(i).getProductImgs();
            int height = 0;
            if (mis != null && mis.size() > 0) {
                height = MousekeTools
                        .getBitmapDisplaySizeFromMerchantsImageAndWidth(
                                SpotliveTabBarRootActivity.getScreenWidth() / waterfallColumn,
                                mis.get(0)).getHeight();
            }
            mHeights.add(height);
        }
    }

    /**
     * Affects only heights computed by later setDatas or addDates calls, not those already stored.
     */
    public void setWaterfallColumn(int waterfallColumn) {
        this.waterfallColumn = waterfallColumn;
    }
}
