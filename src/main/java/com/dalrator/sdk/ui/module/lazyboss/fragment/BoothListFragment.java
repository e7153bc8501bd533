/*
 * Shows a pull-to-refresh list of merchants for one category keyword, fetched page by page from
 * ServerConfig.syncUrl and narrowed by the last chosen city. onCreate reads the arguments and
 * creates both lists. onCreateView builds the list and then either restores rows from static
 * caches keyed by the transaction id or starts the first fetch. Each pull gesture sets
 * currentState, which getCurrentPage uses to pick the page and notifySuccessResult uses to choose
 * between replacing and appending rows. showProducts is the list that the adapter and the cache
 * share, while allProducts gathers every page received.
 */
package com.dalrator.sdk.ui.module.lazyboss.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossBoothsWithCateModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BoothListFragment extends Fragment {
    private PullToRefreshLayout refreshLayout;
    private MMMerchantAdapter mmMerchantAdapter;
    private List<Merchants> showProducts;
    private List<Merchants> allProducts;
    // 1 : 下拉刷新 2:加载更多
    private int currentState = REFRESH;
    private static final int REFRESH = 1;
    private static final int LoadMore = 2;
    /**
     * nextPage is the page the next load-more requests. It becomes 2 after a successful refresh
     * and grows by one for each later non-empty page.
     */
    private int firstPage = 1;
    private int nextPage = firstPage;
    private String cateKeyWord;
    /**
     * The transaction id as text, used as the key into both static caches so that a recreated view
     * of this fragment finds its rows and page again.
     */
    private String cachKeyId;

    /**
     * Ends whichever pull animation matches currentState. A null layout, as passed for the initial
     * load and from the notify methods, does nothing.
     */
    private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
        if (pullToRefreshLayout == null) {
            return;
        }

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
     * The no-data dialog appears only when no rows are displayed, including after a failed or
     * empty first load.
     */
    private void checkForums() {
        if (showProducts != null && showProducts.size() > 0) {
            return;
        }
        noDataDialog();
    }

    private void noDataDialog() {
        AyDialog.showSimpleMsgOnlyOk(getActivity(),
                MousekeTools.getTextFromResId(getActivity(), "_ui_no_data_"));
    }

    private void getBooths(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        Task_Body_JsonEntity entity = new Task_Body_JsonEntity(getActivity());
        String lastCity = SpotliveModule.getLazyBossLastCity(getActivity());
        // Dashes are stripped and the city is trimmed, so a stored "A-B " becomes "AB" and the
        // query is "AB;" plus the keyword. With no city the keyword is sent alone.
        lastCity = lastCity.replace("-", "").trim();
        String locationInfo = "";
        if (!"".equals(lastCity)) {
            locationInfo = lastCity + ";" + cateKeyWord;
        } else {
            locationInfo = cateKeyWord;
        }

        JSONObject jsonBody = TaskJsonBody.json_GetBoothWithAddress(locationInfo, null,
                "cloudProducts,booths", getCurrentPage(), ServerConfig.invalidId);

        entity.hideDialog(hideDialog);
        entity.setRequestUrl(ServerConfig.syncUrl, jsonBody);
        // Both outcomes update the rows first and then end the pull animation on the layout passed
        // in, which is null for the initial load.
        entity.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                notifySuccessResult(result);
                afterOperationList(pullToRefreshLayout);

            }

            @Override
            public void onFailed(String reason) {

                notifyFailedResult();
                afterOperationList(pullToRefreshLayout);

            }
        });
        entity.execute();
    }

    /**
     * A refresh always asks for the first page and a load-more asks for nextPage. The 0 default
     * stays only if currentState holds neither value.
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

    private void initMainLayout() {

        refreshLayout = (PullToRefreshLayout) View.inflate(getActivity(),
                ResourceIndex.getResourceId("R.layout.personal_space"), null);

        // Each gesture records its mode before fetching, because getCurrentPage and the response
        // handler both read currentState.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                currentState = REFRESH;
                getBooths(true, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                currentState = LoadMore;
                getBooths(true, pullToRefreshLayout);
            }
        });

        PullableListView listView = (PullableListView) refreshLayout
                .findViewById(ResourceIndex.getResourceId("R.id.personal_space_listview"));

        listView.setDividerHeight(1);

        int iconPadding = SpotliveTabBarRootActivity.getScreenWidth() / 5 / 10;

        // The adapter is given the same showProducts list that the fetch and cache code change, so
        // onCreate must already have created it.
        mmMerchantAdapter = new MMMerchantAdapter(showProducts);
        mmMerchantAdapter.hideRightIcon(true);
        mmMerchantAdapter.hideAddress(true);

        listView.setAdapter(mmMerchantAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (AvoidDoubleClick.clickAble()) {
                    // Rows are looked up by position in showProducts, the list the adapter draws,
                    // and a null entry is ignored.
                    Merchants booth = showProducts.get(position);
                    if (booth != null) {
                        Merchants.showBoothDetails(getActivity(), booth);
                    }
                }
            }
        });
        listView.canPullLeft(false);

    }

    /**
     * On failure the current rows are kept and redrawn, and the empty-list dialog appears if there
     * were none.
     */
    private void notifyFailedResult() {

        mmMerchantAdapter.setProducts(showProducts);
        mmMerchantAdapter.notifyDataSetChanged();
        afterOperationList(null);
        checkForums();

    }

    private void notifySuccessResult(String result) {
        List<Merchants> tempJsonList = new ArrayList<Merchants>();
        JSONObject resultObj;
        try {
            resultObj = new JSONObject(result);
            String tempJsonResult = "";
            if (resultObj.has("options")) {
                tempJsonResult = resultObj.getString("options");
                tempJsonList = Merchants.getMerchantsFromJsonArray(tempJsonResult);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty page marks the list as ended, and so does a reply whose JSON failed to parse or
        // had no "options".
        refreshLayout.isTheEnd = tempJsonList.size() == 0 ? true : false;
        switch (currentState) {
            case REFRESH:

                // A refresh replaces everything. For example, 10 rows received leave both lists at
                // 10 and nextPage at 2.
                allProducts.clear();
                showProducts.clear();
                for (Merchants data : tempJsonList) {
                    showProducts.add(data);
                    allProducts.add(data);
                }
                nextPage = firstPage + 1;

                break;
            case LoadMore:

                // Load-more always appends to allProducts, but nextPage advances and showProducts
                // is rebuilt only for a non-empty page. For example, 10 shown rows plus a 10-row
                // page give 20 rows and nextPage 3.
                for (Merchants data : tempJsonList) {
                    allProducts.add(data);
                }

                if (tempJsonList.size() > 0) {
                    nextPage++;

                    showProducts.clear();

                    for (Merchants data : allProducts) {

                        showProducts.add(data);
                    }
                }

                break;
        }

        // The merchant cache stores showProducts itself, so later changes to that list are also
        // seen through the cache.
        LazyBossBoothsWithCateModule.cachePages.put(cachKeyId, nextPage);
        LazyBossBoothsWithCateModule.cacheMerchants.put(cachKeyId, showProducts);

        mmMerchantAdapter.setProducts(showProducts);
        mmMerchantAdapter.notifyDataSetChanged();

        afterOperationList(null);
        checkForums();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        Long tId = bundle.getLong("fragment_transactionId");
        cateKeyWord = bundle.getString("option7");
        // The fragment needs arguments set before it is created. Bundle.getLong returns 0 for a
        // missing key, which would give the cache key "0".
        cachKeyId = tId + "";

        if (showProducts == null) {
            showProducts = new ArrayList<Merchants>();
        }

        if (allProducts == null) {
            allProducts = new ArrayList<Merchants>();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        initMainLayout();

        // The static caches are created here when the first such fragment builds its view.
        if (LazyBossBoothsWithCateModule.cachePages == null) {
            LazyBossBoothsWithCateModule.cachePages = new HashMap<String, Integer>();
            LazyBossBoothsWithCateModule.cachePages.clear();
        }

        if (LazyBossBoothsWithCateModule.cacheMerchants == null) {
            LazyBossBoothsWithCateModule.cacheMerchants = new HashMap<String, List<Merchants>>();
            LazyBossBoothsWithCateModule.cacheMerchants.clear();
        }

        if (LazyBossBoothsWithCateModule.cachePages.containsKey(cachKeyId)) {
            nextPage = LazyBossBoothsWithCateModule.cachePages.get(cachKeyId);
        }

        if (LazyBossBoothsWithCateModule.cacheMerchants.containsKey(cachKeyId)) {
            // The cached list is copied before showProducts is cleared. The cached entry can be
            // this fragment's own showProducts, and clearing it first would empty the source.
            List<Merchants> cacheList = new ArrayList<Merchants>(
                    LazyBossBoothsWithCateModule.cacheMerchants.get(cachKeyId));

            showProducts.clear();
            allProducts.clear();

            for (Merchants c : cacheList) {
                showProducts.add(c);
                allProducts.add(c);
            }

            mmMerchantAdapter.setProducts(showProducts);
            mmMerchantAdapter.notifyDataSetChanged();
            afterOperationList(null);
            // A cache hit skips the network, so nothing is fetched again until the user pulls.
            return refreshLayout;
        }

        // With no cached rows, the first page is fetched with the loading dialog left visible and
        // no pull layout to finish.
        getBooths(false, null);

        return refreshLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
