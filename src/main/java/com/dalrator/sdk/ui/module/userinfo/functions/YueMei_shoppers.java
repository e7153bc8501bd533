/*
 * Builds the bind-guide entry of the user-info menu, whose label and icon depend on the app. For
 * the Quanminmianfei app they also depend on whether the stored user isChaoshi(). A tap always
 * opens the Yuemei shoppers frame and passes the label as title_tag_from_parent, so the next
 * screen shows the same text chosen here.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class YueMei_shoppers extends UserInfoFuctionMain {

    public YueMei_shoppers(Context context) {
	super(context);
	fuctionName = "绑定导购";
	int id = ResourceIndex.getResourceId("R.drawable.shoppers_yuemei");

	if (CurrentApp.cAisZizhuan()) {
	    fuctionName = "绑定推荐人";
	    id = ResourceIndex.getResourceId("R.drawable.shoppers_zizhuan");
	} else if (CurrentApp.cAisKayidai()) {
	    fuctionName = "绑定推荐人";
	    id = ResourceIndex.getResourceId("R.drawable.kayidai_bangding");
	} else if (CurrentApp.cAisRuide()) {
	    fuctionName = "我的推荐码";
	    id = ResourceIndex.getResourceId("R.drawable.kayidai_bangding");
	} else if (CurrentApp.currentAppIsQuanminmianfei()) {
	    // A null user gets the bind-referrer label, the same as a user who is not isChaoshi().
	    UserInfo user = DalratorLoginAdapter.getUserInfoFromLocal();
	    if (user != null && user.isChaoshi()) {
		fuctionName = "我的推荐码";
	    } else {
		fuctionName = "绑定推荐人";
	    }
	    id = ResourceIndex.getResourceId("R.drawable.shoppers_quanmin");
	}

	// When currentAppIsToubiaobao() is true the label is set but no icon is applied.
	if (!CurrentApp.currentAppIsToubiaobao()) {
	    initFunctionDrawable(context, id);
	}
    }

    @Override
    public void displayNextUi() {
	super.displayNextUi();
	// Whatever label the constructor picked, including the per-user one, is what the next frame
	// receives.
	JSONObject jo = new JSONObject();
	try {
	    jo.put("title_tag_from_parent", fuctionName);
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Yuemei_shoppers, context, jo);
    }
}
