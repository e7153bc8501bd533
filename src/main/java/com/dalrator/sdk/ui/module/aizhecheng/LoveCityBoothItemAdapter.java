/*
 * Binds each Merchants item to a recycled list row that shows its name, a rating line, its label,
 * the distance to its first address and a nested list of its cloud products. Row views are looked
 * up once when a row is inflated and cached in a ViewHolder stored as the view's tag, so recycled
 * rows skip the lookups. Each row owns its own MMMerchantsProductAdapter, which is refilled on
 * every bind, and every click listener is attached again on each bind so it captures the merchant
 * now shown in that row.
 */
package com.dalrator.sdk.ui.module.aizhecheng;

import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.beans.merchants.MerchantsTool;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsProductAdapter;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.List;

public class LoveCityBoothItemAdapter extends ListAdapter<Merchants> {

	/**
	 * Number of products shown before the expander row appears; with 5 products, 2 are listed and
	 * the row reads 其它3个团购.
	 */
	int showCount = 2;
	/**
	 * Base text size in sp; the name and expander row use it and the rating, address and distance
	 * texts use one less.
	 */
	int txtSize = 14;

	public LoveCityBoothItemAdapter(List<Merchants> list) {
		super(list);
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder temp = null;
		if (convertView == null) {
			temp = new ViewHolder();
			convertView = View.inflate(parent.getContext(),
					ResourceIndex.getResourceId("R.layout.love_city_booth_item"),
					null);
			temp.booth_name = (TextView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.lc_item_booth_name"));

			temp.rate_title = (TextView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.lc_item_booth_rate_title"));
			temp.rate_value = (TextView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.lc_item_booth_rate_value"));
			temp.rate_icon = (RatingBar) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.lc_item_booth_rate_icon"));
			temp.address = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.lc_item_booth_address"));
			temp.distance = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.lc_item_booth_distance"));
			temp.products = (AyListView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.lc_item_booth_products"));
			temp.boothInfo = (LinearLayout) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.lc_item_booth_info"));
			temp.other = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.lc_item_booth_other"));
			// Starts with no products; every bind below gives it a list before calling
			// notifyDataSetChanged.
			temp.productAdapter = new MMMerchantsProductAdapter(null);
			temp.products.setAdapter(temp.productAdapter);

			temp.booth_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
			temp.rate_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					txtSize - 1);
			temp.rate_value.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					txtSize - 1);
			temp.address.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize - 1);
			temp.distance.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize - 1);
			temp.other.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);

			temp.booth_name.setTextColor(ThemeColors.slateGray);
			temp.rate_title.setTextColor(ThemeColors.slateGray);
			temp.rate_value.setTextColor(ThemeColors.scarletRed);
			temp.address.setTextColor(ThemeColors.slateGray);
			temp.distance.setTextColor(ThemeColors.slateGray);
			temp.other.setTextColor(ThemeColors.slateGray);

			// Storing the holder as the tag is what lets recycled rows take the else branch
			// instead of repeating the lookups.
			convertView.setTag(temp);
		} else {
			temp = (ViewHolder) convertView.getTag();
		}
		final Merchants merchants = getItem(position);

		final ViewHolder holder = temp;
		holder.booth_name.setText(merchants.getName());
		holder.rate_title.setText("评分: ");
		// The number is read from the RatingBar widget itself, not from the merchant data.
		holder.rate_value.setText(holder.rate_icon.getRating() + " 分");
		holder.address.setText(merchants.getLable());
		MerchantsAddress maddress = merchants.getFirstAddress();
		// Visibility is set in both branches because a recycled row may still carry the state of
		// the merchant it showed before.
		if (maddress != null) {
			String distance = MerchantsTool.getDistanceToSaleAddress(maddress);
			holder.distance.setText(distance);
			holder.distance.setVisibility(View.VISIBLE);
		} else {
			holder.distance.setVisibility(View.GONE);
		}

		final List<MerchantsProduct> allCloudProducts = merchants
				.getAllCloudProducts();
		int productCount = allCloudProducts.size();
		// Both divider lines are hidden when there are no products and shown again otherwise, for
		// the same recycling reason.
		if (productCount == 0) {
			convertView.findViewById(
					ResourceIndex.getResourceId("R.id.lc_item_booth_line_1"))
					.setVisibility(View.GONE);
			convertView.findViewById(
					ResourceIndex.getResourceId("R.id.lc_item_booth_line_2"))
					.setVisibility(View.GONE);
		} else {
			convertView.findViewById(
					ResourceIndex.getResourceId("R.id.lc_item_booth_line_1"))
					.setVisibility(View.VISIBLE);
			convertView.findViewById(
					ResourceIndex.getResourceId("R.id.lc_item_booth_line_2"))
					.setVisibility(View.VISIBLE);
		}

		// At or below showCount the whole list is shown and the expander hidden; above it only the
		// front products are shown and the expander counts the rest.
		if (productCount <= showCount) {
			holder.productAdapter.setProducts(allCloudProducts);
			holder.other.setVisibility(View.GONE);
		} else {
			holder.productAdapter.setProducts(merchants
					.getFrontProducts(showCount));
			holder.other.setVisibility(View.VISIBLE);
			holder.other.setText("其它" + (productCount - showCount) + "个团购");
		}
		holder.productAdapter.notifyDataSetChanged();

		// The clicked position indexes getAllCloudProducts(), so the nested list must show
		// products in that list's order.
		holder.products.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MerchantsProduct product = merchants.getAllCloudProducts().get(position);
				MerchantsProduct.showProductDetails(parent.getContext(),
						product);
			}
		});

		holder.boothInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The booth details open only when AvoidDoubleClick.clickAble() returns true.
				if (AvoidDoubleClick.clickAble()) {
					merchants.showBoothDetailsBySpotlayout(parent.getContext());
				}
			}
		});

		final ViewHolder temp2 = holder;
		holder.other.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// Expanding swaps the nested list to every product in place; the next bind of
					// this row returns it to the truncated list.
					temp2.other.setVisibility(View.GONE);
					List<MerchantsProduct> allCloudProducts = merchants
							.getAllCloudProducts();
					temp2.productAdapter.setProducts(allCloudProducts);
					temp2.productAdapter.notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	/**
	 * Cached child views of one row plus that row's product adapter, created once per inflated
	 * view.
	 */
	class ViewHolder {
		TextView booth_name;
		TextView rate_title;
		TextView rate_value;
		RatingBar rate_icon;
		TextView address;
		TextView distance;
		AyListView products;
		LinearLayout boothInfo;
		TextView other;

		MMMerchantsProductAdapter productAdapter;
	}
}
