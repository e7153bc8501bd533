/*
 * Title-bar function whose image and text both open QrCodeScannerActivity when tapped.
 */
package com.dalrator.sdk.screen_title_function;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalrator.sdk.tools.qrcode.Zxing.QrCodeScannerActivity;

/**
 * Opens the QR code scanner in its default action; the ids are not used.
 */
public class ScannerFunction extends DalratorFunction {

    public ScannerFunction(Context context, String functionName, int image) {
        super(context, functionName, image);
    }

    @Override
    public void setOnClickListener(Long itemId, Long parentId) {
        // The base class runs first. The two listeners set after it replace any it put on the same
        // views, since a View keeps one click listener.
        super.setOnClickListener(itemId, parentId);
        functionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanner();
            }
        });
        functionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanner();
            }
        });
    }

    private void openScanner() {
        // No extras are put on the intent, so nothing about the clicked item reaches the scanner.
        Intent intent = new Intent();
        intent.setClass(context, QrCodeScannerActivity.class);
        context.startActivity(intent);
    }
}
