package com.dalrator.sdk.pay;

/**
 * 收货地址: one saved delivery address. ShoppingPeople keeps the list as a JSON array in the
 * "pay_address" preference; timeTag identifies an entry when it is edited, and exactly one entry
 * carries defaultAddress, the one orders are sent to.
 */
public class AddressInfo {

	public String username;
	public String phone;
	public String address;
	/** 身份证号, asked for by one app only; null when not entered */
	public String buyerIDNumber;
	public String timeTag;
	/**
	 * A new entry is not the default until this is set to true.
	 */
	public boolean defaultAddress = false;

}
