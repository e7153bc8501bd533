/*
 * Shows products as table rows: a size column from SPECIFICATION, the product's own sell price,
 * and the sell prices of up to two related products named in REAL_RELATED. No row can be selected.
 * The cart and detail hooks required by BaseProductAdapter do nothing here.
 */
package com.dalrator.sdk.ui.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ui.module.base.adapters.BaseProductAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;

import java.util.List;

public class ProductItemByLevelAdapter extends BaseProductAdapter {


	public ProductItemByLevelAdapter(List<MerchantsProduct> data) {
		super(data);
	}
	
	/**
	 * Returning false for every position makes the rows neither clickable nor selectable.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	};
	
	class ViewHolder {
		TextView size;
		TextView kind_main;
		TextView kind_1;
		TextView kind_2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), ResourceIndex
					.getResourceId("R.layout.product_by_level"), null);
			holder.size = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.p_by_level_size"));
			holder.kind_main = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.p_by_level_kind_main"));
			holder.kind_1 = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.p_by_level_kind_1"));
			holder.kind_2 = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.p_by_level_kind_2"));
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		MerchantsProduct p = data.get(position);
		String size = p.SPECIFICATION;
		holder.size.setText(size);
		
		holder.kind_main.setText(MousekeTools.getShowDouble(p.getSellPrice()));
		
		MerchantsProduct p_1 = null;
		MerchantsProduct p_2 = null;
		
		List<MerchantsProduct> productSet = p.getRelatedProductSet();
		if (productSet!=null) {
			String REAL_RELATED = p.REAL_RELATED;
			if (!REAL_RELATED.equals("")) {
				// Full-width commas become ASCII commas before the split, so "A，B" becomes the
				// array ["A", "B"].
				REAL_RELATED = REAL_RELATED.replaceAll("，", ",");
				String[] model_array = REAL_RELATED.split(",");
				int length = model_array.length;
				// A related product whose MODEL equals the first entry fills kind_1 and one equal
				// to the second fills kind_2. When several products match, the last one in
				// productSet wins, and entries past the second are ignored.
				for (MerchantsProduct product : productSet) {
					
					// A single entry, as from "A" or "A,", only looks for the first model, so
					// kind_2 stays empty.
					if (length == 1) {
						if (product.MODEL.equals(model_array[0])) {
							p_1 = product;
						}
						continue;
					
					} else if (length >= 2) {
						
						if (product.MODEL.equals(model_array[0])) {
							p_1 = product;
							continue;
						}
						if (product.MODEL.equals(model_array[1])) {
							p_2 = product;
						}
					}
				}
			}
		}
		
		// An unmatched column is cleared so a recycled row does not keep another product's price.
		if (p_1!=null) {
			holder.kind_1.setText(MousekeTools.getShowDouble(p_1.getSellPrice()));
		}else{
			holder.kind_1.setText("");
		}
		
		if (p_2!=null) {
			holder.kind_2.setText(MousekeTools.getShowDouble(p_2.getSellPrice()));
		}else{
			holder.kind_2.setText("");
		}
		
		return convertView;
	}

	@Override
	public void notifyDatas(View progressView) {
		// With no data the list is refreshed so that removed rows go, leaving the progress view as
		// it was.
		if (data==null||data.size()==0) {
			notifyDataSetChanged();
			return;
		}

		// When a progress view is given, it is hidden during the refresh and shown again right
		// after it.
		if (progressView!=null) {
			progressView.setVisibility(View.GONE);
		}
		
		notifyDataSetChanged();
		if (progressView!=null) {
			progressView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showProductDetailsAndShowEditNum() {}

	@Override
	public void showProductDetailsAndHideEditNum() {}

	@Override
	public void canEditProductDetails() {}

	@Override
	public void setShoppingCatListener(LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener) {}
}
