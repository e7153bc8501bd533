/*
 * Base for tabbed recommendation screens that depend on the logged-in user. setAndStart inflates
 * the label layout and shows the login UI when the transaction needs it; each resume with a login,
 * and each login success, then tries to build the content. Building happens at most once, guarded
 * by hasInitLayout. It needs user info, and when that is not loaded yet it requests it once and
 * retries from the callback. Subclasses first fill groupList from the user's level in
 * initGroupList and then build views from it in initChildView.
 */
package com.dalrator.sdk.ui.module.yixiang.base;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecommendModule extends SpotliveModule {

	/**
	 * Level names that subclasses compare with the user's first level name to decide which tabs to
	 * show.
	 */
	protected final String FEN_GONG_SI_SPONSOR = "分公司";
	protected final String YUN_YING_ZHONG_XIN_SPONSOR = "运营中心";
	protected final String HE_HUO_REN_SPONSOR = "合伙人";
	protected final String SHANG_JIA_SPONSOR = "商家";
	protected final String VIP_HUI_YUAN_SPONSOR = "VIP会员";
	protected final String NORMAL_USER_SPONSOR = "高级会员";
	/**
	 * Set only after a successful build, so a build that found no user info is tried again on the
	 * next resume or login.
	 */
	boolean hasInitLayout = false;
	protected int mScreenWidth = 0;
	protected int mItemWidth = 0;
	protected LinearLayout lableMainLayout;
	/**
	 * Tab titles, filled by initGroupList before initChildView reads them.
	 */
	protected List<String> groupList = new ArrayList<String>();

	public BaseRecommendModule(Context context) {
		super(context);
	}

	private void initMainlayout() {
		initMainlayout(true);
	}

	/**
	 * requestUserInfo is false when called back from the user-info request, so one attempt makes
	 * at most one request instead of looping.
	 */
	private void initMainlayout(boolean requestUserInfo) {
		if (!hasInitLayout) {
			if (initLoginUserInfo()) {
				initGroupList();
				initChildView();
				hasInitLayout = true;
			} else if (requestUserInfo) {
				// The callback re-enters initMainlayout whatever errorString holds, but does not
				// request again; if user info did not load, the next resume or login retries.
				DalratorLoginAdapter.getUserInfoInfo(context,new GetUserInfoInterface() {
					@Override
					public void afterGetUserInfo(String errorString) {
						initMainlayout(false);
					}
				});
			}
		}
	}

	protected abstract void initChildView();

	protected abstract void initGroupList();

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		initMainlayout();
	}
	@Override
	public void setAndStart(AyTransaction transaction) {
		DalratorLoginAdapter.tagEditUserInfo();
		this.transaction = transaction;
		mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// A quarter of the screen width, so a 1080 px screen gives 270.
		mItemWidth = mScreenWidth / 4;
		lableMainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.lable_on_title"), null);
		currentLayout.addView(lableMainLayout, params);
		// When login is required, the login UI is shown and the shared UserInfoModule.isLogining
		// flag is raised. The content waits for loginSuccess or a later resume.
		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Content is built only when a login exists; otherwise the login UI stays in front.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
			initMainlayout();
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}
}
