/*
 * Shows the details of one order held in the static orderClass and drives the single action button
 * that moves that order through payment, shipping, cash collection and returns. setAndStart reads
 * the cancellation time slots, builds the views and requests the current order status; the reply
 * updates orderClass and leads, through uiHander, to updateMainUi, which fills every view and
 * calls initDoneFunction. initDoneFunction picks the status label and button text, and
 * controlDoneDisplay picks which buttons are visible, from paymentStatus, shippingStatus,
 * serviceStatus and the running app variant (buyer, logistics or booth). Each click sends a server
 * task; its success callback mutates orderClass and calls initDoneFunction again, so orderClass
 * must be set before setAndStart.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.apps.main.AppFlags;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.pay.weixin.WXPayTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.DataUtils;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.tools.IncomeInfoTools;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.subsidy.MerchantsFragment;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyGetOrderStateTask;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderByBooth;
import com.dalrator.sdk.ui.module.suyun.order.OrderByProduct;
import com.dalrator.sdk.ui.module.suyun.order.OrderNotice;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.stage.ModifyOrderActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyEditDialog;
import com.dalrator.sdk.ui.view.AyListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only a Context constructor; every piece of order data is read from, and written back to, the
 * static orderClass declared at the end of the class.
 */
public class LazyBossOrderDetailsModule extends SpotliveModule {
    private LinearLayout mainLayout;

    /**
     * Created in setAndStart before the status request starts, because that request's success
     * callback calls sendUpdateUiMsg on it, which leads to updateMainUi through the listener.
     */
    private UpdateUiHander uiHander;

    private TextView stateTitle;
    private TextView moneyTitle;
    private TextView timeTitle;
    private TextView storeTitle;
    private TextView storeAddressTitle;
    private TextView storeTelTitle;
    private TextView installMoneyTitle;
    private TextView totalMoneyTitle;
    private TextView orderNumberTitle;
    private TextView state;
    private TextView money;
    private TextView time;
    private TextView storeName;
    private TextView storeAddress;
    private TextView storeTel;
    private TextView installMoney;
    private TextView totalMoney;

    private ImageView orderIcon;
    private ImageView storeIcon;

    private TextView payWay;
    private TextView fapiao;
    private TextView orderNumber;
    private TextView orderComment;
    private LinearLayout orderCommentLayout;
    private AyButton refuseTuihuo;

    private AyButton done;
    private AyButton modifyOrder;

    /**
     * A single instance is given to both orderIcon and storeIcon, so any change to its size or
     * margins affects both icons.
     */
    private LinearLayout.LayoutParams iconParams;
    private LinearLayout installStoreLayout;

    private AyListView goodsListView;
    private TextView callStore;
    private TextView naviStore;
    /**
     * Rebuilt on every updateMainUi call; updateModifyUi only notifies it, so a null value there
     * just means the data has not been shown yet.
     */
    BoothProductsAdapter boothProductsAdapter;

    public LazyBossOrderDetailsModule(Context context) {
        super(context);

        // Despite its name, this holds one eleventh of the screen width. On a 1080 px wide screen
        // that gives a 98 px square icon with 9 px margins on each side (98 / 10 in integer
        // division).
        int screenWidth = SpotliveTabBarRootActivity.getScreenWidth() / 11;
        iconParams = new LinearLayout.LayoutParams(screenWidth, screenWidth);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        int margin = screenWidth / 10;
        iconParams.setMargins(margin, margin, margin, margin);
    }

    /**
     * 测试取消规则: 模拟两天中每个整点后的下单时间和当前时间, 输出是否可以取消订单
     */
    private void debugCancelGuizhe() {
        /** 准备测试时间 */
        List<String> orderTime = new ArrayList<String>();
        // Builds 48 order times, one minute past each hour, over two consecutive days; the second
        // loop adds the same hours for the following day.
        for (int i = 0; i < 24; i++) {
            orderTime.add("2016-09-11 " + String.valueOf(i) + ":01:00");
        }
        for (int i = 0; i < 24; i++) {
            orderTime.add("2016-09-12 " + String.valueOf(i) + ":01:00");
        }

        int size = orderTime.size();
        // Each order time is paired with itself and every later time as the "current" time, so the
        // current time never falls before the order time. 48 order times give 48 + 47 + ... + 1 =
        // 1176 checks, each logged under the same tag.
        for (int i = 0; i < size; i++) {
            String payTime = orderTime.get(i);
            List<String> leftTime = new ArrayList<String>();
            for (int j = i; j < size; j++) {
                leftTime.add(orderTime.get(j));
            }
            int len = leftTime.size();
            for (int k = 0; k < len; k++) {
                String strCurrentTime = leftTime.get(k);
                // Writes the currentTime field in milliseconds. With AppFlags.isRelease false,
                // canCancelOrder and currentTimeIsBetween read this field instead of the clock,
                // which is how the loop feeds simulated times. The order time is passed as seconds
                // because chooseTimeIsBetween multiplies by 1000.
                currentTime = MousekeTools.getTime_long(strCurrentTime) * 1000L;
                boolean canCancelOrder = canCancelOrder(String.valueOf(MousekeTools.getTime_long(payTime)));

                AyLog.d("LAZYTESTTIME", "下单时间  = " + payTime);
                AyLog.d("LAZYTESTTIME", "当前时间  = " + strCurrentTime);
                AyLog.d("LAZYTESTTIME", "是否可以取消订单 = " + (canCancelOrder ? "可以" : "不可以"));
                AyLog.d("LAZYTESTTIME", "************************************************************");
            }
        }
    }

    /**
     * These three public static slots are shared by every instance and are overwritten in place by
     * initTimeSlot. canCancelOrder relies on them being consecutive ranges of one day: first slot,
     * second slot, then the rest of the day.
     */
    public static String[] defaultTimeSlot_0_2 = { "0:00", "1:00" };
    public static String[] defaultTimeSlot_2_4 = { "1:00", "4:00" };
    public static String[] defaultTimeSlot_4_24 = { "4:00", "23:59" };

