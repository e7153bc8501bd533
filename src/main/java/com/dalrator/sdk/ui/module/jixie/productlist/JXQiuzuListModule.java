/*
 * Product list that only plugs a JXQiuzuAdapter over the inherited showList into the base module's
 * fetch and login flow; setAndStart just delegates and filterShowList is left empty.
 */
package com.dalrator.sdk.ui.module.jixie.productlist;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.jixie.adapter.JXQiuzuAdapter;

public class JXQiuzuListModule extends JXBaseProductListModule {

    public JXQiuzuListModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        super.setAndStart(ayTransaction);
    }
    
    @Override
    protected void setProductAdapter() {
        setListAdapter(new JXQiuzuAdapter(showList));
    }

    @Override
    protected void filterShowList() {

    }

}
