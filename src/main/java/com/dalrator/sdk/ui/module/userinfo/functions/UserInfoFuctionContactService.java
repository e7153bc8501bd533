/*
 * Contact-customer-service menu entry that picks its title and icon per app. On tap, it reads the
 * phone numbers and acts on their count: one number goes straight to a call dialog, several fill
 * currentStr and show an action sheet, and none shows a message dialog. A choice in the sheet is
 * sent back through onOtherButtonClick, which calls the chosen number.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.List;

public class UserInfoFuctionContactService extends UserInfoFuctionMain implements ActionSheet.ActionSheetListener {

	public UserInfoFuctionContactService(Context mContext_) {
		super(mContext_);
		
		// Yangche gets a fixed title and every other app reads it from a string resource. Later
		// branches can still overwrite fuctionName: the Wuliushijie, Yuemei, Sanjinxing group and
		// WELLFAR branches each set their own.
		if (CurrentApp.currentAppIsYangche()) {
			fuctionName = "投诉退货客服";
		} else {
			fuctionName = MousekeTools.getTextFromResId(mContext_, ResourceIndex.getResourceId("R.string._contact_customer_service_"));
		}
		// The gray phone icon is the fallback for any app that matches no branch below.
		int resId = ResourceIndex.getResourceId("R.drawable.userinfo_service_phone_gray");
		// Branches are tested top to bottom and the first true one decides. This group, plus three
		// fixed SecretKey values, gets the plain service phone icon.
		if (SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_1") || SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_2")
				|| CurrentApp.currentAppIsYuanfang() || CurrentApp.cAisEJina() || CurrentApp.currentAppIsShigewanlixing()
				|| CurrentApp.currentAppIsMeimei() || CurrentApp.currentAppIsChihuo() || CurrentApp.currentAppIsShangchengshenghuo()
				|| CurrentApp.cAisLongchengHome() || CurrentApp.currentAppIsLoveTheCity() || CurrentApp.currentAppIsQuanminmianfei()
				|| CurrentApp.cAisZizhuan() || CurrentApp.cAisKayidai() || CurrentApp.cAisRuide() || CurrentApp.cAisTongshengmuying()
				|| SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_3")) {
			resId = ResourceIndex.getResourceId("R.drawable.userinfo_service_phone");
		} else if (SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_4")) {
			resId = ResourceIndex.getResourceId("R.drawable.userinfo_service_phone_kuaigou");
		} else if (CurrentApp.currentAppIsWuliushijie()) {
			fuctionName = "客服电话";
			resId = ResourceIndex.getResourceId("R.drawable.phone_wuliushijie");
		} else if (CurrentApp.currentAppIsMiaomu()) {
			resId = ResourceIndex.getResourceId("R.drawable.mm_service_phone");
		} else if (CurrentApp.currentAppIsYuemei()) {
			fuctionName = "客服电话";
			resId = ResourceIndex.getResourceId("R.drawable.service_phone_yuemei");
		} else if (CurrentApp.currentAppIsChuchengzhuangyuan_booth() || CurrentApp.currentAppIsChuchengzhuangyuan()) {
			resId = ResourceIndex.getResourceId("R.drawable.service_phone_chucheng_booth");
		} else if (CurrentApp.currentAppIsHigpa()) {
			resId = ResourceIndex.getResourceId("R.drawable.service_phone_higpa");
		} else if (CurrentApp.currentAppIsZhongtuan()) {
			resId = ResourceIndex.getResourceId("R.drawable.service_phone_zhongtuan");
		} else if (CurrentApp.currentAppIsSanjinxing() || CurrentApp.currentAppIsSanjinxing_Driver()
				|| CurrentApp.currentAppIsLoveTheCity_Booth() || CurrentApp.currentAppIsLanzhuanggui()
				|| CurrentApp.currentAppIsLanzhuanggui_booth() || CurrentApp.currentAppIsLanzhuanggui_logistics()) {
			fuctionName = "客服";
			resId = ResourceIndex.getResourceId("R.drawable.service_phone_sanjinxing");
		} else if (CurrentApp.cAisBaobei()) {
			resId = ResourceIndex.getResourceId("R.drawable.service_baobei");
		} else if (CurrentApp.cAisYoupin()) {
			resId = ResourceIndex.getResourceId("R.drawable.youpin_service_phone");
		} else if (CurrentApp.cAisLvkuang() || CurrentApp.cAisLvkuangcz()) {
			resId = ResourceIndex.getResourceId("R.drawable.lvkuang_service");
		} else if (CurrentApp.cAisWELLFAR()) {
			resId = ResourceIndex.getResourceId("R.drawable.service_baobei");
			fuctionName = MousekeTools.getTextFromResId(context, "_wellfar_service_title");
		}

		initFunctionDrawable(mContext_, resId);
	}

    /**
     * The context must be a FragmentActivity, or the cast throws ClassCastException. currentStr
     * must already hold the numbers, since it supplies the button titles.
     */
    private void showActionSheet() {
        ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("Cancel")
                .setOtherButtonTitles(currentStr)
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    /**
     * index is a position in currentStr, the same array used for the button titles. For example,
     * with three numbers, tapping the second button (index 1) calls currentStr[1].
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        AyDialog.showCallPhoneDialog(context, currentStr[index]);
    }

    /**
     * Filled only when there is more than one number; the sheet and its click handler both read
     * it.
     */
    String[] currentStr;

    /**
     * Example: for two numbers, phoneNum is 2, so currentStr becomes a two-element copy and the
     * sheet offers both. For one number, the call dialog opens directly. For zero, a message
     * dialog is shown.
     */
    @Override
    public void displayNextUi() {
        super.displayNextUi();
        List<String> phones = getPhoneNumbers();
        int phoneNum = phones.size();
        if (1 == phoneNum) {
            AyDialog.showCallPhoneDialog(context, phones.get(0));
        } else if (1 < phoneNum) {
            currentStr = new String[phoneNum];
            for (int i = 0; i < phoneNum; i++) {
                currentStr[i] = phones.get(i);
            }
            showActionSheet();
        } else {
            AyDialog.showSimpleMsgOnlyOk(context, "客服电话暂未开通");
        }
    }
}
