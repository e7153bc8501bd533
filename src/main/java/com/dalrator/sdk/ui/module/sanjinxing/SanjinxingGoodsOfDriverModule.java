/*
 * Lists products, one row per WuliushijieSijiGoods item, showing the product author's avatar and
 * name, a date and time, start and end points, the default inventory quantity and the sell price.
 * setAndStart runs the base setup, installs MyAdapter and then calls getGoodsOfDriver straight
 * away, with no login check. MyAdapter works out all row dimensions once from the screen width in
 * its initializer and applies them only when a row is first inflated. Binding reads the item's
 * productInfo.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductsOfDriverListViewAdapter;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductsOfDriverListViewModule;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieSijiGoods;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class SanjinxingGoodsOfDriverModule extends BaseProductsOfDriverListViewModule{

	MyAdapter myAdapter;
	public SanjinxingGoodsOfDriverModule(Context context) {
		super(context);
	}
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		myAdapter = new MyAdapter();
		setListAdapter(myAdapter);
		getGoodsOfDriver(false,null);
	}
	
	class MyAdapter extends BaseProductsOfDriverListViewAdapter{

		int topTxtPadLeft = 0;
		int bottomTxtPadLeft = 0;
		int imgPad = 0;
		int bottomLayoutPadTop = 0;
		int bottomLayoutPadLeft = 0;
		int iconSize = 0;
		LinearLayout.LayoutParams iconP;
		LinearLayout.LayoutParams topLineP;
		{
			// All sizes derive from the screen width. iconSize is a sixth of it and imgPad an
			// eighth of iconSize. For example, width 1080 gives iconSize 180 and imgPad 22
			// (integer division). The top line is then 44 tall, the bottom layout's top padding is
			// 180, and its left padding is (180 + 44) / 2 = 112.
			iconSize = SpotliveTabBarRootActivity.getScreenWidth()/6;
			iconP = new LinearLayout.LayoutParams(iconSize, iconSize);
			imgPad = iconSize/8;
			// The icon gets imgPad margins on the left, top and right, and none at the bottom.
			iconP.setMargins(imgPad, imgPad, imgPad, 0);
			topLineP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imgPad*2);
			bottomLayoutPadTop = iconSize;
			bottomLayoutPadLeft = (iconSize + imgPad*2)/2;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Colours, sizes, padding and layout params are applied only at inflation. Recycled
			// rows keep them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.sanjinxing_product_search_item"), null);
				holder.topLine = convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_p_search_top_line"));
				holder.bottomLayout = (LinearLayout) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_p_search_bottom_layout"));
				holder.siv = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_p_search_icon"));
				holder.date = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_p_search_date"));
				holder.time = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_p_search_time"));
				holder.name = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_p_search_name"));
				holder.start = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_p_search_start"));
				holder.end = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_p_search_end"));
				holder.person_count = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_p_search_person_count"));
				holder.price = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_p_search_price"));
				holder.date.setTextSize(currentTxtSize);
				// The name text is two size units smaller than the other texts.
				holder.name.setTextSize(currentTxtSize - 2);
				holder.start.setTextSize(currentTxtSize);
				holder.end.setTextSize(currentTxtSize);
				holder.person_count.setTextSize(currentTxtSize);
				holder.price.setTextSize(currentTxtSize);
				holder.date.setTextColor(ThemeColors.slateGray);
				holder.name.setTextColor(ThemeColors.slateGray);
				holder.start.setTextColor(ThemeColors.slateGray);
				holder.end.setTextColor(ThemeColors.slateGray);
				holder.person_count.setTextColor(ThemeColors.slateGray);
				holder.price.setTextColor(ThemeColors.scarletRed);
				holder.topLine.setBackgroundColor(ThemeColors.paleGray);
				// The same topLineP and iconP objects are set on every inflated row, so they are
				// shared by all rows rather than copied.
				holder.topLine.setLayoutParams(topLineP);
				holder.bottomLayout.setPadding(bottomLayoutPadLeft, bottomLayoutPadTop,
						bottomLayoutPadLeft, imgPad);
				holder.siv.setLayoutParams(iconP);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			WuliushijieSijiGoods item = (WuliushijieSijiGoods) getItem(position);
			MerchantsProduct product = item.productInfo;
			// With a null productInfo, none of the row's views are updated for this position.
			if(product != null){
				// Date and time are both derived from getNewFrom, formatted by two different
				// helpers.
				holder.date.setText(ShopOrder.getStrTime(product.getNewFrom()));
				String starLastName = SanjinxingTools.getSanjinxingAttrValue(product,"STARTPOINTNAME");
				String endLastName = SanjinxingTools.getSanjinxingAttrValue(product,"ENDPOINTNAME");
				// A null or empty start or end attribute hides that label instead of showing blank
				// text.
				if(starLastName != null && !"".equals(starLastName)){
					holder.start.setVisibility(View.VISIBLE);
					holder.start.setText(starLastName);
				}else{
					holder.start.setVisibility(View.GONE);
				}
				if(endLastName != null && !"".equals(endLastName)){
					holder.end.setVisibility(View.VISIBLE);
					holder.end.setText(endLastName);
				}else{					
					holder.end.setVisibility(View.GONE);
				}
				
				UserInfo cloudAuthor = product.getCloudAuthor();
				// showPersonImg is called even when the author is null. The name text is set only
				// for a non-null author.
				UserInfo.showPersonImg(cloudAuthor, holder.siv);
				if(cloudAuthor != null){
					holder.name.setText(cloudAuthor.getShowName());
				}
				holder.time.setText(MousekeTools.getStandardDate(product.getNewFrom()));
				// The quantity comes from the default inventory entry and is turned into text by
				// concatenation, e.g. 3 shows "3".
				int quantity = product.getInventory().getDefaultInventory().quantity;
				holder.person_count.setText(""+quantity);
				String price_t = ShoppingPeople.RMB+product.getSellPrice();
				holder.price.setText(price_t);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Caches one product row's views in the row's tag so that rebinding skips findViewById.
	 */
	class ViewHolder{
		View topLine;
		LinearLayout bottomLayout;
		SpotliveImageView siv;
		TextView date,name,time,start,end,person_count,price;
	}

}
