/*
 * Shows a route of addresses as list rows: the first entry is the start, the last is the end, and
 * any entries between them are pass-by stops. setList copies the caller's entries into
 * addressInfos, gives each a hint by its position, and may leave out the middle stops. The flag
 * setters then change what getView shows on each row. getView reuses row views through ViewHolder,
 * builds the address text, shows or hides the name and phone, and picks an icon by position and by
 * the current app. setShowAddressBy must be called before setList, and the Wuliushijie branches of
 * hidePhone and showPhone change entries that setList has already stored.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

/*
 * 地址列表adapter，包含发货地址和收货地址
 */
public class AddressAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		// addressInfos stays null until setList runs, so setList must be called before the list
		// asks for its size.
		return addressInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	List<SuyunSingleAddressInfo> addressInfos;
	Context context;
	/**
	 * Read once, when the adapter is created, from SuyunOrderStep1Module.
	 */
	int iconSize = SuyunOrderStep1Module.drawableSize;
	int margin = 0;
	/**
	 * showAddressBy starts as true, so middle stops are kept unless setShowAddressBy(false) is
	 * called before setList.
	 */
	boolean showAddressBy = true, hideName = false, hidePhone = false, addressSingleLine = false, showPCD = false;

	public AddressAdapter(Context context) {
		this.context = context;

		iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);

		// The margin is a fifth of the icon size; for example, an icon of 50 px gets a 10 px
		// margin. In Sanjinxing the left margin is left out.
		margin = iconSize / 5;
		if (CurrentApp.currentAppIsSanjinxing()) {
			iconParams.setMargins(0, margin, margin, margin);
		} else {
			iconParams.setMargins(margin, margin, margin, margin);
		}
		initPhoneDrawable(context);
	}

	private void initPhoneDrawable(Context context) {
		// The phone icon is a square whose side is one twentieth of the screen width; a 1080 px
		// screen gives 54 px. setCompoundDrawables uses the drawable's own bounds, so setBounds
		// must be called first.
		int size = SpotliveTabBarRootActivity.getScreenWidth() / 20;
		phoneDraw = context.getResources().getDrawable(ResourceIndex.getResourceId("R.drawable.wlsj_phone_left_drawable"));
		phoneDraw.setBounds(0, 0, size, size);
	}

	Drawable phoneDraw;
	boolean showPhoneLeftDrawable = false;

	public void showPhoneLeftDrawable() {
		showPhoneLeftDrawable = true;
	}

	RelativeLayout.LayoutParams iconParams;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.suyun_order_address_list_item"), null);
			viewHolder.address = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.suyun_order_address_list_from"));
			viewHolder.name = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.suyun_order_address_list_name"));
			viewHolder.phone = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.suyun_order_address_list_phone"));
			viewHolder.icon = (ImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.suyun_order_address_list_icon"));

			// Every row is given the same iconParams instance, so all rows share one icon size and
			// margin.
			viewHolder.icon.setLayoutParams(iconParams);

			viewHolder.address.setEllipsize(TextUtils.TruncateAt.END);
			viewHolder.name.setTextColor(ThemeColors.slateGray);
			viewHolder.phone.setTextColor(ThemeColors.slateGray);
			viewHolder.address.setTextColor(ThemeColors.mediumGray);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SuyunSingleAddressInfo singleAddressInfo = addressInfos.get(position);

		viewHolder.address.setHint(singleAddressInfo.hint);

		String s = "";
		// When street is null or empty, the address text stays empty and the hint from setList is
		// shown.
		if (singleAddressInfo.street != null && !"".equals(singleAddressInfo.street)) {

			// With showPCD on, the text comes from getProvinceCityDistrict, and street is used
			// when that is empty.
			if (showPCD) {
				s = singleAddressInfo.getProvinceCityDistrict();

				if (s.equals("")) {
					s = singleAddressInfo.street;
				}
			} else {
				s = singleAddressInfo.street;
			}

			// street2 is added after a " - " unless it is null, the text "null", or empty; for
			// example, street "A" and street2 "B" give "A - B".
			if (singleAddressInfo.street2 != null && !"null".equals(singleAddressInfo.street2)) {
				if (!"".equals(singleAddressInfo.street2)) {
					s = s + " - " + singleAddressInfo.street2;
				}
			}

		}

		viewHolder.address.setText(s);

		String tmp_name = singleAddressInfo.lastname;
		// A lastname that contains the text "null" anywhere is treated as empty.
		if (tmp_name != null && tmp_name.contains("null")) {
			tmp_name = "";
		}
		String tmp_phone = singleAddressInfo.phone;

		// With hideName on, the name is shown only when the entry's showName is set and the name
		// is not empty. Otherwise any non-empty name is shown.
		if (hideName) {
			if (singleAddressInfo.showName) {
				if (tmp_name != null && !tmp_name.equals("")) {
					viewHolder.name.setText(tmp_name);
					viewHolder.name.setVisibility(View.VISIBLE);
				} else {
					viewHolder.name.setVisibility(View.GONE);
				}
			} else {
				viewHolder.name.setVisibility(View.GONE);
			}
		} else {
			if (tmp_name != null && !tmp_name.equals("")) {
				viewHolder.name.setText(tmp_name);
				viewHolder.name.setVisibility(View.VISIBLE);
			} else {
				viewHolder.name.setVisibility(View.GONE);
			}
		}

		// The phone follows the same rule as the name, using showPhone, and it can also carry the
		// left drawable.
		if (hidePhone) {
			if (singleAddressInfo.showPhone) {
				if (tmp_phone != null && !tmp_phone.equals("")) {
					viewHolder.phone.setText(tmp_phone);
					viewHolder.phone.setVisibility(View.VISIBLE);

					if (showPhoneLeftDrawable) {
						viewHolder.phone.setCompoundDrawables(phoneDraw, null, null, null);
					}

				} else {
					viewHolder.phone.setVisibility(View.GONE);
				}
			} else {
				viewHolder.phone.setVisibility(View.GONE);
			}

		} else {
			if (tmp_phone != null && !tmp_phone.equals("")) {
				viewHolder.phone.setText(tmp_phone);
				viewHolder.phone.setVisibility(View.VISIBLE);

				if (showPhoneLeftDrawable) {
					viewHolder.phone.setCompoundDrawables(phoneDraw, null, null, null);
				}

			} else {
				viewHolder.phone.setVisibility(View.GONE);
			}
		}

		if (addressSingleLine) {
			viewHolder.address.setSingleLine();
		}

		// The icon depends on position: index 0 gets the start icon, the last index gets the end
		// icon, and the rest get the pass-by icon. A list with one item matches index 0 first, so
		// it gets the start icon.
		int end = addressInfos.size();
		if (position == 0) {
			if (CurrentApp.currentAppIsWuliushijie()) {
				viewHolder.icon.setImageResource(ResourceIndex.getResourceId("R.drawable.wuliushijie_icon_start"));
			} else if (CurrentApp.currentAppIsSanjinxing() || CurrentApp.currentAppIsSanjinxing_Driver()) {
				viewHolder.icon.setImageResource(ResourceIndex.getResourceId("R.drawable.suyun_edit_address"));
			} else {
				viewHolder.icon.setImageResource(ResourceIndex.getResourceId("R.drawable.suyun_icon_start"));
			}
		} else if (position == end - 1) {
			if (CurrentApp.currentAppIsWuliushijie()) {
				viewHolder.icon.setImageResource(ResourceIndex.getResourceId("R.drawable.wuliushijie_icon_end"));
			} else if (CurrentApp.currentAppIsSanjinxing() || CurrentApp.currentAppIsSanjinxing_Driver()) {
				viewHolder.icon.setImageResource(ResourceIndex.getResourceId("R.drawable.suyun_edit_address"));
			} else {
				viewHolder.icon.setImageResource(ResourceIndex.getResourceId("R.drawable.suyun_icon_end"));
			}
		} else {
			viewHolder.icon.setImageResource(ResourceIndex.getResourceId("R.drawable.suyun_icon_passby"));
		}
 
		return convertView;
	}

	public void hideName() {
		this.hideName = true;
	}

	public void hidePhone() {
		this.hidePhone = true;
		// In Wuliushijie this hides the phone of the second stored entry, but only if setList has
		// already stored at least two.
		if (CurrentApp.currentAppIsWuliushijie()) {
			if (addressInfos != null && addressInfos.size() >= 2) {
				addressInfos.get(1).showPhone = false;
			}
		}
	}

	public void setAddressSingleLine() {
		this.addressSingleLine = true;
	}

	/**
	 * al must not be null. The stored entries are the caller's own objects, so the hints and show
	 * flags set here are written onto them.
	 */
	public void setList(List<SuyunSingleAddressInfo> al) {
		if (addressInfos == null)
			addressInfos = new ArrayList<SuyunSingleAddressInfo>();
		else
			addressInfos.clear();

		int size = al.size();
		for (int i = 0; i < size; i++) {
			SuyunSingleAddressInfo addressInfo = al.get(i);
			// Index 0 is checked first, so a list with one item gets the start hint and not the
			// end hint.
			if (i == 0) {
				addressInfo.hint = SuyunSingleAddressInfo.startHint;
				addressInfos.add(addressInfo);
				continue;
			}
			if (i == size - 1) {
				addressInfo.hint = SuyunSingleAddressInfo.endHint;
				addressInfos.add(addressInfo);
				continue;
			}
			addressInfo.hint = SuyunSingleAddressInfo.passByHint;
			// Middle entries are added only when showAddressBy is true; with it off, a route of
			// four entries keeps only its first and last.
			if (showAddressBy) {
				addressInfos.add(addressInfo);
			}
		}

		// In Wuliushijie the first entry always shows its name and phone, even when hideName or
		// hidePhone is on.
		if (CurrentApp.currentAppIsWuliushijie()) {
			if (addressInfos.size() >= 1) {
				SuyunSingleAddressInfo suyunSingleAddressInfo = addressInfos.get(0);

				suyunSingleAddressInfo.showName = true;
				suyunSingleAddressInfo.showPhone = true;

			}

		}
	}

	public void setShowAddressBy(boolean showAddressBy) {
		this.showAddressBy = showAddressBy;
	}

	public void showName() {
		this.hideName = false;
	}

	public void showPCD(boolean showPCD) {
		this.showPCD = showPCD;
	}

	public void showPhone() {
		this.hidePhone = false;
		// In Wuliushijie this turns showPhone back on for every stored entry, which undoes the
		// change hidePhone made to the second entry.
		if (CurrentApp.currentAppIsWuliushijie()) {
			if (addressInfos != null) {
				for (SuyunSingleAddressInfo suyunSingleAddressInfo : addressInfos) {
					suyunSingleAddressInfo.showPhone = true;
				}
			}
		}
	}

	class ViewHolder {
		TextView address;
		TextView name;
		TextView phone;
		ImageView icon;
	}
}
