package com.dalrator.sdk.ui.view.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.Pullable;

/**
 * Layout around a Pullable view (PullableListView, PullableHeaderGridView): pulled down past the
 * head's height it calls OnRefreshListener.onRefresh, pulled up past the foot's height it calls
 * onLoadMore. The caller closes the spinner with refreshFinish / loadmoreFinish (0 = succeeded).
 * With isTheEnd set, a pull up only shows that there is nothing more and loads nothing.
 * <p>
 * A layout may give three children (head, pullable view, foot); with only the pullable view the
 * head and foot are built here.
 */
public class PullToRefreshLayout extends RelativeLayout {

	/** the result refreshFinish and loadmoreFinish take for a load that worked */
	private static final int SUCCEED = 0;

	/**
	 * DONE shows the result text until the head or foot has slid back.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	/** set by the caller when the last page came back empty: pulling up loads no more */
	public boolean isTheEnd = false;

	private int state = INIT;
	private OnRefreshListener mListener;

	private float downY, lastY;
	/** how far the content is pulled down (>= 0) or up (<= 0) */
	private float pullDownY = 0;
	/**
	 * How far the content is pulled up (<= 0). At most one of pullDownY and pullUpY is non-zero.
	 */
	private float pullUpY = 0;
	/**
	 * Measured height of the head, set in onLayout. It is the trigger distance, and the head stays
	 * open this far while refreshing.
	 */
	private float refreshDist = 0;
	private float loadmoreDist = 0;
	/**
	 * 0 normally; -1 after a finger is added or lifted, so the next move is skipped instead of
	 * jumping between fingers.
	 */
	private int mEvents;
	private boolean canPullDown = true;
	private boolean canPullUp = true;
	private boolean isTouch = false;
	/**
	 * True once findChildren has run; after that onViewAdded no longer picks the pullable view.
	 */
	private boolean isLayout = false;
	/** the drag feels heavier the further it goes */
	private float radio = 2;
	private final float touchSlop;

	private View refreshView;
	private View pullableView;
	private View loadmoreView;
	private TextView refreshStateText;
	private TextView loadStateText;
	private ProgressBar refreshingIcon;
	private ProgressBar loadingIcon;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable backTask = new Runnable() {
		@Override
		public void run() {
			// move back 1/5 of the way per frame towards the resting place
			float target = 0;
			// While refreshing or loading, the head or foot rests fully open; otherwise it goes
			// back to 0.
			if (state == REFRESHING && pullDownY > 0)
				target = refreshDist;
			if (state == LOADING && pullUpY < 0)
				target = -loadmoreDist;
			// Stops while a finger is down; ACTION_UP posts the task again.
			if (isTouch)
				return;
			if (pullDownY > 0) {
				pullDownY = step(pullDownY, target);
			} else if (pullUpY < 0) {
				pullUpY = step(pullUpY, target);
			}
			requestLayout();
			if ((pullDownY != target && pullDownY > 0) || (pullUpY != target && pullUpY < 0)) {
				handler.postDelayed(this, 10);
			} else if (pullDownY == 0 && pullUpY == 0 && state != REFRESHING && state != LOADING) {
				changeState(INIT);
			}
		}
	};

