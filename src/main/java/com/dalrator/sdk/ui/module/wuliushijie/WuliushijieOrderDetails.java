/*
 * Shows one freight order's details from the static currentOrderInfo and offers the actions open
 * to the current role: the driver branch when WuliushijieTools.isSijiOnWuliushijie() is true,
 * otherwise the cargo owner. setAndStart builds the whole view in initMainLayout, then
 * getOrderAllocation fetches the live order state asynchronously into suyunOrderCurrentState.
 * checkStartTransitGoneOrNot then decides which of the start, submit, pay and rate buttons, the
 * comment/receipt panel and the call areas are visible. Each successful server or payment action
 * updates the matching status field on currentOrderInfo in memory and reruns that check, so the
 * screen moves on without a refetch. Receipt photos pass through camera, crop and upload
 * callbacks, with choosePic remembering which of the two image slots is being filled.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.rate.RateWithImageModule;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.module.suyun.AddressAdapter;
import com.dalrator.sdk.ui.module.suyun.SuyunMapModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOperationOrderTask;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep1Module;
import com.dalrator.sdk.ui.module.suyun.order.OrderImage;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunOrderCurrentState;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.ShowBigPicture;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen module for one order; every view reference below is filled in initMainLayout, so its
 * methods and callbacks assume setAndStart has already run.
 */
public class WuliushijieOrderDetails extends SpotliveModule {

	LinearLayout mainLayout;
	LinearLayout part2Layout;
	LinearLayout commonLayout;
	LinearLayout baseInfoLayout;

	TextView_Login creatTime, creatTimeTitle;
	TextView_Login orderMoney, orderMoneyTitle;
	TextView orderState;
	TextView_Login carType, carTypeTitle;
	TextView_Login userCarTime, userCarTimeTitle;

	TextView_Login goodsName, goodsNameTitle;
	TextView_Login goodsWeight, goodsWeightTitle;
	TextView_Login goodsTiji, goodsTijiTitle;
	TextView_Login goodsMsg, goodsMsgTitle;

	TextView_Login sijiName;
	TextView_Login sijiPhone;

	AyListView addressList;
	AddressAdapter addressAdapter;

	TextView_Login callSiji;
	TextView_Login sijiPosition;

	/**
	 * Slot indexes shared by the two receipt image views, the choosePic switch and the server's
	 * orderImages list: index 0 is the goods picture and index 1 the price picture.
	 */
	private static final int position_GoodsPic = 0;
	private static final int position_PricePic = 1;
	AyButton startTransit;
	AyButton submit;
	AyButton gotoRate;
	/**
	 * Records which slot the camera was opened for, so that sendCropImageMessage can route the
	 * cropped file back to the right image view.
	 */
	int choosePic = position_GoodsPic;
	AyButton pay;

	AyListView sijiList;
	SpotliveImageView sijiIcon;
	RatingBar ratingBar;

	ImageView distanceIcon;
	TextView_Login distanceTitle;
	TextView_Login distance;

	SpotliveImageView sivGoods;
	SpotliveImageView sivPrice;
	EditText_Login commonTxt;
	/**
	 * Local file paths of freshly cropped receipt photos; they stay null until the driver takes a
	 * picture, and uploadFile needs at least one of them.
	 */
	String goodsPicUrl;
	String pricePicUrl;
	/**
	 * Base text size for buttons and the comment box; the order state label is drawn two units
	 * smaller than this.
	 */
	int currentTxtSize = AppHelper.defaultSpacing - 3;

	/**
	 * Static order shared with the code that opens this screen; it must be set before setAndStart,
	 * and callbacks here change its status fields in place.
	 */
	public static OrderResponseItem currentOrderInfo;
	/**
	 * Live state from the checkStatus request; it stays null until that response arrives, so every
	 * reader checks it or runs only after loading.
	 */
	SuyunOrderCurrentState suyunOrderCurrentState;
	List<SuyunSingleAddressInfo> addressInfos = new ArrayList<SuyunSingleAddressInfo>();
	SuyunSingleAddressInfo start;
	SuyunSingleAddressInfo end;
	SpotliveImageView part1RightCallIcon;
	LinearLayout.LayoutParams sijiIconP;
	LinearLayout.LayoutParams sivParams;
	LinearLayout.LayoutParams iconParams;
	int iconSize;
	int margin;
	
	
	/**
	 * Precomputes square layout params from the screen width. For example, a width of 1080 gives
	 * mh = 216 for the avatar and receipt thumbnails and a receipt margin of 216 / 15 = 14.
	 */
	public WuliushijieOrderDetails(Context context) {
		super(context);
		int mh = SpotliveTabBarRootActivity.getScreenWidth() / 5;
		// Avatar right margin is a fifth of the shared drawable size, not of the screen width.
		margin = SuyunOrderStep1Module.drawableSize / 5;
		sijiIconP = new LinearLayout.LayoutParams(mh, mh);
		sijiIconP.rightMargin = margin;
		mh = SpotliveTabBarRootActivity.getScreenWidth() / 5;
		sivParams = new LinearLayout.LayoutParams(mh, mh);
		int sivMargin = mh / 15;
		sivParams.setMargins(sivMargin, 0, sivMargin, 0);
		iconSize = SuyunOrderStep1Module.drawableSize;
		iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		iconParams.setMargins(sivMargin, sivMargin, sivMargin, sivMargin);
	}

