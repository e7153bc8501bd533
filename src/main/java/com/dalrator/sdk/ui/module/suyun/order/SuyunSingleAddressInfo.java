/*
 * Serializable address record for one route point, converted to and from JSON through the static
 * key-name fields and formatted into region strings for display and search. getAddressList parses
 * an array element by element through getSingleInfo, and getAddressInfoArray and
 * singleInfo2JsonObj do the reverse. lastname, firstname, province, city and district start as
 * empty strings, so getShowName and getProvinceCityDistrict can call equals on them unless they
 * are later set to null. The static hint texts are shared by all instances and are replaced by the
 * constructor when CurrentApp.currentAppIsWuliushijie() is true.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.engine.CurrentApp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuyunSingleAddressInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String lastname = "";
	public String province = "";
	public String city = "";
	public String district = "";
	public String country;
	public String firstname = "";
	public String organization;
	public int placeType;
	public String region;
	public String street;
	public String street2;
	public String hint;
	/**
	 * Boxed coordinates stay null when absent from the JSON, and serialization then omits their
	 * keys.
	 */
	public Double latitude, longitude;
	public String phone;
	public boolean showName = false, showPhone = false;

	public String pathStep;
	public String comment;
	public String zipcode;
	public String relatedBoothId;
	/**
	 * These hints are static and mutable, so any change is seen by every caller.
	 */
	public static String startHint = "请输入起点";
	public static String passByHint = "请输入途经地";
	public static String endHint = "请输入终点";

	/**
	 * Runs for every instance, including each one parsed by getSingleInfo, so the first
	 * construction in that app switches startHint and endHint for the whole process; passByHint is
	 * never changed.
	 */
	public SuyunSingleAddressInfo() {
		if (CurrentApp.currentAppIsWuliushijie()) {
			startHint = "点击设置起点信息";
			endHint = "点击设置终点信息";
		}
	}

	public static JSONArray getAddressInfoArray(List<SuyunSingleAddressInfo> addressArray) {
		JSONArray addressJsonArray = new JSONArray();
		// A null list gives an empty array.
		if (addressArray != null) {
			int addressSize = addressArray.size();
			for (int i = 0; i < addressSize; i++) {
				addressJsonArray.put(singleInfo2JsonObj(addressArray.get(i)));
			}
		}
		return addressJsonArray;
	}

	public static List<SuyunSingleAddressInfo> getAddressList(String strAddress) {
		List<SuyunSingleAddressInfo> addressList = new ArrayList<SuyunSingleAddressInfo>();
		try {
			JSONArray jsonArray = new JSONArray(strAddress);
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				// optString turns each element into its JSON text, which getSingleInfo parses
				// again. A bad element still yields a default-filled info, so the list length
				// matches the array length.
				addressList.add(getSingleInfo(jsonArray.optString(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return addressList;
	}

	public static SuyunSingleAddressInfo getSingleInfo(String address) {
		SuyunSingleAddressInfo info = new SuyunSingleAddressInfo();
		try {
			JSONObject jsonobj = new JSONObject(address);
			// Keys come from the static tag fields below, so changing one of them changes both
			// parsing and serialization.
			if (jsonobj.has(suyunAddress))
				info.street = jsonobj.getString(suyunAddress);
			if (jsonobj.has(lastNameTag))
				info.lastname = jsonobj.getString(lastNameTag);
			if (jsonobj.has(suyunPhone)) {
				info.phone = jsonobj.getString(suyunPhone);
			}
			if (jsonobj.has(suyunLon)) {
				info.longitude = jsonobj.getDouble(suyunLon);
			}
			if (jsonobj.has(suyunLat)) {
				info.latitude = jsonobj.getDouble(suyunLat);
			}
			if (jsonobj.has(suyunAddressNote)) {
				info.street2 = jsonobj.getString(suyunAddressNote);
			}
			if (jsonobj.has(suyunProvince)) {
				info.province = jsonobj.getString(suyunProvince);
			}
			if (jsonobj.has(suyunCity)) {
				info.city = jsonobj.getString(suyunCity);
			}
			if (jsonobj.has(suyunDistrict)) {
				info.district = jsonobj.getString(suyunDistrict);
			}
			if (jsonobj.has(suyunCountry)) {
				info.country = jsonobj.getString(suyunCountry);
			}
			if (jsonobj.has(suyunFirstname)) {
				info.firstname = jsonobj.getString(suyunFirstname);
			}
			if (jsonobj.has(suyunOrganization)) {
				info.organization = jsonobj.getString(suyunOrganization);
			}
			if (jsonobj.has(suyunPlaceType)) {
				info.placeType = jsonobj.getInt(suyunPlaceType);
			}
			if (jsonobj.has(suyunRegion)) {
				info.region = jsonobj.getString(suyunRegion);
			}
			if (jsonobj.has(suyunRelatedBoothId)) {
				info.relatedBoothId = jsonobj.getString(suyunRelatedBoothId);
			}
			if (jsonobj.has(suyunComment)) {
				info.comment = jsonobj.getString(suyunComment);
			}
			if (jsonobj.has(suyunZipcode)) {
				info.zipcode = jsonobj.getString(suyunZipcode);
			}
			if (jsonobj.has(suyunPathStep)) {
				info.pathStep = jsonobj.getString(suyunPathStep);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Static key names shared by getSingleInfo and singleInfo2JsonObj for the JSON keys they read
	 * and write.
	 */
	public static String lastNameTag = "lastname";
	public static String suyunPhone = "phone";
	public static String suyunAddress = "street";
	public static String suyunLat = "latitude";
	public static String suyunLon = "longitude";
	public static String suyunAddressNote = "street2";
	public static String suyunProvince = "province";
	public static String suyunCity = "city";
	public static String suyunDistrict = "district";
	public static String suyunCountry = "country";
	public static String suyunFirstname = "firstname";
	public static String suyunOrganization = "organization";
	public static String suyunPlaceType = "placeType";
	public static String suyunRegion = "region";
	public static String suyunRelatedBoothId = "relatedBoothId";
	public static String suyunComment = "comment";
	public static String suyunZipcode = "zipcode";
	public static String suyunPathStep = "pathStep";

	/**
	 * Writes every field. Null fields (country, organization, the boxed coordinates and others)
	 * are left out, while empty-string fields are written as "". placeType is always written, and
	 * is 0 when unset.
	 */
	public static JSONObject singleInfo2JsonObj(SuyunSingleAddressInfo addressInfo) {
		JSONObject addressJson = new JSONObject();
		try {

			addressJson.put(suyunAddress, addressInfo.street);
			addressJson.put(lastNameTag, addressInfo.lastname);
			addressJson.put(suyunPhone, addressInfo.phone);
			addressJson.put(suyunLon, addressInfo.longitude);
			addressJson.put(suyunLat, addressInfo.latitude);
			addressJson.put(suyunAddressNote, addressInfo.street2);
			addressJson.put(suyunAddress, addressInfo.street);
			addressJson.put(suyunProvince, addressInfo.province);
			addressJson.put(suyunCity, addressInfo.city);
			addressJson.put(suyunDistrict, addressInfo.district);
			addressJson.put(suyunCountry, addressInfo.country);
			addressJson.put(suyunFirstname, addressInfo.firstname);
			addressJson.put(suyunOrganization, addressInfo.organization);
			addressJson.put(suyunPlaceType, addressInfo.placeType);
			addressJson.put(suyunRegion, addressInfo.region);
			addressJson.put(suyunRelatedBoothId, addressInfo.relatedBoothId);
			addressJson.put(suyunComment, addressInfo.comment);
			addressJson.put(suyunZipcode, addressInfo.zipcode);
			addressJson.put(suyunPathStep, addressInfo.pathStep);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return addressJson;
	}

	public static String singleInfo2JsonStr(SuyunSingleAddressInfo addressInfo) {
		return singleInfo2JsonObj(addressInfo).toString();
	}

	/**
	 * Builds two search keywords: a top-level name, then that name joined with the next area down.
	 * With province "X", city "X" and district "Y" it gives ["X","XY"]; with province "P" and city
	 * "C" it gives ["P","PC"]. A null province gives an empty list.
	 */
	public List<String> getKeyWordItems() {
		List<String> keyWord = new ArrayList<String>();
		if (province != null) {
			String name = "";
			String address = "";
			if (province.equals(city)) {
				name = city;
				address = district;
			} else {
				name = province;
				address = city;
			}
			keyWord.add(name);
			keyWord.add(name + address);
		}
		return keyWord;
	}

	/**
	 * Always uses city and district: city "C" with district "D" gives ["C","CD"]; a null city
	 * gives an empty list.
	 */
	public List<String> getKeyWordItemsForSanjinxing() {
		List<String> keyWord = new ArrayList<String>();
		if (city != null) {
			String name = city;
			String address = district;
			keyWord.add(name);
			keyWord.add(name + address);
		}
		return keyWord;
	}

	/**
	 * Joins the parts with no separator and drops the city when it equals the province:
	 * ("P","P","D") gives "PD", while ("P","C","D") gives "PCD".
	 */
	public String getProvinceCityDistrict() {
		String temp = province;
		if (province.equals(city)) {
			temp += district;
		} else {
			temp += city;
			temp += district;
		}
		return temp;
	}

	/**
	 * Separator written by getProvinceCityDistrictStr and split on by
	 * setProvinceCityDistrictWithStr.
	 */
	String spit = "=";

	/**
	 * Null parts are skipped, but the separator is still written before city and district:
	 * ("P","C","D") gives "P=C=D", and a null province gives "=C=D".
	 */
	public String getProvinceCityDistrictStr() {
		StringBuffer buffer = new StringBuffer();
		if (province != null) {
			buffer.append(province);
		}
		if (city != null) {
			buffer.append(spit + city);
		}
		if (district != null) {
			buffer.append(spit + district);
		}
		return buffer.toString();
	}

	/**
	 * Changes the fields themselves: a value that is the text "null" or the key name is cleared to
	 * "" and stays cleared. The result is the last name followed by the first name.
	 */
	public String getShowName() {
		if (lastname.equals("null") || lastname.equals("lastname"))
			lastname = "";
		if (firstname.equals("null") || firstname.equals("firstname"))
			firstname = "";
		return lastname + firstname;
	}

	/**
	 * Ignores null, empty or "null" input. The -1 limit keeps trailing empty parts, so "P=C="
	 * gives district "". Fewer than three parts, such as "P=C", leaves the fields unchanged, and
	 * parts beyond the third are ignored.
	 */
	public void setProvinceCityDistrictWithStr(String provinceCityDistrictStr) {
		if (provinceCityDistrictStr == null || provinceCityDistrictStr.equals("")
				|| provinceCityDistrictStr.equals("null"))
			return;
		String titels[] = provinceCityDistrictStr.split(spit, -1);
		if (titels != null && titels.length >= 3) {

			province = titels[0];
			city = titels[1];
			district = titels[2];
		}
	}
}
