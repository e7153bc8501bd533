/*
 * Edits an ordered list of addresses for a route, either creating a new route or changing the one
 * in the static currentEditRoute. The constructor copies the route's addresses into addressInfos,
 * or starts with two blank entries when no route is set. Tapping a row opens
 * SuyunAddressInfoActivity and remembers the row; sendInitImageMessage later copies the returned
 * address into that row. Saving checks the title and every street, then adds or modifies the route
 * through SuyunRouteManager and closes the screen. ayRecycle clears the static route.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.EditText_Login;

import java.util.ArrayList;
import java.util.List;

public class EditRouteModule extends SpotliveModule{

	LinearLayout editRouteLayout;
	EditText_Login routeTitle;
	AyListView addressListView;
	AyButton addPassBy;
	AyButton saveRoute;

	AddressAdapter addressAdapter;

	/**
	 * Shared across instances: it must be set before construction to edit an existing route, and
	 * it is reset to null in ayRecycle.
	 */
	public static SuyunRoute currentEditRoute;
	/**
	 * Index of the row last tapped; sendInitImageMessage writes the returned address into the
	 * entry at this index.
	 */
	private int currenClickPosition = 0;

	List<SuyunSingleAddressInfo> addressInfos = new ArrayList<SuyunSingleAddressInfo>();

	public EditRouteModule(Context context) {
		super(context);

		// Copies the entry references into a separate list, so adding or removing rows does not
		// touch the route's own list. The entries themselves are the same objects, though.
		if (currentEditRoute != null)
			for (SuyunSingleAddressInfo info : currentEditRoute.getRoute())
				addressInfos.add(info);
		else {
			SuyunSingleAddressInfo from = new SuyunSingleAddressInfo();
			// An empty street marks an entry as unedited; saving is refused while any entry still
			// has one.
			from.street = "";
			SuyunSingleAddressInfo to = new SuyunSingleAddressInfo();
			to.street = "";
			addressInfos.add(from);
			addressInfos.add(to);
		}

	}

	/**
	 * Appends a blank destination and refreshes the list.
	 */
	private void addNextAddress() {
		SuyunSingleAddressInfo to = new SuyunSingleAddressInfo();
		to.street = "";
		addressInfos.add(to);
		addressAdapter.setList(addressInfos);
		addressAdapter.notifyDataSetChanged();
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		currentEditRoute = null;
	}

	private void initMainLayout() {
		editRouteLayout = (LinearLayout) LinearLayout.inflate(context,
				ResourceIndex.getResourceId("R.layout.suyun_edit_route"), null);
		currentLayout.addView(editRouteLayout, params);

		routeTitle = (EditText_Login) findViewById(editRouteLayout,
				ResourceIndex.getResourceId("R.id.suyun_edit_desc"));
		addressListView = (AyListView) findViewById(editRouteLayout,
				ResourceIndex.getResourceId("R.id.suyun_edit_list"));
		addPassBy = (AyButton) findViewById(editRouteLayout,
				ResourceIndex.getResourceId("R.id.suyun_edit_add"));
		saveRoute = (AyButton) findViewById(editRouteLayout,
				ResourceIndex.getResourceId("R.id.suyun_edit_save"));

		addPassBy.setDefaultView(context);
		saveRoute.setDefaultView(context);
		
		// In the Wuliushijie app the delete view and the add button are hidden.
		if (CurrentApp.currentAppIsWuliushijie()) {
			findViewById(ResourceIndex.getResourceId("R.id.suyun_edit_delete")).setVisibility(View.GONE);
			addPassBy.setVisibility(View.GONE);
		}

		if (currentEditRoute != null)
			routeTitle.setText(currentEditRoute.routeTitle);
		
		addPassBy.setText("添加下一个目的地");
		saveRoute.setText("保存");

		addPassBy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addNextAddress();
			}

		});

		saveRoute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = routeTitle.getText().toString().trim();
				if (title.equals("")) {
					MousekeTools.showToast("请填写路线标题", context);
					return;
				} else {
					for (SuyunSingleAddressInfo info : addressInfos) {
						if (info.street.equals("")) {
							MousekeTools.showToast("请先编辑地址", context);
							return;
						}
					}

					// A null currentEditRoute means a new route, given a timeTag from the current
					// time in milliseconds; that flag later picks addNewRoute over modifyRoute.
					boolean isNewRoute = false;
					if (currentEditRoute == null) {
						currentEditRoute = new SuyunRoute();
						currentEditRoute.timeTag = System.currentTimeMillis()+"";
						isNewRoute = true;
					}

					currentEditRoute.routeTitle = title;
					// The edited list becomes the route's address list, and choose is reset to
					// false before storing.
					currentEditRoute.setRoute(addressInfos);
					currentEditRoute.choose = false;

					if (isNewRoute) {
						SuyunRouteManager.addNewRoute(currentEditRoute, context);						
					} else {
						SuyunRouteManager.modifyRoute(currentEditRoute, context);						
					}
					ActivityStack.popAndFinish();
				}
			}

		});

		addressAdapter = new AddressAdapter(context);
		addressAdapter.setList(addressInfos);
		addressListView.setAdapter(addressAdapter);
		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				currenClickPosition = position;

				// Pre-fills the address screen with the tapped entry's current fields so the user
				// edits rather than re-enters them.
				Intent i = new Intent();
				i.setClass(context, SuyunAddressInfoActivity.class);
				i.putExtra("addressNoteLast",
						addressInfos.get(position).street2);
				i.putExtra("addressLast", addressInfos.get(position).street);
				i.putExtra("addressLast_lat", addressInfos.get(position).latitude);
				i.putExtra("addressLast_lon", addressInfos.get(position).longitude);
				i.putExtra("nameLast", addressInfos.get(position).lastname);
				i.putExtra("phoneLast", addressInfos.get(position).phone);
				// The first row is opened as a departure (postState) and every other row as a
				// destination (getState).
				if (position == 0) {
					i.putExtra("state", SuyunAddressInfoActivity.postState);
				} else
					i.putExtra("state", SuyunAddressInfoActivity.getState);
				((FragmentActivity) context).startActivityForResult(i,
						DazibaoModule.RESULT_Address_info);
			}

		});
		
		addressListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						// Deletion is offered only when the list does not hold exactly two
						// entries; with three, one can be removed, and after that long presses on
						// the remaining two show nothing. Returning true consumes the long press,
						// so the item click does not also fire.
						if (addressInfos.size() != 2)
							AyDialog.showSimpleMsg(context, "删除地址?", new AyDialog.AyDialogListener() {
										@Override
										public void afterClick() {
											addressInfos.remove(position);
											addressAdapter.setList(addressInfos);
											addressAdapter.notifyDataSetChanged();
										}

									});
						return true;
					}

				});
	}

	/**
	 * Receives the address screen's result string, parses it and copies its fields one by one into
	 * the entry at currenClickPosition. The object already in the list is updated in place rather
	 * than replaced.
	 */
	@Override
	public void sendInitImageMessage(String result) {
		super.sendInitImageMessage(result);
		AyLog.d("ActivityResult", "imagePath=>" + result);
		SuyunSingleAddressInfo info = SuyunSingleAddressInfo
				.getSingleInfo(result);

		SuyunSingleAddressInfo addressInfo = addressInfos
				.get(currenClickPosition);
		addressInfo.street = info.street;
		addressInfo.lastname = info.lastname;
		addressInfo.phone = info.phone;
		addressInfo.latitude = info.latitude;
		addressInfo.longitude = info.longitude;
		addressInfo.street2 = info.street2;
		addressInfo.province = info.province;
		addressInfo.city = info.city;
		addressInfo.district = info.district;
		addressAdapter.setList(addressInfos);
		addressAdapter.notifyDataSetChanged();
	}

	/**
	 * The title depends on whether a route was handed in through currentEditRoute; the layout is
	 * built afterwards.
	 */
	@Override
	public void setAndStart(AyTransaction ayt) {
		if (currentEditRoute == null)
			setTitle("新增常用路线");
		else
			setTitle("修改当前路线");
		initMainLayout();
	}
}
