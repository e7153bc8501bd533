/*
 * Shows a form screen for a review application and uploads what the user enters. setAndStart runs
 * three steps whose order matters: initMainLayout inflates the layout and binds every field,
 * initViewAttr sizes, colours and labels those fields, and setViewClick wires the submit button.
 * Either later step would hit null fields if run first. A submit tap is debounced, then checkInfo
 * requires every field to be non-empty, then getPostMap packs the text into one request sent by
 * UploadFilesAndMapTask. Success shows a dialog that calls ActivityStack.popAndFinish once
 * dismissed; failure shows a message and leaves the form as typed.
 */
package com.dalrator.sdk.ui.module.xing;

import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * @describe 提交审核资料（姓名、笔名、身份证、联系电话、联系地址、简介）
 */

public class XingAuditModule extends SpotliveModule {
	
	public XingAuditModule(Context context) {
		super(context);
	}
	
	/**
	 * Character limit for the profile field, enforced through a LengthFilter in initViewAttr, so
	 * longer typed or pasted text is cut to 100 characters.
	 */
	private static final int length_Desc = 100;
	
	// ---------控件-----------------
	private LinearLayout mainLayout;
	// 姓名
	private TextView nameTitle;
	private EditText name;
	private ImageView nameIcon;
	// 笔名
	private TextView anotherNameTitle;
	private EditText anotherName;
	private ImageView anotherNameIcon;
	// 身份证
	private TextView idTitle;
	private EditText id;
	private ImageView idIcon;
	// 联系电话
	private TextView phoneTitle;
	private EditText phone;
	private ImageView phoneIcon;
	// 联系地址
	private TextView addressTitle;
	private EditText address;
	// 100字简介
	private TextView descTitle;
	private EditText desc;
	// 立即申请
	private AyButton submit;

	/**
	 * One LayoutParams object is shared by four titles and another by four icons, so modifying
	 * either object later affects all four views.
	 */
	private LinearLayout.LayoutParams titleP;
	private LinearLayout.LayoutParams iconP;

	@Override
	public void setAndStart(AyTransaction trans) {
		initMainLayout();
		initViewAttr();
		setViewClick();
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.xing_audit"), null);
		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);

		// Every lookup searches the inflated mainLayout, and each cast assumes the view type the
		// layout declares under that name.
		nameTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.xing_audit_name_title"));
		name = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.xing_audit_name"));
		nameIcon = (ImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.xing_audit_name_icon"));
		
		anotherNameTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.xing_audit_another_name_title"));
		anotherName = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.xing_audit_another_name"));
		anotherNameIcon = (ImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.xing_audit_another_name_icon"));
		
		idTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.xing_audit_id_title"));
		id = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.xing_audit_id"));
		idIcon = (ImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.xing_audit_id_icon"));
		
		phoneTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.xing_audit_phone_title"));
		phone = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.xing_audit_phone"));
		phoneIcon = (ImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.xing_audit_phone_icon"));
		
		addressTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.xing_audit_address_title"));
		address = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.xing_audit_address"));
		
		descTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.xing_audit_desc_title"));
		desc = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.xing_audit_desc"));
		
		submit = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.xing_audit_submit"));
	}

	private void initViewAttr() {
		int scW = SpotliveTabBarRootActivity.getScreenWidth();

		// Titles take a fifth of the screen width and icons are square at one eighteenth. The
		// address and description titles keep their layout sizes.
		titleP = new LinearLayout.LayoutParams(scW / 5, LinearLayout.LayoutParams.WRAP_CONTENT);
		// For a screen 1080 pixels wide this gives 216-pixel titles and 60 by 60 icons.
		iconP = new LinearLayout.LayoutParams(scW / 18, scW / 18);
		
		nameTitle.setLayoutParams(titleP);
		anotherNameTitle.setLayoutParams(titleP);
		idTitle.setLayoutParams(titleP);
		phoneTitle.setLayoutParams(titleP);
		nameIcon.setLayoutParams(iconP);
		anotherNameIcon.setLayoutParams(iconP);
		idIcon.setLayoutParams(iconP);
		phoneIcon.setLayoutParams(iconP);
	
		// currentTxtSize is a module field, not a local, and is lowered in place, so every text
		// size set below is one unit smaller and running this method again would shrink it
		// further.
		currentTxtSize -= 1;
		
		nameTitle.setTextSize(currentTxtSize);
		name.setTextSize(currentTxtSize);
		anotherNameTitle.setTextSize(currentTxtSize);
		anotherName.setTextSize(currentTxtSize);
		idTitle.setTextSize(currentTxtSize);
		id.setTextSize(currentTxtSize);
		phoneTitle.setTextSize(currentTxtSize);
		phone.setTextSize(currentTxtSize);
		addressTitle.setTextSize(currentTxtSize);
		address.setTextSize(currentTxtSize);;
		descTitle.setTextSize(currentTxtSize);
		desc.setTextSize(currentTxtSize);
		
		nameTitle.setTextColor(ThemeColors.mediumGray);
		name.setTextColor(ThemeColors.mediumGray);
		anotherNameTitle.setTextColor(ThemeColors.mediumGray);
		anotherName.setTextColor(ThemeColors.mediumGray);
		idTitle.setTextColor(ThemeColors.mediumGray);
		id.setTextColor(ThemeColors.mediumGray);
		phoneTitle.setTextColor(ThemeColors.mediumGray);
		phone.setTextColor(ThemeColors.mediumGray);
		addressTitle.setTextColor(ThemeColors.mediumGray);
		address.setTextColor(ThemeColors.mediumGray);
		descTitle.setTextColor(ThemeColors.mediumGray);
		desc.setTextColor(ThemeColors.mediumGray);

		submit.setTextSize(currentTxtSize);
		submit.setSpecialBtn(context, ThemeColors.skyAzure, ThemeColors.lightGray, ThemeColors.white);

		nameTitle.setText("姓名:");
		name.setHint("请输入");
		anotherNameTitle.setText("笔名:");
		anotherName.setHint("请输入");
		idTitle.setText("身份证:");
		id.setHint("请输入");
		phoneTitle.setText("联系电话:");
		phone.setHint("请输入");
		addressTitle.setText("联系地址");
		address.setHint("请输入");
		// Address gets two lines and the profile five; left gravity keeps wrapped text starting at
		// the left edge.
		address.setLines(2);
		address.setGravity(Gravity.LEFT);
		descTitle.setText("100字简介");
		desc.setHint("请输入");
		desc.setLines(5);
		desc.setGravity(Gravity.LEFT);
		// Setting this array replaces any filters the layout gave desc.
		desc.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length_Desc)}); 
		submit.setText("立即申请");
	}

