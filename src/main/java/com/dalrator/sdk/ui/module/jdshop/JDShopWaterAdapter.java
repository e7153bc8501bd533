/*
 * Feeds a RecyclerView with shop items laid out as a waterfall grid. Each cell shows an image, an
 * optional title and subtitle, an original and a current price, and an add button for items of
 * type "27". mDatas and mHeights are parallel lists. setDatas or addDates stores each item with an
 * image height computed for one column's width, removeData drops both at the same index, and
 * onBindViewHolder reads the height back. setDatas must run before addDates or any binding, since
 * those use both lists without a null check. Click callbacks are optional and are looked up each
 * time a cell is bound.
 */
package com.dalrator.sdk.ui.module.jdshop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView瀑布流adapter
 */
public class JDShopWaterAdapter extends RecyclerView.Adapter<JDShopWaterAdapter.MyViewHolder> {

    /**
     * Callbacks for a tap on a whole cell; the long-click handler installed in onBindViewHolder
     * consumes the event without ever calling onItemLongClick.
     */
    public static interface OnItemClickLitener {
        void onItemClick(View v, int position);

        void onItemLongClick(View v, int position);
    }

    /**
     * Callbacks for the add button; as with the cell, long presses are consumed and
     * onAddItemLongClick is not called by this adapter.
     */
    public static interface OnAddItemClickLitener {
        void onAddItemClick(View v, int position);

        void onAddItemLongClick(View v, int position);
    }

    private OnItemClickLitener mOnItemClickLitener;
    private OnAddItemClickLitener addGoodsListener;
    private LayoutInflater mInflater;
    /**
     * Items in display order; index i here always matches index i of mHeights.
     */
    private List<Item> mDatas;
    /**
     * Image heights in pixels, one per item, computed when the item is added; they are not
     * recomputed if layoutWidth or waterfallColumn change later.
     */
    private List<Integer> mHeights;

    private int waterfallColumn = 2; // 瀑布流竖向排列的列数
    /**
     * Reduced by setLayoutWidth in the constructor, so after construction this holds the screen
     * width minus four pads.
     */
    private int layoutWidth = SpotliveTabBarRootActivity.getScreenWidth(); // recyclerview的宽度
    /**
     * Cell margin in pixels, one 120th of the screen width; a 1080 px screen gives 9.
     */
    private int pad;

