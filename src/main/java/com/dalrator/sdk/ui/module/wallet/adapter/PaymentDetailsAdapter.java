/*
 * Binds payment detail entries to list rows that show a name and a formatted time, plus an amount
 * for two app variants. When CurrentApp reports either variant and the entry carries a recharge
 * record, the name is built from the buyer and level, and the amount is shown with a currency
 * prefix. Otherwise the entry's own name is shown and the amount is hidden. Rows are recycled
 * through a ViewHolder stored in each view's tag.
 */
package com.dalrator.sdk.ui.module.wallet.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.wallet.entity.PayMentDetails;
import com.dalrator.sdk.ui.module.zizhuan.entity.ReturnOfChongzhi;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.List;

public class PaymentDetailsAdapter extends ListAdapter<PayMentDetails> {

    String douhao_c = "，";
    String douhao_e = ",";

    /**
     * Entries are held by ListAdapter, and getView reads them back through its getItem.
     */
    public PaymentDetailsAdapter(List<PayMentDetails> list) {
        super(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(),
                    ResourceIndex.getResourceId("R.layout.wlsj_payment"),
                    null);
            holder.name = (TextView_Login) convertView.findViewById(ResourceIndex.getResourceId("R.id.wlsj_payment_name"));
            holder.money = (TextView_Login) convertView.findViewById(ResourceIndex.getResourceId("R.id.wlsj_payment_money"));
            holder.orderNumber = (TextView_Login) convertView.findViewById(ResourceIndex.getResourceId("R.id.wlsj_payment_order"));
            holder.time = (TextView_Login) convertView.findViewById(ResourceIndex.getResourceId("R.id.wlsj_payment_time"));

            // Both start hidden when a row is created. The order number is never shown again in
            // this adapter, while the money field is switched row by row below.
            holder.money.setVisibility(View.GONE);
            holder.orderNumber.setVisibility(View.GONE);
            
            // The gray text color is set once here because it is the same for every row.
            holder.orderNumber.setTextColor(0xff888888);
            holder.time.setTextColor(0xff888888);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PayMentDetails obj = getItem(position);
        // Because views are recycled, every branch must set the visibility of money. The branch
        // with a null recharge record hides it, so no stale amount is shown.
        if (CurrentApp.cAisZizhuan() || CurrentApp.cAisRuide()) {
            ReturnOfChongzhi chongzhi = obj.returnOfChongzhi;
            if (null != chongzhi) {
                // Example: buyer A with level B shows as "A - B".
                String nameStr = chongzhi.buyerName + " - " + chongzhi.getLevelName();
                holder.name.setText(nameStr);
                holder.money.setVisibility(View.VISIBLE);
                holder.money.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(chongzhi.value));
            } else {
                holder.money.setVisibility(View.GONE);
                holder.name.setText(obj.name);
            }
        } else {
            holder.money.setVisibility(View.GONE);
            holder.name.setText(obj.name);
        }
        // Time is formatted with the pattern yyyy-MM-dd HH:mm on every row, whichever branch set
        // the name.
        holder.time.setText(MousekeTools.getDateFromTime(obj.time, "yyyy-MM-dd HH:mm"));
        return convertView;
    }

    /**
     * Holds the four looked-up views so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView_Login name;
        TextView_Login money;
        TextView_Login orderNumber;
        TextView_Login time;
    }

}
