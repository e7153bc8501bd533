/*
 * Builds the personal-center screen for two app variants: a header with avatar, name, membership
 * label and a withdraw button, a row of three money figures, and a three-column grid of function
 * entries. initUserInfo fills the inherited userInfoFuctions list first, then inflates the layout,
 * then binds the grid adapter to that list, so the order of those calls matters.
 * updateChildUiByHandler fills names, avatar and money figures from the stored user info string.
 * This class calls sentUpdateMainUiMessage on init, after user info arrives and on
 * updateUserInfoUi. The income figures also write the withdrawable amount into a static field of
 * the wallet module.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.userinfo.functions.UIFuctionCardCall;
import com.dalrator.sdk.ui.module.userinfo.functions.UIFuctionPassWord;
import com.dalrator.sdk.ui.module.userinfo.functions.UIFuctionYaoqing;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionContactService;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMyFavorite;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionWallet;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoOrderFuction;
import com.dalrator.sdk.ui.module.userinfo.functions.YueMei_MyClient;
import com.dalrator.sdk.ui.module.userinfo.functions.YueMei_shoppers;
import com.dalrator.sdk.ui.module.wallet.WuliushijieWalletModule;
import com.dalrator.sdk.ui.module.wallet.functions.WalletFunctionPaymentDetails;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.DalratorGridView;

import java.util.ArrayList;

public class UserInfo_Kayidai extends UserInfo_Base {

    public UserInfo_Kayidai(Context context) {
        super(context);
    }

    DalratorGridView dalratorGridView;
    UserInfoGridAdapter gridAdapter;

    SpotliveImageView icon;
    TextView displayName, huiyuanName;
    AyButton tixian;

    TextView hasTixian, yue, total, shouru_today;
    TextView hasTixian_title, yue_title, total_title;

    UserInfoFuctionMain contactService;

    @Override
    public void initUserInfo(AyTransaction tran) {
        super.initUserInfo(tran);
        // initList wraps userInfoFuctions and uses dalratorGridView, so both must be set up by the
        // two calls before it.
        initListValue();
        initMainLayout();
        initList();
        sentUpdateMainUiMessage();
        editQrcode2Setting();
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
    }

    @Override
    protected void updateChildUiByHandler() {
        super.updateChildUiByHandler();
        // Nothing changes when no stored user info string exists or it does not parse into a
        // UserInfo, so the previous text stays on screen.
        String str = DalratorLoginAdapter.getUserInfoStr();
        if (str != null) {
            UserInfo userInfo = UserInfo.getUserInfo(str);
            if (userInfo != null) {
                displayName.setText(userInfo.getShowName(true));
                String myHuiyuanName = userInfo.getMyHuiyuanName();
                // Only the Ruide variant replaces an empty membership name with the plain-user
                // label; other variants pass the value through as is.
                if (TextUtils.isEmpty(myHuiyuanName) && CurrentApp.cAisRuide())
                    myHuiyuanName = "普通用户";
                huiyuanName.setText(myHuiyuanName);

                updateIncomeLayout(userInfo);

                String iconUrl = userInfo.getOttUserIconImageUrl();
                LoadImage.displayCircleImage(iconUrl, icon, ResourceIndex.getResourceId("R.drawable.profile"));

            }
        }
    }

    private void initList() {
        gridAdapter = new UserInfoGridAdapter(context, userInfoFuctions);
        dalratorGridView.setAdapter(gridAdapter);
        dalratorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AvoidDoubleClick.clickAble()) {
                    // The click position counts header views, so subtracting them gives the index
                    // into userInfoFuctions; with one header, position 3 maps to index 2, the
                    // third entry.
                    int headCount = dalratorGridView.getHeaderViewCount();
                    int ii = position - headCount;
                    UserInfoFuctionMain main = userInfoFuctions.get(ii);
                    // An entry whose name is exactly 退出登录 goes to logoutQuren instead of opening
                    // its own screen.
                    if (main.fuctionName.equals("退出登录")) {
                        logoutQuren();
                    } else {
                        main.displayNextUi();
                    }
                }
            }
        });
    }

    private void initListValue() {
        // Reusing and clearing the existing list keeps a repeated init from stacking duplicate
        // entries.
        if (userInfoFuctions != null) {
            userInfoFuctions.clear();
        } else {
            userInfoFuctions = new ArrayList<UserInfoFuctionMain>();
        }

        // contactService is created in every case, but it joins the grid only in the Ruide branch,
        // and only when phone numbers exist.
        contactService = new UserInfoFuctionContactService(context);
        // Kayidai gets six entries, two full rows of three; a variant that is neither Kayidai nor
        // Ruide leaves the list empty.
        if (CurrentApp.cAisKayidai()) {

            UserInfoFuctionMain callCard = new UIFuctionCardCall(context);
            UserInfoFuctionMain myOrder = new UserInfoOrderFuction(context);
            UserInfoFuctionMain myClient = new YueMei_MyClient(context);
            UserInfoFuctionMain myShops = new YueMei_shoppers(context);
            UserInfoFuctionMain chargeMoney = new UserInfoFuctionWallet(context);

            userInfoFuctions.add(myOrder);
            userInfoFuctions.add(myShops);
            userInfoFuctions.add(myClient);
            UserInfoFuctionMain yaoqing = new UIFuctionYaoqing(context);
            // The invite link is set only when the special data dictionary has been loaded;
            // otherwise the entry keeps the link it was created with.
            if (ZZT.specialDataDict != null) {
                yaoqing.setLinkUrl(ZZT.specialDataDict.userRecommendURL);
            }
            userInfoFuctions.add(yaoqing);
            userInfoFuctions.add(callCard);
            userInfoFuctions.add(chargeMoney);
        } else if (CurrentApp.cAisRuide()) {
            UserInfoFuctionMain myOrder = new UserInfoOrderFuction(context);
            UserInfoFuctionMain myPass = new UIFuctionPassWord(context);
            UserInfoFuctionMain myShops = new YueMei_shoppers(context);
            UserInfoFuctionMain myClient = new YueMei_MyClient(context);
            UserInfoFuctionMain myPayDetail = new WalletFunctionPaymentDetails(context);

            userInfoFuctions.add(myOrder);
            userInfoFuctions.add(myPass);
            userInfoFuctions.add(myPayDetail);
            userInfoFuctions.add(myShops);
            userInfoFuctions.add(myClient);
            UserInfoFuctionMain yaoqing = new UIFuctionYaoqing(context);
            if (ZZT.specialDataDict != null) {
                yaoqing.setLinkUrl(ZZT.specialDataDict.userRecommendURL);
            }
            userInfoFuctions.add(yaoqing);
            UserInfoFuctionMain favorite = new UserInfoFuctionMyFavorite(context);
            UserInfoFuctionMain message = new UserInfoFuctionMessage(context);
            userInfoFuctions.add(favorite);
            if (phoneArray != null && phoneArray.length > 0) {
                contactService.setPhoneNumbers(phoneArray);
                userInfoFuctions.add(contactService);
            }
            userInfoFuctions.add(message);
        }
    }

    private void initMainLayout() {

        ScrollView infoview = (ScrollView) View.inflate(context, ResourceIndex.getResourceId("R.layout.kayidai_userinfo"), null);
        currentLayout.addView(infoview, params);

        dalratorGridView = (DalratorGridView) findViewById(infoview, ResourceIndex.getResourceId("R.id.kayidai_user_gridview"));
        dalratorGridView.setFocusable(false);
        int padding = 2;
        // Three columns share the screen width minus the two 2 px gaps between them; on a 1080 px
        // screen, (1080 - 4) / 3 = 358 px per column, with integer division dropping any
        // remainder.
        int itemWidth = (SpotliveTabBarRootActivity.getScreenWidth() - padding * 2) / 3;
        dalratorGridView.setVerticalSpacing(padding);
        dalratorGridView.setHorizontalSpacing(padding);
        dalratorGridView.setColumnWidth(itemWidth);
        dalratorGridView.setNumColumns(3);

        initHead(infoview);

        initMoneyLayout(infoview);

    }

    private void initMoneyLayout(View infoview) {
        total = (TextView) findViewById(infoview, ResourceIndex.getResourceId("R.id.userinfo_zizhuan_total"));
        yue = (TextView) findViewById(infoview, ResourceIndex.getResourceId("R.id.userinfo_zizhuan_yue"));
        hasTixian = (TextView) findViewById(infoview, ResourceIndex.getResourceId("R.id.userinfo_zizhuan_has_tixian"));
        shouru_today = (TextView) findViewById(infoview, ResourceIndex.getResourceId("R.id.userinfo_zizhuan_shouyi_today"));

        total_title = (TextView) findViewById(infoview, ResourceIndex.getResourceId("R.id.userinfo_zizhuan_total_title"));
        yue_title = (TextView) findViewById(infoview, ResourceIndex.getResourceId("R.id.userinfo_zizhuan_yue_title"));
        hasTixian_title = (TextView) findViewById(infoview, ResourceIndex.getResourceId("R.id.userinfo_zizhuan_has_tixian_title"));
        // Ruide relabels the three figure titles; in that variant the third slot shows main
        // credit, as set in updateIncomeLayout.
        if (CurrentApp.cAisRuide()) {
            total_title.setText("返利总额");
            yue_title.setText("账户余额");
            hasTixian_title.setText("鼎丰卡");
        }
        // The today's-income row is hidden for both variants.
        findViewById(infoview, ResourceIndex.getResourceId("R.id.zz_today_income_layout")).setVisibility(View.GONE);
    }

    private void initHead(View infoview) {
        RelativeLayout mLayout = (RelativeLayout) findViewById(infoview, ResourceIndex.getResourceId("R.id.userinfo_zz_bg"));
        // The theme color is the default header background; the white-background branch below
        // overrides it for Ruide.
        mLayout.setBackgroundColor(ThemeColors.resolveThemeColor());

        icon = (SpotliveImageView) findViewById(infoview, ResourceIndex.getResourceId("R.id.userinfo_zizhuan_icon"));
        displayName = (TextView) findViewById(infoview, ResourceIndex.getResourceId("R.id.userinfo_zizhuan_display"));
        huiyuanName = (TextView) findViewById(infoview, ResourceIndex.getResourceId("R.id.userinfo_zizhuan_huiyuan"));
        tixian = (AyButton) findViewById(infoview, ResourceIndex.getResourceId("R.id.userinfo_zizhuan_tixian"));
        tixian.setText(MousekeTools.getTextFromResId(context, "_zz_tixian_"));
        tixian.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_WLSJCashToAlipayModule, context);
                }
            }
        });

        icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    showEditUserInfo();
                }
            }
        });

        // Only Ruide uses the white header, so its text and the button stroke switch to gray, red
        // and theme colors; other variants draw a white-outlined button on the theme background.
        if (whiteBg()) {
            mLayout.setBackgroundColor(ThemeColors.white);

            displayName.setTextColor(ThemeColors.mediumGray);
            huiyuanName.setTextColor(ThemeColors.salmonRed);
            tixian.setSpecialBtnWithStroke(context, ThemeColors.resolveThemeColor(), 0, ThemeColors.lightGray,
                    ThemeColors.resolveThemeColor());
        } else {
            tixian.setSpecialBtnWithStroke(context, ThemeColors.white, 0, ThemeColors.lightGray, ThemeColors.white);
        }
        // Padding scales with screen width in hundredths: on a 1080 px screen a = 10, giving 30 px
        // left and right and 10 px top and bottom.
        int a = SpotliveTabBarRootActivity.getScreenWidth() / 100;
        tixian.setPadding(3 * a, 1 * a, 3 * a, 1 * a);
    }

    private void editQrcode2Setting() {
        // Reuses the inherited title_qrcode image view as a settings button: it gets a new icon,
        // is made visible and clickable, and opens the settings module.
        title_qrcode.setImageResource(ResourceIndex.getResourceId("R.drawable.wuliushijie_shezhi"));
        title_qrcode.setVisibility(View.VISIBLE);
        title_qrcode.setEnabled(true);
        title_qrcode.setClickable(true);
        title_qrcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_SettingModule, context);
                }
            }
        });
    }

    private void showEditUserInfo() {
        // The Lvkuangcz variant opens the driver-info editor; all others open the general
        // user-info editor.
        if (CurrentApp.cAisLvkuangcz()) {
            MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_EDIT_DriverInfo, context);
        } else {
            MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_EDIT_USERINFO, context);
        }
    }

    @Override
    public void afterGetUserInfo(String userInfoStr) {
        // The passed string is not read here; only a UI refresh is requested, and
        // updateChildUiByHandler reloads the stored string itself.
        sentUpdateMainUiMessage();
    }

    @Override
    public void updateUserInfoUi() {
        super.updateUserInfoUi();
        sentUpdateMainUiMessage();
    }

    private boolean whiteBg() {
        if (CurrentApp.cAisRuide()) {
            return true;
        }
        return false;
    }

    private void updateIncomeLayout(UserInfo userInfo) {
        // Inside this method the local double tixian hides the button field of the same name.
        double pay, tixian, money;
        if (CurrentApp.cAisRuide()) {
            // Ruide: total shows sponsor income, balance shows sponsor income plus credit, and the
            // third slot shows credit; income 10.5 and credit 4 give 10.5, 14.5 and 4, and the
            // withdrawable amount is the 10.5 income alone.
            pay = userInfo.getMainSponsorIncome();
            tixian = userInfo.getMainCredit();
            money = DoubleOperationUtil.add(pay, tixian);
            total.setText(MousekeTools.getShowDouble(pay));
            yue.setText(MousekeTools.getShowDouble(money));
            hasTixian.setText(MousekeTools.getShowDouble(tixian));

            WuliushijieWalletModule.canTixinMoney = pay;
        } else {
            // Other variants: total is credit plus profit, balance is credit, and the third slot
            // is total minus credit, which equals the profit; credit 20 and profit 5 give 25, 20
            // and 5, and credit is the withdrawable amount.
            tixian = userInfo.getMainCredit();
            pay = tixian + userInfo.getMainProfit();
            money = DoubleOperationUtil.sub(pay, tixian);
            total.setText(MousekeTools.getShowDouble(pay));
            yue.setText(MousekeTools.getShowDouble(tixian));
            hasTixian.setText(MousekeTools.getShowDouble(money));
            WuliushijieWalletModule.canTixinMoney = tixian;
        }
    }
}
