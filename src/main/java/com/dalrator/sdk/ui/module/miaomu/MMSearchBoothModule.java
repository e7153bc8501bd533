/*
 * Searches merchants (booths) by the keyword typed into a search box and shows them in a
 * pull-to-refresh list that pages through results. Text edits and pull gestures set currentState
 * and go through sendSearchRequest, which skips empty keywords and hands the rest to
 * getMerchantsByKeyWords. That method builds a JSON request for the page given by getCurrentPage.
 * On success, notifyMerchants parses the reply and either replaces or extends the list.
 * afterOperationList then updates the title and closes any open gesture. currentState is read both
 * when the page number is chosen and when the reply is merged, so it decides both steps of one
 * request.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.SearchEditViewMaker;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MMSearchBoothModule extends SpotliveModule {

    /**
     * REFRESH and LoadMore are the two values of currentState; the first asks for page firstPage
     * and replaces the list, the second asks for nextPage and appends.
     */
    private static final int REFRESH = 1;
    private static final int LoadMore = 2;
    private int currentState = REFRESH;
    private int firstPage = 1;
    /**
     * Page to request on the next load-more; it is reset to 2 after each refresh and grows by one
     * per non-empty page.
     */
    private int nextPage = firstPage;
    private PullToRefreshLayout refreshLayout;
    private PullableListView pullableListView;
    int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
    int layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
    private String searchKeywords;

    public MMSearchBoothModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        this.transaction = transaction;
        // The title is set here and is later overwritten by setTitle in getMerchantsByKeyWords and
        // checkData once a search runs.
        setTitle(getResources()
                .getString(ResourceIndex.getResourceId("R.string.mySearch")));
        initMainLayout();
    }

    private void initMainLayout() {
        // Must run before the addView calls below, because refreshLayout is created inside
        // initRefreshListView and would still be null otherwise.
        initRefreshListView();
        SearchEditViewMaker searchEditViewMaker = new SearchEditViewMaker(
                context);
        int w = SpotliveTabBarRootActivity.getScreenWidth() / 80;
        searchEditViewMaker.setPadding(w, w, w, w);
        // The subtitle of the transaction's item becomes the hint; when the item or its subtitle
        // is missing or empty, the fixed prompt text is used.
        item = MousekeTools.getItemWithTransaction(transaction);
        String hint = null;
        if (item != null) {
            hint = item.getSubtitle();
        }
        if (hint == null || hint.equals("")) {
            hint = "请输入商家名称";
        }
        searchEditViewMaker.setHintText(hint);
        searchEditViewMaker
                .setSearchEditListener(new SearchEditViewMaker.SearchEditListener() {

                    @Override
                    public void afterTextChanged(Editable s) {
                        // A null Editable keeps the previous keywords, but a refresh request is
                        // still sent.
                        if (s != null) {
                            searchKeywords = s.toString();
                        }
                        currentState = REFRESH;
                        // No gesture is open here, so null is passed and afterOperationList only
                        // updates the title; because reAddWhenHasCalled is false, retyping the
                        // same keyword still sends a request.
                        sendSearchRequest(false, true, null);
                    }
                });
        currentLayout.addView(searchEditViewMaker.getSearchLayout());
        currentLayout.addView(refreshLayout, params);
    }

    private void initRefreshListView() {
        refreshLayout = (PullToRefreshLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.personal_space"), null);
        refreshLayout
                .setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                        currentState = REFRESH;
                        // Both gestures pass their layout so that afterOperationList can call the
                        // matching refreshFinish or loadmoreFinish when the request ends.
                        sendSearchRequest(false, true, pullToRefreshLayout);
                    }

                    @Override
                    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                        currentState = LoadMore;
                        sendSearchRequest(false, true, pullToRefreshLayout);
                    }

                });
        pullableListView = (PullableListView) findViewById(refreshLayout,
                ResourceIndex.getResourceId("R.id.personal_space_listview"));
        // semi-transparent gray divider
        Drawable drawable = new ColorDrawable(0xFF888888);
        drawable.setAlpha(50);
        // A 1080 px wide screen gives 1080 / 100 = 10 px between rows.
        int dividerHeight = SpotliveTabBarRootActivity.getScreenWidth() / 100;
        pullableListView.setDivider(drawable);
        pullableListView.setDividerHeight(dividerHeight);
        // The adapter is built over showMerchants, and notifyMerchants passes the same list back
        // through setProducts after each change.
        merchantAdapter = new MMMerchantAdapter(showMerchants);
        merchantAdapter.hideRightIcon(true);
        merchantAdapter.hideAddress(true);
        pullableListView.setAdapter(merchantAdapter);
        pullableListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (!AvoidDoubleClick.clickAble())
                            return;
                        // Header rows count in the ListView's position, so they are subtracted to
                        // index showMerchants.
                        position = position
                                - pullableListView.getHeaderViewsCount();
                        Merchants merchants = showMerchants.get(position);
                        // The Miaomu app opens booth details through the static Merchants helper;
                        // every other app opens them through the merchant's own spot layout.
                        if (CurrentApp.currentAppIsMiaomu()) {
                            Merchants.showBoothDetailsLikeMM(context, merchants);
                        } else {
                            merchants.showBoothDetailsBySpotlayout(context);
                        }
                    }
                });
    }

    MMMerchantAdapter merchantAdapter;

    /**
     * showMerchants is what the list shows, and allMerchants gathers every page fetched since the
     * last refresh.
     */
    List<Merchants> showMerchants = new ArrayList<Merchants>();
    List<Merchants> allMerchants = new ArrayList<Merchants>();

    private void notifyMerchants(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String optionStr = "";
            // A reply without "options" leaves optionStr empty, and that empty string goes to the
            // parser as is.
            if (jsonObject.has("options")) {
                optionStr = jsonObject.getString("options");
            }
            List<Merchants> ms = Merchants.getMerchantsFromJsonArray(optionStr);
            // An empty page marks the end of the results, so the pull layout treats further
            // load-more as finished.
            refreshLayout.isTheEnd = ms.size() == 0;
            switch (currentState) {
                case REFRESH:
                    allMerchants.clear();
                    showMerchants.clear();
                    for (Merchants p : ms) {
                        showMerchants.add(p);
                        allMerchants.add(p);
                    }
                    // After a refresh the first page is loaded, so the next load-more asks for
                    // page 2.
                    nextPage = firstPage + 1;
                    break;
                case LoadMore:
                    for (Merchants m : ms) {
                        allMerchants.add(m);
                    }
                    // An empty page neither advances nextPage nor rebuilds showMerchants, so a
                    // later load-more asks for the same page again.
                    if (ms.size() > 0) {
                        nextPage++;
                        showMerchants.clear();
                        for (Merchants p : allMerchants) {
                            showMerchants.add(p);
                        }
                    }
                    break;
            }
            merchantAdapter.setProducts(showMerchants);
            merchantAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse error a refresh empties the shown list, while a load-more leaves the
            // pages already shown in place.
            switch (currentState) {
                case REFRESH:
                    showMerchants.clear();
                    merchantAdapter.setProducts(showMerchants);
                    merchantAdapter.notifyDataSetChanged();
                    break;
            }
        }
        // Passing null only refreshes the title here; the caller's onSuccess closes the gesture
        // itself.
        afterOperationList(null);
    }

    private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
        checkData();
        if (pullToRefreshLayout != null) {
            // The gesture that currentState names is the one closed; with a null layout nothing is
            // closed.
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


    /**
     * The keyword of the last request sent, compared against the current one only when
     * reAddWhenHasCalled is true.
     */
    private String lastKeyWords;

    private void sendSearchRequest(boolean reAddWhenHasCalled,
                                   boolean doSearch,
                                   PullToRefreshLayout pullToRefreshLayout) {
        String keyword = searchKeywords;
        // With no keyword, no request is made and any open gesture is just closed.
        if (keyword == null || keyword.equals("")) {
            afterOperationList(pullToRefreshLayout);
        } else if (lastKeyWords != null && lastKeyWords.equals(keyword)
                && reAddWhenHasCalled) {
            afterOperationList(pullToRefreshLayout);
        } else {
            lastKeyWords = keyword;
            getMerchantsByKeyWords(doSearch, keyword, pullToRefreshLayout);
        }
    }

    /**
     * For example, after one refresh and one non-empty load-more, nextPage is 3, so the next
     * LoadMore request asks for page 3 while REFRESH always asks for 1.
     */
    private int getCurrentPage() {
        int currentPage = 0;
        switch (currentState) {
            case REFRESH:
                currentPage = firstPage;
                break;
            case LoadMore:
                currentPage = nextPage;
                break;
        }
        return currentPage;
    }

    private void checkData() {
        // Chooses between the no-results title and the plain search title, replacing the searching
        // title set when the request started.
        if (showMerchants.size() == 0) {
            setTitle("无搜索结果");
        } else {
            setTitle("搜索");
        }
    }

    private void getMerchantsByKeyWords(boolean removeWaitingDialogWhenCreat,
                                        String keyWords,
                                        final PullToRefreshLayout pullToRefreshLayout) {
        // Called with the same taskTag that executeFirst uses below, so each new search goes out
        // under one shared tag.
        BaseTask.deleteTaskByTag(taskTag);
        boolean city_street_booth = (CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth());

        if (city_street_booth) {
            String lazyBossLastCity = getLazyBossLastCity();
            // Only the two Lanzhuanggui apps prefix the city: hyphens are removed and the value is
            // trimmed, so "ab-c " and "rose" become the keywords "abc;rose"; an empty city leaves
            // the keywords as they are.
            lazyBossLastCity = lazyBossLastCity.replace("-", "").trim();
            if (!lazyBossLastCity.equals("")) {
                keyWords = lazyBossLastCity + ";" + keyWords;
            }
        }
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        JSONObject jsonObj = TaskJsonBody.json_GetBoothWithAddress(keyWords,
                null, "cloudProducts,booths",
                getCurrentPage(), transaction.getTransactionId());
        task.setRequestUrl(AppHelper.boothUrl, jsonObj);
        // Every caller in this class passes true for doSearch, and that flag arrives here.
        task.hideDialog(removeWaitingDialogWhenCreat);
        setTitle("搜索中...");
        task.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                notifyMerchants(response);
                afterOperationList(pullToRefreshLayout);
            }

            @Override
            public void onFailed(String failInfo) {
                // On failure the lists stay as they were; only the title is reset and the gesture
                // closed.
                afterOperationList(pullToRefreshLayout);
            }

        });
        task.executeFirst(taskTag);
    }

}
