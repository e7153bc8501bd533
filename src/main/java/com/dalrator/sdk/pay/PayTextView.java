/*
 * A TextView subclass that adds no behaviour; its two-argument constructor lets layouts inflate it
 * from XML.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PayTextView extends TextView {

    public PayTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PayTextView(Context context) {
        super(context);
    }

}
