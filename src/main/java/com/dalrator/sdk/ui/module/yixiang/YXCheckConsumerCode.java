/*
 * Shows a consumer code screen. It gives the product's name and end date, a freshly generated
 * 12-digit code, and a QR image of that code. The product comes from the static responseProduct,
 * which must be assigned before setAndStart. initViews reads it only once, when the layout is
 * inflated. A new random code is made each time the screen is built, so reopening it shows a
 * different code.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.ZXingT;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;

import java.security.SecureRandom;
import java.util.Random;

public class YXCheckConsumerCode extends SpotliveModule {
    /**
     * This is static and shared by every instance, so it holds whatever product was assigned last.
     * When it is null, the name and date views keep their layout defaults.
     */
    public static ResponseProduct responseProduct; 
    public YXCheckConsumerCode(Context c) {
        super(c);
    }

    @Override
    public void setAndStart(AyTransaction t) {
        syncDate(false);
        super.setAndStart(t);
        setTitle("");
    	initMain();
    }

    private void initMain() {
        LinearLayout view = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.consumer_code"), null);
		currentLayout.addView(view, params);
		initViews(view);
	}

    private void initViews(View v) {

        TextView name = (TextView) v.findViewById(ResourceIndex.getResourceId("R.id.consumer_code_name"));
        TextView date = (TextView) v.findViewById(ResourceIndex.getResourceId("R.id.consumer_code_date"));
        TextView code = (TextView) v.findViewById(ResourceIndex.getResourceId("R.id.consumer_code"));
        ImageView qrcode = (ImageView) v.findViewById(ResourceIndex.getResourceId("R.id.consumer_code_qrcode"));
        if (responseProduct != null) {
            MerchantsProduct product = responseProduct.product;
            name.setText(product.getName());
            // A product with no toTime leaves the date view empty rather than formatting a null.
            if (product.toTime != null) {
                date.setText(MousekeTools.getDateFromTime(product.toTime));
            }
        }
        String code2 = getRandom12Str();
        code.setText(code2);
        // The tabs are only for display. For example, "1234\t5678\t9012" is shown on screen, but
        // the QR code encodes "123456789012".
        String replace = code2.replace("\t", "");
        Bitmap generateQRCode = ZXingT.generateQRCode(replace);
        qrcode.setImageBitmap(generateQRCode);
    }

    // 12 random digits, grouped in blocks of four separated by tabs
    private String getRandom12Str() {
        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();
        // Tabs come after the 4th and 8th digits (i == 3 and i == 7), so the result is always 14
        // characters long.
        for (int i = 0; i < 12; i++) {
            sb.append(String.valueOf(random.nextInt(10)));
            if (i == 3 || i == 7) {
                sb.append("\t");
            }
        }
        return sb.toString();
    }
}
