/*
 * Shows one user's personal forum page: a header with avatar, name, counts and a follow or edit
 * button above a pull-to-refresh list of that user's posts. The caller fills the static
 * currentInfo and relatedUsers (and forumId) before setAndStart, which copies them into
 * per-instance fields, builds the views and fetches the first page. Each fetch goes through
 * getMessages, whose callbacks merge results into allMessages and showMessages by currentState and
 * then refresh the adapter, header counts and empty-state view. Follow, unfollow and post deletion
 * change the counters held in relatedUsersTemp locally and redraw the header from them.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class PersonalSpaceModule extends SpotliveModule {

	/**
	 * Read only in setAndStart, so changes made after the module starts have no effect on this
	 * instance.
	 */
	public static UserInfo currentInfo;
	public static List<UserInfo> relatedUsers;

	/**
	 * Working copies of the static fields, which later updates and count changes act on.
	 */
	private UserInfo currentInfoTemp;
	private List<UserInfo> relatedUsersTemp;

	private SpotliveImageView userIcon;
	private TextView userName, forumTitle, forumCount, guanzhuzheTitle,
			guanzhuzheCount, guanzhuTitle, guanzhuCount;
	private AyButton chooseGridBtn, chooseListBtn, guanzhuBtn;

	private LinearLayout headView;

	private static final int REFRESH = 1, LoadMore = 2;
	/**
	 * Selects both the page number requested by getCurrentPage and how notifySuccessResult merges
	 * the returned page.
	 */
	private int currentState = REFRESH;
	/**
	 * nextPage is the page a load-more asks for; a refresh resets it to firstPage + 1, so with
	 * firstPage 1 the first load-more asks for page 2.
	 */
	private int firstPage = 1, nextPage = firstPage;
	/**
	 * allMessages gathers every loaded page; showMessages is the list handed to the adapter and is
	 * rebuilt from allMessages after each non-empty load-more.
	 */
	private List<ForumMessage> showMessages = new ArrayList<ForumMessage>(),
			allMessages = new ArrayList<ForumMessage>();
	private PullToRefreshLayout refreshLayout;
	private PullableListView pullableListView;

	private ForumMessageBaseAdapter forumAdapter;
	private static final int style_Grid = 1, style_List = 2;
	/**
	 * Grid is the default unless hideChoose() forces list style in initMainLayout.
	 */
	private int style_current = style_Grid;

	public static long forumId = 0;

	private LinearLayout.LayoutParams iconP, infoP;

	/**
	 * The icon is a square a quarter of the screen wide, and the info block gets the same height
	 * with a left margin of a quarter of that; on a 1080-pixel screen that is 270 by 270 with a
	 * margin of 67.
	 */
	public PersonalSpaceModule(Context context) {
		super(context);
		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		int iconW = screenWidth / 4;
		iconP = new LinearLayout.LayoutParams(iconW, iconW);

		infoP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iconW);
		infoP.leftMargin = iconW / 4;
	}

	/**
	 * The user id falls back from getId() to followerUserId to userId, treating null, an empty
	 * string and the text "null" as missing. A null layout means the first load, which has no pull
	 * gesture to finish.
	 */
	private void getMessages(boolean hideDialog, PullToRefreshLayout layout) {
		String id = currentInfoTemp.getId();
		if (id == null || id.equals("") || id.equals("null"))
			id = currentInfoTemp.followerUserId;
		if (id == null || id.equals("null") || id.equals("")) {
			id = currentInfoTemp.userId;
		}
		ForumTools.getPersonalMessages(context, forumId, getCurrentPage(), hideDialog, id,
				new BaseTask.ResponseListener() {

					@Override
					public void onFailed(String message) {
						notifyFailedResult();
						if (layout != null) {
							// Ends whichever gesture set currentState, so the pull header or
							// footer stops spinning even on failure.
							switch (currentState) {
							case REFRESH:
								layout.refreshFinish(0);
								break;
							case LoadMore:
								layout.loadmoreFinish(0);
								break;
							}
						}
					}

					@Override
					public void onSuccess(String des) {
						notifySuccessResult(des);
						if (layout != null) {
							switch (currentState) {
							case REFRESH:
								layout.refreshFinish(0);
								break;
							case LoadMore:
								layout.loadmoreFinish(0);
								break;
							}
						}
					}
				});
	}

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

	/**
	 * Keeps the existing list on screen and only refreshes the empty-state check.
	 */
	private void notifyFailedResult() {
		forumAdapter.setMessages(showMessages);
		forumAdapter.notifyDatas();

		afterOperationList();
	}

	/**
	 * Besides the posts, the response carries user records: from the first message when there are
	 * posts, or from a separate user list when there are none. They feed the follow button and
	 * counts.
	 */
	private void notifySuccessResult(String des) {
		if (currentInfoTemp != null) {
			currentInfoTemp.showPersonImg(userIcon, true, true);
			userName.setText(currentInfoTemp.getShowName(true));
		}
		List<ForumMessage> messages = ForumMessage.getForumMessages(des);
		if (messages != null) {
			if (messages.size() == 0)
				relatedUsersTemp = ForumMessage.getForumUsers(des);
			else
				relatedUsersTemp = messages.get(0).getUserInfos();
			updateGuanzhu();
			// Runs after updateGuanzhu so that, on the viewer's own page, the edit label replaces
			// the follow label.
			updateViewClick();
		}

		if (messages != null) {
			switch (currentState) {
			case REFRESH:
				allMessages.clear();
				showMessages.clear();
				for (ForumMessage forumMessage : messages) {
					showMessages.add(forumMessage);
					allMessages.add(forumMessage);
				}
				// A refresh replaces both lists with this page and rewinds paging.
				nextPage = firstPage + 1;
				break;
			case LoadMore:
				for (ForumMessage forumMessage : messages)
					allMessages.add(forumMessage);

				// An empty load-more leaves nextPage and showMessages as they were, so the next
				// pull asks for the same page again.
				if (messages.size() > 0) {
					nextPage++;
					showMessages.clear();
					for (ForumMessage forumMessage : allMessages) {
						showMessages.add(forumMessage);
					}
				}
				break;
			}
		}
		forumAdapter.setMessages(showMessages);
		forumAdapter.notifyDatas();
		afterOperationList();
	}

	private void afterOperationList() {
		checkForums();
	}

	/**
	 * Must run before any fetch, since the fetch callbacks use forumAdapter, pullableListView and
	 * the header views.
	 */
	private void initMainLayout() {
		initHeadView();
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.personal_space"), null);
		currentLayout.addView(refreshLayout, params);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				getMessages(true, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				getMessages(true, pullToRefreshLayout);
			}

		});
		pullableListView = (PullableListView) findViewById(refreshLayout,
				ResourceIndex.getResourceId("R.id.personal_space_listview"));
		pullableListView.setDividerHeight(0);
		// The header is added as a list header, so it scrolls with the posts.
		pullableListView.addHeaderView(headView);

		// In the app hideChoose() checks, the layout chooser is hidden and list style is used from
		// the start.
		if(hideChoose()){
			style_current = style_List;
			hideChooseLayout();
		}
		setForumAdapter();
	}

	private void hideChooseLayout() {
		headView.findViewById(
				ResourceIndex.getResourceId("R.id.personal_space_head_choose_all")).setVisibility(View.GONE);
	}

	private void initHeadView() {
		headView = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.personal_space_head"), null);
		headView.setBackgroundColor(ThemeColors.white);

		headView.findViewById(
				ResourceIndex.getResourceId("R.id.personal_space_head_infolayout"))
				.setLayoutParams(infoP);

		userIcon = (SpotliveImageView) findViewById(headView,
				ResourceIndex.getResourceId("R.id.personal_space_head_icon"));
		userName = (TextView) findViewById(headView, ResourceIndex.getResourceId("R.id.personal_space_head_name"));
		forumTitle = (TextView) findViewById(headView,
				ResourceIndex.getResourceId("R.id.personal_space_head_forum"));
		forumCount = (TextView) findViewById(headView,
				ResourceIndex.getResourceId("R.id.personal_space_head_forum_count"));
		guanzhuzheTitle = (TextView) findViewById(headView,
				ResourceIndex.getResourceId("R.id.personal_space_head_guanzhuzhe"));
		guanzhuzheCount = (TextView) findViewById(headView,
				ResourceIndex.getResourceId("R.id.personal_space_head_guanzhuzhe_count"));
		guanzhuTitle = (TextView) findViewById(headView,
				ResourceIndex.getResourceId("R.id.personal_space_head_guanzhu"));
		guanzhuCount = (TextView) findViewById(headView,
				ResourceIndex.getResourceId("R.id.personal_space_head_guanzhu_count"));

		guanzhuBtn = (AyButton) findViewById(headView,
				ResourceIndex.getResourceId("R.id.personal_space_head_guanzhu_btn"));
		guanzhuBtn.setSpecialBtn(context, ThemeColors.resolveThemeColor(), ThemeColors.lightGray, ThemeColors.white);
		chooseGridBtn = (AyButton) findViewById(headView,
				ResourceIndex.getResourceId("R.id.personal_space_head_grid"));
		chooseListBtn = (AyButton) findViewById(headView,
				ResourceIndex.getResourceId("R.id.personal_space_head_list"));

		guanzhuBtn.setText("关注");
		chooseGridBtn.setText("宫格");
		chooseListBtn.setText("列表");

		chooseGridBtn.setTranBgBtn(context,ThemeColors.lightGray, ThemeColors.resolveThemeColor());
		chooseListBtn.setTranBgBtn(context,ThemeColors.lightGray, ThemeColors.resolveThemeColor());
		
		chooseGridBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching is ignored while the list is empty or when the chosen style is already
				// shown; otherwise a new adapter is built over the same showMessages.
				if(AvoidDoubleClick.clickAble()){
					if (showMessages.size() == 0)
						return;
					if (style_current == style_Grid)
						return;
					style_current = style_Grid;
					setForumAdapter();
				}
			}
		});
		chooseListBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(AvoidDoubleClick.clickAble()){
					if (showMessages.size() == 0)
						return;
					if (style_current == style_List)
						return;
					style_current = style_List;
					setForumAdapter();
				}
			}
		});
	}

	/**
	 * Sets the header to zero counts; updateViewClick then overwrites them from relatedUsersTemp
	 * when that list exists.
	 */
	private void setViewValue() {
		if (currentInfoTemp != null) {
			currentInfoTemp.showPersonImg(userIcon, true, true);
			userName.setText(currentInfoTemp.getShowName(true));
		}
		userIcon.setLayoutParams(iconP);
		userName.setTextColor(ThemeColors.skyAzure);
		forumTitle.setTextColor(ThemeColors.slateGray);
		forumCount.setTextColor(ThemeColors.mediumGray);

		guanzhuzheTitle.setTextColor(ThemeColors.slateGray);
		guanzhuzheCount.setTextColor(ThemeColors.mediumGray);
		guanzhuTitle.setTextColor(ThemeColors.slateGray);
		guanzhuCount.setTextColor(ThemeColors.mediumGray);

		forumTitle.setText("帖子");
		forumCount.setText("0");
		guanzhuzheTitle.setText("关注者");
		guanzhuzheCount.setText("0");
		guanzhuTitle.setText("关注");
		guanzhuCount.setText("0");
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		setTitle("个人主页");

		currentInfoTemp = currentInfo;
		relatedUsersTemp = relatedUsers;
		initMainLayout();
		if (currentInfoTemp != null) {
			getMessages(false, null);
		} else {
			DalratorLoginAdapter.tagEditUserInfo();
			DalratorLoginAdapter.saveUserInfo(context, new GetUserInfoInterface() {

				@Override
				public void afterGetUserInfo(String response) {
					currentInfoTemp = DalratorLoginAdapter.getUserInfoFromLocal();
					getMessages(false, null);
				}
			});

		}

		setViewValue();
		updateViewClick();
		setViewClick();
	}

	/**
	 * Both labels pass the shown user's id and a follow state to FollowersModule through its
	 * static fields, which must be set before displayNextLevel opens the next page.
	 */
	private void setViewClick() {
		guanzhuzheTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AvoidDoubleClick.clickAble()){
					FollowersModule.currentFollowState = 2;
					FollowersModule.who = currentInfoTemp.getId();
					displayNextLevel(null, null, "10116", "", null);
				}
			}
		});
		guanzhuTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AvoidDoubleClick.clickAble()){
					FollowersModule.currentFollowState = 1;
					FollowersModule.who = currentInfoTemp.getId();
					displayNextLevel(null, null, "10115", "", null);
				}

			}
		});
	}

	/**
	 * Builds a new adapter for style_current each time; only the list adapters get the delete
	 * listener, which keeps the post count and the empty view in step after a delete.
	 */
	private void setForumAdapter() {
		switch (style_current) {
		case style_Grid:
			forumAdapter = new PersonalSpaceGridAdapter(context);
			forumAdapter.setForumId(forumId);
			break;
		case style_List:
			// The list adapter class depends on whether the current app is SAPE.
			if (CurrentApp.currentAppIsSAPE()) {
				forumAdapter = new ForumMessageSapeAdapter(context);
			} else {
				forumAdapter = new ForumMessageXingNormalAdapter(context);
			}
			forumAdapter.setDeleteForumListener(new ForumMessageBaseAdapter.DeleteForumListener() {

				@Override
				public void onDeleteSuccess() {
					updateAfterDeleteForum();
				}

				@Override
				public void onDeleteLast() {
					showNoForumLayout();
				}
			});
			forumAdapter.setForumId(forumId);
			break;
		}
		forumAdapter.setMessages(showMessages);
		forumAdapter.setUserIconCanClick(false);
		pullableListView.setAdapter(forumAdapter);

	}

	private void checkForums() {
		if (showMessages == null || showMessages.size() <= 0) {
			showNoForumLayout();
		} else
			hideNodataLayout();
	}

	private void showNoForumLayout() {
		showNodataLayout();
		setNodataDesc("暂无帖子");
	}

	/**
	 * Decrements the shown user's totalPosts in the related records, stopping at zero, and redraws
	 * the post count.
	 */
	private void updateAfterDeleteForum() {
		if (relatedUsersTemp != null && relatedUsersTemp.size() > 0
				&& currentInfoTemp != null) {
			for (UserInfo user : relatedUsersTemp) {
				if (user.theSameUserInfo(currentInfoTemp)) {
					if (user.totalPosts > 0) {
						user.totalPosts--;
						updateForumsCount();
					}
				}
			}
		}
	}

	/**
	 * The counters come from the related record that theSameUserInfo matches with the shown user;
	 * with no list, no user or no match the result is 0.
	 */
	private int getTotalForums() {
		if (relatedUsersTemp != null && relatedUsersTemp.size() > 0
				&& currentInfoTemp != null) {
			for (UserInfo user : relatedUsersTemp) {
				if (user.theSameUserInfo(currentInfoTemp)) {
					return user.totalPosts;
				}
			}
		}
		return 0;
	}

	/**
	 * Unlike the counter lookups, this matches by comparing getId() strings directly.
	 */
	private boolean hasFollow() {
		if (relatedUsersTemp == null || relatedUsersTemp.size() == 0
				|| currentInfoTemp == null)
			return false;
		for (UserInfo user : relatedUsersTemp) {
			if (user.getId().equals(currentInfoTemp.getId())) {
				return user.iFollowHim;
			}
		}
		return false;

	}

	private void updateGuanzhu() {
		if (hasFollow())
			guanzhuBtn.setText("已关注");
		else
			guanzhuBtn.setText("关注");

	}

	/**
	 * If the logged-in local user is the shown user, the button opens the edit page; otherwise it
	 * toggles follow state through ForumTools based on hasFollow().
	 */
	private void updateViewClick() {
		UserInfo currentUserInfo = DalratorLoginAdapter.getUserInfoFromLocal();

		if (currentInfoTemp != null
				&& currentUserInfo != null
				&& currentUserInfo.theSameUserInfo(currentInfoTemp))
		{// 编辑个人主页
			guanzhuBtn.setText("编辑个人主页");
			guanzhuBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(AvoidDoubleClick.clickAble()){
						displayNextLevel(null, null,
								"10029", "", null);
					}
				}
			});

		} else {
			guanzhuBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (hasFollow())
						ForumTools.unFollow(context, forumId,
								currentInfoTemp.getId(), new ForumTools.FollowListener() {

									@Override
									public void onLocalModifyOk() {
										afterUnFollow();
									}

									@Override
									public void onLocalModifyCancel() {
										afterFollow();
									}
								});
					else
						ForumTools.follow(context, forumId,
								currentInfoTemp.getId(), new ForumTools.FollowListener() {

									@Override
									public void onLocalModifyOk() {
										afterFollow();
									}

									@Override
									public void onLocalModifyCancel() {
										afterUnFollow();
									}
								});
				}
			});
		}
		updateCount();
	}

	/**
	 * Both handlers update the related record first, because updateGuanzhu and updateCount read
	 * from it.
	 */
	private void afterUnFollow() {
		modifyFollow(false);
		updateGuanzhu();
		updateCount();
	}

	private void afterFollow() {
		modifyFollow(true);
		updateGuanzhu();
		updateCount();
	}

	/**
	 * With no related records, the header keeps the zeros set by setViewValue.
	 */
	private void updateCount() {
		if (relatedUsersTemp == null)
			return;
		updateGuanzhuCount();
		updateGuanzhuzheCount();
		updateForumsCount();
	}

	private void updateGuanzhuCount() {
		// Shows getTotalFollowers() in guanzhuzheCount.
		guanzhuzheCount.setText("" + getTotalFollowers());
	};

	private int getTotalFollowers() {
		if (relatedUsersTemp != null && relatedUsersTemp.size() > 0
				&& currentInfoTemp != null) {
			for (UserInfo user : relatedUsersTemp) {
				if (user.theSameUserInfo(currentInfoTemp)) {
					return user.totalFollowers;
				}
			}
		}
		return 0;
	}

	private void updateGuanzhuzheCount() {
		// Shows getTotalUserFollowed() in guanzhuCount.
		guanzhuCount.setText("" + getTotalUserFollowed());
	};

	private int getTotalUserFollowed() {
		if (relatedUsersTemp != null && relatedUsersTemp.size() > 0
				&& currentInfoTemp != null) {
			for (UserInfo user : relatedUsersTemp) {
				if (user.theSameUserInfo(currentInfoTemp)) {
					return user.totalUserFollowed;
				}
			}
		}
		return 0;
	}

	private void updateForumsCount() {
		forumCount.setText("" + getTotalForums());
	}

	private boolean hideChoose() {
		return CurrentApp.currentAppIsShigewanlixing();
	}

	/**
	 * Sets iFollowHim on each matching record and moves its totalFollowers up or down by one.
	 */
	private void modifyFollow(boolean follow) {
		if (relatedUsersTemp != null && relatedUsersTemp.size() > 0
				&& currentInfoTemp != null) {
			for (UserInfo user : relatedUsersTemp) {
				if (user.theSameUserInfo(currentInfoTemp)) {
					user.iFollowHim = follow;
					if (follow)
						user.totalFollowers++;
					else
						user.totalFollowers--;
				}
			}
		}
	}
}
