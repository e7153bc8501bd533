/*
 * Builds a login-only user-info screen: a list whose header shows a background image, an avatar
 * and the user's name, followed by one row per function entry. initUserInfo fills the function
 * list, creates an UpdateUiHander whose callback runs setLayoutValue, inflates and sizes the
 * views, then posts an update. afterGetUserInfo and updateUserInfoUi post through the same
 * handler, so the name and avatar are only ever written by that callback from locally stored user
 * info. A list tap on the last row asks for logout confirmation; any other row calls that entry's
 * displayNextUi.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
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
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionAbout;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionContactService;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionLogout;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionXieyi;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoOrderFuction;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;

public class UserInfo_guojiaxincailiao extends UserInfo_Base {
	   public UserInfo_guojiaxincailiao(Context context) {
	        super(context);
	        mustLogin = true;
	    }
    /**
     * The result string is ignored; the refresh reads user info from local storage, not from this
     * response.
     */
    public void afterGetUserInfo(String result) {
        sendUpdateUiMsg();
    }

    /**
     * Reuses the inherited list, clearing it so repeated initialisation does not duplicate rows.
     * Logout must be added last because the click handler treats the final index as logout; for
     * example, with the order entry and no contact service the list is order, about, agreement,
     * message, logout, so size is 5 and logout sits at index 4.
     */
    private void initListValue() {
        if (userInfoFuctions != null) {
            userInfoFuctions.clear();
        } else {
            userInfoFuctions = new ArrayList<>();
        }
        UserInfoFuctionXieyi xieyi = new UserInfoFuctionXieyi(context);
        UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
        UserInfoFuctionMessage message = new UserInfoFuctionMessage(context);
        UserInfoFuctionLogout logout = new UserInfoFuctionLogout(context);

        if (CurrentApp.cAisDianlan()) {
            UserInfoOrderFuction orderFuction = new UserInfoOrderFuction(context);
            userInfoFuctions.add(orderFuction);
        }
        userInfoFuctions.add(about);
        userInfoFuctions.add(xieyi);
        userInfoFuctions.add(message);
        if (CurrentApp.cAisYipinju()) {
            UserInfoFuctionMain contactService = new UserInfoFuctionContactService(context);
            // The contact-service row appears only when phoneArray holds at least one number; a
            // null or empty array omits it entirely.
            if (phoneArray != null && phoneArray.length > 0) {
                contactService.setPhoneNumbers(phoneArray);
                userInfoFuctions.add(contactService);
            }
        }
        userInfoFuctions.add(logout);
    }

    TextView user_name;
    SpotliveImageView userImg;
    LinearLayout exitBtn;
    BaseListView mListView;
    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.userinfo_toubiao_layout"), null);
        currentLayout.addView(mainLayout, params);
        exitBtn = (LinearLayout) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_toubiao_exit_layout"));
        // The exit button is hidden, so logout is reached through the list's last row.
        exitBtn.setVisibility(View.GONE);
        exitBtn.setEnabled(true);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (AvoidDoubleClick.clickAble())
                    logoutQuren();
            }
        });
        mListView = (BaseListView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_toubiao_list"));
        mListView.setFocusable(false);
        mListView.setDividerHeight(0);
        // The header is later added with addHeaderView, which shifts every list position by the
        // header count.
        head = View.inflate(context, ResourceIndex.getResourceId("R.layout.item_main_viewheader"), null);
        user_name = (TextView) findViewById(head, ResourceIndex.getResourceId("R.id.toubiao_company_name"));
        user_name.setTextColor(ThemeColors.resolveThemeColor());
        user_name.setTextSize(currentUiTxtSize);
        user_name.setSingleLine();
        bgImg = (ImageView) head.findViewById(ResourceIndex.getResourceId("R.id.path_headimage"));
        bgImg.setImageResource(ResourceIndex.getResourceId("R.drawable.guojiaxincaliao_userinfo_bg"));
        userImg = (SpotliveImageView) head.findViewById(ResourceIndex.getResourceId("R.id.toubiao_userinfo"));
        // All geometry derives from screen width: for a 1080 px width, upBtnWidth is 270 and
        // imgHeight is 1080*320/537 = 643 after integer division.
        int upBtnWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        displaySize = new BitmapDisplaySize();
        displaySize.setWidth(upBtnWidth);
        displaySize.setHeight(upBtnWidth);
        int imgWidth = SpotliveTabBarRootActivity.getScreenWidth();
        int imgHeight = SpotliveTabBarRootActivity.getScreenWidth() * 320 / 537;
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
        // With width 1080, offset is 54, so the avatar box is 324x270 with left margin 1080-270-54
        // = 756 and top 643-202 = 441, overlapping the bottom of the background.
        int offset = upBtnWidth / 5;
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(upBtnWidth + offset, upBtnWidth);
        lp3.setMargins(imgWidth - upBtnWidth-offset, imgHeight - upBtnWidth * 3 / 4, 0, 0);
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The name starts 54 px from the left and 135 px above the background's bottom edge
        // (643-135 = 508).
        lp4.setMargins(offset, imgHeight - upBtnWidth / 2, 0, 0);
        user_name.setLayoutParams(lp4);
        user_name.setLines(2);

        userImg.setLayoutParams(lp3);
        bgImg.setLayoutParams(lp2);
        userImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble())
                    displayNextLevel(null, null, "10029", "", null);
            }
        });
        // The header must be added before setAdapter, because ListView does not accept header
        // views added after an adapter is set.
        mListView.addHeaderView(head);
        UserInfoFunctionListViewAdapter adapter = new UserInfoFunctionListViewAdapter(context);
        if (CurrentApp.currentAppIsLvchenghui()){
            adapter.showDrawable(true);
        }else{
            adapter.showDrawable(false);
        }
        adapter.setFunctions(userInfoFuctions);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (AvoidDoubleClick.clickAble()){
                // Subtracting the header count maps positions to list indices; with one header and
                // five functions, position 5 gives index 4, the logout row. A tap on the header
                // gives -1, and the resulting get failure is swallowed by the empty catch, so
                // nothing happens.
                int temp = position - mListView.getHeaderViewsCount();
                if (temp == userInfoFuctions.size() - 1) {
                    logoutQuren();
                } else {
                    try {
                        userInfoFuctions.get(temp).displayNextUi();
                    } catch (Exception e) {
                    }
                }
            }
            }
        });
    }

    /**
     * Goes through the handler rather than calling setLayoutValue directly; the listener set up in
     * initUserInfo performs the actual view update.
     */
    private void sendUpdateUiMsg() {
        updateUiHander.sendUpdateUiMsg();
    }

    /**
     * When no local user info exists, the name and avatar keep whatever they showed before.
     */
    private void setLayoutValue() {
        info = DalratorLoginAdapter.getUserInfoFromLocal();
        if (info != null) {
            user_name.setText(info.getShowName());
            info.showPersonImg(userImg, true, true);
        }
    }

    ImageView bgImg;
    LinearLayout mainLayout;
    UpdateUiHander updateUiHander;
    BitmapDisplaySize displaySize;
    UserInfo info;
    private View head;

    /**
     * The base method runs first, then this screen's own views are appended to the inherited
     * allViewsInLayout collection.
     */
    public void clearChildMemery() {
        super.clearChildMemery();

        allViewsInLayout.add(mainLayout);
        allViewsInLayout.add(head);
        allViewsInLayout.add(userImg);
        allViewsInLayout.add(bgImg);
        allViewsInLayout.add(exitBtn);
    }

    /**
     * Order matters: the list must exist before initMainLayout hands it to the adapter, and the
     * handler must exist before sendUpdateUiMsg uses it.
     */
    public void initUserInfo(AyTransaction tran) {
        super.initUserInfo(tran);
        initListValue();
        updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {
            @Override
            public void onUpdateUi() {
                setLayoutValue();
            }
        });
        initMainLayout();
        sendUpdateUiMsg();
    }

    /**
     * The base update runs first, then the header is refreshed through the handler.
     */
    public void updateUserInfoUi() {
        super.updateUserInfoUi();
        sendUpdateUiMsg();
    }

}
