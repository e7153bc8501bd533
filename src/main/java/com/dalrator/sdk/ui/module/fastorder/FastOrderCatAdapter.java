/*
 * Lists the goods held by the shared ShoppingPeople.shoppingPeople cart as rows of name, price and
 * a quantity stepper. Count and rows are read from the cart on each call, so the list reflects the
 * cart as it is. Each stepper change writes the count into its Goods, passes it to
 * addFastGoodsToShoppingCart, asks the optional SortCatListener to sync counts, and reprints that
 * row's price; a count of zero redraws the whole list.
 */
package com.dalrator.sdk.ui.module.fastorder;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShopNumPriceInterface;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class FastOrderCatAdapter extends BaseAdapter {
	
	Context context;
	LinearLayout layout;
	FastOrderModule.SortCatListener sortCatListener;
	
	LinearLayout.LayoutParams params;
	
	public FastOrderCatAdapter(Context context) {
		this.context = context;
		
		// Each of the three views in a row gets a third of the screen width; this one params
		// object is shared by all rows.
		int width = SpotliveTabBarRootActivity.getScreenWidth()/3;  
		params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT); 
		params.gravity= Gravity.CENTER;
	}

	@Override
	public int getCount() {
		return ShoppingPeople.shoppingPeople.getShops().size();
	}

	@Override
	public Object getItem(int position) {
		return ShoppingPeople.shoppingPeople.getShops().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Held final so the stepper listener below acts on the goods at this row's position.
		final  Goods good = ShoppingPeople.shoppingPeople.getShops().get(position);
		
		ViewHolder vh = null;

		if (convertView == null) {
			vh = new ViewHolder();
			layout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.fast_order_cat_list_item"), null);

			vh.tvTitle = (TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.fast_order_cat_item_title"));
			vh.price = (TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.fast_order_cat_item_money"));
			vh.numberButton = (ControlNumberButton) layout.findViewById(ResourceIndex.getResourceId("R.id.fast_order_cat_item_add"));

			vh.tvTitle.setSingleLine();
			vh.price.setSingleLine();
			vh.tvTitle.setTextColor(ThemeColors.textColor);
			vh.price.setTextColor(ThemeColors.textColor);

			vh.tvTitle.setEllipsize(TextUtils.TruncateAt.END);
			vh.tvTitle.setTextSize(AppHelper.defaultSpacing - 4);
			vh.price.setTextSize(AppHelper.defaultSpacing - 4);

			vh.tvTitle.setLayoutParams(params); //使TextView具备列表项的布局  
			vh.price.setLayoutParams(params);
			vh.numberButton.setLayoutParams(params);
			vh.price.setGravity(Gravity.CENTER);
			layout.setTag(vh);
			convertView = layout;
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.tvTitle.setText(good.getGoodsName());
		vh.price.setText(ShoppingPeople.RMB + ShoppingPeople.shoppingPeople.getPriceFromGoods(good));
		
		// Count and stock limit are set on every bind because a recycled row still shows the
		// previous goods' values.
		vh.numberButton.setCount(good.getGoodsNum());
		vh.numberButton.setMaxNumber(good.getGoodsInventory());
		
		final ViewHolder viewHolder = vh;
		// A new listener replaces the recycled row's one, so changes go to the goods now bound to
		// it.
		vh.numberButton.setPriceListener(new ShopNumPriceInterface() {
			@Override
			public void setItemTotalPrice() {
				good.setGoodsNum(viewHolder.numberButton.getCount());
				
				ShoppingPeople.shoppingPeople.addFastGoodsToShoppingCart(good);
				
				if(sortCatListener != null) {
					sortCatListener.syncGoodsNum();
				}
				
				viewHolder.price.setText(ShoppingPeople.RMB + ShoppingPeople.shoppingPeople.getPriceFromGoods(good));
				
				// At zero the list is notified so it rereads the cart's size and rows.
				if(viewHolder.numberButton.getCount() == 0) {
					notifyDataSetChanged();
				}
			}
			
			@Override
			public void setAllTotalPrice() {
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle, price;
		ControlNumberButton numberButton;
	}

	/**
	 * Optional; while null a stepper change updates only the cart and the row.
	 */
	public void setSortCatListener(FastOrderModule.SortCatListener sortCatListener) {
		this.sortCatListener = sortCatListener;
	}
}
