/*
 * Lists the merchants found near a location taken from the current item, one row per merchant,
 * each row being a small nested list. setAndStart builds the list and starts the first search; a
 * pull-to-refresh or load-more gesture sets currentState, and getMerchantsData then runs a
 * MerchantsSearchTask for the page that getCurrentPage picks. notifyMerchants parses the result
 * and merges it into allMerchantsList and showMerchantsList according to currentState, then pushes
 * it to BusinessAdapter. afterOperationList closes the matching indicator and shows the no-data
 * state. Each merchant row has a header (icon, name, distance, nearest address), up to two
 * products ranked by priority, and a footer with business hours and an entry link.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.beans.merchants.MerchantsTool;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.business_sales.BusinessSaleModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsFragment;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.task.MerchantsSearchTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MMDJBoothListModule extends SpotliveModule {

    /**
     * REFRESH and LoadMore are the two values of currentState; the last gesture's value decides
     * which page is requested and whether results replace the list or extend it.
     */
    private static final int REFRESH = 1;

    private static final int LoadMore = 2;

    /**
     * Starting at REFRESH makes the first load from setAndStart request firstPage and replace the
     * lists.
     */
    private int currentState = REFRESH;

    /**
     * This is the list the adapter displays, and the adapter holds this same reference through
     * setItems, so clearing or refilling it changes the rows once notifyDataSetChanged runs.
     */
    private List<Merchants> showMerchantsList;

    private BusinessAdapter businessAdapter;

    /**
     * After a refresh nextPage becomes 2, and each non-empty load-more adds one: refresh asks for
     * page 1 (nextPage 2), load more asks for page 2 and gets 3 merchants (nextPage 3), and a load
     * more that returns nothing leaves nextPage at 3, so the next attempt asks for page 3 again.
     */
    private int firstPage = 1, nextPage = firstPage;

    /**
     * Accumulates every merchant from page 1 onward; on load more, showMerchantsList is rebuilt
     * from it.
     */
    private List<Merchants> allMerchantsList;

    public MMDJBoothListModule(Context c) {
        super(c);

        // The list view is created here so that initMainLayout can attach it and register its
        // listeners.
        listView = new RefreshListView(c);

        showMerchantsList = new ArrayList<Merchants>();

        allMerchantsList = new ArrayList<Merchants>();
    }

    @Override
    public void setAndStart(AyTransaction tran) {
        this.transaction = tran;
        // The item may be null; then no title is set and no search runs.
        item = MousekeTools.getItemFromItemId(tran.getTransactionId(),
                tran.getParentId());

        // The layout, adapter and listeners must exist before the first request, because its
        // result goes through businessAdapter and listView.
        initMainLayout();

        if (item != null) {
            setTitle(item.getTitle());

            // Passing false lets the task show its own dialog on the first load; the refresh and
            // load-more gestures pass true because the list already shows its header or footer
            // indicator.
            getMerchantsData(item, false);
        }
    }

    private void initMainLayout() {
        currentLayout.addView(listView, params);

        if (showMerchantsList == null) {
            showMerchantsList = new ArrayList<Merchants>();
        }

        businessAdapter = new BusinessAdapter(context);

        listView.setAdapter(businessAdapter);

        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // currentState must be set before getMerchantsData, since getCurrentPage and
                // notifyMerchants read it to choose the page and the merge rule.
                currentState = REFRESH;

                getMerchantsData(item, true);
            }
        });

        listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {

            @Override
            public void onLoadingMore() {
                currentState = LoadMore;

                getMerchantsData(item, true);
            }
        });
        // Returning true consumes long clicks on the list, so no further long-click handling runs
        // for it.
        listView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Runs after every completion, failures and load-mores included, so each time the list is
     * empty the no-data layout and the message dialog appear again.
     */
    private void checkData() {
        if (showMerchantsList.size() == 0) {
            showNodataLayout();

            AyDialog.showSimpleMsgOnlyOk(context, "没有搜索到相关商家");
        } else {
            hideNodataLayout();
        }
    }

    /**
     * Closes whichever indicator matches currentState, the refresh header or the loading footer,
     * and then rechecks for an empty list; when listView is null it does nothing.
     */
    private void afterOperationList() {
        if (listView != null) {
            switch (currentState) {
                case REFRESH:
                    listView.onRefreshComplete();

                    break;

                case LoadMore:

                    listView.hideFooterView();

                    break;
            }

            checkData();
        }
    }

    /**
     * Caches the views of one product row so that a recycled row is rebound without looking its
     * views up again.
     */
    static class ItemViewHolder {
        TextView title;

        TextView subtitle;

        TextView price_current;

        TextView price_old;

        AyButton pay;
    }

    /**
     * Adapter for the inner product list of one merchant row; BusinessAdapter creates a new one on
     * every bind.
     */
    class BusinessItemAdapter extends BaseAdapter {

        List<MerchantsProduct> products;

        /**
         * Sorts the given list in place by descending priority and keeps at most its first two
         * entries; for priorities [1, 3, 2] the sort gives [3, 2, 1] and the row shows the
         * products with 3 and 2. With two or fewer products the sorted list itself is kept, not a
         * copy.
         */
        public void setMainItem(List<MerchantsProduct> products) {
            this.products = new ArrayList<MerchantsProduct>();

            /**
             * 首页显示两个， 按优先级倒序排列
             */
            insertSort(products, true);

            /**
             * 如果产品总数不超过2，显示所有产品
             */
            if (products.size() <= 2) {
                this.products = products;
            }
            /**
             * 否则取前两个即可
             */
            else {
                for (int i = 0; i < 2; i++) {
                    this.products.add(products.get(i));
                }
            }

        }

        /**
         * 根据priority值进行插入排序
         * 
         * @param descend
         *            是否降序
         */
        private void insertSort(List<MerchantsProduct> products, boolean descend) {

            // Insertion sort: each element moves left while its priority is strictly greater
            // (descending) or smaller (ascending) than its neighbour's, so equal priorities keep
            // their order. Trace for descending [1, 3, 2]: i=1 swaps 3 past 1 to give [3, 1, 2];
            // i=2 swaps 2 past 1 to give [3, 2, 1], then stops because 2 is not greater than 3.
            int k = 1;

            int size = products.size();

            for (int i = k; i < size; i++) {
                for (int j = i; j > 0; j--) {
                    MerchantsProduct p1 = products.get(j);

                    MerchantsProduct p2 = products.get(j - 1);

                    boolean compare = false;

                    // The unbraced if governs the whole if/else below it; when either product is
                    // null, compare stays false and the inner loop stops at that spot.
                    if (p1 != null && p2 != null)
                        if (descend) {
                            compare = p1.getPriority() > p2.getPriority();
                        } else {
                            compare = p1.getPriority() < p2.getPriority();
                        }

                    if (!compare)
                        break;

                    MerchantsProduct q = products.get(j);

                    products.set(j, products.get(j - 1));

                    products.set(j - 1, q);
                }
            }

        }

        @Override
        public int getCount() {
            // setMainItem must run before the adapter is attached, because products is null until
            // it does; BusinessAdapter calls it just before setAdapter.
            return products.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            final ItemViewHolder holder;

            if (convertView == null) {
                holder = new ItemViewHolder();

                // Inflating and styling happen only when a row view is first created; recycled
                // rows keep this styling, and only the data and listeners are bound again below.
                convertView = View.inflate(context, ResourceIndex
                        .getResourceId("R.layout.business_item_list_item"),
                        null);

                holder.title = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.business_item_list_item_title"));

                holder.subtitle = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.business_item_list_item_subtitle"));

                holder.price_current = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.business_item_list_item_price"));

                holder.price_old = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.business_item_list_item_price_old"));

                // setFlags replaces all of the paint's flags with exactly these two, which strike
                // through the old price and keep it anti-aliased.
                holder.price_old.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                holder.pay = (AyButton) convertView.findViewById(ResourceIndex
                        .getResourceId("R.id.business_item_list_item_pay"));

                holder.title.setTextSize(currentTxtSize);

                holder.subtitle.setTextSize(currentTxtSize - 2);

                holder.price_current.setTextSize(currentTxtSize);

                holder.price_old.setTextSize(currentTxtSize - 2);

                holder.price_current.setTextColor(ThemeColors.tangerine);

                holder.subtitle.setTextColor(ThemeColors.slateGray);

                holder.price_old.setTextColor(ThemeColors.slateGray);

                convertView.setBackgroundColor(ThemeColors.white);

                holder.pay.setText("支付");

                holder.pay.setSpecialBtn(context, ThemeColors.white,
                        ThemeColors.lightGray, ThemeColors.tangerine);

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // The product is captured as final for the listeners; because the listeners are
            // attached again on every bind, a recycled row acts on the product it currently shows.
            final MerchantsProduct child = products.get(position);

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (AvoidDoubleClick.clickAble()) {
                        MerchantsProduct.showProductDetailsById(context, ""
                                + child.getId());
                    }
                }
            });

            holder.title.setText(child.getName());

            holder.subtitle.setText(child.getShortDescription());

            String price_current = null;

            String price_old = null;

            // Any exception while reading the default price, such as a null pricing object, sets
            // the current price to "暂无". price_old then stays null, including when only the second
            // read fails.
            try {
                price_current = ShoppingPeople.RMB
                        + child.getPricing().getDefaultPrice().price;

                price_old = ShoppingPeople.RMB
                        + child.getPricing().getDefaultPrice().manufacturerRetailPrice;
            } catch (Exception e) {
                price_current = "暂无";
            }

            holder.price_current.setText(price_current);

            // Visibility is set on both branches because a recycled row may still carry the other
            // state from its previous product.
            if (price_old != null) {
                holder.price_old.setVisibility(View.VISIBLE);

                holder.price_old.setText(price_old);
            } else {
                holder.price_old.setVisibility(View.GONE);
            }

            holder.pay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The product is turned into a Goods with a null second argument;
                    // payForShopSoon then does nothing if that Goods is null.
                    Goods goods = MerchantsGoodsDetailsModule
                            .getGoodsFromMerchantsGoods(child, null);

                    payForShopSoon(goods);
                }
            });

            return convertView;
        }

    }

    /**
     * Holds the views of one merchant row, whose root is an AyListView with inflated header and
     * footer layouts, along with the inner product adapter bound last.
     */
    static class MainViewHolder {
        SpotliveImageView head_icon;

        TextView head_name, head_rating_title, head_rating_value,
                head_distance, head_certification, head_address;

        TextView foot_state, foot_time, foot_in;

        LinearLayout headView, footView;

        AyListView listView;

        BusinessItemAdapter itemAdapter;

        PostImageState pis;
    }

    class BusinessAdapter extends BaseAdapter {

        LinearLayout.LayoutParams iconParams;

        Context context;

        List<Merchants> list;

        public BusinessAdapter(Context context) {
            this.context = context;

            // Icons are square at one sixth of the screen width, for example 120 by 120 on a
            // 720-pixel screen; all rows share this single params object.
            int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 6;

            iconParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);

            this.list = new ArrayList<Merchants>();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Only stores the reference; the caller must call notifyDataSetChanged afterwards.
         */
        public void setItems(List<Merchants> list) {
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final MainViewHolder holder;

            if (convertView == null) {
                holder = new MainViewHolder();

                // The nested list itself becomes the row view. Header and footer are added once,
                // before any adapter is set, which older ListView versions require.
                holder.listView = new AyListView(context);

                holder.headView = (LinearLayout) View.inflate(context,
                        ResourceIndex
                                .getResourceId("R.layout.business_item_list_head"),
                        null);

                holder.footView = (LinearLayout) View.inflate(context,
                        ResourceIndex
                                .getResourceId("R.layout.business_item_list_foot"),
                        null);

                holder.headView.setBackgroundColor(ThemeColors.white);

                holder.footView.setBackgroundColor(ThemeColors.white);

                holder.listView.addHeaderView(holder.headView);

                holder.listView.addFooterView(holder.footView);

                holder.foot_state = (TextView) holder.footView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.business_item_list_foot_state"));

                holder.foot_time = (TextView) holder.footView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.business_item_list_foot_time"));

                holder.foot_in = (TextView) holder.footView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.business_item_list_foot_in"));

                holder.foot_in.setTextColor(ThemeColors.tangerine);

                holder.head_icon = (SpotliveImageView) holder.headView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.business_item_list_head_icon"));

                holder.head_icon.setLayoutParams(iconParams);

                holder.head_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

                holder.head_name = (TextView) holder.headView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.business_item_list_head_name"));

                holder.head_rating_title = (TextView) holder.headView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.business_item_list_head_rating_title"));

                holder.head_rating_value = (TextView) holder.headView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.business_item_list_head_rating_value"));

                holder.head_distance = (TextView) holder.headView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.business_item_list_head_distance"));

                holder.head_certification = (TextView) holder.headView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.business_item_list_head_certification"));

                holder.head_address = (TextView) holder.headView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.business_item_list_head_address"));

                holder.head_name.setSingleLine();

                holder.head_address.setSingleLine();

                holder.head_name.setEllipsize(TextUtils.TruncateAt.END);

                holder.head_address.setEllipsize(TextUtils.TruncateAt.END);

                holder.head_name.setTextSize(currentTxtSize);

                holder.head_rating_title.setTextSize(currentTxtSize - 2);

                holder.head_rating_value.setTextSize(currentTxtSize - 2);

                holder.head_address.setTextSize(currentTxtSize - 2);

                holder.head_distance.setTextSize(currentTxtSize - 2);

                holder.head_certification.setTextSize(currentTxtSize - 2);

                holder.foot_state.setTextSize(currentTxtSize - 3);

                holder.foot_time.setTextSize(currentTxtSize - 2);

                holder.foot_in.setTextSize(currentTxtSize - 2);

                holder.foot_state.setTextColor(ThemeColors.white);

                holder.head_certification.setTextColor(ThemeColors.tangerine);

                holder.head_address.setTextColor(ThemeColors.slateGray);

                holder.head_rating_title.setTextColor(ThemeColors.slateGray);

                holder.head_distance.setTextColor(ThemeColors.slateGray);

                holder.foot_state.setBackgroundColor(ThemeColors.tangerine);

                convertView = holder.listView;

                convertView.setTag(holder);
            } else {
                holder = (MainViewHolder) convertView.getTag();
            }

            final Merchants mer = list.get(position);

            holder.head_certification.setText(mer.getLable());

            // Without a hot category the product list stays empty, so the row shows only its
            // header and footer.
            MerchantsCategory hotCategory = mer.getHotCategory();

            List<MerchantsProduct> listMerchantsProols = new ArrayList<MerchantsProduct>();

            if (hotCategory != null) {
                listMerchantsProols = hotCategory.getProducts();
            }

            List<MerchantsImage> imgList = mer.getImages();

            MerchantsImage merchantsImage = null;

            // Only the first image is used; null is passed on when the merchant has none.
            if (imgList.size() > 0) {
                merchantsImage = imgList.get(0);
            }

            MerchantsImage.showPimgthumb(merchantsImage, holder.head_icon);

            List<MerchantsAddress> ads = mer.getAddressesList();

            int minDistance = 0;

            MerchantsAddress minDistanceAddress = null;

            // 取距离最近的地址
            if (ads != null && ads.size() > 0) {
                // A single address is taken without computing its distance. With several,
                // minDistance of 0 means no candidate yet, and only a strictly smaller distance
                // replaces the current one, so for distances [800, 300, 300] the address at index
                // 1 is chosen.
                int adsCount = ads.size();

                if (adsCount == 1) {
                    minDistanceAddress = ads.get(0);
                } else {
                    for (int i = 0; i < adsCount; i++) {
                        MerchantsAddress address = ads.get(i);

                        int currentDistance = MerchantsTool
                                .getIntDistanceToSaleAddress(address);

                        if (minDistance == 0) {
                            minDistance = currentDistance;

                            minDistanceAddress = address;
                        } else {
                            if (minDistance > currentDistance) {
                                minDistance = currentDistance;

                                minDistanceAddress = address;
                            }
                        }
                    }
                }
            }

            // Without an address, hours and state are hidden, the address shows "暂无" and the
            // distance is cleared.
            if (minDistanceAddress != null) {
                // Both views are made visible again because a recycled row may have had them
                // hidden by the branch below.
                holder.foot_state.setVisibility(View.VISIBLE);

                holder.foot_time.setVisibility(View.VISIBLE);

                // address
                String state = minDistanceAddress.streetAddress;

                if (state == null) {
                    state = "暂无";
                }

                holder.head_address.setText(state);

                // downState
                String[] time = MerchantsAddress
                        .getBusinessHours(minDistanceAddress);

                // The same hours array also yields the status text for foot_state; the state
                // variable is reused for it.
                state = MerchantsFragment.getBusinessMFState(time);

                holder.foot_state.setText(state);

                // up
                String time_up = null;

                if (time[0].equals("-1") || time[1].equals("-1")) {
                    time_up = "暂无";
                } else {
                    time_up = time[0] + "-" + time[1];
                }

                // down
                String time_down = null;

                if (time[2].equals("-1") || time[3].equals("-1")) {
                    time_down = "暂无";
                } else {
                    time_down = time[2] + "-" + time[3];
                }

                String show = "上午:" + time_up + " 下午:" + time_down;

                holder.foot_time.setText(show);

                // distance
                String distance = MerchantsTool
                        .getDistanceToSaleAddress(minDistanceAddress);

                holder.head_distance.setText(distance);
            } else {
                // The address and distance are overwritten too, so a recycled row never shows the
                // previous merchant's values.
                holder.foot_time.setVisibility(View.GONE);

                holder.foot_state.setVisibility(View.GONE);

                holder.head_address.setText("暂无");

                holder.head_distance.setText("");
            }

            holder.head_name.setText(mer.getName());

            holder.foot_in.setText("店内看看");

            // The footer link and the header do the same thing: they store this merchant's id in
            // the static BusinessSaleModule.merchantsId before displayNextUi is called.
            holder.foot_in.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BusinessSaleModule.merchantsId = mer.getId();

                    MousekeTools.displayNextUi(null, null, 10052, "", null,
                            SpotLiveEngine.userInfo, context);
                }
            });

            holder.headView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    BusinessSaleModule.merchantsId = mer.getId();

                    MousekeTools.displayNextUi(null, null, 10052, "", null,
                            SpotLiveEngine.userInfo, context);
                }
            });

            // A fresh inner adapter is created and set on every bind, replacing whatever the
            // recycled row held.
            holder.itemAdapter = new BusinessItemAdapter();

            holder.itemAdapter.setMainItem(listMerchantsProols);

            holder.listView.setAdapter(holder.itemAdapter);

            return convertView;
        }
    }

    /**
     * A null item only closes the current indicator. The search radius starts at 50000 and is
     * replaced by the number parsed from what getNumFromString returns for option7; if parsing
     * fails, the exception is swallowed and 50000 stays.
     */
    private void getMerchantsData(Item item, boolean hideDialog) {
        if (item == null) {
            afterOperationList();

            return;
        }

        String location = item.getOption2();

        int distance = 50000;

        try {
            String unit = MousekeTools.getNumFromString(item.getOption7());

            distance = Integer.parseInt(unit);
        } catch (Exception e) {
        }

        MerchantsSearchTask md = new MerchantsSearchTask(context, "location",
                location, distance, getCurrentPage());

        md.hideDialog(hideDialog);

        // Both success paths, with or without keywords, go through notifyMerchants.
        md.setSearchMerchantsListener(new MerchantsSearchTask.SearchMerchantsListener() {

            @Override
            public void onSucessNoKeyWords(String result) {
                notifyMerchants(result);
            }

            @Override
            public void onSucessHasKeyWords(String result) {
                notifyMerchants(result);
            }

            // A failure closes the refresh header or loading footer and rechecks the list.
            @Override
            public void onFailed() {
                afterOperationList();
            }
        });

        md.execute();
    }

    /**
     * Returns firstPage for a refresh and nextPage for a load more; since currentState only takes
     * these two values, the initial 0 is never returned.
     */
    private int getCurrentPage() {
        int page = 0;

        switch (currentState) {
            case REFRESH:
                page = firstPage;

                break;

            case LoadMore:
                page = nextPage;

                break;
        }

        return page;
    }

    /**
     * Parses and reorders the result, then merges it by currentState. A refresh clears both lists,
     * refills them and resets nextPage to 2. A load more appends to allMerchantsList, and only
     * when the page was non-empty does it advance nextPage and rebuild showMerchantsList. No
     * duplicates are removed across pages.
     */
    private void notifyMerchants(String json) {
        List<Merchants> list = Merchants.getMerchants(json);

        list = Merchants.getMerchantsByOrder(list);

        switch (currentState) {
            case REFRESH:
                allMerchantsList.clear();

                showMerchantsList.clear();

                for (Merchants mer : list) {
                    showMerchantsList.add(mer);

                    allMerchantsList.add(mer);
                }

                nextPage = firstPage + 1;

                break;

            case LoadMore:
                for (Merchants mer : list) {
                    allMerchantsList.add(mer);
                }

                if (list.size() > 0) {
                    nextPage += 1;

                    showMerchantsList.clear();

                    for (Merchants mer : allMerchantsList) {
                        showMerchantsList.add(mer);
                    }
                }

                break;
        }

        // afterOperationList runs last, so checkData sees the list after the merge.
        businessAdapter.setItems(showMerchantsList);

        businessAdapter.notifyDataSetChanged();

        afterOperationList();
    }

    /**
     * Forces quantity 1 and sets the service tag before adding the goods through
     * addSingleShopToBuyShops and opening screen 10033; null goods are ignored.
     */
    private void payForShopSoon(Goods goods) {
        if (goods != null) {
            goods.setGoodsNum(1);

            goods.setServiceTag("服务类型商品");

            ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(goods);

            MousekeTools.displayNextUi(null, null, 10033, "", null,
                    SpotLiveEngine.userInfo, context);
        }
    }
}
