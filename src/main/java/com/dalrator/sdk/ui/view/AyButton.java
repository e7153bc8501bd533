/*
 * Builds a clickable button from a horizontal LinearLayout holding one single-line, end-ellipsized
 * TextView, with a GradientDrawable background obtained from ShapeTool. After construction a
 * caller picks one styling method (setDefaultView, a setSpecialBtn variant,
 * setSpecialBtnNoYuanjiao, setSpecialBtnWithStroke or setTranBgBtn). Each sets padding of 10dp or
 * a caller-given dp value, replaces the background and installs a touch listener that swaps the
 * text color while the button is pressed. A later styling call replaces both the background and
 * the listener. setText and setTextSize each remeasure the TextView and pin its width, so the
 * width follows whichever of them ran last.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.tools.ShapeTool;

/**
 * 以TextView为主体,背景使用的GradientDrawable形状
 */
public class AyButton extends LinearLayout {
	/**
	 * Background built by the most recent styling call; each call assigns a new drawable from
	 * ShapeTool rather than changing the old one.
	 */
	private GradientDrawable bg;

	private int textSize;
	/**
	 * Padding in pixels, applied equally to all four sides, converted from dp by DensityUtil in
	 * each styling method.
	 */
	private int pad;

	private TextView tv;

	/**
	 * Idle and pressed text colors used by init and by the setDefaultView listener; the other
	 * styling methods take their colors as parameters and do not read these.
	 */
	private int txtColor_unSelect = ThemeColors.mediumGray;
	private int txtColor_select = ThemeColors.lightGray;

