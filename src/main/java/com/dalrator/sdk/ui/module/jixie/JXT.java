/*
 * Maps a jixing name to an image resource id by finding the name's index in
 * JXBaseReleaseModule.jixingArray and resolving the entry at that same index in jixingImageArray.
 */
package com.dalrator.sdk.ui.module.jixie;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.module.jixie.release.JXBaseReleaseModule;

public class JXT {

	public static int getResIdByJixing(String jixingName) {
		// A null name, or a name not in the array, returns this fallback id.
		int jixingImageResId = AppHelper.noImageResId;
		if (jixingName != null) {
			for (int i = 0, len = JXBaseReleaseModule.jixingArray.length; i < len; i++) {
				if (jixingName.equals(JXBaseReleaseModule.jixingArray[i])) {
					jixingImageResId = ResourceIndex
							.getResourceId(JXBaseReleaseModule.jixingImageArray[i]);
					// The first match wins, so a repeated name always resolves to its earliest
					// image.
					break;
				}
			}
		}
		return jixingImageResId;
	}
}
