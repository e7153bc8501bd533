/*
 * Plain holder of public references to the views of one list row, covering text, price, images,
 * checkbox, quantity button and a nested horizontal list; it has no behaviour, so whatever fills
 * it decides which fields are set, and unset ones stay null.
 */
package com.dalrator.sdk.ui.module.base;

import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.broker.media.ImageViewDisplayHandler;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.hlistview.HorizontalListView;

public class SingleItemModuleViewHolder {
	public	TextView_Login txt_login_title;
	public SpotliveImageView spotliveImageView;
	public TextView txt_title;
	public TextView txt_price;
	public TextView txt_subTitle;
	public TextView txt_attrs;
	public TextView txt_data;
	public RelativeLayout layout;
	public ImageView imageView;
	public SpotliveImageView deleteImg;
	public CheckBox checkBox;

	/**
	 * The nested horizontal list and its adapter are kept side by side so both can be reached from
	 * the row's holder.
	 */
	public HorizontalListView horizontalListView;
	public BaseAdapter baseAdapter;

	public TextView txt_price_current;
	public TextView tax;

	public TextView txt_title_context;
	public TextView txt_subTitle_context;
	public TextView txt_data_context;

	public LinearLayout moneylayout;
	public ControlNumberButton cnb;

	public ImageViewDisplayHandler imageViewDisplayHandler;

	public PostImageState pis;

}
