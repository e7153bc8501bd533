/*
 * Drives a two-mode audit form where the user picks the geren or gongsi mode, fills two photo
 * slots for that mode and, in geren mode only, a name, sex and age. Tapping a grid slot records
 * its index and opens a picture action sheet. The camera or gallery result goes through cropping,
 * and the cropped path is posted to the handler, which writes it into that slot of the current
 * mode's list and refreshes the grid. Submitting validates the current mode, then uploads its
 * image paths with a JSON comment built from the form.
 */
package com.dalrator.sdk.ui.module.zhaohuoer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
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
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.suyun.AuditPhotoItem;
import com.dalrator.sdk.ui.module.suyun.DriverAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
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
 * Also acts as the listener for every action sheet it opens, so one callback serves both the
 * picture sheet and the sex sheet.
 */
public class JobSearchAuditModule extends SpotliveModule implements ActionSheet.ActionSheetListener {

    String welcomeStr = "欢迎您加入找活儿平台";

    LinearLayout mainLayout;

    TextView auditTitle;

    Drawable sf_select_red;
    Drawable sf_select_gray;

    TextView choose_geren;
    TextView choose_gongsi;

    DriverAdapter view1Adapter;
    HeaderGridView gridView1;

    List<AuditPhotoItem> dataGeren;
    List<AuditPhotoItem> dataGongsi;

    EditText nameEdit;
    TextView sexTxt;
    EditText ageEdit;

    AyButton submit;

    /**
     * Index of the grid slot last tapped; the handler writes the cropped image path into this
     * position.
     */
    int pointIndex = 0;

    /**
     * Tells onOtherButtonClick which sheet is open, since both sheets share one listener; each
     * opener sets it just before showing its sheet.
     */
    int ActionSheet_operation = ActionSheet_picture;

    private final static int ActionSheet_picture = 1;
    private final static int ActionSheet_sex = 2;

    /**
     * Starts false, so the form first opens in gongsi mode with the base info layout hidden.
     */
    boolean currentChooseGeren = false;

    LinearLayout baseInfoLayout;

    private String imagePath;

    /**
     * Constant used as the message "what" for the handler's image update case.
     */
    private final int initImage = 0;

    /**
     * Both are derived from screen width in the constructor, for example width 1080 gives space 54
     * and itemIconSize (1080 - 162) / 3 = 306.
     */
    int space;
    int itemIconSize;
    LinearLayout.LayoutParams gridView1P;

