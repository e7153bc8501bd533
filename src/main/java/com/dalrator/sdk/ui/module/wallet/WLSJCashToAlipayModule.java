/*
 * Runs the form that withdraws money to an Alipay account. The constructor loads the saved account
 * from preferences. setAndStart inflates the layout, fills in texts and the saved account, then
 * wires the listeners, and that order matters because the later steps use the views found by
 * initMainLayout. On submit, the account is saved, the amount is checked against the static limits
 * and the wallet balance, and a JSON request is posted on ThreadEngine. A success reply shows the
 * server message, and pressing OK closes the screen.
 */
package com.dalrator.sdk.ui.module.wallet;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BaseNetBean;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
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

/**
 * 钱包收支-提现到支付宝
 */
public class WLSJCashToAlipayModule extends BaseCashTo {
    EditText_Login tixianMoney, alipayName, aliPayId;
    TextView_Login tixianMoneyTitle, aliPayIdTitle, alipayNameTitle, tishi, changeId, switch2Yinlian;
    LinearLayout mainLayout;
    AyButton submit;
    /**
     * These limits are static, so every instance shares them. BaseCashTo.initTixian overwrites the
     * minimum with a positive server value, and getTishiMsg and canSubmit read whatever is
     * current.
     */
    public static int moneyTixianMin = 200;
    public static int moneyTixianMax = 5000;
    private static final String alipayIdKey = "wlsj_alipayIdKey";
    private static final String alipayNameKey = "wlsj_alipayNameKey";
    String alipayIdFromFile = "", alipayNameFromFile = "";
    String currentAlipayId = "", currentAlipayName = "";
    int currentTixianMoney = 0;

    public WLSJCashToAlipayModule(Context context) {
        super(context);
        // PreferenceUtil must be initialised before getAlipayFromFile reads the stored account.
        PreferenceUtil.init(context);
        getAlipayFromFile();
    }

    //获取存储在文件中的支付宝账号
    private void getAlipayFromFile() {
        alipayIdFromFile = PreferenceUtil.getString(alipayIdKey, "");
        alipayNameFromFile = PreferenceUtil.getString(alipayNameKey, "");
    }

    /**
     * Besides saving, this sets currentAlipayId and currentAlipayName, which canSubmit checks. It
     * therefore has to run before canSubmit.
     */
    private void saveAlipay2File() {
        currentAlipayId = aliPayId.getText().toString();
        currentAlipayName = alipayName.getText().toString();

        // The comparison is against the values loaded in the constructor. Preferences are written
        // only when either field differs from them.
        if (currentAlipayId.equals(alipayIdFromFile) && currentAlipayName.equals(alipayNameFromFile))
            ;// 如果没有修改，不进行文件的写操作
        else {
            PreferenceUtil.commitString(alipayIdKey, currentAlipayId);
            PreferenceUtil.commitString(alipayNameKey, currentAlipayName);
        }
    }

