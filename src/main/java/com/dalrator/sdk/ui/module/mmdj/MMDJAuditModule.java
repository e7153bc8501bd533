/*
 * Builds and runs a form where a logged-in user picks one of four join types, enters a name and
 * phone, optionally attaches a cropped photo, and uploads it for review. setAndStart inflates the
 * layout and selects type 0. The image and join-type fields each open an ActionSheet, and the
 * shared ActionSheet_operation field tells onOtherButtonClick which list the tapped index belongs
 * to. A path passed to sendInitImageMessage is sent to the cropper, and the path passed to
 * sendCropImageMessage becomes imagePath, which the handler draws as a preview. On submit,
 * checkInfo validates the fields, then submit sends imagePath (if any) plus a JSON comment built
 * by getPostMap, and the phone field is filled from locally stored user info.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MMDJAuditModule extends SpotliveModule implements
        GetUserInfoInterface, ActionSheet.ActionSheetListener {
    /**
     * Message code for the handler: redraw the upload preview from imagePath, or reset it to the
     * default drawable when there is none.
     */
    private final int initImage = 0;

    private static final int ActionSheet_picture = 1;

    private static final int ActionSheet_choose = 2;

    /**
     * Records which list the ActionSheet is showing, since onOtherButtonClick only receives an
     * index; each click listener sets it before calling showActionSheet, so a tap on index 1 means
     * either the gallery or the second join type, depending on this value.
     */
    int ActionSheet_operation = ActionSheet_picture;

    /**
     * Order matters: updateUiWithJoinType and checkInfo read these by index, and index 1 is the
     * only type that needs no image.
     */
    String[] joinTypeStr = new String[] { "化妆师", "工作室", "婚庆", "影楼" };

    String[] takePhotoStr = new String[] { "拍照", "从相册中获取" };

    LinearLayout imgLayout;

    TextView welcome;

    TextView joinTypeTitle;

    EditText joinType;

    TextView joinNameTitle;

    EditText joinName;

    TextView imgName;

    TextView phoneTitle;

    EditText phone;

    SpotliveImageView uploadPic;

    AyButton submit;

    /**
     * Path of the cropped image to upload, where null means none is chosen; it is set only in
     * sendCropImageMessage and cleared by checkInfo when the join type at index 1 is chosen.
     */
    private String imagePath;

    LinearLayout.LayoutParams titleParams;

    LinearLayout mainLayout;

    LinearLayout.LayoutParams uploadPicP;

    int iconSize;

    public MMDJAuditModule(Context context) {
        super(context);
        // A quarter of the screen width, passed through MousekeTools.getRightSize with both other
        // arguments 0, gives the width shared by the three title labels so their fields line up.
        int width = (int) MousekeTools.getRightSize(
                SpotliveTabBarRootActivity.getScreenWidth() / 4, 0f, 0f);
        titleParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;

        // The preview square uses the same quarter-width rule, and the handler scales decoded
        // bitmaps to iconSize on both sides to fit it.
        iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        iconSize = (int) MousekeTools
                .getRightSize(iconSize, (float) 0.0, (float) 0.0);
        uploadPicP = new LinearLayout.LayoutParams(iconSize, iconSize);
    }

    /**
     * Joins the three trimmed field values with commas into one string under "comment" and puts
     * the JSON text under requestData; for example, type A, name B and phone 123 give requestData
     * = {"comment":"A,B,123"}. A JSONException is only printed, and the map then carries the JSON
     * without a comment.
     */
    private Map<String, String> getPostMap() {
        Map<String, String> map = new HashMap<String, String>();

        JSONObject json = new JSONObject();
        try {

            String jt = joinType.getText().toString().trim();
            String jn = joinName.getText().toString().trim();
            String p = phone.getText().toString().trim();

            StringBuffer data = new StringBuffer();
            data.append(jt);
            data.append(",");
            data.append(jn);
            data.append(",");
            data.append(p);
            json.put("comment", data.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = json.toString();

        AyLog.d("AuditTask", "提交的json-->" + jsonStr);
        map.put("requestData", jsonStr);
        return map;
    }

    /**
     * Checks type, then name, then phone, and shows a dialog for the first empty one, returning
     * false. The dialog text takes that field's label without colons, so the label 姓名: yields
     * 请输入姓名. When all three are filled, an image is required unless the type equals
     * joinTypeStr[1], in which case imagePath is also cleared here, so submit sends no file even
     * if one was cropped earlier.
     */
    private boolean checkInfo() {
        String jt = joinType.getText().toString().trim();
        String jn = joinName.getText().toString().trim();
        String p = phone.getText().toString().trim();

        boolean pass = false;
        boolean hasImg = true;
        if (jt.equals("")) {
            String hint = joinTypeTitle.getText().toString()
                    .replaceAll(":", "");
            AyDialog.showSimpleMsgOnlyOk(context, "请选择" + hint);
        } else if (jn.equals("")) {
            String hint = joinNameTitle.getText().toString()
                    .replaceAll(":", "");
            AyDialog.showSimpleMsgOnlyOk(context, "请输入" + hint);
        } else if (p.equals("")) {
            String hint = phoneTitle.getText().toString().replaceAll(":", "");
            AyDialog.showSimpleMsgOnlyOk(context, "请输入" + hint);
        } else {
            if (jt.equals(joinTypeStr[1])) {
                hasImg = false;
                imagePath = null;
            }
            if (hasImg && imagePath == null) {
                AyDialog.showSimpleMsgOnlyOk(context, "请选择"
                        + imgName.getText().toString());
            } else {
                pass = true;
            }
        }

        return pass;
    }

    /**
     * Hands the file to CropImageActivity under the before_crop_image extra, started with request
     * code DazibaoModule.RESULT_CropImage.
     */
    private void editImage(String picPath) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("before_crop_image", picPath);
        ((FragmentActivity) context).startActivityForResult(intent,
                DazibaoModule.RESULT_CropImage);
    }

    /**
     * Every view field is assigned here from the inflated mmdj_audit layout, which is added to
     * currentLayout, so this must run before updateUiWithJoinType or any field access.
     */
    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.mmdj_audit"), null);

        currentLayout.addView(mainLayout, params);

        imgLayout = (LinearLayout) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.mmdj_audit_img_layout"));
        welcome = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.mmdj_audit_welcome"));
        phoneTitle = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.mmdj_audit_phone_title"));
        phone = (EditText) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.mmdj_audit_phone"));
        joinTypeTitle = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.mmdj_audit_join_type_title"));
        joinType = (EditText) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.mmdj_audit_join_type"));
        joinNameTitle = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.mmdj_audit_join_name_title"));
        joinName = (EditText) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.mmdj_audit_join_name"));
        imgName = (TextView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.mmdj_audit_img_name"));
        uploadPic = (SpotliveImageView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.mmdj_audit_img"));
        submit = (AyButton) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.mmdj_audit_submit"));

        // Without focus the field takes no typing, so its text comes only from the join-type
        // ActionSheet, while clicks on it still open that sheet.
        joinType.setFocusable(false);

        joinNameTitle.setLayoutParams(titleParams);
        joinTypeTitle.setLayoutParams(titleParams);
        phoneTitle.setLayoutParams(titleParams);

        joinNameTitle.setGravity(Gravity.CENTER);
        joinTypeTitle.setGravity(Gravity.CENTER);
        phoneTitle.setGravity(Gravity.CENTER);

        welcome.setTextColor(ThemeColors.coralRed);
        // welcome is drawn three size units larger than the other texts.
        welcome.setTextSize(currentTxtSize + 3);
        joinTypeTitle.setTextSize(currentTxtSize);
        joinType.setTextSize(currentTxtSize);
        joinNameTitle.setTextSize(currentTxtSize);
        joinName.setTextSize(currentTxtSize);
        phoneTitle.setTextSize(currentTxtSize);
        phone.setTextSize(currentTxtSize);
        imgName.setTextSize(currentTxtSize);
        submit.setTextSize(currentTxtSize);
        submit.setSpecialBtn(context, ThemeColors.coralRed,
                ThemeColors.slateGray, ThemeColors.white);

        phone.setHint("请输入");
        joinName.setHint("请输入");
        submit.setText("提交");
        welcome.setText("欢迎您加入示例平台");

        joinTypeTitle.setText("加盟类别:");
        joinNameTitle.setText("姓名:");
        phoneTitle.setText("联系电话:");

        // Prefills the phone from stored user info; the user can still edit it.
        setDefaultPhone();

        uploadPic.setImageResource(ResourceIndex
                .getResourceId("R.drawable.wuliushijie_audit"));
        uploadPic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each listener here acts only when AvoidDoubleClick.clickAble returns true;
                // otherwise the tap does nothing.
                if (AvoidDoubleClick.clickAble()) {
                    ActionSheet_operation = ActionSheet_picture;
                    showActionSheet(takePhotoStr);
                }
            }
        });

        joinType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    ActionSheet_operation = ActionSheet_choose;
                    showActionSheet(joinTypeStr);
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // submit runs only after checkInfo passes, so by then imagePath is non-null
                    // unless the type is joinTypeStr[1].
                    if (checkInfo()) {
                        submit();
                    }
                }

            }
        });

    }

    /**
     * Leaves the field unchanged when no local user info exists.
     */
    private void setDefaultPhone() {
        UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
        if (userInfo != null) {
            phone.setText(userInfo.getPhone());
        }
    }

    /**
     * Shows the given items with a cancel button; the choice returns to onOtherButtonClick on this
     * module, and onDismiss ignores dismissal.
     */
    private void showActionSheet(String[] items) {
        ActionSheet.createBuilder(context,
                ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("取消").setOtherButtonTitles(items)
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    /**
     * Sends at most one file, the current imagePath, along with the form map from getPostMap; with
     * no image the file list is empty.
     */
    private void submit() {
        List<String> files = new ArrayList<String>();
        if (imagePath != null) {
            files.add(imagePath);
        }

        UploadFilesAndMapTask getUserInfoTask = new UploadFilesAndMapTask(context,
                UploadFile.getUploadFiles(files), getPostMap());
        getUserInfoTask.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onFailed(String e) {
                // The longer failure text, about uploading high-resolution pictures over a good
                // network, is shown only when an image was attached.
                String msg = "资料上传失败";
                if (imagePath != null) {
                    msg = "资料上传失败,高清图片需在良好的网络环境(wifi)上传!";
                }
                AyDialog.showSimpleMsg(context, msg);
            }

            @Override
            public void onSuccess(String response) {
                AyDialog.showSimpleMsgOnlyOk(context, "资料上传成功，请等待审核结果",
                        new AyDialog.AyDialogListener() {

                            @Override
                            public void afterClick() {
                                // The screen is left only after the user confirms the success
                                // dialog.
                                ActivityStack.popAndFinish();
                            }
                        });
            }
        });
        getUserInfoTask.execute();
    }

    /**
     * Sets the join-type text and adapts the name label and image section; index must be 0 to 3,
     * or joinTypeStr[index] throws before the switch. Index 1 hides the image row and leaves
     * imgName unchanged, while 2 and 3 set the same labels.
     */
    private void updateUiWithJoinType(int index) {
        joinType.setText(joinTypeStr[index]);
        switch (index) {
        case 0:
            joinNameTitle.setText("姓名:");
            imgName.setText("化妆师资格证");
            imgLayout.setVisibility(View.VISIBLE);
            break;
        case 1:
            joinNameTitle.setText("工作室名称:");
            imgLayout.setVisibility(View.GONE);
            break;
        case 2:
            joinNameTitle.setText("公司名称:");
            imgName.setText("营业执照");
            imgLayout.setVisibility(View.VISIBLE);
            break;
        case 3:
            joinNameTitle.setText("公司名称:");
            imgName.setText("营业执照");
            imgLayout.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    @Override
    public void afterGetUserInfo(String response) {
        setDefaultPhone();
    }

    /**
     * Bound to the looper of the thread that creates the module; sendCropImageMessage sends
     * initImage here, so the preview is redrawn by that looper.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case initImage:
                if (imagePath != null) {
                    Bitmap bm = BitmapFactory.decodeFile(imagePath);
                    uploadPic
                            .setImageBitmap(MousekeTools.getAyBitmap(bm, iconSize, iconSize));
                } else {
                    uploadPic.setImageResource(ResourceIndex
                            .getResourceId("R.drawable.wuliushijie_audit"));
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // The same index means different things per list: on the photo sheet 0 is the camera and 1
        // the gallery, while on the join-type sheet it is the joinTypeStr index.
        switch (ActionSheet_operation) {
        case ActionSheet_picture:
            switch (index) {
            case 0:
                // The camera activity is launched 150 ms later through a new Handler on the
                // current thread, not at once.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(context, DalratorCamera.class);
                        ((FragmentActivity) context).startActivityForResult(
                                intent, DazibaoModule.RESULT_TAKE_PHOTO);
                    }
                }, 150);

                break;
            case 1:
                // Picks from the external images store; the result returns with request code
                // DazibaoModule.RESULT_LOAD_IMAGE.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ((FragmentActivity) context).startActivityForResult(intent,
                        DazibaoModule.RESULT_LOAD_IMAGE);
                break;
            default:
                break;
            }
            break;
        case ActionSheet_choose:
            updateUiWithJoinType(index);
            break;
        default:
            break;
        }
    };

    @Override
    public void sendCropImageMessage(String imagesst) {
        super.sendCropImageMessage(imagesst);
        Message msg_handler = new Message();
        msg_handler.what = initImage;

        // A null path keeps the previous imagePath, but the message is still sent, so the preview
        // is redrawn from whatever path is current.
        if (imagesst != null) {
            imagePath = imagesst;
        }

        handler.sendMessage(msg_handler);

        AyLog.d("司机审核", "imagePath => " + imagesst);
    }

    @Override
    public void sendInitImageMessage(String path) {
        // Starts the crop step with this path; imagePath is set only from the path passed to
        // sendCropImageMessage, never from this one directly.
        super.sendInitImageMessage(path);
        editImage(path);
    }

    @Override
    public void setAndStart(AyTransaction at) {
        // mustLogin is set before the check; when login is needed the login UI is shown and the
        // static UserInfoModule.isLogining flag is raised, which makes spotliveOnResume skip the
        // user-info refresh.
        transaction = at;
        mustLogin = true;
        if (DalratorLoginAdapter.needLogin(at, null, true)) {
            showLoginUi();
            UserInfoModule.isLogining = true;
        }
        // The title comes from the item found for this transaction and stays unchanged when none
        // is found.
        item = MousekeTools.getItemWithTransaction(at);
        if (item != null) {
            setTitle(item.getTitle());
        }

        initMainLayout();
        // Type 0 is the starting selection, so the form opens with the first type's name label and
        // image section.
        updateUiWithJoinType(0);

    };

    @Override
    public void updateList() {
        super.updateList();

        // The no-data placeholder is hidden after the base refresh, so this form is never covered
        // by it.
        hideNodataLayout();
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();

        // Login UI visibility follows the current login state on each resume.
        boolean hasLogin = DalratorLoginAdapter.hasLogin();
        if (!hasLogin) {
            showLoginUi();
        } else {
            hideLoginUi();
        }
        // While a login is in progress, user info isn't refreshed; otherwise this module is passed
        // to saveUserInfo as the GetUserInfoInterface, whose afterGetUserInfo refills the phone.
        if (!UserInfoModule.isLogining) {
            DalratorLoginAdapter.saveUserInfo(context, this);
        }
    }

}
