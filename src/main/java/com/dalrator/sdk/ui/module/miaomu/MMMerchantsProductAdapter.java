/*
 * Renders merchant products as list rows with an image, name, short description, current price and
 * an optional struck-through second price, plus a right icon when enabled. Rows are recycled
 * through a view holder, and the right-icon, description and single-line choices are applied only
 * when a row is first inflated, so showRightIcon and hideDesc take effect only on rows created
 * after they are called.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.adapters.BaseProductAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class MMMerchantsProductAdapter extends BaseProductAdapter {
	private LinearLayout.LayoutParams minIconP;
	private LinearLayout.LayoutParams rightIconP;
	boolean showRightIcon = false;
	private LinearLayout.LayoutParams currentIconP;
	boolean hideDesc = false;

	public MMMerchantsProductAdapter(
			List<com.dalrator.sdk.beans.merchants.MerchantsProduct> products) {
		super(products);
		int width = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		// Thumbnail a quarter of the screen width wide and four fifths of that high; a 1080 px
		// screen gives 270 by 216.
		minIconP = new LinearLayout.LayoutParams(width, width * 4 / 5);
		minIconP.gravity = Gravity.CENTER;

		// The right icon starts from a twentieth of the screen width (54 px on a 1080 px screen)
		// before MousekeTools.getRightSize adjusts it.
		int icon_w = (int) MousekeTools.getRightSize(SpotliveTabBarRootActivity
				.getScreenWidth() / 20, 0, 0);
		rightIconP = new LinearLayout.LayoutParams(icon_w, icon_w);
		rightIconP.gravity = Gravity.CENTER;
	}

	@Override
	public void notifyDatas(View listFooterView) {

		// With no data the list is refreshed and the footer is left as it is. The footer is hidden
		// while the list refreshes, then shown again.
		if (data.size() == 0) {
			notifyDataSetChanged();
			return;
		}
		if (listFooterView != null) {
			listFooterView.setVisibility(View.GONE);
		}
		notifyDataSetChanged();
		if (listFooterView != null) {
			listFooterView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setShoppingCatListener(
			LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener) {

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder = null;
		// All one-time layout setup happens only on first inflation; a recycled view keeps the
		// setup it was created with.
		if (convertView == null) {
			holder = new MyViewHolder();
			convertView = View.inflate(
					parent.getContext(),
					ResourceIndex
							.getResourceId("R.layout.choose_tirekind_goods_item"),
					null);
			holder.siv = (SpotliveImageView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.goods_item_icon"));
			holder.name = (TextView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.goods_item_name"));
			holder.desc = (TextView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.goods_item_desc"));
			holder.currentPrice = (TextView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.goods_item_price"));
			holder.yuanjia = (TextView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.goods_item_price_yuanjia"));
			// setFlags replaces the paint's flags, so anti-aliasing is set again together with the
			// strike-through.
			holder.yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			if (showRightIcon) {
				convertView
						.findViewById(
								ResourceIndex
										.getResourceId("R.id.goods_item_right_icon"))
						.setLayoutParams(rightIconP);
				convertView
						.findViewById(
								ResourceIndex
										.getResourceId("R.id.goods_item_right_icon"))
						.setVisibility(View.VISIBLE);
			} else {
				convertView
						.findViewById(
								ResourceIndex
										.getResourceId("R.id.goods_item_right_icon"))
						.setVisibility(View.GONE);
			}
			holder.siv.setLayoutParams(minIconP);
			holder.siv.setScaleType(ImageView.ScaleType.CENTER_CROP);

			if (hideDesc) {
				holder.desc.setVisibility(View.GONE);
			} else {
				holder.desc.setVisibility(View.VISIBLE);
				holder.desc.setSingleLine();
			}
			if (CurrentApp.currentAppIsMiaomu()) {
				holder.name.setSingleLine();
			}

			holder.currentPrice.setTextColor(ThemeColors.scarletRed);
			holder.yuanjia.setTextColor(Color.GRAY);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}

		final MerchantsProduct note = data.get(position);

		String desc = note.getShortDescription();
		holder.desc.setText(desc);

		String name = note.getName();
		holder.name.setVisibility(View.VISIBLE);
		holder.name.setText(name);

		double originPrice = note.getSellPrice();
		// Sell price is shown by default; the SAPE and SAPE booth apps show getPrice instead.
		double currentPrice = originPrice;
		if (CurrentApp.currentAppIsSAPE_booth()
				|| CurrentApp.currentAppIsSAPE()) {
			currentPrice = note.getPrice();
		}
		double showPrice = note.getShowPrice();

		holder.currentPrice.setText(ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(currentPrice));
		// The second price is shown only when positive and the app is not Miaomu; its text is
		// still set while it is hidden.
		if (showPrice > 0) {
			if (CurrentApp.currentAppIsMiaomu()) {
				holder.yuanjia.setVisibility(View.GONE);
			} else {
				holder.yuanjia.setVisibility(View.VISIBLE);
			}
			holder.yuanjia.setText(ShoppingPeople.RMB
					+ MousekeTools.getShowDouble(showPrice));
		} else {
			holder.yuanjia.setVisibility(View.GONE);
		}

		MerchantsImage firstImg = note.getFirstImg();
		MerchantsImage.showPimgthumb(firstImg, holder.siv);

		// Attached only when enabled; a recycled row keeps a listener set earlier even if the flag
		// is later turned off.
		if (convertViewCanClick) {
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					note.showProductDetailsBySpotlayout(parent.getContext());
				}
			});
		}

		return convertView;

	}

	@Override
	public void showProductDetailsAndShowEditNum() {

	}

	@Override
	public void showProductDetailsAndHideEditNum() {

	}

	@Override
	public void canEditProductDetails() {

	}

	public void showRightIcon() {
		showRightIcon = true;
	}

	public void hideDesc(boolean hideDesc) {
		this.hideDesc = hideDesc;
	}

	class MyViewHolder {
		SpotliveImageView siv;
		TextView name;
		TextView desc;
		TextView currentPrice, yuanjia;
	}

	/**
	 * Off by default; MMMerchantsDetailsModule leaves it off and handles taps through the list's
	 * item click listener.
	 */
	boolean convertViewCanClick = false;

	public void setConvertViewCanClick(boolean canClick) {
		this.convertViewCanClick = canClick;
	}
}
