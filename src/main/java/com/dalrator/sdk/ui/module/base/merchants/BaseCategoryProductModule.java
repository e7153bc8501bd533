/*
 * Loads pages of products for a set of category ids and keeps allProducts and showProducts in
 * step, using the same page-and-merge scheme as the booth module plus hooks for subclasses.
 * setAndStart reads the title, the category ids and a cart flag from the transaction item, and
 * switches off the no-data view. getProducts first lets the subclass reset categoryIds, then posts
 * a request for the page chosen by currentState. The reply goes either to showProductsOnCustom or,
 * after runOnSapeBoothDetails, into the lists, followed by notifyAdapter and the empty-state
 * check. When a cart button exists, spotliveOnResume refreshes its count and the list.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCategoryProductModule extends SpotliveModule{
    protected PullableListView pullableListView;
    private boolean syncShareBoxData = true;
    public static final int REFRESH = 1;
    public static final int LoadMore = 2;
    public int currentState = REFRESH;
    public int firstPage = 1;
    public int nextPage = firstPage;
    public ShoppingCatButton cat;
    /**
     * setAndStart sets this when option7 matches a fixed string, and initShoppingCat then places
     * the cart button in the title bar.
     */
    public boolean showCat = false;
    /**
     * When true, parsed products go to showProductsOnCustom, and the lists, paging and isTheEnd
     * are left unchanged.
     */
    private boolean showProductsOnCustomView = false;
    protected MerchantsProduct appointProduct;
    protected PullToRefreshLayout refreshLayout;
    protected String categoryIds;
    /**
     * While true, checkForums leaves the no-data view alone. setAndStart turns it on.
     */
    boolean neverShow = false;
    public List<MerchantsProduct> showProducts = new ArrayList<MerchantsProduct>();
    public List<MerchantsProduct> allProducts = new ArrayList<MerchantsProduct>();
    public BaseCategoryProductModule(Context context) {
        super(context);
    }

    protected void syncShareBoxData(boolean sycn) {
        this.syncShareBoxData = sycn;
    }
    public void getProducts(final boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        // The subclass may replace categoryIds here. If they end up null, nothing happens: no
        // request is sent and no empty-state check runs.
        resetCategoryIds();
        if (null == categoryIds) {
            return;
        }
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        // The ids travel as a "categoryIds=" pair together with the page from getCurrentPage.
        JSONObject jsonParams = TaskJsonBody.json_GetProductWithCategoryIds("categoryIds=" + categoryIds, null, getCurrentPage());
        task.setRequestUrl(ServerConfig.syncUrl, jsonParams);
        task.hideDialog(hideDialog);
        task.setResponseListener(new BaseTask.ResponseListener() {
            public void onFailed(String failReason) {
                notifyFailedResult();
                afterOperationList(pullToRefreshLayout);
            }

            public void onSuccess(String response) {
                notifySuccessResult(response);
                afterOperationList(pullToRefreshLayout);
            }
        });
        task.executeFirst(taskTag);
    }

    private void notifyFailedResult() {
        notifyAdapter();
        afterOperationList(null);
    }

    private void notifySuccessResult(String json) {
        List<MerchantsProduct> merchants = new ArrayList<MerchantsProduct>();
        try {
            // Only text that passes the JSON check and has an "options" field is parsed. Anything
            // else leaves an empty list, which is handled below like an empty page.
            if(MousekeTools.isJsonString(json)) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("options")) {
                    merchants = MerchantsProduct.getMerchantsProductsFromStr(jsonObject.getString("options"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(showProductsOnCustomView){
            // On the custom path the lists are not touched, though the listener still calls
            // afterOperationList with the layout.
            showProductsOnCustom(merchants);
        }else{
            runOnSapeBoothDetails(merchants);
            // isTheEnd is set on every non-custom reply, whatever the state: true for an empty
            // page, false otherwise.
            refreshLayout.isTheEnd = merchants.size()==0 ;
            int theSize = merchants.size();
            switch (currentState) {
                case REFRESH:
                    allProducts.clear();
                    showProducts.clear();
                    for (MerchantsProduct product : merchants) {
                        showProducts.add(product);
                        allProducts.add(product);
                    }
                    // A refresh resets paging, so the next LoadMore asks for firstPage + 1.
                    nextPage = firstPage + 1;
                    break;
                case LoadMore:
                    // Only advance the page when the new page shares no product with the shown ones
                    int sameSize = 0;
                    for (MerchantsProduct product : merchants) {
                        // Loaded products join allProducts only when their page is accepted.
                        for (MerchantsProduct displayProduct : showProducts) {
                            if (product.getId() == displayProduct.getId())
                                sameSize++;
                        }
                    }
                    // Example: with products 1–20 shown, a page with ids 21–40 moves nextPage from
                    // 2 to 3 and grows showProducts to 40. If any id repeats, the whole page is
                    // dropped.
                    if (theSize > 0 && sameSize == 0) {
                        nextPage++;
                        allProducts.addAll(merchants);
                        showProducts.clear();
                        for (MerchantsProduct product : allProducts) {
                            showProducts.add(product);
                        }
                    }
                    break;
            }
                        notifyAdapter();
            afterOperationList(null);
        }

    }
    /**
     * Empty by default. Subclasses that call setShowProductsOnCustomView(true) override it to
     * display the parsed products themselves.
     */
    protected void showProductsOnCustom(List<MerchantsProduct> merchants){

    };


    /**
     * Updates the empty-state view, then, given a layout, finishes the refresh or load-more
     * gesture that matches currentState.
     */
    private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
        checkForums();
        if (null == pullToRefreshLayout) {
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

    private void checkForums() {
        if (neverShow)
            return;
        if (null != showProducts && showProducts.size() > 0) {
            hideNodataLayout();
        } else {
            showNodataLayout();
            setNodataDesc(MousekeTools.getTextFromResId(context, "_ui_no_data_"));
        }
    }

    /**
     * REFRESH requests firstPage, LoadMore requests nextPage, and any other state sends page 0.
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
    @Override
    public void updateList() {
        super.updateList();
        hideNodataLayout();
    }
    public void neverShowNoDataLayout(boolean never) {
        neverShow = never;
    }

    protected abstract void runOnSapeBoothDetails(List<MerchantsProduct> products);

    public abstract void resetCategoryIds();
    public abstract void notifyAdapter();

    public void setAndStart(AyTransaction transaction) {
        // syncDate(false) runs before the parent setup, and the no-data view is switched off from
        // the start.
        syncDate(false);
        super.setAndStart(transaction);
        neverShowNoDataLayout(true);
        item = MousekeTools.getItemWithTransaction(transaction);
        if (item != null) {
            setTitle(item.getTitle());
            // option8 holds the category ids for getProducts, unless resetCategoryIds replaces
            // them.
            categoryIds = item.getOption8();
            // option7 is compared with a fixed string, and a match turns on the cart button.
            if (item != null && item.getOption7().equals("\u53f3\u4e0a\u89d2\u6dfb\u52a0\u8d2d\u7269\u8f66")) {
                showCat = true;
            }
        }
        if (showCat) {
            initShoppingCat();
        }
    }

    protected void setShowProductsOnCustomView(boolean showProductsOnCustomView) {
        this.showProductsOnCustomView = showProductsOnCustomView;
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // Only when a cart button exists does resume refresh its count and redraw the list.
        if (null != cat) {
            cat.updateShoppingCatNum();
            notifyAdapter();
        }
    }


    private void initShoppingCat() {
        // The cart is sized to 70 percent of ServerConfig.maxListSize. Its margin is a sixtieth of
        // the screen width, 12 pixels on a 720-pixel screen, and it is centred vertically at the
        // right edge.
        cat = (ShoppingCatButton) findViewById(ResourceIndex.getResourceId("R.id.title_cat"));
        cat.setVisibility(View.VISIBLE);
        int padding = SpotliveTabBarRootActivity.getScreenWidth() / 60;
        int catSize = ServerConfig.maxListSize * 7 / 10;
        RelativeLayout.LayoutParams catParam = new RelativeLayout.LayoutParams(catSize, catSize);
        catParam.setMargins(padding, padding, padding, padding);
        catParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        catParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        cat.setLayoutParams(catParam);
        // The white theme gets one icon and every other theme gets the other.
        if (ServerConfig.themeColor == ThemeColors.white) {
            cat.setShoppingCatImage(ResourceIndex.getResourceId("R.drawable.jdshop_cat_icon"));
        } else {
            cat.setShoppingCatImage(ResourceIndex.getResourceId("R.drawable.jdshop_cat_icon_tran"));
        }
        cat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps rejected by AvoidDoubleClick are ignored. An accepted tap opens the next
                // level with "10032".
                if (!AvoidDoubleClick.clickAble())
                    return;
                displayNextLevel(null, null, "10032", "", null);
            }
        });

    }
}
