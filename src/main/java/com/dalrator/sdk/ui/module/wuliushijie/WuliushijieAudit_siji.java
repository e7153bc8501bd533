/*
 * Runs a driver sign-up screen: the user picks a car type, enters a plate and an optional referrer
 * phone, attaches two licence photos, then submits. setAndStart must run first, because it parses
 * the car types from the item and creates the two photo slots before building the views that read
 * them. A photo arrives in stages: a grid tap records the slot and opens a camera/album sheet, the
 * chosen image goes to a crop activity, and the cropped path returns through sendCropImageMessage
 * and the handler into that slot. Submission chains three requests, each started from the previous
 * one's success callback: the file upload with a JSON form, an optional referrer post, then a
 * collection write of plate and type.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.CollectionOperator.CollectionResultListener;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.ShowHtmlModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.suyun.AuditPhotoItem;
import com.dalrator.sdk.ui.module.suyun.DriverAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask.ResponseListener;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask.SubsidyUploadListener;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.ActionSheet.ActionSheetListener;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.HeaderGridView;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 司机审核界面
 */
public class WuliushijieAudit_siji extends SpotliveModule implements ActionSheetListener {

    // 裁剪图片完成的消息
    private final int initImage = 0x0000;
    /**
     * Values of ActionSheet_operation, which tell onOtherButtonClick whether a button index means
     * a photo source or a car type.
     */
    private static final int ActionSheet_picture = 1;
    private static final int ActionSheet_choose = 2;

    String welcomeStr = "欢迎您加入星运平台";

    /**
     * Base text size for labels and inputs; the title uses this value plus 2.
     */
    int currentTXTSize = AppHelper.defaultSpacing - 3;
    TextView auditTitle;
    HeaderGridView gridView1;
    int gridView1W;
    /**
     * Set by the first grid tap and never cleared, so the handler ignores cropped images only
     * until some slot has been tapped.
     */
    boolean clickGridView1 = false;

    EditText carNumber, tuijianPhone;
    TextView carNumberTitle, tuijianTitle;
    TextView choose_title, choose_context;
    TextView_Login txt_xieyi_title;
    TextView_Login txt_xieyi;
    AyButton submit;
    // 选择车型选项
    String[] chooseArray;

    LinearLayout mainLayout;
    LinearLayout.LayoutParams gridView1P;

    DriverAdapter view1Adapter;
    List<AuditPhotoItem> view1Data;

    /**
     * Read when the crop result reaches the handler, not when the tap happens, so the slot tapped
     * most recently receives the image.
     */
    int pointIndex = 0;// 图片索引
    int ActionSheet_operation = ActionSheet_picture;
    /**
     * Holds the latest non-null cropped path. It is passed to the handler through this field
     * because the message itself carries no payload.
     */
    private String imagePath;
    /**
     * Index 0 opens the camera and index 1 the album, matching the cases in onOtherButtonClick.
     */
    String[] currentStr = new String[] { "拍照", "从相册中获取" };

    /**
     * Both are recreated on every submitCarNumber call.
     */
    private List<ShunfengcheCollection> requestCollections;
    private CollectionOperator operator;
    
    /**
     * Used both as the input length filter and in checkTuijianrenNumber, so input longer than 11
     * characters can't be typed, and shorter non-empty input fails the check.
     */
    private final static int phoneNumberLength = 11;

    /**
     * Handles only initImage and writes the stored imagePath into the slot at pointIndex. It then
     * re-sets the adapter's list and refreshes the grid.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case initImage:
                // Both conditions must hold, so a crop result that arrives before any grid tap is
                // dropped.
                if (imagePath != null&&clickGridView1) {
                    view1Data.get(pointIndex).iconPath = imagePath;
                    view1Adapter.setPhotoItems(view1Data);
                    view1Adapter.notifyDataSetChanged();
                }

                break;
            }
        }

    };

    public WuliushijieAudit_siji(Context context) {
        super(context);
    }

    /**
     * Builds chooseArray from the item's option7 text. Full-width semicolons are normalised to
     * ASCII before splitting, so "A；B;C" yields {"A","B","C"}.
     */
    private void initCarTypes(Item it) {
        List<String> carTypes = new ArrayList<String>();
        if (it != null) {
            String options = it.getOption7();
            // A null option7 is checked before replaceAll runs.
            if (options != null && !options.equals("")) {
                // String.split drops trailing empty strings, so "A;B;" gives two entries, while
                // "A;;B" keeps an empty middle entry.
                options = options.replaceAll("；", ";");
                String optionsArray[] = options.split(";");
                for (String option : optionsArray) {
                    carTypes.add(option);
                }
            }
        }

        // A null item, or an empty or null option7, leaves chooseArray at length 0, and the type
        // sheet then shows only the cancel button.
        int size = carTypes.size();
        chooseArray = new String[size];
        for (int i = 0; i < size; i++) {
            chooseArray[i] = carTypes.get(i);
        }
    }

