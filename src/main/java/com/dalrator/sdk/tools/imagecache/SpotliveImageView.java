/*
 * ImageView that loads images off the UI thread through SmartImageTask, shows a loading or
 * fallback resource first, and swaps in the result when the task's handler fires; it can also draw
 * its bitmap clipped to a circle. Every setImage overload ends in the four-argument setImage, and
 * the setImageUrl and setImageContact overloads wrap a URL or contact id in a SmartImage first.
 * Circle drawing depends on circle and on mSrc: onMeasure sizes the view from mSrc, and onDraw
 * scales mSrc to a square and masks it. A DownLoadImgListener, when set, takes over result
 * handling completely.
 */
package com.dalrator.sdk.tools.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.imagecache.SmartImageTask.OnCompleteHandler;
import com.dalrator.sdk.tools.imagecache.SmartImageTask.OnCompleteListener;

public class SpotliveImageView extends ImageView {
	private Item item;
	/**
	 * Source for circle drawing; set by setCircle(boolean, Bitmap) or, after a download, when both
	 * circle and canShowCircle are true.
	 */
	private Bitmap mSrc;
	/**
	 * Written by onMeasure in circle mode and read by onDraw to pick the square size.
	 */
	private int mWidth;
	private int mHeight;
	private boolean canShowCircle = true;
	private boolean circle = false;
	private boolean bgTransparent = false;

	public SpotliveImageView(Context context) {
		super(context);
	}

	public SpotliveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpotliveImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * SRC_IN keeps source pixels only where the disc was painted, leaving transparent corners; the
	 * source is drawn at 0,0, so only its top-left min-by-min area shows, which is why onDraw
	 * scales it to that size first.
	 */
	private Bitmap createCircleImage(Bitmap source, int min) {
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
		/**
		 * 产生一个同样大小的画布
		 */
		Canvas canvas = new Canvas(target);
		/**
		 * 首先绘制圆形
		 */
		canvas.drawCircle(min / 2, min / 2, min / 2, paint);
		/**
		 * 使用SRC_IN
		 */
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		/**
		 * 绘制图片
		 */
		canvas.drawBitmap(source, 0, 0, paint);
		return target;
	}

	public Item getItem() {
		return item;
	}

