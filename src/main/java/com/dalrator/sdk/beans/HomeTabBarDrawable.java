/*
 * Holds a tab's selected and unselected drawables plus a width and height, and derives selectColor
 * from the selected drawable at the moment it is set. The drawable is drawn into a bitmap at its
 * intrinsic size, every pixel is scanned, and the RGB of one chosen pixel is kept with its alpha
 * dropped.
 */
package com.dalrator.sdk.beans;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class HomeTabBarDrawable {
	private Drawable select;
	private Drawable unselect;
	public int selectColor = 0;
	private int w;
	private int h;

	/**
	 * Needs a positive intrinsic width and height, since createBitmap rejects sizes below 1;
	 * non-opaque drawables get ARGB_8888 so alpha survives, opaque ones RGB_565.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
						: Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	private int getDrawableColor(Drawable drawable) {
		int color = 0;
		Bitmap bitmap = drawableToBitmap(drawable);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		for (int yPos = 0; yPos < height; yPos++) {
			for (int xPos = 0; xPos < width; xPos++) {
				int argb = bitmap.getPixel(xPos, yPos);
				// Takes the pixel as it is while color is still 0, otherwise keeps the smaller
				// signed int: opaque 0xFF00FF00 (-16711936) beats 0xFFFF0000 (-65536), so green
				// wins.
				color = color == 0 ? argb : color > argb ? argb : color;
			}
		}
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);

		// Color.rgb rebuilds the colour with full alpha, whatever the chosen pixel's alpha was.
		int rgb = Color.rgb(r, g, b);
		return rgb;
	}

	public int getH() {
		return h;
	}

	public Drawable getSelect() {
		return select;
	}

	public Drawable getUnselect() {
		return unselect;
	}

	public int getW() {
		return w;
	}

	public void setH(int h) {
		this.h = h;
	}

	public void setSelect(Drawable select) {
		this.select = select;
		selectColor = getDrawableColor(select);
	}

	public void setUnselect(Drawable unselect) {
		this.unselect = unselect;
	}

	public void setW(int w) {
		this.w = w;
	}
}
