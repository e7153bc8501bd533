/*
 * Collects a driver's registration for review: three required document photos, a car type, a plate
 * number and a seat count, and submits them through a chain of requests. setAndStart fills the
 * photo slots before building the layout, and when the user is logged in it also loads the booth
 * and category lists. Photo picks go through the ActionSheet callbacks and the crop screen opened
 * by sendInitImageMessage. sendCropImageMessage then posts the cropped path to handler, which
 * stores it in the tapped slot. On submit, the photos are validated, then the car type, then the
 * plate. The photos are then uploaded along with the JSON from getPostMap. A clean response leads
 * to sending the plate and car type through CollectionOperator, and finally to creating a booth
 * and/or category, depending on which loaded lists are empty.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.ShowHtmlModule;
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
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for both action sheets it shows, the photo source sheet and the seat count
 * sheet; ActionSheet_operation tells the shared callback which one is open.
 */
public class SanjinxingDriverAuditModule extends SpotliveModule implements ActionSheet.ActionSheetListener {
	TextView_Login txt_xieyi_title, txt_xieyi;
	AyButton	submit;
	LinearLayout mainLayout;
	TextView auditTitle, choose_title, carNumberTitle;
	EditText choose_context/*车型*/, carNumber/*车牌号*/,zuoweiNum;
	TextView zuoweiNumTitle;

	/**
	 * One entry per grid cell, in grid order; a null iconPath means no photo has been chosen for
	 * that slot yet.
	 */
	List<AuditPhotoItem> view1Data;

