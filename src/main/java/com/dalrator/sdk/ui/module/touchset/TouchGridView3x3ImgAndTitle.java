package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;

/**
 * Touch-set block with an optional title over a three-column grid of the child items, each cell
 * an image with the item's title under it.
 */
public class TouchGridView3x3ImgAndTitle extends TouchGridView3x3ImgTitleAndSub {

	public TouchGridView3x3ImgAndTitle(Context context) {
		// Three columns, and cells show no subtitle even when the item has one.
		super(context, 3, false);
	}
}
