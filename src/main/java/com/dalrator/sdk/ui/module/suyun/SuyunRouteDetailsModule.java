/*
 * Shows one route read-only, with its title above a list of its addresses, both taken from the
 * static showRoute when setAndStart builds the layout.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class SuyunRouteDetailsModule extends SpotliveModule {

	TextView title;
	ListView routeDetails;
	AddressAdapter addressAdapter;

	public SuyunRouteDetailsModule(Context context) {
		super(context);
	}

	/**
	 * Must be set before setAndStart runs, because initMainLayout reads its title and address list
	 * with no null check.
	 */
	public static SuyunRoute showRoute;

	LinearLayout mainLayout;

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.suyun_route_details"), null);
		currentLayout.addView(mainLayout, params);
		
		title = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_route_details_title"));
		title.setText(showRoute.routeTitle);
		title.setTextSize(AppHelper.defaultSpacing-1);
		title.setTextColor(ThemeColors.slateGray);
		routeDetails = (ListView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_route_details_list"));

		addressAdapter = new AddressAdapter(context);
		// The adapter gets the route's own list, so the addresses appear in their stored order.
		addressAdapter.setList(showRoute.getRoute());
		routeDetails.setAdapter(addressAdapter);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		setTitle("查看路线详情");
		initMainLayout();
	}

}
