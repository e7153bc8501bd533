/*
 * Builds a logged-in user's profile screen: a scrolling layout with a header (avatar, name, member
 * level, points), an order-status row used as the list's header view, a list of function entries
 * chosen by SpotLiveEngine.SecretKey, and a logout button. initUserInfo runs the setup in a fixed
 * order: it builds the function list, creates the order entry and the UI handler, inflates and
 * wires the views, then requests a refresh. Each refresh posts to UpdateUiHander, whose callback
 * calls setLayoutValue to fill the views from the stored user-info string. Each refresh also calls
 * getMsg, which, when a system-message entry exists, fetches messages and updates that entry's
 * badge before refreshing the adapter.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyOrderListModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.GetSysMsgTask;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionAbout;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionAddress;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionContactService;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionCoupon;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMyFavorite;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionShoppingCart;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionSysMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionTopUp;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionXieyi;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFunctionInvitation;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoOrderFuction;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile screen variant built on UserInfo_Base, which supplies context, currentLayout, params,
 * userInfoFuctions, phoneArray and the text size used here.
 */
public class UserInfo_yangche extends UserInfo_Base {

    ScrollView mainLayout;
    AyListView functionsList;
    AyButton exitBtn;
    RelativeLayout iconLayout;
    SpotliveImageView head_bg;
    LinearLayout orderItemLayout;
    TextView orderName;
    /**
     * The four order-status shortcuts shown under the order title row; each opens the order list
     * with its own state code.
     */
    TextView orderForPay, orderHasPay, orderHasPost, orderHasCancle;
    SpotliveImageView orderRightImg;
    RelativeLayout orderTitleLayout;
    SpotliveImageView userImg;
    TextView userName;
    TextView huiyuan, score, score_title;
    /**
     * Sized to one fifth of the screen width in initMainLayout and applied to the avatar.
     */
    LinearLayout.LayoutParams params_img;
    BitmapDisplaySize displaySize;
    /**
     * Created in initUserInfo; its callback runs setLayoutValue, so it must exist before any call
     * to sendUpdateUiMsg.
     */
    UpdateUiHander updateUiHander;
    /**
     * orderItem backs the header row and is shared by every order-status click; sysMsg is set only
     * in the default key branch and gates getMsg; topUp is set only for APP_KEY_2 and gates the
     * balance update; contactService is set only when phone numbers exist.
     */
    UserInfoFuctionMain orderItem, sysMsg, topUp, contactService;
    /**
     * Adapter over userInfoFuctions; it is re-given the list and notified whenever a row's value
     * or badge changes.
     */
    UserInfoFunctionListViewAdapter weidaoAdapter;

    public UserInfo_yangche(Context c) {
        super(c);
        mustLogin = true;
    }

    /**
     * Returns the drawable squared to one twelfth of the screen width, e.g. 1080 px wide gives a
     * 90 x 90 box; bounds must be set because setCompoundDrawables draws with the bounds it is
     * given.
     */
    private Drawable initDrawable(int rid) {
        int width = SpotliveTabBarRootActivity.getScreenWidth() / 12;
        Drawable drawable = context.getResources().getDrawable(
                rid);
        drawable.setBounds(0, 0, width, width);
        return drawable;
    }

