// Stand-in for the AMap SDK's MarkerOptions: what a marker shows and where. A null icon draws the
// map's default pin; period (frames between icon refreshes) only matters to animated icons.
package com.amap.api.maps.model;

public class MarkerOptions {

	LatLng position;
	String title;
	String snippet;
	BitmapDescriptor icon;
	float anchorU = 0.5f;
	float anchorV = 1.0f;
	boolean draggable;
	boolean visible = true;
	int period = 20;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** The point of the icon, as fractions of its width and height, that sits on the position. */
	public MarkerOptions anchor(float u, float v) {
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}

	/**
	 * Stored only; no marker here can be dragged, unlike the SDK's.
	 */
	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public MarkerOptions period(int period) {
		this.period = Math.max(1, period);
		return this;
	}
}
