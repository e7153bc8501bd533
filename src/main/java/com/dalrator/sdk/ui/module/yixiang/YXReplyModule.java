/*
 * Shows a screen for replying to a review. setAndStart starts the base module, sets the title, and
 * then inflates the yx_reply layout into currentLayout. initRate then looks up the review views by
 * resource name and fills them in. Both date labels show today's date. The reply button is styled
 * and only shows a toast when tapped, and a horizontal strip lists three images that are built in
 * place and bound through an HAdapter.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.adapter.HAdapter;
import com.dalrator.sdk.ui.view.hlistview.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class YXReplyModule extends SpotliveModule {

	public YXReplyModule(Context context) {
		super(context);
	}

	/**
	 * Root of the inflated yx_reply layout. It is assigned only in initMainLayout, so it stays
	 * null until setAndStart has run.
	 */
	LinearLayout main;

	private void initMainLayout() {
		main = (LinearLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.yx_reply"), null);
		currentLayout.addView(main, params);
		initRate(main);
	}

	private void initRate(View rateView) {
		// One hundredth of the screen width, used as the button's padding unit. On a
		// 1080-pixel-wide screen this is 10, which gives 40 on the left and right and 10 on the
		// top and bottom.
		int padding = SpotliveTabBarRootActivity.getScreenWidth() / 100;

		SpotliveImageView yx_merProductUserRateIcon = (SpotliveImageView) rateView
				.findViewById(
						ResourceIndex
								.getResourceId("R.id.yx_koubei_product_usericon"));
		TextView yx_merProductUserRateName = (TextView) rateView
				.findViewById(ResourceIndex.getResourceId("R.id.yx_koubei_product_username"));
		RatingBar yx_merProductUserRate = (RatingBar) rateView
				.findViewById(ResourceIndex.getResourceId("R.id.yx_koubei_product_user_rate"));
		TextView yx_merProductUserRateContent = (TextView) rateView
				.findViewById(ResourceIndex.getResourceId("R.id.yx_koubei_product_content"));
		HorizontalListView yx_merProductUserRateImages = (HorizontalListView) rateView
				.findViewById(ResourceIndex.getResourceId("R.id.yx_koubei_product_images"));
		AyButton yx_merProductUserRateCallBack = (AyButton) rateView
				.findViewById(ResourceIndex.getResourceId("R.id.yx_koubei_product_callback"));
		TextView yx_merProductUserRateDate = (TextView) rateView
				.findViewById(ResourceIndex.getResourceId("R.id.yx_koubei_product_date"));
		TextView yx_merProductUserRateCostDate = (TextView) rateView
				.findViewById(ResourceIndex.getResourceId("R.id.yx_koubei_product_cost_date"));
		// getDateFromTime takes the time as a string of whole seconds, so the millisecond clock is
		// divided by 1000 before it is formatted as yyyy-MM-dd. The same value feeds both the
		// review-date label and the spend-date label.
		String currentTime = MousekeTools.getDateFromTime(System
				.currentTimeMillis() / 1000 + "", "yyyy-MM-dd");
		yx_merProductUserRateDate.setText("评价时间	:	" + currentTime);
		yx_merProductUserRateCostDate.setText("消费时间	:	" + currentTime);

		yx_merProductUserRateCallBack.setText("回复");
		yx_merProductUserRateCallBack.setSpecialBtnNoYuanjiao(context,
				ThemeColors.tangerine, ThemeColors.lightGray,
				ThemeColors.white);
		yx_merProductUserRateCallBack.setAyPadding(padding * 4, padding,
				padding * 4, padding);
		yx_merProductUserRateCallBack
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						MousekeTools.showToast("回复",context);
					}
				});

		// Each image entry carries an id, a timestamp in seconds and a 100 by 100 size. The list
		// is handed to HAdapter only when it is non-empty.
		try {
			List<MerchantsImage> imgList = new ArrayList<MerchantsImage>();
			MerchantsImage img = new MerchantsImage();
			img.id = "123";
			img.ts = System.currentTimeMillis() / 1000 + "";
			img.width = 100;
			img.height = 100;
			imgList.add(img);
			img = new MerchantsImage();
			img.id = "456";
			img.ts = System.currentTimeMillis() / 1000 + "";
			img.width = 100;
			img.height = 100;
			imgList.add(img);
			img = new MerchantsImage();
			img.id = "789";
			img.ts = System.currentTimeMillis() / 1000 + "";
			img.width = 100;
			img.height = 100;
			imgList.add(img);
			if (imgList.size() == 0) {
				yx_merProductUserRateImages.setVisibility(View.GONE);
			} else {
				yx_merProductUserRateImages.setVisibility(View.VISIBLE);
				HAdapter hAdapter = new HAdapter();
				hAdapter.setImgList(imgList);
				yx_merProductUserRateImages.setAdapter(hAdapter);
			}
		} catch (Exception e) {
			// Any exception while building the list or binding the adapter hides the image strip
			// instead of propagating out of setAndStart.
			yx_merProductUserRateImages.setVisibility(View.GONE);
		}
	}

	@Override
	public void setAndStart(AyTransaction ts) {
		syncDate(false);
		super.setAndStart(ts);
		setTitle("回复评价");
		initMainLayout();
	}
}
