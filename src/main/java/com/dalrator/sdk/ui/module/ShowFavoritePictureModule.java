/*
 * Shows one saved favorite picture full screen. setAndStart hides the title and reads the stored
 * "itemId", defaulting to 0. It then builds an image URL for that item at the screen-size key with
 * the "favorite" state and lets LoadImage fill the image view.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.FavoriteTools;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class ShowFavoritePictureModule extends SpotliveModule {

	SpotliveImageView spotliveImageView;

	public ShowFavoritePictureModule(Context context) {
		super(context);
		spotliveImageView = new SpotliveImageView(context);
	}

	public void clearChildMemery() {
		super.clearChildMemery();
		// After the base cleanup, the image view is added to the base class's allViewsInLayout.
		allViewsInLayout.add(spotliveImageView);
	}

	@Override
	public void setAndStart(AyTransaction tr) {
		hideTitle();
		currentLayout.addView(spotliveImageView, params);
		Item imageToShow = FavoriteTools
				.getItemFromItemId(SpotLiveEngine.userInfo.getLong("itemId", 0L));
		PostImageState pis = MousekeTools.getImagePis(
				imageToShow.getItemSid(), "0", AppHelper.screenSizeKey,
				"favorite");
		String imageUrl = MousekeTools.makeImageUrl(parentItem,
				imageToShow.getTime(), pis);
		LoadImage.displayImage(imageUrl, spotliveImageView);
	}
}
