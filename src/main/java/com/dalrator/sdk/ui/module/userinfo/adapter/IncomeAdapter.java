/*
 * Feeds a list view with income records, one row per IncomeInfo, showing its date and its due and
 * real amounts, each amount after a fixed label. getView inflates the row layout only when no
 * recycled view is passed in. It keeps the three text views in a ViewHolder stored as the row's
 * tag, so recycled rows skip the view lookups. Every row reports itself disabled.
 */
package com.dalrator.sdk.ui.module.userinfo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.module.lazyboss.bean.IncomeInfo;

import java.util.List;

public class IncomeAdapter extends BaseAdapter{

    /**
     * Backing list read by getCount, getItem and getView; it must be non-null before the list view
     * asks for rows.
     */
    List<IncomeInfo> incomeInfos;
    
    public IncomeAdapter(List<IncomeInfo> incomeInfos){
        this.incomeInfos = incomeInfos;
    }
    
    @Override
    public int getCount() {
        return incomeInfos.size();
    }

    @Override
    public Object getItem(int arg0) {
        return incomeInfos.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so an id names a slot, not a particular record, once the
        // list is replaced.
        return arg0;
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so the list ignores taps on rows and draws no selection on them.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder viewHolder = null;
        if(convertView ==null){
            viewHolder = new ViewHolder();
            Context context = parent.getContext();
            convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.income_item"), null);
            viewHolder.date = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.income_item_date"));
            viewHolder.due = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.income_item_due"));
            viewHolder.real = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.income_item_real"));
            
            convertView.setTag(viewHolder);
        }
        else{
            // A recycled row carries the ViewHolder set as its tag when it was inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        IncomeInfo incomeInfo = incomeInfos.get(position);
        viewHolder.date.setText(incomeInfo.getDate());
        viewHolder.due.setText("应收: "+incomeInfo.getDueFrom());
        viewHolder.real.setText("实收: "+incomeInfo.getRealIncome());
        return convertView;
    }
    
    class ViewHolder {
        TextView date  ;
        TextView due  ;
        TextView real ;
    }

    /**
     * Swaps the list that later getCount and getView calls read.
     */
    public void setIncomeInfos(List<IncomeInfo> incomeInfos) {
        this.incomeInfos = incomeInfos;
    }
}
