/*
 * Builds the signed-in user's profile screen. It has a header with avatar, name, membership level
 * and optional points, a list of function entries chosen per app build, and a logout button.
 * initUserInfo runs setup in a fixed order: initListValue fills the inherited userInfoFuctions
 * list, initMainLayout inflates and styles the views, initList binds the list to an adapter, and
 * sendUpdateUiMsg starts a refresh. Each refresh goes through UpdateUiHander to setLayoutValue,
 * which fills the header from the stored login string, and also starts a GetSysMsgTask whose
 * result sets the system-message badge.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.util.TypedValue;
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
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.GetSysMsgTask;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoAboutOfHtml;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionAbout;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionAddress;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionContactService;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionCoupon;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMyFavorite;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionRoutes;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionShoppingCart;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionSysMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionTopUp;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionWallet;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionXieyi;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFunctionInvitation;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoOrderFuction;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoQQService;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

public class UserInfo_weidao extends UserInfo_Base {
	/**
	 * Process-wide flag; ayRecycle sets it back to false whenever this screen is recycled.
	 */
	public static boolean favoriteFromWeidao = false;
	public static boolean msgFromUserInfo = false;
	
	public UserInfo_weidao(Context context) {
		super(context);
		// Every instance sets the inherited mustLogin flag to true.
		mustLogin = true;
	}

	ScrollView mainLayout;
	LinearLayout exitLayout,huiyuanLayout;
	RelativeLayout iconLayout;
	AyButton exitBtn;
	SpotliveImageView userImg;
	/**
	 * score_title and score are shown only in the Chihuo builds; in every other build
	 * initMainLayout hides them.
	 */
	TextView userName, huiyuan, score, score_title;
	BitmapDisplaySize displaySize;
	LinearLayout.LayoutParams params_img;
	AyListView functionsList;

	SpotliveImageView head_bg;
	/**
	 * Created in initList. getMsg and setLayoutValue reuse it to push the function list again
	 * after an entry's values change.
	 */
	UserInfoFunctionListViewAdapter weidaoAdapter;
	/**
	 * Built on every initListValue call, but added to the list only when phoneArray holds at least
	 * one number.
	 */
	UserInfoFuctionMain contactService;
	/**
	 * Non-null only after a branch that adds a UserInfoFuctionSysMessage; getMsg sends no request
	 * while it is null.
	 */
	UserInfoFuctionMain sysMsg;
	GetSysMsgTask getSysMsgTask;
	/**
	 * Replaced as a whole by each successful message fetch.
	 */
	List<SysMessage> sysMsgs = new ArrayList<SysMessage>();
	/**
	 * Set only in the branch that adds a UserInfoFuctionTopUp; setLayoutValue writes the balance
	 * into it when present.
	 */
	UserInfoFuctionMain topUp;

	/**
	 * Fetches system messages and turns them into the badge on the sysMsg entry. The list is only
	 * redrawn if initList has already created the adapter.
	 */
	private void getMsg() {
		if (sysMsg != null) {
			getSysMsgTask = new GetSysMsgTask(context);
			getSysMsgTask.hideDialog(true);
			getSysMsgTask
					.setResponseListener(new BaseTask.ResponseListener() {

						@Override
						public void onSuccess(String result) {
							sysMsgs = SysMessage.getSysMessagelist(result);
							int c = 0;
							// Counts the messages whose review field is not an empty string.
							for (SysMessage sm : sysMsgs) {
								if (!sm.review.equals(""))
									c++;
							}
							if (c == 0) {
								sysMsg.showBadge = false;
							} else {
								sysMsg.showBadge = true;
							}
							// The badge number is capped at 9. For example, 12 counted messages
							// give count 9, 3 give 3, and 0 hides the badge.
							sysMsg.count = (c > 9 ? 9 : c);
							// Hands the same list back to the adapter so the new badge values are
							// drawn.
							if (weidaoAdapter != null) {
								weidaoAdapter.setFunctions(userInfoFuctions);
								weidaoAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onFailed(String error) {
							
						}
					});
			getSysMsgTask.execute();
		}

	}

	/**
	 * Needs functionsList from initMainLayout and userInfoFuctions from initListValue, so it must
	 * run after both.
	 */
	private void initList() {
		weidaoAdapter = new UserInfoFunctionListViewAdapter(context);
		weidaoAdapter.setFunctions(userInfoFuctions);
		functionsList.setAdapter(weidaoAdapter);
		functionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Ignores taps that AvoidDoubleClick rejects, so a fast double tap opens only one
				// screen.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// List positions include header rows. With one header, a tap at position 1 maps to
				// entry 0 of userInfoFuctions.
				int pos = arg2 - functionsList.getHeaderViewsCount();
				userInfoFuctions.get(pos).displayNextUi();
			}
		});
	}

	/**
	 * Clears the existing list in place instead of replacing it, so anything already holding that
	 * list reference sees the rebuilt entries.
	 */
	private void initListValue() {
		if (userInfoFuctions != null) {
			userInfoFuctions.clear();
		} else {
			userInfoFuctions = new ArrayList<UserInfoFuctionMain>();
		}

		contactService = new UserInfoFuctionContactService(context);

		// The branches are tested in order, and only the first match adds its entries. The order
		// of the add calls is the order the rows appear on screen.
		if (SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_1")) {
			UserInfoOrderFuction order = new UserInfoOrderFuction(context);
			UserInfoFuctionShoppingCart carts = new UserInfoFuctionShoppingCart(
					context);
			UserInfoFuctionMyFavorite favorite = new UserInfoFuctionMyFavorite(
					context);
			UserInfoFuctionAddress address = new UserInfoFuctionAddress(context);
			UserInfoFuctionXieyi xieyi = new UserInfoFuctionXieyi(context);
			UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
			UserInfoFuctionMessage m = new UserInfoFuctionMessage(context);
			userInfoFuctions.add(order);
			userInfoFuctions.add(carts);
			userInfoFuctions.add(favorite);
			userInfoFuctions.add(address);
			userInfoFuctions.add(xieyi);
			userInfoFuctions.add(about);
			userInfoFuctions.add(m);

		} else if (CurrentApp.cAisLvkuang()) {
			UserInfoFuctionRoutes routes = new UserInfoFuctionRoutes(context);
			userInfoFuctions.add(routes);

			UserInfoFuctionMain contactus = new UserInfoAboutOfHtml(context);
			UserInfoFuctionXieyi xieyi = new UserInfoFuctionXieyi(context);
			UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
			UserInfoFuctionMessage m = new UserInfoFuctionMessage(context);
			// Only this entry is given the inherited transaction.
			contactus.setAyTransaction(transaction);
			userInfoFuctions.add(contactus);
			userInfoFuctions.add(xieyi);
			userInfoFuctions.add(about);
			userInfoFuctions.add(m);
		} else if (SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_2")) {
			topUp = new UserInfoFuctionTopUp(context);
			UserInfoOrderFuction order = new UserInfoOrderFuction(context);
			UserInfoFuctionShoppingCart carts = new UserInfoFuctionShoppingCart(
					context);
			UserInfoFuctionAddress address = new UserInfoFuctionAddress(context);
			UserInfoFuctionXieyi xieyi = new UserInfoFuctionXieyi(context);
			UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
			UserInfoFuctionMessage m = new UserInfoFuctionMessage(context);
			UserInfoFunctionInvitation invitation = new UserInfoFunctionInvitation(
					context);
			userInfoFuctions.add(topUp);
			userInfoFuctions.add(order);
			userInfoFuctions.add(carts);
			userInfoFuctions.add(invitation);
			userInfoFuctions.add(address);
			userInfoFuctions.add(xieyi);
			userInfoFuctions.add(about);
			userInfoFuctions.add(m);
		} else if (SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_3")
				|| SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_4")) {
			// The two keys share the routes, agreement and about rows; only the first row differs,
			// a coupon entry for one key and the system-message entry for the other.
			if (SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_3")) {
				UserInfoFuctionCoupon coupon = new UserInfoFuctionCoupon(context);
				userInfoFuctions.add(coupon);
			} else if (SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_4")) {
				sysMsg = new UserInfoFuctionSysMessage(context);
				userInfoFuctions.add(sysMsg);
			}
			UserInfoFuctionRoutes routes = new UserInfoFuctionRoutes(context);
			userInfoFuctions.add(routes);
			UserInfoFuctionXieyi xieyi = new UserInfoFuctionXieyi(context);
			UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
			userInfoFuctions.add(xieyi);
			userInfoFuctions.add(about);
		} else if (CurrentApp.currentAppIsQipei() || CurrentApp.cAisHongrun()) {
			UserInfoFuctionMyFavorite favorite = new UserInfoFuctionMyFavorite(
					context);
			UserInfoFuctionXieyi xieyi = new UserInfoFuctionXieyi(context);
			UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
			UserInfoFuctionMessage m = new UserInfoFuctionMessage(context);

			userInfoFuctions.add(favorite);

			// Both builds get favorites, agreement, about and messages; only Qipei also gets the
			// address row, placed after favorites.
			if (CurrentApp.currentAppIsQipei()) {
				UserInfoFuctionAddress address = new UserInfoFuctionAddress(
						context);
				userInfoFuctions.add(address);
			}

			userInfoFuctions.add(xieyi);
			userInfoFuctions.add(about);
			userInfoFuctions.add(m);
		} else if (CurrentApp.currentAppIsMeimei() || CurrentApp.currentAppIsChihuo() || CurrentApp.currentAppIsChihuo_booth()) {
			UserInfoOrderFuction order = new UserInfoOrderFuction(context);
			userInfoFuctions.add(order);
			
			UserInfoFuctionCoupon coupon = new UserInfoFuctionCoupon(context);
			userInfoFuctions.add(coupon);

			UserInfoFuctionShoppingCart carts = new UserInfoFuctionShoppingCart(
					context);
			userInfoFuctions.add(carts);
			UserInfoFuctionMyFavorite favorite = new UserInfoFuctionMyFavorite(
					context);
			userInfoFuctions.add(favorite);
			
			// Assigning sysMsg here is what lets getMsg fetch and badge messages for these builds.
			sysMsg = new UserInfoFuctionSysMessage(context);
			userInfoFuctions.add(sysMsg);
			
			UserInfoFuctionXieyi xieyi = new UserInfoFuctionXieyi(context);
			userInfoFuctions.add(xieyi);
			UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
			userInfoFuctions.add(about);

			// Only the two Chihuo variants get the QQ service row, placed after about.
			if (CurrentApp.currentAppIsChihuo() || CurrentApp.currentAppIsChihuo_booth()) {
				UserInfoQQService qqService = new UserInfoQQService(context);
				userInfoFuctions.add(qqService);
			}

		}else if (CurrentApp.currentAppIsSanjinxing()) {
			UserInfoFuctionWallet wallet = new UserInfoFuctionWallet(context);
			userInfoFuctions.add(wallet);
			
			UserInfoFuctionCoupon coupon = new UserInfoFuctionCoupon(context);
			userInfoFuctions.add(coupon);
			
			UserInfoFuctionRoutes routes = new UserInfoFuctionRoutes(context);
			userInfoFuctions.add(routes);
			
			UserInfoFuctionXieyi xieyi = new UserInfoFuctionXieyi(context);
			userInfoFuctions.add(xieyi);
			
			UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
			userInfoFuctions.add(about);
		}else {
			// In this fallback branch the cart row is included unless SecretKey matches the one
			// key that sets the flag to false.
			boolean showShoppingCart = true;
			if (SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_5")) {
				showShoppingCart = true;
			} else if(SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_6")){
				showShoppingCart = true;
			}else if(SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_7")){
				showShoppingCart = false;
			}

			UserInfoFuctionMyFavorite favorite = new UserInfoFuctionMyFavorite(
					context);
			UserInfoFuctionXieyi xieyi = new UserInfoFuctionXieyi(context);
			UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
			UserInfoFuctionMessage m = new UserInfoFuctionMessage(context);

			UserInfoOrderFuction order = new UserInfoOrderFuction(context);
			userInfoFuctions.add(order);
			if (showShoppingCart) {
				UserInfoFuctionShoppingCart carts = new UserInfoFuctionShoppingCart(
						context);
				userInfoFuctions.add(carts);
			}
			userInfoFuctions.add(favorite);

			UserInfoFuctionAddress address = new UserInfoFuctionAddress(context);
			userInfoFuctions.add(address);

			userInfoFuctions.add(xieyi);

			userInfoFuctions.add(about);
			userInfoFuctions.add(m);
		}

		// Whatever branch ran, the contact-service row goes last and only when phone numbers
		// exist.
		if (phoneArray != null && phoneArray.length > 0) {
			contactService.setPhoneNumbers(phoneArray);
			userInfoFuctions.add(contactService);
		}
	}

	/**
	 * Inflates the layout, adds it to the inherited currentLayout, and looks up and styles every
	 * view that setLayoutValue and initList use later.
	 */
	private void initMainLayout() {
		mainLayout = (ScrollView) View.inflate(context, ResourceIndex.getResourceId("R.layout.userinfo_weidao"), null);
		currentLayout.addView(mainLayout, params);
		exitLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.userinfo_weidao_exit_layout"));
		huiyuanLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.userinfo_weidao_huiyuan_layout"));
		iconLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.userinfo_weidao_layout"));

		head_bg = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.userinfo_weidao_head_bg"));
		head_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Wuliushijie builds skip this block, so the header keeps whatever image the layout file
		// gives it.
		if(!CurrentApp.currentAppIsWuliushijie()){
			if (CurrentApp.currentAppIsMeimei() || CurrentApp.currentAppIsChihuo() || CurrentApp.currentAppIsChihuo_booth()) {
				head_bg.setImageResource(ResourceIndex.getResourceId("R.drawable.userinfo_head_bg_mmdj"));
			}else if (CurrentApp.cAisLvkuang() || CurrentApp.cAisLvkuangcz()) {
				head_bg.setImageResource(ResourceIndex.getResourceId("R.drawable.lvkuang_userinfo_bg"));
			}else{
				head_bg.setImageResource(ResourceIndex.getResourceId("R.drawable.userinfo_head_bg"));
			}
		}

		functionsList = (AyListView) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.userinfo_list"));
		functionsList.setFocusable(false);
		exitBtn = (AyButton) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_exit_layout"));
		exitBtn.setTextSize(14);
		// Lvkuang builds hide the membership row, drop the exit row's padding, and use a
		// white-based button. The other builds take the button colours from the title-bar theme
		// colour.
		if (CurrentApp.cAisLvkuang() || CurrentApp.cAisLvkuangcz()) {
			huiyuanLayout.setVisibility(View.GONE);
			exitLayout.setPadding(0, 0, 0, 0);
			exitBtn.setSpecialBtn(context, ThemeColors.white, ThemeColors.lightGray, ThemeColors.resolveThemeColor(), 0);
		}else {
			exitBtn.setSpecialBtnByTitleLayoutColor(context,
					ThemeColors.resolveThemeColor(),
					ThemeColors.lightGray, ThemeColors.white);
		}
		exitBtn.setText(MousekeTools.getTextFromResId(context, "_log_out_"));
		exitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// The logout confirmation is left to logoutQuren; the tap itself only passes the
				// double-click guard.
				logoutQuren();
			}
		});
		// The avatar is a square a fifth of the screen wide. On a 1080-pixel screen it is 216 by
		// 216, and the header row is 216 * 5 / 4 = 270 high.
		int width_user_img = SpotliveTabBarRootActivity.getScreenWidth() / 5;
		
		params_img = new LinearLayout.LayoutParams(width_user_img,
				width_user_img);
		// displaySize gets the same square size as the avatar view.
		displaySize = new BitmapDisplaySize();
		displaySize.setWidth(width_user_img);
		displaySize.setHeight(width_user_img);
		userImg = (SpotliveImageView) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.userinfo_weidao_img"));
		userImg.setLayoutParams(params_img);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, width_user_img * 5 / 4);
		params2.gravity = Gravity.CENTER;
		iconLayout.setLayoutParams(params2);
		iconLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// Tapping the header row or the avatar opens the same next level with the code
				// "10029".
				displayNextLevel(null, null, "10029", "", null);
			}
		});
		userImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				displayNextLevel(null, null, "10029", "", null);
			}
		});
		userName = (TextView) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.userinfo_weidao_username"));
		huiyuan = (TextView) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.userinfo_weidao_huiyuan"));
		score_title = (TextView) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.userinfo_weidao_score_title"));
		score = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_weidao_score"));
		if (CurrentApp.currentAppIsChihuo() || CurrentApp.currentAppIsChihuo_booth()) {
			score.setVisibility(View.VISIBLE);
			score_title.setVisibility(View.VISIBLE);
			// This label text is only a first value; setLayoutValue later replaces it with the
			// _integral_ string resource.
			score_title.setText("积分\t:\t");
		} else {
			score.setVisibility(View.GONE);
			score_title.setVisibility(View.GONE);
		}

		// All four header texts use the inherited currentUiTxtSize in scaled pixels.
		userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentUiTxtSize);
		huiyuan.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentUiTxtSize);
		score_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentUiTxtSize);
		score.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentUiTxtSize);

		userName.setTextColor(ThemeColors.mediumGray);
		score_title.setTextColor(ThemeColors.mediumGray);
		score.setTextColor(ThemeColors.scarletRed);
	}

	/**
	 * Called with the fetched text, which is not used here; it only starts a refresh that reads
	 * the stored login string.
	 */
	@Override
	public void afterGetUserInfo(String text) {
		sendUpdateUiMsg();
	}

	/**
	 * Created in initUserInfo before the first sendUpdateUiMsg call; every refresh path goes
	 * through it.
	 */
	UpdateUiHander updateUiHander;

	/**
	 * One refresh covers both the header, through the handler's callback into setLayoutValue, and
	 * the message badge, through getMsg.
	 */
	private void sendUpdateUiMsg() {
		updateUiHander.sendUpdateUiMsg();
		getMsg();
	}

	/**
	 * Returns without touching the views if there is no stored login string or it cannot be
	 * parsed, so the header keeps its previous contents.
	 */
	private void setLayoutValue() {
		String userInfoStr = DalratorLoginAdapter.getUserInfoStr();
		if (userInfoStr == null)
			return;
		UserInfo userInfo = UserInfo.getUserInfo(userInfoStr);
		if (null == userInfo)
			return;
		userName.setText(userInfo.getShowName());
		userInfo.showPersonImg(userImg, true, true);

		// Only the first membership level name is shown; a null or empty list hides the label.
		List<String> huiyuanLevelName = userInfo.getHuiyuanLevelName();
		if (huiyuanLevelName != null && huiyuanLevelName.size() > 0) {
			huiyuan.setText(huiyuanLevelName.get(0));
			huiyuan.setVisibility(View.VISIBLE);
		} else {
			huiyuan.setVisibility(View.GONE);
		}
		score_title.setText(MousekeTools.getTextFromResId(context,
				ResourceIndex.getResourceId("R.string._integral_")));
		score.setText(String.valueOf(userInfo.getMainBonusPoint()));
		// The balance text is the account balance followed directly by the currency type. The
		// adapter is then given the list again so the top-up row redraws.
		if (topUp != null) {
			topUp.setValue(userInfo.getAccountBalance()
					+ userInfo.getCurrencyType());
			weidaoAdapter.setFunctions(userInfoFuctions);
			weidaoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs the base cleanup first, then drops the list reference and adds this screen's views to
	 * the inherited allViewsInLayout collection.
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
		allViewsInLayout.add(huiyuan);
		allViewsInLayout.add(score_title);
		allViewsInLayout.add(score);
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		favoriteFromWeidao = false;
	}

	/**
	 * The order matters. The list must exist before initList binds it, the handler must exist
	 * before sendUpdateUiMsg, and the views must exist before the handler's setLayoutValue touches
	 * them.
	 */
	@Override
	public void initUserInfo(AyTransaction ayTransaction) {
		super.initUserInfo(ayTransaction);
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
	 * After the base update, refreshes the header and starts a new system-message fetch.
	 */
	@Override
	public void updateUserInfoUi() {
		super.updateUserInfoUi();
		sendUpdateUiMsg();
	}
}
