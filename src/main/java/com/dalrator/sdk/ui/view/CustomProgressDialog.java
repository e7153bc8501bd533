/*
 * A Dialog that shows a spinning loading icon. Only the two-argument constructor loads the
 * customprogressdialog layout and stores the self reference that onWindowFocusChanged checks, so a
 * dialog built with the one-argument constructor skips all icon setup. Each window focus change
 * sizes the icon to a fifth of the screen width and restarts the round_loading animation. dismiss
 * passes the icon view to MousekeTools.unbindDrawables.
 */
package com.dalrator.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class CustomProgressDialog extends Dialog {
	Context context;
	ImageView imageView;
	/**
	 * Stays null under the one-argument constructor and serves as the flag for icon setup.
	 */
	private CustomProgressDialog customProgressDialog = null;

	public CustomProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, ResourceIndex.getResourceId("R.style.MyDialogStyle"));
		this.context = context;
		this.setCancelable(true);
		this.setContentView(ResourceIndex.getResourceId("R.layout.customprogressdialog"));
		getWindow().getAttributes().gravity = Gravity.CENTER;

		customProgressDialog = this;
	}

	@Override
	public void dismiss() {
		try {
			// Any exception from either step is swallowed; if super.dismiss throws, the unbind
			// step is skipped.
			super.dismiss();
			MousekeTools.unbindDrawables(imageView);
		} catch (Exception e) {
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (customProgressDialog == null) {
			return;
		}
		imageView = (ImageView) customProgressDialog.findViewById(ResourceIndex
				.getResourceId("R.id.loadingImageView"));
		// A 1080 px wide screen gives a 216 px square icon.
		int newWidthAndHeight = SpotliveTabBarRootActivity.getScreenWidth() / 5;
		// FrameLayout parameters assume the icon's parent in the layout is a FrameLayout.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(newWidthAndHeight, newWidthAndHeight);
		imageView.setLayoutParams(layoutParams);
		imageView.setImageResource(ResourceIndex.getResourceId("R.drawable.progressbar_icon"));
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context,
				ResourceIndex.getResourceId("R.anim.round_loading"));
		// 使用ImageView显示动画
		imageView.startAnimation(hyperspaceJumpAnimation);
	}
}