    /**
     * Runs the checks in order, and the first one that fails shows its dialog and returns false.
     * For example, with min 200, max 5000 and a balance of 300: 250 passes, 150 hits the minimum
     * message, 6000 hits the maximum, and 350 hits the insufficient-balance message.
     */
    private boolean canSubmit() {
        // A value that fails to parse resets the amount to zero, so input that does not parse is
        // caught as empty.
        try {
            currentTixianMoney = Integer.parseInt(tixianMoney.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            currentTixianMoney = 0;
        }
        if (currentTixianMoney == 0) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入提现金额");
        } else if (currentTixianMoney < moneyTixianMin || currentTixianMoney < 0) {
            // The minimum message depends on the user's role: driver, shipper, or any other user.
            if (WuliushijieTools.isSijiOnWuliushijie()) {
                AyDialog.showSimpleMsgOnlyOk(context, "最低提现" + moneyTixianMin + "元");
            } else if (WuliushijieTools.isHuozhuOnWuliushijie()) {
                AyDialog.showSimpleMsgOnlyOk(context, "满" + moneyTixianMin + "才元可以提现，现" + yueNotEnoughName);
            } else {
                AyDialog.showSimpleMsgOnlyOk(context, "每次最低提现" + moneyTixianMin + "元");
            }

        } else if (currentTixianMoney > moneyTixianMax) {
            AyDialog.showSimpleMsgOnlyOk(context, "每次最高提现" + moneyTixianMax + "元");
        } else if (currentTixianMoney - WuliushijieWalletModule.canTixinMoney > 0) {
            AyDialog.showSimpleMsgOnlyOk(context, yueNotEnoughName);
        } else if (currentAlipayId.equals("") || currentAlipayName.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入账户信息");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Builds a two-level body. The account, amount and time go into an inner object, which is
     * serialised to a string under "comment", and the whole outer object is sent as the single
     * "requestData" form field. The amount is sent as the raw field text, not the parsed integer.
     */
    private Map<String, String> getPostMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject jsonBodyObj = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            json.put("支付宝姓名", alipayName.getText().toString());
            json.put("支付宝账号", aliPayId.getText().toString());
            json.put("提现金额", tixianMoney.getText().toString());
            // The current time is passed to ShopOrder.getStrTime in whole seconds, as a string.
            json.put("PAYREQ", ShopOrder.getStrTime((System.currentTimeMillis() / 1000) + ""));//请求时间戳
            // For the Ruide app, a target field is added to name the wallet to withdraw from.
            if (CurrentApp.cAisRuide()) {
                json.put("target", "sponsoringWallet");
            }

            jsonBodyObj.put("comment", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestData = jsonBodyObj.toString();
		AyLog.d("AuditTask", "提交的json-->" + requestData);
        map.put("requestData", requestData);
        return map;
    }

    private void setViewFunction() {
        switch2Yinlian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // Opens the bank-card withdrawal screen and then pops this one, so the two
                    // screens do not stack.
                    MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_WLSJCashToYinlianModule, context);
                    ActivityStack.popAndFinish();
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // The save runs before canSubmit because it fills the account fields that
                    // canSubmit checks for emptiness.
                    saveAlipay2File();
                    if (canSubmit()) {
                        tixian();
                    }
                }
            }
        });
        changeId.setOnClickListener(new View.OnClickListener() {//更改支付宝账号
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // Clears both account fields so a new account can be typed. The saved
                    // preferences stay unchanged until the next submit.
                    aliPayId.setText("");
                    alipayName.setText("");
                }
            }
        });
    }

    /**
     * With min 200 and max 5000, the tip names both bounds. A minimum of 0 drops the lower bound
     * from the text.
     */
    public static String getTishiMsg() {
        if (moneyTixianMin == 0)
            return "小提示: 每次提现金额不大于" + moneyTixianMax + "元";
        return "小提示: 每次提现金额不少于" + moneyTixianMin + "元不大于" + moneyTixianMax + "元";
    }

    private void setViewValue() {
        tixianMoneyTitle.setText("提现金额:");
        aliPayIdTitle.setText("支付宝账号:");
        alipayNameTitle.setText("支付宝姓名:");
        tishi.setText(getTishiMsg());
        submit.setText("提\t\t交");
        switch2Yinlian.setText("提现到储蓄卡");
        changeId.setText("更改");
        aliPayId.setHint("请输入手机号或邮箱");
        alipayName.setHint("请输入支付宝姓名");
        // Prefills the account saved by the last submit that changed it, or empty text if none was
        // stored.
        aliPayId.setText(alipayIdFromFile);
        alipayName.setText(alipayNameFromFile);
    }

    private void initMainLayout() {
        // The layout and view ids are resolved by name through ResourceIndex. The inflated layout
        // is added to currentLayout with the module's params.
        mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.wlsj_cash2alipay"), null);
        currentLayout.addView(mainLayout, params);
        tixianMoneyTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wlsj_2alipay_money_title"));
        tixianMoney = (EditText_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wlsj_2alipay_money"));
        aliPayIdTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wlsj_2alipay_id_title"));
        aliPayId = (EditText_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wlsj_2alipay_id"));
        changeId = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wlsj_2alipay_id_change"));
        alipayNameTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wlsj_2alipay_name_title"));
        alipayName = (EditText_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wlsj_2alipay_name"));
        tishi = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wlsj_2alipay_tishi"));
        submit = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wlsj_2alipay_submit"));
        switch2Yinlian = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wlsj_2alipay_switch"));
        submit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.resolveThemeColor(), ThemeColors.lightGray, ThemeColors.white);
        aliPayId.setTextColor(ThemeColors.mediumGray);
        alipayName.setTextColor(ThemeColors.mediumGray);
        tishi.setTextColor(Color.GRAY);
        if (CurrentApp.currentAppIsWuliushijie()) {
            changeId.setTextColor(ThemeColors.vermilion);
        } else {
            // A white theme colour would not show on a light background, so medium gray is used
            // instead.
            int color = com.dalrator.myapp.config.AppHelper.themeColor == ThemeColors.white ? ThemeColors.mediumGray : com.dalrator.myapp.config.AppHelper.themeColor;
            changeId.setTextColor(color);
        }
        changeId.setVisibility(View.GONE);
        switch2Yinlian.setTextColor(ThemeColors.resolveThemeColor());
        tixianMoney.setHintTextColor(ThemeColors.lightGray);
        aliPayId.setHintTextColor(ThemeColors.lightGray);
        alipayName.setHintTextColor(ThemeColors.lightGray);

        // Drivers see the maximum as a hint. Shippers get the amount fixed to the minimum and the
        // field disabled, so only that sum can be requested. All other users get a generic hint.
        if (WuliushijieTools.isSijiOnWuliushijie()) {
            tixianMoney.setHint("每日提现不能超过" + moneyTixianMax + "元");
        } else if (WuliushijieTools.isHuozhuOnWuliushijie()) {
            tixianMoney.setText(String.valueOf(moneyTixianMin));
            tixianMoney.setEnable(false);
        } else {
            tixianMoney.setHint("请输入提现金额");
        }
    }

    public void setAndStart(AyTransaction popFromStack) {
        // The parent start runs first so the server minimum and the message wording are set before
        // the hint and tip texts are built.
        super.setAndStart(popFromStack);
        setTitle("提现到支付宝");
        initMainLayout();
        setViewValue();
        setViewFunction();
    }

    private void tixian() {
        // Posts the form map to the withdrawal URL on ThreadEngine. Because hideDialog(false) is
        // set, the loading dialog is shown.
        UploadRunnable run = new UploadRunnable(context, com.dalrator.myapp.config.AppHelper.withdrawRequestUrl, null,
                getPostMap());
        run.hideDialog(false);
        run.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onFailed(String errMsg) {
                AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
            }

            @Override
            public void onSuccess(String s) {
                // Called for every successful HTTP reply, before the body is checked for an error.
                DalratorLoginAdapter.tagEditUserInfo();
                try {
                    JSONObject object = new JSONObject(s);
                    BaseNetBean msg = JSON.parseObject(object.toString(), BaseNetBean.class);
                    // The error check uses the raw reply. Either way the server message is shown
                    // if the bean parsed. Only a reply without an error closes the screen, and
                    // that happens after OK is pressed.
                    if (AyResponseTool.hasError(s)) {
                        if (msg != null) {
                            AyDialog.showSimpleMsgOnlyOk(context, msg.msg);
                        }
                    } else {
                        if (msg != null) {
                            AyDialog.showSimpleMsgOnlyOk(context, msg.msg, new AyDialog.AyDialogListener() {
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
        });
        ThreadEngine.getTe().postRunnable(run);
    }
}
