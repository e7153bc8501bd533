/*
 * Builds a user profile screen: a header with avatar, verified badge and name, a settings icon, a
 * three-column grid of function tiles and a logout button. initUserInfo sets the order.
 * initListValue fills userInfoFuctions for the running app variant. An UpdateUiHander is created
 * whose listener runs setLayoutValue. initMainLayout inflates and wires the views, and initList
 * binds the grid to the list. A final update message refreshes the header from locally stored user
 * info, and afterGetUserInfo and updateUserInfoUi send the same message later. Every click handler
 * first checks AvoidDoubleClick.clickAble and does nothing when it returns false.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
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
import com.dalrator.sdk.ui.module.task.GetSysMsgTask;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionContactService;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionPersonalData;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionRoutes;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionShareApp;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionSysMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionWallet;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoOrderFuction;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.DalratorGridView;

import java.util.ArrayList;
import java.util.List;

public class UserInfo_Wuliushijie_siji extends UserInfo_Base {

    /**
     * Static, so it is shared across instances; ayRecycle sets it back to false.
     */
    public static boolean favoriteFromWeidao = false;
    public static boolean msgFromWeidao = false;

    public UserInfo_Wuliushijie_siji(Context context) {
        super(context);
    }

    /**
     * Recreated on every initListValue call, but added to the grid only when phoneArray holds at
     * least one entry.
     */
    UserInfoFuctionMain contactService;
    BitmapDisplaySize displaySize;
    UserInfoGridAdapter weidaoAdapter;
    /**
     * Must run after initMainLayout, which assigns gridview, and after initListValue, which fills
     * the list the adapter wraps. The click position indexes that same list, so tile order equals
     * insertion order.
     */
    private void initList() {
        weidaoAdapter = new UserInfoGridAdapter(context, userInfoFuctions);
        gridview.setAdapter(weidaoAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Repeated taps that AvoidDoubleClick rejects are dropped, so a function screen is
                // not opened twice.
                if (!AvoidDoubleClick.clickAble())
                    return;
                // The tapped tile's function object opens its own next screen, so the grid needs
                // no per-tile branching.
                UserInfoFuctionMain thisFunction = userInfoFuctions.get(position);
                thisFunction.displayNextUi();
            }
        });
    }

    /**
     * Clearing an existing list instead of replacing it keeps any holder of the old reference in
     * step and stops tiles from being duplicated when this runs again. When no variant check
     * matches, the list stays empty and the grid shows no tiles.
     */
    private void initListValue() {
        if (userInfoFuctions != null)
            userInfoFuctions.clear();
        else
            userInfoFuctions = new ArrayList<UserInfoFuctionMain>();

        contactService = new UserInfoFuctionContactService(context);
        // Only the first matching variant branch runs, and the order of add calls in it sets the
        // tile order. For example, in the first branch, when isHuozhuOnWuliushijie and
        // isSijiOnWuliushijie are both false, phoneArray is non-empty and the booth check is
        // false, the tiles are system messages, share, wallet, personal data and contact service.
        // That is five tiles: a full row of three and a row of two.
        if (CurrentApp.currentAppIsWuliushijie()) {
            UserInfoFuctionMain personalData = new UserInfoFuctionPersonalData(
                    context);
            UserInfoFuctionMain shareApp = new UserInfoFuctionShareApp(context);
            sysMsg = new UserInfoFuctionSysMessage(context);
            userInfoFuctions.add(sysMsg);
            userInfoFuctions.add(shareApp);
            UserInfoFuctionMain wallet = new UserInfoFuctionWallet(context);
            userInfoFuctions.add(wallet);
            // The routes tile is inserted between wallet and personal data only in this case.
            if (WuliushijieTools.isHuozhuOnWuliushijie()) {
                UserInfoFuctionMain routes = new UserInfoFuctionRoutes(
                        context);
                userInfoFuctions.add(routes);
            }
            userInfoFuctions.add(personalData);
            // The contact tile is given the numbers before it is added, so it never appears
            // without any.
            if (phoneArray != null && phoneArray.length > 0) {
                contactService.setPhoneNumbers(phoneArray);
                userInfoFuctions.add(contactService);
            }
            // The message tile also depends on the booth variant check here, even inside the first
            // branch.
            if (WuliushijieTools.isSijiOnWuliushijie()
                    || CurrentApp.currentAppIsChuchengzhuangyuan_booth()) {
                UserInfoFuctionMain massage = new UserInfoFuctionMessage(
                        context);
                userInfoFuctions.add(massage);
            }
        } else if (CurrentApp.currentAppIsChuchengzhuangyuan()) {
            UserInfoFuctionMain orderFuction = new UserInfoOrderFuction(context);
            UserInfoFuctionMain shareApp = new UserInfoFuctionShareApp(context);
            UserInfoFuctionMain wallet = new UserInfoFuctionWallet(context);
            UserInfoFuctionMain personalData = new UserInfoFuctionPersonalData(
                    context);
            UserInfoFuctionMain massage = new UserInfoFuctionMessage(context);
            userInfoFuctions.add(orderFuction);
            userInfoFuctions.add(shareApp);
            userInfoFuctions.add(wallet);
            userInfoFuctions.add(personalData);
            userInfoFuctions.add(massage);
            if (phoneArray != null && phoneArray.length > 0) {
                contactService.setPhoneNumbers(phoneArray);
                userInfoFuctions.add(contactService);
            }
        } else if (CurrentApp.currentAppIsChuchengzhuangyuan_booth()) {
            // Here sysMsg is assigned, as in the first branch, and it heads the list. The contact
            // tile sits before the message tile, unlike in the branch above.
            sysMsg = new UserInfoFuctionSysMessage(context);
            UserInfoFuctionMain shareApp = new UserInfoFuctionShareApp(context);
            UserInfoFuctionMain wallet = new UserInfoFuctionWallet(context);
            UserInfoFuctionMain personalData = new UserInfoFuctionPersonalData(
                    context);
            UserInfoFuctionMain massage = new UserInfoFuctionMessage(context);
            userInfoFuctions.add(sysMsg);
            userInfoFuctions.add(shareApp);
            userInfoFuctions.add(wallet);
            userInfoFuctions.add(personalData);
            if (phoneArray != null && phoneArray.length > 0) {
                contactService.setPhoneNumbers(phoneArray);
                userInfoFuctions.add(contactService);
            }
            userInfoFuctions.add(massage);
        } else if (CurrentApp.cAisYoupin()) {

        }

    }

    private DalratorGridView gridview;
    ScrollView mainLayout;
    RelativeLayout.LayoutParams params_img, params_imgTag;
    LinearLayout.LayoutParams params_imgLayout;
    AyButton exit;
    SpotliveImageView userImg, userImgTag, head_bg, setting;
    RelativeLayout userImgLayout, iconLayout;
    TextView userName;
    /**
     * sysMsg is set only by the branches that create a system-message tile. setLayoutValue writes
     * into topUp only when it is non-null.
     */
    UserInfoFuctionMain topUp, sysMsg;

    /**
     * Uses currentLayout and params from the base class, so the base setup in initUserInfo must
     * already have run.
     */
    private void initMainLayout() {
        mainLayout = (ScrollView) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.userinfo_wuliushijie_siji"),
                null);
        currentLayout.addView(mainLayout, params);

        iconLayout = (RelativeLayout) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wuliushijie_siji_layout"));

        head_bg = (SpotliveImageView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wuliushijie_head_bg"));
        head_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        head_bg.setBackgroundColor(AppHelper.themeColor);

        // Subtracting 2 leaves room for the two 1-pixel gaps between three columns. For example, a
        // 1080-pixel screen gives 359-pixel columns, and 3 × 359 + 2 = 1079 fits.
        int width = (SpotliveTabBarRootActivity.getScreenWidth() - 2) / 3;

        gridview = (DalratorGridView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_gridview"));
        // With 1-pixel spacing, this background shows through the gaps and draws the lines between
        // tiles.
        gridview.setBackgroundColor(context.getResources().getColor(ResourceIndex.getResourceId("R.color.gary_fengexian")));
        gridview.setVerticalSpacing(1);
        gridview.setHorizontalSpacing(1);
        gridview.setColumnWidth(width);
        gridview.setNumColumns(3);

        exit = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_siji_exit_txt"));
        exit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.green, ThemeColors.lightGray, ThemeColors.white);
        exit.setText("退出登录");
        exit.setTextSize(currentUiTxtSize);
        exit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                // Logout goes through the base class's logoutQuren.
                logoutQuren();
            }
        });

        // This is a fifth of the screen width. A 1080-pixel screen gives a 216-pixel square avatar
        // and its container, and a 72-pixel badge pinned to the avatar's bottom-right corner.
        int screenWidthTenPart = SpotliveTabBarRootActivity.getScreenWidth() / 5;
        params_img = new RelativeLayout.LayoutParams(screenWidthTenPart, screenWidthTenPart);
        params_imgLayout = new LinearLayout.LayoutParams(screenWidthTenPart, screenWidthTenPart);
        params_imgTag = new RelativeLayout.LayoutParams(screenWidthTenPart / 3, screenWidthTenPart / 3);
        params_imgTag.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params_imgTag.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        // Records the avatar's square size in pixels.
        displaySize = new BitmapDisplaySize();
        displaySize.setWidth(screenWidthTenPart);
        displaySize.setHeight(screenWidthTenPart);

        userImg = (SpotliveImageView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.wuliushijie_siji_img"));
        userImg.setLayoutParams(params_img);
        userImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        userImgTag = (SpotliveImageView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wuliushijie_siji_img_tag"));
        userImgTag.setLayoutParams(params_imgTag);
        userImgTag.setImageResource(ResourceIndex.getResourceId("R.drawable.wuliushijie_has_audit_icon"));
        // The badge starts hidden; setLayoutValue shows it only when the user qualifies.
        userImgTag.setVisibility(View.GONE);
        userImgLayout = (RelativeLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_siji_img_layout"));
        userImgLayout.setLayoutParams(params_imgLayout);

        // The header takes 7/24 of the screen height. For example, 1920 pixels gives 560.
        int topBarHeight = SpotliveTabBarRootActivity.getScreenHeight() * 7 / 24;
        LinearLayout.LayoutParams nickparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, topBarHeight);
        nickparams.gravity = Gravity.CENTER;

        iconLayout.setLayoutParams(nickparams);

        // Tapping the header area or the avatar opens the same edit-profile screen. The avatar
        // needs its own listener because its taps reach its own view.
        iconLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                MousekeTools.showEditUserInfoUi(context);
            }
        });

        userImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                MousekeTools.showEditUserInfoUi(context);
            }
        });

        userName = (TextView) mainLayout
                .findViewById(ResourceIndex.getResourceId("R.id.wuliushijie_siji_username"));
        userName.setTextSize(currentUiTxtSize);
        userName.setTextColor(AppHelper.textColor);

        setting = (SpotliveImageView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wuliushijie_setting"));
        setting.setImageResource(ResourceIndex.getResourceId("R.drawable.wuliushijie_shezhi"));

        setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                // The settings screen is opened through MousekeTools with the current
                // SpotLiveEngine.userInfo.
                MousekeTools.displayNextUi(null, null, 10083,
                        "", null, SpotLiveEngine.userInfo, context);
            }
        });
    }

    UpdateUiHander updateUiHander;

    /**
     * updateUiHander is created in initUserInfo, so calls made before that would find it null.
     */
    private void sendUpdateUiMsg() {
        updateUiHander.sendUpdateUiMsg();
    }

    /**
     * Runs from the UpdateUiHander listener. It reads the user from local storage and returns
     * early when none is stored, which leaves the views as they were.
     */
    private void setLayoutValue() {
        UserInfo userInfo = DalratorLoginAdapter
                .getUserInfoFromLocal();
        if (userInfo == null)
            return;

        userInfo.showPersonImg(userImg, true, true);
        userName.setText(userInfo.getShowName());
        // The badge needs both the driver-role check for this app and the user's own flag;
        // otherwise it is explicitly hidden again, so a stale badge does not linger after a
        // refresh.
        if (WuliushijieTools.isSijiOnWuliushijie() && userInfo.isSijiInWLSJ())
            userImgTag.setVisibility(View.VISIBLE);
        else
            userImgTag.setVisibility(View.GONE);
        if (topUp != null) {
            // After the balance and currency type are written into the top-up tile, the adapter is
            // notified so the grid redraws with the new value.
            topUp.setValue(userInfo.getAccountBalance() + userInfo.getCurrencyType());
            weidaoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void afterGetUserInfo(String email) {
        // The email argument is not used; any user-info arrival just triggers a refresh.
        sendUpdateUiMsg();
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();
        // Resets the shared static flag so it does not carry over into the next instance of this
        // screen.
        favoriteFromWeidao = false;
    }

    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        // After the base cleanup runs, the main layout, avatar and name views are added to
        // allViewsInLayout.
        allViewsInLayout.add(mainLayout);
        allViewsInLayout.add(userImg);
        allViewsInLayout.add(userName);
    }

    List<SysMessage> sysMsgs = new ArrayList<SysMessage>();

    GetSysMsgTask getSysMsgTask;


    @Override
    public void initUserInfo(AyTransaction trans) {
        // The base initialisation runs first, since initMainLayout relies on the base's
        // currentLayout and params. initListValue must come before initList, and the handler must
        // exist before the first sendUpdateUiMsg.
        super.initUserInfo(trans);
        initListValue();
        hideTitle();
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

    @Override
    public void updateUserInfoUi() {
        // Each base UI update is followed by a refresh of the header and of the top-up tile when
        // present.
        super.updateUserInfoUi();
        sendUpdateUiMsg();
    }
}
