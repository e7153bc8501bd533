package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.lang.reflect.Field;

/**
 * A ViewPager that accepts an offscreen page limit of 0: with it only the current page is built,
 * and a neighbouring page is made when the pager moves to it (ViewPager itself keeps at least one
 * page on each side). Pages that load their data when built thus load only when shown.
 */
public class NoPreloadViewPager extends ViewPager {

	public NoPreloadViewPager(Context context) {
		super(context);
	}

	public NoPreloadViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOffscreenPageLimit(int limit) {
		if (limit >= 1) {
			super.setOffscreenPageLimit(limit);
			return;
		}
		// ViewPager raises a limit below 1 to 1, so 0 is written to its field directly
		try {
			Field field = ViewPager.class.getDeclaredField("mOffscreenPageLimit");
			field.setAccessible(true);
			// The pager is relaid out only on a real change, so ViewPager rebuilds its pages for
			// the new limit.
			if (field.getInt(this) != 0) {
				field.setInt(this, 0);
				requestLayout();
			}
		} catch (NoSuchFieldException e) {
			// If the field cannot be reached, ViewPager's own setter takes over and keeps the
			// limit at 1 or more.
			super.setOffscreenPageLimit(limit);
		} catch (IllegalAccessException e) {
			super.setOffscreenPageLimit(limit);
		}
	}

}
