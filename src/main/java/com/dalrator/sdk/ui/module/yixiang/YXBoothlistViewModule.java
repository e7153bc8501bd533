/*
 * Shows the booth list from BoothListViewModule using YXBoothAdapter, with the list dividers
 * removed.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshlist.BoothListViewModule;
import com.dalrator.sdk.ui.view.adapter.booth.YXBoothAdapter;

public class YXBoothlistViewModule extends BoothListViewModule {
    public YXBoothlistViewModule(Context c) {
        super(c);
    }

    @Override
    public void setAndStart(AyTransaction t) {
        super.setAndStart(t);
        // This runs after the superclass has started, so it overrides any divider height the base
        // set.
        setListViewDividerHeight(0);
    }

    @Override
    public void setBoothListAdapter() {
        boothListAdapter = new YXBoothAdapter(null);
    }
}
