/*
 * Image view that adds nothing to SpotliveImageView; both constructors pass their arguments
 * straight to it.
 */
package com.dalrator.sdk.engine.broker.media;

import android.content.Context;
import android.util.AttributeSet;

import com.dalrator.sdk.tools.imagecache.SpotliveImageView;

public class ImageViewDisplayHandler extends SpotliveImageView {

	public ImageViewDisplayHandler(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewDisplayHandler(Context context) {
		super(context);
	}

}
