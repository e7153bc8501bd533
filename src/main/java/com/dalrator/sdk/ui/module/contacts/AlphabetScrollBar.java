/*
 * Draws a vertical column of letter labels and reports which one the finger is over. onDraw splits
 * the height into rows of one twenty-sixth each and stores that row height; onTouchEvent maps the
 * touch y back to an index with the same geometry. It calls the OnTouchBarListener only when the
 * index changes and shows the current letter in the notice TextView until the finger lifts.
 * setMAlphabet replaces the labels, and setTextView supplies the notice view that down and move
 * events write to.
 */
package com.dalrator.sdk.ui.module.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class AlphabetScrollBar extends View {
	private Paint mPaint = new Paint();
	private OnTouchBarListener mTouchListener;
	/**
	 * True between ACTION_DOWN and ACTION_UP; onDraw paints a grey background while it holds.
	 */
	private boolean mPressed;
	private String mAlphabet[] = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q","R", "S", "T", "U", "V", "W", "X", "Y", "Z" };// 所有的一级字母
	/**
	 * Set in onDraw and read by onTouchEvent, so touches use the geometry of the last draw.
	 */
	int singleLetterH;// 单个字母的高度
	int currentHeight;// 显示的那个字母区域的高度
	private int mCurPosIdx = -1;// 当前正在滑动的那个元素的位置
	private int mOldPosIdx = -1;// 经过绘制后已选择的那个元素的位置
	private TextView LetterNotice;
	
	public AlphabetScrollBar(Context context) {
		super(context);
	}

	public AlphabetScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlphabetScrollBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();//拿到右边lable所占区域的宽
		int height = getHeight();//拿到右边lable所占区域的高
		// Row height is always a 26th of the height, whatever the label count. Example: height 520
		// gives 20 px rows; 26 labels give currentHeight 520 and no offset, while 10 labels give
		// 200 and a 160 px offset that centres the block.
		singleLetterH = height / 26;
		currentHeight = singleLetterH * mAlphabet.length;
		if (mPressed)//绘制灰色背景
			canvas.drawColor(Color.GRAY);
		float x, y;//需要显示的字母的坐标
		for (int i = 0; i < mAlphabet.length; i++) {//遍历并绘制所有的字母
			mPaint.setColor(Color.BLACK);//设置画笔颜色
			mPaint.setAntiAlias(true);//设置抗锯齿
			mPaint.setTextSize(23);
			x = width / 2 - mPaint.measureText(mAlphabet[i]) / 2;//居中显示，就要确定字母的左上角的坐标，
			// y is the text baseline at the bottom of row i, shifted down by half the unused
			// height.
			y = singleLetterH * i + singleLetterH
					+ (height - currentHeight) / 2;//以及当前字母下面的坐标
			if (i == mCurPosIdx) {
				mPaint.setColor(Color.GREEN);
				mPaint.setFakeBoldText(true);
			} 
			canvas.drawText(mAlphabet[i], x, y, mPaint);
			// Reset clears the green colour and fake bold so only the touched letter is
			// highlighted; colour, anti-aliasing and size are set again at the top of each pass.
			mPaint.reset();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPressed = true;
			// Inverts the onDraw layout: with height 520, 26 labels and y = 130, (130 - 0) / 520 *
			// 26 = 6.5, truncated to 6, which is "G".
			mCurPosIdx = (int)((event.getY() - (getHeight() - currentHeight) / 2) / currentHeight * mAlphabet.length);
			if (null != mTouchListener) {
				// The listener fires only on a change of index, so holding a finger on one letter
				// does not repeat the call; mOldPosIdx is updated even for out-of-range indices,
				// so re-entering the bar fires again.
				if (mOldPosIdx != mCurPosIdx) 
				{
					if (mCurPosIdx >= 0 && mCurPosIdx < mAlphabet.length) {
						mTouchListener.onTouch(mAlphabet[mCurPosIdx]);
						invalidate();
					}
					mOldPosIdx = mCurPosIdx;
				}
			}
			if (mCurPosIdx >= 0 && mCurPosIdx < mAlphabet.length) {//动态显示字母的Textview
				LetterNotice.setText(mAlphabet[mCurPosIdx]);
				LetterNotice.setVisibility(VISIBLE);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mCurPosIdx = (int)((event.getY() - (getHeight() - currentHeight) / 2) / currentHeight * mAlphabet.length);
			if (null != mTouchListener) {
				if (mCurPosIdx != mOldPosIdx) {
					if (mCurPosIdx >= 0 && mCurPosIdx < mAlphabet.length) {
						mTouchListener.onTouch(mAlphabet[mCurPosIdx]);
						invalidate();
					}
					mOldPosIdx = mCurPosIdx;
				}
			}
			if (mCurPosIdx >= 0 && mCurPosIdx < mAlphabet.length) {
				LetterNotice.setText(mAlphabet[mCurPosIdx]);
				LetterNotice.setVisibility(VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
			if(LetterNotice!=null)
				LetterNotice.setVisibility(INVISIBLE);
			mPressed = false;
			// Clears the highlight; invalidate redraws the column without green and without the
			// grey background.
			mCurPosIdx = -1;
			invalidate();
			break;
		default:
			return super.onTouchEvent(event);
		}
		return true;
	}

	public interface OnTouchBarListener {
		void onTouch(String letter);
	}

	/**
	 * Replaces the labels with the item titles in list order; the row height stays a 26th of the
	 * view height.
	 */
	public void setMAlphabet(List<Item> listItem) {
		int alphaLength = listItem.size();
		mAlphabet=null;
		mAlphabet=new String[alphaLength];//清空元素
		for (int i = 0; i < alphaLength; i++) {
			String s = listItem.get(i).getTitle();
			mAlphabet[i] = s;
		}
		invalidate();
	}

	public void setOnTouchBarListener(OnTouchBarListener listener) {
		this.mTouchListener = listener;
	}
	
	/**
	 * The notice is a centred square one eighth of the screen width, e.g. 720 px gives 90x90.
	 */
	public void setTextView(TextView textView){
		int screenW = SpotliveTabBarRootActivity.getScreenWidth();
		int aScreenW = screenW/8;
		FrameLayout.LayoutParams paramsA = new FrameLayout.LayoutParams(
				aScreenW, aScreenW);
		paramsA.gravity = Gravity.CENTER;
		this.LetterNotice = textView;
		LetterNotice.setTextSize(AppHelper.defaultSpacing + 2);
		LetterNotice.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.lable_seclect"));
		LetterNotice.setGravity(Gravity.CENTER);
		LetterNotice.setLayoutParams(paramsA);
	}
}