    /**
     * Binds userInfoFuctions to the list and maps each row tap to that entry's displayNextUi.
     */
    private void initList() {
        weidaoAdapter = new UserInfoFunctionListViewAdapter(context);
        weidaoAdapter.setFunctions(userInfoFuctions);
        functionsList.setAdapter(weidaoAdapter);
        functionsList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Ignores taps arriving too soon after a previous click.
                        if (!AvoidDoubleClick.clickAble())
                            return;
                        // The order row is a header view, so list positions are shifted by the
                        // header count: with one header, position 3 maps to entry 2, and position
                        // 0 (the header itself) becomes -1 and is ignored.
                        position = position
                                - functionsList.getHeaderViewsCount();
                        if (position < 0)
                            return;
                        UserInfoFuctionMain userInfoFuction = userInfoFuctions
                                .get(position);
                        userInfoFuction.displayNextUi();
                    }
                });
    }

    /**
     * After the base cleanup, drops the list reference and adds the main views to allViewsInLayout
     * held by the base class.
     */
    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        if (functionsList != null) {
            functionsList = null;
        }
        allViewsInLayout.add(mainLayout);
        allViewsInLayout.add(userImg);
        allViewsInLayout.add(userName);
        allViewsInLayout.add(huiyuan);
        allViewsInLayout.add(score_title);
        allViewsInLayout.add(score);
        allViewsInLayout.add(exitBtn);
    }

    @Override
    public void afterGetUserInfo(String userInfoStr) {
        sendUpdateUiMsg();
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();
        favoriteFromWeidao = false;
    }

    public void initUserInfo(AyTransaction transaction) {
        // Order matters: orderItem must exist before initMainLayout reads its name and drawable
        // for the header, the header must be added before initList sets the adapter, and
        // updateUiHander must exist before sendUpdateUiMsg.
        super.initUserInfo(transaction);
        initListValue();
        orderItem = new UserInfoOrderFuction(context);
        updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {

            @Override
            public void onUpdateUi() {
                setLayoutValue();
            }
        });
        initMainLayout();
        initList();
        sendUpdateUiMsg();
    }

    /**
     * Rebuilds the function entries in place; the order of the add calls is the on-screen row
     * order.
     */
    private void initListValue() {
        if (userInfoFuctions != null)
            userInfoFuctions.clear();
        else {
            userInfoFuctions = new ArrayList<UserInfoFuctionMain>();
        }

        // APP_KEY_1 rows: cart, favorite, address, agreement, about, messages.
        if (SpotLiveEngine.SecretKey.equals("APP_KEY_1")) {
            UserInfoFuctionShoppingCart shopCart = new UserInfoFuctionShoppingCart(
                    context);
            UserInfoFuctionMyFavorite myFavorite = new UserInfoFuctionMyFavorite(
                    context);
            UserInfoFuctionAddress addressManager = new UserInfoFuctionAddress(
                    context);
            UserInfoFuctionXieyi xieyi = new UserInfoFuctionXieyi(context);
            UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
            UserInfoFuctionMessage msg = new UserInfoFuctionMessage(context);

            userInfoFuctions.add(shopCart);
            userInfoFuctions.add(myFavorite);
            userInfoFuctions.add(addressManager);
            userInfoFuctions.add(xieyi);
            userInfoFuctions.add(about);
            userInfoFuctions.add(msg);
        } else if (SpotLiveEngine.SecretKey.equals("APP_KEY_2")) {
            topUp = new UserInfoFuctionTopUp(context);

            UserInfoFuctionShoppingCart shopCart = new UserInfoFuctionShoppingCart(
                    context);
            UserInfoFuctionAddress addressManager = new UserInfoFuctionAddress(
                    context);
            UserInfoFuctionXieyi xieyi = new UserInfoFuctionXieyi(context);
            UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
            UserInfoFuctionMessage msg = new UserInfoFuctionMessage(context);
            UserInfoFunctionInvitation invitation = new UserInfoFunctionInvitation(context);

            userInfoFuctions.add(topUp);
            userInfoFuctions.add(shopCart);
            userInfoFuctions.add(invitation);
            userInfoFuctions.add(addressManager);
            userInfoFuctions.add(xieyi);
            userInfoFuctions.add(about);
            userInfoFuctions.add(msg);
        } else {
            // Any other key: coupon is shown unless the key is APP_KEY_3 or APP_KEY_4; this branch
            // also creates the sysMsg entry that enables getMsg.
            boolean showCoupon = !(SpotLiveEngine.SecretKey
                    .equals("APP_KEY_3") || SpotLiveEngine.SecretKey
                    .equals("APP_KEY_4"));
            UserInfoFuctionMyFavorite myFavorite = new UserInfoFuctionMyFavorite(
                    context);
            UserInfoFuctionShoppingCart shopCart = new UserInfoFuctionShoppingCart(
                    context);
            UserInfoFuctionAddress addressManager = new UserInfoFuctionAddress(
                    context);
            UserInfoFuctionXieyi xieyi = new UserInfoFuctionXieyi(context);
            UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
            UserInfoFuctionMessage msg = new UserInfoFuctionMessage(context);
            sysMsg = new UserInfoFuctionSysMessage(context);
            // The coupon entry, when present, is added first and so becomes the top row.
            if(showCoupon){
                UserInfoFuctionCoupon coupon = new UserInfoFuctionCoupon(context);
                userInfoFuctions.add(coupon);
        }
            userInfoFuctions.add(shopCart);
            userInfoFuctions.add(myFavorite);
            userInfoFuctions.add(sysMsg);
            userInfoFuctions.add(xieyi);
            userInfoFuctions.add(about);

        }
        // A contact-service entry is appended last only when the base supplies at least one phone
        // number.
        if (phoneArray != null && phoneArray.length > 0) {
            contactService = new UserInfoFuctionContactService(context);
            contactService.setPhoneNumbers(phoneArray);
            userInfoFuctions.add(contactService);
        }
    }

    /**
     * Inflates the profile layout into currentLayout, looks up the views by resource name through
     * ResourceIndex, and wires the click handlers.
     */
    private void initMainLayout() {
        mainLayout = (ScrollView) View.inflate(context, ResourceIndex
                .getResourceId("R.layout.userinfo_weidao"), null);
        currentLayout.addView(mainLayout, params);
        iconLayout = (RelativeLayout) findViewById(mainLayout, ResourceIndex
                .getResourceId("R.id.userinfo_weidao_layout"));
        head_bg = (SpotliveImageView) findViewById(mainLayout, ResourceIndex
                .getResourceId("R.id.userinfo_weidao_head_bg"));
        head_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The default header background is skipped for the app that
        // CurrentApp.currentAppIsWuliushijie reports.
        if (!CurrentApp.currentAppIsWuliushijie())
            head_bg.setImageResource(ResourceIndex.getResourceId("R.drawable.userinfo_head_bg"));

        // Must run before addHeaderView below, which needs orderItemLayout.
        initOrderItemLayout();
        functionsList = (AyListView) mainLayout.findViewById(ResourceIndex
                .getResourceId("R.id.userinfo_list"));
        functionsList.setFocusable(false);
        functionsList.setDividerHeight(0);
        // The header is added here, before initList calls setAdapter; older Android list views
        // reject addHeaderView after an adapter is set.
        functionsList.addHeaderView(orderItemLayout);
        exitBtn = (AyButton) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_exit_layout"));
        // Styles the logout button with the app theme color plus light gray and white.
        exitBtn.setSpecialBtnByTitleLayoutColor(context, AppHelper.themeColor, com.dalrator.apps.main.ThemeColors.lightGray, com.dalrator.apps.main.ThemeColors.white);
        exitBtn.setText(MousekeTools.getTextFromResId(context, "_log_out_"));

        exitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                // logoutQuren runs only after the double-click guard passes.
                logoutQuren();
            }
        });
        // Avatar edge is one fifth of the screen width, and the icon area is 5/4 of that high: for
        // 1080 px, a 216 px avatar in a 270 px tall header.
        int width = SpotliveTabBarRootActivity.getScreenWidth() / 5;
        params_img = new LinearLayout.LayoutParams(width, width);
        displaySize = new BitmapDisplaySize();
        displaySize.setWidth(width);
        displaySize.setHeight(width);
        userImg = (SpotliveImageView) mainLayout.findViewById(ResourceIndex
                .getResourceId("R.id.userinfo_weidao_img"));
        userImg.setLayoutParams(params_img);
        iconLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, width * 5 / 4));
        iconLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                // Both the header area and the avatar open the same next level, "10029", with no
                // extra arguments.
                displayNextLevel(null, null, "10029", "", null);
            }
        });
        userImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                displayNextLevel(null, null, "10029", "", null);
            }
        });

        userName = (TextView) mainLayout.findViewById(ResourceIndex
                .getResourceId("R.id.userinfo_weidao_username"));
        huiyuan = (TextView) mainLayout.findViewById(ResourceIndex
                .getResourceId("R.id.userinfo_weidao_huiyuan"));
        score_title = (TextView) mainLayout.findViewById(ResourceIndex
                .getResourceId("R.id.userinfo_weidao_score_title"));
        score = (TextView) mainLayout.findViewById(ResourceIndex
                .getResourceId("R.id.userinfo_weidao_score"));

        // Points and their label are hidden for APP_KEY_2 and APP_KEY_5.
        if(SpotLiveEngine.SecretKey.equals("APP_KEY_2")
                || SpotLiveEngine.SecretKey.equals("APP_KEY_5")){
            score.setVisibility(View.GONE);
        score_title.setVisibility(View.GONE);
        }

        userName.setTextSize(currentUiTxtSize);
        huiyuan.setTextSize(currentUiTxtSize);
        score_title.setTextSize(currentUiTxtSize);
        score.setTextSize(currentUiTxtSize);

        userName.setTextColor(com.dalrator.apps.main.ThemeColors.mediumGray);
        huiyuan.setTextColor(com.dalrator.apps.main.ThemeColors.mediumGray);
        score_title.setTextColor(com.dalrator.apps.main.ThemeColors.mediumGray);
        score.setTextColor(com.dalrator.apps.main.ThemeColors.mediumGray);

    }

    /**
     * Builds the order header row from orderItem's name and drawable, so orderItem must already be
     * created.
     */
    private void initOrderItemLayout() {
        orderItemLayout = (LinearLayout) View.inflate(context, ResourceIndex
                .getResourceId("R.layout.user_info_order_item"), null);
        orderItemLayout.setVisibility(View.VISIBLE);
        orderTitleLayout = (RelativeLayout) findViewById(orderItemLayout,
                ResourceIndex
                        .getResourceId("R.id.user_info_order_item"));
        orderName = (TextView) findViewById(orderItemLayout, ResourceIndex
                .getResourceId("R.id.user_info_order_item_name"));
        // The title row shows the order entry's own name and icon on its left.
        orderName.setText(orderItem.fuctionName);
        orderName.setCompoundDrawables(
                orderItem.fuctionDrawable, null, null, null);
        orderRightImg = (SpotliveImageView) findViewById(orderItemLayout,
                ResourceIndex
                        .getResourceId("R.id.user_info_order_item_img"));
        orderRightImg.setImageResource(ResourceIndex
                .getResourceId("R.drawable.vanilla_right"));
        orderForPay = (TextView) findViewById(orderItemLayout, ResourceIndex
                .getResourceId("R.id.user_info_order_forpay"));
        orderHasPay = (TextView) findViewById(orderItemLayout, ResourceIndex
                .getResourceId("R.id.user_info_order_haspay"));
        orderHasPost = (TextView) findViewById(orderItemLayout, ResourceIndex
                .getResourceId("R.id.user_info_order_haspost"));
        orderHasCancle = (TextView) findViewById(orderItemLayout, ResourceIndex
                .getResourceId("R.id.user_info_order_hascancle"));

        orderName.setTextSize(currentUiTxtSize);
        orderForPay.setTextSize(currentUiTxtSize);
        orderHasPay.setTextSize(currentUiTxtSize);
        orderHasPost.setTextSize(currentUiTxtSize);
        orderHasCancle.setTextSize(currentUiTxtSize);

        orderName.setTextColor(com.dalrator.apps.main.ThemeColors.mediumGray);
        orderForPay.setTextColor(com.dalrator.apps.main.ThemeColors.mediumGray);
        orderHasPay.setTextColor(com.dalrator.apps.main.ThemeColors.mediumGray);
        orderHasPost.setTextColor(com.dalrator.apps.main.ThemeColors.mediumGray);
        orderHasCancle.setTextColor(com.dalrator.apps.main.ThemeColors.mediumGray);

        // Each status icon sits above its label and is sized by initDrawable.
        orderForPay
                .setCompoundDrawables(
                        null,
                        initDrawable(
                                (ResourceIndex
                                        .getResourceId("R.drawable.order_item_no_pay"))),
                        null, null);
        orderForPay.setText("待付款");
        orderHasPay.setCompoundDrawables(
                null,
                initDrawable(
                        (ResourceIndex
                                .getResourceId("R.drawable.order_item_has_pay"))),
                null, null);
        orderHasPay.setText("已付款");
        orderHasPost.setCompoundDrawables(
                null,
                initDrawable(
                        (ResourceIndex
                                .getResourceId("R.drawable.order_item_haspost"))),
                null, null);
        orderHasPost.setText("已配送");
        orderHasCancle.setCompoundDrawables(
                null,
                initDrawable(
                        (ResourceIndex
                                .getResourceId("R.drawable.order_item_hascancle"))),
                null, null);
        orderHasCancle.setText("未安装");

        // State codes written before opening the order list: 0 for the title row, 1, 2 and 3 for
        // the next three shortcuts, and 8 for the last one.
        orderTitleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showOrderListModule(0);
            }

        });

        orderForPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showOrderListModule(1);
            }

        });
        orderHasPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showOrderListModule(2);
            }

        });

        orderHasPost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showOrderListModule(3);
            }

        });

        orderHasCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showOrderListModule(8);
            }

        });
    }

    /**
     * One refresh step: posts the UI update to the handler and re-fetches system messages.
     */
    private void sendUpdateUiMsg() {
        updateUiHander.sendUpdateUiMsg();
        getMsg();
    }

    /**
     * Fills the header from the stored user info; if the string is null or cannot be parsed, the
     * views keep their current text.
     */
    private void setLayoutValue() {
        String userInfoStr = DalratorLoginAdapter.getUserInfoStr();
        if (userInfoStr != null) {
            UserInfo userInfo = UserInfo.getUserInfo(userInfoStr);
            if (userInfo != null) {
                userName.setText(userInfo.getShowName());
                userInfo.showPersonImg(userImg, true,true);
                huiyuan.setText(userInfo.getMemberLevelStr());
                score_title.setText("积分:");
                score.setText(userInfo.getPoint());
                // Only for APP_KEY_2: shows balance followed by currency type in the top-up row,
                // then refreshes the adapter so that row is redrawn.
                if (topUp != null) {
                    topUp.setValue(userInfo.getAccountBalance()
                            + userInfo.getCurrencyType());
                    weidaoAdapter.setFunctions(userInfoFuctions);
                    weidaoAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void updateUserInfoUi() {
        super.updateUserInfoUi();
        sendUpdateUiMsg();
    }

    /**
     * Stores the requested state in the static SubsidyOrderListModule.currentShowState, then opens
     * the order screen through orderItem.
     */
    private void showOrderListModule(int currentState) {
        SubsidyOrderListModule.currentShowState = currentState;
        orderItem.displayNextUi();
    }

    /**
     * Static flags shared across instances; favoriteFromWeidao is reset in ayRecycle.
     */
    public static boolean msgFromWeidao = false;
    GetSysMsgTask getSysMsgTask;
    List<SysMessage> sysMsgs = new ArrayList<SysMessage>();

    /**
     * Does nothing unless the sysMsg entry was created in initListValue.
     */
    private void getMsg() {
        if (sysMsg != null) {
            getSysMsgTask = new GetSysMsgTask(context);
            // Runs without showing a dialog.
            getSysMsgTask.hideDialog(true);
            getSysMsgTask.setResponseListener(new BaseTask.ResponseListener() {

                @Override
                public void onSuccess(String response) {
                    // Counts messages whose review field is non-empty; the badge is shown if there
                    // is at least one.
                    sysMsgs = SysMessage.getSysMessagelist(response);
                    int count = 0;
                    for (SysMessage sysMessage : sysMsgs) {
                        if (!sysMessage.review.equals(""))
                            count++;
                    }
                    if (count == 0)
                        sysMsg.showBadge = false;
                    else
                        sysMsg.showBadge = true;
                    // The shown count is capped at 9, e.g. 12 counted messages display as 9.
                    sysMsg.count = count > 9 ? 9 : count;
                    // The adapter may not exist yet, so the refresh is skipped when it is null.
                    if (weidaoAdapter != null) {
                        weidaoAdapter.setFunctions(userInfoFuctions);
                        weidaoAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailed(String failInfo) {
                }
            });
            getSysMsgTask.execute();
        }
    }

    /**
     * Static flag shared by every instance; ayRecycle sets it back to false.
     */
    public static boolean favoriteFromWeidao = false;

}
