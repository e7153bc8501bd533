/*
 * Plain data holder for one shop: public fields for contact details, location and price, plus a
 * service name/price list reached through a getter and setter.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import java.util.List;

public class SubsidyShop {

	public String id;
	public String shopName;
	public String tel;
	public String address;
	public double price;
	public String modifyTime;
	public double lon;
	public double lat;
	public String imgId;
	public String tag;
	
	/**
	 * Package-private, so callers outside this package go through the accessors below.
	 */
	List<SubsidyShopsModule.ServiceNamePrice> namePrices;

	public List<SubsidyShopsModule.ServiceNamePrice> getNamePrices() {
		return namePrices;
	}

	public void setNamePrices(List<SubsidyShopsModule.ServiceNamePrice> namePrices) {
		this.namePrices = namePrices;
	}
}
