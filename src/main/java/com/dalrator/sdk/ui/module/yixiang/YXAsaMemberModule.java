/*
 * Builds a form where the user fills in a code and binds it, and shows the user's own code as text
 * and as a QR image. setAndStart calls initMainLayout first to inflate and bind the views, because
 * the network callbacks started afterwards by sponsorshipNew and getProductById write into those
 * views. The field action_current is shared by every menu and scan flow. It is set before an
 * action sheet opens or an activity is launched, and it tells both onOtherButtonClick and
 * sendInitImageMessage which flow the incoming selection or result belongs to. The code field can
 * be filled by a live scan or by decoding a picked gallery image, and submit sends it once the
 * login check passes.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.SDCardHelper;
import com.dalrator.sdk.tools.ZXingT;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.qrcode.Zxing.QrCodeScannerActivity;
import com.dalrator.sdk.ui.module.AyQrcodeModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大使加盟
 */
public class YXAsaMemberModule extends SpotliveModule {
	private TextView myCode;
	private SpotliveImageView codeImg;
	private ImageView chooseWayBtn;
	private EditText tuijianRen;
	private TextView payMoney;
	/**
	 * Values for action_current. The initial -1 matches no case, so selections and results that
	 * arrive before any flow has started are ignored.
	 */
	private static final int action_qrcode_soon = 1, action_qrcode_img = 2,
			action_save_img = 3, action_choose_way = 4;
	private int action_current = -1;
	/**
	 * Stays null until sponsorshipNew gets a code. The long-press save writes this bitmap, and
	 * ayRecycle releases it.
	 */
	private Bitmap qrBitmap;
	/**
	 * Index order matters: onOtherButtonClick maps index 0 to scanner and index 1 to scannerImg.
	 */
	String[] chooseArray = { "直接扫描", "选图扫描" };
	private MerchantsProduct product;
	public static final String backCodeKey = "yx_backCodeKey";

