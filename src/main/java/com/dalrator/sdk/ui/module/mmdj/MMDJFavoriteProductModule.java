/*
 * Shows the user's favorite merchant products, fetched from the server, in a pull-to-refresh list.
 * A load first asks CollectionOperator for the user's collections and picks the first one whose
 * isLazyBossProductFavoriteCollection is true. Its value is used as the product id list, and a
 * second request loads those products from AppHelper.productUrl and hands them to
 * notifySuccessResult. Loading starts from setAndStart when no login is needed, from loginSuccess
 * after logging in, and from getData on refresh. Loading more pages is switched off in
 * setAndStart.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsProductAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MMDJFavoriteProductModule extends ListViewModule<MerchantsProduct>{
    private CollectionOperator operator;
    /**
     * Collections from the latest response, replaced on each successful fetch.
     */
    private List<ShunfengcheCollection> responseCollections;
    /**
     * Raw value of the favorite collection, placed verbatim inside the productIds request
     * parameter.
     */
    private String favoriteProductIds;
    public MMDJFavoriteProductModule(Context context) {
        super(context);
        operator = new CollectionOperator(context);
        responseCollections = new ArrayList<ShunfengcheCollection>();
        operator.hideDialog(false);
    }

    @Override
    protected void filterShowList() {

    }

    @Override
    public void getData(final boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        getCollections(hideDialog,pullToRefreshLayout);
    }

    private void getCollections(final boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        // 获取所有的收藏信息
        operator.getResponse(context, hideDialog, new CollectionOperator.CollectionResultListener() {

            @Override
            public void onSuccess(String responseStr) {
                responseCollections.clear();
                responseCollections = ShunfengcheCollection
                        .getShunfengcheCollections(responseStr);
                // An empty collection list is reported as a failure. Collections with no favorite
                // entry, or with an empty value, are reported as success with an empty product
                // list.
                if (responseCollections.size() != 0) {

                    // Reset before the scan so that a value from an earlier fetch is not reused
                    // when the new response has no favorite collection.
                    favoriteProductIds = null;
                    for (ShunfengcheCollection collection : responseCollections) {

                        if (collection
                                .isLazyBossProductFavoriteCollection()) {
                            favoriteProductIds = collection.getValue();
                            break;
                        }
                    }
                    if(TextUtils.isEmpty(favoriteProductIds)){
                        List<MerchantsProduct> merchantsProducts = new ArrayList<MerchantsProduct>();
                        notifySuccessResult(merchantsProducts,pullToRefreshLayout);
                        return;
                    }
                    // The ids are wrapped in brackets, e.g. a value of 3,7 gives productIds=[3,7],
                    // which is then passed as the filter to json_GetProductsByFilter.
                    StringBuffer param = new StringBuffer();
                    param.append("productIds=");
                    param.append("[").append(favoriteProductIds).append("]");
                    getAllFavoriteProducts(param.toString(),hideDialog,pullToRefreshLayout);
                } else {
                    notifyFailedResult(pullToRefreshLayout);
                }
            }

            @Override
            public void onFailed(String e) {
                notifyFailedResult(pullToRefreshLayout);
            }
        });
    }
    private void getAllFavoriteProducts(String param,boolean isHideDialog,final PullToRefreshLayout pullToRefreshLayout) {
        if(param == null)return;
        Task_Body_JsonEntity jsonEntity = new Task_Body_JsonEntity(context);
        JSONObject json = TaskJsonBody.json_GetProductsByFilter(param, null,
                1);
        jsonEntity.hideDialog(isHideDialog);
        jsonEntity.setRequestUrl(AppHelper.productUrl, json);
        jsonEntity.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Products come from the options field of the response, and a JSON parse error
                    // is reported as a failure.
                    if (obj.has("options")) {
                        List<MerchantsProduct> products = MerchantsProduct
                                .getMerchantsProductsFromStr(obj
                                        .getString("options"));
                        notifySuccessResult(products,pullToRefreshLayout);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyFailedResult(pullToRefreshLayout);
                }
            }

            @Override
            public void onFailed(String error) {
                notifyFailedResult(pullToRefreshLayout);
            }
        });
        jsonEntity.execute();
    }
    @Override
    public void updateList() {
        super.updateList();
        hideNodataLayout();
    }
    @Override
    public View initCustomHeadView() {
        return null;
    }

    @Override
    public void setAndStart(AyTransaction trans) {
        // Data sync and load-more are switched off before the base setup runs. When login is
        // required, the login UI is shown, UserInfoModule.isLogining is set, and fetching waits
        // for loginSuccess. Otherwise collections are fetched at once with a null refresh layout.
        // The adapter and click handler are set up last in either case.
        syncDate(false);
        setCanLoadMore(false);
        super.setAndStart(trans);
        if (DalratorLoginAdapter.needLogin(trans, null,
                true)) {
            showLoginUi();
            UserInfoModule.isLogining = true;
        } else {
            getCollections(false,null);
        }
        initMainLayout();
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // Login state is checked again on each resume, so the login UI is shown or hidden to match
        // it.
        if (!DalratorLoginAdapter.hasLogin()) {
            showLoginUi();
        } else {
            hideLoginUi();
        }
    }
    @Override
    public void loginSuccess() {
        super.loginSuccess();
        // Loads favorites once login succeeds, which covers the case where setAndStart skipped the
        // fetch.
        getCollections(false,null);
    }

    private void initMainLayout() {
        setListAdapter(new MMMerchantsProductAdapter(showList));
        setListViewDividerHeight(0);
        pullableListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (!AvoidDoubleClick.clickAble())
                            return;
                        if (showList == null)
                            return;
                        // List positions include header rows, so subtracting the header count
                        // gives the index into showList; with one header, position 1 maps to index
                        // 0.
                        final int showlistPosition = position
                                - pullableListView.getHeaderViewsCount();
                        MerchantsProduct entry = showList
                                .get(showlistPosition);
                        entry.showProductDetailsBySpotlayout(context);
                    }
                });
    }

}
