/*
 * Builds a settings screen whose list of function entries and exit-login button depend on which
 * app is current. setAndStart fixes the order: it keeps the transaction, reads contact phone
 * numbers from the transaction's Item, inflates the layout, builds the entries, then binds them to
 * the list. The phone numbers must be read before the entries are built, because the contact entry
 * is added only when numbers exist. The layout must exist before setListView, since that is where
 * listView is found. Tapping an entry calls its displayNextUi, and the exit button logs out.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoAboutOfHtml;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionAbout;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionContactService;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionXieyi;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingModule extends SpotliveModule {
    public SettingModule(Context context) {
        super(context);
    }

    int txtSize = AppHelper.defaultSpacing - 2;
    BaseListView listView;
    LinearLayout mainLayout;
    TextView exitLogin;
    LinearLayout exitLoginLayout;
    UserInfoFunctionListViewAdapter functionListViewAdapter;
    List<UserInfoFuctionMain> userInfoFuctions;
    boolean loginOut = false;
    private String[] phoneArray;

    /**
     * Entries are added in a fixed order, Xieyi, then about, then the optional message and contact
     * entries, and that order is the list order the item click handler indexes into.
     */
    private void initFuctions() {
        userInfoFuctions = new ArrayList<UserInfoFuctionMain>();

        UserInfoFuctionXieyi userInfoXieyi = new UserInfoFuctionXieyi(context);
        UserInfoFuctionMain userInfoAbout;
        if (CurrentApp.currentAppIsLanzhuanggui()
                || CurrentApp.currentAppIsLanzhuanggui_booth()
                || CurrentApp.currentAppIsLanzhuanggui_logistics()) {
            // UserInfoAboutOfHtml receives the transaction here, so transaction must be set before
            // initFuctions runs, as setAndStart does.
            userInfoAbout = new UserInfoAboutOfHtml(context);
            userInfoAbout.setAyTransaction(transaction);
        } else {
            userInfoAbout = new UserInfoFuctionAbout(context);
        }
        userInfoFuctions.add(userInfoXieyi);
        userInfoFuctions.add(userInfoAbout);
        // A message entry is added when the engine's secret key equals this constant or the
        // current app is one of the listed ones.
        if (SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER")
                || CurrentApp.currentAppIsYuemei()
                || CurrentApp.currentAppIsLoveTheCity_Booth()
                || CurrentApp.currentAppIsSanjinxing_Driver()
                || CurrentApp.currentAppIsChuchengzhuangyuan()
                || CurrentApp.currentAppIsChuchengzhuangyuan_booth()
                || CurrentApp.currentAppIsLanzhuanggui()
                || CurrentApp.cAisLvkuangcz() || CurrentApp.cAisKayidai()
                || CurrentApp.cAisZizhuan()
                || CurrentApp.currentAppIsLanzhuanggui_booth()
                || CurrentApp.currentAppIsLanzhuanggui_logistics()
                || CurrentApp.currentAppIsSanjinxing()) {
            UserInfoFuctionMessage userInfoFuctionMessage = new UserInfoFuctionMessage(
                    context);
            userInfoFuctions.add(userInfoFuctionMessage);
        }

        if (CurrentApp.cAisKayidai()) {
            UserInfoFuctionMain userInfoFuctionContactService = new UserInfoFuctionContactService(
                    context);
            // The contact entry is added only when at least one phone number was read; otherwise
            // it is left out even for this app.
            if (phoneArray != null && phoneArray.length > 0) {
                userInfoFuctionContactService.setPhoneNumbers(phoneArray);
                userInfoFuctions.add(userInfoFuctionContactService);
            }
        }
    }

    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.setting"), null);
        currentLayout.addView(mainLayout, params);

        listView = (BaseListView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.setting_functions"));

        exitLoginLayout = (LinearLayout) findViewById(mainLayout,
                ResourceIndex
                        .getResourceId("R.id.setting_about_us_exit_layout"));

        // These two apps hide the whole exit-login row.
        if (CurrentApp.cAisLvkuangcz() || CurrentApp.cAisZizhuan()) {
            exitLoginLayout.setVisibility(View.GONE);
        }

        exitLogin = (TextView) findViewById(mainLayout, ResourceIndex
                .getResourceId("R.id.setting_about_us_exit_txt"));
        exitLogin.setTextSize(txtSize);
        exitLogin.setTextColor(ThemeColors.resolveThemeColor());
        // Taps go through AvoidDoubleClick.clickAble(), so only the taps it allows start a logout.
        exitLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble())
                    logout();
            }
        });
    }

    /**
     * Reads the array at contactModule.phoneNumber in the Item's option7 JSON; for
     * {"contactModule":{"phoneNumber":["111","222"]}}, phoneArray becomes ["111","222"]. A null or
     * malformed option7, or any other parse failure, is swallowed. A missing or empty array falls
     * back to AppHelper.emptyStrings.
     */
    private void initPhoneArray(Item item) {
        try {
            String imageJson = item.getOption7();
            JSONObject jsonObject = new JSONObject(imageJson);
            if (jsonObject.has("contactModule")) {
                jsonObject = jsonObject.getJSONObject("contactModule");
                if (jsonObject.has("phoneNumber")) {
                    JSONArray jsonArray = jsonObject
                            .getJSONArray("phoneNumber");
                    int length = jsonArray.length();
                    phoneArray = new String[length];
                    for (int i = 0; i < length; i++) {
                        phoneArray[i] = jsonArray.getString(i);
                    }
                }
            }
        } catch (Exception e) {

        }
        if (phoneArray == null || phoneArray.length == 0)
            phoneArray = AppHelper.emptyStrings;
    }

    private void logout() {

        // loginOut blocks a second logout for 100 ms after the first. The Handler posts to the
        // current thread's looper, so this must run on a thread that has one, such as the UI
        // thread that runs the click listener.
        if (!loginOut) {
            // Unless AppHelper.specialModeFlag is set, the hosting Activity is finished, so
            // context must be an Activity here or the cast fails.
            if (!AppHelper.specialModeFlag) {
                ((Activity)context).finish();
            }
            DalratorLoginAdapter.loginOut(context);
            loginOut = true;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loginOut = false;
                }
            }, 100);
        }
    }

    private void setListView() {
        functionListViewAdapter = new UserInfoFunctionListViewAdapter(context);
        functionListViewAdapter.setFunctions(userInfoFuctions);
        functionListViewAdapter.showDrawable(CurrentApp.cAisLvkuangcz());
        functionListViewAdapter.setSetting(true);
        listView.setAdapter(functionListViewAdapter);
        listView.setFocusable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (AvoidDoubleClick.clickAble()) {
                    // List positions include header views, so subtracting them gives the index
                    // into userInfoFuctions; with one header, position 1 maps to entry 0.
                    position = position - listView.getHeaderViewsCount();
                    UserInfoFuctionMain userInfoFuctionMain = userInfoFuctions
                            .get(position);
                    userInfoFuctionMain.displayNextUi();
                }
            }
        });

    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        this.transaction = transaction;
        DalratorLoginAdapter.tagEditUserInfo();

        Item item = MousekeTools.getItemWithTransaction(this.transaction);
        initPhoneArray(item);
        setTitle("设置");
        initMainLayout();
        initFuctions();
        setListView();
    }
}
