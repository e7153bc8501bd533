/*
 * Shows a form for withdrawing wallet money to a bank card, checks the amount and account details,
 * and posts the request to the server. The constructor loads the last saved bank details from
 * preferences into the F_ fields. setAndStart then builds the views, fills them with those saved
 * values, and attaches the click handlers. On submit, the form values are copied into the C_
 * fields and saved if they changed. canSubmit then validates them, and tixian sends them built by
 * getPostMap on a background thread. A successful reply shows the server message and closes the
 * screen once it is dismissed.
 */
package com.dalrator.sdk.ui.module.wallet;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BaseNetBean;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.thread.UploadRunnable;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WLSJCashToYinlianModule extends BaseCashTo {

    LinearLayout mainLayout;
    TextView_Login tixianMoneyTitle;    //提现金额 标签
    TextView_Login userNameTitle;   // 开户人姓名 标签
    TextView_Login yinlianIdTitle;  // 银行卡号 标签
    TextView_Login bankNameTitle;   // 开户银行标签
    TextView_Login regionTitle; // 开户地区 标签
    TextView_Login branchTitle;  // 开户支行 标签

    TextView_Login tishi;   // 提示  标签

    EditText_Login tixianMoney; // 提现金额
    EditText_Login userName;    // 开户人姓名
    EditText_Login yinlianId;   // 银行卡号
    EditText_Login bankName;    //开户银行
    EditText_Login region;  //  开户地区
    EditText_Login branch;  // 开户支行

    AyButton submit;  // 提交按钮
    TextView_Login switch2Alipay;   //切换到提现到支付宝

    /**
     * Bank details as loaded from preferences when the module is built. They are not refreshed
     * after a save, so later comparisons are always against the values read at construction.
     */
    String F_userName;
    String F_Id;
    String F_bankName;
    String F_region;
    String F_branch;

    /**
     * Bank details read from the input fields at submit time. saveYinlian2File fills them, and
     * canSubmit and getPostMap read them.
     */
    String C_userName;
    String C_Id;
    String C_bankName;
    String C_region;
    String C_branch;

    /**
     * Preference keys shared by saveYinlian2File and getYinlianFromFile. Renaming one loses the
     * value stored under the old key.
     */
    private static final String F_userNameKey = "F_userNameKey";
    private static final String F_IdKey = "F_IdKey";
    private static final String F_bankNameKey = "F_bankNameKey";
    private static final String F_regionKey = "F_regionKey";
    private static final String F_branchKey = "F_branchKey";

    /**
     * Overwritten on every canSubmit call with the parsed input, or with 0 when parsing fails.
     */
    int currentTixianMoney = 0; //  当前提现金额


    public WLSJCashToYinlianModule(Context context) {
        super(context);
        // The preference store is set up before getYinlianFromFile reads from it.
        PreferenceUtil.init(context);
        getYinlianFromFile();
    }


    @Override
    public void setAndStart(AyTransaction info) {
        super.setAndStart(info);
        setTitle("提现到银行卡");
        // initMainLayout must run first, because setViewValue and setViewFunction use the views it
        // finds. Calling them earlier would hit null fields.
        initMainLayout();
        setViewValue();
        setViewFunction();

    }

    private void setViewFunction() {

        // Opens the Alipay withdrawal screen, then pops this one, so the two screens swap places
        // rather than stack.
        switch2Alipay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_WLSJCashToAlipayModule, context);
                    ActivityStack.popAndFinish();
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // This must run before canSubmit, which reads the C_ fields it fills. As a
                    // side effect, the details are saved even when validation then fails.
                    saveYinlian2File();
                    if (canSubmit()) {
                        tixian();
                    }
                }
            }
        });
    }

    /**
     * 提现操作
     */
    private void tixian() {
        // Posts the form built by getPostMap to the enquiry URL.
        UploadRunnable sendRunnable = new UploadRunnable(context,
                AppHelper.enquiryUrl, null,
                getPostMap());
        sendRunnable.hideDialog(false);
        sendRunnable.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String response) {
                // Runs on every success callback, including ones whose body reports an error.
                DalratorLoginAdapter.tagEditUserInfo();
                JSONObject jsonObject = null;
                try {
                    // The body is parsed with org.json and then re-serialized for fastjson. A body
                    // that is not a JSON object throws JSONException here, which is only printed,
                    // so no dialog appears.
                    jsonObject = new JSONObject(response);
                    String json = jsonObject.toString();
                    BaseNetBean serverBean = JSON.parseObject(json, BaseNetBean.class);
                    // The error check uses the raw response text. In both branches the dialog
                    // shows the server's msg, but only the non-error branch closes the screen
                    // after OK.
                    if (AyResponseTool.hasError(response)) {
                        if (null != serverBean) {
                            AyDialog.showSimpleMsgOnlyOk(context, serverBean.msg);
                        }
                    } else {
                        if (null != serverBean) {
                            AyDialog
                                    .showSimpleMsgOnlyOk(context, serverBean.msg, new AyDialog.AyDialogListener() {
                                        @Override
                                        public void afterClick() {
                                            ActivityStack.popAndFinish();
                                        }
                                    });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(String result) {
                // Network or task failure shows a fixed "submit failed" message and keeps the form
                // open.
                AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
            }
        });
        // The request runs on the shared thread engine, so the callbacks above fire after this
        // method returns.
        ThreadEngine.getTe().postRunnable(sendRunnable);
    }

    /**
     * Builds a single form field, requestData, that holds an outer JSON object. Its comment value
     * is the inner JSON encoded as a string, so the payload is double-encoded. Only bank name,
     * card number, holder name, amount and time are sent; region and branch are stored locally but
     * not posted.
     */
    private Map<String, String> getPostMap() {
        Map<String, String> paymap = new HashMap<String, String>();
        JSONObject jsn = new JSONObject();
        try {
            JSONObject json = new JSONObject();
            json.put("开户银行", C_bankName);
            json.put("银行卡号", C_Id);
            json.put("开户人姓名", C_userName);
            json.put("提现金额", tixianMoney.getText().toString());
            // Seconds since the epoch as a string (milliseconds / 1000), then formatted by
            // ShopOrder.getStrTime.
            String currentTime = "" + System.currentTimeMillis() / 1000;
            currentTime = ShopOrder.getStrTime(currentTime);
            json.put("PAYREQ", currentTime);
            // The extra target field is added only for the app variant that cAisRuide selects.
            if (CurrentApp.cAisRuide()) {
                json.put("target", "sponsoringWallet");
            }
            jsn.put("comment", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put throws, the remaining fields are skipped, and jsn is sent with whatever it
        // already holds.
        String requestJson = jsn.toString();
        AyLog.d("AuditTask", "提交的json-->" + requestJson);
        paymap.put("requestData", requestJson);
        return paymap;
    }

    private void setViewValue() {
        tixianMoneyTitle.setText("提现金额");
        // The role decides how the amount field behaves. The first role sees a daily-limit hint.
        // The second role gets the field fixed to the minimum amount and disabled, so it can only
        // withdraw exactly that. Any other role sees a per-withdrawal limit hint.
        if (WuliushijieTools.isSijiOnWuliushijie()) {
            tixianMoney.setHint("每日提现不能超过" + WLSJCashToAlipayModule.moneyTixianMax + "元");
        } else if (WuliushijieTools.isHuozhuOnWuliushijie()) {
            tixianMoney.setText(String.valueOf(WLSJCashToAlipayModule.moneyTixianMin));
            tixianMoney.setEnable(false);
        } else {
            tixianMoney.setHint("每次提现不能超过" + WLSJCashToAlipayModule.moneyTixianMax + "元");
        }
        userNameTitle.setText("开户人姓名");
        userName.setHint("请输入开户人姓名");
        // The inputs are pre-filled from the saved F_ values, which are empty strings on first
        // use.
        userName.setText(F_userName);
        yinlianIdTitle.setText("银行卡号");
        yinlianId.setHint("请输入银行卡号");
        yinlianId.setText(F_Id);
        bankNameTitle.setText("开户银行");
        bankName.setHint("请输入开户银行详细信息，否则影响到账");
        bankName.setText(F_bankName);
        regionTitle.setText("开户地区");
        region.setHint("请输入开户地区");
        region.setText(F_region);
        branchTitle.setText("开户支行");
        branch.setHint("请输入开户支行");
        branch.setText(F_branch);
        // The hint text follows the same role branches as the amount field. It is hidden for roles
        // that are neither.
        if (WuliushijieTools.isSijiOnWuliushijie()) {
            tishi.setText("小提示: 每次提现金额不少于100元，并且每日累计提现不超过10000元");
        } else if (WuliushijieTools.isHuozhuOnWuliushijie()) {
            tishi.setText("小提示: 每次提现金额100元");
        } else {
            tishi.setVisibility(View.GONE);
        }
        submit.setText("提\t\t交");
        switch2Alipay.setText("提现到支付宝");
    }

    /**
     * Inflates the form layout by resource name through ResourceIndex and adds it to the base
     * class's currentLayout with its params. Each view is then looked up inside that layout.
     */
    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.wlsj_cash2yinlian"), null);
        currentLayout.addView(mainLayout, params);


        tixianMoneyTitle = (TextView_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wlsj_2yinlian_money_title"));
        userNameTitle = (TextView_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wlsj_2yinlian_user_name_title"));
        yinlianIdTitle = (TextView_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wlsj_2yinlian_id_title"));
        bankNameTitle = (TextView_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wlsj_2yinlian_bank_name_title"));
        regionTitle = (TextView_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wlsj_2yinlian_account_region_title"));
        branchTitle = (TextView_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wlsj_2yinlian_account_branch_title"));
        tishi = (TextView_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wlsj_2yinlian_money_title"));
        switch2Alipay = (TextView_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wlsj_2yinlian_account_branch_title"));

        tixianMoney = (EditText_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wlsj_2yinlian_money"));
        userName = (EditText_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wlsj_2yinlian_user_name"));
        yinlianId = (EditText_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wlsj_2yinlian_id"));
        bankName = (EditText_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wlsj_2yinlian_bank_name"));
        region = (EditText_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wlsj_2yinlian_account_region"));
        branch = (EditText_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wlsj_2yinlian_account_branch"));

        tishi = (TextView_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wlsj_2yinlian_tishi"));
        submit = (AyButton) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wlsj_2yinlian_submit"));
        switch2Alipay = (TextView_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wlsj_2yinlian_switch"));
        // The button and the Alipay switch use the resolved theme color; the inputs use fixed
        // grays for text and hint.
        submit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.resolveThemeColor(), ThemeColors.lightGray, ThemeColors.white);
        tixianMoney.setHintTextColor(ThemeColors.lightGray);
        tixianMoney.setTextColor(ThemeColors.mediumGray);

        userName.setHintTextColor(ThemeColors.lightGray);
        userName.setTextColor(ThemeColors.mediumGray);

        yinlianId.setHintTextColor(ThemeColors.lightGray);
        yinlianId.setTextColor(ThemeColors.mediumGray);

        bankName.setHintTextColor(ThemeColors.lightGray);
        bankName.setTextColor(ThemeColors.mediumGray);

        region.setHintTextColor(ThemeColors.lightGray);
        region.setTextColor(ThemeColors.mediumGray);

        branch.setHintTextColor(ThemeColors.lightGray);
        branch.setTextColor(ThemeColors.mediumGray);

        switch2Alipay.setTextColor(ThemeColors.resolveThemeColor());
        tishi.setTextColor(Color.GRAY);

    }

    /**
     * 检查是否能提交
     *
     */
    private boolean canSubmit() {
        // Empty or non-numeric input, or a number too large for an int, falls back to 0. For
        // example, "abc" becomes 0 and triggers the "enter an amount" message.
        try {
            currentTixianMoney = Integer.parseInt(tixianMoney.getText().toString());
        } catch (Exception e) {
            // 输入无法解析时按未输入处理
            currentTixianMoney = 0;
        }
        if (currentTixianMoney == 0) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入提现金额");
            return false;
        }
        // Negative amounts also hit this branch, so they never reach the max and balance checks.
        if (currentTixianMoney < WLSJCashToAlipayModule.moneyTixianMin || currentTixianMoney < 0) {
            if (WuliushijieTools.isSijiOnWuliushijie()) {
                AyDialog.showSimpleMsgOnlyOk(context, "每次最低提现" + WLSJCashToAlipayModule.moneyTixianMin + "元");
            } else if (WuliushijieTools.isHuozhuOnWuliushijie()) {
                AyDialog.showSimpleMsgOnlyOk(context, "满" + WLSJCashToAlipayModule.moneyTixianMin + "才元可以提现，现" + yueNotEnoughName);
            } else {
                AyDialog.showSimpleMsgOnlyOk(context, "每次最低提现" + WLSJCashToAlipayModule.moneyTixianMin + "元");
            }
            return false;
        }
        // Amounts above the maximum are rejected here, after the minimum check, so each invalid
        // amount produces only one message.
        if (currentTixianMoney > WLSJCashToAlipayModule.moneyTixianMax) {
            AyDialog.showSimpleMsgOnlyOk(context, "每次最高提现" + WLSJCashToAlipayModule.moneyTixianMax + "元");
            return false;
        }

        // Rejects amounts above the available wallet balance. For example, 300 requested with 250
        // available gives 300 - 250 = 50 > 0, so it is rejected. Only after all amount checks pass
        // are the name, card number and bank name checked for emptiness. Region and branch may be
        // left blank.
        if (currentTixianMoney - WuliushijieWalletModule.canTixinMoney > 0) {
            AyDialog.showSimpleMsgOnlyOk(context, yueNotEnoughName);
            return false;
        }

        else if (C_userName.equals("") || C_Id.equals("") || C_bankName.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入账户信息");
            return false;
        }


        return true;
    }



    /**
     * 将银联信息放到本地
     */
    private void saveYinlian2File() {
        C_userName = userName.getText().toString();
        C_Id = yinlianId.getText().toString();
        C_bankName = bankName.getText().toString();
        C_region = region.getText().toString();
        C_branch = branch.getText().toString();
        // Writes all five values together, but only when at least one differs from what was loaded
        // at construction. Unchanged details cause no preference writes.
        if (!F_userName.equals(C_userName) || !F_Id.equals(C_Id) || !F_bankName.equals(C_bankName) || !F_region.equals(C_region) || !F_branch.equals(C_branch)) {
            PreferenceUtil.commitString(F_userNameKey, C_userName);
            PreferenceUtil.commitString(F_IdKey, C_Id);
            PreferenceUtil.commitString(F_bankNameKey, C_bankName);
            PreferenceUtil.commitString(F_regionKey, C_region);
            PreferenceUtil.commitString(F_branchKey, C_branch);
        }

    }

    /**
     * Missing keys default to empty strings, so the F_ fields are never null and the equals calls
     * in saveYinlian2File are safe from null errors.
     */
    private void getYinlianFromFile() {
        F_userName = PreferenceUtil.getString(F_userNameKey, "");
        F_Id = PreferenceUtil.getString(F_IdKey, "");
        F_bankName = PreferenceUtil.getString(F_bankNameKey, "");
        F_region = PreferenceUtil.getString(F_regionKey, "");
        F_branch = PreferenceUtil.getString(F_branchKey, "");
    }



}
