package com.dalrator.sdk.beans.handler;

/**
 * A position as the app sends and stores it: latitude and longitude as decimal text.
 */
public class GpsLocation {

	/**
	 * Kept as text, so a position is passed on exactly as it was received, with no number
	 * conversion.
	 */
	private String latitude;
	private String longitude;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
