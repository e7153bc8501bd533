/*
 * Shows a list of order notices, one row per notice, each with its message, its date string and a
 * fixed icon. The list starts empty, and setNoticeList replaces it.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.module.suyun.order.OrderNotice;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class LazyBossOrderProcessAdapter extends BaseAdapter {

    Context context;

    List<OrderNotice> noticeList;

    /**
     * Padding on every side of the row icon: the screen width divided by 20, so 54 px on a 1080 px
     * wide screen.
     */
    int iconPad;

    public LazyBossOrderProcessAdapter(Context context) {
        super();
        this.context = context ;
        noticeList = new ArrayList<OrderNotice>();
        iconPad = SpotliveTabBarRootActivity.getScreenWidth() / 20 ;
    }

    @Override
    public int getCount() {
        return noticeList.size();
    }

    @Override
    public Object getItem(int position) {
        return noticeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Each row inflates its layout once; after that the row only has its two text fields
        // rewritten.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.order_process_item"), null);
            holder.message = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.order_process_item_message"));
            holder.date = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.order_process_item_date"));
            holder.icon = (ImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.order_process_item_icon"));
            // The icon and its padding are set only when the row is inflated. Every row shows the
            // same drawable whatever the notice is.
            holder.icon.setImageResource(ResourceIndex.getResourceId("R.drawable.sf_process_over"));
            holder.icon.setPadding(iconPad, iconPad, iconPad, iconPad);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderNotice on = noticeList.get(position);
        holder.message.setText(on.noticeMessage);
        holder.date.setText(on.dateStr);

        return convertView;
    }

    /**
     * Swaps the list reference without refreshing the view, so the caller must call
     * notifyDataSetChanged. Passing null makes getCount throw when the list next asks for its
     * size.
     */
    public void setNoticeList(List<OrderNotice> noticeList) {
        this.noticeList = noticeList;
    }

    class ViewHolder {
        private ImageView icon ;
        private TextView message ;
        private TextView date ;

    }
}
