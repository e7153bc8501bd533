package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;

/**
 * Touch-set block ("open space") with an optional title over a four-column grid of the child
 * items as icons with their titles, like the entry grid of a macro page.
 */
public class TouchGridViewUnikey extends TouchGridView3x3ImgTitleAndSub {

	public TouchGridViewUnikey(Context context) {
		// Four columns and no subtitles; spacing and column width in getView follow the count.
		super(context, 4, false);
	}
}
