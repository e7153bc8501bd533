package com.dalrator.sdk.tools.qrcode.Zxing.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalrator.sdk.tools.qrcode.Zxing.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: darkens everything outside the framing square, marks its
 * corners, sweeps a scan line through it and shows the points zxing is finding. After a decode it
 * shows the decoded picture in the square instead.
 */
public final class ViewfinderView extends View {

	/**
	 * Delay in milliseconds between redraws of the framing square, so about 50 frames a second.
	 */
	private static final long ANIMATION_DELAY = 20L;
	private static final int MAX_RESULT_POINTS = 20;
	/**
	 * Black at alpha 0x60 while scanning; RESULT_COLOR uses 0xB0, a darker mask behind the decoded
	 * picture.
	 */
	private static final int MASK_COLOR = 0x60000000;
	private static final int RESULT_COLOR = 0xB0000000;
	private static final int FRAME_COLOR = Color.GREEN;
	private static final int POINT_COLOR = 0xC0FFBD21;

	private CameraManager cameraManager;
	private final Paint paint;
	private Bitmap resultBitmap;
	private int scanLineTop;
	private final float density;
	/**
	 * Filled by the decode thread through addPossibleResultPoint. onDraw swaps in a fresh list
	 * each time it takes a batch.
	 */
	private List<ResultPoint> possibleResultPoints;
	/**
	 * The batch drawn on the previous frame, shown again smaller and faded. It is null when there
	 * was no batch.
	 */
	private List<ResultPoint> lastPossibleResultPoints;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		density = context.getResources().getDisplayMetrics().density;
		possibleResultPoints = new ArrayList<ResultPoint>(5);
		lastPossibleResultPoints = null;
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return; // not ready yet, early draw before done configuring
		}
		Rect frame = cameraManager.getFramingRect();
		Rect previewFrame = cameraManager.getFramingRectInPreview();
		if (frame == null || previewFrame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Darken the outside of the framing square.
		paint.setColor(resultBitmap != null ? RESULT_COLOR : MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, paint);
		// The +1 on the bottom and right edges leaves the pixels at frame.bottom and frame.right
		// unmasked.
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		if (resultBitmap != null) {
			// Show the decoded picture over the scanning square.
			paint.setAlpha(0xFF);
			// A null source rect scales the whole bitmap into the frame.
			canvas.drawBitmap(resultBitmap, null, frame, paint);
			return;
		}

		// Corner marks.
		int cornerLength = (int) (20 * density);
		int cornerWidth = (int) (4 * density);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
		canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

		// Scan line, moving down a few pixels each frame and starting over at the top.
		if (scanLineTop < frame.top || scanLineTop > frame.bottom - cornerWidth) {
			scanLineTop = frame.top;
		} else {
			// The step is 3 dp, e.g. 6 px per frame at density 2.
			scanLineTop += (int) (3 * density);
		}
		canvas.drawRect(frame.left + cornerWidth, scanLineTop, frame.right - cornerWidth,
				scanLineTop + (int) (2 * density), paint);

		// Points found in the last frames, mapped from the preview square onto the screen.
		float scaleX = frame.width() / (float) previewFrame.width();
		float scaleY = frame.height() / (float) previewFrame.height();
		// Take the current batch and hand the decode thread a new list before drawing. Points
		// added from now on go into the next frame's batch.
		List<ResultPoint> currentPossible = possibleResultPoints;
		List<ResultPoint> currentLast = lastPossibleResultPoints;
		if (currentPossible.isEmpty()) {
			// With no new points, the faded points disappear after one frame.
			lastPossibleResultPoints = null;
		} else {
			possibleResultPoints = new ArrayList<ResultPoint>(5);
			lastPossibleResultPoints = currentPossible;
			paint.setColor(POINT_COLOR);
			// Drawing holds the list's lock so a late addPossibleResultPoint on this list cannot
			// change it mid-loop.
			synchronized (currentPossible) {
				for (ResultPoint point : currentPossible) {
					canvas.drawCircle(frame.left + (int) (point.getX() * scaleX),
							frame.top + (int) (point.getY() * scaleY), 3 * density, paint);
				}
			}
		}
		if (currentLast != null) {
			paint.setColor(POINT_COLOR);
			// setColor resets alpha to the colour's own, so the fade must be set after it.
			paint.setAlpha(0x50);
			synchronized (currentLast) {
				for (ResultPoint point : currentLast) {
					canvas.drawCircle(frame.left + (int) (point.getX() * scaleX),
							frame.top + (int) (point.getY() * scaleY), 1.5f * density, paint);
				}
			}
			paint.setAlpha(0xFF);
		}

		// Redraw only the framing square for the animation.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	/** Drops a shown result picture and starts the scanning animation again. */
	public void drawViewfinder() {
		Bitmap bitmap = this.resultBitmap;
		this.resultBitmap = null;
		if (bitmap != null) {
			// The bitmap cannot be drawn after recycle, so it is cleared from the field first.
			bitmap.recycle();
		}
		invalidate();
	}

	/**
	 * Shows the decoded picture in the framing square in place of the scan animation; with null
	 * the animation goes on.
	 */
	public void drawResultBitmap(Bitmap barcode) {
		// Ownership passes to this view: drawViewfinder recycles whatever bitmap is stored here.
		resultBitmap = barcode;
		invalidate();
	}

	/** Called from the decode thread for each point zxing finds; keeps the last 20. */
	public void addPossibleResultPoint(ResultPoint point) {
		// Read the field once and lock that list. onDraw may replace the field at any moment.
		List<ResultPoint> points = possibleResultPoints;
		synchronized (points) {
			points.add(point);
			int size = points.size();
			if (size > MAX_RESULT_POINTS) {
				// Once past 20, the list is cut down to its newest 10. E.g. at 21 points the first
				// 11 are cleared.
				points.subList(0, size - MAX_RESULT_POINTS / 2).clear();
			}
		}
	}
}
