/*
 * Binds Merchants rows showing a thumbnail of the first image, the name, a label line and, when
 * allowed, the first address with its distance. Child views are cached in a holder: colors and
 * right-icon visibility are set at inflation, and the rest is rebound on every call. Callers set
 * hideAddress, hideLable and hideRightIcon. hideAddressByOther runs in the constructor and again
 * in hideAddress(boolean), so the current app can override the caller's address setting.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsTool;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;

import java.util.List;

public class MMMerchantAdapter extends ListAdapter<Merchants> {

	public MMMerchantAdapter(List<Merchants> lists) {
		super(lists);
		hideAddressByOther();
	}

	private void hideAddressByOther() {
		// In the Lanzhuanggui app hideAddress is forced to true, whatever the caller passed.
		if (CurrentApp.currentAppIsLanzhuanggui()) {
			hideAddress = true;
		}
		
		if (!hideAddress && "".equals("")) {
			hideAddress = true;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		MyViewHolder vh;
		if (convertView == null) {
			vh = new MyViewHolder();

			view = View.inflate(parent.getContext(), ResourceIndex
					.getResourceId("R.layout.mm_merchant_item"), null);

			vh.siv = (SpotliveImageView) view.findViewById(ResourceIndex
					.getResourceId("R.id.mm_merchant_item_icon"));
			vh.name = (TextView) view.findViewById(ResourceIndex
					.getResourceId("R.id.mm_merchant_item_name"));
			vh.lable = (TextView) view.findViewById(ResourceIndex
					.getResourceId("R.id.mm_merchant_item_lable"));
			vh.address = (TextView) view.findViewById(ResourceIndex
					.getResourceId("R.id.mm_merchant_item_address"));
			vh.rightIcon = (ImageView) view.findViewById(ResourceIndex
					.getResourceId("R.id.mm_merchant_item_right"));
			// hideRightIcon is read only when a row is inflated, so it must be set before the
			// adapter is attached, as MMFavoriteBoothModule does.
			if (hideRightIcon) {
				vh.rightIcon.setVisibility(View.GONE);
			} else {
				vh.rightIcon.setVisibility(View.VISIBLE);
			}
			vh.distance = (TextView) view.findViewById(ResourceIndex
					.getResourceId("R.id.mm_merchant_item_dis"));

			vh.name.setTextColor(ThemeColors.primaryTextColor);
			vh.lable.setTextColor(ThemeColors.secondaryTextColor);
			vh.address.setTextColor(ThemeColors.secondaryTextColor);
			// The distance color comes from ThemeColors.resolveThemeColor(), while the other texts
			// use fixed theme colors.
			int color = ThemeColors.resolveThemeColor();
			vh.distance.setTextColor(color);

			view.setTag(vh);
		} else {
			view = convertView;
			vh = (MyViewHolder) view.getTag();
		}

		// getItem comes from ListAdapter and returns the Merchants at this position of the list
		// given to the constructor or setProducts.
		Merchants merchants = getItem(position);

		MerchantsImage image = merchants.getFirstImg();

		MerchantsImage.showPimgthumb(image, vh.siv);

		vh.name.setText(merchants.getName());

		String lable_description = "";
		// The Miaomu app shows the merchant's label, and other apps show its description.
		if (CurrentApp.currentAppIsMiaomu()) {
			lable_description = merchants.getLable();
		} else {
			lable_description = merchants.getDescription();
		}

		// The line is hidden when the text is empty, is the literal text "null", or hideLable is
		// set. hideLable is read on every row, so a change shows on the next redraw.
		if (lable_description.equals("") || "null".equals(lable_description)) {
			vh.lable.setVisibility(View.GONE);
		} else {
			if (hideLable) {
				vh.lable.setVisibility(View.GONE);
			} else {
				vh.lable.setVisibility(View.VISIBLE);
				vh.lable.setText(lable_description);
			}
		}

		// Visibility of the address layout is set on every row, so a recycled row never keeps a
		// stale address. It is shown only when addresses are allowed and at least one exists.
		if (!hideAddress) {
			List<MerchantsAddress> addresses = merchants.getAddressesList();
			if (addresses != null && addresses.size() > 0) {
				// Only the first address is used. Province and city are joined with no separator,
				// and MerchantsTool computes the distance from that same address.
				MerchantsAddress address = addresses.get(0);
				String addressText = address.province + address.city;
				vh.address.setText(addressText);
				String distanceText = MerchantsTool
						.getDistanceToSaleAddress(address);
				vh.distance.setText(distanceText);

				view.findViewById(
						ResourceIndex
								.getResourceId("R.id.mm_merchant_item_address_layout"))
						.setVisibility(View.VISIBLE);
			} else {
				view.findViewById(
						ResourceIndex
								.getResourceId("R.id.mm_merchant_item_address_layout"))
						.setVisibility(View.GONE);
			}
		} else {
			view.findViewById(
					ResourceIndex
							.getResourceId("R.id.mm_merchant_item_address_layout"))
					.setVisibility(View.GONE);
		}

		return view;
	}

	class MyViewHolder {
		SpotliveImageView siv;
		TextView name;
		TextView lable;
		TextView address;
		TextView distance;
		ImageView rightIcon;
	}

	public void hideAddress(boolean hideAddress) {
		this.hideAddress = hideAddress;
		hideAddressByOther();
	}

	public void hideLable(boolean hideLable) {
		this.hideLable = hideLable;
	}

	public void hideRightIcon(boolean hideRightIcon) {
		this.hideRightIcon = hideRightIcon;
	}

	private boolean hideAddress = false;
	private boolean hideLable = false;
	private boolean hideRightIcon = false;
}