    /**
     * Picks the list by currentChooseGeren at the moment the message is handled, not when the slot
     * was tapped, and ignores the message while imagePath is null.
     */
    final Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    switch (msg.what) {
	    case initImage:
		if (imagePath != null) {
		    if (currentChooseGeren) {
			dataGeren.get(pointIndex).iconPath = imagePath;
			view1Adapter.setPhotoItems(dataGeren);
		    } else {
			dataGongsi.get(pointIndex).iconPath = imagePath;
			view1Adapter.setPhotoItems(dataGongsi);
		    }
		    view1Adapter.notifyDataSetChanged();
		}
		break;

	    default:
		break;
	    }
	}
    };

    public JobSearchAuditModule(Context context) {
	super(context);

	space = SpotliveTabBarRootActivity.getScreenWidth() / 20;
	itemIconSize = (SpotliveTabBarRootActivity.getScreenWidth() - space * 3) / 3;

	gridView1P = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	gridView1P.gravity = Gravity.CENTER_HORIZONTAL;

	gridView1P.bottomMargin = space;
	gridView1P.topMargin = space;
    }

    /**
     * Swaps the selection icons, points the shared adapter at the matching list and shows or hides
     * the base info fields; both modes use two columns.
     */
    private void chooseGeren(boolean isGeren) {
	currentChooseGeren = isGeren;
	if (isGeren) {
	    choose_geren.setCompoundDrawables(sf_select_red, null, null, null);
	    choose_gongsi.setCompoundDrawables(sf_select_gray, null, null, null);
	    view1Adapter.setPhotoItems(dataGeren);
	    gridView1.setNumColumns(2);
	    showTuijianLayout();

	} else {
	    choose_geren.setCompoundDrawables(sf_select_gray, null, null, null);
	    choose_gongsi.setCompoundDrawables(sf_select_red, null, null, null);
	    view1Adapter.setPhotoItems(dataGongsi);
	    gridView1.setNumColumns(2);
	    hideTuijianLayout();
	}
	view1Adapter.notifyDataSetChanged();
    }

    /**
     * Requires context to be a FragmentActivity, because of the cast used to get its fragment
     * manager.
     */
    private void showActionSheet(String[] items) {
	ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager()).setCancelButtonTitle("取消")
		.setOtherButtonTitles(items).setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

    }

    /**
     * In the picture sheet, index 0 opens the in-app camera after a 150 ms delay and index 1 opens
     * the gallery picker; any other index does nothing.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
	switch (ActionSheet_operation) {
	case ActionSheet_picture:
	    switch (index) {
	    case 0: // 拍照
		new Handler().postDelayed(new Runnable() {
		    public void run() {
			Intent intent = new Intent();
			intent.setClass(context, DalratorCamera.class);
			((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
		    }
		}, 150);
		break;
	    case 1: // 选择图片
		Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		((FragmentActivity) context).startActivityForResult(pickIntent, DazibaoModule.RESULT_LOAD_IMAGE);
		break;
	    default:
		break;
	    }

	    break;
	case ActionSheet_sex:

	    // Index maps straight into genderLabels, the same array the sex sheet was built from, so
	    // the chosen label becomes the field's text.
	    sexTxt.setText(AppHelper.genderLabels[index]);

	    break;
	default:
	    break;
	}
    }

    /**
     * Sends each incoming image path on to cropping, so slots only ever receive cropped paths.
     */
    @Override
    public void sendInitImageMessage(String filePath) {
	super.sendInitImageMessage(filePath);
	editImage(filePath);
    }

    private void editImage(String filePath) {
	Intent intent = new Intent(context, CropImageActivity.class);
	intent.putExtra("before_crop_image", filePath);
	((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
    }

    /**
     * Only a non-null path updates imagePath and posts the update; the log line runs in both
     * cases.
     */
    @Override
    public void sendCropImageMessage(String filePath) {
	super.sendCropImageMessage(filePath);
	Message message = new Message();
	message.what = initImage;
	if (filePath != null) {
	    imagePath = filePath;
	    handler.sendMessage(message);
	}
	AyLog.d("司机审核", "imagePath => " + filePath);
    }

    /**
     * Order matters: drawables and photo lists must exist before the layout is built, and
     * chooseGeren needs the views and adapter created by initMainLayout.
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
	chooseGeren(currentChooseGeren);
    }

    /**
     * Checks fields only in geren mode and reports just the first empty one, in the order name,
     * sex, age; gongsi mode always passes.
     */
    private boolean checkBaseInfo() {
	boolean ok = true;

	if (currentChooseGeren) {

	    if (nameEdit.getText().toString().equals("")) {
		AyDialog.showSimpleMsgOnlyOk(context, "请输入姓名");
		ok = false;
	    } else if (sexTxt.getText().toString().equals("")) {
		AyDialog.showSimpleMsgOnlyOk(context, "请选择性别");
		ok = false;
	    } else if (ageEdit.getText().toString().equals("")) {
		AyDialog.showSimpleMsgOnlyOk(context, "请输入年龄");
		ok = false;
	    }
	}

	return ok;
    }

    /**
     * Fails on the first slot of the current mode still lacking a path, showing a single dialog;
     * since the lists start with null paths, both slots must be filled.
     */
    private boolean checkImgs() {
	boolean ok = true;
	List<AuditPhotoItem> data = currentChooseGeren ? dataGeren : dataGongsi;
	for (AuditPhotoItem item : data) {
	    if (item.iconPath == null) {
		AyDialog.showSimpleMsgOnlyOk(context, "请上传相应证件图片");
		ok = false;
		break;
	    }
	}
	return ok;
    }

    @Override
    public void updateList() {
	super.updateList();

	hideNodataLayout();
    }

    /**
     * Inflates the form, wires the mode toggles, the photo grid, the sex picker and the submit
     * button; it assumes mainLayout is set before initChooseGerenLayout runs.
     */
    private void initMainLayout() {
	mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.audit_jobsearch"), null);
	mainLayout.setPadding(space, space, space, space);
	initChooseGerenLayout();

	currentLayout.addView(mainLayout, params);

	auditTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.jobsearch_audit_title"));
	auditTitle.setTextColor(ThemeColors.coralRed);
	auditTitle.setText(welcomeStr);
	// Overrides the coralRed color set two lines above with the theme color.
	auditTitle.setTextColor(ThemeColors.resolveThemeColor());

	gridView1 = (HeaderGridView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.jobsearch_audit_gridview_1"));
	gridView1.setLayoutParams(gridView1P);

	view1Adapter = new DriverAdapter(context);

	gridView1.setNumColumns(2);
	view1Adapter.setIconSize(itemIconSize);
	if (currentChooseGeren)
	    view1Adapter.setPhotoItems(dataGeren);
	else
	    view1Adapter.setPhotoItems(dataGongsi);
	gridView1.setAdapter(view1Adapter);
	gridView1.setSelector(new ColorDrawable(0));
	gridView1.setHorizontalSpacing(space);

	// Every tap resets the operation to the picture sheet, so a later sex selection cannot leave
	// the wrong mode behind.
	gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		pointIndex = position;
		ActionSheet_operation = ActionSheet_picture;
		showActionSheet(AppHelper.pickOptions);
	    }
	});

	baseInfoLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.jobsearch_audit_baseinfo_layout"));
	nameEdit = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.jobsearch_audit_name"));
	sexTxt = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.jobsearch_audit_sex"));
	ageEdit = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.jobsearch_audit_age"));

	sexTxt.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View view) {
		ActionSheet_operation = ActionSheet_sex;
		showActionSheet(AppHelper.genderLabels);
	    }
	});

	submit = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.jobsearch_audit_submit"));
	submit.setDefaultView(context);
	submit.setText("提\t\t交");

	submit.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Guards run in order: the double-click throttle, the login check, then the
		// already-audited check, each returning early without uploading.
		if (!AvoidDoubleClick.clickAble()) {
		    return;
		}
		if (LoginUiActivity.needLoginFromLoginActivity(context)) {
		    return;
		}
		if (hasAudit()) {
		    AyDialog.showSimpleMsgOnlyOk(context, "您已经是找活儿企业会员,无需重复提交");
		    return;
		}
		// Short-circuit order means image problems are reported first and base info is checked
		// only once all slots have paths.
		if (checkImgs() && checkBaseInfo()) {
		    uploadFile();
		}

	    }
	});

    }

    /**
     * Returns a map holding one entry, requestData, whose value is a JSON object with a single
     * comment field; in geren mode the comment joins the trimmed name, sex and age, otherwise it
     * is just the gongsi text.
     */
    private Map<String, String> getPostMap() {
	Map<String, String> map = new HashMap<String, String>();

	JSONObject requestData = new JSONObject();

	StringBuilder sb = new StringBuilder();
	try {

	    if (currentChooseGeren) {
		sb.append("个人申请。").append("姓名：").append(nameEdit.getText().toString().trim()).append("，").append("性别：")
			.append(sexTxt.getText().toString().trim()).append("，").append("年龄：").append(ageEdit.getText().toString().trim());
	    } else {
		sb.append("公司申请。");
	    }
	    requestData.put("comment", sb.toString());

	} catch (JSONException e) {
	    e.printStackTrace();
	}

	// If the JSON put fails, the exception is printed and an empty JSON object is still sent.
	map.put("requestData", requestData.toString());

	return map;
    }

    /**
     * Collects the current mode's paths in slot order, so the first uploaded file is slot 0, and
     * starts the upload with the form map through executeFirst under this module's task tag.
     */
    private void uploadFile() {
	List<String> imgList = new ArrayList<String>();

	if (currentChooseGeren) {
	    for (AuditPhotoItem item : dataGeren) {
		imgList.add(item.iconPath);
	    }
	} else {
	    for (AuditPhotoItem item : dataGongsi) {
		imgList.add(item.iconPath);
	    }
	}

	if (imgList.size() == 0)
	    return;

	List<UploadFile> uploadFiles = UploadFile.getUploadFiles(imgList);

	UploadFilesAndMapTask uploadTask = new UploadFilesAndMapTask(context, uploadFiles, getPostMap());
	uploadTask.setResponseListener(new BaseTask.ResponseListener() {

	    @Override
	    public void onSuccess(String json) {
		// A response carrying an error code keeps the user on this screen unless the code is 4502,
		// which shows its own message and then pops the activity.
		if (AyResponseTool.hasError(json)) {
		    int code = AyResponseTool.getErrorCode(json);
		    if (code == 4502) {
			AyDialog.showSimpleMsgOnlyOk(context, "您的注册信息已经在平台提交过,请联系找活儿客服!", new AyDialog.AyDialogListener() {

			    @Override
			    public void afterClick() {
				ActivityStack.popAndFinish();
			    }
			});
		    } else {
			AyDialog.showSimpleMsgOnlyOk(context, "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
		    }
		} else {
		    // Only a response with no error shows the success dialog, and closing that dialog pops
		    // the activity.
		    AyDialog.showSimpleMsgOnlyOk(context, "资料上传成功，请等待审核结果", new AyDialog.AyDialogListener() {

			@Override
			public void afterClick() {
			    ActivityStack.popAndFinish();
			}
		    });
		}
	    }

	    @Override
	    public void onFailed(String msg) {
		// Transport failures show the same message as non-4502 error codes and keep the form open.
		AyDialog.showSimpleMsgOnlyOk(context, "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
	    }
	});
	uploadTask.executeFirst(taskTag);
    }

    /**
     * Clicking either label switches mode through chooseGeren, which repaints both icons.
     */
    private void initChooseGerenLayout() {
	choose_geren = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.jobsearch_audit_choose_yes"));
	choose_gongsi = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.jobsearch_audit_choose_no"));

	choose_geren.setTextColor(ThemeColors.mediumGray);
	choose_gongsi.setTextColor(ThemeColors.mediumGray);

	choose_geren.setText("个人");
	choose_gongsi.setText("公司");

	choose_geren.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View arg0) {
		chooseGeren(true);
	    }
	});
	choose_gongsi.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View arg0) {
		chooseGeren(false);
	    }
	});
    }

    /**
     * True only when locally stored user info exists, has a level list, and that list contains the
     * exact name 认证商家; a missing user or list counts as not audited.
     */
    private boolean hasAudit() {
	boolean hasAudit = false;
	UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
	if (userInfo != null) {
	    List<String> levelList = userInfo.getHuiyuanLevelName();
	    if (levelList != null && levelList.contains("认证商家")) {
		hasAudit = true;
	    }
	}
	return hasAudit;
    }

    /**
     * The null checks make these helpers harmless if called before initMainLayout has found the
     * layout.
     */
    private void hideTuijianLayout() {
	if (baseInfoLayout != null)
	    baseInfoLayout.setVisibility(View.GONE);
    }

    private void showTuijianLayout() {
	if (baseInfoLayout != null)
	    baseInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds fresh lists on every setAndStart, each with two slots whose paths start null; slots
     * are kept as distinct objects per mode, so filling one mode does not fill the other.
     */
    private void initView1Data() {
	dataGeren = new ArrayList<AuditPhotoItem>();

	AuditPhotoItem item0 = new AuditPhotoItem();
	item0.iconPath = null;
	item0.name = "身份证正面";

	AuditPhotoItem item1 = new AuditPhotoItem();
	item1.iconPath = null;
	item1.name = "身份证反面";

	dataGeren.add(item0);
	dataGeren.add(item1);

	AuditPhotoItem item2 = new AuditPhotoItem();
	item2.iconPath = null;
	item2.name = "身份证正面";

	AuditPhotoItem item3 = new AuditPhotoItem();
	item3.iconPath = null;
	item3.name = "营业执照";

	dataGongsi = new ArrayList<AuditPhotoItem>();
	dataGongsi.add(item2);
	dataGongsi.add(item3);

    }

    /**
     * Icon bounds are width / 13 square, for example 83 by 83 on a 1080-wide screen; setBounds is
     * needed because setCompoundDrawables uses the drawable's bounds.
     */
    private void initDrawable() {
	int iconDrawableWidth = SpotliveTabBarRootActivity.getScreenWidth() / 13;

	sf_select_red = context.getResources().getDrawable(ResourceIndex.getResourceId("R.drawable.sf_select_red"));
	sf_select_red.setBounds(0, 0, iconDrawableWidth, iconDrawableWidth);

	sf_select_gray = context.getResources().getDrawable(ResourceIndex.getResourceId("R.drawable.sf_select_gray"));
	sf_select_gray.setBounds(0, 0, iconDrawableWidth, iconDrawableWidth);
    }

    /**
     * Runs the base login handling first, then passes null to saveUserInfo.
     */
    @Override
    public void loginSuccess() {
	super.loginSuccess();
	DalratorLoginAdapter.saveUserInfo(context, null);
    }

}
