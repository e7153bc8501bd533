/*
 * Builds the user-center screen for many app variants chosen by CurrentApp checks. The screen has
 * a header with avatar, name and an optional points or membership label, a list of function
 * entries, and an exit button. initUserInfo runs setup in a fixed order. initListValue fills the
 * inherited userInfoFuctions list, initMainLayout inflates and styles the views, and initList
 * binds the list to an adapter. An UpdateUiHander message then triggers setLayoutValue, which
 * fills the header from the stored login user info; later refreshes repost that message, and for
 * Zizhuan afterGetUserInfo also fetches the balance to show or hide the membership label.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.apps.duolacaiquan.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.functions.RongCloudChatList;
import com.dalrator.sdk.ui.module.userinfo.functions.UIFuctionFuwu;
import com.dalrator.sdk.ui.module.userinfo.functions.UIFuctionGuifan;
import com.dalrator.sdk.ui.module.userinfo.functions.UIFuctionJiage;
import com.dalrator.sdk.ui.module.userinfo.functions.UIFuctionTuiguang;
import com.dalrator.sdk.ui.module.userinfo.functions.UIFuctionZhinan;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoAboutOfHtml;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoBaodanList;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionAbout;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionAddress;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionContactService;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMyFavorite;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionPersonalData;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionShoppingCart;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionSysMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionWallet;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionXieyi;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoJixieQiuzhi;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoJixieShou;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoJixieZu;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoMyAds;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoMySelfRatings;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoMyShares;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoOrderFuction;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoSetting;
import com.dalrator.sdk.ui.module.userinfo.functions.YueMei_MyClient;
import com.dalrator.sdk.ui.module.userinfo.functions.YueMei_shoppers;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.module.zizhuan.entity.MyPlan;
import com.dalrator.sdk.ui.module.zizhuan.entity.RMB;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on state inherited from UserInfo_Base, including context, transaction, phoneArray,
 * userInfoFuctions, currentLayout, params and allViewsInLayout. The entries in userInfoFuctions
 * decide both what the list shows and, by index, what a tap opens.
 */
public class UserInfo_yuanfang extends UserInfo_Base {

    List<SysMessage> sysMsgs = new ArrayList<>();

    /**
     * Adapter over userInfoFuctions, created in initList; initItems and setLayoutValue call it, so
     * neither may run before initList.
     */
    UserInfoFunctionListViewAdapter weidaoAdapter;
    AyListView functionsList;
    /**
     * Created in initUserInfo. Its message callback runs setLayoutValue, so every refresh path
     * depends on initUserInfo having run first.
     */
    UpdateUiHander updateUiHander;
    SpotliveImageView userImg;
    TextView userName;
    TextView shouru_title;
    TextView shouru_value;
    /**
     * Membership label. It starts visible only for Zizhuan, and getMyBalance results toggle it
     * through updateZizhuanHuiyuan.
     */
    TextView zizhuan_huiyuan;

    RelativeLayout mainLayout;
    /**
     * Square avatar size computed in initMainLayout from the screen width; displaySize records the
     * same width and height.
     */
    LinearLayout.LayoutParams params_img;
    BitmapDisplaySize displaySize;

    LinearLayout exitLayout;
    AyButton exit;

    /**
     * When non-null, setLayoutValue writes the account balance with its currency type into this
     * entry and redraws the list.
     */
    UserInfoFuctionMain topUp;
    /**
     * Recreated by initListValue on every call; it joins the list only when phoneArray holds at
     * least one number.
     */
    UserInfoFuctionMain contactService;

    RelativeLayout iconLayout;
    SpotliveImageView head_bg;
    TextView title_userInfo;

    public UserInfo_yuanfang(Context context) {
        super(context);
    }