    private void initMainLayout() {

        mainLayout = (LinearLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.wuliushijie_driver_audit"),
                null);
        mainLayout.setPadding(space, space, space, space);
        showSlidelayout();
        hasSlideCurrentLayout.addView(mainLayout, params);

        auditTitle = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wuliushijie_driver_audit_title"));
        auditTitle.setTextColor(ThemeColors.vermilion);
        auditTitle.setText(welcomeStr);
        auditTitle.setTextSize(currentTXTSize + 2);
        auditTitle.setTextColor(ThemeColors.scarletRed);

        choose_title = (TextView) findViewById(
                mainLayout,
                ResourceIndex.getResourceId("R.id.wuliushijie_driver_audit_choose_title"));
        choose_context = (TextView) findViewById(
                mainLayout,
                ResourceIndex.getResourceId("R.id.wuliushijie_driver_audit_choose_context"));
        choose_title.setText("选择车型 : ");
        choose_context.setHint("请选择");
        choose_title.setTextColor(ThemeColors.mediumGray);
        choose_title.setTextSize(currentTXTSize);
        choose_context.setTextSize(currentTXTSize);
        choose_context.setTextColor(ThemeColors.mediumGray);

        carNumberTitle = (TextView) findViewById(
                mainLayout,
                ResourceIndex.getResourceId("R.id.wuliushijie_driver_audit_car_number_title"));
        carNumber = (EditText) findViewById(
                mainLayout,
                ResourceIndex.getResourceId("R.id.wuliushijie_driver_audit_car_number"));
        carNumberTitle.setText("车牌号码 : ");
        carNumber.setHint("请输入");
        
        tuijianTitle = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wuliushijie_driver_audit_car_tuijian_title"));
        tuijianPhone = (EditText) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wuliushijie_driver_audit_car_tuijian"));
        tuijianTitle.setText("推荐人 : ");
        tuijianPhone.setHint("请输入手机号");
        // Phone input type plus the 11-character filter bound what checkTuijianrenNumber can
        // receive.
        tuijianPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        tuijianPhone.setFilters(new InputFilter[] { new LengthFilter(phoneNumberLength) });
        
        tuijianTitle.setTextColor(ThemeColors.mediumGray);
        tuijianTitle.setTextSize(currentTXTSize);
        tuijianPhone.setTextColor(ThemeColors.mediumGray);
        tuijianPhone.setTextSize(currentTXTSize);
        
        carNumberTitle.setTextColor(ThemeColors.mediumGray);
        carNumberTitle.setTextSize(currentTXTSize);
        carNumber.setTextSize(currentTXTSize);
        carNumber.setTextColor(ThemeColors.mediumGray);

        choose_context.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // AvoidDoubleClick gates each click handler here, so rapid repeat taps don't open
                // several sheets or send duplicate submissions.
                if (AvoidDoubleClick.clickAble()) {
                    // Set before the sheet opens so the later button callback treats the index as
                    // a car type.
                    ActionSheet_operation = ActionSheet_choose;
                    showActionSheet(chooseArray);
                }
            }
        });

        // 图片上传
        gridView1P = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins of one space above and below the grid; the width matches the parent.
        gridView1P.gravity = Gravity.CENTER_HORIZONTAL;
        gridView1P.bottomMargin = space;
        gridView1P.topMargin = space;

        gridView1 = (HeaderGridView) findViewById(
                mainLayout,
                ResourceIndex.getResourceId("R.id.wuliushijie_driver_audit_gridview_1"));
        gridView1.setLayoutParams(gridView1P);
        view1Adapter = new DriverAdapter(context);
        // Icon size comes from itemIconSize, which fits three icons plus spacing across the screen
        // width.
        view1Adapter.setIconSize(itemIconSize);
        view1Adapter.setPhotoItems(view1Data);
        gridView1.setAdapter(view1Adapter);
        gridView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView1.setHorizontalSpacing(space);
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The mode is set after the sheet is shown, which still works because
                // onOtherButtonClick reads it only when the user taps a button.
                clickGridView1();
                pointIndex = position;
                showActionSheet(currentStr);
                ActionSheet_operation = ActionSheet_picture;

            }
        });

        txt_xieyi_title = (TextView_Login) findViewById(
                mainLayout,
                ResourceIndex.getResourceId("R.id.wuliushijie_driver_audit_xieyi_txt"));
        txt_xieyi = (TextView_Login) findViewById(
                mainLayout,
                ResourceIndex.getResourceId("R.id.wuliushijie_driver_audit_xieyi_txt_click"));

        txt_xieyi_title.setTextSize(currentTXTSize);
        txt_xieyi.setTextSize(currentTXTSize);
        txt_xieyi_title.setText("点击提交即表示您同意");
        txt_xieyi.setText("车主注册合作协议");
        txt_xieyi_title.setTextColor(Color.GRAY);
        txt_xieyi.setTextColor(ThemeColors.vermilion);
        txt_xieyi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // The static title is assigned before navigation starts.
                    ShowHtmlModule.htmlTitle = MousekeTools.getTextFromResId(context,
                            ResourceIndex.getResourceId("R.string._the_agreement_"));
                    MousekeTools.displayNextUi(
                            null,
                            null,
                            10048,
                            "",
                            null,
                            SpotLiveEngine.userInfo,
                            context);
                }
            }
        });

        submit = (AyButton) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.wuliushijie_driver_audit_submit"));
        submit.setDefaultView(context);
        submit.setText("提交");
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                	// 判断是否登录
                	if (LoginUiActivity.needLoginFromLoginActivity(context)) {
                		return;
                	}
                	// Runs after the login gate. The validations below then short-circuit in this
                	// order: images, referrer, car type, plate. Only the first failure shows its
                	// message, and the upload starts only when all four pass.
                	if (hasAudit()) {
                    	AyDialog.showSimpleMsgOnlyOk(context, "您已经成功加入星运平台,无需重复提交");
                    	return;
                	}
                    // 校验数据
                    if (checkImgs()&&checkTuijianrenNumber()&&checkChoose()&&checkCarNumber()) {
                        // 上传图片
                        uploadFile();
                    }
                }
            }
        });

    }
    
    /**
     * Reads the flag from the locally stored user info; a true value blocks a second submission.
     */
    private boolean hasAudit() {
    	boolean hasAudit = false;
    	hasAudit = DalratorLoginAdapter.getUserInfoFromLocal().isSijiInWLSJ();
    	return hasAudit;
	}
    
    /**
     * Uses the untrimmed plate text; UserInfo.isCarnumberNO alone decides the format.
     */
    private boolean checkCarNumber() {
    	boolean pass = true;
    	String carNumberStr = carNumber.getText().toString();
    	if (!UserInfo.isCarnumberNO(carNumberStr)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入正确车牌号");
			pass = false;
		}
    	return pass;
	}
    
    /**
     * Accepts an empty referrer or one of exactly 11 characters after trimming, and rejects a
     * referrer equal to the logged-in user's own phone.
     */
    private boolean checkTuijianrenNumber() {
    	boolean pass = false;
    	String tuijianrenNumber = tuijianPhone.getText().toString().trim();
    	// trim never returns null, so only the empty and length checks matter here. For example, a
    	// 7-character entry falls to the error dialog.
    	if (tuijianrenNumber == null || tuijianrenNumber.equals("") || tuijianrenNumber.length() == phoneNumberLength) {
    		UserInfo userInfoFromLocal = DalratorLoginAdapter.getUserInfoFromLocal();
    		if (userInfoFromLocal != null) {
    			String localPhone = userInfoFromLocal.getPhone();
        		// With no local phone, or with a phone that differs, the referrer passes.
        		if (localPhone != null && tuijianrenNumber != null &&localPhone.equals(tuijianrenNumber)) {
        			AyDialog.showSimpleMsgOnlyOk(context, "推荐人不能是本人");
        		} else {
        			pass = true;
        		}
			} else {
				pass = true;
			}
		} else {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入正确的推荐人手机号");
		}
    	return pass;
	}

    /**
     * Creates the two required slots in grid order: driving licence at index 0, vehicle licence at
     * index 1. Both have nameMustEnter set, so checkImgs requires both.
     */
    private void initView1Data() {
        view1Data = new ArrayList<AuditPhotoItem>();
        AuditPhotoItem info1 = new AuditPhotoItem();
        info1.iconPath = null;
        info1.name = "驾驶证";
        info1.nameMustEnter = true;

        AuditPhotoItem info2 = new AuditPhotoItem();
        info2.iconPath = null;
        info2.name = "行驶证";
        info2.nameMustEnter = true;

        view1Data.add(info1);
        view1Data.add(info2);
    }

    /**
     * Sends every filled slot as a file, with getPostMap as the form fields. Only a success
     * response without an error code continues to sendTuijianTask.
     */
    private void uploadFile() {
        List<String> imgList = new ArrayList<String>();
        for (AuditPhotoItem data : view1Data) {
            if (data.iconPath != null) {
                imgList.add(data.iconPath);
            }
        }

        int imgSize = imgList.size();
        // With no image path nothing is sent and no message shows. After checkImgs has passed,
        // both slots are filled.
        if (imgSize != 0) {
            List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
            String filename = "images";
            // One file uses the field name "images"; two or more use "images[]". After validation
            // there are always two here, giving "images[]".
            if (imgSize != 1) {
                filename = filename + "[]";
            }
            for (int i = 0; i < imgSize; i++) {
                UploadFile uploadFile = new UploadFile();
                uploadFile.fileName = filename;
                uploadFile.filePath = imgList.get(i);
                uploadFiles.add(uploadFile);
            }

            UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, uploadFiles,
                    getPostMap());
            task.setUploadListener(new SubsidyUploadListener() {
                @Override
                public void onSuccess(String jsonData) {
                    // A success callback can still carry an error code in its JSON, so the
                    // response is inspected before continuing.
                    if (AyResponseTool.hasError(jsonData)) {
                    	int errorCode = AyResponseTool.getErrorCode(jsonData);
                    	// Code 4502 shows a dialog and closes the screen after OK. Any other error
                    	// code keeps the screen open with a retry hint.
                    	if (errorCode == 4502) {
                    		// 注册信息已提交过
                    		AyDialog.showSimpleMsgOnlyOk(context,
                                    "您的注册信息已经在平台提交过,请联系星运客服!" , new AyDialog.AyDialogListener() {
										
										@Override
										public void afterClick() {
											ActivityStack.popAndFinish();
										}
									});
						} else{
                        AyDialog.showSimpleMsgOnlyOk(context,
                                "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
                       }
                    } else {
                    	// The referrer post and the car writes start only after the files are
                    	// accepted.
                    	sendTuijianTask();
                    }
                }

                @Override
                public void onFailed() {
                    AyDialog.showSimpleMsgOnlyOk(context, "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
                }
            });
            task.executeFirst(taskTag);
        }
    }
    
    private void sendTuijianTask() {
    	// The referrer text is read untrimmed here, while checkTuijianrenNumber trims it.
    	String fromFriend = tuijianPhone.getText().toString();
    	// 推荐人手机号码不为空才需要提交推荐人
    	if (!fromFriend.equals("")) {
            Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
            JSONObject request = new JSONObject();
            try {
                request.put("fromFriend", fromFriend);
                String carNumber_ = carNumber.getText().toString().trim();
                String carType = choose_context.getText().toString().trim();
                String showName = DalratorLoginAdapter.getUserInfoFromLocal().getShowName();
                // Joins plate, type and display name with ASCII commas, for example "P,T,N".
                String msg = new StringBuffer(carNumber_).append(",").append(carType).append(",").append(showName).toString();
                request.put("message", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            entity.setRequestUrl(AppHelper.cloudRecommendUrl, request);
            entity.setResponseListener(new ResponseListener() {

                @Override
                public void onSuccess(String jsonData) {
                	// 提交车牌号和车型
                	submitCarNumber();
                }

                @Override
                public void onFailed(String errorString) {
                	// 提交车牌号和车型
                	submitCarNumber();
                	// submitCarNumber has already been called above, so the toast for code 5
                	// appears while the car write is under way.
                	if (AyResponseTool.getErrorCode(errorString) == 5) {
                		MousekeTools.showToast("请不要重复提交推荐人手机号码", context);
					}
                }
            });
            entity.executeFirst(taskTag);
		} else {
			// 不需要提交推荐人
			// 提交车牌号和车型
			submitCarNumber();
		}
    }

    /**
     * Returns a map with the single key "requestData", whose JSON string has the shape {"comment":
     * text, "request": {"unique": value}}.
     */
    private Map<String, String> getPostMap() {

        Map<String, String> requstMap = new HashMap<String, String>();
        JSONObject topJson = new JSONObject();
        try {
        	String fromPhone = tuijianPhone.getText().toString().trim();
        	String carNumber_ = carNumber.getText().toString().trim();
        	String carType = choose_context.getText().toString();
        	List<String> contents = new ArrayList<String>();
        	// Empty parts are skipped. With type T, plate P and no referrer, contents becomes [T,
        	// P, "安卓"].
        	if (carType != null && !carType.equals("")) {
        		contents.add(carType);
        	}
        	if (carNumber_ != null && !carNumber_.equals("")) {
        		contents.add(carNumber_);
        	}
        	if (fromPhone != null && !fromPhone.equals("")) {
        		String fromPhoneStr = "推荐人：";
        		contents.add(fromPhoneStr + fromPhone);
			}
        	// Always appended last, so the comment is never empty.
        	contents.add("安卓");
        	StringBuffer buffer = new StringBuffer();
        	int size = contents.size();
        	// Joins with full-width commas, so the example above becomes "T，P，安卓".
        	for (int i = 0; i < size; i++) {
        		String string = contents.get(i);
				if (i == 0) {
					buffer.append(string);
				} else{
					buffer.append("，" + string);
				}
			}
        	topJson.put("comment", buffer.toString());
        	// Drops the plate's first character before exChange2, whereas submitCarNumber passes
        	// the whole plate. This relies on checkCarNumber having passed, because an empty plate
        	// would make substring(1, 0) throw.
        	String uniques = UserInfo.exChange2(carNumber_.substring(1, carNumber_.length()));
        	JSONObject requestJson1 = new JSONObject();
        	requestJson1.put("unique", uniques);
        	topJson.put("request", requestJson1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestData = topJson.toString();

        // Logs the full request JSON, including the referrer phone.
        AyLog.d("AuditTask", "提交的json-->" + requestData);
        requstMap.put("requestData", requestData);
        return requstMap;
    }
    
    /**
	 * 提交车牌号码和车型
	 */
	private void submitCarNumber(){
		// The local named fromPhone holds the trimmed plate text. An empty plate sends nothing and
		// shows no dialog.
		String fromPhone = carNumber.getText().toString().trim();
        if (fromPhone != null && !fromPhone.equals("")) {
		// The whole plate goes through exChange2 before it is stored in the collection.
		String carNumber = UserInfo.exChange2(fromPhone);
		operator = new CollectionOperator(context);
		requestCollections = new ArrayList<ShunfengcheCollection>();

		// 设置Collection
		ShunfengcheCollection carNumberCollection = ShunfengcheCollection
				.getDriverCarNumberCollection(carNumber, currentOperation);

		ShunfengcheCollection carTypeCollection = ShunfengcheCollection
				.getDriverCarTypeCollection(
						choose_context.getText().toString().trim(),
						currentOperation);

		requestCollections.clear();
		requestCollections.add(carNumberCollection);
		requestCollections.add(carTypeCollection);
		// Both collections are serialised into one entity and sent in a single request with the
		// same operation.
		String entity = ShunfengcheCollection.getEntity(requestCollections);
		operator.sendRequest(entity, currentOperation,
				new CollectionResultListener() {
					
					@Override
					public void onSuccess(String data) {
						// The only path to the success dialog; tapping OK pops and finishes the
						// screen.
						AyDialog.showSimpleMsgOnlyOk(context, "资料上传成功，请等待审核结果" ,
								new AyDialog.AyDialogListener() {
									@Override
									public void afterClick() {
										ActivityStack.popAndFinish();
									}
								});
					}

					// On failure a message is shown, and the module stays open.
					@Override
					public void onFailed(String message) {
						AyDialog.showSimpleMsgOnlyOk(context, "资料上传失败,请重试!");
					}
				});
        }
	}

    /**
     * choose_context gets text only from chooseArray, so empty text means no type was picked. This
     * check uses a toast, while the others use dialogs.
     */
    private boolean checkChoose() {
        boolean pass = false;
        String chooseStr = choose_context.getText().toString();
        if (chooseStr.equals("")) {
            Toast.makeText(context, "请选择车型", Toast.LENGTH_SHORT).show();
        } else {
            pass = true;
        }
        return pass;
    }

    /**
     * Stops at the first required slot without an image, so a single dialog is shown.
     */
    private boolean checkImgs() {
        boolean pass = true;

        for (AuditPhotoItem itemData : view1Data) {
            if (itemData.nameMustEnter && itemData.iconPath == null) {
                pass = false;
                AyDialog.showSimpleMsgOnlyOk(context, "请上传相应证件图片");
                break;
            }
        }

        return pass;
    }

    private void clickGridView1() {
        clickGridView1 = true;
    }

    /**
     * After the base login handling, marks the user info as edited and saves it with a callback
     * that does nothing.
     */
    @Override
    public void loginSuccess() {
        super.loginSuccess();
        DalratorLoginAdapter.tagEditUserInfo();
        DalratorLoginAdapter.saveUserInfo(context, new GetUserInfoInterface() {
            public void afterGetUserInfo(String data) {
            }
        });
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
    }

    /**
     * Dispatches on ActionSheet_operation, because the same listener serves both the photo-source
     * sheet and the car-type sheet.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int number) {
        switch (ActionSheet_operation) {
        case ActionSheet_picture:
            switch (number) {
            case 0:
                // The camera activity starts 150 ms later through a new Handler on the current
                // thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(context, DalratorCamera.class);
                        ((FragmentActivity) context).startActivityForResult(intent,
                                DazibaoModule.RESULT_TAKE_PHOTO);
                    }
                }, 150);
                break;
            case 1:
                // Opens the system picker on external image media. The result code is shared with
                // DazibaoModule's constants.
                Intent i = new Intent(Intent.ACTION_PICK, Media.EXTERNAL_CONTENT_URI);
                ((FragmentActivity) context).startActivityForResult(i, DazibaoModule.RESULT_LOAD_IMAGE);
                break;
            default:
                break;
            }
            break;
        case ActionSheet_choose:
            // number indexes the other-button titles, which are exactly chooseArray, so it stays
            // within range.
            choose_context.setText(chooseArray[number]);
            break;
        default:
            break;
        }

    }

    /**
     * Every sheet uses this module as its listener and can be dismissed by a touch outside it.
     */
    private void showActionSheet(String[] content) {
        ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("取消").setOtherButtonTitles(content)
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    /**
     * The order matters: car types and photo slots must exist before initMainLayout binds the
     * adapter and the click handlers. A null item leaves the type list empty and the title unset.
     */
    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        this.transaction = ayTransaction;
        this.item = MousekeTools.getItemFromItemId(ayTransaction.getTransactionId(),
                ayTransaction.getParentId());
        if (this.item != null) {
            initCarTypes(this.item);
            setTitle(item.getTitle());
        }
        initView1Data();
        initMainLayout();
    }

    @Override
    public void updateList() {
        // Always hides the no-data layout after the base refresh.
        super.updateList();
        hideNodataLayout();
    }

    /**
     * Called with the cropped image path. The message only triggers the handler, which reads the
     * stored field.
     */
    @Override
    public void sendCropImageMessage(String imagePath) {
        super.sendCropImageMessage(imagePath);
        Message msg = new Message();
        msg.what = initImage;
        // A null path sends no message, so the last image is never reapplied to another slot.
        if (imagePath != null) {
            this.imagePath = imagePath;
            handler.sendMessage(msg);
        }

        AyLog.d("司机审核", "imagePath => " + imagePath);
    }

    /**
     * Every incoming image path is sent to the crop activity first; the cropped result returns
     * through sendCropImageMessage.
     */
    @Override
    public void sendInitImageMessage(String imagePath) {
        super.sendInitImageMessage(imagePath);
        editImage(imagePath);
    }

    /**
     * Passes the source path under the "before_crop_image" extra and waits for the
     * RESULT_CropImage result.
     */
    private void editImage(String imagePath) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("before_crop_image", imagePath);
        ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
    }

    /**
     * Passed both to the two collections and to sendRequest in submitCarNumber.
     */
    private String currentOperation = "write";
    /**
     * Instance initialisers run during construction, before setAndStart, so these values are ready
     * when the layout is built. For a 1080 px wide screen, space is 21.
     */
    int space = SpotliveTabBarRootActivity.getScreenWidth() / 50;
    /**
     * Three icons with three gaps fill the width: for 1080 px, (1080 - 63) / 3 = 339.
     */
    int itemIconSize = (SpotliveTabBarRootActivity.getScreenWidth() - space * 3) / 3;

}
