/*
 * Builds the logged-in user's profile screen: a header with avatar, name and total income, a list
 * of function entries, a logout button, and a count badge on the system-message entry.
 * initUserInfo fixes the call order: it fills the entry list, creates the UI handler, inflates and
 * binds the views, then triggers the first refresh. Each refresh (at init, in afterGetUserInfo and
 * in updateUserInfoUi) posts a handler message that runs setLayoutValue against the cached user
 * string. The same refresh starts a GetSysMsgTask, whose success callback recounts the badge and
 * notifies the list adapter.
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
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.GetSysMsgTask;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionAbout;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionContactService;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionSysMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionWallet;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionXieyi;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

public class UserInfo_shunfengche_siji extends UserInfo_Base {
	/**
	 * Static flags shared by every instance of this screen; ayRecycle resets favoriteFromWeidao to
	 * false.
	 */
	public static boolean favoriteFromWeidao = false, msgFromWeidao = false;
	/**
	 * sysMsg is both a list entry and the object whose showBadge and count fields getMsg updates.
	 */
	private UserInfoFuctionMain contactService, sysMsg, topUp;
	BitmapDisplaySize displaySize;
	AyButton exit;
	AyListView functionsList;
	private GetSysMsgTask getSysMsgTask;
	SpotliveImageView head_bg;
	RelativeLayout iconLayout;
	RelativeLayout mainLayout;
	LinearLayout.LayoutParams params_img;

	TextView shouru_title;

	TextView shouru_value;

	/**
	 * Replaced wholesale with the parsed list on each successful message fetch.
	 */
	private List<SysMessage> sysMsgs = new ArrayList<SysMessage>();;

	private UpdateUiHander updateUiHander;

	SpotliveImageView userImg;

	TextView userName;

	UserInfoFunctionListViewAdapter weidaoAdapter;

	public UserInfo_shunfengche_siji(Context context) {
		super(context);
		this.mustLogin = true;
	}

	/**
	 * Returns early while sysMsg is still null, which is the case before initListValue has run.
	 * Each call builds a fresh task, so repeated refreshes send repeated requests.
	 */
	private void getMsg() {
		if (sysMsg == null)
			return;
		BaseTask.ResponseListener responseListener = new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				sysMsgs = SysMessage.getSysMessagelist(result);
				int noReViewSysMsg = 0;
				for (SysMessage sysMessage : sysMsgs) {
					if (!sysMessage.review.equals(""))
						noReViewSysMsg++;
				}
				if (noReViewSysMsg == 0)
					sysMsg.showBadge = false;
				else
					sysMsg.showBadge = true;
				// The displayed count is capped at 9: a count of 12 shows 9, and a count of 0
				// hides the badge.
				sysMsg.count = noReViewSysMsg > 9 ? 9 : noReViewSysMsg;
				// The callback only touches the adapter once initList has created it.
				if (weidaoAdapter != null)
					weidaoAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(String result) {
			}
		};
		getSysMsgTask = new GetSysMsgTask(context);
		getSysMsgTask.hideDialog(true);
		getSysMsgTask.setResponseListener(responseListener);
		getSysMsgTask.execute();
	}

	/**
	 * Needs functionsList from initMainLayout and the entries from initListValue, so it must run
	 * after both.
	 */
	private void initList() {
		weidaoAdapter = new UserInfoFunctionListViewAdapter(context);
		weidaoAdapter.setFunctions(userInfoFuctions);
		functionsList.setAdapter(weidaoAdapter);
		functionsList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long rowId) {
						if (AvoidDoubleClick.clickAble()) {
							// The list position includes header rows, so the header count is
							// subtracted to index userInfoFuctions. With one header, a tap at
							// position 1 gives index 0.
							int index = position
									- functionsList.getHeaderViewsCount();
							userInfoFuctions.get(index).displayNextUi();
						}
					}
				});
	}

	/**
	 * Reuses the existing list when there is one; otherwise it creates a new list.
	 */
	private void initListValue() {
		if (userInfoFuctions != null)
			userInfoFuctions.clear();
		else
			userInfoFuctions = new ArrayList<>();
		contactService = new UserInfoFuctionContactService(context);
		sysMsg = new UserInfoFuctionSysMessage(context);
		
		// Insertion order is display order. The driver variant puts the wallet first, then
		// messages, protocol and about; other apps get messages, protocol and about.
		if(CurrentApp.currentAppIsSanjinxing_Driver())
		{
			UserInfoFuctionWallet tuoyunBao = new UserInfoFuctionWallet(context);
			UserInfoFuctionXieyi protocol = new UserInfoFuctionXieyi(context);
			UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
			

			userInfoFuctions.add(tuoyunBao);
			userInfoFuctions.add(sysMsg);
			userInfoFuctions.add(protocol);
			userInfoFuctions.add(about);	
		}
		else
		{
			UserInfoFuctionXieyi protocol = new UserInfoFuctionXieyi(context);
			UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
			userInfoFuctions.add(sysMsg);
			userInfoFuctions.add(protocol);
			userInfoFuctions.add(about);	
		}
		// The contact entry is appended last and only when phone numbers exist, so the list holds
		// 3 to 5 entries.
		if (phoneArray != null && phoneArray.length > 0) {
			contactService.setPhoneNumbers(phoneArray);
			userInfoFuctions.add(contactService);
		}
	}

	private void initMainLayout() {
		mainLayout = (RelativeLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.userinfo_shunfengche_siji"), null);
		// currentLayout and params come from the base class.
		currentLayout.addView(mainLayout, params);
		iconLayout = (RelativeLayout) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.userinfo_siji_layout"));
		head_bg = (SpotliveImageView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.userinfo_head_bg"));
		head_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);

		functionsList = (AyListView) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.userinfo_siji_list"));
		functionsList.setDividerHeight(0);
		functionsList.setFocusable(false);
		exit = (AyButton) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.userinfo_siji_exit_txt"));
		exit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.cornflowerBlue, ThemeColors.lightGray, ThemeColors.white);
		exit.setText("退出登录");
		exit.setTextSize(currentUiTxtSize);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					logoutQuren();
			}
		});
		// The avatar is a square one fifth of the screen width: a 1080 px wide screen gives 216
		// px. displaySize records the same size.
		int userImgLength = SpotliveTabBarRootActivity
				.getScreenWidth() / 5;
		params_img = new LinearLayout.LayoutParams(
				userImgLength, userImgLength);
		params_img.gravity = Gravity.CENTER_HORIZONTAL;
		displaySize = new BitmapDisplaySize();
		displaySize.setWidth(userImgLength);
		displaySize.setHeight(userImgLength);
		userImg = (SpotliveImageView) mainLayout
				.findViewById(ResourceIndex.getResourceId(
						"R.id.userinfo_siji_img"));
		userImg.setLayoutParams(params_img);
		userImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		userImg.setCircle(true);

		// The header block is one third of the screen height: a 1920 px tall screen gives 640 px.
		int defaultImgLength = SpotliveTabBarRootActivity
				.getScreenHeight() / 3;
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, defaultImgLength);
		p.gravity = Gravity.CENTER;
		iconLayout.setLayoutParams(p);

		// Tapping either the header block or the avatar opens the driver-info edit screen,
		// debounced by AvoidDoubleClick.
		iconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_EDIT_DriverInfo, context);
				}
			}
		});
		userImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_EDIT_DriverInfo, context);
				}
			}
		});

		userName = (TextView) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.userinfo_siji_username"));
		shouru_title = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_siji_shouru_title"));
		shouru_value = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_siji_shouru_value"));
		shouru_title.setText("总收入: ");
		userName.setTextSize(currentUiTxtSize);
		shouru_title.setTextSize(currentUiTxtSize);
		shouru_value.setTextSize(currentUiTxtSize);
		
		userName.setTextColor(ThemeColors.mediumGray);
		shouru_title.setTextColor(ThemeColors.scarletRed);
		shouru_value.setTextColor(ThemeColors.scarletRed);
		// The header background uses the drawable in every branch except the Higpa one. That
		// branch uses a solid azure color, white name text, and hides both income views.
		if (SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER")) {
			head_bg.setImageResource(ResourceIndex
					.getResourceId("R.drawable.userinfo_head_bg"));
		}else if (CurrentApp.currentAppIsHigpa()) {
			head_bg.setBackgroundColor(ThemeColors.azure);
			userName.setTextColor(ThemeColors.white);
			shouru_title.setVisibility(View.GONE);
			shouru_value.setVisibility(View.GONE);
		} else if (AppHelper.themeColor == ThemeColors.white)
			head_bg.setImageResource(ResourceIndex
					.getResourceId("R.drawable.userinfo_head_bg"));
		else
			head_bg.setImageResource(ResourceIndex
					.getResourceId("R.drawable.userinfo_head_bg"));
	}

	/**
	 * Requires updateUiHander, which initUserInfo creates, so this must not be called before
	 * initUserInfo.
	 */
	private void sendUpdateUiMsg() {
		updateUiHander.sendUpdateUiMsg();
		getMsg();

	}

	/**
	 * Silently leaves the views unchanged when there is no cached user string or it does not
	 * parse.
	 */
	private void setLayoutValue() {
		String userStr = DalratorLoginAdapter.getUserInfoStr();
		if (userStr == null)
			return;
		UserInfo info = UserInfo.getUserInfo(userStr);
		if (info == null)
			return;
		userName.setText(info.getShowName());
		info.showPersonImg(userImg, true, true);
		// Total income is shown with a currency suffix appended.
		shouru_value.setText(info.getTradedTotal() +"元");
		
		if (topUp != null) {
			topUp.setValue(info.getAccountBalance()+info.getCurrencyType());
			weidaoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void afterGetUserInfo(String userStr) {
		sendUpdateUiMsg();
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		favoriteFromWeidao = false;

	}

	/**
	 * After the base cleanup, this screen's views are added to the inherited allViewsInLayout
	 * collection.
	 */
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		if (functionsList != null) {
			functionsList = null;
		}
		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(userImg);
		allViewsInLayout.add(userName);
		allViewsInLayout.add(shouru_title);
		allViewsInLayout.add(shouru_value);

	}

	/**
	 * Order matters. The entry list must exist before initList binds it, and the handler must
	 * exist before sendUpdateUiMsg uses it.
	 */
	@Override
	public void initUserInfo(final AyTransaction transaction) {
		super.initUserInfo(transaction);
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
	 * Runs the base update, then refreshes both the header values and the message badge.
	 */
	@Override
	public void updateUserInfoUi() {
		super.updateUserInfoUi();
		sendUpdateUiMsg();
	}

}
