/*
 * Builds and submits a rent-seeking listing form for machinery. initMainLayout inflates the
 * layout, wires the submit button and field views, and fills them from editProduct when one is
 * set. The machine-type and brand pickers use chooseSingleBottom, and the city picker is a
 * separate activity. Each picker is tied to an action code in the shared action_current, which
 * sendInitImageMessage uses to route the returned text to the right view. On submit, once every
 * field is non-empty, a local file made by save2Local from the machine type may be added to
 * imagesUrl before submit() runs. The mergeProduct and mergeRegistry overrides turn the field text
 * into the posted product JSON and the attribute registry.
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

public class JXReleaseQiuzuModule extends JXBaseReleaseModule implements
		ActionSheet.ActionSheetListener {

	/**
	 * Action codes kept in action_current so the shared callbacks know which picker a result
	 * belongs to; only action_takePhoto selects the photo options in the action sheet.
	 */
	private static final int action_takePhoto = 1;
	private static final int action_jixing = 2;
	private static final int action_pinpai = 3;
	private static final int action_address = 4;

	TextView jixing;
	TextView pinpai;
	TextView xinghao;
	TextView address;
	EditText desc;
	EditText contacts;
	EditText phone;

	public JXReleaseQiuzuModule(Context context) {
		super(context);
	}

	@Override
	protected void initMainLayout() {
		// The inflated root is cast to ScrollView, so the layout's top element must be one.
		ScrollView scrollView = (ScrollView) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.jx_qiuzu"), null);
		currentLayout.addView(scrollView, params);

		// initViews must run before updateUi, because updateUi writes into the views it looks up.
		initSubmit(scrollView);
		initViews(scrollView);
		updateUi();
	}

	private void initViews(View scrollView) {
		contacts = (EditText) findViewById(scrollView, ResourceIndex
				.getResourceId("R.id.jx_qiuzu_name"));
		phone = (EditText) findViewById(scrollView, ResourceIndex
				.getResourceId("R.id.jx_qiuzu_phone"));
		desc = (EditText) findViewById(scrollView, ResourceIndex
				.getResourceId("R.id.jx_qiuzu_desc"));
		jixing = (TextView) findViewById(scrollView, ResourceIndex
				.getResourceId("R.id.jx_qiuzu_jixing"));
		xinghao = (TextView) findViewById(scrollView, ResourceIndex
				.getResourceId("R.id.jx_qiuzu_xinghao"));
		pinpai = (TextView) findViewById(scrollView, ResourceIndex
				.getResourceId("R.id.jx_qiuzu_pinpai"));
		address = (TextView) findViewById(scrollView, ResourceIndex
				.getResourceId("R.id.jx_qiuzu_address"));

		// The action code passed here is matched in sendInitImageMessage to put the chosen text
		// into the machine-type view.
		jixing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseSingleBottom(action_jixing, jixingArray);
			}
		});
		// Same pattern for brand: action_pinpai routes the chosen text into the brand view.
		pinpai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseSingleBottom(action_pinpai, pinpaiArray);
			}
		});
		address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the activity starts so the returned city JSON reaches the address
				// view.
				action_current = action_address;
				Intent intent = new Intent();
				intent.setClass(context, Wlsj_ChooseCityActivity.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_MM_choose_city);
			}
		});
	}

	private void updateUi() {
		// Fields are filled only when editProduct is set, using the same keys that mergeRegistry
		// writes.
		if (null != editProduct) {
			jixing.setText(editProduct.getValueOtherAttr("P_TYPE"));
			pinpai.setText(editProduct.getValueOtherAttr("P_BRAND"));
			address.setText(editProduct.getValueOtherAttr("P_REGION"));
			contacts.setText(editProduct.getValueOtherAttr("P_LIAN_XI_REN"));
			phone.setText(editProduct.getValueOtherAttr("P_LIAN_XI_DIAN_HUA"));
			desc.setText(editProduct.getShortDescription());
			xinghao.setText(editProduct.getValueOtherAttr("P_XING_HAO"));
		}
	}

	private void initSubmit(View scrollView) {
		AyButton submit = (AyButton) findViewById(scrollView, ResourceIndex
				.getResourceId("R.id.jx_qiuzu_submit"));
		submit.setSpecialBtn(context, ThemeColors.dimGray,
				ThemeColors.lightGray, ThemeColors.white);
		submit.setText("发\t布");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					if (checkInfo()) {
						// Only the new text is trimmed before it is compared with the stored
						// P_TYPE.
						String type = jixing.getText().toString().trim();
						String filePath;
						// A new listing always gets a save2Local file; an edited one gets a new
						// file only when the type changed. For example, stored type "A" kept as
						// "A" adds nothing, while changing it to "B" adds one file path.
						if (editProduct == null) {
							filePath = save2Local(context, type);
							imagesUrl.add(filePath);
						} else if (!type.equals(editProduct
								.getValueOtherAttr("P_TYPE"))) {
							filePath = save2Local(context, type);
							imagesUrl.add(filePath);
						}
						submit();
					}
			}
		});
	}

	/**
	 * Checks the fields one at a time and stops at the first empty one, showing a single prompt;
	 * whitespace-only text passes because nothing is trimmed.
	 */
	private boolean checkInfo() {

		String jixingStr = jixing.getText().toString();
		if (jixingStr.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入设备机型");
			return false;
		}
		String pinpaiStr = pinpai.getText().toString();
		if (pinpaiStr.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入设备品牌");
			return false;
		}
		String xinghaoStr = xinghao.getText().toString();
		if (xinghaoStr.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入设备型号");
			return false;
		}
		String addressStr = address.getText().toString();
		if (addressStr.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入所在地");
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
			AyDialog.showSimpleMsgOnlyOk(context, "请输入设备描述");
			return false;
		}

		return true;
	}

	@Override
	protected void mergeProduct(JSONObject postObj) {
		// The listing name joins machine type and brand with a slash, for example "A/B".
		String name = jixing.getText().toString() + "/"
				+ pinpai.getText().toString();
		try {
			postObj.put("spotLayout", 179);
			postObj.put("name", name);
			postObj.put("shortDescription", desc.getText().toString());
			postObj.put("metaKeywords", "手机发布");

			// The category is nested under categoryId and bound to the current merchant's id, so
			// currentMerchants must be set.
			JSONObject categoryObj = new JSONObject();
			categoryObj.put("name", "求租");
			categoryObj.put("boundBoothId", currentMerchants.getId());
			postObj.put("categoryId", categoryObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected JSONObject mergeRegistry() {

		// Each key here matches one that updateUi reads back, so saved values show again when the
		// listing is edited.
		List<ReleaseOtherAttr> attrs = new ArrayList<ReleaseOtherAttr>();

		ReleaseOtherAttr category = new ReleaseOtherAttr();
		category.key = "P_CLASSIFY";
		category.value = "求租";
		attrs.add(category);

		ReleaseOtherAttr p_type = new ReleaseOtherAttr();
		p_type.key = "P_TYPE";
		p_type.value = jixing.getText().toString();
		attrs.add(p_type);

		ReleaseOtherAttr p_brand = new ReleaseOtherAttr();
		p_brand.key = "P_BRAND";
		p_brand.value = pinpai.getText().toString();
		attrs.add(p_brand);

		ReleaseOtherAttr p_xinghao = new ReleaseOtherAttr();
		p_xinghao.key = "P_XING_HAO";
		p_xinghao.value = xinghao.getText().toString();
		attrs.add(p_xinghao);

		ReleaseOtherAttr p_region = new ReleaseOtherAttr();
		p_region.key = "P_REGION";
		p_region.value = address.getText().toString();
		attrs.add(p_region);

		ReleaseOtherAttr p_lian_xi_ren = new ReleaseOtherAttr();
		p_lian_xi_ren.key = "P_LIAN_XI_REN";
		p_lian_xi_ren.value = contacts.getText().toString();
		attrs.add(p_lian_xi_ren);

		ReleaseOtherAttr p_lian_xi_dian_hua = new ReleaseOtherAttr();
		p_lian_xi_dian_hua.key = "P_LIAN_XI_DIAN_HUA";
		p_lian_xi_dian_hua.value = phone.getText().toString();
		attrs.add(p_lian_xi_dian_hua);

		return getRegistryObj(attrs);
	}

	@Override
	public void sendInitImageMessage(String imgPath) {
		// After the super call, action_current decides the meaning of the string: an image path
		// for photos, a JSON object with province and city for the address, or the chosen text for
		// the type and brand pickers.
		super.sendInitImageMessage(imgPath);
		switch (action_current) {
		case action_takePhoto:
			editImage(imgPath);
			break;
		case action_address:
			String province = "";
			String city = "";
			try {
				// Missing keys become empty strings, and on a parse failure both stay empty,
				// clearing the address view; for example, {"province":"A","city":"B"} shows "AB".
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
		case action_pinpai:
			pinpai.setText(imgPath);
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
			// the full list.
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
		// Runs first so currentStr holds the options for action_current; for other actions it
		// keeps its earlier value.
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
		// syncDate(false) runs before the base setAndStart, and the rent-seeking title is set only
		// when an existing product is being edited.
		syncDate(false);
		super.setAndStart(ayWindowManager);
		if (editProduct != null) {
			setTitle("求租");
		}
	}
}
