/*
 * Builds and submits a job-seeking listing form. initMainLayout inflates the layout, wires the
 * submit button and field views, and fills the fields from editProduct when one is set. The
 * machine-type and position pickers go through chooseSingleBottom, and the city picker is a
 * separate activity. Each picker is tied to an action code kept in the shared action_current, and
 * sendInitImageMessage uses that code to decide which view receives the returned text. Submit runs
 * only after checkInfo finds every field non-empty. The mergeProduct and mergeRegistry overrides
 * fill the posted product JSON and build the attribute registry from the current field text.
 */
package com.dalrator.sdk.ui.module.jixie.release;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_ChooseCityActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JXReleaseQiuzhiModule extends JXBaseReleaseModule implements
		ActionSheet.ActionSheetListener {

	/**
	 * Unit suffix appended to the wage when saving and stripped when filling the form, so the wage
	 * box holds only the bare amount; for example, a stored "3000元/月" shows as "3000", and typing
	 * "3000" saves "3000元/月".
	 */
	String danwei = "元/月";

	/**
	 * Action codes stored in action_current so the shared result callbacks know which picker
	 * produced a value; action_takePhoto also selects the photo options for the action sheet.
	 */
	private static final int action_takePhoto = 1;
	private static final int action_jixing = 2;
	private static final int action_address = 3;
	private static final int action_zhiwei = 4;

	TextView jixing;// 机型
	TextView address;// 所在地
	TextView zhiwei;// 职位
	EditText gongzi;// 新水
	EditText contacts;// 联系人
	EditText phone;// 联系电话
	EditText desc;// 求职描述

	public JXReleaseQiuzhiModule(Context context) {
		super(context);
	}

	@Override
	protected void initMainLayout() {
		// The inflated root is cast to ScrollView, so the layout's top element must be one.
		ScrollView scrollView = (ScrollView) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.jx_qiuzhi"), null);
		currentLayout.addView(scrollView, params);

		// initViews must run before updateUi, because updateUi writes into the views that
		// initViews looks up.
		initSubmit(scrollView);
		initViews(scrollView);
		updateUi();
	}

	private void updateUi() {
		// Fields are filled only when editProduct is set; otherwise the form stays blank.
		if (null != editProduct) {
			jixing.setText(editProduct.getValueOtherAttr("P_TYPE"));
			address.setText(editProduct.getValueOtherAttr("P_REGION"));
			contacts.setText(editProduct.getValueOtherAttr("P_LIAN_XI_REN"));
			phone.setText(editProduct.getValueOtherAttr("P_LIAN_XI_DIAN_HUA"));
			desc.setText(editProduct.getShortDescription());
			zhiwei.setText(editProduct.getValueOtherAttr("P_ZHI_WEI_MING_CHENG"));
			String jia_ge = editProduct.getValueOtherAttr("P_JIA_GE");
			// replaceAll reads danwei as a regular expression, and none of its characters are
			// special, so the literal suffix is removed wherever it appears.
			jia_ge = jia_ge.replaceAll(danwei, "");
			gongzi.setText(jia_ge);
		}
	}

	private void initViews(View scrollView) {
		contacts = (EditText) findViewById(scrollView, ResourceIndex
				.getResourceId("R.id.jx_qiuzhi_name"));
		phone = (EditText) findViewById(scrollView, ResourceIndex
				.getResourceId("R.id.jx_qiuzhi_phone"));
		zhiwei = (TextView) findViewById(scrollView, ResourceIndex
				.getResourceId("R.id.jx_qiuzhi_zhiwei"));
		desc = (EditText) findViewById(scrollView, ResourceIndex
				.getResourceId("R.id.jx_qiuzhi_desc"));
		gongzi = (EditText) findViewById(scrollView, ResourceIndex
				.getResourceId("R.id.jx_qiuzhi_xinshui"));
		jixing = (TextView) findViewById(scrollView, ResourceIndex
				.getResourceId("R.id.jx_qiuzhi_jixing"));
		address = (TextView) findViewById(scrollView, ResourceIndex
				.getResourceId("R.id.jx_qiuzhi_address"));

		// The action code passed here is the one sendInitImageMessage matches to put the chosen
		// text into the machine-type view.
		jixing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseSingleBottom(action_jixing, jixingArray);
			}
		});

		zhiwei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseSingleBottom(action_zhiwei, zhiweiArray);
			}
		});
		address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the activity starts so that the returned city JSON is routed to the
				// address view in sendInitImageMessage.
				action_current = action_address;
				Intent intent = new Intent();
				intent.setClass(context, Wlsj_ChooseCityActivity.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_MM_choose_city);
			}
		});
	}

	private void initSubmit(View scrollView) {
		AyButton submit = (AyButton) findViewById(scrollView, ResourceIndex
				.getResourceId("R.id.jx_qiuzhi_submit"));
		submit.setSpecialBtn(context, ThemeColors.dimGray,
				ThemeColors.lightGray, ThemeColors.white);
		submit.setText("发\t布");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The AvoidDoubleClick gate filters repeated taps, and validation and submit run
				// only when it passes.
				if (AvoidDoubleClick.clickAble())
					if (checkInfo()) {
						submit();
					}
			}
		});
	}

	/**
	 * Checks the fields one at a time and stops at the first empty one, so only one prompt shows
	 * per tap; whitespace-only text counts as filled because nothing is trimmed.
	 */
	private boolean checkInfo() {
		String addressStr = address.getText().toString();
		if (addressStr.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入所在地");
			return false;
		}

		String jixingStr = jixing.getText().toString();
		if (jixingStr.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入设备机型");
			return false;
		}
		String zhiweiStr = zhiwei.getText().toString();
		if (zhiweiStr.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入职位名称");
			return false;
		}
		String gongziStr = gongzi.getText().toString();
		if (gongziStr.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入工资薪酬");
			return false;
		}
		String contactsStr = contacts.getText().toString();
		if (contactsStr.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入联系人");
			return false;
		}
		String phoneStr = phone.getText().toString();
		if (phoneStr.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入联系电话");
			return false;
		}
		String descStr = desc.getText().toString();
		if (descStr.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入求职描述");
			return false;
		}

		return true;
	}

	@Override
	protected void mergeProduct(JSONObject postObj) {
		// The listing name joins machine type and position with a slash, for example type "A" and
		// position "B" give "A/B".
		String name = jixing.getText().toString() + "/"
				+ zhiwei.getText().toString();
		try {
			postObj.put("spotLayout", 175);
			postObj.put("name", name);
			postObj.put("shortDescription", desc.getText().toString());
			postObj.put("metaKeywords", "手机发布");

			// The category is nested as an object under categoryId and bound to the current
			// merchant's id, so currentMerchants must be set before this runs.
			JSONObject categoryObj = new JSONObject();
			categoryObj.put("name", "求职");
			categoryObj.put("boundBoothId", currentMerchants.getId());
			postObj.put("categoryId", categoryObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected JSONObject mergeRegistry() {

		// These keys are the same ones updateUi reads back, so an edited listing shows the values
		// saved here.
		List<ReleaseOtherAttr> attrs = new ArrayList<ReleaseOtherAttr>();

		ReleaseOtherAttr category = new ReleaseOtherAttr();
		category.key = "P_CLASSIFY";
		category.value = "求职";
		attrs.add(category);

		ReleaseOtherAttr addressObj = new ReleaseOtherAttr();
		addressObj.key = "P_REGION";
		addressObj.value = address.getText().toString();
		attrs.add(addressObj);

		ReleaseOtherAttr p_type = new ReleaseOtherAttr();
		p_type.key = "P_TYPE";
		p_type.value = jixing.getText().toString();
		attrs.add(p_type);

		ReleaseOtherAttr zhiweiObj = new ReleaseOtherAttr();
		zhiweiObj.key = "P_ZHI_WEI_MING_CHENG";
		zhiweiObj.value = zhiwei.getText().toString();
		attrs.add(zhiweiObj);

		ReleaseOtherAttr gongziObj = new ReleaseOtherAttr();
		gongziObj.key = "P_JIA_GE";
		String gongzi_str = gongzi.getText().toString();
		// The unit is appended only when it is missing, so a value that already carries it is not
		// suffixed twice.
		if (gongzi_str.contains(danwei)) {
			gongziObj.value = gongzi_str;
		} else {
			gongziObj.value = gongzi_str + danwei;
		}
		attrs.add(gongziObj);

		ReleaseOtherAttr contactsObj = new ReleaseOtherAttr();
		contactsObj.key = "P_LIAN_XI_REN";
		contactsObj.value = contacts.getText().toString();
		attrs.add(contactsObj);

		ReleaseOtherAttr phoneObj = new ReleaseOtherAttr();
		phoneObj.key = "P_LIAN_XI_DIAN_HUA";
		phoneObj.value = phone.getText().toString();
		attrs.add(phoneObj);

		return getRegistryObj(attrs);
	}

	@Override
	public void sendInitImageMessage(String imgPath) {
		// After the super call, action_current decides what the string means: an image path for
		// photos, a JSON object with province and city for the address picker, or the chosen text
		// for the list pickers.
		super.sendInitImageMessage(imgPath);
		switch (action_current) {
		case action_takePhoto:
			// editImage sends the picture to the crop activity, and the cropped path comes back
			// through sendCropImageMessage.
			editImage(imgPath);
			break;
		case action_address:
			String province = "";
			String city = "";
			try {
				// Missing keys become empty strings, and on a parse failure both stay empty, which
				// clears the address view; for example, {"province":"A","city":"B"} shows "AB".
				JSONObject addressObj = new JSONObject(imgPath);
				province = addressObj.has("province") ? addressObj
						.getString("province") : "";
				city = addressObj.has("city") ? addressObj.getString("city")
						: "";
			} catch (JSONException e) {
				e.printStackTrace();
			}
			address.setText(province + city);
			break;
		case action_jixing:
			jixing.setText(imgPath);
			break;
		case action_zhiwei:
			zhiwei.setText(imgPath);
			break;
		default:
			break;
		}

	}

	@Override
	public void sendCropImageMessage(String imgPath) {
		super.sendCropImageMessage(imgPath);
		switch (action_current) {
		case action_takePhoto:
			// The cropped path is appended, and the adapter, if it exists yet, is refreshed with
			// the whole list.
			imagesUrl.add(imgPath);
			if (imageAdapter != null) {
				imageAdapter.setImageUrls(imagesUrl);
				imageAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	private void editImage(String imgPath) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", imgPath);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_CropImage);
	}

	// -----------actionsheet--------------start--------
	private void showActionSheet() {
		// Runs first so that currentStr holds the options for action_current; for other actions
		// currentStr keeps whatever it held before.
		initCurrentStr();
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel").setOtherButtonTitles(currentStr)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	private void initCurrentStr() {
		switch (action_current) {
		case action_takePhoto:
			currentStr = AppHelper.pickOptions;
			break;
		default:
			break;
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int position) {
		// position indexes the option titles from currentStr: 0 starts the in-app camera, 1 opens
		// the system gallery picker, and other positions do nothing.
		switch (action_current) {
		case action_takePhoto:
			switch (position) {
			case 0:
				Intent intent = new Intent();
				intent.setClass(context, DalratorCamera.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_TAKE_PHOTO);
				break;
			case 1:
				Intent intent1 = new Intent(
						Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(intent1,
						DazibaoModule.RESULT_LOAD_IMAGE);
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void setAndStart(AyTransaction ayWindowManager) {
		// syncDate(false) runs before the base setAndStart, and the title is set to the
		// job-seeking label only when an existing product is being edited.
		syncDate(false);
		super.setAndStart(ayWindowManager);
		if (editProduct != null) {
			setTitle("求职");
		}
	}
}
