/*
 * Shows a pull-to-refresh list of users near the device's last known location, fetched page by
 * page from the server within a search radius. setAndStart takes the title and radius from the
 * transaction's item and builds the list; login, resume and the pull gestures each set
 * currentState and then call getDriversNearBy. currentState is read twice, once when the request
 * picks its page and again when the response decides whether rows replace or extend the list, so
 * it must be set before each request. Results collect in allDrivers and are copied into
 * showDrivers, which SijiAdapter renders. Tapping a row opens a personal space screen through
 * static fields on PersonalSpaceModule.
 */
package com.dalrator.sdk.ui.module.xing;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.maps.model.LatLng;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.forum.ForumTools;
import com.dalrator.sdk.forum.PersonalSpaceModule;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_DriverNearBy;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近司机
 */
public class XingNearByModule extends SpotliveModule {
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;
	private PullToRefreshLayout refreshLayout;
	private PullableListView pullableListView;
	/**
	 * Holds REFRESH or LoadMore; the shared response handlers rely on it still matching the
	 * request that is in flight.
	 */
	private int currentState = REFRESH;
	private int firstPage = 1;
	/**
	 * Page the next load-more asks for; a refresh resets it to firstPage + 1, and it only advances
	 * when a load-more returns rows.
	 */
	private int nextPage = firstPage;
	/**
	 * 列表项的边距
	 */
	int listViewPad = 1;
	SijiAdapter sijiAdapter;
	/**
	 * 搜索半径
	 */
	int searchRadius = 50 * 1000;
	/**
	 * 防止不必要的刷新
	 */
	boolean refresh = true;

