/*
 * Lists payment records, each row showing a name line and a formatted time, plus, in zizhuan mode,
 * the buyer, level and amount of a recharge return when the record carries one. getView inflates
 * the row once, hides the amount and order-number views, greys the order and time text and caches
 * the views in a ViewHolder held as the row's tag. Each bind then sets name, amount visibility and
 * time again for the row's position.
 */
package com.dalrator.sdk.ui.module.zizhuan.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.wallet.entity.PayMentDetails;
import com.dalrator.sdk.ui.module.zizhuan.entity.ReturnOfChongzhi;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.List;

public class ReturnOfChongzhiAdapter extends ListAdapter<PayMentDetails> {

    public ReturnOfChongzhiAdapter(List<PayMentDetails> data) {
        super(data);
    }

    class ViewHolder {
        TextView_Login name;
        TextView_Login orderNumber;
        TextView_Login time;
        TextView_Login money;
    }

    String douhao_e = ",";
    String douhao_c = "，";

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), ResourceIndex.getResourceId("R.layout.wlsj_payment"), null);
            viewHolder.name = (TextView_Login) convertView.findViewById(ResourceIndex.getResourceId("R.id.wlsj_payment_name"));
            viewHolder.money = (TextView_Login) convertView.findViewById(ResourceIndex.getResourceId("R.id.wlsj_payment_money"));
            viewHolder.orderNumber = (TextView_Login) convertView.findViewById(ResourceIndex.getResourceId("R.id.wlsj_payment_order"));
            viewHolder.time = (TextView_Login) convertView.findViewById(ResourceIndex.getResourceId("R.id.wlsj_payment_time"));

            // The order number is hidden here and nothing later shows it; the amount starts hidden
            // and is shown only for records that carry a recharge return.
            viewHolder.money.setVisibility(View.GONE);
            viewHolder.orderNumber.setVisibility(View.GONE);
            viewHolder.orderNumber.setTextColor(Color.GRAY);
            viewHolder.time.setTextColor(Color.GRAY);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PayMentDetails pDetails = getItem(position);
        
        // In zizhuan mode a record without returnOfChongzhi shows the record name and hides the
        // amount, like the other app modes.
        if (CurrentApp.cAisZizhuan()) {
        	ReturnOfChongzhi returnOfChongzhi = pDetails.returnOfChongzhi;
        	if (null != returnOfChongzhi) {
        		// The name line joins the buyer name and level name with " - "; every branch sets
        		// the amount's visibility, because a recycled row may have shown an amount for its
        		// previous record.
        		String nameString = returnOfChongzhi.buyerName + " - " + returnOfChongzhi.getLevelName();
        		viewHolder.name.setText(nameString);
        		viewHolder.money.setVisibility(View.VISIBLE);
        		viewHolder.money.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(returnOfChongzhi.value));
			} else {
				viewHolder.money.setVisibility(View.GONE);
				viewHolder.name.setText(pDetails.name);
			}
		}else {
			viewHolder.money.setVisibility(View.GONE);
			viewHolder.name.setText(pDetails.name);
		}
        
        
        // The time is formatted by ShopOrder.getStrTime in every mode, whichever name branch ran.
        viewHolder.time.setText(ShopOrder.getStrTime(pDetails.time));

        return convertView;
    }
}
