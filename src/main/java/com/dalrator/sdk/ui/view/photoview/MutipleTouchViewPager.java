/*
 * Lets the pager intercept multi-finger touches even after a child has disallowed interception, by
 * lifting that flag for one dispatch and restoring it afterwards.
 */
package com.dalrator.sdk.ui.view.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MutipleTouchViewPager extends ViewPager {
	private boolean mIsDisallowIntercept = false;

	public MutipleTouchViewPager(Context context) {
		super(context);
	}

	public MutipleTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 多点触控时，若子控件禁止了拦截，则分发期间临时允许父控件拦截，之后再恢复
		int count = event.getPointerCount();
		if (count > 1 && mIsDisallowIntercept) {
			requestDisallowInterceptTouchEvent(false);
			boolean handled = super.dispatchTouchEvent(event);
			requestDisallowInterceptTouchEvent(true);
			return handled;
		} else {
			return super.dispatchTouchEvent(event);
		}
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// The flag is recorded here, including the two calls made from dispatchTouchEvent, so a
		// later multi-pointer dispatch can tell whether interception is currently disallowed.
		mIsDisallowIntercept = disallowIntercept;
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}
}
