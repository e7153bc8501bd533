// Stand-in for the AMap SDK's MapView: a plain Android view that draws its AMap's circles, lines,
// markers and "my location" over a blank ground (no map tiles here), pans on drags and passes taps,
// long presses and touches to the map. The camera survives onSaveInstanceState / onCreate.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolylineOptions;

/**
 * Owns its AMap and forwards layout, touch and lifecycle calls to it. onDraw paints circles, then
 * lines, then visible markers, then the blue my-location dot, so each layer covers the ones before
 * it. A marker is drawn as its icon placed by its anchor, or as a red dot when it has no icon.
 * Only the camera target and zoom go into the saved Bundle.
 */
public class MapView extends FrameLayout {

	private static final String KEY_LATITUDE = "amap_camera_latitude";
	private static final String KEY_LONGITUDE = "amap_camera_longitude";
	private static final String KEY_ZOOM = "amap_camera_zoom";

	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final GestureDetector gestures;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		density = context.getResources().getDisplayMetrics().density;
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return map.onTap(e.getX(), e.getY(), ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2f);
			}

			@Override
			public void onLongPress(MotionEvent e) {
				map.onLongPress(e.getX(), e.getY());
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				map.pan(distanceX, distanceY);
				return true;
			}
		});
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
			map.moveCamera(new CameraUpdate(new LatLng(savedInstanceState.getDouble(KEY_LATITUDE),
					savedInstanceState.getDouble(KEY_LONGITUDE)), savedInstanceState.getFloat(KEY_ZOOM), null, 0));
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putDouble(KEY_LATITUDE, map.target.latitude);
		outState.putDouble(KEY_LONGITUDE, map.target.longitude);
		outState.putFloat(KEY_ZOOM, map.zoom);
	}

	public void onResume() {
		map.setPaused(false);
	}

	public void onPause() {
		map.setPaused(true);
	}

	public void onDestroy() {
		map.destroy();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (getWidth() > 0 && getHeight() > 0) {
			map.onLaidOut();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		map.onTouch(event);
		return gestures.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		for (CircleOptions circle : map.circles) {
			PointF c = map.toScreen(circle.getCenter());
			float r = (float) (circle.getRadius() / map.metresPerPixel());
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(circle.getFillColor());
			canvas.drawCircle(c.x, c.y, r, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(circle.getStrokeWidth());
			paint.setColor(circle.getStrokeColor());
			canvas.drawCircle(c.x, c.y, r, paint);
		}
		for (PolylineOptions line : map.polylines) {
			Path path = new Path();
			for (int i = 0; i < line.getPoints().size(); i++) {
				PointF p = map.toScreen(line.getPoints().get(i));
				if (i == 0) {
					path.moveTo(p.x, p.y);
				} else {
					path.lineTo(p.x, p.y);
				}
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(line.getWidth());
			paint.setColor(line.getColor());
			canvas.drawPath(path, paint);
		}
		for (Marker marker : map.markers) {
			if (!marker.isVisible()) {
				continue;
			}
			PointF p = map.toScreen(marker.getPosition());
			Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap(getContext()) : null;
			if (icon != null) {
				canvas.drawBitmap(icon, p.x - marker.getAnchorU() * icon.getWidth(),
						p.y - marker.getAnchorV() * icon.getHeight(), paint);
			} else {
				drawDot(canvas, p, 0xFFE84C3D);
			}
		}
		if (map.myLocation != null) {
			drawDot(canvas, map.toScreen(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude())),
					0xFF3F7CFF);
		}
	}

	private void drawDot(Canvas canvas, PointF p, int color) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(p.x, p.y, 8 * density, paint);
		paint.setColor(color);
		canvas.drawCircle(p.x, p.y, 6 * density, paint);
	}
}
