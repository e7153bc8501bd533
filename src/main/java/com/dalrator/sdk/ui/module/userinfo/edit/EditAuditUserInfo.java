/*
 * Screen module for editing an organization's profile: its name, phone, email and picture.
 * initMainLayout inflates the form, sizes the picture and fills the fields from the stored user
 * info. Tapping the picture opens the camera for a result. The chosen path comes back through
 * sendInitImageMessage, and the handler previews it and records it as the single file to upload.
 * Submitting checks the email, replaces any earlier AuditTask, and posts the form fields plus that
 * file to the social edit endpoint, closing the module when the server answers ok.
 */
package com.dalrator.sdk.ui.module.userinfo.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.EmailAddressIslegal;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.userinfo.functions.audit.AuditTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.RelativeLayout_Login;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑企业认证信息
 */
public class EditAuditUserInfo extends SpotliveModule {

    /**
     * Full-size bitmap decoded from the chosen image file.
     */
    Bitmap showBm;

    private LinearLayout mainLayout;

    private SpotliveImageView userIcon;// 用户的头像
    /**
     * Side of the square icon in pixels, a fifth of the screen width; set in initMainLayout and
     * used to scale the preview.
     */
    int imgSize = 0;

    BitmapDisplaySize displaySize;

    EditText_Login companyName, companyPhone, companyEmail;
    RelativeLayout_Login submitLayout;
    TextView_Login submitTxt;

    /**
     * Path of the last image passed to sendInitImageMessage; it stays set when a later call passes
     * null.
     */
    private String imagePath;
    /**
     * Message code that tells the handler to load imagePath.
     */
    private final int initImage = 0;

    /**
     * Files sent with the form; null until an image is picked, after which it holds just the
     * newest one.
     */
    List<UploadFile> uploadFiles;

    /**
     * The current upload, kept so that a new submit can cancel it.
     */
    AuditTask auditTask;

    UserInfo currentUserInfo;

    public EditAuditUserInfo(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction trans) {
        DalratorLoginAdapter.tagEditUserInfo();
        setTitle("编辑企业信息");
        initMainLayout();
    }

