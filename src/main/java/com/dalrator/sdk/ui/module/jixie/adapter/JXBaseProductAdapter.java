/*
 * Shared base for the jixie product adapters. It holds an edit-mode flag, an optional delete
 * callback and a button padding unit for subclasses to read in getView. It gives empty bodies for
 * the BaseProductAdapter hooks, so a subclass overrides only the ones it uses.
 */
package com.dalrator.sdk.ui.module.jixie.adapter;

import android.view.View;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.adapters.BaseProductAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;

import java.util.List;

public abstract class JXBaseProductAdapter extends BaseProductAdapter {

	/**
	 * Read by subclasses when they bind a row, to show the edit buttons, and again on each tap, to
	 * block opening the details screen.
	 */
	protected boolean showEditView = false;
	DeleteProductListener deleteProductListener;
	/**
	 * Padding unit for row buttons: horizontal padding is three times this, so with 10 the padding
	 * is 30 left and right and 10 top and bottom.
	 */
	protected int aybtnPad = 10;

	public JXBaseProductAdapter(List<MerchantsProduct> data) {
		super(data);
	}

	@Override
	public void notifyDatas(final View loadingImage) {

	}

	@Override
	public void canEditProductDetails() {

	}

	@Override
	public void showProductDetailsAndHideEditNum() {

	}

	@Override
	public void showProductDetailsAndShowEditNum() {

	}

	/**
	 * Receives the product of the row whose delete button was tapped; removing it from the list is
	 * left to the implementer.
	 */
	public interface DeleteProductListener {
		void delete(MerchantsProduct product);
	}

	public void setDeleteProductListener(
			DeleteProductListener deleteProductListener) {
		this.deleteProductListener = deleteProductListener;
	}

	@Override
	public void setShoppingCatListener(
			LazyBossProductFragment.LazyBossShoppingCatListener catListener) {

	}

	/**
	 * Rows already on screen change their visibility only once they are rebound, for example after
	 * notifyDataSetChanged, but their click handlers see the new value at once.
	 */
	public void setShowEditView(boolean showEditView) {
		this.showEditView = showEditView;
	}

}
