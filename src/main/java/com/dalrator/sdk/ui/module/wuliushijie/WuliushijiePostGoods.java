/*
 * Builds and runs a form for posting a freight request: start and end addresses, vehicle category
 * and model, use time, message, weight, volume, name and declared value of the goods. Form-wide
 * fields carry state between steps: the address list, the selections, the route distance and the
 * parsed goods value. The `operation` and `operation_choose` fields record which picker was
 * opened, so later results go to the right place. Address results also start an AMapNavi
 * driving-route calculation, whose success callback stores the distance in kilometres. On submit,
 * `goodsInfoComplete` checks the form, the category config is fetched if missing, and `getPostMap`
 * builds one JSON payload for upload.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.handler.ServerDataFromQrcode;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.suyun.AddressAdapter;
import com.dalrator.sdk.ui.module.suyun.ChoosTimeActivity;
import com.dalrator.sdk.ui.module.suyun.CommonUsedRoutesActivity;
import com.dalrator.sdk.ui.module.suyun.SuyunAddressInfoActivity;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep2Module;
import com.dalrator.sdk.ui.module.suyun.SuyunRoute;
import com.dalrator.sdk.ui.module.suyun.SuyunRouteManager;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.GetGuodutuTask;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoAttr;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoAttribute;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyEditText;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流发布货物
 */
