/*
 * An EditText that shows a clear icon in its right compound-drawable slot while it is focused and
 * holds text, and empties itself when that icon area is tapped. init registers the view as its own
 * focus and text watcher, so both focus changes and edits drive setClearIconVisible, which swaps
 * only the right drawable and keeps the other three. One optional listener gets the new length on
 * every text change; the other is told only about edits made while focused. Static helpers
 * rasterize and rescale drawables and build a horizontal shake animation.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class AyEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
	/**
	 * Kept even while hidden, so setClearIconVisible can put it back.
	 */
	private Drawable mClearDrawable;
	/**
	 * Holds the last onFocusChange value; afterTextChanged uses it to ignore edits made while
	 * unfocused.
	 */
	private boolean hasFoucs;
	AyEditTextChangeListener ayEditTextChangeListener;
	EnterTxtCountChangeListener changeListener;
	/**
	 * Side of the generated icon in pixels; it stays 0 when the icon comes from XML attributes,
	 * which narrows the tap area in onTouchEvent.
	 */
	int drawableSize;

	public AyEditText(Context context) {
		// The chained constructors end in the three-argument one, which runs init once.
		this(context, null);
	}

	/**
	 * Field initializers run after the EditText super constructor returns but before init, so init
	 * sees 14 and enable is already true.
	 */
	int textSize = 14;
	/**
	 * Controls whether tapping the icon clears the text.
	 */
	private boolean enable = true;

	public AyEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public AyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Draws the drawable at its intrinsic size into ARGB_8888 when it has any transparency, or
	 * into the smaller RGB_565 when it is opaque. The intrinsic width and height must be positive,
	 * since Bitmap.createBitmap rejects zero or negative sizes.
	 */
	static Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
				: Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);
		// The bounds make draw fill the whole bitmap.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	private void init() {
		setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		setBackgroundResource(ResourceIndex.getResourceId("R.drawable.tel_login_edit_bg"));
		setClickable(true);
		setEnabled(true);
		// Index 2 of the left, top, right, bottom array is the right drawable, which may come from
		// XML.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			// A 1080 px wide screen gives a 90 px square icon.
			drawableSize = SpotliveTabBarRootActivity.getScreenWidth() / 12;
			mClearDrawable = getResources().getDrawable(ResourceIndex.getResourceId("R.drawable.upload_info_delete"));
			mClearDrawable = zoomDrawable(mClearDrawable, drawableSize, drawableSize);
		}
		// setCompoundDrawables needs bounds; the scaled bitmap's intrinsic size is used.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		// The icon stays hidden until the view gains focus with text in it.
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	/**
	 * Shifts the view along x by up to 10 px. CycleInterpolator follows a sine wave, so the offset
	 * swings between -10 and 10 px, CycleTimes times over 1000 ms; 5 gives five shakes in one
	 * second.
	 */
	public static Animation shakeAnimation(int CycleTimes) {
		Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(CycleTimes));
		translateAnimation.setDuration(1000);
		return translateAnimation;
	}

	/**
	 * Scales by w/width and h/height through a matrix, with filtering. A 48 x 48 icon zoomed to 90
	 * x 90 uses a factor of 1.875 on both axes.
	 */
	static Drawable zoomDrawable(Drawable drawable, int w, int h) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap oldbmp = drawableToBitmap(drawable);
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true);
		Drawable newDrawable = new BitmapDrawable(newbmp);
		return newDrawable;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (hasFoucs) {
			setClearIconVisible(s.length() > 0);
			if (ayEditTextChangeListener != null) {
				ayEditTextChangeListener.onEditTextChange();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFoucs = hasFocus;
		if (hasFocus) {
			// On gaining focus, existing text shows the icon at once.
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Fires on every change, focused or not, including setText calls.
		if (changeListener != null) {
			changeListener.onEnterTxtCountChange(s.length());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The hit test applies only while the icon is visible, that is, while the right slot
			// is filled.
			if (getCompoundDrawables()[2] != null) {
				// The hit area runs from drawableSize px left of the right padding edge to the
				// view's right edge. The total right padding already includes the icon width, so a
				// generated 90 px icon makes the area 90 px wider than the icon.
				boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight() - drawableSize)
						&& (event.getX() < getWidth());
				if (touchable && enable) {
					// Clearing runs the text watchers; while focused, the zero length then hides
					// the icon.
					this.setText("");
				}

			}
		}

		// The event still reaches EditText, so cursor placement and focus keep working.
		return super.onTouchEvent(event);
	}

	public void setAyEditTextChangeListener(AyEditTextChangeListener ayEditTextChangeListener) {
		this.ayEditTextChangeListener = ayEditTextChangeListener;
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	/**
	 * Keeps the tap-to-clear flag in step with the widget's enabled state.
	 */
	public void setEnable(boolean enable) {
		this.enable = enable;
		this.setEnabled(enable);
	}

	public void setEnterTxtCountChangeListener(EnterTxtCountChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public void setShakeAnimation() {
		this.setAnimation(shakeAnimation(5));
	}

	public interface AyEditTextChangeListener {
		void onEditTextChange();
	}

	public interface EnterTxtCountChangeListener {
		void onEnterTxtCountChange(int count);
	}

}
