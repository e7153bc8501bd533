/*
 * Shows a pull-to-refresh list of users: either those that the static who follows, or those
 * following them, as chosen by the static currentFollowState that all instances share. setAndStart
 * builds the layout and sijiAdapter, and both must exist before any response arrives because
 * notifyDrivers updates the adapter. spotliveOnResume, loginSuccess and both pull gestures call
 * getDriversNearBy, which asks ForumTools for the chosen list. On success notifyDrivers parses the
 * JSON into the two lists, then afterOperationList toggles the empty view and closes the pull
 * animation. Tapping a row hands that user to PersonalSpaceModule through static fields and opens
 * the next screen.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowersModule extends SpotliveModule {
	private PullToRefreshLayout refreshLayout;
	public static String who;
	public final static int iFollowWho = 1;
	public final static int whoFollowMe = 2;
	/**
	 * Selects both the ForumTools call and the JSON key notifyDrivers reads. If it changes between
	 * a request and its response, the parser looks under the other key.
	 */
	public static int currentFollowState = iFollowWho;

	public FollowersModule(Context context) {
		super(context);
		// One sixtieth of the screen width, used for every margin of the row avatar and text
		// block; a 720-pixel screen gives 12.
		listViewPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		showFollowers = new ArrayList<UserInfo>();
		allFollowers = new ArrayList<UserInfo>();
	}

	private PullableListView pullableListView;
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;

	/**
	 * REFRESH replaces the list from page 1 and LoadMore appends the next page. The response
	 * handlers read this when the reply arrives, not when the request was sent.
	 */
	private int currentState = REFRESH;
	private boolean pullUp = false;
	private int firstPage = 1;
	private int nextPage = firstPage;
	int listViewPad = 1;
	int searchRadius = 5000;
	boolean refresh = true;

	SijiAdapter sijiAdapter;

	/**
	 * showFollowers feeds the adapter. allFollowers accumulates every loaded page, and
	 * showFollowers is rebuilt from it when a LoadMore brings rows.
	 */
	List<UserInfo> showFollowers;
	List<UserInfo> allFollowers;

	/**
	 * After a success this runs twice: first from notifyDrivers with null, which only updates the
	 * empty view, then from the listener with the pull layout. Fetches from spotliveOnResume and
	 * loginSuccess pass null both times, so no animation is closed.
	 */
	private void afterOperationList(PullToRefreshLayout refreshLayout) {
		checkHasDriver();
		if (refreshLayout == null)
			return;
		// Close only the pull animation that was started.
		switch (currentState) {
		case REFRESH:
			if (pullUp) {
				refreshLayout.loadmoreFinish(0);
			} else {
				refreshLayout.refreshFinish(0);
			}
			break;
		case LoadMore:
			refreshLayout.loadmoreFinish(0);
			break;
		}
	}

	private void checkHasDriver() {
		// Only an existing but empty list shows the no-data view; a null list counts as having
		// rows.
		if (null != showFollowers && showFollowers.size() == 0) {
			showNodataLayout();
		} else {
			hideNodataLayout();
		}
	}

	private int getCurrentPage() {
		switch (currentState) {
		case REFRESH:
			return firstPage;
		case LoadMore:
			return nextPage;
		}
		return 0;
	}

	private void getDriversNearBy(boolean showpd, final PullToRefreshLayout refreshLayout) {
		// The listener closes over refreshLayout, so each response finishes the gesture that
		// started it.
		BaseTask.ResponseListener responseListener = new BaseTask.ResponseListener() {

			@Override
			public void onFailed(String message) {
				// A failed REFRESH empties the list so the no-data view appears; a failed LoadMore
				// keeps the rows already shown.
				switch (currentState) {
				case REFRESH:
					showFollowers.clear();
					sijiAdapter.notifyDataSetChanged();
					break;
				}
				afterOperationList(refreshLayout);
			}

			@Override
			public void onSuccess(String json) {
				notifyDrivers(json);
				afterOperationList(refreshLayout);
			}
		};
		// Any other value of currentFollowState sends no request, so neither callback runs and no
		// animation is closed.
		switch (currentFollowState) {
		case iFollowWho:
			ForumTools.iFollowWho(context, who, responseListener);
			break;
		case whoFollowMe:
			ForumTools.whoFollowMe(context, who, responseListener);
			break;
		}
	}

	private void initMainLayout() {
		initRefreshListView();
		currentLayout.addView(refreshLayout, params);

		sijiAdapter = new SijiAdapter();
		pullableListView.setAdapter(sijiAdapter);
	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.personal_space"), null);
		// Both gestures reload from the first page; pullUp only records which of the two
		// animations afterOperationList must finish.
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onLoadMore(PullToRefreshLayout refreshLayout) {
				currentState = REFRESH;				
				pullUp = true;
				FollowersModule.this.getDriversNearBy(true, refreshLayout);
			}

			@Override
			public void onRefresh(PullToRefreshLayout refreshLayout) {
				currentState = REFRESH;				
				pullUp = false;
				FollowersModule.this.getDriversNearBy(true, refreshLayout);
			}

		});
		pullableListView = (PullableListView) findViewById(refreshLayout,
				ResourceIndex.getResourceId("R.id.personal_space_listview"));
		pullableListView.setDividerHeight(0);
	}

	class SijiAdapter extends BaseAdapter {

		LinearLayout.LayoutParams iconP;
		LinearLayout.LayoutParams phoneIconP;
		LinearLayout.LayoutParams txtLayoutP;

		/**
		 * Sizes scale with screen width. At 720 pixels the avatar is 90 square, the right icon 40
		 * square, and the text block 89 high, one pixel less than the avatar.
		 */
		public SijiAdapter() {
			int ns = SpotliveTabBarRootActivity.getScreenWidth();
			int notificationIcon = ns / 8;
			int phoneIcon = ns / 18;
			int txtLayoutH = notificationIcon - 1;
			iconP = new LinearLayout.LayoutParams(notificationIcon,
					notificationIcon);
			phoneIconP = new LinearLayout.LayoutParams(phoneIcon, phoneIcon);
			txtLayoutP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					txtLayoutH);
			iconP.setMargins(listViewPad, listViewPad, listViewPad, listViewPad);
			txtLayoutP.setMargins(listViewPad, listViewPad, listViewPad,
					listViewPad);
		}

		@Override
		public int getCount() {
			return showFollowers.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, ResourceIndex
						.getResourceId("R.layout.xing_nearby_item"), null);

				View txtLayout = convertView.findViewById(ResourceIndex
						.getResourceId("R.id.xing_nearby_item_txtlayout"));
				txtLayout.setLayoutParams(txtLayoutP);

				viewHolder.icon = (SpotliveImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.xing_nearby_item_icon"));
				viewHolder.icon.setLayoutParams(iconP);
				viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

				viewHolder.name = (TextView_Login) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.xing_nearby_item_name"));

				viewHolder.rightPhoneIcon = (SpotliveImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.xing_nearby_item_right_icon"));
				viewHolder.rightPhoneIcon
						.setImageResource(ResourceIndex
								.getResourceId("R.drawable.vanilla_right"));
				viewHolder.rightPhoneIcon.setLayoutParams(phoneIconP);

				viewHolder.name.setTextColor(Color.BLACK);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();
			final UserInfo info = showFollowers.get(position);

			String niceName = info.getShowName();
			viewHolder.name.setText(niceName);

			info.showPersonImg(viewHolder.icon, true, true);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!AvoidDoubleClick.clickAble())
						return;
					// The target screen's inputs are set through static fields before
					// displayNextUi, and relatedUsers is cleared so no earlier value remains.
					PersonalSpaceModule.forumId = ForumTools.appForumId;
					PersonalSpaceModule.currentInfo = info;
					PersonalSpaceModule.relatedUsers = null;
					MousekeTools.displayNextUi(null, null,
							10112, "", null,
							SpotLiveEngine.userInfo, context);
				}
			});
			return convertView;
		}

	}

	class ViewHolder {
		SpotliveImageView icon;
		TextView_Login name;
		SpotliveImageView rightPhoneIcon;
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		currentState = REFRESH;
		getDriversNearBy(false, null);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		transaction = ayTransaction;
		if (null != listView) {
			listView.setHeaderDividersEnabled(false);
		}
		// With no matching Item, a fixed default title is used and searchRadius keeps 5000.
		Item item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
		if (item == null) {
			setTitle("附近好友");
		}else {
			setTitle(item.getTitle());
			int radius = 0;
			// option7 is read as a radius: a value such as 3000 replaces the default 5000, while a
			// non-number, a null or a value of zero or less keeps 5000.
			try {
				radius = Integer.parseInt(item.getOption7());
			} catch (Exception e) {
			}
			if (radius>0) {
				searchRadius = radius;
			}
		}
		setNodataDesc("附近无好友");
		initMainLayout();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// An empty list forces a reload on every resume. A filled one reloads only while refresh
		// is still true, which it is initially and after each empty list.
		if (null != showFollowers && showFollowers.size() == 0) {
			refresh = true;
		}
		if (!DalratorLoginAdapter.hasLogin()) {
			// When login is still required, the fetch is skipped here and loginSuccess performs it
			// instead.
			if (DalratorLoginAdapter.needLogin(transaction, this, mustLogin)) {
				refresh = false;
			}
		}
		if (refresh) {
			currentState = REFRESH;
			getDriversNearBy(false, null);
			refresh = false;
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	/**
	 * Each array element is read as a string and parsed by UserInfo.getUserInfo, and nulls are
	 * dropped. A missing key yields no users, and after a JSONException the users parsed before
	 * the error are still applied.
	 */
	private void notifyDrivers(String json) {
		List<UserInfo> infos = new ArrayList<UserInfo>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray;
			String user_info;
			int jsonArrayLength;
			UserInfo info;
			switch (currentFollowState) {
			case iFollowWho:
				if (jsonObject.has("iFollowThem")) {
					
					jsonArray = jsonObject.getJSONArray("iFollowThem");
					jsonArrayLength = jsonArray.length();
					for (int i = 0; i < jsonArrayLength; i++) {
						user_info = jsonArray.getString(i);
						info = UserInfo.getUserInfo(user_info);
						if (null != info) {
							infos.add(info);
						}
					}
				}
				break;
			case whoFollowMe:
				if (jsonObject.has("theyFollowMe")) {
					jsonArray = jsonObject.getJSONArray("theyFollowMe");
					jsonArrayLength = jsonArray.length();
					for (int i = 0; i < jsonArrayLength; i++) {
						user_info = jsonArray.getString(i);
						info = UserInfo.getUserInfo(user_info);
						if (null != info) {
							infos.add(info);
						}
					}
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// REFRESH replaces both lists and sets nextPage to 2. LoadMore appends to allFollowers
		// and, only when rows arrived, advances nextPage (2 becomes 3) and rebuilds showFollowers
		// from all pages; an empty page leaves the display and page unchanged.
		switch (currentState) {
		case REFRESH:
			allFollowers.clear();
			showFollowers.clear();
			for (UserInfo tag : infos) {
				showFollowers.add(tag);
				allFollowers.add(tag);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			for (UserInfo tag : infos) {
				allFollowers.add(tag);
			}
			if (infos.size() > 0) {
				nextPage++;
				showFollowers.clear();
				for (UserInfo tag : allFollowers) {
					showFollowers.add(tag);
				}
			}
			break;
		}
		// Needs sijiAdapter from setAndStart; the null argument means only the empty view is
		// updated here.
		sijiAdapter.notifyDataSetChanged();
		afterOperationList(null);
	}
}
