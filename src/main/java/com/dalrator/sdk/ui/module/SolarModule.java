/*
 * Lays a scrolling background view over the base module. Every updateList replaces it with a fresh
 * BackGroundViewModule2 started on the stored transaction, and pause and resume stop and restart
 * its timer.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.util.AttributeSet;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class SolarModule extends SpotliveModule {

	private BackGroundViewModule2 backGroundScrollViewModule;

	public SolarModule(Context context) {
		super(context);
	}

	public SolarModule(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each call replaces the previous background view, stopping its timer; the current one is
	 * paused and resumed.
	 */
	private void addBackgroundScrollView() {
		if (backGroundScrollViewModule != null) {
			backGroundScrollViewModule.stopTimer();
			currentLayout.removeView(backGroundScrollViewModule);
		}
		backGroundScrollViewModule = new BackGroundViewModule2(context);
		currentLayout.addView(backGroundScrollViewModule, params);
		backGroundScrollViewModule.setAndStart(transaction, context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		this.transaction = transaction;
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (backGroundScrollViewModule != null)
			backGroundScrollViewModule.stopTimer();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (backGroundScrollViewModule != null)
			backGroundScrollViewModule.startTimer();
	}

	@Override
	public void updateList() {
		super.updateList();
		addBackgroundScrollView();
	}
}
