/*
 * Base list adapter that holds orders and, by default, sorts them newest first by orderDate each
 * time a list is set. getView returns null and getItemId always returns 0, so subclasses supply
 * the rows. getItem and set give them access to the stored items. The list passed in is stored by
 * reference and sorted in place.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;

import java.util.ArrayList;
import java.util.List;

public class BaseFetchOrderListViewAdapter extends BaseAdapter {
    public Context mContext;
    private List<OrderResponseItem> orders;

    public BaseFetchOrderListViewAdapter(Context context) {
        mContext = context;
        orders = new ArrayList<OrderResponseItem>();
    }

    public void setOrders(List<OrderResponseItem> orders) {
        this.orders = orders;
        insertSort(true);
    }

    /**
     * Lets callers skip sorting, for example to keep an item at a position they chose.
     */
    public void setOrders(List<OrderResponseItem> orderResponseItems, boolean needInsertSort) {
        this.orders = orderResponseItems;
        if (needInsertSort)
            insertSort(true);
    }

    // Insertion sort by orderDate: newest first when preFirst is true, oldest first otherwise
    private void insertSort(boolean preFirst) {
        int size = orders.size();
        if (size < 2)
            return;
        for (int i = 1; i < size; i++) {
            for (int j = i; j > 0; j--) {
                OrderResponseItem preItem = orders.get(j);
                OrderResponseItem nextItem = orders.get(j - 1);
                // Each orderDate must parse as an int, otherwise Integer.parseInt throws
                // NumberFormatException.
                int pre = Integer.parseInt(preItem.orderDate);
                int next = Integer.parseInt(nextItem.orderDate);
                boolean needChange = false;
                if (preFirst) {
                    if (pre > next)
                        needChange = true;
                } else {
                    if (pre < next)
                        needChange = true;
                }
                // The inner loop stops at the first pair already in order, because everything left
                // of i is sorted. Example: dates 3, 5, 4 with preFirst become 5, 3, 4 and then 5,
                // 4, 3.
                if (!needChange)
                    break;

                OrderResponseItem item = orders.get(j);
                orders.set(j, orders.get(j - 1));
                orders.set(j - 1, item);
            }
        }
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Replaces one entry without re-sorting and without notifying the list view.
     */
    public void set(int position, OrderResponseItem item) {
        orders.set(position, item);
    }
}
