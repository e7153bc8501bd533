/*
 * Shows up to five child images of the current item in a grid inflated from a layout: one tall
 * image and four half-height ones, each opening its item's next module when tapped. getView
 * inflates the layout once and finds the title, the five images and the spacer views. initView
 * needs those views, so it runs after getView. It sets the title, loads the children, sizes every
 * image from the first child's display height and fills the five slots in order.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class WavelineHood extends TouchParent implements TouchSetItemInterface {

	SpotliveImageView img_0;
	SpotliveImageView img_1;
	SpotliveImageView img_2;
	SpotliveImageView img_3;
	SpotliveImageView img_4;
	TextView mainTitle;
	/**
	 * Built in initView; imgOtherP and img_1_RightP are each shared by several views.
	 */
	LinearLayout.LayoutParams img_0P, imgOtherP,img_0_RightP,img_1_RightP, img_12_bottomP;
	View img_12bottom,img_1Right,img_0Right,img_3Right;

	LinearLayout mainLayout;

	List<Item> showItems;

	public WavelineHood(Context mContext) {
		super(mContext);
	}

	/**
	 * Maps slot index 0 to 4 onto its image view; a slot with no matching item becomes INVISIBLE,
	 * keeping its space in the grid, and any other index does nothing.
	 */
	private void showImg(int i) {
		Item tmpItem = null;
		boolean ifHasItem = true;
		if (i > showItems.size() - 1) {
			ifHasItem = false;
		} else {
			tmpItem = showItems.get(i);
		}
		switch (i) {
		case 0:
			if (ifHasItem) {
				showImg(img_0, tmpItem);
			} else {
				img_0.setVisibility(View.INVISIBLE);
			}
			break;
		case 1:
			if (ifHasItem) {
				showImg(img_1, tmpItem);
			} else {
				img_1.setVisibility(View.INVISIBLE);
			}
			break;
		case 2:
			if (ifHasItem) {
				showImg(img_2, tmpItem);
			} else {
				img_2.setVisibility(View.INVISIBLE);
			}
			break;
		case 3:
			if (ifHasItem) {
				showImg(img_3, tmpItem);
			} else {
				img_3.setVisibility(View.INVISIBLE);
			}
			break;
		case 4:
			if (ifHasItem) {
				showImg(img_4, tmpItem);
			} else {
				img_4.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}

	/**
	 * Makes the view visible, shows the item's image center-cropped and sets a tap listener that
	 * opens the item's next module when AvoidDoubleClick.clickAble() allows it.
	 */
	private void showImg(SpotliveImageView img, final Item item) {
		img.setVisibility(View.VISIBLE);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		item.showImg(img, "explorer", parentItem);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				if (AvoidDoubleClick.clickAble()) {
					item.displayNextModule(mContext);
				}
			}
		});
	}

	@Override
	public int getChildHeight() {
		return height_warp;
	}

	@Override
	public View getView(Item item) {
		this.item = item;
		// Inflates and looks up the views only on the first call; later calls just store the item
		// and return the same layout.
		if (mainLayout == null) {
			mainLayout = (LinearLayout) View.inflate(mContext,
					ResourceIndex.getResourceId("R.layout.waveline_hood"), null);

			mainLayout.setPadding(0, pad_total_layout, 0, pad_total_layout);

			mainTitle = (TextView) mainLayout
					.findViewById(ResourceIndex.getResourceId("R.id.waveline_main_title"));

			img_0 = (SpotliveImageView) mainLayout
					.findViewById(ResourceIndex.getResourceId("R.id.waveline_img_0"));
			img_1 = (SpotliveImageView) mainLayout
					.findViewById(ResourceIndex.getResourceId("R.id.waveline_img_1"));
			img_2 = (SpotliveImageView) mainLayout
					.findViewById(ResourceIndex.getResourceId("R.id.waveline_img_2"));
			img_3 = (SpotliveImageView) mainLayout
					.findViewById(ResourceIndex.getResourceId("R.id.waveline_img_3"));
			img_4 = (SpotliveImageView) mainLayout
					.findViewById(ResourceIndex.getResourceId("R.id.waveline_img_4"));
			
			img_0Right=mainLayout.findViewById(ResourceIndex.getResourceId("R.id.waveline_img_0_rightpad"));
			img_12bottom=mainLayout.findViewById(ResourceIndex.getResourceId("R.id.waveline_12_bottom"));
			img_1Right=mainLayout.findViewById(ResourceIndex.getResourceId("R.id.waveline_1_rightpad"));
			img_3Right=mainLayout.findViewById(ResourceIndex.getResourceId("R.id.waveline_3_rightpad"));
			
	}
		return mainLayout;
	}

	@Override
	public void initView() {

		// The title shows only when hideTitle does not hide it and it is non-empty; otherwise it
		// is GONE and takes no space.
		if (MousekeTools.hideTitle(item)) {
			mainTitle.setVisibility(View.GONE);
		} else {
			String title = item.getTitle();
			if (title != null && !"".equals(title)) {
				mainTitle.setVisibility(View.VISIBLE);
				mainTitle.setPadding(0, 0, 0, top_pad);
				mainTitle.setText(title);
				mainTitle.setTextColor(item.getTitleColor());
			} else {
				mainTitle.setVisibility(View.GONE);
			}
		}

		showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);
		// With no child items the images keep their earlier sizes and contents.
		if (showItems != null && showItems.size() != 0) {
			// Screen width minus 2 is split into three columns; a 1082-pixel screen gives 360
			// each.
			int width = (SpotliveTabBarRootActivity
					.getScreenWidth() - 2) / 3;
			// The big image's height is the first child's display height at that width plus one,
			// and each small image gets (bigHeight - 1) / 2; a display height of 240 gives 241 for
			// the big image, and two small ones of 120 plus the 1-pixel bottom spacer also make
			// 241.
			int bigHeight = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(
					width, showItems.get(0)).getHeight() + 1;
			img_0P = new LinearLayout.LayoutParams(width, bigHeight);
			imgOtherP = new LinearLayout.LayoutParams(width,
					(bigHeight - 1) / 2);
			img_0_RightP=new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
			img_12_bottomP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			img_1_RightP=new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);

			img_0.setLayoutParams(img_0P);
			img_1.setLayoutParams(imgOtherP);
			img_2.setLayoutParams(imgOtherP);
			img_3.setLayoutParams(imgOtherP);
			img_4.setLayoutParams(imgOtherP);
			img_0Right.setLayoutParams(img_0_RightP);
			img_12bottom.setLayoutParams(img_12_bottomP);
			img_1Right.setLayoutParams(img_1_RightP);
			img_3Right.setLayoutParams(img_1_RightP);

			// All five slots are filled on every call, so slots beyond the item count are hidden
			// rather than left showing old images.
			showImg(0);
			showImg(1);
			showImg(2);
			showImg(3);
			showImg(4);

		}

	}

}
