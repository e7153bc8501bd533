/*
 * Holds a location record read from a JSON string. parseFromJson starts from an empty instance,
 * returns it as is when MousekeTools.isJsonString rejects the input, and otherwise copies each of
 * seven string keys that is present into the matching field through its setter, then logs the
 * result. Absent keys leave their fields null. Only host, country, cityName and region can be read
 * back through getters.
 */
package com.dalrator.apps.main;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationInfo {
	private String host;
	private String country;
	private String cityName;
	private String region;
    
    private String cityNameChinese;
    private String countryName;
    private String regionChinese;

	public static LocationInfo parseFromJson(String info) {
		LocationInfo _info = new LocationInfo();
		// Non-JSON input returns an instance with every field null and skips the log call below.
		if (!MousekeTools.isJsonString(info))
			return _info;
		
		// A JSONException stops the remaining reads: fields set before it stay set, the trace is
		// printed, and the partly filled object is still returned.
		try {
			JSONObject obj = new JSONObject(info);
			if (obj.has("host")) {
				String host = obj.getString("host");
				_info.setHost(host);
			}
			if (obj.has("country")) {
				String country = obj.getString("country");
				_info.setCountry(country);
			}
			if (obj.has("cityName")) {
				String cityName = obj.getString("cityName");
				_info.setCityName(cityName);
			}
            if (obj.has("cityNameChinese")) {
                String cityNameChinese = obj.getString("cityNameChinese");
                _info.setCityNameChinese(cityNameChinese);
            }
            if (obj.has("countryName")) {
                String countryName = obj.getString("countryName");
                _info.setCountryName(countryName);
            }
            if (obj.has("region")) {
                String region = obj.getString("region");
                _info.setRegion(region);
            }
            if (obj.has("regionChinese")) {
                String regionChinese = obj.getString("regionChinese");
                _info.setRegionChinese(regionChinese);
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AyLog.d("DalratorStates", _info.describe());
		return _info;
	}

	public String getHost() {
		return host;
	}
    
    /**
     * Covers only host and country, and a field never set prints as null, e.g. "host = null
     * country=null".
     */
    public String describe() {
        return "host = " + host + "  country=" + country;
    }

	public void setHost(String host) {
		this.host = host;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getRegion() {
		return region;
	}
    
	public void setCityNameChinese(String cityNameChinese) {
        this.cityNameChinese = cityNameChinese;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

	public void setRegion(String region) {
		this.region = region;
	}

    public void setRegionChinese(String regionChinese) {
        this.regionChinese = regionChinese;
    }
}
