/*
 * Binds each order record into a list row of image, name, price, date and state, and on tap hands
 * the order to the details screen. getView reuses a ViewHolder kept in the row tag and fills it
 * from the first product and from the comma-separated tuningComment record. The layout of that
 * record is set by the index constants of M_QuanminBaodanDetails. Price and state text come from
 * paymentStatus and totalDue. On tap the item is written into the static
 * BaseOrderDetails.orderClass before the details frame opens, and the details screen reads that
 * field.
 */
package com.dalrator.sdk.ui.module.quanminmianfei.order;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.neworder.BaseOrderDetails;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;

import java.util.List;

public class BaodanListAdapter extends ListAdapter<OrderResponseItem> {

	public BaodanListAdapter(List<OrderResponseItem> list) {
		super(list);
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// Rows are recycled, so every field that is set conditionally below is also reset
		// when the condition fails.
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Layout and view ids are looked up by name through ResourceIndex at run time; the
			// holder is stored as the row tag so a recycled row skips these lookups.
			convertView = View.inflate(parent.getContext(), ResourceIndex.getResId("R.layout.qm_baodan_item"), null);
			holder.img = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResId("R.id.qm_baodan_item_img"));
			holder.name = (TextView) convertView.findViewById(ResourceIndex.getResId("R.id.qm_baodan_item_name"));
			holder.price = (TextView) convertView.findViewById(ResourceIndex.getResId("R.id.qm_baodan_item_price"));
			holder.date = (TextView) convertView.findViewById(ResourceIndex.getResId("R.id.qm_baodan_item_date"));
			holder.state = (TextView) convertView.findViewById(ResourceIndex.getResId("R.id.qm_baodan_item_state"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final OrderResponseItem item = getItem(position);

		// Only the first product is shown; a null or empty list clears image and name.
		List<ResponseProduct> products = item.products;
		if (products != null && products.size() > 0) {
			ResponseProduct prod = products.get(0);
			MerchantsImage.showPimgthumb(prod.product.getProductImg(), holder.img);
			holder.name.setText(prod.product.getName());
		} else {
			holder.img.setImageDrawable(null);
			holder.name.setText("");
		}

		String comment = item.tuningComment;
		if (comment != null && !"".equals(comment)) {
			// Full-width commas are first turned into ASCII ones so either separator splits the
			// record, e.g. "a，b，s，e，m，c，t" gives seven fields and the row shows "s~e".
			// String.split drops trailing empty fields, so a record whose last field is empty
			// counts fewer than seven.
			comment = comment.replaceAll(M_QuanminBaodanDetails.douhao_C, M_QuanminBaodanDetails.douhao_E);
			String[] split = comment.split(M_QuanminBaodanDetails.douhao_E);
			// Only a record of exactly arrayLength fields is shown as "start~end"; any other count
			// shows the order date.
			if (split.length == M_QuanminBaodanDetails.arrayLength) {
				holder.date.setText(split[M_QuanminBaodanDetails.p_start] + "~" + split[M_QuanminBaodanDetails.p_end]);
			} else {
				holder.date.setText(MousekeTools.getDateFromTime(item.orderDate));
			}
		} else {
			String format = MousekeTools.getDateFromTime(item.orderDate);
			holder.date.setText(format);
		}

		holder.price.setText(getPriceShowStr(item));
		holder.state.setText(getStateName(item));

		// A new listener is set on each bind so a recycled row opens the item it now shows, not
		// the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rows still waiting for a quote (status 200 with nothing due) do not open
				// details.
				if (baojia_ing(item)) {
					return;
				}
				BaseOrderDetails.orderClass = item;
				MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Quanmin_baodanDetails, parent.getContext());
			}

		});

		return convertView;
	}

	/**
	 * True when paymentStatus is 200 and totalDue is zero or negative; the details screen applies
	 * the same test to its order.
	 */
	private boolean baojia_ing(final OrderResponseItem item) {
		int paymentStatus = item.paymentStatus;
		double totalDue = item.totalDue;
		return (paymentStatus - 200) == 0 && !(totalDue > 0);
	}

	/**
	 * Status 200 with nothing due gives the pending label; 200 with an amount, or 220, gives the
	 * formatted amount plus a unit; any other status gives an empty string. traderCode must be
	 * non-null, and "0" switches to the second unit string, e.g. 12.5 due shows
	 * getShowDouble(12.5) followed by that unit.
	 */
	private String getPriceShowStr(OrderResponseItem item) {
		String danwei = "元";
		if (item.traderCode.equals("0")) {
			danwei = "积分";
		}
		int paymentStatus = item.paymentStatus;
		double totalDue = item.totalDue;

		String info = "";
		if ((paymentStatus - 200) == 0 && !(totalDue > 0))
			info = "报价中";
		else if ((paymentStatus - 200) == 0 && totalDue > 0)
			info = MousekeTools.getShowDouble(item.totalDue) + danwei;
		else if ((paymentStatus - 220) == 0)
			info = MousekeTools.getShowDouble(item.totalDue) + danwei;

		return info;
	}

	/**
	 * Only statuses 200 and 220 have labels; every other status maps to an empty string, which
	 * also clears the text left on a recycled row.
	 */
	private String getStateName(OrderResponseItem item) {
		int paymentStatus = item.paymentStatus;
		String stateName = "";
		if ((paymentStatus - 200) == 0) { // 未付款
			stateName = "未付款";
		} else if ((paymentStatus - 220) == 0) { // 已付款
			stateName = "保障中";
		}
		return stateName;
	}

	class ViewHolder {
		SpotliveImageView img;
		TextView name;
		TextView price;
		TextView date;
		TextView state;
	}
}
