/*
 * Binds a list of PayEntity payment options to reusable row views, each showing the option's icon,
 * name and a selected or unselected marker. getPayWay reports the payWay of the selected entry.
 * The constructor's list goes to the ListAdapter base, and both getPayWay and getView read from
 * the base's data and getItem. Changing isSelect on an entry and then having the list redraw
 * updates the markers.
 */
package com.dalrator.sdk.ui.module.ruide.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.ruide.entity.PayEntity;

import java.util.List;

public class PayWayAdapter extends ListAdapter <PayEntity>{

    public PayWayAdapter(List<PayEntity> payWayList) {
        super(payWayList);
    }

    public List<PayEntity> getData (){
        return data;
    }

    /**
     * Scans in list order and returns the payWay of the first entry whose isSelect is true. It
     * returns null when nothing is selected or the list is empty, so callers must check for null.
     */
    public String getPayWay (){
        for (PayEntity payEntity : data) {
            if(payEntity.isSelect) return payEntity.payWay;
            
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder = null;
        // A recycled row already carries its VH in the tag, so the findViewById lookups run only
        // when a row is first inflated.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), ResourceIndex.getResourceId("R.layout.ruide_pay_item"), null);
            holder = new VH();
            holder.payIcon = (ImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.ruide_payway_icon"));
            holder.payName = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.ruide_payway_name"));
            holder.chooseIcon = (ImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.ruide_payway_choose"));
            convertView.setTag(holder);
            
        }else{
            holder = (VH) convertView.getTag();
        }
        
        PayEntity item = getItem(position);
        holder.payIcon.setImageResource(item.resId);
        holder.payName.setText(item.payName);
        // Both branches set the marker on every bind, because a recycled row still shows the image
        // of the item it held before.
        if(item.isSelect) holder.chooseIcon.setImageResource(ResourceIndex.getResourceId("R.drawable.lazy_icon_select"));
        else holder.chooseIcon.setImageResource(ResourceIndex.getResourceId("R.drawable.lazy_icon_unselect"));
        
        return convertView;
    }
    
    /**
     * Holds one row's views and lives in the row's tag.
     */
    class VH{
        ImageView payIcon;
        ImageView chooseIcon;
        TextView payName;
    }

}
