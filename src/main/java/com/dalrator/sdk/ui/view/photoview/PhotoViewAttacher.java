package com.dalrator.sdk.ui.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Adds zoom and pan to an ImageView: pinch to zoom (1x to 3x), drag to pan, double tap to zoom in
 * or back out. The picture is fitted to the view's centre. A single tap on the picture reports
 * where it landed (0..1 across the picture) to the OnPhotoTapListener; every change of the shown
 * rectangle goes to the OnMatrixChangedListener. While zoomed, a drag stays inside the picture and
 * only at its edges lets a parent (a pager) take the gesture.
 */
public class PhotoViewAttacher implements View.OnTouchListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * These limits apply to mSuppMatrix alone, so 1 means "as fitted by mBaseMatrix". A double tap
	 * cycles 1 -> 1.75 -> 3 -> 1.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 1.75f;
	private static final float MAX_SCALE = 3.0f;

	public interface OnMatrixChangedListener {
		/** @param rect the picture's rectangle in the view's coordinates */
		void onMatrixChanged(RectF rect);
	}

	public interface OnPhotoTapListener {
		/** x and y are the tap's place on the picture, from 0 to 1 */
		void onPhotoTap(View view, float x, float y);
	}

	private WeakReference<ImageView> mImageView;
	/**
	 * What is drawn is always mBaseMatrix (the fit to the view) followed by mSuppMatrix (the
	 * user's zoom and pan). getDrawMatrix rebuilds mDrawMatrix from these two on every call.
	 */
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	/**
	 * Scratch array reused by getScale, so reading the scale allocates nothing per touch event.
	 */
	private final float[] mMatrixValues = new float[9];

	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;
	private OnMatrixChangedListener mMatrixChangeListener;
	private OnPhotoTapListener mPhotoTapListener;

	private int mLastWidth, mLastHeight;
	private Drawable mLastDrawable;
	/**
	 * Written by every checkAndDisplayMatrix: true when the picture is no wider than the view, or
	 * its left or right side touches the view's edge.
	 */
	private boolean mAtEdge = true;

	public PhotoViewAttacher(ImageView imageView) {
		// Every later use goes through getImageView and returns early once the view is gone or
		// cleanup has run.
		mImageView = new WeakReference<ImageView>(imageView);
		imageView.setOnTouchListener(this);
		ViewTreeObserver observer = imageView.getViewTreeObserver();
		if (observer != null)
			observer.addOnGlobalLayoutListener(this);
		// setImageMatrix affects drawing only with the MATRIX scale type.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);

		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						// Scales only towards the free side: at 3x only a shrinking pinch passes,
						// at 1x only a growing one.
						if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
							// Clamping before taking the ratio lands exactly on a limit. For
							// example, scale 2.8 and factor 1.2 give 3.36, clamped to 3, so
							// postScale(3 / 2.8 ≈ 1.071).
							float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
							mSuppMatrix.postScale(target / scale, target / scale,
									detector.getFocusX(), detector.getFocusY());
							checkAndDisplayMatrix();
						}
						// Returning true makes the next factor relative to this event, which the
						// multiplication by the current scale relies on.
						return true;
					}
				});

		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						// During a pinch the scale detector alone moves the picture.
						if (mScaleDetector.isInProgress())
							return false;
						// dx and dy are the previous position minus the current one, so they are
						// negated to follow the finger.
						mSuppMatrix.postTranslate(-dx, -dy);
						checkAndDisplayMatrix();
						ImageView view = getImageView();
						ViewParent parent = view != null ? view.getParent() : null;
						// at an edge the parent may take a sideways drag
						if (parent != null && mAtEdge && Math.abs(dx) > Math.abs(dy))
							parent.requestDisallowInterceptTouchEvent(false);
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						ImageView view = getImageView();
						if (mPhotoTapListener != null && view != null) {
							RectF rect = getDisplayRect();
							if (rect != null && rect.contains(e.getX(), e.getY())) {
								// Fraction of the shown picture. A tap at x 150 on a rect from 100
								// to 300 gives 0.25. The contains check keeps both values within
								// 0..1.
								float x = (e.getX() - rect.left) / rect.width();
								float y = (e.getY() - rect.top) / rect.height();
								mPhotoTapListener.onPhotoTap(view, x, y);
								return true;
							}
						}
						return false;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						float scale = getScale();
						// Below 1.75 goes to 1.75, below 3 goes to 3, at 3 back to 1. The zoom
						// centres on the tap.
						float target = scale < MID_SCALE ? MID_SCALE
								: (scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE);
						mSuppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
						checkAndDisplayMatrix();
						return true;
					}
				});
		// Fits at once if the view already has a size and a picture; otherwise onGlobalLayout fits
		// it later.
		update();
	}

	public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
		mMatrixChangeListener = listener;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	/**
	 * Detaches from the image view; call it when the view is no longer used with this attacher.
	 */
	@SuppressWarnings("deprecation")
	public void cleanup() {
		ImageView imageView = getImageView();
		if (imageView != null) {
			ViewTreeObserver observer = imageView.getViewTreeObserver();
			// Removing a listener from an observer that is no longer alive throws, hence the
			// isAlive check.
			if (observer != null && observer.isAlive())
				observer.removeGlobalOnLayoutListener(this);
			imageView.setOnTouchListener(null);
		}
		// From here on getImageView returns null, so every callback returns without effect.
		mImageView = null;
		mMatrixChangeListener = null;
		mPhotoTapListener = null;
	}

	private ImageView getImageView() {
		return mImageView != null ? mImageView.get() : null;
	}

	private float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// Reads only the x scale; every scaling here is uniform, so x and y are equal.
		return mMatrixValues[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Without a picture, returning false leaves the touch to the view's own handling.
		if (((ImageView) v).getDrawable() == null)
			return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			ViewParent parent = v.getParent();
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
		}
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		// Always consumed, so both detectors see the rest of the gesture.
		return true;
	}

	@Override
	public void onGlobalLayout() {
		ImageView imageView = getImageView();
		if (imageView == null)
			return;
		// the view size or the picture changed (a picture loaded later): fit it again
		if (imageView.getWidth() != mLastWidth || imageView.getHeight() != mLastHeight
				|| imageView.getDrawable() != mLastDrawable) {
			update();
		}
	}

	private void update() {
		ImageView imageView = getImageView();
		if (imageView == null)
			return;
		// Remembered so onGlobalLayout refits only when the size or the picture changes.
		mLastWidth = imageView.getWidth();
		mLastHeight = imageView.getHeight();
		mLastDrawable = imageView.getDrawable();
		updateBaseMatrix(mLastDrawable);
	}

	/** fits the picture to the middle of the view */
	private void updateBaseMatrix(Drawable d) {
		ImageView imageView = getImageView();
		if (imageView == null || d == null)
			return;
		float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		int drawableWidth = d.getIntrinsicWidth();
		int drawableHeight = d.getIntrinsicHeight();
		mBaseMatrix.reset();
		// With any size of 0 or less (view not laid out yet, picture with no intrinsic size), the
		// base matrix stays identity.
		if (viewWidth > 0 && viewHeight > 0 && drawableWidth > 0 && drawableHeight > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, drawableWidth, drawableHeight),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		// Every refit drops the user's zoom and pan.
		mSuppMatrix.reset();
		checkAndDisplayMatrix();
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		// postConcat applies mSuppMatrix after mBaseMatrix, so zoom focus points and pans are in
		// view pixels.
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect() {
		ImageView imageView = getImageView();
		if (imageView == null)
			return null;
		Drawable d = imageView.getDrawable();
		if (d == null)
			return null;
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		// Returns the shared mDisplayRect, which the next call overwrites; copy it to keep it.
		return mDisplayRect;
	}

	/** keeps the picture on screen: centred when smaller than the view, edge to edge otherwise */
	private void checkAndDisplayMatrix() {
		ImageView imageView = getImageView();
		if (imageView == null)
			return;
		RectF rect = getDisplayRect();
		if (rect != null) {
			float height = rect.height(), width = rect.width();
			float deltaX = 0, deltaY = 0;
			int viewHeight = imageView.getHeight();
			int viewWidth = imageView.getWidth();
			if (height <= viewHeight) {
				// Centre vertically. For a view 1000 high and a picture 600 high with its top at
				// 150: (1000 - 600) / 2 - 150 = 50.
				deltaY = (viewHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
			mAtEdge = false;
			if (width <= viewWidth) {
				deltaX = (viewWidth - width) / 2 - rect.left;
				mAtEdge = true;
			} else if (rect.left >= 0) {
				deltaX = -rect.left;
				mAtEdge = true;
			} else if (rect.right <= viewWidth) {
				deltaX = viewWidth - rect.right;
				mAtEdge = true;
			}
			mSuppMatrix.postTranslate(deltaX, deltaY);
		}
		// The listener gets the rectangle after the correction above.
		imageView.setImageMatrix(getDrawMatrix());
		if (mMatrixChangeListener != null) {
			RectF displayRect = getDisplayRect();
			if (displayRect != null)
				mMatrixChangeListener.onMatrixChanged(displayRect);
		}
	}
}