    /**
     * Requests the balance endpoint without a progress dialog and maps the response onto the
     * membership label. Only a success body whose data object contains myPlan changes the label.
     * An error body, a missing data or myPlan field, or a JSONException leaves the label as it
     * was, while onFailed hides it.
     */
    private void getMyBalance() {
        Task_Body_JsonEntity task_body_jsonEntity = new Task_Body_JsonEntity(context);
        task_body_jsonEntity.setRequestUrl(com.dalrator.myapp.config.ServerConfig.myBalanceUrl, null);
        task_body_jsonEntity.hideDialog(true);
        task_body_jsonEntity.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String obj) {
                // hasError is checked before any parsing, so an error body skips all JSON work.
                boolean hasError = AyResponseTool.hasError(obj);
                try {
                    if (!hasError) {
                        JSONObject jsonObject = new JSONObject(obj);
                        if (jsonObject.has("data")) {
                            // The data field is read as a string and parsed again into its own
                            // object.
                            JSONObject jo = new JSONObject(jsonObject.getString("data"));

                            if (jo.has("balance")) {
                                String balance = jo.getString("balance");
                                // balance is parsed as an object only when it holds JSON text;
                                // otherwise the RMB block is skipped and myPlan is still read.
                                if (MousekeTools.isJsonString(balance)) {
                                    JSONObject balanceObj = new JSONObject(balance);
                                    if (balanceObj.has("RMB")) {
                                        RMB rmb = JSON.parseObject(balanceObj.getString("RMB"), RMB.class);
                                        // the credit is checked but nothing is done with it
                                        if (rmb.credit >= 1) {
                                        }
                                    }
                                }
                            }

                            if (jo.has("myPlan")) {
                                // myPlan is a JSON array that fastjson turns into a list of MyPlan
                                // objects.
                                List<MyPlan> plans = JSON.parseArray(jo.getString("myPlan"), MyPlan.class);

                                MyPlan 会员 = null;
                                // Takes the first plan whose planType is 100; the break means any
                                // later plan of that type is ignored.
                                Iterator<MyPlan> planIterator = plans.iterator();
                                while (planIterator.hasNext()) {
                                    MyPlan next = planIterator.next();
                                    if (next.planType == 100) {
                                        会员 = next;
                                        break;
                                    }
                                }

                                if (会员 != null) {
                                    // For a usable plan whose expiryDate() returns 30, the label
                                    // reads 会员剩余, a tab-padded colon, 30 and 天. A plan that cannot
                                    // be used shows the expiry text instead.
                                    String show = 会员.canUse() ? "会员剩余\t:\t" + 会员.expiryDate() + "\t天" : "会员服务到期";
                                    updateZizhuanHuiyuan(true, show);

                                } else {
                                    // No plan of type 100 hides the label.
                                    updateZizhuanHuiyuan(false, "");
                                }
                                return;
                            }

                        }
                    }
                } catch (JSONException e) {
                    // A malformed body only logs the stack trace, so the label keeps its previous
                    // state.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String failedObj) {
                // A failed request hides the membership label.
                updateZizhuanHuiyuan(false, "");
            }
        });
        task_body_jsonEntity.execute();
    }

    /**
     * True for six variants that use their own header. For these, hideTitle is called,
     * title_userInfo is shown, the exit button is hidden and the header grows by
     * AppConfig.maxListSize. Their initListValue branches add the contact-service entry
     * themselves, so the shared tail there is skipped for them.
     */
    private boolean hideTitleStyle() {
        return CurrentApp.currentAppIsSanjinxing()
                || CurrentApp.currentAppIsSanjinxing_Driver()
                || CurrentApp.currentAppIsLoveTheCity_Booth() ||
                CurrentApp.currentAppIsLanzhuanggui() ||
                CurrentApp.currentAppIsLanzhuanggui_booth() ||
                CurrentApp.currentAppIsLanzhuanggui_logistics();
    }


    /**
     * Rebuilds the list for Quanminmianfei once user info is known. It adds the same entries, in
     * the same order, as that variant's initListValue branch and inserts YueMei_MyClient after
     * YueMei_shoppers when isChaoshi() is true. The contact entry is added last when phone numbers
     * exist, and clearing first stops repeated refreshes from stacking duplicates.
     */
    private void initItems(UserInfo userInfo) {
        userInfoFuctions.clear();
        UserInfoBaodanList upLoadData = new UserInfoBaodanList(context);
        userInfoFuctions.add(upLoadData);

        UserInfoOrderFuction myOrder = new UserInfoOrderFuction(context);
        UserInfoFuctionMyFavorite myFavorite = new UserInfoFuctionMyFavorite(context);
        UserInfoFuctionXieyi userAgreement = new UserInfoFuctionXieyi(context);
        UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
        UserInfoFuctionWallet wallet = new UserInfoFuctionWallet(context);
        YueMei_MyClient evaluation = new YueMei_MyClient(context);
        YueMei_shoppers changJian = new YueMei_shoppers(context);

        userInfoFuctions.add(myOrder);
        userInfoFuctions.add(changJian);
        // A null userInfo counts as not qualifying, so the entry is left out.
        if (userInfo != null && userInfo.isChaoshi()) {
            userInfoFuctions.add(evaluation);
        }
        userInfoFuctions.add(wallet);
        userInfoFuctions.add(myFavorite);
        userInfoFuctions.add(userAgreement);
        userInfoFuctions.add(about);

        if (phoneArray != null && phoneArray.length > 0) {
            contactService.setPhoneNumbers(phoneArray);
            userInfoFuctions.add(contactService);
        }

        // The list was replaced in place, so the adapter gets it again and is told to redraw.
        weidaoAdapter.setFunctions(userInfoFuctions);
        weidaoAdapter.notifyDataSetChanged();
    }

    /**
     * Must run after initMainLayout, which finds functionsList, and after initListValue, so the
     * adapter starts with the filled list.
     */
    private void initList() {
        weidaoAdapter = new UserInfoFunctionListViewAdapter(context);
        weidaoAdapter.setFunctions(userInfoFuctions);
        functionsList.setAdapter(weidaoAdapter);
        functionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps that AvoidDoubleClick.clickAble() rejects return early without opening
                // anything.
                if (!AvoidDoubleClick.clickAble())
                    return;
                // Row positions include header views, so they are shifted back. With one header,
                // tapping the first function row gives position 1, which becomes index 0.
                i = i - functionsList.getHeaderViewsCount();
                UserInfoFuctionMain userInfoFuctionMain = userInfoFuctions
                        .get(i);
                userInfoFuctionMain.displayNextUi();
            }
        });
    }

    /**
     * Fills userInfoFuctions for the running variant, and the first matching CurrentApp check
     * wins. Each branch fixes both which entries appear and their on-screen order. Afterwards,
     * variants outside hideTitleStyle get the contact-service entry appended, and Lvkuangcz also
     * gets a settings entry.
     */
    private void initListValue() {
        // Reuses the inherited list when one exists and creates it otherwise, so the add calls
        // below never hit null.
        if (userInfoFuctions != null)
            userInfoFuctions.clear();
        else
            userInfoFuctions = new ArrayList<>();

        // Created before the branches because several branches and the shared tail all hand phone
        // numbers to this same instance.
        contactService = new UserInfoFuctionContactService(context);

        if (CurrentApp.currentAppIsYuanfang()
                || CurrentApp.currentAppIsYuemei()
                || CurrentApp.currentAppIsLoveTheCity()
                || CurrentApp.currentAppIsZhongtuan()
                || CurrentApp.currentAppIsShigewanlixing()
                || CurrentApp.currentAppIsChihuo()
                || CurrentApp.cAisLongchengHome()
                || CurrentApp.currentAppIsShangchengshenghuo()) {
            UserInfoOrderFuction userInfoOrderFuction = new UserInfoOrderFuction(
                    context);
            UserInfoFuctionShoppingCart shoppingCart = new UserInfoFuctionShoppingCart(
                    context);
            UserInfoFuctionMyFavorite myFavorite = new UserInfoFuctionMyFavorite(
                    context);
            UserInfoFuctionXieyi userAgreement = new UserInfoFuctionXieyi(
                    context);
            UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
            userInfoFuctions.add(userInfoOrderFuction);
            userInfoFuctions.add(myFavorite);
            // Zhongtuan shares this branch but gets no shopping-cart entry.
            if (!CurrentApp.currentAppIsZhongtuan()) {
                userInfoFuctions.add(shoppingCart);
            }
            userInfoFuctions.add(userAgreement);
            userInfoFuctions.add(about);
        } else if (CurrentApp.currentAppIsQuanminmianfei()) {
            UserInfoBaodanList upLoadData = new UserInfoBaodanList(context);
            userInfoFuctions.add(upLoadData);
            UserInfoOrderFuction myOrder = new UserInfoOrderFuction(context);
            UserInfoFuctionMyFavorite myFavorite = new UserInfoFuctionMyFavorite(context);
            UserInfoFuctionXieyi userAgreement = new UserInfoFuctionXieyi(context);
            UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
            UserInfoFuctionWallet wallet = new UserInfoFuctionWallet(context);
            YueMei_shoppers changJian = new YueMei_shoppers(context);
            userInfoFuctions.add(myOrder);
            userInfoFuctions.add(changJian);
            userInfoFuctions.add(wallet);
            userInfoFuctions.add(myFavorite);
            userInfoFuctions.add(userAgreement);
            userInfoFuctions.add(about);
        } else if (CurrentApp.cAisLvkuangcz()) {
            UserInfoFuctionSysMessage myMessage = new UserInfoFuctionSysMessage(
                    context);
            UserInfoFuctionWallet wallet = new UserInfoFuctionWallet(context);
            UserInfoMySelfRatings evaluation = new UserInfoMySelfRatings(context);
            UserInfoFuctionMain jiage = new UIFuctionJiage(context);
            UserInfoFuctionMain fuwu = new UIFuctionFuwu(context);
            UserInfoFuctionMain zhinan = new UIFuctionZhinan(context);
            UserInfoFuctionMain guifan = new UIFuctionGuifan(context);
            // Link URLs come from ZZT.specialDataDict only when it is non-null; otherwise the four
            // guide entries are listed without a link being set here.
            if (ZZT.specialDataDict != null) {
                jiage.setLinkUrl(ZZT.specialDataDict.jiagebiao);
                fuwu.setLinkUrl(ZZT.specialDataDict.fuwubiaozhun);
                zhinan.setLinkUrl(ZZT.specialDataDict.caozuozhinan);
                guifan.setLinkUrl(ZZT.specialDataDict.sijifuwuguifan);
            }
            userInfoFuctions.add(myMessage);
            userInfoFuctions.add(wallet);
            userInfoFuctions.add(evaluation);
            userInfoFuctions.add(jiage);
            userInfoFuctions.add(fuwu);
            userInfoFuctions.add(zhinan);
            userInfoFuctions.add(guifan);

        } else if (CurrentApp.currentAppIsMingde()) {
            UserInfoFuctionMessage myMessage = new UserInfoFuctionMessage(context);
            UserInfoFuctionMyFavorite myFavorite = new UserInfoFuctionMyFavorite(context);
            UserInfoFuctionXieyi userAgreement = new UserInfoFuctionXieyi(context);
            UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
            userInfoFuctions.add(myFavorite);
            userInfoFuctions.add(userAgreement);
            userInfoFuctions.add(about);
            userInfoFuctions.add(myMessage);
        } else if (CurrentApp.cAisMufan()) {
            UserInfoOrderFuction userInfoOrderFuction = new UserInfoOrderFuction(context);
            UserInfoFuctionMyFavorite userInfoFuctionMyFavorite = new UserInfoFuctionMyFavorite(context);
            UserInfoFuctionXieyi userInfoFuctionXieyi = new UserInfoFuctionXieyi(context);
            UserInfoFuctionAbout userInfoFuctionAbout = new UserInfoFuctionAbout(context);
            UserInfoFuctionMain biaozhi = new UserInfoAboutOfHtml(context);
            // This HTML-backed entry receives the current transaction before it is listed.
            biaozhi.setAyTransaction(transaction);
            UserInfoFuctionMessage myMessage = new UserInfoFuctionMessage(context);
            userInfoFuctions.add(userInfoOrderFuction);
            userInfoFuctions.add(userInfoFuctionMyFavorite);
            userInfoFuctions.add(userInfoFuctionXieyi);
            userInfoFuctions.add(userInfoFuctionAbout);
            userInfoFuctions.add(biaozhi);
            userInfoFuctions.add(myMessage);
        } else if (CurrentApp.cAisZizhuan()) {
            UserInfoMyShares myApplys = new UserInfoMyShares(context);
            UserInfoMyAds myAds = new UserInfoMyAds(context);
            UserInfoFuctionXieyi userAgreement = new UserInfoFuctionXieyi(context);
            UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
            UserInfoFuctionMessage myMessage = new UserInfoFuctionMessage(context);
            UserInfoFuctionWallet wallet = new UserInfoFuctionWallet(context);
            YueMei_MyClient evaluation = new YueMei_MyClient(context);
            YueMei_shoppers changJian = new YueMei_shoppers(context);
            userInfoFuctions.add(myApplys);
            userInfoFuctions.add(myAds);
            UIFuctionTuiguang tuiguang = new UIFuctionTuiguang(context);
            userInfoFuctions.add(tuiguang);
            userInfoFuctions.add(wallet);
            userInfoFuctions.add(evaluation);
            userInfoFuctions.add(changJian);
            userInfoFuctions.add(about);
            userInfoFuctions.add(userAgreement);
            userInfoFuctions.add(myMessage);

        } else if (CurrentApp.currentAppIsSanjinxing()
                || CurrentApp.currentAppIsSanjinxing_Driver()) {
            UserInfoFuctionPersonalData personalData = new UserInfoFuctionPersonalData(context);
            UserInfoFuctionWallet wallet = new UserInfoFuctionWallet(context);
            UserInfoMySelfRatings evaluation = new UserInfoMySelfRatings(context);
            UserInfoSetting setting = new UserInfoSetting(context);
            userInfoFuctions.add(personalData);
            // Only the driver variant lists the wallet; both variants share the other entries.
            if (CurrentApp.currentAppIsSanjinxing_Driver())
                userInfoFuctions.add(wallet);
            userInfoFuctions.add(evaluation);
            // These variants are in hideTitleStyle, so the contact entry goes here, before
            // settings, instead of in the shared tail.
            if (phoneArray != null && phoneArray.length > 0) {
                contactService.setPhoneNumbers(phoneArray);
                userInfoFuctions.add(contactService);
            }
            userInfoFuctions.add(setting);
        } else if (CurrentApp.currentAppIsLanzhuanggui() ||
                CurrentApp.currentAppIsLanzhuanggui_booth() ||
                CurrentApp.currentAppIsLanzhuanggui_logistics()) {
            UserInfoFuctionPersonalData personalData = new UserInfoFuctionPersonalData(context);
            UserInfoFuctionWallet wallet = new UserInfoFuctionWallet(context);
            UserInfoSetting setting = new UserInfoSetting(context);
            // Of the settings entries, only this branch's is given the transaction.
            setting.setAyTransaction(transaction);
            userInfoFuctions.add(personalData);
            userInfoFuctions.add(wallet);
            RongCloudChatList rongCloudChatList = new RongCloudChatList(context);
            userInfoFuctions.add(rongCloudChatList);
            if (phoneArray != null && phoneArray.length > 0) {
                contactService.setPhoneNumbers(phoneArray);
                userInfoFuctions.add(contactService);
            }
            userInfoFuctions.add(setting);
        } else if (CurrentApp.currentAppIsLoveTheCity_Booth()) {
            UserInfoFuctionPersonalData personalData = new UserInfoFuctionPersonalData(context);
            UserInfoFuctionWallet wallet = new UserInfoFuctionWallet(context);
            UserInfoSetting setting = new UserInfoSetting(context);
            userInfoFuctions.add(personalData);
            userInfoFuctions.add(wallet);
            if (phoneArray != null && phoneArray.length > 0) {
                contactService.setPhoneNumbers(phoneArray);
                userInfoFuctions.add(contactService);
            }
            userInfoFuctions.add(setting);
        } else if (CurrentApp.currentAppIsHigpa()) {
            UserInfoFuctionSysMessage myMessage = new UserInfoFuctionSysMessage(context);
            UserInfoFuctionXieyi userAgreement = new UserInfoFuctionXieyi(context);
            UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
            userInfoFuctions.add(myMessage);
            userInfoFuctions.add(userAgreement);
            userInfoFuctions.add(about);
        } else if (CurrentApp.cAisEJina()) {
            UserInfoOrderFuction userInfoOrderFuction = new UserInfoOrderFuction(context);
            UserInfoFuctionMessage userInfoFuctionSysMessage = new UserInfoFuctionMessage(context);
            UserInfoFuctionMyFavorite userInfoFuctionMyFavorite = new UserInfoFuctionMyFavorite(context);
            UserInfoFuctionXieyi userInfoFuctionXieyi = new UserInfoFuctionXieyi(context);
            UserInfoFuctionAbout userInfoFuctionAbout = new UserInfoFuctionAbout(context);
            userInfoFuctions.add(userInfoOrderFuction);
            userInfoFuctions.add(userInfoFuctionMyFavorite);
            userInfoFuctions.add(userInfoFuctionXieyi);
            userInfoFuctions.add(userInfoFuctionAbout);
            userInfoFuctions.add(userInfoFuctionSysMessage);
        } else if (CurrentApp.cAisZhaohuoer() ||
                CurrentApp.cAisZhaohuoer_booth()) {
            UserInfoFuctionXieyi userInfoFuctionXieyi = new UserInfoFuctionXieyi(context);
            UserInfoFuctionAbout userInfoFuctionAbout = new UserInfoFuctionAbout(context);
            UserInfoFuctionMessage myMessage = new UserInfoFuctionMessage(context);
            // The booth variant adds an extra UserInfoFuctionSysMessage entry at the top.
            if (CurrentApp.cAisZhaohuoer_booth()) {
                UserInfoFuctionSysMessage myOrderMessage = new UserInfoFuctionSysMessage(context);
                userInfoFuctions.add(myOrderMessage);
            }
            userInfoFuctions.add(userInfoFuctionXieyi);
            userInfoFuctions.add(userInfoFuctionAbout);
            userInfoFuctions.add(myMessage);
        } else if (CurrentApp.cAisJixie()) {
            UserInfoFuctionXieyi userAgreement = new UserInfoFuctionXieyi(context);
            UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
            UserInfoOrderFuction userInfoOrderFuction = new UserInfoOrderFuction(context);
            UserInfoFuctionShoppingCart shoppingCart = new UserInfoFuctionShoppingCart(context);
            UserInfoFuctionMyFavorite myFavorite = new UserInfoFuctionMyFavorite(context);
            UserInfoJixieZu jixieZu = new UserInfoJixieZu(context);
            UserInfoJixieShou jixieShou = new UserInfoJixieShou(context);
            UserInfoJixieQiuzhi jixieQiuzhi = new UserInfoJixieQiuzhi(context);
            userInfoFuctions.add(userInfoOrderFuction);
            userInfoFuctions.add(jixieZu);
            userInfoFuctions.add(jixieShou);
            userInfoFuctions.add(jixieQiuzhi);
            userInfoFuctions.add(shoppingCart);
            userInfoFuctions.add(myFavorite);
            userInfoFuctions.add(userAgreement);
            userInfoFuctions.add(about);
        } else if (CurrentApp.cAisWELLFAR()) {
            UserInfoFuctionXieyi userInfoFuctionXieyi = new UserInfoFuctionXieyi(context);
            UserInfoFuctionAbout userInfoFuctionAbout = new UserInfoFuctionAbout(context);
            UserInfoFuctionMessage myMessage = new UserInfoFuctionMessage(context);
            UserInfoOrderFuction userInfoOrderFuction = new UserInfoOrderFuction(context);
            UserInfoFuctionMain shezhi = new UserInfoAboutOfHtml(context);
            shezhi.setAyTransaction(transaction);
            userInfoFuctions.add(userInfoOrderFuction);
            userInfoFuctions.add(userInfoFuctionAbout);
            userInfoFuctions.add(userInfoFuctionXieyi);
            userInfoFuctions.add(myMessage);
            userInfoFuctions.add(shezhi);
        } else if (CurrentApp.cAisTongshengmuying()) {
            UserInfoFuctionXieyi userInfoFuctionXieyi = new UserInfoFuctionXieyi(context);
            UserInfoFuctionAbout userInfoFuctionAbout = new UserInfoFuctionAbout(context);
            UserInfoFuctionMessage myMessage = new UserInfoFuctionMessage(context);
            UserInfoOrderFuction userInfoOrderFuction = new UserInfoOrderFuction(context);
            UserInfoFuctionMyFavorite myFavorite = new UserInfoFuctionMyFavorite(context);
            userInfoFuctions.add(userInfoOrderFuction);
            userInfoFuctions.add(myFavorite);
            userInfoFuctions.add(userInfoFuctionAbout);
            userInfoFuctions.add(userInfoFuctionXieyi);
            userInfoFuctions.add(myMessage);
        } else {
            // Fallback for every other variant. Four optional entries start on and are switched
            // off per variant or per SpotLiveEngine.SecretKey match; agreement, about and messages
            // always follow. For example, Pizzas with no matching key yields shopping cart,
            // address, agreement, about and messages.
            boolean MY_ORDER = true;
            boolean COLLECTION = true;
            if (CurrentApp.currentAppIsPizzas()) {
                MY_ORDER = false;
                COLLECTION = false;
            }
            if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY_1")) {
            } else if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY_2")) {
            }
            boolean SHOPPINGCART = true;
            // Either of these two keys removes the shopping cart.
            if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY_3")
                    || SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY_4")) {
                SHOPPINGCART = false;
            }
            boolean ADDRESS = true;
            // The later of the two shopping-cart keys also removes address management and orders.
            if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY_4")) {
                ADDRESS = false;
                MY_ORDER = false;
            }

            UserInfoFuctionXieyi userInfoFuctionXieyi = new UserInfoFuctionXieyi(context);
            UserInfoFuctionAbout userInfoFuctionAbout = new UserInfoFuctionAbout(context);
            UserInfoFuctionMessage myMessage = new UserInfoFuctionMessage(context);

            if (MY_ORDER) {// 我的订单
                UserInfoOrderFuction userInfoOrderFuction = new UserInfoOrderFuction(context);
                userInfoFuctions.add(userInfoOrderFuction);
            }
            if (SHOPPINGCART) {// 购物车
                UserInfoFuctionShoppingCart userInfoFuctionShoppingCart = new UserInfoFuctionShoppingCart(context);
                userInfoFuctions.add(userInfoFuctionShoppingCart);
            }
            if (COLLECTION) {// 我的收藏
                UserInfoFuctionMyFavorite userInfoFuctionMyFavorite = new UserInfoFuctionMyFavorite(context);
                userInfoFuctions.add(userInfoFuctionMyFavorite);
            }
            if (ADDRESS) {// 地址管理
                UserInfoFuctionAddress myAddress = new UserInfoFuctionAddress(context);
                userInfoFuctions.add(myAddress);
            }

            userInfoFuctions.add(userInfoFuctionXieyi);
            userInfoFuctions.add(userInfoFuctionAbout);
            userInfoFuctions.add(myMessage);
        }

        // Skipped for hideTitleStyle variants because their branches already added the contact
        // entry; adding it here as well would list it twice.
        if (!hideTitleStyle()) {
            if (phoneArray != null
                    && phoneArray.length > 0) {
                contactService.setPhoneNumbers(phoneArray);
                userInfoFuctions.add(contactService);
            }
            // Lvkuangcz gets its settings entry last, after the contact entry.
            if (CurrentApp.cAisLvkuangcz()) {//单独添加 设置
                UserInfoSetting setting = new UserInfoSetting(context);
                userInfoFuctions.add(setting);
            }
        }
    }


    /**
     * Inflates the shared user-info layout into the inherited currentLayout, looks up its views
     * and styles them per variant. It must run before initList and before any setLayoutValue
     * refresh, since both use views found here.
     */
    private void initMainLayout() {
        mainLayout = (RelativeLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.userinfo_shunfengche_siji"), null);
        currentLayout.addView(mainLayout, params);
        exitLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.userinfo_siji_exit_layout"));
        zizhuan_huiyuan = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.userinfo_siji_zizhuan_huiyuan"));
        // Only Zizhuan shows the membership label at first; getMyBalance may hide it later.
        if (CurrentApp.cAisZizhuan()) {
            zizhuan_huiyuan.setVisibility(View.VISIBLE);
            zizhuan_huiyuan.setTextColor(ThemeColors.white);
        } else {
            zizhuan_huiyuan.setVisibility(View.GONE);
        }
        iconLayout = (RelativeLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.userinfo_siji_layout"));
        head_bg = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.userinfo_head_bg"));
        functionsList = (AyListView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_siji_list"));
        functionsList.setDividerHeight(0);
        functionsList.setFocusable(false);
        exit = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.userinfo_siji_exit_txt"));
        exit.setText(MousekeTools.getTextFromResId(context, "_log_out_"));
        exit.setTextSize(14);

        // Jixie uses dim gray as the exit button's title color; other variants use the resolved
        // theme color.
        int titleTextColor = CurrentApp.cAisJixie() ? ThemeColors.dimGray : ThemeColors.resolveThemeColor();

        // Lvkuang and Lvkuangcz get a flat exit button with the surrounding padding removed; other
        // variants get a button styled from the title color.
        if (!CurrentApp.cAisLvkuang() && !CurrentApp.cAisLvkuangcz())
            exit.setSpecialBtnByTitleLayoutColor(context, titleTextColor, ThemeColors.lightGray, ThemeColors.white);
        else {
            exitLayout.setPadding(0, 0, 0, 0);
            exit.setSpecialBtn(context, ThemeColors.white, ThemeColors.lightGray, ThemeColors.resolveThemeColor(), 0);
        }

        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                // Logout goes through the inherited logoutQuren once the double-click guard
                // passes.
                logoutQuren();
            }
        });
        // The avatar is a square one fifth of the screen width, so a 1080-pixel-wide screen gives
        // 216 by 216.
        int width = SpotliveTabBarRootActivity.getScreenWidth() / 5;
        params_img = new LinearLayout.LayoutParams(width, width);
        params_img.gravity = Gravity.CENTER_HORIZONTAL;
        displaySize = new BitmapDisplaySize();
        displaySize.setWidth(width);
        displaySize.setHeight(width);
        userImg = (SpotliveImageView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_siji_img"));
        userImg.setLayoutParams(params_img);
        userImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Header height defaults to a third of the screen height, for example 640 on a
        // 1920-pixel-tall screen.
        int iconLayoutHeight = SpotliveTabBarRootActivity.getScreenHeight() / 3;

        if (CurrentApp.cAisJixie() || CurrentApp.cAisLvkuangcz() || CurrentApp.cAisWELLFAR()) {
            // These variants use a quarter instead, which is 480 on the same screen.
            iconLayoutHeight = SpotliveTabBarRootActivity.getScreenHeight() / 4;
        } else if (CurrentApp.cAisTongshengmuying()) {
            // Multiplying before dividing keeps the 507/1242 ratio in integer math, where 507/1242
            // alone would be 0. A 1080-wide screen gives 547560 / 1242 = 440.
            iconLayoutHeight = (SpotliveTabBarRootActivity.getScreenWidth() * 507) / 1242;
        }

        // Adds the height of the title bar created below, which is also AppConfig.maxListSize, so
        // the header leaves room for it.
        if (hideTitleStyle())
            iconLayoutHeight += AppConfig.maxListSize;

        // The cast assumes the header's parent in the layout resource is a LinearLayout; any other
        // parent type would throw ClassCastException here.
        LinearLayout.LayoutParams iconLayoutLayoutParams = (LinearLayout.LayoutParams) iconLayout.getLayoutParams();
        iconLayoutLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        iconLayoutLayoutParams.height = iconLayoutHeight;
        iconLayoutLayoutParams.gravity = Gravity.CENTER;
        iconLayout.setLayoutParams(iconLayoutLayoutParams);
        // Both the header and the avatar open the edit screen, each behind the double-click guard.
        iconLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                showEditUserInfo();
            }
        });
        userImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                showEditUserInfo();
            }
        });


        userName = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_siji_username"));
        shouru_title = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_siji_shouru_title"));
        shouru_value = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_siji_shouru_value"));


        // Only Quanminmianfei shows the points row, and setLayoutValue makes its title visible
        // once user info is read. Every other variant hides the whole row, along with the income
        // text set on it.
        if (CurrentApp.currentAppIsQuanminmianfei()) {
            shouru_title.setText("积分\t:\t");
            shouru_value.setVisibility(View.VISIBLE);
            mainLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_siji_shourulayout")).setVisibility(View
                    .VISIBLE);
        } else {
            shouru_title.setText("总收入:");
            shouru_title.setVisibility(View.GONE);
            shouru_value.setVisibility(View.GONE);
            mainLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_siji_shourulayout")).setVisibility(View
                    .GONE);
        }


        // These defaults may be overridden by the variant branches below, which change the name
        // color and header background.
        userName.setTextSize(currentUiTxtSize);
        shouru_title.setTextSize(currentUiTxtSize);
        shouru_value.setTextSize(currentUiTxtSize);
        shouru_title.setTextColor(ThemeColors.scarletRed);
        shouru_value.setTextColor(ThemeColors.scarletRed);
        userName.setTextColor(AppConfig.textColor);
        // The first matching variant wins, and hideTitleStyle variants are reached only after all
        // the named variants above.
        if (CurrentApp.currentAppIsYuanfang()
                || CurrentApp.currentAppIsShigewanlixing()
                || CurrentApp.currentAppIsQuanminmianfei()
                || CurrentApp.currentAppIsLoveTheCity()
                || CurrentApp.cAisLongchengHome()) {
            head_bg.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.guojiaxincaliao_userinfo_bg"));
        } else if (CurrentApp.cAisJixie()) {
            userName.setTextColor(ThemeColors.white);
            head_bg.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.jixie_userinfo_bg"));
        } else if (CurrentApp.cAisEJina()) {
            userName.setTextColor(ThemeColors.mediumGray);
            head_bg.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.ejina_userinfo_bg"));
        } else if (CurrentApp.cAisZizhuan()) {
            exit.setVisibility(View.VISIBLE);
            head_bg.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.zizhuan_userinfo_bg"));
            userName.setTextColor(ThemeColors.white);
        } else if (CurrentApp.cAisLvkuang() || CurrentApp.cAisLvkuangcz()) {
            exit.setVisibility(View.VISIBLE);
            head_bg.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.lvkuang_userinfo_bg"));
            userName.setTextColor(ThemeColors.mediumGray);
        } else if (CurrentApp.cAisWELLFAR()) {
            head_bg.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.wellfar_userinfo_bg"));
        } else if (CurrentApp.cAisTongshengmuying()) {
            userName.setTextColor(ThemeColors.white);
            head_bg.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.tongsheng_userinfo_bg"));
        } else if (hideTitleStyle()) {
            hideTitle();
            exit.setVisibility(View.GONE);
            exitLayout.setVisibility(View.GONE);
            if (CurrentApp.currentAppIsLanzhuanggui_booth() ||
                    CurrentApp.currentAppIsLanzhuanggui() ||
                    CurrentApp.currentAppIsLanzhuanggui_logistics()) {
                head_bg.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.lazyboss_userinfo_bg"));
                userName.setTextColor(Color.BLACK);
            } else {
                head_bg.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.sanjinxing_userinfo_bg"));
                userName.setTextColor(ThemeColors.white);
            }

            // The title bar spans the full width, and its height matches the amount added to the
            // header height above.
            RelativeLayout.LayoutParams layoutParams_title_userInfo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppConfig
                    .maxListSize);
            title_userInfo = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.title_userinfo"));
            title_userInfo.setVisibility(View.VISIBLE);
            title_userInfo.setLayoutParams(layoutParams_title_userInfo);
            title_userInfo.setTextSize(AppConfig.defaultSpacing);
            title_userInfo.setTextColor(ThemeColors.white);
            // The title comes from the menu item matching the transaction's id and parent id; when
            // none is found, the localized personal-center string is used.
            Item itemFromItemId = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
            if (itemFromItemId == null) {
                title_userInfo.setText(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._personal_center_")));
            } else {
                title_userInfo.setText(itemFromItemId.getTitle());
            }
        } else {
            // Fallback: the header is filled with the theme color and the name turns white, unless
            // the theme color is itself white. In that case AppConfig.textColor, set above, stays
            // so the name remains visible.
            int colorId = ThemeColors.resolveThemeColor();
            if (colorId != ThemeColors.white)
                userName.setTextColor(ThemeColors.white);
            head_bg.setBackgroundColor(colorId);
        }
    }

    /**
     * Posts to updateUiHander, whose callback runs setLayoutValue; the handler is null until
     * initUserInfo creates it.
     */
    private void sendUpdateUiMsg() {
        updateUiHander.sendUpdateUiMsg();
    }

    /**
     * Reads the stored login user info and fills the header. If the stored string or its parse
     * result is null, nothing changes.
     */
    private void setLayoutValue() {
        String userInfoStr = DalratorLoginAdapter.getUserInfoStr();
        if (userInfoStr != null) {
            UserInfo userInfo = UserInfo.getUserInfo(userInfoStr);
            if (userInfo != null) {
                userName.setText(userInfo.getShowName(true));
                // Loads the icon URL as a circular image into userImg, passing the profile
                // drawable id as the third argument.
                LoadImage.displayCircleImage(userInfo
                        .getOttUserIconImageUrl(), userImg, ResourceIndex.getResourceId("R.drawable.profile"));
                if (topUp != null) {
                    topUp.setValue(userInfo.getAccountBalance()
                            + userInfo.getCurrencyType());
                    // Re-sets the list and notifies the adapter so the updated top-up value is
                    // redrawn.
                    weidaoAdapter.setFunctions(userInfoFuctions);
                    weidaoAdapter.notifyDataSetChanged();
                }

                // Quanminmianfei shows its bonus points and rebuilds the list through initItems,
                // since its entries depend on the user info.
                if (CurrentApp.currentAppIsQuanminmianfei()) {
                    shouru_title.setVisibility(View.VISIBLE);
                    shouru_value.setText(String.valueOf(userInfo.getMainBonusPoint()));
                    initItems(userInfo);
                }
            }
        }

    }

    /**
     * Static, so every instance shares it; ayRecycle resets it to false.
     */
    public static boolean favoriteFromWeidao = false;

    /**
     * Lvkuangcz opens the driver-info editor; every other variant opens the general user-info
     * editor.
     */
    private void showEditUserInfo() {
        if (CurrentApp.cAisLvkuangcz())
            MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_EDIT_DriverInfo, context);
        else
            MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_EDIT_USERINFO, context);
    }

    /**
     * Shows msg in the membership label when isHuiyuan is true; otherwise hides the label and
     * ignores msg.
     */
    private void updateZizhuanHuiyuan(boolean isHuiyuan, String msg) {
        if (isHuiyuan) {
            zizhuan_huiyuan.setVisibility(View.VISIBLE);
            zizhuan_huiyuan.setText(msg);
        } else {
            zizhuan_huiyuan.setVisibility(View.GONE);
        }
    }

    /**
     * The userinfo argument is not read; setLayoutValue reads the stored copy instead. Only
     * Zizhuan also fetches the balance to refresh the membership label.
     */
    @Override
    public void afterGetUserInfo(String userinfo) {
        sendUpdateUiMsg();
        if (CurrentApp.cAisZizhuan())//获取余额
            getMyBalance();
    }

    /**
     * Resets the static flag along with the base recycling, so a later instance starts with false.
     */
    @Override
    public void ayRecycle() {
        super.ayRecycle();
        favoriteFromWeidao = false;
    }

    /**
     * After the base cleanup, drops the list reference and adds the main layout and header views
     * to the inherited allViewsInLayout list.
     */
    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        if (functionsList != null)
            functionsList = null;

        allViewsInLayout.add(mainLayout);
        allViewsInLayout.add(userImg);

        allViewsInLayout.add(userName);
        allViewsInLayout.add(shouru_title);
        allViewsInLayout.add(shouru_value);
    }

    /**
     * Order matters here. The list is filled first and the handler must exist before any refresh.
     * The views must be inflated before initList binds the adapter to functionsList, and the final
     * message triggers the first header fill.
     */
    @Override
    public void initUserInfo(AyTransaction mykeTransaction) {
        super.initUserInfo(mykeTransaction);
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

    /**
     * Re-runs setLayoutValue through the handler after the base update.
     */
    @Override
    public void updateUserInfoUi() {
        super.updateUserInfoUi();
        sendUpdateUiMsg();
    }
}
