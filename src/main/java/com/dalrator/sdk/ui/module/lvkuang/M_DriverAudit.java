/*
 * Screen module for a driver audit form: the user picks a vehicle type from an action sheet,
 * attaches six required document photos through a grid, then submits. setAndStart inflates the
 * layout and may replace the vehicle options with values from the transaction's item. The shared
 * operation field tells the one action-sheet callback whether a tap picks a vehicle or a photo
 * source. A captured or picked image goes to the cropper, and the cropped path reaches the grid
 * slot at pointIndex through a Handler message. Submit checks photos, then the vehicle choice, and
 * uploads all paths with a JSON body holding the chosen vehicle.
 */
package com.dalrator.sdk.ui.module.lvkuang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.suyun.AuditPhotoItem;
import com.dalrator.sdk.ui.module.suyun.DriverAdapter;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class M_DriverAudit extends SpotliveModule {

	private ScrollView main;
	private TextView chooseCar;
	private AyButton ok;
	/**
	 * Values for operation; onOtherButtonClick reads operation to decide what the tapped index
	 * means, so it must be set before the user taps a sheet button.
	 */
	private final static int op_choose_car = 1;
	private final static int op_take_photo = 2;
	private int operation = op_choose_car;
	/**
	 * Grid position that receives the next cropped image; overwritten on every grid tap.
	 */
	int pointIndex = 0;
	DalratorGridView gridView1;
	DriverAdapter view1Adapter;
	List<AuditPhotoItem> view1Data;
	LinearLayout.LayoutParams gridView1P;
	/**
	 * Set true on the first grid tap and never reset; until then the handler ignores cropped
	 * images.
	 */
	boolean clickGridView1 = false;
	private String imagePath;
	/**
	 * Message.what code used to hand a cropped image path to the handler.
	 */
	private final int initImage = 0x00;
	/**
	 * Default vehicle options; initChooseArray may replace them, and onOtherButtonClick indexes
	 * this same array, so sheet entries and stored text stay aligned.
	 */
	String[] chooseArray= {
			"面包车 1.7x1.1x1米 0.6吨",
			"金杯车 2.7x1x1.2米 1.5吨",
			"4.2米 4.2x1.9x1.8米 3吨",
			"6.8米 6.8x2.35x2.2米 10吨",
			"7.6米 7.6x2.35x2.2米 10吨",
			"9.6米 9.6x2.35x2.5米 20吨",
			"12.5米 12.5x2.35x2.5米 30吨"
	};

	public M_DriverAudit(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		syncDate(false);
		super.setAndStart(ayTransaction);
		initMainLayout();
		// Runs after the layout is built; chooseArray is only read when the sheet opens, so
		// replacing it here still takes effect.
		initChooseArray(ayTransaction);
	}
	
	String spit_china = "；";
	String spit_en = ";";
	/**
	 * Splits the item's Option7 into vehicle options after turning each full-width semicolon into
	 * an ASCII one; for example "A；B;C" becomes "A;B;C" and then ["A","B","C"]. A value with no
	 * separator, or a missing item, keeps the defaults. split drops trailing empty parts, so
	 * "A;B;" yields two options, while "A;;B" yields an empty middle option.
	 */
	private void initChooseArray(AyTransaction ayTransaction) {
		Item item = MousekeTools.getItemWithTransaction(ayTransaction);
		if(item != null) {
			String chooses = item.getOption7();
			if(chooses != null && (chooses.contains(spit_china) || chooses.contains(spit_en))) {
				chooses = chooses.replaceAll(spit_china, spit_en);
				chooseArray = chooses.split(spit_en);
			}
		}
	}

	private void initMainLayout() {
		main = (ScrollView) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.lvkuang_audit"), null);
		currentLayout.addView(main, params);
		ok = (AyButton) findViewById(main,
				ResourceIndex.getResourceId("R.id.lvkuang_audit_ok"));
		ok.setSpecialBtnByTitleLayoutColor(context,
				ThemeColors.resolveThemeColor(), ThemeColors.lightGray,
				ThemeColors.white);
		ok.setText("提交");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gate order on submit: double-click guard, login check, photo check, vehicle
				// check; uploadFile runs only if every step passes, and each check shows its own
				// dialog.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if (LoginUiActivity.needLoginFromLoginActivity(context)) {
					return;
				}
				if(!checkImgs()) {
					return;
				}
				if(!checkChoose()) {
					return;
				}
				uploadFile();
			}
			
		});

		TextView title = (TextView) findViewById(main,
				ResourceIndex.getResourceId("R.id.lvkuang_audit_title"));
		title.setTextColor(ThemeColors.resolveThemeColor());

		TextView xieyi = (TextView) findViewById(main,
				ResourceIndex.getResourceId("R.id.lvkuang_audit_xieyi"));
		xieyi.setTextColor(ThemeColors.resolveThemeColor());
		xieyi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				MousekeTools.showXieyiOfApp(context);
			}
		});

		chooseCar = (TextView) findViewById(main,
				ResourceIndex.getResourceId("R.id.lvkuang_audit_choosecar"));
		chooseCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				operation = op_choose_car;
				showActionSheet(chooseArray);
			}
		});

		/**
		 * 上传图片
		 */
		int w = SpotliveTabBarRootActivity.getScreenWidth() / 20;
		int g = (SpotliveTabBarRootActivity.getScreenWidth() - w * 4) / 3;
		gridView1P = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView1P.gravity = Gravity.CENTER_HORIZONTAL;
		gridView1P.bottomMargin = w;
		gridView1P.topMargin = w;
		gridView1 = (DalratorGridView) findViewById(main,
				ResourceIndex.getResourceId("R.id.lvkuang_audit_grid"));
		gridView1.setLayoutParams(gridView1P);
		view1Adapter = new DriverAdapter(context);
		view1Adapter.setIconSize(g);
		initView1Data();
		view1Adapter.setPhotoItems(view1Data);
		gridView1.setAdapter(view1Adapter);
		gridView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView1.setHorizontalSpacing(w);

		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Remembers the tapped slot and opens the photo source sheet; in
				// onOtherButtonClick index 0 opens the camera and 1 opens the gallery.
				clickGridView1();
				pointIndex = position;
				showActionSheet(ServerConfig.pickOptions);
				operation = op_take_photo;
			}
		});
	}

	private void clickGridView1() {
		clickGridView1 = true;
	}
	
	/**
	 * Builds the six required photo slots; their list order is what pointIndex maps to and the
	 * order in which checkImgs reports missing photos.
	 */
	private void initView1Data() {
		view1Data = new ArrayList<AuditPhotoItem>();
		AuditPhotoItem shenfenzheng = new AuditPhotoItem();
		shenfenzheng.iconPath = null;
		shenfenzheng.name = "身份证正面";
		shenfenzheng.nameMustEnter = true;
		
		AuditPhotoItem driverIdIcon = new AuditPhotoItem();
		driverIdIcon.iconPath = null;
		driverIdIcon.name = "驾驶证";
		driverIdIcon.nameMustEnter = true;
		
		AuditPhotoItem zigeIcon = new AuditPhotoItem();
		zigeIcon.iconPath = null;
		zigeIcon.name = "从业资格证";
		zigeIcon.nameMustEnter = true;

		AuditPhotoItem xingshizhengIcon = new AuditPhotoItem();
		xingshizhengIcon.iconPath = null;
		xingshizhengIcon.name = "行驶证";
		xingshizhengIcon.nameMustEnter = true;
		
		AuditPhotoItem yingyunzhengIcon = new AuditPhotoItem();
		yingyunzhengIcon.iconPath = null;
		yingyunzhengIcon.name = "营运证";
		yingyunzhengIcon.nameMustEnter = true;

		AuditPhotoItem qiangzhibaoxiandanIcon = new AuditPhotoItem();
		qiangzhibaoxiandanIcon.iconPath = null;
		qiangzhibaoxiandanIcon.name = "强制保险单";
		qiangzhibaoxiandanIcon.nameMustEnter = true;

		view1Data.add(shenfenzheng);
		view1Data.add(driverIdIcon);
		view1Data.add(zigeIcon);
		view1Data.add(xingshizhengIcon);
		view1Data.add(yingyunzhengIcon);
		view1Data.add(qiangzhibaoxiandanIcon);
	}
	
	/**
	 * Stops at the first slot whose path is null or empty and names that slot in the dialog.
	 */
	private boolean checkImgs() {
		for(AuditPhotoItem item : view1Data) {
			String iconPath = item.iconPath;
			if(iconPath == null || iconPath.equals("")) {
				AyDialog.showSimpleMsgOnlyOk(context, "请上传" + item.name);
				return false;
			}
		}
		return true;
	}

	/**
	 * An empty label means no vehicle has been picked yet, because only onOtherButtonClick sets
	 * this text.
	 */
	private boolean checkChoose() {
		if(chooseCar.getText().toString().equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择车型");
			return false;
		}
		return true;
	}

	/**
	 * The context must be a FragmentActivity or the cast throws; the module itself is the
	 * listener, so taps come back to onOtherButtonClick.
	 */
	private void showActionSheet(String[] array) {
		ActionSheet
				.createBuilder(context,
						((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles(
						array)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (operation) {
		case op_choose_car:
			// The index comes from a sheet built from chooseArray, so it is in range for this
			// array.
			chooseCar.setText(chooseArray[index]);
			break;
		case op_take_photo:
			switch (index) {
			case 0:
				// 拍照
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent();
						intent.setClass(context, DalratorCamera.class);
						((FragmentActivity) context).startActivityForResult(intent,
								DazibaoModule.RESULT_TAKE_PHOTO);
					}
				}, 150);
				break;
			case 1:
				// Opens the system picker for images in external media storage.
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(intent,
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
	public void sendCropImageMessage(String file_path) {
		super.sendCropImageMessage(file_path);
		Message msg = new Message();
		msg.what = initImage;
		if (file_path != null) {
			imagePath = file_path;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void sendInitImageMessage(final String file_path) {
		super.sendInitImageMessage(file_path);
		// Only photo mode forwards the image to cropping; in vehicle mode the path is ignored.
		switch (operation) {
		case op_take_photo:
			//裁剪
			editImage(file_path);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Collects one path per slot in grid order; checkImgs has already ensured none is null or
	 * empty.
	 */
	private void uploadFile() {
		List<String> iconPaths = new ArrayList<String>();
		for(AuditPhotoItem item : view1Data) {
			iconPaths.add(item.iconPath);
		}
		int count = iconPaths.size();
		if (count == 0) {
			return;
		}
		
		// The part name is "images" for a single file and "images[]" for several; with six slots
		// the array form is used.
		final String fileName = count == 1 ? "images" : "images[]";
		List<UploadFile> files = new ArrayList<UploadFile>();
		for (int i = 0; i < count; i++) {
			UploadFile file = new UploadFile();
			file.fileName = fileName;
			file.filePath = iconPaths.get(i);
			files.add(file);
		}

		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, files,
				getPostMap());
		// A transport failure and a response that AyResponseTool flags as an error show the same
		// message; only a clean result shows success and closes the screen when OK is tapped.
		task.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {

			@Override
			public void onFailed() {
				AyDialog.showSimpleMsgOnlyOk(context, "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
			}

			@Override
			public void onSuccess(String result) {
				if (!AyResponseTool.hasError(result)) {
					AyDialog.showSimpleMsgOnlyOk(context, "上传成功",
							new AyDialog.AyDialogListener() {
								
								@Override
								public void afterClick() {
									ActivityStack.popAndFinish();									
								}
							});
					return;
				}
				AyDialog.showSimpleMsgOnlyOk(context,
						"资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
			}
		});
		task.execute();
	}

	/**
	 * Sends one form field, requestData, holding a JSON object whose only key is comment, set to
	 * the chosen vehicle label, e.g. {"comment":"A"}.
	 */
	private Map<String, String> getPostMap() {
		Map<String, String> map = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("comment", chooseCar.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		AyLog.d("AuditTask", "提交的json-->" + json);
		map.put("requestData", json);
		return map;
	}
	
	/**
	 * The no-argument Handler is bound to the looper of the thread that builds the module, so slot
	 * updates and adapter refreshes run there.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case initImage:
				if (imagePath != null) {
					if (clickGridView1) {
						// Writes the cropped path into the slot last tapped and redraws the grid
						// so the thumbnail appears.
						view1Data.get(pointIndex).iconPath = imagePath;
						view1Adapter.setPhotoItems(view1Data);
						view1Adapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}

	};

	/**
	 * Passes the uncropped path under the "before_crop_image" extra to CropImageActivity.
	 */
	private void editImage(String filePath) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", filePath);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_CropImage);
	}

}
