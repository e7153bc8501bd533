/*
 * Builds a QR-code screen inside the module container and reads QR codes from picked pictures.
 * setAndStart inflates the ayqrcodemodule layout and then calls initUi, which, through
 * setLayoutPa, wires the camera, file and history controls; each of their click handlers first
 * checks AvoidDoubleClick.clickAble(). The camera control starts QrCodeScannerActivity, the file
 * control opens the system image picker for a result, and history hands off to
 * MousekeTools.displayNextUi. sendInitImageMessage takes an image path, runs it through
 * decodeScanImage and readQRImage, and passes the text to GetAppInfoTask or a link dialog, or
 * shows a toast when nothing is found.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.qrcode.Zxing.QrCodeScannerActivity;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.task.GetAppInfoTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.common.HybridBinarizer;

public class AyQrcodeModule extends SpotliveModule {

    ImageView scannerFromFile;
    ImageView scannerFromCamera;
    ImageView historyImg;

    LinearLayout layout_qrcode;
    LinearLayout layout_camera, layout_file, layout_history;
    float size = ServerConfig.dimmedAlpha;

    /**
     * These sizes are computed once, at construction, from the static
     * SpotliveTabBarRootActivity.dm, so dm must already be filled in before a module is built; on
     * a 1080x1920 screen itemWidth is 768, itemHeight1 640, itemHeight2 174 (integer division of
     * 1920/11) and itemWidth2 216.
     */
    int itemWidth = SpotliveTabBarRootActivity.dm.heightPixels * 2 / 5;
    int itemHeight1 = SpotliveTabBarRootActivity.dm.heightPixels / 3;
    int itemHeight2 = SpotliveTabBarRootActivity.dm.heightPixels / 11;
    int itemWidth2 = SpotliveTabBarRootActivity.dm.widthPixels / 5;
    TextView txt_camera, txt_file, txt_history;
    /**
     * Square box for the camera icon, itemWidth on each side; 768x768 px on a 1920 px tall screen.
     */
    LinearLayout.LayoutParams params_camera = new LinearLayout.LayoutParams(itemWidth, itemWidth);
    /**
     * Square box shared by the file and history icons, a fifth of the screen width on each side,
     * so both stay the same size.
     */
    LinearLayout.LayoutParams params_flie = new LinearLayout.LayoutParams(
            itemWidth2, itemWidth2);

    public AyQrcodeModule(Context context) {
        super(context);
    }

    /**
     * Requires layout_qrcode to be inflated already; setAndStart does that just before calling
     * this, and every findViewById below searches only inside that layout.
     */
    private void initUi() {

        // Wires the file and history row containers first, so the icon listeners set below sit on
        // top of the row listeners.
        setLayoutPa();

        txt_camera = (TextView) layout_qrcode
                .findViewById(ResourceIndex.getResourceId("R.id.ayQrcode_camera_txt"));

        txt_file = (TextView) layout_qrcode.findViewById(ResourceIndex.getResourceId("R.id.ayQrcode_file_txt"));
        txt_history = (TextView) layout_qrcode.findViewById(ResourceIndex.getResourceId("R.id.ayQrcode_history_txt"));

        // The camera label is one unit larger than the file and history labels, which both use
        // currentTxtSize - 1.
        txt_camera.setTextSize(currentTxtSize);
        txt_file.setTextSize(currentTxtSize - 1);
        txt_history.setTextSize(currentTxtSize - 1);

        historyImg = (ImageView) layout_qrcode
                .findViewById(ResourceIndex.getResourceId("R.id.ayQrcodeHistoryBtn"));
        historyImg.setLayoutParams(params_flie);
        historyImg.setEnabled(true);
        historyImg.setClickable(true);
        historyImg.setImageResource(ResourceIndex.getResourceId("R.drawable.scanner_history_image"));

        // The icon and its row container both call afterHistoryBeClick, so either tap opens the
        // history screen.
        historyImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    afterHistoryBeClick();
                }
            }
        });

        scannerFromFile = (ImageView) layout_qrcode
                .findViewById(ResourceIndex.getResourceId("R.id.ayQrcodeBtn"));
        scannerFromFile.setLayoutParams(params_flie);
        scannerFromFile.setEnabled(true);
        scannerFromFile.setClickable(true);
        scannerFromFile.setImageResource(ResourceIndex.getResourceId("R.drawable.scanner_file_image"));
        scannerFromFile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    afterFolderBeClick();
                }
            }
        });

        scannerFromCamera = (ImageView) layout_qrcode
                .findViewById(ResourceIndex.getResourceId("R.id.ayQrcodeImg"));
        scannerFromCamera.setLayoutParams(params_camera);
        scannerFromCamera.setEnabled(true);
        scannerFromCamera.setClickable(true);
        scannerFromCamera.setImageResource(ResourceIndex.getResourceId("R.drawable.scanner_camera"));
        // Both the camera image and its label call afterCameraBeClick, so tapping either opens the
        // scanner.
        scannerFromCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    afterCameraBeClick();
                }
            }
        });

        txt_camera.setClickable(true);
        txt_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    afterCameraBeClick();
                }
            }
        });
    }


    /**
     * The picker result is tagged with DazibaoModule.RESULT_DECODE_IMAGE_ZXING; the cast needs
     * context to be a FragmentActivity, otherwise a ClassCastException is thrown on the click.
     */
    private void afterFolderBeClick() {
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        ((FragmentActivity) context).startActivityForResult(intent,
                DazibaoModule.RESULT_DECODE_IMAGE_ZXING);

    }

     /**
     * 历史记录
     */
    private void afterHistoryBeClick() {
        // Passes the shared SpotLiveEngine.userInfo and this module's context; no item or title is
        // given.
        MousekeTools.displayNextUi(null, null, 10016, "", Long.valueOf(0), SpotLiveEngine.userInfo, context);
    }


    /**
     * Decodes a picked picture for scanning, scaled down by powers of two until its longer side
     * fits the screen's longer side, so a full-size photo does not fill the memory.
     */
    public static Bitmap decodeScanImage(String imgPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decodeFile only fills outWidth and outHeight and
        // allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, opts);
        int maxSide = Math.max(SpotliveTabBarRootActivity.dm.widthPixels, SpotliveTabBarRootActivity.dm.heightPixels);
        opts.inSampleSize = 1;
        // Doubles the sample size until the longer side fits; for a 4000x3000 photo on a 1080x1920
        // screen maxSide is 1920, 4000/1 and 4000/2 = 2000 are still too big, 4000/4 = 1000 fits,
        // so the picture is decoded at 1000x750. An unreadable file reports -1 sizes, the loop
        // never runs and the second decode returns null.
        while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > maxSide) {
            opts.inSampleSize *= 2;
        }
        // Cleared so the second decode really allocates the scaled bitmap instead of only reading
        // sizes again.
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imgPath, opts);
    }

    // 扫描相片
    public static String readQRImage(Bitmap bitmap) {
    // One ARGB int per pixel is held in memory. A 4000x3000 photo needs a 12,000,000-entry array,
    // about 48 MB, so picked photos are first scaled down by decodeScanImage.
    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
    // A stride equal to the width packs the rows back to back, matching the width and height
    // handed to RGBLuminanceSource.
    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
    // HybridBinarizer turns the luminance values into the black/white matrix that the reader
    // searches.
    BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(
    source));
    // MultiFormatReader tries each barcode format it supports, so codes other than QR can also be
    // read.
    Reader reader = new MultiFormatReader();
    String resultStr = null;
    try {
    resultStr = reader.decode(bitmap1).getText(); // 使用自带的ZXING图片读取
} catch (NotFoundException e) {
    e.printStackTrace();
    resultStr = null;
} catch (ChecksumException e) {
    e.printStackTrace();
    resultStr = null;
} catch (FormatException e) {
    e.printStackTrace();
    resultStr = null;
}

    return resultStr;
    }

    /**
     * Started with startActivity, not for a result, so no scan result comes back to this module.
     */
    private void afterCameraBeClick() {

        Intent intent = new Intent();
        intent.setClass(context, QrCodeScannerActivity.class);
        context.startActivity(intent);
    }

    /**
     * The camera row is only looked up here; only the file and history rows get click listeners,
     * so tapping anywhere in those rows behaves like tapping their icon.
     */
    private void setLayoutPa() {
        layout_camera = (LinearLayout) layout_qrcode
                .findViewById(ResourceIndex.getResourceId("R.id.ayqrcode_layout_camera"));
        layout_file = (LinearLayout) layout_qrcode
                .findViewById(ResourceIndex.getResourceId("R.id.ayqrcode_layout_file"));
        layout_history = (LinearLayout) layout_qrcode.findViewById(ResourceIndex.getResourceId("R.id.ayqrcode_layout_history"));

        layout_file.setClickable(true);
        layout_file.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    afterFolderBeClick();
                }
            }
        });

        layout_history.setClickable(true);
        layout_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    afterHistoryBeClick();
                }
            }
        });


    }


    /**
     * Appends this module's views to the inherited allViewsInLayout list after the base class has
     * done its own clearing; if setAndStart never ran, these fields are still null and nulls are
     * appended.
     */
    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        allViewsInLayout.add(scannerFromCamera);
        allViewsInLayout.add(scannerFromFile);
        allViewsInLayout.add(historyImg);
        allViewsInLayout.add(layout_qrcode);
        allViewsInLayout.add(layout_camera);
        allViewsInLayout.add(layout_file);
        allViewsInLayout.add(layout_history);
        allViewsInLayout.add(txt_camera);
        allViewsInLayout.add(txt_file);
        allViewsInLayout.add(txt_history);
    }
 
    /**
     * After the base class handles the path, the picture is decoded scaled down and scanned; no
     * code found or an unreadable file gives the scanner_no_parsing toast.
     */
    @Override
    public void sendInitImageMessage(final String imgPath) {
        super.sendInitImageMessage(imgPath);
        Bitmap imgBitmap = decodeScanImage(imgPath);
        // an undecodable image counts as "nothing found"
        String last = imgBitmap == null ? null : readQRImage(imgBitmap);
        if (last == null) {
            Toast.makeText(context,
                    getResources().getString(ResourceIndex.getResourceId("R.string.scanner_no_parsing")),
                    Toast.LENGTH_SHORT).show();
        } else {
            // Text that MousekeTools.checkUrl accepts goes to a GetAppInfoTask run with execute();
            // any other text is shown in the link dialog.
            if (MousekeTools.checkUrl(last)) {
                new GetAppInfoTask(last, context).execute();
            } else {
                GetAppInfoTask.showLinkWebUrlDialog(last, context);
            }
        }
    }

    /**
     * The title is only set when the transaction's item is found; the layout is inflated and added
     * to currentLayout before initUi, which looks up its child views.
     */
    @Override
    public void setAndStart(AyTransaction transaction) {
        Item item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
        if (item != null)
            setTitle(item.getTitle());
        layout_qrcode = (LinearLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.ayqrcodemodule"), null);
        currentLayout.addView(layout_qrcode, params);
        currentLayout.setBackgroundColor(Color.WHITE);
        initUi();

    }
}
