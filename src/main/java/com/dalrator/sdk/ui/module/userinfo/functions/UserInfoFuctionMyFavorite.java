/*
 * Builds the favorites entry: a label from a string resource and an icon chosen per app. A tap
 * routes to one of three destinations: a flyer favorites frame, one of two product favorites
 * frames, or the DalratorFavorites activity. The frame paths receive a JSON data object. The
 * activity path instead writes its parameters into SpotLiveEngine.userInfo and sets a
 * UserInfo_weidao flag.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;
import android.content.Intent;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_weidao;
import com.dalrator.sdk.ui.stage.DalratorFavorites;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoFuctionMyFavorite extends UserInfoFuctionMain {

	public UserInfoFuctionMyFavorite(Context context) {
		super(context);

		fuctionName = MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._my_collection_"));

		int iconid = ResourceIndex.getResourceId("R.drawable.userinfo_favorite_gray");
		// This broad first group gets the standard favorite icon; later branches are reached only
		// when none of these checks match.
		if (SpotLiveEngine.SecretKey.equals("<APP_KEY_1>") || SpotLiveEngine.SecretKey.equals("<APP_KEY_2>")
				|| CurrentApp.currentAppIsYuanfang() || CurrentApp.cAisEJina() || CurrentApp.currentAppIsShigewanlixing()
				|| CurrentApp.currentAppIsMeimei() || CurrentApp.currentAppIsChihuo() || CurrentApp.currentAppIsChihuo_booth() || CurrentApp.currentAppIsLoveTheCity() || 
                CurrentApp.cAisJixie() || CurrentApp.currentAppIsQuanminmianfei() || CurrentApp.currentAppIsShangchengshenghuo() || CurrentApp.cAisZizhuan()
                || CurrentApp.cAisRuide() || CurrentApp.cAisTongshengmuying() || CurrentApp.cAisLongchengHome() || CurrentApp.cAisZhaohuoer() || CurrentApp.cAisZhaohuoer_booth() || SpotLiveEngine.SecretKey.equals("<APP_KEY_3>")) {
			iconid = ResourceIndex.getResourceId("R.drawable.userinfo_favorite");
		} else if (SpotLiveEngine.SecretKey.equals("<APP_KEY_4>")) {
			iconid = ResourceIndex.getResourceId("R.drawable.userinfo_favorite_kuaigou");
		} else if (CurrentApp.currentAppIsYixinbaobei() || CurrentApp.cAisBaobei()) {
			iconid = ResourceIndex.getResourceId("R.drawable.yxbb_favorite");
		} else if (CurrentApp.currentAppIsMingde()) {
			iconid = ResourceIndex.getResourceId("R.drawable.favorite_md");
		} else if (CurrentApp.currentAppIsChuchengzhuangyuan()) {
			iconid = ResourceIndex.getResourceId("R.drawable.favorite_chucheng");
		}  else if (CurrentApp.currentAppIsZhongtuan()) {
			iconid = ResourceIndex.getResourceId("R.drawable.favorite_zhongtuan");
		} else if (CurrentApp.cAisMufan()) {
			iconid = ResourceIndex.getResourceId("R.drawable.mufan_favorite");
		}
		// Toubiaobao skips loading, leaving fuctionDrawable null.
		if (!CurrentApp.currentAppIsToubiaobao()) {
			initFunctionDrawable(context, iconid);
		}

	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// The data object carries the label as shown at tap time under title_tag_from_parent,
		// including any name set through setFunctionName.
		JSONObject data = new JSONObject();
        try {
			data.put("title_tag_from_parent", fuctionName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Mingde is checked before currentAppUseNewProduct, so it takes the flyer frame even if it
		// also matches the new product check.
		if(CurrentApp.currentAppIsMingde()) {
			MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_FLYER_FAVORITE, context, data);
		} else if (CurrentApp.currentAppUseNewProduct()) {
			// Within the new product branch, Hongrun opens the booth favorites frame and every
			// other app the product favorites frame; both receive data.
			if (CurrentApp.cAisHongrun()) {
				MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_MM_Favorite_Booth, context, data);
			} else {
				MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_MMDJFavoriteProductModule, context, data);
			}
			
		} else {
			// This branch does not use data. It sets favoriteFromWeidao, then writes itemId as
			// AppHelper.invalidId, type 10010 and an empty theme, each with its own commit, before
			// starting DalratorFavorites.
			UserInfo_weidao.favoriteFromWeidao = true;
			SpotLiveEngine.userInfo.edit().putLong("itemId", AppHelper.invalidId).commit();
			SpotLiveEngine.userInfo.edit().putInt("type", 10010).commit();
			SpotLiveEngine.userInfo.edit().putString("theme", "").commit();
			Intent intent = new Intent();
			intent.setClass(context, DalratorFavorites.class);
			context.startActivity(intent);
		}
	}

}
