/*
 * Shows a pull-to-refresh list of drivers near the device's last known location, loaded page by
 * page from a cloud endpoint. Each request posts latitude, longitude, a search radius and a page
 * number. When the reply arrives, currentState decides whether it replaces the list (refresh) or
 * is appended (load more). showDrivers backs the adapter, while allDrivers collects every loaded
 * page. After each response the no-data view is toggled and any pull gesture is finished. The
 * adapter these callbacks notify is created only in setAndStart, so that call has to come before a
 * load completes.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.maps.model.LatLng;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.map.tools.MapDistanceTools;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_DriverNearBy;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WLSJ_DriversNearByModule extends SpotliveModule {

	/**
	 * These two states drive getCurrentPage, notifyDrivers and afterOperationList.
	 */
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;

	private PullToRefreshLayout refreshLayout;
	private PullableListView pullableListView;

	/**
	 * Set just before each request but read only when the response arrives, so the callbacks act
	 * on whatever state is current at that moment.
	 */
	private int currentState = REFRESH;
	/**
	 * nextPage is the page a load-more asks for. After a refresh it is firstPage + 1, which is 2.
	 */
	private int firstPage = 1;
	private int nextPage = firstPage;

	/**
	 * Replaced in the constructor by screen width / 80, for example 1080 / 80 = 13 px of padding
	 * on every side of a row.
	 */
	int listViewPad = 1;
	/**
	 * Sent as "radius" unless the menu item's option7 holds a positive integer.
	 */
	int searchRadius = 5000;

	/**
	 * showDrivers is what the adapter displays. allDrivers accumulates every page so showDrivers
	 * can be rebuilt after a load-more.
	 */
	List<WLSJ_DriverNearBy> showDrivers, allDrivers;
	SijiAdapter sijiAdapter;

	public WLSJ_DriversNearByModule(Context con) {
		super(con);
		listViewPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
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
		// With no matching item, a fixed title is used and the default radius stays.
		Item item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
		if (item == null) {
			setTitle("附近车主");
		} else {
			setTitle(item.getTitle());
			int radius = 0;
			// A missing or non-numeric option7 leaves radius at 0, and zero or negative values are
			// ignored. "3000" gives 3000; "abc" keeps 5000.
			try {
				radius = Integer.parseInt(item.getOption7());
			} catch (Exception e) {
			}
			if (radius > 0) searchRadius = radius;
		}
		setNodataDesc("附近无车主");
		initMainLayout();
	}

	/**
	 * Starts true so the first resume triggers a load.
	 */
	boolean refresh = true;

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// An empty list forces a reload on every resume.
		if (showDrivers != null && showDrivers.size() == 0) refresh = true;
		// When login is required and the user is not logged in, no load happens here; loginSuccess
		// starts it instead.
		if (!DalratorLoginAdapter.hasLogin() && DalratorLoginAdapter.needLogin(transaction, this, mustLogin)) {
			refresh = false;
		}
		if (refresh) {
			currentState = REFRESH;
			getDriversNearBy(false, null);
			// Cleared so later resumes reload only while the list is empty.
			refresh = false;
		}
	}

	/**
	 * hideDialog is passed straight to the task. pullToRefreshLayout is null when the load was not
	 * started by a pull gesture, and then no refresh/loadmore finish is signalled.
	 */
	private void getDriversNearBy(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.hideDialog(hideDialog);
		JSONObject json = new JSONObject();
		try {
			json.put("latitude", SpotLiveEngine.instance.readLastKnownLocation().getLatitude());
			json.put("longitude", SpotLiveEngine.instance.readLastKnownLocation().getLongitude());
			json.put("radius", searchRadius);
			// Page 1 for a refresh, nextPage for a load-more.
			json.put("page", getCurrentPage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.setRequestUrl(AppHelper.cloudWhereAreYouUrl, json);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onFailed(String string) {
				// A failed refresh empties the list so the no-data view shows. A failed load-more
				// keeps the rows already shown.
				switch (currentState) {
				case REFRESH:
					showDrivers.clear();
					sijiAdapter.notifyDataSetChanged();
					break;
				}
				afterOperationList(pullToRefreshLayout);
			}

			@Override
			public void onSuccess(String string) {
				// notifyDrivers already runs afterOperationList(null). This second call, with the
				// layout, finishes the pull gesture.
				notifyDrivers(string);
				afterOperationList(pullToRefreshLayout);
			}
		});
		task.executeFirst(taskTag);
	}

	private void notifyDrivers(String string) {
		List<WLSJ_DriverNearBy> result = WLSJ_DriverNearBy.getWLSJ_DriversNearBy(string);
		switch (currentState) {
		// A refresh replaces both lists with the first page.
		case REFRESH:
			allDrivers.clear();
			showDrivers.clear();
			for (WLSJ_DriverNearBy foot : result) {
				showDrivers.add(foot);
				allDrivers.add(foot);
			}
			nextPage = firstPage + 1;
			break;
		// Example: after a refresh nextPage is 2. If page 2 returns 10 drivers, nextPage becomes 3
		// and showDrivers is rebuilt from allDrivers. If page 3 then returns none, nextPage stays
		// 3, so the next load-more asks for page 3 again.
		case LoadMore:
			for (WLSJ_DriverNearBy foot : result) {
				allDrivers.add(foot);
			}
			if (result.size() > 0) {
				nextPage += 1;
				showDrivers.clear();
				for (WLSJ_DriverNearBy foot : allDrivers)
					showDrivers.add(foot);
			}
			break;
		}
		sijiAdapter.notifyDataSetChanged();
		// Passing null toggles the no-data view without signalling a gesture finish.
		afterOperationList(null);
	}

	private void checkHasDriver() {
		if (showDrivers != null && showDrivers.size() == 0) showNodataLayout();
		else hideNodataLayout();
	}

	private int getCurrentPage() {
		// Stays 0 only if currentState is neither known state.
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

	private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		checkHasDriver();
		// Only loads started by a pull gesture pass a layout that needs finishing.
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			}
		}
	}

	private void initMainLayout() {
		initRefreshListView();
		// currentLayout and params come from SpotliveModule.
		currentLayout.addView(refreshLayout, params);
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	private void initRefreshListView() {
		// The list view is looked up inside this inflated layout.
		refreshLayout = (PullToRefreshLayout) View.inflate(context, ResourceIndex.getId("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				// Pull gestures pass true for hideDialog, and pass the layout so its refresh or
				// load-more indicator can be ended.
				getDriversNearBy(true, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				getDriversNearBy(true, pullToRefreshLayout);
			}
		});
		pullableListView = (PullableListView) findViewById(refreshLayout, ResourceIndex.getId("R.id.personal_space_listview"));
		// A gray divider at alpha 50 of 255, one pixel high.
		Drawable div = new ColorDrawable(Color.GRAY);
		div.setAlpha(50);
		pullableListView.setDivider(div);
		pullableListView.setDividerHeight(1);
		sijiAdapter = new SijiAdapter();
		pullableListView.setAdapter(sijiAdapter);
	}

	class SijiAdapter extends BaseAdapter {

		LinearLayout.LayoutParams iconP;
		LinearLayout.LayoutParams phoneIconP;

		public SijiAdapter() {
			// Sizes scale with screen width: at 1080 px the avatar is 216 and the phone icon is
			// 120.
			int iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			int phoneIconSize = SpotliveTabBarRootActivity.getScreenWidth() / 9;
			iconP = new LinearLayout.LayoutParams(iconSize, iconSize);
			phoneIconP = new LinearLayout.LayoutParams(phoneIconSize, phoneIconSize);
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

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// New rows get the views, sizes, colours, padding and background set once. Recycled
			// rows reuse the holder stored in the tag.
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(context, ResourceIndex.getId("R.layout.wlsj_driver_nearby_item"), null);
				holder.icon = (SpotliveImageView) view.findViewById(ResourceIndex.getId("R.id.driver_nearby_item_icon"));
				holder.icon.setLayoutParams(iconP);
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.name = (TextView_Login) view.findViewById(ResourceIndex.getId("R.id.driver_nearby_item_name"));
				holder.carNumber = (TextView_Login) view.findViewById(ResourceIndex.getId("R.id.driver_nearby_item_carnum"));
				holder.dis = (TextView_Login) view.findViewById(ResourceIndex.getId("R.id.driver_nearby_dis"));
				holder.rightPhoneIcon = (SpotliveImageView) view.findViewById(ResourceIndex.getId("R.id.driver_nearby_item_right_icon"));
				holder.rightPhoneIcon.setImageResource(ResourceIndex.getId("R.drawable.wlsj_nearby_phone_icon"));
				holder.rightPhoneIcon.setLayoutParams(phoneIconP);
				holder.name.setTextColor(Color.BLACK);
				holder.dis.setTextColor(Color.GRAY);
				view.setPadding(listViewPad, listViewPad, listViewPad, listViewPad);
				view.setBackgroundResource(ResourceIndex.getId("R.drawable.listview_bg_item"));
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final WLSJ_DriverNearBy info = showDrivers.get(position);
			String name = info.user.getShowName();
			String carType = info.user.getCarType();
			// Combines name and car type. Name N with no type shows "N". No name with type T shows
			// "(T)". Both show "N(T)". Neither shows an empty string.
			String cs = "";
			if (name.equals("")) {
				if (!carType.equals("")) cs = "(" + carType + ")";
			} else {
				if (carType.equals("")) cs = name;
				else cs = name + "(" + carType + ")";
			}
			holder.name.setText(cs);
			// Distance is measured from the last known location, read again for every row bound.
			LatLng myLL = getCurrentLatLng();
			LatLng currentLL = new LatLng(info.lat, info.lon);
			holder.dis.setText("距离 : " + MapDistanceTools.diskmBetween2Points(myLL, currentLL) + "km");
			holder.dis.setVisibility(View.VISIBLE);
			String carNumber = info.user.getCarNumber();
			// Null, empty or the literal string "null" all show the placeholder text.
			if (carNumber == null || carNumber.equals("") || carNumber.equals("null")) carNumber = "暂无";
			holder.carNumber.setText("车牌号 : " + carNumber);
			info.user.showPersonImg(holder.icon, false, false);
			// Listeners are reassigned on every bind because a recycled view may still hold
			// another driver's handlers. AvoidDoubleClick gates repeated taps.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						RateTools.evaluation(context, info.user, false);
					}
				}
			});
			holder.rightPhoneIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						AyDialog.showCallPhoneDialog(context, info.user.getPhone());
					}
				}
			});
			return view;
		}

	}

	/**
	 * Caches a row's child views so getView does not search for them on each bind.
	 */
	class ViewHolder {
		SpotliveImageView icon;
		TextView_Login name, dis, carNumber;
		SpotliveImageView rightPhoneIcon;
	}

	private LatLng getCurrentLatLng() {
		// The location fields are strings parsed here, and parseDouble throws on non-numeric text.
		double lat = Double.parseDouble(SpotLiveEngine.instance.readLastKnownLocation().getLatitude());
		double lon = Double.parseDouble(SpotLiveEngine.instance.readLastKnownLocation().getLongitude());
		LatLng myLL = new LatLng(lat, lon);
		return myLL;
	}
}