    /**
     * Loads the cancellation breakpoints and the refusal message from
     * ZZT.specialDataDict.statisticsBreakPoint. If the data is missing, is not a JSON array, or
     * does not hold exactly two entries, the slots keep their current values.
     */
    private void initTimeSlot() {
        if (ZZT.specialDataDict != null && ZZT.specialDataDict.statisticsBreakPoint != null) {
            // The alert text replaces the default refusal message even when the breakpoint array
            // later fails to parse.
            notCancelOrderMsg = ZZT.specialDataDict.statisticsBreakPoint.alert;
            JSONArray array = null;
            try {
                array = new JSONArray(ZZT.specialDataDict.statisticsBreakPoint.android);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Example: an array of "02:00" and "04:00" produces slots 00:00–02:00, 02:00–04:00 and
            // 04:00–23:59. Each end of one slot is the start of the next one.
            if (array != null && array.length() == 2) {
                try {
                    defaultTimeSlot_0_2[0] = "00:00";
                    defaultTimeSlot_0_2[1] = array.getString(0);

                    defaultTimeSlot_2_4[0] = array.getString(0);
                    defaultTimeSlot_2_4[1] = array.getString(1);

                    defaultTimeSlot_4_24[0] = array.getString(1);
                    defaultTimeSlot_4_24[1] = "23:59";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 当前时间是否在给定的时间段内
     */
    private boolean currentTimeIsBetween(String[] timeSlot) {
        // Passes a fresh two-element array, so the shared static slot array is never handed to
        // isShift itself.
        String[] times = { timeSlot[0], timeSlot[1] };
        // In release builds, every check reads the real clock into currentTime. Otherwise the
        // value set by debugCancelGuizhe stays in use.
        if (AppFlags.isRelease) {
            currentTime = System.currentTimeMillis();
        }
        // MerchantsFragment.isShift decides whether the millisecond time falls inside the slot;
        // the answer is only logged here and then returned.
        boolean isShift = MerchantsFragment.isShift(currentTime, times);
        if (isShift) {
            AyLog.d("LAZYTESTTIME", "当前时间在" + timeSlot[0] + "到" + timeSlot[1] + "之内");
        } else {
            AyLog.d("LAZYTESTTIME", "当前时间不在" + timeSlot[0] + "到" + timeSlot[1] + "之内");
        }
        return isShift;
    }

    private boolean chooseTimeIsBetween(String[] timeSlot, String strOrderTime) {
        String[] times = { timeSlot[0], timeSlot[1] };
        // strOrderTime holds seconds since the epoch, so it is scaled to milliseconds before the
        // slot test. A non-numeric string makes Long.parseLong throw NumberFormatException, which
        // is not caught here.
        boolean isShift = MerchantsFragment.isShift(Long.parseLong(strOrderTime) * 1000, times);
        if (isShift) {
            AyLog.d("LAZYTESTTIME", "下单时间在" + timeSlot[0] + "到" + timeSlot[1] + "之内");
        } else {
            AyLog.d("LAZYTESTTIME", "下单时间不在" + timeSlot[0] + "到" + timeSlot[1] + "之内");
        }
        return isShift;
    }

    /**
     * Turns the seconds string into a date string with MousekeTools.getDateFromTime and compares
     * it with today. If that date cannot be parsed, the result is false, so the order is treated
     * as not from today.
     */
    public static boolean isToday(String strOrderTime) {
        String orderDateStr = MousekeTools.getDateFromTime(strOrderTime);
        boolean isToday = false;
        try {
            isToday = DataUtils.IsToday(orderDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isToday;
    }

    /**
     * Same as isToday, but "today" is taken from the supplied millisecond time instead of the
     * clock, so the simulated times in debugCancelGuizhe can be tested.
     */
    private boolean isToday_Debug(String strOrderTime, long currentTime) {
        String orderDateStr = MousekeTools.getDateFromTime(strOrderTime);
        boolean isToday = false;
        try {
            isToday = DataUtils.IsToday(orderDateStr, currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isToday;
    }

    /**
     * Works like isToday, but checks against the day before. A parse failure also gives false
     * here.
     */
    public static boolean isYesterday(String strOrderTime) {
        String orderDateStr = MousekeTools.getDateFromTime(strOrderTime);
        boolean isYesterday = false;
        try {
            isYesterday = DataUtils.IsYesterday(orderDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isYesterday;
    }

    /**
     * Yesterday test against the supplied millisecond time instead of the clock; it is used only
     * when AppFlags.isRelease is false.
     */
    private boolean isYesterday_Debug(String strOrderTime, long currentTime) {
        String orderDateStr = MousekeTools.getDateFromTime(strOrderTime);
        boolean isYesterday = false;
        try {
            isYesterday = DataUtils.IsYesterday(orderDateStr, currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isYesterday;
    }

    /**
     * Milliseconds. It is written by debugCancelGuizhe, and in release builds by every
     * currentTimeIsBetween call just before it is read.
     */
    long currentTime;
    /**
     * Shown when canCancelOrder refuses. initTimeSlot replaces it with the server's alert text
     * whenever that data is present.
     */
    String notCancelOrderMsg = "02:00至04:00之间的订单,04:00后不能取消, 04:00至次日02:00之间的订单,次日02:00后不能取消";

    /**
     * With slots 00:00/02:00/04:00: an order placed today at 03:00 can be cancelled at 03:50 but
     * not at 04:10, and an order placed today at 10:00 can always be cancelled. An order placed
     * yesterday at 22:00 can be cancelled at 01:30 today but not at 03:00. An order older than
     * yesterday can never be cancelled.
     */
    private boolean canCancelOrder(String strOrderTime) {
        boolean canCancelOrder = false;
        // Release builds compare against the real date; other builds use currentTime so the
        // simulated loop works.
        if (AppFlags.isRelease ? isToday(strOrderTime) : isToday_Debug(strOrderTime, currentTime)) {
            // An order placed in the first slot can be cancelled only while the current time is
            // still in that first slot.
            if (chooseTimeIsBetween(defaultTimeSlot_0_2, strOrderTime)) {
                if (!currentTimeIsBetween(defaultTimeSlot_0_2))
                    canCancelOrder = false;
                else
                    canCancelOrder = true;
            } else if (chooseTimeIsBetween(defaultTimeSlot_2_4, strOrderTime)) {
                // An order placed in the second slot can be cancelled only while the current time
                // is still in the second slot.
                if (!currentTimeIsBetween(defaultTimeSlot_2_4))
                    canCancelOrder = false;
                else
                    canCancelOrder = true;
            } else {
                // Any other order from today, meaning one placed in the third slot or outside
                // every slot, can be cancelled.
                canCancelOrder = true;
            }
        } else if (AppFlags.isRelease ? isYesterday(strOrderTime) : isYesterday_Debug(strOrderTime, currentTime)) {
            // Of yesterday's orders, only those placed in the third slot can still be cancelled,
            // and only during today's first slot.
            if (chooseTimeIsBetween(defaultTimeSlot_4_24, strOrderTime)) {
                if (!currentTimeIsBetween(defaultTimeSlot_0_2))
                    canCancelOrder = false;
                else
                    canCancelOrder = true;
            } else {
                canCancelOrder = false;
            }
        } else {
            canCancelOrder = false;
        }
        return canCancelOrder;
    }

    /**
     * Reached from the done button when the buyer app shows an order with payState 211 that is not
     * yet picked or shipped. When AppFlags.isRelease is false, no request is sent; the rule table
     * is only written to the log.
     */
    private void cancelOrder() {
        String orderTime = orderClass.orderDate;
        if (!AppFlags.isRelease) {
            debugCancelGuizhe();
        } else {
            // 判定下单时间
            if (canCancelOrder(orderTime)) {
                // The cancel request is sent only after the user confirms the dialog.
                AyDialog.showSimpleMsg(context, "您确定申请取消订单吗？", new AyDialog.AyDialogListener() {
                    @Override
                    public void afterClick() {
                        // Sends a "cancel" update for the order's serial number. The -1 state and
                        // the two nulls are used the same way by orderSuccess for its "service"
                        // update.
                        SubsidyUpdateOrderStateTask subsidyUpdateOrderStateTask = new SubsidyUpdateOrderStateTask(
                                context, "cancel", orderClass.orderSerialNumber, -1, null, null);
                        subsidyUpdateOrderStateTask.setResponseListener(new BaseTask.ResponseListener() {
                            @Override
                            public void onSuccess(String response) {
                                // On success, the order is marked cancelled locally and
                                // initDoneFunction relabels it and hides the button. Any error
                                // response is reported with the "already shipped, cannot cancel
                                // yet" message.
                                if (!AyResponseTool.hasError(response)) {
                                    orderClass.orderStatus = OrderResponseItem.orderStatus_cancel;
                                    initDoneFunction(orderClass);
                                } else {
                                    AyDialog.showSimpleMsgOnlyOk(context, "您的订单已发货，暂不能取消");
                                }
                            }

                            // A transport failure is ignored, so the screen keeps showing the
                            // uncancelled order.
                            @Override
                            public void onFailed(String errorMsg) {
                            }
                        });
                        subsidyUpdateOrderStateTask.execute();
                    }
                });
            } else {
                // Shows the slot rule text, which comes from the server's alert when initTimeSlot
                // found one.
                AyDialog.showSimpleMsgOnlyOk(context, 1, notCancelOrderMsg);
            }
        }
    };

    /**
     * Must run after orderClass is set. It inflates the layout, looks up every view and wires
     * every click handler; the views are filled later by updateMainUi.
     */
    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.subsidy_order_details"), null);
        // mainLayout is attached before initAddressInfo and initProcessLayout because both look up
        // their views inside it.
        currentLayout.addView(mainLayout, params);
        // Kept hidden until updateMainUi has filled the views with the fetched status.
        currentLayout.setVisibility(View.GONE);

        initAddressInfo();
        initProcessLayout();

        orderIcon = (ImageView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_icon"));
        storeIcon = (ImageView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_address_icon"));
        orderIcon.setLayoutParams(iconParams);
        storeIcon.setLayoutParams(iconParams);

        installStoreLayout = (LinearLayout) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_storelayout"));

        stateTitle = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_state_title"));
        stateTitle.setTextColor(ThemeColors.mediumGray);
        state = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_state"));
        state.setTextColor(ThemeColors.mediumGray);
        moneyTitle = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_money_title"));
        moneyTitle.setTextColor(ThemeColors.mediumGray);
        money = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_money"));
        money.setTextColor(ThemeColors.mediumGray);
        timeTitle = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_time_title"));
        timeTitle.setTextColor(ThemeColors.mediumGray);
        time = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_time"));
        time.setTextColor(ThemeColors.mediumGray);
        storeTitle = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_name_title"));
        storeTitle.setTextColor(ThemeColors.mediumGray);
        storeName = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_name"));
        storeName.setTextColor(ThemeColors.mediumGray);
        storeTelTitle = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_phone_title"));
        storeTelTitle.setTextColor(ThemeColors.mediumGray);
        storeTel = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_phone"));
        storeTel.setTextColor(ThemeColors.mediumGray);
        storeAddressTitle = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_address_title"));
        storeAddressTitle.setTextColor(ThemeColors.mediumGray);
        storeAddress = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_address"));
        storeAddress.setTextColor(ThemeColors.mediumGray);
        callStore = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_lianxi"));
        callStore.setTextColor(ThemeColors.skyAzure);
        callStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AvoidDoubleClick.clickAble gates repeated taps. Only the first merchant address
                // is used, and nothing happens when the merchant has no address.
                if (AvoidDoubleClick.clickAble()) {
                    List<MerchantsAddress> merchantsAddresses = orderClass.merchants
                            .getAddressesList();
                    if (merchantsAddresses != null && merchantsAddresses.size() != 0) {
                        MerchantsAddress merchantsAddress = merchantsAddresses.get(0);
                        AyDialog.showCallPhoneDialog(context, merchantsAddress.contactTelephone);
                    }
                }
            }
        });
        naviStore = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_map"));
        naviStore.setTextColor(ThemeColors.skyAzure);
        naviStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    List<MerchantsAddress> merchantsAddresses = orderClass.merchants
                            .getAddressesList();
                    if (merchantsAddresses != null && merchantsAddresses.size() != 0) {
                        // Navigation goes to the merchant's first address; coordinates that are
                        // missing or not numbers show the "no coordinates" message instead.
                        try {
                            MapNaviTools.startNavi(context, Double.parseDouble(merchantsAddresses.get(0).latitude),
                                    Double.parseDouble(merchantsAddresses.get(0).longitude));
                        } catch (Exception e) {
                            AyDialog.showSimpleMsgOnlyOk(context, "商家暂未设置具体坐标");
                        }
                    }
                }
            }
        });
        installMoneyTitle = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_install_money_title"));
        installMoneyTitle.setTextColor(ThemeColors.mediumGray);
        installMoney = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_install_money"));
        installMoney.setTextColor(ThemeColors.mediumGray);
        totalMoneyTitle = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_total_money_title"));
        totalMoneyTitle.setTextColor(ThemeColors.mediumGray);
        totalMoney = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_total_money"));
        totalMoney.setTextColor(ThemeColors.scarletRed);
        payWay = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_pay_way"));
        payWay.setTextColor(ThemeColors.mediumGray);
        fapiao = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_fapiao"));
        fapiao.setTextColor(ThemeColors.mediumGray);
        orderNumber = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_ordernumber"));
        orderNumber.setTextColor(ThemeColors.mediumGray);
        orderNumberTitle = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_ordernumber_title"));
        orderNumberTitle.setTextColor(ThemeColors.mediumGray);
        orderComment = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_comment"));
        orderComment.setTextColor(ThemeColors.mediumGray);
        orderCommentLayout = (LinearLayout) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_comment_layout"));
        goodsListView = (AyListView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_goodslist"));
        // The alpha is set on the same drawable object already given to the list, so the divider
        // is drawn at alpha 50 of 255.
        Drawable colorDrawable = new ColorDrawable(ThemeColors.slateGray);
        goodsListView.setDivider(colorDrawable);
        colorDrawable.setAlpha(50);
        // The divider height is one fortieth of the screen width, for example 27 px on a 1080 px
        // wide screen.
        goodsListView.setDividerHeight(SpotliveTabBarRootActivity.getScreenWidth() / 40);
        goodsListView.setFocusable(false);
        refuseTuihuo = (AyButton) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_refuse"));
        refuseTuihuo.setDefaultView(context);
        refuseTuihuo.setText("拒绝退货");
        // Used by the logistics app, where controlDoneDisplay shows this button only at shipState
        // 20. It sends state 29, which initDoneFunction labels "拒绝退货" (return refused).
        refuseTuihuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The note takes the form "date;text", with the date built from the current time
                // in seconds.
                String date = MousekeTools.getDateFromTime(String.valueOf(System.currentTimeMillis() / 1000));
                String note = "";
                try {
                    // If the local user info cannot be read, the note stays empty, so the request
                    // is sent without a note and updateStaticNotice adds no process entry.
                    note = date + ";您的退货申请已经被配送员(" + DalratorLoginAdapter.getUserInfoFromLocal().getPhone() + ")拒绝";
                } catch (Exception e) {
                }

                sendReturnRequest(29, note);

            }

        });
        modifyOrder = (AyButton) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_modify"));
        modifyOrder.setDefaultView(context);
        modifyOrder.setText("修改订单");
        // Opens ModifyOrderActivity without extras. When this module resumes, spotliveOnResume
        // calls updateModifyUi, which recomputes the totals from the products.
        modifyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ModifyOrderActivity.class);
                context.startActivity(intent);
            }
        });
        done = (AyButton) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_ok"));
        done.setDefaultView(context);
        // The branches mirror the labels set by initDoneFunction. Service complete means the
        // return flow, chosen by app variant; otherwise the flow follows paymentStatus and then
        // shippingStatus.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The statuses are read at click time, so they reflect any changes that earlier
                // callbacks made to orderClass.
                final int payState = orderClass.paymentStatus;
                final int sercvState = orderClass.serviceStatus;
                final int shipState = orderClass.shippingStatus;
                // Return flow: the buyer requests a return (20), logistics approves it (21), and
                // the booth confirms it (23). Each step sends sendReturnRequest with a note of the
                // form "date;entered text".
                if (sercvState == OrderResponseItem.complete) {
                    if (CurrentApp.currentAppIsLanzhuanggui()) {
                        // 买家用户
                        if (shipState < 20) {
                            // 申请退货
                            AyEditDialog.showEditDialogInputText(context, "退货描述",
                                    new AyEditDialog.AyEditDialogListener() {

                                        @Override
                                        public void afterClick(String number) {
                                            // Only an empty entry is rejected. A null entry goes
                                            // through, and string concatenation puts the text
                                            // "null" into the note.
                                            if (number != null && number.equals("")) {
                                                AyDialog.showSimpleMsgOnlyOk(context, "请输入");
                                            } else {
                                                String note = MousekeTools.getDateFromTime(String.valueOf(System.currentTimeMillis() / 1000)) + ";" + number;
                                                sendReturnRequest(20, note);
                                            }
                                        }
                                    });
                        }

                    } else if (CurrentApp.currentAppIsLanzhuanggui_logistics()) {
                        // 物流用户
                        if (shipState == 20) {
                            // Logistics at shipState 20 approves the return. At any other state,
                            // the button here confirms cash collection through finishOrder(true).
                            AyEditDialog.showEditDialogInputText(context, "是否允许退货",
                                    new AyEditDialog.AyEditDialogListener() {

                                        @Override
                                        public void afterClick(String number) {
                                            if (number != null && number.equals("")) {
                                                AyDialog.showSimpleMsgOnlyOk(context, "请输入");
                                            } else {
                                                String note = MousekeTools.getDateFromTime(String.valueOf(System.currentTimeMillis() / 1000)) + ";" + number;
                                                sendReturnRequest(21, note);
                                            }
                                        }
                                    });
                        } else {
                            // 确认收款
                            finishOrder(true);
                        }
                    } else if (CurrentApp.currentAppIsLanzhuanggui_booth()) {
                        // 摊位用户
                        if (shipState == 21) {
                            // The booth confirms the return is complete, but only once logistics
                            // has approved it (shipState 21).
                            AyEditDialog.showEditDialogInputText(context, "退货完成",
                                    new AyEditDialog.AyEditDialogListener() {

                                        @Override
                                        public void afterClick(String number) {
                                            if (number != null && number.equals("")) {
                                                AyDialog.showSimpleMsgOnlyOk(context, "请输入");
                                            } else {
                                                String note = MousekeTools.getDateFromTime(String.valueOf(System.currentTimeMillis() / 1000)) + ";" + number;
                                                sendReturnRequest(23, note);
                                            }
                                        }
                                    });
                        }
                    }
                } else {
                    // payState 200 is labelled "待付款" (awaiting payment). Only the buyer app shows
                    // this button, as set by controlDoneDisplay.
                    if (payState == 200) {
                        // The payment subject is every product name followed by a space, and the
                        // amount is orderClass.totalDue. Success sets payState 220 ("已付款", paid)
                        // locally and refreshes the view.
                        if (orderClass.isAliPay()) {
                            StringBuffer buffer = new StringBuffer();
                            for (ResponseProduct responseProduct : orderClass.products) {
                                buffer.append(responseProduct.product.getName() + " ");
                            }
                            Fiap fiap = new Fiap((Activity) context, orderClass.orderSerialNumber,
                                    buffer.toString(), true);
                            fiap.android_pay(orderClass.totalDue);
                            fiap.setAlipayListener(new Fiap.AlipayListener() {

                                @Override
                                public void onSuccess() {
                                    orderClass.paymentStatus = 220;
                                    LazyBossOrderAdapter.invoiceNumber = orderClass.invoiceNumber;
                                    initDoneFunction(orderClass);
                                }

                                @Override
                                public void onFailed() {
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        } else if (orderClass.isWeixinPay()) {
                            // In this branch, nothing here changes the local status after the
                            // call, so the label stays "待付款" until the status is fetched again.
                            WXPayTools.payByWeiXin(context, orderClass.orderSerialNumber, null);
                        }
                    } else if (payState == 220 || payState == 211) {
                        // 点击时的时间, 用于流程通知
                        final String dateStr = MousekeTools.getDateFromTime(""
                                + System.currentTimeMillis() / 1000);
                        // shipState 10 is labelled "拣货中" (picking). Only the logistics app shows
                        // the button here; it asks for the shipping fee and binds the order to
                        // this courier with state 11.
                        if (shipState == 10) {
                            AyEditDialog.showEditDialog(context, "请输入物流费",
                                    new AyEditDialog.AyEditDialogListener() {

                                        @Override
                                        public void afterClick(final String str) {
                                            // An empty fee is rejected, while a null fee is passed
                                            // on as it is.
                                            if (str != null && str.equals("")) {
                                                AyDialog.showSimpleMsgOnlyOk(context, "请输入");
                                            } else {
                                                String note = "";
                                                // If reading the user info throws, note keeps
                                                // whatever it held at that moment: either "" or just
                                                // the phone number.
                                                try {
                                                    note = DalratorLoginAdapter.getUserInfoFromLocal()
                                                            .getPhone();
                                                    note = dateStr + ";货物已到物流中心," + "配送员("
                                                            + note + ")即将为您配送," + "商家承担配送费" + str+"元";
                                                } catch (Exception e) {
                                                }
                                                Task_Body_JsonEntity ocbt = new Task_Body_JsonEntity(
                                                        context);
                                                JSONObject jsonRequest = TaskJsonBody
                                                        .json_getShippingBind(
                                                                orderClass.orderSerialNumber, str,
                                                                note, 11);
                                                ocbt.setRequestUrl(ServerConfig.updateOrderUrl,
                                                        jsonRequest);
                                                final String note2 = note;
                                                ocbt.setResponseListener(new BaseTask.ResponseListener() {
                                                    @Override
                                                    public void onSuccess(String response) {
                                                        // On success, the income is recorded with totalDue
                                                        // in the first amount slot. The order is also
                                                        // published as
                                                        // LazyBossLogisticsOrderModule.scannerOrder and
                                                        // moved to shipState 11 before the view and notices
                                                        // are refreshed.
                                                        if (!AyResponseTool.hasError(response)) {
                                                            IncomeInfoTools.saveIncomeInfo(context,
                                                                    orderClass.orderSerialNumber,
                                                                    orderClass.totalDue, 0);
                                                            LazyBossLogisticsOrderModule.scannerOrder = orderClass;
                                                            orderClass.shippingStatus = 11;
                                                            initDoneFunction(orderClass);
                                                            updateStaticNotice(note2);
                                                        } else {
                                                            String errorMag = "绑定失败";
                                                            // Error code 1110 shows the "order already in
                                                            // transit" message; every other error shows the
                                                            // generic bind failure message.
                                                            if (AyResponseTool
                                                                    .getErrorCode(response) == 1110) {
                                                                errorMag = "该订单已经在运送途中了";
                                                            }
                                                            AyDialog.showSimpleMsgOnlyOk(context,
                                                                    errorMag);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailed(String errorMsg) {
                                                        AyDialog.showSimpleMsgOnlyOk(context, "绑定失败");
                                                    }
                                                });
                                                ocbt.executeFirst(taskTag);
                                            }
                                        }
                                    });
                        } else if (shipState == 11) {
                            if (CurrentApp.currentAppIsLanzhuanggui_logistics()) {
                                finishOrder(false);
                            } else {
                                String note = dateStr;
                                note += ";感谢您在示例商城购物，欢迎您再次光临！";

                                modifyOrderState(14, note);

                                updateStaticNotice(note);
                            }

                        } else if (shipState == 14) {
                            if (CurrentApp.currentAppIsLanzhuanggui_logistics()) {
                                // 确认收款
                                finishOrder(true);
                            }
                        } else if (payState == 211 && CurrentApp.currentAppIsLanzhuanggui()) {
                            // 取消订单
                            cancelOrder();

                        } else {
                            // 物流状态
                            AyEditDialog.showEditDialog(context, "打包件数",
                                    new AyEditDialog.AyEditDialogListener() {

                                        @Override
                                        public void afterClick(final String str) {
                                            if (str != null && str.equals("")) {
                                                AyDialog.showSimpleMsgOnlyOk(context, "请输入");
                                            } else {
                                                // 发送打包完成通知
                                                List<OrderByProduct> byProducts = orderClass
                                                        .getByProducts();
                                                String note = null;
                                                // The notice uses the contact phone of the first
                                                // booth's first address. If anything in that chain
                                                // throws, note stays null, so modifyOrderState sends
                                                // no note and no notice is added.
                                                if (byProducts != null && byProducts.size() > 0) {
                                                    try {
                                                        String phone = byProducts.get(0).cloudBooth
                                                                .getFirstAddress().contactTelephone;
                                                        String packedNote = dateStr + ";商家9(" + phone + ")已经打包完成"
                                                                + str + "件";
                                                        note = packedNote;
                                                        updateStaticNotice(packedNote);
                                                    } catch (Exception e) {
                                                    }
                                                }

                                                modifyOrderState(10, note);
                                            }
                                        }
                                    });
                        }
                    }
                }

            }
        });
    }

    /**
     * Also shows the separator line above the button. Both views are null-checked because the
     * separator may be missing from the layout.
     */
    private void showDone() {
        if (done != null)
            done.setVisibility(View.VISIBLE);
        View findViewById = mainLayout
                .findViewById(ResourceIndex.getResourceId("R.id.subsidy_order_details_ok_upline"));
        if (findViewById != null)
            findViewById.setVisibility(View.VISIBLE);
    }

    private void hideDone() {
        if (done != null)
            done.setVisibility(View.GONE);
        View findViewById = mainLayout
                .findViewById(ResourceIndex.getResourceId("R.id.subsidy_order_details_ok_upline"));
        if (findViewById != null)
            findViewById.setVisibility(View.GONE);
    }

    /**
     * Called only by controlDoneDisplay in the booth app, for paid or cash-on-delivery orders that
     * are neither picking nor shipping.
     */
    private void showModifyBtn() {
        modifyOrder.setVisibility(View.VISIBLE);
    }

    private void hideModifyBtn() {
        modifyOrder.setVisibility(View.GONE);
    }

    private void showRefuseBtn() {
        refuseTuihuo.setVisibility(View.VISIBLE);
    }

    private void hideRefuseBtn() {
        refuseTuihuo.setVisibility(View.GONE);
    }

    /**
     * Recipient address block, filled by updateAddressInfo from the first address in
     * orderClass.getAddresses().
     */
    LinearLayout addressInfoLayout;
    TextView allInfoName, allInfoPhone, allInfoAddress;
    LinearLayout allInfoLayout;
    SpotliveImageView allInfoImg;

    /**
     * Starts with the address block hidden and its right arrow icon hidden; updateAddressInfo
     * shows the block only when an address exists. The left icon is one twelfth of the screen
     * width, for example 90 px on a 1080 px screen.
     */
    private void initAddressInfo() {
        addressInfoLayout = (LinearLayout) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.address_info_layout"));
        allInfoLayout = (LinearLayout) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.shopping_check_order_edit_info"));
        addressInfoLayout.setVisibility(View.GONE);
        findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.shopping_check_order_edit_info_righticon"))
                .setVisibility(View.GONE);
        allInfoImg = (SpotliveImageView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.shopping_check_order_edit_info_lefticon"));
        allInfoImg.setImageResource(ResourceIndex.getResourceId("R.drawable.order_edit_address"));
        int addressIconSize = SpotliveTabBarRootActivity.getScreenWidth() / 12;
        LinearLayout.LayoutParams addressIconLp = new LinearLayout.LayoutParams(addressIconSize,
                addressIconSize);
        allInfoImg.setLayoutParams(addressIconLp);

        allInfoName = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.shopping_check_order_edit_name"));
        allInfoPhone = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.shopping_check_order_edit_phone"));
        allInfoAddress = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.shopping_check_order_edit_address"));
    }

    LinearLayout processLayout;
    TextView processTitle;
    AyListView processListView;

    /**
     * Title and list are looked up inside processLayout, so their ids must belong to that
     * sub-layout. A divider height of 0 removes the space between notice rows.
     */
    private void initProcessLayout() {
        processLayout = (LinearLayout) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.order_process_layout"));
        processTitle = (TextView) findViewById(processLayout,
                ResourceIndex.getResourceId("R.id.order_process_title"));
        processListView = (AyListView) findViewById(processLayout,
                ResourceIndex.getResourceId("R.id.order_process_list"));
        processListView.setDividerHeight(0);
        processTitle.setText("订单流程");
        processTitle.setTextColor(ThemeColors.mediumGray);
    }

    /**
     * Runs initTimeSlot on every start so server breakpoints apply. With orderClass null, no views
     * are built and no request is sent.
     */
    @Override
    public void setAndStart(AyTransaction ayt) {
        this.setTitle("订单详情");
        initTimeSlot();
        if (orderClass != null) {
            uiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {

                @Override
                public void onUpdateUi() {
                    updateMainUi();
                }
            });
            initMainLayout();
            postOrderStateRequest();
        }
    }

    /**
     * Fetches the latest payment, shipping and service status for orderClass.orderSerialNumber,
     * merges them into orderClass, and always triggers updateMainUi after a reply.
     */
    private void postOrderStateRequest() {
        SubsidyGetOrderStateTask subsidyGetOrderStateTask = new SubsidyGetOrderStateTask(context,
                orderClass.orderSerialNumber);
        subsidyGetOrderStateTask.setGetOrderStateListener(new SubsidyGetOrderStateTask.GetOrderStateListener() {
            @Override
            public void onFailed() {
                // On failure the empty-data view is shown and updateMainUi never runs, so
                // currentLayout stays hidden.
                showNodataLayout();
                setNodataDesc("订单详情获取失败");
            }

            @Override
            public void onSuccess(String response) {

                int payState = 200;
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.has("paymentStatus")) {
                        payState = object.getInt("paymentStatus");
                    }
                    // Each status is read separately, so a bad shippingStatus value does not stop
                    // serviceStatus from being applied.
                    if (object.has("shippingStatus")) {
                        try {
                            int shippingStatus = object.getInt("shippingStatus");
                            orderClass.shippingStatus = shippingStatus;
                        } catch (Exception e) {
                        }
                    }
                    if (object.has("serviceStatus")) {
                        try {
                            int serviceStatus = object.getInt("serviceStatus");
                            orderClass.serviceStatus = serviceStatus;
                        } catch (Exception e) {
                        }
                    }

                    // Skipped when the reply is not valid JSON, in which case the earlier local
                    // paymentStatus is kept.
                    orderClass.paymentStatus = payState;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent even after a parse failure, so the screen is still shown using the existing
                // orderClass values.
                uiHander.sendUpdateUiMsg();
            }

        });
        subsidyGetOrderStateTask.execute();
    }

    /**
     * Fills every view from orderClass, then refreshes the button, address, notices and
     * modification block, and finally makes the screen visible.
     */
    private void updateMainUi() {
        // Without merchant data, the install-store section is hidden. With it, only the first
        // address supplies the street and phone.
        if (orderClass.merchants == null) {
            installStoreLayout.setVisibility(View.GONE);
        } else {
            storeIcon.setImageResource(ResourceIndex.getResourceId("R.drawable.order_details_address"));
            installStoreLayout.setVisibility(View.VISIBLE);
            storeName.setText(orderClass.merchants.getName());
            List<MerchantsAddress> merchantsAddresses = orderClass.merchants.getAddressesList();
            if (merchantsAddresses != null && merchantsAddresses.size() > 0) {
                String address = merchantsAddresses.get(0).streetAddress;
                String phone = merchantsAddresses.get(0).contactTelephone;
                storeAddress.setText(address);
                storeTel.setText(phone);
            }
            installMoney.setText(ShoppingPeople.RMB + "0");
        }
        orderIcon.setImageResource(ResourceIndex.getResourceId("R.drawable.order_details_icon"));
        stateTitle.setText("订单状态\t:\t");
        moneyTitle.setText("订单金额\t:\t");
        // These totals are replaced a little later when initChangeLayout calls updateModifyUi,
        // which shows the sum recomputed from the products.
        money.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(orderClass.totalDue));
        timeTitle.setText("下单时间\t:\t");
        time.setText(ShopOrder.getStrTime(orderClass.orderDate));
        storeTitle.setText("安装商家\t:\t");

        storeAddressTitle.setText("商家地址\t:\t");
        storeTelTitle.setText("商家电话\t:\t");
        callStore.setText("联系商家");
        naviStore.setText("地图导航");

        installMoneyTitle.setText("运费\t:\t");
        installMoney.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(orderClass.shipping));
        totalMoneyTitle.setText("总计\t:\t");
        totalMoney.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(orderClass.totalDue));
        // Any order that is neither isAliPay nor isWeixinPay is shown as "货到付款" (cash on
        // delivery).
        String strPayWay = "";
        if (orderClass != null) {
            String strZhiFuBao = "支付方式\t:\t支付宝";
            String strWeixinPay = "支付方式\t:\t微信支付";
            String strPayArrived = "支付方式\t:\t货到付款";
            if (orderClass.isAliPay()) {
                strPayWay = strZhiFuBao;
            } else if (orderClass.isWeixinPay()) {
                strPayWay = strWeixinPay;
            } else {
                strPayWay = strPayArrived;
            }
        }
        payWay.setText(strPayWay);
        fapiao.setText("发票信息\t:\t不要发票");
        orderNumberTitle.setText("订单编号\t:\t");
        orderNumber.setText(orderClass.invoiceNumber);
        // The note is read from the "订单备注" key of the options JSON, and its row is hidden when the
        // value is missing or empty.
        String comment = getOptionsValue(orderClass.options, "订单备注");
        if (TextUtils.isEmpty(comment)) {
            orderCommentLayout.setVisibility(View.GONE);
        } else {
            orderCommentLayout.setVisibility(View.VISIBLE);
            orderComment.setText("订单备注\t:\t" + comment);
        }

