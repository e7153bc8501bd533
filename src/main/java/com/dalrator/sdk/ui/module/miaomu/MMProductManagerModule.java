/*
 * Lists the logged-in user's booth products in a pull-to-refresh list for editing. After login,
 * the booth is read from a cached booth list in preferences. If a cached booth exists, its
 * categories and products are requested at once and the booth list is refreshed in the background.
 * Otherwise the booth list is fetched and cached first, and then the categories are requested. The
 * categories are joined into a `categoryIds` string that selects the products for the current
 * page. Tapping a row hands the product to an edit screen, chosen by the current app, through a
 * static field. On resume, rows flagged as deleted are dropped, and a reload is scheduled if any
 * row was edited.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.chucheng.ChuchengReleaseProductModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseProductModule;
import com.dalrator.sdk.ui.module.sape.SapeReleaseProductModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zhaohuoer.M_Zhaohuoer_Release_product;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MMProductManagerModule extends ListViewModule<MerchantsProduct> {

    public MMProductManagerModule(Context context) {
        super(context);
    }

    private MMMerchantsProductAdapter explorerGoodsAdapter;

    /**
     * Stays null until category data has arrived, and getProducts requests nothing while it is
     * null; a refresh then just ends.
     */
    private String categoryIds;
    
    /**
     * No filtering; `showList` is displayed as loaded.
     */
    @Override
    protected void filterShowList() {
    }

    /**
     * `syncDate` runs before the base setup, and the adapter wraps the shared `showList`. Data is
     * loaded here only if the user is already logged in; otherwise `loginSuccess` triggers
     * `afterLogin`.
     */
    @Override
    public void setAndStart(AyTransaction trans) {
        syncDate(false);
        super.setAndStart(trans);
        item = MousekeTools.getItemWithTransaction(trans);
        if (item != null)
            setTitle(item.getTitle());
        initRefreshListViewClick();
        explorerGoodsAdapter = new MMMerchantsProductAdapter(showList);
        setListAdapter(explorerGoodsAdapter);

        if (DalratorLoginAdapter.hasLogin())
            afterLogin();
    }

    @Override
    public void loginSuccess() {
        super.loginSuccess();
        afterLogin();
    }

    /**
     * Id of the booth whose categories were last requested.
     */
    private String tempBoothId;

    /**
     * Rebuilds `categoryIds` from `cates` and requests products for the current page. A response
     * listener is attached only when `refresh` is true. The resume-time reload passes false, so
     * its response is not fed into the list here.
     */
    private void getProducts(boolean hideDlg, final PullToRefreshLayout ol,
            boolean refresh) {
        resetCategoryIds();
        if (categoryIds == null) {
            if (refresh)
                notifyFailedResult(ol);
            return;
        }
        Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
        JSONObject params = TaskJsonBody.json_GetProductWithCategoryIds(
                "categoryIds=" + categoryIds, null, getCurrentPage());
        try {
            // A JSON error here is only printed; the request is still sent without the flag.
            params.put("forceUpdate", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        entity.setRequestUrl(ServerConfig.syncUrl, params);
        entity.hideDialog(hideDlg);
        if (refresh) {
            entity.setResponseListener(new BaseTask.ResponseListener() {
                @Override
                public void onSuccess(String message) {
                    List<MerchantsProduct> products = getProductList(message);
                    notifySuccessResult(products, ol);
                }

                @Override
                public void onFailed(String error) {
                    notifyFailedResult(ol);
                }
            });
        }
        entity.executeFirst(taskTag);
    }

    /**
     * Set either from the preference cache or from the fetched booth list; `getBoothCatesProducts`
     * dereferences it, so both paths assign it before calling that method.
     */
    private Merchants currentBooth;

    /**
     * Requests the booth's categories with "boothIds=[id]" and stores the "option9" array in
     * `cates`.
     */
    protected void getBoothCatesProducts(boolean hideDialog) {
        tempBoothId = currentBooth.getId();
        Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
        JSONObject params = TaskJsonBody.json_GetCateNamesWithBoothIdAndCateId(
                "boothIds=[" + tempBoothId + "]", 1);
        entity.hideDialog(hideDialog);
        entity.setRequestUrl(ServerConfig.syncUrl, params);
        entity.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String message) {
                try {
                    JSONObject jObj = new JSONObject(message);
                    if (jObj.has("option9")) {
                        String obj = jObj.getString("option9");
                        cates = MerchantsCategory
                                .getMerchantsCategoriesFromJsonArray(obj);
                    }
                    // Products are requested even when "option9" is absent; `getProducts` then
                    // reuses earlier `cates`, or reports failure if there are none.
                    getProducts(false, null, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyFailedResult(null);
                }
            }

            @Override
            public void onFailed(String error) {
                notifyFailedResult(null);
            }
        });
        entity.execute();
    }
    
    /**
     * With a cached booth, products load at once, and the booth list is refreshed silently with
     * category loading off. Without a cache, the booth list is fetched with a dialog, and the
     * categories follow from its result.
     */
    private void afterLogin() {
        if(getBoothInfoAndInit()){
            getBoothCatesProducts(false);
            getAllBooth(true, false);
        }else{
            getAllBooth(false, true);
        }
    }
    
    /**
     * Preference key for the raw booth-list JSON, shared by the save, load and clear methods.
     */
    private static final String TAG_BOTH_INFO="manager_merchants_info_all";
    /**
     * The raw response is cached before it is parsed, so the next login reads whatever was
     * returned. Only the first booth's "object" string is parsed into `currentBooth`.
     */
    private void getAllBooth(boolean hideDlg,final boolean getCates) {
        Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
        entity.setRequestUrl(ServerConfig.cloudBoothAssetUrl, null);
        entity.hideDialog(hideDlg);
        entity.setResponseListener(new BaseTask.ResponseListener() {
           
            @Override
            public void onSuccess(String message) {
                saveBoothInfo(context, message);
                try {
                    JSONArray booths=new JSONArray(message);
                    if(booths.length()>0){
                        JSONObject booth_=booths.optJSONObject(0);
                        if(booth_.has("object")){
                            JSONObject booth=new JSONObject(booth_.getString("object"));
                            currentBooth=Merchants.getMerchants(booth);
                            // When `getCates` is false, as in the background refresh, the list is
                            // told the load ended instead of requesting categories.
                            if(getCates)
                                getBoothCatesProducts(false);
                            else
                                notifyFailedResult(null);
                        }
                    }else{
                        notifyFailedResult(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailed(String error) {
                notifyFailedResult(null);
            }
        });
        entity.executeFirst(taskTag);
    }
    
    /**
     * True when the cached booth list yields a booth; it also assigns `currentBooth` as a side
     * effect.
     */
    private boolean getBoothInfoAndInit(){
        currentBooth=getBoothInfo(context);
        return currentBooth!=null;
    }

    /**
     * After clearing, `getBoothInfo` cannot parse the stored value and returns null, so
     * `afterLogin` fetches the booths again.
     */
    public static void clearManageBoothsInfo(Context context){
        PreferenceUtil.init(context);
        PreferenceUtil.commitString(TAG_BOTH_INFO, "");
    }
    private void saveBoothInfo(Context context,String allBoothInfo){
        PreferenceUtil.init(context);
        PreferenceUtil.commitString(TAG_BOTH_INFO, allBoothInfo);
    }
    
    /**
     * Parses the cached list the same way as `getAllBooth`; a missing key, empty array or JSON
     * error gives null.
     */
    private Merchants getBoothInfo(Context context){
        PreferenceUtil.init(context);
        String allInfo=PreferenceUtil.getString(TAG_BOTH_INFO, "");
        Merchants booth=null;
        try {
            JSONArray booths=new JSONArray(allInfo);
            if(booths.length()>0){
                JSONObject booth_=booths.getJSONObject(0);
                if(booth_.has("object")){
                    JSONObject booth0=new JSONObject(booth_.getString("object"));
                    booth=Merchants.getMerchants(booth0);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return booth;
    }
    
    /**
     * Null until a category response with "option9" arrives; kept across loads.
     */
    private List<MerchantsCategory> cates;
    /**
     * Parses the "options" array into products and skips null entries. In the SAPE booth app it
     * also skips products whose spot layout is 74. A missing key or bad JSON gives an empty list.
     */
    private List<MerchantsProduct> getProductList(String message) {
        List<MerchantsProduct> showlistTemp = new ArrayList<MerchantsProduct>();
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("options")) {

                List<MerchantsProduct> products = MerchantsProduct
                        .getMerchantsProductsFromStr(jsonObject
                                .getString("options"));
                for (MerchantsProduct merchantsProduct : products) {
                    if (merchantsProduct == null)
                        continue;
                    int layout=merchantsProduct.getSpotLayout();
                    if(CurrentApp.currentAppIsSAPE_booth()&& layout==74)
                        continue;
                    showlistTemp.add(merchantsProduct);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return showlistTemp;
    }
    /**
     * Joins the category ids into a bracketed list; for example, ids 3, 7 and 9 give "[3,7,9]",
     * and a single id 5 gives "[5]". A null or empty `cates` leaves `categoryIds` unchanged.
     */
    private void resetCategoryIds() {
        if (cates == null)
            return;
        int size = cates.size();
        if (size == 0)
            return;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < size; i++) {
            MerchantsCategory md = cates.get(i);
            String cateid = md.getId();
            if (i == 0) {
                sb.append("[").append(cateid);
            } else {
                sb.append(",").append(cateid);
            }
            if (i == size -1) {
                sb.append("]");
            }

        }
        categoryIds = sb.toString();
    }

    /**
     * Runs each time the screen resumes; a logged-out user only sees the login UI.
     */
    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        if (DalratorLoginAdapter.hasLogin()) {
            hideLoginUi();
            int count = getCountBeEdit(showList);
            if (count > 0) {
                // The elapsed value is the current time in seconds minus the release module's
                // `modifySuccessTime`. If it is 2000, the delay becomes 5000 − 2000 = 3000; if it
                // is 5000 or more, the delay is 0. The result is passed to `postDelayed`, which
                // reads it as milliseconds.
                long time = System.currentTimeMillis() / 1000
                        - LazyBossReleaseProductModule.modifySuccessTime;
                if (time >= 5000)
                    time = 0;
                else
                    time = 5000 - time;
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getProducts(true, null, false);
                    }
                }, time);
            }
            if (explorerGoodsAdapter != null) {
                // Walks backwards so that removing an item does not shift indexes not yet visited.
                for (int i = showList.size() - 1; i >= 0; i--) {
                    MerchantsProduct product = showList.get(i);
                    if (product.delete)
                        showList.remove(i);
                }
                explorerGoodsAdapter.notifyDatas(pullableListView);
            }
        } else
            showLoginUi();

    }

    /**
     * Counts the products flagged as edited by the manager.
     */
    private int getCountBeEdit(List<MerchantsProduct> showList2) {
        int count = 0;
        for (MerchantsProduct product : showList2) {
            if (product.beEditByManager)
                count += 1;
        }
        return count;
    }

    private void initRefreshListViewClick() {
        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                if (AvoidDoubleClick.clickAble()) {
                    // Subtracts the list header count to get the `showList` index; an out-of-range
                    // index is caught by the surrounding catch block.
                    int index = position - pullableListView.getHeaderViewsCount();
                    try {
                        // The first matching app check wins. Each branch puts the product in a
                        // static field on the target module before opening that module by its
                        // code.
                        if (CurrentApp.currentAppIsMiaomu()) {
                            MMReleaseGoodsModule.currentEditProduct = showList
                                    .get(index);
                            displayNextLevel(null, null,
                                    "10093",
                                    "", null);
                        } else if (CurrentApp
                                .currentAppIsChuchengzhuangyuan_booth()
                                || CurrentApp.currentAppIsLoveTheCity_Booth()) {
                            ChuchengReleaseProductModule.editProduct = showList
                                    .get(index);
                            displayNextLevel(
                                    null,
                                    null,
                                    "10127",
                                    "", null);
                        }else if (CurrentApp.currentAppIsSAPE_booth()) {
                            SapeReleaseProductModule.editProduct= showList
                            .get(index);
                            displayNextLevel(
                                    null,
                                    null,
                                    "10130",
                                    "", null);
                        }else if (CurrentApp.cAisZhaohuoer_booth()){
                            M_Zhaohuoer_Release_product.editProduct=showList
                            .get(index);
                            // Passes operation 2 under the module's operation tag in the custom
                            // JSON; `custom.put` can throw, which the catch block absorbs.
                            JSONObject custom=new JSONObject();
                            custom.put(M_Zhaohuoer_Release_product.operationTag, 2);
                            MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_JobSearch_editProduct, context, custom);
                        }else {
                            // For any other app, the product's details are opened by its id.
                            MerchantsProduct.showProductDetailsById(context,
                                    showList.get(index).getId() + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public View initCustomHeadView() {
        return null;
    }

    /**
     * The base list calls this for loads and refreshes; it always attaches a listener, so results
     * reach `ol`.
     */
    @Override
    public void getData(boolean hideDialog, PullToRefreshLayout ol) {
        getProducts(hideDialog, ol, true);
    }

}