	private void setViewClick() {
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When AvoidDoubleClick.clickAble() returns false the tap is dropped silently;
				// otherwise nothing is sent until checkInfo passes.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if (!checkInfo()) {
					return;
				}
				sendSubmitRequest();
			}
		});
	}

	/*
	 *上传信息 
	 */
	private void sendSubmitRequest() {
		// The task gets null as its second argument and the field map as its third, and runs under
		// the module's taskTag.
		UploadFilesAndMapTask myLicenseTask = new UploadFilesAndMapTask(context, null, getPostMap());
		myLicenseTask.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String content) {
				// The user must tap OK before ActivityStack.popAndFinish runs.
				AyDialog.showSimpleMsgOnlyOk(context, "资料上传成功，请等待审核结果", new AyDialog.AyDialogListener() {
					
					@Override
					public void afterClick() {
						ActivityStack.popAndFinish();
					}
				});
			}

			@Override
			public void onFailed(String error_msg) {
				// The form is not cleared, so the user can submit again without retyping.
				AyDialog.showSimpleMsgOnlyOk(context, "资料上传失败，请重新提交");
			}
		});
		myLicenseTask.executeFirst(taskTag);
	}

	private Map<String, String> getPostMap() {
		// Every field is joined into one comma-separated string under "comment" and sent as a JSON
		// string in the "requestData" parameter. Commas typed into any field are sent as full-width
		// commas, so the receiver can split the values reliably.
		Map<String, String> postMap = new HashMap<String, String>();
		JSONObject firstJson = new JSONObject();
		try {
			StringBuffer sbf = new StringBuffer();
			// name
			String tNameStr = name.getText().toString().trim().replace(",", "，");
			if (!tNameStr.isEmpty()) {
				sbf.append(tNameStr);
			}
			// anotherName
			String authorStr = anotherName.getText().toString().trim().replace(",", "，");
			if (!authorStr.isEmpty()) {
				sbf.append("," + authorStr);
			}
			// id
			String matchStr = id.getText().toString().trim().replace(",", "，");
			if (!matchStr.isEmpty()) {
				sbf.append("," + matchStr);
			}
			// phone
			String phoneStr = phone.getText().toString().trim().replace(",", "，");
			if (!phoneStr.isEmpty()) {
				sbf.append("," + phoneStr);
			}
			// address
			String addressStr = address.getText().toString().trim().replace(",", "，");
			if (!addressStr.isEmpty()) {
				sbf.append("," + addressStr);
			}
			// desc
			String descStr = desc.getText().toString().trim().replace(",", "，");
			if (!descStr.isEmpty()) {
				sbf.append("," + descStr);
			}
			firstJson.put("comment", sbf.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If the put above threw, firstJson stays empty and "{}" is still sent.
		postMap.put("requestData", firstJson.toString());
		return postMap;
	}
	
	private boolean checkInfo() {
		// Fields are checked in form order and the first empty one stops the check with a single
		// message; whitespace-only input counts as empty, and no format check is made on the ID or
		// phone.
		if (name.getText().toString().trim().isEmpty()) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入姓名");
			return false;
		}
		if (anotherName.getText().toString().trim().isEmpty()) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入笔名");
			return false;
		}
		if (id.getText().toString().trim().isEmpty()) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入身份证");
			return false;
		}
		if (phone.getText().toString().trim().isEmpty()) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入联系电话");
			return false;
		}
		if (address.getText().toString().trim().isEmpty()) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入联系地址");
			return false;
		}
		if (desc.getText().toString().trim().isEmpty()) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入简介");
			return false;
		}
		return true;
	}
}
