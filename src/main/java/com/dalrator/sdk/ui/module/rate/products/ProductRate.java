/*
 * Holds one product's draft rating: the product, score, text and up to three image paths.
 */
package com.dalrator.sdk.ui.module.rate.products;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;

public class ProductRate {

	public MerchantsProduct product;
	public float rateSocre;
	public String rateContent;
	public String imgUrl_1;
	public String imgUrl_2;
	public String imgUrl_3;

}
