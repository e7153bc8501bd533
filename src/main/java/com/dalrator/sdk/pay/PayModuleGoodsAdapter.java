/*
 * Fills a read-only order-check list with goods rows. Each row has the goods name, quantity,
 * price, optional tax, attribute text and image. setGoodsList must be called before the list asks
 * for its count. Box goods build their image URL from the image id and modify time. Other goods
 * use Goods.showPimgthumb. Every row is disabled, so the list shows the goods without acting on
 * taps.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class PayModuleGoodsAdapter extends BaseAdapter {
    Context context;
    List<Goods> goodsList;
    LinearLayout shopMainLayout;
    /**
     * A fifth of the screen width, used for a square size: a 1080 px wide screen gives 216.
     */
    int imgSize;
    LinearLayout.LayoutParams params_img;

    public PayModuleGoodsAdapter(Context ctx) {
        context = ctx;
        imgSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
        params_img = new LinearLayout.LayoutParams(imgSize, imgSize);
    }

    @Override
    public int getCount() {
        // Reads goodsList directly, so setGoodsList must come before the adapter is attached.
        return this.goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Goods.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SingleItemModuleViewHolder holder = null;
        // Colours, background and line limits are set once, when a row is created. The values
        // below are set on every call, so recycled rows are fully overwritten.
        if (convertView == null) {
            holder = new SingleItemModuleViewHolder();
            shopMainLayout = (LinearLayout) View.inflate(context,
                    ResourceIndex.getResourceId("R.layout.check_order_list_item"), null);

            holder.txt_title_context = (TextView) shopMainLayout.findViewById(ResourceIndex
                    .getResourceId("R.id.check_order_list_item_name_context"));
            holder.txt_subTitle_context = (TextView) shopMainLayout.findViewById(ResourceIndex
                    .getResourceId("R.id.check_order_list_item_num_context"));
            holder.txt_data_context = (TextView) shopMainLayout.findViewById(ResourceIndex
                    .getResourceId("R.id.check_order_list_item_price_context"));

            holder.tax = (TextView) shopMainLayout.findViewById(ResourceIndex
                    .getResourceId("R.id.check_order_list_item_tax_context"));

            holder.spotliveImageView = (SpotliveImageView) shopMainLayout.findViewById(ResourceIndex
                    .getResourceId("R.id.check_order_list_item_shopimg"));
            holder.txt_attrs = (TextView) shopMainLayout.findViewById(ResourceIndex
                    .getResourceId("R.id.check_order_list_attrs"));
            holder.tax.setTextColor(Color.GRAY);
            holder.txt_title_context.setTextColor(ThemeColors.mediumGray);
            holder.txt_subTitle_context.setTextColor(ThemeColors.mediumGray);

            holder.txt_attrs.setTextColor(Color.GRAY);

            shopMainLayout.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.listview_bg_item"));

            // Long names wrap to two lines and are cut with an ellipsis at the end.
            holder.txt_title_context.setMaxLines(2);
            holder.txt_title_context.setEllipsize(TextUtils.TruncateAt.END);

            convertView = shopMainLayout;
            convertView.setTag(holder);
        } else {
            holder = (SingleItemModuleViewHolder) convertView.getTag();
        }
        Goods data = goodsList.get(position);

        holder.txt_title_context.setText(data.getGoodsName());
        // Quantity shows as "x" plus the count: 3 becomes "x3".
        holder.txt_subTitle_context.setText("x" + data.getGoodsNum());
        // The price is shown as ShoppingPeople.RMB followed by getGoodsPrice().
        holder.txt_data_context.setText(ShoppingPeople.RMB + data.getGoodsPrice());
        // tax is shown only for one specific app
        if (SpotLiveEngine.SecretKey.equals("APP_SECRET_KEY")) {
            holder.tax.setVisibility(View.VISIBLE);
            // The tax is the per-goods value from ShoppingPeople.shoppingPeople.getSingleGoodsTax.
            holder.tax.setText("税:" + ShoppingPeople.RMB + ShoppingPeople.shoppingPeople.getSingleGoodsTax(data));
        } else {
            holder.tax.setVisibility(View.GONE);
        }

        String attrs = ShoppingPeople.shoppingPeople.getAttrText(data);

        // A null or empty attribute text hides the row. A recycled row is made visible again in
        // the else branch.
        if (attrs == null || "".equals(attrs)) {
            holder.txt_attrs.setVisibility(View.GONE);
        } else {
            holder.txt_attrs.setVisibility(View.VISIBLE);
            holder.txt_attrs.setText(attrs);
        }

        // For box goods, the image parameters come from the image id, "0", the screen size key and
        // "explorer". The modify time goes into the URL. getHasImage() and AppHelper.noImageResId
        // are passed to setImageUrl.
        if (Goods.isBoxGoods(data)) {
            holder.pis = MousekeTools.getImagePis("" + data.getGoodsImageId(), "0", AppHelper.screenSizeKey, "explorer");
            String imageUrl = MousekeTools.makeImageUrl(null, data.getModifyTime() + "", holder.pis);
            holder.spotliveImageView.setImageUrl(data.getHasImage(), imageUrl, holder.pis, null,
                    Integer.valueOf(AppHelper.noImageResId), true);
        } else {
            Goods.showPimgthumb(data, holder.spotliveImageView);
        }

        return convertView;

    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so the list does not deliver clicks or selection for any item.
        return false;
    }

    /**
     * Only stores the reference and does not call notifyDataSetChanged. If the adapter is already
     * attached, the caller must refresh it.
     */
    public void setGoodsList(List<Goods> goodsList) {
        this.goodsList = goodsList;
    }

}
