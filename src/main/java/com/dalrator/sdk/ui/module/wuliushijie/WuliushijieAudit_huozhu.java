/*
 * Runs a two-mode membership application screen where the user picks enterprise or personal,
 * attaches certificate photos and submits them. setAndStart builds the drawables, the photo lists
 * and the layout in that order, then applies the starting mode. A grid tap opens a
 * camera-or-gallery sheet; the chosen image goes to the crop screen, and the cropped path comes
 * back through sendCropImageMessage. The handler then stores it in the current mode's list at
 * pointIndex. Submit runs the checks, uploads the photos with a JSON form, then sends the optional
 * referrer and closes the screen.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.suyun.AuditPhotoItem;
import com.dalrator.sdk.ui.module.suyun.DriverAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.HeaderGridView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mode state in currentChooseQiye decides which photo list, column count, validation rules and
 * post body are used; every path reads it at the moment it runs.
 */
public class WuliushijieAudit_huozhu extends SpotliveModule implements
		ActionSheet.ActionSheetListener {

	/**
	 * Message code the handler matches to store a freshly cropped image path.
	 */
	private final int initImage = 0x000;

	LinearLayout mainLayout;
	HeaderGridView gridView1;
	TextView auditTitle;
	TextView choose_qiye;
	TextView choose_geren;
	TextView tuijianTitle;
	TextView zhuceTitle;
	EditText tuijianPhone;
	EditText zhuceNumber;
	AyButton submit;
	LinearLayout tuijianLayout;

	String welcomeStr = "欢迎您加入物流世界平台";
	private String imagePath;
	int space;
	int itemIconSize;
	List<AuditPhotoItem> dataGeren;
	List<AuditPhotoItem> dataQiye;
	DriverAdapter view1Adapter;
	LinearLayout.LayoutParams gridView1P;

	/**
	 * Index of the grid item last tapped, later used to place the cropped image into the current
	 * list.
	 */
	int pointIndex = 0;
	private static final int ActionSheet_picture = 1;
	/**
	 * Only one sheet purpose exists, so this stays ActionSheet_picture, and onOtherButtonClick
	 * reads it to route the button index.
	 */
	int ActionSheet_operation = ActionSheet_picture;
	private static final int phoneNumberLength = 11;
	private static final int zhuceNumberLength = 15;

	Drawable sf_select_red;
	Drawable sf_select_gray;
	/**
	 * Starts false, so the screen opens in personal mode with a single ID-card slot.
	 */
	boolean currentChooseQiye = false;

	public WuliushijieAudit_huozhu(Context context) {
		super(context);

		// For a 1080-pixel-wide screen, space is 54 and the icon size below is (1080 - 162) / 3 =
		// 306.
		space = SpotliveTabBarRootActivity.getScreenWidth() / 20;
		itemIconSize = (SpotliveTabBarRootActivity.getScreenWidth() - 3 * space) / 3;
		gridView1P = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView1P.gravity = Gravity.CENTER_HORIZONTAL;
		gridView1P.bottomMargin = space;
		gridView1P.topMargin = space;

	}

	/**
	 * Hands the picked image to CropImageActivity under the extra key before_crop_image, with
	 * DazibaoModule.RESULT_CropImage as the request code.
	 */
	private void editImage(String path) {
		Intent intent = new Intent(context, CropImageActivity.class);
		// 调用裁剪图片的程序
		intent.putExtra("before_crop_image", path);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_CropImage);
	}

	/**
	 * The sheet reports back to this module through onOtherButtonClick, and the item index matches
	 * the position in items.
	 */
	private void showActionSheet(String[] items) {
		ActionSheet
				.createBuilder(context,
						((FragmentActivity) context)
								.getSupportFragmentManager())
				.setCancelButtonTitle("取消").setOtherButtonTitles(items)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	/**
	 * Calls the base refresh, then hides the no-data view, since this screen is a form rather than
	 * a list.
	 */
	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	/**
	 * Order matters: chooseQiye uses the drawables from initDrawable, the lists from initView1Data
	 * and the views from initMainLayout, so it must run last.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		initDrawable();
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			setTitle(item.getTitle());
		}

		initView1Data();
		initMainLayout();
		chooseQiye(currentChooseQiye);
	}

	/**
	 * Builds fresh, empty photo slots (iconPath null) for both modes; checkImgs treats a null path
	 * as a slot still to fill.
	 */
	private void initView1Data() {
		dataQiye = new ArrayList<AuditPhotoItem>();
		AuditPhotoItem tempItem3 = new AuditPhotoItem();
		tempItem3.iconPath = null;
		tempItem3.name = "注册号(单独拍摄)";
		AuditPhotoItem tempItem1 = new AuditPhotoItem();
		tempItem1.iconPath = null;
		tempItem1.name = "营业执照";
		AuditPhotoItem tempItem2 = new AuditPhotoItem();
		tempItem2.iconPath = null;
		tempItem2.name = "身份证";

		// Enterprise mode needs two photos, business licence first and registration number second;
		// this order is the order of the uploaded files.
		dataQiye.add(tempItem1);
		dataQiye.add(tempItem3);

		dataGeren = new ArrayList<AuditPhotoItem>();
		dataGeren.add(tempItem2);
	}

	/**
	 * Created with no looper argument, so it posts to the looper of the thread that builds the
	 * module.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case initImage: {
				// A null path leaves the slot unchanged; otherwise the path goes into the list of
				// the mode active now, at pointIndex.
				if (imagePath != null) {
					if (currentChooseQiye) {
						dataQiye.get(pointIndex).iconPath = imagePath;
						view1Adapter.setPhotoItems(dataQiye);
					} else {
						dataGeren.get(pointIndex).iconPath = imagePath;
						view1Adapter.setPhotoItems(dataGeren);
					}
					view1Adapter.notifyDataSetChanged();
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Inflates the form, pads all sides by space and adds it to currentLayout with the base params
	 * before the widgets are found and set up.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.wuliushijie_audit_huozhu"), null);
		mainLayout.setPadding(space, space, space, space);

		// Must follow the inflate, because it looks up the two mode labels inside mainLayout.
		initChooseQiyeLayout();
		currentLayout.addView(mainLayout, params);

		auditTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.huozhu_audit_title"));
		auditTitle.setTextColor(ThemeColors.coralRed);
		auditTitle.setText(welcomeStr);
		auditTitle.setTextColor(ThemeColors.scarletRed);

		gridView1 = (HeaderGridView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.huozhu_audit_gridview_1"));
		gridView1.setLayoutParams(gridView1P);
		view1Adapter = new DriverAdapter(context);
		gridView1.setNumColumns(1);
		view1Adapter.setIconSize(itemIconSize);
		if (currentChooseQiye) {
			view1Adapter.setPhotoItems(dataQiye);
		} else {
			view1Adapter.setPhotoItems(dataGeren);
		}
		gridView1.setAdapter(view1Adapter);
		gridView1.setSelector(new ColorDrawable(0));
		gridView1.setHorizontalSpacing(space);
		// Records the tapped slot before the sheet opens, so the later crop result knows which
		// item to fill.
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pointIndex = position;
				showActionSheet(AppHelper.pickOptions);
				ActionSheet_operation = ActionSheet_picture;
			}
		});

		// Labels take a quarter of the screen width, for example 270 pixels on a 1080-pixel
		// screen.
		int labelWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		LinearLayout.LayoutParams labelP = new LinearLayout.LayoutParams(
				labelWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		tuijianLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.huozhu_audit_tuijian_layout"));
		tuijianTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.huozhu_audit_car_tuijian_title"));
		tuijianPhone = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.huozhu_audit_car_tuijian"));
		tuijianTitle.setText("推荐人:");
		tuijianPhone.setHint("请输入手机号");
		tuijianTitle.setLayoutParams(labelP);
		// Phone keypad plus an 11-character cap; checkTuijianrenNumber then requires exactly 11 if
		// anything is entered.
		tuijianPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		tuijianPhone
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						phoneNumberLength) });
		tuijianTitle.setTextColor(ThemeColors.mediumGray);
		tuijianPhone.setTextColor(ThemeColors.mediumGray);

		zhuceTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.huozhu_audit_car_zhuce_title"));
		zhuceNumber = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.huozhu_audit_car_zhuce"));
		zhuceTitle.setText("工商注册号:");
		zhuceNumber.setHint("请输入15位工商注册号");
		zhuceTitle.setLayoutParams(labelP);
		// The filter caps input at 15 characters, so only shorter entries can fail
		// checkZhuceNumber.
		zhuceNumber
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						zhuceNumberLength) });
		zhuceTitle.setTextColor(ThemeColors.mediumGray);
		zhuceNumber.setTextColor(ThemeColors.mediumGray);

		submit = (AyButton) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.huozhu_audit_submit"));
		submit.setDefaultView(context);
		submit.setText("提交");
		// Acts only when AvoidDoubleClick.clickAble() is true and needLoginFromLoginActivity
		// returns false.
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()
						&& !LoginUiActivity.needLoginFromLoginActivity(context)) {

					// Stops at once if the locally stored user is already marked as a member,
					// before any field is checked.
					if (hasAudit()) {
						AyDialog.showSimpleMsgOnlyOk(context, "您已经是物流世界企业会员,无需重复提交");
						return;
					}

					// Short-circuit order means only the first failing check shows its dialog:
					// photos, then referrer, then registration number.
					if (checkImgs() && checkTuijianrenNumber()
							&& checkZhuceNumber()) {
						uploadFile();
					}

				}
			}


		});
	}
	
	/**
	 * After login, tags the user info for editing and asks for it to be saved again; the callback
	 * does nothing with the result.
	 */
	@Override
	public void loginSuccess() {
		super.loginSuccess();
		DalratorLoginAdapter.tagEditUserInfo();
		DalratorLoginAdapter.saveUserInfo(context, new GetUserInfoInterface() {
			@Override
			public void afterGetUserInfo(String currentUserInfo) {
			}
		});
	}

	/**
	 * Returns false when no local user info exists.
	 */
	private boolean hasAudit() {
		UserInfo currentUserInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		if (currentUserInfo != null && currentUserInfo.isHuozhuInWLSJ()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns false and shows one dialog if any slot of the current mode's list still has a null
	 * path.
	 */
	private boolean checkImgs() {
		boolean isFullData = true;
		List<AuditPhotoItem> tempData;
		if (currentChooseQiye) {
			tempData = dataQiye;
		} else {
			tempData = dataGeren;
		}
		for (AuditPhotoItem tempItem : tempData) {
			if (tempItem.iconPath == null) {
				isFullData = false;
				break;
			}
		}
		if (!isFullData) {
			String msg = "请上传相应证件图片";
			AyDialog.showSimpleMsgOnlyOk(context, msg);
		}
		return isFullData;
	}

	/**
	 * Personal mode always passes; in enterprise mode an empty field is allowed and means no
	 * referrer.
	 */
	private boolean checkTuijianrenNumber() {
		boolean isRightNumber = true;
		if (currentChooseQiye) {
			String number = tuijianPhone.getText().toString().trim();
			// An empty or 11-digit entry is compared with the user's own phone, and a match is
			// rejected as self-referral.
			if (number.equals("") || number.length() == phoneNumberLength) {
				UserInfo user = DalratorLoginAdapter.getUserInfoFromLocal();
				if (user != null) {
					String phone = user.getPhone();
					if (phone != null && phone.equals(number)) {
						String msg = "推荐人不能是本人";
						AyDialog.showSimpleMsgOnlyOk(context, msg);
						return false;
					}
				}
			}
			// Any non-empty length other than 11 fails; for example "1380013", with 7 characters,
			// shows the wrong-number dialog.
			if (!number.equals("") && number.length() != phoneNumberLength) {
				String msg = "请输入正确的推荐人手机号";
				AyDialog.showSimpleMsgOnlyOk(context, msg);
				isRightNumber = false;
			}
		}
		return isRightNumber;
	}

	/**
	 * Checked only in enterprise mode, where the trimmed number must be exactly 15 characters.
	 */
	private boolean checkZhuceNumber() {
		boolean isRightNumber = true;
		if (currentChooseQiye) {
			String number = zhuceNumber.getText().toString().trim();
			if (number.equals("") || number.length() != zhuceNumberLength) {
				String msg = "请输入" + zhuceNumberLength + "位工商注册号";
				AyDialog.showSimpleMsgOnlyOk(context, msg);
				isRightNumber = false;
			}
		}
		return isRightNumber;
	}

	/**
	 * 上传资料
	 */
	private void uploadFile() {
		// Paths are gathered in list order; checkImgs has already ensured none are null.
		List<String> filePaths = new ArrayList<String>();

		if (currentChooseQiye) {
			for (AuditPhotoItem item : dataQiye) {
				filePaths.add(item.iconPath);
			}
		} else {
			for (AuditPhotoItem item : dataGeren) {
				filePaths.add(item.iconPath);
			}
		}

		// Both lists hold at least one item after initView1Data, so the upload normally starts.
		if (filePaths.size() != 0) {
			List<UploadFile> fileList = UploadFile.getUploadFiles(filePaths);
			UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
					fileList, getPostMap());
			task.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String result) {
					// A response with an error counts as failure even though the transport
					// succeeded.
					if (AyResponseTool.hasError(result)) {
						// Code 4502 closes the screen after the dialog; every other error keeps
						// the user on the form to retry.
						if (AyResponseTool.getErrorCode(result) == 4502) {
							AyDialog.showSimpleMsgOnlyOk(context,
									"您的注册信息已经在平台提交过,请联系物流世界客服!",
									new AyDialog.AyDialogListener() {

										@Override
										public void afterClick() {
											ActivityStack.popAndFinish();
										}
									});
						} else {
							AyDialog.showSimpleMsgOnlyOk(context,
									"资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
						}
					} else {
						sendTuijianTask();
					}
				}

				@Override
				public void onFailed(String error) {
					AyDialog.showSimpleMsgOnlyOk(context,
							"资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
				}
			});
			// The referrer request in sendTuijianTask starts only from this success branch, so it
			// always follows a clean upload.
			task.executeFirst(taskTag);
		}

	}

	/**
	 * Produces {"comment":"个人"} for personal mode, or {"request":{"unique":number},"comment":"企业"}
	 * for enterprise, stored as text under requestData.
	 */
	private Map<String, String> getPostMap() {
		Map<String, String> postMap = new HashMap<String, String>();
		JSONObject postJson = new JSONObject();
		String comment = "个人";

		try {
			// The trimmed registration number is sent only in enterprise mode.
			if (currentChooseQiye) {
				comment = "企业";
				JSONObject request = new JSONObject();
				request.put("unique", zhuceNumber.getText().toString().trim());
				postJson.put("request", request);
			}
			postJson.put("comment", comment);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String postData = postJson.toString();
		AyLog.d("AuditTask", "提交的json-->" + postData);
		postMap.put("requestData", postData);
		return postMap;
	}

	/**
	 * Reads the referrer field untrimmed; an empty field skips the request and goes straight to
	 * the success dialog.
	 */
	private void sendTuijianTask() {
		String tuijianString = tuijianPhone.getText().toString();
		// Every branch that shows a closing dialog pops the screen when the dialog is dismissed,
		// even when the referrer request fails.
		if (!tuijianString.equals("")) {
			Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
			JSONObject postJson = new JSONObject();
			try {
				postJson.put("fromFriend", tuijianString);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			task.setRequestUrl(AppHelper.recommendFriendUrl, postJson);
			task.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String result) {
					if (AyResponseTool.hasError(result)) {
						AyDialog.showSimpleMsgOnlyOk(context, "请不要重复提交推荐人手机号码");
					} else {
						AyDialog.showSimpleMsgOnlyOk(context, "资料上传成功，请等待审核结果",
								new AyDialog.AyDialogListener() {

									@Override
									public void afterClick() {
										ActivityStack.popAndFinish();
									}
								});
					}
				}

				@Override
				public void onFailed(String error) {
					AyDialog.showSimpleMsgOnlyOk(context,
							"资料上传成功，推荐失败，请不要重复提交推荐人手机号码",
							new AyDialog.AyDialogListener() {

								@Override
								public void afterClick() {
									ActivityStack.popAndFinish();
								}
							});
				}
			});
			task.executeFirst(taskTag);
		} else {
			AyDialog.showSimpleMsgOnlyOk(context, "资料上传成功，请等待审核结果",
					new AyDialog.AyDialogListener() {
						@Override
						public void afterClick() {
							ActivityStack.popAndFinish();
						}
					});
		}
	}

	/**
	 * Wires the two mode labels so a tap switches modes through chooseQiye; the icons are set
	 * there, not here.
	 */
	private void initChooseQiyeLayout() {
		choose_qiye = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.huozhu_audit_choose_yes"));
		choose_geren = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.huozhu_audit_choose_no"));

		choose_qiye.setTextColor(ThemeColors.mediumGray);
		choose_geren.setTextColor(ThemeColors.mediumGray);

		choose_qiye.setText("企业");
		choose_geren.setText("个人");

		choose_qiye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseQiye(true);
			}
		});
		choose_geren.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseQiye(false);
			}
		});
	}

	/**
	 * Swaps the red and gray marks, points the adapter at the matching list, and shows the
	 * referrer row only for enterprise.
	 */
	private void chooseQiye(boolean isQiye) {
		currentChooseQiye = isQiye;
		if (currentChooseQiye) {
			choose_qiye.setCompoundDrawables(sf_select_red, null, null, null);
			choose_geren.setCompoundDrawables(sf_select_gray, null, null, null);
			view1Adapter.setPhotoItems(dataQiye);
			// Two columns fit the two enterprise photos side by side; personal mode uses one
			// column for its single photo.
			gridView1.setNumColumns(2);
			showTuijianLayout();
		} else {
			choose_qiye.setCompoundDrawables(sf_select_gray, null, null, null);
			choose_geren.setCompoundDrawables(sf_select_red, null, null, null);
			view1Adapter.setPhotoItems(dataGeren);
			gridView1.setNumColumns(1);
			hideTuijianLayout();
		}
		view1Adapter.notifyDataSetChanged();
	}

	/**
	 * The null guards cover calls made before initMainLayout has found the row.
	 */
	private void showTuijianLayout() {
		if (tuijianLayout != null) {
			tuijianLayout.setVisibility(View.VISIBLE);
		}
	}

	private void hideTuijianLayout() {
		if (tuijianLayout != null) {
			tuijianLayout.setVisibility(View.GONE);
		}
	}

	private void initDrawable() {
		// The icons are square, one thirteenth of the screen width, for example 83 pixels on a
		// 1080-pixel screen, so setCompoundDrawables can draw them.
		int drawableSize = SpotliveTabBarRootActivity.getScreenWidth() / 13;
		sf_select_red = context.getResources().getDrawable(
				ResourceIndex.getResourceId("R.drawable.sf_select_red"));
		sf_select_red.setBounds(0, 0, drawableSize, drawableSize);
		sf_select_gray = context.getResources().getDrawable(
				ResourceIndex.getResourceId("R.drawable.sf_select_gray"));
		sf_select_gray.setBounds(0, 0, drawableSize, drawableSize);
	}

	/**
	 * The raw camera or gallery path is not stored; it is sent to cropping first.
	 */
	@Override
	public void sendInitImageMessage(String path) {
		super.sendInitImageMessage(path);
		editImage(path);
	}

	/**
	 * Only a non-null cropped path is kept and passed to the handler; a null path is just logged.
	 */
	@Override
	public void sendCropImageMessage(String path) {
		super.sendCropImageMessage(path);
		Message msg = new Message();
		msg.what = initImage;
		if (path != null) {
			imagePath = path;
			handler.sendMessage(msg);
		}
		AyLog.d("司机审核", "imagePath => " + path);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	/**
	 * Index 0 opens the in-app camera and index 1 opens the system gallery; any other index is
	 * ignored.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (ActionSheet_operation) {
		case ActionSheet_picture: {
			switch (index) {
			case 0: {
				// The camera starts 150 ms later through a Handler on the current thread's looper,
				// not at once.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setClass(context, DalratorCamera.class);
						((FragmentActivity) context).startActivityForResult(
								intent, DazibaoModule.RESULT_TAKE_PHOTO);
					}
				}, 150);

				break;
			}
			// Picks from external images, with DazibaoModule.RESULT_LOAD_IMAGE as the request
			// code.
			case 1: {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_LOAD_IMAGE);
				break;
			}
			default:
				break;
			}
			break;
		}

		default:
			break;
		}
	}
}
