/*
 * Builds a user-info screen with a header area, avatar, name, a hidden income display, a logout
 * button and a list of function entries. initUserInfo runs initListValue, initMainLayout and
 * initListView in that order: the list of functions is filled first, initMainLayout looks up the
 * list view and other views, and initListView then binds the functions to that view. Name and
 * avatar are written by setLayoutValue from locally stored user info, which runs only after
 * afterGetUserInfo or updateUserInfoUi, not during initUserInfo. Logout is reached only through
 * the exit button, since every list row dispatches to its entry's displayNextUi.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFavoriteBooth;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionAbout;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionContactService;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMMBoothInfo;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMMManagementProduct;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMMReleaseProduct;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionXieyi;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;

public class UserInfo_miaomu extends UserInfo_Base {

    /**
     * Lets the base class handle the response first, then refreshes the name and avatar from local
     * storage rather than from the result string.
     */
    @Override
    public void afterGetUserInfo(String result) {
        super.afterGetUserInfo(result);
        setLayoutValue();
   }

    public UserInfo_miaomu(Context context) {
        super(context);
    }

    /**
     * Kept as a field and recreated on every initListValue call; it is only shown when phone
     * numbers exist.
     */
    private UserInfoFuctionMain contactService;

    /**
     * Clears the inherited list if present so re-initialisation does not duplicate rows. Rows
     * appear in this order: booth info, release product, manage products, favourite booth,
     * agreement, about, then contact service. Contact service is appended only when phoneArray is
     * non-null and non-empty, so the list holds six or seven entries.
     */
    private void initListValue() {
        if (userInfoFuctions != null) {
            userInfoFuctions.clear();
        } else {
            userInfoFuctions = new ArrayList<>();
        }
        contactService = new UserInfoFuctionContactService(context);
        UserInfoFuctionXieyi xieyi = new UserInfoFuctionXieyi(context);
        UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
        UserInfoFuctionMMBoothInfo boothInfo = new UserInfoFuctionMMBoothInfo(context);
        UserInfoFuctionMMReleaseProduct releaseProduct = new UserInfoFuctionMMReleaseProduct(context);
        UserInfoFuctionMMManagementProduct managementProduct = new UserInfoFuctionMMManagementProduct(context);
        UserInfoFavoriteBooth favoriteBooth = new UserInfoFavoriteBooth(context);
        userInfoFuctions.add(boothInfo);
        userInfoFuctions.add(releaseProduct);
        userInfoFuctions.add(managementProduct);
        userInfoFuctions.add(favoriteBooth);
        userInfoFuctions.add(xieyi);
        userInfoFuctions.add(about);
        if (phoneArray != null && phoneArray.length > 0) {
            contactService.setPhoneNumbers(phoneArray);
            userInfoFuctions.add(contactService);
        }
    }

    private UserInfoFunctionListViewAdapter listViewAdapter;
    private AyListView functionsList;

    /**
     * Must run after initMainLayout, because functionsList is only assigned there and would still
     * be null before it.
     */
    private void initListView() {
        listViewAdapter = new UserInfoFunctionListViewAdapter(context);
        listViewAdapter.setFunctions(userInfoFuctions);
        functionsList.setAdapter(listViewAdapter);
        functionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (AvoidDoubleClick.clickAble()){
                // Subtracts any header rows so the tapped position maps directly onto an index of
                // userInfoFuctions; each row, including the last, opens its own next screen.
                int temp = position - functionsList.getHeaderViewsCount();
                userInfoFuctions.get(temp).displayNextUi();
            }
            }
        });
    }

    RelativeLayout iconLayout;
    SpotliveImageView head_bg;
    SpotliveImageView userImg;
    RelativeLayout mainLayout;
    TextView userName;
    TextView shouru_title;
    TextView shouru_value;
    LinearLayout.LayoutParams params_img;
    AyButton exit;

    private void initMainLayout() {
        mainLayout = (RelativeLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.userinfo_shunfengche_siji"), null);
        currentLayout.addView(mainLayout, params);
        iconLayout = (RelativeLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.userinfo_siji_layout"));
        head_bg = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.userinfo_head_bg"));
        head_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The bundled background is applied only when the current app is not Wuliushijie;
        // otherwise the layout's own image stays.
        if (!CurrentApp.currentAppIsWuliushijie()){
            head_bg.setImageResource(ResourceIndex.getResourceId("R.drawable.userinfo_head_bg_mm"));
        }
        functionsList = (AyListView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_siji_list"));
        functionsList.setDividerHeight(0);
        functionsList.setFocusable(false);
        exit = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.userinfo_siji_exit_txt"));
        // Styled with theme colours and labelled "退出登录" (log out); it is this screen's only path
        // to the logout confirmation.
        exit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.green, ThemeColors.lightGray, ThemeColors.white);
        exit.setText("退出登录");
        exit.setTextSize(currentUiTxtSize);
        exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (AvoidDoubleClick.clickAble())
                    logoutQuren();
            }
        });
        // The avatar is a square one fifth of the screen width, centred horizontally; for a 1080
        // px screen that is 216x216.
        int facewidth = SpotliveTabBarRootActivity.getScreenWidth() / 5;
        params_img = new LinearLayout.LayoutParams(facewidth, facewidth);
        params_img.gravity = Gravity.CENTER_HORIZONTAL;

        displaySize = new BitmapDisplaySize();
        displaySize.setWidth(facewidth);
        displaySize.setHeight(facewidth);
        userImg = (SpotliveImageView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_siji_img"));
        userImg.setLayoutParams(params_img);
        userImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        userImg.setCircle(true);
        // The header area takes one third of screen height, for example 640 px on a 1920 px
        // screen.
        int height = SpotliveTabBarRootActivity.getScreenHeight() / 3;
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        para.gravity = Gravity.CENTER;
        iconLayout.setLayoutParams(para);
        // Both the header area and the avatar itself open the same next level, so a tap anywhere
        // in the header leads to the profile screen.
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble())
                    displayNextLevel(null, null, "10029", "", null);
            }
        });
        userImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble())
                    displayNextLevel(null, null, "10029", "", null);
            }
        });
        userName = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_siji_username"));
        shouru_title = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_siji_shouru_title"));
        shouru_value = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_siji_shouru_value"));
        // The income label and value are given text, size and colour, but are hidden, so they take
        // no space in the layout.
        shouru_title.setText("总收入: ");
        shouru_title.setVisibility(View.GONE);
        shouru_value.setVisibility(View.GONE);
        userName.setTextSize(currentUiTxtSize);
        shouru_title.setTextSize(currentUiTxtSize);
        shouru_value.setTextSize(currentUiTxtSize);
        userName.setTextColor(ThemeColors.green);
        shouru_title.setTextColor(ThemeColors.scarletRed);
        shouru_value.setTextColor(ThemeColors.scarletRed);
    }

    BitmapDisplaySize displaySize;

    /**
     * Reads the stored user on each call; when none is stored, the name and avatar are left
     * unchanged.
     */
    private void setLayoutValue() {
        UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
        if (userInfo != null) {
            userName.setText(userInfo.getShowName());
            userInfo.showPersonImg(userImg, true,  true);
        }
    }

    /**
     * The three steps must keep this order; nothing here fills the name or avatar, which wait for
     * afterGetUserInfo or updateUserInfoUi.
     */
    @Override
    public void initUserInfo(AyTransaction tran) {
        super.initUserInfo(tran);
        initListValue();// 设置界面数据
        initMainLayout();// 初始化界面
        initListView();
    }

    /**
     * The base update runs first, then the name and avatar are refreshed directly, without a
     * handler.
     */
    public void updateUserInfoUi() {
        super.updateUserInfoUi();
        setLayoutValue();
    }

}
