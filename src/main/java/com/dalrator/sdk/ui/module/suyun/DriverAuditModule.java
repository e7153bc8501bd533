/*
 * Builds the driver onboarding screen: a vehicle-type picker, two three-cell photo grids for
 * identity and vehicle documents, an agreement link and a submit button. Tapping a grid cell
 * records which grid and which cell were hit, then an action sheet opens the camera or the
 * gallery. The image path that arrives in sendInitImageMessage is sent on to the crop screen, and
 * the cropped path that arrives in sendCropImageMessage is posted to the handler, which stores it
 * in the recorded cell. The fields clickGridView1, clickGridView2, pointIndex and
 * ActionSheet_operation carry that context between these asynchronous steps. Submitting requires a
 * chosen vehicle and all six photos, then uploads the images together with the vehicle text as
 * JSON.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.ShowHtmlModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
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

import org.json.JSONException;
import org.json.JSONObject;

// 司机 上传资料 和 入驻条件
public class DriverAuditModule extends SpotliveModule implements ActionSheet.ActionSheetListener {
    LinearLayout mainLayout;// 整体内容
    TextView auditTitle; // 标题
    TextView choose_title; // 选择车型的标题
    TextView choose_context; // 选择车型的内容
    /**
     * Top grid, showing view1Data (ID card, driving licence, qualification certificate); gridView2
     * shows view2Data.
     */
    HeaderGridView gridView1;
    HeaderGridView gridView2;
    AyButton submit;
    TextView_Login txt_xieyi_title;
    TextView_Login txt_xieyi;
    String welcomeStr = "欢迎您加入顺风车平台";
    DriverAdapter view1Adapter, view2Adapter;
    /**
     * One entry per grid cell; iconPath stays null until a cropped photo is stored, and both
     * checkImgs and uploadFile read these paths.
     */
    List<AuditPhotoItem> view1Data, view2Data;
    /**
     * Values of ActionSheet_operation that tell onOtherButtonClick whether the shared sheet is
     * showing the vehicle list or the photo-source list.
     */
    private static final int ActionSheet_choose = 2; // 弹出选择车型
    private static final int ActionSheet_picture = 1; // 选择相册或拍照

    int space;
    int itemIconSize;// GridView元素大小
    int gridView1W, gridView2W;
    LinearLayout.LayoutParams gridView1P, gridView2P;
    AyDialog ayDialog;
    /**
     * Base text size; the other labels subtract 1, 2 or 4 from it.
     */
    int currentTXTSize = AppHelper.defaultSpacing - 1;

    public DriverAuditModule(Context context) {
        super(context);
        // Worked example on a 1080-pixel-wide screen: space = 18, itemIconSize = (1080 - 72) / 3 =
        // 336, grid width = 3 * 336 + 2 * 18 = 1044, and the 18-pixel side padding on mainLayout
        // brings the total to 1080.
        space = SpotliveTabBarRootActivity.getScreenWidth() / 60;

        // Three icons share the width left after four gaps; integer division may leave a few
        // pixels over.
        itemIconSize = (SpotliveTabBarRootActivity.getScreenWidth() - space * 4) / 3;

        // Three columns plus two horizontal spacings, matching setHorizontalSpacing(space) in
        // initMainLayout.
        gridView2W = itemIconSize * 3 + space * 2;
        gridView1W = gridView2W;
        gridView1P = new LinearLayout.LayoutParams(gridView1W, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView1P.gravity = Gravity.CENTER_HORIZONTAL;
        gridView1P.bottomMargin = space * 2;
        gridView1P.topMargin = space * 2;

        gridView2P = new LinearLayout.LayoutParams(gridView2W, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView2P.gravity = Gravity.CENTER_HORIZONTAL;
        gridView2P.bottomMargin = space * 2;
        gridView2P.topMargin = space * 2;
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        this.transaction = transaction;
        item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
        setTitle(item.getTitle());
        // Both data lists must exist before initMainLayout runs, because it hands them to the
        // adapters.
        initView1Data();
        initView2Data();
        initMainLayout();
    }

    private void initView1Data() {
        view1Data = new ArrayList<AuditPhotoItem>();
        AuditPhotoItem auditPhotoItem1 = new AuditPhotoItem();
        auditPhotoItem1.iconPath = null;
        auditPhotoItem1.name = "身份证";
        AuditPhotoItem auditPhotoItem2 = new AuditPhotoItem();
        auditPhotoItem2.iconPath = null;
        auditPhotoItem2.name = "驾驶证";
        AuditPhotoItem auditPhotoItem3 = new AuditPhotoItem();
        auditPhotoItem3.iconPath = null;
        auditPhotoItem3.name = "从业资格证";
        view1Data.add(auditPhotoItem1);
        view1Data.add(auditPhotoItem2);
        view1Data.add(auditPhotoItem3);
    }

    private void initView2Data() {
        view2Data = new ArrayList<AuditPhotoItem>();
        AuditPhotoItem auditPhotoItem1 = new AuditPhotoItem();
        auditPhotoItem1.iconPath = null;
        auditPhotoItem1.name = "行驶证";
        AuditPhotoItem auditPhotoItem2 = new AuditPhotoItem();
        auditPhotoItem2.iconPath = null;
        auditPhotoItem2.name = "营运证";
        AuditPhotoItem auditPhotoItem3 = new AuditPhotoItem();
        auditPhotoItem3.iconPath = null;
        auditPhotoItem3.name = "强制保险单";
        view2Data.add(auditPhotoItem1);
        view2Data.add(auditPhotoItem2);
        view2Data.add(auditPhotoItem3);
    }

    /**
     * Bound to the looper of the thread that constructed the module; it reads the cropped path
     * from the imagePath field, not from the message.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Nothing changes when the last crop returned no path.
                case initImage:
                    if (imagePath != null) {
                        // The click flags and pointIndex were set by the last grid tap;
                        // setPhotoItems hands over the same list again before notifyDataSetChanged
                        // redraws the cell.
                        if (clickGridView1) {
                            view1Data.get(pointIndex).iconPath = imagePath;
                            view1Adapter.setPhotoItems(view1Data);
                            view1Adapter.notifyDataSetChanged();
                        } else if (clickGridView2) {
                            view2Data.get(pointIndex).iconPath = imagePath;
                            view2Adapter.setPhotoItems(view2Data);
                            view2Adapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    };

    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getIdentifier("R.layout.driver_audit"), null);
        // Horizontal padding of space on each side fills the width left by the grid, as in the
        // constructor example.
        mainLayout.setPadding(space, 0, space, 0);
        currentLayout.addView(mainLayout, params);

        auditTitle = (TextView) findViewById(mainLayout, ResourceIndex.getIdentifier("R.id.driver_audit_title"));
        auditTitle.setText(welcomeStr);
        auditTitle.setTextSize(currentTXTSize);
        auditTitle.setTextColor(ThemeColors.scarletRed);

        choose_title = (TextView) findViewById(mainLayout, ResourceIndex.getIdentifier("R.id.driver_audit_choose_title"));
        choose_context = (TextView) findViewById(mainLayout, ResourceIndex.getIdentifier("R.id.driver_audit_choose_context"));
        choose_title.setText("选择车型 : ");
        choose_context.setHint("请选择");
        choose_title.setTextColor(ThemeColors.mediumGray);
        choose_title.setTextSize(currentTXTSize - 1);
        choose_context.setTextSize(currentTXTSize - 2);
        choose_context.setTextColor(ThemeColors.mediumGray);
        // Switches the shared action sheet to vehicle mode before showing it, so
        // onOtherButtonClick writes the picked entry into choose_context.
        choose_context.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AvoidDoubleClick.clickAble()) {
                    ActionSheet_operation = ActionSheet_choose;
                    showActionSheet(chooseArray);
                }
            }
        });

        gridView1 = (HeaderGridView) findViewById(mainLayout, ResourceIndex.getIdentifier("R.id.driver_audit_gridview_1"));
        // Sets the fixed width and centring computed in the constructor.
        gridView1.setLayoutParams(gridView1P);
        gridView2 = (HeaderGridView) findViewById(mainLayout, ResourceIndex.getIdentifier("R.id.driver_audit_gridview_2"));

        view1Adapter = new DriverAdapter(context);
        view2Adapter = new DriverAdapter(context);
        view1Adapter.setIconSize(itemIconSize);
        view2Adapter.setIconSize(itemIconSize);
        view1Adapter.setPhotoItems(view1Data);
        view2Adapter.setPhotoItems(view2Data);
        gridView1.setAdapter(view1Adapter);
        gridView2.setAdapter(view2Adapter);
        // Colour 0 is fully transparent, so tapping a cell shows no highlight.
        gridView1.setSelector(new ColorDrawable(0));
        gridView2.setSelector(new ColorDrawable(0));
        gridView1.setHorizontalSpacing(space);
        gridView2.setHorizontalSpacing(space);
        // Records the grid and cell, then opens the camera/gallery sheet; the mode field is set
        // right after show(), and onOtherButtonClick reads it when a button is pressed.
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                clickGridView1();
                pointIndex = i;
                showActionSheet(currentStr);
                ActionSheet_operation = ActionSheet_picture;
            }
        });
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                clickGridView2();
                pointIndex = i;
                showActionSheet(currentStr);
                ActionSheet_operation = ActionSheet_picture;
            }
        });

        txt_xieyi_title = (TextView_Login) findViewById(mainLayout, ResourceIndex.getIdentifier("R.id.driver_audit_xieyi_txt"));
        txt_xieyi = (TextView_Login) findViewById(mainLayout, ResourceIndex.getIdentifier("R.id.driver_audit_xieyi_txt_click"));
        // Underlines the agreement text so it reads as a link.
        txt_xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txt_xieyi_title.setTextSize(currentTXTSize - 4);
        txt_xieyi.setTextSize(currentTXTSize - 4);
        txt_xieyi_title.setText("点击提交即表示您同意");
        txt_xieyi.setText("司机注册合作协议");
        txt_xieyi_title.setTextColor(Color.GRAY);
        txt_xieyi.setTextColor(ThemeColors.skyAzure);

        txt_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AvoidDoubleClick.clickAble()) {
                    // Sets ShowHtmlModule.htmlTitle from the agreement string resource first, then
                    // navigates with displayNextUi.
                    ShowHtmlModule.htmlTitle = MousekeTools.getTextFromResId(context, ResourceIndex.getIdentifier("R.string._the_agreement_"));
                    MousekeTools.displayNextUi(null, null, 10048, "", null, SpotLiveEngine.userInfo, context);
                }
            }
        });

        submit = (AyButton) findViewById(mainLayout, ResourceIndex.getIdentifier("R.id.driver_audit_submit"));
        submit.setText("提交");
        submit.setSpecialBtn(context, ThemeColors.greenDark, ThemeColors.lightGray, ThemeColors.white);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounced, and acts only when needLoginFromLoginActivity returns false; a
                // missing vehicle or any empty photo cell shows the incomplete-information toast
                // instead of uploading.
                if (AvoidDoubleClick.clickAble() && !LoginUiActivity.needLoginFromLoginActivity(context)) {
                    if (checkChoose() && checkImgs()) uploadFile();
                    else MousekeTools.showToast("信息不完整", context);
                }
            }
        });
    }

    /**
     * After a tap exactly one of the two flags is true, so the handler writes into one grid only.
     */
    private void clickGridView1() {
        clickGridView1 = true;
        clickGridView2 = false;
    }

    private void clickGridView2() {
        clickGridView1 = false;
        clickGridView2 = true;
    }

    /**
     * The form carries one field, requestData, whose value is a JSON object holding the chosen
     * vehicle text under comment, e.g. {"comment":"金杯车 2.7x1x1.2米 1.5吨"}.
     */
    private Map<String, String> getPostMap() {
        Map<String, String> map = new HashMap<String, String>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("comment", choose_context.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String s = jsonObject.toString();
        AyLog.d("AuditTask", "提交的json-->" + s);
        map.put("requestData", s);
        return map;
    }

    UploadFilesAndMapTask uploadTask;

    private void uploadFile() {
        // Paths are collected in grid order, view1Data first and then view2Data; checkImgs has
        // already required that none is null.
        List<String> filePaths = new ArrayList<String>();
        for (AuditPhotoItem auditPhotoItem : view1Data) {
            filePaths.add(auditPhotoItem.iconPath);
        }
        for (AuditPhotoItem auditPhotoItem : view2Data) {
            filePaths.add(auditPhotoItem.iconPath);
        }
        int lent = filePaths.size();
        if (lent == 0) return;
        List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
        // With the three plus three items built in initView1Data and initView2Data, lent is 6, so
        // each part goes under the array-style name images[]; the plain name images is used only
        // when there is a single file.
        String fileName = (lent == 1) ? "images" : "images[]";
        for (int i = 0; i < lent; i++) {
            UploadFile uploadFile = new UploadFile();
            uploadFile.fileName = fileName;
            uploadFile.filePath = filePaths.get(i);

            uploadFiles.add(uploadFile);
        }
        uploadTask = new UploadFilesAndMapTask(context, uploadFiles, getPostMap());
        uploadTask.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {
            @Override
            public void onFailed() {
                // A network or task failure shows the advice to retry on a good connection.
                ayDialog = new AyDialog(context);
                ayDialog.show("温馨提示", "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
            }

            @Override
            public void onSuccess(String result) {
                // The success dialog appears only when the response has err equal to 0, and
                // closing it pops the current activity; any other err value shows the failure
                // text, and a response without err, or one that is not valid JSON, shows no
                // dialog.
                ayDialog = new AyDialog(context);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("err")) {
                        if(jsonObject.getInt("err") == 0) {
                            ayDialog.show("温馨提示", "上传成功");
                            ayDialog.setListener(new AyDialog.AyDialogListener() {
                                @Override
                                public void afterClick() {
                                    ActivityStack.popAndFinish();
                                }
                            });
                        }else ayDialog.show("温馨提示", "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        uploadTask.execute();
    }

    /**
     * Button order matters: in onOtherButtonClick index 0 opens the camera and index 1 the
     * gallery.
     */
    String[] currentStr = new String[]{
            "拍照",
            "从相册中获取"
    };

    /**
     * Message code the handler switches on; because it is a constant it can serve as a case label.
     */
    private final int initImage = 0x00000000;

    private void editImage(final String image_path) {
        // Passes the raw image path under before_crop_image and starts the crop screen with the
        // RESULT_CropImage request code; context must be a FragmentActivity.
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("before_crop_image", image_path);
        ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
    }

    @Override
    public void sendInitImageMessage(String path) {
        // Calls the superclass first, then sends the raw image to the crop screen instead of using
        // it directly.
        super.sendInitImageMessage(path);
        editImage(path);
    }

    private String imagePath;

    @Override
    public void sendCropImageMessage(String path) {
        super.sendCropImageMessage(path);
        Message message = new Message();
        message.what = initImage;
        // Assigned before sendMessage because the handler reads this field; each later crop
        // overwrites it.
        imagePath = path;
        handler.sendMessage(message);
        AyLog.d("司机审核", "imagePath => " + path);
    }

    /**
     * 当前ActionSheet的用途
     */
    int ActionSheet_operation = ActionSheet_picture;
    /**
     * Position of the tapped cell inside the grid chosen by the click flags; 0 to 2 with the lists
     * built here.
     */
    int pointIndex = 0; // 控制当前点击的是哪个ICON
    boolean clickGridView1 = false;
    boolean clickGridView2 = false;
    /**
     * Vehicle types in the picker; the chosen string itself becomes the choose_context text and is
     * sent as comment.
     */
    String[] chooseArray = new String[]{
            "面包车 1.7x1.1x1米 0.6吨",
            "金杯车 2.7x1x1.2米 1.5吨",
            "4.2米 4.2x1.9x1.8米 3吨",
            "6.8米 6.8x2.35x2.2米 10吨",
            "7.6米 7.6x2.35x2.2米 10吨",
            "9.6米 9.6x2.35x2.5米 20吨",
            "12.5米 12.5x2.35x2.5米 30吨"
    };

    private void showActionSheet(String[] array) {
        // Serves both the vehicle picker and the photo-source picker with this module as listener,
        // and ActionSheet_operation tells the two apart; context must be a FragmentActivity.
        ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles(array)
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }

    private boolean checkImgs() {
        // True only when every cell in both grids has a path; once the first loop finds a gap, the
        // b && guard keeps the second loop from changing the result.
        boolean b = true;
        for (AuditPhotoItem auditPhotoItem : view1Data) {
            if (auditPhotoItem.iconPath == null) {
                b = false;
                break;
            }
        }
        for (AuditPhotoItem auditPhotoItem : view2Data) {
            if (b && auditPhotoItem.iconPath == null) {
                b = false;
                break;
            }
        }
        return b;
    }

    private boolean checkChoose() {
        // Only real text counts: getText does not return the hint, so this stays false until a
        // vehicle is picked.
        return !choose_context.getText().toString().equals("");
    }

    /**
     * Cancelling needs no action; the click flags and pointIndex keep their values until the next
     * tap.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // index is the position in the array passed to showActionSheet: currentStr in picture
        // mode, chooseArray in vehicle mode.
        switch (ActionSheet_operation) {
            case ActionSheet_picture:
                switch (index) {
                    case 0: // 拍照
                        // Opens the in-app camera; its result comes back under RESULT_TAKE_PHOTO.
                        Intent pictureIntent = new Intent();
                        pictureIntent.setClass(context, DalratorCamera.class);
                        ((FragmentActivity) context).startActivityForResult(pictureIntent, DazibaoModule.RESULT_TAKE_PHOTO);
                        break;
                    case 1:// 相册
                        // Opens the system picker over external images; its result comes back
                        // under RESULT_LOAD_IMAGE.
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        ((FragmentActivity) context).startActivityForResult(galleryIntent, DazibaoModule.RESULT_LOAD_IMAGE);
                        break;
                }
                break;
            case ActionSheet_choose:
                choose_context.setText(chooseArray[index]);
                break;
        }
    }
}
