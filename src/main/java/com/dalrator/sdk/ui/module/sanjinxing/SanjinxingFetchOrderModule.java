/*
 * Shows a list of orders, one row each with usage time, start and end place, total due and a state
 * label. setAndStart sets the order flag from CurrentApp.currentAppIsSanjinxing() and runs the
 * base setup. It then installs MyOrderAdapter. Finally it either shows the login UI and sets
 * UserInfoModule.isLogining, or requests orders with getOrders. The adapter is installed before
 * that request starts. MyOrderAdapter applies sizes, colours and location icons once per inflated
 * row and rebinds the per-order text on every getView call.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewAdapter;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class SanjinxingFetchOrderModule extends BaseFetchOrderListViewModule{

	public SanjinxingFetchOrderModule(Context context) {
		super(context);
	}
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		// This runs before super.setAndStart, so the flag is already set when the base setup runs.
		setOrderIsWho(CurrentApp.currentAppIsSanjinxing());
		super.setAndStart(transaction);
		orderAdapter = new MyOrderAdapter(context);
		setFetchOrderListAdapter(orderAdapter);
		// When login is needed, no orders are requested here. Only the login UI and the isLogining
		// flag are set.
		if(DalratorLoginAdapter.needLogin(transaction, null, true)){
		    showLoginUi();
		    UserInfoModule.isLogining = true;
		}else{
	        getOrders(false,null);
		}
	}
	MyOrderAdapter orderAdapter;
	
	
	/**
	 * Empty override, so this module does nothing to build a head view.
	 */
	@Override
	protected void initHeadView() {
	}
	
	class MyOrderAdapter extends BaseFetchOrderListViewAdapter{

		public MyOrderAdapter(Context context) {
			super(context);
		}
		
		private Drawable start_d,end_d;
		{
			// The instance initializer runs on each adapter construction. It scales both location
			// icons to one thirtieth of the screen width, e.g. 1080 px gives 36 px icons.
			int drawer_size = SpotliveTabBarRootActivity.getScreenWidth() / 30;
	        start_d = MousekeTools.setDrawableSize(context, ResourceIndex.getResourceId("R.drawable.sjx_location_start")
	        		, drawer_size);
	        end_d = MousekeTools.setDrawableSize(context, ResourceIndex.getResourceId("R.drawable.sjx_location_end")
	        		, drawer_size);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Sizes, colours and compound icons are set only at inflation, because a recycled row
			// keeps them. Text and visibility are set on every bind below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, ResourceIndex.getResourceId("R.layout.sanjinxing_order_item"), null);
				holder.time = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_order_item_start_time"));
				holder.order_state = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_order_item_order_state"));
				holder.start = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_order_item_start"));
				holder.end = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_order_item_end"));
				holder.price = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_order_item_price"));
				holder.time.setTextSize(currentTxtSize);
				holder.start.setTextSize(currentTxtSize);
				holder.end.setTextSize(currentTxtSize);
				holder.order_state.setTextSize(currentTxtSize);
				holder.price.setTextSize(currentTxtSize);
				holder.time.setTextColor(ThemeColors.slateGray);
				holder.start.setTextColor(ThemeColors.slateGray);
				holder.end.setTextColor(ThemeColors.slateGray);
				holder.order_state.setTextColor(ThemeColors.scarletRed);
				holder.price.setTextColor(ThemeColors.scarletRed);
				holder.start.setCompoundDrawables(start_d, null, null, null);
				holder.end.setCompoundDrawables(end_d, null, null, null);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			OrderResponseItem item = (OrderResponseItem) getItem(position);
			List<SuyunSingleAddressInfo> addresses = item.getAddresses();
			// The usage time is looked up in the order's options by its label. A null or empty
			// value hides the time view instead of showing blank text.
			String time = WuliushijieTools.getOptionsValue(item.options,"用车时间");
			if(time != null && !time.equals("")){
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(time);
			}else{
				holder.time.setVisibility(View.GONE);
			}
			// Start and end are shown only when there are exactly two addresses, the first as
			// start and the second as end. Any other count, or null, hides both.
			if(addresses!=null && addresses.size()==2){
				holder.start.setVisibility(View.VISIBLE);
				holder.end.setVisibility(View.VISIBLE);
				holder.start.setText(addresses.get(0).lastname);
				holder.end.setText(addresses.get(1).lastname);
			}else{				
				holder.start.setVisibility(View.GONE);
				holder.end.setVisibility(View.GONE);
			}
			
			// The price text is ShoppingPeople.RMB followed by totalDue's string form. The state
			// label comes from SanjinxingTools.getOrderStateName for the whole item.
			String price_t = ShoppingPeople.RMB+item.totalDue;
			holder.price.setText(price_t);
			holder.order_state.setText(SanjinxingTools.getOrderStateName(item));
			return convertView;
		}
	}
	
	/**
	 * Caches one order row's text views in the row's tag so that rebinding skips findViewById.
	 */
	class ViewHolder{
		TextView time;
		TextView order_state;
		TextView start;
		TextView end;
		TextView price;
	}

}
