/*
 * Builds and refreshes a user-info page. initUserInfo inflates the userinfo_zizhuan layout into
 * currentLayout, finds the header, money and list views, and fills the list of UserInfoFuctionMain
 * entries that the adapter renders. When CurrentApp.cAisZizhuan() holds, afterGetUserInfo and
 * spotliveOnResume (the latter only when logged in) request the income-stat and balance URLs, each
 * throttled by its own last-request timestamp against reloadTime. Income responses are parsed into
 * ZZ_Income, stored in preferences under "zz_income" and shown as total, yue, hasTixian and
 * today's figures, while balance responses set the membership line. The static helpers read the
 * stored income back, so other code can get the yue total without this view.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.CrashApplication;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.functions.UIFuctionPassWord;
import com.dalrator.sdk.ui.module.userinfo.functions.UIFuctionRewardDetails;
import com.dalrator.sdk.ui.module.userinfo.functions.UIFuctionTuiguang;
import com.dalrator.sdk.ui.module.userinfo.functions.UIFuctionYaoqing;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionAbout;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionContactService;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionCoupon;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoMyAds;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoMyShares;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoOrderFuction;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoSetting;
import com.dalrator.sdk.ui.module.userinfo.functions.YueMei_MyClient;
import com.dalrator.sdk.ui.module.userinfo.functions.YueMei_shoppers;
import com.dalrator.sdk.ui.module.wallet.WuliushijieWalletModule;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.module.zizhuan.entity.MyPlan;
import com.dalrator.sdk.ui.module.zizhuan.entity.RMB;
import com.dalrator.sdk.ui.module.zizhuan.income.ZZ_Income;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo_Zizhuan extends UserInfo_Base {

	public UserInfo_Zizhuan(Context context) {
		super(context);
	}

	AyListView ayListView;

	TextView displayName;
	TextView huiyuanName;
	TextView total, shouru_today;
	TextView yue;
	TextView hasTixian;
	SpotliveImageView icon;
	UserInfoFuctionMain contactService;

	LinearLayout tixianLayout;

	AyButton tixian;

	/**
	 * Minimum gap in milliseconds between two requests of the same kind (20000 ms = 20 s). Both
	 * timestamps start at 0, so on a real clock the first request of each kind always passes the
	 * check.
	 */
	int reloadTime = 20000;
	private long lastUpdateIncomeTime = 0;
	private long lastUpdateBalanceTime = 0;

	/**
	 * Last income parsed by getMyIncome's success callback. The tixian button passes it as JSON to
	 * the next screen, and it stays null until the first success.
	 */
	ZZ_Income zz_income;

	@Override
	protected void updateChildUiByHandler() {
		super.updateChildUiByHandler();
		String userInfoStr = DalratorLoginAdapter.getUserInfoStr();
		if (userInfoStr == null) {
		} else {
			UserInfo userInfo = UserInfo.getUserInfo(userInfoStr);
			if (userInfo != null) {
				displayName.setText(userInfo.getShowName(true));
				LoadImage.displayCircleImage(userInfo.getOttUserIconImageUrl(), icon, ResourceIndex.getResourceId("R.drawable.profile"));
			}
		}

	}

	AyButton login_out;

	@Override
	public void initUserInfo(AyTransaction ayTransaction) {
		super.initUserInfo(ayTransaction);
		initListValue();
		initMainLayout();
		initList();
		sentUpdateMainUiMessage();
	}

	@Override
	public void afterGetUserInfo(String str) {
		sentUpdateMainUiMessage();
		if (CurrentApp.cAisZizhuan()) {
			getMyIncome();
			getMyBalance();
		}
	}

	@Override
	public void updateUserInfoUi() {
		super.updateUserInfoUi();
		sentUpdateMainUiMessage();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (DalratorLoginAdapter.hasLogin() && CurrentApp.cAisZizhuan()) {
			getMyIncome();
			getMyBalance();
		}
	}

	private void hideTixianLayout() {
		if (tixianLayout != null)
			tixianLayout.setVisibility(View.GONE);
	}

	/**
	 * Example of the throttle: with the last request at 100000 ms and now 115000 ms, the gap of
	 * 15000 is at most 20000, so it returns unless ServerConfig.forceReload is set. The timestamp
	 * is stored before the request runs, so a failed request also starts a new 20 s window.
	 */
	private void getMyBalance() {
		long currentTimeMillis = System.currentTimeMillis();
		// reload at most once per reloadTime unless a reload is forced
		if (currentTimeMillis - lastUpdateBalanceTime <= reloadTime && !ServerConfig.forceReload) {
			return;
		}
		lastUpdateBalanceTime = currentTimeMillis;
		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(context);
		task_Body_JsonEntity.setRequestUrl(ServerConfig.myBalanceUrl, null);
		task_Body_JsonEntity.hideDialog(true);
		task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String jsonStr) {
				boolean error = AyResponseTool.hasError(jsonStr);
				try {
					if (error) {
						return;
					}
					// Expects an object whose "data" value is itself a JSON object. Its text from
					// getString is parsed again, and the callback ends silently when hasError
					// reports an error or "data" is absent.
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (!jsonObject.has("data")) {
						return;
					}
					String datastr = jsonObject.getString("data");

					JSONObject datajsonObject = new JSONObject(datastr);
					if (datajsonObject.has("balance")) {

						String balanceStr = datajsonObject.getString("balance");
						// The balance value is parsed as an object only when
						// MousekeTools.isJsonString accepts it, and then only its "RMB" entry is
						// read.
						if (MousekeTools.isJsonString(balanceStr)) {
							JSONObject balanceObject = new JSONObject(balanceStr);

							if (balanceObject.has("RMB")) {
								RMB rmb = JSON.parseObject(balanceObject.getString("RMB"), RMB.class);
								if (rmb.credit >= 1) {
								}
							}
						}

					}

					// The membership plan is the first entry with planType 100. With none, the
					// default label is shown. With one, canUse picks between the remaining-days
					// text built from expiryDate() and the expired text. If "myPlan" is absent,
					// the label keeps its previous value.
					if (datajsonObject.has("myPlan")) {
						List<MyPlan> myPlans = JSON.parseArray(datajsonObject.getString("myPlan"), MyPlan.class);
						MyPlan member = null;
						for (MyPlan myPlan : myPlans) {
							if (myPlan.planType == 100) {
								member = myPlan;
								break;
							}
						}
						if (member == null) {
							updateZizhuanHuiyuan(false, "");
						} else {
							String zizhuanHuiyuan = member.canUse() ? "会员剩余\t:\t" + member.expiryDate() + "\t天" : "会员服务到期";
							updateZizhuanHuiyuan(true, zizhuanHuiyuan);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String failedString) {
				updateZizhuanHuiyuan(false, "");
			}

		});
		task_Body_JsonEntity.execute();
	}

	/**
	 * Uses the same throttle as getMyBalance but with its own timestamp, so income and balance
	 * reload independently of each other.
	 */
	private void getMyIncome() {

		long currentTimeMillis = System.currentTimeMillis();
		if (currentTimeMillis - lastUpdateIncomeTime <= reloadTime && !ServerConfig.forceReload) {
			return;
		}
		lastUpdateIncomeTime = currentTimeMillis;

		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(context);
		task_Body_JsonEntity.setRequestUrl(ServerConfig.adIncomeStatUrl, null);
		task_Body_JsonEntity.hideDialog(true);
		task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String jsonStr) {
				// The income is saved before it is displayed, so static readers such as
				// getYueOfIncome see the same figures as the screen.
				zz_income = ZZ_Income.getZZIncome(jsonStr);
				saveIncome(zz_income);
				updateIncomeLayout(zz_income);
			}

			@Override
			public void onFailed(String failedString) {
			}

		});
		task_Body_JsonEntity.execute();
	}

	/**
	 * Initialises preferences with the application context, so this can be called statically
	 * without a view. A null income is stored as an empty string rather than leaving the old
	 * value.
	 */
	public static void saveIncome(ZZ_Income zz_income) {
		PreferenceUtil.init(CrashApplication.getAppContext());
		if (zz_income == null) {
			PreferenceUtil.commitString("zz_income", "");
		} else {
			PreferenceUtil.commitString("zz_income", JSON.toJSONString(zz_income));
		}
	}

	/**
	 * Returns the income saved by saveIncome. Any exception thrown while parsing the stored text
	 * yields null, and callers treat null as nothing stored.
	 */
	public static ZZ_Income getLocalIncome() {
		PreferenceUtil.init(CrashApplication.getAppContext());
		String localIncome = PreferenceUtil.getString("zz_income", "");
		ZZ_Income zz_income = null;
		try {
			zz_income = JSON.parseObject(localIncome, ZZ_Income.class);
		} catch (Exception e) {
		}
		return zz_income;
	}

	private void initHead(View view) {
		icon = (SpotliveImageView) findViewById(view, ResourceIndex.getResourceId("R.id.userinfo_zizhuan_icon"));
		displayName = (TextView) findViewById(view, ResourceIndex.getResourceId("R.id.userinfo_zizhuan_display"));
		huiyuanName = (TextView) findViewById(view, ResourceIndex.getResourceId("R.id.userinfo_zizhuan_huiyuan"));
		tixian = (AyButton) findViewById(view, ResourceIndex.getResourceId("R.id.userinfo_zizhuan_tixian"));
		tixian.setText(MousekeTools.getTextFromResId(context, "_zz_tixian_"));
		tixian.setSpecialBtnWithStroke(context, ThemeColors.white, 0, ThemeColors.lightGray, ThemeColors.white);
		// Padding scales with screen width through integer division. For example, a 1080 px width
		// gives unit 10, so 30 px left and right and 10 px top and bottom.
		int unit = SpotliveTabBarRootActivity.getScreenWidth() / 100;
		tixian.setPadding(unit * 3, unit, unit * 3, unit);
		tixian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// AvoidDoubleClick.clickAble gates the action, so rapid repeated taps do not open
				// the next screen more than once.
				if (AvoidDoubleClick.clickAble()) {
					JSONObject jsonObject = null;
					// The next screen receives null when no income has been loaded yet or when
					// zz_income's JSON text cannot be parsed.
					try {
						if (zz_income != null) {
							jsonObject = new JSONObject(zz_income.toJsonStr());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					MousekeTools.displayNextUi(SpotLiveEngine.FR_ZZ_cash2Alipay, context, jsonObject);
				}
			}
		});

		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					showEditUserInfo();
				}
			}
		});
	}

	/**
	 * Sums affiliattion balance, sponsoring balance and sponsoring userProfileBalance from the
	 * stored income, treating a missing section as 0 and returning 0 when nothing is stored. For
	 * example, 1.5 + 2.0 + 0.5 gives 4.0. This is the same formula updateIncomeLayout uses for
	 * balance.
	 */
	public static double getYueOfIncome() {
		ZZ_Income zz_income = getLocalIncome();
		double yue = 0;
		if (zz_income != null) {
			yue += zz_income.affiliattion == null ? 0 : zz_income.affiliattion.overall.balance;
			yue += zz_income.sponsoring == null ? 0 : zz_income.sponsoring.overall.balance;
			yue += zz_income.sponsoring == null ? 0 : zz_income.sponsoring.overall.userProfileBalance;
		}
		return yue;
	}

	/**
	 * Fills the money fields from the inflated tree. The tixian row is hidden when
	 * CurrentApp.cAisZizhuan() holds.
	 */
	private void initMoneyLayout(View view) {
		total = (TextView) findViewById(view, ResourceIndex.getResourceId("R.id.userinfo_zizhuan_total"));
		yue = (TextView) findViewById(view, ResourceIndex.getResourceId("R.id.userinfo_zizhuan_yue"));
		hasTixian = (TextView) findViewById(view, ResourceIndex.getResourceId("R.id.userinfo_zizhuan_has_tixian"));
		shouru_today = (TextView) findViewById(view, ResourceIndex.getResourceId("R.id.userinfo_zizhuan_shouyi_today"));
		tixianLayout = (LinearLayout) findViewById(view, ResourceIndex.getResourceId("R.id.zz_today_tixian_layout"));
		if (CurrentApp.cAisZizhuan()) {
			hideTixianLayout();
		}
	}

	/**
	 * Each figure adds the parts present, treating a null affiliattion or sponsoring section as 0.
	 * Total is income plus income plus userProfileIncome, and balance is the matching balance
	 * fields.
	 */
	private void updateIncomeLayout(ZZ_Income zz_income) {
		double sum = zz_income.affiliattion == null ? 0 : zz_income.affiliattion.overall.income;
		sum += zz_income.sponsoring == null ? 0 : zz_income.sponsoring.overall.income;
		sum += zz_income.sponsoring == null ? 0 : zz_income.sponsoring.overall.userProfileIncome;

		double balance = zz_income.affiliattion == null ? 0 : zz_income.affiliattion.overall.balance;
		balance += zz_income.sponsoring == null ? 0 : zz_income.sponsoring.overall.balance;
		balance += zz_income.sponsoring == null ? 0 : zz_income.sponsoring.overall.userProfileBalance;

		// hasTixian is total minus balance. For example, sum 10.0 and balance 4.0 show 6.0.
		double tixian = DoubleOperationUtil.sub(sum, balance);

		// Today's figure adds five parts: affiliattion todayCPM and todayShare, plus sponsoring
		// todayShare, todayFeePlan and todayCPM.
		double today = zz_income.affiliattion == null ? 0 : zz_income.affiliattion.today.todayCPM;
		today += zz_income.affiliattion == null ? 0 : zz_income.affiliattion.today.todayShare;
		today += zz_income.sponsoring == null ? 0 : zz_income.sponsoring.today.todayShare;
		today += zz_income.sponsoring == null ? 0 : zz_income.sponsoring.today.todayFeePlan;
		today += zz_income.sponsoring == null ? 0 : zz_income.sponsoring.today.todayCPM;
		total.setText(MousekeTools.getShowDouble(sum));
		yue.setText(MousekeTools.getShowDouble(balance));
		shouru_today.setText(MousekeTools.getShowDouble(today));

		hasTixian.setText(MousekeTools.getShowDouble(tixian));
		// Publishes the balance through a static field of WuliushijieWalletModule, so that module
		// reads the value from the most recent income response.
		WuliushijieWalletModule.canTixinMoney = balance;
	}

	UserInfoFunctionListViewAdapter listViewAdapter;

	/**
	 * When the flag is true the given text is shown. When it is false a fixed default label is
	 * shown and showString is ignored.
	 */
	private void updateZizhuanHuiyuan(boolean zizhuanHuiyuan, String showString) {
		if (zizhuanHuiyuan) {
			huiyuanName.setText(showString);
		} else {
			huiyuanName.setText("普通会员");
		}
	}

	private void initMainLayout() {
		// The inflated ScrollView is added to currentLayout with the inherited params. initHead
		// and initMoneyLayout then search this same tree, so they must run after the inflate.
		ScrollView inflate = (ScrollView) View.inflate(context, ResourceIndex.getResourceId("R.layout.userinfo_zizhuan"), null);

		currentLayout.addView(inflate, params);

		ayListView = (AyListView) findViewById(inflate, ResourceIndex.getResourceId("R.id.userinfo_zizhuan_list"));
		ayListView.setFocusable(false);
		ayListView.setDividerHeight(0);

		login_out = (AyButton) findViewById(inflate, ResourceIndex.getResourceId("R.id.userinfo_zizhuan_exit"));

		login_out.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					logoutQuren();
				}
			}
		});
		login_out.setText(MousekeTools.getTextFromResId(context, "_zz_login_out_"));
		login_out.setSpecialBtn(context, ThemeColors.resolveThemeColor(), ThemeColors.lightGray, ThemeColors.white);
		initHead(inflate);
		initMoneyLayout(inflate);
	}

	private void initList() {
		// The adapter and the click handler share userInfoFuctions, so the order of entries in
		// initListValue is the display order.
		listViewAdapter = new UserInfoFunctionListViewAdapter(context);
		listViewAdapter.setFunctions(userInfoFuctions);
		ayListView.setAdapter(listViewAdapter);
		ayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					int headerViewsCount = ayListView.getHeaderViewsCount();
					// Header rows shift positions. For example, with one header, a tap at position
					// 3 opens userInfoFuctions index 2.
					int index = position - headerViewsCount;
					UserInfoFuctionMain userInfoFuctionMain = userInfoFuctions.get(index);
					userInfoFuctionMain.displayNextUi();
				}
			}
		});
	}

	private void initListValue() {
		// Reuses and clears the existing list, so calling initUserInfo again does not duplicate
		// entries. Every entry except the contact service is added only when cAisZizhuan() holds,
		// so the list can end up empty.
		if (userInfoFuctions != null) {
			userInfoFuctions.clear();
		} else {
			userInfoFuctions = new ArrayList<UserInfoFuctionMain>();
		}
		contactService = new UserInfoFuctionContactService(context);

		if (CurrentApp.cAisZizhuan()) {
			UserInfoMyShares userInfoMyShares = new UserInfoMyShares(context);
			UserInfoMyAds userInfoMyAds = new UserInfoMyAds(context);

			UserInfoFuctionAbout userInfoFuctionAbout = new UserInfoFuctionAbout(context);
			UserInfoFuctionMessage userInfoFuctionMessage = new UserInfoFuctionMessage(context);
			YueMei_MyClient myClient = new YueMei_MyClient(context);
			YueMei_shoppers yueMei_shoppers = new YueMei_shoppers(context);
			UIFuctionRewardDetails uiFuctionRewardDetails = new UIFuctionRewardDetails(context);
			{
				userInfoFuctions.add(uiFuctionRewardDetails);

				userInfoFuctions.add(myClient);
				UserInfoFuctionMain zizhuanYaoqinlianjie = new UIFuctionYaoqing(context);
				// The invitation entry gets its link only when ZZT.specialDataDict is loaded;
				// otherwise it is added without a link URL.
				if (ZZT.specialDataDict != null) {
					zizhuanYaoqinlianjie.setLinkUrl(ZZT.specialDataDict.userRecommendURL);
				}
				userInfoFuctions.add(zizhuanYaoqinlianjie);
				userInfoFuctions.add(yueMei_shoppers);

				userInfoFuctions.add(userInfoMyShares);
				userInfoFuctions.add(userInfoMyAds);

				UIFuctionTuiguang uiFuctionTuiguang = new UIFuctionTuiguang(context);
				userInfoFuctions.add(uiFuctionTuiguang);
				UserInfoFuctionCoupon userInfoFuctionCoupon = new UserInfoFuctionCoupon(context);

				UserInfoFuctionMain pingtaixieyi = new UIFuctionYaoqing(context);
				if (ZZT.specialDataDict != null) {
					pingtaixieyi.setLinkUrl(ZZT.specialDataDict.registrationAgreementURL);
					pingtaixieyi.setFunctionName("相关协议");
					pingtaixieyi.setIconRes(ResourceIndex.getResourceId("R.drawable.zizhuan_xieyi"));
					pingtaixieyi.setClickYaoqing(false);
				}

				userInfoFuctions.add(userInfoFuctionCoupon);
				UIFuctionPassWord uiFuctionPassWord = new UIFuctionPassWord(context);
				userInfoFuctions.add(uiFuctionPassWord);
			}

			UserInfoOrderFuction userInfoOrderFuction = new UserInfoOrderFuction(context);
			userInfoFuctions.add(userInfoOrderFuction);

			UserInfoSetting userInfoSetting = new UserInfoSetting(context);
			userInfoFuctions.add(userInfoSetting);
		}

		// The contact-service entry always goes last, and only when at least one phone number
		// exists.
		if (phoneArray != null && phoneArray.length > 0) {
			contactService.setPhoneNumbers(phoneArray);
			userInfoFuctions.add(contactService);
		}
	}

	private void showEditUserInfo() {
		// Opens the driver-info editor when cAisLvkuangcz() holds, and the general user-info
		// editor otherwise.
		if (CurrentApp.cAisLvkuangcz()) {
			MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_EDIT_DriverInfo, context);
		} else {
			MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_EDIT_USERINFO, context);
		}
	}

}
