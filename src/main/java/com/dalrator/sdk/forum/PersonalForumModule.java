/*
 * Screen module that lists the logged-in user's messages in a pull-to-refresh list. On start it
 * builds the adapter and list, and it shows the login UI when login is needed. On each resume
 * after login it takes the user info from local storage or fetches it, then requests the first
 * page through ForumTools.getPersonalMessages. currentState records whether a refresh or a
 * load-more is running; getCurrentPage, notifySuccessResult and afterOperationList read it to pick
 * the page, merge results and close the matching indicator.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class PersonalForumModule extends SpotliveModule implements
		GetUserInfoInterface {

	private ForumMessageBaseAdapter forumAdapter;
	private PullableListView pullableListView;
	private PullToRefreshLayout refreshLayout;

	/**
	 * Set by the refresh listener before getMessages and read again when the response arrives; the
	 * first automatic load runs as REFRESH.
	 */
	private int currentState = REFRESH;
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;

	/**
	 * Pages are 1-based. nextPage is the page a load-more asks for; it is reset to 2 after each
	 * refresh and increases only when a load-more returns items.
	 */
	private int firstPage = 1;
	private int nextPage = firstPage;

	private long forumId = 0;
	/**
	 * Lets nextOperation start the first load only once, although spotliveOnResume runs on every
	 * resume.
	 */
	boolean hasGetMsg = false;
	/**
	 * showMessages is the list given to forumAdapter.setMessages after every change; allMessages
	 * gathers every page loaded since the last refresh.
	 */
	private List<ForumMessage> showMessages = new ArrayList<ForumMessage>();
	private List<ForumMessage> allMessages = new ArrayList<ForumMessage>();
	private UserInfo currentInfoTemp;

	public PersonalForumModule(Context context) {
		super(context);
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		DalratorLoginAdapter.tagEditUserInfo();
		DalratorLoginAdapter.saveUserInfo(context, this);
	}

	/**
	 * initCurrentAdapterKind must run before forumAdapter is used below, and initRefreshListView
	 * before refreshLayout is added to currentLayout.
	 */
	@Override
	public void setAndStart(AyTransaction it) {
		DalratorLoginAdapter.tagEditUserInfo();
		transaction = it;
		mustLogin = true;
		if (DalratorLoginAdapter.needLogin(transaction, null, mustLogin)) {
			showLoginUi();
			UserInfoModule.isLogining = true;

		}

		item = MousekeTools.getItemFromItemId(it.getTransactionId(),
				it.getParentId());
		if (item != null) {
			setTitle(item.getTitle());
		}
		try {
			forumId = Long.parseLong(item.getOption2());
		} catch (Exception e) {
		}
		forumId = ForumTools.appForumId;
		initCurrentAdapterKind();
		initRefreshListView();
		currentLayout.addView(refreshLayout, params);
		forumAdapter.setMessages(showMessages);
		forumAdapter.setForumId(forumId);
		pullableListView.setAdapter(forumAdapter);
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		forumAdapter.clear();
	}

	/**
	 * When the adapter reports that the last message was deleted, the empty layout is shown.
	 */
	private void initCurrentAdapterKind() {
		forumAdapter = new ForumMessageXingNormalAdapter(context);
		forumAdapter.setDeleteForumListener(new ForumMessageBaseAdapter.DeleteForumListener() {
			@Override
			public void onDeleteSuccess() {

			}

			@Override
			public void onDeleteLast() {
				showNoForumLayout();
			}
		});
	}

	/**
	 * Inflates the layout by resource name through ResourceIndex. Both pull gestures set
	 * currentState and call getMessages with the dialog hidden, passing the layout so it can be
	 * finished afterwards.
	 */
	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				getMessages(true, pullToRefreshLayout);
			}

			@Override
			public void
					onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				getMessages(true, pullToRefreshLayout);
			}
		});
		pullableListView = (PullableListView) findViewById(refreshLayout,
				ResourceIndex
						.getResourceId("R.id.personal_space_listview"));
		pullableListView.setDividerHeight(0);

	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
			nextOperation();
		}
	}

	/**
	 * With cached user info, messages load at once with the dialog shown; otherwise the info is
	 * fetched and loading waits for afterGetUserInfo. hasGetMsg is set before the fetch returns,
	 * so a resume in between starts no second fetch.
	 */
	private void nextOperation() {
		if (!hasGetMsg) {
			currentInfoTemp = DalratorLoginAdapter.getUserInfoFromLocal();
			if (currentInfoTemp != null) {
				getMessages(false, null);
			} else {
				DalratorLoginAdapter.tagEditUserInfo();
				DalratorLoginAdapter.saveUserInfo(context,
						new GetUserInfoInterface() {
							@Override
							public void afterGetUserInfo(String userinfo) {
								currentInfoTemp = DalratorLoginAdapter
										.getUserInfoFromLocal();
								getMessages(false, null);
							}
						});
			}
			hasGetMsg = true;
		}
	}

	/**
	 * Picks the user id from getId, then followerUserId, then userId, skipping null, empty and the
	 * text null. Example: getId gives "null" and followerUserId is "42", so 42 is sent.
	 * currentInfoTemp must be set before this runs.
	 */
	private void getMessages(boolean hideDialog,
			final PullToRefreshLayout refreshLayout) {
		String forumUserId = currentInfoTemp.getId();
		if (forumUserId == null || forumUserId.equals("")
				|| forumUserId.equals("null")) {
			forumUserId = currentInfoTemp.followerUserId;
		}
		if (forumUserId == null || forumUserId.equals("null")
				|| forumUserId.equals("")) {
			forumUserId = currentInfoTemp.userId;
		}
		ForumTools.getPersonalMessages(context, forumId, getCurrentPage(),
				hideDialog, forumUserId, new BaseTask.ResponseListener() {
					@Override
					public void onSuccess(String resultString) {
						notifySuccessResult(resultString);

						afterOperationList(refreshLayout);
					}

					@Override
					public void onFailed(String errorMsg) {
						notifyFailedResult();

						afterOperationList(refreshLayout);
					}
				});
	}

	/**
	 * Updates the empty view, then closes the indicator that matches currentState. A null layout,
	 * as on the first load, skips that step.
	 */
	private void afterOperationList(PullToRefreshLayout refreshLayout) {
		checkForums();
		if (refreshLayout != null) {
			switch (currentState) {
			case REFRESH:
				refreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				refreshLayout.loadmoreFinish(0);
				break;
			}
		}
	}

	/**
	 * On failure the list keeps its current messages and is only redrawn.
	 */
	private void notifyFailedResult() {
		forumAdapter.setMessages(showMessages);
		forumAdapter.notifyDatas();
		afterOperationList(null);
	}

	/**
	 * A refresh replaces both lists with the new page and sets nextPage to 2. A load-more appends
	 * to allMessages and, only if the page had items, advances nextPage and rebuilds showMessages.
	 * Example: after a refresh nextPage is 2; a load-more with 10 items makes it 3, and an empty
	 * one leaves it at 2.
	 */
	private void notifySuccessResult(String resultString) {
		List<ForumMessage> forummessages = ForumMessage
				.getForumMessages(resultString);
		switch (currentState) {
		case REFRESH:
			allMessages.clear();
			showMessages.clear();
			for (ForumMessage fm : forummessages) {
				showMessages.add(fm);
				allMessages.add(fm);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			for (ForumMessage loadmoreItem : forummessages) {
				allMessages.add(loadmoreItem);
			}
			if (forummessages.size() > 0) {
				nextPage++;
				showMessages.clear();
				for (ForumMessage fm : allMessages) {
					showMessages.add(fm);
				}
			}
			break;
		}
		forumAdapter.setMessages(showMessages);
		forumAdapter.notifyDatas();
		afterOperationList(null);
	}

	private void checkForums() {
		if (showMessages != null && showMessages.size() > 0) {
			hideNodataLayout();
		} else {
			showNoForumLayout();
		}
	}

	private void showNoForumLayout() {
		showNodataLayout();
		setNodataDesc("暂无帖子");
	}

	/**
	 * Returns page 1 for a refresh and nextPage for a load-more.
	 */
	private int getCurrentPage() {
		int currentPage = 0;
		switch (currentState) {
		case REFRESH:
			currentPage = firstPage;
			break;
		case LoadMore:
			currentPage = nextPage;
			break;
		}
		return currentPage;
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	/**
	 * Called once the user info saved in loginSuccess, with this module as callback, is available,
	 * so loading continues there.
	 */
	@Override
	public void afterGetUserInfo(String userinfo) {
		nextOperation();
	}

}
