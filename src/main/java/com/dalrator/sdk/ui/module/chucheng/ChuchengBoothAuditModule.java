/*
 * Collects two required certificate photos, the front of an ID card and a business licence, in a
 * grid, then uploads them with a small form map. setAndStart builds the photo list first and the
 * layout second, because the layout hands that list to the adapter. Tapping a cell records its
 * index and opens a camera/gallery action sheet. sendInitImageMessage opens the cropper on a
 * chosen image, and sendCropImageMessage stores the cropped path and posts it to a handler that
 * writes it into the tapped cell. Submit checks login, existing membership and the required photos
 * before uploading, and closes the screen on success or on server error 4502.
 */
package com.dalrator.sdk.ui.module.chucheng;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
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
import com.dalrator.sdk.ui.view.HeaderGridView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own action sheet, so sheet button clicks come back to onOtherButtonClick.
 */
public class ChuchengBoothAuditModule extends SpotliveModule implements
        ActionSheet.ActionSheetListener {

    /**
     * Grid adapter; the handler refreshes it after each cell's image changes.
     */
    private DriverAdapter view1Adapter;
    /**
     * Photo cells in grid order: a cell's index in this list equals its grid position.
     */
    private List<AuditPhotoItem> view1Data;
    /**
     * The only message code the handler reacts to.
     */
    private final int initImage = 0;
    /**
     * Last non-null cropped image path, read by the handler when the message arrives.
     */
    private String imagePath;
    /**
     * Set true on the first grid tap and never cleared; until then the handler ignores cropped
     * images.
     */
    private boolean clickGridView1 = false;
    /**
     * Index of the cell that will receive the next cropped image.
     */
    private int pointIndex = 0;
    /**
     * Selects which menu a sheet click belongs to; only the picture menu exists, and it is also
     * the default.
     */
    private int ActionSheet_operation = 1;
    private final static int ActionSheet_picture = 1;
    /**
     * Sheet button titles: index 0 starts the camera, index 1 opens the gallery.
     */
    private String[] currentStr = new String[] {"拍照", "从相册中获取"};
    
    public ChuchengBoothAuditModule(Context context) {
        super(context);
        // Integer maths on screen width: for 1080 px, space is 21 and itemIconSize is (1080 - 63)
        // / 3 = 339, three icons across.
        space = SpotliveTabBarRootActivity.getScreenWidth() / 50;
        itemIconSize = (SpotliveTabBarRootActivity.getScreenWidth() - space
                * 3)
                / 3;
        gridView1P = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView1P.gravity = Gravity.CENTER_HORIZONTAL;
        gridView1P.bottomMargin = space;
        gridView1P.topMargin = space;
    }

    private LinearLayout.LayoutParams gridView1P;
    private int space;
    private int itemIconSize;

    /**
     * Needs view1Data to be built already, since the adapter receives that list here.
     */
    private void initMainLayout() {
        LinearLayout mainLayout = (LinearLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.audit_chucheng"), null);
        // Top padding is four times the side padding.
        mainLayout.setPadding(space, 4 * space, space, space);
        currentLayout.addView(mainLayout, params);

        TextView tishi = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.chucheng_audit_tishi"));
        tishi.setText("请如实上传个人信息，审核结果我们将以电话的形式通知您！");
        tishi.setTextSize(currentTxtSize);
        tishi.setTextColor(ThemeColors.slateGray);
        tishi.setGravity(8);
        tishi.setPadding(space, space, space, space * 2);

        HeaderGridView view1Grid = (HeaderGridView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.chucheng_audit_gridview"));
        view1Grid.setLayoutParams(gridView1P);
        view1Adapter = new DriverAdapter(context);
        view1Adapter.setIconSize(itemIconSize);
        view1Adapter.setPhotoItems(view1Data);
        view1Grid.setAdapter(view1Adapter);
        // A fully transparent colour drawable hides the grid's pressed highlight.
        view1Grid.setSelector(new ColorDrawable(0));
        view1Grid.setHorizontalSpacing(space);
        view1Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Records the cell before the sheet is shown, so a later sheet click and crop
                // target this position.
                clickGridView1();
                pointIndex = position;
                showActionSheet(currentStr);
                ActionSheet_operation = ActionSheet_picture;
            }

        });

        AyButton submit = (AyButton) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.chucheng_audit_submit"));
        submit.setDefaultView(context);
        submit.setText("提交");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards run in order: repeated clicks, then login, then membership already
                // granted, then required photos. Only when all pass is anything uploaded.
                if (!AvoidDoubleClick.clickAble())
                    return;
                if (LoginUiActivity.needLoginFromLoginActivity(context))
                    return;
                if(hasAudit()){
                    AyDialog.showSimpleMsgOnlyOk(context, "您已经成功加入示例果园平台,无需重复提交");
                    return;
                }
                if (!checkImgs())
                    return;
                uploadFile();
            }
        });
    }
    
    /**
     * Fails on the first required cell without a path. Both built-in cells are required, so both
     * need images; an empty list passes.
     */
    private boolean checkImgs() {
        for (AuditPhotoItem item : view1Data) {
            if (item.nameMustEnter && item.iconPath == null) {
                AyDialog.showSimpleMsgOnlyOk(context, "请上传相应证件图片");
                return false;
            }
        }
        return true;
    }
    
    /**
     * Add order fixes grid positions: ID card front at 0, business licence at 1.
     */
    private void initView1Data() {
        view1Data = new ArrayList<AuditPhotoItem>();
        AuditPhotoItem id = new AuditPhotoItem();
        id.iconPath = null;
        id.name = "身份证正面";
        id.nameMustEnter = true;
        AuditPhotoItem biz = new AuditPhotoItem();
        biz.iconPath = null;
        biz.name = "营业执照";
        biz.nameMustEnter = true;
        view1Data.add(id);
        view1Data.add(biz);
    }

    private void clickGridView1() {
        clickGridView1 = true;
    }

    // 编辑图片
    private void editImage(final String paths) {
        // The cropper gets the source path under "before_crop_image", and its result comes back
        // with DazibaoModule.RESULT_CropImage.
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("before_crop_image", paths);
        ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
    }

    private void showActionSheet(String[] strs) {
        ActionSheet.createBuilder(
                context,
                ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("取消").setOtherButtonTitles(strs)
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (ActionSheet_operation) {
        case ActionSheet_picture: {
            switch (index) {
            case 0: {
                // The camera activity is started on a Handler 150 ms later instead of at once; the
                // gallery intent below starts right away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 拍照
                        Intent takePhotoIntent = new Intent();
                        takePhotoIntent.setClass(context, DalratorCamera.class);
                        ((FragmentActivity) context).startActivityForResult(takePhotoIntent, DazibaoModule.RESULT_TAKE_PHOTO);
                    }
                }, 150);
            }
                break;
            case 1: {
                // 选择图片
                Intent pickIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ((FragmentActivity) context).startActivityForResult(pickIntent, DazibaoModule.RESULT_LOAD_IMAGE);
            }
                break;
            }
        }
            break;
        }
    }
    
    /**
     * Sends a single field, "requestData", holding the JSON text {"comment":""}.
     */
    private Map<String, String> getPostMap() {
        Map<String, String> postMap = new HashMap<String, String>();
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("comment", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        postMap.put("requestData", requestData.toString());

        return postMap;
    }
    
    /**
     * Upload list is built from cells with a path, in grid order; with no paths it returns without
     * any message.
     */
    private void uploadFile() {
        List<String> allPaths = new ArrayList<String>();
        for (AuditPhotoItem item : view1Data) {
            if (item.iconPath != null) {
                allPaths.add(item.iconPath);
            }
        }
        int photoSize = allPaths.size();
        if (photoSize == 0) {
            return;
        }

        List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
        // One file goes up as "images" and several as "images[]"; with both cells filled, both
        // files are named "images[]".
        String fName = photoSize == 1 ? "images" : "images[]";
        for (int i = 0; i < photoSize; i++) {
            UploadFile file = new UploadFile();
            file.fileName = fName;
            file.filePath = allPaths.get(i);
            uploadFiles.add(file);
        }
        
        UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, uploadFiles, getPostMap());
        task.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {
            @Override
            public void onSuccess(final String responseStr) {
                // A body with an error is still delivered here. Code 4502 shows the
                // already-registered message and closes the screen after OK. Any other error keeps
                // the screen open for another attempt.
                if (AyResponseTool.hasError(responseStr)) {
                    if (AyResponseTool.getErrorCode(responseStr) == 4502) {
                        AyDialog.showSimpleMsgOnlyOk(context,
                                "您的注册信息已经在平台提交过,请联系示例果园客服!", new AyDialog.AyDialogListener() {
                                    @Override
                                    public void afterClick() {
                                        ActivityStack.popAndFinish();
                                    }
                                });
                    } else {
                    AyDialog.showSimpleMsgOnlyOk(context, "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
                    }
                } else {
                    // A clean response shows the waiting-for-review message and pops the activity
                    // after OK.
                    AyDialog.showSimpleMsgOnlyOk(context, "资料上传成功，请等待审核结果", new AyDialog.AyDialogListener() {

                        @Override
                        public void afterClick() {
                            ActivityStack.popAndFinish();
                        }

                    });
                }
            }
            
            @Override
            public void onFailed() {
                // A failed transfer shows the same message as a non-4502 error, so the screen
                // stays open.
                AyDialog.showSimpleMsgOnlyOk(context, "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
            }
        });
        task.executeFirst(this.taskTag);
    }

    /**
     * With no locally stored user info, the user counts as not yet a member.
     */
    private boolean hasAudit() {
        UserInfo Info = DalratorLoginAdapter.getUserInfoFromLocal();
        return Info != null && Info.isHuiyuanOfChucheng_Booth();
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        // The title is set only when an item is found for the transaction and parent ids; the
        // layout is built either way.
        this.transaction = transaction;
        this.item = MousekeTools.getItemFromItemId(
                transaction.getTransactionId(), transaction.getParentId());
        if (item != null)
            setTitle(item.getTitle());
        initView1Data();
        initMainLayout();
    }

    @Override
    public void updateList() {
        super.updateList();
        // The no-data layout is hidden after the base refresh, since this screen is a form rather
        // than a list.
        hideNodataLayout();
    }

    @Override
    public void loginSuccess() {
        super.loginSuccess();
        // After login the user info is saved again; the callback ignores the returned text.
        DalratorLoginAdapter.tagEditUserInfo();
        DalratorLoginAdapter.saveUserInfo(context, new GetUserInfoInterface() {
            @Override
            public void afterGetUserInfo(String userInfo) {
            }
        });
    }
    
    @Override
    public void sendInitImageMessage(String imagePath) {
        super.sendInitImageMessage(imagePath);
        // The base handling runs first, then the cropper opens on the same path.
        editImage(imagePath);
    }
    
    @Override
    public void sendCropImageMessage(String bitmapPath) {
        super.sendCropImageMessage(bitmapPath);
        Message message = new Message();
        message.what = initImage;
        // A null path sends no message, so the last cropped image is never put into another cell.
        if (bitmapPath != null) {
            imagePath = bitmapPath;
            handler.sendMessage(message);
        }
    }
    
    /**
     * Runs on the thread that built the module. Example: tap the licence cell (pointIndex 1) and
     * crop; the path lands in view1Data.get(1).iconPath and the grid redraws.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case initImage: {
                if (imagePath != null) {
                    if (clickGridView1) {
                        view1Data.get(pointIndex).iconPath = imagePath;
                        // Hands the same list back to the adapter before notifying, so the grid
                        // draws the new path.
                        view1Adapter.setPhotoItems(view1Data);
                        view1Adapter.notifyDataSetChanged();
                    }
                }
            }
                break;
            }
        }
    };
}
