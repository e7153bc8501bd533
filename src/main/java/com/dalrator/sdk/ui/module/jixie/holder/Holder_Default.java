/*
 * Bare holder of an image view and three text views for name, show price and sell price, with no
 * behavior.
 */
package com.dalrator.sdk.ui.module.jixie.holder;

import android.widget.TextView;

import com.dalrator.sdk.tools.imagecache.SpotliveImageView;

public class Holder_Default {

    public SpotliveImageView siv;
    public TextView name;
    public TextView showPrice;
    public TextView sellPrice;
}
