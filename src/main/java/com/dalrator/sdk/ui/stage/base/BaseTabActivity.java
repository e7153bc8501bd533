package com.dalrator.sdk.ui.stage.base;

import android.app.TabActivity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ui.module.task.BaseTask;

/**
 * Base of the screens that host their levels in a TabHost (the tab bar root, the favorites). Like
 * DalratorActivity it tags background tasks with this screen and colors the system bars.
 */
@SuppressWarnings("deprecation")
public class BaseTabActivity extends TabActivity {

	public String taskTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no window background, the content view has to paint the whole window.
		getWindow().setBackgroundDrawable(null);
		// The creation time in milliseconds is this screen's task tag; onDestroy deletes the
		// tasks filed under it.
		taskTag = String.valueOf(System.currentTimeMillis());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes every task filed under this screen's tag once the screen is destroyed.
		BaseTask.deleteTaskByTag(taskTag);
	}

	/**
	 * Call this after setContentView, as DalratorActivity.initWindow: it reads the first child of
	 * the content view.
	 */
	protected void initWindow() {
		if (!AppHelper.isImmersiveEnabled())
			return;
		Window window = getWindow();
		int color = ThemeColors.resolveThemeColor();
		ViewGroup contentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
		// This child is null when setContentView has not run, and the null checks below then skip
		// it.
		View childView = contentView.getChildAt(0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
			window.setNavigationBarColor(color);
			// The layout flags above draw the content under the bars, so the first child pads
			// itself by the bar sizes.
			if (childView != null)
				childView.setFitsSystemWindows(true);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			if (childView != null)
				childView.setFitsSystemWindows(true);
			// a view of the status bar's height in the theme color
			View statusBarView = new View(this);
			statusBarView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, MousekeTools.getStatusBarHeight(this)));
			statusBarView.setBackgroundColor(color);
			// It is added after the child, so it draws over the top strip that the child's padding
			// leaves free.
			contentView.addView(statusBarView);
		}
	}

}
