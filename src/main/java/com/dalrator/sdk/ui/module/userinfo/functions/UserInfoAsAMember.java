package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Become-a-member entry of the Mingde user centre. It opens screen 10103 inside the current
 * transaction, whose item's subtitle names the membership product to pay for.
 */
public class UserInfoAsAMember extends UserInfoFuctionMain {

	public UserInfoAsAMember(Context context) {
		super(context);

		fuctionName = "成为会员";

		initFunctionDrawable(context, ResourceIndex.getResourceId("R.drawable.as_a_member_md"));
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// The member screen finds its product through the transaction, so without one a tap does
		// nothing.
		if (null == transaction) {
			return;
		}
		JSONObject jsonObjectPack = new JSONObject();
		try {
			// The entry's label becomes the title of the member screen.
			jsonObjectPack.put("title_tag_from_parent", fuctionName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Opened under the transaction's id and parent id, with the label pack as its extra data.
		MousekeTools.displayNextUi(context, transaction.getTransactionId(), transaction.getParentId(), 10103, "", null, jsonObjectPack);
	}

}