	public interface OnRefreshListener {
		/** the user pulled down to refresh */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** the user pulled up to load more */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private static float step(float from, float to) {
		// 100 -> 80 -> 64 towards 0. Snapping within 1 px lets the loop end.
		float next = from + (to - from) / 5;
		if (Math.abs(next - to) < 1)
			return to;
		return next;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Closes the refresh head.
	 *
	 * @param refreshResult SUCCEED (0), or any other value for a failed load
	 */
	public void refreshFinish(int refreshResult) {
		if (refreshingIcon != null)
			refreshingIcon.setVisibility(View.GONE);
		if (refreshStateText != null)
			refreshStateText.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		finishAfterShowing();
	}

	/**
	 * Closes the load-more foot.
	 *
	 * @param refreshResult SUCCEED (0), or any other value for a failed load
	 */
	public void loadmoreFinish(int refreshResult) {
		if (loadingIcon != null)
			loadingIcon.setVisibility(View.GONE);
		if (loadStateText != null)
			loadStateText.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
		finishAfterShowing();
	}

	private void finishAfterShowing() {
		// If the head and foot are already closed, DONE is passed straight through to INIT.
		boolean shown = pullDownY > 0 || pullUpY < 0;
		changeState(DONE);
		if (!shown) {
			changeState(INIT);
			return;
		}
		// the result stays on screen for a moment before the head or foot slides away
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs after the 800 ms the result is shown.
				handler.post(backTask);
			}
		}, 800);
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			setText(refreshStateText, "下拉刷新");
			setText(loadStateText, isTheEnd ? "没有更多了" : "上拉加载更多");
			showIcon(refreshingIcon, false);
			showIcon(loadingIcon, false);
			break;
		case RELEASE_TO_REFRESH:
			setText(refreshStateText, "释放立即刷新");
			break;
		case REFRESHING:
			setText(refreshStateText, "正在刷新...");
			showIcon(refreshingIcon, true);
			break;
		case RELEASE_TO_LOAD:
			setText(loadStateText, "释放立即加载");
			break;
		case LOADING:
			setText(loadStateText, "正在加载...");
			showIcon(loadingIcon, true);
			break;
		default:
			break;
		}
	}

	private static void setText(TextView tv, String text) {
		if (tv != null)
			tv.setText(text);
	}

	private static void showIcon(View icon, boolean show) {
		if (icon != null)
			icon.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void releasePull() {
		canPullDown = true;
		canPullUp = true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Without a Pullable child, touches are dispatched normally.
		if (!(pullableView instanceof Pullable))
			return super.dispatchTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			lastY = downY;
			// A new touch stops a slide-back midway, so the finger takes over from the current
			// offset.
			handler.removeCallbacks(backTask);
			mEvents = 0;
			isTouch = true;
			releasePull();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// a second finger must not make the content jump
			mEvents = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mEvents == 0) {
				float dy = (ev.getY() - lastY) / radio;
				Pullable pullable = (Pullable) pullableView;
				// A pull already under way keeps going. A new one needs content at its top, no
				// load in progress, and a drag past the touch slop.
				if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && canPullDown
						&& pullable.canPullDown() && state != LOADING
						&& Math.abs(ev.getY() - downY) > touchSlop)) {
					// Clamped between 0 and the layout height.
					pullDownY = Math.max(0, Math.min(pullDownY + dy, getMeasuredHeight()));
					// Pulling up is locked for this gesture until the pull is back at 0 and
					// releasePull runs.
					canPullUp = false;
				} else if (pullUpY < 0 || (pullDownY == 0 && dy < 0 && canPullUp
						&& pullable.canPullUp() && state != REFRESHING
						&& Math.abs(ev.getY() - downY) > touchSlop)) {
					pullUpY = Math.min(0, Math.max(pullUpY + dy, -getMeasuredHeight()));
					canPullDown = false;
				} else {
					releasePull();
				}
			} else {
				mEvents = 0;
			}
			lastY = ev.getY();
			// heavier the further it is pulled
			radio = (float) (2 + 2 * Math.tan(Math.PI / 2 / Math.max(1, getMeasuredHeight())
					* (pullDownY + Math.abs(pullUpY))));
			if (pullDownY > 0 || pullUpY < 0)
				requestLayout();
			if (pullDownY > 0) {
				// Pushing back under the head height undoes the "release" state.
				if (pullDownY <= refreshDist && (state == RELEASE_TO_REFRESH || state == DONE))
					changeState(INIT);
				if (pullDownY >= refreshDist && state == INIT)
					changeState(RELEASE_TO_REFRESH);
			} else if (pullUpY < 0) {
				if (isTheEnd) {
					setText(loadStateText, "没有更多了");
				} else {
					if (-pullUpY <= loadmoreDist && (state == RELEASE_TO_LOAD || state == DONE))
						changeState(INIT);
					if (-pullUpY >= loadmoreDist && state == INIT)
						changeState(RELEASE_TO_LOAD);
				}
			}
			// while pulling, the pullable view must not scroll or take a click
			if (pullDownY + Math.abs(pullUpY) > 8) {
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTouch = false;
			// Release past the head starts the refresh. The listener must call refreshFinish, or
			// the head stays open.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null)
					mListener.onRefresh(this);
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null)
					mListener.onLoadMore(this);
			}
			handler.post(backTask);
			break;
		default:
			break;
		}
		// Children always get the event (a cancel while pulling). Returning true keeps the whole
		// gesture here.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findChildren();
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (child instanceof Pullable && pullableView == null && !isLayout)
			pullableView = child;
	}

	/**
	 * Takes the head, pullable view and foot from the children, building the head and foot when
	 * the layout gives only the pullable view.
	 */
	private void findChildren() {
		isLayout = true;
		// Three or more children are taken as head, pullable view and foot, in that order. Each
		// head and foot's first TextView and ProgressBar are used.
		if (getChildCount() >= 3) {
			refreshView = getChildAt(0);
			pullableView = getChildAt(1);
			loadmoreView = getChildAt(2);
			refreshStateText = firstOf(refreshView, TextView.class);
			refreshingIcon = firstOf(refreshView, ProgressBar.class);
			loadStateText = firstOf(loadmoreView, TextView.class);
			loadingIcon = firstOf(loadmoreView, ProgressBar.class);
		} else if (getChildCount() > 0) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof Pullable)
					pullableView = getChildAt(i);
			}
			// Without a Pullable child, the first child is used; dispatchTouchEvent then does no
			// pulling.
			if (pullableView == null)
				pullableView = getChildAt(0);
			refreshStateText = new TextView(getContext());
			refreshingIcon = new ProgressBar(getContext());
			refreshView = makeBar(refreshingIcon, refreshStateText);
			loadStateText = new TextView(getContext());
			loadingIcon = new ProgressBar(getContext());
			loadmoreView = makeBar(loadingIcon, loadStateText);
			// The head goes first and the foot last, matching the three-child order.
			addView(refreshView, 0);
			addView(loadmoreView);
		}
		changeState(INIT);
	}

	private View makeBar(ProgressBar icon, TextView text) {
		LinearLayout bar = new LinearLayout(getContext());
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		int iconSize = height / 2;
		bar.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
		text.setTextColor(Color.GRAY);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setPadding(iconSize / 3, 0, 0, 0);
		bar.addView(text);
		// 60 dp high; this measured height becomes refreshDist or loadmoreDist.
		bar.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		icon.setVisibility(View.GONE);
		return bar;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T firstOf(View view, Class<T> type) {
		// Depth first, checking the view itself before its children.
		if (type.isInstance(view))
			return (T) view;
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = firstOf(group.getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Covers a layout built in code, where onFinishInflate never runs.
		if (refreshView == null)
			findChildren();
		if (refreshView == null || pullableView == null || loadmoreView == null) {
			super.onLayout(changed, l, t, r, b);
			return;
		}
		refreshDist = refreshView.getMeasuredHeight();
		loadmoreDist = loadmoreView.getMeasuredHeight();
		// One term is always 0, so this is the signed pull. Head, content and foot move together
		// with the head just above the content.
		int offset = (int) (pullDownY + pullUpY);
		int width = r - l;
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), width, offset);
		pullableView.layout(0, offset, width, offset + pullableView.getMeasuredHeight());
		int footTop = offset + pullableView.getMeasuredHeight();
		loadmoreView.layout(0, footTop, width, footTop + loadmoreView.getMeasuredHeight());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops backTask and the pending 800 ms result delay.
		handler.removeCallbacksAndMessages(null);
	}
}
