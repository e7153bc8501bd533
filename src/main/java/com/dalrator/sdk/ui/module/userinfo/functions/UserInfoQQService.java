/*
 * Builds the QQ customer-service entry of the user-info menu. The constructor parses the static
 * JSON string QQServices into a list of display-name and id pairs. A tap then either starts a chat
 * directly, offers a choice in an action sheet, or says the service is not open. QQServices must
 * be set before an instance is created, because the list is read once in the constructor and not
 * refreshed. A choice in the sheet calls back into onOtherButtonClick, which indexes the same list
 * that filled the buttons.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyDialog;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoQQService extends UserInfoFuctionMain implements
	ActionSheet.ActionSheetListener {

    public UserInfoQQService(Context context) {
	super(context);
	fuctionName = "QQ客服";
	int id = ResourceIndex.getResourceId("R.drawable.qq_service");
	// When currentAppIsToubiaobao() is true the icon is not applied, but the label and list are
	// still set.
	if (!CurrentApp.currentAppIsToubiaobao()) {
	    initFunctionDrawable(context, id);
	}
	qqList = getQQServiceItems();
    }

    public static void chat(Context context, String string) {
	Tencent mTencent = Tencent.createInstance("", context);
	// The context must be an Activity or this cast throws, and any nonzero return code is treated
	// as failure and shows a toast.
	int ret = mTencent.startWPAConversation((Activity) context, string, "");
	if (ret != 0) {
	    MousekeTools.showToast("抱歉，联系客服出现了错误", context);
	}
    }

    private void chat(String string) {
	Tencent mTencent = Tencent.createInstance("", context);
	int ret = mTencent.startWPAConversation((Activity) context, string, "");
	if (ret != 0) {
	    MousekeTools.showToast("抱歉，联系客服出现了错误", context);
	}
    }

    private List<QQServiceItem> qqList;

    /**
     * Expects an array of objects such as [{"displayName":"A","id":"1"}], and a missing key leaves
     * that field null. A null QQServices gives an empty list, and a parse error keeps only the
     * items read before it.
     */
    private List<QQServiceItem> getQQServiceItems() {
	List<QQServiceItem> result = new ArrayList<UserInfoQQService.QQServiceItem>();
	if (QQServices != null) {
	    try {
		JSONArray ja = new JSONArray(QQServices);
		QQServiceItem m = null;
		JSONObject jo = null;
		int le = ja.length();
		for (int i = 0; i < le; i++) {
		    jo = ja.getJSONObject(i);
		    m = new QQServiceItem();
		    if (jo.has("displayName")) {
			m.displayName = jo.getString("displayName");
		    }
		    if (jo.has("id")) {
			m.id = jo.getString("id");
		    }
		    result.add(m);
		}
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	}
	return result;
    }

    public static String QQServices;

    String[] currentStr;

    private void showActionSheet() {
	// The context must be a FragmentActivity for the fragment-manager cast to succeed.
	ActionSheet.createBuilder(context,
		((FragmentActivity) context).getSupportFragmentManager())
		.setCancelButtonTitle("Cancel")
		.setOtherButtonTitles(currentStr)
		.setCancelableOnTouchOutside(true)
		.setListener(this).show();
    }

    @Override
    public void displayNextUi() {
	super.displayNextUi();
	int size = qqList.size();
	// With one entry the chat starts at once without a sheet, and with none a notice dialog is
	// shown instead.
	if (size == 1) {
	    chat(qqList.get(0).id);
	} else {
	    if (size > 1) {
		currentStr = new String[size];
		for (int i = 0; i < size; i++) {
		    currentStr[i] = qqList.get(i).displayName;
		}
		showActionSheet();
	    } else {
		AyDialog.showSimpleMsgOnlyOk(context, "QQ客服暂未开通");
	    }
	}
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
	// The index is the button position, which matches qqList because currentStr was filled from it
	// in the same order.
	chat(qqList.get(index).id);
    }

    class QQServiceItem {
	String displayName;
	String id;
    }

}
