/*
 * A ViewPager whose swipe paging stays off until setScanScroll(true) is called. While it is off,
 * the pager neither intercepts nor handles touches, so child views receive them, but
 * setCurrentItem still changes pages from code.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class IndexViewPager extends ViewPager {

    /**
     * Starts false, so a new pager ignores swipes until it is enabled.
     */
    private boolean isCanScroll = false;

    public IndexViewPager(Context context) {
        super(context);
    }

    public IndexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    /**
     * set can scroll
     */
    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    /**
     * Returning false without calling super means the pager never takes a gesture away from a
     * child while swiping is off.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isCanScroll ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isCanScroll ? super.onTouchEvent(event) : false;
    }

}
