/*
 * Base for product detail screens: it holds the product being shown and lets a subclass skip the
 * parent's start logic.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class BaseProductDetailsModule extends SpotliveModule {

	public BaseProductDetailsModule(Context context) {
		super(context);
	}

	protected String tempProductId;
	protected MerchantsProduct tempProduct;
	/**
	 * True by default. When false, setAndStart skips super.setAndStart and only stores the
	 * transaction.
	 */
	private boolean syncShareBoxData = true;
	
	protected void syncShareBoxData(boolean is) {
		this.syncShareBoxData = is;
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		if (syncShareBoxData)
			super.setAndStart(transaction);
		else
			this.transaction = transaction;
    	
	}
	
	/**
	 * Static, so every instance of every subclass shares these two values.
	 */
	public static MerchantsProduct currentProduct;
	public static String currentProductId;
	
	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

}
