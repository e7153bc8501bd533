/*
 * Holds one merchant address record and turns JSON text into lists of such records.
 * getMerchantsAddress reads every field: it supplies defaults for check-in and check-out times,
 * blanks empty opening and closing dates, and marks empty business-hour values with whenNoTime.
 * getSimpleMerchantsAddress reads only the identity, name, email, location, street address and
 * telephone keys. getBusinessHours then takes a parsed record and picks today's four business-hour
 * values by weekday. Every field is public and mutable, and a key absent from the JSON leaves its
 * field null, or 0 for the two int fields.
 */
package com.dalrator.sdk.beans.merchants;

import com.dalrator.sdk.tools.AyLog;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both parsers create a fresh instance for each array element and fill it key by key before adding
 * it to their result.
 */
public class MerchantsAddress implements Serializable {
	public String id;
	public String addressType;
	// name
	public String prefix;
	public String firstname;
	public String lastname;
	public String boothName;
	// email
	public String infoEmail;
	public String contactEmail;
	// location
	public String latitude;
	/**
	 * Unlike latitude, this is read with getInt, so its JSON value must convert to an int.
	 */
	public int latitudeIndex;
	public String longitude;
	public int longitudeIndex;
	// address
	public String streetAddress;
	public String streetAddress2;
	public String streetAddress3;
	public String city;
	public String province;
	public String zipcode;
	public String country;
	// telephone
	public String infoTelephone;
	public String contactTelephone;
	public String otherTelephone;
	// others
	public String taxVATNumber;
	public String description;
	// business hour
	public String businessHour1MS;
	public String businessHour1ME;
	public String businessHour1AS;
	public String businessHour1AE;

	public String businessHour2MS;
	public String businessHour2ME;
	public String businessHour2AS;
	public String businessHour2AE;

	public String businessHour3MS;
	public String businessHour3ME;
	public String businessHour3AS;
	public String businessHour3AE;

	public String businessHour4MS;
	public String businessHour4ME;
	public String businessHour4AS;
	public String businessHour4AE;

	public String businessHour5MS;
	public String businessHour5ME;
	public String businessHour5AS;
	public String businessHour5AE;

	public String businessHour6MS;
	public String businessHour6ME;
	public String businessHour6AS;
	public String businessHour6AE;

	public String businessHour7MS;
	public String businessHour7ME;
	public String businessHour7AS;
	public String businessHour7AE;

	/**
	 * When the key is present, getMerchantsAddress stores an empty string for an empty value or
	 * the text "null", so the field is null only when the key is missing;
	 * getSimpleMerchantsAddress never sets it.
	 */
	public String closingDate;
	public String openingDate;
	// 入住信息
	/**
	 * 入住和离开时间
	 * */
	public String checkinDate;
	/**
	 * getMerchantsAddress keeps a check-in value only if splitting it on ':' yields at least two
	 * parts, and otherwise stores "8:30"; check-out falls back to "21:30" by the same rule.
	 */
	public String checkoutDate;

	/**
	 * Stored in a businessHour field when the JSON value is an empty string, so callers can tell
	 * an explicitly empty slot ("-1") from a missing key (null).
	 */
	public static final String whenNoTime = "-1";

