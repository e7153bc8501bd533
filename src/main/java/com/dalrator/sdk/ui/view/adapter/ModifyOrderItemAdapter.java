/*
 * Edits the quantities of an order's products in place. Each row shows a product's image, name,
 * price and package note with an editable quantity field. Every valid change is written straight
 * into the shared ResponseProduct and reported to the listener. setProducts stores the list and
 * copies each product's id, valueSetId and quantity, so resetOrder can later put the original
 * quantities back while getTotal sums the current ones. selectPosition carries focus across row
 * rebuilds.
 */
package com.dalrator.sdk.ui.view.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.suyun.order.ProductOrder;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;

import java.util.ArrayList;
import java.util.List;

public class ModifyOrderItemAdapter extends BaseAdapter {

	List<ResponseProduct> products;
	/**
	 * Position of the quantity field that last changed focus; -1 means none has yet.
	 */
	private int selectPosition = -1;
	ModifyOrderItemListener modifyOrderItemListener;

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the live ResponseProduct, so a change made through it reaches the order.
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated every time, so text watchers never pile up on a reused field
		convertView = View.inflate(parent.getContext(), ResourceIndex
				.getResourceId("R.layout.modify_order_item"), null);
		ViewHolder holder = new ViewHolder(convertView);

		final ResponseProduct responseProduct = products.get(position);
		MerchantsImage.showPimgthumb(responseProduct.product.getProductImg(), holder.img);

		holder.productName.setText(responseProduct.product.getName());
		String num = String.valueOf(responseProduct.productOrder.quantity);
		holder.productNum.setText(num);
		holder.productPrice.setText(ShoppingPeople.RMB
				+ responseProduct.productOrder.price);
		holder.productAttr.setText(responseProduct.productOrder.packageNote);

		// A rebuilt row would lose focus on refresh, so the row whose field last changed focus
		// asks for it again.
		if (selectPosition == position) {
			holder.productNum.requestFocus();
		}
		holder.productNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String edit = s.toString();
				// Empty text is ignored, so clearing the field before typing a new number leaves
				// the stored quantity as it was.
				if (edit.equals("")) {
					return;
				}

				float oldNum = responseProduct.productOrder.quantity;
				float newNum;
				try {
					// Text that is not a number, such as "1.2.3", leaves the quantity unchanged.
					newNum = Float.parseFloat(edit);
				} catch (Exception e) {
					return;
				}

				// Typing "2" over a stored 2.0 gives a difference of 0, so the listener is not
				// told.
				if (newNum - oldNum == 0) {
					return;
				}
				responseProduct.productOrder.quantity = newNum;

				if (modifyOrderItemListener != null) {
					modifyOrderItemListener.onItemChange();
				}
			}
		});

		holder.productNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs when focus is lost as well as when it is gained, so selectPosition holds
				// the last row whose field changed focus either way.
				selectPosition = position;
			}
		});

		return convertView;
	}

	class ViewHolder {
		SpotliveImageView img;
		TextView productName;
		TextView productPrice;
		TextView productAttr;
		EditText productNum;

		public ViewHolder(View convertView) {
			initView(convertView);
		}

		private void initView(View convertView) {
			img = (SpotliveImageView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.modify_order_item_img"));
			productName = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.modify_order_item_name"));
			productPrice = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.modify_order_item_price"));
			productAttr = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.modify_order_item_attr"));
			productNum = (EditText) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.modify_order_item_edit"));
			productNum.setFocusable(true);
			productNum.setFocusableInTouchMode(true);
		}
	}

	/**
	 * Snapshot of the quantities at setProducts time, matched by product id and valueSetId;
	 * resetOrder reads it.
	 */
	List<ResponseProduct> tempProducts = new ArrayList<ResponseProduct>();

	public void setProducts(List<ResponseProduct> products) {
		this.products = products;

		// Only id, valueSetId and quantity are copied into new objects, so later edits to products
		// do not touch the snapshot.
		for (ResponseProduct product : products) {
			ResponseProduct tempReponseProduct = new ResponseProduct();
			tempReponseProduct.product = new MerchantsProduct();
			tempReponseProduct.product.setId(product.product.getId());
			tempReponseProduct.productOrder = new ProductOrder();
			tempReponseProduct.productOrder.quantity = product.productOrder.quantity;
			tempReponseProduct.productOrder.valueSetId = product.productOrder.valueSetId;
			tempProducts.add(tempReponseProduct);
		}
	}

	public List<ResponseProduct> getProducts() {
		return products;
	}

	/**
	 * Sums price times quantity for every product; a price of 12.5 with quantity 2 adds 25.0 to
	 * the total.
	 */
	public double getTotal(boolean multi) {
		double totalPrice = 0;
		for (ResponseProduct product : products) {
			float num = product.productOrder.quantity;
			 totalPrice +=  DoubleOperationUtil.mul(product.productOrder.price, num);
		}

		// The double is turned into a string and read back through MousekeTools.atod before it is
		// returned.
		return MousekeTools.atod(String.valueOf(totalPrice));
	}

	public void setModifyOrderItemListener(
			ModifyOrderItemListener modifyOrderItemListener) {
		this.modifyOrderItemListener = modifyOrderItemListener;
	}

	public void resetOrder() {
		if (products == null) {
			return;
		}

		// For each product, every snapshot entry with the same id and valueSetId restores its
		// quantity; when there are duplicate entries the last match wins.
		for (ResponseProduct product : products) {

			for (ResponseProduct tempReponseProduct : tempProducts) {
				if (product.product.getId() == tempReponseProduct.product
						.getId()
						&& product.productOrder.valueSetId == tempReponseProduct.productOrder.valueSetId) {
					product.productOrder.quantity = tempReponseProduct.productOrder.quantity;
				}
			}
		}
	}

	/**
	 * 获取修改描述
	 */
	public String getModifyNote() {
		StringBuilder builder = new StringBuilder();

		String modifyString = builder.toString();
		int length = modifyString.length();
		if (length > 0) {
			modifyString = modifyString.substring(0, length - 2);
		}

		if (modifyString.equals("")) {
			return "订单修改信息和原始信息相同";
		}
		return modifyString;
	}

}