    View.OnClickListener submitListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            subMit();
        }
    };

    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.edit_audit_userinfo"), null);
        currentLayout.addView(mainLayout, params);
        userIcon = (SpotliveImageView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.edit_audit_user_addicon_img"));
        companyName = (EditText_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.edit_audit_user_name_value"));
        companyPhone = (EditText_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.edit_audit_user_phone_value"));
        companyEmail = (EditText_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.edit_audit_user_email_value"));
        submitLayout = (RelativeLayout_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.edit_audit_user_login_layout"));
        submitTxt = (TextView_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.edit_audit_user_login"));

        submitLayout.setOnClickListener(submitListener);
        submitTxt.setOnClickListener(submitListener);
        submitTxt.setTextColor(ThemeColors.white);
        // The icon side is a fifth of the screen width, and the icon sits three of those from the
        // left; on a 1080 px screen that is a 216 px square at 648 px.
        int screenWidth = SpotliveTabBarRootActivity.getScreenWidth() / 5;
        imgSize = screenWidth;
        displaySize = new BitmapDisplaySize();
        displaySize.setWidth(screenWidth);
        displaySize.setHeight(screenWidth);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        params.leftMargin = screenWidth * 3;
        params.addRule(16);
        userIcon.setLayoutParams(params);

        // Without stored user info, or if it cannot be parsed, the form stays blank and the
        // picture gets no click listener, so no image can be picked.
        String userInfoStr = DalratorLoginAdapter.getUserInfoStr();
        if (userInfoStr == null) {
            return;
        }
        
        currentUserInfo = UserInfo.getUserInfo(userInfoStr);
        if(currentUserInfo == null){
            return;
        }
        companyEmail.setText(currentUserInfo.getOrganizationEmail());
        companyName.setText(currentUserInfo.getOrganizationName());
        companyPhone.setText(currentUserInfo.getOrganizationPhone());
        
        currentUserInfo.showPersonImg(userIcon, true, true);
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AvoidDoubleClick keeps a quick second tap from opening the camera twice.
                if (AvoidDoubleClick.clickAble()) {
                    Intent intent = new Intent();
                    // Started from the top activity on ActivityStack, which receives the photo
                    // result under RESULT_TAKE_PHOTO.
                    intent.setClass((Context) ActivityStack.lastReference().get(), DalratorCamera.class);
                    ActivityStack.lastReference().get()
                            .startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
                }
            }
        });
    }

    private void subMit() {
        // A bad email stops the submit before any task is created.
        if (!checkEmail()) {
            return;
        }
        // Cancels an earlier task that is not yet cancelled, so two uploads of the same form do
        // not run side by side.
        if (auditTask != null && !auditTask.isCancelled()) {
            auditTask.cancel(true);
            auditTask = null;
        }
        // uploadFiles is still null when no image was picked; the post map captures the field
        // values at this moment.
        auditTask = new AuditTask(uploadFiles, getPostMap(), context);
        auditTask.setPostUrl(ServerConfig.socialEditUrl);
        auditTask.setListener(new AuditTask.AuditSuccessListener() {
            @Override
            public void afterUpdateSuccess(String string) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    // A reply without a result key shows nothing and leaves the module open; only
                    // "ok" closes it.
                    if(jsonObject.has("result")){
                        if(jsonObject.getString("result").equals("ok")){
                            Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
                            ActivityStack.popAndFinish();
                        }else{
                            Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        auditTask.execute();
    }

    @Override
    public void sendInitImageMessage(String imgPath) {
        super.sendInitImageMessage(imgPath);
        Message msg = new Message();
        msg.what = initImage;
        // A null path keeps the earlier one, so the handler shows the last picked image again, or
        // does nothing if none was picked.
        if (imgPath != null) {
            imagePath = imgPath;
        }
        // The image is loaded in the handler, not here.
        handler.sendMessage(msg);
    }

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case initImage:
                if (imagePath == null) {
                    return;
                }

                // Clearing first keeps only the newest picture, so a second pick replaces the
                // first upload rather than adding to it.
                if (uploadFiles == null) {
                    uploadFiles = new ArrayList<UploadFile>();
                } else {
                    uploadFiles.clear();
                }
                showBm = BitmapFactory.decodeFile(imagePath);

                userIcon.setBgTransparent(true);
                userIcon.setCircle(true, showBm);

                // The icon shows a copy scaled to an imgSize square, while the upload entry points
                // at the original file path.
                userIcon.setImageBitmap(MousekeTools.getAyBitmap(showBm, imgSize, imgSize));
                
                UploadFile uploadFile = new UploadFile();
                File file = new File(imagePath);
                uploadFile.fileName = file.getName();
                uploadFile.filePath = imagePath;
                uploadFiles.add(uploadFile);
                break;

            }
        }
    };
    
    private boolean checkEmail() {
        String company = companyEmail.getText().toString().trim();
        // An empty email is allowed; only a non-empty one must pass EmailAddressIslegal.isEmail.
        if (!"".equals(company) && !EmailAddressIslegal.isEmail(company)) {
            Toast.makeText(context, "邮箱格式错误", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private Map<String, String> getPostMap() {
        Map<String, String> map = new HashMap<String, String>();
        String name = companyName.getText().toString().trim();
        String phone = companyPhone.getText().toString().trim();
        String email = companyEmail.getText().toString().trim();
        // operation and action are fixed values sent with every submit; the three fields are
        // trimmed and may be empty.
        map.put("operation", "socialInfo");
        map.put("action", "1");
        map.put("organizationName", name);
        map.put("organizationPhone", phone);
        map.put("organizationEmail", email);
        return map;
    }
}
