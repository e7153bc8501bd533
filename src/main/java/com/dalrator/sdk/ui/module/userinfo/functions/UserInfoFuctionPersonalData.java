/*
 * Builds the personal data entry: its label comes from a string resource, with a fixed replacement
 * label and icon for some apps. A tap opens the editor through MousekeTools.showEditUserInfoUi.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;

public class UserInfoFuctionPersonalData extends UserInfoFuctionMain {

	public UserInfoFuctionPersonalData(Context context) {
		super(context);

		fuctionName = MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._personal_data_"));

		int iconid = ResourceIndex.getResourceId("R.drawable.personal_data");
		// The first match wins. Yixinbaobei changes both label and icon, the Yuemei and
		// Chuchengzhuangyuan group only the icon, and the Sanjinxing and Lanzhuanggui group both.
		// Any other app keeps the resource label and the personal_data icon.
		if (CurrentApp.currentAppIsYixinbaobei()) {
			fuctionName = "我的宝贝";
			iconid = ResourceIndex.getResourceId("R.drawable.yxbb_mybaby");
		} else if (CurrentApp.currentAppIsYuemei() || CurrentApp.currentAppIsChuchengzhuangyuan_booth() || CurrentApp.currentAppIsChuchengzhuangyuan()) {
			iconid = ResourceIndex.getResourceId("R.drawable.personal_data_yuemei");
		} else if (CurrentApp.currentAppIsSanjinxing() || CurrentApp.currentAppIsSanjinxing_Driver() || CurrentApp.currentAppIsLoveTheCity_Booth() 
				|| CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth() 
				|| CurrentApp.currentAppIsLanzhuanggui_logistics()) {
			fuctionName = "我的资料";
			iconid = ResourceIndex.getResourceId("R.drawable.personal_sanjinxing");
		}
		initFunctionDrawable(context, iconid);

	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();

		MousekeTools.showEditUserInfoUi(context);
		
	}

}
