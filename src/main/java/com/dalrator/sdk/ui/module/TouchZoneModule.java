/*
 * Shows a zoomable base image with smaller item images placed over it. setAndStart inflates the
 * layout and loads the transaction item's full-size "wallpaper" image into siv. updateList then
 * adds a 40 by 80 SpotliveImageView for each type "26" child item and attaches PhotoViewAttacher
 * to siv. updateList uses relativeLayout and siv, so setAndStart must run first.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

public class TouchZoneModule extends SpotliveModule {

	RelativeLayout relativeLayout;
	SpotliveImageView siv;
	List<Item> items;
	List<SpotliveImageView> imagens = new ArrayList<SpotliveImageView>();

	public TouchZoneModule(Context context) {
		super(context);
	}

	@Override
	public void ayRecycle() {
		// mAttacher stays null when updateList found no items, so cleanup runs only when one was
		// created.
		if (mAttacher != null)
			mAttacher.cleanup();
		super.ayRecycle();
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(siv);
		allViewsInLayout.add(relativeLayout);
		// Each overlay view created in updateList is registered alongside the base image and
		// layout.
		if (imagens.size() > 0)
			for (SpotliveImageView iv : imagens)
				allViewsInLayout.add(iv);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		super.setAndStart(ayTransaction);
		// The item is looked up from the transaction and parent ids, and the base image URL below
		// is built from its sid and time.
		item = MousekeTools.getItemFromItemId(ayTransaction.getTransactionId(), ayTransaction.getParentId());

		relativeLayout = (RelativeLayout) View.inflate(context,
				ResourceIndex.getResId("R.layout.touch_zone_layout"), null);
		currentLayout.addView(relativeLayout, params);
		siv = (SpotliveImageView) relativeLayout
				.findViewById(ResourceIndex.getResId("R.id.touch_zone_basic_img"));
		PostImageState pis = MousekeTools.getImagePis(item.getItemSid(), "0",
				AppHelper.imageSizeKey,
				"wallpaper");
		String url = MousekeTools.makeImageUrl(parentItem, item.getTime(), pis);
		AyLog.d("TouchZoneModule", "basic url -->" + url);
		BitmapDisplaySize displaySize = new BitmapDisplaySize();
		displaySize.setWidth(SpotliveTabBarRootActivity.dm.widthPixels);
		LoadImage.displayImage(url, siv);
	}

	@Override
	public void updateList() {
		super.updateList();
		items = MousekeTools.getItemsFromType(transaction.getTransactionId(),
				"26", 0);
		int i = items.size();
		// Overlays and the attacher are created only when at least one type "26" item exists. Each
		// overlay is linked to its Item through setItem.
		if (i != 0) {
			for (i = 0; i < items.size(); i++) {
				Item it = items.get(i);
				SpotliveImageView iv = new SpotliveImageView(context);
				iv.setItem(it);
				relativeLayout.addView(iv, new FrameLayout.LayoutParams(40, 80));
				imagens.add(iv);
				PostImageState pisItem = MousekeTools.getImagePis(
						it.getItemSid(), "1", AppHelper.imageSizeKey,
						"item");
				String url = MousekeTools.makeImageUrl(parentItem,
						it.getTime(), pisItem);
				LoadImage.displayImage(url, iv);
			}
			mAttacher = new PhotoViewAttacher(siv);
			mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
		}
	}

	private class MatrixChangeListener implements
			PhotoViewAttacher.OnMatrixChangedListener {
		@Override
		public void onMatrixChanged(RectF rect) {
		}
	}

	PhotoViewAttacher mAttacher;
}
