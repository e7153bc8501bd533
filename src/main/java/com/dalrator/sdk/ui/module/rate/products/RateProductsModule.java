/*
 * Runs the screen where each product of an order is rated. It turns the static products into
 * ProductRate drafts with a default score of 5 and shows them through RateProductAdapter, which
 * writes text and score edits into the same drafts. Tapping an image slot records the row and slot
 * and offers camera or gallery in an action sheet. When sendInitImageMessage brings the picked
 * path, a crop activity is started, and sendCropImageMessage then puts the cropped path into the
 * recorded slot. The send button checks that every draft has text, then posts one upload per
 * product and counts the replies to decide on the success dialog.
 */
package com.dalrator.sdk.ui.module.rate.products;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.thread.UploadRunnable;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.BaseListView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RateProductsModule extends SpotliveModule implements
		ActionSheet.ActionSheetListener {

	/**
	 * The only action this module handles. action_current stays -1 until an image slot is tapped,
	 * so image messages that arrive earlier go only to the superclass.
	 */
	private static final int action_takePhoto = 1;
	protected int action_current = -1;
	protected String[] currentStr;

	private RateProductAdapter rateProductAdapter;

	/**
	 * Both must be set before setAndStart, which reads products once. A null products list gives
	 * an empty form, and a null orderNumber is left out of the request.
	 */
	public static List<MerchantsProduct> products;
	public static String orderNumber;

	/**
	 * Row and slot (1 to 3) of the last tapped image slot, read when the cropped image comes back.
	 */
	private int itemPosition = 0;
	private int imgPosition = 1;

	/**
	 * needSendCount is the number of uploads in the current send, hasSendCount is the replies
	 * received so far, and sendFailed records whether any of them failed.
	 */
	private int needSendCount = 0;
	private int hasSendCount = 0;
	private boolean sendFailed = false;

	public RateProductsModule(Context context) {
		super(context);

	}

	/**
	 * Stores the target before showing the sheet, since the picked image arrives later through
	 * separate callbacks that only read these fields.
	 */
	RateProductAdapter.ChooseImgListener chooseImgListener = new RateProductAdapter.ChooseImgListener() {

		@Override
		public void choose(int position, int imgPosition) {
			action_current = action_takePhoto;

			itemPosition = position;
			RateProductsModule.this.imgPosition = imgPosition;

			showActionSheet();
		}

	};

	@Override
	public void setAndStart(AyTransaction cats) {
		syncDate(false);
		super.setAndStart(cats);
		setTitle("");
		initMainLayout();

		editRightBtn2Send();
	}

	private void editRightBtn2Send() {
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setTranBgBtn(context);
		title_right_btn.setText("发送");
		title_right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (checkInfo()) {
					// Counters are reset before any upload is posted, so replies from this round
					// are counted against this round's total.
					needSendCount = rates.size();
					hasSendCount = 0;
					sendFailed = false;
					for (ProductRate pr : rates) {
						sendRats(pr);
					}
				}
			}

		});
	}

	/**
	 * Sends one product's rating. Its non-empty image paths become upload files sharing one field
	 * name, and the rating fields go as form data.
	 */
	private void sendRats(ProductRate pr) {
		List<UploadFile> list = new ArrayList<UploadFile>();
		int fileNum = 0;
		if (null != pr.imgUrl_1 && !pr.imgUrl_1.equals("")) {
			fileNum++;
		}
		if (null != pr.imgUrl_2 && !pr.imgUrl_2.equals("")) {
			fileNum++;
		}
		if (null != pr.imgUrl_3 && !pr.imgUrl_3.equals("")) {
			fileNum++;
		}

		// The field name depends on the count. For example, with imgUrl_1 and imgUrl_3 set,
		// fileNum is 2 and both files go as images[], while a single image goes as images. With no
		// images fileN stays null, but no file uses it.
		String fileN = null;
		if (1 == fileNum) {
			fileN = "images";
		} else if (1 < fileNum) {
			fileN = "images[]";
		}

		if (null != pr.imgUrl_1 && !pr.imgUrl_1.equals("")) {
			UploadFile uf = new UploadFile();
			uf.fileName = fileN;
			uf.filePath = pr.imgUrl_1;
			list.add(uf);
		}
		if (null != pr.imgUrl_2 && !pr.imgUrl_2.equals("")) {
			UploadFile uf = new UploadFile();
			uf.fileName = fileN;
			uf.filePath = pr.imgUrl_2;
			list.add(uf);
		}
		if (null != pr.imgUrl_3 && !pr.imgUrl_3.equals("")) {
			UploadFile uf = new UploadFile();
			uf.fileName = fileN;
			uf.filePath = pr.imgUrl_3;
			list.add(uf);
		}
		UploadRunnable runnable = new UploadRunnable(context,
				AppHelper.rateProductUrl, list, getPostMap(pr));
		runnable.hideDialog(false);
		runnable.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				if (!AyResponseTool.hasError(response)) {
					hasSendCount++;
					// The success dialog appears only when the last reply brings the count to
					// needSendCount, for example 3 of 3, and none of them failed.
					if (hasSendCount > 0 && hasSendCount == needSendCount && !sendFailed) {
						AyDialog.showSimpleMsgOnlyOk(context, "评价成功",
								new AyDialog.AyDialogListener() {

									@Override
									public void afterClick() {
										ActivityStack.popAndFinish();
									}

								});
					}
				} else {
					// An error reply (200 with "err") fails like a refused upload.
					onFailed(response);
				}
			}

			@Override
			public void onFailed(String reason) {
				// Each reply counts once: an error reply reaches here from onSuccess without being
				// counted there. Any failure blocks the success dialog, and each failure shows its
				// own dialog. For example, with 3 products and one failing, the count still
				// reaches 3 but only the failure dialog appears.
				hasSendCount++;
				sendFailed = true;
				// The server's "msg" when the reply carries one, else a plain failure message.
				String msg = MousekeTools.getTextFromResId(context, "rate_failed");
				try {
					// If reason does not parse as a JSON object, the exception is caught and the
					// default message stays.
					msg = new JSONObject(reason).optString("msg", msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				AyDialog.showSimpleMsgOnlyOk(context, msg);
			}

		});
		ThreadEngine.getTe().postRunnable(runnable);
	}

	/**
	 * Packs the rating into a JSON string under the single form field requestData. The one score
	 * is sent as both priceRating and qualityRating, and id is always 0.
	 */
	private Map<String, String> getPostMap(ProductRate pr) {
		Map<String, String> map = new HashMap<String, String>();
		JSONObject requestJo = new JSONObject();
		try {
			requestJo.put("operation", "write");
			requestJo.put("id", 0);
			requestJo.put("appId", SpotLiveEngine.AppId);
			if (null != orderNumber) {
				requestJo.put("orderNumber", orderNumber);
			}
			requestJo.put("priceRating", pr.rateSocre);
			requestJo.put("qualityRating", pr.rateSocre);
			requestJo.put("product", pr.product.getId());

			// message is left out when empty, though checkInfo already rejects empty text before
			// any send.
			if (null != pr.rateContent && pr.rateContent.length() > 0) {
				requestJo.put("message", pr.rateContent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		map.put("requestData", requestJo.toString());
		return map;
	}

	/**
	 * Returns false with no message when there is nothing to rate. Otherwise it stops at the first
	 * draft without text, shows one toast and returns false.
	 */
	private boolean checkInfo() {
		if (null == rates || 0 == rates.size()) {
			return false;
		}

		for (ProductRate pr : rates) {
			if (null == pr.rateContent || pr.rateContent.equals("")) {
				MousekeTools.showToast("请输入评价内容", context);
				return false;
			}
		}

		return true;
	}

	/**
	 * Shared with the adapter by reference, so the text, score and image paths edited in rows are
	 * what checkInfo and sendRats read.
	 */
	private List<ProductRate> rates = new ArrayList<ProductRate>();

	private void initMainLayout() {
		initProductRates();

		BaseListView listView = new BaseListView(context);
		listView.setDividerHeight(0);
		listView.setFocusable(false);
		currentLayout.addView(listView, params);

		rateProductAdapter = new RateProductAdapter();
		rateProductAdapter.setChooseImgListener(chooseImgListener);
		rateProductAdapter.setList(rates);
		listView.setAdapter(rateProductAdapter);
	}

	private void initProductRates() {
		if (null != products) {
			for (MerchantsProduct p : products) {
				ProductRate gl = new ProductRate();
				gl.product = p;
				// Each draft starts at score 5, which is sent unless the user moves that row's
				// rating bar.
				gl.rateSocre = 5f;
				rates.add(gl);
			}
		}
	}

	/**
	 * context must be a FragmentActivity, as the cast for the fragment manager requires.
	 */
	private void showActionSheet() {
		initCurrentStr();
		ActionSheet
				.createBuilder(context,
						((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel").setOtherButtonTitles(currentStr)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	/**
	 * Only action_takePhoto sets the options. For any other action, currentStr keeps its previous
	 * value.
	 */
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
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (action_current) {
		case action_takePhoto:
			// Index 0 opens the app's camera activity and 1 the system gallery, using request
			// codes defined in DazibaoModule. Other indexes do nothing.
			switch (index) {
			case 0:
				// 拍照
				Intent intent = new Intent();
				intent.setClass(context, DalratorCamera.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_TAKE_PHOTO);
				break;

			case 1:
				// 相册
				Intent choosePictureIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(
						choosePictureIntent, DazibaoModule.RESULT_LOAD_IMAGE);
				break;
			}
			break;
		default:
			break;
		}
	}

	private void editImage(String imgPath) {
		// Passes the picked path to CropImageActivity under the extra before_crop_image.
		Intent i = new Intent(context, CropImageActivity.class);
		i.putExtra("before_crop_image", imgPath);
		((FragmentActivity) context).startActivityForResult(i,
				DazibaoModule.RESULT_CropImage);
	}

	@Override
	public void sendCropImageMessage(String imgCachePath) {
		super.sendCropImageMessage(imgCachePath);
		switch (action_current) {
		case action_takePhoto:
			// itemPosition must still index rates. A slot number outside 1 to 3 changes nothing,
			// but the list is still redrawn.
			ProductRate pr = rates.get(itemPosition);
			switch (imgPosition) {
			case 1:
				pr.imgUrl_1 = imgCachePath;
				break;
			case 2:
				pr.imgUrl_2 = imgCachePath;
				break;
			case 3:
				pr.imgUrl_3 = imgCachePath;
				break;
			}

			if (null != rateProductAdapter) {
				// setList hands over the same rates list, and notifyDataSetChanged rebinds the
				// rows so getView loads the new path.
				rateProductAdapter.setList(rates);
				rateProductAdapter.notifyDataSetChanged();
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void sendInitImageMessage(String initImagePath) {
		super.sendInitImageMessage(initImagePath);

		switch (action_current) {
		case action_takePhoto:
			// A picked image goes to cropping only after a slot tap, and its path is stored only
			// once the crop comes back.
			editImage(initImagePath);
			break;
		default:
			break;
		}
	}

}
