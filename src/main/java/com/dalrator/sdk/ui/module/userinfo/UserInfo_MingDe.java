/*
 * Builds a user profile screen: a scrolling page with a header (background, avatar with a badge,
 * name and points line), a three-column grid of function entries and a logout button. initUserInfo
 * runs setup in a fixed order: it stores the transaction, fills userInfoFuctions with an
 * app-specific set of entries, inflates and styles the layout, binds the grid to that list and
 * then asks for a refresh. Each refresh goes through UpdateUiHander, whose callback runs
 * setLayoutValue to copy the locally stored user's avatar, name, membership text and badge into
 * the views. afterGetUserInfo and updateUserInfoUi ask for the same refresh, and CurrentApp checks
 * decide which entries, background, header height and text colours appear.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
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
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoAboutOfHtml;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoAsAMember;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionAbout;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionContactService;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMyFavorite;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionShareApp;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionShoppingCart;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionWallet;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionXieyi;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoMySpace;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoOrderFuction;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.DalratorGridView;

import java.util.ArrayList;

public class UserInfo_MingDe extends UserInfo_Base {
    ScrollView mainLayout;
    /**
     * Static, so it is shared by every instance; this class only resets it to false in ayRecycle.
     */
    public static boolean favoriteFromWeidao = false;
    SpotliveImageView userImg, userImgTag, head_bg, setting;
    RelativeLayout userImgLayout, iconLayout;
    AyButton exit;
    TextView userName, points;

    RelativeLayout.LayoutParams params_img, params_imgTag;
    LinearLayout.LayoutParams params_imgLayout;

    /**
     * Grid holding one cell per entry in userInfoFuctions; it is assigned in initMainLayout, so
     * initList must run after that method.
     */
    private DalratorGridView gridview;
    UserInfoGridAdapter weidaoAdapter;
    UpdateUiHander updateUiHander;

    UserInfoFuctionMain topUp, contactService;
    /**
     * Drawable id for the header background, with -1 meaning none. Only the last branch of
     * initListValue sets it, and initMainLayout reads it, so the list must be built before the
     * layout.
     */
    private int MingDe_UserInfo_Bg = -1;

    /**
     * Holds the avatar size (screen width / 5 on both sides) that is built in initMainLayout.
     */
    BitmapDisplaySize displaySize;

    public UserInfo_MingDe(Context context) {
        super(context);
    }

    /**
     * Binds the grid to userInfoFuctions by position, so the grid shows the list in the order
     * initListValue added it.
     */
    private void initList() {
        weidaoAdapter = new UserInfoGridAdapter(context, userInfoFuctions);
        gridview.setAdapter(weidaoAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // AvoidDoubleClick.clickAble() gates every tap here and in the click listeners
                // below, so a quick second tap does not start a second action.
                if (AvoidDoubleClick.clickAble()) {
                    UserInfoFuctionMain userInfoFuction = userInfoFuctions.get(position);
                    // An entry whose fuctionName equals this exact literal is sent to the logout
                    // confirmation instead of opening its own screen.
                    if (userInfoFuction.fuctionName.equals("退出登录")) {
                        logoutQuren();
                    } else {
                        userInfoFuction.displayNextUi();
                    }
                }
            }
        });

    }

    /**
     * Reuses the existing list when there is one, clearing it in place rather than making a new
     * one.
     */
    private void initListValue() {
        if (userInfoFuctions != null)
            userInfoFuctions.clear();
        else
            userInfoFuctions = new ArrayList<UserInfoFuctionMain>();

        // contactService is created for every app, but only the cAisYoupin branch adds it to the
        // grid.
        contactService = new UserInfoFuctionContactService(context);
        // The branches are checked in order and the first match wins; any app that matches none of
        // them falls through to the final branch.
        if (CurrentApp.currentAppIsSAPE()) {
            UserInfoFuctionMain userInfoMySpace = new UserInfoMySpace(context);
            UserInfoFuctionMain userInfoOrderFuction = new UserInfoOrderFuction(context);
            UserInfoFuctionMain userInfoFuctionShareApp = new UserInfoFuctionShareApp(context);
            UserInfoFuctionMain userInfoFuctionAboutOfHtml = new UserInfoAboutOfHtml(context);
            // The HTML about entry receives the transaction stored by initUserInfo, which is why
            // initUserInfo assigns transaction before it calls this method.
            userInfoFuctionAboutOfHtml.setAyTransaction(transaction);
            UserInfoFuctionMain userInfoFuctionMessage = new UserInfoFuctionMessage(context);
            UserInfoFuctionMain userInfoXieyi = new UserInfoFuctionXieyi(context);

            userInfoFuctions.add(userInfoMySpace);
            userInfoFuctions.add(userInfoOrderFuction);
            userInfoFuctions.add(userInfoFuctionShareApp);
            userInfoFuctions.add(userInfoFuctionAboutOfHtml);
            userInfoFuctions.add(userInfoFuctionMessage);
            userInfoFuctions.add(userInfoXieyi);

        } else if (CurrentApp.currentAppIsSAPE_booth()) {
            UserInfoFuctionMain userInfoMySpace = new UserInfoMySpace(context);
            UserInfoFuctionMain userInfoFuctionWallet = new UserInfoFuctionWallet(context);
            UserInfoFuctionMain userInfoFuctionShareApp = new UserInfoFuctionShareApp(context);
            UserInfoFuctionMain userInfoFuctionAboutOfHtml = new UserInfoAboutOfHtml(context);

            UserInfoFuctionMain userInfoFuctionMessage = new UserInfoFuctionMessage(context);
            UserInfoFuctionMain userInfoXieyi = new UserInfoFuctionXieyi(context);
            userInfoFuctionAboutOfHtml.setAyTransaction(transaction);

            userInfoFuctions.add(userInfoMySpace);
            userInfoFuctions.add(userInfoFuctionWallet);
            userInfoFuctions.add(userInfoFuctionShareApp);
            userInfoFuctions.add(userInfoFuctionAboutOfHtml);
            userInfoFuctions.add(userInfoFuctionMessage);
            userInfoFuctions.add(userInfoXieyi);

        } else if (CurrentApp.cAisBaobei()) {
            UserInfoFuctionMain userInfoOrderFuction = new UserInfoOrderFuction(context);
            UserInfoFuctionMain userInfoMyFavorite = new UserInfoFuctionMyFavorite(context);
            UserInfoFuctionMain userInfoFuctionContactService = new UserInfoFuctionContactService(context);
            UserInfoFuctionMain userInfoFuctionAbout = new UserInfoFuctionAbout(context);

            UserInfoFuctionMain userInfoFuctionMessage = new UserInfoFuctionMessage(context);
            UserInfoFuctionMain userInfoXieyi = new UserInfoFuctionXieyi(context);

            // For this app the agreement entry comes third, ahead of the about and message
            // entries, and the cells appear in this order.
            userInfoFuctions.add(userInfoOrderFuction);
            userInfoFuctions.add(userInfoMyFavorite);
            userInfoFuctions.add(userInfoXieyi);
            userInfoFuctions.add(userInfoFuctionAbout);
            userInfoFuctions.add(userInfoFuctionMessage);
            userInfoFuctions.add(userInfoFuctionContactService);
        } else if (CurrentApp.cAisYoupin()) {
            UserInfoFuctionMain userInfoOrderFuction = new UserInfoOrderFuction(context);
            userInfoFuctions.add(userInfoOrderFuction);

            UserInfoFuctionMain userInfoFuctionShoppingCart = new UserInfoFuctionShoppingCart(context);
            userInfoFuctions.add(userInfoFuctionShoppingCart);

            UserInfoFuctionMain userInfoXieyi = new UserInfoFuctionXieyi(context);
            userInfoFuctions.add(userInfoXieyi);

            UserInfoFuctionMain userInfoFuctionAbout = new UserInfoFuctionAbout(context);
            userInfoFuctions.add(userInfoFuctionAbout);

            UserInfoFuctionMain userInfoFuctionMessage = new UserInfoFuctionMessage(context);
            userInfoFuctions.add(userInfoFuctionMessage);

            // The contact entry is shown only when phoneArray holds at least one number; if it is
            // null or empty, the grid has five cells instead of six.
            if (phoneArray != null && phoneArray.length > 0) {
                contactService.setPhoneNumbers(phoneArray);
                userInfoFuctions.add(contactService);
            }

        } else {
            // Only this branch gives the header an image; in every other branch the -1 stays and
            // the header is filled with the theme colour.
            MingDe_UserInfo_Bg = ResourceIndex.getResourceId("R.drawable.md_userinfo_bg");

            UserInfoFuctionMain userInfoFuctionAsAMember = new UserInfoAsAMember(context);
            UserInfoFuctionMain userInfoFuctionShareApp = new UserInfoFuctionShareApp(context);
            UserInfoFuctionMain userInfoMyFavorite = new UserInfoFuctionMyFavorite(context);
            UserInfoFuctionMain userInfoFuctionAboutOfHtml = new UserInfoAboutOfHtml(context);
            UserInfoFuctionMain userInfoFuctionMessage = new UserInfoFuctionMessage(context);
            UserInfoFuctionMain userInfoXieyi = new UserInfoFuctionXieyi(context);

            // Both transaction-aware entries in this branch get the same transaction.
            userInfoFuctionAsAMember.setAyTransaction(transaction);
            userInfoFuctionAboutOfHtml.setAyTransaction(transaction);

            userInfoFuctions.add(userInfoFuctionAsAMember);
            userInfoFuctions.add(userInfoFuctionShareApp);
            userInfoFuctions.add(userInfoMyFavorite);
            userInfoFuctions.add(userInfoFuctionAboutOfHtml);
            userInfoFuctions.add(userInfoFuctionMessage);
            userInfoFuctions.add(userInfoXieyi);

        }
    }

    /**
     * Inflates the page and sets sizes from the screen width. Example: on a 1080 px wide screen
     * each grid cell is (1080 - 2) / 3 = 359 px, the avatar is 1080 / 5 = 216 px square and the
     * badge is 216 / 3 = 72 px.
     */
    private void initMainLayout() {
        mainLayout = (ScrollView) View.inflate(context, ResourceIndex.getResourceId("R.layout.userinfo_wuliushijie_siji"), null);

        // The inflated page is attached to currentLayout before any child lookups, using the
        // params field from the base class.
        currentLayout.addView(mainLayout, params);

        iconLayout = (RelativeLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_siji_layout"));
        head_bg = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_head_bg"));
        head_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Uses the -1 sentinel set by initListValue: the background is either a solid theme colour
        // or the drawable, never both.
        if (MingDe_UserInfo_Bg == -1) {
            head_bg.setBackgroundColor(ThemeColors.resolveThemeColor());
        } else {
            head_bg.setImageResource(MingDe_UserInfo_Bg);
        }

        // Subtracts the two 1 px horizontal gaps between three columns before dividing, so 3 cells
        // plus the gaps fit the width. The integer division drops any remainder.
        int gridViewItemWidth = (SpotliveTabBarRootActivity.getScreenWidth() - 1 - 1) / 3;

        gridview = (DalratorGridView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_gridview"));
        // The grid's own background shows through the 1 px spacings set below and forms the
        // divider lines.
        gridview.setBackgroundColor(context.getResources().getColor(ResourceIndex.getResourceId("R.color.gary_fengexian")));
        gridview.setVerticalSpacing(1);
        gridview.setHorizontalSpacing(1);
        gridview.setColumnWidth(gridViewItemWidth);
        gridview.setNumColumns(3);

        // Makes the exit row visible, because the layout resource may not show it by default.
        mainLayout.findViewById(ResourceIndex.getResourceId("R.id.wuliushijie_siji_exit_layout")).setVisibility(View.VISIBLE);

        exit = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_siji_exit_txt"));
        exit.setDefaultView(context);
        exit.setText("退出");
        exit.setTextSize(currentUiTxtSize);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble())
                    logoutQuren();
            }
        });

        int img_width = SpotliveTabBarRootActivity.getScreenWidth() / 5;
        params_img = new RelativeLayout.LayoutParams(img_width, img_width);
        params_imgLayout = new LinearLayout.LayoutParams(img_width, img_width);
        // The badge is a third of the avatar's size and is pinned to the bottom-right corner of
        // the avatar's RelativeLayout by the two rules below.
        params_imgTag = new RelativeLayout.LayoutParams(img_width / 3, img_width / 3);
        params_imgTag.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params_imgTag.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        displaySize = new BitmapDisplaySize();
        displaySize.setWidth(img_width);
        displaySize.setHeight(img_width);
        userImg = (SpotliveImageView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.wuliushijie_siji_img"));
        userImg.setLayoutParams(params_img);
        userImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        userImgTag = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_siji_img_tag"));
        userImgTag.setLayoutParams(params_imgTag);
        userImgTag.setImageResource(ResourceIndex.getResourceId("R.drawable.wuliushijie_has_audit_icon"));
        // The badge starts hidden; setLayoutValue shows it only when isSijiInWLSJ() returns true.
        userImgTag.setVisibility(View.GONE);
        userImgLayout = (RelativeLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_siji_img_layout"));
        userImgLayout.setLayoutParams(params_imgLayout);

        // Header height is a third of the screen height, except for the two SAPE variants, which
        // scale with the width. Example: a 1080 px width gives 1080 * 352 / 640 = 594 px.
        int defaultHeight = SpotliveTabBarRootActivity.getScreenHeight() / 3;
        // SAPE apps size the header to a 640x352 aspect ratio
        int themeHeight = CurrentApp.currentAppIsSAPE() || CurrentApp.currentAppIsSAPE_booth() ? SpotliveTabBarRootActivity.getScreenWidth() * 352 / 640 : defaultHeight;
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, themeHeight);
        iconLayoutParams.gravity = Gravity.CENTER;
        iconLayout.setLayoutParams(iconLayoutParams);

        // A tap on the header area or on the avatar opens the same screen, with the same arguments
        // and the shared SpotLiveEngine.userInfo.
        iconLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble())
                    MousekeTools.displayNextUi(null, null, 10029, "", null, SpotLiveEngine.userInfo, context);

            }
        });
        userImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble())
                    MousekeTools.displayNextUi(null, null, 10029, "", null, SpotLiveEngine.userInfo, context);

            }
        });
        points = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_siji_points"));
        points.setTextSize(currentUiTxtSize - 1);
        points.setTextColor(ThemeColors.pureRed);

        userName = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.wuliushijie_siji_username"));
        userName.setTextSize(currentUiTxtSize);
        userName.setTextColor(Color.BLACK);
        setting = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_setting"));
        // The settings icon is hidden, but its image and click handler are still set up.
        setting.setVisibility(View.GONE);
        setting.setImageResource(ResourceIndex.getResourceId("R.drawable.wuliushijie_shezhi"));

        setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble())
                    MousekeTools.displayNextUi(null, null, 10083, "", null, SpotLiveEngine.userInfo, context);
            }
        });

        // SAPE variants and Youpin hide the points line and change the name colour. All other apps
        // show the points line, and setLayoutValue may still hide it.
        if (CurrentApp.currentAppIsSAPE() || CurrentApp.currentAppIsSAPE_booth()) {
            points.setVisibility(View.GONE);
            userName.setTextColor(ThemeColors.mediumGray);
        } else if (CurrentApp.cAisYoupin()) {
            points.setVisibility(View.GONE);
            userName.setTextColor(ThemeColors.white);
        } else {
            points.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the refresh through the handler instead of calling setLayoutValue directly, so the
     * views are updated in the handler's onUpdateUi callback.
     */
    private void sendUpdateUiMsg() {
        updateUiHander.sendUpdateUiMsg();
    }

    /**
     * Reads the user from local storage each time. If nothing is stored, it leaves every view as
     * it is.
     */
    private void setLayoutValue() {
        UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
        if (userInfo != null) {
            // The avatar loading, with its two true flags, is handled by UserInfo.showPersonImg.
            userInfo.showPersonImg(userImg, true, true);
            userName.setText(userInfo.getShowName());

            // A member gets the member label. A non-member in the Baobei app has the points line
            // hidden, and other non-members get the non-member label. A later refresh that turns a
            // Baobei user into a member sets the text but does not make the line visible again.
            if (userInfo.isMingDeHuiyuan(context)) {
                points.setText("示例书院微课会员");
            } else {
                if (CurrentApp.cAisBaobei()) {
                    points.setVisibility(View.GONE);
                } else {
                    points.setText("非会员");
                }
            }

            // Set on every refresh in both directions, so the badge follows the stored flag.
            if (userInfo.isSijiInWLSJ()) {
                userImgTag.setVisibility(View.VISIBLE);
            } else {
                userImgTag.setVisibility(View.GONE);
            }
            // When topUp is set, it shows the balance followed by the currency type, and the
            // adapter is notified so the grid cell redraws with the new value.
            if (topUp != null) {
                topUp.setValue(userInfo.getAccountBalance() + userInfo.getCurrencyType());
                weidaoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void afterGetUserInfo(String str) {
        sendUpdateUiMsg();
    }

    @Override
    public void ayRecycle() {
        // Calls the base recycle first, then clears the shared static flag so a later instance
        // starts from false.
        super.ayRecycle();
        favoriteFromWeidao = false;
    }

    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        // Adds the page, avatar and name views to allViewsInLayout after the base class's cleanup
        // call.
        allViewsInLayout.add(mainLayout);
        allViewsInLayout.add(userImg);
        allViewsInLayout.add(userName);
    }

    @Override
    public void initUserInfo(AyTransaction ayTransaction) {
        super.initUserInfo(ayTransaction);
        this.transaction = ayTransaction;

        initListValue();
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
        super.updateUserInfoUi();
        sendUpdateUiMsg();
    }
}
