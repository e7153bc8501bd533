/*
 * Holds the product list for a grid and computes each cell's layout parameters from the cell
 * width. setGridView_w sets that width and square default parameters. getLayoutPByPosition then
 * replaces them with parameters whose height comes from the first image of each pair's leading
 * product.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;

import java.util.ArrayList;
import java.util.List;

public class BaseProductSyncByFilterGridAdapter extends BaseAdapter {
	
	protected Context context;
	protected List<MerchantsProduct> productList;
	protected LinearLayout.LayoutParams layoutParams;
	protected int textSize;

	public BaseProductSyncByFilterGridAdapter(Context context) {
		this.context = context;
		productList = new ArrayList<MerchantsProduct>();
		// The text size is the server default spacing minus 3, so a spacing of 15 gives 13.
		textSize = ServerConfig.defaultSpacing - 3;
	}

	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public Object getItem(int position) {
		return productList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
	
	protected void getLayoutPByPosition(int position) {
		if(productList.size() == 0)
			return;
		// Cells are paired, and an odd position uses the product before it. For example, positions
		// 2 and 3 both use product 2's first image, so both cells in the pair get the same height.
		int r = position%2;
		MerchantsProduct product = null;
			if (r ==0) {
				product = productList.get(position);
			} else {
				product = productList.get(position -1);
			}
		if(null != product){
			MerchantsImage merchantsImage = product.getFirstImg();
			if(null != merchantsImage){
				// The height comes from scaling the first image to gridView_w, and without an
				// image the cell is square. These new parameters do not carry the gravity or
				// margins set in setGridView_w.
				int gridViewImage_h = MousekeTools.getBitmapDisplaySizeFromMerchantsImageAndWidth(gridView_w,merchantsImage).getHeight();
				layoutParams = new LinearLayout.LayoutParams(gridView_w, gridViewImage_h);
			}else{
				layoutParams = new LinearLayout.LayoutParams(gridView_w, gridView_w);
			}
		}
	}
	
	protected int gridView_w;
	public void setGridView_w(int gridView_w) {
		this.gridView_w = gridView_w;
		// Square default parameters, centered with 1-pixel margins, which stay in use until
		// getLayoutPByPosition replaces them.
		this.layoutParams = new LinearLayout.LayoutParams(gridView_w, gridView_w);
		this.layoutParams.gravity = Gravity.CENTER;
		this.layoutParams.setMargins(1, 1, 1, 1);
	}

	public void setProductList(List<MerchantsProduct> productList) {
		// Stores the caller's list object itself, so later changes to that list show up in
		// getCount and getItem.
		this.productList = productList;
	}
	
}
