/*
 * Builds a form for listing equipment for sale: photos, a title, picker-chosen attributes, price,
 * location, contact details and a description, with fields pre-filled when an existing product is
 * being edited. initMainLayout inflates the layout and wires every control. Each picker, camera or
 * city request first stores a code in the inherited action_current, so the shared callbacks
 * sendInitImageMessage, sendCropImageMessage and onOtherButtonClick know which control the
 * returned value belongs to. Submission runs checkInfo before submit. mergeRegistry and
 * mergeProduct turn the field texts into the JSON that is sent.
 */
package com.dalrator.sdk.ui.module.jixie.release;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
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

/**
 * Field contents reach the outgoing JSON only through mergeRegistry and mergeProduct, so a new
 * field must be added to initViews, checkInfo, mergeRegistry and updateUi together.
 */
public class JXReleaseChuShouModule extends JXBaseReleaseModule implements
		ActionSheet.ActionSheetListener {

	/**
	 * The EditText fields are typed by the user. The TextView fields below are set only from
	 * picker or city-chooser results in sendInitImageMessage, or from updateUi.
	 */
	EditText name;
	EditText type;
	EditText price;
	EditText lianxiren;
	EditText dianhua;
	TextView address;

	TextView jixing;
	TextView pinpai;
	TextView size;
	TextView date;
	EditText desc;
	/**
	 * Unit suffix added to the price on submit and removed again on edit, so the user types only
	 * the number.
	 */
	private String danwei = "万元";

	public JXReleaseChuShouModule(Context context) {
		super(context);
	}

	@Override
	protected void initMainLayout() {

		// initViews must run before updateUi, because updateUi writes into the view fields that
		// initViews assigns.
		ScrollView mainLayout = (ScrollView) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.jx_chushou"), null);
		currentLayout.addView(mainLayout, params);

		initUploadImgLayout(mainLayout);
		setGridViewFunction(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tagging the action before showing the sheet routes the later photo result to
				// editImage and then into the image grid.
				action_current = action_takePhoto;
				showActionSheet();
			}
		});
		initSubmit(mainLayout);
		initViews(mainLayout);
		updateUi();
	}

	private void initViews(View mainLayout) {
		name = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.jx_chushou_name"));
		type = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.jx_chushou_xinghao"));
		price = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.jx_chushou_price"));
		lianxiren = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.jx_chushou_lianxiren"));
		dianhua = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.jx_chushou_phone"));
		address = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.jx_chushou_address"));
		jixing = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.jx_chushou_jixing"));
		pinpai = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.jx_chushou_pinpai"));
		size = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.jx_chushou_size"));
		date = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.jx_chushou_date"));
		desc = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.jx_chushou_desc"));

		address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The city chooser's result comes back through sendInitImageMessage as JSON, and
				// the action_address tag selects the parsing branch there.
				action_current = action_address;
				Intent i = new Intent();
				i.setClass(context, Wlsj_ChooseCityActivity.class);
				((FragmentActivity) context).startActivityForResult(i,
						DazibaoModule.RESULT_MM_choose_city);
			}
		});

		jixing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The chosen entry comes back through sendInitImageMessage, whose action_jixing
				// branch writes it into this view. The same pattern applies to the brand, size and
				// date pickers.
				chooseSingleBottom(action_jixing, jixingArray);
			}
		});

		pinpai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				chooseSingleBottom(action_pinpai, pinpaiArray);
			}
		});

		size.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				chooseSingleBottom(action_size, sizeArray);
			}
		});

		date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				chooseDate(action_date);
			}
		});

	}

	private void initSubmit(View mainLayout) {
		AyButton btn = (AyButton) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.jx_chushou_submit"));
		btn.setSpecialBtn(context, ThemeColors.dimGray, ThemeColors.lightGray,
				ThemeColors.white);
		btn.setText("发\t布");
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The double-click guard comes first, so a rapid second tap neither shows a second
				// validation dialog nor submits twice.
				if (AvoidDoubleClick.clickAble()) {
					if (checkInfo()) {
						submit();
					}
				}
			}
		});
	}

	/**
	 * Checks the fields in a fixed order and stops at the first empty one, showing a one-button
	 * dialog for it, so the user fixes one field at a time. Only an exact empty string fails: text
	 * made only of spaces passes.
	 */
	private boolean checkInfo() {
		if (name.getText().toString().equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入设备标题");
			return false;
		}

		if (jixing.getText().toString().equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入设备机型");
			return false;
		}

		if (pinpai.getText().toString().equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入设备品牌");
			return false;
		}

		if (type.getText().toString().equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入设备型号");
			return false;
		}

		if (size.getText().toString().equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入设备大小");
			return false;
		}

		if (date.getText().toString().equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入出厂年月");
			return false;
		}

		if (price.getText().toString().equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入设备价格");
			return false;
		}

		if (address.getText().toString().equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入所在地");
			return false;
		}

		if (lianxiren.getText().toString().equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入联系人");
			return false;
		}

		if (dianhua.getText().toString().equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入联系电话");
			return false;
		}

		if (desc.getText().toString().equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入设备描述");
			return false;
		}

		return true;
	}

	@Override
	protected void mergeProduct(JSONObject registry) {

		String title = name.getText().toString();
		try {
			registry.put("spotLayout", 178);
			registry.put("shortDescription", desc.getText().toString());
			registry.put("name", title);
			registry.put("metaKeywords", title + ";" + "租售" + ";" + "手机发布");
			JSONObject phoneProuctClassId = new JSONObject();
			phoneProuctClassId.put("name", "出售");
			// The category is a nested object that ties the listing to the current merchant's id.
			phoneProuctClassId.put("boundBoothId", currentMerchants.getId());
			registry.put("categoryId", phoneProuctClassId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Codes stored in action_current to tell the shared result callbacks which control started a
	 * request. Each value must stay distinct for the switch statements to route correctly.
	 */
	private final static int action_takePhoto = 1;
	private final static int action_jixing = 2;
	private final static int action_pinpai = 3;
	private final static int action_size = 4;
	private final static int action_date = 5;
	private final static int action_address = 6;

	@Override
	protected JSONObject mergeRegistry() {
		List<ReleaseOtherAttr> otherAttrs = new ArrayList<ReleaseOtherAttr>();
		ReleaseOtherAttr classify = new ReleaseOtherAttr();
		classify.key = "P_CLASSIFY";
		classify.value = "出售";
		otherAttrs.add(classify);
		ReleaseOtherAttr jiXing = new ReleaseOtherAttr();
		jiXing.key = "P_TYPE";
		jiXing.value = jixing.getText().toString();
		otherAttrs.add(jiXing);
		ReleaseOtherAttr CPinPaiP_BRAND = new ReleaseOtherAttr();
		CPinPaiP_BRAND.key = "P_BRAND";
		CPinPaiP_BRAND.value = pinpai.getText().toString();
		otherAttrs.add(CPinPaiP_BRAND);
		ReleaseOtherAttr xinghao = new ReleaseOtherAttr();
		xinghao.key = "P_XING_HAO";
		xinghao.value = type.getText().toString();
		otherAttrs.add(xinghao);
		ReleaseOtherAttr daxiao = new ReleaseOtherAttr();
		daxiao.key = "P_DA_XIAO";
		daxiao.value = size.getText().toString();
		otherAttrs.add(daxiao);
		ReleaseOtherAttr nianyue = new ReleaseOtherAttr();
		nianyue.key = "P_NIAN_YUE";
		nianyue.value = date.getText().toString();
		otherAttrs.add(nianyue);
		ReleaseOtherAttr jiage = new ReleaseOtherAttr();
		jiage.key = "P_JIA_GE";
		String p = price.getText().toString();
		// Appends the unit only if it is absent. For example "12" becomes "12万元", while "12万元" is
		// left as is, so the suffix is never doubled.
		if (!p.contains(danwei)) {
			p += danwei;
		}
		jiage.value = p;
		otherAttrs.add(jiage);
		ReleaseOtherAttr region = new ReleaseOtherAttr();
		region.key = "P_REGION";
		region.value = address.getText().toString();
		otherAttrs.add(region);
		ReleaseOtherAttr A_LIAN_XI_REN = new ReleaseOtherAttr();
		A_LIAN_XI_REN.key = "P_LIAN_XI_REN";
		A_LIAN_XI_REN.value = lianxiren.getText().toString();
		otherAttrs.add(A_LIAN_XI_REN);
		ReleaseOtherAttr P_LIAN_XI_DIAN_HUA = new ReleaseOtherAttr();
		P_LIAN_XI_DIAN_HUA.key = "P_LIAN_XI_DIAN_HUA";
		P_LIAN_XI_DIAN_HUA.value = dianhua.getText().toString();
		otherAttrs.add(P_LIAN_XI_DIAN_HUA);

		return getRegistryObj(otherAttrs);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (action_current) {
		case action_takePhoto:
			switch (index) {
			case 0:
				Intent intent = new Intent();
				intent.setClass(context, DalratorCamera.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_TAKE_PHOTO);
				break;
			case 1:
				intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_LOAD_IMAGE);
				break;
			}
			break;
		}
	}

	/**
	 * Picks the sheet's button titles for the current action. Only the photo action sets
	 * currentStr, so showActionSheet depends on action_current being set first.
	 */
	private void initCurrentStr() {
		switch (action_current) {
		case action_takePhoto:
			currentStr = AppHelper.pickOptions;
			break;
		}
	}

	private void showActionSheet() {
		initCurrentStr();
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel").setOtherButtonTitles(currentStr)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void sendInitImageMessage(String url) {
		super.sendInitImageMessage(url);
		switch (action_current) {
		case action_takePhoto:
			editImage(url);
			break;
		case action_jixing:
			jixing.setText(url);
			break;
		case action_pinpai:
			pinpai.setText(url);
			break;
		case action_size:
			size.setText(url);
			break;
		case action_date:
			date.setText(url);
			break;
		case action_address:
			// Both parts default to empty, so a missing key or a parse error still leaves a usable
			// string. For example {"province":"A","city":"B"} shows "AB", and unparseable text
			// shows "".
			String province = "";
			String city = "";
			try {
				JSONObject obj = new JSONObject(url);
				if (obj.has("province")) {
					province = obj.getString("province");
				}
				if (obj.has("city")) {
					city = obj.getString("city");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			address.setText(province + city);
			break;
		}
	}

	@Override
	public void sendCropImageMessage(String url) {
		super.sendCropImageMessage(url);
		switch (action_current) {
		case action_takePhoto:
			// Cropped images are appended, so each photo that is taken or picked adds one more
			// grid entry. The adapter refresh is skipped while no adapter exists.
			imagesUrl.add(url);
			if (imageAdapter != null) {
				imageAdapter.setImageUrls(imagesUrl);
				imageAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * Sends the raw image to the crop screen. The cropped result comes back through
	 * sendCropImageMessage.
	 */
	private void editImage(String url) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", url);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_CropImage);
	}

	/**
	 * Runs only when an existing product is being edited, reading back the same attribute keys
	 * that mergeRegistry writes.
	 */
	private void updateUi() {
		if (null != editProduct) {
			name.setText(editProduct.getName());
			jixing.setText(editProduct.getValueOtherAttr("P_TYPE"));
			pinpai.setText(editProduct.getValueOtherAttr("P_BRAND"));
			type.setText(editProduct.getValueOtherAttr("P_XING_HAO"));
			size.setText(editProduct.getValueOtherAttr("P_DA_XIAO"));
			date.setText(editProduct.getValueOtherAttr("P_NIAN_YUE"));
			String jiage = editProduct.getValueOtherAttr("P_JIA_GE");
			// replaceAll treats its first argument as a regular expression. The unit text has no
			// special characters, so it is removed literally, e.g. "12万元" becomes "12".
			jiage = jiage.replaceAll(danwei,"");
			price.setText(jiage);
			address.setText(editProduct.getValueOtherAttr("P_REGION"));
			lianxiren.setText(editProduct.getValueOtherAttr("P_LIAN_XI_REN"));
			dianhua.setText(editProduct
					.getValueOtherAttr("P_LIAN_XI_DIAN_HUA"));
			desc.setText(editProduct.getShortDescription());
		}
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		// syncDate(false) runs before the base class starts the transaction. The title changes
		// only in edit mode, when editProduct is set.
		syncDate(false);
		super.setAndStart(trans);
		if (null != editProduct) {
			setTitle("出售");
		}
	}
}
