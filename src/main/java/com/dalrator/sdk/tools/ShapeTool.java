/*
 * Builds GradientDrawable backgrounds in code: a rounded badge from a WaterMarkAttr and several
 * bordered button shapes with rounded or square corners. Sizes given in dip are turned into pixels
 * with DensityUtil.dip2px, while stroke widths are raw pixels. Each call returns a new drawable.
 */
package com.dalrator.sdk.tools;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.dalrator.sdk.tools.imagecache.WaterMarkAttr;

public class ShapeTool {

    /**
     * The corner radius is half the frame width, so a square frame gives a circle and a wider
     * frame a pill; e.g. if dip2px turns 40 dip into 80 px, the radius is 40 px.
     */
    public static GradientDrawable getCircleBg(Context context,
            WaterMarkAttr attr) {
        GradientDrawable rect;
        rect = new GradientDrawable();
        rect.setColor(attr.backgroundColor);
        // backgroundColorAlpha is scaled from a 0–1 fraction to the 0–255 range setAlpha takes;
        // 0.5 gives 127.5, truncated to 127.
        rect.setAlpha((int) (attr.backgroundColorAlpha * 255.0));
        int frame_w = DensityUtil.dip2px(context, attr.frame_w);
        int frame_h = DensityUtil.dip2px(context, attr.frame_h);
        rect.setSize(frame_w, frame_h);
        rect.setStroke(1, attr.borderColor);
        rect.setGradientRadius(360);
        int r = frame_w / 2;
        rect.setCornerRadius(r);
        rect.setUseLevel(false);
        return rect;
    }

    /**
     * Like getNormalBtnShape, but the caller chooses the stroke width w in pixels; corners stay at
     * 5 dip.
     */
    public static GradientDrawable getNormalBtnCustomStroke(Context context,
            int borderColor, int bgColor, int w) {
        int r = DensityUtil.dip2px(context, 5);
        GradientDrawable rect = new GradientDrawable();
        rect.setColor(bgColor);
        rect.setCornerRadius(r);
        rect.setStroke(w, borderColor);
        int ib = DensityUtil.dip2px(context, 10);
        // left, top, right and bottom all receive the same 10 dip value, so this is an empty
        // rectangle until the view that uses the drawable sets its own bounds.
        rect.setBounds(ib, ib, ib, ib);
        return rect;
    }

    public static GradientDrawable getNormalBtnShape(Context context,
            int borderColor, int bgColor) {
        int r = DensityUtil.dip2px(context, 5);
        int w = 1;
        GradientDrawable rect = new GradientDrawable();
        rect.setColor(bgColor);
        rect.setCornerRadius(r);
        rect.setStroke(w, borderColor);
        int ib = DensityUtil.dip2px(context, 10);
        rect.setBounds(ib, ib, ib, ib);
        return rect;
    }

    public static GradientDrawable getNormalBtnShape(Context context,
            int borderColor, int bgColor, int dipCornet) {
        // dipCornet is the corner radius in dip; the stroke and bounds match the fixed 5 dip
        // variant.
        int r = DensityUtil.dip2px(context, dipCornet);
        int w = 1;
        GradientDrawable rect = new GradientDrawable();
        rect.setColor(bgColor);
        rect.setCornerRadius(r);
        rect.setStroke(w, borderColor);
        int ib = DensityUtil.dip2px(context, 10);
        rect.setBounds(ib, ib, ib, ib);
        return rect;
    }

    /**
     * Horizontal bounds are twice the vertical boundsDip.
     */
    public static GradientDrawable getNormalBtnShape(Context context,
            int borderColor, int bgColor, int boundsDip, int cornerDip) {
        // cornerDip sets the radius independently of boundsDip; e.g. if dip2px gives 8 px for
        // boundsDip, setBounds receives 16, 8, 16, 8.
        int r = DensityUtil.dip2px(context, cornerDip);
        int w = 1;
        GradientDrawable rect = new GradientDrawable();
        rect.setColor(bgColor);
        rect.setCornerRadius(r);
        rect.setStroke(w, borderColor);
        int ib = DensityUtil.dip2px(context, boundsDip);
        rect.setBounds(ib * 2, ib, ib * 2, ib);
        return rect;
    }

    public static GradientDrawable getNormalBtnShapeNoRadius(Context context,
            int borderColor, int bgColor) {
        // dip2px of 0 gives a radius of 0, so the corners are square.
        int r = DensityUtil.dip2px(context, 0);
        int w = 1;
        GradientDrawable rect = new GradientDrawable();
        rect.setColor(bgColor);
        rect.setCornerRadius(r);
        rect.setStroke(w, borderColor);
        int ib = DensityUtil.dip2px(context, 10);
        rect.setBounds(ib, ib, ib, ib);
        return rect;
    }

    public static GradientDrawable getSpecialSizeShape(Context context,
            int borderColor, int bgColor) {
        // Fixed 13 dip corner radius, with vertical bounds half the horizontal ones by integer
        // division (ib / 2).
        int r = DensityUtil.dip2px(context, 13);
        int w = 1;
        GradientDrawable rect = new GradientDrawable();
        rect.setColor(bgColor);
        rect.setCornerRadius(r);
        rect.setStroke(w, borderColor);
        int ib = DensityUtil.dip2px(context, 10);
        rect.setBounds(ib, ib / 2, ib, ib / 2);
        return rect;
    }
}
