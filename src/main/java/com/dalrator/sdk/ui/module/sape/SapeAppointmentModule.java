/*
 * Builds a screen for booking an appointment on one product: it shows contact name, phone,
 * address, a picked time and the product's price, then submits an order and starts payment. The
 * contact fields are filled from the stored address on resume and after user info arrives. Tapping
 * any of them, or the title's right button, opens the address screen. The time comes back through
 * sendInitImageMessage after the time picker activity returns. Submitting first validates the four
 * fields, then an action sheet picks the pay way, whose code steers both the order URL and the
 * payment call made after the server replies.
 */
package com.dalrator.sdk.ui.module.sape;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.AddressInfo;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.pay.paymoduleitem.PayModuleItem;
import com.dalrator.sdk.pay.weixin.WXPayTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.customaddress.AyAddress;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.ChoosTimeActivity;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SapeAppointmentModule extends BaseProductDetailsModule implements GetUserInfoInterface, ActionSheet.ActionSheetListener {

    public SapeAppointmentModule(Context context) {
	super(context);
    }

    private TextView name;
    private TextView phone;
    private TextView time;
    private TextView address;
    private TextView money;
    /**
     * Reused between submits; initAddressList refills it with exactly one entry built from the
     * current fields.
     */
    private List<SuyunSingleAddressInfo> addressList;
    /**
     * Set from the server reply in the submit callback and handed to the chosen payment call.
     */
    private String orderNumber;
    /**
     * Order matters: onOtherButtonClick maps sheet index 0 to the first title and index 1 to the
     * second.
     */
    private String[] payWays = { "支付宝支付", "微信支付" };
    // "8601": alipay, "8603": weixin
    private String payWayCode = "8601";

    @Override
    public void setAndStart(AyTransaction trans) {
	syncDate(false);
	transaction = trans;
	// When login is required the login overlay is shown and the base start is skipped; the layout
	// below is still built either way, so the views exist for later resume calls.
	if (DalratorLoginAdapter.needLogin(trans, null, true)) {
	    showLoginUi();
	    UserInfoModule.isLogining = true;
	} else {
	    super.setAndStart(trans);
	}
	setTitle("预约量体");
	initMainLayout();
	// Runs after initMainLayout because it writes into the money view created there; the price
	// stays blank when no product is set.
	initAppointMoney();
    }

    private void initMainLayout() {
	View inflateLayout = View.inflate(context, ResourceIndex.getId("R.layout.sape_appointment"), null);
	ScrollView appointmentLayout = (ScrollView) inflateLayout;
	currentLayout.addView(appointmentLayout, params);

	editRightBtn2Address();

	TextView nameTitle = (TextView) findViewById(appointmentLayout, ResourceIndex.getId("R.id.sape_appointment_name_title"));
	name = (TextView) findViewById(appointmentLayout, ResourceIndex.getId("R.id.sape_appointment_name"));
	TextView phoneTitle = (TextView) findViewById(appointmentLayout, ResourceIndex.getId("R.id.sape_appointment_phone_title"));
	phone = (TextView) findViewById(appointmentLayout, ResourceIndex.getId("R.id.sape_appointment_phone"));
	TextView timeTitle = (TextView) findViewById(appointmentLayout, ResourceIndex.getId("R.id.sape_appointment_time_title"));
	time = (TextView) findViewById(appointmentLayout, ResourceIndex.getId("R.id.sape_appointment_time"));
	TextView addressTitle = (TextView) findViewById(appointmentLayout, ResourceIndex.getId("R.id.sape_appointment_address_title"));
	address = (TextView) findViewById(appointmentLayout, ResourceIndex.getId("R.id.sape_appointment_address"));
	money = (TextView) findViewById(appointmentLayout, ResourceIndex.getId("R.id.sape_appointment_money"));
	money.setTextColor(ThemeColors.scarletRed);

	AyButton appointmentBtn = (AyButton) findViewById(appointmentLayout, ResourceIndex.getId("R.id.sape_appointment_submit"));
	appointmentBtn.setSpecialBtnByTitleLayoutColor(context, Color.rgb(60, 102, 146), ThemeColors.lightGray,
		ThemeColors.white);
	appointmentBtn.setText("立即预约");
	appointmentBtn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Validation runs before the pay way sheet, so the sheet opens only when all four fields
		// hold non-blank text; the real submit waits for a choice in the sheet.
		if (AvoidDoubleClick.clickAble()) {
		    if (!checkInfo()) {
			return;
		    }
		    showActionSheet(payWays);

		}
	    }
	});

	time.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (!AvoidDoubleClick.clickAble()) {
		    return;
		}
		Intent intent = new Intent();
		intent.setClass(context, ChoosTimeActivity.class);
		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_Suyun_Time);
	    }
	});

	name.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (!AvoidDoubleClick.clickAble()) {
		    return;
		}
		// Name, phone and address all open the same address screen, and the fields are refilled
		// from the stored address on resume.
		AyAddress.showAddressUi(context);
	    }
	});
	phone.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (!AvoidDoubleClick.clickAble()) {
		    return;
		}
		AyAddress.showAddressUi(context);
	    }
	});
	address.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (!AvoidDoubleClick.clickAble()) {
		    return;
		}
		AyAddress.showAddressUi(context);
	    }
	});
    }

    /**
     * Holds the last picked time, already cut at its final colon.
     */
    String chooseTime = "";

    @Override
    public void sendInitImageMessage(String message) {
	super.sendInitImageMessage(message);
	// Drops everything from the last ':' on, so "10:30:00" becomes "10:30"; the message must
	// contain a colon, since lastIndexOf then gives -1 and substring throws.
	message = message.substring(0, message.lastIndexOf(':'));
	chooseTime = message;
	time.setText(chooseTime);
    }

    private boolean checkInfo() {
	// Checks in field order and reports only the first blank one; whitespace-only text counts as
	// blank because of trim.
	if ("".equals(name.getText().toString().trim())) {
	    AyDialog.showSimpleMsgOnlyOk(context, "请输入联系人");
	    return false;
	} else if ("".equals(phone.getText().toString().trim())) {
	    AyDialog.showSimpleMsgOnlyOk(context, "请输入手机号");
	    return false;
	} else if ("".equals(time.getText().toString().trim())) {
	    AyDialog.showSimpleMsgOnlyOk(context, "请选择预约时间");
	    return false;
	} else if ("".equals(address.getText().toString().trim())) {
	    AyDialog.showSimpleMsgOnlyOk(context, "请输入上门地址");
	    return false;
	} else {
	    return true;
	}
    }

    private void editRightBtn2Address() {
	// The title bar's right button becomes a shortcut to the address screen.
	AyButton ayButton = (AyButton) title_layout.findViewById(ResourceIndex.getId("R.id.title_right"));
	ayButton.setVisibility(View.VISIBLE);
	ayButton.setText("地址");
	ayButton.setTranBgBtn(context);
	ayButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (!AvoidDoubleClick.clickAble()) {
		    return;
		}
		AyAddress.showAddressUi(context);
	    }
	});
    }

    /**
     * Left empty, as this screen has no list to refresh.
     */
    @Override
    public void updateList() {

    }

    private void initAppointMoney() {
	if (currentProduct == null) {
	    return;
	}
	money.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(currentProduct.getSellPrice()));
    }

    @Override
    public void spotliveOnResume() {
	super.spotliveOnResume();
	// Rechecks login on each resume; when logged in, the contact fields are reloaded so an address
	// saved meanwhile shows up here.
	if (!DalratorLoginAdapter.hasLogin()) {
	    showLoginUi();
	} else {
	    hideLoginUi();
	    updateAddress();
	}
    }

    private void updateAddress() {
	// Resume or the user info callback can arrive before initMainLayout has created the views.
	if (name == null) {
	    return;
	}
	AddressInfo addressInfo = ShoppingPeople.shoppingPeople.getAddressInfoFromShared();
	if (addressInfo != null) {
	    name.setText(addressInfo.username);
	    phone.setText(addressInfo.phone);
	    address.setText(addressInfo.address);
	} else {
	    // With no stored address the fields are cleared, which makes checkInfo stop the next
	    // submit.
	    name.setText("");
	    phone.setText("");
	    address.setText("");
	}
    }

    @Override
    public void afterGetUserInfo(String arg0) {
	updateAddress();
    }

    private void showActionSheet(String buttonTitles[]) {
	// This module is the listener, so a choice arrives in onOtherButtonClick and a cancel or
	// dismiss does nothing.
	ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
		.setCancelButtonTitle("Cancel").setOtherButtonTitles(buttonTitles).setCancelableOnTouchOutside(true)
		.setListener(SapeAppointmentModule.this).show();
    }

    /**
     * Replaces the list contents, so each submit attempt on the same screen sends only the current
     * entry with the order.
     */
    private void initAddressList() {
	if (addressList == null) {
	    addressList = new ArrayList<SuyunSingleAddressInfo>();
	}
	addressList.clear();
	SuyunSingleAddressInfo singleAddressInfo = new SuyunSingleAddressInfo();
	singleAddressInfo.firstname = name.getText().toString().trim();
	singleAddressInfo.phone = phone.getText().toString().trim();
	singleAddressInfo.street = address.getText().toString().trim();
	addressList.add(singleAddressInfo);
    }

    private void appointment() {
	if (currentProduct == null) {
	    return;
	}
	initAddressList();
	// The product becomes a single goods entry with quantity 1, so one booking orders one unit.
	Goods goodsByMerchantsProduct = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(currentProduct, null);
	goodsByMerchantsProduct.setGoodsNum(1);
	List<Goods> goods = new ArrayList<Goods>();
	goods.add(goodsByMerchantsProduct);
	OrderSubmitItem orderSubmitItem = MakeProductOrderTask.getOrderSubmitItem(goods, addressList);
	// The chosen time travels in the order's options JSON rather than as its own field.
	orderSubmitItem.setOptions(makeSubmitOptionsJson());
	SuyunSubmitTask suyunSubmitor = new SuyunSubmitTask(context, orderSubmitItem);
	// A default URL is set first; the branch below then picks the URL for the selected pay way,
	// with the cash URL for any other code.
	suyunSubmitor.setRequestUrl(ServerConfig.zhifubaoAddOrderUrl);
	if (PayModuleItem.payWay_alipay(payWayCode)) {
	    suyunSubmitor.setRequestUrl(ServerConfig.zhifubaoAddOrderUrl);
	} else if (PayModuleItem.payWay_weixin(payWayCode)) {
	    suyunSubmitor.setRequestUrl(ServerConfig.weixinPayAddUrl);
	} else {
	    suyunSubmitor.setRequestUrl(ServerConfig.cashAddUrl);
	}

	suyunSubmitor.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {

	    @Override
	    public void onSuccess(String result, double totalFee) {
		try {
		    JSONObject jsonObj = new JSONObject(result);
		    if (jsonObj.has("orderNumber")) {
			orderNumber = jsonObj.getString("orderNumber");
		    }
		    // Payment starts only once an order number is known; otherwise the callback returns
		    // without a message.
		    if (orderNumber == null || orderNumber.equals("")) {
			return;
		    }

		    if (PayModuleItem.payWay_alipay(payWayCode)) {
			String productName = currentProduct.getName();
			// Alipay needs an Activity, so the context is cast; totalFee from the submit task is
			// passed on to the payment call.
			Fiap alipay = new Fiap((Activity) context, orderNumber, productName, true);
			alipay.setAlipayListener(new Fiap.AlipayListener() {

			    @Override
			    public void onSuccess() {
				AyDialog.showSimpleMsgOnlyOk(context, "预约支付成功!", new AyDialog.AyDialogListener() {

				    @Override
				    public void afterClick() {
					// After a successful payment the user confirms the dialog and the current
					// activity is closed.
					ActivityStack.popAndFinish();
				    }
				});
			    }

			    @Override
			    public void onFailed() {
				AyDialog.showSimpleMsgOnlyOk(context, "支付失败");
			    }

			    @Override
			    public void onCancel() {
				AyDialog.showSimpleMsgOnlyOk(context, "取消支付");
			    }
			});
			alipay.android_pay(totalFee);
		    } else if (PayModuleItem.payWay_weixin(payWayCode)) {
			// WeChat payment receives the whole server reply along with the order number.
			WXPayTools.payByWeiXin(context, orderNumber, result);
		    }

		} catch (JSONException exception) {
		    exception.printStackTrace();
		}

	    }

	    @Override
	    public void onFailed(String message) {
		// The server's failure message is not shown; the user sees only a generic toast.
		Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
	    }
	});
	suyunSubmitor.execute();

    }

    private JSONObject makeSubmitOptionsJson() {
	// An error while filling leaves the object as far as it got; the time text is sent unchanged
	// under its label key.
	JSONObject optionsJson = null;
	try {
	    optionsJson = new JSONObject();
	    optionsJson.put("预约时间", time.getText().toString());
	} catch (Exception e) {
	}

	return optionsJson;
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
	// The code is stored before appointment() runs, because the submit reads it to choose the URL
	// and the payment path.
	switch (index) {
	case 0:
	    payWayCode = "8601";
	    appointment();
	    break;
	case 1:
	    payWayCode = "8603";
	    appointment();
	    break;

	default:
	    break;
	}
    }
}
