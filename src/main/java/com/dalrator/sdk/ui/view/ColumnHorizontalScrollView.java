package com.dalrator.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * The scrolling row of column (tab) titles above a pager. When the titles are wider than the
 * screen, the left and right shade images show that there are more titles on that side.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private View ll_content;
	private View rl_column;
	private ImageView leftImage;
	private ImageView rightImage;
	private int mScreenWitdh = 0;
	private Activity activity;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param content    the layout holding the titles
	 * @param leftShade  shown while titles are hidden on the left, may be null
	 * @param rightShade shown while titles are hidden on the right, may be null
	 * @param column     the layout around this view
	 */
	public void setParam(Activity activity, int screenWidth, View content, ImageView leftShade,
			ImageView rightShade, View column) {
		this.activity = activity;
		this.mScreenWitdh = screenWidth;
		this.ll_content = content;
		this.leftImage = leftShade;
		this.rightImage = rightShade;
		this.rl_column = column;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Does nothing before setParam or while the activity is finishing.
		if (activity == null || activity.isFinishing() || ll_content == null)
			return;
		if (ll_content.getWidth() <= mScreenWitdh) {
			// all titles fit on the screen
			setShades(false, false);
			return;
		}
		// At the left end, only titles to the right are hidden.
		if (l == 0) {
			setShades(false, true);
			return;
		}
		int left = rl_column != null ? rl_column.getLeft() : 0;
		// The right end is reached once the width left past the scroll fits the screen. For
		// example, content 1000, screen 720 and left 0 give l = 280, showing only the left shade.
		if (ll_content.getWidth() - l + left <= mScreenWitdh) {
			setShades(true, false);
			return;
		}
		setShades(true, true);
	}

	private void setShades(boolean left, boolean right) {
		if (leftImage != null)
			leftImage.setVisibility(left ? View.VISIBLE : View.GONE);
		if (rightImage != null)
			rightImage.setVisibility(right ? View.VISIBLE : View.GONE);
	}

}
