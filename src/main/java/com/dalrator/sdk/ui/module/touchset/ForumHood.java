/*
 * Shows the first page of forum messages for the module's item as a list, with an optional title
 * row. getView builds the list once. initView adds the header, attaches the adapter and requests
 * the messages. The success callback then filters them into the adapter.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.forum.ForumMessageLoveCityAdapter;
import com.dalrator.sdk.forum.ForumTools;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

public class ForumHood extends TouchParent implements TouchSetItemInterface {

	private AyListView listView;
	private ForumMessageLoveCityAdapter forumAdapter;

	public ForumHood(Context context) {
		super(context);
	}

	@Override
	public int getChildHeight() {
		return 0;
	}

	@Override
	public View getView(Item i) {
		item = i;
		if (listView == null) {
			listView = new AyListView(mContext);
			listView.setFocusable(false);
		}
		return listView;
	}

	@Override
	public void initView() {
		initListHead();
		forumAdapter = new ForumMessageLoveCityAdapter(mContext);
		forumAdapter.setShowAllSame(true);
		listView.setAdapter(forumAdapter);
		getMessages(true);
	}

	private int getCurrentPage() {
		// Fixed at 1, so only the first page is ever requested.
		return 1;
	}

	private long getForumId() {
		// Without an item, the app-wide forum id is used.
		if (item == null)
			return ForumTools.appForumId;

		return item.getForumIdFromOption7();
	}

	private void getMessages(boolean shou) {
		ForumTools.toViewForums(mContext, getForumId(), getTopicStr(),
				getCurrentPage(), shou, new BaseTask.ResponseListener() {
					@Override
					public void onSuccess(String responseInfo) {
						notifySuccessResult(responseInfo);
					}

					@Override
					public void onFailed(String error) {

					}
				});
	}

	private String getTopicStr() {
		return ForumTools.getFormTopic(item);
	}

	private void initListHead() {
		if (!MousekeTools.hideTitle(item)) {
			TextView pageNav = new TextView(mContext);
			pageNav.setPadding(pad_total_layout, top_pad, pad_total_layout,
					bottom_pad);
			listView.addHeaderView(pageNav);
			pageNav.setText(item.getTitle());
			pageNav.setTextColor(ThemeColors.mediumGray);
			pageNav.setTextSize(titleSize);
		}
	}

	private void notifySuccessResult(String string) {
		List<ForumMessage> messages = ForumMessage.getForumMessages(string);
		List<ForumMessage> reMsgs = new ArrayList<ForumMessage>();
		for (ForumMessage tmp : messages) {
			// When currentAppIsLoveTheCity returns true, only messages with getTagged() above 0
			// are kept; otherwise all pass. For tagged values 0, 2, 0, one message is kept in that
			// app and three elsewhere.
			if (tmp.getTagged() > 0 || !CurrentApp.currentAppIsLoveTheCity()) {
				reMsgs.add(tmp);
			}
		}
		// The adapter's list is replaced, not appended to, on each success.
		forumAdapter.setMessages(reMsgs);
		forumAdapter.notifyDatas();
	}

}
