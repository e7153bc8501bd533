/*
 * A form screen that collects a contact name, email, phone and message and submits them as an
 * order for the goods in the shopper's buy list. setAndStart builds the form and reads the buy
 * list. A tap on submit passes several guards and validation, then runs pay(). pay() wraps the
 * goods and form values in an OrderSubmitItem and posts it with SuyunSubmitTask. When that submit
 * succeeds, the returned order number is stored in the orderNumber field and sent through
 * cashNotify. Only when that second request succeeds is the buy list moved to the purchased list
 * and the screen closed.
 */
package com.dalrator.sdk.ui.module.wellfar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.entity.OrderResponse;
import com.dalrator.sdk.pay.paymoduleitem.PayModuleItem;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class M_WFSendMessage extends SpotliveModule {

    /**
     * The options key that carries the configured email address. WellFarOrderDetails skips this
     * key when it lists an order's options.
     */
    public static final String key_orderSendEmail = "orderSendEmail";
    EditText name, email, phone, message;
    AyButton submit;

    /**
     * Fetched once in setAndStart and read by the submit click handler and by pay().
     */
    List<Goods> allBuyGoods;

    public M_WFSendMessage(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        syncDate(false);
        super.setAndStart(transaction);

        initMain();
        initAllBuys();
    }

    private void initAllBuys(){
        allBuyGoods = ShoppingPeople.shoppingPeople.getBuyShops();
    }

    /**
     * Inflates the message layout into currentLayout and looks up the four input fields and the
     * submit button by resource name. It also styles the button with the theme colours and wires
     * its click handler.
     */
    private void initMain(){
        setTitle(MousekeTools.getTextFromResId(context, "_message_"));

        LinearLayout view = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.wellfar_message"), null);
        currentLayout.addView(view, params);

        name = (EditText)findViewById(view, ResourceIndex.getResourceId("R.id.wellfar_msg_name"));
        email = (EditText)findViewById(view, ResourceIndex.getResourceId("R.id.wellfar_msg_email"));
        phone = (EditText)findViewById(view, ResourceIndex.getResourceId("R.id.wellfar_msg_phone"));
        message = (EditText)findViewById(view, ResourceIndex.getResourceId("R.id.wellfar_msg_content"));
        submit = (AyButton)findViewById(view, ResourceIndex.getResourceId("R.id.wellfar_msg_submit"));
        submit.setText(MousekeTools.getTextFromResId(context,"Submit"));
        submit.setSpecialBtn(context, ThemeColors.getButtonColor(), ThemeColors.buttonTextColor, ThemeColors.buttonBorderColor);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guards run in order: a repeat tap is dropped, then the login check (which
                // ends the click when it reports true), then an empty buy list. Only after these
                // does field validation run.
                if(!AvoidDoubleClick.clickAble()) return;
                if(LoginUiActivity.needLoginFromLoginActivity(context)){
                    return;
                }else if(allBuyGoods.size() == 0){
                    // An empty buy list ends the click with no message.
                    return;
                }
                if(check()) pay();
            }
        });
    }

    /**
     * Each field is trimmed first, so a field holding only spaces counts as empty. A single toast
     * is shown however many fields are missing, and the result is false.
     */
    private boolean check(){
        boolean isSuccess = true;
        String nameStr = name.getText().toString().trim();
        String emailStr = email.getText().toString().trim();
        String phoneStr = phone.getText().toString().trim();
        String messageStr = message.getText().toString().trim();

        if(TextUtils.isEmpty(nameStr) || TextUtils.isEmpty(emailStr)
                || TextUtils.isEmpty(phoneStr)|| TextUtils.isEmpty(messageStr)){
            isSuccess = false;
            MousekeTools.showToast(MousekeTools.getTextFromResId(context, "_incomplete_information_"), context);
        }
        return isSuccess;
    }

    /**
     * Builds the order's options from the trimmed form values plus the configured email under
     * key_orderSendEmail. If put throws, the error is printed and the partly filled object is
     * still returned.
     */
    private JSONObject getOptionsObj(){
        JSONObject options = new JSONObject();

        try {
            options.put("contactName", name.getText().toString().trim());
            options.put("contactEmail", email.getText().toString().trim());
            options.put("contactPhone", phone.getText().toString().trim());
            options.put("message", message.getText().toString().trim());
            options.put(key_orderSendEmail, getWELLFARInfoByKey("emailKey_WellFar"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return options;
    }

    private void pay(){
        // The goods are turned into one OrderSubmitItem, and payment mode, comment and options are
        // set on it before it is sent.
        OrderSubmitItem orderSubmitItem = MakeProductOrderTask.getOrderSubmitItem(allBuyGoods, null);

        // The mode starts at -1 and becomes 10 once the literal is parsed. The same literal "10"
        // also decides the endpoint below.
        int paymentMode = -1;
        try {
            paymentMode = Integer.parseInt("10");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        orderSubmitItem.setPaymentMode(paymentMode);
        orderSubmitItem.setComment("");
        orderSubmitItem.setOptions(getOptionsObj());

        SuyunSubmitTask suyunSubmitTask = new SuyunSubmitTask(context, orderSubmitItem);
        // The first matching check wins: the alipay URL, else the weixin URL, else the cash URL.
        if (PayModuleItem.payWay_alipay("10")) {
            suyunSubmitTask.setRequestUrl(ServerConfig.zhifubaoAddOrderUrl);
        } else if (PayModuleItem.payWay_weixin("10")) {
            suyunSubmitTask.setRequestUrl(ServerConfig.weixinPayAddUrl);
        } else {
            suyunSubmitTask.setRequestUrl(ServerConfig.cashAddUrl);
        }
        suyunSubmitTask.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {
            @Override
            public void onSuccess(String result, double amount) {
                // The result is parsed with fastjson. When parsing yields null, no notification is
                // sent and the screen stays open.
                OrderResponse orderResponse = JSON.parseObject(result, OrderResponse.class);
                if(orderResponse!=null){
                    // The number is stored on the module as well as passed to cashNotify.
                    orderNumber = orderResponse.orderNumber;
                    cashNotify(orderNumber, new BaseTask.ResponseListener() {
                        @Override
                        public void onSuccess(String result) {
                            // This step runs only after both the submit and the notify succeed.
                            // The bought goods are recorded, then this screen is popped.
                            ShoppingPeople.shoppingPeople.put2HasBuyShopsList();
                            ActivityStack.popAndFinish();
                        }

                        @Override
                        public void onFailed(String failedReason) {

                        }
                    });
                }
            }

            @Override
            public void onFailed(String failedReason) {

            }
        });
        suyunSubmitTask.execute();
    }

    String orderNumber;
    /**
     * Posts {"who":"any","order":orderNumber} to cashNotifyUrl, with the progress dialog shown
     * because of hideDialog(false). The response goes straight to the caller's listener.
     */
    void cashNotify(String orderNumber, final BaseTask.ResponseListener onResponseListener) {
        Task_Body_JsonEntity cashNotify = new Task_Body_JsonEntity(context);
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("who", "any");
            dataJson.put("order", orderNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cashNotify.hideDialog(false);
        cashNotify.setRequestUrl(ServerConfig.cashNotifyUrl, dataJson);
        cashNotify.setResponseListener(onResponseListener);
        cashNotify.execute();
    }

}
