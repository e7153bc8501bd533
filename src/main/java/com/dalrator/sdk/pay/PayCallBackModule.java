/*
 * Shows the result screen after an order is booked or paid. Before the module starts, its JSON
 * description is placed in the static backInfo. setAndStart inflates the layout first and then
 * fills the texts from backInfo; that order is required because the text step writes into the
 * views. The OK button closes the screen.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.AyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCallBackModule extends SpotliveModule {

    LinearLayout mainLayout;
    ImageView tishiIcon;
    TextView tishiMsg;
    TextView orderMoney;
    TextView orderTime;
    TextView orderNumber;
    AyButton ok;

    /**
     * JSON set by the caller before this module starts. It is read only once, in setAndStart. The
     * keys callBackType, orderMoney, orderTime and orderNumber are each optional.
     */
    public static String backInfo;

    String tishiTxt;
    String orderMoneyTxt;
    String orderTimeTxt;
    String ordreNumberTxt;

    public PayCallBackModule(Context context) {
        super(context);
    }

    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.pay_callback_layout"),
                null);
        currentLayout.addView(mainLayout, params);

        tishiIcon = (ImageView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.pay_callback_notify_icon"));
        tishiMsg = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.pay_callback_msg"));
        orderMoney = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.pay_callback_notify_orderinfo_total"));
        orderTime = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.pay_callback_notify_orderinfo_creat"));
        orderNumber = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.pay_callback_notify_orderinfo_ordernumber"));
        ok = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.pay_callback_notify_orderinfo_ok"));

        ok.setSpecialBtnByTitleLayoutColor(context, ThemeColors.cornflowerBlue, ThemeColors.stoneGray,
                ThemeColors.white);

        // Sizes are in sp, so they scale with the user's font setting.
        tishiMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        orderMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        orderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        orderNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        tishiIcon.setImageResource(ResourceIndex.getResourceId("R.drawable.suyun_order_success"));

        ok.setText("确认");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityStack.popAndFinish();
            }
        });
    }

    /**
     * With a null backInfo, the views keep their layout defaults. A missing key leaves its text
     * null, and so does a callBackType other than 1 or 2; the TextView then shows nothing.
     * Example: {"callBackType":2,"orderMoney":"12.50"} fills the paid message and "订单金额：" +
     * ShoppingPeople.RMB + "12.50". The time and number rows stay empty.
     */
    private void initWithBackInfo() {
        if (backInfo != null) {
            int callBackType;
            try {
                JSONObject backObject = new JSONObject(backInfo);

                if (backObject.has("callBackType")) {
                    callBackType = backObject.getInt("callBackType");
                    // 1: order booked, 2: order paid
                    if (callBackType == 1) {
                        tishiTxt = "订单预定成功";
                    } else if (callBackType == 2) {
                        tishiTxt = "订单支付成功";
                    }
                }
                if (backObject.has("orderMoney")) {
                    orderMoneyTxt = "订单金额：" + ShoppingPeople.RMB + backObject.getString("orderMoney");
                }

                if (backObject.has("orderTime")) {
                    // The raw orderTime string is formatted by MousekeTools.getDateFromTime.
                    orderTimeTxt = "下单时间：" + MousekeTools.getDateFromTime(backObject.getString("orderTime"));
                }

                if (backObject.has("orderNumber")) {
                    ordreNumberTxt = "订单编号：" + backObject.getString("orderNumber");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // setText runs after the catch, so a JSONException partway through still shows the
            // texts read before it.
            tishiMsg.setText(tishiTxt);
            orderMoney.setText(orderMoneyTxt);
            orderTime.setText(orderTimeTxt);
            orderNumber.setText(ordreNumberTxt);
        }
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        initMainLayout();

        initWithBackInfo();
    }

}