public class WuliushijiePostGoods extends SpotliveModule implements
		AMapNaviListener, GetUserInfoInterface, ActionSheet.ActionSheetListener {

	/**
	 * Root view inflated from the step-one layout; every other view in the form is looked up
	 * inside it.
	 */
	private LinearLayout mainLayout;
	private RelativeLayout commonRouteLayout;
	private RelativeLayout chooseCarLayout, chooseCarTypeLayout, chooseTimeLayout;
	private TextView chooseCarTxt, chooseCarTxtTitle, chooseCarTypeTxt,
			chooseCarTypeTxtTitle, chooseTimeTxt, chooseTimeTxtTitle, commonTitle,
			commonRouteTitle, commentTitle;
	private AyEditText commentContext;
	private AyButton nextStep;
	private AMapNavi mAMapNavi;
	private List<SuyunSingleAddressInfo> addressInfos = new ArrayList<SuyunSingleAddressInfo>();

	private AddressAdapter addressAdapter;
	private AyListView addressList;
	/**
	 * Tells `sendInitImageMessage` how to read the next result: an edited address, a chosen common
	 * route or a chosen time.
	 */
	private int operation = operation_add_new;
	private final static int operation_add_new = 1;
	private final static int operation_common = 2;

	/**
	 * Records which picker the action sheet was opened for, so `onOtherButtonClick` writes the
	 * chosen entry to the matching text view.
	 */
	private int operation_choose = operation_choose_carType;
	private final static int operation_choose_carType = 1;
	private final static int operation_choose_car = 2;
	private final static int operation_chooseTime = 3;

	private SuyunRoute currentCommonRoute;
	// 当前点击位置(更改地址时)
	private int currenClickPosition = 0;
	/**
	 * Limit on the message to the vehicle owner, applied both to the hint text and to the input
	 * length filter.
	 */
	private int commentMaxChars = 60;
	/**
	 * Starts true because the time field shows "use now" by default; it becomes false once a time
	 * comes back from the time picker.
	 */
	boolean userCarSoon = true;
	UserInfo currentUserInfo;
	/**
	 * Seeds the list with a start and an end entry whose street is empty. `goodsInfoComplete`
	 * rejects empty streets, so both must be edited before submitting.
	 */
	public WuliushijiePostGoods(Context context) {
		super(context);
		SuyunSingleAddressInfo startAddress = new SuyunSingleAddressInfo();
		startAddress.street = "";
		SuyunSingleAddressInfo endAddress = new SuyunSingleAddressInfo();
		endAddress.street = "";
		addressInfos.add(startAddress);
		addressInfos.add(endAddress);
	}

	TextView weightTitle, weightDanwei, tijiTitle, goodsTitle, tijiDanwei,goodsValueTitle,goodsValueDesc;
	EditText weightValue, tijiValue, goodsName,goodsValue;
	/**
	 * Route length in kilometres, written by `onCalculateRouteSuccess`; it stays 0 until a route
	 * calculation succeeds and is sent as the mileage attribute.
	 */
	double currentDisTance = 0;
	/**
	 * Declared goods value, parsed by `goodsInfoComplete`; `getPostMap` reads it later to compute
	 * the insurance fee.
	 */
	double goodsValue_ = 0;
	/**
	 * Inflates the form and wires its listeners. Called from `setAndStart` after the transaction
	 * is stored, because the pickers read option data through that transaction.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.wuliushijie_step1"), null);
		currentLayout.addView(mainLayout, params);
		initCommonLayout();
		initPublishInfo();
		nextStep = (AyButton) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.wuliushijie_step1_next"));
		nextStep.setDefaultView(context);
		nextStep.setText("下一步");
		nextStep.setTextSize(currentTxtSize);
		nextStep.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {

					// Validation runs first; it also sets `goodsValue_`, which the payload built
					// during release depends on.
					if (goodsInfoComplete()) {
						// The payload takes its category id from the first cloud category, so
						// release is only attempted when at least one category is loaded.
						if (SpotLiveEngine.ayfoCloud != null
								&& SpotLiveEngine.ayfoCloud.categories != null
								&& SpotLiveEngine.ayfoCloud.categories.size() > 0) {
							releaseProduct();
						} else {
							// Without categories, they are fetched first and release is retried on
							// success; if the fetch fails or returns no categories, nothing is
							// submitted and no message is shown.
							GetGuodutuTask getGuodutuTask = new GetGuodutuTask(context);
							getGuodutuTask
									.setAyfoListener(new GetGuodutuTask.AyfoListener() {

										@Override
										public void onSuccess(String result) {
											if (SpotLiveEngine.ayfoCloud != null
													&& SpotLiveEngine.ayfoCloud.categories != null
													&& SpotLiveEngine.ayfoCloud.categories.size() > 0)
												releaseProduct();
										}

										@Override
										public void onSuccess(
												ServerDataFromQrcode serverData) {

										}

										@Override
										public void onFailed(String result) {

										}
									});
							getGuodutuTask.sendRequest();
						}

					}
				}
			}
		});
		addressList = (AyListView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.wuliushijie_step1_address_list"));

		addressAdapter = new AddressAdapter(context);
		addressAdapter.setList(addressInfos);
		addressList.setAdapter(addressAdapter);
		addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Operation and clicked position must be set before the address editor opens,
				// because the returned address is written into the entry at `currenClickPosition`.
				operation = operation_add_new;
				currenClickPosition = position;
				Intent it = new Intent();
				it.setClass(context, SuyunAddressInfoActivity.class);
				// Passes the entry's current values so the editor can show them; an unedited entry
				// passes an empty street.
				it.putExtra("addressNoteLast", addressInfos.get(position).street2);
				it.putExtra("addressLast", addressInfos.get(position).street);
				it.putExtra("addressLast_lat", addressInfos.get(position).latitude);
				it.putExtra("addressLast_lon", addressInfos.get(position).longitude);
				it.putExtra("nameLast", addressInfos.get(position).lastname);
				it.putExtra("phoneLast", addressInfos.get(position).phone);
				it.putExtra("provinceLast",
						addressInfos.get(position).province);
				it.putExtra("cityLast", addressInfos.get(position).city);
				it.putExtra("districtLast", addressInfos.get(position).district);
				// Row 0 is opened with state 1 and every other row with state 2.
				if (position == 0) {
					it.putExtra("state", 1);
				} else {
					it.putExtra("state", 2);
				}
				((FragmentActivity) context).startActivityForResult(it, DazibaoModule.RESULT_Address_info);
			}
		});
		addressList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Deletion is offered only when the list does not hold exactly two entries, so a
				// plain start/end pair can never lose an end. Longer lists, for example from a
				// common route, can shrink.
				if (addressInfos.size() != 2) {
					AyDialog.showSimpleMsg(context, "删除地址?", new AyDialog.AyDialogListener() {
						@Override
						public void afterClick() {
							addressInfos.remove(position);
							addressAdapter.setList(addressInfos);
							addressAdapter.notifyDataSetChanged();
						}
					});
				}
				return true;
			}
		});

		chooseTimeLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.wuliushijie_step1_choose_time_layout"));
		chooseTimeTxtTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.wuliushijie_step1_choose_time_title"));
		chooseTimeTxt = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.wuliushijie_step1_choose_time"));
		chooseTimeTxt.setTextSize(currentTxtSize);
		chooseTimeTxt.setTextColor(ThemeColors.slateGray);
		chooseTimeTxtTitle.setTextSize(currentTxtSize);
		chooseTimeTxtTitle.setTextColor(ThemeColors.slateGray);
		Drawable drawable = getResources().getDrawable(
				ResourceIndex.getResourceId("R.drawable.wuliushijie_time"));
		// Icon size is the shared `drawableSize` square, so every title icon matches.
		drawable.setBounds(0, 0, drawableSize, drawableSize); // 第一0是距左右边距离，第二0是距上下边距离，第三长度,第四宽度
		chooseTimeTxtTitle.setCompoundDrawables(drawable, null, null, null);
		chooseTimeTxtTitle.setText("用车时间");
		// The time field starts with a value, so the time check in `goodsInfoComplete` passes
		// until the user picks another time.
		chooseTimeTxt.setText("立即用车");
		chooseCarTypeLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.wuliushijie_step1_choose_car_type_layout"));
		chooseCarTypeTxtTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.wuliushijie_step1_choose_car_type_title"));
		chooseCarTypeTxt = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.wuliushijie_step1_choose_car_type"));
		chooseCarTypeTxt.setTextSize(currentTxtSize);
		chooseCarTypeTxt.setTextColor(ThemeColors.slateGray);
		chooseCarTypeTxtTitle.setTextSize(currentTxtSize);
		chooseCarTypeTxtTitle.setTextColor(ThemeColors.slateGray);
		Drawable drawableCarType = getResources().getDrawable(
				ResourceIndex.getResourceId("R.drawable.wuliushijie_car_fenlei"));
		drawableCarType.setBounds(0, 0, drawableSize, drawableSize); // 第一0是距左右边距离，第二0是距上下边距离，第三长度,第四宽度
		chooseCarTypeTxtTitle
				.setCompoundDrawables(drawableCarType, null, null, null);
		chooseCarTypeTxtTitle.setText("车型分类");
		// Category and model start empty; validation needs at least one of them to be chosen
		// through the action sheet.
		chooseCarTypeTxt.setText("");

		chooseCarTypeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					showActionSheet(operation_choose_carType);
				}
			}
		});
		chooseCarLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.wuliushijie_step1_choose_car_layout"));
		chooseCarTxtTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.wuliushijie_step1_choose_car_title"));
		chooseCarTxt = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.wuliushijie_step1_choose_car"));
		chooseCarTxt.setTextSize(currentTxtSize);
		chooseCarTxt.setTextColor(ThemeColors.slateGray);
		chooseCarTxtTitle.setTextSize(currentTxtSize);
		chooseCarTxtTitle.setTextColor(ThemeColors.slateGray);
		Drawable drawableCar = getResources().getDrawable(
				ResourceIndex.getResourceId("R.drawable.wuliushijie_car_type"));
		drawableCar.setBounds(0, 0, drawableSize, drawableSize); // 第一0是距左右边距离，第二0是距上下边距离，第三长度,第四宽度
		chooseCarTxtTitle
				.setCompoundDrawables(drawableCar, null, null, null);
		chooseCarTxtTitle.setText("选择车型");
		chooseCarTxt.setText("");

		chooseCarLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					showActionSheet(operation_choose_car);
				}
			}
		});
		chooseTimeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					operation = operation_chooseTime;
					Intent it = new Intent();
					it.setClass(context, ChoosTimeActivity.class);
					((FragmentActivity) context).startActivityForResult(it, DazibaoModule.RESULT_Suyun_Time);
				}
			}
		});
		commentContext = (AyEditText) findViewById(
				mainLayout,
				ResourceIndex.getResourceId("R.id.wuliushijie_step1_comment_context"));
		commentTitle = (TextView) findViewById(
				mainLayout,
				ResourceIndex.getResourceId("R.id.wuliushijie_step1_comment_title"));
		Drawable messageIcon = getResources().getDrawable(
				ResourceIndex.getResourceId("R.drawable.wuliushijie_common"));
		messageIcon.setBounds(0, 0, drawableSize, drawableSize); // 第一0是距左右边距离，第二0是距上下边距离，第三长度,第四宽度
		commentTitle.setCompoundDrawables(messageIcon, null, null, null);
		commentContext.setTextColor(ThemeColors.mediumGray);
		commentTitle.setTextSize(currentTxtSize);
		commentTitle.setText("给车主留言:");
		commentContext.setTextSize(currentTxtSize);
		commentContext.setHint("限输入" + commentMaxChars + "个字符");
		// The length filter stops typing past `commentMaxChars` characters, so a message can never
		// exceed the limit shown in the hint.
		commentContext.setFilters(new InputFilter[] {new InputFilter.LengthFilter(commentMaxChars)});
	}

	/**
	 * Looks up and styles the weight, volume, name and goods-value fields. Goods value is the only
	 * required one; its label states the unit is ten-thousand yuan.
	 */
	private void initPublishInfo() {
		weightTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_weight_title"));
		weightValue = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_weight_edit"));
		weightDanwei = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_weight_danwei"));

		tijiTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_tiji_title"));
		tijiValue = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_tiji_edit"));
		tijiDanwei = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_tiji_danwei"));


		goodsTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_goods_name"));
		goodsName = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_goods_edit"));


		goodsValueTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_goods_value_name"));
		goodsValue = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_goods_value_edit"));
		goodsValueDesc = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliushijie_goods_value_desc"));



		//大小设置
		weightTitle.setTextSize(currentTxtSize);
		weightValue.setTextSize(currentTxtSize);
		weightDanwei.setTextSize(currentTxtSize);

		goodsName.setTextSize(currentTxtSize);

		goodsValueTitle.setTextSize(currentTxtSize);
		goodsValue.setTextSize(currentTxtSize);
		// The goods-value note is drawn two sizes smaller than the rest of the form.
		goodsValueDesc.setTextSize(currentTxtSize-2);


		tijiTitle.setTextSize(currentTxtSize);
		tijiValue.setTextSize(currentTxtSize);
		tijiDanwei.setTextSize(currentTxtSize);

		goodsTitle.setTextSize(currentTxtSize);
		goodsName.setTextSize(currentTxtSize);



		//颜色设置
		goodsValueTitle.setTextColor(ThemeColors.mediumGray);
		goodsValue.setTextColor(ThemeColors.mediumGray);
		goodsValueDesc.setTextColor(Color.GRAY);

		weightTitle.setTextColor(ThemeColors.mediumGray);
		weightValue.setTextColor(ThemeColors.mediumGray);
		weightDanwei.setTextColor(ThemeColors.mediumGray);

		tijiTitle.setTextColor(ThemeColors.mediumGray);
		tijiValue.setTextColor(ThemeColors.mediumGray);
		tijiDanwei.setTextColor(ThemeColors.mediumGray);

		goodsTitle.setTextColor(ThemeColors.mediumGray);
		goodsName.setTextColor(ThemeColors.mediumGray);


		goodsValueTitle.setText("货物价值(单位万元):");
		goodsValueDesc.setText("货物价值用于计算保单金额,请谨慎填写!");
		goodsValue.setHint("请如实填写(必填)");

		weightTitle.setText("重量:");
		weightDanwei.setText("吨");
		tijiTitle.setText("体积:");
		tijiDanwei.setText("方");


		goodsTitle.setText("货物名称:");


		goodsName.setHint("选填");
		weightValue.setHint("选填");
		tijiValue.setHint("选填");

		goodsName.setHintTextColor(ThemeColors.lightGray);
		weightValue.setHintTextColor(ThemeColors.lightGray);
		tijiValue.setHintTextColor(ThemeColors.lightGray);
		goodsValue.setHintTextColor(ThemeColors.lightGray);



	}


	/**
	 * Sets up the row that opens the saved-routes list; a chosen route replaces the whole address
	 * list in `sendInitImageMessage`.
	 */
	private void initCommonLayout() {
		commonRouteLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.wuliushijie_step1_common_layout"));
		commonTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.wuliushijie_step1_common_title"));
		commonRouteTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.wuliushijie_step1_common_routes_title"));
		commonRouteTitle.setTextSize(currentTxtSize);
		commonRouteTitle.setTextColor(ThemeColors.mediumGray);
		commonTitle.setText("直接选择常用路线");
		commonTitle.setTextSize(currentTxtSize);
		commonTitle.setTextColor(ThemeColors.mediumGray);
		Drawable chooseRoutIcon = getResources().getDrawable(
				ResourceIndex.getResourceId("R.drawable.wuliushijie_choose_route"));
		chooseRoutIcon.setBounds(0, 0, drawableSize, drawableSize); // 第一0是距左右边距离，第二0是距上下边距离，第三长度,第四宽度
		commonTitle.setCompoundDrawables(chooseRoutIcon, null, null, null);

		commonRouteLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Marks the next result as a route list before the activity starts.
				operation = operation_common;
				Intent intent = new Intent();
				// Passes the time tag of the route already chosen, if any, so the list can mark
				// it.
				if (currentCommonRoute != null) {
					intent.putExtra(
							"currentCommonRouteTimeTag",
							currentCommonRoute.timeTag);
				}
				intent.putExtra("showInUserInfoKey", false);
				intent.setClass(context, CommonUsedRoutesActivity.class);
				((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_Common_Route);
			}
		});
	}

	/**
	 * Entries shown in the action sheet, filled by `initCurrentStr`; also indexed by
	 * `onOtherButtonClick` with the tapped button index.
	 */
	String[] currentStr;

	/**
	 * Reads the transaction item's `option7` string, takes the part before "/" for vehicle
	 * category or after it for vehicle model, and splits that part on ";". For example, "A；B/C;D"
	 * yields {"A","B"} for category and {"C","D"} for model. Other operations use the whole
	 * string. When the selected part is empty, `currentStr` is left as it was.
	 */
	private void initCurrentStr(int operation_choose) {
		Item item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
				transaction.getParentId());
		if (item != null) {
			String tempStr = item.getOption7();
			String[] tags = tempStr.split("/");
			switch (operation_choose) {
				case operation_choose_carType:
					tempStr = tags[0];
					break;
				case operation_choose_car:
					tempStr = tags[1];
					break;
				default:
					break;
			}
			// Full-width semicolons are turned into ASCII ones first, so both separators split the
			// same way.
			tempStr = tempStr.replaceAll("；", ";");
			if (tempStr != null && !tempStr.equals("")) {
				currentStr = tempStr.split(";");
			}
		}
	}

	/**
	 * Checks the form in a fixed order and stops at the first problem with a toast: every address
	 * edited, category or model chosen, time present, then goods value given and numeric. On
	 * success the value is stored, e.g. "3.5" sets `goodsValue_` to 3.5; "abc" fails the parse and
	 * returns false.
	 */
	private boolean goodsInfoComplete() {

		for (SuyunSingleAddressInfo info : addressInfos) {
			if (info.street.equals("")) {
				Toast.makeText(context, "请先编辑地址", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		String carTypeString = chooseCarTypeTxt.getText().toString().trim();
		String carString = chooseCarTxt.getText().toString().trim();
		// Only one of category and model is required; both empty is the only rejected case.
		if(carTypeString.equals("") && carString.equals("")){
			Toast.makeText(context, "车型分类和选择车型至少选择其中之一", Toast.LENGTH_SHORT).show();
			return false;
		}
		String chooseTime = chooseTimeTxt.getText().toString().trim();
		if(chooseTime.equals("")){
			Toast.makeText(context, "请选择用车时间", Toast.LENGTH_SHORT).show();
			return false;
		}


		String goodsValueStr = goodsValue.getText().toString().trim();
		if(goodsValueStr.equals("")){
			Toast.makeText(context, "请填写货物价值", Toast.LENGTH_SHORT).show();
			return false;
		}else {
			try {
				goodsValue_ = Double.parseDouble(goodsValueStr);
			}catch (Exception e){
				Toast.makeText(context, "货物价值必须为数字", Toast.LENGTH_SHORT).show();
				return false;
			}
		}


		return true;
	}

	/**
	 * Uploads the payload from `getPostMap` to the cloud add-item URL. On a response without error
	 * it moves to the next UI and refreshes the order list; a failed upload or an error response
	 * shows the same failure dialog.
	 */
	private void releaseProduct() {
		UploadFilesAndMapTask uploadFilesAndMapTask = new UploadFilesAndMapTask(
				context, null, getPostMap());
		uploadFilesAndMapTask.setCurrentUrl(ServerConfig.cloudAddItemUrl);
		uploadFilesAndMapTask.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {
			@Override
			public void onFailed() {
				AyDialog.showSimpleMsg(context, "提交失败");
			}
			@Override
			public void onSuccess(String result) {
				if (!AyResponseTool.hasError(result)) {
					// 发布成功
					MousekeTools.displayNextUi(null, null, 10061, "", null,
							SpotLiveEngine.userInfo, context);
					getOrdersForUpdate(true);
				} else {
					// 发布失败
					AyDialog.showSimpleMsg(context, "提交失败");
				}
			}
		});
		uploadFilesAndMapTask.executeFirst(taskTag);
	}

	/**
	 * Requests the order list again with the total-search parameters; `dismiss` is passed on to
	 * the task's dialog handling.
	 */
	private void getOrdersForUpdate(boolean dismiss) {
		String params = WuliushijieTools.searchTotal;
		MerchantsTask merchantsTask = new MerchantsTask(transaction.getTransactionId()+"", 7, params, 1, context);
		merchantsTask.hideDialog(dismiss);
		merchantsTask.executeFirst(taskTag);
	}

	/**
	 * Builds one JSON object and returns it under the single key "requestData". Because one try
	 * surrounds all the puts, an exception partway through still sends the fields put so far.
	 */
	private Map<String, String> getPostMap() {
		Map<String, String> map = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("categoryId",
					SpotLiveEngine.ayfoCloud.categories.get(0).id);
			String goodsNameStr = goodsName.getText().toString();
			// An empty goods name is sent as a fixed default name.
			jsonObject.put("name", goodsNameStr.equals("")?"货物":goodsNameStr);
			jsonObject.put("quantity", 1);
			jsonObject.put("shortDescription", "小心轻放!");
			// Start date is in seconds: current milliseconds divided by 1000.
			jsonObject.put("startDate", System.currentTimeMillis()/1000L);
			jsonObject.put("endDate", "");
			jsonObject.put("brand", "品牌");
			jsonObject.put("sku", WuliushijieTools.getSku());
			jsonObject.put("eDelivery", "no");

			// Weight is optional; an empty or non-numeric entry falls back to 0.
			double weightValuenum = 0;
			try {
				weightValuenum = Double.parseDouble(weightValue.getText().toString());
			} catch (Exception e) {
			}
			// The form takes tons but the payload is in kilograms, so 2.5 is sent as 2500.0 with
			// unit "kg".
			jsonObject.put("weight", weightValuenum * 1000);
			jsonObject.put("unit", "kg");

			jsonObject.put("shipping", "0");
			jsonObject.put("minPrice", "0");
			jsonObject.put("maxPrice", "0");

			// Location fields come from the start address; the defaults remain only if reading it
			// throws.
			double latitude = 0, longitude = 0;
			String city = "北京市", region = "北京市", country = "China";
			try {
				SuyunSingleAddressInfo startAddress = addressInfos.get(0);
				latitude = startAddress.latitude;
				longitude = startAddress.longitude;
				city = startAddress.city;
				region = startAddress.province;
			} catch (Exception e) {
			}

			jsonObject.put("latitude",latitude);
			jsonObject.put("longitude", longitude);
			jsonObject.put("fromChinaMap", "no");
			jsonObject.put("city", city);
			jsonObject.put("region", region);

			jsonObject.put("country", country);

			// Builds one search keyword for every pair of start-address keyword and end-address
			// keyword. With 2 start and 3 end keywords that is 6 entries joined by ";" with no
			// trailing separator. Any exception, such as an empty address list,
			// leaves metaKeywords unset instead of failing the whole request.
			try {
				List<String> first = addressInfos.get(0).getKeyWordItems();
				List<String> last = addressInfos.get(addressInfos.size() - 1).getKeyWordItems();
				List<String> lis = new ArrayList<>();
				int firstSize = first.size(), lastSize = last.size();
				for (int i = 0; i < firstSize; i++) {
					String fistValue = first.get(i);
					for (int j = 0; j < lastSize; j++) {
						String lastValue = last.get(j);
						// Each keyword is the total tag, start tag and start keyword, then "-",
						// then the end tag and end keyword.
						String sButton = WuliushijieTools.totalTag+WuliushijieTools.startTag+fistValue+"-"+WuliushijieTools.endTag+lastValue;
						lis.add(sButton);
					}
				}
				int totalSize = lis.size();
				StringBuffer mCBManJianKey = new StringBuffer();
				for (int i = 0; i < totalSize; i++) {
					String value = lis.get(i);
					if (i == totalSize - 1) {
						mCBManJianKey.append(value);
					} else {
						mCBManJianKey.append(value + ";");
					}
				}
				jsonObject.put("metaKeywords", mCBManJianKey.toString());
			} catch (Exception e) {
			}
			jsonObject.put("metaDescription", "搜索描述");
			// Attribute sets need at least two addresses for the start and end entries; see
			// `getAttrSetArray`.
			JSONArray attrList = getAttrSetArray();
			jsonObject.put("attrList", attrList);
			jsonObject.put("insuranceName", "保险费");
			// The fee is derived from the value parsed during validation, not from the text field.
			jsonObject.put("insuranceFee", getRelatedProductsPrice(goodsValue_));
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("requestData", jsonObject.toString());
		return map;
	}

	/**
	 * Goods value is given in ten-thousand-yuan units; the fee is one thousandth of the value in
	 * yuan, which equals value × 10. For example, 5 gives 0.001 × 5 × 10000 = 50.
	 */
	private Double getRelatedProductsPrice(double goodsValue) {
		double thousand = 1000;

		double rate = 1 / thousand;
		return  (rate * goodsValue) * 10000;
	}


	/**
	 * Starts an asynchronous driving-route calculation through the addresses in order. The first
	 * entry is the start, the last is the end, and any entries between are waypoints. Fewer than
	 * two entries does nothing.
	 */
	private void jisuanDistance(List<SuyunSingleAddressInfo> infos) {
		int total = infos.size();
		if (total >= 2) {
			List<NaviLatLng> wayPoint = new ArrayList<NaviLatLng>();
			List<NaviLatLng> start = new ArrayList<NaviLatLng>();
			List<NaviLatLng> end = new ArrayList<NaviLatLng>();

			if (total >= 2) {
				for (int i = 0; i < total; i++) {
					SuyunSingleAddressInfo info = infos.get(i);
					// Stops with no calculation if any address has no latitude yet, such as the
					// unedited end entry; `currentDisTance` then keeps its previous value.
					if (info.latitude == null) {
						return;
					}
					if (i == 0) {
						start.add(new NaviLatLng(info.latitude, info.longitude));
					} else if (i == total - 1) {
						end.add(new NaviLatLng(info.latitude, info.longitude));
					} else {
						wayPoint.add(new NaviLatLng(info.latitude, info.longitude));
					}
				}
			}
			mAMapNavi = AMapNavi.getInstance(context);
			// This module receives the route result; the distance is read in
			// `onCalculateRouteSuccess`.
			mAMapNavi.setAMapNaviListener(this);//设置驾车或步行导航回调接口

			boolean result = mAMapNavi
					.calculateDriveRoute(start, end, wayPoint,
							AMapNavi.DrivingDefault);
			// A false return only means the request was refused; success arrives later through the
			// listener.
			if (!result) {
				MousekeTools
						.showToast("路线计算失败,检查参数情况", context);
			}
		}
	}

	/**
	 * 处理当前操作返回的结果
	 */
	@Override
	public void sendInitImageMessage(String result) {
		// Dispatches on the operation recorded when the picker was opened, so a result always
		// needs that operation to have been set first.
		super.sendInitImageMessage(result);
		switch (operation) {
			case operation_add_new:
				SuyunSingleAddressInfo tmpInfo = SuyunSingleAddressInfo
						.getSingleInfo(result);
				// The returned fields are copied into the existing entry rather than replacing it,
				// so the adapter's list keeps the same object at that position.
				SuyunSingleAddressInfo addressNew = addressInfos.get(currenClickPosition);
				addressNew.street = tmpInfo.street;
				addressNew.lastname = tmpInfo.lastname;
				addressNew.phone = tmpInfo.phone;
				addressNew.latitude = tmpInfo.latitude;
				addressNew.longitude = tmpInfo.longitude;
				addressNew.street2 = tmpInfo.street2;
				addressNew.province = tmpInfo.province;
				addressNew.city = tmpInfo.city;
				addressNew.district = tmpInfo.district;
				// Every address edit recomputes the route distance across the whole list.
				jisuanDistance(addressInfos);
				addressAdapter.setList(addressInfos);
				addressAdapter.notifyDataSetChanged();
				break;

			case operation_common:
				List<SuyunRoute> routes = SuyunRouteManager
						.getRoutesFromJsonStr(result);
				// Only the first route in the result is used; the address list is replaced by that
				// route's addresses.
				currentCommonRoute = routes.get(0);
				commonRouteTitle.setText(currentCommonRoute.routeTitle);
				// After this replacement, `addressInfos` is a new list, so the adapter is given it
				// again before refreshing.
				addressInfos = currentCommonRoute.getRoute();
				addressAdapter.setList(addressInfos);
				addressAdapter.notifyDataSetChanged();
				jisuanDistance(addressInfos);
				break;
			case operation_chooseTime:
				chooseTimeTxt.setText(result);
				// A picked time clears the "use now" flag.
				userCarSoon = false;
				break;
			default:
				break;
		}
	}

	/**
	 * Records the picker type, loads its entries and shows them; when no entries are loaded, no
	 * sheet appears.
	 */
	private void showActionSheet(int operation) {
		operation_choose = operation;
		initCurrentStr(operation_choose);
		if (currentStr != null) {
			ActionSheet
					.createBuilder(context,
							((FragmentActivity) context).getSupportFragmentManager())
					.setCancelButtonTitle("Cancel")
					.setOtherButtonTitles(currentStr)
					.setCancelableOnTouchOutside(true)
					.setListener(this).show();
		}
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// 开始填写物流信息
		DalratorLoginAdapter.tagEditUserInfo();
		this.transaction = transaction;
		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		}
		setTitle("完善订单信息");
		initMainLayout();
	}

	@Override
	public void spotliveOnResume() {
		// Login UI visibility follows the current login state each time the module resumes. User
		// info is saved with this module as the callback unless a login is under way.
		super.spotliveOnResume();
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}
		if (!UserInfoModule.isLogining) {
			DalratorLoginAdapter.saveUserInfo(context, this);
		}
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		if (!UserInfoModule.isLogining) {
			DalratorLoginAdapter.saveUserInfo(context, this);
		}
	}


	/**
	 * Square icon size shared by all title icons: one fourteenth of the screen width, computed
	 * once when the class loads. On a 1080-pixel-wide screen, integer division gives 77.
	 */
	public static int drawableSize = SpotliveTabBarRootActivity.getScreenWidth() / 14;

	/**
	 * Keeps the parsed user info returned through the user-info callback.
	 */
	public void afterGetUserInfo(String result) {
		currentUserInfo = UserInfo.getUserInfo(result);
	}

	/**
	 * Adds one entry per attribute set from the cloud config. STARTPOINT always maps to address 0
	 * and ENDPOINT to the last address, so this needs at least two addresses. Set names that are not
	 * recognised still get an entry with an empty attr object.
	 */
	private JSONArray getAttrSetArray() {
		JSONArray ja = new JSONArray();
		List<AyfoAttribute> attributeSets = SpotLiveEngine.ayfoCloud.attributeSet;
		int total = attributeSets.size();
		for (int i = 0; i < total; i++) {
			JSONObject obj = new JSONObject();
			AyfoAttribute attribute = attributeSets.get(i);
			try {
				// These three keys are common to every set; only the "attr" object differs by set
				// name.
				obj.put("updateFirstFound", "no");
				obj.put("attrSetId", attribute.setid);
				obj.put("quantity", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONObject signAttr = new JSONObject();
			if (attribute.name.equals("STARTPOINT")) {
				signAttr = getAddressAttrsJson(attribute, addressInfos.get(0));
			} else if (attribute.name.equals("ENDPOINT")) {
				signAttr = getAddressAttrsJson(attribute, addressInfos.get(addressInfos.size() - 1));
			} else if (attribute.name.equals("OTHERINFO")) {
				// Each id stays 0 when its code is missing from the pool, so missing codes all
				// write under the key "0" and later puts overwrite earlier ones.
				long CARTYPE = 0, MESSAGE = 0, VOLUME = 0, USETIME = 0, MILEAGE = 0,GOODSVALUE = 0;
				List<AyfoAttr> pool = attribute.pool;
				int size = pool.size();
				// Maps each known attribute code to its server id; values are then keyed by that
				// id as a string.
				for (int j = 0; j < size; j++) {
					AyfoAttr attr = pool.get(j);
					if (attr.code.equals("CARTYPE"))
						CARTYPE = attr.id;
					if (attr.code.equals("MESSAGE"))
						MESSAGE = attr.id;
					if (attr.code.equals("VOLUME"))
						VOLUME = attr.id;

					if (attr.code.equals("USETIME"))
						USETIME = attr.id;
					if (attr.code.equals("GOODSVALUE"))
						GOODSVALUE = attr.id;

					if (attr.code.equals("MILEAGE"))
						MILEAGE = attr.id;
				}



				try {
					String carType = chooseCarTypeTxt.getText().toString();
					String car = chooseCarTxt.getText().toString();
					String carString = "";
					// Combines the two selections: both present gives model + " - " + category,
					// otherwise whichever one is set. Both empty would give "", but validation
					// rules that out.
					if(!carType.equals("")){
						if(!car.equals("")){
							carString = car + " - " + carType;
						}else {
							carString = carType;
						}
					}else {
						if(!car.equals("")){
							carString = car;
						}
					}
					signAttr.put(CARTYPE + "", carString);

					String message = commentContext.getText().toString();
					// An empty message is sent as a fixed "not filled" text and an empty volume as
					// "0"; the goods value is sent as typed.
					if(message.equals("")){
						message = "未填";
					}
					signAttr.put(MESSAGE + "", message);
					String voume = tijiValue.getText().toString();
					if(voume.equals("")){
						voume = "0";
					}
					signAttr.put(VOLUME + "", voume);

					String useTime = chooseTimeTxt.getText().toString();
					signAttr.put(USETIME + "", useTime);

					signAttr.put(GOODSVALUE + "", goodsValue.getText().toString());


					// Mileage uses the last computed route distance with a kilometre suffix; it is
					// "0.0公里" if no route was calculated.
					signAttr.put(MILEAGE + "", currentDisTance + "公里");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			try {
				obj.put("attr", signAttr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ja.put(obj);
		}
		return ja;
	}

	/**
	 * Maps the attribute set's codes to ids the same way as the other-info block, then keys one
	 * address's coordinates, contact, street lines and region text by those ids. Ids left at 0
	 * share the key "0".
	 */
	private JSONObject getAddressAttrsJson(
			AyfoAttribute addAyfoAttribute,
			SuyunSingleAddressInfo addressSingle) {
		JSONObject obj = new JSONObject();
		long LAT = 0, LON = 0, NAME = 0, PHONE = 0, STREET = 0, STREET2 = 0, OBJECT = 0;
		List<AyfoAttr> pool = addAyfoAttribute.pool;
		int size = pool.size();
		for (int j = 0; j < size; j++) {
			AyfoAttr attr = pool.get(j);
			if (attr.code.equals("LAT"))
				LAT = attr.id;
			if (attr.code.equals("LON"))
				LON = attr.id;
			if (attr.code.equals("NAME"))
				NAME = attr.id;
			if (attr.code.equals("PHONE"))
				PHONE = attr.id;
			if (attr.code.equals("STREET"))
				STREET = attr.id;
			if (attr.code.equals("STREET2"))
				STREET2 = attr.id;
			if (attr.code.equals("OBJECT"))
				OBJECT = attr.id;
		}
		try {
			obj.put(LAT + "", addressSingle.latitude);
			obj.put(LON + "", addressSingle.longitude);
			obj.put(NAME + "", addressSingle.lastname);
			obj.put(PHONE + "", addressSingle.phone);
			obj.put(STREET + "", addressSingle.street);
			obj.put(STREET2 + "", addressSingle.street2);
			obj.put(OBJECT + "", addressSingle.getProvinceCityDistrictStr());
		} catch (JSONException e) {
			e.printStackTrace();
			AyLog.d("发布商品", e.getMessage());
		}
		return obj;
	}


	@Override
	public void ayRecycle() {
		super.ayRecycle();
		// Clears the shared order info held by the step-two module, so stale data does not carry
		// into a later order.
		if (SuyunOrderStep2Module.orderInfoClass != null) {
			SuyunOrderStep2Module.orderInfoClass = null;
		}
		// Route calculation listens on the AMapNavi instance, so it is stopped and the listener
		// released when the module is recycled.
		if (mAMapNavi != null) {
			mAMapNavi.stopNavi();
			mAMapNavi.setAMapNaviListener(null);
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (operation_choose) {
			case operation_choose_carType:
				chooseCarTypeTxt.setText(currentStr[index]);
				break;
			case operation_choose_car:
				chooseCarTxt.setText(currentStr[index]);
				break;
			default:
				break;
		}
	}

	@Override
	public void onArriveDestination() {

	}

	@Override
	public void onArrivedWayPoint(int arg0) {
	}

	@Override
	public void onCalculateRouteFailure(int arg0) {
	}

	@Override
	public void onCalculateRouteSuccess() {
		AMapNaviPath aMapNaviPath = mAMapNavi.getNaviPath();
		if (aMapNaviPath == null) {
			if (mAMapNavi != null) {
				mAMapNavi.stopNavi();
			}
			return;
		}
		List<AMapNaviStep> steps = aMapNaviPath.getSteps();
		int distance = 0;
		int size = steps.size();
		for (int i = 0; i < size; i++) {
			AMapNaviStep aMapNaviStep = steps.get(i);
			int stepDistance = aMapNaviStep.getLength();
			distance += stepDistance;
		}
		currentDisTance = MousekeTools.checkDouble(distance / (double) 1000, 0);
		if (mAMapNavi != null) {
			mAMapNavi.stopNavi();
		}
	}

	@Override
	public void onEndEmulatorNavi() {

	}

	@Override
	public void onGetNavigationText(int arg0, String arg1) {
	}

	@Override
	public void onGpsOpenStatus(boolean arg0) {
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation arg0) {
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo arg0) {
	}

	@Override
	@Deprecated
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onStartNavi(int arg0) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}
}
