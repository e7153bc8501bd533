/*
 * Renders each product as a full-width card with an image scaled to the card width, its name, its
 * sale price, a struck-through display price and a countdown to its end time. Sizes all follow
 * from the width passed to the constructor. setProducts must be called before the list asks for
 * getCount, and the list set there is read directly, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.dalrator.sdk.ui.module.abreast;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class AbreastOneItemAdapter extends BaseAdapter {
	/**
	 * Replaced by the width passed to the constructor.
	 */
	private int width = SpotliveTabBarRootActivity.getScreenWidth();
	private List<MerchantsProduct> products;
	private Context context;
	private int pad = 0;
	private int imgWidth = 0;
	private android.widget.LinearLayout.LayoutParams mainParams;

	public AbreastOneItemAdapter(Context context, int width) {
		super();
		this.context = context;
		this.width = width;
		// Side margins are a fortieth of the width; a width of 810 gives pad 20, imgWidth 770 and
		// 10 px top and bottom margins.
		pad = this.width / 40;
		imgWidth = this.width - pad * 2;
		mainParams = new android.widget.LinearLayout.LayoutParams(imgWidth, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		mainParams.setMargins(pad, pad / 2, pad, pad / 2);
		// The clock icon is a fifteenth of the width, 54 px for a width of 810.
		int iconSiz = this.width / 15;
		leftIcon = MousekeTools.setDrawableSize(context, ResourceIndex.getResourceId("R.drawable.shop_simple_time"), iconSiz);
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		LinearLayout main;
		SpotliveImageView siv;
		TextView name;
		TextView price;
		TextView oldPrice;
		TextView timeTitle;
		TextView time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Views are looked up and styled once per inflated row and kept in the tag; recycled rows
		// reuse that holder, so everything bound below must be set again on every call.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.abreast_one_item"), null);
			viewHolder.main = (LinearLayout) convertView.findViewById(ResourceIndex.getResourceId("R.id.abreast_layout"));
			viewHolder.main.setLayoutParams(mainParams);
			viewHolder.siv = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.abreast_item_img"));
			viewHolder.name = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.abreast_item_name"));
			viewHolder.price = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.abreast_item_price"));
			viewHolder.oldPrice = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.abreast_item_old_price"));
			viewHolder.timeTitle = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.abreast_item_time_title"));
			viewHolder.time = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.abreast_item_time"));
			viewHolder.price.setTextColor(ThemeColors.scarletRed);
			// The strike-through is set on the paint once per inflated row and stays on when the
			// row is recycled.
			viewHolder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			convertView.setBackgroundColor(ThemeColors.white);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final MerchantsProduct p = products.get(position);
		MerchantsImage img = p.getFirstImg();
		if (img != null) {
			// The height comes from MousekeTools, using the image and the card width, so each card
			// gets its own image height.
			int dWidth = imgWidth;
			int displayHeight = MousekeTools.getBitmapDisplaySizeFromMerchantsImageAndWidth(dWidth, img).getHeight();
			android.widget.LinearLayout.LayoutParams sivParams = new android.widget.LinearLayout.LayoutParams(dWidth, displayHeight);
			MerchantsImage.showPimgthumb(img, viewHolder.siv);
			viewHolder.siv.setVisibility(View.VISIBLE);
			viewHolder.siv.setLayoutParams(sivParams);
		} else {
			// Rows without an image hide the image view entirely.
			viewHolder.siv.setImageResource(AppHelper.noImageResId);
			viewHolder.siv.setVisibility(View.GONE);
		}
		String name = p.getName();
		viewHolder.name.setText(name);
		
		String price = ShoppingPeople.RMB + MousekeTools.getShowDouble(p.getShowPrice());
		String sell_price = ShoppingPeople.RMB + MousekeTools.getShowDouble(p.getSellPrice());
		// The display price is shown only when it is positive, while the sell price is always
		// shown.
		if(p.getShowPrice() > 0)
			viewHolder.oldPrice.setVisibility(View.VISIBLE);
		else
			viewHolder.oldPrice.setVisibility(View.GONE);
		viewHolder.oldPrice.setText(price);
		viewHolder.price.setText(sell_price);

		CharSequence timingString = getTimingString(p.getEndOfTime());
		// A null string means the end time is missing or already passed; both time views are
		// hidden so a recycled row keeps no old countdown.
		if (timingString == null) {
			viewHolder.timeTitle.setVisibility(View.GONE);
			viewHolder.time.setVisibility(View.GONE);
		} else {
			viewHolder.timeTitle.setVisibility(View.VISIBLE);
			viewHolder.time.setVisibility(View.VISIBLE);
			String time = "还剩:";
			viewHolder.timeTitle.setText(time);
			viewHolder.time.setText(timingString);
			viewHolder.timeTitle.setCompoundDrawables(leftIcon, null, null, null);
		}
		return convertView;
	}

	public void setProducts(List<MerchantsProduct> products) {
		this.products = products;
	}

	private Drawable leftIcon;

	private SpannableStringBuilder getTimingString(String endOfTime) {
		// An unparsable or null end time leaves eot at 0, which lies in the past, so no countdown
		// is shown.
		long eot = 0;
		try {
			eot = Long.parseLong(endOfTime);
		} catch (Exception e) {
		}
		// The end time is treated as seconds since the epoch and compared with the current time in
		// seconds.
		long sys_secnd = System.currentTimeMillis() / 1000;
		long dif_sec = eot - sys_secnd;
		if (dif_sec <= 0) {
			return null;
		} else {
			// For example, 93784 seconds left gives 1 day, 7384 seconds, then 2 hours, 184
			// seconds, then 3 minutes and 4 seconds, shown as "01天02:03:04".
			int dd = (int) (dif_sec / (24 * 3600));
			String day = "";
			if (dd < 10)
				day = "0" + dd;
			else
				day = "" + dd;
			int left_sec = (int) (dif_sec % (24 * 3600));
			int HH = left_sec / 3600;
			String hour = "";
			if (HH < 10)
				hour = "0" + HH;
			else
				hour = "" + HH;

			int lef_sec = left_sec % 3600;
			int mm = lef_sec / 60;
			String minit = "";
			if (mm < 10) {
				minit = "0" + mm;
			} else {
				minit = "" + mm;
			}
			int sec = lef_sec % 60;
			String seconds = "";
			if (sec < 10) {
				seconds = "0" + sec;
			} else {
				seconds = "" + sec;
			}
			String text = day + "天" + hour + ":" + minit + ":" + seconds;
			SpannableStringBuilder ssb = new SpannableStringBuilder(text);
			// The day digits are red, the single day character after them is gray, and the rest is
			// red; using day.length() keeps the colors right when the day count has three or more
			// digits.
			ssb.setSpan(new ForegroundColorSpan(ThemeColors.scarletRed), 0, day.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(ThemeColors.slateGray), day.length(), day.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(ThemeColors.scarletRed), day.length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			return ssb;
		}
	}
}
