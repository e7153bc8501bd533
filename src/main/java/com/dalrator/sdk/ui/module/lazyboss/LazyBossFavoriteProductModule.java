/*
 * Lists the user's favorite products, one row per favorite ID, with a shopping-cart button in the
 * title bar. setAndStart either shows the login UI, or requests favorite IDs from the service and
 * reads the locally stored comma-separated ID string. It then calls initMainLayout to build the
 * list and its adapter. Each ID is fetched with its own asynchronous request, and each successful
 * response appends one product to showProducts, so rows appear in response order. chekData
 * switches between the list and the no-data layout after each result.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.apps.duolacaiquan.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.FavoriteProductTool;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LazyBossFavoriteProductModule extends SpotliveModule {


    /**
     * Null until initShoppingCat runs from initMainLayout, so the cart callbacks check it before
     * use.
     */
    private ShoppingCatButton cat;
    /**
     * Backing list shared with the adapter; it only grows, by one product per successful request.
     */
    private List<MerchantsProduct> showProducts;
    private LazyBossAttrProductAdapter lbProductAdapter;
    List<String> ids;
    /**
     * Separator for the stored favorite ID string.
     */
    String spit = ",";

    public LazyBossFavoriteProductModule(Context context) {
        super(context);
        listView = new RefreshListView(context);
        showProducts = new ArrayList<MerchantsProduct>();
    }

    /**
     * String.split keeps leading empty entries but drops trailing ones, so "12,34," gives
     * ["12","34"] while ",12" gives ["", "12"].
     */
    private List<String> initIds(String favoriteProductStr) {
        String[] arr = favoriteProductStr.split(spit);
        int length = arr.length;

        List<String> favoriteIds = new ArrayList<String>();
        for (int i = 0; i < length; i++) {
            String id = arr[i];
            favoriteIds.add(id);
        }
        return favoriteIds;
    }

    /**
     * A null or empty local string skips all requests and goes straight to the no-data check.
     */
    private void getCollections() {
        final String favoriteProductsStr = FavoriteProductTool
                .getFavoriteProductIdsFromLocal(context);
        if (favoriteProductsStr != null && !"".equals(favoriteProductsStr)) {
            syncFavoriteProducts(favoriteProductsStr);
        } else {
            chekData();
        }
    }

    /**
     * Duplicate IDs in the string are requested, and their products added, once per occurrence.
     */
    private void syncFavoriteProducts(String favoriteProductsStr) {
        ids = initIds(favoriteProductsStr);
        int len = ids.size();
        for (int i = 0; i < len; i++) {
            String id = ids.get(i);
            syncProduct(id);
        }
    }

    private void syncProduct(String currentId) {
        MerchantsProduct
                .syncCurrentProduct(
                        context,
                        currentId,
                        new BaseTask.ResponseListener() {

                            @Override
                            public void onSuccess(String response) {
                                // A response without "options", or one that parses to no products,
                                // adds nothing and does not call chekData; parse errors are only
                                // printed.
                                try {
                                    JSONObject product = new JSONObject(response);
                                    if (product.has("options")) {
                                        List<MerchantsProduct> products = MerchantsProduct.getMerchantsProductsFromStr(product.getString("options"));
                                        if (null != products && products.size() > 0) {
                                            // Only the first parsed product is kept per ID. This
                                            // relies on lbProductAdapter, which exists only after
                                            // initMainLayout has run.
                                            showProducts.add(products.get(0));
                                            lbProductAdapter.setProducts(showProducts);
                                            lbProductAdapter
                                                    .notifyDatas(null);
                                            chekData();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailed(String failedMsg) {
                                // A failed request still re-checks the empty state, so the no-data
                                // message appears if nothing has loaded yet.
                                chekData();
                            }

                        });
    }

    private void chekData() {
        if (null != showProducts && showProducts.size() > 0) {
            hideNodataLayout();
        } else {
            showNodataLayout();
            setNodataDesc("暂无常用采购");
        }
    }


    /**
     * Wires the adapter's cart-update callback to refresh the count on the title cart button.
     */
    private void initMainLayout() {
        initShoppingCat();
        currentLayout.addView(listView, params);
        lbProductAdapter = new LazyBossAttrProductAdapter(showProducts);
        lbProductAdapter.showProductDetailsAndShowEditNum();
        lbProductAdapter.setShoppingCatListener(new LazyBossProductFragment.LazyBossShoppingCatListener() {
            @Override
            public void onUpdateCate() {
                if (null != cat) {
                    cat.updateShoppingCatNum();
                }
            }
        });
        listView.setAdapter(lbProductAdapter);
    }


    private void initShoppingCat() {
        // Requires the current layout to contain a ShoppingCatButton with id R.id.title_cat.
        cat = (ShoppingCatButton) findViewById(ResourceIndex
                .getResourceId("R.id.title_cat"));
        cat.setVisibility(View.VISIBLE);

        // The margin is one sixtieth of the screen width, e.g. 1080 / 60 = 18 px; the button is a
        // square of 70% of AppConfig.maxListSize with integer division, so 100 gives 70.
        int padding = SpotliveTabBarRootActivity.getScreenWidth() / 60;
        int cartButWidth = AppConfig.maxListSize * 7 / 10;
        RelativeLayout.LayoutParams lp_img_cart = new RelativeLayout.LayoutParams(
                cartButWidth, cartButWidth);
        lp_img_cart.setMargins(padding, padding, padding, padding);
        // Keeps the button vertically centered at the right edge of its RelativeLayout parent.
        lp_img_cart.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lp_img_cart.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        cat.setLayoutParams(lp_img_cart);
        // The white theme gets the plain cart icon; any other theme gets the "_tran" variant.
        if (AppConfig.themeColor == ThemeColors.white) {
            cat.setShoppingCatImage(ResourceIndex
                    .getResourceId("R.drawable.jdshop_cat_icon"));
        } else {
            cat.setShoppingCatImage(ResourceIndex
                    .getResourceId("R.drawable.jdshop_cat_icon_tran"));
        }
        cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到购物车
                if (AvoidDoubleClick.clickAble()) {
                    MousekeTools
                            .displayNextUi(
                                    10032,
                                    context);
                }
            }
        });
    }

    @Override
    public void loginSuccess() {
        super.loginSuccess();
        // After login, reloads favorites the same way as the logged-in branch of setAndStart.
        FavoriteProductTool.getFavoriteProductIdsFromService(context);
        getCollections();
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        // Runs before the base setAndStart.
        syncDate(false);
        super.setAndStart(transaction);
        item = MousekeTools.getItemWithTransaction(transaction);
        if (item != null) {
            setTitle(item.getTitle());
        }
        // When login is required, favorites are not loaded here; loginSuccess loads them instead.
        // The static UserInfoModule.isLogining flag is set to mark the pending login.
        if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
            showLoginUi();
            UserInfoModule.isLogining = true;
        } else {
            // load data
            FavoriteProductTool.getFavoriteProductIdsFromService(context);
            getCollections();
        }
        // Runs in both branches, after the favorite requests have already been started.
        initMainLayout();
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // The login UI is toggled from the current login state on every resume, and the cart count
        // is refreshed.
        if (!DalratorLoginAdapter.hasLogin()) {
            showLoginUi();
        } else {
            hideLoginUi();
        }

        if (null != cat) {
            cat.updateShoppingCatNum();
        }
    }

    @Override
    public void updateList() {
        // After the base refresh, hides the no-data layout whether or not showProducts is empty.
        super.updateList();
        hideNodataLayout();
    }
}
