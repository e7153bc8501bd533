/*
 * Builds a company-center profile screen: a list whose header holds a background image, the avatar
 * and the company or display name, with entries for favorites, browsing history (Toubiaobao only),
 * about and messages. Header geometry is computed from screen width. Refreshes go through
 * UpdateUiHander to setLayoutValue, which re-parses the cached user string. After user info
 * arrives, showAuditModule may open the profile edit screen once per process when a Toubiaobao
 * user has no organization name.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionAbout;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionBrowseHistory;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMyFavorite;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.BaseListView;
import com.dalrator.sdk.ui.view.TextView_Login;

import com.dalrator.apps.main.ThemeColors;

import java.util.ArrayList;

public class UserInfo_toubiao extends UserInfo_Base {

	BaseListView toubiaoListView;

	ImageView bgImg;

	UpdateUiHander updateUiHander;

	/**
	 * Shared by setLayoutValue and showAuditModule; whichever parsed last leaves its result here.
	 */
	UserInfo info;

	LinearLayout exitBtn;

	TextView toubiao_company_name;
	BitmapDisplaySize displaySize;

	LinearLayout mainLayout;

	SpotliveImageView userImg;
	/**
	 * Shown when no name is available; the constructor switches it to a shorter text for apps
	 * other than Toubiaobao.
	 */
	private String defaultName = "未设置公司名称";
	private View head;

	/**
	 * Static, so the automatic edit-screen jump happens at most once per process across all
	 * instances. It is set to true before navigating.
	 */
	private static boolean hasShowEditUserInfo = false;

	public UserInfo_toubiao(Context context) {
		super(context);
		this.mustLogin = true;
		if (!CurrentApp.currentAppIsToubiaobao())
			defaultName = "未设置";

	}

	/**
	 * Order is favorites, optional browsing history, about, messages, giving 3 or 4 entries.
	 */
	private void initListValue() {
		if (userInfoFuctions != null)
			userInfoFuctions.clear();
		else
			userInfoFuctions = new ArrayList<>();
		UserInfoFuctionMyFavorite myFavorite = new UserInfoFuctionMyFavorite(
				context);
		UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
		UserInfoFuctionMessage message = new UserInfoFuctionMessage(context);
		userInfoFuctions.add(myFavorite);
		if (CurrentApp.currentAppIsToubiaobao()) {
			UserInfoFuctionBrowseHistory browseHistory = new UserInfoFuctionBrowseHistory(
					context);
			userInfoFuctions.add(browseHistory);
		}
		userInfoFuctions.add(about);
		userInfoFuctions.add(message);
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.userinfo_toubiao_layout"), null);
		currentLayout.addView(mainLayout, this.params);
		exitBtn = (LinearLayout) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.userinfo_toubiao_exit_layout"));
		exitBtn.setEnabled(true);
		exitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					logoutQuren();
			}
		});
		TextView_Login exitBtn_txt = (TextView_Login) exitBtn
				.findViewById(ResourceIndex.getResourceId("R.id.userinfo_toubiao_exit_txt"));
		exitBtn_txt.setTextColor(ThemeColors.white);
		
		toubiaoListView = (BaseListView) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.userinfo_toubiao_list"));
		toubiaoListView.setDividerHeight(0);
		toubiaoListView.setFocusable(false);
		// The header is inflated on its own and added to the list before setAdapter.
		head = View.inflate(context, ResourceIndex.getResourceId("R.layout.item_main_viewheader"), null);

		toubiao_company_name = (TextView) findViewById(head, ResourceIndex
				.getResourceId("R.id.toubiao_company_name"));
		toubiao_company_name.setText(defaultName);
		toubiao_company_name.setTextColor(Color.WHITE);
		toubiao_company_name.setTextSize(currentUiTxtSize+2);
		toubiao_company_name.setSingleLine();

		bgImg = (ImageView) head.findViewById(ResourceIndex
				.getResourceId("R.id.path_headimage"));
		userImg = (SpotliveImageView) head.findViewById(ResourceIndex
				.getResourceId("R.id.toubiao_userinfo"));
		if (!CurrentApp.currentAppIsToubiaobao()) {
			bgImg.setImageResource(ResourceIndex.getResourceId(
					"R.drawable.guojiaxincaliao_userinfo_bg"));
		}

		// Example on a 1080 px wide screen: the avatar side is 270 and the background is 1080×540.
		// The avatar box is 324×270 with left margin 756, so its right edge meets the screen edge.
		// Its top margin is 540−202=338, so it overlaps the background bottom by 68 px. The name
		// sits at left 54, top 405.
		int userImgLength = SpotliveTabBarRootActivity
				.getScreenWidth() / 4;
		displaySize = new BitmapDisplaySize();
		displaySize.setWidth(userImgLength);
		displaySize.setHeight(userImgLength);
		
		/**
		 * 根据屏幕的宽高设置组件的位置，大小
		 */
		int userImgRight = SpotliveTabBarRootActivity.getScreenWidth();
		int bgImgHeight = SpotliveTabBarRootActivity.getScreenWidth() / 2;
		
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(userImgRight, bgImgHeight);
		RelativeLayout.LayoutParams userParams = new RelativeLayout.LayoutParams(userImgLength+ userImgLength/5, userImgLength);
		userParams.setMargins(userImgRight - userImgLength - userImgLength/5, bgImgHeight -userImgLength*3/4, 0, 0);
		RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtParams.setMargins(userImgLength/5, bgImgHeight -userImgLength/2, 0, 0);
		
		toubiao_company_name.setLayoutParams(txtParams);
		toubiao_company_name.setLines(2);
		
		userImg.setLayoutParams(userParams);
		bgImg.setLayoutParams(imgParams);
		// The avatar opens a next level whose numeric id depends on the app variant.
		userImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					if (CurrentApp.currentAppIsToubiaobao())
						displayNextLevel(null, null, 10043 + "", "", null);
					else
						displayNextLevel(null, null, 10029 + "", "", null);
			}
		});
		toubiaoListView.addHeaderView(head);
		UserInfoFunctionListViewAdapter adapter = new UserInfoFunctionListViewAdapter(
				context);
		adapter.setFunctions(userInfoFuctions);
		toubiaoListView.setAdapter(adapter);
		toubiaoListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long rowId) {
						// A tap on the header gives index −1; the resulting exception is
						// swallowed, so header taps do nothing.
						int index = position
								- toubiaoListView.getHeaderViewsCount();
						try {
							userInfoFuctions.get(index).displayNextUi();
						} catch (Exception e) {

						}
					}
				});

	}

	/**
	 * Depends on updateUiHander being created in initUserInfo first.
	 */
	private void sendUpdateUiMsg() {
		updateUiHander.sendUpdateUiMsg();
	}

	private void setLayoutValue() {
		String userStr = DalratorLoginAdapter.getUserInfoStr();
		if (userStr == null)
			return;
		info = UserInfo.getUserInfo(userStr);
		if (info == null)
			return;

		// Toubiaobao shows the organization name, other apps the display name; a null or empty
		// value falls back to defaultName.
		if (CurrentApp.currentAppIsToubiaobao()) {
			String company = info.getOrganizationName();
			if (company == null || "".equals(company))
				company = defaultName;
			toubiao_company_name.setText(company);
		} else {
			String company = info.getDisplayName();
			if (company == null || "".equals(company))
				company = defaultName;
			toubiao_company_name.setText(company);
		}
		info.showPersonImg(userImg, true, true);
		
	}

	@Override
	public void afterGetUserInfo(String userStr) {
		// Refreshes the header, then checks whether the edit screen must be opened.
		sendUpdateUiMsg();
		showAuditModule(userStr);
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(head);
		allViewsInLayout.add(userImg);
		allViewsInLayout.add(bgImg);
		allViewsInLayout.add(exitBtn);
		
	}

	@Override
	public void initUserInfo(final AyTransaction transaction) {
		super.initUserInfo(transaction);
		initListValue();
		// The title comes from the item matching this transaction, falling back to a fixed text
		// when none is found.
		Item item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
		if (item == null)
			setTitle("企业中心");
		else
			setTitle(item.getTitle());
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
	 * Acts only for Toubiaobao while the static flag is still false. A null userStr keeps the
	 * previously parsed info, and nothing opens while UserInfoModule.isLogining is true.
	 */
	public void showAuditModule(String userStr) {
		if (!hasShowEditUserInfo && CurrentApp.currentAppIsToubiaobao()) {
			if(userStr != null)
			info = UserInfo.getUserInfo(userStr);
			boolean hasSetCompanyName = false;
			if (info != null) {
				String company = info.getOrganizationName();
				if (company != null && !"".equals(company)) {
					hasSetCompanyName = true;
				}
			}
			if (!hasSetCompanyName && !UserInfoModule.isLogining) {
				hasShowEditUserInfo = true;
				if (CurrentApp.currentAppIsToubiaobao())
					displayNextLevel(null, null, 10043 + "", "", null);
				else
					displayNextLevel(null, null, 10029 + "", "", null);
			}
		}
	}

	/**
	 * Runs the base update, then refreshes the header and re-checks the edit-screen condition with
	 * the current cached user string.
	 */
	@Override
	public void updateUserInfoUi() {
		super.updateUserInfoUi();
		sendUpdateUiMsg();
		showAuditModule(DalratorLoginAdapter.getUserInfoStr());
	}

}
