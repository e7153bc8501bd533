/*
 * A ListView with pull-to-refresh and load-more. It has a header row and a footer row, each hidden
 * by a negative top padding equal to its measured height and revealed by reducing that padding.
 * onTouchEvent moves the header between pull, release and refreshing states as the finger drags,
 * and calls the refresh listener on release in the release state. The caller ends a refresh with
 * onRefreshComplete or hideHeaderView. onScroll tracks whether the last row is visible, and
 * onScrollStateChanged uses that to show the footer and call the load-more listener once, until
 * hideFooterView collapses the footer again.
 */
package com.dalrator.sdk.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class RefreshListView extends BaseListView implements AbsListView.OnScrollListener {

	/*界面控件*/
	private View headerView;
	private ImageView ivArrow;
	private TextView tvState;
	private TextView tvLastUpdateTime;
	private ProgressBar mProgressBar;
	
	private View footerView;
	private int footerViewHeight;
	
	/*动画效果*/
	private Animation upAnimation;
	private Animation downAnimation;
	
	/**
	 * Header states: a drag toggles between DOWN_PULL_REFRESH and RELEASE_REFRESH, lifting the
	 * finger in RELEASE_REFRESH enters REFRESHING, and onRefreshComplete or hideHeaderView return
	 * to DOWN_PULL_REFRESH.
	 */
	private final int DOWN_PULL_REFRESH = 0;   //下拉刷新
    private final int RELEASE_REFRESH = 1;      //松开刷新
    private final int REFRESHING = 2;                   //正在刷新中
    private int currentState = DOWN_PULL_REFRESH;                //当前状态
	
	private int firstVisibleItemPosition;      //首个可见条目位置的角标
	private int headerViewHeight;   //下拉刷新控件的高
	/**
	 * The Y of the first touch in the current gesture. isRecored tells whether it has been taken
	 * yet: ACTION_DOWN sets it, or the first ACTION_MOVE if no down arrived, and ACTION_UP clears
	 * it.
	 */
	private int downY;
	private boolean isRecored;
	/**
	 * True while the last adapter position is on screen; positions include the header and footer
	 * rows.
	 */
	private boolean isScrollToBottom;
	
	private boolean isRefreshable = false;
	private boolean isLoadMoreable = false;
	/**
	 * Set when load-more starts and cleared only by the delayed hideFooterView message, so the
	 * load-more listener is not called again in between.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Set only if a refresh listener was actually called, and cleared by onRefreshComplete or
	 * hideHeaderView. While it is true, pull gestures and load-more are both ignored.
	 */
	boolean isRefreshing;
	
	private OnRefreshListener mOnRefershListener;   // 刷新回调接口
	private OnFlingListener onFlingListener;
	
	private static final String TAG = "RefreshListView";
	private static final int hideFooterView=1;
	
	public RefreshListView(Context context) {
		super(context);
		initHeaderView();
		initFooterView();
		setOnScrollListener(this);
		init();
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderView();
		initFooterView();
		setOnScrollListener(this);
		init();
	}
	
	private String getLastUpdateTime(){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = format.format(System.currentTimeMillis());
		return time;
	}
	
	private void init() {
		setSelector(getResources().getDrawable(ResourceIndex.getResourceId("R.drawable.listview_bg_item")));
	}

	/**
	 * The delayed message collapses the footer and allows the next load-more.
	 */
	Handler handler = new Handler(){
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case hideFooterView:
				footerView.setPadding(0, -footerViewHeight, 0, 0);
				isLoadingMore = false;
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * 初始化动画效果
	 */
	private void initAnimation() {
		// Both rotations pivot on the arrow's centre over 500 ms and keep their end angle. Up
		// turns the arrow half a turn, and down completes the full turn so it points as it did at
		// rest.
		upAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		upAnimation.setDuration(500);
		upAnimation.setFillAfter(true);
		
		downAnimation = new RotateAnimation(-180, -360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		downAnimation.setDuration(500);
		downAnimation.setFillAfter(true);
	}
	
	/**
	 * 初始化脚布局
	 */
	private void initFooterView() {
		footerView = View.inflate(getContext(), ResourceIndex.getResourceId("R.layout.listview_load_more_layout"), null);
		// Measuring before layout gives the exact height that the negative padding needs to hide
		// the row.
		measureView(footerView);    //主动通知系统测量宽高
		footerViewHeight = footerView.getMeasuredHeight();
		
		footerView.setPadding(0, -footerViewHeight, 0, 0);  
		addFooterView(footerView);    	//此方法需要在setAdapter()方法之前调用
	}

	/**
	 * 初始化头布局
	 */
	private void initHeaderView() {
		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);
		headerView = View.inflate(getContext(), ResourceIndex.getResourceId("R.layout.head"), null);
		
		ivArrow = (ImageView) headerView.findViewById(ResourceIndex.getResourceId("R.id.head_arrowImageView"));
		
		mProgressBar = (ProgressBar) headerView.findViewById(ResourceIndex.getResourceId("R.id.head_progressBar"));
		tvState = (TextView) headerView.findViewById(ResourceIndex.getResourceId("R.id.head_tipsTextView"));
		tvLastUpdateTime = (TextView) headerView.findViewById(ResourceIndex.getResourceId("R.id.head_lastUpdatedTextView"));
		tvLastUpdateTime.setText(getResources().getString(ResourceIndex.getResourceId("R.string.refresh_last_text" )) + getLastUpdateTime());
		
		// The arrow is a square sized from screen width, e.g. 1080 / 15 = 72 px.
		int arrow_w_h = SpotliveTabBarRootActivity.getScreenWidth()/15;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(arrow_w_h, arrow_w_h);
		ivArrow.setImageResource(ResourceIndex.getResourceId("R.drawable.xlistview_arrow"));
		ivArrow.setLayoutParams(lp);
		
		measureView(headerView);
		headerViewHeight = headerView.getMeasuredHeight();
		// A negative top padding equal to the height, e.g. -120 for a 120 px header, pushes the
		// whole header above the top of the list.
		headerView.setPadding(0, -1 * headerViewHeight, 0, 0);
		headerView.invalidate();
		// The header is added as not selectable, so taps on it produce no item click.
		addHeaderView(headerView, null, false);
		initAnimation();
	}
	
	/**
	 * 测量View
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Width is measured against a zero, unconstrained parent spec. Height is exact only when
		// the params give a positive height; otherwise it is unspecified, so the view reports the
		// height its content needs.
		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		
		int height;
		int tempHeight = p.height;
		if (tempHeight > 0) {
			height = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY);
		} else {
			height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, height);
	}
	
	/**
	 * 调用刷新回调接口
	 */
	private void onRefresh(){
		// Without a listener the header still shows REFRESHING, but isRefreshing stays false, so
		// later touches are not blocked.
		if(mOnRefershListener != null){
			isRefreshing = true;
			mOnRefershListener.onRefresh();
		}
	}
	
	/**
	 * 根据当前状态刷新HeaderView界面上的内容
	 */
	private void refreshHeaderView() {
		if (!isRefreshable) {
			return;
		}
		switch (currentState) {
			case DOWN_PULL_REFRESH:
				ivArrow.setVisibility(View.VISIBLE);
				tvState.setText(getResources().getString(ResourceIndex.getResourceId("R.string.refresh_release_text") ));
				ivArrow.startAnimation(downAnimation);
				break;
				
			case RELEASE_REFRESH:
				ivArrow.setVisibility(View.VISIBLE);
				tvState.setText(getResources().getString(ResourceIndex.getResourceId("R.string.pull_to_refresh_pull_label") ));
				ivArrow.startAnimation(upAnimation);
				break;
				
			case REFRESHING:
				Log.v("RefreshListView", "REFRESHING...");
				ivArrow.clearAnimation();
				ivArrow.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				tvState.setText(getResources().getString(ResourceIndex.getResourceId("R.string.pull_to_refresh_refreshing_label")));
				break;

			default:
				break;
		}
	}
	
	/**
	 * 加载完成或失败时，隐藏加载更多的布局
	 */
	public void hideFooterView() {
		// The 200 ms delay goes through handler, which then collapses the footer and clears
		// isLoadingMore.
		handler.sendEmptyMessageDelayed(hideFooterView, 200);
	}
	
	/**
	 * 请求出错时隐藏Header界面
	 */
	public void hideHeaderView() {
		// Does the same reset as onRefreshComplete, including clearing isRefreshing.
		isRefreshing = false;
		headerView.setPadding(0, -headerViewHeight, 0, 0);
		
		ivArrow.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		tvState.setText(getResources().getString(ResourceIndex.getResourceId("R.string.refresh_release_text")));
		tvLastUpdateTime.setText(getResources().getString(ResourceIndex.getResourceId("R.string.refresh_last_text")) + getLastUpdateTime());
		currentState = DOWN_PULL_REFRESH;
	}
	
	/**
	 * 是否正在刷新数据
	 */
	public boolean isRefreshing() {
		// Reads currentState rather than the isRefreshing field, so this is true from the moment
		// the finger is released in RELEASE_REFRESH, even when no refresh listener ran.
		if(currentState == REFRESHING)
			return true;
		return false;
	}
	
	
	/**
	 * 刷新完成
	 */
	public void onRefreshComplete() {
		isRefreshing = false;
		
		headerView.setPadding(0, -headerViewHeight, 0, 0);
		ivArrow.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		tvState.setText(getResources().getString(ResourceIndex.getResourceId("R.string.refresh_release_text")));
		tvLastUpdateTime.setText(getResources().getString(ResourceIndex.getResourceId("R.string.refresh_last_text")) + getLastUpdateTime());
		currentState = DOWN_PULL_REFRESH;
	}
	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItemPosition = firstVisibleItem;
		
		// Example: with 10 data rows plus header and footer, totalItemCount is 12, so this holds
		// once position 11, the footer row, is laid out.
		if(getLastVisiblePosition() == totalItemCount - 1){
			isScrollToBottom = true;
		}else{
			isScrollToBottom = false;
		}
	}

	

	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This early return also skips the fling and item-load callbacks while refreshing, or when
		// no load-more listener was ever set.
		if (!isLoadMoreable || isRefreshing) {
			return;
		}
		switch (scrollState) {
		// There is no break here: a fling also runs the idle branch below, and then reports
		// isScrolling as true to the item-load listener.
		case OnScrollListener.SCROLL_STATE_FLING:
			if (onFlingListener != null) {
				onFlingListener.onFling();
			}
		case OnScrollListener.SCROLL_STATE_IDLE:
			if (isScrollToBottom && !isLoadingMore) {
				isLoadingMore = true;
				Log.i("RefreshListView", "加载更多数据");
				// Zero padding reveals the footer, and selecting getCount() scrolls the list to
				// its end so the footer is in view.
				footerView.setPadding(0, 0, 0, 0);   
				setSelection(getCount());      		 	//使最后一个item，最后显示
				if(mOnLoadMoreListener != null){
					mOnLoadMoreListener.onLoadingMore();
				}
			}
			if (mOnLoadItemListener != null) {
				// isScrolling is false only when the list has come to rest.
				mOnLoadItemListener.onLoadItem(view, scrollState != OnScrollListener.SCROLL_STATE_IDLE);
			}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			if (mOnLoadItemListener != null) {
				mOnLoadItemListener.onLoadItem(view,true);
			}
			break;
		}
	}
	
	private OnLoadMoreListener mOnLoadMoreListener;		// 加载更多回调接口
	private OnLoadItemListener mOnLoadItemListener;		// 加载item
	
	public interface OnLoadItemListener{		
		void onLoadItem(AbsListView view, boolean isScrolling);			//the ListView is load item 
	}
	
	public interface OnRefreshListener{
		public void onRefresh();
	}
	
	public interface OnFlingListener{
		public void onFling();
	}
	
	/*
	 * 提供给外界添加的加载更多数据的回调接口
	 */
	public interface OnLoadMoreListener{
		/**
		 * 当加载更多数据的时候执行的回调方法
		 */
		void onLoadingMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pull handling runs only when a refresh listener is set and no refresh is running;
		// otherwise every event goes straight to the list.
		if (!isRefreshing && isRefreshable) {
			int y;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!isRecored) {
					isRecored = true;
					downY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				// Releasing past the threshold shows the full header and starts the refresh;
				// releasing short of it hides the header again.
				if (currentState == RELEASE_REFRESH) {
					Log.i("RefreshListView", "刷新数据.");
					headerView.setPadding(0, 0, 0, 0); // 完整的显示刷新View
					currentState = REFRESHING;
					refreshHeaderView();
					onRefresh(); // 调用刷新回调接口
				} else if (currentState == DOWN_PULL_REFRESH) {
					headerView.setPadding(0, -1 * headerViewHeight, 0, 0); // 隐藏
				}
				isRecored = false;
				break;
			case MotionEvent.ACTION_MOVE:
				y = (int) event.getY();
				if (!isRecored) {
					isRecored = true;
					downY = y;
				}
				// The header follows half the finger distance. Example: with a 120 px header, a
				// 300 px drag gives diff 150 and padding 30, which is above 0, so the state
				// becomes RELEASE_REFRESH. A 200 px drag gives padding -20, which stays in or
				// returns to DOWN_PULL_REFRESH.
				int diff = (y - downY) / 2;
				int paddingHeight = -1 * headerViewHeight + diff;
				// Only a downward drag while position 0, the header, is first visible moves the
				// header. Returning true then keeps the list itself from scrolling.
				if (firstVisibleItemPosition == 0
						&& -1 * headerViewHeight < paddingHeight) {
					if (paddingHeight > 0 && currentState == DOWN_PULL_REFRESH) {
						Log.i("RefreshListView", "松开刷新");
						currentState = RELEASE_REFRESH;
						refreshHeaderView();
					} else if (paddingHeight < 0
							&& currentState == RELEASE_REFRESH) {
						Log.i("RefreshListView", "下拉刷新");
						currentState = DOWN_PULL_REFRESH;
						refreshHeaderView();
					}
					headerView.setPadding(0, paddingHeight, 0, 0);
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 设置加载更多回调接口对象
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		mOnLoadMoreListener = l;
		// Setting a listener is what turns load-more on.
		isLoadMoreable = true;
	}
	
	public void setOnLoadItemListener(OnLoadItemListener l){
		mOnLoadItemListener = l;
	}
	
	/**
	 * 设置下拉刷新的回调接口
	 */
	public void setOnRefreshListener(OnRefreshListener l) {
		mOnRefershListener = l;
		// Setting a listener is what turns pull-to-refresh on.
		isRefreshable = true;
	}
	
	public void setOnFlingListener(OnFlingListener onFlingListener) {
		this.onFlingListener = onFlingListener;
	}

}
