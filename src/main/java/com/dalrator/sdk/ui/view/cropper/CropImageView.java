/*
 * Keeps two rectangles in view coordinates: imageRect, which layoutImage works out again whenever
 * the picture or the view size changes, and cropRect, which it resets to an inset frame and which
 * touch alone changes after that. onTouchEvent picks a drag mode with hitTest on ACTION_DOWN,
 * passes the step of each move to drag, and clears the mode on up or cancel. onDraw reads the same
 * mode to decide whether to draw the guides. getCroppedImage maps cropRect back to bitmap pixels
 * by the ratio of bitmap size to imageRect size.
 */
package com.dalrator.sdk.ui.view.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted to the view with a crop frame over it. Dragging inside the frame moves
 * it, dragging a corner or an edge resizes it; the frame stays on the picture. rotateImage turns
 * the picture, getCroppedImage cuts the framed part out of it at full resolution.
 */
public class CropImageView extends View {

	/**
	 * Null until setImageBitmap; rotateImage replaces it with a rotated copy. While it is null,
	 * drawing and touch do nothing.
	 */
	private Bitmap bitmap;
	/** where the picture is drawn, in view coordinates */
	private final RectF imageRect = new RectF();
	/** the crop frame, in view coordinates */
	private final RectF cropRect = new RectF();
	/**
	 * Translucent black laid over the part of the picture outside the frame.
	 */
	private final Paint dimPaint = new Paint();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * These three are pixel sizes worked out from dp in the constructor (24, 40 and 20 dp); at a
	 * density of 2 they are 48, 80 and 40 px.
	 */
	private final float touchSlop;
	private final float minCropSize;
	private final float cornerLength;

