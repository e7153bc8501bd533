/*
 * Product-list module that forces login before it starts, leaves the list it is given unfiltered,
 * and shows that list through a JXMixProductAdapter.
 */
package com.dalrator.sdk.ui.module.jixie;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.jixie.adapter.JXMixProductAdapter;
import com.dalrator.sdk.ui.module.jixie.productlist.JXBaseProductListModule;

public class JXNearByProductModule extends JXBaseProductListModule {

	public JXNearByProductModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction module) {
		// The login flag is set before delegating, so it is already in place when the base class
		// starts the module.
		forceLogin(true);
		super.setAndStart(module);
	}

	@Override
	protected void filterShowList() {

	}

	@Override
	protected void setProductAdapter() {
		setListAdapter(new JXMixProductAdapter(showList));
	}

}
