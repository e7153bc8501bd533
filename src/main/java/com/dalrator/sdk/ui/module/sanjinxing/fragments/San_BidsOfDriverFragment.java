/*
 * Shows a pageable list of driver bids fetched from the server inside the pull-to-refresh list
 * that the base fragment provides. A refresh or load-more request goes through getGoodsOfDriver,
 * which asks for the page picked by currentState. Its listener parses the goods, updates
 * allProducts and showProducts, pushes showProducts into MyAdapter, re-checks the no-data
 * placeholder and then ends the pull gesture. onCreate must run before any request, because it
 * creates the lists and the adapter that the result handlers use.
 */
package com.dalrator.sdk.ui.module.sanjinxing.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductsOfDriverListViewAdapter;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingTools;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieSijiGoods;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class San_BidsOfDriverFragment extends SanjinxingBaseFragment {
    private MyAdapter myAdapter;
    /**
     * Collects every page loaded since the last refresh.
     */
    public List<WuliushijieSijiGoods> allProducts;
    /**
     * The list handed to the adapter. It is rebuilt from allProducts only when a refresh or a
     * non-empty load-more page arrives.
     */
    public List<WuliushijieSijiGoods> showProducts;

    /**
     * Called after every result, so the placeholder follows the list: it is shown when
     * showProducts is null or empty and hidden otherwise.
     */
    private void checkForums() {
        if (this.showProducts == null || this.showProducts.size() <= 0) {
            showNodataLayout(MousekeTools.getTextFromResId(getActivity(), "_ui_no_data_"));
        } else {
            hideNodataLayout();
        }
    }

    private void init() {
        this.showProducts = new ArrayList();
        this.allProducts = new ArrayList();
    }

    /**
     * Maps currentState to a page number: refresh asks for firstPage, load-more asks for nextPage,
     * and any other state gives 0. For example, with firstPage 1, a refresh sets nextPage to 2 and
     * a non-empty load-more of page 2 raises it to 3, so the next load-more requests page 3.
     */
    private int getCurrentPage() {
        int page = 0;
        switch (this.currentState) {
            case REFRESH:
                page = this.firstPage;
                break;
            case LoadMore:
                page = this.nextPage;
                break;
            default:
                break;
        }
        return page;
    }

    /**
     * On failure both lists stay as they were. The adapter is re-bound and the placeholder
     * re-checked, and the null layout makes afterOperationList return at once.
     */
    private void notifyFailedResult() {
        notifyAdapter();
        afterOperationList(null);
        checkForums();
    }

    private void notifyAdapter() {
        this.myAdapter.setGoods(this.showProducts);
        this.myAdapter.notifyDataSetChanged();
    }

    /**
     * Refresh replaces both lists with the parsed page and resets nextPage to firstPage + 1.
     */
    private void notifySuccessResult(String result) {
        List<WuliushijieSijiGoods> wuliushijieSijiGoodsList = WuliushijieSijiGoods.getWuliushijieSijiGoodsList(result);
        switch (this.currentState) {
            case REFRESH:
                this.allProducts.clear();
                this.showProducts.clear();
                for (WuliushijieSijiGoods goods : wuliushijieSijiGoodsList) {
                    this.showProducts.add(goods);
                    this.allProducts.add(goods);
                }
                this.nextPage = this.firstPage + 1;
                break;
            case LoadMore:
                // Load-more always appends to allProducts, even when the page turns out empty.
                for (WuliushijieSijiGoods goods : wuliushijieSijiGoodsList) {
                    this.allProducts.add(goods);
                }
                // Only a non-empty page advances nextPage and copies allProducts into
                // showProducts. An empty page leaves nextPage alone, so the same page is requested
                // again next time.
                if (wuliushijieSijiGoodsList.size() > 0) {
                    this.nextPage++;
                    this.showProducts.clear();
                    for (WuliushijieSijiGoods goods : this.allProducts) {
                        this.showProducts.add(goods);
                    }
                    break;
                }
                break;
            default:
                break;
        }
        notifyAdapter();
        afterOperationList(null);
        checkForums();
    }

    /**
     * Ends the gesture that matches the current state. A null layout or any other state does
     * nothing.
     */
    private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
        if (pullToRefreshLayout != null) {
            switch (this.currentState) {
                case REFRESH:
                    pullToRefreshLayout.refreshFinish(0);
                    return;
                case LoadMore:
                    pullToRefreshLayout.loadmoreFinish(0);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * hideDialog is passed straight to the task. Both the refresh and load-more entry points
     * arrive here, and only currentState tells them apart.
     */
    public void getGoodsOfDriver(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(getActivity());
        // The page number travels as a query parameter on the bids URL, so currentState must
        // already be set when this runs.
        task.setRequestUrl(ServerConfig.cloudSellerBidsUrl + "?page=" + getCurrentPage(), null);
        task.hideDialog(hideDialog);
        // Both branches update the data and the adapter first and then finish the gesture, so the
        // list is already re-bound when the pull indicator closes.
        task.setResponseListener(new BaseTask.ResponseListener() {
            public void onFailed(String result) {
                San_BidsOfDriverFragment.this.notifyFailedResult();
                San_BidsOfDriverFragment.this.afterOperationList(pullToRefreshLayout);
            }

            public void onSuccess(String result) {
                San_BidsOfDriverFragment.this.notifySuccessResult(result);
                San_BidsOfDriverFragment.this.afterOperationList(pullToRefreshLayout);
            }
        });
        task.execute();
    }

    /**
     * init has to come before the adapter is built, because the adapter receives showProducts. The
     * fragment must have pullableListView set by the time super.onCreate returns, since the
     * adapter is attached to it here.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        init();
        this.myAdapter = new MyAdapter();
        this.myAdapter.setGoods(this.showProducts);
        this.pullableListView.setAdapter(this.myAdapter);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Re-notifies the adapter whenever the view is created again, so the rows show the lists
        // as they stand. The null check covers a call made before onCreate has built the adapter.
        if (this.myAdapter != null) {
            this.myAdapter.notifyDataSetChanged();
        }
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    /**
     * Unboxes hideDialog, so passing null throws NullPointerException. The load-more and refresh
     * entry points do the same thing.
     */
    public void sendLoadMoreRequest(Boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
        getGoodsOfDriver(hideDialog.booleanValue(), pullToRefreshLayout);
    }

    public void sendRefreshRequest(Boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
        getGoodsOfDriver(hideDialog.booleanValue(), pullToRefreshLayout);
    }

    /**
     * Caches the row's child views in the view's tag, so findViewById runs only when a row is
     * first inflated.
     */
    class ViewHolder {
        LinearLayout bottomLayout;
        TextView date;
        TextView end;
        TextView name;
        TextView person_count;
        TextView price;
        SpotliveImageView siv;
        TextView start;
        TextView time;
        View topLine;
    }

    class MyAdapter extends BaseProductsOfDriverListViewAdapter {
        String danwei;
        int imgPad = 0;
        int bottomLayoutPadTop = 0;
        int bottomLayoutPadLeft = 0;
        int iconSize = 0;
        int padRight = 0;
        boolean showPrice = false;
        LinearLayout.LayoutParams iconP;
        LinearLayout.LayoutParams topLineP;
        Drawable start;
        Drawable end;

        /**
         * All sizes derive from the screen width with integer division. With a width of 1080,
         * iconSize is 216, imgPad is 27, the top line is 54 tall, bottom padding is 216 on top and
         * 54 on the left, and the drawable size and right padding are 36.
         */
        public MyAdapter() {
            this.iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
            this.iconP = new LinearLayout.LayoutParams(this.iconSize, this.iconSize);
            this.imgPad = this.iconSize / 8;
            this.iconP.setMargins(this.imgPad, this.imgPad, this.imgPad, 0);
            this.topLineP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.imgPad * 2);
            this.bottomLayoutPadTop = this.iconSize;
            this.bottomLayoutPadLeft = this.imgPad * 2;
            // The start and end location icons are scaled to this size once and then shared by
            // every row.
            int drawableSize = SpotliveTabBarRootActivity.getScreenWidth() / 30;
            this.padRight = drawableSize;
            this.start = MousekeTools.setDrawableSize(San_BidsOfDriverFragment.this.getActivity(),
                    ResourceIndex.getResId("R.drawable.sjx_location_start"), drawableSize);
            this.end = MousekeTools.setDrawableSize(San_BidsOfDriverFragment.this.getActivity(),
                    ResourceIndex.getResId("R.drawable.sjx_location_end"), drawableSize);
            init();
        }

        // The passenger app shows prices counted per seat, the driver app counts per person.
        private void init() {
            // If neither app check matches, showPrice keeps its default of false.
            if (CurrentApp.currentAppIsSanjinxing()) {
                this.showPrice = true;
                this.danwei = "\u5ea7";
            } else if (CurrentApp.currentAppIsSanjinxing_Driver()) {
                this.showPrice = false;
                this.danwei = "\u4eba";
            }
        }

        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Only a freshly inflated row gets its sizes, colours, paddings and drawables.
            // Recycled rows keep them, so only text and visibility are set for every position.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(San_BidsOfDriverFragment.this.getActivity(),
                        ResourceIndex.getResId("R.layout.sanjinxing_product_search_item"), null);
                holder.topLine = view.findViewById(ResourceIndex.getResId("R.id.sjx_p_search_top_line"));
                holder.bottomLayout = (LinearLayout) view.findViewById(ResourceIndex.getResId("R.id.sjx_p_search_bottom_layout"));
                holder.siv = (SpotliveImageView) view.findViewById(ResourceIndex.getResId("R.id.sjx_p_search_icon"));
                holder.date = (TextView) view.findViewById(ResourceIndex.getResId("R.id.sjx_p_search_date"));
                holder.time = (TextView) view.findViewById(ResourceIndex.getResId("R.id.sjx_p_search_time"));
                holder.name = (TextView) view.findViewById(ResourceIndex.getResId("R.id.sjx_p_search_name"));
                holder.start = (TextView) view.findViewById(ResourceIndex.getResId("R.id.sjx_p_search_start"));
                holder.end = (TextView) view.findViewById(ResourceIndex.getResId("R.id.sjx_p_search_end"));
                holder.person_count = (TextView) view.findViewById(ResourceIndex.getResId("R.id.sjx_p_search_person_count"));
                holder.price = (TextView) view.findViewById(ResourceIndex.getResId("R.id.sjx_p_search_price"));
                holder.date.setTextSize(San_BidsOfDriverFragment.this.currentTxtSize);
                holder.time.setTextSize(San_BidsOfDriverFragment.this.currentTxtSize - 2);
                holder.name.setTextSize(San_BidsOfDriverFragment.this.currentTxtSize - 2);
                holder.start.setTextSize(San_BidsOfDriverFragment.this.currentTxtSize);
                holder.end.setTextSize(San_BidsOfDriverFragment.this.currentTxtSize);
                holder.person_count.setTextSize(San_BidsOfDriverFragment.this.currentTxtSize);
                holder.price.setTextSize(San_BidsOfDriverFragment.this.currentTxtSize);
                holder.date.setTextColor(ThemeColors.textColor);
                holder.time.setTextColor(ThemeColors.textColor);
                holder.name.setTextColor(ThemeColors.textColor);
                holder.start.setTextColor(ThemeColors.textColor);
                holder.end.setTextColor(ThemeColors.textColor);
                holder.person_count.setTextColor(ThemeColors.textColor);
                holder.price.setTextColor(ThemeColors.emphasisColor);
                holder.topLine.setBackgroundColor(ThemeColors.dividerColor);
                holder.topLine.setLayoutParams(this.topLineP);
                holder.bottomLayout.setPadding(this.bottomLayoutPadLeft, this.bottomLayoutPadTop, this.padRight, this.imgPad);
                holder.time.setPadding(0, 0, this.padRight, 0);
                // setCompoundDrawables needs drawables with bounds already set, which is assumed
                // to be done by MousekeTools.setDrawableSize.
                holder.start.setCompoundDrawables(this.start, null, null, null);
                holder.end.setCompoundDrawables(this.end, null, null, null);
                holder.siv.setLayoutParams(this.iconP);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The item is cast to WuliushijieSijiGoods, the type of the list passed in through
            // setGoods.
            WuliushijieSijiGoods item = (WuliushijieSijiGoods) getItem(position);
            MerchantsProduct productInfo = item.productInfo;
            if (productInfo != null) {
                holder.date.setText(SanjinxingTools.getSanjinxingAttrValue(productInfo, "TIME"));
                String startPointName = SanjinxingTools.getSanjinxingAttrValue(productInfo, "STARTPOINTNAME");
                String endPointName = SanjinxingTools.getSanjinxingAttrValue(productInfo, "ENDPOINTNAME");
                // Start and end labels are hidden when their attribute is null or empty and shown
                // again otherwise. The explicit VISIBLE matters because a recycled row may have
                // been hidden.
                if (startPointName != null && !"".equals(startPointName)) {
                    holder.start.setVisibility(View.VISIBLE);
                    holder.start.setText(startPointName);
                } else {
                    holder.start.setVisibility(View.GONE);
                }
                if (endPointName != null && !"".equals(endPointName)) {
                    holder.end.setVisibility(View.VISIBLE);
                    holder.end.setText(endPointName);
                } else {
                    holder.end.setVisibility(View.GONE);
                }
                UserInfo cloudAuthor = productInfo.getCloudAuthor();
                // The author image is handed over even when cloudAuthor is null. The name text is
                // only updated for a non-null author.
                UserInfo.showPersonImg(cloudAuthor, holder.siv);
                if (cloudAuthor != null) {
                    holder.name.setText(cloudAuthor.getShowName());
                }
                holder.time.setText(MousekeTools.getStandardDate(productInfo.getNewFrom()));
                // Any exception along the inventory chain hides the count. Otherwise the count
                // shows the default inventory quantity followed by the danwei suffix.
                try {
                    holder.person_count.setText(productInfo.getInventory().getDefaultInventory().quantity + this.danwei);
                    holder.person_count.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    holder.person_count.setVisibility(View.GONE);
                }
                // The price is the bid price prefixed with ShoppingPeople.RMB. It is visible only
                // when showPrice is true, and it is hidden as well if reading the bid throws.
                try {
                    holder.price.setText(ShoppingPeople.RMB + item.goodsBid.price);
                    if (this.showPrice) {
                        holder.price.setVisibility(View.VISIBLE);
                    } else {
                        holder.price.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    holder.price.setVisibility(View.GONE);
                }
            }
            return view;
        }
    }
}
