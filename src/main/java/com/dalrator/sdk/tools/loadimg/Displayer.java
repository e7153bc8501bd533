/*
 * Shows each loaded bitmap as a circle: display wraps the bitmap in a CircleDrawable, which sizes
 * the circle whenever its bounds change and draws it with a shader that centre-crops the bitmap
 * into it.
 */
package com.dalrator.sdk.tools.loadimg;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Universal Image Loader displayer that shows the loaded bitmap cropped to a circle, for avatars
 * (LoadImage.displayCircleImage / displayLocalImage).
 */
public class Displayer implements BitmapDisplayer {

	/** Empty space in pixels kept between the circle and the view's edge. */
	private final int margin;

	/**
	 * margin is passed on unchanged to each CircleDrawable.
	 */
	public Displayer(int margin) {
		this.margin = margin;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// A new drawable per bitmap, since each one holds that bitmap's shader and size.
		imageAware.setImageDrawable(new CircleDrawable(bitmap, margin));
	}

	/**
	 * Draws the centre square of the bitmap, scaled to the drawable's shorter side, as a circle.
	 */
	static class CircleDrawable extends Drawable {
		private final int margin;
		private final Bitmap bitmap;
		private final BitmapShader bitmapShader;
		private final Paint paint;
		private final RectF bitmapRect;
		/**
		 * Zero until the first bounds change, so nothing is drawn before the drawable is laid out.
		 */
		private float radius;
		private final RectF circleRect = new RectF();

		CircleDrawable(Bitmap bitmap, int margin) {
			this.margin = margin;
			this.bitmap = bitmap;
			bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(bitmapShader);
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			// With bounds 200 x 150 and margin 10, size is 150 - 20 = 130, giving a radius of 65
			// centred in the bounds.
			float size = Math.min(bounds.width(), bounds.height()) - 2 * margin;
			// Math.max keeps the radius at zero when the margins are wider than the bounds.
			radius = Math.max(size, 0) / 2f;
			circleRect.set(bounds.centerX() - radius, bounds.centerY() - radius,
					bounds.centerX() + radius, bounds.centerY() + radius);
			// Centre-crop the bitmap onto the circle's square.
			float side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			// For a 400 x 300 bitmap, side is 300 and the source square is 50,0 to 350,300.
			RectF source = new RectF((bitmap.getWidth() - side) / 2f, (bitmap.getHeight() - side) / 2f,
					(bitmap.getWidth() + side) / 2f, (bitmap.getHeight() + side) / 2f);
			Matrix matrix = new Matrix();
			// FILL scales that square onto the circle's square, 130 / 300 in the example above.
			matrix.setRectToRect(source, circleRect, Matrix.ScaleToFit.FILL);
			bitmapShader.setLocalMatrix(matrix);
		}

		@Override
		public void draw(Canvas canvas) {
			// The circle only shows the shader's pixels; everything outside it stays transparent.
			canvas.drawCircle(circleRect.centerX(), circleRect.centerY(), radius, paint);
		}

		@Override
		public int getIntrinsicWidth() {
			// The bitmap's own size, so a view that wraps its content is sized to the bitmap, not
			// to the circle.
			return (int) bitmapRect.width();
		}

		@Override
		public int getIntrinsicHeight() {
			return (int) bitmapRect.height();
		}

		@Override
		public int getOpacity() {
			// The area outside the circle is transparent, so the drawable is never opaque.
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}
	}
}
