package com.dalrator.sdk.tools;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for bottom panels: each call makes a new animation, so callers may set their
 * own listener and fill mode on it.
 */
public class AnimationTools {

	/**
	 * Both directions take 300 ms.
	 */
	private static final long DURATION = 300;

	/** Slides a view up from just below its parent's bottom edge into place. */
	public static Animation inFromBottomAnimation() {
		// Y runs from 1.0 (one parent height below) to 0 (its laid-out place).
		Animation inFromBottom = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromBottom.setDuration(DURATION);
		// Starts slowly and ends fast, for both sliding in and sliding out.
		inFromBottom.setInterpolator(new AccelerateInterpolator());
		return inFromBottom;
	}

	/** Slides a view from its place down below its parent's bottom edge. */
	public static Animation outToBottomAnimation() {
		Animation outToBottom = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f);
		outToBottom.setDuration(DURATION);
		outToBottom.setInterpolator(new AccelerateInterpolator());
		return outToBottom;
	}
}
