/*
 * Loads pages of MerchantsProduct from the server into the inherited list, so that subclasses only
 * supply the row adapter. setAndStart installs that adapter and then starts a first fetch, unless
 * a search bar is present or a required login is absent. getProducts sends one of two requests: a
 * category sync, or a nearby search that also attaches publisher user info to each product. Both
 * end in notifySuccessResult or notifyFailedResult, so the list and refresh layout update the same
 * way. forceLogin gates every fetch, and loginSuccess and spotliveOnResume fetch again once the
 * user is logged in.
 */
package com.dalrator.sdk.ui.module.jixie.productlist;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JXBaseProductListModule extends ListViewModule<MerchantsProduct> {

    /**
     * When true, getProducts returns without sending a request while no user is logged in, and
     * spotliveOnResume toggles the login UI. setAndStart reads it, so it must be set through
     * forceLogin before then.
     */
    boolean forceLogin = false;
    /**
     * Set as soon as a request is issued and never reset here; spotliveOnResume uses it to fetch
     * only when nothing has been requested yet.
     */
    boolean hasSync = false;
    
    public JXBaseProductListModule(Context context) {
        super(context);
    }

    protected void forceLogin(boolean forceLogin){
        this.forceLogin = forceLogin;
    }
    
    /**
     * Skipped when the inherited hasSearchBar flag is set, which leaves the list empty until
     * getData or getProducts is called from elsewhere.
     */
    private void firstSyncProduct() {
        if (!hasSearchBar) {
            getProducts(false,null);
        }
    }
    
    @Override
    public void getData(boolean hideDialog,PullToRefreshLayout pullToRefreshLayout) {
        getProducts(hideDialog,pullToRefreshLayout);
    }

    /**
     * Builds one page request from the current filter, sort order and page. Each branch binds its
     * own response listener, so the URL, the body and the parser must change together. The
     * internal first-load and login paths pass a null pullToRefreshLayout.
     */
    public void getProducts(boolean hideDialog,final PullToRefreshLayout pullToRefreshLayout) {
        // Login-gated modules skip the request silently, with no failure notification, so the list
        // stays as it was.
        if (forceLogin && !DalratorLoginAdapter.hasLogin()) {
            return;
        }

        // Set before the response arrives, so a failed request still counts as synced for
        // spotliveOnResume.
        hasSync = true;

        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);

        String url = null;
        JSONObject jsonBody = null;
        String categoryIds = getFilter(true);
        String orderBy = getSortWith();
        int page = getCurrentPage();
        // The inherited searchByFilterAndDistance flag selects the nearby endpoint, using the last
        // known position and the distance field; otherwise a plain category query is sent.
        if (!searchByFilterAndDistance) {
            url = ServerConfig.syncUrl;
            jsonBody = TaskJsonBody.json_GetProductWithCategoryIds(categoryIds, orderBy, page);
            task.setResponseListener(new BaseTask.ResponseListener() {

                @Override
                public void onSuccess(String response) {
                    List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();
                    try {
                        // A response that is not JSON, or that has no options key, yields an empty
                        // list that is still reported as success.
                        if (MousekeTools.isJsonString(response)) {
                            JSONObject responseJson = new JSONObject(response);
                            if (responseJson.has("options")) {
                                products = MerchantsProduct.getMerchantsProductsFromStr(responseJson
                                        .getString("options"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Also reached after a JSONException, so parse errors show up as an empty
                    // success rather than a failure.
                    notifySuccessResult(products,pullToRefreshLayout);
                }

                @Override
                public void onFailed(String response) {
                    notifyFailedResult(pullToRefreshLayout);
                }
            });
        } else {// searchByFilterAndDistance
            url = ServerConfig.cloudNearbyUrl;
            // Coordinates come as strings from the last known fix; no fresh location is requested.
            GpsLocation gpsLocation = SpotLiveEngine.instance.readLastKnownLocation();
            String latLessThan = gpsLocation.getLatitude();
            String lonLessThan = gpsLocation.getLongitude();
            jsonBody = TaskJsonBody.json_GetProductNearBy(categoryIds, latLessThan, lonLessThan, distance, page);
            task.setResponseListener(new BaseTask.ResponseListener() {

                @Override
                public void onSuccess(String response) {
                    List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        JSONObject userInfoJson = null;
                        String userInfoJsonStr = null;
                        // The assignment inside the condition runs only when userInfo exists. A
                        // value that is not JSON leaves userInfoJson null, and then no product
                        // gets publisher info.
                        if (responseJson.has("userInfo") && MousekeTools.isJsonString(userInfoJsonStr=responseJson.getString("userInfo"))) {
                            userInfoJson = new JSONObject(userInfoJsonStr);
                        }
                        JSONObject userProductJson = null;
                        String userProductJsonStr = null;
                        if (responseJson.has("userProduct") && MousekeTools.isJsonString(userProductJsonStr=responseJson.getString("userProduct"))) {
                            userProductJson = new JSONObject(userProductJsonStr);
                        }
                        if (responseJson.has("asset")) {
                            products = MerchantsProduct.getMerchantsProductsFromJsonArray(responseJson
                                    .getString("asset"));
                            // attach the publisher's user info to each product
                            for (MerchantsProduct p : products) {
                                // Two-step lookup: userProduct maps a product id to a user id, and
                                // userInfo maps that user id to the user's JSON. For product 42,
                                // key "42" giving "7" means releaseInfo is built from userInfo key
                                // "7".
                                String idStr = String.valueOf(p.getId());
                                if (userProductJson != null) {
                                    // getString throws JSONException when the id is missing, which
                                    // ends the loop. Products already handled keep their
                                    // releaseInfo, and the whole list is still reported.
                                    String userId = userProductJson.getString(idStr);
                                    if (userInfoJson != null) {
                                        p.releaseInfo = UserInfo.getUserInfo(userInfoJson.getString(userId));
                                    }

                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    notifySuccessResult(products,pullToRefreshLayout);
                }

                @Override
                public void onFailed(String response) {
                    notifyFailedResult(pullToRefreshLayout);
                }
            });
        }
        // Sent through executeFirst, tagged with the inherited taskTag.
        task.setRequestUrl(url, jsonBody);
        task.hideDialog(hideDialog);
        task.executeFirst(taskTag);
    }

    @Override
    public View initCustomHeadView() {
        return null;
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        // Display flags are set before super.setAndStart, and the adapter is installed after it
        // but before the first fetch, so results always have an adapter to land in.
        showSlide(true);
        canAddBg(true);
        syncDate(false);
        super.setAndStart(ayTransaction);
        setProductAdapter();
        // Forced-login modules without a login wait for loginSuccess or spotliveOnResume to fetch.
        if (forceLogin) {
            if (DalratorLoginAdapter.hasLogin()) {
                firstSyncProduct();
            }
        } else {
            firstSyncProduct();
        }
    }
    
    /**
     * Each subclass here builds its adapter over the inherited showList and registers it with
     * setListAdapter.
     */
    protected abstract void setProductAdapter();

    @Override
    public void loginSuccess() {
        super.loginSuccess();
        // Reloads without a refresh layout once logged in, which also marks hasSync.
        getProducts(false,null);
    }
    
    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // Only forced-login modules react here. When logged in, the login UI is hidden and a first
        // fetch runs if none was issued and there is no search bar; otherwise the login UI is
        // shown.
        if (forceLogin) {
            if (DalratorLoginAdapter.hasLogin()) {
                hideLoginUi();
                if (!hasSync && !hasSearchBar)
                    getProducts(false,null);
            } else {
                showLoginUi();
            }
        }
    }

}