	/**
	 * Returns the given record's four business-hour values for the current day on the device
	 * clock; merchantsAddress must be non-null. Example: on a Wednesday DAY_OF_WEEK equals
	 * Calendar.WEDNESDAY, so the result is {businessHour3MS, businessHour3ME, businessHour3AS,
	 * businessHour3AE}. Entries are whatever the fields hold, including null or whenNoTime, so
	 * callers must check each one.
	 */
	public static String[] getBusinessHours(MerchantsAddress merchantsAddress) {
		// DAY_OF_WEEK uses Calendar's fixed constants whatever the locale, so the switch matches
		// weekdays by name rather than by their position in the week.
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		// Used only for the log line; this formatter takes the default locale, not Locale.CHINA,
		// for the short day name.
		DateFormat sdf = new SimpleDateFormat("EEE");
		// Indexes 0 to 3 hold MS, ME, AS and AE; a slot stays null when no case assigns it.
		String[] businessTimes = new String[4];
		int dayNo = cal.get(Calendar.DAY_OF_WEEK);
		AyLog.d("Merchants", sdf.format(cal.getTime()) + " => " + dayNo);

		switch (dayNo) {
		case Calendar.MONDAY:
			businessTimes[0] = merchantsAddress.businessHour1MS;
			businessTimes[1] = merchantsAddress.businessHour1ME;
			businessTimes[2] = merchantsAddress.businessHour1AS;
			businessTimes[3] = merchantsAddress.businessHour1AE;
			break;
		case Calendar.TUESDAY:
			businessTimes[0] = merchantsAddress.businessHour2MS;
			businessTimes[1] = merchantsAddress.businessHour2ME;
			businessTimes[2] = merchantsAddress.businessHour2AS;
			businessTimes[3] = merchantsAddress.businessHour2AE;
			break;
		case Calendar.WEDNESDAY:
			businessTimes[0] = merchantsAddress.businessHour3MS;
			businessTimes[1] = merchantsAddress.businessHour3ME;
			businessTimes[2] = merchantsAddress.businessHour3AS;
			businessTimes[3] = merchantsAddress.businessHour3AE;
			break;
		case Calendar.THURSDAY:
			businessTimes[0] = merchantsAddress.businessHour4MS;
			businessTimes[1] = merchantsAddress.businessHour4ME;
			businessTimes[2] = merchantsAddress.businessHour4AS;
			businessTimes[3] = merchantsAddress.businessHour4AE;
			break;
		case Calendar.FRIDAY:
			businessTimes[0] = merchantsAddress.businessHour5MS;
			businessTimes[1] = merchantsAddress.businessHour5ME;
			businessTimes[2] = merchantsAddress.businessHour5AS;
			businessTimes[3] = merchantsAddress.businessHour5AE;
			break;
		case Calendar.SATURDAY:
			businessTimes[0] = merchantsAddress.businessHour6MS;
			businessTimes[1] = merchantsAddress.businessHour6ME;
			businessTimes[2] = merchantsAddress.businessHour6AS;
			businessTimes[3] = merchantsAddress.businessHour6AE;
			break;
		// Calendar.SUNDAY is the first DAY_OF_WEEK value, yet it maps to suffix 7, so the suffixes
		// run Monday first.
		case Calendar.SUNDAY:
			businessTimes[0] = merchantsAddress.businessHour7MS;
			businessTimes[1] = merchantsAddress.businessHour7ME;
			businessTimes[2] = merchantsAddress.businessHour7AS;
			businessTimes[3] = merchantsAddress.businessHour7AE;
			break;
		default:
			break;
		}
		return businessTimes;
	}