	public XingNearByModule(Context context) {
		super(context);
		// Margin for list rows, e.g. a screen 1080 px wide gives 1080 / 60 = 18 px on every side
		// of the icon and text block.
		listViewPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		showDrivers = new ArrayList<WLSJ_DriverNearBy>();
		allDrivers = new ArrayList<WLSJ_DriverNearBy>();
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
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		// When login is needed the login UI is shown, but the list layout is still built below so
		// it is ready after login.
		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		}
		if (listView != null)
			listView.setHeaderDividersEnabled(false);
		Item item = MousekeTools.getItemFromItemId(transaction
				.getTransactionId(), transaction.getParentId());
		if (item == null)
			setTitle("附近好友");
		else {
			setTitle(item.getTitle());
			// newRadius stays 0 when option7 is missing or not a number, since the parse error is
			// swallowed, and then the default 50 * 1000 = 50000 is kept; "3000" would set the
			// radius to 3000.
			int newRadius = 0;
			try {
				newRadius = Integer.parseInt(item.getOption7());
			} catch (Exception e) {
			}
			if (newRadius > 0)
				searchRadius = newRadius;
		}
		setNodataDesc("附近无好友");
		// The adapter is created here, and the response handlers call notifyDataSetChanged on it.
		initMainLayout();
	}

	private void initMainLayout() {
		initRefreshListView();
		// currentLayout and params come from the base module.
		currentLayout.addView(refreshLayout, params);
		sijiAdapter = new SijiAdapter();
		pullableListView.setAdapter(sijiAdapter);
	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				// hideDialog is true here because the pull gesture shows its own progress, while
				// login and resume loads pass false.
				getDriversNearBy(true, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				getDriversNearBy(true, pullToRefreshLayout);
			}
		});
		pullableListView = (PullableListView) findViewById(refreshLayout,
				ResourceIndex.getResourceId("R.id.personal_space_listview"));
		pullableListView.setDividerHeight(0);
	}

	private void getDriversNearBy(boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {

		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.hideDialog(hideDialog);
		JSONObject bodyObject = new JSONObject();
		try {

			// The location is read separately for each coordinate and put in the body as returned.
			bodyObject.put("latitude", SpotLiveEngine.instance
					.readLastKnownLocation().getLatitude());
			bodyObject.put("longitude", SpotLiveEngine.instance
					.readLastKnownLocation().getLongitude());
			bodyObject.put("radius", searchRadius);
			// The page sent is 1 on refresh and nextPage on load-more.
			bodyObject.put("page", getCurrentPage());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		task.setRequestUrl(ServerConfig.cloudWhereAreYouUrl, bodyObject);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onFailed(String errorMessage) {
				// A failed refresh empties the list so the no-data view appears, while a failed
				// load-more keeps the rows already shown.
				switch (currentState) {
				case REFRESH:
					showDrivers.clear();
					sijiAdapter.notifyDataSetChanged();
					break;
				}
				afterOperationList(pullToRefreshLayout);
			}

			@Override
			public void onSuccess(String responseMessage) {
				notifyDrivers(responseMessage);
				afterOperationList(pullToRefreshLayout);
			}
		});
		task.executeFirst(taskTag);
	}

	List<WLSJ_DriverNearBy> showDrivers;
	List<WLSJ_DriverNearBy> allDrivers;

	private LatLng getCurrentLatLng() {
		double latitude = Double.parseDouble(SpotLiveEngine.instance
				.readLastKnownLocation().getLatitude());
		double longitude = Double.parseDouble(SpotLiveEngine.instance
				.readLastKnownLocation().getLongitude());
		return new LatLng(latitude, longitude);
	}

	/**
	 * Maps currentState to a page number; any other state yields 0.
	 */
	private int getCurrentPage() {
		int page = 0;
		switch (currentState) {
		case REFRESH:
			page = firstPage;
			break;
		case LoadMore:
			page = nextPage;
			break;
		default:
			break;
		}
		return page;
	}

	/**
	 * Parses the response into rows and merges them according to currentState, then refreshes the
	 * adapter and the no-data view.
	 */
	private void notifyDrivers(String JsonStr) {
		List<WLSJ_DriverNearBy> driversNormal = WLSJ_DriverNearBy.getFriendsNearBy(JsonStr);

		switch (currentState) {
		case REFRESH:
			allDrivers.clear();	
			showDrivers.clear();
			for(WLSJ_DriverNearBy driverNormal : driversNormal){
				showDrivers.add(driverNormal);
				allDrivers.add(driverNormal);
			}
			// Page 1 has just loaded, so the next load-more asks for page 2.
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			for(WLSJ_DriverNearBy info : driversNormal){
				allDrivers.add(info);
			}
			// An empty page leaves nextPage unchanged, so the same page is asked for again, e.g.
			// nextPage 3 with 0 rows stays 3.
			if(driversNormal.size() > 0){
				nextPage ++;
				// showDrivers is rebuilt from allDrivers, so both lists hold the same rows in the
				// same order.
				showDrivers.clear();
				for(WLSJ_DriverNearBy info : allDrivers){
					showDrivers.add(info);
				}
			}
			
			break;
		default:
			break;
		}
		sijiAdapter.notifyDataSetChanged();
		// Passing null only updates the no-data view; onSuccess makes the second call that ends
		// the pull gesture.
		afterOperationList(null);
	}

	/**
	 * Shows or hides the no-data view, then ends the matching gesture; a null layout means the
	 * request came from login or resume, with no gesture to end.
	 */
	private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		checkHasDriver();

		if (pullToRefreshLayout != null)
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			default:
				break;
			}
	}

	private void checkHasDriver() {
		if (showDrivers != null && showDrivers.size() == 0) {
			showNodataLayout();
		} else {
			hideNodataLayout();
		}
	}

	/**
	 * Row sizes scale with screen width: 1080 px gives a 135 px icon, a 60 px arrow icon and a 134
	 * px text block height.
	 */
	class SijiAdapter extends BaseAdapter {
		LinearLayout.LayoutParams iconP;
		LinearLayout.LayoutParams phoneIconP;
		LinearLayout.LayoutParams txtLayoutP;

		public SijiAdapter() {
			int iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 8;
			int phoneIconSize = SpotliveTabBarRootActivity.getScreenWidth() / 18;
			iconP = new LinearLayout.LayoutParams(iconSize, iconSize);
			phoneIconP = new LinearLayout.LayoutParams(phoneIconSize,
					phoneIconSize);
			txtLayoutP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, iconSize - 1);
			iconP.setMargins(listViewPad, listViewPad, listViewPad, listViewPad);
			txtLayoutP.setMargins(listViewPad, listViewPad, listViewPad,
					listViewPad);
		}

		@Override
		public int getCount() {
			return showDrivers.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			SpotliveImageView icon;
			TextView_Login name;
			SpotliveImageView rightPhoneIcon;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Layout params, the arrow image and text colour are set only once per inflated view;
			// reused views get them back through the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(
						context,
						ResourceIndex.getResourceId("R.layout.xing_nearby_item"),
						null);
				convertView.findViewById(
						ResourceIndex
								.getResourceId("R.id.xing_nearby_item_txtlayout"))
						.setLayoutParams(txtLayoutP);
				holder.icon = (SpotliveImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.xing_nearby_item_icon"));
				holder.icon.setLayoutParams(iconP);
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.name = (TextView_Login) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.xing_nearby_item_name"));
				holder.rightPhoneIcon = (SpotliveImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.xing_nearby_item_right_icon"));
				holder.rightPhoneIcon.setImageResource(ResourceIndex
						.getResourceId("R.drawable.vanilla_right"));
				holder.rightPhoneIcon.setLayoutParams(phoneIconP);
				holder.name.setTextColor(Color.BLACK);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final WLSJ_DriverNearBy info = showDrivers
					.get(position);
			String showName = info.user.getShowName(true);
			holder.name.setText(showName);

			info.user.showPersonImg(holder.icon, true, true);
			// A new listener is attached on each bind so it captures the row's current user even
			// when the view is reused.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						// These static fields are assigned before displayNextUi with frame 10112
						// is called, carrying the tapped row's user.
						PersonalSpaceModule.forumId = ForumTools.appForumId;
						PersonalSpaceModule.currentInfo = info.user;
						PersonalSpaceModule.relatedUsers = null;
						MousekeTools.displayNextUi(null, null, 10112, "", null,
								SpotLiveEngine.userInfo, context);
					}
				}
			});
			return convertView;
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Logged out: no load, and loginSuccess loads instead. Logged in: an empty list reloads on
		// every resume, while a filled list reloads only on the first resume, because refresh
		// starts true and is cleared after each load.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
			refresh = false;
		} else {
			hideLoginUi();
			if (showDrivers != null && showDrivers.size() == 0) {
				refresh = true;
			}
			if (refresh) {
				currentState = REFRESH;
				getDriversNearBy(false, null);
				refresh = false;
			}
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		// Hides the no-data view on top of the base update.
		hideNodataLayout();
	}
}
