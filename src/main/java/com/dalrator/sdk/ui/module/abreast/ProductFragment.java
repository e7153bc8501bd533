/*
 * Base fragment that holds the cart button and the move-to-top flag; ProductsCateModule sets both
 * before attaching, and subclasses read them.
 */
package com.dalrator.sdk.ui.module.abreast;

import android.support.v4.app.Fragment;

import com.dalrator.sdk.pay.ShoppingCatButton;

public class ProductFragment  extends Fragment {
	private ShoppingCatButton shoppingCatButton ;
	protected boolean toTop = false;
	
	public ShoppingCatButton getShoppingCat()
	{
		return shoppingCatButton;
	}
	public void setShoppingCatView(ShoppingCatButton spCat)
	{
		shoppingCatButton = spCat;
	}

	public void setToTop (boolean toTop)
	{
		this.toTop = toTop;
	}
}