	public boolean isCanShowCircle() {
		return canShowCircle;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if (circle) {
				if (mSrc == null) {
					super.onDraw(canvas);
				} else {
					// For a 200x120 view min is 120, and mSrc becomes a 120x120 copy; because it
					// is assigned back, later draws start from the already scaled bitmap.
					int min = Math.min(mWidth, mHeight);
					mSrc = Bitmap.createScaledBitmap(mSrc, min, min, false);
					/**
					 * 得到绘制后的圆形图片
					 */
					Bitmap roundBitmap = createCircleImage(mSrc, min);
					canvas.drawBitmap(roundBitmap, 0, 0, null);
				}
			} else {
				super.onDraw(canvas);
			}
		} catch (Exception e) {
			// Any drawing exception, such as drawing a recycled bitmap, skips this frame's drawing
			// instead of crashing.
			System.out.println("trying to use a recycled bitmap");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (circle) {
			if (mSrc == null) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			} else {
				int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
				int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
				// EXACTLY takes the given size; AT_MOST caps image plus padding at it, e.g. a 400
				// px image with 10 px padding under AT_MOST 300 gives 300; UNSPECIFIED uses image
				// plus padding (410).
				if (specModeWidth == MeasureSpec.EXACTLY)// match_parent , accurate
				{
					mWidth = specSizeWidth;
				} else {
					if (mSrc != null) {
						int desireByImg = getPaddingLeft() + getPaddingRight() + mSrc.getWidth();
						if (specModeWidth == MeasureSpec.AT_MOST)// wrap_content
						{
							mWidth = Math.min(desireByImg, specSizeWidth);
						} else
							mWidth = desireByImg;
					}
				}

				int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
				int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
				if (specModeHeight == MeasureSpec.EXACTLY)// match_parent , accurate
				{
					mHeight = specSizeHeight;
				} else {
					if (mSrc != null) {
						int desire = getPaddingTop() + getPaddingBottom() + mSrc.getHeight();
						if (specModeHeight == MeasureSpec.AT_MOST)// wrap_content
						{
							mHeight = Math.min(desire, specSizeHeight);
						} else
							mHeight = desire;
					}
				}
				setMeasuredDimension(mWidth, mHeight);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setBgTransparent(boolean bgTransparent) {
		this.bgTransparent = bgTransparent;
	}

	public void setCanShowCircle(boolean canShowCircle) {
		this.canShowCircle = canShowCircle;
	}

	public void setCircle(boolean circle) {
		this.circle = circle;
	}

	/**
	 * The bitmap given here is drawn only while circle is true.
	 */
	public void setCircle(boolean circle, Bitmap bitmap) {
		this.circle = circle;
		this.mSrc = bitmap;
	}

	/**
	 * Resolves to this class's own DownLoadImgListener; when non-null, completion only forwards
	 * the bitmap to it and skips the view updates and completeListener.
	 */
	DownLoadImgListener l;

	public void setDownLoadImgListener(DownLoadImgListener listener) {
		this.l = listener;
	}

	public void setImage(final SmartImage smartImage) {
		setImage(smartImage, null, null, null);
	}

	public void setImage(final SmartImage image, final OnCompleteListener completeListener) {
		setImage(image, null, null, completeListener);
	}

	public void setImage(final SmartImage smartImage, final Integer fallbackResource) {
		setImage(smartImage, fallbackResource, fallbackResource, null);
	}

	public void setImage(final SmartImage smartImage, final Integer fallbackResource,
			final OnCompleteListener completeListener) {
		setImage(smartImage, fallbackResource, fallbackResource, completeListener);
	}

	public void setImage(final SmartImage smartImage, final Integer fallbackResource,
			final Integer loadingResource) {
		setImage(smartImage, fallbackResource, loadingResource, null);
	}

	public void setImage(final SmartImage image, final Integer fallbackResource,
			final Integer loadingResource, final OnCompleteListener completeListener) {
		// Set a loading resource
		if (loadingResource != null) {
			// When fallbackResource is non-null, one of the branches below replaces this image
			// immediately, so the loading image stays only when no fallback is given.
			setImageResource(loadingResource);
		}
		if (bgTransparent) {
			setBackgroundColor(Color.TRANSPARENT);
			if (fallbackResource != null)
				setImageResource(fallbackResource);
		} else {
			if (fallbackResource == null) {
				// No fallback and no transparent background: a grey placeholder background is
				// shown while loading.
				setBackgroundColor(getResources().getColor(ResourceIndex.getResourceId("R.color.app_all_bg_gary")));
			} else {
				setImageResource(fallbackResource);
			}
		}
		// Download the image:
		final SmartImageTask task = new SmartImageTask(getContext(), image);
		task.setOnCompleteHandler(new OnCompleteHandler() {
			@Override
			public void onComplete(Bitmap bitmap) {
				if (l != null) {
					l.loadComplete(bitmap);
				} else {
					if (bitmap != null && !bitmap.isRecycled()) {
						// mSrc becomes a square copy sized to the shorter side, e.g. 640x480 gives
						// 480x480, while setImageBitmap still gets the original bitmap.
						if (circle && SpotliveImageView.this.canShowCircle) {
							mSrc = bitmap;
							int w = mSrc.getWidth(), h = mSrc.getHeight();
							int min = w > h ? h : w;
							SpotliveImageView.this.mSrc = MousekeTools.getAyBitmap(bitmap, min, min);
						}
						setImageBitmap(bitmap);
						// Clears the grey placeholder background once a real image is shown.
						setBackgroundColor(getResources().getColor(
								ResourceIndex.getResourceId("R.color.transparent")));
					} else if (fallbackResource != null) {
						setImageResource(fallbackResource);
					}
					// Fires after both a successful and a failed load.
					if (completeListener != null) {
						completeListener.onComplete();
					}
				}
			}
		});
		task.loadImage();
	}

	public void setImageContact(final long contactId) {
		setImage(new ContactImage(contactId));
	}

	public void setImageContact(final long contactId, final Integer fallbackResource) {
		setImage(new ContactImage(contactId), fallbackResource);
	}

	public void setImageContact(final long contactId, final Integer fallbackResource,
			final Integer loadingResource) {
		setImage(new ContactImage(contactId), fallbackResource, fallbackResource);
	}

	public void setImageUrl(final String url) {
		setImage(new SpotliveBitmap(url));
	}

	public void setImageUrl(String url, PostImageState pis, BitmapDisplaySize bitmapDisplaySize,
			boolean saveImgToSdcard) {
		// Passes this view to the bitmap source along with the caller's cache-to-storage choice.
		setImage(new SpotliveBitmap(url, pis, this, bitmapDisplaySize, saveImgToSdcard));
	}

	public void setImageUrl(String url, PostImageState pis, BitmapDisplaySize bitmapDisplaySize,
			boolean saveImgToSdcard, Integer fallbackResource) {
		setImage(new SpotliveBitmap(url, pis, this, bitmapDisplaySize), fallbackResource);
	}

	public void setImageUrl(final String url, final OnCompleteListener completeListener) {
		setImage(new SpotliveBitmap(url), completeListener);
	}

	public void setImageUrl(final String url, final Integer fallbackResource) {
		setImage(new SpotliveBitmap(url), fallbackResource);
	}

	public void setImageUrl(final String url, final Integer fallbackResource,
			final OnCompleteListener completeListener) {
		setImage(new SpotliveBitmap(url), fallbackResource, completeListener);
	}

	public void setImageUrl(final String url, final Integer fallbackResource,
			final Integer loadingResource) {
		setImage(new SpotliveBitmap(url), fallbackResource, loadingResource);
	}

	public void setImageUrl(String url, final Integer fallbackResource, final Integer loadingResource,
			final OnCompleteListener completeListener) {
		setImage(new SpotliveBitmap(url), fallbackResource, loadingResource, completeListener);
	}

	public void setImageUrl(String hightImgUrl, String lowResolutionUrl, PostImageState pis,
			BitmapDisplaySize bitmapDisplaySize, Integer fallbackResource) {
		// The download uses lowResolutionUrl.
		setImage(new SpotliveBitmap(lowResolutionUrl, pis, this, bitmapDisplaySize), fallbackResource);
	}

	public void setImageUrl(String hightImgUrl, String lowResolutionUrl, PostImageState pis,
			BitmapDisplaySize bitmapDisplaySize, Integer fallbackResource, Integer loadingResource) {
		setImage(new SpotliveBitmap(lowResolutionUrl, pis, this, bitmapDisplaySize), fallbackResource, loadingResource);
	}

	public void setImageUrl(String hightImgUrl, String lowResolutionUrl, PostImageState pis,
			BitmapDisplaySize bitmapDisplaySize, Integer fallbackResource, boolean saveTemp) {
		SpotliveBitmap bitmap = new SpotliveBitmap(lowResolutionUrl, pis, this, bitmapDisplaySize);
		// With the fallback also set inside SpotliveBitmap, a failed download returns the raw
		// fallback bitmap, so the handler sees a non-null bitmap and takes the success path
		// (background cleared, circle copy made).
		if (saveTemp)
			bitmap.setDefaultBitmapResId(fallbackResource);
		setImage(bitmap, fallbackResource);
	}

	public void setItem(Item item) {
		this.item = item;
	}

	/**
	 * Receives the loaded bitmap, which may be null; unlike SpotliveBitmap's listener of the same
	 * name, it takes an argument.
	 */
	public interface DownLoadImgListener {
		void loadComplete(Bitmap bitmap);
	}
}
