/*
 * Shows a store web page in a full-screen WebView, with a splash image that hides after three
 * seconds. onCreate starts or reuses the shared SpotLiveEngine, mounts resources, inflates the
 * layout and calls setupWebView; if the engine is null after start, it hands off and finishes
 * instead. dispatchKeyEvent routes back presses to handleBackPress, so closing takes two presses
 * within 1.5 seconds. Pause and resume are forwarded to the WebView, which is torn down on
 * destroy.
 */
package com.dalrator.apps.zhengpinyou;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class ZhengpinyouActivity extends Activity {
	private WebView webView;
	private LinearLayout webViewLayout;
	private ImageView splashImage;

	boolean backPressedOnce = false;

	/**
	 * The first press shows the exit toast, sets the flag and arms a 1.5 s reset, and a second
	 * press while the flag is still true finishes. Example: presses at 0 ms and 900 ms close the
	 * activity; presses at 0 ms and 2000 ms only show the toast again.
	 */
	private void handleBackPress() {
		if (!backPressedOnce) {
			Toast.makeText(this,
					getResources().getString(ResourceIndex.getResourceId("R.string.exit_app")),
					Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					backPressedOnce = false;
				}

			}, 1500);
		}
		if (backPressedOnce) {
			finish();
		}
		backPressedOnce = true;
	}

	private void setupWebView() {
		webViewLayout = (LinearLayout) findViewById(ResourceIndex.getResourceId("R.id.webview_layout"));
		webView = new WebView(this, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		webViewLayout.addView(webView, params);

		splashImage = (ImageView) findViewById(ResourceIndex.getResourceId("R.id.webview_img"));
		splashImage.setImageResource(AppHelper.startBgRes);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				splashImage.setVisibility(View.GONE);
			}

		}, 3000);

		MousekeTools.initWebView(webView, this, false);
		// The path depends on CurrentApp: /mall when the check holds, otherwise /store, both
		// appended to AppFlags.serverUrl.
		String url = "";
		if (CurrentApp.cAisLeshengTechan())
			url = AppFlags.serverUrl + "/mall";
		else
			url = AppFlags.serverUrl + "/store";

		webView.loadUrl(url, null);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result;
		// Only the first down event of a back press is consumed; held-key repeats and the up event
		// still go to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			handleBackPress();
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (SpotLiveEngine.instance == null) {
			SpotLiveEngine.instance = new SpotLiveEngine(this);
		}
		SpotLiveEngine.instance.start(this, "");
		// Checked again because start may leave the instance null; then the layout is never set,
		// webView stays null and onDestroy skips all cleanup.
		if (SpotLiveEngine.instance == null) {
			MousekeTools.startDalrator(this);
			finish();
		} else {
			// Mounts only when the index is empty, and must come before the by-name lookups of the
			// layout and its views.
			if (ResourceIndex.size() == 0)
				ResourceIndex.mountRessources(AppHelper.appPackage + ".R");
			setContentView(ResourceIndex.getResourceId("R.layout.webview_layout"));
			setupWebView();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (webView != null)
			MousekeTools.clearWebView(webView, webViewLayout);

		// Stops GPS updates and the engine this store ran, then nulls it so a fresh launch creates
		// a new one; after a hand-off the engine is the normal app's and stays.
		if (webView != null && SpotLiveEngine.instance != null) {
			SpotLiveEngine.instance.stopUpdateGps();
			SpotLiveEngine.instance.stop();
			SpotLiveEngine.instance = null;
		}
		// Kills the whole process when the user closes the store, so any state not saved before
		// this point is lost; a hand-off or a configuration change keeps it.
		if (webView != null && isFinishing())
			System.exit(0);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (webView != null)
			webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (webView != null)
			webView.onResume();
	}

}
