/*
 * Bare holder of widget references with no behavior; the image field is named image here,
 * alongside name, address, time and price texts, an edit layout and two buttons.
 */
package com.dalrator.sdk.ui.module.jixie.holder;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.view.AyButton;

public class Holder_Qiuzhi {
    
    public SpotliveImageView image;
    public TextView name;
    public TextView address;
    public TextView time;
    public TextView price;
    public LinearLayout editMain;
    public AyButton modify;
    public AyButton delete;
    
}
