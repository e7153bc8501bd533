/*
 * Builds a screen that shows the user's own referral code as text and as a QR image, and lets them
 * bind a referrer by typing a code or scanning one from the camera or a picked image. setAndStart
 * inflates the layout and starts three requests: one fetches the user's own code, one asks whether
 * a referrer is already bound, and one loads the user's clients. The bind controls appear only
 * after the referrer request sets canBand. A single action_current field records what the user
 * last started, so that the shared action-sheet and image-result callbacks know how to handle what
 * comes back.
 */
package com.dalrator.sdk.ui.module.yuemei;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.SDCardHelper;
import com.dalrator.sdk.tools.ZXingT;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.qrcode.Zxing.QrCodeScannerActivity;
import com.dalrator.sdk.ui.module.AyQrcodeModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.yuemei.entity.Client;
import com.dalrator.sdk.ui.module.yuemei.entity.Shopper;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YuemeiShoppersModule extends SpotliveModule {

    /**
     * Holds the QR image built from the fetched code. It is used when saving to the gallery and is
     * recycled in ayRecycle.
     */
    private Bitmap qrBitmap;

    private ImageView chooseWayBtn;
    private TextView myCode;
    private SpotliveImageView codeImg;
    private EditText tuijian_code;
    /**
     * Filled by getMyClients and passed to Client.canBand on submit. It stays null until that
     * request succeeds, or if no local user exists.
     */
    List<Client> clientList;

    ScrollView mainLayout;
    TableRow myCodeLayout;
    TableRow myTuijianrenLayout;
    TextView myCodeImgLayout;
    private TextView myTuijianRen;

    AyButton submit;
    /**
     * Starts false, so the bind controls stay hidden until sponsorshipWho finds no bound referrer.
     * A successful bind sets it back to false.
     */
    private boolean canBand = false;

    /**
     * Values for action_current. The last two are set just before an action sheet is shown, and
     * the first two just before a scan or image pick is launched. The initial -1 matches no case,
     * so callbacks that arrive before any action do nothing.
     */
    private static final int action_qrcode_soon = 1;
    private static final int action_qrcode_img = 2;
    private static final int action_save_img = 3;
    private static final int action_choose_way = 4;
    private int action_current = -1;

    /**
     * Index 0 opens the live scanner and index 1 opens the image picker. The order must match the
     * index switch in onOtherButtonClick.
     */
    String[] chooseArray = { "直接扫描", "选图扫描" };

    public YuemeiShoppersModule (Context context) {
        super(context);
    }

    /**
     * Must run before any request callback touches the views. It adds the layout hidden, and
     * sponsorshipWho makes it visible on either success or failure.
     */
    private void initMainLayout() {
        mainLayout = (ScrollView) View.inflate(context, ResourceIndex.getId("R.layout.yuemei_shoppers"), null);
        currentLayout.addView(mainLayout, params);
        currentLayout.setVisibility(View.GONE);

        myCodeLayout = (TableRow) findViewById(mainLayout, ResourceIndex.getId("R.id.yuemei_shoppers_my_layout"));
        myTuijianrenLayout = (TableRow) findViewById(mainLayout, ResourceIndex.getId("R.id.yuemei_shoppers_mytuijianren_layout"));
        myCodeImgLayout = (TextView) findViewById(mainLayout, ResourceIndex.getId("R.id.yuemei_shoppers_my_codelayout"));
        myCode = (TextView) findViewById(mainLayout, ResourceIndex.getId("R.id.yuemei_shoppers_my"));
        codeImg = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getId("R.id.yuemei_shoppers_code_img"));
        chooseWayBtn = (ImageView) findViewById(mainLayout, ResourceIndex.getId("R.id.yuemei_shoppers_choose"));
        tuijian_code = (EditText) findViewById(mainLayout, ResourceIndex.getId("R.id.yuemei_shoppers_tuijian_code"));
        submit = (AyButton) findViewById(mainLayout, ResourceIndex.getId("R.id.yuemei_shoppers_submit"));
        myTuijianRen = (TextView) findViewById(mainLayout, ResourceIndex.getId("R.id.yuemei_shoppers_my_tuijianren"));
        myTuijianRen.setHint("未绑定");

        submit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.resolveThemeColor(), ThemeColors.lightGray,
                ThemeColors.white);
        submit.setText("绑\t\t定");

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bind goes ahead only when no login is required. The trimmed code is then
                // checked by Client.canBand against the loaded clients, and a rejected code shows
                // a dialog instead of sending the request.
                if (!LoginUiActivity.needLoginFromLoginActivity(context)) {
                	String code = tuijian_code.getText().toString().trim();
                	if(Client.canBand(code, clientList)){
                        submit();                		
                	}else{
                		AyDialog.showSimpleMsgOnlyOk(context, "不能绑定自己的被推荐人!");
                	}
                }
            }
        });

        chooseWayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The state is set before the sheet opens, so onOtherButtonClick reads the clicked
                // index as a scan-method choice.
                action_current = action_choose_way;
                showActionSheet(chooseArray);
            }
        });

        codeImg.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Switches the next action-sheet click to saving qrBitmap. Returning true consumes
                // the long press.
                action_current = action_save_img;
                showActionSheet(new String[] { "保存到相册" });
                return true;
            }
        });
    }

    /**
     * Marks the next image message as raw scanner text, so sendInitImageMessage copies it straight
     * into the code field.
     */
    private void scanner() {
        action_current = action_qrcode_soon;

        Intent intent = new Intent();
        intent.setClass(context, QrCodeScannerActivity.class);
        intent.putExtra("qrcode_action_key", 6);
        ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_YX_CODE_tuijian);
    }

    /**
     * Marks the next image message as a picked image, which sendInitImageMessage decodes and then
     * reads as a QR code.
     */
    private void scannerImg() {
        action_current = action_qrcode_img;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_DECODE_IMAGE_ZXING);
    }

    /**
     * A null array shows nothing. The module itself is the listener, so every click arrives in
     * onOtherButtonClick.
     */
    private void showActionSheet(String[] othersButton) {
        if (othersButton != null) {
            ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
                    .setCancelButtonTitle("Cancel").setOtherButtonTitles(othersButton).setCancelableOnTouchOutside(true)
                    .setListener(this).show();
        }
    }

    /**
     * The code text shows a placeholder until the reply arrives. A reply without a "code" key
     * leaves the placeholder in place, and a failed request replaces it with a failure message.
     */
    private void sponsorshipNew() {
        myCode.setText("获取中...");
        Task_Body_JsonEntity jsonEntity = new Task_Body_JsonEntity(context);
        jsonEntity.setRequestUrl(ServerConfig.sponsorshipNewUrl, null);
        jsonEntity.hideDialog(true);
        jsonEntity.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.has("code")) {
                        // The code is trimmed and upper-cased before it is shown and encoded, so
                        // the text and the QR image always match.
                        String code = jo.getString("code").trim().toUpperCase();
                        myCode.setText(code);
                        qrBitmap = ZXingT.generateQRCode(code);
                        codeImg.setImageBitmap(qrBitmap);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                myCode.setText("获取失败");
            }
        });
        jsonEntity.execute();
    }

    /**
     * Requests page 1 of the user's referrer list. A non-empty list means a referrer is already
     * bound, and its first entry's phone is shown masked. A null or empty list allows binding.
     */
    private void sponsorshipWho() {
        Task_Body_JsonEntity jsonEntity = new Task_Body_JsonEntity(context);
        jsonEntity.hideDialog(true);
        JSONObject json = new JSONObject();
        try {
            json.put("page", 1);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        jsonEntity.setRequestUrl(ServerConfig.sponsorshipWhoUrl, json);
        jsonEntity.hideDialog(false);

        jsonEntity.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String response) {
                List<Shopper> list = Shopper.getShoppers(response);
                if (list != null && list.size() > 0) {
                    canBand = false;
                    Shopper shopper = list.get(0);
                    try {
                        String phone = shopper.sponsorUser.getPhone();
                        String rejeicttedPhone = hidePartPhone(phone);
                        myTuijianRen.setText(rejeicttedPhone);
                    } catch (Exception e) {

                    }
                } else {
                    canBand = true;
                }
                updateViewByBand();
                // The module was hidden in initMainLayout and only becomes visible once this request
                // completes, so the bind controls never flash on screen before the state is known.
                currentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed(String errorMsg) {
                currentLayout.setVisibility(View.VISIBLE);
            }
        });

        jsonEntity.execute();
    }

    // Masks the characters at positions 3..6 of the phone number
    private String hidePartPhone(String number) {
        // Numbers of six characters or fewer, and null or empty input, are returned unchanged. For
        // example, "abcdefghijk" becomes "abc****hijk", and a seven-character "abcdefg" becomes
        // "abc****".
        if (TextUtils.isEmpty(number) || number.length() <= 6) {
            return number;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (i >= 3 && i <= 6) {
                sb.append('*');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @SuppressLint("DefaultLocale")
	private boolean checkCode(){
    	String code = tuijian_code.getText().toString().trim();
    	if(code.isEmpty()){
    		AyDialog.showSimpleMsgOnlyOk(context, "请输入推荐码");
    		return false;
    	}
    	code = code.toUpperCase();
    	return true;
    }
    
    /**
     * The request sends the field's trimmed text as it stands.
     */
    private void submit() {
        if(checkCode())
        recommend(false, tuijian_code.getText().toString().trim());
    }
    
    private String getCode(String body){
    	String codeTemp = "";
    	try {
    		JSONObject object = new JSONObject(body);
    		if(object.has("code"))
    			codeTemp = object.getString("code");
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return codeTemp;
    }

    /**
     * Sends the bind request built by TaskJsonBody.makeYuemeiRecommend. On success, once the user
     * confirms the dialog, it pops the activity stack and hides the bind controls. On failure it
     * shows an error dialog unless the error code is 4560, which stays silent.
     */
    private void recommend(boolean hideDialog, String code) {
    	
        Task_Body_JsonEntity jsonEntity = new Task_Body_JsonEntity(this.context);
        jsonEntity.hideDialog(hideDialog);
        jsonEntity.setRequestUrl(ServerConfig.sponsorshipTieUrl, TaskJsonBody.makeYuemeiRecommend(code));
        jsonEntity.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String response) {
                AyDialog.showSimpleMsgOnlyOk(context, "绑定推荐人成功", new AyDialog.AyDialogListener() {

                    @Override
                    public void afterClick() {
                        ActivityStack.popAndFinish();
                        canBand = false;
                        updateViewByBand();
                    }
                });
            }

            @Override
            public void onFailed(String errorMsg) {
            	if(AyResponseTool.getErrorCode(errorMsg) != 4560){
            		AyDialog.showSimpleMsgOnlyOk(context, "绑定推荐人失败");            		
            	}
            }
        });
        jsonEntity.execute();
    }

    /**
     * Does nothing when no user is stored locally. A failed request leaves clientList unchanged.
     */
    private void getMyClients(boolean hideDialog){
    	UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
    	if(userInfo == null)
    		return;
    	Task_Body_JsonEntity jsonEntity = new Task_Body_JsonEntity(this.context);
    	jsonEntity.hideDialog(hideDialog);
        String userId = userInfo.getUserId();
		jsonEntity.setRequestUrl(ServerConfig.sponsorshipFarmUrl, TaskJsonBody.makeYuemeiGetMyClients(1, userId));
		
        jsonEntity.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String response) {
            	clientList = Client.getClients(response);
            }

            @Override
            public void onFailed(String errorMsg) {
            	
            }
        });
        jsonEntity.execute();
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();
        // Recycles the QR bitmap after the base module has released its own resources.
        MousekeTools.recycleBitmap(qrBitmap);
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Only the save and choose-way states act here. The two scan states are handled when the
        // image message arrives in sendInitImageMessage.
        switch (action_current) {
        case action_qrcode_soon:

            break;
        case action_qrcode_img:

            break;
        case action_save_img:
            // The file name is the current time in seconds, formatted by
            // MousekeTools.getDateFromTime, with ".jpeg" appended. The toast reports whether the
            // save to the gallery succeeded.
            boolean result = SDCardHelper.saveBitmapToSDCardCamera(qrBitmap, MousekeTools
                    .getDateFromTime(String.valueOf(System.currentTimeMillis() / 1000)) + ".jpeg");
            if (result) {
                MousekeTools.showToast("保存成功", context);
            } else {
                MousekeTools.showToast("保存失败", context);
            }
            break;
        case action_choose_way:
            switch (index) {
            case 0:
                scanner();
                break;
            case 1:
                scannerImg();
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
    public void sendInitImageMessage(String imageString) {
        super.sendInitImageMessage(imageString);

        // The base class handles the message first. The scanner case uses the string as the code
        // itself. The picker case treats it as an image reference, decodes a bitmap from it, and
        // shows a toast when no QR text can be read.
        switch (action_current) {
        case action_qrcode_soon:
            tuijian_code.setText(imageString);
            break;
        case action_qrcode_img:
            Bitmap bm = AyQrcodeModule.decodeScanImage(imageString);
            String result = AyQrcodeModule.readQRImage(bm);
            if (result == null) {
                Toast.makeText(context, getResources().getString(ResourceIndex.getId("R.string.scanner_no_parsing")), Toast.LENGTH_SHORT)
                        .show();
            } else {
                tuijian_code.setText(result);
            }
            break;
        default:
            break;
        }
    }

    /**
     * In the app matched by currentAppIsQuanminmianfei, the own-code rows show only for a local
     * user whose isChaoshi is true. In any other app they always show. The referrer row stays
     * visible in every case. This runs before any reply arrives, so updateViewByBand first sees
     * canBand as false.
     */
    private void controlCodeLayout() {
        if (CurrentApp.currentAppIsQuanminmianfei()) {
            UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
            if (userInfo != null) {
                if (userInfo.isChaoshi()) {
                    showTheLayoutIsChaoshi();
                } else {
                    hideTheLayoutNotChaoshi();
                }
            } else {
                hideTheLayoutNotChaoshi();
            }
        } else {
            showTheLayoutIsChaoshi();
        }
        
        updateViewByBand();
    }

    private void showTheLayoutIsChaoshi() {
        myCodeLayout.setVisibility(View.VISIBLE);
        myCodeImgLayout.setVisibility(View.VISIBLE);
        codeImg.setVisibility(View.VISIBLE);
        myTuijianrenLayout.setVisibility(View.VISIBLE);
    }

    private void hideTheLayoutNotChaoshi() {
        myCodeLayout.setVisibility(View.GONE);
        myCodeImgLayout.setVisibility(View.GONE);
        codeImg.setVisibility(View.GONE);
        // The referrer row stays visible even when the code rows are hidden.
        myTuijianrenLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * The bind area, its divider and the submit button show only when a local user exists,
     * isChaoshi is false and canBand is true. Otherwise all three are hidden. Each view is looked
     * up again and null-checked, so a layout without them is tolerated.
     */
    private void updateViewByBand(){
        if (mainLayout != null) {
            UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
            if (userInfo != null && !userInfo.isChaoshi() && canBand) {
                View tuijian_layout = mainLayout.findViewById(ResourceIndex.getId("R.id.yuemei_shoppers_tuijian_layout"));
                if (tuijian_layout != null) {
                    tuijian_layout.setVisibility(View.VISIBLE);
                }
                View tuijian_line = mainLayout.findViewById(ResourceIndex.getId("R.id.yuemei_shoppers_tuijian_line"));
                if (tuijian_line != null) {
                    tuijian_line.setVisibility(View.VISIBLE);
                }
                if (submit != null) {
                    submit.setVisibility(View.VISIBLE);
                }
            } else {
                View tuijian_layout = mainLayout.findViewById(ResourceIndex.getId("R.id.yuemei_shoppers_tuijian_layout"));
                if (tuijian_layout != null) {
                    tuijian_layout.setVisibility(View.GONE);
                }
                View tuijian_line = mainLayout.findViewById(ResourceIndex.getId("R.id.yuemei_shoppers_tuijian_line"));
                if (tuijian_line != null) {
                    tuijian_line.setVisibility(View.GONE);
                }
                if (submit != null) {
                    submit.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        // syncDate runs before the base setup, and initMainLayout must come before the requests
        // because their callbacks write to its views. The three requests run asynchronously, so
        // controlCodeLayout applies visibility before any of their replies arrive.
        syncDate(false);
        super.setAndStart(transaction);

        initMainLayout();
        sponsorshipNew();
        sponsorshipWho();
        getMyClients(true);
        controlCodeLayout();
    }
}
