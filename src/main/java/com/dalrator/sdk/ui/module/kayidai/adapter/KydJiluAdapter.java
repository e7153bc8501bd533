/*
 * Binds OperationRecord entries to rows that pair a repaid amount with a spent amount. Both titles
 * are numbered from the row position, starting at 1, and views are cached in a VH through the row
 * tag.
 */
package com.dalrator.sdk.ui.module.kayidai.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.kayidai.entity.OperationRecord;

import java.util.List;

public class KydJiluAdapter extends ListAdapter<OperationRecord> {
	
	public KydJiluAdapter(List<OperationRecord> datas) {
		super(datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		VH vh = null;
		// Only a freshly inflated row needs its views looked up; otherwise the holder comes from
		// the tag.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), ResourceIndex.getResourceId("R.layout.kyd_jilu"), null);
			vh = new VH();
			vh.yihuanTitle = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.kyd_jilu_yihuan_title"));
			vh.yihuan = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.kyd_jilu_yihuan"));
			vh.yichuTitle = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.kyd_jilu_yichu_title"));
			vh.yichu = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.kyd_jilu_yichu"));			

			convertView.setTag(vh);
		} else {
			vh = (VH) convertView.getTag();
		}

        OperationRecord item = getItem(position);
        // Numbering is one-based: position 0 gives the titles "已还1" and "已出1".
        int temp = position + 1;
        vh.yihuanTitle.setText("已还" + String.valueOf(temp));
        // String.valueOf makes the amounts show as text; setText with an int would be read as a
        // resource id.
        vh.yihuan.setText(String.valueOf(item.repaymentAmount));
        vh.yichuTitle.setText("已出" + String.valueOf(temp));
        vh.yichu.setText(String.valueOf(item.consumeAmount));

		return convertView;
	}
	
	class VH {
		TextView yihuanTitle;
		TextView yihuan;
		TextView yichuTitle;
		TextView yichu;
	}
}
