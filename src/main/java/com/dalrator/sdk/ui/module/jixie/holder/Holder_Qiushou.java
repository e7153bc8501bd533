/*
 * Bare holder of widget references with no behavior: an image, text views for price, name, address
 * and time, an edit layout, and modify and delete buttons.
 */
package com.dalrator.sdk.ui.module.jixie.holder;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.view.AyButton;

public class Holder_Qiushou {

    public SpotliveImageView img;
    public TextView price;
    public TextView name;
    public TextView address;
    public TextView time;
    public LinearLayout editMain;
    public AyButton modify;
    public AyButton delete;
}