	UpdateUiHander uiHander;

	/**
	 * Builds the view tree and fills the static order fields from currentOrderInfo.options. It
	 * must run before getOrderAllocation, because that request's callback uses uiHander,
	 * addressAdapter and commonTxt.
	 */
	private void initMainLayout() {
		// The handler runs refreshUi whenever sendUpdateUiMsg is called, both right after setup
		// and again once the order state has loaded.
		uiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {

			@Override
			public void onUpdateUi() {
				refreshUi();
			}
		});
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.wuliushijie_order_details"), null);
		initFirstPartUi();
		initSecondPartUi();
		initCommonLayout();
		initSubmitBtn();
		initStartTransitBtn();
		initPayBtn();
		initGoToRateBtn();
		// Starts with every action button and the comment panel hidden; checkStartTransitGoneOrNot
		// reveals the right ones only after the order state arrives.
		hideStartTransitLayout();
		hideCommonLayout();
		hideSubmitLayout();
		hidePayLayout();
		hideRateLayout();
		distanceIcon = (ImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_distance_title_icon"));
		distanceTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_distance_title"));
		distance = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_distance"));
		distanceTitle.setVisibility(View.GONE);
		distance.setText(WuliushijieTools.getOptionsValue(currentOrderInfo.options, "预计"));
		
		
		distanceIcon.setImageResource(ResourceIndex.getResourceId("R.drawable.wuliushijie_distance"));
		distanceIcon.setLayoutParams(iconParams);
		
		
		addressList = (AyListView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_addresslist"));
		
		// A tapped address offers a call dialog only when that address entry is flagged to show
		// its phone, which checkStartTransitGoneOrNot switches through the adapter.
		addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					int status = currentOrderInfo.paymentStatus;
					if (currentOrderInfo.getAddresses().get(position).showPhone) {
						String phone = currentOrderInfo.getAddresses().get(position).phone;
						AyDialog.showCallPhoneDialog(context, phone);
					}
				}
			}
		});
		sijiList = (AyListView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_siji_list"));
		// The inflated layout is attached to the sliding container only after the slide layout has
		// been created by showSlidelayout.
		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);

		orderMoneyTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_order_money_title"));
		orderMoney = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_order_money"));
		orderState = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_order_state"));

		carTypeTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_car_type_title"));
		carType = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_car_type"));
		userCarTimeTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_usercar_time_title"));
		userCarTime = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_usercar_time"));
		creatTimeTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_creat_time_title"));
		creatTime = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_creat_time"));
		goodsWeightTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_weight_title"));
		goodsWeight = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_weight"));
		goodsTijiTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_tiji_title"));
		goodsTiji = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_tiji"));
		goodsNameTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_goods_name_title"));
		goodsName = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_goods_name"));
		goodsMsgTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_message_title"));
		goodsMsg = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_message"));

		orderState.setTextColor(ThemeColors.coralRed);
		orderMoney.setTextColor(ThemeColors.coralRed);
		orderMoney.setText(WuliushijieTools.getOptionsValue(currentOrderInfo.options, "订单金额"));
		carType.setText(WuliushijieTools.getOptionsValue(currentOrderInfo.options, "订单车型"));
		userCarTime.setText(WuliushijieTools.getOptionsValue(currentOrderInfo.options, "用车时间"));
		goodsName.setText(WuliushijieTools.getOptionsValue(currentOrderInfo.options, "货物名称"));
		goodsWeight.setText(WuliushijieTools.getOptionsValue(currentOrderInfo.options, "货物重量"));
		goodsMsg.setText(WuliushijieTools.getOptionsValue(currentOrderInfo.options, "货主留言"));
		goodsTiji.setText(WuliushijieTools.getOptionsValue(currentOrderInfo.options, "货物体积"));
		// Creation time comes from the order options; when that value is empty, it falls back to
		// the first product's timestamp.
		String creatingDate = WuliushijieTools.getOptionsValue(currentOrderInfo.options, "提交时间");
		if (creatingDate.equals("")) {
			// A missing product or a bad timestamp is swallowed here, so the creation time simply
			// stays empty.
			try {
				creatingDate = ShopOrder.getStrTime(currentOrderInfo.products.get(0).product.getNewFrom());
			} catch (Exception e) {
			}
		}
		creatTime.setText(creatingDate);
		distance.setText(WuliushijieTools.getOptionsValue(currentOrderInfo.options, "预计"));
		orderState.setTextSize(currentTxtSize -2);
		orderState.setText(WuliushijieTools.getOrderStateName(currentOrderInfo));

		// Addresses start with phones hidden and with province/city/district shown; the role and
		// status checks later decide whether phones appear.
		addressAdapter = new AddressAdapter(context);
		addressAdapter.setList(currentOrderInfo.getAddresses());
		addressAdapter.showPCD(true);
		addressAdapter.hidePhone();
		addressList.setAdapter(addressAdapter);

	}

	/**
	 * Sets up the counterpart's avatar, name, phone and rating row. The block stays hidden until
	 * refreshUi finds a related user.
	 */
	private void initFirstPartUi() {
		baseInfoLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_baseinfo_layout"));
		baseInfoLayout.setVisibility(View.GONE);
		sijiIcon = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_siji_img"));
		sijiIcon.setLayoutParams(sijiIconP);
		// Only the cargo owner, once the state has loaded, can open the counterpart's evaluation
		// from the avatar; drivers get no action here.
		sijiIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!WuliushijieTools.isSijiOnWuliushijie()&&suyunOrderCurrentState!=null){
					RateTools.evaluation(context, suyunOrderCurrentState.suyunRelatedUser,
							false);				
				}
			}
		});
		sijiName = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_siji_name"));
		sijiPhone = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_siji_phone"));
		ratingBar = (RatingBar) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_rating_bar"));
		// Call icon hidden by default; showPart1RightCallIcon and hidePart1RightCallIcon swap it
		// with the contact/position bar.
		part1RightCallIcon = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_siji_right_call_icon"));
		part1RightCallIcon.setVisibility(View.GONE);
		part1RightCallIcon.setImageResource(ResourceIndex.getResourceId("R.drawable.wuliushijie_phone"));

	}

	/**
	 * Builds the contact bar with a call button and a position button. The labels name the other
	 * party for each role: drivers see the owner, owners see the vehicle owner.
	 */
	private void initSecondPartUi() {
		part2Layout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_lianxi_layout"));
		part2Layout.setVisibility(View.GONE);
		callSiji = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_call_siji"));
		sijiPosition = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_siji_position"));
		if (WuliushijieTools.isSijiOnWuliushijie()) {
			callSiji.setText("联系货主");
			sijiPosition.setText("货主位置");
		} else {
			callSiji.setText("联系车主");
			sijiPosition.setText("车主位置");
		}
		// Left drawables are a twentieth of the screen width, for example 54 px on a 1080-wide
		// screen.
		int drawable_size = SpotliveTabBarRootActivity.getScreenWidth() / 20;
		Drawable phone = MousekeTools.setDrawableSize(context, ResourceIndex.getResourceId("R.drawable.wlsj_phone_left_drawable"), drawable_size);
		Drawable position = MousekeTools.setDrawableSize(context, ResourceIndex.getResourceId("R.drawable.wlsj_position_d"), drawable_size);
		callSiji.setCompoundDrawables(phone, null, null, null);
		sijiPosition.setCompoundDrawables(position, null, null, null);

		callSiji.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {

					// Dials the seller's socialId value as the phone number.
					AyDialog.showCallPhoneDialog(context, currentOrderInfo.seller.getSocialId());
				}
			}
		});


		// Hands the map screen its user ids and the order number through SuyunMapModule's static
		// fields, then opens UI 10062. It relies on suyunOrderCurrentState having loaded, since it
		// reads it without a null check.
		sijiPosition.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (WuliushijieTools.isSijiOnWuliushijie()) {// 司机
					SuyunMapModule.userId = suyunOrderCurrentState.deviceUser;
					SuyunMapModule.transporterId = suyunOrderCurrentState.supportUser;
				} else {// 货主
					SuyunMapModule.userId = suyunOrderCurrentState.deviceUser;
					SuyunMapModule.transporterId = suyunOrderCurrentState.supportUser;
				}
				SuyunMapModule.orderNumber = currentOrderInfo.orderSerialNumber;
				MousekeTools.displayNextUi(null, null, 10062, "", null, SpotLiveEngine.userInfo, context);
			}
		});
	}

	/**
	 * Builds the receipt panel: the goods and price thumbnails plus the comment box. Only drivers
	 * can edit the comment here; checkStartTransitGoneOrNot and checkSubmitForDriver change that
	 * later.
	 */
	private void initCommonLayout() {

		commonLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_common_layout"));
		sivGoods = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_goods_img"));
		sivPrice = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_money_img"));
		commonTxt = (EditText_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_common"));
		commonTxt.setTextSize(currentTxtSize);

		if (!WuliushijieTools.isSijiOnWuliushijie()) {
			commonTxt.setEnabled(false);
		}

		sivGoods.setImageResource(ResourceIndex.getResourceId("R.drawable.sf_common_default"));
		sivPrice.setImageResource(ResourceIndex.getResourceId("R.drawable.sf_common_default"));
		sivGoods.setLayoutParams(sivParams);
		sivPrice.setLayoutParams(sivParams);
		sivGoods.setScaleType(ImageView.ScaleType.CENTER_CROP);
		sivPrice.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// With no stored receipt images, a driver's tap opens the camera for the goods slot; once
		// images exist, any tap shows image 0 full screen instead.
		sivGoods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble()) {
					if ((suyunOrderCurrentState == null) || suyunOrderCurrentState.orderImages == null || suyunOrderCurrentState.orderImages.isEmpty()) {
						if (WuliushijieTools.isSijiOnWuliushijie()) {
							choosePic = position_GoodsPic;
							Intent intent = new Intent();
							intent.setClass(context, DalratorCamera.class);
							((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
						}
					} else {
						if (suyunOrderCurrentState.orderImages.size() > 0) {
							OrderImage orderImage = suyunOrderCurrentState.orderImages.get(position_GoodsPic);
							showBigPicture(orderImage);
						}
					}
				}

			}
		});
		sivPrice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble()) {
					// Same rule for the price slot, but viewing needs at least two stored images,
					// because the price picture is index 1.
					if ((suyunOrderCurrentState == null) || suyunOrderCurrentState.orderImages == null || suyunOrderCurrentState.orderImages.isEmpty()) {
						if (WuliushijieTools.isSijiOnWuliushijie()) {
							choosePic = position_PricePic;
							Intent intent = new Intent();
							intent.setClass(context, DalratorCamera.class);
							((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
						}
					} else {
						if (suyunOrderCurrentState.orderImages.size() > 1) {
							OrderImage orderImage = suyunOrderCurrentState.orderImages.get(position_PricePic);
							showBigPicture(orderImage);
						}
					}
				}
			}
		});
	}

	

	/**
	 * Last step of the camera-to-crop flow: stores the cropped path in the slot picked by
	 * choosePic and previews it from that file.
	 */
	@Override
	public void sendCropImageMessage(String filePath) {
		super.sendCropImageMessage(filePath);
		switch (choosePic) {
		case position_GoodsPic:
			goodsPicUrl = filePath;
			sivGoods.setImageBitmap(WebImageCache.readBitMap(filePath));
			break;
		case position_PricePic:
			pricePicUrl = filePath;
			sivPrice.setImageBitmap(WebImageCache.readBitMap(filePath));
			break;

		default:
			break;
		}
	}

	/**
	 * Called with the raw camera image; it is sent on to the cropper, whose result comes back
	 * through sendCropImageMessage.
	 */
	@Override
	public void sendInitImageMessage(String filePath) {
		super.sendInitImageMessage(filePath);
		editImage(filePath);
	}

	/**
	 * Starts the crop activity on the hosting FragmentActivity, so the context must be one, and
	 * passes the source path under before_crop_image.
	 */
	private void editImage(String imgPath) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", imgPath);
		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
	}

	/**
	 * One button serves both roles. For drivers it uploads receipts, and for owners it confirms
	 * unloading after a dialog warning that payment then goes to the vehicle owner.
	 */
	private void initSubmitBtn() {
		submit = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_submit"));
		submit.setDefaultView(context);
		submit.setTextSize(currentTxtSize);
		if (WuliushijieTools.isSijiOnWuliushijie()) {
			submit.setText("确认完成");
		} else {
			submit.setText("确认卸货");
		}
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble()) {
					// Does nothing further when the user still needs to log in.
					if (!LoginUiActivity.needLoginFromLoginActivity(context)) {
						if (WuliushijieTools.isSijiOnWuliushijie()) {// 司机
							uploadFile();
						} else {// 货主
							AyDialog.showSimpleMsg(context, "您确认卸货后，平台直接将款项转入车主账户", new AyDialog.AyDialogListener() {

								@Override
								public void afterClick() {
									orderSuccess();
								}
							});

						}
					}
				}
			}
		});
	}

	/**
	 * Sends the service update for this order. On a reply without errors, it sets serviceStatus to
	 * 30 locally, which moves both roles into their completed branch; an error reply shows a
	 * message and leaves the status unchanged.
	 */
	private void orderSuccess() {
		SubsidyUpdateOrderStateTask task = new SubsidyUpdateOrderStateTask(context, "service", currentOrderInfo.orderSerialNumber, -1, null, null);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				if (!AyResponseTool.hasError(response)) {
					currentOrderInfo.serviceStatus = 30;
					checkStartTransitGoneOrNot();
				} else {
					AyDialog.showSimpleMsgOnlyOk(context, "车主还未开始运输，无法完成卸货操作");
				}
			}

			@Override
			public void onFailed(String response) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		task.executeFirst(taskTag);
	}

	/**
	 * Driver-only button, shown by checkStartTransitGoneOrNot when neither serviceStatus 30 nor
	 * shippingStatus 15 applies and paymentStatus is not 200 or 210.
	 */
	private void initStartTransitBtn() {
		startTransit = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_start"));
		startTransit.setDefaultView(context);
		startTransit.setTextSize(currentTxtSize);
		startTransit.setText("开始运输");
		startTransit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble()) {
					AyDialog dialog = new AyDialog(context);
					dialog.show("温馨提示", "只有您接货后，方可点击开始运输");
					dialog.setListener(new AyDialog.AyDialogListener() {

						@Override
						public void afterClick() {
							// Posts shipmentStep with value 15. On success the same 15 is copied
							// into shippingStatus, so the driver's next check lands in the
							// shipping branch, which shows the receipt panel and the submit
							// button.
							SubsidyUpdateOrderStateTask task = new SubsidyUpdateOrderStateTask(context, "shipmentStep",
									currentOrderInfo.orderSerialNumber, 15, "2", "no");
							task.setResponseListener(new BaseTask.ResponseListener() {

								@Override
								public void onSuccess(String response) {
									if (!AyResponseTool.hasError(response)) {
										currentOrderInfo.shippingStatus = 15;
										checkStartTransitGoneOrNot();
									}
								}

								@Override
								public void onFailed(String response) {
									Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
								}
							});
							task.executeFirst(taskTag);
						}
					});
				}
			}
		});
	}

	/**
	 * Driver submit. It requires serviceStatus 30, meaning the owner has already confirmed
	 * unloading, plus at least one cropped receipt; each failed check shows a message and stops.
	 */
	private void uploadFile() {
		if (currentOrderInfo.serviceStatus != 30) {
			AyDialog.showSimpleMsgOnlyOk(context, "请您联系货主确认卸货!");
			return;
		}
		List<String> fileUrls = new ArrayList<String>();
		if (goodsPicUrl == null && pricePicUrl == null) {
			AyDialog.showSimpleMsgOnlyOk(context, "请上传回单!");
			return;
		}

		if (goodsPicUrl != null) {
			fileUrls.add(goodsPicUrl);
		}
		if (pricePicUrl != null) {
			fileUrls.add(pricePicUrl);
		}

		int arraySize = fileUrls.size();
		if (arraySize == 0) {
			return;
		}
		
		List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
		// The field name depends on the count: a single file goes as images, two files both go as
		// images[]. For example, with both photos taken the list holds goods then price, each
		// named images[].
		String fileName = "images";
		if (arraySize == 1) {
		} else {
			fileName = "images[]";
		}

		for (int i = 0; i < arraySize; i++) {
			UploadFile uploadFile = new UploadFile();
			uploadFile.fileName = fileName;
			uploadFile.filePath = fileUrls.get(i);
			uploadFiles.add(uploadFile);
		}

		// Files and the JSON form map are posted to handshakeUrl; the reply's err field decides
		// success.
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, uploadFiles, getPostMap());
		task.setCurrentUrl(AppHelper.handshakeUrl);
		task.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {

			@Override
			public void onSuccess(String msg) {
				JSONObject object;
				try {
					object = new JSONObject(msg);
					// Only err == 0 counts as success, which hides the submit button after the
					// dialog is closed. A reply without err shows nothing, and unparsable JSON is
					// only logged.
					if (object.has("err")) {
						if (object.getInt("err") == 0) {
							AyDialog.showSimpleMsgOnlyOk(context, "上传成功", new AyDialog.AyDialogListener() {

								@Override
								public void afterClick() {
									hideSubmitLayout();
								}
							});
						} else {
							AyDialog.showSimpleMsgOnlyOk(context, "上传失败");
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed() {
				AyDialog.showSimpleMsgOnlyOk(context, "上传失败");
			}

		});
		task.executeFirst(taskTag);

	}

	/**
	 * Wraps the comment text and order number in one JSON object sent as the requestData form
	 * field, for example {"comment":"...","orderNumber":"..."}.
	 */
	private Map<String, String> getPostMap() {
		Map<String, String> map = new HashMap<String, String>();
		JSONObject object = new JSONObject();
		try {
			object.put("comment", commonTxt.getText().toString());
			object.put("orderNumber", currentOrderInfo.orderSerialNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String postString = object.toString();
		AyLog.d("AuditTask", "提交的json-->" + postString);
		map.put("requestData", postString);
		return map;
	}

	/**
	 * Owner-only button, shown when paymentStatus is 200 or 210 and neither serviceStatus 30 nor
	 * shippingStatus 15 applies. It pays totalDue for this order, using the goods name as the
	 * payment subject.
	 */
	private void initPayBtn() {
		pay = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_pay"));
		pay.setDefaultView(context);
		pay.setTextSize(currentTxtSize);
		pay.setText("已装车,去支付");
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble()) {
					AyDialog dialog = new AyDialog(context);
					dialog.show("温馨提示", "您确认车主已装车，去支付？");
					dialog.setListener(new AyDialog.AyDialogListener() {

						@Override
						public void afterClick() {
							Fiap fiap = new Fiap((Activity) context, currentOrderInfo.orderSerialNumber, goodsName.getText().toString(), true);
							fiap.android_pay(currentOrderInfo.totalDue);
							fiap.setAlipayListener(new Fiap.AlipayListener() {

								@Override
								public void onSuccess() {
									// After a successful payment, paymentStatus is set to 220
									// locally. For an owner outside the 30 and 15 branches, the
									// recheck then hides both the pay button and the call icon and
									// shows the contact bar instead.
									currentOrderInfo.paymentStatus = 220;
									checkStartTransitGoneOrNot();
								}

								@Override
								public void onFailed() {

								}

								@Override
								public void onCancel() {

								}
							});
						}
					});
				}
			}
		});
	}

	/**
	 * Opens the rating flow for the seller. Setting hasRate on success keeps the button hidden on
	 * every later recheck, even before the server reflects the rating.
	 */
	private void initGoToRateBtn() {
		gotoRate = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.wuliu_details_go_to_rate"));
		gotoRate.setDefaultView(context);
		gotoRate.setTextSize(currentTxtSize);
		gotoRate.setText("评价车主");
		gotoRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RateTools.evaluation(context, currentOrderInfo.seller, true,currentOrderInfo.orderSerialNumber, new RateWithImageModule.AfterRateListener() {
					
					@Override
					public void onSuccess() {
						currentOrderInfo.hasRate = true;
						hideRateLayout();						
					}
					
					@Override
					public void onFailed() {								
									
					}
				});
			}
		});
	}
	
	/**
	 * The show and hide helpers check for null, so a call made before the matching init method has
	 * run does nothing.
	 */
	private void hidePayLayout() {
		if (pay != null) {
			pay.setVisibility(View.GONE);
		}
	}
	private void showPayLayout() {
		if (pay != null) {
			pay.setVisibility(View.VISIBLE);
		}
	}
	private void hideStartTransitLayout() {
		if (startTransit != null) {
			startTransit.setVisibility(View.GONE);
		}
	}

	private void showStartTransitLayout() {
		if (startTransit != null) {
			startTransit.setVisibility(View.VISIBLE);
		}
	}

	private void showSubmitLayout() {
		if (submit != null) {
			submit.setVisibility(View.VISIBLE);
		}
	}

	private void hideSubmitLayout() {
		if (submit != null) {
			submit.setVisibility(View.GONE);
		}
	}

	private void showCommonLayout() {
		if (commonLayout != null) {
			commonLayout.setVisibility(View.VISIBLE);
		}
	}

	private void hideCommonLayout() {
		if (commonLayout != null) {
			commonLayout.setVisibility(View.GONE);
		}
	}

	private void showRateLayout() {
		if (gotoRate != null) {
			gotoRate.setVisibility(View.VISIBLE);
		}
	}

	private void hideRateLayout() {
		if (gotoRate != null) {
			gotoRate.setVisibility(View.GONE);
		}
	}

	/**
	 * Central visibility rule, rerun after the state loads and after each successful action. The
	 * driver checks serviceStatus 30, then shippingStatus 15, then paymentStatus 200 or 210; the
	 * owner follows the same order. For example, an owner with serviceStatus 0 and shippingStatus
	 * 15 sees the submit button, no pay button, and the contact bar instead of the call icon.
	 */
	private void checkStartTransitGoneOrNot() {// 此按钮只有当接货的时候才需要显示
		int shipmentStatus = currentOrderInfo.shippingStatus;
		int serverStatus = currentOrderInfo.serviceStatus;
		int paymentStatus = currentOrderInfo.paymentStatus;
		
		if(orderState!=null){
			orderState.setText(WuliushijieTools.getOrderStateName(currentOrderInfo));
		}
		// Drivers never see the pay button and always get the call icon in place of the contact
		// bar.
		if (WuliushijieTools.isSijiOnWuliushijie()) {// 司机
			hidePayLayout();
			showPart1RightCallIcon();
			// Once serviceStatus is 30, the driver can submit only while no receipt images are
			// stored; checkSubmitForDriver decides that.
			if (serverStatus == 30) {
				hideStartTransitLayout();
				showCommonLayout();
				checkSubmitForDriver();
				addressAdapter.showPhone();
				addressAdapter.showPhoneLeftDrawable();
				addressAdapter.notifyDataSetChanged();
			} else {
				commonTxt.setEnabled(true);
				if (shipmentStatus == 15) {
					hideStartTransitLayout();
					showCommonLayout();
					showSubmitLayout();
					addressAdapter.showPhone();
					addressAdapter.showPhoneLeftDrawable();					
					addressAdapter.notifyDataSetChanged();
				} else {
					// At paymentStatus 200 or 210 the driver cannot start transport yet, and
					// address phones stay hidden.
					if (paymentStatus == 200
							|| paymentStatus == 210) {
						hideStartTransitLayout();
						addressAdapter.hidePhone();
						addressAdapter.notifyDataSetChanged();
					} else {
						showStartTransitLayout();
						addressAdapter.showPhone();
						addressAdapter.showPhoneLeftDrawable();					
						addressAdapter.notifyDataSetChanged();
					}

					hideCommonLayout();
					hideSubmitLayout();
				}
			}
		} else {// 货主
			commonTxt.setEnabled(false);
			addressAdapter.showPhone();
			addressAdapter.showPhoneLeftDrawable();	
			addressAdapter.notifyDataSetChanged();
			hideStartTransitLayout();
			checkCommentLayoutShow();
			if (serverStatus == 30) {
				// The rate button appears only if the seller has not been rated, neither according
				// to the order record nor locally after a rating made on this screen.
				if (!currentOrderInfo.hasRateTheDriver(currentOrderInfo.seller)&&!currentOrderInfo.hasRate) {//未评价
					showRateLayout();
				} else {
					hideRateLayout();
				}
				hidePayLayout();
				hideSubmitLayout();
				showPart1RightCallIcon();
			} else {
				if (shipmentStatus == 15) {
					hidePayLayout();
					hidePart1RightCallIcon();
					showSubmitLayout();
				} else {
					hideSubmitLayout();
					if (paymentStatus == 200
							|| paymentStatus == 210) {
						showPayLayout();		
						showPart1RightCallIcon();
					}else{
						hidePayLayout();	
						hidePart1RightCallIcon();
					}

				}
			}

		}
	}

	/**
	 * Fetches the live order state with checkStatus, then refreshes the counterpart block, the
	 * receipt panel and the button visibility, in that order. A failed request is ignored, so the
	 * buttons stay hidden as set up in initMainLayout.
	 */
	private void getOrderAllocation() {
		if (currentOrderInfo != null) {
			SuyunOperationOrderTask task = new SuyunOperationOrderTask(context, currentOrderInfo.orderSerialNumber, "checkStatus", null);
			task.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onFailed(String msg) {
					
				}

				@Override
				public void onSuccess(String msg) {
					suyunOrderCurrentState = SuyunOrderCurrentState.getSuyunOrderCurrentState(msg);
					uiHander.sendUpdateUiMsg();
					setCommentLayoutData();
					checkStartTransitGoneOrNot();
				}
			});
			task.executeFirst(taskTag);
		}
	}

	/**
	 * Copies the server's drop comment and stored receipt thumbnails into the panel. A comment
	 * equal to the literal string null is skipped. One image fills only the goods slot; two or
	 * more fill both slots, and later images are not shown.
	 */
	private void setCommentLayoutData() {
		String dropComment = suyunOrderCurrentState.dropComment;
		List<OrderImage> orderImages = suyunOrderCurrentState.orderImages;
		if (dropComment != null && !dropComment.equals("null")) {
			commonTxt.setText(dropComment);
		}
		if (orderImages == null) {
			return;
		}
		int size = orderImages.size();
		if (size == 0) {
		} else if (size == 1) {
			OrderImage orderImage = orderImages.get(position_GoodsPic);
			setImgForSiv(sivGoods, orderImage);
		} else if (size > 1) {
			OrderImage orderImage = orderImages.get(position_GoodsPic);
			setImgForSiv(sivGoods, orderImage);
			orderImage = orderImages.get(position_PricePic);
			setImgForSiv(sivPrice, orderImage);
		}
	}

	/**
	 * Loads a thumbnail by image id and timestamp, falling back to the app's no-image resource.
	 */
	private void setImgForSiv(SpotliveImageView imageView, OrderImage orderImage) {
		PostImageState pis = MousekeTools.getImagePis(orderImage.id + "", "0", AppHelper.screenSizeKey, "pimgthumb");
		imageView.setImageUrl("true", MousekeTools.makeMerchantsImageUrl(orderImage.ts, pis), pis, null, AppHelper.noImageResId);
	}

	/**
	 * The driver may submit and edit the comment only while the loaded state has no receipt
	 * images. Without a loaded state, both stay locked.
	 */
	private void checkSubmitForDriver() {
		if (suyunOrderCurrentState != null) {
			List<OrderImage> orderImages = suyunOrderCurrentState.orderImages;
			if ((orderImages == null) || orderImages.size() <= 0) {
				showSubmitLayout();
				commonTxt.setEnabled(true);
			} else {
				hideSubmitLayout();
				commonTxt.setEnabled(false);
			}
		} else {
			hideSubmitLayout();
			commonTxt.setEnabled(false);
		}
	}

	/**
	 * The owner sees the receipt panel only when the loaded state holds at least one image.
	 */
	private void checkCommentLayoutShow() {
		if (suyunOrderCurrentState != null) {
			List<OrderImage> orderImages = suyunOrderCurrentState.orderImages;
			if ((orderImages == null) || orderImages.size() <= 0) {
				hideCommonLayout();
			} else {
				showCommonLayout();
			}
		} else {
			hideCommonLayout();
		}
	}

	/**
	 * Opens the full-size viewer from the topmost activity on ActivityStack rather than from this
	 * module's context. It passes the image id, timestamp and pimg type.
	 */
	private void showBigPicture(OrderImage orderImage) {
		if (orderImage != null) {
			Intent intent = new Intent();
			Context lastContext = (Context) ActivityStack.lastReference().get();
			intent.setClass(lastContext, ShowBigPicture.class);
			intent.putExtra("bigPictureItemId", orderImage.id);
			intent.putExtra("bigPictureTimeKey", orderImage.ts);
			intent.putExtra("bigPictureTypeKey", "pimg");
			intent.putExtra("bigPicturePimg", true);
			ActivityStack.lastReference().get().startActivity(intent);
		}
	}

	/**
	 * Fills the counterpart block only when the loaded state has a related user, and binds the
	 * call icon to that user's phone. Before the state loads, this does nothing, so the block
	 * stays hidden.
	 */
	private void refreshUi() {
		if (suyunOrderCurrentState != null) {
			if (suyunOrderCurrentState.suyunRelatedUser != null) {
				baseInfoLayout.setVisibility(View.VISIBLE);
				sijiPhone.setText(suyunOrderCurrentState.suyunRelatedUser.getPhone());
				sijiName.setText(suyunOrderCurrentState.suyunRelatedUser.getShowName());
				part1RightCallIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (AvoidDoubleClick.clickAble()) {
							AyDialog.showCallPhoneDialog(context, suyunOrderCurrentState.suyunRelatedUser.getPhone());
						}
					}
				});
				suyunOrderCurrentState.suyunRelatedUser.showPersonImg(sijiIcon);
			}
		}
	}

	/**
	 * The call icon and the contact bar are mutually exclusive: showing one hides the other.
	 * Neither method checks for null, so both init methods for the first and second parts must
	 * have run.
	 */
	private void showPart1RightCallIcon() {
		part1RightCallIcon.setVisibility(View.VISIBLE);
		part2Layout.setVisibility(View.GONE);
	}
	
	private void hidePart1RightCallIcon() {
		part1RightCallIcon.setVisibility(View.GONE);
		part2Layout.setVisibility(View.VISIBLE);
	}

	

	

	

	/**
	 * Entry point: builds the layout, starts the async state request, and runs one refreshUi pass
	 * straight away. That pass finds no state yet; the real refresh comes from the request
	 * callback.
	 */
	@Override
	public void setAndStart(AyTransaction ayTran) {
		setTitle("订单详情");
		editRightBtn2Share(null);
		initMainLayout();
		getOrderAllocation();
		uiHander.sendUpdateUiMsg();
	}

}
