/*
 * Product list that only plugs a JXQiushouAdapter over the inherited showList into the base
 * module's fetch and login flow; setAndStart just delegates and filterShowList is left empty.
 */
package com.dalrator.sdk.ui.module.jixie.productlist;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.jixie.adapter.JXQiushouAdapter;

public class JXQiushouListModule extends JXBaseProductListModule {

    public JXQiushouListModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        super.setAndStart(ayTransaction);
    }

    @Override
    protected void setProductAdapter() {
        setListAdapter(new JXQiushouAdapter(showList));
    }

    @Override
    protected void filterShowList() {

    }

}
