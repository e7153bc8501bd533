/*
 * Shows products in a list with an image, a name, a sell price and a start date, built on
 * BaseProductAdapter. The editing and shopping-cart hooks that the base class requires are empty
 * here, so this adapter only displays. notifyDatas refreshes the list, and when there is data it
 * hides a view supplied by the caller during the refresh.
 */
package com.dalrator.sdk.ui.module.yixiang.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.adapters.BaseProductAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;

import java.util.List;

public class YXConsumAdapter extends BaseProductAdapter {

	public YXConsumAdapter(List<MerchantsProduct> dataList) {
		super(dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder;
		if (null==convertView) {
			holder=new MyViewHolder();
			convertView=View.inflate(parent.getContext(), ResourceIndex.getResourceId("R.layout.yx_consum_item"), null);
			
			holder.siv=(SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.yx_consum_item_img"));
			holder.name=(TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.yx_consum_item_name"));
			holder.price=(TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.yx_consum_item_price"));
			holder.date=(TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.yx_consum_item_date"));
			holder.cost=(TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.yx_consum_item_cost"));
			
			convertView.setTag(holder);
		}else {
			holder=(MyViewHolder) convertView.getTag();
		}
		
		MerchantsProduct note=data.get(position);
		String name=note.getName();
		holder.name.setText(name);
		
		double price_now = note.getSellPrice();
		// String.valueOf on the double keeps Java's default form, so 12.5 gives "12.5" and 12
		// gives "12.0".
		String price=ShoppingPeople.RMB+String.valueOf(price_now);
		holder.price.setText(price);
		
		// The date defaults to an empty string, so a product without fromTime clears any date left
		// by a recycled row.
		String dateFromTime = "";
		if (note.fromTime!=null) {
			// In the pattern "yyyy-MM-dd", "MM" means month in date-format patterns, not minutes.
			dateFromTime = MousekeTools.getDateFromTime(note.fromTime, "yyyy-MM-dd");
		}
		
		holder.date.setText(dateFromTime);
		
		MerchantsImage.showPimgthumb(note.getFirstImg(), holder.siv);
		
		return convertView;
	}
	
	class MyViewHolder{
		TextView name,price,date,cost;
		SpotliveImageView siv;
	}

	/**
	 * This hook and the next two are empty, so the adapter offers no editing and no toggling of
	 * detail or quantity views.
	 */
	@Override
	public void canEditProductDetails() {
		
	}

	@Override
	public void showProductDetailsAndHideEditNum() {
		
	}

	@Override
	public void showProductDetailsAndShowEditNum() {
		
	}
	
	/**
	 * With no data, only the refresh runs and v keeps its visibility. Otherwise v is set to GONE,
	 * the list is refreshed, and v is set back to VISIBLE, so v ends up visible whatever its state
	 * was before.
	 */
	@Override
	public void notifyDatas(View v) {
		if (data==null || data.size()==0) {
			this.notifyDataSetChanged();
			return;
		}
		
		if (v!=null) {
			v.setVisibility(View.GONE);
		}
		
		this.notifyDataSetChanged();
		
		if (v!=null) {
			v.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The listener passed in is ignored, and this adapter raises no cart events.
	 */
	@Override
	public void setShoppingCatListener(
			LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener) {
		
	}
}
