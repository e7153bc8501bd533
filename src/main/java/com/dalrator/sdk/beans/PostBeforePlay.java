/*
 * AsyncTask that resolves a playable address for repoName and starts it in the given video view.
 * onPreExecute shows a cancelable progress dialog, doInBackground posts the request built by
 * Req_Before_PdforVideo to urlStr through MousekeTools.sendRequest, and onPostExecute closes that
 * dialog, builds the media URL from the reply or from stored settings, loads it, attaches prepare
 * and error listeners and starts playback. Its callbacks touch views, so the task must be created
 * and executed on the UI thread.
 */
package com.dalrator.sdk.beans;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.MediaController;
import android.widget.Toast;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Before_PdforVideo;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.tools.video.FullScreenVideoView;

import org.apache.http.client.methods.HttpPost;

public class PostBeforePlay extends AsyncTask<String, Integer, AyResponse> {

	/**
	 * Final media address, assigned only in onPostExecute.
	 */
	String str_media = null;

	String urlStr;

	String repoName;

	Context context;

	/**
	 * Opened in onPreExecute; onPostExecute dismisses it and clears the field.
	 */
	CustomProgressDialog dialog;

	FullScreenVideoView videoView;

	MediaController mc;

	public PostBeforePlay(String repoName, String url, Context mcontext,
			FullScreenVideoView videoView, MediaController mc) {
		super();
		this.repoName = repoName;
		this.urlStr = url;
		this.context = mcontext;
		this.videoView = videoView;
		this.mc = mc;
	}

	/**
	 * Shows a further dialog that stays up until preparation finishes or an error occurs; if the
	 * user cancels it first, onPrepared skips showing the controller.
	 */
	private void setPreparedAndErrorListener(final FullScreenVideoView mVideoView) {
		final CustomProgressDialog dialog = new CustomProgressDialog(context, 0);
		dialog.show();
		dialog.setCancelable(true);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (dialog != null && dialog.isShowing()) {// 视频准备完毕，关闭load框
					dialog.dismiss();
					// A timeout of 0 keeps the controller visible until hide() is called.
					mc.show(0);
				}
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mVideoView.stopPlayback();
				if (dialog != null && dialog.isShowing()) {// 播放出错，关闭load框
					dialog.dismiss();
				}
				Toast.makeText(
						context,
						context.getResources().getString(
								ResourceIndex.getResourceId("R.string.not_play_video")),
						Toast.LENGTH_SHORT).show();
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// a completion listener.
				return true;
			}
		});

	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost httpPost = new HttpPost(urlStr);
		Req_Before_PdforVideo req_BeforePlay = new Req_Before_PdforVideo(repoName);
		req_BeforePlay.processHttpParams(httpPost, null);
		return MousekeTools.sendRequest(httpPost,context);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		/**
		 * 关闭load框
		 */
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

		/**
		 * 显示load框
		 */
		CustomProgressDialog dialog = new CustomProgressDialog(context, 0);
		dialog.show();
		dialog.setCancelable(true);

		// Code 0 with content other than "0" builds baseUrl + "/media/" + companyId domain + "/" +
		// repoName, e.g. domain d1 and repoName v.mp4 give baseUrl + "/media/d1/v.mp4"; content
		// "0" or any nonzero code uses the "https" entry of the stored video settings plus "/" +
		// repoName.
		if (result.getResultCode() == 0) {
			String value = result.getContent();
			if (!value.equals("0")) {
				String domainValue = MousekeTools.getAppSettingHandler()
						.readSingleSettingWithKey("companyId", "companyId_domain")
						.getValue();
				str_media = AppHelper.baseUrl + "/media/" + domainValue + "/" + repoName;
			} else {
				String str = JsonParser
						.GetVideoStrFromJsonStr(MousekeTools.getAppSettingHandler()
								.readSingleSettingWithKey(AppHelper.settingKey,
										AppHelper.settingDomain).getValue())
						.get("https");
				str_media = str + "/" + repoName;
			}
		} else {
			String str = JsonParser
					.GetVideoStrFromJsonStr(MousekeTools.getAppSettingHandler()
							.readSingleSettingWithKey(AppHelper.settingKey,
									AppHelper.settingDomain).getValue())
					.get("https");
			str_media = str + "/" + repoName;
		}

		videoView.setVideoURI(Uri.parse(str_media));

		if (dialog != null && dialog.isShowing()) {// 关闭load框
			dialog.dismiss();
		}

		AyLog.d("VideoView", "video_url => " + str_media);

		setPreparedAndErrorListener(videoView);

		videoView.start();
		mc.setPressed(true);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		dialog = new CustomProgressDialog(context, 0);
		dialog.setCancelable(true);
		dialog.show();
	}

}
