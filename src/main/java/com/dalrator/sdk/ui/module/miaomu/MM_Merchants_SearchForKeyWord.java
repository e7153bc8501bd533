/*
 * Lists merchants returned by MerchantsTask for a keyword taken from the item or, in some app
 * flavors, from the last city, in a RefreshListView with pull-to-refresh and load-more.
 * setAndStart stores the transaction, looks up its item, builds the list and requests page 1, and
 * both gestures request again through getMerchantsList. currentState picks the page sent, how
 * notifyMerchants merges the result into allwMerchantsList and the adapter-bound
 * showMerchantsList, and which indicator afterOperationList closes.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.ProductManagerModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//商家搜索者按关键字
public class MM_Merchants_SearchForKeyWord extends SpotliveModule {


    /**
     * States for currentState; REFRESH requests firstPage and LoadMore requests nextPage.
     */
    private static final int REFRESH = 1;
    private static final int LoadMore = 2;
    private int currentState = REFRESH;
    private int firstPage = 1;
    /**
     * Set to 2 after each refresh and raised by one for each load-more that brings rows.
     */
    private int nextPage = firstPage;
    int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
    int layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
    MMMerchantAdapter mmMerchantAdapter;
    MerchantsTask getMerchants;
    /**
     * showMerchantsList is bound to the adapter and read by item clicks; allwMerchantsList holds
     * every page loaded since the last refresh.
     */
    List<Merchants> showMerchantsList = new ArrayList<Merchants>();
    List<Merchants> allwMerchantsList = new ArrayList<Merchants>();

    public MM_Merchants_SearchForKeyWord(Context context) {
        super(context);

        // Created here so listView exists before setAndStart calls initMainlayout.
        listView = new RefreshListView(context);

    }

    /**
     * Adds the list to currentLayout and wires its adapter and listeners; it must run before
     * getMerchantsList, whose response handlers use the adapter.
     */
    private void initMainlayout() {
        currentLayout.addView(listView, params);
        mmMerchantAdapter = new MMMerchantAdapter(showMerchantsList);
        mmMerchantAdapter.setProducts(showMerchantsList);
        listView.setAdapter(mmMerchantAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long l) {
                // Taps during a refresh are ignored.
                if (listView.isRefreshing()) {
                    return;
                }
                // Removes the header rows from the position, e.g. with one header a tap at
                // position 1 reads item 0.
                int positionReal = position - listView.getHeaderViewsCount();
                Merchants merchants = showMerchantsList.get(positionReal);
                // Some flavors hand the booth over through ProductManagerModule.currentBooth and
                // UI 10106; the rest pass only the id to MMMerchantsDetailsModule and open UI
                // 10090.
                if (CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth()) {
                    ProductManagerModule.currentBooth = merchants;
                    MousekeTools.displayNextUi(null, null, 10106, "",
                            null, SpotLiveEngine.userInfo, context);
                } else {
                    MMMerchantsDetailsModule.merchantsId = merchants.getId();
                    MousekeTools.displayNextUi(null, null, 10090, "",
                            null, SpotLiveEngine.userInfo, context);
                }
            }
        });
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // currentState is set first because both the page number and the way the response
                // is merged read it.
                currentState = REFRESH;
                getMerchantsList(true);
            }
        });
        listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadingMore() {
                currentState = LoadMore;
                getMerchantsList(true);
            }
        });
        // Returning true consumes long presses on the list.
        listView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }

    /**
     * Without an item no request is made and only the no-data state is updated.
     */
    private void getMerchantsList(final boolean hideDialog) {
        if (item == null) {
            checkData();
            return;
        }
        String keyWords = initKeyWords();
        // Asks for the current page of results for this transaction id and keyword; the second
        // argument is fixed at 4.
        getMerchants = new MerchantsTask(transaction.getTransactionId() + "",
                4, keyWords, getCurrentPage(), context);
        getMerchants.setTag(taskTag);
        getMerchants.hideDialog(hideDialog);
        getMerchants.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String jsonString) {
                notifyMerchants(jsonString);
            }

            @Override
            public void onFailed(String jsonString) {
                // A failure keeps the current rows and only closes the indicator and updates the
                // no-data view.
                afterOperationList();
            }

        });
        getMerchants.executeFirst();
    }

    /**
     * In the flavors named here the keyword is the last city with hyphens removed and ends
     * trimmed, e.g. "Zhejiang-Hangzhou " gives "ZhejiangHangzhou"; otherwise it is option7 when
     * non-empty, else an empty string.
     */
    private String initKeyWords() {
        StringBuffer keys = new StringBuffer();
        if (CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth()) {
            keys.append(getLazyBossLastCity().replace("-", "").trim());
        } else {
            String cate = item.getOption7();
            if (cate != null && !"".equals(cate)) {
                keys.append(item.getOption7());
            }
        }
        return keys.toString();
    }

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

    private void notifyMerchants(String resultString) {
        try {
            JSONObject mJsonObject = new JSONObject(resultString);
            // Merchants come from the "options" string of the response object; without that key an
            // empty string is parsed.
            List<Merchants> resultMerchants = Merchants.getMerchants(mJsonObject.has("options") ? mJsonObject.getString("options") : "");
            // A refresh replaces both lists and sets nextPage to 2, while a load-more appends and,
            // only when rows came back, rebuilds the shown list and advances nextPage, e.g. from 2
            // to 3.
            switch (currentState) {
                case REFRESH:
                    allwMerchantsList.clear();
                    showMerchantsList.clear();
                    for (Merchants merchants : resultMerchants) {
                        showMerchantsList.add(merchants);
                        allwMerchantsList.add(merchants);
                    }
                    nextPage = firstPage + 1;
                    break;
                case LoadMore:
                    for (Merchants merchants : resultMerchants) {
                        allwMerchantsList.add(merchants);
                    }
                    if (resultMerchants.size() > 0) {
                        nextPage = nextPage + 1;
                        showMerchantsList.clear();
                        for (Merchants merchants : allwMerchantsList) {
                            showMerchantsList.add(merchants);
                        }
                    }
                    break;
            }
            mmMerchantAdapter.setProducts(showMerchantsList);
            mmMerchantAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        afterOperationList();
    }

    /**
     * Closes the refresh header or hides the load-more footer by currentState, then shows the
     * no-data layout when the shown list is empty.
     */
    private void afterOperationList() {
        if (listView == null) return;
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

    private void checkData() {
        if (showMerchantsList.size() == 0) {
            showNodataLayout();
        } else {
            hideNodataLayout();
        }
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        // Stored before the request because getMerchantsList builds the task from its id.
        this.transaction = transaction;
        item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
                transaction.getParentId());
        if (item != null) {
            setTitle(item.getTitle());
        }
        initMainlayout();
        // The first load shows the progress dialog.
        getMerchantsList(false);
    }
}