	/**
	 * Parses a JSON array of address objects into full records. A null or empty string yields an
	 * empty list. Text that is not a JSON array raises JSONException, which is printed, and an
	 * empty list is returned.
	 */
	public static List<MerchantsAddress> getMerchantsAddress(String obj) {
		List<MerchantsAddress> list = new ArrayList<MerchantsAddress>();

		// An empty string returns here, before new JSONArray would throw on it.
		if (obj == null || (obj != null && obj.equals("")))
			return list;

		try {
			JSONArray jsonArray = new JSONArray(obj);

			int num = jsonArray.length();
			for (int i2 = 0; i2 < num; i2++) {
				MerchantsAddress merchantsAddress = new MerchantsAddress();
				// The cast assumes each element is a JSON object; any other element raises
				// ClassCastException, which the JSONException handler does not catch.
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i2);

				// Check-in time is tested only for a colon. "14:00" splits into two parts and is
				// kept, while "1400" or "" split into one part and are replaced by "8:30". The
				// parts are not checked as numbers, so "ab:cd" is kept.
				if (jsonObject.has("checkinDate")) {
					String checkinDate = jsonObject.getString("checkinDate");
					merchantsAddress.checkinDate = checkinDate;
					try {
						String[] countArray = checkinDate.split(":");
						if (countArray.length < 2) {
							merchantsAddress.checkinDate = "8:30";
						}
					} catch (Exception e) {
						merchantsAddress.checkinDate = "8:30";
					}
				}

				// Same rule as check-in with "21:30" as the default: "22:15" is kept and "2215"
				// becomes "21:30".
				if (jsonObject.has("checkoutDate")) {
					String checkoutDate = jsonObject.getString("checkoutDate");
					merchantsAddress.checkoutDate = checkoutDate;
					try {
						String[] countArray = checkoutDate.split(":");
						if (countArray.length < 2) {
							merchantsAddress.checkoutDate = "21:30";
						}
					} catch (Exception e) {
						merchantsAddress.checkoutDate = "21:30";
					}
				}

				if (jsonObject.has("id")) {
					merchantsAddress.id = jsonObject.getString("id");
				}
				if (jsonObject.has("addressType")) {
					merchantsAddress.addressType = jsonObject.getString("addressType");
				}
				// Both an empty value and the text "null" become "", so a present key never leaves
				// this field null.
				if (jsonObject.has("openingDate")) {
					String str = jsonObject.getString("openingDate");
					if (str == null || "".equals(str) || "null".equals(str)) {
						str = "";
					}
					merchantsAddress.openingDate = str;
				}
				// Same normalization as openingDate.
				if (jsonObject.has("closingDate")) {
					String str = jsonObject.getString("closingDate");
					if (str == null || "".equals(str) || "null".equals(str)) {
						str = "";
					}
					merchantsAddress.closingDate = str;
				}
				if (jsonObject.has("prefix")) {
					merchantsAddress.prefix = jsonObject.getString("prefix");
				}
				if (jsonObject.has("firstname")) {
					merchantsAddress.firstname = jsonObject.getString("firstname");
				}
				if (jsonObject.has("lastname")) {
					merchantsAddress.lastname = jsonObject.getString("lastname");
				}
				if (jsonObject.has("boothName")) {
					merchantsAddress.boothName = jsonObject.getString("boothName");
				}
				if (jsonObject.has("infoEmail")) {
					merchantsAddress.infoEmail = jsonObject.getString("infoEmail");
				}
				if (jsonObject.has("contactEmail")) {
					merchantsAddress.contactEmail = jsonObject.getString("contactEmail");
				}
				// Latitude and longitude are kept as raw text, with no numeric parsing or range
				// check.
				if (jsonObject.has("latitude")) {
					merchantsAddress.latitude = jsonObject.getString("latitude");
				}
				// A value getInt can't convert throws JSONException, which ends the parse of the
				// whole array, not just this record.
				if (jsonObject.has("latitudeIndex")) {
					merchantsAddress.latitudeIndex = jsonObject.getInt("latitudeIndex");
				}
				if (jsonObject.has("longitude")) {
					merchantsAddress.longitude = jsonObject.getString("longitude");
				}
				if (jsonObject.has("longitudeIndex")) {
					merchantsAddress.longitudeIndex = jsonObject.getInt("longitudeIndex");
				}
				if (jsonObject.has("streetAddress")) {
					merchantsAddress.streetAddress = jsonObject.getString("streetAddress");
				}
				if (jsonObject.has("streetAddress2")) {
					merchantsAddress.streetAddress2 = jsonObject.getString("streetAddress2");
				}
				if (jsonObject.has("streetAddress3")) {
					merchantsAddress.streetAddress3 = jsonObject.getString("streetAddress3");
				}
				if (jsonObject.has("city")) {
					merchantsAddress.city = jsonObject.getString("city");
				}
				if (jsonObject.has("province")) {
					merchantsAddress.province = jsonObject.getString("province");
				}
				if (jsonObject.has("zipcode")) {
					merchantsAddress.zipcode = jsonObject.getString("zipcode");
				}
				if (jsonObject.has("country")) {
					merchantsAddress.country = jsonObject.getString("country");
				}
				if (jsonObject.has("infoTelephone")) {
					merchantsAddress.infoTelephone = jsonObject.getString("infoTelephone");
				}
				if (jsonObject.has("contactTelephone")) {
					merchantsAddress.contactTelephone = jsonObject.getString("contactTelephone");
				}
				if (jsonObject.has("otherTelephone")) {
					merchantsAddress.otherTelephone = jsonObject.getString("otherTelephone");
				}
				if (jsonObject.has("taxVATNumber")) {
					merchantsAddress.taxVATNumber = jsonObject.getString("taxVATNumber");
				}
				if (jsonObject.has("description")) {
					merchantsAddress.description = jsonObject.getString("description");
				}
				// All 28 business-hour keys follow one rule. An absent key leaves the field null,
				// an empty string becomes whenNoTime ("-1"), and anything else is stored
				// unchanged.
				if (jsonObject.has("businessHour1MS")) {
					String str = jsonObject.getString("businessHour1MS");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour1MS = str;
				}
				if (jsonObject.has("businessHour1ME")) {
					String str = jsonObject.getString("businessHour1ME");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour1ME = str;
				}
				if (jsonObject.has("businessHour1AS")) {
					String str = jsonObject.getString("businessHour1AS");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour1AS = str;
				}
				if (jsonObject.has("businessHour1AE")) {
					String str = jsonObject.getString("businessHour1AE");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour1AE = str;
				}

				if (jsonObject.has("businessHour2MS")) {
					String str = jsonObject.getString("businessHour2MS");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour2MS = str;
				}
				if (jsonObject.has("businessHour2ME")) {
					String str = jsonObject.getString("businessHour2ME");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour2ME = str;
				}
				if (jsonObject.has("businessHour2AS")) {
					String str = jsonObject.getString("businessHour2AS");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour2AS = str;
				}
				if (jsonObject.has("businessHour2AE")) {
					String str = jsonObject.getString("businessHour2AE");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour2AE = str;
				}

				if (jsonObject.has("businessHour3MS")) {
					String str = jsonObject.getString("businessHour3MS");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour3MS = str;
				}
				if (jsonObject.has("businessHour3ME")) {
					String str = jsonObject.getString("businessHour3ME");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour3ME = str;
				}
				if (jsonObject.has("businessHour3AS")) {
					String str = jsonObject.getString("businessHour3AS");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour3AS = str;
				}
				if (jsonObject.has("businessHour3AE")) {
					String str = jsonObject.getString("businessHour3AE");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour3AE = str;
				}

				if (jsonObject.has("businessHour4MS")) {
					String str = jsonObject.getString("businessHour4MS");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour4MS = str;
				}
				if (jsonObject.has("businessHour4ME")) {
					String str = jsonObject.getString("businessHour4ME");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour4ME = str;
				}
				if (jsonObject.has("businessHour4AS")) {
					String str = jsonObject.getString("businessHour4AS");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour4AS = str;
				}
				if (jsonObject.has("businessHour4AE")) {
					String str = jsonObject.getString("businessHour4AE");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour4AE = str;
				}

				if (jsonObject.has("businessHour5MS")) {
					String str = jsonObject.getString("businessHour5MS");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour5MS = str;
				}
				if (jsonObject.has("businessHour5ME")) {
					String str = jsonObject.getString("businessHour5ME");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour5ME = str;
				}
				if (jsonObject.has("businessHour5AS")) {
					String str = jsonObject.getString("businessHour5AS");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour5AS = str;
				}
				if (jsonObject.has("businessHour5AE")) {
					String str = jsonObject.getString("businessHour5AE");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour5AE = str;
				}

				if (jsonObject.has("businessHour6MS")) {
					String str = jsonObject.getString("businessHour6MS");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour6MS = str;
				}
				if (jsonObject.has("businessHour6ME")) {
					String str = jsonObject.getString("businessHour6ME");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour6ME = str;
				}
				if (jsonObject.has("businessHour6AS")) {
					String str = jsonObject.getString("businessHour6AS");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour6AS = str;
				}
				if (jsonObject.has("businessHour6AE")) {
					String str = jsonObject.getString("businessHour6AE");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour6AE = str;
				}

				if (jsonObject.has("businessHour7MS")) {
					String str = jsonObject.getString("businessHour7MS");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour7MS = str;
				}
				if (jsonObject.has("businessHour7ME")) {
					String str = jsonObject.getString("businessHour7ME");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour7ME = str;
				}
				if (jsonObject.has("businessHour7AS")) {
					String str = jsonObject.getString("businessHour7AS");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour7AS = str;
				}
				if (jsonObject.has("businessHour7AE")) {
					String str = jsonObject.getString("businessHour7AE");
					if (str == null || str.equals("")) str = whenNoTime;
					merchantsAddress.businessHour7AE = str;
				}

				// A record is added only after all of its keys are read, so a record whose parsing
				// throws is left out entirely.
				list.add(merchantsAddress);
			}

		} catch (JSONException e) {
			// The exception is only printed, and the records completed before the failure are
			// returned. For example, a bad third element yields a list of the first two.
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Lighter parse of the same JSON array that reads only the identity, name, email, location,
	 * street address and telephone keys. Dates, check-in and check-out, taxVATNumber, description
	 * and every businessHour field stay null, so getBusinessHours on such a record returns four
	 * nulls. Empty input, the element cast and exceptions are handled as in getMerchantsAddress.
	 */
	public static List<MerchantsAddress> getSimpleMerchantsAddress(String obj) {
		List<MerchantsAddress> list = new ArrayList<MerchantsAddress>();

		if (obj == null || (obj != null && obj.equals("")))
			return list;

		try {
			JSONArray jsonArray = new JSONArray(obj);

			int num = jsonArray.length();
			for (int i2 = 0; i2 < num; i2++) {
				MerchantsAddress merchantsAddress = new MerchantsAddress();
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i2);
				if (jsonObject.has("id")) {
					merchantsAddress.id = jsonObject.getString("id");
				}
				if (jsonObject.has("addressType")) {
					merchantsAddress.addressType = jsonObject.getString("addressType");
				}
				if (jsonObject.has("prefix")) {
					merchantsAddress.prefix = jsonObject.getString("prefix");
				}
				if (jsonObject.has("firstname")) {
					merchantsAddress.firstname = jsonObject.getString("firstname");
				}
				if (jsonObject.has("lastname")) {
					merchantsAddress.lastname = jsonObject.getString("lastname");
				}
				if (jsonObject.has("boothName")) {
					merchantsAddress.boothName = jsonObject.getString("boothName");
				}
				if (jsonObject.has("infoEmail")) {
					merchantsAddress.infoEmail = jsonObject.getString("infoEmail");
				}
				if (jsonObject.has("contactEmail")) {
					merchantsAddress.contactEmail = jsonObject.getString("contactEmail");
				}
				if (jsonObject.has("latitude")) {
					merchantsAddress.latitude = jsonObject.getString("latitude");
				}
				if (jsonObject.has("latitudeIndex")) {
					merchantsAddress.latitudeIndex = jsonObject.getInt("latitudeIndex");
				}
				if (jsonObject.has("longitude")) {
					merchantsAddress.longitude = jsonObject.getString("longitude");
				}
				if (jsonObject.has("longitudeIndex")) {
					merchantsAddress.longitudeIndex = jsonObject.getInt("longitudeIndex");
				}
				if (jsonObject.has("streetAddress")) {
					merchantsAddress.streetAddress = jsonObject.getString("streetAddress");
				}
				if (jsonObject.has("streetAddress2")) {
					merchantsAddress.streetAddress2 = jsonObject.getString("streetAddress2");
				}
				if (jsonObject.has("streetAddress3")) {
					merchantsAddress.streetAddress3 = jsonObject.getString("streetAddress3");
				}
				if (jsonObject.has("city")) {
					merchantsAddress.city = jsonObject.getString("city");
				}
				if (jsonObject.has("province")) {
					merchantsAddress.province = jsonObject.getString("province");
				}
				if (jsonObject.has("zipcode")) {
					merchantsAddress.zipcode = jsonObject.getString("zipcode");
				}
				if (jsonObject.has("country")) {
					merchantsAddress.country = jsonObject.getString("country");
				}
				if (jsonObject.has("infoTelephone")) {
					merchantsAddress.infoTelephone = jsonObject.getString("infoTelephone");
				}
				if (jsonObject.has("contactTelephone")) {
					merchantsAddress.contactTelephone = jsonObject.getString("contactTelephone");
				}
				if (jsonObject.has("otherTelephone")) {
					merchantsAddress.otherTelephone = jsonObject.getString("otherTelephone");
				}

				list.add(merchantsAddress);
			}

		} catch (JSONException e) {
			// As in the full parser, records completed before a JSONException are still returned.
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Joins lastname and then firstname with no separator. For example, lastname "Zhang" and
	 * firstname "San" give "ZhangSan". A null part appears as the text "null", so an unset
	 * lastname gives "nullSan".
	 */
	public String getContactName() {
		return lastname + firstname;
	}

}
