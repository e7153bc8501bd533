/*
 * Builds an entry form with a grid of four required photo slots and a submit button. Tapping a
 * slot records its position and opens an action sheet. The camera option opens DalratorCamera
 * after a 150 ms delay, and the album option opens the system image picker. The image that comes
 * back through sendInitImageMessage is sent to CropImageActivity. The cropped path arrives in
 * sendCropImageMessage, which stores it in imagePath and posts initImage to the handler. The
 * handler then writes that path into the tapped slot and redraws the grid. pointIndex,
 * clickGridView1, operation and imagePath are the state these steps share.
 */
package com.dalrator.sdk.ui.module.yixiang;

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

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.suyun.AuditPhotoItem;
import com.dalrator.sdk.ui.module.suyun.DriverAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.List;

public class YXFreeEntryModule extends SpotliveModule {

    /**
     * This is set just before the initImage message is sent and read when the handler runs, so it
     * always holds the most recent crop.
     */
    private String imagePath;
    ScrollView main;
    private AyButton submit;
    /**
     * This is the message code used both when sending and when handling, and it must be a constant
     * to serve as a case label.
     */
    private final int initImage = 0;

    private static final int op_take_photo = 1;
    /**
     * op_take_photo is the only operation defined, so the image and action sheet callbacks act
     * only while this holds 1.
     */
    private int operation = op_take_photo;

    /**
     * The no-argument Handler is tied to the looper of the thread that builds the module, so the
     * adapter update runs on that thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case initImage:
                // Only a tap on a grid slot sets clickGridView1, so a crop result that arrives
                // before any tap is ignored.
                if (imagePath != null && clickGridView1) {
                    // pointIndex is the grid position of the last tap, used directly as an index
                    // into view1Data, whose order is set in initView1Data.
                    view1Data.get(pointIndex).iconPath = imagePath;

                    view1Adapter.setPhotoItems(view1Data);
                    view1Adapter.notifyDataSetChanged();
                }
                break;

            }
        }
    };

    public YXFreeEntryModule(Context context) {
        super(context);
    }

    /**
     * This is never reset to false, so after the first tap every crop result goes to the last
     * tapped slot.
     */
    boolean clickGridView1 = false;

    int pointIndex = 0;

    private void clickGridView1() {
        clickGridView1 = true;
    }

    @Override
    public void sendInitImageMessage(String path) {
        // The path passed in is the image returned by the camera or album. It is not shown
        // directly but sent on to be cropped.
        super.sendInitImageMessage(path);

        switch (operation) {
        case op_take_photo:
            editImage(path);
            break;

        default:
            break;
        }
    }

    private void editImage(String initImagePath) {
        Intent intent = new Intent(context, CropImageActivity.class);
        // The crop screen reads the source path from the "before_crop_image" extra, and its result
        // comes back under DazibaoModule.RESULT_CropImage.
        intent.putExtra("before_crop_image", initImagePath);

        ((FragmentActivity) context).startActivityForResult(intent,
                DazibaoModule.RESULT_CropImage);
    }

    DriverAdapter view1Adapter;

    DalratorGridView gridView1;

    LinearLayout.LayoutParams gridView1P;

    List<AuditPhotoItem> view1Data;