	/**
	 * LEFT, TOP, RIGHT and BOTTOM are bit flags that combine, so grabbing a corner gives for
	 * example LEFT | TOP = 6; MOVE is only ever used alone.
	 */
	private static final int NONE = 0, MOVE = 1, LEFT = 2, TOP = 4, RIGHT = 8, BOTTOM = 16;
	private int dragMode = NONE;
	/**
	 * The previous touch position, so each move drags by the step since the last event and not
	 * since the down.
	 */
	private float lastX, lastY;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One dp in pixels on this display; every size and stroke below is a multiple of it.
		float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics());
		touchSlop = 24 * dp;
		minCropSize = 40 * dp;
		cornerLength = 20 * dp;
		dimPaint.setColor(Color.argb(160, 0, 0, 0));
		borderPaint.setColor(Color.argb(200, 255, 255, 255));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2 * dp);
		guidePaint.setColor(Color.argb(120, 255, 255, 255));
		guidePaint.setStrokeWidth(dp);
		cornerPaint.setColor(Color.WHITE);
		cornerPaint.setStyle(Paint.Style.STROKE);
		cornerPaint.setStrokeWidth(4 * dp);
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// If the view has no size yet, this leaves both rects empty, and onSizeChanged fills them
		// in later.
		layoutImage();
		invalidate();
	}

	/**
	 * Turns the picture clockwise by degrees (e.g. 90); the frame is set anew.
	 */
	public void rotateImage(int degrees) {
		if (bitmap == null)
			return;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The filtered copy of a bitmap turned by 90 or 270 degrees has width and height swapped,
		// so the fit and the frame have to be worked out again.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		layoutImage();
		invalidate();
	}

	/**
	 * @return the framed part of the picture at the picture's own size, or null without picture
	 */
	public Bitmap getCroppedImage() {
		// The rects are empty before the first layout, and the scale below would then divide by
		// zero.
		if (bitmap == null || imageRect.width() <= 0 || imageRect.height() <= 0)
			return null;
		// Factors from view pixels back to bitmap pixels. Example: a 2000x1000 bitmap drawn
		// 500x250 gives 4 on both axes, so a frame edge 50 px right of imageRect.left becomes
		// bitmap x 200.
		float scaleX = bitmap.getWidth() / imageRect.width();
		float scaleY = bitmap.getHeight() / imageRect.height();
		int x = (int) Math.max(0, (cropRect.left - imageRect.left) * scaleX);
		int y = (int) Math.max(0, (cropRect.top - imageRect.top) * scaleY);
		// Capped at what is left of the bitmap after x, so float rounding at the far edge cannot
		// reach past it; x = 1950 leaves at most 50.
		int width = (int) Math.min(bitmap.getWidth() - x, cropRect.width() * scaleX);
		int height = (int) Math.min(bitmap.getHeight() - y, cropRect.height() * scaleY);
		// A frame smaller than one bitmap pixel truncates to 0, and Bitmap.createBitmap rejects a
		// size of 0.
		if (width <= 0 || height <= 0)
			return null;
		return Bitmap.createBitmap(bitmap, x, y, width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutImage();
	}

	/** fits the picture to the view's centre and frames 80% of it */
	private void layoutImage() {
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
			imageRect.setEmpty();
			cropRect.setEmpty();
			return;
		}
		// The largest scale that fits the whole picture without distortion. Example: 1000x500 in a
		// 400x400 area gives min(0.4, 0.8) = 0.4, so it is drawn 400x200 with 100 px left above
		// and below it.
		float scale = Math.min((float) viewWidth / bitmap.getWidth(),
				(float) viewHeight / bitmap.getHeight());
		float w = bitmap.getWidth() * scale;
		float h = bitmap.getHeight() * scale;
		float left = getPaddingLeft() + (viewWidth - w) / 2;
		float top = getPaddingTop() + (viewHeight - h) / 2;
		imageRect.set(left, top, left + w, top + h);
		// A 10% inset on each side leaves a frame of 80% per axis: a 400x200 picture gets a
		// 320x160 frame.
		float insetX = w * 0.1f;
		float insetY = h * 0.1f;
		cropRect.set(imageRect.left + insetX, imageRect.top + insetY,
				imageRect.right - insetX, imageRect.bottom - insetY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null || imageRect.isEmpty())
			return;
		canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
		// dim the picture outside the frame
		canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, dimPaint);
		canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
		// The side strips span only the frame's height, so they do not overlap the top and bottom
		// strips and no area is darkened twice.
		canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
		canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, dimPaint);
		// rule-of-thirds guides while the frame is dragged
		if (dragMode != NONE) {
			// Two lines per axis, at one and two thirds of the frame.
			float thirdW = cropRect.width() / 3, thirdH = cropRect.height() / 3;
			for (int i = 1; i <= 2; i++) {
				canvas.drawLine(cropRect.left + thirdW * i, cropRect.top, cropRect.left + thirdW * i,
						cropRect.bottom, guidePaint);
				canvas.drawLine(cropRect.left, cropRect.top + thirdH * i, cropRect.right,
						cropRect.top + thirdH * i, guidePaint);
			}
		}
		canvas.drawRect(cropRect, borderPaint);
		// The signs point each L-shaped mark from its corner into the frame.
		drawCorner(canvas, cropRect.left, cropRect.top, 1, 1);
		drawCorner(canvas, cropRect.right, cropRect.top, -1, 1);
		drawCorner(canvas, cropRect.left, cropRect.bottom, 1, -1);
		drawCorner(canvas, cropRect.right, cropRect.bottom, -1, -1);
	}

	private void drawCorner(Canvas canvas, float x, float y, int dx, int dy) {
		canvas.drawLine(x, y, x + dx * cornerLength, y, cornerPaint);
		canvas.drawLine(x, y, x, y + dy * cornerLength, cornerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the touch go to other views when there is nothing to crop.
		if (bitmap == null || imageRect.isEmpty())
			return false;
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragMode = hitTest(x, y);
			lastX = x;
			lastY = y;
			// Once a drag starts, a scrolling parent must not take the gesture over halfway
			// through.
			if (dragMode != NONE && getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			invalidate();
			// A view that declines ACTION_DOWN gets no further events of that gesture, so a touch
			// off the frame goes to other views.
			return dragMode != NONE;
		case MotionEvent.ACTION_MOVE:
			if (dragMode == NONE)
				return false;
			drag(x - lastX, y - lastY);
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragMode = NONE;
			invalidate();
			return true;
		// Other actions, such as a second finger, are consumed and change nothing.
		default:
			return true;
		}
	}

	/** which edges (or the whole frame) a touch at x, y takes */
	private int hitTest(float x, float y) {
		// Left is tested before right and top before bottom, so on a frame narrower than twice
		// touchSlop a touch near both edges takes left (or top). A touch near a side and near the
		// top or bottom takes both bits, which means a corner.
		int mode = NONE;
		boolean inY = y > cropRect.top - touchSlop && y < cropRect.bottom + touchSlop;
		boolean inX = x > cropRect.left - touchSlop && x < cropRect.right + touchSlop;
		if (inY && Math.abs(x - cropRect.left) < touchSlop)
			mode |= LEFT;
		else if (inY && Math.abs(x - cropRect.right) < touchSlop)
			mode |= RIGHT;
		if (inX && Math.abs(y - cropRect.top) < touchSlop)
			mode |= TOP;
		else if (inX && Math.abs(y - cropRect.bottom) < touchSlop)
			mode |= BOTTOM;
		// Only a touch that takes no edge moves the frame, so the band just inside each edge
		// resizes the frame instead of moving it.
		if (mode == NONE && cropRect.contains(x, y))
			mode = MOVE;
		return mode;
	}

	private void drag(float dx, float dy) {
		if (dragMode == MOVE) {
			// The step is clamped between the gaps to the picture's edges. With 20 px left on the
			// right, a drag of +50 moves the frame by only 20.
			dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
			dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
			cropRect.offset(dx, dy);
			return;
		}
		// The minimum is capped at the picture's own size, so the frame never has to be larger
		// than a very small picture.
		float minW = Math.min(minCropSize, imageRect.width());
		float minH = Math.min(minCropSize, imageRect.height());
		if ((dragMode & LEFT) != 0)
			cropRect.left = Math.max(imageRect.left, Math.min(cropRect.left + dx, cropRect.right - minW));
		if ((dragMode & RIGHT) != 0)
			cropRect.right = Math.min(imageRect.right, Math.max(cropRect.right + dx, cropRect.left + minW));
		if ((dragMode & TOP) != 0)
			cropRect.top = Math.max(imageRect.top, Math.min(cropRect.top + dy, cropRect.bottom - minH));
		if ((dragMode & BOTTOM) != 0)
			cropRect.bottom = Math.min(imageRect.bottom, Math.max(cropRect.bottom + dy, cropRect.top + minH));
	}
}