	public AyButton(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Attributes in set are only handed to LinearLayout; init builds the same content as the
	 * code-only constructor.
	 */
	public AyButton(Context context, AttributeSet set) {
		super(context, set);
		init(context);
	}

	/**
	 * Creates the inner TextView with 13sp text in the idle color and centers it.
	 * setClickable(true) matters because every touch listener here returns false: the clickable
	 * LinearLayout then claims ACTION_DOWN in its own onTouchEvent, so the matching ACTION_UP or
	 * ACTION_CANCEL is still delivered and the idle color comes back.
	 */
	private void init(final Context context) {
		tv = new TextView(context);
		tv.setSingleLine();
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		tv.setIncludeFontPadding(false);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setTextColor(txtColor_unSelect);
		tv.setGravity(Gravity.CENTER_VERTICAL);

		setClickable(true);
		setEnabled(true);

		addView(tv);
		setGravity(Gravity.CENTER);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void setAyPadding(int left, int top, int right, int bottom) {
		setPadding(left, top, right, bottom);
	}

	@SuppressWarnings("deprecation")
	public void setDefaultView(Context context) {
		int pressColor = Color.BLACK;
		if (AppHelper.themeColor == ThemeColors.white) {
			txtColor_unSelect = ThemeColors.mediumGray;
			pressColor = Color.BLACK;
		} else {
			txtColor_unSelect = ThemeColors.white;
			pressColor = AppHelper.themeColor;
		}
		bg = ShapeTool.getNormalBtnShape(context, pressColor,
				AppHelper.themeColor);
		pad = DensityUtil.dip2px(context, 10);
		setAyPadding(pad, pad, pad, pad);

		setBackgroundDrawable(bg);
		tv.setTextColor(txtColor_unSelect);

		// The listener only recolors the text and returns false, so the view's own press and click
		// handling still run; ACTION_CANCEL is handled too, so an intercepting parent does not
		// leave the text in the pressed color.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					tv.setTextColor(txtColor_select);
				} else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					tv.setTextColor(txtColor_unSelect);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					tv.setTextColor(txtColor_unSelect);
				}
				return false;
			}
		});

	}

	/**
	 * Android's setCompoundDrawables draws each drawable with the bounds it already has, so
	 * callers must call setBounds on them first or the icons are not shown; a null leaves that
	 * side empty.
	 */
	public void setDrawables(Drawable left, Drawable top, Drawable right,
			Drawable bottom) {
		tv.setCompoundDrawables(left, top, right, bottom);
		int padding = (int) MousekeTools.getRightSize(5, 0, 0);
		tv.setCompoundDrawablePadding(padding);
	}

	/**
	 * When btnColor equals ThemeColors.white, mediumGray goes to ShapeTool as fillColor_ while
	 * white is still passed as the second color; any other color is passed in both places. For
	 * example setTranBgBtn passes Color.TRANSPARENT, which is not white, so both colors stay
	 * transparent.
	 */
	public void setSpecialBtn(Context context, final int btnColor,
			final int selectColor, final int unSelectColor) {
		pad = DensityUtil.dip2px(context, 10);
		setAyPadding(pad, pad, pad, pad);
		int fillColor_ = btnColor;
		if (btnColor == ThemeColors.white) {
			fillColor_ = ThemeColors.mediumGray;
		} else {
			fillColor_ = btnColor;
		}
		bg = ShapeTool.getNormalBtnShape(context, fillColor_, btnColor);
		setBackgroundDrawable(bg);
		tv.setTextColor(unSelectColor);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					tv.setTextColor(selectColor);
				} else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					tv.setTextColor(unSelectColor);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					tv.setTextColor(unSelectColor);
				}
				return false;
			}
		});
	}

	/**
	 * Same color mapping as the four-argument overload, but getNormalBtnCustomStroke also receives
	 * defaultStrokeWidth, passed on without any dp conversion.
	 */
	public void setSpecialBtn(Context context, final int btnColor,
			final int selectColor, final int unSelectColor,int defaultStrokeWidth) {
		pad = DensityUtil.dip2px(context, 10);
		setAyPadding(pad, pad, pad, pad);
		int fillColor_ = btnColor;
		if (btnColor == ThemeColors.white) {
			fillColor_ = ThemeColors.mediumGray;
		} else {
			fillColor_ = btnColor;
		}
		bg = ShapeTool.getNormalBtnCustomStroke(context, fillColor_, btnColor,defaultStrokeWidth);
		setBackgroundDrawable(bg);
		tv.setTextColor(unSelectColor);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					tv.setTextColor(selectColor);
				} else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					tv.setTextColor(unSelectColor);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					tv.setTextColor(unSelectColor);
				}
				return false;
			}
		});
	}
	
	/**
	 * Stroke and fill are given separately with no white-to-mediumGray mapping. defaultPadding is
	 * in dp: 8 becomes DensityUtil.dip2px(context, 8) pixels on each side. radius goes to
	 * ShapeTool as given.
	 */
	public void setSpecialBtn(Context context, final int strokeColor,final int fillColor,
							  final int selectColor, final int unSelectColor,int defaultPadding,int radius) {
		pad = DensityUtil.dip2px(context, defaultPadding);
		setAyPadding(pad, pad, pad, pad);
	
		bg = ShapeTool.getNormalBtnShape(context, fillColor, strokeColor,radius);
		setBackgroundDrawable(bg);
		tv.setTextColor(unSelectColor);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					tv.setTextColor(selectColor);
				} else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					tv.setTextColor(unSelectColor);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					tv.setTextColor(unSelectColor);
				}
				return false;
			}
		});
	}

	/**
	 * Checks CurrentApp in a fixed order and the first match sets the color. If none matches, it
	 * takes AppHelper.themeColor unless that is white, in which case btnColor is used. The result
	 * goes through the four-argument setSpecialBtn, so a white btnColor under a white theme ends
	 * up as a mediumGray fillColor_. The initial 0 is overwritten on every path.
	 */
	public void setSpecialBtnByTitleLayoutColor(Context context,
			final int btnColor, final int selectColor, final int unSelectColor) {
		int pressColor = 0;

		if (CurrentApp.currentAppIsHigpa()) {
			pressColor = ThemeColors.azure;
		} else if (CurrentApp.currentAppIsShigewanlixing()) {
			pressColor = ThemeColors.cornflowerBlue;
		} else if (CurrentApp.currentAppIsSanjinxing()) {
			pressColor = ThemeColors.brightBlue;
		} else if (CurrentApp.currentAppIsSanjinxing_Driver()) {
			pressColor = ThemeColors.teal;
		} else if (CurrentApp.currentAppIsYixinbaobei()) {
			pressColor = ThemeColors.pink;
		} else {
			if (AppHelper.themeColor != ThemeColors.white) {
				pressColor = AppHelper.themeColor;
			} else {
				pressColor = btnColor;
			}
		}
		setSpecialBtn(context, pressColor, selectColor, unSelectColor);
	}

	/**
	 * btnColor is passed as both colors to getNormalBtnShapeNoRadius, with no white mapping.
	 */
	public void setSpecialBtnNoYuanjiao(Context context, final int btnColor,
			final int selectColor, final int unSelectColor) {
		pad = DensityUtil.dip2px(context, 10);
		setAyPadding(pad, pad, pad, pad);
		bg = ShapeTool.getNormalBtnShapeNoRadius(context, btnColor, btnColor);
		setBackgroundDrawable(bg);
		tv.setTextColor(unSelectColor);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					tv.setTextColor(selectColor);
				} else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					tv.setTextColor(unSelectColor);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					tv.setTextColor(unSelectColor);
				}
				return false;
			}
		});
	}

	/**
	 * Same as the overload above but with separate fill and stroke colors and padding given in dp.
	 */
	public void setSpecialBtnNoYuanjiao(Context context, final int strokeColor,final int fillColor,
			final int selectColor, final int unSelectColor,int defaultPadding) {
		pad = DensityUtil.dip2px(context, defaultPadding);
		setAyPadding(pad, pad, pad, pad);
		bg = ShapeTool.getNormalBtnShapeNoRadius(context, fillColor, strokeColor);
		setBackgroundDrawable(bg);
		tv.setTextColor(unSelectColor);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					tv.setTextColor(selectColor);
				} else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					tv.setTextColor(unSelectColor);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					tv.setTextColor(unSelectColor);
				}
				return false;
			}
		});
	}
	/**
	 * Fill and stroke go straight to the three-color getNormalBtnShape with fixed 10dp padding and
	 * no white mapping.
	 */
	public void setSpecialBtnWithStroke(Context context, final int fillColor,
			final int strokeColor, final int selectColor, final int unSelectColor) {
		pad = DensityUtil.dip2px(context, 10);
		setAyPadding(pad, pad, pad, pad);

		bg = ShapeTool.getNormalBtnShape(context, fillColor, strokeColor);
		setBackgroundDrawable(bg);
		tv.setTextColor(unSelectColor);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					tv.setTextColor(selectColor);
				} else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					tv.setTextColor(unSelectColor);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					tv.setTextColor(unSelectColor);
				}
				return false;
			}
		});
	}

	/**
	 * measure(0, 0) uses MeasureSpec UNSPECIFIED on both axes, so getMeasuredWidth is the full
	 * single-line width of the new text. That width is then fixed in the layout params, so each
	 * call makes the button fit the new text.
	 */
	public void setText(String text) {
		tv.setText(text);
		tv.measure(0, 0);

		int width = tv.getMeasuredWidth();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(lp);
	}

	/**
	 * Only the color changes, so no remeasure is needed here.
	 */
	public void setTextColor(int color) {
		tv.setTextColor(color);
	}

	/**
	 * Remeasures because the width pinned by the last setText was computed at the old size.
	 */
	public void setTextSize(int size) {
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

		tv.measure(0, 0);

		int width = tv.getMeasuredWidth();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(lp);
	}

	/**
	 * bold can only switch fake bold on; passing false leaves an earlier true in effect.
	 */
	public void setTextSize(int size, boolean bold) {
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		if(bold){
			tv.getPaint().setFakeBoldText(true);
		}
		tv.measure(0, 0);

		int width = tv.getMeasuredWidth();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(lp);
	}

	/**
	 * Transparent background through the four-argument setSpecialBtn. The idle text is skyAzure on
	 * a white theme and white otherwise, and the pressed text is lightGray.
	 */
	public void setTranBgBtn(Context context) {
		int skyAzure=ThemeColors.skyAzure;
		int fillColor;
		if(AppHelper.themeColor==ThemeColors.white){
			fillColor=skyAzure;
		}else{
			fillColor=ThemeColors.white;
		}
		setSpecialBtn(context, Color.TRANSPARENT, ThemeColors.lightGray, fillColor);
	}

	/**
	 * Same transparent background, with text colors chosen by the caller.
	 */
	public void setTranBgBtn(Context context, final int selectColor,
			final int unSelectColor) {
		setSpecialBtn(context, Color.TRANSPARENT, selectColor, unSelectColor);
	}

}
