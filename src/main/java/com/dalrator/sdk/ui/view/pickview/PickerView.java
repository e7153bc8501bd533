package com.dalrator.sdk.ui.view.pickview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of strings that scrolls up and down in a loop; the entry in the middle, drawn largest,
 * is the selected one. After a drag the wheel settles on the nearest entry and tells the
 * onSelectListener.
 */
public class PickerView extends View {

	/** gap between two entries, as a multiple of the smallest text size */
	private static final float MARGIN_ALPHA = 2.8f;
	/** pixels moved per frame while settling */
	private static final float SPEED = 2;

	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private Paint mPaint;
	private float mMaxTextSize = 80;
	private float mMinTextSize = 40;
	private float mMaxTextAlpha = 255;
	private float mMinTextAlpha = 120;
	/**
	 * This colour has no alpha byte; drawData sets the alpha before every draw.
	 */
	private int mColorText = 0x333333;
	private int mViewHeight;
	private int mViewWidth;
	private float mLastDownY;
	/** how far the wheel is dragged from the selected entry */
	private float mMoveLen = 0;
	private onSelectListener mSelectListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mSettle = new Runnable() {
		@Override
		public void run() {
			// Within one step of the middle: snap to 0 and report the selection.
			if (Math.abs(mMoveLen) < SPEED) {
				mMoveLen = 0;
				invalidate();
				performSelect();
				return;
			}
			// Moves SPEED pixels towards 0 every 10 ms, keeping the sign: -7 becomes -5.
			mMoveLen = mMoveLen - mMoveLen / Math.abs(mMoveLen) * SPEED;
			invalidate();
			mHandler.postDelayed(this, 10);
		}
	};

	public interface onSelectListener {
		void onSelect(String text);
	}

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setColor(mColorText);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	private void performSelect() {
		if (mSelectListener != null && !mDataList.isEmpty())
			mSelectListener.onSelect(mDataList.get(mCurrentSelected));
	}

	/**
	 * The list is kept, not copied; the middle entry is selected.
	 */
	public void setData(List<String> datas) {
		mDataList = datas;
		// For example, 5 entries select index 2.
		mCurrentSelected = datas.isEmpty() ? 0 : datas.size() / 2;
		mMoveLen = 0;
		invalidate();
	}

	/**
	 * @param selected index in the list given to setData
	 */
	public void setSelected(int selected) {
		if (mDataList.isEmpty())
			return;
		mCurrentSelected = Math.max(0, Math.min(selected, mDataList.size() - 1));
		mMoveLen = 0;
		invalidate();
	}

	/**
	 * @return the selected entry, or "" when there is none
	 */
	public String getSelectResult() {
		if (mDataList.isEmpty())
			return "";
		return mDataList.get(mCurrentSelected);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewHeight = getMeasuredHeight();
		mViewWidth = getMeasuredWidth();
		// text sizes follow the height: a quarter of it in the middle, half that at the ends
		mMaxTextSize = mViewHeight / 4.0f;
		mMinTextSize = mMaxTextSize / 2f;
	}

	private int indexAt(int offset) {
		int size = mDataList.size();
		// Wraps both ways: size 5, selected 0, offset -1 gives 4. Called only once the list is
		// known to be non-empty; size 0 would divide by zero.
		return ((mCurrentSelected + offset) % size + size) % size;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDataList.isEmpty())
			return;
		drawData(canvas, 0, mMoveLen);
		// entries above and below, as many as fit, looping round the list
		int each = Math.min(3, mDataList.size() / 2);
		for (int i = 1; i <= each; i++) {
			drawData(canvas, -i, mMoveLen - MARGIN_ALPHA * mMinTextSize * i);
			drawData(canvas, i, mMoveLen + MARGIN_ALPHA * mMinTextSize * i);
		}
	}

	private void drawData(Canvas canvas, int offset, float distance) {
		// 1 in the middle, 0 a quarter of the height away. With height 400 and distance 50: 1 -
		// (50 / 100)² = 0.75.
		float scale = parabola(mViewHeight / 4.0f, distance);
		float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
		mPaint.setTextSize(size);
		mPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * scale + mMinTextAlpha));
		float x = (float) (mViewWidth / 2.0);
		float y = (float) (mViewHeight / 2.0 + distance);
		FontMetricsInt fmi = mPaint.getFontMetricsInt();
		// top is negative and bottom positive, so this puts the text's vertical middle at y.
		float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
		canvas.drawText(mDataList.get(indexAt(offset)), x, baseline, mPaint);
	}

	/**
	 * 1 at the middle, falling to 0 at zero distance from it.
	 */
	private float parabola(float zero, float x) {
		float f = (float) (1 - Math.pow(x / zero, 2));
		return f < 0 ? 0 : f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDataList.isEmpty())
			return super.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mHandler.removeCallbacks(mSettle);
			mLastDownY = event.getY();
			// Keeps a scrolling parent from taking the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastDownY is reset on every move, so only the movement since the previous event is
			// added.
			mMoveLen += (event.getY() - mLastDownY);
			// Half the spacing between entries. A smallest text size of 50 gives a spacing of 140
			// and a switch at 70.
			float step = MARGIN_ALPHA * mMinTextSize / 2;
			// past half an entry the next one becomes the selected one
			while (mMoveLen > step) {
				// Dragging down brings the entry above into the middle, and the offset shrinks by
				// one spacing.
				mCurrentSelected = indexAt(-1);
				mMoveLen -= MARGIN_ALPHA * mMinTextSize;
			}
			while (mMoveLen < -step) {
				mCurrentSelected = indexAt(1);
				mMoveLen += MARGIN_ALPHA * mMinTextSize;
			}
			mLastDownY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Settles towards the nearest entry, then reports the selection.
			mHandler.post(mSettle);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops pending settle frames after the view leaves the window.
		mHandler.removeCallbacks(mSettle);
	}
}
