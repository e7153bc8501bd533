/*
 * Builds a wallet screen with a themed header showing amounts taken from the current user's credit
 * and profit, a withdraw button, and a list of two wallet functions that open their own screens
 * when tapped. The constructor sizes the header from the screen height. setAndStart must then run
 * initFuctions, initMainLayout and setViewValue in that order, because the list's adapter and
 * click handler read the function list, and setViewValue fills views that initMainLayout looks up.
 * setViewValue writes placeholder zeros, which updateView overwrites once a user has been parsed.
 * afterGetUserInfo swaps in a fresh user and refreshes the same views.
 */
package com.dalrator.sdk.ui.module.wallet;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.wallet.functions.WalletFunctionPaymentDetails;
import com.dalrator.sdk.ui.module.wallet.functions.WalletFunctionRecord;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.BaseListView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.List;

public class WuliushijieWalletModule extends SpotliveModule implements GetUserInfoInterface {
    /**
     * Static, so it holds whatever the last updateView of any instance wrote. It is set to the
     * user's credit, the same figure shown as withdrawable, and stays 0 until a user is parsed.
     */
    public static double canTixinMoney = 0;
    TextView_Login total_tag;
    TextView_Login total_value;
    TextView_Login can_use_title;
    TextView_Login can_use_value;
    TextView_Login balance;
    TextView_Login has_cost;
    TextView_Login balance_title;
    TextView_Login has_cost_title;

    TextView_Login wallet_total_title;

    AyButton getMoney;
    LinearLayout mainLayout;
    LinearLayout walletHeadLayout;
    UserInfo currentUser;
    List<UserInfoFuctionMain> userInfoFuctions;
    WalletAdapter walletAdapter;
    BaseListView walletListView;

    /**
     * Header size is computed once in the constructor and applied to the header layout in
     * initMainLayout.
     */
    LinearLayout.LayoutParams headP;

    /**
     * The order of the adds fixes the list order: payment details at index 0 and the record at
     * index 1. The adapter and the click handler index straight into this list, so it must exist
     * before the list view gets its adapter.
     */
    private void initFuctions() {
        userInfoFuctions = new ArrayList<UserInfoFuctionMain>();
        WalletFunctionPaymentDetails p = new WalletFunctionPaymentDetails(context);
        WalletFunctionRecord walletFunctionRecord = new WalletFunctionRecord(context);
        userInfoFuctions.add(p);
        userInfoFuctions.add(walletFunctionRecord);
    }

