/*
 * Binds EditHistory records to list rows, each with a left content area filling the row and a
 * right action panel of configurable width. getView reuses a ViewHolder on recycled rows, sets
 * title and subtitle, and loads the icon bitmap from the record's local image path. Taps on the
 * right panel go to an IOnItemRightClickListener along with the row position. Rows themselves get
 * no click handler here.
 */
package com.dalrator.sdk.ui.module.zizhuan.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.zizhuan.entity.EditHistory;

import java.util.List;

public class EditHistoryAdapter extends ListAdapter<EditHistory> {

    /**
     * Right panel width in pixels; it stays 0 with the one-argument constructor, which collapses
     * the panel.
     */
    private int mRightWidth = 0;
    private IOnItemRightClickListener mListener = null;

    public EditHistoryAdapter(List<EditHistory> datas) {
        super(datas);
    }

    public EditHistoryAdapter(List<EditHistory> datas, int rightWidth, IOnItemRightClickListener l) {
        super(datas);
        mRightWidth = rightWidth;
        mListener = l;
    }

    private class ViewHolder {
        SpotliveImageView icon;
        TextView title;
        TextView subTitle;
        View item_left;
        View item_right;
        TextView item_right_txt;
    }

    public interface IOnItemRightClickListener {
        void onRightClick(View v, int position);
    }

    @Override
    public View getView(final int thisPosition, View convertView, ViewGroup parent) {

        ViewHolder vh;
        if (convertView == null) {
            // Inflated with no parent, so the layout params on the XML root are not applied.
            convertView = View.inflate(parent.getContext(), ResourceIndex.getResourceId("R.layout.zizhuan_edit_his_item"), null);
            vh = new ViewHolder();
            vh.item_left = convertView.findViewById(ResourceIndex.getResourceId("R.id.zizhuan_his_item_left"));
            vh.item_right = convertView.findViewById(ResourceIndex.getResourceId("R.id.zizhuan_his_right"));
            vh.item_right_txt = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.zizhuan_his_right_txt"));
            vh.icon = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.zizhuan_his_item_icon"));
            vh.title = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.zizhuan_his_item_title"));
            vh.subTitle = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.zizhuan_his_item_subtitle"));
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Widths are reapplied on every bind so recycled rows pick up the current right panel
        // width.
        LinearLayout.LayoutParams mLeftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        vh.item_left.setLayoutParams(mLeftParams);

        LinearLayout.LayoutParams mRightParams = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        vh.item_right.setLayoutParams(mRightParams);
        EditHistory t = getItem(thisPosition);
        vh.title.setText(t.title);
        vh.subTitle.setText(t.subTitle);
        try {
            // The bitmap is read synchronously from the image path on each bind; if reading
            // throws, the trace is printed and the icon keeps whatever bitmap it already had.
            vh.icon.setImageBitmap(WebImageCache.readBitMap(t.imgPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        vh.item_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener set the tap is ignored; otherwise the position bound to this
                // row is passed on.
                if (mListener != null) {
                    mListener.onRightClick(v, thisPosition);
                }
            }
        });
        return convertView;
    }

}
