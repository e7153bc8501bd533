/*
 * Shows a product search screen whose list reloads on every edit of the search box and supports
 * pull-to-refresh and load-more paging. setAndStart must run first: it reads the transmitted
 * options, which decide the adapter mode, builds the adapter, then the list that binds it, then
 * the search box. Each search goes sendSearchRequest → getMerchantsByKeyWords → a tagged
 * MerchantsTask, whose listener feeds notifyMerchants and afterOperationList. currentState, set by
 * the caller before each request, decides the page asked for, how results merge into the list and
 * which pull animation is finished.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.base.adapters.BaseProductAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossAttrProductAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.SearchEditViewMaker;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MMSearchProductModule extends SpotliveModule {

    /**
     * State codes held in currentState: REFRESH asks for firstPage and replaces the list, while
     * LoadMore asks for nextPage and appends to it.
     */
    private static final int REFRESH = 1;
    private static final int LoadMore = 2;
    /**
     * Keys read from the transmitted JSON: the first holds a keyword prefix added to every query,
     * the second a flag that makes the lazy-boss adapter allow product editing.
     */
    public static final String transmitKeywords = "transmitKeywords";
    public static final String transmitKeywords_editProduct = "transmitKeywords_editProduct";

    /**
     * Latest text from the search box; a null or empty value makes sendSearchRequest skip the
     * network and only update the title and pull animation.
     */
    private String searchKeywords;
    /**
     * Keyword of the last request sent, compared only when sendSearchRequest is asked to skip a
     * repeat.
     */
    private String lastKeyWords;
    private int currentState = REFRESH;
    private int firstPage = 1;
    /**
     * Page to ask for on the next load-more; a successful refresh sets it to firstPage + 1 and
     * each non-empty load-more raises it by one.
     */
    private int nextPage = firstPage;
    private BaseProductAdapter searchProductAdapter;
    private ShoppingCatButton cat;
    private PullToRefreshLayout refreshLayout;
    private PullableListView pullableListView;
    private boolean editProduct = false;
    /**
     * showProductList is the list the adapter and item clicks read; allProductList gathers every
     * page loaded since the last refresh and is copied into showProductList after a non-empty
     * load-more.
     */
    private List<MerchantsProduct> showProductList = new ArrayList<MerchantsProduct>();
    private List<MerchantsProduct> allProductList = new ArrayList<MerchantsProduct>();

    public MMSearchProductModule(Context context) {
        super(context);
    }

    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        this.transaction = transaction;
        setTitle(getResources().getString(ResourceIndex.getResourceId("R.string.mySearch")));
        // Order matters: initTransmitKeywords sets editProduct, which initSearchAdapter reads, and
        // initRefreshListView binds the adapter built there.
        initTransmitKeywords();
        initSearchAdapter();
        initRefreshListView();

        SearchEditViewMaker searchMaker = new SearchEditViewMaker(context);
        // Padding is an integer fraction of screen width, e.g. 1080 / 80 = 13 px.
        int margin = SpotliveTabBarRootActivity.getScreenWidth() / 80;
        searchMaker.setPadding(margin, margin, margin, margin);
        item = MousekeTools.getItemWithTransaction(transaction);
        String hintText = null;
        if (item != null) {
            hintText = item.getSubtitle();
        }
        // Falls back to a fixed hint when the item is missing or has no subtitle.
        if (hintText == null || hintText.equals("")) {
            hintText = "请输入商品名称";
        }
        searchMaker.setHintText(hintText);
        searchMaker.setSearchEditListener(new SearchEditViewMaker.SearchEditListener() {

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    searchKeywords = editable.toString();
                }
                // Every text change starts a fresh search from the first page with no pull layout,
                // so only the title is updated when it ends.
                currentState = REFRESH;
                sendSearchRequest(false, true, null);
            }
        });
        currentLayout.addView(searchMaker.getSearchLayout());
        currentLayout.addView(refreshLayout, params);
    }

    /**
     * Parses transmit.jsonString and returns the prefix keyword, or an empty string when there is
     * no Transmit, no key or bad JSON; as a side effect it sets editProduct when the flag key is
     * present. It is called again on each search, so the prefix is re-read every time.
     */
    private String initTransmitKeywords() {
        String jsonString = "";
        Transmit transmit = (Transmit) getObject();
        if (transmit != null) {
            try {
                JSONObject jo = new JSONObject(transmit.jsonString);
                if (jo.has(transmitKeywords))
                    jsonString = jo.getString(transmitKeywords);
                if (jo.has(transmitKeywords_editProduct))
                    editProduct = jo.getBoolean(transmitKeywords_editProduct);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonString;
    }

    private void initSearchAdapter() {
        // The two lazy-boss app variants get an attribute adapter plus a shopping cart button
        // whose count the adapter refreshes through catListener; other apps get a plain merchants
        // adapter and leave cat null, which spotliveOnResume checks.
        if (CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth()) {
            searchProductAdapter = new LazyBossAttrProductAdapter(showProductList);
            if (editProduct) {
                searchProductAdapter.canEditProductDetails();
            } else {
                searchProductAdapter.showProductDetailsAndShowEditNum();
            }
            initShoppingCat();
            LazyBossProductFragment.LazyBossShoppingCatListener catListener = new LazyBossProductFragment.LazyBossShoppingCatListener() {

                @Override
                public void onUpdateCate() {
                    if (cat != null) {
                        cat.updateShoppingCatNum();
                    }
                }
            };
            searchProductAdapter.setShoppingCatListener(catListener);
        } else {
            searchProductAdapter = new MMMerchantsProductAdapter(showProductList);
        }
    }

    private void initShoppingCat() {
        // The cart button is taken from the title bar and sized from AppHelper.maxListSize, e.g.
        // 100 * 7 / 10 = 70 px square, pinned to the right and centred vertically.
        cat = (ShoppingCatButton) findViewById(ResourceIndex.getResourceId("R.id.title_cat"));
        item = MousekeTools.getItemWithTransaction(transaction);
        cat.setVisibility(View.VISIBLE);
        int margin = SpotliveTabBarRootActivity.getScreenWidth() / 60;
        int size = AppHelper.maxListSize * 7 / 10;
        RelativeLayout.LayoutParams catParams = new RelativeLayout.LayoutParams(size, size);
        catParams.setMargins(margin, margin, margin, margin);
        catParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        catParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        cat.setLayoutParams(catParams);
        // White theme uses the opaque cart icon, other themes the transparent one.
        if (AppHelper.themeColor == ThemeColors.white) {
            cat.setShoppingCatImage(ResourceIndex.getResourceId("R.drawable.jdshop_cat_icon"));
        } else {
            cat.setShoppingCatImage(ResourceIndex.getResourceId("R.drawable.jdshop_cat_icon_tran"));
        }
        cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the next level only when AvoidDoubleClick.clickAble returns true.
                if (AvoidDoubleClick.clickAble())
                    displayNextLevel(null, null, "10032", "", null);
            }
        });
    }

    private void initRefreshListView() {
        refreshLayout = (PullToRefreshLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.personal_space"), null);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                currentState = LoadMore;
                sendSearchRequest(false, true, pullToRefreshLayout);
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                currentState = REFRESH;
                sendSearchRequest(false, true, pullToRefreshLayout);
            }
        });
        pullableListView = (PullableListView) findViewById(refreshLayout,
                ResourceIndex.getResourceId("R.id.personal_space_listview"));
        // Divider is grey at alpha 50 of 255, with a height of screen width / 80.
        Drawable sage = new ColorDrawable(Color.GRAY);
        sage.setAlpha(50);
        int dividerDivide = SpotliveTabBarRootActivity.getScreenWidth() / 80;
        pullableListView.setDivider(sage);
        pullableListView.setDividerHeight(dividerDivide);
        pullableListView.setAdapter(searchProductAdapter);
        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                if (AvoidDoubleClick.clickAble()) {
                    // The click position counts list header views, so they are subtracted before
                    // indexing showProductList.
                    int heedCount = pullableListView.getHeaderViewsCount();
                    arg2 -= heedCount;
                    MerchantsProduct.showProductDetails(context, showProductList.get(arg2));
                }
            }
        });
    }

    private void sendSearchRequest(boolean deleteTask, boolean hideDialog,
            PullToRefreshLayout pullToRefreshLayout) {

        String keyword = searchKeywords;
        // With no keyword nothing is requested, but the title and any pull animation are still
        // finished.
        if (keyword == null || keyword.equals("")) {
            afterOperationList(pullToRefreshLayout);
            return;
        }

        // A repeated keyword is skipped only when deleteTask is true; otherwise the same keyword
        // is sent again, which refresh and load-more rely on.
        if (lastKeyWords != null && lastKeyWords.equals(keyword) && deleteTask) {
            afterOperationList(pullToRefreshLayout);
            return;
        }
        lastKeyWords = keyword;
        getMerchantsByKeyWords(hideDialog, keyword, pullToRefreshLayout);
    }

    private void getMerchantsByKeyWords(boolean hideDialog, String keyword,
            final PullToRefreshLayout pullToRefreshLayout) {
        // Clears tasks under this module's taskTag before the new task reuses that tag.
        BaseTask.deleteTaskByTag(taskTag);
        String keywords = initTransmitKeywords();
        // The query is built as prefix&keyword, then ;city for lazy-boss apps with hyphens
        // stripped; e.g. prefix "a", keyword "rose" and city "Hang-zhou" give "a&rose;Hangzhou".
        if (!"".equals(keywords)) {
            keyword = keywords + "&" + keyword;
        }
        if (CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth()) {
            String lastCity = getLazyBossLastCity().replace("-", "").trim();
            if (!lastCity.equals("")) {
                keyword = keyword + ";" + lastCity;
            }
        }
        // The page comes from currentState, so the caller must set it before this call.
        MerchantsTask merchantsTask = new MerchantsTask(transaction.getTransactionId() + "", 7,
                keyword, getCurrentPage(), context);
        merchantsTask.setTag(taskTag);
        merchantsTask.hideDialog(hideDialog);
        merchantsTask.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

            @Override
            public void onStart() {
                setTitle("搜索中...");
            }

            @Override
            public void onSuccess(String result) {
                // notifyMerchants already calls afterOperationList(null) for the title; this
                // second call passes the layout so the pull animation also ends.
                notifyMerchants(result);
                afterOperationList(pullToRefreshLayout);
            }

            @Override
            public void onFailed() {
                afterOperationList(pullToRefreshLayout);
            }
        });
        merchantsTask.executeFirst(taskTag);
    }

    /**
     * Returns firstPage for REFRESH, nextPage for LoadMore, and 0 for any other state.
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
     * Reads the product array from the reply's "options" field, using an empty string when it is
     * missing, and merges it by currentState.
     */
    private void notifyMerchants(String srcString) {
        try {
            JSONObject jo = new JSONObject(srcString);
            String pookString = "";
            if (jo.has("options")) {
                pookString = jo.getString("options");
            }
            List<MerchantsProduct> newProductList = MerchantsProduct
                    .getMerchantsProductsFromStr(pookString);
            refreshLayout.isTheEnd = newProductList.size() == 0;
            switch (currentState) {
                case REFRESH:
                    allProductList.clear();
                    showProductList.clear();
                    for (MerchantsProduct product : newProductList) {
                        showProductList.add(product);
                        allProductList.add(product);
                    }
                    nextPage = firstPage + 1;
                    break;
                // Example: a refresh returning 10 items sets nextPage to 2; a load-more returning
                // 10 grows allProductList to 20, copies it into showProductList and sets nextPage
                // to 3; a load-more returning none sets isTheEnd and leaves the list and nextPage
                // unchanged.
                case LoadMore:
                    for (MerchantsProduct product : newProductList) {
                        allProductList.add(product);
                    }
                    if (newProductList.size() > 0) {
                        nextPage++;
                        showProductList.clear();
                        for (MerchantsProduct product : allProductList) {
                            showProductList.add(product);
                        }
                    }
                    break;
            }
            searchProductAdapter.setProducts(showProductList);
            searchProductAdapter.notifyDatas(pullableListView);
        } catch (JSONException e) {
            // On an unparseable reply the end flag is set; a refresh empties the shown list, while
            // a load-more keeps what was already shown.
            e.printStackTrace();
            refreshLayout.isTheEnd = true;
            switch (currentState) {
                case REFRESH:
                    showProductList.clear();
                    searchProductAdapter.setProducts(showProductList);
                    searchProductAdapter.notifyDatas(pullableListView);
                    break;
            }
        }
        afterOperationList(null);
    }

    /**
     * Sets the title from the list size, then, only when a layout is given, finishes its refresh
     * or load-more animation as chosen by currentState.
     */
    private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
        checkData();
        if (pullToRefreshLayout != null) {
            switch (currentState) {
                case REFRESH:
                    pullToRefreshLayout.refreshFinish(0);
                    break;
                case LoadMore:
                    pullToRefreshLayout.loadmoreFinish(0);
                    break;
            }
        }
    }

    private void checkData() {
        if (showProductList.size() == 0) {
            setTitle("无搜索结果");
        } else {
            setTitle("搜索");
        }
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // cat is non-null only in the lazy-boss variants; there, returning to the screen redraws
        // the cart count and the list.
        if (cat != null) {
            cat.updateShoppingCatNum();
            searchProductAdapter.notifyDatas(pullableListView);
        }
    }
}
