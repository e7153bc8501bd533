package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;
import android.content.Intent;

import com.dalrator.apps.lanzhanggui.ConversationListActivity;
import com.dalrator.sdk.engine.ResourceIndex;

/**
 * Chat list entry of the Lanzhuanggui user centres: opens the list of Rong Cloud conversations.
 */
public class RongCloudChatList extends UserInfoFuctionMain {

	public RongCloudChatList(Context context) {
		super(context);

		// Label shown on the entry.
		fuctionName = "聊天列表";

		initFunctionDrawable(context, ResourceIndex.getResourceId("R.drawable.chat_list_sanjinxing"));
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();

		// Opened as a plain activity, not through the MousekeTools screen routing that the other
		// entries use.
		Intent intent = new Intent();
		intent.setClass(context, ConversationListActivity.class);
		context.startActivity(intent);
	}

}
