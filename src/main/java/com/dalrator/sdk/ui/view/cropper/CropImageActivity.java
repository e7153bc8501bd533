/*
 * Lets the user rotate and crop an image whose path arrives in the launching intent, then saves
 * the crop and returns its path. onCreate picks a cache directory and decodes the image scaled
 * against the screen size. initLayout then wires three buttons: rotate by 90 degrees, give up,
 * which finishes without setting a result, and crop. Cropping writes the bitmap under a time-based
 * name and returns the full path with RESULT_OK.
 */
package com.dalrator.sdk.ui.view.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.AyButton;

public class CropImageActivity extends DalratorActivity {
    private static final int ROTATE_NINETY_DEGREES = 90;

    /**
     * These are intent extra keys: callers put the source path under the first one and read the
     * saved crop's path from the second.
     */
    public static final String beforeEditImgPath = "before_crop_image";
    public static final String afterEditImgPath = "after_crop_image";
    String DISK_CACHE_PATH = "/dalrator/crop/";

    // Instance variables
    private CropImageView cropImageView;
    private AyButton crop, give_up, rote;
    private String tempImgPath,editImgPath;
    String mDataRootPath;
    String mSdRootPath = Environment.getExternalStorageDirectory().getPath();
    String diskCachePath;

    Bitmap bm_crop_before;
    Intent intent;

    /**
     * The name is "crop" plus the current milliseconds with no extension, so 1700000000000 gives
     * "crop1700000000000".
     */
    private String createImgName() {
        long suffix = System.currentTimeMillis();
        return "crop" + suffix;
    }

    /**
     * Initialize the UI
     */
    private void initLayout() {
        cropImageView = (CropImageView) findViewById(ResourceIndex.getResourceId("R.id.to_edit_img"));
        give_up = (AyButton) findViewById(ResourceIndex.getResourceId("R.id.to_edit_give_up"));
        rote = (AyButton) findViewById(ResourceIndex.getResourceId("R.id.to_edit_rote"));
        crop = (AyButton) findViewById(ResourceIndex.getResourceId("R.id.to_edit_crop"));
        give_up.setDefaultView(this);
        rote.setDefaultView(this);
        crop.setDefaultView(this);
        cropImageView.setImageBitmap(bm_crop_before);
        give_up.setText(MousekeTools.getTextFromResId(this, "_crop_sheqi_"));
        rote.setText(MousekeTools.getTextFromResId(this, "_crop_xuanzhuan_"));
        crop.setText(MousekeTools.getTextFromResId(this, "_crop_sure_"));

        rote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
            }
        });

        give_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap croppedImage = cropImageView.getCroppedImage();
                String imgName = createImgName();

                MousekeTools.cacheBitmap(diskCachePath, imgName, croppedImage);

                // The returned path is the directory plus the same name that cacheBitmap was
                // given, which is where the crop was written.
                tempImgPath = diskCachePath + imgName;
                // The caller's own intent is reused as the result, so it still carries the source
                // path alongside the new one.
                intent.putExtra(afterEditImgPath, tempImgPath);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(ResourceIndex.getResourceId("R.layout.crop_image"));
        mDataRootPath = getCacheDir().getAbsolutePath();
        // When external storage is mounted the path is the storage root plus /dalrator/crop/, and
        // otherwise the same subpath goes under the app cache directory. Both end in a slash, so
        // appending a file name yields a full path.
        diskCachePath = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) ? mSdRootPath + DISK_CACHE_PATH
                : mDataRootPath + DISK_CACHE_PATH;

        intent = getIntent();
        editImgPath = intent.getStringExtra(beforeEditImgPath);
        // The source is decoded with the screen width and height as the target size, so a large
        // photo is sampled down before it is shown for cropping.
        bm_crop_before = MousekeTools.decodeSampleBitmapFromUri(editImgPath,
                SpotliveTabBarRootActivity.getScreenWidth(),
                SpotliveTabBarRootActivity.getScreenHeight());
        if (bm_crop_before == null) {
            finish();
        }
        initLayout();
    }
}
