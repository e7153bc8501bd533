/*
 * Base for profile modules: setAndStart syncs, reads contact phone numbers from the item's option7
 * JSON and then calls initUserInfo, which sets the title, shows the login UI when login is needed
 * and sets up the scanner icon. On resume the login UI is shown or hidden by login state, and the
 * user info is either requested again or redrawn through updateUserInfoUi, which subclasses
 * override. Logout finishes the activity unless special mode is on and blocks repeat calls for 100
 * ms.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.qrcode.Zxing.QrCodeScannerActivity;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfo_Base extends SpotliveModule implements GetUserInfoInterface, UpdateUserInfoUiListener {
	public int currentUiTxtSize = AppHelper.defaultSpacing - 3;
	protected List<UserInfoFuctionMain> userInfoFuctions;
	/**
	 * Re-entry guard for logout, cleared 100 ms after each logout.
	 */
	private boolean loginOut = false;
	/**
	 * Contact numbers from option7, or AppHelper.defaultPhones when none are found.
	 */
	public String[] phoneArray;

	public UserInfo_Base(Context context) {
		super(context);
		this.mustLogin = true;
	}

	@Override
	public void afterGetUserInfo(String userinfo) {
		updateUserInfoUi();
	}

	/**
	 * With no matching item the title falls back to a string resource; a needed login also sets
	 * UserInfoModule.isLogining.
	 */
	public void initUserInfo(AyTransaction transaction) {
		DalratorLoginAdapter.tagEditUserInfo();
		Item item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
		if (null == item) {
			setTitle(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._personal_center_")));
		} else {
			setTitle(item.getTitle());
		}

		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		}
		if (!AppFlags.scannerDisabled) {
			editQrcode();
		}
	}

	@Override
	public void updateUserInfoUi() {
	}

	/**
	 * initPhoneArray and initUserInfo read this.transaction only after super.setAndStart has run.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		Item item = MousekeTools.getItemWithTransaction(this.transaction);
		initPhoneArray(item);
		initUserInfo(this.transaction);
	}

	/**
	 * With a login and no bandTuijianmaIng in progress, missing local user info is flagged for
	 * fetching, otherwise the UI is redrawn.
	 */
	@Override
	public void spotliveOnResume() {
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else if (!bandTuijianmaIng) {
			hideLoginUi();
			if (DalratorLoginAdapter.getUserInfoFromLocal() == null) {
				DalratorLoginAdapter.tagEditUserInfo();
			} else {
				updateUserInfoUi();
			}
		}
		if (!UserInfoModule.isLogining) {
			DalratorLoginAdapter.saveUserInfo(context, this);
		}
	}

	public void logoutQuren() {
		logout();
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	private void editQrcode() {
		// 显示二维码图标
		title_qrcode.setImageResource(ResourceIndex.getResourceId("R.drawable.scanner_icon"));
		title_qrcode.setVisibility(View.VISIBLE);
		title_qrcode.setEnabled(true);
		title_qrcode.setClickable(true);
		title_qrcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble()) {
					Intent i = new Intent();
					i.setClass(UserInfo_Base.this.context, QrCodeScannerActivity.class);
					UserInfo_Base.this.context.startActivity(i);
				}
			}
		});
	}

	/**
	 * Repeated calls within 100 ms are ignored; in special mode the activity stays open.
	 */
	private void logout() {
		if (!loginOut) {
			if (!AppHelper.specialModeFlag) {
				((Activity) context).finish();
			}

			DalratorLoginAdapter.loginOut(context);

			loginOut = true;

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					loginOut = false;
				}
			}, 100);
		}
	}

	/**
	 * Expects {"contactModule":{"phoneNumber":[...]}}; a null item, bad JSON or missing key is
	 * swallowed, and an absent or empty list falls back to the defaults.
	 */
	private void initPhoneArray(Item item) {
		try {
			String option7 = item.getOption7();
			JSONObject contactJsonObj = new JSONObject(option7);
			if (contactJsonObj.has("contactModule")) {
				JSONObject contactModule = contactJsonObj.getJSONObject("contactModule");
				if (contactModule.has("phoneNumber")) {
					JSONArray phoneNumber = contactModule.getJSONArray("phoneNumber");
					int length = phoneNumber.length();
					phoneArray = new String[length];
					for (int i = 0; i < length; i++) {
						phoneArray[i] = phoneNumber.getString(i);
					}
				}
			}
		} catch (Exception e) {
		}

		if (null == phoneArray || 0 == phoneArray.length) {
			phoneArray = AppHelper.defaultPhones;
		}
	}
}
