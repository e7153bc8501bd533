/*
 * Shows the user's favorites as a tab host of four embedded screens, switched by a radio group
 * instead of the tab indicators. onCreate first checks that the engine singleton exists; if not,
 * it restarts the app and closes. Otherwise it builds the title bar and radio buttons, then
 * registers the tabs. Each radio selection writes a level type, a default item id and an empty
 * theme into the shared user preferences before switching to the matching tab, so the embedded
 * screen can read which category to show.
 */
package com.dalrator.sdk.ui.stage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_weidao;
import com.dalrator.sdk.ui.stage.base.BaseTabActivity;

public class DalratorFavorites extends BaseTabActivity implements RadioGroup.OnCheckedChangeListener {

	// 初始的字体大小
	private int currentTxtSize = AppHelper.defaultSpacing - 3;
	private TabHost mHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the engine singleton the tab intents below cannot be built, so the app is
		// restarted and this screen is closed instead.
		if (SpotLiveEngine.instance == null) {
			MousekeTools.startDalrator(this);
			finish();
			return;
		}
		setContentView(ResourceIndex.getResourceId("R.layout.dalrator_favorites"));
		initWindow();
		findAndSetRadioButtons();
		initTabhost();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void findAndSetRadioButtons() {
		initTitle();

		RadioGroup radio_group = (RadioGroup) findViewById(ResourceIndex.getResourceId("R.id.favorites_radiogroup"));
		RadioButton yaoyiyao = (RadioButton) findViewById(ResourceIndex.getResourceId("R.id.favorites_yaoyiyao"));
		RadioButton goods = (RadioButton) findViewById(ResourceIndex.getResourceId("R.id.favorites_goods"));
		RadioButton picture = (RadioButton) findViewById(ResourceIndex.getResourceId("R.id.favorites_picture"));
		RadioButton flyer = (RadioButton) findViewById(ResourceIndex.getResourceId("R.id.favorites_flyer"));
		yaoyiyao.setTextSize(currentTxtSize);
		goods.setTextSize(currentTxtSize);
		picture.setTextSize(currentTxtSize);
		flyer.setTextSize(currentTxtSize);

		// The yaoyiyao button is hidden in every case; goods is shown only when the screen was
		// opened with favoriteFromWeidao set.
		yaoyiyao.setVisibility(View.GONE);
		if (UserInfo_weidao.favoriteFromWeidao) {
			goods.setVisibility(View.VISIBLE);
		} else {
			goods.setVisibility(View.GONE);
		}
		// Reset the flag so a later opening from elsewhere hides the goods button again.
		UserInfo_weidao.favoriteFromWeidao = false;
		// mHost must be assigned before the listener is set and check is called, because check
		// triggers onCheckedChanged, which uses mHost.
		mHost = getTabHost();
		radio_group.setOnCheckedChangeListener(this);
		// Picture is the initial selection, which writes type 10010 and selects tag ONE.
		radio_group.check(ResourceIndex.getResourceId("R.id.favorites_picture"));
	}

	private void initTabhost() {
		// Each tab's content is the class the engine registers for a level type. The same numbers
		// are written as "type" in onCheckedChanged, and tags ONE to FOUR tie each radio button to
		// its tab.
		Intent intent_pictureSelector = new Intent(this, SpotLiveEngine.instance.getLevelTypeInstanceClass(10010));
		Intent intent_yaoyiyao = new Intent(this, SpotLiveEngine.instance.getLevelTypeInstanceClass(10015));
		Intent intent_flyer = new Intent(this, SpotLiveEngine.instance.getLevelTypeInstanceClass(10014));
		Intent intent_goods = new Intent(this, SpotLiveEngine.instance.getLevelTypeInstanceClass(10037));
		mHost.addTab(mHost.newTabSpec("ONE").setIndicator("ONE").setContent(intent_pictureSelector));
		mHost.addTab(mHost.newTabSpec("TWO").setIndicator("TWO").setContent(intent_yaoyiyao));
		mHost.addTab(mHost.newTabSpec("THREE").setIndicator("THREE").setContent(intent_flyer));
		mHost.addTab(mHost.newTabSpec("FOUR").setIndicator("FOUR").setContent(intent_goods));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		// Every branch commits itemId, type and theme through three separate edits before
		// switching tabs; an id that matches none of the buttons changes nothing.
		if (checkId == ResourceIndex.getResourceId("R.id.favorites_picture")) {
			SpotLiveEngine.userInfo.edit().putLong("itemId", AppHelper.defaultItemId).commit();
			SpotLiveEngine.userInfo.edit().putInt("type", 10010).commit();
			SpotLiveEngine.userInfo.edit().putString("theme", "").commit();
			mHost.setCurrentTabByTag("ONE");
		} else if (checkId == ResourceIndex.getResourceId("R.id.favorites_yaoyiyao")) {
			SpotLiveEngine.userInfo.edit().putLong("itemId", AppHelper.defaultItemId).commit();
			SpotLiveEngine.userInfo.edit().putInt("type", 10015).commit();
			SpotLiveEngine.userInfo.edit().putString("theme", "").commit();
			mHost.setCurrentTabByTag("TWO");
		} else if (checkId == ResourceIndex.getResourceId("R.id.favorites_flyer")) {
			SpotLiveEngine.userInfo.edit().putLong("itemId", AppHelper.defaultItemId).commit();
			SpotLiveEngine.userInfo.edit().putInt("type", 10014).commit();
			SpotLiveEngine.userInfo.edit().putString("theme", "").commit();
			mHost.setCurrentTabByTag("THREE");
		}else if (checkId == ResourceIndex.getResourceId("R.id.favorites_goods")) {
			SpotLiveEngine.userInfo.edit().putLong("itemId", AppHelper.defaultItemId).commit();
			SpotLiveEngine.userInfo.edit().putInt("type", 10037).commit();
			SpotLiveEngine.userInfo.edit().putString("theme", "").commit();
			mHost.setCurrentTabByTag("FOUR");
		}
	}

	/**
	 * Sizes and colors the shared title bar; the Kuaigou check comes after the defaults so its
	 * orange background and white text override them.
	 */
	public void initTitle() {
		RelativeLayout tl = (RelativeLayout) findViewById(ResourceIndex.getResourceId("R.id.window_title_layout"));
		tl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, AppHelper.titleBarHeight));

		TextView aylist = (TextView) findViewById(ResourceIndex.getResourceId("R.id.title_aylist"));
		aylist.setText(ResourceIndex.getResourceId("R.string.myFavorite"));
		aylist.setTextSize(AppHelper.defaultSpacing);
		ImageView iv_share = (ImageView) tl.findViewById(ResourceIndex.getResourceId("R.id.title_share"));
		iv_share.setEnabled(true);
		iv_share.setClickable(true);
		
		tl.setBackgroundColor(AppHelper.themeColor);
		aylist.setTextColor(AppHelper.textColor);
		iv_share.setImageResource(AppHelper.titleIconRes);
		if (CurrentApp.currentAppIsKuaigou()) {
			tl.setBackgroundColor(ThemeColors.orangeStrong);
			aylist.setTextColor(ThemeColors.white);
		}

		// The title icon works as a back button; AvoidDoubleClick drops rapid repeat taps so
		// finish is not called twice.
		iv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					finish();
				}
			}
		});
	}

}
