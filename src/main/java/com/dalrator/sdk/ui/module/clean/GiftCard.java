/*
 * Holds one gift card as a plain bean; its six fields start null or zero, setters fill them, and
 * toString prints them all on one line.
 */
package com.dalrator.sdk.ui.module.clean;

/**
 * A top-up gift card from appAssets.giftCard: its name, store sku and private sku, price text,
 * currency and face value.
 */
public class GiftCard {
	private String name;
	private String sku;
	private String privateSku;
	/**
	 * Kept as display text, apart from the numeric value below; nothing here checks that the two
	 * agree.
	 */
	private String price;
	private String currency;
	private double value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getPrivateSku() {
		return privateSku;
	}

	public void setPrivateSku(String privateSku) {
		this.privateSku = privateSku;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// Null fields print as the word null, and value prints in Double form, so 25 shows as
		// value=25.0.
		return "GiftCard [name=" + name + ", sku=" + sku + ", privateSku=" + privateSku + ", price=" + price
				+ ", currency=" + currency + ", value=" + value + "]";
	}
}
