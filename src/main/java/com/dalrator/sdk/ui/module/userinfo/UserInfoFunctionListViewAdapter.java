/*
 * Lists user-info function entries as rows for an Android list. Each row shows a name, an optional
 * leading icon, a value text, a fixed right icon, one of two divider views and a count badge. The
 * constructor sizes the icons from the screen width once, and every inflated row reuses those
 * shared layout params. `setFunctions` must supply the list before the adapter is first asked for
 * its count. The adapter never refreshes itself, so callers must notify the list after calling a
 * setter.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.BadgeView;

import java.util.List;

public class UserInfoFunctionListViewAdapter extends BaseAdapter {
	private Context context;
	private List<UserInfoFuctionMain> userInfoFuctions;
	private boolean showDrawable = true;
	private boolean isSetting = false;
	private LinearLayout.LayoutParams nameIconP;
	private LinearLayout.LayoutParams rightIconP;
	int pad;

	public UserInfoFunctionListViewAdapter(Context context) {
		super();
		this.context = context;
		// Right icon side starts at a 25th of the screen width, e.g. 1080 / 25 = 43 px, before
		// `getRightSize` adjusts it.
		int size = (int) MousekeTools.getRightSize(SpotliveTabBarRootActivity.getScreenWidth() / 25, 0, 0);
		rightIconP = new LinearLayout.LayoutParams(size, size);
		rightIconP.gravity = Gravity.CENTER;
		initNameIcon();
	}

	/**
	 * Name icon side is a 16th of the screen width, with `pad` a third of that, e.g. 1080 gives
	 * face 67 and pad 22. For the three variants checked below it is an 18th with pad at half,
	 * e.g. face 60 and pad 30. `pad` also pads the name text in `getView`.
	 */
	private void initNameIcon() {
		int face = SpotliveTabBarRootActivity.getScreenWidth() / 16;
		pad = face / 3;
			
		if (CurrentApp.currentAppIsSanjinxing() || CurrentApp.currentAppIsSanjinxing_Driver() || CurrentApp.currentAppIsLoveTheCity_Booth()) {
			face = SpotliveTabBarRootActivity.getScreenWidth() / 18;
			pad = face / 2;
		} 
		
		nameIconP =  new LinearLayout.LayoutParams(face, face);
		nameIconP.gravity = Gravity.CENTER;
		// Left margin is half the others, e.g. 15 left and 30 on the other sides when pad is 30.
		nameIconP.setMargins(pad / 2, pad, pad, pad);
	}

	

	@Override
	public int getCount() {
		// Throws if `setFunctions` has not been called yet.
		return userInfoFuctions.size();
	}

	@Override
	public Object getItem(int position) {
		return userInfoFuctions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Sizes, padding, the right icon and the badge are set only when a row is inflated.
		// Dividers, texts, icon and badge are reset on every call, because a recycled row still
		// shows the previous position's state.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.userinfo_base_item"), null);
			holder.name = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.userinfo_base_item_name"));
			holder.nameIcon = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.userinfo_base_item_nameicon"));
			holder.rightIcon = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.userinfo_base_item_righticon"));
			holder.value = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.userinfo_base_item_value"));
			holder.line_8dp = convertView.findViewById(ResourceIndex.getResourceId("R.id.userinfo_base_item_line_8dp"));
			holder.line_1px = convertView.findViewById(ResourceIndex.getResourceId("R.id.userinfo_base_item_line_1px"));
			holder.rightIcon.setImageResource(MousekeTools.getRightIconRes());

			holder.nameIcon.setLayoutParams(nameIconP);
			holder.rightIcon.setLayoutParams(rightIconP);
			
			if (CurrentApp.cAisJixie()) {
				holder.rightIcon.setVisibility(View.GONE);
			}
			
			holder.name.setPadding(pad , pad , pad , pad);
			holder.badgeView = new BadgeView(context, holder.value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The first matching branch decides which divider shows, and settings mode overrides all
		// of them. Matching branches show the 8dp line and hide the 1px line; unmatched positions
		// fall through to the 1px line. Example: for `currentAppIsSanjinxing_Driver`, position 1
		// gets the 1px line and every other position the 8dp line.
		if (isSetting) {
			holder.line_8dp.setVisibility(View.GONE);
			holder.line_1px.setVisibility(View.VISIBLE);
		} else if ((SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY")
				|| CurrentApp.currentAppIsZhongtuan()) && position == 1) {
			holder.line_8dp.setVisibility(View.VISIBLE);
			holder.line_1px.setVisibility(View.GONE);
		} else if ((CurrentApp.currentAppIsMeimei() || CurrentApp.currentAppIsChihuo() || CurrentApp
				.currentAppIsChihuo_booth()) && position == 0) {
			holder.line_8dp.setVisibility(View.VISIBLE);
			holder.line_1px.setVisibility(View.GONE);
		} else if (CurrentApp.currentAppIsShigewanlixing() && position == 1 || CurrentApp.currentAppIsShangchengshenghuo() && position ==1) {
			holder.line_8dp.setVisibility(View.VISIBLE);
			holder.line_1px.setVisibility(View.GONE);
		} else if (CurrentApp.currentAppIsSanjinxing() || CurrentApp.currentAppIsLoveTheCity_Booth() || CurrentApp.currentAppIsLanzhuanggui()
			|| CurrentApp.currentAppIsLanzhuanggui_booth() || CurrentApp.currentAppIsLanzhuanggui_logistics()) {
			holder.line_8dp.setVisibility(View.VISIBLE);
			holder.line_1px.setVisibility(View.GONE);
		} else if (CurrentApp.currentAppIsSanjinxing_Driver()){
			if (position == 1) {
				holder.line_8dp.setVisibility(View.GONE);
				holder.line_1px.setVisibility(View.VISIBLE);
			} else {
				holder.line_8dp.setVisibility(View.VISIBLE);
				holder.line_1px.setVisibility(View.GONE);
			}
		}else if (CurrentApp.cAisZizhuan() && (position == 3 || position == 6)) {
			holder.line_8dp.setVisibility(View.VISIBLE);
			holder.line_1px.setVisibility(View.GONE);
		}
		else if (CurrentApp.cAisJixie() && (position == 0 || position == 3 || position == 5)) {
			holder.line_8dp.setVisibility(View.VISIBLE);
			holder.line_1px.setVisibility(View.GONE);
		} else if (CurrentApp.cAisEJina() && (position == 0 || position == 3)) {
			holder.line_8dp.setVisibility(View.VISIBLE);
			holder.line_1px.setVisibility(View.GONE);
		} else if ((CurrentApp.cAisLvkuang() || CurrentApp.cAisLvkuangcz()) && position ==2) {
			holder.line_8dp.setVisibility(View.VISIBLE);
			holder.line_1px.setVisibility(View.GONE);
		} else if (CurrentApp.cAisTongshengmuying() && (position == 0 || position ==3) ) {
			holder.line_8dp.setVisibility(View.VISIBLE);
			holder.line_1px.setVisibility(View.GONE);
		} else {
			holder.line_8dp.setVisibility(View.GONE);
			holder.line_1px.setVisibility(View.VISIBLE);
		}

		UserInfoFuctionMain fuction = userInfoFuctions.get(position);
		holder.name.setText(fuction.fuctionName);
		// The icon shows only when drawables are enabled and the entry has one; otherwise it is
		// GONE, so it takes no space.
		if (showDrawable && fuction.fuctionDrawable != null) {
			holder.nameIcon.setVisibility(View.VISIBLE);
			holder.nameIcon.setImageDrawable(fuction.fuctionDrawable);
		} else {
			holder.nameIcon.setVisibility(View.GONE);
		}

		String value = fuction.getValue();
		// A null or empty value shows the first phone number instead, if there is one, and hides
		// the value text otherwise.
		if (value == null || value.equals("")) {
			List<String> phoneNumbers = fuction.getPhoneNumbers();

			if (phoneNumbers != null && phoneNumbers.size() > 0) {
				String phoneNumber = phoneNumbers.get(0);
				holder.value.setText(phoneNumber);
				holder.value.setVisibility(View.VISIBLE);
			} else {
				holder.value.setVisibility(View.GONE);
			}
		} else {
			holder.value.setVisibility(View.VISIBLE);
			holder.value.setText(value);
		}

		// A badge with the count appears only when the entry asks for one and the count is
		// positive; a count of 0 hides it.
		if (fuction.showBadge && fuction.count > 0) {
			holder.badgeView.setText(String.valueOf(fuction.count));
			holder.badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			holder.badgeView.setBadgeBackgroundColor(ThemeColors.scarletRed);
			holder.badgeView.show();
		} else {
			holder.badgeView.hide();
		}

		return convertView;
	}

	/**
	 * Replaces the list reference; the adapter keeps the caller's list rather than a copy of it.
	 */
	public void setFunctions(List<UserInfoFuctionMain> functions) {
		this.userInfoFuctions = functions;
	}

	/**
	 * Hides or shows all leading icons on the next `getView`.
	 */
	public void showDrawable(boolean showDrawable) {
		this.showDrawable = showDrawable;
	}

	/**
	 * Caches a row's child views on the row's tag so recycled rows skip the `findViewById`
	 * lookups.
	 */
	class ViewHolder {
		SpotliveImageView nameIcon;
		TextView name;
		TextView value;
		SpotliveImageView rightIcon;
		View line_8dp;
		View line_1px;
		BadgeView badgeView;
	}

	/**
	 * When true, every row uses the thin 1px divider, whatever the position or app.
	 */
	public void setSetting(boolean isSetting) {
		this.isSetting = isSetting;

	}

}
