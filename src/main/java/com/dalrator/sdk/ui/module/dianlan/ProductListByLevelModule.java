/*
 * Shows a product list under a header table that names the first product's model and up to two
 * related models, with pull-to-refresh and tap-to-open details. setAndStart builds the header and
 * the list before it requests products, because notifyAdapter reads the header views and
 * pullableListView that initMainLayout sets. Both pull gestures set currentState and call
 * getProducts(true, layout) again. notifyAdapter redraws the header from showProducts and then
 * binds or refreshes the list adapter.
 */
package com.dalrator.sdk.ui.module.dianlan;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.merchants.BaseCategoryProductModule;
import com.dalrator.sdk.ui.view.adapter.ProductItemByLevelAdapter;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.List;

public class ProductListByLevelModule extends BaseCategoryProductModule {
	
	TableLayout headView;
	
	TextView size;
	TextView kind_main;
	TextView kind_1;
	TextView kind_2;
	
	ProductItemByLevelAdapter productAdapter;

	public ProductListByLevelModule(Context context) {
		super(context);
	}
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		syncShareBoxData(false);
		super.setAndStart(transaction);
		// Must run before getProducts, or a notifyAdapter call would meet null views.
		initMainLayout();
		getProducts(false, null);
	}
	
	@Override
	public void resetCategoryIds() {
	
	}

	@Override
	protected void runOnSapeBoothDetails(List<MerchantsProduct> products) {
		
	}

	
	private void initHeadView(){
		// Inflated without a parent; initMainLayout adds it to currentLayout.
		headView = (TableLayout)View.inflate(context, ResourceIndex.getResourceId("R.layout.product_by_level"), null);
		
		size=(TextView)headView.findViewById(ResourceIndex.getResourceId("R.id.p_by_level_size"));
		kind_main=(TextView)headView.findViewById(ResourceIndex.getResourceId("R.id.p_by_level_kind_main"));
		kind_1=(TextView)headView.findViewById(ResourceIndex.getResourceId("R.id.p_by_level_kind_1"));
		kind_2=(TextView)headView.findViewById(ResourceIndex.getResourceId("R.id.p_by_level_kind_2"));
	}
	
	private void initMainLayout(){
		initHeadView();
		// Added before the refresh layout so the header sits above the list.
		currentLayout.addView(headView);
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.personal_space"), null);
		currentLayout.addView(refreshLayout, params);
		
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				currentState = LoadMore;
				// Load-more and refresh differ only in currentState; getProducts receives the
				// layout whose gesture started it.
				getProducts(true, pullToRefreshLayout);
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 刷新操作
				currentState = REFRESH;
				getProducts(true, pullToRefreshLayout);
			}
		});

		// 获取personal_space中的pullableListView实例,用于设置数据适配器
		pullableListView = (PullableListView) refreshLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.personal_space_listview"));
		pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// AvoidDoubleClick.clickAble gates repeated taps; position indexes showProducts
				// directly, and the id becomes a string by concatenation with "".
				if (AvoidDoubleClick.clickAble())
					MerchantsProduct.showProductDetailsById(context, ""
							+ showProducts.get(position).getId());

			}
		});
	
	}
	
	private void updateHeadView(){
		// With no products the header keeps whatever text it had before.
		if(showProducts.size()>0){
			size.setText("规格");
			MerchantsProduct main=showProducts.get(0);
			kind_main.setText(main.MODEL);
			List<MerchantsProduct>  kinds = main.getRelatedProductSet();
			if(kinds!=null){
				// REAL_RELATED holds related model names separated by commas; an empty value
				// returns early and leaves kind_1 and kind_2 unchanged.
				String option5 = main.REAL_RELATED;
				if (option5.equals(""))
					return;
				// Full-width commas are turned into ASCII ones so both separators split, e.g.
				// "A，B" becomes ["A","B"].
				option5 = option5.replaceAll("，", ",");
				String[] option5Array = option5.split(",");
				int temp = option5Array.length;
				MerchantsProduct k1=null,k2=null;
				// Only the first two names are matched: a model equal to name 0 goes to k1,
				// otherwise a model equal to name 1 goes to k2, and a later match overwrites an
				// earlier one.
				for (MerchantsProduct product : kinds) {
					if (temp == 1) {
						if (product.MODEL.equals(option5Array[0])) {
							k1=product;
						}
					} else if (temp >= 2) {
						if (product.MODEL.equals(option5Array[0])) {
							k1=product;
						} else {
							if (product.MODEL.equals(option5Array[1])) {
								k2=product;
							}
						}
					}
					
				}
				// An unmatched slot keeps its earlier text.
				if(k1!=null){
					kind_1.setText(k1.MODEL);
				}
				if(k2!=null){
					kind_2.setText(k2.MODEL);
				}
			}
		}
		
		
	}

	@Override
	public void notifyAdapter() {
		updateHeadView();
		// The adapter is created once; later calls hand it the current list and notify it.
		if (productAdapter == null) {
			productAdapter = new ProductItemByLevelAdapter(showProducts);
			pullableListView.setAdapter(productAdapter);
		} else {
			productAdapter.setProducts(showProducts);
			productAdapter.notifyDataSetChanged();
		}
	}


	

}
