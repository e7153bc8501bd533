/*
 * Lists push notification history as rows built in code, each with an app icon, the app name, the
 * content and the push time. The constructor creates the list view and a hidden "no push" message.
 * setAndStart attaches both, loads the history list and binds it to PushHistoryAdapter. On resume,
 * the message is shown only when the loaded list is empty.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.PushHistory;
import com.dalrator.sdk.tools.PushedHistoryTools;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.Date;
import java.util.List;

/**
 * Holds the loaded history, its adapter and the empty-state label.
 */
public class PushHistoryModule extends SpotliveModule {

    List<PushHistory> items;
    PushHistoryAdapter adapter;
    TextView noHistoryText;

    public PushHistoryModule(Context context) {
        super(context);
        // The message is centered, gray and hidden until spotliveOnResume finds an empty list.
        listView = new RefreshListView(context);
        noHistoryText = new TextView(context);
        noHistoryText.setText(getResources().getString(ResourceIndex.getResourceId("R.string.no_push")));
        int size = (int) MousekeTools.getRightSize(16, 15, 20);
        noHistoryText.setTextSize(size);
        noHistoryText.setTextColor(Color.GRAY);
        noHistoryText.setGravity(Gravity.CENTER);
        noHistoryText.setVisibility(View.GONE);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        // The empty-state label is added to the module itself, while the list goes into
        // currentLayout.
        addView(noHistoryText, params);
        setTitle(context.getString(ResourceIndex.getResourceId("R.string.title_push_history")));
        currentLayout.addView(listView, params);
        // Reads the history with the arguments true and 20, and the adapter keeps that same list
        // object.
        items = PushedHistoryTools.getPushMsgList(true, 20);
        adapter = new PushHistoryAdapter(items, context);
        listView.setAdapter(adapter);
    }

    class PushHistoryAdapter extends BaseAdapter {

        List<PushHistory> items;
        int imageSize;
        Context context;
        LinearLayout layout;
        LinearLayout reLayout;

        public PushHistoryAdapter(List<PushHistory> items, Context context) {
            this.items = items;
            this.context = context;
            // Both the icon's width and height, and the base for the text row heights.
            imageSize = (int) MousekeTools.getRightSize(200, 0, 0);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds the row views once per recycled view and stores them in the holder; each call
         * then rebinds the text, date and icon for the position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            SingleItemModuleViewHolder holder;
            // layout and reLayout are adapter fields that are overwritten for each new row; only
            // the returned view keeps them.
            if (null == convertView) {
                layout = new LinearLayout(context);
                // 左右
                layout.setOrientation(LinearLayout.HORIZONTAL);
                // 上下
                reLayout = new LinearLayout(context);
                reLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                reLayout.setOrientation(LinearLayout.VERTICAL);
                holder = new SingleItemModuleViewHolder();
                holder.spotliveImageView = new SpotliveImageView(context);
                // The icon is a square of imageSize on each side, to the left of the text column.
                layout.addView(holder.spotliveImageView, new FrameLayout.LayoutParams(imageSize, imageSize));
                holder.txt_title = new TextView(context);
                holder.txt_subTitle = new TextView(context);
                // Text sizes are derived from AppHelper.retryCount minus 1, 4 and 6 for the title,
                // subtitle and date.
                holder.txt_title.setTextSize(AppHelper.retryCount-1);
                holder.txt_title.setPadding(3, 3, 0, 3);
                holder.txt_subTitle.setTextSize(AppHelper.retryCount-4);
                holder.txt_subTitle.setPadding(3, 3, 0, 3);
                holder.txt_data = new TextView(context);
                holder.txt_data.setTextSize(AppHelper.retryCount-6);
                holder.txt_data.setPadding(3, 3, 0, 3);
                // The text column splits the icon height 2:2:1; for example, an imageSize of 200
                // gives rows of 80, 80 and 40.
                reLayout.addView(holder.txt_title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageSize * 2 / 5));
                reLayout.addView(holder.txt_subTitle, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageSize * 2 / 5));
                reLayout.addView(holder.txt_data, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageSize * 1 / 5));
                holder.txt_title.setGravity(Gravity.BOTTOM);
                holder.txt_subTitle.setGravity(Gravity.BOTTOM);
                holder.txt_data.setGravity(Gravity.BOTTOM);
                reLayout.setPadding(8, 0, 0, 0);
                layout.addView(reLayout);
                layout.setPadding(5, 5, 5, 5);
                layout.setFocusable(false);
                layout.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.listview_bg_item"));

                convertView = layout;
                convertView.setTag(holder);
            } else {
                holder = (SingleItemModuleViewHolder) convertView.getTag();
            }
            // Line counts and ellipsizing are set on every bind, for new and reused rows alike.
            PushHistory item = items.get(position);
            holder.txt_title.setLines(2);
            holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
            holder.txt_subTitle.setLines(2);
            holder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);
            holder.txt_data.setLines(1);
            holder.txt_data.setEllipsize(TextUtils.TruncateAt.END);
            // pushTime is read as epoch milliseconds and shown in the device locale.
            Date date = new Date(item.getPushTime());
            holder.txt_title.setText(item.getAppName());
            holder.txt_subTitle.setText(item.getPushContent());
            holder.txt_data.setText(date.toLocaleString());
            // The app icon is stored as a resource name and resolved to an id through
            // ResourceIndex.
            holder.spotliveImageView.setImageResource(ResourceIndex.getResourceId((item.getAppIcon())));

            return convertView;
        }
    }

    private void showNoHistoryText() {
        noHistoryText.setVisibility(View.VISIBLE);
    }

    private void hideNoHistoryText() {
        noHistoryText.setVisibility(View.GONE);
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();

        // A null list, as before setAndStart, hides the message; only a loaded empty list shows
        // it.
        if (items != null && items.size() == 0) {
            showNoHistoryText();
        } else {
            hideNoHistoryText();
        }
    }

    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        // Adds the label to the inherited cleanup collection, as it was added to the module
        // outside currentLayout.
        allViewsInLayout.add(noHistoryText);
    }
}
