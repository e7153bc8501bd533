/*
 * Shows a payment-success page with the amount, time and description passed in as JSON, and a
 * confirm button that leaves the screen. setAndStart inflates the layout and assigns the three
 * text views, then sends the update message. The handler update fills the views from the
 * transmitted JSON. It writes to total, time and desc, which are only assigned in initMainLayout,
 * so the layout has to be built first.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.AyButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值成功页面
 */
public class M_Zizhuan_PayCallBack extends SpotliveModule {
    private TextView total;
    private TextView time;
    private TextView desc;
    /**
     * Optional keys in the transmitted JSON. A missing key leaves that text view as the layout
     * defines it.
     */
    public final static String key_total = "key_total";
    public final static String key_time = "key_time";
    public final static String key_desc = "key_desc";

    public M_Zizhuan_PayCallBack(Context context) {
        super(context);
    }

    @Override
    protected void updateChildUiByHandler() {
        super.updateChildUiByHandler();
        getTranObjAndInit();
    }

    private void getTranObjAndInit() {
        // Without transmit data nothing is filled in. A JSONException stops filling at that point,
        // and the text already set stays.
        Transmit transmit = (Transmit) getObject();
        if (transmit != null && transmit.jsonString != null) {
            try {
                JSONObject json_obj = new JSONObject(transmit.jsonString);
                if (json_obj.has(key_total)) {
                    // The amount is shown after the currency symbol and a tab. For example, a
                    // key_total of "100" becomes the RMB symbol, a tab, then "100".
                    String fan_my = ShoppingPeople.RMB
                            + "\t" + json_obj.getString(key_total);
                    total.setText(fan_my);
                }
                if (json_obj.has(key_time)) {
                    // The raw time string is turned into a date by MousekeTools.getDateFromTime
                    // before it is displayed.
                    time.setText(MousekeTools.getDateFromTime(json_obj.getString(key_time)));
                }
                if (json_obj.has(key_desc)) {
                    desc.setText(json_obj.getString(key_desc));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initMainLayout() {
        LinearLayout mainLayout = (LinearLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.zizhuan_callback"), null);
        currentLayout.addView(mainLayout, params);
        total = (TextView) findViewById(mainLayout, ResourceIndex
                .getResourceId("R.id.zizhuan_callback_total"));
        time = (TextView) findViewById(mainLayout, ResourceIndex
                .getResourceId("R.id.zizhuan_callback_date"));
        desc = (TextView) findViewById(mainLayout, ResourceIndex
                .getResourceId("R.id.zizhuan_callback_desc"));
        AyButton ok = (AyButton) findViewById(mainLayout, ResourceIndex
                .getResourceId("R.id.zizhuan_callback_ok"));
        ok.setText("确\t\t认");
        ok.setSpecialBtn(context, ThemeColors.resolveThemeColor(),
                ThemeColors.lightGray, ThemeColors.white);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Confirming pops and finishes the top activity on the app's activity stack.
                ActivityStack.popAndFinish();
            }
        });
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        syncDate(false);
        super.setAndStart(ayTransaction);
        // The views must be assigned before the update message leads to getTranObjAndInit writing
        // into them.
        initMainLayout();
        sentUpdateMainUiMessage();
    }
}
