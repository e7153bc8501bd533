/*
 * Binds search-result products into list rows for two app variants, reusing row views through a
 * holder stored as the view tag. The constructor derives every size from the screen width once,
 * then calls init(), which picks price visibility and the count unit by variant. getView applies
 * those sizes only when it inflates a new row, but rebinds the data on every call. Tapping the
 * avatar offers to call the product's author. Tapping the row hands the product to the listener
 * registered through setAdapterOnClickListener, if there is one.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductSearchListViewAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;

public class SanjinxingProductAdapter extends BaseProductSearchListViewAdapter{
	/**
	 * Layout measurements set by the constructor from the screen width and shared by every row
	 * that getView inflates.
	 */
	int imgPad = 0;
	int bottomLayoutPadTop = 0;
	int bottomLayoutPadLeft = 0;
	int padRight = 0;

	int iconSize = 0;
	/**
	 * Derives all row geometry from the screen width. For a 1080-pixel width the icon is 216,
	 * imgPad is 27, the top line is 54 high, the bottom layout gets 54 left and 216 top padding,
	 * and padRight is 36, which also sizes the start and end marker drawables.
	 */
	public SanjinxingProductAdapter(Context context) {
		super(context);
		iconSize = SpotliveTabBarRootActivity.getScreenWidth()/5;
		iconP = new LinearLayout.LayoutParams(iconSize, iconSize);
		imgPad = iconSize/8;
		iconP.setMargins(imgPad, imgPad, imgPad, 0);
		topLineP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, imgPad*2);
		bottomLayoutPadTop = iconSize;
		bottomLayoutPadLeft = imgPad*2;
		
		padRight = SpotliveTabBarRootActivity.getScreenWidth()/30;
		start = MousekeTools.setDrawableSize(context, ResourceIndex.getResourceId("R.drawable.sjx_location_start"), padRight);
		end = MousekeTools.setDrawableSize(context, ResourceIndex.getResourceId("R.drawable.sjx_location_end"), padRight);
		
		// Must run last. Field initializers such as showPrice and danwei run before this body, so
		// init() is what overrides their defaults.
		init();
	}
	
	/**
	 * The passenger variant shows prices and counts seats, and the driver variant hides prices and
	 * counts people. In any other app the field defaults stay: price hidden, unit seats.
	 */
	private void init(){
		if (CurrentApp.currentAppIsSanjinxing()) {
			showPrice = true;
			danwei = "座";
		} else if(CurrentApp.currentAppIsSanjinxing_Driver()){
			showPrice = false;
			danwei = "人";
		}
	}
	
	boolean showPrice = false;
	String danwei = "座";
	LinearLayout.LayoutParams iconP;
	LinearLayout.LayoutParams topLineP;

 	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
 		ViewHolder holder = null;
 		// A null convertView means a fresh row: inflate it, look up its children, apply the
 		// one-off sizes, colors and drawables, then store the holder as the tag so recycled rows
 		// skip all of this.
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
 			holder.time.setTextSize(currentTxtSize-2);
 			holder.name.setTextSize(currentTxtSize-2);
 			holder.start.setTextSize(currentTxtSize);
 			holder.end.setTextSize(currentTxtSize);
 			holder.person_count.setTextSize(currentTxtSize);
 			holder.price.setTextSize(currentTxtSize);

 			holder.date.setTextColor(ThemeColors.slateGray);
 			holder.time.setTextColor(ThemeColors.slateGray);
 			holder.name.setTextColor(ThemeColors.slateGray);
 			holder.start.setTextColor(ThemeColors.slateGray);
 			holder.end.setTextColor(ThemeColors.slateGray);
 			holder.person_count.setTextColor(ThemeColors.slateGray);
 			holder.price.setTextColor(ThemeColors.scarletRed);

 			holder.topLine.setBackgroundColor(ThemeColors.paleGray);
 			holder.topLine.setLayoutParams(topLineP);
 			
 			holder.bottomLayout.setPadding(bottomLayoutPadLeft, bottomLayoutPadTop, padRight, imgPad);
 			holder.time.setPadding(0, 0, padRight, 0);
 			holder.start.setCompoundDrawables(start, null, null, null);
 			holder.end.setCompoundDrawables(end, null, null, null);
 			holder.siv.setLayoutParams(iconP);
 			
 			convertView.setTag(holder);
 		}else {
 			holder = (ViewHolder) convertView.getTag();
 		}
 		// Everything below runs for both new and recycled rows, so each branch sets visibility
 		// explicitly. Otherwise a row would keep a view hidden or shown by the product it showed
 		// before.
 		final MerchantsProduct item = (MerchantsProduct) getItem(position);
 		String time = item.getNewFrom();
 		holder.time.setText(MousekeTools.getStandardDate(time));
 		try {
 			// Any exception along the inventory chain hides the count. A quantity below 1 shows
 			// the closed-deal label; otherwise, for example, 3 becomes "3" plus the unit, meaning
 			// 3 seats or 3 people.
 			int quantity = item.getInventory().getDefaultInventory().quantity;
 			String countStr;
 			if (quantity<1) {
 				countStr = "已成交";
			}else {
 	 			countStr = String.valueOf(quantity)+danwei;
			}
 			holder.person_count.setText(countStr);
 			holder.person_count.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			holder.person_count.setVisibility(View.GONE);
		}
 		try {
			// The price text is set even when it will be hidden; an exception while reading the
			// price hides the view.
			holder.price.setText(ShoppingPeople.RMB+item.getSellPrice());
			if (showPrice) {
				holder.price.setVisibility(View.VISIBLE);
			}else {
				holder.price.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			holder.price.setVisibility(View.GONE);
		}
 		
 		// Trip date, start and end come from product attributes through SanjinxingTools; a null or
 		// empty endpoint hides its view.
 		String date = SanjinxingTools.getSanjinxingAttrValue(item, "TIME");
 		holder.date.setText(date);
 		
 		String start_ = SanjinxingTools.getSanjinxingAttrValue(item, "STARTPOINTNAME");
 		String end_ = SanjinxingTools.getSanjinxingAttrValue(item, "ENDPOINTNAME");

 		if (start_!=null&&!"".equals(start_)) {
 			holder.start.setVisibility(View.VISIBLE);
 			holder.start.setText(start_);
		}else {
			holder.start.setVisibility(View.GONE);
		}
 		
 		if (end_!=null&&!"".equals(end_)) {
 			holder.end.setVisibility(View.VISIBLE);
 			holder.end.setText(end_);
		}else {
			holder.end.setVisibility(View.GONE);
		}
 		
 		UserInfo cloudAuthor = item.getCloudAuthor();
 		UserInfo.showPersonImg(cloudAuthor, holder.siv);
 		if (cloudAuthor != null) {
			String showName = cloudAuthor.getShowName();
			String txt;
			// The driver variant shows only the name. Otherwise the name is joined to the car type
			// with a hyphen, as in "Name-Type", or the car type is shown alone when the name is
			// empty.
			if (CurrentApp.currentAppIsSanjinxing_Driver()) {
				txt = showName;
			}else {
				if (showName.equals("")) {
					txt = cloudAuthor.getCarType();
				}else {
					txt = showName +"-"+cloudAuthor.getCarType();
				}
			}
			holder.name.setText(txt);
		}
 		// Listeners are recreated on each bind so they capture this row's current item and
 		// position; AvoidDoubleClick.clickAble() drops rapid repeat taps.
 		holder.siv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// Reads the author again at click time and does nothing when there is none.
				UserInfo cloudAuthor = item.getCloudAuthor();
				if (cloudAuthor != null) {
					AyDialog.showCallPhoneDialog(context, cloudAuthor.getPhone());
				}
				
			}
		});
 		
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				 if (adapterOnClickListener!=null) {
					// Looks the item up by position at click time rather than using the captured
					// item.
					adapterOnClickListener.onClick((MerchantsProduct)getItem(position));
				}
			}
		});
		return convertView;
	}
 	
 	/**
 	 * Cached child views of one row, kept in that row's tag.
 	 */
 	class ViewHolder {
 		View topLine;
		LinearLayout bottomLayout;
		SpotliveImageView siv;
		TextView date;
		TextView time;
		TextView person_count;
		TextView name;
		TextView start;
		TextView end;
		TextView price;
	}
 	
 	/**
 	 * Start and end marker icons, built once in the constructor and shared by all rows.
 	 */
 	Drawable start;
 	Drawable end;
 	
 	/**
 	 * Receives row taps; while it is null, taps do nothing beyond the double-click check.
 	 */
 	AdapterOnClickListener adapterOnClickListener;
 	
 	public void setAdapterOnClickListener(
			AdapterOnClickListener adapterOnClickListener) {
		this.adapterOnClickListener = adapterOnClickListener;
	}

	public interface AdapterOnClickListener{
 		public void onClick(MerchantsProduct item);
 	}
 	
}
