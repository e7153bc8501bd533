/*
 * Shows the order list through ChihuoOrderAdapter. On each resume, it drops orders flagged
 * isBeDeleted from both the shown list and the full list. setAndStart sets the order role before
 * the base setup and then installs the adapter with no dividers.
 */
package com.dalrator.sdk.ui.module.zhongguochihuo.order;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;

public class M_ChihuoOrderList extends BaseFetchOrderListViewModule {
    public M_ChihuoOrderList(final Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction aTransaction) {
        syncDate(false);
        // This is true only for the Chihuo, Ruide and Zizhuan apps.
        setOrderIsWho(CurrentApp.currentAppIsChihuo() || CurrentApp.cAisRuide()|| CurrentApp.cAisZizhuan());
        super.setAndStart(aTransaction);
        setFetchOrderListAdapter(new ChihuoOrderAdapter(context));
        setListViewDividerHeight(0);
    }

    @Override
    protected void initHeadView() {
    }


    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        int end = showResponseItems.size() - 1;
        boolean shouldChange = false;
        // Walking from the end keeps the indexes of items not yet visited valid. With flags at
        // indexes 0 and 2 of three items, index 2 is removed first, then index 0. The adapter is
        // notified only when something was removed.
        for (int i = end; i >= 0; i--) {
            OrderResponseItem item = showResponseItems.get(i);
            if (item.isBeDeleted) {
                showResponseItems.remove(i);
                allResponseItems.remove(item);
                shouldChange = true;
            }
        }
        if (shouldChange) {
            notifyAdapter();
        }
    }
}
