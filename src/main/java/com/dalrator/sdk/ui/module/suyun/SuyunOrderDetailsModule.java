/*
 * Estimates a fare from the order held in SuyunOrderStep2Module.orderInfoClass. setAndStart
 * inflates the layout and fills the base-fare rows with a zero extra fee. jisuanDistance then
 * sends an asynchronous shortest-distance driving query through all stops while a progress dialog
 * shows. When the route arrives, listener converts its length to kilometres and updateView fills
 * in the extra distance, the extra fee and the total.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class SuyunOrderDetailsModule extends SpotliveModule {

	RelativeLayout mainLayout;
	/**
	 * Text size for the detail rows: two less than AppHelper.defaultSpacing.
	 */
	int currentTxtSize = AppHelper.defaultSpacing - 2;
	CustomProgressDialog dialog;
	RouteSearch mSearch;

	public SuyunOrderDetailsModule(Context context) {
		super(context);
		// The dialog is made here so that it already exists when jisuanDistance shows it.
		dialog = new CustomProgressDialog(context, 0);
	}

	TextView payMoney, allDistance, baseDistance, baseMoney, moreDistance,
			moreMoney, allTitle;

	private void initMainLayout() {
		// mSearch and its listener are set up first, because jisuanDistance at the end of this
		// method needs both.
		mSearch = new RouteSearch(context);
		mSearch.setRouteSearchListener(listener);
		mainLayout = (RelativeLayout) View.inflate(context,
				ResourceIndex.getResId("R.layout.suyun_order_details"), null);
		currentLayout.addView(mainLayout, params);
		payMoney = (TextView) findViewById(mainLayout,
				ResourceIndex.getResId("R.id.suyun_order_details_money"));
		allTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResId("R.id.suyun_order_details_all_title"));
		allDistance = (TextView) findViewById(mainLayout,
				ResourceIndex.getResId("R.id.suyun_order_details_all_distance"));
		baseDistance = (TextView) findViewById(mainLayout,
				ResourceIndex.getResId("R.id.suyun_order_details_base_distance"));
		baseMoney = (TextView) findViewById(mainLayout,
				ResourceIndex.getResId("R.id.suyun_order_details_base_money"));
		moreDistance = (TextView) findViewById(mainLayout,
				ResourceIndex.getResId("R.id.suyun_order_details_more_distance"));
		moreMoney = (TextView) findViewById(mainLayout,
				ResourceIndex.getResId("R.id.suyun_order_details_more_money"));
		allTitle.setTextSize(currentTxtSize);
		allDistance.setTextSize(currentTxtSize);
		baseDistance.setTextSize(currentTxtSize);
		baseMoney.setTextSize(currentTxtSize);
		moreDistance.setTextSize(currentTxtSize);
		moreMoney.setTextSize(currentTxtSize);
		allTitle.setText("总计行驶");
		baseDistance.setText("起步价(含"
				+ SuyunOrderStep2Module.orderInfoClass.baseDistance + "公里)");
		baseMoney.setText(SuyunOrderStep2Module.orderInfoClass.baseMoney + "元");
		// Placeholder texts stay until updateView replaces them; if jisuanDistance returns early,
		// they remain.
		moreDistance.setText("超里程费(超出0公里)");
		moreMoney.setText("0.0元");
		SuyunOrderStep2Module.setTextForTextView(0,
				SuyunOrderStep2Module.orderInfoClass.getCarName(), payMoney);
		jisuanDistance();
	}

	/**
	 * Splits the route addresses: the first is the start, the last is the end, and every address
	 * between them becomes a waypoint, in order. With stops A, B and C, the query goes from A to C
	 * via B. With fewer than two stops, it returns before the dialog shows or any query is made.
	 */
	private void jisuanDistance() {

		List<LatLonPoint> startPoints = new ArrayList<LatLonPoint>();
		List<LatLonPoint> endPoints = new ArrayList<LatLonPoint>();
		List<SuyunSingleAddressInfo> wayList = SuyunOrderStep2Module.orderInfoClass
				.getSuyunRoute().getRoute();
		List<LatLonPoint> wayPoints = new ArrayList<LatLonPoint>();
		int size = wayList.size();
		if (size < 2) {
			return;
		}
		LatLonPoint wayPoint = null;
		if (size > 2) {
			for (int i = 1; i < size - 1; i++) { // 中间址址
				wayPoint = new LatLonPoint(wayList.get(i).latitude,
						wayList.get(i).longitude);
				wayPoints.add(wayPoint);
			}
		}
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
		// This loop and the next each run exactly once, adding element 0 and element size - 1.
		for (int i = 0; i < 1; i++) {
			startPoints.add(new LatLonPoint(wayList.get(i).latitude,
					wayList.get(i).longitude));
		}

		for (int i = size - 1; i < size; i++) {
			endPoints.add(new LatLonPoint(wayList.get(i).latitude,
					wayList.get(i).longitude));
		}
		// The route is searched through mSearch, so the result arrives at the RouteSearch
		// listener set up in initMainLayout.
		mSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(new RouteSearch.FromAndTo(
				startPoints.get(0), endPoints.get(0)), RouteSearch.DrivingShortDistance, wayPoints, null, ""));
	}

	RouteSearch.OnRouteSearchListener listener = new RouteSearch.OnRouteSearchListener() {
		public void onBusRouteSearched(BusRouteResult result, int errorCode) {
		}

		public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
		}

		// Reads only the first returned path. The dialog shown by jisuanDistance is dismissed
		// here, before the view is updated.
		public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
			// 米转换为公里, 保留一位小数
			Double checkDouble = MousekeTools.checkDouble(
					result.getPaths().get(0).getDistance() / 1000.0, 1);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			updateView(checkDouble);
		}
	};

	/**
	 * aL is the route length in km. The extra distance is aL minus the base distance, raised to 0
	 * when the route is shorter than the base. The extra fee is kept at zero decimals. For
	 * example, aL 12.0, baseDistance 5 and morePrice 2.0 give 7.0 km extra, an extra fee of 14.0
	 * and a total of 14.0 plus baseMoney.
	 */
	private void updateView(double aL) {
		double fL = MousekeTools.checkDouble(
				(aL - SuyunOrderStep2Module.orderInfoClass.baseDistance), 1);
		if (fL < 0) {
			fL = 0;
		}
		allDistance.setText(aL + "公里");
		moreDistance.setText("超里程费(超出" + fL + "公里)");
		double more = MousekeTools.checkDouble(
				(fL) * SuyunOrderStep2Module.orderInfoClass.morePrice,
				0);
		moreMoney.setText(more + "元");
		SuyunOrderStep2Module.setTextForTextView(
				MousekeTools.checkDouble(more, 0)
						+ SuyunOrderStep2Module.orderInfoClass.baseMoney,
				SuyunOrderStep2Module.orderInfoClass.getCarName(), payMoney);
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		setTitle("车费预估");
		initMainLayout();
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
	}
}
