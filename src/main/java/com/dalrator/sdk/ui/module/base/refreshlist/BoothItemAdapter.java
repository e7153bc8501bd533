/*
 * List adapter for merchant rows that shows an icon, name, label, address and distance. It uses
 * the view-holder pattern: a newly inflated row is styled once and its holder is stored as the
 * view's tag, while reused rows only get new data. Sizes come from the constructor's icon width
 * and padding, and the hide flags decide which parts are shown.
 */
package com.dalrator.sdk.ui.module.base.refreshlist;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsTool;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class BoothItemAdapter extends ListAdapter<Merchants> {
	int minHeight;
	LinearLayout.LayoutParams minIconP;
	LinearLayout.LayoutParams rightIconP;
	int iconWidth;
	int layoutPad;
	private boolean hideAddress = false;
	private boolean hideLable = false;
	private boolean hideRightIcon = false;

	public BoothItemAdapter(List<Merchants> origin) {
		super(origin);
	}

	public BoothItemAdapter(List<Merchants> origin, int iconWidth,
			int layoutPad) {
		super(origin);
		// The icon is 4:5 tall to wide; with an icon width of 180, the height is 144.
		minHeight = iconWidth * 4 / 5;
		minIconP = new LinearLayout.LayoutParams(iconWidth, minHeight);
		minIconP.gravity = Gravity.CENTER;
		// The right icon is square, sized from a twentieth of the screen width passed through
		// getRightSize.
		int rightIconWidth = (int) MousekeTools
				.getRightSize(SpotliveTabBarRootActivity.getScreenWidth() / 20,
						0, 0);
		rightIconP = new LinearLayout.LayoutParams(rightIconWidth,
				rightIconWidth);
		rightIconP.gravity = Gravity.CENTER;

		this.iconWidth = iconWidth;
		this.layoutPad = layoutPad;
		if ("".equals("")) {
			hideAddress = true;
		} else {
			hideAddress = false;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder = null;
		// Only a newly inflated row is styled here, so hideRightIcon must be set before rows are
		// created for the change to show.
		if (convertView == null) {
			holder = new MyViewHolder();
			convertView = View.inflate(parent.getContext(), ResourceIndex
					.getResourceId("R.layout.mm_merchant_item"), null);
			convertView.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);
			holder.siv = (SpotliveImageView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.mm_merchant_item_icon"));
			holder.name = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.mm_merchant_item_name"));
			holder.lable = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.mm_merchant_item_lable"));
			holder.address = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.mm_merchant_item_address"));
			holder.rightIcon = (ImageView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.mm_merchant_item_right"));
			holder.rightIcon.setLayoutParams(rightIconP);
			if (hideRightIcon) {
				holder.rightIcon.setVisibility(View.GONE);
			} else {
				holder.rightIcon.setVisibility(View.VISIBLE);
			}
			holder.distance = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.mm_merchant_item_dis"));

			// Two app variants fit the whole image inside the icon; all others crop it to fill the
			// icon.
			if (CurrentApp.currentAppIsSAPE()
					|| CurrentApp.currentAppIsSAPE_booth()) {
				holder.siv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			} else {
				holder.siv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			holder.siv.setLayoutParams(minIconP);

			holder.name.setLines(1);
			holder.name.setEllipsize(TextUtils.TruncateAt.END);
			holder.lable.setLines(1);
			holder.lable.setEllipsize(TextUtils.TruncateAt.END);
			holder.lable.setGravity(Gravity.CENTER_VERTICAL);

			holder.name.setTextColor(ThemeColors.mediumGray);
			holder.lable.setTextColor(ThemeColors.slateGray);
			holder.address.setTextColor(ThemeColors.slateGray);

			int themeColor = ThemeColors.resolveThemeColor();
			holder.distance.setTextColor(themeColor);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		
		Merchants v = getItem(position);
		
		MerchantsImage.showPimgthumb(v.getFirstImg(), holder.siv);
		holder.name.setText(v.getName());
		String lable = "";
		// The label text is the merchant label in one app and the description in all others.
		if(CurrentApp.currentAppIsMiaomu()){
			lable = v.getLable();
		}else{
			lable = v.getDescription();
		}
		// A label that is empty or the literal text "null" hides the view, as does the hideLable
		// flag.
		if (lable.equals("")||"null".equals(lable)) {
			holder.lable.setVisibility(View.GONE);
		} else {
			if(hideLable){
				holder.lable.setVisibility(View.GONE);
			}else{
				holder.lable.setVisibility(View.VISIBLE);
				holder.lable.setText(lable);
			}
		}
		if(hideAddress){
			convertView.findViewById(
					ResourceIndex
					.getResourceId("R.id.mm_merchant_item_address_layout")).setVisibility(View.GONE);
		}else{
			List<MerchantsAddress> addresses = v.getAddressesList();
			if (addresses != null && addresses.size() > 0) {
				// Only the first address is shown; province and city are joined with no separator,
				// and the distance is taken from that same address.
				MerchantsAddress ma = addresses.get(0);
				String province = ma.province;
				String city = ma.city;
				String loc = province + city;
				holder.address.setText(loc);
				holder.distance.setText(MerchantsTool.getDistanceToSaleAddress(ma));
				convertView.findViewById(
						ResourceIndex
						.getResourceId("R.id.mm_merchant_item_address_layout")).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(
						ResourceIndex
						.getResourceId("R.id.mm_merchant_item_address_layout")).setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public void hideAddress(boolean hide){
		hideAddress = hide;
		if ("".equals("")) {
			hideAddress = true;
		} else {
			hideAddress = false;
		}
	}
	
	/**
	 * Read when a row is bound, so it takes effect on the next refresh of the list.
	 */
	public void hideLable(boolean hideLable) {
		this.hideLable = hideLable;
	}

	public void hideRightIcon(boolean hide) {
		this.hideRightIcon = hide;
	}

	class MyViewHolder {
		TextView name, lable, address, distance;
		SpotliveImageView siv;
		ImageView rightIcon;
	}
}
