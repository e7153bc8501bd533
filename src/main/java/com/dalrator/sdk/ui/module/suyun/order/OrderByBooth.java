/*
 * Turns a JSON object keyed by booth id into a list of OrderByBooth entries, each holding that
 * booth's products. One overload builds each product from the JSON object stored under it. The
 * other treats the stored values as product ids and picks the matching MerchantsProduct instances
 * from an OrderDirectory, so the results share the directory's objects. In both, a JSONException
 * stops parsing and returns the booths collected so far, and a string that isn't JSON gives an
 * empty list.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.neworder.OrderDirectory;
import com.dalrator.sdk.tools.AyLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderByBooth implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 商户id
	 */
	public int boothId;

	/**
	 * 商户产品
	 */
	public List<MerchantsProduct> boothProducts;

	/**
	 * 生成商户产品
	 * 
	 * @param productsStr
	 * @return
	 */
	public static List<OrderByBooth> getOrderByBooths(String productsStr) {
		List<OrderByBooth> orderByBooths = new ArrayList<OrderByBooth>();
		if (MousekeTools.isJsonString(productsStr)) {
			try {
				JSONObject obs = new JSONObject(productsStr);
				Iterator<String> it = obs.keys();
				while (it.hasNext()) {
					OrderByBooth orderByBooth = new OrderByBooth();
					String key = it.next();
					// Each top-level key is the booth id as a decimal string. Its value is an
					// object whose values are product JSON objects; their keys are ignored.
					orderByBooth.boothId = Integer.parseInt(key);
					JSONObject boothProductsStr = new JSONObject(obs.getString(key));
					List<MerchantsProduct> boothProducts = new ArrayList<MerchantsProduct>();
					Iterator<String> productIt = boothProductsStr.keys();
					while (productIt.hasNext()) {
						String productKey = productIt.next();
						boothProducts.add(MerchantsProduct.getMerchantsProduct(new JSONObject(boothProductsStr
								.getString(productKey))));
					}
					orderByBooth.boothProducts = boothProducts;
					orderByBooths.add(orderByBooth);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return orderByBooths;
	}

	/**
	 * 生成商户产品
	 * 
	 * @param productsStr
	 * @param directory
	 * @return
	 */
	public static List<OrderByBooth> getOrderByBooths(String productsStr, OrderDirectory directory) {
		List<OrderByBooth> orderByBooths = new ArrayList<OrderByBooth>();
		if (MousekeTools.isJsonString(productsStr)) {
			try {
				JSONObject obs = new JSONObject(productsStr);
				Iterator<String> it = obs.keys();
				while (it.hasNext()) {
					OrderByBooth orderByBooth = new OrderByBooth();
					String key = it.next();
					orderByBooth.boothId = Integer.parseInt(key);
					// Without a directory or its product list, the booth is still added, but its
					// boothProducts stays null rather than empty.
					if (directory != null && directory.getProduct() != null) {
						JSONObject boothProductsStr = new JSONObject(obs.getString(key));
						List<MerchantsProduct> boothProducts = new ArrayList<MerchantsProduct>();
						Iterator<String> productIt = boothProductsStr.keys();
						while (productIt.hasNext()) {
							String productKey = productIt.next();
							for (MerchantsProduct product : directory.getProduct()) {
								// Matches by id string: an entry "a":"7" picks the directory
								// product whose id is 7. Every directory product with that id is
								// added, and ids not in the directory are dropped without notice.
								if (String.valueOf(product.getId()).equals(boothProductsStr.getString(productKey))) {
									boothProducts.add(product);
								}
							}
						}
						orderByBooth.boothProducts = boothProducts;
					}
					orderByBooths.add(orderByBooth);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AyLog.d("byBooths", "byBooths => " + orderByBooths.size());
		}
		return orderByBooths;
	}

}
