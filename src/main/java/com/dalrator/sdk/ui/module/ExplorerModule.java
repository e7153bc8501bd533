/*
 * A synced item list screen: setAndStart lets the base class take the transaction, then attaches
 * an ExplorerAdapter; initSelectItems is overridden to do nothing.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.syncitem.BaseSyncItemListModule;
import com.dalrator.sdk.ui.view.adapter.ExplorerAdapter;

public class ExplorerModule extends BaseSyncItemListModule {
    public ExplorerModule(Context context) {
	super(context);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
	super.setAndStart(transaction);
	setListAdapter(new ExplorerAdapter(context));
    }

    @Override
    protected void initSelectItems() {
    }
}
