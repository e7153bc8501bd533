package com.dalrator.sdk.beans;

/**
 * One country of the app's country list (MatchCountriesTools): its name and code, its position
 * and the key of the app that serves it.
 */
public class DalratorCountryStates {

	private String country;
	private String countryCode;
	/**
	 * Position is kept as text, as GpsLocation keeps it. countryCode, latitude and longitude can
	 * be set but are not read back here.
	 */
	private String latitude;
	private String longitude;
	private String appKey;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
}
