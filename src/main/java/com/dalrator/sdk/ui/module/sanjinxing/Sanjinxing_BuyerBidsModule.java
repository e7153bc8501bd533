/*
 * Shows the driver bids on one Sanjinxing product and lets the buyer accept one. The product comes
 * from the static currentProduct, which must be set before this module starts. setAndStart
 * requests bids for it from cloudBuyerBidsUrl, builds the layout, and fills in the product's time
 * and endpoints. A successful response replaces goodsBids, which SijiAdapter reads directly, and
 * the no-bids label is toggled after success or failure. Tapping a bid asks for confirmation, then
 * posts the deal to cloudDealUrl. On success it passes the product to
 * SanjinxingPayProductOfDriverModule before moving to the next UI.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.lable.WLSJ_UserAssetFragment;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieGoodsBid;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.List;

public class Sanjinxing_BuyerBidsModule extends SpotliveModule {
    /**
     * Shared between modules: SanjinxingUserAssetModule writes it on a row tap, and
     * acceptCurrentPrice forwards it to SanjinxingPayProductOfDriverModule after a deal.
     */
    public static MerchantsProduct currentProduct;
    private TextView start, end, time, nobidding;
    private LinearLayout mainLayout;
    /**
     * Starts empty so that getCount and checkHasBids work before any response arrives. onSuccess
     * replaces the whole list rather than adding to it.
     */
    private List<WuliushijieGoodsBid> goodsBids = new ArrayList<WuliushijieGoodsBid>();

    public Sanjinxing_BuyerBidsModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        setTitle("查看竞价");
        // The bids request calls currentProduct.getId() with no null check, so currentProduct must
        // be set before setAndStart. initViewValue, by contrast, skips filling when it is null.
        getsjx_buyerbids();
        initMainlayout();
        initViewValue();
    }

    private AyListView sijiList;
    private SijiAdapter sijiAdapter;

    private void initMainlayout() {
        mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.sanjinxing_buyerbids"), null);

        showSlidelayout();
        hasSlideCurrentLayout.addView(mainLayout, params);

        time = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.sjx_asset_item_time"));
        start = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.sjx_asset_address_start"));
        end = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.sjx_asset_address_end"));
        // The icon edge is one thirtieth of the screen width, e.g. a 1080 px screen gives 36 px.
        // setCompoundDrawables draws each drawable with its current bounds, unlike the
        // WithIntrinsicBounds variant.
        int size = SpotliveTabBarRootActivity.getScreenWidth() / 30;
        Drawable sStart = MousekeTools.setDrawableSize(context, ResourceIndex.getResourceId("R.drawable.sjx_location_start"), size);
        Drawable sEnd = MousekeTools.setDrawableSize(context, ResourceIndex.getResourceId("R.drawable.sjx_location_end"), size);
        start.setCompoundDrawables(sStart, null, null, null);
        end.setCompoundDrawables(sEnd, null, null, null);
        time.setTextSize(currentTxtSize);
        start.setTextSize(currentTxtSize);
        end.setTextSize(currentTxtSize);
        time.setTextColor(ThemeColors.slateGray);
        start.setTextColor(ThemeColors.slateGray);
        end.setTextColor(ThemeColors.slateGray);
        // Placeholder shown when there are no bids ("No driver bids yet!"), with a text size two
        // above currentTxtSize. checkHasBids controls its visibility.
        nobidding = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.sjx_buyerbids_no_bidding"));
        nobidding.setText("暂无司机竞价!");
        nobidding.setTextColor(ThemeColors.lightGray);
        nobidding.setTextSize(currentTxtSize + 2);
        sijiList = (AyListView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.sjx_buyerbids_siji_list"));
        sijiAdapter = new SijiAdapter();
        sijiList.setAdapter(sijiAdapter);
        sijiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Handled only when AvoidDoubleClick.clickAble returns true. The bid is taken from
                // goodsBids, not from SijiAdapter.getItem.
                if (AvoidDoubleClick.clickAble()) {
                    // list positions include header views
                    int tempPosition = arg2 - sijiList.getHeaderViewsCount();
                    chooseThisSiji(goodsBids.get(tempPosition));
                }
            }
        });
    }

    /**
     * Fills the header from currentProduct's TIME, STARTPOINTNAME and ENDPOINTNAME attributes. A
     * null or empty endpoint name hides its line instead of showing blank text.
     */
    private void initViewValue() {
        if (currentProduct != null) {
            String timeStr = SanjinxingTools.getSanjinxingAttrValue(currentProduct, "TIME");
            time.setText(timeStr);

            String startStr = SanjinxingTools.getSanjinxingAttrValue(currentProduct, "STARTPOINTNAME");
            String endStr = SanjinxingTools.getSanjinxingAttrValue(currentProduct, "ENDPOINTNAME");
            if (startStr != null && !"".equals(startStr)) {
                start.setVisibility(View.VISIBLE);
                start.setText(startStr);
            } else {
                start.setVisibility(View.GONE);
            }
            if (endStr != null && !"".equals(endStr)) {
                end.setVisibility(View.VISIBLE);
                end.setText(endStr);
            } else {
                end.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shows the placeholder exactly when goodsBids is empty. On a failed request goodsBids is
     * unchanged, so the label reflects its previous contents.
     */
    private void checkHasBids() {
        if (goodsBids.size() == 0) {
            nobidding.setVisibility(View.VISIBLE);
        } else {
            nobidding.setVisibility(View.GONE);
        }
    }

    private void getsjx_buyerbids() {
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        long productId = currentProduct.getId();
        // The product id is sent as the pid query parameter, e.g. id 42 gives cloudBuyerBidsUrl
        // followed by "?pid=42".
        task.setRequestUrl(ServerConfig.cloudBuyerBidsUrl + "?pid=" + productId, null);
        task.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                // Replacing the reference is enough because SijiAdapter reads goodsBids on each
                // getCount and getView call. notifyDataSetChanged then redraws the rows.
                goodsBids = WuliushijieGoodsBid.getWuliushijieGoodsBids(result);
                sijiAdapter.notifyDataSetChanged();
                checkHasBids();
            }

            @Override
            public void onFailed(String error) {
                checkHasBids();
            }
        });
        task.executeFirst(taskTag);
    }

    /**
     * Builds one row per bid: the seller's avatar, the name with car type, the quoted price and a
     * choose label. Row padding and icon size scale with screen width.
     */
    class SijiAdapter extends BaseAdapter {
        LinearLayout.LayoutParams iconP;
        int pad;

        public SijiAdapter() {
            // Gives a square avatar of a fifth of the screen width and padding of one eightieth,
            // in integer pixels. A 1080 px screen gives 216 px and 13 px.
            int widthHeight = SpotliveTabBarRootActivity.getScreenWidth() / 5;
            iconP = new LinearLayout.LayoutParams(widthHeight, widthHeight);
            pad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
        }

        @Override
        public int getCount() {
            return goodsBids.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than a bid. The item click handler indexes goodsBids
            // itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Sizes, colours and the visible choose label are set only on inflation. Recycled
                // rows keep them through the holder stored in the tag.
                holder = new ViewHolder();
                convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.wuliushijie_buyer_bids_siji_item"), null);
                convertView.setPadding(pad, pad, pad, pad);
                holder.icon = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.buyer_bids_siji_item_icon"));
                holder.icon.setLayoutParams(iconP);

                holder.choosethis = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.buyer_bids_siji_choosethis"));
                holder.name = (TextView_Login) convertView.findViewById(ResourceIndex.getResourceId("R.id.buyer_bids_siji_item_name"));
                holder.priceTitle = (TextView_Login) convertView.findViewById(ResourceIndex.getResourceId("R.id.buyer_bids_siji_item_price_title"));
                holder.price = (TextView_Login) convertView.findViewById(ResourceIndex.getResourceId("R.id.buyer_bids_siji_item_price"));
                holder.price.setTextColor(ThemeColors.coralRed);
                holder.choosethis.setTextColor(ThemeColors.coralRed);
                holder.choosethis.setVisibility(View.VISIBLE);
                holder.name.setTextSize(currentTxtSize - 2);
                holder.priceTitle.setTextSize(currentTxtSize - 2);
                holder.price.setTextSize(currentTxtSize - 2);
                holder.choosethis.setTextSize(currentTxtSize - 2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final WuliushijieGoodsBid bid = goodsBids.get(position);
            // The icon listener is replaced on each bind so that a recycled row acts on the seller
            // of its current bid. A tap passes that seller to RateTools.evaluation.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RateTools.evaluation(context, bid.seller, false);
                }
            });
            holder.priceTitle.setText("报价:");
            // The price text is the ShoppingPeople.RMB prefix followed by bid.price.
            holder.price.setText(ShoppingPeople.RMB + bid.price);
            String showName = bid.seller.getShowName();
            String carType = bid.seller.getCarType();
            String showStr;
            // Name and car type are joined with a dash when a display name exists, e.g. "Driver"
            // and "Van" give "Driver-Van". An empty name shows the car type alone.
            if (!showName.equals("")) {
                showStr = showName + "-" + carType;
            } else {
                showStr = carType;
            }
            holder.name.setText(showStr);
            holder.choosethis.setText("选该司机");
            bid.seller.showPersonImg(holder.icon);
            return convertView;
        }
    }

    class ViewHolder {
        SpotliveImageView icon;
        TextView choosethis;
        TextView_Login name;
        TextView_Login priceTitle;
        TextView_Login price;
    }

    /**
     * Asks for confirmation ("Are you sure you choose this driver?") and accepts the bid only from
     * the dialog's afterClick.
     */
    private void chooseThisSiji(final WuliushijieGoodsBid goodsBid) {
        AyDialog.showSimpleMsg(context, "你确定选择该司机？", new AyDialog.AyDialogListener() {
            @Override
            public void afterClick() {
                acceptCurrentPrice(goodsBid);
            }
        });
    }

    private void acceptCurrentPrice(final WuliushijieGoodsBid bid) {
        // A bid that already has a deal gets a toast saying it was already accepted, and no
        // request is sent.
        if (bid.hasDeal()) {
            MousekeTools.showToast("已经同意该竞标结果,无需重复提交", context);
            return;
        }
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        // Sends the product id as pid and the bidding seller's id as sid.
        task.setRequestUrl(ServerConfig.cloudDealUrl + "?pid=" + currentProduct.getId() + "&sid=" + bid.seller.getId(), null);
        task.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String result) {

                // Raises WLSJ_UserAssetFragment's static refreshBids flag and hands currentProduct
                // to SanjinxingPayProductOfDriverModule before displayNextUi, so the static is in
                // place when the next UI is shown.
                WLSJ_UserAssetFragment.refreshBids = true;
                SanjinxingPayProductOfDriverModule.currentProduct = currentProduct;
                MousekeTools.displayNextUi(null, null, 10122, "", null, SpotLiveEngine.userInfo, context);
            }

            @Override
            public void onFailed(String error) {

            }
        });
        task.executeFirst(taskTag);
    }
}
