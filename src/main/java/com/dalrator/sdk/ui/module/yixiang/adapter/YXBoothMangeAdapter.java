/*
 * Lists merchant booths with an image, a name and a branch name, and opens the booth management
 * screen when a row is tapped. The rows come from the data field of the ListAdapter superclass,
 * and each row reuses a holder cached in its view tag. The tapped merchant reaches the next screen
 * through the static YXManageBooth.boothStatic, not as an argument to displayNextUi.
 */
package com.dalrator.sdk.ui.module.yixiang.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.yixiang.YXManageBooth;

import java.util.List;

public class YXBoothMangeAdapter extends ListAdapter<Merchants> {

	public YXBoothMangeAdapter(List<Merchants> dataList) {
		super(dataList);
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		MyViewHolder holder;
		if (null==convertView) {
			holder=new MyViewHolder();
			convertView=View.inflate(parent.getContext(), ResourceIndex.getResourceId("R.layout.yx_booth_manage_item"), null);
			
			holder.siv=(SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.yx_boothmanage_item_img"));
			holder.name=(TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.yx_boothmanage_item_name"));
			holder.desc=(TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.yx_boothmanage_item_desc"));
			
			convertView.setTag(holder);
		}else {
			holder=(MyViewHolder) convertView.getTag();
		}
		
		final Merchants note=data.get(position);
		
		String macName=note.getName();														
		holder.name.setText(macName);
		
		// The description line shows the merchant's B_BRANCH_NAME extra attribute, not a product
		// description.
		String desc=note.getValueOtherAttr("B_BRANCH_NAME");
		holder.desc.setText(desc);
		
		MerchantsImage.showPimgthumb(note.getFirstImg(), holder.siv);
		
		// A new listener is attached on every bind, because a recycled row would otherwise still
		// point at the merchant it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The static field is set before the frame is requested, so it already holds this
				// merchant when navigation starts.
				YXManageBooth.boothStatic=note;
				MousekeTools.displayNextUi(null, null, SpotLiveEngine.FRAME_TYPE_YXManageBooth, "", null, parent.getContext());
			}
		});
		
		return convertView;
	}

	class MyViewHolder{
		TextView name,desc;
		SpotliveImageView siv;
	}
}
