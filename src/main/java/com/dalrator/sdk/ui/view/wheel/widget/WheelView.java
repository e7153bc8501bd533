package com.dalrator.sdk.ui.view.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.dalrator.sdk.ui.view.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel of items from a WheelViewAdapter: drag or fling it, it settles on the item in
 * the middle (getCurrentItem). With setCyclic(true) it loops round. The background drawable is
 * drawn behind the items, the foreground one over the middle item, and the ends fade out.
 */
public class WheelView extends View {

	private static final int[] SHADOWS_COLORS = { 0xEFE0E0E0, 0x00E0E0E0 };
	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int itemHeight = 0;
	private boolean isCyclic = false;
	/** how far the items are moved from their rest place; positive moves them down */
	private int scrollingOffset;
	private boolean isScrollingPerformed;

	private Drawable centerDrawable;
	private Drawable backgroundDrawable;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	/** parent for inflating the item views, never attached */
	private LinearLayout itemsParent;
	private final LinkedList<View> recycled = new LinkedList<View>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;
	private float lastTouchedY;
	private boolean justifying;
	private final Handler animationHandler = new Handler(Looper.getMainLooper());
	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0)
				doScroll(delta);
			if (!scroller.isFinished()) {
				animationHandler.post(this);
			} else if (!justifying) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context, new DecelerateInterpolator());
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				justifying = false;
				scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				animationHandler.post(animationStep);
				return true;
			}
		});
		topShadow = new GradientDrawable(Orientation.TOP_BOTTOM, SHADOWS_COLORS);
		bottomShadow = new GradientDrawable(Orientation.BOTTOM_TOP, SHADOWS_COLORS);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		recycled.clear();
		itemHeight = 0;
		if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount())
			currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0)
			return;
		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic)
				return;
			while (index < 0)
				index += count;
			index %= count;
		}
		if (index != currentItem) {
			scrollingOffset = 0;
			currentItem = index;
			invalidate();
		}
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/**
	 * @param resource drawable resource drawn over the middle item
	 */
	public void setWheelForeground(int resource) {
		centerDrawable = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	/**
	 * @param resource drawable resource drawn behind the items
	 */
	public void setWheelBackground(int resource) {
		backgroundDrawable = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	/**
	 * Turns the wheel by itemsToScroll items (positive: to later items) over time milliseconds.
	 */
	public void scroll(int itemsToScroll, int time) {
		int distance = itemsToScroll * getItemHeight() - scrollingOffset;
		scroller.forceFinished(true);
		lastScrollY = 0;
		justifying = false;
		startScrolling();
		scroller.startScroll(0, 0, 0, distance, Math.max(0, time));
		animationHandler.removeCallbacks(animationStep);
		animationHandler.post(animationStep);
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners)
				listener.onScrollingStarted(this);
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners)
				listener.onScrollingFinished(this);
		}
		invalidate();
	}

	/** moves to the nearest item after a drag or a fling */
	private void justify() {
		justifying = true;
		int target = 0;
		int h = getItemHeight();
		if (Math.abs(scrollingOffset) > h / 2) {
			int count = viewAdapter != null ? viewAdapter.getItemsCount() : 0;
			if (scrollingOffset > 0 && (isCyclic || currentItem > 0))
				target = h;
			else if (scrollingOffset < 0 && (isCyclic || currentItem < count - 1))
				target = -h;
		}
		if (scrollingOffset == target) {
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, scrollingOffset - target, JUSTIFY_DURATION);
		animationHandler.post(animationStep);
	}

	/**
	 * Moves the items by delta pixels, changing the current item each time they moved a whole
	 * item.
	 */
	private void doScroll(int delta) {
		int h = getItemHeight();
		if (viewAdapter == null || h == 0)
			return;
		int itemsCount = viewAdapter.getItemsCount();
		scrollingOffset += delta;
		int count = scrollingOffset / h;
		int pos = currentItem - count;
		if (isCyclic && itemsCount > 0) {
			while (pos < 0)
				pos += itemsCount;
			pos %= itemsCount;
		} else if (pos < 0) {
			count = currentItem;
			pos = 0;
		} else if (pos >= itemsCount) {
			count = currentItem - itemsCount + 1;
			pos = itemsCount - 1;
		}
		int offset = scrollingOffset;
		currentItem = pos;
		scrollingOffset = offset - count * h;
		if (!isCyclic) {
			// the first and last items do not move past the middle by more than half an item
			if (currentItem == 0 && scrollingOffset > h / 2)
				scrollingOffset = h / 2;
			if (currentItem == itemsCount - 1 && scrollingOffset < -h / 2)
				scrollingOffset = -h / 2;
		}
		invalidate();
	}

	private View itemView(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0)
			return null;
		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic)
				return null;
			while (index < 0)
				index += count;
			index %= count;
		}
		return viewAdapter.getItem(index, recycled.poll(), itemsParent);
	}

	private int getItemHeight() {
		if (itemHeight != 0)
			return itemHeight;
		View first = itemView(currentItem);
		if (first != null) {
			measureItem(first, getWidth() > 0 ? getWidth() : getMeasuredWidth());
			itemHeight = first.getMeasuredHeight();
			recycled.add(first);
		}
		if (itemHeight == 0)
			itemHeight = getHeight() / visibleItems;
		return itemHeight;
	}

	private void measureItem(View view, int width) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		itemHeight = 0;
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			View first = itemView(currentItem);
			int h = 0;
			if (first != null) {
				measureItem(first, width);
				h = first.getMeasuredHeight();
				recycled.add(first);
			}
			height = h * visibleItems + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST)
				height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (backgroundDrawable != null) {
			backgroundDrawable.setBounds(0, 0, width, height);
			backgroundDrawable.draw(canvas);
		}
		int h = getItemHeight();
		if (viewAdapter != null && h > 0) {
			int centerTop = (height - h) / 2 + scrollingOffset;
			int half = height / h / 2 + 2;
			for (int i = -half; i <= half; i++) {
				View view = itemView(currentItem + i);
				if (view == null)
					continue;
				measureItem(view, width);
				view.layout(0, 0, width, h);
				canvas.save();
				canvas.translate(0, centerTop + i * h);
				canvas.clipRect(0, 0, width, h);
				view.draw(canvas);
				canvas.restore();
				recycled.add(view);
			}
			if (centerDrawable != null) {
				int top = (height - h) / 2;
				centerDrawable.setBounds(0, top, width, top + h);
				centerDrawable.draw(canvas);
			}
		}
		int shadow = h > 0 ? h * 3 / 2 : height / 4;
		topShadow.setBounds(0, 0, width, shadow);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, height - shadow, width, height);
		bottomShadow.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null)
			return true;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchedY = event.getY();
			scroller.forceFinished(true);
			animationHandler.removeCallbacks(animationStep);
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			startScrolling();
			int distanceY = (int) (event.getY() - lastTouchedY);
			if (distanceY != 0) {
				doScroll(distanceY);
				lastTouchedY = event.getY();
			}
			break;
		default:
			break;
		}
		boolean flinging = gestureDetector.onTouchEvent(event) && !scroller.isFinished();
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& !flinging && isScrollingPerformed) {
			justify();
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		animationHandler.removeCallbacks(animationStep);
	}
}
