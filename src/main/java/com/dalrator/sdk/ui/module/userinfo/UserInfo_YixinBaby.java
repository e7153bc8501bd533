/*
 * Builds a user-center screen: a header with avatar, display name and points, a three-column grid
 * of function entries, and an exit button. initUserInfo fills the shared userInfoFuctions list,
 * creates the UI-update handler, inflates and sizes the layout, binds the grid adapter, and then
 * posts a refresh. Every refresh goes through updateUiHander to setLayoutValue, which reads the
 * locally stored user info into the header views. The adapter and the grid click listener both
 * index the same userInfoFuctions list, so it must be filled before the adapter is set.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionAbout;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionContactService;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionLogout;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMyFavorite;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionPersonalData;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionXieyi;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class UserInfo_YixinBaby extends UserInfo_Base {

	RelativeLayout iconLayout;
	ScrollView mainLayout;
	SpotliveImageView userImg;
	TextView userName;
	SpotliveImageView userImgTag;
	RelativeLayout userImgLayout;

	/**
	 * Created only in initUserInfo. Every refresh path calls sendUpdateUiMsg, so none of them may
	 * run before initUserInfo has created this handler.
	 */
	UpdateUiHander updateUiHander;
	RelativeLayout.LayoutParams params_img;
	LinearLayout.LayoutParams params_imgLayout;
	RelativeLayout.LayoutParams params_imgTag;
	BitmapDisplaySize displaySize;
	SpotliveImageView head_bg;

	private DalratorGridView gridview;
	AyButton exit;
	UserInfoFuctionMain contactService;
	UserInfoFuctionMain topUp;
	TextView points;
	SpotliveImageView setting;
	UserInfoWeidaoAdapter weidaoAdapter;

	/**
	 * Holds the child views of one grid cell, so that a recycled cell can be rebound without
	 * repeated findViewById calls.
	 */
	class ViewHolder {
		SpotliveImageView siv;
		TextView title;
		TextView subTitle;
		PostImageState pis;
		BadgeView badgeView;
	}

	/**
	 * Reads the outer userInfoFuctions list directly, so its count and contents follow that list.
	 * All sizes are computed once, here in the constructor.
	 */
	class UserInfoWeidaoAdapter extends BaseAdapter {
		LinearLayout.LayoutParams iconParams;
		RelativeLayout layout;
		int imgSize = 0;
		AbsListView.LayoutParams layoutParams;
		Context context;
		List<Item> currentItems;
		BitmapDisplaySize displaySize;

		public UserInfoWeidaoAdapter(Context context) {
			super();
			this.context = context;
			// The icon is one eighth of the screen width: on a 1080 px wide screen it is 135 ×
			// 135.
			imgSize = SpotliveTabBarRootActivity.getScreenWidth() / 8;
			displaySize = new BitmapDisplaySize();
			displaySize.setWidth(imgSize);
			displaySize.setHeight(imgSize);
			iconParams = new LinearLayout.LayoutParams(imgSize, imgSize);
			iconParams.gravity = Gravity.CENTER;
			// Used as the row height, not a width: one third of the screen width, so 360 px rows
			// on a 1080 px screen.
			int width = SpotliveTabBarRootActivity.getScreenWidth() / 3;
			layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, width);
		}

		public int getCount() {
			return userInfoFuctions.size();
		}

		/**
		 * Returns the position itself, not the function entry. The click listener therefore looks
		 * entries up in userInfoFuctions by position.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new cell is inflated and styled only once. A recycled cell keeps that styling, and
			// only its title and icon are rebound below.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// The layout field is overwritten on each inflation, so it only refers to the most
				// recently created cell.
				layout = (RelativeLayout) View
						.inflate(
								context,
								ResourceIndex
										.getResourceId("R.layout.touch_gridview_3x3_img_title_sub"),
								null);
				layout.setGravity(Gravity.CENTER);
				viewHolder.siv = (SpotliveImageView) layout
						.findViewById(ResourceIndex
								.getResourceId("R.id.touch_gridview_3x3_img_title_sub_img"));
				viewHolder.title = (TextView) layout.findViewById(ResourceIndex
						.getResourceId("R.id.touch_gridview_3x3_img_title_sub_title"));
				viewHolder.subTitle = (TextView) layout
						.findViewById(ResourceIndex
								.getResourceId("R.id.touch_gridview_3x3_img_title_sub_subtitle"));
				viewHolder.siv.setLayoutParams(iconParams);
				viewHolder.title.setTextColor(ThemeColors.slateGray);
				viewHolder.subTitle.setTextColor(ThemeColors.slateGray);
				viewHolder.title.setTextSize(currentUiTxtSize);
				// Only the title is shown. It is held to one line and ends in an ellipsis when too
				// long.
				viewHolder.subTitle.setVisibility(View.GONE);
				viewHolder.title.setSingleLine();
				viewHolder.title.setEllipsize(TextUtils.TruncateAt.END);
				layout.setLayoutParams(layoutParams);
				convertView = layout;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Runs for both new and recycled cells, so a reused view always shows the entry at its
			// current position.
			UserInfoFuctionMain main = userInfoFuctions.get(position);
			viewHolder.title.setText(main.fuctionName);
			viewHolder.siv.setImageDrawable(main.fuctionDrawable);
			return convertView;
		}
	}

	public UserInfo_YixinBaby(Context context) {
		super(context);
	}

	/**
	 * Needs gridview, which initMainLayout looks up, and a filled userInfoFuctions list.
	 * initUserInfo calls the steps in that order.
	 */
	private void initList() {
		weidaoAdapter = new UserInfoWeidaoAdapter(context);
		gridview.setAdapter(weidaoAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Drops taps that AvoidDoubleClick rejects, so a rapid double tap does not open
				// two screens.
				if (AvoidDoubleClick.clickAble()) {
					UserInfoFuctionMain main = userInfoFuctions.get(position);
					// An entry whose title equals the exit button's text leads to the same logout
					// confirmation as the exit button. Every other entry opens its own next
					// screen.
					if (main.fuctionName.equals("退出登录"))
						logoutQuren();
					else {
						main.displayNextUi();
					}
				}
			}
		});

	}

	/**
	 * Static, so the values are shared across all instances. ayRecycle resets favoriteFromWeidao.
	 */
	public static boolean msgFromWeidao = false;
	public static boolean favoriteFromWeidao = false;

	/**
	 * Clears an existing list instead of appending to it, so calling this again does not duplicate
	 * grid entries.
	 */
	private void initListValue() {
		if (userInfoFuctions != null)
			userInfoFuctions.clear();
		else
			userInfoFuctions = new ArrayList<UserInfoFuctionMain>();
		contactService = new UserInfoFuctionContactService(context);

		// Entries are added only for this app. Otherwise the list stays empty and the grid shows
		// no cells. Add order is grid order, three per row: personal data, favorites, clause on
		// row one; about, message, logout on row two.
		if (CurrentApp.currentAppIsYixinbaobei()) {
			UserInfoFuctionMain personData = new UserInfoFuctionPersonalData(
					context);
			UserInfoFuctionMain myFavorite = new UserInfoFuctionMyFavorite(
					context);
			UserInfoFuctionMain clause = new UserInfoFuctionXieyi(context);
			UserInfoFuctionMain about = new UserInfoFuctionAbout(context);
			UserInfoFuctionMain message = new UserInfoFuctionMessage(context);
			UserInfoFuctionMain logout = new UserInfoFuctionLogout(context);

			userInfoFuctions.add(personData);
			userInfoFuctions.add(myFavorite);
			userInfoFuctions.add(clause);
			userInfoFuctions.add(about);
			userInfoFuctions.add(message);
			userInfoFuctions.add(logout);
		}
	}

	/**
	 * Inflates the screen layout into currentLayout and configures the header, grid, exit button
	 * and their click targets. The views found here are the ones setLayoutValue fills later.
	 */
	private void initMainLayout() {
		mainLayout = (ScrollView) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.userinfo_wuliushijie_siji"), null);
		currentLayout.addView(mainLayout, params);
		iconLayout = (RelativeLayout) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.wuliushijie_siji_layout"));
		head_bg = (SpotliveImageView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.wuliushijie_head_bg"));
		head_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		head_bg.setBackgroundColor(ThemeColors.pink);

		// Leaves 2 px for the two 1 px gaps between three columns. On 1080 px, (1080 - 2) / 3 =
		// 359 by integer division, so 3 × 359 + 2 = 1079 px fits the width.
		int width = (SpotliveTabBarRootActivity.getScreenWidth() - 2) / 3;
		gridview = (DalratorGridView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.wuliushijie_gridview"));
		// The grid background shows through the 1 px spacing set below, which draws the divider
		// lines between cells.
		gridview.setBackgroundColor(context.getResources().getColor(
				ResourceIndex.getResourceId("R.color.gary_fengexian")));
		gridview.setVerticalSpacing(1);
		gridview.setHorizontalSpacing(1);
		gridview.setColumnWidth(width);
		gridview.setNumColumns(3);
		exit = (AyButton) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.wuliushijie_siji_exit_txt"));
		exit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.green,
				ThemeColors.lightGray, ThemeColors.white);
		exit.setText("退出登录");
		exit.setTextSize(currentUiTxtSize);
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					logoutQuren();
			}
		});

		// The avatar is one fifth of the screen width, 216 px on 1080. Its tag badge is a third of
		// that, 72 px.
		int imgSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;

		params_img = new RelativeLayout.LayoutParams(imgSize, imgSize);
		params_imgLayout = new LinearLayout.LayoutParams(imgSize, imgSize);
		params_imgTag = new RelativeLayout.LayoutParams(imgSize / 3,
				imgSize / 3);
		// Pins the tag badge to the bottom-right corner of the avatar container.
		params_imgTag.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params_imgTag.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		displaySize = new BitmapDisplaySize();
		displaySize.setWidth(imgSize);
		displaySize.setHeight(imgSize);
		userImg = (SpotliveImageView) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.wuliushijie_siji_img"));
		userImg.setLayoutParams(params_img);
		userImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		userImgTag = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.wuliushijie_siji_img_tag"));
		userImgTag.setLayoutParams(params_imgTag);
		userImgTag
				.setImageResource(ResourceIndex
						.getResourceId("R.drawable.wuliushijie_has_audit_icon"));
		// Starts hidden. setLayoutValue shows it only when isSijiInWLSJ() returns true.
		userImgTag.setVisibility(View.GONE);

		userImgLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.wuliushijie_siji_img_layout"));
		userImgLayout.setLayoutParams(params_imgLayout);

		// The header takes one third of the screen height, for example 640 px on a 1920 px screen.
		int layoutHeight = SpotliveTabBarRootActivity.getScreenHeight() / 3;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, layoutHeight);
		layoutParams.gravity = Gravity.CENTER;
		iconLayout.setLayoutParams(layoutParams);
		// 10098: module type of the personal info screen
		iconLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble())
					MousekeTools.displayNextUi(null, null,
							10098, "", null,
							SpotLiveEngine.userInfo, context);
			}
		});
		// Tapping the avatar leads to the same screen, with the same arguments, as tapping the
		// header.
		userImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble())
					MousekeTools.displayNextUi(null, null,
							10098, "", null,
							SpotLiveEngine.userInfo, context);
			}
		});

		points = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.wuliushijie_siji_points"));
		points.setVisibility(View.VISIBLE);
		points.setTextSize(currentUiTxtSize - 1);
		points.setTextColor(ThemeColors.pureRed);

		userName = (TextView) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.wuliushijie_siji_username"));
		userName.setTextSize(currentUiTxtSize);
		userName.setTextColor(Color.BLACK);

		setting = (SpotliveImageView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.wuliushijie_setting"));
		// Hidden here, so its click listener has no effect while the view stays hidden.
		setting.setVisibility(View.GONE);
		setting.setImageResource(ResourceIndex
				.getResourceId("R.drawable.wuliushijie_shezhi"));
		setting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble())
					MousekeTools.displayNextUi(null, null, 10083, "",
							null, SpotLiveEngine.userInfo, context);
			}
		});
	}

	/**
	 * Posts a message instead of updating views directly. The handler's listener then runs
	 * setLayoutValue.
	 */
	private void sendUpdateUiMsg() {
		updateUiHander.sendUpdateUiMsg();
	}

	/**
	 * Takes its data from locally stored user info, not from any argument. When none is stored it
	 * returns early, and the header keeps its inflated defaults.
	 */
	private void setLayoutValue() {
		UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		if (userInfo == null)
			return;
		userInfo.showPersonImg(userImg, true, true);
		userName.setText(userInfo.getShowName());
		// Shows the points value after a fixed label prefix.
		points.setText("积分:" + userInfo.getPoints());
		if (userInfo.isSijiInWLSJ())
			userImgTag.setVisibility(View.VISIBLE);
		else
			userImgTag.setVisibility(View.GONE);
		// Only runs when a top-up entry exists. The balance text is the account balance followed
		// by the currency type, and the grid is then redrawn to show it.
		if (topUp != null) {
			topUp.setValue(userInfo.getAccountBalance()
					+ userInfo.getCurrencyType());
			weidaoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void afterGetUserInfo(String userInfoBack) {
		sendUpdateUiMsg();
	}

	@Override
	public void ayRecycle() {
		// Also resets the static favorites flag after the base cleanup.
		super.ayRecycle();
		favoriteFromWeidao = false;
	}

	@Override
	public void clearChildMemery() {
		// Adds this screen's main layout, avatar and name views to allViewsInLayout after the base
		// class has done its own work.
		super.clearChildMemery();
		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(userImg);
		allViewsInLayout.add(userName);
	}

	@Override
	public void initUserInfo(AyTransaction spotLiveTransaction) {
		super.initUserInfo(spotLiveTransaction);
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
