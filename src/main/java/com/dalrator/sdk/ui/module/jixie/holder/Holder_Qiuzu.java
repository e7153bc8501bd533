/*
 * Bare holder of widget references with no behavior; a type text replaces price, alongside image,
 * name, address and time, an edit layout and modify and delete buttons.
 */
package com.dalrator.sdk.ui.module.jixie.holder;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.view.AyButton;

public class Holder_Qiuzu {

    public SpotliveImageView img;
    public TextView type;
    public TextView name;
    public TextView address;
    public TextView time;
    public LinearLayout editMain;
    public AyButton modify;
    public AyButton delete;
}
