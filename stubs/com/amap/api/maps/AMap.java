// Stand-in for the AMap SDK's AMap (the map of a MapView). No map tiles here: it keeps the markers,
// circles, lines and camera it is given, projects them (Web Mercator) for its view to draw, fits
// boxes into the view, and hands taps, long presses and touches to the listeners the app sets.
// "My location" comes from LocationManagerProxy, that is from the location setting.
package com.amap.api.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the map's state for MapView to draw and to route input to. Markers, circles, lines, the
 * camera target and zoom live in plain lists and fields, and each change invalidates the view.
 * MapView calls onLaidOut after every layout that has a size. On that call a box to fit that was
 * given earlier, before the view had a size, is applied. The first such call also posts
 * onMapLoaded. toScreen, fromScreen and fromWorld convert between points and view pixels around
 * the camera target, at 256 pixels per tile times 2 to the zoom.
 */
public class AMap {

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		/** True when the app handled the click; false lets the map show the info window. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		/** The whole window, or null to use getInfoContents. */
		View getInfoWindow(Marker marker);

		/** The window's contents, or null for the map's own title and snippet window. */
		View getInfoContents(Marker marker);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng latLng);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 19f;
	private static final float TILE_SIZE = 256f;

	private final MapView view;
	final List<Marker> markers = new ArrayList<Marker>();
	final List<CircleOptions> circles = new ArrayList<CircleOptions>();
	final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	/** The camera starts at the origin until the app moves it. */
	LatLng target = new LatLng(0, 0);
	float zoom = 10f;
	/** Null while no fix has come (or my location is off). */
	AMapLocation myLocation;

	private CameraUpdate pendingBounds;
	private boolean loaded;
	private OnMapLoadedListener mapLoadedListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMapLongClickListener mapLongClickListener;
	private OnMapTouchListener mapTouchListener;
	private Marker infoWindowMarker;
	private View infoWindowView;
	private LocationManagerProxy locationProxy;
	private boolean myLocationEnabled;

	private final AMapLocationListener myLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			myLocation = location;
			view.invalidate();
		}
	};

	AMap(MapView view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public void addCircle(CircleOptions options) {
		circles.add(options);
		view.invalidate();
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
		view.invalidate();
	}

	/** Removes every marker, circle and line. */
	public void clear() {
		if (infoWindowMarker != null) {
			hideInfoWindow(infoWindowMarker);
		}
		markers.clear();
		circles.clear();
		polylines.clear();
		view.invalidate();
	}

	/** The visible markers inside the view; none before the view is laid out. */
	public List<Marker> getMapScreenMarkers() {
		List<Marker> onScreen = new ArrayList<Marker>();
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return onScreen;
		}
		for (Marker marker : markers) {
			PointF p = toScreen(marker.getPosition());
			if (marker.isVisible() && p.x >= 0 && p.y >= 0 && p.x <= view.getWidth() && p.y <= view.getHeight()) {
				onScreen.add(marker);
			}
		}
		return onScreen;
	}

	/** A box to fit waits until the view has a size; an empty box moves nothing. */
	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
		}
		if (update.bounds != null && !update.bounds.isEmpty()) {
			if (view.getWidth() > 0 && view.getHeight() > 0) {
				fitBounds(update);
			} else {
				pendingBounds = update;
			}
		}
		cameraMoved();
	}

	private void fitBounds(CameraUpdate update) {
		LatLng sw = update.bounds.southwest;
		LatLng ne = update.bounds.northeast;
		double spanX = worldX(ne.longitude, 0) - worldX(sw.longitude, 0);
		double spanY = worldY(sw.latitude, 0) - worldY(ne.latitude, 0);
		double width = Math.max(1, view.getWidth() - 2 * update.padding);
		double height = Math.max(1, view.getHeight() - 2 * update.padding);
		double fit = Math.min(log2(width / spanX), log2(height / spanY));
		zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, fit));
		target = fromWorld((worldX(sw.longitude, 0) + worldX(ne.longitude, 0)) / 2,
				(worldY(sw.latitude, 0) + worldY(ne.latitude, 0)) / 2, 0);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled) {
			startMyLocation();
		} else {
			stopMyLocation();
			myLocation = null;
			view.invalidate();
		}
	}

	void setPaused(boolean paused) {
		if (paused) {
			stopMyLocation();
		} else if (myLocationEnabled) {
			startMyLocation();
		}
	}

	private void startMyLocation() {
		if (locationProxy == null) {
			locationProxy = LocationManagerProxy.getInstance(view.getContext());
			locationProxy.requestLocationData(LocationProviderProxy.AMapNetwork, 2000, 10, myLocationListener);
		}
	}

	private void stopMyLocation() {
		if (locationProxy != null) {
			locationProxy.removeUpdates(myLocationListener);
			locationProxy.destory();
			locationProxy = null;
		}
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mapTouchListener = listener;
	}

	/** For Marker: shows its window above it, from the adapter or with its title and snippet. */
	public void showInfoWindow(final Marker marker) {
		if (infoWindowMarker != null) {
			hideInfoWindow(infoWindowMarker);
		}
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (window == null) {
			if (TextUtils.isEmpty(marker.getTitle())) {
				return;
			}
			TextView text = new TextView(view.getContext());
			text.setBackgroundColor(0xFFFFFFFF);
			text.setPadding(12, 8, 12, 8);
			text.setText(TextUtils.isEmpty(marker.getSnippet()) ? marker.getTitle()
					: marker.getTitle() + "\n" + marker.getSnippet());
			window = text;
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		infoWindowMarker = marker;
		infoWindowView = window;
		if (window.getParent() == null) {
			view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
		}
		placeInfoWindow();
	}

	/** For Marker. */
	public void hideInfoWindow(Marker marker) {
		if (marker == infoWindowMarker) {
			view.removeView(infoWindowView);
			infoWindowMarker = null;
			infoWindowView = null;
		}
	}

	/** For Marker. */
	public boolean isInfoWindowShown(Marker marker) {
		return marker == infoWindowMarker;
	}

	/** For Marker. */
	public void removeMarker(Marker marker) {
		hideInfoWindow(marker);
		markers.remove(marker);
		view.invalidate();
	}

	/** The window's bottom centre sits on the marker's point. */
	void placeInfoWindow() {
		if (infoWindowView == null) {
			return;
		}
		PointF p = toScreen(infoWindowMarker.getPosition());
		infoWindowView.setTranslationX(p.x - infoWindowView.getWidth() / 2f);
		infoWindowView.setTranslationY(p.y - infoWindowView.getHeight());
	}

	private void cameraMoved() {
		placeInfoWindow();
		view.invalidate();
	}

	void onLaidOut() {
		if (pendingBounds != null) {
			fitBounds(pendingBounds);
			pendingBounds = null;
			cameraMoved();
		} else {
			placeInfoWindow();
		}
		if (!loaded) {
			loaded = true;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (mapLoadedListener != null) {
						mapLoadedListener.onMapLoaded();
					}
				}
			});
		}
	}

	void onTouch(MotionEvent event) {
		if (mapTouchListener != null) {
			mapTouchListener.onTouch(event);
		}
	}

	/** A tap within touchSlop pixels of a marker's point clicks the top-most such marker. */
	boolean onTap(float x, float y, float touchSlop) {
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			PointF p = toScreen(marker.getPosition());
			if (marker.isVisible() && Math.hypot(p.x - x, p.y - y) <= touchSlop) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					marker.showInfoWindow();
				}
				return true;
			}
		}
		return false;
	}

	void onLongPress(float x, float y) {
		if (mapLongClickListener != null) {
			mapLongClickListener.onMapLongClick(fromScreen(x, y));
		}
	}

	void pan(float dx, float dy) {
		PointF centre = new PointF(view.getWidth() / 2f + dx, view.getHeight() / 2f + dy);
		target = fromScreen(centre.x, centre.y);
		cameraMoved();
	}

	void destroy() {
		stopMyLocation();
		clear();
	}

	/** Metres per pixel at the camera's latitude and zoom. */
	double metresPerPixel() {
		return Math.cos(Math.toRadians(target.latitude)) * 2 * Math.PI * 6378137.0 / (TILE_SIZE * Math.pow(2, zoom));
	}

	PointF toScreen(LatLng point) {
		double x = worldX(point.longitude, zoom) - worldX(target.longitude, zoom) + view.getWidth() / 2.0;
		double y = worldY(point.latitude, zoom) - worldY(target.latitude, zoom) + view.getHeight() / 2.0;
		return new PointF((float) x, (float) y);
	}

	LatLng fromScreen(float x, float y) {
		double wx = worldX(target.longitude, zoom) + x - view.getWidth() / 2.0;
		double wy = worldY(target.latitude, zoom) + y - view.getHeight() / 2.0;
		return fromWorld(wx, wy, zoom);
	}

	private static double worldX(double longitude, float zoom) {
		return (longitude + 180.0) / 360.0 * TILE_SIZE * Math.pow(2, zoom);
	}

	private static double worldY(double latitude, float zoom) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * TILE_SIZE * Math.pow(2, zoom);
	}

	private static LatLng fromWorld(double x, double y, float zoom) {
		double size = TILE_SIZE * Math.pow(2, zoom);
		double longitude = x / size * 360.0 - 180.0;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
		return new LatLng(latitude, longitude);
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
