package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.forum.ForumTools;
import com.dalrator.sdk.forum.PersonalSpaceModule;

/**
 * My space entry: opens the logged-in user's own personal space (screen 10112) in the app's
 * forum.
 */
public class UserInfoMySpace extends UserInfoFuctionMain {

	public UserInfoMySpace(Context context) {
		super(context);

		fuctionName = "我的空间";

		int iconid = ResourceIndex.getResourceId("R.drawable.my_space");
		// Both SAPE apps share the same icon.
		if (CurrentApp.currentAppIsSAPE() || CurrentApp.currentAppIsSAPE_booth()) {
			iconid = ResourceIndex.getResourceId("R.drawable.my_space_sape");
		}
		initFunctionDrawable(context, iconid);
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// PersonalSpaceModule reads whose space to show from these static fields, as when a
		// poster's icon is tapped in the forum.
		PersonalSpaceModule.forumId = ForumTools.appForumId;
		PersonalSpaceModule.currentInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		// The static fields outlive the screen, so this clears any related users left from an
		// earlier space.
		PersonalSpaceModule.relatedUsers = null;
		// Opened with no item or parent id; which space to show comes from the static fields set
		// above.
		MousekeTools.displayNextUi(null, null, 10112, "", null, SpotLiveEngine.userInfo, context);
	}

}