    private void initMainLayout() {
        // Inflated without a parent and then attached to currentLayout with the module's params,
        // so those params decide how it is laid out in currentLayout.
        mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.wuliushijie_wallet"), null);
        currentLayout.addView(mainLayout, params);
        walletHeadLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wallet_head"));
        walletHeadLayout.setLayoutParams(headP);
        wallet_total_title = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wallet_total_title"));
        total_tag = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wallet_total_tag"));
        total_value = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wallet_total_value"));
        can_use_title = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wallet_can_use_title"));
        can_use_value = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wallet_can_use_value"));
        balance = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wallet_balance"));
        balance_title = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wallet_balance_title"));
        has_cost = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wallet_has_cost"));
        has_cost_title = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wallet_has_cost_title"));
        walletListView = (BaseListView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wallet_functions"));
        walletListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AvoidDoubleClick.clickAble()) {
                    // The click position counts any header rows, so they are subtracted to get an
                    // index into userInfoFuctions. With no headers, position 1 maps to index 1,
                    // the record function.
                    int fuctionPosition = position - walletListView.getHeaderViewsCount();
                    userInfoFuctions.get(fuctionPosition).displayNextUi();
                }
            }
        });
        getMoney = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wallet_getmoney"));

        // The header background follows the theme color. setViewValue later makes the header texts
        // white so they stay readable on it.
        int cTcolor = ThemeColors.resolveThemeColor();
        walletHeadLayout.setBackgroundColor(cTcolor);

        // white text would vanish on the white area, so fall back to another color
        int mTcolor = AppHelper.textColor;
        if (mTcolor == ThemeColors.white) mTcolor = ThemeColors.scarletRed;
        balance.setTextColor(mTcolor);
        has_cost.setTextColor(mTcolor);
        getMoney.setSpecialBtnByTitleLayoutColor(context, ThemeColors.resolveThemeColor(), ThemeColors.lightGray, ThemeColors.white);
        getMoney.setText("提\t\t现");
        getMoney.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // Opens the next screen with the fixed code 10086 and the engine's shared
                    // SpotLiveEngine.userInfo, not this module's currentUser.
                    MousekeTools.displayNextUi(null, null, 10086, "", null, SpotLiveEngine.userInfo, context);
                }
            }
        });
    }

    /**
     * Adapter over userInfoFuctions. Each row shows the function name, an optional value subtitle
     * and a right-arrow icon, and keeps its looked-up views in a holder so recycled rows skip the
     * lookups and styling.
     */
    class WalletAdapter extends BaseAdapter {
        LinearLayout.LayoutParams rightP;

        public WalletAdapter() {
            // The square icon side is one twentieth of the screen width, with integer division.
            // For example, a 1080 px wide screen gives a 54 x 54 icon.
            int icon = SpotliveTabBarRootActivity.getScreenWidth() / 20;
            rightP = new LinearLayout.LayoutParams(icon, icon);
            rightP.gravity = Gravity.CENTER;
        }

        @Override
        public int getCount() {
            return userInfoFuctions.size();
        }

        @Override
        public Object getItem(int position) {
            return userInfoFuctions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. Clicks are resolved by position, never by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SingleItemModuleViewHolder holder = null;
            // The icon, colors, background and hidden divider are applied only on first inflation
            // because they are the same for every row, and recycled views keep them.
            if (convertView == null) {
                holder = new SingleItemModuleViewHolder();
                convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.userinfo_weidao_list_item"), null);
                holder.txt_title = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.userinfo_weidao_list_item_name"));
                holder.spotliveImageView = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.userinfo_weidao_list_item_img"));
                holder.txt_subTitle = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.userinfo_weidao_list_item_value"));
                holder.spotliveImageView.setImageResource(ResourceIndex.getResourceId("R.drawable.vanilla_right"));
                holder.spotliveImageView.setLayoutParams(rightP);
                convertView.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.listview_bg_item"));
                holder.txt_title.setTextColor(ThemeColors.slateGray);
                holder.txt_subTitle.setTextColor(ThemeColors.slateGray);
                convertView.findViewById(ResourceIndex.getResourceId("R.id.userinfo_weidao_list_item_line")).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (SingleItemModuleViewHolder) convertView.getTag();
            }
            UserInfoFuctionMain fuction = userInfoFuctions.get(position);
            holder.txt_title.setText(fuction.fuctionName);
            String value = fuction.getValue();
            // A null or empty value hides the subtitle. Visibility is set in both branches because
            // a recycled row may still carry the previous row's setting.
            if (null != value && !value.equals("")) {
                holder.txt_subTitle.setVisibility(View.VISIBLE);
                holder.txt_subTitle.setText(value);
            } else {
                holder.txt_subTitle.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * Reads the stored user string, writes placeholder labels and zero amounts, and colors the
     * header texts white for the themed background. It then attaches the adapter and lets
     * updateView replace the zeros if a user was parsed.
     */
    private void setViewValue() {
        currentUser = UserInfo.getUserInfo(DalratorLoginAdapter.getUserInfoStr());
        wallet_total_title.setText("累计收入");
        total_tag.setText(ShoppingPeople.RMB);
        total_value.setText("0");
        can_use_title.setText("可提现金额");
        can_use_value.setText(ShoppingPeople.RMB + "0");
        int m = ThemeColors.white;
        wallet_total_title.setTextColor(m);
        total_tag.setTextColor(m);
        total_value.setTextColor(m);
        can_use_title.setTextColor(m);
        can_use_value.setTextColor(m);
        balance.setText("0");
        balance_title.setText("账户余额");
        has_cost_title.setText("已经提现");
        has_cost.setText("0");
        walletAdapter = new WalletAdapter();
        walletListView.setAdapter(walletAdapter);

        updateView();
    }

    private void updateView() {
        // With no parsed user, the placeholder zeros from setViewValue stay on screen.
        if (currentUser != null) {
            // Example: credit 120.5 and profit 30 give a total of 150.5, a withdrawable amount and
            // balance of 120.5, and 30 in the has_cost field. Each figure is formatted by
            // MousekeTools.getShowDouble.
            double credit = currentUser.getMainCredit();
            double profit = currentUser.getMainProfit();
            total_value.setText(MousekeTools.getShowDouble(credit + profit));
            canTixinMoney = credit;
            can_use_value.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(canTixinMoney));
            balance.setText(MousekeTools.getShowDouble(credit));
            has_cost.setText(MousekeTools.getShowDouble(profit));
        }
    }

    public WuliushijieWalletModule(Context context) {
        super(context);
        // Multiplying before dividing keeps the integer math from collapsing, since 4 / 13 alone
        // would be 0. Example: a 1920 px high screen gives 7680 / 13 = 590 px.
        int height = SpotliveTabBarRootActivity.getScreenHeight() * 4 / 13;
        headP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
    }

    @Override
    public void afterGetUserInfo(String userInfoString) {
        currentUser = UserInfo.getUserInfo(userInfoString);
        updateView();
    }

    @Override
    public void setAndStart(AyTransaction trans) {
        setTitle("我的钱包");
        initFuctions();
        initMainLayout();
        setViewValue();

        // This module is passed as the GetUserInfoInterface, so its afterGetUserInfo is where the
        // user data handed back through that interface updates the amounts.
        DalratorLoginAdapter.tagEditUserInfo();
        DalratorLoginAdapter.saveUserInfo(context, this);
    }

}