	/**
	 * Fetches product details in the background and keeps the first entry of the "options" list in
	 * product. On success it replaces the placeholder in payMoney with the sell price in red. On
	 * failure the placeholder stays.
	 */
	private void getProductById(final String productId) {
		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(
				context);
		final JSONObject json_GetProductDetailsById = TaskJsonBody
				.json_GetProductDetailsById(productId);
		task_Body_JsonEntity.setRequestUrl(ServerConfig.syncUrl,
				json_GetProductDetailsById);
		task_Body_JsonEntity.hideDialog(true);
		task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.has("options")) {
						List<MerchantsProduct> merchantsProductsFromStr = MerchantsProduct
								.getMerchantsProductsFromStr(json
										.getString("options"));
						if (null != merchantsProductsFromStr && merchantsProductsFromStr.size()>0) {
							product = merchantsProductsFromStr.get(0);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Sits outside the try block, so the price is still shown when a product was
				// stored but a later parse step threw.
				if (null != product) {
					payMoney.setTextColor(ThemeColors.scarletRed);
					payMoney.setText(String.valueOf(product.getSellPrice()));
				}
			}

			@Override
			public void onFailed(String errorMessageStr) {

			}
		});
		task_Body_JsonEntity.execute();
	}

	/**
	 * Inflates the layout into currentLayout, binds the fields and wires the listeners. It must
	 * run before any network callback that writes to myCode, codeImg or payMoney.
	 */
	private void initMainLayout(Item item) {
		ScrollView hotelLayout = (ScrollView) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.yx_asamember"), null);
		currentLayout.addView(hotelLayout, params);
		myCode = (TextView) findViewById(hotelLayout,
				ResourceIndex.getResourceId("R.id.yx_asamember_my"));
		codeImg = (SpotliveImageView) findViewById(hotelLayout,
				ResourceIndex.getResourceId("R.id.yx_asamember_code_img"));
		chooseWayBtn = (ImageView) findViewById(hotelLayout,
				ResourceIndex.getResourceId("R.id.yx_asamember_choose"));
		tuijianRen = (EditText) findViewById(hotelLayout,
				ResourceIndex.getResourceId("R.id.yx_asamember_people"));
		TextView groupTypeTxt = (TextView) findViewById(hotelLayout,
				ResourceIndex.getResourceId("R.id.yx_asamember_huiyuan"));
		payMoney = (TextView) findViewById(hotelLayout,
				ResourceIndex.getResourceId("R.id.yx_asamember_money"));
		AyButton submit = (AyButton) findViewById(hotelLayout,
				ResourceIndex.getResourceId("R.id.yx_asamember_submit"));

		// The subtitle is read only when it is JSON with a "buyPermissions" entry, which is parsed
		// again from its string form. Missing keys leave the layout defaults in place.
		if (null != item) {
			String subtitleStr = item.getSubtitle();
			if (MousekeTools.isJsonString(subtitleStr)) {
				try {
					JSONObject subtitleJson = new JSONObject(subtitleStr);
					if (subtitleJson.has("buyPermissions")) {
						JSONObject json = new JSONObject(
								subtitleJson.getString("buyPermissions"));
						if (json.has("groupType")) {
							groupTypeTxt.setText(json.getString("groupType"));
						}

						if (json.has("productId")) {
							// A light-gray placeholder shows until getProductById's callback
							// replaces it with the price.
							payMoney.setText("获取中...");
							payMoney.setTextColor(ThemeColors.lightGray);
							String productId = json.getString("productId");
							getProductById(productId);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		submit.setSpecialBtnByTitleLayoutColor(context,
				ThemeColors.resolveThemeColor(), ThemeColors.lightGray,
				ThemeColors.white);
		submit.setText("提\t\t交");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Submits only when the login check returns false. Otherwise the check handles the
				// login flow and nothing is sent.
				if (!LoginUiActivity.needLoginFromLoginActivity(context)) {
					submit();
				}
			}
		});
		chooseWayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the sheet opens so that onOtherButtonClick routes the chosen index to
				// the scan options.
				action_current = action_choose_way;
				showActionSheet(chooseArray);
			}
		});
		codeImg.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				action_current = action_save_img;
				showActionSheet(new String[] { "保存到相册" });
				// Returning true consumes the long press, so no normal click follows it.
				return true;
			}
		});
	}

	public YXAsaMemberModule(Context context) {
		super(context);
	}

	/**
	 * Opens the scanner activity with the scanner's action extra set to 6 and waits for a result.
	 * action_qrcode_soon makes sendInitImageMessage put the returned text straight into the field.
	 */
	private void scanner() {
		action_current = action_qrcode_soon;
		Intent intent = new Intent();
		intent.setClass(context, QrCodeScannerActivity.class);
		intent.putExtra("qrcode_action_key", 6);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_YX_CODE_tuijian);
	}

	/**
	 * Opens the gallery picker. action_qrcode_img makes sendInitImageMessage treat the returned
	 * value as an image path and decode it.
	 */
	private void scannerImg() {
		action_current = action_qrcode_img;
		Intent innerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		((FragmentActivity) context).startActivityForResult(innerIntent,
				DazibaoModule.RESULT_DECODE_IMAGE_ZXING);
	}
	
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int buttonIndex) {
		// The branch is chosen by which flow opened the sheet, because the same listener serves
		// every sheet this module shows.
		switch (action_current) {
		case action_qrcode_soon:
			break;
		case action_qrcode_img:
			break;
		case action_save_img:
			// The file name is the current Unix time in seconds formatted by getDateFromTime, with
			// ".jpeg" added. A toast reports whether the save succeeded or failed.
			if (SDCardHelper.saveBitmapToSDCardCamera(qrBitmap, MousekeTools
					.getDateFromTime(String.valueOf(System.currentTimeMillis()
							/ 1000L))
					+ ".jpeg")) {
				MousekeTools.showToast("保存成功", context);
			} else {
				MousekeTools.showToast("保存失败", context);
			}
			break;
		case action_choose_way:
			// Index 0 starts a live scan and index 1 starts an image scan. Any other index, such
			// as from the cancel button, does nothing.
			switch (buttonIndex) {
			case 0:
				scanner();
				break;
			case 1:
				scannerImg();
				break;
			}
			return;
		}
	}

	@Override
	public void sendInitImageMessage(String imagePath) {
		super.sendInitImageMessage(imagePath);
		switch (action_current) {
		case action_qrcode_soon:
			tuijianRen.setText(imagePath);
			break;
		case action_qrcode_img:
			Bitmap scanBitmap = AyQrcodeModule.decodeScanImage(imagePath);
			String string = AyQrcodeModule.readQRImage(scanBitmap);
			// A null result means no QR code was found in the picked image. The user then gets a
			// toast and the field is left unchanged.
			if (string == null) {
				Toast.makeText(context,
						getResources().getString(ResourceIndex.getResourceId("R.string.scanner_no_parsing")),
						Toast.LENGTH_SHORT).show();
			} else {
				tuijianRen.setText(string);
			}
			break;
		}
	}

	/**
	 * The module itself is the listener, so selections return to onOtherButtonClick. A null array
	 * shows nothing. The context must be a FragmentActivity.
	 */
	private void showActionSheet(String[] strings) {
		if (null != strings) {
			String otherButtonName = "Cancel";
			ActionSheet.createBuilder(context,
					((FragmentActivity) context).getSupportFragmentManager())
					.setCancelButtonTitle(otherButtonName)
					.setOtherButtonTitles(strings).setCancelableOnTouchOutside(
							true).setListener(this).show();
		}
	}

	// 生成推荐码
	private void sponsorshipNew() {
		// Shows a placeholder while the request runs. If the response has no "code" key, the
		// placeholder stays and no QR image is made.
		myCode.setText("获取中...");
		myCode.setTextColor(ThemeColors.lightGray);
		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(
				context);
		task_Body_JsonEntity.setRequestUrl(ServerConfig.sponsorshipNewUrl, null);
		task_Body_JsonEntity.hideDialog(true);
		task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.has("code")) {
						// The code is trimmed before it is displayed and encoded, so the text and
						// the QR image always match.
						String codeStr = json.getString("code").trim();
						myCode.setText(codeStr);
						myCode.setTextColor(Color.BLACK);

						// 生成二维码图片
						qrBitmap = ZXingT.generateQRCode(codeStr);
						codeImg.setImageBitmap(qrBitmap);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String errorMessageStr) {
				myCode.setText("获取失败");
			}
		});
		task_Body_JsonEntity.execute();
	}

	/**
	 * 我响应的推荐码
	 */
	private void sponsorshipWho() {
		// Requests page 1. No response listener is set, so this module never reads the reply.
		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(
				context);
		task_Body_JsonEntity.hideDialog(true);
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("page", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task_Body_JsonEntity.setRequestUrl(ServerConfig.sponsorshipWhoUrl,
				jObject);
		task_Body_JsonEntity.hideDialog(true);
		task_Body_JsonEntity.execute();
	}

	// 响应推荐码
	private void submit() {
		// Sends the trimmed field text as "code". An empty field is still sent. On success,
		// confirming the dialog pops and finishes the current activity.
		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(
				context);

		JSONObject jObject = new JSONObject();
		try {
			jObject.put("code", tuijianRen.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		task_Body_JsonEntity.setRequestUrl(ServerConfig.sponsorshipBindUrl,
				jObject);
		task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				AyDialog.showSimpleMsgOnlyOk(context, "绑定成功",
						new AyDialog.AyDialogListener() {
							@Override
							public void afterClick() {
								ActivityStack.popAndFinish();
							}
						});
			}

			@Override
			public void onFailed(String errorMessageStr) {
				AyDialog.showSimpleMsgOnlyOk(context, "绑定推荐人失败");
			}
		});
		task_Body_JsonEntity.execute();
	}

	@Override
	public void ayRecycle() {
		// Base cleanup runs first, then the QR bitmap is released.
		super.ayRecycle();
		MousekeTools.recycleBitmap(qrBitmap);
	}

	@Override
	public void setAndStart(AyTransaction aytran) {
		// The order matters: the layout must exist before the two requests can write into it.
		item = MousekeTools.getItemWithTransaction(aytran);
		initMainLayout(item);
		sponsorshipNew();
		sponsorshipWho();
	}
}