    private void initGridView(View v) {
        // For example, a screen 1080 wide gives horSpace 54, longestSide 1080 - 162 = 918, and an
        // icon width of 459. Two icons plus three gaps then fill the full 1080, give or take the
        // remainder from integer division.
        int horSpace = SpotliveTabBarRootActivity.getScreenWidth() / 20;
        int longestSide = SpotliveTabBarRootActivity.getScreenWidth() - horSpace * 3;
        int width = longestSide / 2;

        {
            gridView1P = new LinearLayout.LayoutParams(//
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            gridView1P.gravity = Gravity.CENTER_HORIZONTAL;
            // This must run after the layout is inflated, because the grid is looked up inside the
            // view passed in.
            gridView1 =(DalratorGridView) findViewById(v, ResourceIndex.getResourceId("R.id.yx_release_booth_imgs"));
            gridView1.setLayoutParams(gridView1P);
            view1Adapter = new DriverAdapter(context);
            view1Adapter.setIconSize(width);
            // The slot list must be filled before it is handed to the adapter on the next line.
            initView1Data();
            view1Adapter.setPhotoItems(view1Data);
            gridView1.setAdapter(view1Adapter);
            gridView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView1.setHorizontalSpacing(horSpace);
            gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    clickGridView1();
                    pointIndex = position;
                    showActionSheet(ServerConfig.pickOptions);
                    // The operation is set after the sheet appears, but before the user can pick
                    // an option, so onOtherButtonClick sees it.
                    operation = op_take_photo;
                }
            });
        }

    }

    private void initMainLayout() {
        main = (ScrollView) View.inflate(context, ResourceIndex.getResourceId("R.layout.yx_free_entry"), null);
        currentLayout.addView(main, params);

        // The grid is set up before the submit button, and both are looked up inside the same
        // inflated ScrollView.
        initGridView(main);
        // 提    交
        submit = (AyButton) findViewById(main, ResourceIndex.getResourceId("R.id.yx_release_booth_submit"));
        submit.setText("提\t\t交");
        // The button is styled with the theme color plus light gray and white.
        submit.setSpecialBtn(context, ThemeColors.resolveThemeColor(), ThemeColors.lightGray,
                ThemeColors.white);
    }

    /**
     * These are the four slots in grid order: door photo, business license, legal person ID, and
     * legal person holding the ID. Each is required and starts with no image path.
     */
    private void initView1Data() {
        view1Data = new ArrayList<AuditPhotoItem>();
        // 门头照
        AuditPhotoItem door = new AuditPhotoItem();
        door.iconPath = null;
        door.name = "门头照";
        door.nameMustEnter = true;
        // 营业执照
        AuditPhotoItem license = new AuditPhotoItem();
        license.iconPath = null;
        license.name = "营业执照";
        license.nameMustEnter = true;
        // 法人身份证
        AuditPhotoItem id = new AuditPhotoItem();
        id.iconPath = null;
        id.name = "法人身份证";
        id.nameMustEnter = true;
        // 法人手持身份证
        AuditPhotoItem ownerHoldingId = new AuditPhotoItem();
        ownerHoldingId.iconPath = null;
        ownerHoldingId.name = "法人手持身份证";
        ownerHoldingId.nameMustEnter = true;

        view1Data.add(door);
        view1Data.add(license);
        view1Data.add(id);
        view1Data.add(ownerHoldingId);
    }

    @Override
    public void setAndStart(AyTransaction lt) {
        syncDate(false);
        super.setAndStart(lt);

        initMainLayout();
    }

    private void showActionSheet(String[] pickoptions2) {
        ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("取消").setOtherButtonTitles(pickoptions2).setCancelableOnTouchOutside(true)
                .setListener(YXFreeEntryModule.this).show();

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (operation) {

        case op_take_photo:
            switch (index) {
            case 0:
                // 拍照
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        Intent intent = new Intent();
                        // 根据上面发送过去的请求吗来区别
                        intent.setClass(context, DalratorCamera.class);

                        ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
                    }
                }, 150);

                break;
            case 1:
                // 从相册选
                Intent intent =
                        new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_LOAD_IMAGE);

                break;

            // Any option index other than 0 or 1 does nothing.
            default:
                break;
            }

        }
    }

    @Override
    public void sendCropImageMessage(String imagePath) {
        super.sendCropImageMessage(imagePath);
        // No message is sent when imagePath is null.
        Message m = new Message();
        m.what = initImage;
        // Checking for null here keeps the previously stored path when the crop returns nothing.
        if (imagePath != null) {
            this.imagePath = imagePath;
            handler.sendMessage(m);
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

}
