/*
 * Builds the order-management entry of the user-info menu. The constructor picks the label and
 * icon from the running app or the engine's secret key, then hands the icon to
 * initFunctionDrawable. When the entry is tapped, displayNextUi opens an order-list frame chosen
 * by a second set of app checks. The label kept in fuctionName is read again at tap time and sent
 * to one branch as the next frame's title. Both methods test their conditions in a fixed order, so
 * the first match wins.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.pay_for_order.BasePay;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoOrderFuction extends UserInfoFuctionMain {

    public UserInfoOrderFuction(Context context) {
	super(context);
	fuctionName = MousekeTools.getTextFromResId(context,
		ResourceIndex.getResourceId("R.string._the_order_management_"));

	// The gray icon is the default, so any app not matched by the branches below keeps it.
	int id = ResourceIndex.getResourceId("R.drawable.userinfo_order_gray");
	// Checked first, so a matching engine key takes the plain order icon even for an app that a
	// later branch also names.
	if (SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_1")
		|| SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_2")) {
	    id = ResourceIndex.getResourceId("R.drawable.userinfo_order");
	} else if (CurrentApp.currentAppIsYuanfang()
		|| CurrentApp.cAisEJina()
		|| CurrentApp.currentAppIsShigewanlixing()
		|| CurrentApp.currentAppIsMeimei()
		|| CurrentApp.currentAppIsChihuo()
		|| CurrentApp.currentAppIsChihuo_booth()
		|| CurrentApp.currentAppIsLoveTheCity() || CurrentApp.cAisJixie()
		|| CurrentApp.currentAppIsShangchengshenghuo()
		|| CurrentApp.cAisLongchengHome()
		|| CurrentApp.currentAppIsQuanminmianfei() || CurrentApp.cAisKayidai()
		|| CurrentApp.cAisRuide() || CurrentApp.cAisTongshengmuying()
		|| CurrentApp.cAisZhaohuoer() || CurrentApp.cAisZhaohuoer_booth()
		|| SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_3")) {
	    id = ResourceIndex.getResourceId("R.drawable.userinfo_order");
	} else if (SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_4")) {
	    id = ResourceIndex.getResourceId("R.drawable.userinfo_order_kuaigou");
	} else if (CurrentApp.currentAppIsSAPE()) {
	    id = ResourceIndex.getResourceId("R.drawable.order_sape");
	} else if (CurrentApp.currentAppIsYuemei()
		|| CurrentApp.currentAppIsChuchengzhuangyuan()
		|| CurrentApp.currentAppIsChuchengzhuangyuan_booth()) {
	    id = ResourceIndex.getResourceId("R.drawable.order_yuemei");
	} else if (CurrentApp.currentAppIsZhongtuan()) {
	    id = ResourceIndex.getResourceId("R.drawable.order_zhongtuan");
	} else if (CurrentApp.cAisBaobei()) {
	    id = ResourceIndex.getResourceId("R.drawable.order_baobei");
	} else if (CurrentApp.cAisYoupin()) {
	    id = ResourceIndex.getResourceId("R.drawable.youpin_order");
	} else if (CurrentApp.cAisMufan()) {
	    id = ResourceIndex.getResourceId("R.drawable.mufan_order");
	} else if (CurrentApp.cAisZizhuan()) {
	    id = ResourceIndex.getResourceId("R.drawable.zizhuan_order");
	} else if (CurrentApp.cAisWELLFAR()) {
	    id = ResourceIndex.getResourceId("R.drawable.userinfo_order");
	    // Only this branch also replaces the label, and it looks the text up by string key rather
	    // than by resource id.
	    fuctionName = MousekeTools.getTextFromResId(context,
		    "_my_xunpan_list_");
	}
	// Runs after the whole chain, so only the id from the first matching branch is applied.
	initFunctionDrawable(context, id);
    }

    @Override
    public void displayNextUi() {
	super.displayNextUi();
	// Holds the label so the opened list can show it as its title, though only the branch that
	// passes jo sends it on.
	JSONObject jo = new JSONObject();
	try {
	    jo.put("title_tag_from_parent", fuctionName);
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	if (CurrentApp.currentAppIsShunfengche()) {
	    MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_SuyunOrderListModule, context);
	} else if (CurrentApp.currentAppIsYangche()) {
	    MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_SubsidyOrderListModule, context);
	} else if (CurrentApp.currentAppIsSAPE()
		|| CurrentApp.currentAppIsSAPE_booth()) {
	    MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_SAPE_OrderList, context);
	} else if (CurrentApp.cAisYiXiang()) {
	    MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_YXBuyerOrderList, context);
	} else if (CurrentApp.currentAppIsChihuo()
		|| CurrentApp.currentAppIsChihuo_booth()) {
	    MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Chihuo_OrderList, context);
	} else if (CurrentApp.cAisRuide() || BasePay.yueOfIncome()) {
	    MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Chihuo_OrderList, context, jo);
	} else if (CurrentApp.cAisWELLFAR()) {
	    MousekeTools.displayNextUi(SpotLiveEngine.FR_Wellfar_OrderList, context);
	} else {
	    // The default order list, for every app not matched above.
	    MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_UserOrderListModule, context);
	}
    }
}
