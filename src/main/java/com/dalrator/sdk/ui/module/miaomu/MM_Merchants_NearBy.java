/*
 * Shows a pull-to-refresh list of booths near the device's last GPS position, with a slide header
 * above the rows. setAndStart reads an optional distance and keyword from the item's option7 JSON,
 * builds the list, then requests page 1, and both pull gestures request again through
 * getMerchantsNearBy. The currentState field picks the page number sent and decides whether
 * notifyMerchants replaces or appends when the response arrives. showMerchantsList is bound to the
 * adapter and read by item clicks, while allMerchantsList collects every page since the last
 * refresh.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.ProductManagerModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//附近商家模块
public class MM_Merchants_NearBy extends SpotliveModule {


    /**
     * Values of currentState; REFRESH asks for firstPage and LoadMore asks for nextPage.
     */
    private static final int REFRESH = 1;
    private static final int LoadMore = 2;
    private int currentState = REFRESH;
    private int firstPage = 1;
    /**
     * The page a load-more requests; notifyMerchants resets it to 2 after a refresh and raises it
     * by one for each load-more that brings rows.
     */
    private int nextPage = firstPage;
    /**
     * Sent as the request radius; setAndStart replaces it when the item's option7 has a "distance"
     * value.
     */
    int distance = 50000;
    /**
     * Sent as keywords only when non-empty; setAndStart may set it from the item's "keywords"
     * option.
     */
    String keyWords = "";
    /**
     * A quarter of the screen width, e.g. 1080 gives 270; layoutPad is an eightieth, 1080 / 80 =
     * 13 after integer division.
     */
    int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
    int layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
    /**
     * Rebuilt from allMerchantsList only when a page brings rows, so an empty load-more leaves the
     * shown rows as they were.
     */
    List<Merchants> showMerchantsList = new ArrayList<Merchants>();
    ;
    List<Merchants> allMerchantsList = new ArrayList<Merchants>();
    ;
    MMMerchantAdapter mmMerchantAdapter;
    private PullableListView pullableListView;
    private PullToRefreshLayout refreshLayout;

    public MM_Merchants_NearBy(Context context) {
        super(context);
    }

    /**
     * Uses context, transaction and currentLayout, and must run before the first request because
     * the response callbacks use mmMerchantAdapter.
     */
    private void initMainlayout() {

        slideViewModule = new SlideViewModule(context);
        showSlide(true);
        slideViewModule.setAndStart(transaction, context);
        slideLayoutHasShow = true;

        initRefreshListView();
        // The slide becomes the list header, so adapter positions are shifted by the header count
        // in the click handler.
        pullableListView.addHeaderView(slideViewModule);

        mmMerchantAdapter = new MMMerchantAdapter(showMerchantsList);
        // Some app flavors hide the address or the label in each row.
        if (CurrentApp.cAisZhaohuoer()) {
            mmMerchantAdapter.hideAddress(true);
        }
        if (CurrentApp.currentAppIsQuanminmianfei()) {
            mmMerchantAdapter.hideLable(true);
        }

        pullableListView.setAdapter(mmMerchantAdapter);
        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // Taps that arrive while no rows are loaded are ignored.
                if (showMerchantsList.size() == 0)
                    return;
                // Removes the header rows, e.g. with one slide header a tap at position 1 opens
                // showMerchantsList item 0, and a tap on the header gives -1 and is ignored.
                int positionReal = position - pullableListView.getHeaderViewsCount();
                if (positionReal < 0)
                    return;
                Merchants merchants = showMerchantsList.get(positionReal);
                // The detail screen depends on the running app flavor; the last branch passes only
                // the merchant id.
                if (CurrentApp.currentAppIsMiaomu() || CurrentApp.cAisZhaohuoer() || CurrentApp.cAisZhaohuoer_booth()) {
                    Merchants.showBoothDetailsLikeMM(context, merchants);
                } else if (CurrentApp.currentAppIsQuanminmianfei()) {
                    Merchants.showQipeiBoothDetails(context, merchants);
                } else if (CurrentApp.currentAppIsChuchengzhuangyuan() || CurrentApp.currentAppIsLanzhuanggui_booth()) {
                    // The booth is handed over through a static field that is set before UI 10106
                    // is opened.
                    ProductManagerModule.currentBooth = merchants;
                    MousekeTools.displayNextUi(null, null, 10106, "",
                            null, SpotLiveEngine.userInfo, context);
                } else {
                    Merchants.showChuchengBoothDetails(context, merchants.getId());
                }
            }
        });
    }

    /**
     * Inflates the refresh layout into currentLayout and finds its list view; pullableListView
     * stays null until this runs.
     */
    private void initRefreshListView() {
        refreshLayout = (PullToRefreshLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.personal_space"),
                null);
        currentLayout.addView(refreshLayout, params);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // currentState is set before the request because getCurrentPage reads it for the
                // page number and the response handlers read it to append or replace.
                currentState = LoadMore;
                getMerchantsNearBy(true, pullToRefreshLayout);
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                currentState = REFRESH;
                getMerchantsNearBy(true, pullToRefreshLayout);
            }
        });
        pullableListView = (PullableListView) findViewById(refreshLayout, ResourceIndex.getResourceId("R.id.personal_space_listview"));
        // Gray divider at alpha 50 of 255, one pixel high.
        Drawable Drawable = new ColorDrawable(
                android.graphics.Color.GRAY);
        Drawable.setAlpha(50);
        pullableListView.setDivider(Drawable);
        pullableListView.setDividerHeight(1);
    }

    private void getMerchantsNearBy(
            final boolean hideDialog,
            final PullToRefreshLayout pullToRefreshLayout
    ) {

        // Coordinates stay 0 if the last location is missing or does not parse as a double.
        double la = 0;
        double lo = 0;
        try {
            la = Double.parseDouble(SpotLiveEngine.instance.readLastGpsLocation().getLatitude());
            lo = Double.parseDouble(SpotLiveEngine.instance.readLastGpsLocation().getLongitude());
        } catch (Exception e) {
        }
        // Request body for ServerConfig.searchUrl: a location search for booths within distance of
        // the coordinates, for the page chosen by currentState.
        JSONObject j = new JSONObject();
        try {
            j.put("radius", distance);
            j.put("longitude", lo);
            j.put("assetKind", "booth");
            if (keyWords != null && !keyWords.equals("")) {
                j.put("keywords", keyWords);
            }
            j.put("latitude", la);
            j.put("type", "location");
            j.put("page", getCurrentPage());
            j.put("maxPriority", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Task_Body_JsonEntity merchantsNearByTask = new Task_Body_JsonEntity(context);
        merchantsNearByTask.setRequestUrl(ServerConfig.searchUrl, j);
        // hideDialog is true for pull gestures and false for the first load from setAndStart.
        merchantsNearByTask.hideDialog(hideDialog);
        merchantsNearByTask.setResponseListener(new BaseTask.ResponseListener() {

            // Both outcomes end in afterOperationList, so the pull indicator is closed whether or
            // not the request succeeds.
            @Override
            public void onSuccess(String jsonString) {
                notifyMerchants(jsonString);
                afterOperationList(pullToRefreshLayout);
            }

            @Override
            public void onFailed(String jsonString) {
                notifyFailedResult();
                afterOperationList(pullToRefreshLayout);
            }
        });
        merchantsNearByTask.execute();
    }

    /**
     * Rebinds the unchanged list, so rows from earlier pages stay on screen after a failed
     * request.
     */
    private void notifyFailedResult() {
        mmMerchantAdapter.setProducts(showMerchantsList);
        mmMerchantAdapter.notifyDataSetChanged();
    }

    /**
     * Returns firstPage for REFRESH and nextPage for LoadMore; any other state would give 0.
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
     * Parses the response with Merchants.getMerchants and merges it by currentState. A refresh
     * loads page 1 and sets nextPage to 2, a load-more with rows appends them and sets nextPage to
     * 3, and a load-more with no rows keeps nextPage, so the next pull asks for that page again.
     */
    private void notifyMerchants(String resultString) {

        List<Merchants> resultMerchants = Merchants
                .getMerchants(resultString);
        switch (currentState) {
            case REFRESH:
                allMerchantsList.clear();
                showMerchantsList.clear();
                for (Merchants merchant : resultMerchants) {
                    showMerchantsList.add(merchant);
                    allMerchantsList.add(merchant);
                }
                nextPage = firstPage + 1;
                break;
            case LoadMore:
                for (Merchants merchant : resultMerchants) {
                    allMerchantsList.add(merchant);
                }
                if (resultMerchants.size() > 0) {
                    nextPage = nextPage + 1;
                    showMerchantsList.clear();
                    for (Merchants merchant : allMerchantsList) {
                        showMerchantsList.add(merchant);
                    }
                }
                break;
        }

        mmMerchantAdapter.setProducts(showMerchantsList);
        mmMerchantAdapter.notifyDataSetChanged();

        // Passing null only runs checkData; the request callback closes the pull indicator
        // afterwards.
        afterOperationList(null);
    }

    /**
     * Updates the no-data view, then closes the refresh header or load-more footer that matches
     * currentState; a null layout, as on the first load, skips the second step.
     */
    private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
        checkData();
        if (pullToRefreshLayout == null)
            return;
        switch (currentState) {
            case REFRESH:
                pullToRefreshLayout.refreshFinish(0);
                break;
            case LoadMore:
                pullToRefreshLayout.loadmoreFinish(0);
                break;
        }
    }

    /**
     * An empty list shows the no-data layout with its nearby-merchants message, and any rows hide
     * it.
     */
    private void checkData() {
        if (showMerchantsList.size() == 0) {
            showNodataLayout();
            setNodataDesc("未搜索到附近商家");
        } else {
            hideNodataLayout();
        }
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        this.syncDate(false);
        super.setAndStart(transaction);
        // The item for this transaction supplies the title and the option7 JSON that configures
        // the search.
        item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
                transaction.getParentId());
        if (item != null) {
            setTitle(item.getTitle());
            try {
                // If option7 is missing or not JSON the exception is swallowed and the default
                // distance and keywords stay.
                JSONObject j = new JSONObject(item.getOption7());

                if (j.has("distance")) {
                    distance = j.getInt("distance");
                }
                if (j.has("keywords"))
                    keyWords = j.getString("keywords");
            } catch (Exception e) {

            }
        }
        // The layout is built before the first request because the response callbacks use the
        // adapter; this first load shows the dialog and passes no pull layout.
        initMainlayout();
        getMerchantsNearBy(false, null);
    }

    @Override
    public void updateList() {
        super.updateList();
        hideNodataLayout();
    }
}
