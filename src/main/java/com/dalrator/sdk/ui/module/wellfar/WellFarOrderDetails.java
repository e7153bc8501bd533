/*
 * Detail screen for the order chosen in the list, which it reads from the static wellFarOrder set
 * by WellFarOrderAdapter before navigation. setAndStart inflates the views in initMain. Filling
 * them happens in updateChildUiByHandler, which writes into those views, so initMain must run
 * first. The screen shows the invoice number, the order time, the order's options as "key : value"
 * lines without the email key, and a product list with thumbnails, names and quantities.
 */
package com.dalrator.sdk.ui.module.wellfar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WellFarOrderDetails extends SpotliveModule {

    TextView orderNumber, orderTime, messageInfo;
    AyListView goodsListView;
    GoodsListAdapter goodsListAdapter;

    public WellFarOrderDetails(Context context) {
        super(context);
    }

    /**
     * Shared with WellFarOrderAdapter, which assigns it on a row tap. When it is null, only the
     * title is set and the other views are left as inflated.
     */
    public static OrderResponseItem wellFarOrder;

    @Override
    public void setAndStart(AyTransaction transaction) {
        syncDate(false);
        super.setAndStart(transaction);

        initMain();

        sentUpdateMainUiMessage();
    }

    /**
     * Inflates the details layout into currentLayout and keeps references to the goods list and
     * the three text views.
     */
    private void initMain() {
        View view = View.inflate(context, ResourceIndex.getResourceId("R.layout.wellfar_order_details"), null);
        currentLayout.addView(view, params);

        goodsListView = (AyListView) findViewById(view, ResourceIndex.getResourceId("R.id.wellfar_order_details_goodslist"));
        goodsListView.setFocusable(false);
        orderNumber = (TextView) findViewById(view, ResourceIndex.getResourceId("R.id.wellfar_order_number"));
        orderTime = (TextView) findViewById(view, ResourceIndex.getResourceId("R.id.wellfar_order_time"));
        messageInfo = (TextView) findViewById(view, ResourceIndex.getResourceId("R.id.wellfar_order_details_message"));
    }

    @Override
    protected void updateChildUiByHandler() {
        super.updateChildUiByHandler();
        setTitle(MousekeTools.getTextFromResId(context, "_xunpan_details_"));

        if (wellFarOrder != null) {
            orderNumber.setText(wellFarOrder.invoiceNumber);
            orderTime.setText(ShopOrder.getStrTime(wellFarOrder.orderDate));
            String options = wellFarOrder.options;

            // Only a non-empty string that isJsonString accepts is parsed. Otherwise the message
            // view keeps its layout text.
            if (!TextUtils.isEmpty(options) && MousekeTools.isJsonString(options)) {
                StringBuilder sb = new StringBuilder();
                try {
                    JSONObject obj = new JSONObject(options);
                    Iterator<String> iterator = obj.keys();
                    while (iterator.hasNext()) {
                        String next = iterator.next();
                        // Each remaining key becomes one line. For example,
                        // {"contactName":"Ann","message":"Hi","orderSendEmail":"x"} gives
                        // "contactName : Ann\nmessage : Hi\n".
                        if (obj.has(next) && !next.equals(M_WFSendMessage.key_orderSendEmail)) {
                            String value = obj.getString(next);
                            sb.append(next + " : ");
                            sb.append(value + "\n");
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException ends the loop, but the lines already appended are still
                    // shown.
                    e.printStackTrace();
                }
                String s = sb.toString();
                // Text is shown only when it is longer than 10 characters. A single line such as
                // "a : b\n" (6 characters) is not shown.
                if (!TextUtils.isEmpty(s) && s.length() > 10) messageInfo.setText(s);
            }
            // A new adapter is built on every update from the order's full products list.
            goodsListAdapter = new GoodsListAdapter(wellFarOrder.products);
            goodsListView.setAdapter(goodsListAdapter);
        }
    }

    /**
     * Non-clickable rows for the order's products, since isEnabled is false for every position.
     * The constructor computes a square display size of one fifth of the screen width, for example
     * 216 by 216 on a 1080-wide screen.
     */
    class GoodsListAdapter extends BaseAdapter {

        List<ResponseProduct> currentGoodsList;
        BitmapDisplaySize displaySize;

        public GoodsListAdapter(List<ResponseProduct> currentGoodsList) {
            int width = SpotliveTabBarRootActivity.getScreenWidth() / 5;
            displaySize = new BitmapDisplaySize();
            displaySize.setHeight(width);
            displaySize.setWidth(width);

            this.currentGoodsList = currentGoodsList;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return currentGoodsList.size();
        }

        @Override
        public Object getItem(int position) {
            // The position itself is returned as the item, and every id is 0.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.user_order_details_goodlist"), null);
                holder.goodIcon = (SpotliveImageView) convertView
                        .findViewById(ResourceIndex.getResourceId("R.id.user_order_details_shoplist_icon"));
                holder.goodName = (TextView) convertView
                        .findViewById(ResourceIndex.getResourceId("R.id.user_order_details_shoplist_goodsname"));
                holder.goodNum = (TextView) convertView
                        .findViewById(ResourceIndex.getResourceId("R.id.user_order_details_shoplist_goodsnum"));
                holder.goodPrice = (TextView) convertView
                        .findViewById(ResourceIndex.getResourceId("R.id.user_order_details_shoplist_goodsprice"));
                // Prices are hidden on every row of this list.
                holder.goodPrice.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ResponseProduct item = currentGoodsList.get(position);
            holder.goodName.setText(item.product.getName());
            // The quantity is cast to int and prefixed with "x", so 3.0 is shown as "x3". When
            // productOrder is null, the count text is not set.
            if (item.productOrder != null) holder.goodNum.setText("x" + String.valueOf((int) item.productOrder.quantity));
            MerchantsImage.showPimgthumb(item.product.getProductImg(), holder.goodIcon);
            return convertView;
        }
    }

    /**
     * Caches the views of one goods row and is stored as that row's tag for reuse.
     */
    class ViewHolder {
        SpotliveImageView goodIcon;
        TextView goodName, goodPrice, goodNum;
    }
}
