/*
 * Adds the ratings entry. The constructor picks a label and an icon, with the Lvkuang apps getting
 * a longer label and their own icon. displayNextUi reads the locally stored user and passes it to
 * RateTools.evaluation.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.module.rate.RateTools;

public class UserInfoMySelfRatings extends UserInfoFuctionMain{

	public UserInfoMySelfRatings(Context context) {
		super(context);
		fuctionName = "评价";
		int drawable = ResourceIndex
				.getResourceId("R.drawable.rating_sanjinxing");
		if(CurrentApp.currentAppIsSanjinxing()||CurrentApp.currentAppIsSanjinxing_Driver()){
			drawable = ResourceIndex
					.getResourceId("R.drawable.rating_sanjinxing");
		} else if(CurrentApp.cAisLvkuang()||CurrentApp.cAisLvkuangcz()){
			fuctionName = "评分评价";
			drawable = ResourceIndex
					.getResourceId("R.drawable.lvkuang_rating");
		}
		// There is no Toubiaobao check here, so every app loads a drawable.
		initFunctionDrawable(context, drawable);
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// The user comes from local storage through DalratorLoginAdapter, not from
		// SpotLiveEngine.userInfo as in the screen-code entries.
		UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		RateTools.evaluation(context, userInfo, false);
	}
	
}
