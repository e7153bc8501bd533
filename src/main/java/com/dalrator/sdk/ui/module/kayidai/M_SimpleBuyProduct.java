/*
 * Shows one product's purchase page: the name and price from tempProduct, a web view loaded with
 * the product's CMS page, and a pay button. Tapping pay builds a single-product BasePay order.
 * When payment succeeds, it refreshes the user info first and then leaves the screen in one of two
 * ways, chosen by payFromHomePage. setAndStart sets that flag from the transmitted JSON. The
 * pause, resume and recycle hooks pass through to the web view.
 */
package com.dalrator.sdk.ui.module.kayidai;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.pay_for_order.BasePay;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.merchants.product.BaseSyncProductDetails;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class M_SimpleBuyProduct extends BaseSyncProductDetails {
    public static final String tag_p_details_payFromHomePage = "tag_p_details_payFromHomePage"; // 点击付款返回到来的地方(true,首页付款返回，false：详情直接返回)
    /**
     * Defaults to true and changes only when the transmitted JSON holds
     * tag_p_details_payFromHomePage; true finishes one screen and opens the pay callback module,
     * false finishes two screens.
     */
    boolean payFromHomePage = true;

    private ProgressWebView webView;
    private LinearLayout layout;
    private TextView chongzhiType;
    private TextView moneyTxt;// rmb
    private TextView payTxt;

    public M_SimpleBuyProduct(Context context) {
        super(context);
    }

    @Override
    protected void initMainLayout() {
        LinearLayout view = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.zizhuan_chongzhi"), null);
        currentLayout.addView(view, params);

        layout = (LinearLayout) view.findViewById(ResourceIndex.getResourceId("R.id.zizhuan_chongzhi_webview"));
        // The web view is built here rather than inflated, and is hosted inside the placeholder
        // layout, which clearWebView later also receives.
        webView = new ProgressWebView(context.getApplicationContext(), null);
        layout.addView(webView, params);
        chongzhiType = (TextView) findViewById(view, ResourceIndex.getResourceId("R.id.zizhuan_chongzhi_type"));

        MousekeTools.initWebView(webView, context, false);

        // 网页不获取焦点
        webView.setFocusable(false);
        moneyTxt = (TextView) findViewById(view, ResourceIndex.getResourceId("R.id.zizhuan_chongzhi_money"));
        payTxt = (TextView) findViewById(view, ResourceIndex.getResourceId("R.id.zizhuan_chongzhi_pay"));

        payTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guards run in order: debounce, then a login check that returns when login is
                // still needed, then a missing product; any of them ends the click with no order.
                if (!AvoidDoubleClick.clickAble())
                    return;
                if (LoginUiActivity.needLoginFromLoginActivity(context))
                    return;
                if (tempProduct == null)
                    return;
                // The goods list is built from tempProduct alone, so each tap pays for exactly
                // this one product.
                BasePay mutilFreightPay =
                        new BasePay(context, BasePay.getSingleProductGoods(tempProduct));
                mutilFreightPay.pay(null, false, new BuyProductListener() {

                    @Override
                    public void onUpdateUiView() {

                    }

                    @Override
                    public void onSuccess(final double orderTotal, final String orderNumber) {
                        // Navigation waits for the user-info response, so it happens inside
                        // afterGetUserInfo and not straight after payment.
                        DalratorLoginAdapter
                                .getUserInfoInfo(context, false, new GetUserInfoInterface() {

                                    @Override
                                    public void afterGetUserInfo(String responseString) {
                                        // The callback module gets type 2 plus the total and order
                                        // number passed to onSuccess.
                                        if (payFromHomePage) {
                                            ActivityStack.popAndFinish();
                                            ShoppingPeople.shoppingPeople.showPayCallBackModule(
                                                    2, orderTotal, orderNumber);
                                        } else {
                                            ActivityStack.popAndFinish();
                                            ActivityStack.popAndFinish();
                                        }

                                    }
                                });
                    }

                        @Override
                    public void onPayFailed() {

                    }

                    @Override
                        public void onGetOrderNumberFailed(String reason) {

                    }
                });

            }
        });

        // Asks for the UI update before loading the page, so the early return for a missing page
        // UID does not skip the name and price.
        sentUpdateMainUiMessage();

        if (tempProduct != null) {
            String uid = tempProduct.getHtmlPageUID();
            // A UID counts as missing when it is null, empty or the literal text "null"; the web
            // view then stays unloaded.
            if (uid == null || uid.equals("") || uid.equals("null"))
                return;
            displayCustomHtml(uid);
        }
    }

    private void displayCustomHtml(String uid) {
        String webViewUrl = makeDescWebViewUrl(uid);
        webView.loadUrl(webViewUrl);
    }

    private String makeDescWebViewUrl(String uid) {
        // For example, uid "abc" gives AppHelper.baseUrl followed by "/zapp/cms/h5?uid=abc".
        String descWebViewUrl = AppHelper.baseUrl + "/zapp/cms/h5?uid=" + uid;
        return descWebViewUrl;
    }

    @Override
    protected void updateChildUiByHandler() {
        // Fields are filled only when tempProduct exists; the price is the RMB prefix followed by
        // the sell price formatted by getShowDouble.
        super.updateChildUiByHandler();
        if (tempProduct != null) {
            setTitle(tempProduct.getName());
            chongzhiType.setText(tempProduct.getName());
            moneyTxt.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(tempProduct.getSellPrice()));
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void spotliveOnPause() {
        super.spotliveOnPause();
        // The null check covers calls that arrive before initMainLayout has created the web view.
        if (webView != null) webView.onPause();
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        if (webView != null) webView.onResume();
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();
        if (webView != null) {
            MousekeTools.clearWebView(webView,layout);
        }
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        // syncDate(false) runs before the base start and initPayFromHomePage after it, so the
        // transmit is read only once the base class has been started.
        syncDate(false);
        super.setAndStart(ayTransaction);
        initPayFromHomePage();
    }

    private void initPayFromHomePage() {
        Transmit transmit = getTransmit();
        // A null transmit or empty JSON keeps the default of true.
        if (transmit == null || TextUtils.isEmpty(transmit.jsonString))
            return;
        try {
            JSONObject jsonObject = new JSONObject(transmit.jsonString);
            if (jsonObject.has(tag_p_details_payFromHomePage)) {
                payFromHomePage = jsonObject.getBoolean(tag_p_details_payFromHomePage);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showPayCallBackModule(double total, String orderNumber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key_total", total);
            // Time is in whole seconds from integer division, e.g. 5999 ms gives 5.
            jsonObject.put("key_time", System.currentTimeMillis() / 1000);
            jsonObject.put("key_desc", orderNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Opens the pay callback frame with the total, time and order number as its data.
        MousekeTools.displayNextUi(SpotLiveEngine.FRAME_zizhuan_pay_callback, context,
                jsonObject);
    }

}
