/*
 * Builds a user-info screen on top of UserInfo_Base. The screen has a header with avatar, name,
 * badge and settings icon, then a three-column grid of function entries and a logout button.
 * initUserInfo drives setup in a fixed order: it fills the function list, hides the title, creates
 * the UI handler, inflates and sizes the views, binds the grid adapter, and finally posts a
 * refresh. Every refresh goes through sendUpdateUiMsg to the handler, whose listener runs
 * setLayoutValue against the locally stored user. The inherited userInfoFuctions list is shared by
 * the builder, the adapter and the grid click listener.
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
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionPersonalData;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionWallet;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoOrderFuction;
import com.dalrator.sdk.ui.module.userinfo.functions.YueMei_MyClient;
import com.dalrator.sdk.ui.module.userinfo.functions.YueMei_shoppers;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.DalratorGridView;

import java.util.ArrayList;
import java.util.List;

public class UserInfo_Yuemei extends UserInfo_Base {

	/**
	 * Root of the inflated layout; it is added to currentLayout and also registered in
	 * clearChildMemery.
	 */
	ScrollView mainLayout;
	AyButton exit;

	List<SysMessage> sysMsgs = new ArrayList<SysMessage>();
	GetSysMsgTask getSysMsgTask;
	/**
	 * Created in initUserInfo before the first sendUpdateUiMsg call, which depends on it being
	 * non-null.
	 */
	UpdateUiHander updateUiHander;

	RelativeLayout iconLayout;
	SpotliveImageView head_bg;

	SpotliveImageView userImg;
	RelativeLayout userImgLayout;
	TextView userName;
	SpotliveImageView userImgTag;

	SpotliveImageView setting;

	private DalratorGridView gridview;

	RelativeLayout.LayoutParams params_img;
	LinearLayout.LayoutParams params_imgLayout;
	RelativeLayout.LayoutParams params_imgTag;
	BitmapDisplaySize displaySize;

	public UserInfo_Yuemei(Context context) {
		super(context);
	}

	/**
	 * Of these, only contactService is built in initListValue, and it joins the grid only when
	 * phone numbers exist.
	 */
	UserInfoFuctionMain topUp, sysMsg, contactService;

	/**
	 * Needs gridview, so it must run after initMainLayout. The click position indexes
	 * userInfoFuctions directly, so the grid order is the list order.
	 */
	private void initList() {
		weidaoAdapter = new UserInfoGridAdapter(context, userInfoFuctions);
		gridview.setAdapter(weidaoAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					userInfoFuctions.get(position).displayNextUi();
				}

			}
		});

	}

	/**
	 * Reusing and clearing the list means a repeated init does not stack duplicate entries.
	 */
	private void initListValue() {
		if (userInfoFuctions != null)
			userInfoFuctions.clear();
		else
			userInfoFuctions = new ArrayList<UserInfoFuctionMain>();

		contactService = new UserInfoFuctionContactService(context);
		// When this check is false, the list stays empty and the grid shows no cells.
		if (CurrentApp.currentAppIsYuemei()) {

			UserInfoFuctionWallet topup = new UserInfoFuctionWallet(context);
			userInfoFuctions.add(topup);
			YueMei_MyClient myClient = new YueMei_MyClient(context);
			userInfoFuctions.add(myClient);
			
			YueMei_shoppers myShopper = new YueMei_shoppers(context);
			userInfoFuctions.add(myShopper);
			
			UserInfoOrderFuction order = new UserInfoOrderFuction(context);
			userInfoFuctions.add(order);

			// With phone numbers the order is wallet, client, shoppers, order, contact, personal
			// data; without them the contact entry is skipped, leaving five entries.
			if (phoneArray != null && phoneArray.length > 0) {
				contactService.setPhoneNumbers(phoneArray);
				userInfoFuctions.add(contactService);
			}

			UserInfoFuctionPersonalData personal = new UserInfoFuctionPersonalData(context);
			userInfoFuctions.add(personal);
		}
	}

	private void initMainLayout() {
		mainLayout = (ScrollView) View.inflate(context, ResourceIndex.getResourceId("R.layout.userinfo_wuliushijie_siji"), null);
		currentLayout.addView(mainLayout, this.params);

		iconLayout = (RelativeLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_siji_layout"));
		head_bg = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_head_bg"));
		head_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		head_bg.setBackgroundColor(ThemeColors.rosePink);
		// The 2 pixels taken off make room for the two 1-pixel gaps between three columns; for
		// example, a width of 1080 gives 1078 / 3 = 359 per column.
		int trueScreenWidth = SpotliveTabBarRootActivity.getScreenWidth() - 2;
		int itemWidth = trueScreenWidth / 3;
		gridview = (DalratorGridView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_gridview"));
		// This background shows through the 1-pixel spacing set below, so the gaps appear as
		// divider lines.
		gridview.setBackgroundColor(context.getResources().getColor(ResourceIndex.getResourceId("R.color.gary_fengexian")));
		gridview.setVerticalSpacing(1);
		gridview.setHorizontalSpacing(1);
		gridview.setColumnWidth(itemWidth);
		gridview.setNumColumns(3);

		exit = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_siji_exit_txt"));
		exit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.cornflowerBlue, ThemeColors.lightGray, ThemeColors.white);
		exit.setText("退出登录");
		exit.setTextSize(this.currentUiTxtSize);
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					logoutQuren();
				}

			}
		});

		// The avatar is a square one fifth of the screen width, e.g. 216 for 1080; the badge is a
		// third of that (72) and pinned to the avatar layout's bottom-right corner.
		int userMaxWidth = SpotliveTabBarRootActivity.getScreenWidth() / 5;
		params_img = new RelativeLayout.LayoutParams(userMaxWidth, userMaxWidth);
		params_imgLayout = new LinearLayout.LayoutParams(userMaxWidth, userMaxWidth);
		params_imgTag = new RelativeLayout.LayoutParams(userMaxWidth / 3, userMaxWidth / 3);
		params_imgTag.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params_imgTag.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		displaySize = new BitmapDisplaySize();
		displaySize.setWidth(userMaxWidth);
		displaySize.setHeight(userMaxWidth);
		userImg = (SpotliveImageView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.wuliushijie_siji_img"));
		userImg.setLayoutParams(params_img);
		userImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		userImgTag = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_siji_img_tag"));
		userImgTag.setLayoutParams(params_imgTag);
		userImgTag.setImageResource(ResourceIndex.getResourceId("R.drawable.wuliushijie_has_audit_icon"));
		// Starts hidden; setLayoutValue decides whether to show it.
		userImgTag.setVisibility(View.GONE);
		userImgLayout = (RelativeLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_siji_img_layout"));
		userImgLayout.setLayoutParams(params_imgLayout);

		// The header takes 7/24 of the screen height, e.g. 1920 * 7 / 24 = 560.
		int ScreenHeight = SpotliveTabBarRootActivity.getScreenHeight() * 7 / 24;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenHeight);
		params.gravity = Gravity.CENTER;
		iconLayout.setLayoutParams(params);
		// The header and the avatar both open the same next level with identical arguments, taken
		// from the transaction.
		iconLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					displayNextLevel(transaction.getTransactionId(), transaction.getParentId(), "10029", "", null);
				}
			}
		});
		userImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					displayNextLevel(transaction.getTransactionId(), transaction.getParentId(), "10029", "", null);
				}
			}
		});

		userName = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.wuliushijie_siji_username"));
		userName.setTextSize(this.currentUiTxtSize);
		userName.setTextColor(ThemeColors.white);

		setting = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_setting"));
		setting.setImageResource(ResourceIndex.getResourceId("R.drawable.wuliushijie_shezhi"));
		setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// Opens the settings level, passing the engine's current user object and this
					// context.
					MousekeTools.displayNextUi(null, null, 10083, "", null, SpotLiveEngine.userInfo, context);
				}
			}
		});
	}

	UserInfoGridAdapter weidaoAdapter;

	/**
	 * These static flags are shared by all instances; ayRecycle resets only favoriteFromWeidao.
	 */
	public static boolean favoriteFromWeidao = false;
	public static boolean msgFromWeidao = false;

	/**
	 * Posts to the handler instead of calling setLayoutValue directly, so the view update runs
	 * from the handler's listener.
	 */
	private void sendUpdateUiMsg() {
		updateUiHander.sendUpdateUiMsg();
	}

	private void setLayoutValue() {
		// Reads the locally stored user; if it is null, every view keeps its previous contents.
		UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		if (userInfo != null) {
			userInfo.showPersonImg(userImg,true,true);
			userName.setText(userInfo.getShowName());

			// The badge shows only when both the app-level check and the user's own flag are true;
			// every other case hides it.
			if (WuliushijieTools.isSijiOnWuliushijie()) {
				if (userInfo.isSijiInWLSJ()) {
					userImgTag.setVisibility(View.VISIBLE);
				} else {
					userImgTag.setVisibility(View.GONE);
				}
			} else {
				userImgTag.setVisibility(View.GONE);
			}

			if (topUp != null) {
				// Joins the balance and currency type into the cell value, then notifies the
				// adapter so the grid redraws that cell.
				topUp.setValue(userInfo.getAccountBalance() + userInfo.getCurrencyType());
				weidaoAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void afterGetUserInfo(String userName) {
		// The userName argument is ignored; the screen simply refreshes from local storage.
		sendUpdateUiMsg();
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		// Clears the static favorite flag when this screen is recycled; msgFromWeidao is left
		// unchanged.
		favoriteFromWeidao = false;
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// Adds this screen's own views to the base list after the base cleanup has run.
		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(userImg);
		allViewsInLayout.add(userName);
	}

	@Override
	public void initUserInfo(AyTransaction transaction) {
		// Base setup runs first so the inherited state, such as transaction, is ready for the
		// steps below.
		super.initUserInfo(transaction);
		initListValue();
		hideTitle();
		updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {

			@Override
			public void onUpdateUi() {
				setLayoutValue();
			}
		});
		// Layout comes before initList because the adapter binds to gridview; the refresh is
		// posted last so setLayoutValue finds every view in place.
		initMainLayout();
		initList();
		sendUpdateUiMsg();
	}

	@Override
	public void updateUserInfoUi() {
		super.updateUserInfoUi();
		// After the base update, posts a refresh so the header and wallet value reflect the stored
		// user.
		sendUpdateUiMsg();
	}


}
