/*
 * Lists the products of one merchant category as image rows with a slide header above them, paging
 * data from the server. setAndStart sets up the list, attaches the adapter and asks for the first
 * page; getData sends a filter built from the item's option8 with the current page, and hands
 * parsed products or a failure to the list base class. Tapping a row either opens the product's
 * details or, in the shunfengche and lvkuang apps, copies the product's pricing into static
 * SuyunOrderInfoClass fields and the static merchantsProduct before opening the order info screen.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.MerchantsGroupPricing;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderInfoClass;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

import org.json.JSONObject;

public class MerchantsCategoryProductModule extends ListViewModule<MerchantsProduct> {

    public MerchantsCategoryProductModule(Context context) {
        super(context);
        // Created here so setAndStart can add it as the list header once the adapter is set.
        slideViewModule = new SlideViewModule(context);
    }

    /**
     * Set by a row tap in the shunfengche and lvkuang apps just before the order info screen
     * opens; static, so it holds the last product tapped.
     */
    public static MerchantsProduct merchantsProduct;

    class StreamlineAdapter extends ListAdapter<MerchantsProduct> {

        public StreamlineAdapter(List<MerchantsProduct> l) {
            super(l);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MerchantsProduct note = getItem(position);

            View v;
            SingleItemModuleViewHolder holder;

            if (convertView == null) {
                holder = new SingleItemModuleViewHolder();
                v = View.inflate(context, ResourceIndex.getResourceId("R.layout.bigtrip_list_item"), null);
                holder.spotliveImageView = (SpotliveImageView) v.findViewById(ResourceIndex
                        .getResourceId("R.id.bigtrip_item_img"));
                holder.txt_title = (TextView) v.findViewById(ResourceIndex.getResourceId("R.id.bigtrip_item_title"));
                // In those two apps the title and divider are hidden when a row is first built;
                // the title text is still set below on every bind.
                if (CurrentApp.currentAppIsShunfengche() || CurrentApp.cAisLvkuang()) {
                    v.findViewById(ResourceIndex.getResourceId("R.id.bigtrip_item_line")).setVisibility(GONE);
                    holder.txt_title.setVisibility(GONE);
                }
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (SingleItemModuleViewHolder) convertView.getTag();
            }

            holder.txt_title.setText(note.getName());

            MerchantsImage pimg = note.getFirstImg();
            // The image takes the full screen width and a height computed from the image's own
            // size; with no first image the layout params stay as they were and showPimg gets
            // null.
            if (pimg != null) {
                int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
                int height = MousekeTools.getBitmapDisplaySizeFromMerchantsImageAndWidth(screenWidth, pimg)
                        .getHeight();
                holder.spotliveImageView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, height));
            }
            MerchantsImage.showPimg(pimg, holder.spotliveImageView);

            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (CurrentApp.currentAppIsShunfengche() || CurrentApp.cAisLvkuang()) {
                        List<MerchantsGroupPricing> groupPricings = note.getPricing().getGroupPricings();
                        // An empty pricing list ends the tap with nothing stored and no
                        // navigation.
                        if (groupPricings.size() == 0)
                            return;
                        // Base money comes from the default price's settlementFee, while base
                        // distance and the extra price both come from the first group pricing; a
                        // first tier with qtyAbove 5 and groupPrice 2 gives a base distance of 5
                        // and an extra price of 2.
                        SuyunOrderInfoClass.serverBaseMoney = note.getPricing().getDefaultPrice().settlementFee;
                        SuyunOrderInfoClass.serverBaseDistance = groupPricings.get(0).qtyAbove;
                        SuyunOrderInfoClass.serverMorePrice = groupPricings.get(0).groupPrice;
                        SuyunOrderInfoClass.serverCarName = note.getName();
                        merchantsProduct = note;

                        MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_suyun_order_info, context);
                    } else {
                        note.showProductDetailsBySpotlayout(context);
                    }
                }
            });

            return v;
        }

    }

    /**
     * Returns "categoryIds=12" when option8 is "12", and an empty string when there is no item or
     * option8 is null or empty.
     */
    private String getFilter() {
        Item item = MousekeTools.getItemWithTransaction(transaction);
        if (item != null) {
            // 存储的数据 Option8 是 categoryId
            String option8 = item.getOption8();
            if (!TextUtils.isEmpty(option8)) {
                return "categoryIds=" + option8;
            }
        }
        return "";
    }

    @Override
    public View initCustomHeadView() {
        return null;
    }

    @Override
    protected void filterShowList() {

    }

    @Override
    public void getData(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        getProducts(hideDialog, pullToRefreshLayout);
    }

    private void getProducts(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(context);
        String filter = getFilter();
        task_Body_JsonEntity.hideDialog(hideDialog);
        // The filter goes with getCurrentPage(), so each call asks for whichever page the list
        // base class is on.
        JSONObject json_GetProductsByFilter = TaskJsonBody.json_GetProductsByFilter(filter, null, getCurrentPage());
        task_Body_JsonEntity.setRequestUrl(ServerConfig.syncUrl, json_GetProductsByFilter);
        task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String response) {
                // Products are parsed from the raw response and passed on with the refresh layout,
                // which is null for the first load.
                List<MerchantsProduct> options = MerchantsProduct.getMerchantsProductsFromOptions(response);
                notifySuccessResult(options, pullToRefreshLayout);
            }

            @Override
            public void onFailed(String reason) {
                notifyFailedResult(pullToRefreshLayout);
            }
        });
        task_Body_JsonEntity.execute();
    }

    @Override
    public void setAndStart(AyTransaction transaction) {

        // The slide and sync settings are made before super.setAndStart, and the adapter is set
        // after it, wrapping showList so that results passed to notifySuccessResult show in the
        // rows.
        showSlide(true);
        syncDate(false);
        super.setAndStart(transaction);

        setListAdapter(new StreamlineAdapter(showList));

        // First load: hideDialog is false and there is no pull-to-refresh layout to finish.
        getData(false, null);

        // The slide module becomes a header that cannot be selected, shown above the product rows.
        pullableListView.addHeaderView(slideViewModule, null, false);
    }

}
