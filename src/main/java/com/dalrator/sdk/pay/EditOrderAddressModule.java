/*
 * Shows a form for adding or editing a delivery address (name, phone, detailed address and buyer
 * ID number), validates it when the title bar's right button is tapped, and stores it through
 * ShoppingPeople. Callers pick the mode through the static address_operation and, for editing, put
 * the record in infoModify before setAndStart runs. setAndStart then sets the title, wires the
 * button and builds the form. The check methods store the trimmed inputs in the name, phone,
 * address and idNumber fields, and saveNewAddress builds an AddressInfo from those fields. When
 * currentAppIsLanzhuanggui is true, the saved address is also pushed to the user profile.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.CheckPhoneNO;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.userinfo.edit.EditUserInfoModule;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// 添加地址模块
public class EditOrderAddressModule extends SpotliveModule {

	/**
	 * Static, so it is shared by all instances. It is read at setup and again on save, so it must
	 * be set to address_add or address_modify before the module starts. Any other value leaves the
	 * title unset and makes saving do nothing.
	 */
	public static int address_operation = 1;// 用来判断是添加还是修改地址
	public static final int address_add = 1;
	public static final int address_modify = 2;

	/**
	 * Record being edited in modify mode. It is read at setup to prefill the fields and again at
	 * save time for its timeTag, then set to null after a modify save.
	 */
	public static AddressInfo infoModify;
	/**
	 * Maximum characters the phone field accepts, and also the exact length that checkPhone
	 * requires.
	 */
	private static final int phoneNumberCount = 11;
	/**
	 * Maximum characters the ID field accepts, and also the exact length that checkIdNumber
	 * requires when the ID is checked.
	 */
	private static final int contactIDLength = 18;

	public EditOrderAddressModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		switch (address_operation) {
		case EditOrderAddressModule.address_add:
			setTitle(MousekeTools.getTextFromResId(context, "address_edit"));
			break;
		case EditOrderAddressModule.address_modify:
			setTitle(MousekeTools.getTextFromResId(context, "address_modify"));
			break;
		}
		editRightBtnToAddAddress();
		initEditLayout();
	}

	AyButton ok;
	LinearLayout editOrderLayout;
	LinearLayout remindLayout;
	TextView remindTitle, remindContext;
	TextView editNameTitle, editPhoneTitle, editAddressTitle, editIdNumberTitle;
	EditText editName, editPhone, editAddress, editIdNumber;
	String name, phone, address, idNumber;

	private void initEditLayout() {
		editOrderLayout = (LinearLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.edit_order_address"), null);
		// params here is not declared in this class, so it is inherited; the local params declared
		// further down is a separate object used only for the titles.
		currentLayout.addView(editOrderLayout, params);
		remindLayout = (LinearLayout) findViewById(editOrderLayout,
				ResourceIndex.getResourceId("R.id.edit_order_remind"));
		remindTitle = (TextView) findViewById(editOrderLayout, ResourceIndex
				.getResourceId("R.id.edit_order_remind_title"));
		remindContext = (TextView) findViewById(editOrderLayout, ResourceIndex
				.getResourceId("R.id.edit_order_remind_context"));
		remindTitle.setText(MousekeTools.getTextFromResId(context,
				"aydialog_title_tishi"));
		remindTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				AppHelper.defaultSpacing);
		StringBuffer sb = new StringBuffer();
		sb.append("1: 请您填写真实身份证号码!海关需对海外购物查验身份信息,错误信息可能导致无法正常通关。")
				.append("\n").append("\n");
		sb.append("2: 为保证您的信息安全,身份证信息将加密报关。");
		remindContext.setText(sb.toString());

		// The reminder block is shown only when the engine's SecretKey equals this fixed key
		// string. checkIdNumber uses the same test to decide whether the ID number is required.
		if (SpotLiveEngine.SecretKey.equals("<SECRET_KEY>")) {
			remindLayout.setVisibility(View.VISIBLE);
		} else {
			remindLayout.setVisibility(View.GONE);
		}

		editNameTitle = (TextView) findViewById(editOrderLayout, ResourceIndex
				.getResourceId("R.id.edit_order_name_title"));
		editPhoneTitle = (TextView) findViewById(editOrderLayout,
				ResourceIndex.getResourceId("R.id.edit_order_phone_title"));
		editAddressTitle = (TextView) findViewById(editOrderLayout,
				ResourceIndex.getResourceId("R.id.edit_order_address_title"));
		editNameTitle.setText(MousekeTools.getTextFromResId(context,
				"address_person_name"));
		editPhoneTitle.setText(MousekeTools.getTextFromResId(context,
				"address_person_phone"));
		editAddressTitle.setText(MousekeTools.getTextFromResId(context,
				"address_details"));
		editIdNumberTitle = (TextView) findViewById(editOrderLayout,
				ResourceIndex.getResourceId("R.id.edit_order_id_title"));
		editIdNumberTitle.setText(MousekeTools.getTextFromResId(context,
				"address_person_id"));

		// 统一各标题的宽度
		editNameTitle.measure(0, 0);
		editPhoneTitle.measure(0, 0);
		editAddressTitle.measure(0, 0);
		editIdNumberTitle.measure(0, 0);
		// Passing 0 to measure gives an UNSPECIFIED spec, so each width is the title's
		// unconstrained text width.
		int editNameWidth = editNameTitle.getMeasuredWidth();
		int editPhoneWidth = editPhoneTitle.getMeasuredWidth();
		int editAddressWidth = editAddressTitle.getMeasuredWidth();
		int editIdNumberWidth = editIdNumberTitle.getMeasuredWidth();
		List<Integer> widths = new ArrayList<Integer>();
		widths.add(editNameWidth);
		widths.add(editPhoneWidth);
		widths.add(editAddressWidth);
		widths.add(editIdNumberWidth);
		// The LayoutParams built from the picked width is shared by all four titles, so they take
		// one common width, and right gravity aligns their text to that shared edge.
		int maxWidth = MousekeTools.getYouNeedFromList(widths, true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		editNameTitle.setLayoutParams(params);
		editPhoneTitle.setLayoutParams(params);
		editAddressTitle.setLayoutParams(params);
		editIdNumberTitle.setLayoutParams(params);
		editNameTitle.setGravity(Gravity.RIGHT);
		editPhoneTitle.setGravity(Gravity.RIGHT);
		editAddressTitle.setGravity(Gravity.RIGHT);
		editIdNumberTitle.setGravity(Gravity.RIGHT);

		editName = (EditText) findViewById(editOrderLayout, ResourceIndex
				.getResourceId("R.id.edit_order_name_context"));
		editPhone = (EditText) findViewById(editOrderLayout, ResourceIndex
				.getResourceId("R.id.edit_order_phone_context"));
		editAddress = (EditText) findViewById(editOrderLayout, ResourceIndex
				.getResourceId("R.id.edit_order_address_context"));
		editIdNumber = (EditText) findViewById(editOrderLayout, ResourceIndex
				.getResourceId("R.id.edit_order_id_context"));
		// LengthFilter stops typing past the cap, so overlong input never reaches the checks;
		// input that is too short is caught on save.
		setTxtLength(phoneNumberCount, editPhone);
		setTxtLength(contactIDLength, editIdNumber);
		// For this app the name and phone fields are read-only and grayed, but their text is still
		// validated on save.
		if (CurrentApp.currentAppIsLanzhuanggui()) {
			editName.setEnabled(false);
			editPhone.setEnabled(false);
			editName.setTextColor(ThemeColors.slateGray);
			editPhone.setTextColor(ThemeColors.slateGray);
		}
		editName.setHint(MousekeTools.getTextFromResId(context,
				"login_hint_enter"));
		editPhone.setHint(MousekeTools.getTextFromResId(context,
				"login_hint_enter"));
		editAddress.setHint(MousekeTools.getTextFromResId(context,
				"login_hint_enter"));
		editIdNumber.setHint(MousekeTools.getTextFromResId(context,
				"login_hint_enter"));

		// The buyer ID row is shown only when currentAppIsZhongdamen is true. Whether the ID is
		// required depends on the SecretKey test instead.
		if (CurrentApp.currentAppIsZhongdamen()) {
			findViewById(editOrderLayout,
					ResourceIndex.getResourceId("R.id.edit_order_buyer_id_number"))
					.setVisibility(View.VISIBLE);
		} else {
			findViewById(editOrderLayout,
					ResourceIndex.getResourceId("R.id.edit_order_buyer_id_number"))
					.setVisibility(View.GONE);
		}

		editName.setHint(MousekeTools.getTextFromResId(context,
				"login_hint_enter"));
		editPhone.setHint(MousekeTools.getTextFromResId(context,
				"login_hint_enter"));
		editAddress.setHint(MousekeTools.getTextFromResId(context,
				"login_hint_enter"));
		// This replaces the generic hint set just above for the ID field only.
		editIdNumber.setHint("请如实填写,否则影响报关");

		// Only modify mode prefills the fields; infoModify must be non-null here, or dereferencing
		// it throws.
		switch (address_operation) {
		case address_modify:
			editName.setText(infoModify.username);
			editPhone.setText(infoModify.phone);
			editAddress.setText(infoModify.address);
			editIdNumber.setText(infoModify.buyerIDNumber);
			break;
		}
	}

	/**
	 * Replaces any filters already on the field with a single length cap.
	 */
	private void setTxtLength(int lenth, EditText editText) {
		editText
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						lenth) });
	}

	private void editRightBtnToAddAddress() {
		ok = (AyButton) title_layout.findViewById(ResourceIndex
				.getResourceId("R.id.title_right"));
		ok.setVisibility(View.VISIBLE);
		ok.setText(MousekeTools.getTextFromResId(context, "address_button_ok"));
		ok.setTranBgBtn(context);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks short-circuit left to right, so only the first failing field shows
				// its toast. Each check that passes also stores the trimmed value that
				// saveNewAddress reads. The screen closes right after saving.
				if (AvoidDoubleClick.clickAble() && checkName() && checkPhone()
						&& checkIdNumber() && checkAddress()) {
					saveNewAddress();
					ActivityStack.popAndFinish();
				}
			}
		});
	}

	private boolean checkName() {
		boolean complete = false;
		// Trimming means whitespace-only input becomes empty and fails.
		name = editName.getText().toString().trim();
		complete = eachInfoComplete(name);
		if (!complete) {
			Toast.makeText(
					context,
					MousekeTools.getTextFromResId(context, "login_hint_enter")
							+ MousekeTools.getTextFromResId(context,
									"address_person"), Toast.LENGTH_SHORT)
					.show();
		}
		return complete;
	}

	private boolean checkPhone() {
		boolean complete = false;
		phone = editPhone.getText().toString().trim();
		complete = eachInfoComplete(phone);
		if (!complete) {
			Toast.makeText(
					context,
					MousekeTools.getTextFromResId(context, "login_hint_enter")
							+ MousekeTools.getTextFromResId(context,
									"address_person_phone"), Toast.LENGTH_SHORT)
					.show();
		} else {
			// The phone check has two steps: the CheckPhoneNO pattern must match, then the length
			// must be exactly phoneNumberCount. For example, a 10-character entry that the pattern
			// accepts still fails, with a toast naming 11.
			if (CheckPhoneNO.usingPatternRegex(phone)) {
				if (phone.length() != phoneNumberCount) {
					Toast.makeText(
							context,
							MousekeTools.getTextFromResId(context,
									"login_hint_enter")
									+ phoneNumberCount
									+ MousekeTools.getTextFromResId(context,
											"address_person_phone"),
							Toast.LENGTH_SHORT).show();
					complete = false;
				}
			} else {
				complete = false;
				Toast.makeText(
						context,
						MousekeTools.getTextFromResId(context,
								"address_person_phone")
								+ MousekeTools.getTextFromResId(context,
										"geshi_error"), Toast.LENGTH_SHORT)
						.show();
			}
		}
		return complete;
	}

	private boolean checkAddress() {
		boolean complete = false;
		address = editAddress.getText().toString().trim();
		complete = eachInfoComplete(address);
		if (!complete) {
			Toast.makeText(
					context,
					MousekeTools.getTextFromResId(context, "login_hint_enter")
							+ MousekeTools.getTextFromResId(context,
									"address_details"), Toast.LENGTH_SHORT)
					.show();
		}
		return complete;
	}

	private boolean checkIdNumber() {
		// The ID is required, and must be exactly 18 characters, only when SecretKey matches the
		// fixed key. Otherwise the field is not read at all, so idNumber keeps its earlier value,
		// which is null if it was never read.
		if (SpotLiveEngine.SecretKey.equals("<SECRET_KEY>")) {
			idNumber = editIdNumber.getText().toString().trim();
			if (!eachInfoComplete(idNumber)) {
				Toast.makeText(
						context,
						MousekeTools.getTextFromResId(context,
								"login_hint_enter")
								+ MousekeTools.getTextFromResId(context,
										"address_person_id"),
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (idNumber.length() != contactIDLength) {
				Toast.makeText(
						context,
						MousekeTools.getTextFromResId(context,
								"login_hint_enter")
								+ contactIDLength
								+ MousekeTools.getTextFromResId(context,
										"address_person_id"),
						Toast.LENGTH_SHORT).show();
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Null or empty counts as missing; callers trim before calling.
	 */
	private boolean eachInfoComplete(String eachInfo) {
		if (eachInfo == null || "".equals(eachInfo))
			return false;
		return true;
	}

	private void saveNewAddress() {
		// Runs the four checks again so the stored values are refreshed from the current inputs
		// before the record is built.
		if (checkName() && checkPhone() && checkIdNumber() && checkAddress()) {
			AddressInfo info = new AddressInfo();
			info.address = address;
			info.phone = phone;
			info.username = name;
			// idNumber is null when the ID check never read the field, and then buyerIDNumber is
			// not assigned here.
			if (idNumber != null) {
				info.buyerIDNumber = idNumber;
			}
			// The first stored address becomes the default: if the saved list is empty this record
			// is marked default, otherwise defaultAddress is left unassigned.
			if (ShoppingPeople.shoppingPeople.getAddressInfosFromSharedP()
					.size() == 0)
				info.defaultAddress = true;
			switch (address_operation) {
			case EditOrderAddressModule.address_add:
				// A new record's timeTag is the current time in milliseconds, written as a decimal
				// string.
				info.timeTag = System.currentTimeMillis() + "";
				ShoppingPeople.shoppingPeople.saveOneAddress2SharedP(info);
				break;
			case EditOrderAddressModule.address_modify:
				// 修改时不生成新的timeTag,沿用原有的timeTag
				info.timeTag = infoModify.timeTag;
				ShoppingPeople.shoppingPeople.saveExitAddress2SharedP(info);
				// After this, a later modify-mode start must supply a record in infoModify again.
				infoModify = null;
				break;
			}
			// For this app the address also goes to the user profile: the locally stored UserInfo
			// gets the new address and is sent through EditUserInfoModule.
			if (CurrentApp.currentAppIsLanzhuanggui()) {
				UserInfo infos = DalratorLoginAdapter.getUserInfoFromLocal();
				infos.setAddress(address);
				EditUserInfoModule.updateUserInfo(context, false,  null, infos,
						new BaseTask.ResponseListener() {

							@Override
							public void onSuccess(String jsonStr) {
								// On success, the response's info value, if present, replaces the
								// locally saved user info. A JSON parse error is printed, and the
								// screen still closes.
								try {
									JSONObject jsonO = new JSONObject(jsonStr);
									if (jsonO.has("info")) {
										DalratorLoginAdapter.saveUserInfoStr(jsonO.getString("info"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								ActivityStack.popAndFinish();
							}

							@Override
							public void onFailed(String faildCause) {

							}
						});

			}
		}
	}

	/**
	 * Adds a record directly with a fresh timeTag, skipping the form checks and the
	 * default-address rule.
	 */
	public static void saveNewAddress(AddressInfo info) {
		info.timeTag = System.currentTimeMillis() + "";
		ShoppingPeople.shoppingPeople.saveOneAddress2SharedP(info);
	}

}