        boothProductsAdapter = new BoothProductsAdapter(context, orderClass);
        goodsListView.setAdapter(boothProductsAdapter);

        // initDoneFunction runs after the static texts are set, so its state label overwrites
        // nothing else.
        initDoneFunction(orderClass);

        updateAddressInfo();

        updateProcessLayoutValue();

        // Must stay after the main texts: updateModifyUi captures serverTotalDue from totalDue
        // before getTotal overwrites it, then replaces money and totalMoney with the recomputed
        // sum.
        initChangeLayout();

        currentLayout.setVisibility(View.VISIBLE);
    }

    LinearLayout changeLayout;
    TextView moneyChange;
    TextView tuningComment;
    /**
     * The total reported by the server, captured once from orderClass.totalDue before the first
     * getTotal call rewrites that field; it stays null until then.
     */
    private Double serverTotalDue;

    private void initChangeLayout() {
        changeLayout = (LinearLayout) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_change_layout"));
        moneyChange = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_money_change_desc"));
        tuningComment = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.subsidy_order_details_tuningcomment_desc"));
        updateModifyUi();
    }

    /**
     * Does nothing until initChangeLayout has found changeLayout, so a resume before the data
     * arrives is harmless.
     */
    private void updateModifyUi() {
        if (changeLayout != null) {
            // Captured only the first time, so later recomputations by getTotal never change the
            // server value shown in the change message.
            if (serverTotalDue == null)
                serverTotalDue = orderClass.totalDue;
            String currentTotal = ShoppingPeople.RMB + MousekeTools.getShowDouble(getTotal());
            totalMoney.setText(currentTotal);
            money.setText(currentTotal);
            if (boothProductsAdapter != null)
                boothProductsAdapter.notifyDataSetChanged();

            String strTuningComment = orderClass.tuningComment;
            // The block is hidden when the tuning comment is empty or is the text "null";
            // otherwise it shows both totals and the comment.
            if (strTuningComment.equals("") || strTuningComment.equals("null")) {
                changeLayout.setVisibility(View.GONE);
            } else {
                changeLayout.setVisibility(View.VISIBLE);
                // Example: products 2 × 10.5 and 1 × 3.0 give 24.0; with a server total of 20.0,
                // the message reads "订单金额由\t24.0\t变更为\t20.0\t". The doubles are printed
                // unformatted.
                String total = "\t" + getTotal() + "\t";
                String newTotal = "\t" + serverTotalDue + "\t";
                moneyChange.setText("订单金额由" + total + "变更为" + newTotal);
                tuningComment.setText(strTuningComment);
            }
        }
    }

    /**
     * Sums price × quantity over orderClass.getCurrentBoothProduct(true) and stores the result in
     * orderClass.totalDue as a side effect. Example: 2 × 10.5 + 1 × 3.0 = 24.0. An empty product
     * list gives 0 and sets totalDue to 0.
     */
    public double getTotal() {
        double total = 0;
        List<ResponseProduct> responseProducts = orderClass.getCurrentBoothProduct(true);
        for (ResponseProduct responseProduct : responseProducts) {
            float count = responseProduct.productOrder.quantity;
            double multyTotal = DoubleOperationUtil.mul(responseProduct.productOrder.price,
                    count);
            total += multyTotal;
        }
        // The sum is passed through String.valueOf and MousekeTools.atod before being stored and
        // returned.
        orderClass.totalDue = MousekeTools.atod(String.valueOf(total));
        return orderClass.totalDue;
    }

    /**
     * Uses only the first address. The address shows street2 when street is null or empty, and
     * tapping the block offers to call that address's phone.
     */
    private void updateAddressInfo() {
        if (orderClass != null) {
            List<SuyunSingleAddressInfo> addressList = orderClass.getAddresses();
            if (addressList.size() > 0) {
                addressInfoLayout.setVisibility(View.VISIBLE);
                final SuyunSingleAddressInfo addressInfo = addressList.get(0);
                allInfoName.setText("联系人: " + addressInfo.lastname);
                allInfoPhone.setText(addressInfo.phone);
                String street = addressInfo.street;
                String street2 = addressInfo.street2;
                if (street == null || street.equals(""))
                    street = street2;
                allInfoAddress.setText("详细地址: " + street);

                addressInfoLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AyDialog.showCallPhoneDialog(context, addressInfo.phone);
                    }
                });
            } else {
                addressInfoLayout.setVisibility(View.GONE);
            }
        } else {
            addressInfoLayout.setVisibility(View.GONE);
        }
        return;
    }

    /**
     * Sets the status label and button text after controlDoneDisplay has set visibility.
     * Precedence runs: cancelled, then service complete by variant, then shipState 10, shipState
     * 11, and finally payState 200/220/211. A combination that matches no branch leaves both texts
     * as they were.
     */
    private void initDoneFunction(OrderResponseItem orderClass2) {
        controlDoneDisplay(orderClass2);

        int payState = orderClass2.paymentStatus;
        int sercvState = orderClass2.serviceStatus;
        int shipState = orderClass2.shippingStatus;
        if (orderClass2.orderStatus == OrderResponseItem.orderStatus_cancel) {
            state.setText("已取消");
        } else if (sercvState == OrderResponseItem.complete) {
            if (CurrentApp.currentAppIsLanzhuanggui()) {
                // Buyer view of the return flow: only shipState 14 ("已完成", completed) offers
                // "申请退货" (request return); the other return states just show their label.
                if (shipState == 14) {
                    state.setText("已完成");
                    done.setText("申请退货");
                } else if (shipState == 20) {
                    state.setText("申请退货中");
                    done.setText("");
                } else if (shipState == 21) {
                    state.setText("已同意退货");
                    done.setText("");
                } else if (shipState == 23) {
                    state.setText("退货完成");
                    done.setText("");
                } else if (shipState == 29) {
                    state.setText("拒绝退货");
                    done.setText("");
                }
            } else if (CurrentApp.currentAppIsLanzhuanggui_booth()) {
                if (shipState == 14) {
                    state.setText("已完成");
                    done.setText("");
                } else if (shipState == 20) {
                    state.setText("申请退货中");
                    done.setText("");
                } else if (shipState == 21) {
                    state.setText("已同意退货");
                    // The booth confirms the return only after logistics has approved it
                    // (shipState 21).
                    done.setText("确认退货");
                } else if (shipState == 23) {
                    state.setText("退货完成");
                    done.setText("");
                } else if (shipState == 29) {
                    state.setText("拒绝退货");
                    done.setText("");
                }
            } else if (CurrentApp.currentAppIsLanzhuanggui_logistics()) {
                if (shipState == 20) {
                    state.setText("申请退货中");
                    done.setText("同意退货");
                } else if (shipState == 21) {
                    state.setText("已同意退货");
                    done.setText("");
                } else if (shipState == 23) {
                    state.setText("退货完成");
                    done.setText("");
                } else if (shipState == 29) {
                    state.setText("拒绝退货");
                    done.setText("");
                } else {
                    // Logistics with cash on delivery: the label reads "未收款" (not collected) only
                    // when cashTraded equals OrderResponseItem.cashTradedState. Other cashTraded
                    // values leave the texts unchanged.
                    if (payState == 211) {
                        if (orderClass2.cashTraded == OrderResponseItem.cashTradedState) {
                            state.setText("未收款");
                            done.setText("确认收款");
                        }
                    } else {
                        state.setText("已完成");
                        done.setText("");
                    }
                }
            }
        } else if (shipState == 10) {
            state.setText("拣货中");
            done.setText("开始运输");
        } else if (shipState == 11) {
            state.setText("送货中");
            if (CurrentApp.currentAppIsLanzhuanggui()) {
                done.setText("确认收货");
            } else {
                if (payState == 211) {
                    done.setText("确认收款");
                } else {
                    done.setText("确认送达");
                }
            }
        } else if (payState == 200) {
            done.setText("去付款");
            state.setText("待付款");
        } else if (payState == 220) {
            done.setText("开始拣货");
            state.setText("已付款");
        } else if (payState == 211) {
            state.setText("货到付款");
            if (CurrentApp.currentAppIsLanzhuanggui()) {
                done.setText("取消订单");
            } else {
                done.setText("开始拣货");
            }
        }
    }

    /**
     * Sets visibility only, using the same precedence as initDoneFunction. The modify and refuse
     * buttons are hidden first and shown again only where a branch asks for them; a cancelled
     * order hides done and leaves those two buttons untouched.
     */
    private void controlDoneDisplay(OrderResponseItem orderClass2) {
        int payState = orderClass2.paymentStatus;
        int sercvState = orderClass2.serviceStatus;
        int shipState = orderClass2.shippingStatus;

        if (orderClass2.orderStatus == OrderResponseItem.orderStatus_cancel) {
            // 已取消的订单
            hideDone();
        } else {
            hideModifyBtn();
            hideRefuseBtn();
            if (sercvState == OrderResponseItem.complete) {
                if (CurrentApp.currentAppIsLanzhuanggui()) {
                    if (shipState == 14) {
                        // 到达目的地 用户申请退货
                        showDone();
                    } else {
                        hideDone();
                    }
                } else if (CurrentApp.currentAppIsLanzhuanggui_logistics()) {
                    // Logistics at shipState 14 sees the button only for cash on delivery with
                    // cashTraded equal to cashTradedState, which matches the "确认收款" label.
                    if (shipState == 14) {
                        // 物流端收款
                        if (payState == 211) {
                            if (orderClass2.cashTraded ==OrderResponseItem.cashTradedState) {
                                showDone();
                            } else {
                                hideDone();
                            }
                        } else {
                            hideDone();
                        }
                    } else if (shipState == 20) {
                        showDone();
                        showRefuseBtn();
                    } else {
                        hideDone();
                        hideRefuseBtn();
                    }
                } else if (CurrentApp.currentAppIsLanzhuanggui_booth()) {
                    if (shipState == 21) {
                        showDone();
                    } else {
                        hideDone();
                    }
                }
            } else {
                // A payState outside 200, 220 and 211 on an incomplete order leaves done's
                // visibility as it was.
                if (payState == 200) {
                    // 准备支付
                    if (CurrentApp.currentAppIsLanzhuanggui()) {
                        showDone();
                    } else {
                        hideDone();
                    }
                } else if (payState == 220 || payState == 211) {
                    if (shipState == 10) {
                        // 拣货中 物流用户扫描 分配配送员
                        if (CurrentApp.currentAppIsLanzhuanggui_logistics()) {
                            showDone();
                        } else {
                            hideDone();
                        }
                    } else if (shipState == 11) {
                        // 配送中 确认收货
                        if (CurrentApp.currentAppIsLanzhuanggui()
                                || CurrentApp.currentAppIsLanzhuanggui_logistics()) {
                            showDone();
                        } else {
                            hideDone();
                        }
                    } else {
                        // This branch covers shipStates other than 10 and 11: the booth may modify
                        // the order and mark it packed, and the buyer sees the button only for
                        // cash on delivery (to cancel).
                        if (CurrentApp.currentAppIsLanzhuanggui_booth()) {
                            // 摊位用户
                            showModifyBtn();
                            showDone();
                        } else if (CurrentApp.currentAppIsLanzhuanggui()) {
                            if (payState == 220) {
                                hideDone();
                            } else {
                                showDone();
                            }
                        } else {
                            hideDone();
                        }
                    }
                }
            }
        }
    }

    /**
     * Passing true only notifies cash collection. Passing false marks the order delivered
     * (shipState 14); modifyOrderState then calls orderSuccess, which in the logistics app also
     * calls cashNotify.
     */
    private void finishOrder(boolean isCashed) {
        // 收款
        if (isCashed) {
            cashNotify();
        } else {
            String note = MousekeTools.getDateFromTime(String.valueOf(System.currentTimeMillis() / 1000));
            note += ";感谢您在示例商城购物，欢迎您再次光临";

            modifyOrderState(14, note);

            updateStaticNotice(note);
        }
    }

    /**
     * Posts the order serial number with who "any" to the cash notify URL. Success sets
     * paymentStatus to 111, refreshes the view and records income with totalDue in the second
     * amount slot, the opposite slot from the shipping bind.
     */
    void cashNotify() {
        Task_Body_JsonEntity ocbt = new Task_Body_JsonEntity(context);
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("who", "any");
            jsonRequest.put("order", orderClass.orderSerialNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ocbt.setRequestUrl(ServerConfig.cashNotifyUrl, jsonRequest);
        ocbt.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                if (!AyResponseTool.hasError(response)) {
                    // After this, payState is no longer 211, so logistics at shipState 14 gets the
                    // "已完成" label and a hidden button.
                    orderClass.paymentStatus = 111;
                    initDoneFunction(orderClass);
                    IncomeInfoTools.saveIncomeInfo(context, orderClass.orderSerialNumber, 0,
                            orderClass.totalDue);
                }
            }

            // A failure here is ignored, so the button stays available for another attempt.
            @Override
            public void onFailed(String errorMsg) {
            }
        });
        ocbt.executeFirst(taskTag);
    }

    /**
     * Sends a "shipmentStep" update with the given shipping state and note. It also publishes this
     * order's invoice number through the static LazyBossOrderAdapter.invoiceNumber.
     */
    private void modifyOrderState(final int state, final String note) {
        String orderNum = orderClass.orderSerialNumber;
        LazyBossOrderAdapter.invoiceNumber = orderClass.invoiceNumber;
        String weigui = "no";
        // The flag is "yes" for states 21 and 11, and "no" for every other state.
        switch (state) {
            case 10:
                weigui = "no";
                break;
            case 14:
                weigui = "no";
                break;
            case 21:
                weigui = "yes";
                break;
            case 11:
                weigui = "yes";
                break;

            default:
                break;
        }
        SubsidyUpdateOrderStateTask updateOrderStateTask = new SubsidyUpdateOrderStateTask(context,
                "shipmentStep", orderNum, state, "1", weigui);
        updateOrderStateTask.setNotice(note);
        updateOrderStateTask.setResponseListener(new BaseTask.ResponseListener() {
            // Any reply that reaches onSuccess is applied as accepted, without an error check.
            // State 14 also marks service complete through orderSuccess, whose callback refreshes
            // the view.
            @Override
            public void onSuccess(String response) {
                orderClass.shippingStatus = state;
                if (orderClass.shippingStatus == 14) {
                    orderSuccess();
                } else {
                    initDoneFunction(orderClass);
                }
            }

            @Override
            public void onFailed(String errorMsg) {
            }
        });
        updateOrderStateTask.execute();
    }

    /**
     * Sends a "service" update; on success it marks serviceStatus complete, relabels the order
     * and, in the logistics app, follows straight on with cashNotify.
     */
    private void orderSuccess() {
        String orderNum = orderClass.orderSerialNumber;
        SubsidyUpdateOrderStateTask subsidyUpdateOrderStateTask = new SubsidyUpdateOrderStateTask(
                context, "service", orderNum, -1, null, null);
        subsidyUpdateOrderStateTask.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                orderClass.serviceStatus = OrderResponseItem.complete;
                initDoneFunction(orderClass);
                if (CurrentApp.currentAppIsLanzhuanggui_logistics()) {
                    cashNotify();
                }
            }

            @Override
            public void onFailed(String errorMsg) {
            }
        });
        subsidyUpdateOrderStateTask.execute();
    }

    /**
     * Builds a fresh adapter from orderClass.notices each time. When there are no notices, the
     * layout's visibility is left unchanged.
     */
    private void updateProcessLayoutValue() {
        if (orderClass != null) {
            List<OrderNotice> notices = orderClass.notices;
            if (notices != null && notices.size() > 0) {
                processLayout.setVisibility(View.VISIBLE);
                LazyBossOrderProcessAdapter processAdapter = new LazyBossOrderProcessAdapter(
                        context);
                processAdapter.setNoticeList(notices);
                processListView.setAdapter(processAdapter);
            }
        }
    }

    /**
     * Callers build notes as "date;text". OrderNotice.getOrderNotices parses the note, its entries
     * are appended to orderClass.notices (the list is created if missing), and the process list is
     * rebuilt. A null or empty note adds nothing.
     */
    private void updateStaticNotice(String staticNotice) {
        if (staticNotice == null || "".equals(staticNotice))
            return;
        List<OrderNotice> addOrderStaticNotice = OrderNotice.getOrderNotices(staticNotice);
        if (orderClass.notices == null) {
            orderClass.notices = new ArrayList<OrderNotice>();
        }
        for (OrderNotice orderNotice : addOrderStaticNotice) {
            orderClass.notices.add(orderNotice);
        }
        updateProcessLayoutValue();
    }

    /**
     * Lists one booth's products inside that booth's row of BoothProductsAdapter. isEnabled
     * returns false for every row, so the items cannot be tapped.
     */
    class GoodsListAdapter extends BaseAdapter {
        List<ResponseProduct> currentGoodsList;
        BitmapDisplaySize displaySize;

        public GoodsListAdapter(List<ResponseProduct> currentGoodsList) {
            int showWidth = SpotliveTabBarRootActivity.getScreenWidth() / 5;
            displaySize = new BitmapDisplaySize();
            displaySize.setHeight(showWidth);
            displaySize.setWidth(showWidth);
            this.currentGoodsList = currentGoodsList;
        }

        @Override
        public int getCount() {
            return currentGoodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Standard holder reuse: views are looked up only when a row is inflated, and recycled
         * rows take their holder from the tag.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(context,
                        ResourceIndex.getResourceId("R.layout.user_order_details_goodlist"), null);

                holder.goodIcon = (SpotliveImageView) view
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.user_order_details_shoplist_icon"));
                holder.goodName = (TextView) view
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.user_order_details_shoplist_goodsname"));
                holder.goodNum = (TextView) view.findViewById(ResourceIndex
                        .getResourceId("R.id.user_order_details_shoplist_goodsnum"));
                holder.goodPrice = (TextView) view.findViewById(ResourceIndex
                        .getResourceId("R.id.user_order_details_shoplist_goodsprice"));

                holder.goodName.setTextColor(ThemeColors.mediumGray);
                holder.goodNum.setTextColor(ThemeColors.mediumGray);
                holder.goodPrice.setTextColor(ThemeColors.mediumGray);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ResponseProduct gs = currentGoodsList.get(position);

            holder.goodName.setText(gs.product.getName());
            holder.goodNum.setText("x" + gs.productOrder.quantity);
            holder.goodPrice.setText(ShoppingPeople.RMB
                    + MousekeTools.getShowDouble(gs.productOrder.price));
            // The thumbnail comes from the product image through MerchantsImage.showPimgthumb.
            MerchantsImage.showPimgthumb(gs.product.getProductImg(), holder.goodIcon);
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Callers must call notifyDataSetChanged after this, as BoothProductsAdapter does.
         */
        public void setCurrentGoodsList(List<ResponseProduct> currentGoodsList) {
            this.currentGoodsList = currentGoodsList;
        }
    }

    class ViewHolder {
        SpotliveImageView goodIcon;
        TextView goodName, goodNum, goodPrice;
    }

    /**
     * One per booth row; listAdapter stays with the row so that recycling only swaps its product
     * list.
     */
    class BoothViewHolder {
        TextView name, phone, heji;
        SpotliveImageView headIcon;
        LinearLayout headView, footView;
        GoodsListAdapter listAdapter;
    }

    /**
     * One row per booth in the order. Each row is its own list, with a header (booth name, phone
     * and icon), the booth's products, and a footer with the count and sum.
     */
    class BoothProductsAdapter extends BaseAdapter {
        OrderResponseItem responseItem;
        List<OrderByBooth> booths;
        Context context;
        Drawable phoneD;
        LinearLayout.LayoutParams headIconP;
        AyListView ayListView;

        public BoothProductsAdapter(Context context, OrderResponseItem responseItem) {
            super();
            this.context = context;
            this.responseItem = responseItem;
            booths = responseItem.getByBooths();
            // An order without booth groups yields an empty list instead of a null count.
            if (booths == null) {
                booths = new ArrayList<OrderByBooth>();
            }

            // On a 1080 px screen, this gives a 90 px head icon with 15 px margins and a 45 px
            // phone arrow icon.
            int whBox = SpotliveTabBarRootActivity.getScreenWidth() / 12;
            int whIcon = whBox / 2;
            headIconP = new LinearLayout.LayoutParams(whBox, whBox);
            int m = whBox / 6;
            headIconP.setMargins(m, m, m, m);
            phoneD = MousekeTools.setDrawableSize(context, MousekeTools.getRightIconRes(), whIcon);
        }

        @Override
        public int getCount() {
            return booths.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BoothViewHolder holder;
            if (convertView == null) {
                holder = new BoothViewHolder();

                ayListView = new AyListView(context);
                holder.headView = (LinearLayout) View.inflate(context,
                        ResourceIndex.getResourceId("R.layout.lazy_boss_order_head"), null);
                holder.name = (TextView) holder.headView
                        .findViewById(ResourceIndex.getResourceId("R.id.lazy_boss_order_head_booth_name"));
                holder.phone = (TextView) holder.headView
                        .findViewById(ResourceIndex.getResourceId("R.id.lazy_boss_order_head_booth_phone"));
                holder.headIcon = (SpotliveImageView) holder.headView
                        .findViewById(ResourceIndex.getResourceId("R.id.lazy_boss_order_head_booth_icon"));

                holder.footView = (LinearLayout) View.inflate(context,
                        ResourceIndex.getResourceId("R.layout.lazy_boss_order_foot"), null);
                holder.heji = (TextView) holder.footView
                        .findViewById(ResourceIndex.getResourceId("R.id.lazy_boss_order_foot_heji"));

                holder.headIcon.setLayoutParams(headIconP);

                // The header is added as not selectable, and the footer uses the default add.
                ayListView.addHeaderView(holder.headView, null, false);
                ayListView.addFooterView(holder.footView);

                holder.phone.setCompoundDrawables(null, null, phoneD, null);

                convertView = ayListView;
                convertView.setTag(holder);
            } else {
                holder = (BoothViewHolder) convertView.getTag();
            }

            String bboothId = String.valueOf(booths.get(position).boothId);
            // When no booth info matches the id, the header keeps whatever a recycled row showed
            // last.
            final Merchants boothInfo = responseItem.getBoothInfoById(bboothId);
            if (boothInfo != null) {
                AyLog.d("示例商城商家", "booth name => " + boothInfo.getName());
                holder.name.setText(boothInfo.getName());
                holder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the buyer and booth apps open booth details; a booth with no
                        // categories shows the "no products uploaded" message instead.
                        if (CurrentApp.currentAppIsLanzhuanggui() ||
                                CurrentApp.currentAppIsLanzhuanggui_booth()) {
                            if (boothInfo.getCategories().size() == 0) {
                                AyDialog.showSimpleMsgOnlyOk(context, "商家未上传商品!");
                            } else {
                                Merchants.showBoothDetails(context, boothInfo);
                            }
                        }
                    }
                });

                MerchantsImage.showPimgthumb(boothInfo.getFirstImg(), holder.headIcon);
                final MerchantsAddress boothAddress = boothInfo.getFirstAddress();
                if (boothAddress != null) {
                    holder.phone.setText(boothAddress.contactTelephone);
                    holder.phone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AvoidDoubleClick.clickAble()) {
                                if (boothAddress.contactTelephone.isEmpty()) {
                                    AyDialog.showSimpleMsgOnlyOk(context, "商家暂未设置联系方式");
                                } else {
                                    AyDialog.showCallPhoneDialog(context, boothAddress.contactTelephone);
                                }
                            }
                        }
                    });
                }
            }

            // The count and the sum cover only this booth's products in the order.
            List<ResponseProduct> ps = responseItem.getResponseProductsByboothProducts(booths.get(position).boothProducts);
            // tempCount += count narrows the float on each addition, dropping any fraction.
            // Example: quantities 2 at 10.5 and 1 at 3.0 give "共3件商品  合计: " plus 24.0.
            double heji = 0;
            int tempCount = 0;
            for (ResponseProduct p : ps) {
                float count = p.productOrder.quantity;
                heji += DoubleOperationUtil.mul(p.productOrder.price, count);
                tempCount += count;
            }
            holder.heji.setText("共" + tempCount + "件商品  " + "合计: "
                    + ShoppingPeople.RMB + MousekeTools.getShowDouble(heji));

            if (holder.listAdapter == null) {
                holder.listAdapter = new GoodsListAdapter(ps);
                ayListView.setAdapter(holder.listAdapter);
            } else {
                holder.listAdapter.setCurrentGoodsList(ps);
                holder.listAdapter.notifyDataSetChanged();
            }

            return convertView;
        }
    }

    /**
     * Sends a "return" update. Every caller shown passes 20, 21, 23 or 29, all of which fall to
     * default, so the flag sent is always "no". On success, the new shipping state is stored, the
     * note is appended and the view is relabelled.
     */
    private void sendReturnRequest(final int state, final String note) {
        String orderNum = orderClass.orderSerialNumber;
        LazyBossOrderAdapter.invoiceNumber = orderClass.invoiceNumber;
        String weigui = "no";
        switch (state) {
            case 10:
                weigui = "no";
                break;
            case 11:
                weigui = "yes";
                break;

            default:
                break;
        }
        SubsidyUpdateOrderStateTask updateOrderStateTask = new SubsidyUpdateOrderStateTask(context,
                "return", orderNum, state, "1", weigui);
        updateOrderStateTask.setNotice(note);
        updateOrderStateTask.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                orderClass.shippingStatus = state;
                updateStaticNotice(note);
                initDoneFunction(orderClass);
            }

            @Override
            public void onFailed(String errorMsg) {
            }
        });
        updateOrderStateTask.executeFirst(taskTag);
    }

    /**
     * Recomputes the totals and the change message on return, for example after
     * ModifyOrderActivity.
     */
    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        updateModifyUi();
    }

    /**
     * Returns "" when the options text is not JSON, lacks the key, or fails to parse. Newlines
     * become tabs, so "a\nb" is shown as "a\tb" on one row.
     */
    private String getOptionsValue(String optionsJson, String name) {
        String value = "";
        if (MousekeTools.isJsonString(optionsJson)) {
            try {
                JSONObject jsonObject = new JSONObject(optionsJson);
                if (jsonObject.has(name)) {
                    value = jsonObject.getString(name);
                    value = value.replaceAll("\n", "\t");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Must be assigned before setAndStart; setAndStart builds nothing when it is null. It is
     * shared by all instances and changed in place by every status callback in this class.
     */
    public static OrderResponseItem orderClass;
}
