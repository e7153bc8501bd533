/*
 * Shows the details of one promotion mission passed in as JSON. It builds a ShareBody for sharing
 * and loads the mission's page in a web view. It also reports shares per platform so the server
 * can grant the per-share reward. setAndStart parses the mission, then builds the views, then sets
 * up the title share button. updateChildUiByHandler fills the texts from the mission according to
 * its details style. A WeChat share result arrives through getBroadCastMessage and goes to
 * callback4Share. callback4Share calls hasShared2Platform only when that platform's flag is not
 * yet set. On success it sets the flag, bumps the share counter and shows the reward.
 */
package com.dalrator.sdk.ui.module.zizhuan.tuiguang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.ayshare.Items.DalratorShare;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Mission;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.ShareActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class M_Mission_Details extends SpotliveModule {
	/**
	 * Static and set on each initMission, so it holds the mission most recently parsed by any
	 * instance; other code can reach that same object through it.
	 */
	public static Mission mission_modify_local;
	SpotliveImageView userIcon;
	TextView displayName, creatDate, adTitle, adTotalMoney, ad_1, ad_1000,
			ad_yuedu_title, ad_jiangchi, ad_share_count, ad_yuedu_count, ad_bg_count;
	ProgressBar bar;
	AyButton shareBtn;
	LinearLayout jiangchiLayout, bgAndJiangChiLayout;

	LinearLayout webLayout;
	ProgressWebView webView;

	private Mission mission;
	private ShareBody shareBody;

	public M_Mission_Details(Context context) {
		super(context);
	}

	/**
	 * Accepts only the keys "qqtm", "weixintm" and "weibotm". Any other key, or an empty one, is
	 * ignored. If the matching platform flag is already above zero, only the message is shown and
	 * no request is sent.
	 */
	private void callback4Share(String string) {
		if (TextUtils.isEmpty(string))
			return;
		if (string.equals("qqtm")) {
			if ((mission != null) && (mission.platforms != null) && (mission.platforms.sharedOnQqtm > 0)) {
				AyDialog.showSimpleMsgOnlyOk(context, "分享成功");
			} else {
				hasShared2Platform(string);
			}
		} else if (string.equals("weixintm")) {
			if ((mission != null) && (mission.platforms != null) && (mission.platforms.sharedOnWeixintm > 0)) {
				AyDialog.showSimpleMsgOnlyOk(context, "分享成功");
			} else {
				hasShared2Platform(string);
			}
		} else if (string.equals("weibotm")) {
			if ((mission != null) && (mission.platforms != null) && (mission.platforms.sharedOnWeibotm > 0)) {
				AyDialog.showSimpleMsgOnlyOk(context, "分享成功");
			} else {
				hasShared2Platform(string);
			}
		}
	}

	/**
	 * The title-bar button checks for a double click and for login before it opens the share
	 * screen. It does nothing while shareBody is null, which is the case when no mission was
	 * parsed.
	 */
	private void editQrcode2Share() {
		title_qrcode.setVisibility(View.VISIBLE);
		title_qrcode.setImageResource(ResourceIndex.getResourceId("R.drawable.zizhuan_share_right"));
		title_qrcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				if (LoginUiActivity.needLoginFromLoginActivity(context))
					return;
				if (shareBody != null) {
					shareBody.canGetMoney = true;
					SpotLiveEngine.startShareActivity(context, shareBody);
				}
			}
		});
	}

	/**
	 * Posts the platform and the mission's scode to the story-shared URL. It reads mission.scode,
	 * so mission must be set when it is called.
	 */
	private void hasShared2Platform(final String platform) {
		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(context);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("platform", platform);
			jsonObject.put("scode", mission.scode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task_Body_JsonEntity.setRequestUrl(AppHelper.adStorySharedUrl, jsonObject);
		task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				// When AyResponseTool.hasError reports true, only the plain dialog is shown; no
				// flag or counter changes.
				if (AyResponseTool.hasError(response)) {
					AyDialog.showSimpleMsgOnlyOk(context, "分享成功");
				} else {
					if ((mission == null) || (mission.platforms == null))
						return;
					if (platform.equals("qqtm")) {
						// Setting the flag to 1 makes a later callback4Share for this platform
						// show just the message, without another request.
						mission.platforms.sharedOnQqtm = 1;
						updateUiByShareCallBack();
						// The reward dialog shows mission.sharedPrice formatted by getShowDouble
						// after the RMB sign.
						AyDialog.showSimpleMsgOnlyOk(context, "成功奖励" + ShoppingPeople.RMB
								+ MousekeTools.getShowDouble(mission.sharedPrice));
						return;
					} else if (platform.equals("weixintm")) {
						mission.platforms.sharedOnWeixintm = 1;
						updateUiByShareCallBack();
						AyDialog.showSimpleMsgOnlyOk(context, "成功奖励" + ShoppingPeople.RMB
								+ MousekeTools.getShowDouble(mission.sharedPrice));
						return;
					} else if (platform.equals("weibotm")) {
						mission.platforms.sharedOnWeibotm = 1;
						updateUiByShareCallBack();
						AyDialog.showSimpleMsgOnlyOk(context, "成功奖励" + ShoppingPeople.RMB
								+ MousekeTools.getShowDouble(mission.sharedPrice));
						return;
					}
				}
			}

			// Failures are ignored: no flag changes and no message appears.
			@Override
			public void onFailed(String error) {

			}
		});
		task_Body_JsonEntity.execute();
	}

	/**
	 * Builds the layout and binds views; it reads mission.operation only when a mission has been
	 * parsed.
	 */
	private void initMain() {
		setTitle(MousekeTools.getTextFromResId(context, "_renwu_xiangqing_"));

		LinearLayout layout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.zizhuan_mission_details"), null);
		currentLayout.addView(layout, params);

		userIcon = (SpotliveImageView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.zz_mission_user_icon"));
		displayName = (TextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.zz_mission_user_display"));
		creatDate = (TextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.zz_mission_user_date"));
		adTitle = (TextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.zz_mission_details_ad_title"));
		adTotalMoney = (TextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.zz_mission_details_ad_total_money"));
		ad_1 = (TextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.zz_mission_details_ad_1"));
		ad_1000 = (TextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.zz_mission_details_ad_1000"));
		ad_share_count = (TextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.zz_mission_details_ad_share_count"));
		ad_yuedu_count = (TextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.zz_mission_details_ad_baoguang_count"));
		ad_yuedu_title = (TextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.zz_mission_details_ad_baoguang_count_title"));
		jiangchiLayout = (LinearLayout) layout.findViewById(ResourceIndex
				.getResourceId("R.id.zz_mission_details_ad_total_money_layout"));
		bgAndJiangChiLayout = (LinearLayout) layout.findViewById(ResourceIndex
				.getResourceId("R.id.zz_mission_details_baoguanglayout"));
		ad_bg_count = (TextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.zz_mission_details_baoguanglayout_baog"));
		ad_jiangchi = (TextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.zz_mission_details_baoguanglayout_total"));
		
		
		shareBtn = (AyButton) layout.findViewById(ResourceIndex
				.getResourceId("R.id.zz_mission_details_share"));
		shareBtn.setText(MousekeTools.getTextFromResId(context, "_share_zhuanqian_"));

		// One eightieth of the screen width; a 720-pixel screen gives 9, so the button gets 18
		// pixels of horizontal and 9 of vertical padding.
		int padding = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		shareBtn.setSpecialBtn(context, ThemeColors.resolveThemeColor(),
				ThemeColors.lightGray, ThemeColors.white);
		shareBtn.setAyPadding(padding * 2, padding, padding * 2, padding);

		webLayout = (LinearLayout) layout.findViewById(ResourceIndex
				.getResourceId("R.id.zz_mission_details_web"));

		bar = (ProgressBar) findViewById(layout, ResourceIndex
				.getResourceId("R.id.zz_mission_details_bar"));

		// The web view is created only when none exists yet. The progress bar found above is
		// attached to it as its progress indicator.
		if (webView == null) {
			webView = new ProgressWebView(context, null);
			webView.setProgressbar(bar);
			webLayout.addView(webView, params);
			MousekeTools.initWebView(webView, context, false);
		}

		// Performs the same launch as the title button: it marks the share as able to earn money
		// and opens the share screen.
		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shareBody != null) {
					shareBody.canGetMoney = true;
					SpotLiveEngine.startShareActivity(context, shareBody);
				}
			}
		});

		if (mission != null)
		switch (mission.operation) {
		case 4:
			shareBtn.setVisibility(View.GONE);
			break;
		}

	}

	private void initMission() {
		// Without a Transmit carrying JSON, mission stays null and updateChildUiByHandler later
		// fills nothing.
		Transmit object = (Transmit) getObject();
		if ((object == null) || (object.jsonString == null))
			return;

		mission = Mission.parse(object.jsonString);
		mission_modify_local = mission;

		shareBody = new ShareBody();
		shareBody.badgeTitle = mission.badgeTitle;
		shareBody.badgeDescription = mission.badgeDescription;
		shareBody.scode = mission.scode;
		MerchantsImage merchantsImage = new MerchantsImage();
		merchantsImage.id = mission.iconId;
		merchantsImage.ts = mission.created;
		// The share image URL is built from the mission's icon id and creation time, using the
		// "pimgthumb" variant.
		shareBody.imageUrl = merchantsImage.getImageUrl("pimgthumb");

		// The share link is a fixed host followed by the mission's url path;
		// updateChildUiByHandler loads the same address.
		shareBody.shareUrl = "http://portal.example" + mission.url;

		final String oneTimeCode = mission.oneTimeCode;
		// A WeChat-specific link is set only when a one-time code exists; otherwise
		// shareUrl_weixin keeps its ShareBody default.
		if (!TextUtils.isEmpty(oneTimeCode)) {
			shareBody.shareUrl_weixin = "http://portal.example/zapp-back/"
					+ oneTimeCode + "/story";
		}

	}

	/**
	 * Updates the count locally with no server read; a count of 5 becomes "6次".
	 */
	private void updateUiByShareCallBack() {
		if (mission != null) {
			mission.monetizeSharedCounter += 1;
			ad_share_count.setText(mission.monetizeSharedCounter + "次");
		}
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// Releases the web view together with its container when the module's memory is cleared.
		MousekeTools.clearWebView(webView, webLayout);
	}

	@Override
	public void getBroadCastMessage(Object object) {
		super.getBroadCastMessage(object);
		// Only a JSONObject whose weixinShareCodeTag is 1 counts as a WeChat share, and only while
		// ShareActivity.clickShare2WeixinTM is set. Other tags are ignored, and a failed getInt is
		// only logged.
		if (object instanceof JSONObject) {
			final JSONObject jsonObject = (JSONObject) object;
			if (jsonObject.has("weixinShareCodeTag")) {
				try {
					switch (((JSONObject) object).getInt("weixinShareCodeTag")) {
					case 1:
						if (ShareActivity.clickShare2WeixinTM) {
							callback4Share("weixintm");
						}
						break;
					}
				} catch (org.json.JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void sendInitImageMessage(String imgLocalPath) {
		super.sendInitImageMessage(imgLocalPath);
		// Only in the zizhuan app build does a prepared local image go straight to sharing with
		// the mission's scode.
		if (CurrentApp.cAisZizhuan()) {
			DalratorShare.start2Share(context, shareBody.scode, imgLocalPath);
		}
	}

	@Override
	public void setAndStart(AyTransaction mHomeTransaction) {
		// Order matters here: initMission must run before initMain, which reads mission.operation.
		// Both must come before the title button setup and the UI update message, which rely on
		// shareBody and the bound views.
		syncDate(false);
		super.setAndStart(mHomeTransaction);
		initMission();
		initMain();

		editQrcode2Share();
		sentUpdateMainUiMessage();
	}

	@SuppressLint("NewApi")
	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		// Pauses the web view along with the module when it exists.
		if (webView != null)
			webView.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Resumes the web view along with the module when it exists.
		if (webView != null)
			webView.onResume();
	}

	@Override
	protected void updateChildUiByHandler() {
		super.updateChildUiByHandler();

		if (mission == null)
			return;
		
		UserInfo author = mission.author;
		// When the mission carries no author, the locally stored user is shown instead. If that is
		// null too, the icon and name stay unchanged.
		if (author == null) {
			author = DalratorLoginAdapter.getUserInfoFromLocal();
		}
		if (author != null) {
			UserInfo.showPersonImg(author, userIcon);
			displayName.setText(author.getDisplayName());
		}
		
		creatDate.setText(MousekeTools.getDateFromTime(
				mission.created, "yyyy-MM-dd HH:mm"));
		adTitle.setText(mission.badgeTitle);
		ad_1.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(mission.sharedPrice) + "/次");
		// The per-thousand price and the total budget are shown as whole numbers through
		// getIntFromDouble, while the per-share price keeps its decimals.
		ad_1000.setText(ShoppingPeople.RMB + MousekeTools.getIntFromDouble(Double.valueOf(mission.cpmPrice)) + "/千次");
		adTotalMoney.setText(ShoppingPeople.RMB + MousekeTools.getIntFromDouble(Double.valueOf(mission.budgetTotal)));
		
		
		// The own-mission style shows total counters and hides the share button, showing the
		// combined exposure-and-pool row instead of the pool row. The dating style swaps the view
		// title and shows the overall view count. The forwarding style shows the user's own share
		// and view counts. Any other style leaves these views as inflated.
		switch (mission.detials_Style) {
		case Mission.details_style_myself:
			ad_share_count.setText(mission.monetizeSharedCounter + "次");
			ad_yuedu_count.setText(mission.monetizeViewCounter + "次");
			ad_jiangchi.setText(ShoppingPeople.RMB + MousekeTools.getIntFromDouble(Double.valueOf(mission.budgetTotal)));
			ad_bg_count.setText(mission.viewCounter + "次");
			shareBtn.setVisibility(View.GONE);
			bgAndJiangChiLayout.setVisibility(View.VISIBLE);
			jiangchiLayout.setVisibility(View.GONE);
			break;
		case Mission.details_style_dating:
			ad_share_count.setText(mission.monetizeSharedCounter + "次");
			ad_yuedu_title.setText(MousekeTools.getTextFromResId(context, "zizhuan_has_baog_real"));
			ad_yuedu_count.setText(mission.viewCounter + "次");
			bgAndJiangChiLayout.setVisibility(View.GONE);
			break;
		case Mission.details_style_zhuanfa:
			ad_share_count.setText(mission.mySharedCounter + "次");
			ad_yuedu_count.setText(mission.myViewCounter + "次");
			bgAndJiangChiLayout.setVisibility(View.GONE);
			break;
		}

		String missionPayId = mission.url;
		String urlStr = "http://portal.example" + missionPayId;
		// The mission page is reloaded with the login headers each time this update runs.
		webView.loadUrl(urlStr, DalratorLoginAdapter
				.getWebViewHeaders());

	}
}