	HeaderGridView 		gridView1;
	DriverAdapter 		view1Adapter;
	/**
	 * Message code that handleMessage reacts to; sendCropImageMessage uses it for every cropped
	 * path it posts.
	 */
	private final int initImage = 0;
	private static final int ActionSheet_picture = 1;
	private static final int ActionSheet_zuowei = 2;
	String[] zuoweiArray = {"1", "2", "3", "4", "5", "6", "7"};
	String welcomeStr = "欢迎您加入三晋行";
	/**
	 * Only clickGridView1() sets this to true, and nothing in the class sets it back, so after the
	 * first tap the handler accepts every later cropped path.
	 */
	boolean clickGridView1 = false;
	/**
	 * Grid position of the most recently tapped photo slot; the handler writes the next cropped
	 * path into view1Data at this index.
	 */
	int pointIndex = 0;
	private String imagePath;
	/**
	 * Read in onOtherButtonClick to tell whether the button index refers to currentStr or to
	 * zuoweiArray.
	 */
	int ActionSheet_operation = ActionSheet_picture;
	String[] currentStr = {"拍照", "从相册中获取" };
	
	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * module; the adapter update therefore runs on that thread.
	 */
	final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case initImage:
                	// Both checks are needed: pointIndex only points at a real slot once a grid
                	// cell has been tapped, and a null path would blank the slot.
                	if(imagePath != null && clickGridView1) {
        			   	view1Data.get(pointIndex).iconPath = imagePath;
                		// The list is handed back to the adapter before notifyDataSetChanged so
                		// the grid redraws the thumbnail of the updated slot.
                		view1Adapter.setPhotoItems(view1Data);
                		view1Adapter.notifyDataSetChanged();
                	}
                    break;
            }
        }
    };

	public SanjinxingDriverAuditModule(Context c) {
		super(c);
	}
	
	/**
	 * Sent as the operation name both when building the plate and car type collections and to
	 * CollectionOperator.sendRequest.
	 */
	private String currentOperation = "write";
	private UserInfo userInfo;
	/**
	 * Filled by getAllBooth and getMcategory, which append parsed entries; submitCarNumber reads
	 * their sizes to decide whether a booth, a category or neither must be created.
	 */
	private List<Merchants> boothList = new ArrayList<Merchants>();
	private List<MerchantsCategory> cateList = new ArrayList<MerchantsCategory>();

	private CollectionOperator operator;
	private List<ShunfengcheCollection> requestCollections;

	/**
	 * One fiftieth of the screen width, used as padding, grid margins and horizontal spacing; on a
	 * 1080 px wide screen space is 21.
	 */
	int space = SpotliveTabBarRootActivity.getScreenWidth() / 50, itemIconSize;
	LinearLayout.LayoutParams gridView1P;

	/**
	 * Starts the crop screen with the picked image path under "before_crop_image"; the result goes
	 * back to the hosting FragmentActivity with the DazibaoModule.RESULT_CropImage request code.
	 */
	private void editImage(final String beforePath) {
		Intent intent = new Intent(context,CropImageActivity.class);
		intent.putExtra("before_crop_image", beforePath);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_CropImage);
	}

	private String message_Success = "资料上传成功，请等待审核结果";

	/**
	 * Returns true only when a locally stored user exists and isSijiInWLSJ reports it; a missing
	 * user counts as not yet registered, so the form can be submitted.
	 */
	private boolean hasAudit() {
		UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		if (userInfo != null && userInfo.isSijiInWLSJ()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 显示主布局
	 */
	private void initMainLayout() {
		// Inflated without a parent and then added to the slide container that showSlidelayout
		// prepares; the add uses the inherited this.params, not the local params built below.
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.sanjinxing_driver_audit"),
				null);
		// Width of each row label, a quarter of the screen (270 px on a 1080 px screen). It is
		// shared by the car type, plate and seat labels so their inputs line up.
		int c = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(c,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.setPadding(space, space, space, space);

		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, this.params);

		auditTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.sanjinxing_driver_audit_title"));
		auditTitle.setTextColor(ThemeColors.vermilion);
		auditTitle.setText(welcomeStr);
		auditTitle.setTextSize(currentTxtSize + 2);
		// This later colour call overrides the one above, and the title is then hidden.
		auditTitle.setTextColor(ThemeColors.scarletRed);
		auditTitle.setVisibility(View.GONE);
		
		choose_title = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.sanjinxing_driver_audit_choose_title"));
		choose_context = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.sanjinxing_driver_audit_choose_context"));
		choose_title.setText("输入车型 : ");
		choose_context.setHint("请输入");
		
		choose_title.setTextColor(ThemeColors.mediumGray);
		choose_title.setTextSize(currentTxtSize);
		choose_context.setTextSize(currentTxtSize);
		choose_context.setTextColor(ThemeColors.mediumGray);
		
		carNumberTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.sanjinxing_driver_audit_car_number_title"));
		carNumber = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.sanjinxing_driver_audit_car_number"));
		carNumberTitle.setText("车牌号码 : ");
		carNumber.setHint("请输入");

		zuoweiNumTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.sanjinxing_driver_audit_car_tuijian_title"));
		zuoweiNum = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.sanjinxing_driver_audit_car_tuijian"));
		zuoweiNumTitle.setText("座位数 : ");
		zuoweiNum.setHint("请选择");
		// Not focusable, so the keyboard never opens for this field: a tap picks the seat count from
		// zuoweiArray, and getPostMap sends it as the seat part of the comment.
		zuoweiNum.setFocusable(false);
		zuoweiNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					ActionSheet_operation = ActionSheet_zuowei;
					showActionSheet(zuoweiArray);
				}
			}
		});
		
		zuoweiNumTitle.setTextColor(ThemeColors.mediumGray);
		zuoweiNumTitle.setTextSize(currentTxtSize);
		zuoweiNum.setTextColor(ThemeColors.mediumGray);
		zuoweiNum.setTextSize(currentTxtSize);

		carNumberTitle.setTextColor(ThemeColors.mediumGray);
		carNumberTitle.setTextSize(currentTxtSize);
		carNumber.setTextSize(currentTxtSize);
		carNumber.setTextColor(ThemeColors.mediumGray);

		choose_title.setLayoutParams(params);
		carNumberTitle.setLayoutParams(params);
		zuoweiNumTitle.setLayoutParams(params);
		
		gridView1 = (HeaderGridView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.sanjinxing_driver_audit_gridview_1"));
		gridView1P = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView1P.gravity = Gravity.CENTER_HORIZONTAL;
		gridView1P.bottomMargin = space;
		gridView1P.topMargin = space;
		gridView1.setLayoutParams(gridView1P);
		view1Adapter = new DriverAdapter(context);
		// Four icons per row with four gaps of space removed; for a 1080 px screen with space 21,
		// (1080 - 84) / 4 = 249 px.
		itemIconSize = (SpotliveTabBarRootActivity.getScreenWidth() - space * 4) / 4;
		view1Adapter.setIconSize(itemIconSize);
		view1Adapter.setPhotoItems(view1Data);
		gridView1.setAdapter(view1Adapter);
		// A transparent selector, so tapping a cell shows no highlight.
		gridView1.setSelector(new ColorDrawable(0));
		gridView1.setHorizontalSpacing(space);
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
										long id) {
					// The flag and pointIndex are set before the sheet appears, so the cropped
					// path later lands in this cell.
					clickGridView1();
					pointIndex = position;
					showActionSheet(currentStr);
					ActionSheet_operation = ActionSheet_picture;
				}
			});
		
		txt_xieyi_title = (TextView_Login) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.sanjinxing_driver_audit_xieyi_txt"));
		txt_xieyi = (TextView_Login) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.sanjinxing_driver_audit_xieyi_txt_click"));
		txt_xieyi_title.setTextSize(currentTxtSize);
		txt_xieyi.setTextSize(currentTxtSize);
		txt_xieyi_title.setText("点击提交即表示您同意");
		txt_xieyi.setText("车主注册合作协议");
		txt_xieyi_title.setTextColor(Color.GRAY);
		txt_xieyi.setTextColor(ThemeColors.resolveThemeColor());
		txt_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
		            // Puts the agreement title in the static ShowHtmlModule.htmlTitle, then asks
		            // MousekeTools to open the next UI with id 10048.
		            ShowHtmlModule.htmlTitle = MousekeTools.getTextFromResId(context,
							ResourceIndex.getResourceId("R.string._the_agreement_"));

		            MousekeTools.displayNextUi(null, null,
							10048, "", null, SpotLiveEngine.userInfo, context);
                }
            }
        });

		submit = (AyButton) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.sanjinxing_driver_audit_submit"));
		submit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.skyAzure,
				ThemeColors.lightGray, ThemeColors.white);
		submit.setText("提交");

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble()) {
					// Stops here if needLoginFromLoginActivity reports that the user must log in
					// first; nothing is validated or uploaded.
					if (LoginUiActivity.needLoginFromLoginActivity(context)) {
						return;
					}
					// The checks short-circuit in order: photos, then car type, then plate. Only
					// the first failing check shows its dialog.
					if (hasAudit()) {
						AyDialog.showSimpleMsgOnlyOk(context,
								"您已经成功加入三晋行,无需重复提交");
					} else if (checkImgs() && checkChoose()
							&& checkCarNumber()) {
						uploadFile();
					}
				}
			}
		});
	}

	/**
	 * Stops at the first required slot without a path and shows one dialog; all three slots from
	 * initView1Data are required, so all three photos must be chosen.
	 */
	private boolean checkImgs() {
		boolean result = true;
		for (AuditPhotoItem item : view1Data) {
			if (item.nameMustEnter && item.iconPath == null) {
				result = false;
				AyDialog.showSimpleMsgOnlyOk(context,
						"请上传相应证件图片");
				break;
			}
		}
		return result;
	}

	/**
	 * The raw text is compared, not the trimmed text, so input made only of spaces passes this
	 * check.
	 */
	private boolean checkChoose() {
		boolean result = true;
		String chooseStr = choose_context.getText().toString();
		if(chooseStr.equals("")) {
			result = false;
			AyDialog.showSimpleMsgOnlyOk(context,
					"请输入车型");
		}
		return result;
	}
	
	/**
	 * Plate validity is judged entirely by UserInfo.isCarnumberNO on the untrimmed input.
	 */
	private boolean checkCarNumber() {
		boolean result = true;
		String inputTxt = carNumber.getText().toString();
		if (!UserInfo.isCarnumberNO(inputTxt)) {
			result = false;
			AyDialog.showSimpleMsgOnlyOk(context, "请输入正确车牌号");
		}
		return result;
	}
	
	/**
	 * Must run before initMainLayout, because the adapter is given this list and the grid shows
	 * its three slots in this order: driving licence, vehicle licence, car body.
	 */
	private void initView1Data() {
		view1Data = new ArrayList<AuditPhotoItem>();
		AuditPhotoItem item1 = new AuditPhotoItem();
		item1.iconPath = null;
		item1.name = "驾驶证";
		item1.nameMustEnter = true;
		AuditPhotoItem item2 = new AuditPhotoItem();
		item2.iconPath = null;
		item2.name = "行驶证";
		item2.nameMustEnter = true;
		AuditPhotoItem item3 = new AuditPhotoItem();
		item3.iconPath = null;
		item3.name = "车身照";
		item3.nameMustEnter = true;
		view1Data.add(item1);
		view1Data.add(item2);
		view1Data.add(item3);
	}
	
	/**
	 * 点击相应项目
	 */
	private void clickGridView1() {
		clickGridView1 = true;
	}

	/**
	 * Uses a separate cancel button, so the index passed to onOtherButtonClick counts only the
	 * given titles, starting at 0.
	 */
	private void showActionSheet(String[] str) {
		ActionSheet
				.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles(str)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		Intent intent;
		// In the picture sheet index 0 is "拍照" (take a photo) and index 1 is "从相册中获取" (choose
		// from the album), matching the order in currentStr; in the seat sheet it indexes zuoweiArray.
		switch (ActionSheet_operation) {
			case ActionSheet_picture :
				switch (index) {
					case 0:
						// Starts the camera 150 ms after the tap, through a new Handler on the
						// current thread. The photo comes back to the host activity with
						// DazibaoModule.RESULT_TAKE_PHOTO.
						Handler h = new Handler();
						h.postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent i = new Intent();
								i.setClass(context, DalratorCamera.class);
								((FragmentActivity) context)
										.startActivityForResult(i,
												DazibaoModule.RESULT_TAKE_PHOTO);
							}},150);
						break;
					case 1:
						// Opens the system picker over external image storage; the choice returns
						// with DazibaoModule.RESULT_LOAD_IMAGE.
						intent = new Intent(
								Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						((FragmentActivity) context).startActivityForResult(
								intent, DazibaoModule.RESULT_LOAD_IMAGE);
						break;
				}
				break;
			case ActionSheet_zuowei :
				// The button index maps straight into zuoweiArray, so the fifth button (index 4)
				// writes "5".
				zuoweiNum.setText(zuoweiArray[index]);
				break;
		}
	}

	@Override
	public void setAndStart(AyTransaction information) {
		transaction = information;
		item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
				transaction.getParentId());
		if(item!=null)setTitle(item.getTitle());
		
		initView1Data();
		initMainLayout();
		
		if(DalratorLoginAdapter.hasLogin()) {
			userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
			getBoothAndCate();
		}
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		getBoothAndCate();
		DalratorLoginAdapter.tagEditUserInfo();
		DalratorLoginAdapter.saveUserInfo(context, new GetUserInfoInterface() {
			@Override
			public void afterGetUserInfo(String result) {
				userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
			}
		});
	}
	
	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}
	
	@Override
	public void sendCropImageMessage(String imagePath) {
		super.sendCropImageMessage(imagePath);
		Message msg = new Message() ;
		msg.what = initImage ;
		if(imagePath != null){
			this.imagePath = imagePath ;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void sendInitImageMessage(String path) {
		super.sendInitImageMessage(path);
		editImage(path);
	}

	/**
	 * Sends only the slots that have a path and returns silently when none do. The form field is
	 * "images" for a single file and "images[]" for several, so the usual three photos go as
	 * "images[]".
	 */
	private void uploadFile(){
		List<String> fileList = new ArrayList<String>();
		for(AuditPhotoItem item: view1Data){
			if(item.iconPath != null)fileList.add(item.iconPath);
		}
		int varyFile = fileList.size();
		if(varyFile == 0)return;
		List<UploadFile> files = new ArrayList<UploadFile>();
		String fileName = "images";
		if(varyFile > 1)fileName += "[]";
		for (int i = 0; i < varyFile; i++) {
			UploadFile uf = new UploadFile();
			uf.fileName = fileName;
			uf.filePath = fileList.get(i);
			files.add(uf);
		}
		// getPostMap is built at this point, so it reflects the car type, plate and seat count as
		// they are when the user presses submit.
		final UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, files,getPostMap());
		task.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {
			@Override
			public void onSuccess(String responseString) {
				// An error code of 4502 gets a dialog saying this registration was already
				// submitted and closes the screen on OK; any other error code gets the generic
				// upload failure dialog. Only an error-free response goes on to submitCarNumber.
				if(AyResponseTool.hasError(responseString)) {
					int errorCode = AyResponseTool.getErrorCode(responseString);
					if (errorCode == 4502) {
						AyDialog.showSimpleMsgOnlyOk(context,
								"您的注册信息已经在平台提交过,请联系三晋行客服!",
								new AyDialog.AyDialogListener() {
									@Override
									public void afterClick() {
										ActivityStack.popAndFinish();
									}});
					} else {
						AyDialog.showSimpleMsgOnlyOk(context,
								"资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
					}
				}else{
					submitCarNumber();
				}
			}
			@Override
			public void onFailed() {
				AyDialog.showSimpleMsgOnlyOk(context,
						"资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
			}
		});
		task.executeFirst(taskTag);
	}
	
	/**
	 * 提交车牌号
	 */
	private void submitCarNumber() {
		// Does nothing if the trimmed plate is empty. Otherwise it sends the plate, converted by
		// UserInfo.exChange2, and the trimmed car type as two collections in one request.
		String inputStr = carNumber.getText().toString().trim();
		if (!inputStr.equals("")) {
			final String carNum = UserInfo.exChange2(inputStr);
			operator = new CollectionOperator(context);
			requestCollections = new ArrayList<ShunfengcheCollection>();
			ShunfengcheCollection scCollection = ShunfengcheCollection.getDriverCarNumberCollection(carNum, currentOperation);


			ShunfengcheCollection chooseCollection = ShunfengcheCollection.getDriverCarTypeCollection(choose_context.getText().toString().trim(),currentOperation);

			requestCollections.clear();
			requestCollections.add(scCollection);
			requestCollections.add(chooseCollection);

			String requestString = ShunfengcheCollection
					.getEntity(requestCollections);
			operator.sendRequest(requestString, currentOperation,
					new CollectionOperator.CollectionResultListener() {
						@Override
						public void onSuccess(String data) {
							// If both lists are empty, a booth is created and its new id is used
							// to create a category. If there are booths but no categories, a
							// category is created under the first booth. If both lists have
							// entries, success is shown and the screen closes.
							int boothSize = boothList.size();
							int cateSize = cateList.size();
							if (boothSize == 0) {
								if (cateSize == 0) {
									releaseBooth();
								}
							} else {
								if (cateSize == 0) {
									// Booth ids are held as strings and parsed here, so an id of
									// "12" becomes 12L.
									releaseCategory(Long.parseLong(boothList
											.get(0).getId()));
								} else {
									AyDialog.showSimpleMsgOnlyOk(context,
											message_Success,
                                            new AyDialog.AyDialogListener() {

                                                @Override
                                                public void afterClick() {
                                                    ActivityStack.popAndFinish();
                                                }
                                            });
								}
							}
						}

						@Override
						public void onFailed(String errMsg) {
							AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
						}
					});
		}
	}

	/**
	 * Both requests hide their loading dialog. Their results only reach boothList and cateList
	 * through the response listeners, so the lists stay empty until those responses are handled.
	 */
	private void getBoothAndCate() {
		getAllBooth(true);
		getMcategory(true);
	}

	/**
	 * 发布商户
	 */
	private void releaseBooth() {
		// Posts getBoothPostMap with no files to the booth creation URL. Only a response whose
		// "err" is 0 continues, passing the returned "id" to releaseCategory; any other response
		// shows nothing.
		final UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
				null, getBoothPostMap());
		task.setTag(taskTag);
		task.setCurrentUrl(ServerConfig.cloudAddBoothUrl);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String responseString) {
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					if (jsonObject.has("err")) {
						int err = jsonObject.getInt("err");
						if (err == 0) {
							long booth = jsonObject.getLong("id");
							releaseCategory(booth);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String msg) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		task.executeFirst();
	}

	/**
	 * Creates the category under the given booth id. A response with "err" 0 shows the success
	 * message and closes the screen; an unparsable or non-zero response only logs or does nothing.
	 */
	private void releaseCategory(long boothId) {
		final UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
				null, getCategoryPostMap(boothId));
		task.setTag(taskTag);
		task.setCurrentUrl(ServerConfig.cloudAddCategoryUrl);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String responseString) {
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					if (jsonObject.has("err")) {
						int err = jsonObject.getInt("err");
						if (err == 0) {
							AyDialog.showSimpleMsgOnlyOk(context,
									message_Success, new AyDialog.AyDialogListener() {
										@Override
										public void afterClick() {
											ActivityStack.popAndFinish();
										}
									});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String msg) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		task.executeFirst();
	}

	/**
	 * 获取商户列表
	 * @param hideDialog  是否隐藏加载对话框
	 */
	private void getAllBooth(boolean hideDialog) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setTag(taskTag);
		task.setRequestUrl(ServerConfig.cloudBoothAssetUrl, null);
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String responseString) {
				try {
					JSONArray jsonArray = new JSONArray(responseString);
					int size = jsonArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject object = jsonArray.optJSONObject(i);
						if (object.has("object")) {
							JSONObject merchantsObj = new JSONObject(
									object.getString("object"));
							Merchants merchants = Merchants
									.getMerchants(merchantsObj);
							boothList.add(merchants);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String msg) {
			}
		});

		task.executeFirst(taskTag);
	}

	/**
	 * 获取分类列表
	 * @param hideDialog  是否隐藏加载对话框
	 */
	private void getMcategory(boolean hideDialog) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(ServerConfig.cloudCategoryAssetUrl, null);
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String responseString) {
				try {
					JSONArray jsonArray = new JSONArray(responseString);
					int size = jsonArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject object = jsonArray.optJSONObject(i);
						if (object.has("object")) {
							JSONObject categoryObj = new JSONObject(
									object.getString("object"));
							MerchantsCategory merchants = MerchantsCategory
									.getMerchantsCategory(categoryObj);
							cateList.add(merchants);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String msg) {
			}
		});

		task.executeFirst(taskTag);
	}

	/**
	 * 获取商户提交参数
	 * @return
	 */
	private Map<String, String> getBoothPostMap() {
		Map<String, String> mapParam = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("priority", MousekeTools.getCustomPriority());
			
			jsonObject.put("city", "");
			jsonObject.put("lastname", "");// 姓            
			jsonObject.put("contactTelephone", "");// 联系方式  

			jsonObject.put("firstname", "firstname");// 名
			String name = userInfo != null ? userInfo.getPhone()
					+ "_booth" : "";
			jsonObject.put("name", name);// 名字
			jsonObject.put("description", "description");// 介绍
			jsonObject.put("metaKeywords", "");//  
			jsonObject.put("longitude", 0);// 经度
			jsonObject.put("latitude", 0);// 纬度
			jsonObject.put("streetAddress", "");// 街道地址
			jsonObject.put("streetAddress2", "个人中心-安卓"
					+ ServerConfig.clientVersion);// 街道地址2
			jsonObject.put("province", "province");// 省
			jsonObject.put("label", "label");// 标签
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonTxt = jsonObject.toString();
		AyLog.d("AuditTask", "提交的json-->" + jsonTxt);
		mapParam.put("requestData", jsonTxt);
		return mapParam;
	}

	/**
	 * 获取分类提交参数
	 * @return
	 */
	private Map<String, String> getCategoryPostMap(long boothId) {
		Map<String, String> mapParam = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			String categoryName = userInfo.getPhone()
					+ "_category";
			
			jsonObject.put("booth", boothId);
			
			jsonObject.put("name", categoryName);// 名字
			jsonObject.put("description", "description");// 介绍
			jsonObject.put("metaKeywords", "metaKeywords");//
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonTxt = jsonObject.toString();
		AyLog.d("AuditTask", "提交的json-->" + jsonTxt);
		mapParam.put("requestData", jsonTxt);
		return mapParam;
	}

	/**
	 * 获取提交参数(三晋行)
	 *
	 */
	private Map<String, String> getPostMap() {
		Map<String, String> mapParam = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			String tgStr =  zuoweiNum.getText().toString().trim() ;
			String carNumStr = carNumber.getText().toString().trim();
			String chooseStr = choose_context.getText().toString();
				
			// The comment joins the non-empty car type, plate and seat count, labelled 座位数,
			// with a full-width comma, and always ends with "安卓". For example
			// "轿车，晋A12345，座位数：5，安卓". Only the car type is not trimmed.
			List<String> mList  = new ArrayList<>();
			if(!chooseStr.equals(""))mList.add(chooseStr);
			if(!carNumStr.equals(""))mList.add(carNumStr);
			if(!tgStr.equals(""))mList.add("座位数："+tgStr);
			mList.add("安卓");
			
			StringBuffer comStr= new StringBuffer();
			int mSize = mList.size();
			for (int i = 0; i < mSize; i++) {
				String next = mList.get(i);
				if(i == 0){
					comStr.append(next);
				}else{
					comStr.append("，"+next);
				}
			}
			
			jsonObject.put("comment", comStr.toString());

			// Drops the first character of the trimmed plate, so "晋A12345" becomes "A12345" before
			// exChange2. checkCarNumber runs before the upload, so an empty plate does not
			// normally reach this line.
			String mCarNum = carNumStr.substring(1,carNumStr.length());
			String exStr = UserInfo.exChange2(mCarNum);
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("unique", exStr);// 唯一
			jsonObject.put("request", jsonRequest);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonTxt = jsonObject.toString();
		AyLog.d("AuditTask", "提交的json-->" + jsonTxt);
		mapParam.put("requestData", jsonTxt);
		return mapParam;
	}
}
