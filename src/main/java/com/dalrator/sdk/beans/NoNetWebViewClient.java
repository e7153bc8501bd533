/*
 * WebView client that times each page load, passes every intercepted URL and each finished load to
 * an optional listener, and hands non-http links to other apps. onPageStarted stamps startTime and
 * onPageFinished stamps endTime, then posts a 100 ms delayed check that calls loadSuccess only if
 * the finish came after the start. SSL errors end in handler.cancel() on both branches; where
 * CurrentApp.fabu2GooglePlay() is true a dialog appears first, and either button cancels.
 */
package com.dalrator.sdk.beans;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AyLog;

public class NoNetWebViewClient extends WebViewClient {

	LoadWebViewListener loadWebViewListener;
	private long startTime = 0;
	private long endTime = 0;

	@Override
	public void onPageFinished(WebView view, final String url) {
		// Turns automatic image loading back on if it was off, so images load once the page has
		// finished.
		if (!view.getSettings().getLoadsImagesAutomatically()) {
			view.getSettings().setLoadsImagesAutomatically(true);
		}
		endTime = System.currentTimeMillis();
		// The Handler binds to the calling thread's Looper; the runnable reads endTime and the
		// listener 100 ms later, so a new start stamped in the meantime makes the difference
		// negative and suppresses loadSuccess.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (loadWebViewListener != null && (endTime - startTime) > 0) {
					loadWebViewListener.loadSuccess(url);
				}
			}
		}, 100);

		// A URL containing either play scheme checked here skips the base handler and has its
		// loading stopped instead.
		if (!url.contains("youku://play") && !url.contains("intent://play"))
			super.onPageFinished(view, url);
		else
			view.stopLoading();// 强制打断加载
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		startTime = System.currentTimeMillis();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (loadWebViewListener != null)
			loadWebViewListener.checkUrl(url);
		// http and https URLs fall through to return false, so the WebView loads them itself.
		if (url.startsWith("http")) {

		} else {// scheme跳转
			// Other schemes open through an ACTION_VIEW intent and return true; if starting the
			// activity throws, the URL falls through to return false and the WebView tries it.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				view.getContext().startActivity(intent);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		AyLog.d("NoNetWebViewClient", url);
		return false;
	}

	public void setLoadWebViewListener(LoadWebViewListener loadWebViewListener) {
		this.loadWebViewListener = loadWebViewListener;
	}

	public interface LoadWebViewListener {
		public void loadSuccess(String url);

		public void checkUrl(String url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onReceivedSslError(final WebView view,
			final SslErrorHandler handler, SslError error) {
		if (CurrentApp.fabu2GooglePlay()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					view.getContext());
			builder.setMessage(MousekeTools.getTextFromResId(
					view.getContext(), "notification_error_ssl_cert_invalid"));
			builder.setPositiveButton(MousekeTools.getTextFromResId(
					view.getContext(), "location_cancle"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();
						}
					});
			builder.setNegativeButton(MousekeTools.getTextFromResId(
					view.getContext(), "qrcode_cancle"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();
						}
					});
			final AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			handler.cancel();
		}
	}
}
