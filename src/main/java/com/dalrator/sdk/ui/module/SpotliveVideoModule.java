/*
 * Plays the first item of its transaction as a video inside an inflated layout. If that item's
 * path matches a fixed web-video prefix, it instead closes the current activity and opens another
 * screen. setAndStart must run before updateList, because it creates the FullScreenVideoView that
 * the DalratorVideoPlayAdapter is built around. The isPause and dalratorVideoPlayAdapterIsPlay
 * flags let a video loaded while paused start on the next resume.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorVideoPlayAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.tools.video.FullScreenVideoView;

public class SpotliveVideoModule extends SpotliveModule {
	public SpotliveVideoModule(Context context) {
		super(context);
	}

	public SpotliveVideoModule(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	FullScreenVideoView mVideoView;
	RelativeLayout layout;

	Item note;
	DalratorVideoPlayAdapter dalratorVideoPlayAdapter;
	/**
	 * Set once play() has been called; while it is still false, a resume calls play() before
	 * start().
	 */
	boolean dalratorVideoPlayAdapterIsPlay = false;

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		// There is no adapter to stop if updateList never built one, for example when the
		// transaction had no items or the path went to another screen.
		if (dalratorVideoPlayAdapter != null)
			dalratorVideoPlayAdapter.stopPlayVideoThread();
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(mVideoView);
		allViewsInLayout.add(layout);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);

		layout = (RelativeLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.ayspotvideo_layout"), null);
		currentLayout.addView(layout, params);
		currentLayout.setBackgroundColor(Color.GRAY);
		mVideoView = (FullScreenVideoView) layout
				.findViewById(ResourceIndex.getResourceId("R.id.dalrator_videoView"));
	}

	/**
	 * True from spotliveOnPause until spotliveOnResume; updateList reads it to decide whether to
	 * call play() at once.
	 */
	boolean isPause = false;

	@Override
	public void spotliveOnPause() {
		isPause = true;
		if (dalratorVideoPlayAdapter != null)
			dalratorVideoPlayAdapter.pause();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		isPause = false;
		// Example: updateList ran while paused, so the adapter exists but the flag is false; this
		// resume calls play(), sets the flag, and then the next check also calls start().
		if (dalratorVideoPlayAdapter != null && dalratorVideoPlayAdapterIsPlay == false) {
			dalratorVideoPlayAdapter.play();
			dalratorVideoPlayAdapterIsPlay = true;
		}
		if (dalratorVideoPlayAdapter != null && dalratorVideoPlayAdapterIsPlay)
			dalratorVideoPlayAdapter.start();
	}

	@Override
	public void updateList() {
		super.updateList();

		if (!AppHelper.specialModeFlag)
			hideTitle();
		if (SpotLiveEngine.spotliveModelHandler.getItemIdListSize(transaction) == 0)
			return;

		note = SpotLiveEngine.spotliveModelHandler.getItemAtPosition(transaction, 0);
		if (note == null) {
			Toast.makeText(context, getResources().getString(ResourceIndex.getResourceId("R.string.no_video_file")), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String style = note.getOption0();
		String videoPath = note.getOption5();

		AyLog.d("PDF_videoModule", "option0:" + style);
		AyLog.d("PDF_videoModule", "option5:" + videoPath);
		// A matching path is not played here: the title and path are left in static fields, the
		// current activity is popped and finished, and displayNextUi opens screen 10011 instead.
		if (videoPath.contains("http://v.youku.com/")) {
			AnotherWebViewModule.webTitle = note.getTitle();
			AppHelper.emptyTag = videoPath;
			ActivityStack.popAndFinish();
			MousekeTools.displayNextUi(null, null, 10011, "", 0l,
					SpotLiveEngine.userInfo, context);
		} else {
			dalratorVideoPlayAdapter = new DalratorVideoPlayAdapter(style, videoPath, mVideoView, context);
			if (!isPause) {
				dalratorVideoPlayAdapter.play();
				dalratorVideoPlayAdapterIsPlay = true;
			}
		}
	}
}
