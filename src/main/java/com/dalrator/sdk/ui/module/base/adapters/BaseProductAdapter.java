package com.dalrator.sdk.ui.module.base.adapters;

import android.view.View;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;

import java.util.List;

/**
 * Base of the product list adapters over the caller's list of products (see ListAdapter).
 * Subclasses say how the rows behave: editing the product, showing its details with or without the
 * quantity box, and how the list is refreshed around a loading or empty view.
 */
public abstract class BaseProductAdapter extends ListAdapter<MerchantsProduct> {

	/**
	 * The list is kept as given by ListAdapter, not copied.
	 */
	public BaseProductAdapter(List<MerchantsProduct> data) {
		super(data);
	}

	/**
	 * Refreshes the list; the view (loading image, footer, empty view) is handled as the subclass
	 * needs.
	 */
	public abstract void notifyDatas(View view);

	/** a tap on a row edits the product */
	public abstract void canEditProductDetails();

	/** a tap on a row shows the product details, rows show the quantity box */
	public abstract void showProductDetailsAndShowEditNum();

	/** a tap on a row shows the product details, rows hide the quantity box */
	public abstract void showProductDetailsAndHideEditNum();

	/**
	 * Subclasses receive the LazyBossProductFragment listener here; what they report to it is up
	 * to each subclass.
	 */
	public abstract void setShoppingCatListener(
			LazyBossProductFragment.LazyBossShoppingCatListener catListener);

}
