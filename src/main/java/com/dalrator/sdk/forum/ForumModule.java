/*
 * Shows a pull-to-refresh list of forum messages for the forum whose id is parsed from the
 * transaction item's subtitle, along with a floating button that opens PostingActivity.
 * setAndStart must run before any fetch, because it builds the list, the button and the adapter.
 * Each fetch calls ForumTools.toViewForums with a page chosen from currentState. On success it
 * either replaces both message lists or appends a page, then gives showMessages to the adapter and
 * ends the pull gesture. Fetches also start on resume when the list is empty, after login, and
 * when a post_ok flag arrives through the handler.
 */
package com.dalrator.sdk.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrator.myapp.system.SoundPlayer;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.fragment.UserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.dazibao.PostingActivity;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class ForumModule extends SpotliveModule implements
		UserInfoInterface {
	/**
	 * These two values are the only states currentState takes. It must be set before getMessages,
	 * because both the page choice and the result handling read it.
	 */
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;

	/**
	 * showMessages is the list the adapter draws; allMessages collects every loaded page, and
	 * after a refresh the two hold the same items.
	 */
	private List<ForumMessage> showMessages;
	private List<ForumMessage> allMessages;
	private PullToRefreshLayout refreshLayout;
	private PullableListView pullableListView;

	private int currentState = REFRESH;
	/**
	 * Pages start at 1; nextPage is the page the next load-more will ask for.
	 */
	private int firstPage = 1;
	private int nextPage = firstPage;

	private ForumMessageAdapter forumAdapter;
	private final int initImage = 0;

	private long forumId = 0;

	public ForumModule(Context context) {
		super(context);
		postTiezi = new ImageView(context);
		showMessages = new ArrayList<ForumMessage>();
		allMessages = new ArrayList<ForumMessage>();
	}

	@Override
	public void setAyTitle(String title) {
	}

	/**
	 * A post_ok flag plays a sound and reloads the first page with no pull layout to finish; any
	 * other flag is ignored.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case initImage:
				String flag = (String) msg.obj;
				if (flag.equals("post_ok")) {
					SoundPlayer.playSound(context,
							ResourceIndex
									.getResourceId("R.raw.android_success"));
					currentState = REFRESH;
					getMessages(true, null);
				}
				break;
			}
		}
	};

	@Override
	public void sendInitImageMessage(String flag) {
		super.sendInitImageMessage(flag);
		Message msg = new Message();
		msg.what = initImage;
		msg.obj = flag;
		handler.sendMessage(msg);
	}

	@Override
	public void afterHideLoginUi() {
		super.afterHideLoginUi();
		if (postTiezi != null) {
			postTiezi.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterShowLoginUi() {
		super.afterShowLoginUi();
		if (postTiezi != null) {
			postTiezi.setVisibility(View.GONE);
		}
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		getMessages(false, null);
	}

	/**
	 * view is null when the fetch did not come from a pull gesture. Otherwise the refresh or
	 * load-more animation that currentState names is ended.
	 */
	private void afterOperationList(PullToRefreshLayout view) {
		if (view != null) {
			switch (currentState) {
			case REFRESH:
				view.refreshFinish(0);
				break;
			case LoadMore:
				view.loadmoreFinish(0);
				break;
			}
		}
	}

	private int getCurrentPage() {
		int page = 0;
		switch (currentState) {
		case REFRESH:
			page = firstPage;
			break;
		case LoadMore:
			page = nextPage;
			break;
		}
		return page;
	}

	/**
	 * On failure the adapter is given the unchanged showMessages, so the list keeps what it
	 * already showed.
	 */
	private void notifyFailedResult() {
		forumAdapter.setMessages(showMessages);
		forumAdapter.notifyDatas();
	}

	/**
	 * After a refresh nextPage is 2, so a load-more asks for page 2; a non-empty page 2 moves
	 * nextPage to 3 and rebuilds showMessages from allMessages. An empty page changes neither, so
	 * the next load-more asks for the same page again.
	 */
	private void notifySuccessResult(String responseEntity) {
		List<ForumMessage> forumMesages = ForumMessage
				.getForumMessages(responseEntity);
		switch (currentState) {
		case REFRESH:
			allMessages.clear();
			showMessages.clear();
			for (ForumMessage message : forumMesages) {
				showMessages.add(message);
				allMessages.add(message);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			for (ForumMessage mes : forumMesages) {
				allMessages.add(mes);
			}
			if (forumMesages.size() > 0) {
				nextPage = nextPage + 1;
				showMessages.clear();
				for (ForumMessage message : allMessages) {
					showMessages.add(message);
				}
			}
			break;
		}
		forumAdapter.setMessages(showMessages);
		forumAdapter.notifyDatas();
	}

	/**
	 * The callbacks read currentState when they run, not when the request was made.
	 */
	private void getMessages(boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		ForumTools.toViewForums(context, forumId,
				ForumTools.getFormTopic(item), getCurrentPage(),
				hideDialog, new BaseTask.ResponseListener() {
					@Override
					public void onSuccess(String responseEntity) {
						notifySuccessResult(responseEntity);
						afterOperationList(pullToRefreshLayout);
					}

					@Override
					public void onFailed(String reason) {
						notifyFailedResult();
						afterOperationList(pullToRefreshLayout);
					}
				});
	}

	// 下拉刷新
	private void initRefreshListView() {
		// The personal_space layout is the pull container itself; the list view is looked up
		// inside it.
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				getMessages(true, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				getMessages(true, pullToRefreshLayout);
			}
		});
		pullableListView = (PullableListView) findViewById(refreshLayout,
				ResourceIndex.getResourceId("R.id.personal_space_listview"));
		pullableListView.setDividerHeight(0);
	}

	private ImageView postTiezi;

	public void setAndStart(AyTransaction operation) {
		this.transaction = operation;
		mustLogin = true;
		item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
				transaction.getParentId()); // 获取转场传过来的行为
		if (item != null)
			setTitle(item.getTitle()); // 为标题栏重新赋值
		// Any exception, whether from a missing item or a non-numeric subtitle, leaves forumId at
		// 0.
		try {
			forumId = Long.parseLong(item.getSubtitle());
		} catch (Exception e) {

		}
		initRefreshListView();
		currentLayout.addView(refreshLayout, params);
		addView(postTiezi);
		// The post button is a square one sixth of the screen width, set in from the bottom-right
		// corner by a quarter of its side: a 1080-wide screen gives 180 with margins of 45.
		final int width = SpotliveTabBarRootActivity.getScreenWidth() / 6;
		postTiezi.setImageResource(ResourceIndex
				.getResourceId("R.drawable.add_dazibao"));
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(width, width);
		lp2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		lp2.rightMargin = lp2.bottomMargin = width / 4;
		postTiezi.setLayoutParams(lp2);
		postTiezi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PostingActivity.class);
				intent.putExtra("currentPostForumId", forumId);
				intent.putExtra("currentPostWay", true);
				intent.putExtra("currentPostTopic",
						ForumTools.getFormTopic(item));
				((Activity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_posting_success);
			}
		});

		pullableListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (AvoidDoubleClick.clickAble()) {
							// Header views count as list positions, so they are subtracted to
							// index showMessages: with one header, position 3 maps to index 2.
							int newPosition = position
									- pullableListView.getHeaderViewsCount();
							ForumRatingModule.forumMessage = showMessages
									.get(newPosition);
							ForumRatingModule.currentForumId = forumId;
							MousekeTools.displayNextUi(null, null,
									10097, "", null,
									SpotLiveEngine.userInfo, context);
						}
					}
				});
		// The adapter is given the same showMessages object that notifySuccessResult later clears
		// and refills.
		forumAdapter = new ForumMessageAdapter(context);
		forumAdapter.setMessages(showMessages);
		pullableListView.setAdapter(forumAdapter);
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// An empty list asks for a fetch; if the user is not logged in and needLogin returns true,
		// the fetch is cancelled. The flag is reset after fetching so later resumes do not reload.
		if (showMessages != null && showMessages.size() == 0) {
			refresh = true;
		}
		if (!DalratorLoginAdapter.hasLogin()) {
			if (DalratorLoginAdapter.needLogin(transaction, this, mustLogin)) {
				refresh = false;
			}
		}
		if (refresh) {
			getMessages(false, null);
			refresh = false;
		}
	}

	/**
	 * Starts true, so the first resume after setAndStart loads the list.
	 */
	boolean refresh = true;

	@Override
	public void updateAdapter(String key) {
	}
}
