/*
 * Shows a paged, pull-to-refresh list of merchant products for the module's item, with a header
 * that re-sorts the loaded products by price and filters the search by brand. setAndStart loads
 * the item from the transaction, builds the header and list, fills the brand popup and starts the
 * first request. getCategoryData builds the search keywords and runs a MerchantsTask; a success
 * goes through notifyMerchantsProducts and a failure goes straight to afterOperationList.
 * currentState, set before each request, decides whether the response replaces the list and resets
 * paging or is appended and advances nextPage. showProducts is what the adapter shows, while
 * allProducts gathers every loaded page.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsProductAdapter;
import com.dalrator.sdk.ui.module.miaomu.MMtools;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchGoodsListModule extends SpotliveModule {

    /**
     * Read twice per request: when the request is built, to pick the page, and when the response
     * arrives, to replace or append. It must therefore be set before each getCategoryData call.
     */
    private int currentState = REFRESH;
    private MMMerchantsProductAdapter explorerGoodsAdapter;
    private List<MerchantsProduct> showProducts;
    private List<MerchantsProduct> allProducts;
    private static final int REFRESH = 1;
    private static final int LoadMore = 2;
    private MerchantsTask merchantsTask;
    private MerchantsTask loadMore;
    private int firstPage = 1;
    /**
     * Page asked for by the next load-more. Every refresh resets it to firstPage + 1 (2), and a
     * load-more raises it only when its page returned products, so an empty page is requested
     * again next time.
     */
    private int nextPage = firstPage;
    private TextView pricePoint;
    private TextView brandPoint;
    private static final String priceTxt = "价格";
    private int txtSize = AppHelper.defaultSpacing - 2;
    private static final String priceOrder_A = "(从低到高)";
    private static final String priceOrder_Desc = "(从高到低)";
    /**
     * Flipped by each tap on the price label; also picks the label text when the header is first
     * built.
     */
    boolean priceOrderByDesc = false;
    private TireTypePopWindow typePopWindow;
    private static final String brandsTxt = "品牌";
    /**
     * Stays null until the user picks a brand from the popup; null, empty or keyWordsBrandTag all
     * mean no brand term in initKeyWords.
     */
    String currentBrand;
    private String keyWords;
    /**
     * When the item's category (option2) contains this tag, the tag is stripped and the rest is
     * used as the keyword, without saved car details.
     */
    private static final String keyWordsTag = "-全部";
    public static final String keyWordsBrandTag = "全部";
    List<String> brands;
    private LinearLayout headView;

    public SearchGoodsListModule(Context context) {
        super(context);
        listView = new RefreshListView(context);
        showProducts = new ArrayList<MerchantsProduct>();
        allProducts = new ArrayList<MerchantsProduct>();
        typePopWindow = new TireTypePopWindow(context);
        brands = new ArrayList<String>();
    }

    /**
     * Ends the animation that belongs to currentState (refresh header or load-more footer), then
     * shows or hides the no-data layout. It runs on both success and failure, so the list never
     * stays in its loading state.
     */
    private void afterOperationList() {
        if (null != listView) {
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
    }

    private void checkData() {
        if (showProducts.size() == 0) {
            whenNoData();
        } else
            hideNodataLayout();
    }

    /**
     * Keywords are rebuilt on every call, so a newly chosen brand or saved car takes effect at
     * once. hideDialog is true for pull and load-more gestures, where the list shows its own
     * indicator, and false for the first load and for brand changes.
     */
    private void getCategoryData(Item item, final boolean hideDialog) {
        initKeyWords(item);
        merchantsTask = new MerchantsTask(transaction.getTransactionId()
                + "", 7, keyWords,
                getCurrentPage(), context);
        merchantsTask.hideDialog(hideDialog);
        merchantsTask
                .setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String result) {
                        notifyMerchantsProducts(result);
                    }

                    @Override
                    public void onFailed() {
                        afterOperationList();
                    }
                });
        // The field is replaced on every call, so clearChildMemery can stop only the most recent
        // task.
        merchantsTask.execute();
    }

    /**
     * REFRESH always gives firstPage (1), and LoadMore gives nextPage; for example, after one
     * refresh and one non-empty load-more, the next load-more asks for page 3.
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

    /**
     * Returns the "options" value of the JSON response, or null when the key is absent or the text
     * is not valid JSON; that null is passed on to getMerchantsProductsFromStr.
     */
    private String getGoodsStr(String result) {
        String productStr = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("options")) {
                productStr = jsonObject.getString("options");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return productStr;
    }

    /**
     * Fullwidth semicolons are turned into ASCII ones first, so either separator splits; "A；B;C"
     * gives [A, B, C]. The popup's click positions index into brands, so brands and the popup must
     * get the same entries in the same order. headView must already exist, and in the Miaomu app
     * the header is always hidden.
     */
    private void initBrands(Item item) {
        if (!CurrentApp.currentAppIsMiaomu() && item != null) {
            // getOption7() may be null; the test on the next line covers both null and the empty
            // string.
            String brandItem = item.getOption7() == null ? null : item.getOption7().replaceAll("；", ";");
            if (brandItem != null && !brandItem.equals("")) {
                String[] brandsArray = brandItem.split(";");
                int length = brandsArray.length;
                for (int i = 0; i < length; i++) {
                    brands.add(brandsArray[i]);
                }
                typePopWindow.addItems(brands);
            }
        }
        if (brands.size() == 0)
            headView.setVisibility(View.GONE);
        else
            headView.setVisibility(View.VISIBLE);

    }

    /**
     * Needs headView already inflated by initMainLayout.
     */
    private void initHeadView() {
        pricePoint = (TextView) findViewById(headView, ResourceIndex.getResourceId("R.id.search_goods_price_order"));
        brandPoint = (TextView) findViewById(headView, ResourceIndex.getResourceId("R.id.search_goods_price_brand"));
        pricePoint.setTextSize(txtSize);
        brandPoint.setTextSize(txtSize);
        pricePoint.setTextColor(ThemeColors.mediumGray);
        brandPoint.setTextColor(ThemeColors.mediumGray);
        if (priceOrderByDesc)
            pricePoint.setText(priceTxt + priceOrder_Desc);
        else
            pricePoint.setText(priceTxt + priceOrder_A);
        pricePoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the products already loaded are re-sorted, in place; no new request is
                // made.
                if (priceOrderByDesc) {
                    priceOrderByDesc = false;
                    pricePoint.setText(priceTxt + priceOrder_Desc);
                    ChooseTireKindModule.insertSort(showProducts, true);
                } else {
                    priceOrderByDesc = true;
                    pricePoint.setText(priceTxt + priceOrder_A);
                    ChooseTireKindModule.insertSort(showProducts, false);
                }
                explorerGoodsAdapter.setProducts(showProducts);
                explorerGoodsAdapter.notifyDatas(listView);
            }
        });
        brandPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typePopWindow.getSize() != 0) {
                    typePopWindow.showAsDropDown(headView);
                }
            }
        });
        // Picking the current brand again only closes the popup; a different brand updates the
        // label and reloads from page 1 with the dialog shown.
        typePopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String selectedBrand = brands.get(position);
                if (currentBrand != null && currentBrand.equals(selectedBrand)) {
                    typePopWindow.dismiss();
                } else {
                    currentBrand = selectedBrand;
                    brandPoint.setText(brandsTxt + "(" + currentBrand + ")");
                    typePopWindow.dismiss();
                    currentState = REFRESH;
                    getCategoryData(item, false);
                }
            }
        });
    }

    /**
     * Three cases: the Miaomu app uses option7 as is; a category holding keyWordsTag becomes the
     * stripped category plus ";brand", for example "X-全部" with brand B gives "X;B"; otherwise the
     * selected saved car is put in front. Outside the Miaomu app, option2 must not be null.
     */
    private void initKeyWords(Item item) {
        String itemCategory = item.getOption2();
        if (CurrentApp.currentAppIsMiaomu()) {
            keyWords = item.getOption7();
        } else if (itemCategory.contains(keyWordsTag)) {
            String category = itemCategory.replace(keyWordsTag, "");
            if (currentBrand == null || "".equals(currentBrand)
                    || keyWordsBrandTag.equals(currentBrand)) {
                keyWords = category;
            } else {
                keyWords = category + ";" + currentBrand;
            }
        } else {
            StringBuffer result = new StringBuffer();
            List<SaveLocalCarInfo> list = SaveLocalCarInfo
                    .getLocalCarsList(context);
            if (list.size() == 0) {
                if (currentBrand == null || "".equals(currentBrand)
                        || keyWordsBrandTag.equals(currentBrand)) {
                    result.append(itemCategory);
                } else {
                    result.append(itemCategory);
                    result.append(";" + currentBrand);
                }
            } else {
                SaveLocalCarInfo selectedCar = SaveLocalCarInfo
                        .getSelectCars(list);
                String mainName = selectedCar.mainName;
                String childName = selectedCar.childName;
                String pailiang = selectedCar.pailiang;
                String productionYear = selectedCar.productionYear;
                result.append(mainName + "-");
                if (pailiang == null || "".equals(pailiang)) {
                    result.append(childName + ";");
                } else {
                    result.append(childName + "-");
                    result.append(pailiang + "-");
                    result.append(productionYear + ";");
                }
                if (currentBrand == null || "".equals(currentBrand)
                        || keyWordsBrandTag.equals(currentBrand)) {
                    result.append(itemCategory);
                } else {
                    result.append(itemCategory);
                    result.append(";" + currentBrand);
                }
            }
            keyWords = result.toString();
        }
    }

    /**
     * The adapter is built on showProducts, so changes to that list show after notifyDatas.
     */
    private void initMainLayout() {
        android.widget.FrameLayout.LayoutParams headParams = new android.widget.FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        headView = (LinearLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.search_goods_listmodule"), null);
        initHeadView();
        currentLayout.addView(headView, headParams);
        currentLayout.addView(listView, params);

        explorerGoodsAdapter = new MMMerchantsProductAdapter(showProducts);
        listView.setAdapter(explorerGoodsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps are ignored during a refresh or when AvoidDoubleClick refuses them. The
                // position is shifted past header views, and any exception from a bad index is
                // swallowed.
                if (AvoidDoubleClick.clickAble() && !listView.isRefreshing()) {
                    position = position - listView.getHeaderViewsCount();
                    try {
                        if (CurrentApp.currentAppIsMiaomu()) {
                            MMtools.displayMMProductDetails(context,
                                    showProducts.get(position));
                        } else {
                            MerchantsProduct.showProductDetailsById(context, showProducts
                                    .get(position).getId()
                                    + "");
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentState = REFRESH;
                getCategoryData(item, true);
            }
        });
        listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadingMore() {
                currentState = LoadMore;
                getCategoryData(item, true);
            }
        });
    }

    /**
     * A refresh replaces both lists. A load-more appends to allProducts and, only when the page is
     * non-empty, rebuilds showProducts from allProducts in load order, which undoes an earlier
     * price sort.
     */
    private void notifyMerchantsProducts(String result) {
        String goodStr = getGoodsStr(result);
        List<MerchantsProduct> currentProducts = MerchantsProduct
                .getMerchantsProductsFromStr(goodStr);
        switch (currentState) {
            case REFRESH:
                allProducts.clear();
                showProducts.clear();
                for (MerchantsProduct p : currentProducts) {
                    showProducts.add(p);
                    allProducts.add(p);
                }
                nextPage = firstPage + 1;
                break;
            case LoadMore:
                for (MerchantsProduct p : currentProducts) {
                    allProducts.add(p);
                }
                if (currentProducts.size() > 0) {
                    nextPage = nextPage + 1;
                    showProducts.clear();
                    for (MerchantsProduct p : allProducts) {
                        showProducts.add(p);
                    }
                }
                break;
        }
        explorerGoodsAdapter.setProducts(showProducts);
        explorerGoodsAdapter.notifyDatas(listView);
        afterOperationList();
    }

    private void whenNoData() {
        showNodataLayout();
        setNodataDesc("没有找到指定的商品");
    }

    /**
     * Stops any request still running so its callback does not touch the list after cleanup.
     */
    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        MousekeTools.stopAsyncTask(loadMore);
        MousekeTools.stopAsyncTask(merchantsTask);
    }

    /**
     * initBrands must come after initMainLayout because it sets headView's visibility, and the
     * first request comes last so the adapter exists when results arrive.
     */
    @Override
    public void setAndStart(AyTransaction t) {
        transaction = t;
        item = MousekeTools.getItemFromItemId(t.getTransactionId(),
                t.getParentId());
        initMainLayout();
        initBrands(item);
        getCategoryData(item, false);
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        setTitle(item.getTitle());
    }
}
