/*
 * Holds the data for one map marker: text fields, coordinates, an optional bitmap and product, a
 * display mode code and two ids. getAddressAndDesc packs most of these fields into one string
 * joined by "---", and the static *FromSnip methods split such a string and read one field back by
 * its position. Packing and reading must agree on that order. Placeholder values go the other way:
 * "null" becomes "" for text fields, becomes null for the ids, and becomes "0" for the display
 * mode.
 */
package com.dalrator.sdk.ui.module.map.classes;

import android.graphics.Bitmap;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;

import java.io.Serializable;

public class AyMapPoint implements Serializable {
	private String title;
	private String desc;
	private String address;
	private String subtitle;
	private String phoneNumber;
	private String time;
	/**
	 * Public flag, set to false by the constructor and not read anywhere in this class.
	 */
	public boolean mySelfPoint;
	private Double lon;
	private Double lat;
	Bitmap bd;
	private MerchantsProduct product;

	/**
	 * Expected to hold one of the four codes below; getAddressAndDesc turns null or empty into
	 * "0", the map-details mode.
	 */
	private String showDetails; 
	public static final String AyMapPoint_showMapDetails = "0";
	public static final String AyMapPoint_notShowMapDetails = "1";
	public static final String AyMapPoint_showProductDetails = "2";
	public static final String AyMapPoint_showSimplePopWindow = "3";
	
	private Long parentId;
	private Long itemId;
	/**
	 * The split methods treat this as a plain delimiter, so a field value that itself contains
	 * "---" would move every later field to a higher index.
	 */
	private static final String separator = "---";
	
	public Bitmap getBd() {
		return bd;
	}

	public void setBd(Bitmap bd) {
		this.bd = bd;
	}

	public AyMapPoint() {
		mySelfPoint = false;
	}

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Double getLon() {
		return lon;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	/**
	 * Rewrites the fields themselves, not copies, so after this call a getter such as getAddress
	 * returns "null" where it used to return null or "". Example: address "A", itemId 5, parentId
	 * null and every other field empty gives "A---null---5---null---null---null---0---0---null".
	 */
	public String getAddressAndDesc() {
		if (address==null||address.equals("")) {
			address = "null";
		}
		
		if (desc==null||desc.equals("")) {
			desc = "null";
		}
		
		if (phoneNumber==null||phoneNumber.equals("")) {
			phoneNumber = "null";
		}
		
		if (time==null||time.equals("")) {
			time = "null";
		}
		
		if (subtitle==null||subtitle.equals("")) {
			subtitle = "null";
		}
		
		if (showDetails==null||showDetails.equals("")) {
			showDetails = "0";
		}
		
		// Order here fixes the indexes read back: 0 address, 1 desc, 2 itemId, 3 phone, 4 time, 5
		// subtitle, 6 and 7 showDetails, 8 parentId.
		return address + separator
				+ desc + separator
				+ itemId+ separator
				+ phoneNumber+ separator
				+ time+ separator
				+ subtitle+ separator
				+ showDetails + separator
				+ showDetails + separator// 此处第一个是默认的底部弹层，第二个是点击弹起的弹层
				+ parentId;
	}

	public static String getAddressFromSnip(String snippet) {
		// split drops only trailing empty strings, and the packed string always ends with parentId
		// or "null", so index 0 to 8 exist for strings built by getAddressAndDesc.
		String addressResult = snippet.split(separator)[0];
		// Turns the placeholder back into "", so a real address whose text is "null" also comes
		// back as "".
		if (addressResult.equals("null")) {
			addressResult = "";
		}
		return addressResult;
	}
	public static String getDescFromSnip(String snippet) {
		String descResult = snippet.split(separator)[1];
		if (descResult.equals("null")) {
			descResult = "";
		}
		return descResult;
	}
	
	/**
	 * itemId is not replaced when null, so "null" here is read back as null.
	 */
	public static Long getItemIdFromSnip(String snippet) {
		String itemIdResult = snippet.split(separator)[2];
		// Long.parseLong throws NumberFormatException if this slot holds anything other than
		// digits or "null".
		return itemIdResult.equals("null") ? null : Long.parseLong(itemIdResult);
	}
	public static String getPhoneNumberFromSnip(String snippet) {
		String phone = snippet.split(separator)[3];
		if (phone.equals("null")) {
			phone = "";
		}
		return phone;
	}
	public static String getTimeFromSnip(String snippet) {
		String time = snippet.split(separator)[4];
		if (time.equals("null")) {
			time = "";
		}
		return time;
	}
	public static String getSubtitleFromSnip(String snippet) {
		String subtitle = snippet.split(separator)[5];
		if (subtitle.equals("null")) {
			subtitle = "";
		}
		return subtitle;
	}
	public static String getShowDetailsStateFromSnip(String snippet) {
		// Reads only the first of the two copies; index 7 is written but no method here reads it.
		String showDetails = snippet.split(separator)[6];
		if (showDetails.equals("null")) {
			showDetails = "0";
		}
		return showDetails;
	}

	public MerchantsProduct getProduct() {
		return product;
	}

	public void setProduct(MerchantsProduct product) {
		this.product = product;
	}

	public String getShowDetails() {
		return showDetails;
	}

	public void setShowDetails(String showDetails) {
		this.showDetails = showDetails;
	}

	
	public Long getItemId() {
		return itemId;
	}

	public void setItemId(Long itemId) {
		this.itemId = itemId;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}
	
	/**
	 * parentId is not replaced when null, so "null" here is read back as null.
	 */
	public static Long getParentIdFromSnip(String snippet) {
		String parentIdResult = snippet.split(separator)[8];
		// As with itemId, any non-numeric text other than "null" makes parseLong throw.
		return parentIdResult.equals("null") ? null : Long.parseLong(parentIdResult);
	}
	

}
