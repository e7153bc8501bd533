/*
 * Collects the first step of an order: an ordered address list whose entry 0 is the start and
 * whose other entries are destinations, two toggleable demand options, a use-car time and a driver
 * note. It then validates them and publishes the result through the static
 * SuyunOrderStep2Module.orderInfoClass before moving to the next screen. Editing an address,
 * picking a common route and picking a time each start an activity for a result. Each of those
 * clicks first stores its kind in operation, and sendInitImageMessage later reads that field to
 * decide how to apply the returned string. setAndStart builds every view and the adapter, so those
 * callbacks depend on it having run.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyEditText;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

public class SuyunOrderStep1Module extends SpotliveModule {

	/**
	 * Tags for the pending activity result; sendInitImageMessage switches on the value held in
	 * operation, so each click must set it before launching its activity.
	 */
	private static final int operation_add_new = 1;
	private static final int operation_common = 2;
	private static final int operation_chooseTime = 3;
	private int operation = operation_add_new;

	/**
	 * Seeds the list with two entries, the start and the first destination, whose empty street
	 * marks them as not yet edited; makeSureOrder refuses to continue while any street is still
	 * empty.
	 */
	public SuyunOrderStep1Module(Context context) {
		super(context);
		SuyunSingleAddressInfo singleAddressSource = new SuyunSingleAddressInfo();
		singleAddressSource.street = "";
		SuyunSingleAddressInfo singleAddressDestination = new SuyunSingleAddressInfo();
		singleAddressDestination.street = "";
		addressInfos.add(singleAddressSource);
		addressInfos.add(singleAddressDestination);
	}

	LinearLayout mainLayout;
	TextView commonTitle;
	RelativeLayout commonRouteLayout;
	TextView commonRouteTitle;
	AyListView addressList;
	AddressAdapter addressAdapter;
	/**
	 * Shared with the adapter by reference; additions, removals and in-place edits all change this
	 * list and then refresh the adapter. Choosing a common route replaces it with that route's own
	 * list.
	 */
	List<SuyunSingleAddressInfo> addressInfos = new ArrayList<SuyunSingleAddressInfo>();
	AyButton addPassBy;
	RelativeLayout chooseTimeLayout;
	TextView chooseTimeTxt;
	TextView commentTitle;
	AyEditText commentContext;
	/**
	 * Used both for the hint and for the LengthFilter, so typed or pasted text past 60 characters
	 * is cut off.
	 */
	int commentMaxChars = 60;
	AyButton nextStep;
	public final static String time_choosed = "time_choosed";
	/**
	 * Computed once at class load as screen width divided by 14 with integer division, e.g. 1080
	 * px gives 77; used as the square size of every compound drawable on this screen.
	 */
	public static int drawableSize = SpotliveTabBarRootActivity
			.getScreenWidth() / 14;

	/**
	 * Inflates the order layout into currentLayout and wires every control; the banyun,
	 * common-route and demand sections are set up first, then the buttons, and the address list
	 * gets an adapter over addressInfos.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.suyun_order"), null);
		currentLayout.addView(mainLayout, params);

		initBanyunLayout(mainLayout);
		
		initCommonLayout();
		
		initDemandLayout();

		addPassBy = (AyButton) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_add"));
		addPassBy.setText("添加下一个目的地");
		addPassBy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addNextAddress();
			}
		});

		nextStep = (AyButton) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_next"));
		nextStep.setText("下一步");
		nextStep.setSpecialBtnByTitleLayoutColor(context,
				ThemeColors.resolveThemeColor(),
				ThemeColors.lightGray, ThemeColors.white);
		nextStep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(AvoidDoubleClick.clickAble())
				{
					makeSureOrder();
				}
			}
		});

		addressList = (AyListView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_address_list"));

		addressAdapter = new AddressAdapter(context);
		addressAdapter.setList(addressInfos);
		addressList.setAdapter(addressAdapter);

		addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				// Records which entry is being edited, because sendInitImageMessage copies the
				// returned address into addressInfos at currenClickPosition; the entry's current
				// values go along as the ...Last extras so the address screen starts from them.
				operation = operation_add_new;
				currenClickPosition = position;
				Intent selectaddress = new Intent();
				selectaddress.setClass(context,
						SuyunAddressInfoActivity.class);
				selectaddress
						.putExtra("addressNoteLast",
								addressInfos.get(position).street2);
				selectaddress.putExtra("addressLast",
						addressInfos.get(position).street);
				selectaddress.putExtra("addressLast_lat",
						addressInfos.get(position).latitude);
				selectaddress.putExtra("addressLast_lon",
						addressInfos.get(position).longitude);
				selectaddress.putExtra("nameLast",
						addressInfos.get(position).lastname);
				selectaddress.putExtra("phoneLast",
						addressInfos.get(position).phone);
				// postState marks the start address and getState any destination.
				if (position == 0)
					selectaddress.putExtra("state", SuyunAddressInfoActivity.postState);
				else
					selectaddress.putExtra("state", SuyunAddressInfoActivity.getState);

				((FragmentActivity) context).startActivityForResult(
						selectaddress, DazibaoModule.RESULT_Address_info);
			}

		});

		addressList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View arg1,
					final int position, long arg3) {
				// The first two addresses (start and destination) cannot be removed
				if (addressInfos.size() == 2)
					return true;
				// With more than two entries a confirmation dialog opens for the pressed position;
				// returning true in every case consumes the long press so no item click follows
				// it.
				AyDialog.showSimpleMsg(context, "删除地址?",
						new AyDialog.AyDialogListener() {

							@Override
							public void afterClick() {
								// Removal shifts later entries down by one, e.g. removing index 2
								// from [A, B, C, D] leaves [A, B, D], and the adapter is refreshed
								// to match.
								addressInfos.remove(position);
								addressAdapter.setList(addressInfos);
								addressAdapter.notifyDataSetChanged();
							}
						});
				return true;
			}
		});

		chooseTimeLayout = (RelativeLayout) findViewById(
				mainLayout, ResourceIndex.getResourceId("R.id.suyun_order_choose_time_layout"));
		chooseTimeTxt = (TextView) findViewById(
				mainLayout, ResourceIndex.getResourceId("R.id.suyun_order_choose_time"));
		Drawable l_r_b_time = getResources().getDrawable(
				ResourceIndex.getResourceId("R.drawable.suyun_time"));
		// setCompoundDrawables draws with the bounds already on the drawable, so they are set to a
		// drawableSize square first.
		l_r_b_time.setBounds(0, 0, drawableSize, drawableSize);
		chooseTimeTxt.setCompoundDrawables(l_r_b_time, null, null, null);
		// Default time text; while it stays, userCarSoon stays true and the empty-time check in
		// makeSureOrder passes.
		chooseTimeTxt.setText("立即用车");
		chooseTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AvoidDoubleClick.clickAble())
				{
					// Marks the pending result as a time, so sendInitImageMessage shows it as a
					// booking and clears userCarSoon.
					operation = operation_chooseTime;
					Intent choose_time_intent = new Intent();
					choose_time_intent.setClass(context,
							ChoosTimeActivity.class);
					((FragmentActivity) context).startActivityForResult(
							choose_time_intent, DazibaoModule.RESULT_Suyun_Time);
				}
			}
		});

		commentContext = (AyEditText) findViewById(
				mainLayout, ResourceIndex.getResourceId("R.id.suyun_order_comment_context"));
		commentTitle = (TextView) findViewById(
				mainLayout, ResourceIndex.getResourceId("R.id.suyun_order_comment_title"));
		Drawable l_r_b_comment = getResources().getDrawable(
				ResourceIndex.getResourceId("R.drawable.suyun_common"));
		l_r_b_comment.setBounds(0, 0, drawableSize, drawableSize);
		commentTitle
				.setCompoundDrawables(l_r_b_comment, null, null, null);
		commentTitle.setText("给司机捎句话:");
		commentContext.setHint("限输入" + commentMaxChars + "个字符");
		commentContext
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						commentMaxChars) });
	}

	LinearLayout banyunLayout;
	/**
	 * Headcount field; makeSureOrder requires it when the post option is selected and parses it as
	 * an integer.
	 */
	EditText banyunRenshu;

	LinearLayout demandPostLayout;
	TextView demandPost1;
	TextView demandForm;
	
	/**
	 * Selection flags of the two demand options; each tap flips one and swaps its border between
	 * the gray and red drawables. makeSureOrder copies both into the order.
	 */
	boolean demandPostLayoutSelect = false;
	boolean demandFormSelect = false;

	LinearLayout banyunShuoming;

	/**
	 * Text shown in a dialog when banyunShuoming is tapped.
	 */
	String shuoming = "1. 单件25公斤以内，单车3吨以内，30元/吨，不足一吨按一吨计算\n2. 单件25公斤以上不提供搬运\n3. 单车3吨以上，150元/人，最少两人";

	private void initBanyunLayout(View mainLayout) {
		banyunLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.banyun_layout"));
		banyunShuoming = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.banyun_shuoming"));
		banyunRenshu = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.banyun_renshu"));
		banyunShuoming.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AyDialog.showSimpleMsgOnlyOk(context, 1, shuoming);
			}
		});
	}
	
	private void initDemandLayout()
	{
		// Both options start with the gray border, matching their false selection flags.
		demandPostLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_order_demand_post_layout"));
		demandPost1 = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_order_demand_post"));
		demandForm = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_order_demand_form"));
		
		demandPostLayout.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_white_bian_gray"));
		demandForm.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_white_bian_gray"));
		
		demandPostLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selecting this option also shows banyunLayout so the headcount field can be
				// filled; deselecting hides it again.
				if(!demandPostLayoutSelect)
				{
					demandPostLayout.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_white_bian_red"));
					demandPostLayoutSelect = true;
					showBanyunLayout();
				}else
				{
					demandPostLayout.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_white_bian_gray"));
					demandPostLayoutSelect = false;
					hideBanyunLayout();
				}
			}
		});
		
		demandForm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!demandFormSelect)
				{
					demandForm.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_white_bian_red"));
					demandFormSelect = true;			
				}else
				{
					demandForm.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_white_bian_gray"));
					demandFormSelect = false;
				}
			}
		});
		
	}

	private void initCommonLayout() {
		commonRouteLayout = (RelativeLayout) findViewById(
				mainLayout, ResourceIndex.getResourceId("R.id.suyun_order_common_layout"));
		commonTitle = (TextView) findViewById(
				mainLayout, ResourceIndex.getResourceId("R.id.suyun_order_common_title"));
		commonRouteTitle = (TextView) findViewById(
				mainLayout, ResourceIndex.getResourceId("R.id.suyun_order_common_routes_title"));
		
		commonTitle.setText("直接选择常用路线");
		Drawable l_r_b_common = getResources().getDrawable(
				ResourceIndex.getResourceId("R.drawable.suyun_choose_route"));
		l_r_b_common.setBounds(0, 0, drawableSize, drawableSize);
		commonTitle
				.setCompoundDrawables(l_r_b_common, null, null, null);
		commonRouteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The timeTag of the route picked last time goes along only when one exists;
				// showInUserInfoKey is always sent as false from here.
				operation = operation_common;
				Intent routes_intent = new Intent();
				if (currentCommonRoute != null)
					routes_intent.putExtra("currentCommonRouteTimeTag", currentCommonRoute.timeTag);
				routes_intent.putExtra("showInUserInfoKey", false);
				routes_intent.setClass(context,
						CommonUsedRoutesActivity.class);
				((FragmentActivity) context).startActivityForResult(
						routes_intent,
						DazibaoModule.RESULT_Common_Route);
			}
		});
	}

	/**
	 * Both do nothing when banyunLayout was not found, instead of failing.
	 */
	private void hideBanyunLayout() {
		if (banyunLayout != null)
			banyunLayout.setVisibility(View.GONE);
	}

	private void showBanyunLayout() {
		if (banyunLayout != null)
			banyunLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Set from the last common-route result; its timeTag is sent when the route list opens again.
	 */
	SuyunRoute currentCommonRoute;

	/**
	 * True until a booking time comes back; nothing in this class sets it back to true.
	 */
	boolean userCarSoon = true;

	@Override
	public void setAndStart(AyTransaction transaction) {
		// Views and the adapter are created only here, after the base class has started with the
		// transaction.
		syncDate(false);
		super.setAndStart(transaction);
		setTitle("完善订单信息");
		initMainLayout();
	}

	private int currenClickPosition = 0;

	/**
	 * Appends an empty-street destination at the end, which must be edited before makeSureOrder
	 * accepts the order.
	 */
	private void addNextAddress() {
		SuyunSingleAddressInfo singleAddressSource = new SuyunSingleAddressInfo();
		singleAddressSource.street = "";
		addressInfos.add(singleAddressSource);
		addressAdapter.setList(addressInfos);
		addressAdapter.notifyDataSetChanged();
	}

	/**
	 * Validates in order: every address needs a non-empty street, the time text must be non-empty,
	 * and a selected post option needs a headcount. Each failure shows a toast and stops. On
	 * success it fills a new order object held in the static SuyunOrderStep2Module.orderInfoClass,
	 * which is how the next screen receives the data, then displays the next UI.
	 */
	private void makeSureOrder() {
		String comment = commentContext.getText().toString().trim();
		String chooseTime = chooseTimeTxt.getText().toString().trim();
		
		for(SuyunSingleAddressInfo singleInfo : addressInfos)
		{
			if(singleInfo.street.equals(""))
			{
				Toast.makeText(context, "请先编辑地址", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if (chooseTime.equals("")) {
			Toast.makeText(context, "请选择用车时间", Toast.LENGTH_SHORT).show();
		}else{
			
			if(demandPostLayoutSelect)
			{
				if(TextUtils.isEmpty(banyunRenshu.getText().toString()))
				{
					Toast.makeText(context, "请输入搬运人数", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			// The route holds addressInfos itself, not a copy, so later edits on this screen also
			// change the route stored in the order.
			SuyunRoute suyunRoute = new SuyunRoute();
			suyunRoute.routeTitle = commonRouteTitle.getText().toString().trim();
			suyunRoute.setRoute(addressInfos);
			SuyunOrderStep2Module.orderInfoClass = new SuyunOrderInfoClass();
			SuyunOrderStep2Module.orderInfoClass.isUseCarSoon = userCarSoon;
			SuyunOrderStep2Module.orderInfoClass.setNeedPost(demandPostLayoutSelect);
			// An empty or non-numeric headcount, which is allowed when the post option is off, is
			// caught here and postRenshu keeps whatever value it already had; e.g. "3" gives 3.
			try{
				SuyunOrderStep2Module.orderInfoClass.postRenshu = Integer.parseInt(banyunRenshu.getText().toString());
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			SuyunOrderStep2Module.orderInfoClass.setNeedForm(demandFormSelect);
			SuyunOrderStep2Module.orderInfoClass.setSuyunRoute(suyunRoute);
			SuyunOrderStep2Module.orderInfoClass.setCommon(comment);
			SuyunOrderStep2Module.orderInfoClass.setChooseTime(chooseTime);
			
			// Car name and pricing are copied from the static server fields of SuyunOrderInfoClass
			// as they stand at this moment.
			SuyunOrderStep2Module.orderInfoClass.setCarName(SuyunOrderInfoClass.serverCarName);
			SuyunOrderStep2Module.orderInfoClass.baseDistance = SuyunOrderInfoClass.serverBaseDistance;
			SuyunOrderStep2Module.orderInfoClass.baseMoney = SuyunOrderInfoClass.serverBaseMoney;
			SuyunOrderStep2Module.orderInfoClass.morePrice = SuyunOrderInfoClass.serverMorePrice;

			MousekeTools.displayNextUi(transaction.getTransactionId(),
					transaction.getParentId(),
					10056, "", null,
					SpotLiveEngine.userInfo, context);
		}
		
	}

	/**
	 * Receives the string result of whichever activity the last click launched and applies it
	 * according to operation.
	 */
	@Override
	public void sendInitImageMessage(String url) {
		super.sendInitImageMessage(url);
		switch (operation) {
		case operation_add_new:
			// Fields are copied into the existing entry instead of replacing it, so the list and
			// any route holding it keep the same object.
			SuyunSingleAddressInfo singleAddressInfo = SuyunSingleAddressInfo
					.getSingleInfo(url);
			SuyunSingleAddressInfo singleAddressInfo2 = addressInfos
					.get(currenClickPosition);
			singleAddressInfo2.street = singleAddressInfo.street;
			singleAddressInfo2.street2 = singleAddressInfo.street2;
			singleAddressInfo2.lastname = singleAddressInfo.lastname;
			singleAddressInfo2.phone = singleAddressInfo.phone;

			singleAddressInfo2.latitude = singleAddressInfo.latitude;
			singleAddressInfo2.longitude = singleAddressInfo.longitude;

			addressAdapter.setList(addressInfos);
			addressAdapter.notifyDataSetChanged();

			break;
		case operation_common:
			// Only the first parsed route is used; addressInfos then becomes that route's own
			// list, so later additions and removals change that route object too.
			currentCommonRoute = SuyunRouteManager.getRoutesFromJsonStr(url)
					.get(0);
			commonRouteTitle.setText(currentCommonRoute.routeTitle);
			addressInfos = currentCommonRoute.getRoute();
			addressAdapter.setList(addressInfos);
			addressAdapter.notifyDataSetChanged();
			break;
		case operation_chooseTime:
			// The returned string is wrapped in the booking prefix and parentheses, e.g. a result
			// x shows as 预约(x).
			chooseTimeTxt.setText("预约(" + url + ")");
			userCarSoon = false;
			break;
		}
	}
}
