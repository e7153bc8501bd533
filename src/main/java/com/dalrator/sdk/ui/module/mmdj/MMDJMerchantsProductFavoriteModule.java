/*
 * Shows the favorites saved on the device by MMDJFavoriteLocalTool in a list titled 我的收藏 and opens
 * a product's details on tap. setAndStart adds the list and creates the adapter and the local
 * tool. Each spotliveOnResume rereads the stored products and hands them to the adapter, so the
 * list matches the file as of the last resume. Because the tool and adapter are created in
 * setAndStart, spotliveOnResume needs setAndStart to have run first.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsProductAdapter;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.List;

public class MMDJMerchantsProductFavoriteModule extends SpotliveModule {
    public MMDJMerchantsProductFavoriteModule(Context context) {
        super(context);

        // Created in the constructor so it exists before initMainLayout adds it to the layout.
        listView = new RefreshListView(context);
    }

    MMMerchantsProductAdapter productAdapter;
    MMDJFavoriteLocalTool favoriteLocalTool;
    /**
     * The list read on the last resume; item clicks index into it and do nothing while it is null.
     */
    List<MerchantsProduct> products;

    @Override
    public void setAndStart(AyTransaction trans) {
        this.transaction = trans;
        setTitle("我的收藏");
        initMainLayout();
    }

    private void initMainLayout() {
        currentLayout.addView(listView,params);
        // The adapter starts with no products, which are supplied on each resume.
        productAdapter = new MMMerchantsProductAdapter(null);
        favoriteLocalTool = new MMDJFavoriteLocalTool(context);
        listView.setAdapter(productAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                if (products == null)
                    return;
                // Header rows shift list positions, so the header count is subtracted before
                // indexing products.
                final int showlistPosition = position
                        - listView.getHeaderViewsCount();
                MerchantsProduct product = products.get(showlistPosition);
                // Details are opened by the product id, converted to a string, rather than from
                // the stored object.
                MerchantsProduct.showProductDetailsById(context, product.getId()+"");
            }
        });
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        products = favoriteLocalTool.readyToReader();
        productAdapter.setProducts(products);
        productAdapter.notifyDataSetChanged();
    }
}