    public JDShopWaterAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        // pad must be set before setLayoutWidth runs, because that method subtracts four pads; in
        // the opposite order nothing would be subtracted. On a 1080 px screen pad is 9 and
        // layoutWidth becomes 1080 - 36 = 1044.
        pad = SpotliveTabBarRootActivity.getScreenWidth() / 120;
        setLayoutWidth(layoutWidth);
    }

    // 增加数据列表 上拉加载时用
    public void addDates(List<Item> datas) {
        // Appends each new item and its height at the end and notifies one insertion per item, so
        // existing cells keep their positions. Each height is computed for a column width of
        // layoutWidth / waterfallColumn, e.g. 1044 / 2 = 522 px.
        int dataSize = datas.size();
        int length = mDatas.size();
        for (int i = 0; i < dataSize; i++) {
            mDatas.add(length + i, datas.get(i));
            mHeights.add(MousekeTools.getBitmapDisplaySizeFromItemAndWidth(
                    layoutWidth / waterfallColumn, datas.get(i)).getHeight());
            notifyItemInserted(length + i);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Item item = mDatas.get(position);
        String title = item.getTitle();
        if (!MousekeTools.hideTitle(item)) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(title);
        } else
            holder.title.setVisibility(View.GONE);
        // Only the image view's height is changed here; its width comes from the item layout.
        android.view.ViewGroup.LayoutParams lp = holder.siv.getLayoutParams();
        // Odd positions borrow the height of the item before them, so positions 2 and 3 both use
        // mHeights.get(2) and the two cells of that pair get equal image heights. The lowered
        // position is used only for this lookup, because item was already read above.
        if (position % 2 != 0)
            position -= 1; // 实现左右两边高度一致
        lp.height = mHeights.get(position);
        holder.siv.setLayoutParams(lp);

        String subtitle = item.getSubtitle();
        if (subtitle.equals("")) {
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(subtitle);
        }
        // Option5 is shown as the struck-through original price and option6 as the current price,
        // each with the ShoppingPeople.RMB prefix; an empty string hides that price.
        String prePrice = item.getOption5();
        String nowPrice = item.getOption6();
        if (prePrice.equals("")) {
            holder.oldPrice.setVisibility(View.GONE);
        } else {
            holder.oldPrice.setVisibility(View.VISIBLE);
            holder.oldPrice.setText(ShoppingPeople.RMB + prePrice);
        }
        if (nowPrice.equals("")) {
            holder.currentPrice.setVisibility(View.GONE);
        } else {
            holder.currentPrice.setVisibility(View.VISIBLE);
            holder.currentPrice.setText(ShoppingPeople.RMB + nowPrice);
        }
        // The whole price row is hidden only when both prices are empty.
        if (prePrice.equals("") && nowPrice.equals("")) {
            holder.priceLayout.setVisibility(View.GONE);
        } else
            holder.priceLayout.setVisibility(View.VISIBLE);
        
        // The image state is stored on the holder and feeds the URL built next; it is rebuilt on
        // every bind because holders are reused for other items.
        holder.pis = MousekeTools.getImagePis(item.getItemSid(),
                "0", AppHelper.screenSizeKey, "explorer");
        
        String imgUrl = MousekeTools.makeImageUrl(null, item.getTime(),
                holder.pis);
        String type = item.getType();
        // Only items whose type is the string "27" show the add button; every other cell hides it.
        if (type.equals("27")) {
            holder.add.setVisibility(View.VISIBLE);
        } else
            holder.add.setVisibility(View.GONE);
        LoadImage.displayImage(imgUrl, holder.siv);
        holder.add.setImageResource(ResourceIndex
                .getResourceId("R.drawable.jdshop_add"));
        
        // Listeners are attached only if one was registered before this bind; a listener set later
        // reaches only cells bound after that.
        if (addGoodsListener != null) {
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so it
                    // stays correct after items are inserted or removed without a rebind.
                    int pos = holder.getLayoutPosition();
                    addGoodsListener.onAddItemClick(v, pos);
                }
            });

            holder.add.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true marks the long press as handled, so Android does not also
                    // fire the click.
                    return true;
                }
            });
        }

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
        // The item layout is resolved by name through ResourceIndex; attachToRoot is false because
        // the RecyclerView adds the view itself.
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(
                ResourceIndex.getResourceId("R.layout.jdshop_fragment_item"),
                parent, false));
        return holder;
    }

    public void removeData(int position) {
        // mHeights is shortened together with mDatas so later entries stay in step.
        mDatas.remove(position);
        mHeights.remove(position);
        notifyItemRemoved(position);
    }

    // 设置数据
    public void setDatas(List<Item> datas) {
        // The old lists are cleared before being replaced, unless it is the list passed in; a
        // caller that passed in an earlier list will see it emptied.
        if(mDatas != null && mDatas != datas)
            mDatas.clear();
        if(mHeights != null)
            mHeights.clear();
        // The adapter keeps the caller's list itself, so later addDates and removeData calls
        // change that same list.
        this.mDatas = datas;

        // Heights for every item are computed at once, using the column width current at this
        // call.
        mHeights = new ArrayList<Integer>();
        // 获得每个项的合理高度 显示图片
        for (int i = 0; i < mDatas.size(); i++) {
            mHeights.add(MousekeTools.getBitmapDisplaySizeFromItemAndWidth(
                    layoutWidth / waterfallColumn, mDatas.get(i)).getHeight());
        }
    }

    /**
     * Holds the views of one cell and applies the fixed styling once, when the cell is created, so
     * binding only has to set content and visibility.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        SpotliveImageView siv;
        SpotliveImageView add;
        TextView title;
        TextView subtitle;
        TextView currentPrice;
        TextView oldPrice;
        RelativeLayout priceLayout;

        /**
         * Base text size: the current price uses it as is, the title one less, and the subtitle
         * and old price two less.
         */
        int txtSize = AppHelper.defaultSpacing - 4;
        LinearLayout.LayoutParams viewP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        int titleHeight = SpotliveTabBarRootActivity.getScreenWidth() / 7;
        LinearLayout.LayoutParams titleP;
        PostImageState pis;
        
        public MyViewHolder(View view) {
            super(view);
            // 3、调整行间距
            viewP.setMargins(pad, pad, pad, pad);
            // A pad margin on every side leaves 2 pads between two cells and 4 pads across a
            // two-column row, which matches the 4 pads setLayoutWidth subtracts.
            view.setLayoutParams(viewP);
            view.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_white_bian_gray_corners_no"));
            add = (SpotliveImageView) view
                    .findViewById(ResourceIndex
                            .getResourceId("R.id.jdshop_image_add"));
            siv = (SpotliveImageView) view
                    .findViewById(ResourceIndex
                            .getResourceId("R.id.jdshop_image"));
            title = (TextView) view.findViewById(ResourceIndex
                    .getResourceId("R.id.jdshop_title"));
            // 4、调整内间距 跟上面已调整的行间距三处有关联
            if (CurrentApp.currentAppIsYuemei())
                titleP = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            else {
                // Apart from the app checked by currentAppIsYuemei, titles get a fixed height of
                // one seventh of the screen width and are cut to two lines with an ellipsis at the
                // end.
                titleP = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, titleHeight);
                title.setLines(2);
                title.setEllipsize(TextUtils.TruncateAt.END);
            }
            titleP.gravity = Gravity.CENTER_VERTICAL;
            title.setLayoutParams(titleP);
            
            subtitle = (TextView) view.findViewById(ResourceIndex
                    .getResourceId("R.id.jdshop_subtitle"));

            currentPrice = (TextView) view
                    .findViewById(ResourceIndex
                            .getResourceId("R.id.jdshop_price_discount"));
            oldPrice = (TextView) view
                    .findViewById(ResourceIndex
                            .getResourceId("R.id.jdshop_price_original"));
            priceLayout = (RelativeLayout) view
                    .findViewById(ResourceIndex
                            .getResourceId("R.id.jdshop_price_layout"));
            // 设置删除线
            oldPrice.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            title.setTextColor(ThemeColors.mediumGray);
            subtitle.setTextColor(ThemeColors.mediumGray);
            oldPrice.setTextColor(Color.GRAY);
            currentPrice.setTextColor(ThemeColors.scarletRed);

            title.setTextSize(txtSize -1);
            subtitle.setTextSize(txtSize - 2);
            currentPrice.setTextSize(txtSize);
            oldPrice.setTextSize(txtSize - 2);
        }
    }

    /**
     * Stores the given width minus four pads, the horizontal margins of two cells; it must run
     * before setDatas for the new width to affect item heights.
     */
    public void setLayoutWidth(int layoutWidth) {
        this.layoutWidth = layoutWidth;
        this.layoutWidth -= pad * 4;
    }

    /**
     * Affects only heights computed afterwards; onBindViewHolder still pairs positions two by two.
     */
    public void setWaterfallColumn(int waterfallColumn) {
        this.waterfallColumn = waterfallColumn;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setOnAddClickListener(OnAddItemClickLitener goodsListener) {
        this.addGoodsListener = goodsListener;
    }
}
