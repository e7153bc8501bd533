/*
 * Video view that keeps the video's aspect ratio when measured, once its width and height are
 * supplied, as the prepared listener in DalratorVideoModule does. Until then it measures like a
 * default view.
 */
package com.dalrator.sdk.tools.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {
	private int videoHeight;
	private int videoWidth;

	public FullScreenVideoView(Context context) {
		super(context);
	}

	public FullScreenVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FullScreenVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	@Override
	protected void onMeasure(int width, int height) {
		int width2 = getDefaultSize(videoWidth, width);
		int height2 = getDefaultSize(videoHeight, height);
		if ((videoWidth > 0) && (videoHeight > 0)) {
			// 按视频宽高比缩放
			if (videoWidth * height2 > width2 * videoHeight) {
				height2 = width2 * videoHeight/videoWidth;
			} else if (videoWidth * height2 < videoHeight * width2) {
				width2 = height2 * videoWidth / videoHeight;
			}
		}
		setMeasuredDimension(width2, height2);
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}
}
