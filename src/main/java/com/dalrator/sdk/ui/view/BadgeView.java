/*
 * Styles the badge TextView as bold white text with 5 dp side padding and leaves it GONE. applyTo
 * puts the target and the badge into a shared FrameLayout that takes the target's place. show()
 * gives the badge its rounded background if needed, places it in a corner with applyLayoutParams
 * and makes it visible. The position and margin setters move a visible badge at once; a hidden one
 * takes the new values on the next show().
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A small count badge (cart count, unread messages) drawn over a corner of a target view. The
 * target is put into a FrameLayout in its place in the parent, and the badge is added on top of
 * it, hidden until show() is called.
 */
public class BadgeView extends TextView {

	/**
	 * applyLayoutParams reads only these ints. Any other value falls to its default case, top
	 * right.
	 */
	private static final int POSITION_TOP_LEFT = 1;
	private static final int POSITION_TOP_RIGHT = 2;
	private static final int POSITION_BOTTOM_LEFT = 3;
	private static final int POSITION_BOTTOM_RIGHT = 4;
	private static final int POSITION_CENTER = 5;

	private static final int DEFAULT_MARGIN_DIP = 5;
	private static final int DEFAULT_LR_PADDING_DIP = 5;
	private static final int DEFAULT_CORNER_RADIUS_DIP = 8;
	private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#CCFF0000");

	private int badgePosition = POSITION_TOP_RIGHT;
	/**
	 * In pixels, 5 dp at first. The horizontal and vertical margins are always set together, so
	 * they stay equal.
	 */
	private int badgeMarginH;
	private int badgeMarginV;
	private int badgeColor = DEFAULT_BADGE_COLOR;
	private ShapeDrawable badgeBg;

	public BadgeView(Context context, View target) {
		super(context);
		int paddingPixels = dipToPixels(DEFAULT_LR_PADDING_DIP);
		setPadding(paddingPixels, 0, paddingPixels, 0);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		badgeMarginH = dipToPixels(DEFAULT_MARGIN_DIP);
		badgeMarginV = badgeMarginH;
		setVisibility(View.GONE);
		if (target != null) {
			applyTo(target);
		}
	}

	/**
	 * Puts the target into a FrameLayout at its place in the parent and adds this badge over it.
	 */
	private void applyTo(View target) {
		LayoutParams lp = target.getLayoutParams();
		ViewParent parent = target.getParent();
		FrameLayout container = new FrameLayout(getContext());
		if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			int index = group.indexOfChild(target);
			// The container takes the target's index and layout params, so it sits where the
			// target was and gets its size. The target then fills the container.
			group.removeView(target);
			if (lp != null) {
				group.addView(container, index, lp);
			} else {
				group.addView(container, index);
			}
			container.addView(target, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		} else {
			// Without a ViewGroup parent, the container is attached to nothing.
			container.addView(target);
		}
		// Added last, the badge is drawn above the target.
		container.addView(this);
		container.invalidate();
	}

	public void show() {
		// A background set from outside leaves badgeBg null and is replaced by the default here.
		// setBadgeBackgroundColor sets both, so its color survives show().
		if (getBackground() == null || badgeBg == null) {
			badgeBg = getDefaultBackground();
			setBackgroundDrawable(badgeBg);
		}
		applyLayoutParams();
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private ShapeDrawable getDefaultBackground() {
		int r = dipToPixels(DEFAULT_CORNER_RADIUS_DIP);
		float[] outerR = new float[8];
		// RoundRectShape takes eight radii, an x and a y for each corner. All equal values give
		// four round 8 dp corners, and the null inset leaves the shape solid.
		Arrays.fill(outerR, r);
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		drawable.getPaint().setColor(badgeColor);
		return drawable;
	}

	private void applyLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			lp.setMargins(0, 0, 0, 0);
			break;
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			// Covers POSITION_TOP_RIGHT and any unknown value. With the default margins at density
			// 2.0, the badge sits 10 px from the top and right edges.
			lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
			break;
		}
		setLayoutParams(lp);
	}

	/**
	 * @param layoutPosition one of the POSITION_ constants (2 = top right)
	 */
	public void setBadgePosition(int layoutPosition) {
		this.badgePosition = layoutPosition;
		if (getVisibility() == View.VISIBLE)
			applyLayoutParams();
	}

	/**
	 * @param badgeMargin distance in pixels from the target's edges
	 */
	public void setBadgeMargin(int badgeMargin) {
		this.badgeMarginH = badgeMargin;
		this.badgeMarginV = badgeMargin;
		if (getVisibility() == View.VISIBLE)
			applyLayoutParams();
	}

	public void setBadgeBackgroundColor(int badgeColor) {
		this.badgeColor = badgeColor;
		// Builds and applies the new background right away, even while the badge is hidden.
		badgeBg = getDefaultBackground();
		setBackgroundDrawable(badgeBg);
	}

	private int dipToPixels(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
