/*
 * Parses a coupon JSON object into three optional parts: a map from coupon item id to images
 * sorted by index, a list of coupon items, and a map from id to the products bound to that coupon.
 * Each part is parsed only when its key is present, inside its own catch. A bad entry therefore
 * ends that part only, and whatever was parsed before the failure is still stored. Item and
 * product parsing goes to CouponItem.getCouponItem and ProductsBandCoupon.getBandCouponList, which
 * receive each entry's JSON text.
 */
package com.dalrator.sdk.ui.module.userinfo.coupon;

import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.tools.AyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Coupon {
    
    Map<Long, List<MerchantsImage>> couponItemId_Imgs ;
    
    List<CouponItem> list ;
    
    Map<Long, List<ProductsBandCoupon>> products ;

    /**
     * Returns null for null, empty or "[]" input; for text that is not a JSON object it returns a
     * Coupon whose three fields stay null.
     */
    public static Coupon getCoupon(String string){
    	Coupon coupon = null;
    	if(null != string && !"".equals(string) && !"[]".equals(string)){
    		coupon = new Coupon();
    		try {
				JSONObject json = new JSONObject(string);
				if(json.has("images")){
					Map<Long, List<MerchantsImage>> couponItemId_Imgs = new HashMap<Long, List<MerchantsImage>>();
					try {
						JSONObject jsonImgs = json.getJSONObject("images");
						Iterator<String> it = jsonImgs.keys();
						while (it.hasNext()) {
							String key = it.next();
							// Each value is an object whose values are image JSON strings; their
							// keys are ignored, and order comes from the sort below.
							JSONObject jsonObj = jsonImgs.getJSONObject(key);
							List<MerchantsImage> images = new ArrayList<MerchantsImage>();
							Iterator<String> it2 = jsonObj.keys();
							while (it2.hasNext()) {
								String key2 = it2.next();
								images.add(MerchantsImage.getMerchantsImage(jsonObj
										.getString(key2)));
							}
							List<MerchantsImage> imgsAsC = getImageAsDesc(images, false);
							// The key is the images object key read as a long; a non-numeric key
							// throws and ends this section, leaving earlier entries in the map.
							couponItemId_Imgs.put(Long.parseLong(key), imgsAsC);
							for (MerchantsImage image : imgsAsC) {
								AyLog.d("优惠券", "image => " + image.index);
							}
						}
					} catch (Exception e) {}
					coupon.setCouponItemId_Imgs(couponItemId_Imgs);
				}
					
				if(json.has("list")){
					List<CouponItem> couponItems = new ArrayList<CouponItem>();
					try {
						JSONObject jsonList = json.getJSONObject("list");
						Iterator<String> it = jsonList.keys();
						while(it.hasNext()) {
							String key = it.next();
							// getString gives the nested value's JSON text, which CouponItem
							// parses again.
							String obj = jsonList.getString(key);
							AyLog.d("优惠券", "obj1 => " + obj);
							CouponItem item = CouponItem.getCouponItem(obj);
							// Entries that getCouponItem turns into null (empty or "[]" text) are
							// dropped rather than stored.
							if(null != item){
								couponItems.add(item);
							}
						}
					} catch (Exception e) {}
					coupon.setList(couponItems);
				}
				
				if(json.has("products")){
        		    Map<Long, List<ProductsBandCoupon>> products = new HashMap<Long, List<ProductsBandCoupon>>();
        		    try {
        		        JSONObject jsonObj = json.getJSONObject("products");
        		        Iterator<String> it = jsonObj.keys();
        		        while(it.hasNext()){
        		            String key = it.next();
        		            String obj = jsonObj.getString(key);
        		            List<ProductsBandCoupon> productsBandCoupons = ProductsBandCoupon.getBandCouponList(obj);
        		            // An empty or "[]" product array yields null, and that id gets no
        		            // entry.
        		            if(null != productsBandCoupons){
        		                products.put(Long.parseLong(key) ,productsBandCoupons);
        		            }
        		        }
        		    } catch (Exception e) {
        		    }
        		    coupon.setProducts(products);
        		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
				   
		return coupon;
	}
    
	/**
	 * Insertion sort in place on the given list, which is also returned. With b false an element
	 * moves left while its index is smaller than its neighbour's, giving ascending order; with b
	 * true the order is descending. For indexes 3, 1, 2: 1 swaps before 3, then 2 swaps before 3,
	 * and comparing 2 with 1 ends the pass, leaving 1, 2, 3.
	 */
	private static List<MerchantsImage> getImageAsDesc(List<MerchantsImage> images, boolean b) {
		int length = images.size();
		for (int i = 1; i < length; i++) {
			for (int j = i; j > 0; j--) {
				MerchantsImage image1 = images.get(j);
				MerchantsImage image2 = images.get(j-1);
				boolean needChange = false;
				
				// A null on either side counts as in order, so an element stops moving when it
				// meets a null.
				if(null != image1 && null != image2 ){
					if(b)
						needChange = image1.index > image2.index;
					else
						needChange = image1.index < image2.index;
				}
				if(!needChange)
					break;
				
				MerchantsImage image = images.get(j);
				images.set(j, images.get(j-1));
				images.set(j-1, image);
			}
		}
		return images;
	}
	
	public Map<Long, List<MerchantsImage>> getCouponItemId_Imgs() {
		return couponItemId_Imgs;
	}

	public List<CouponItem> getList() {
		return list;
	}

	public Map<Long, List<ProductsBandCoupon>> getProducts() {
        return products;
    }

    public void setCouponItemId_Imgs(
			Map<Long, List<MerchantsImage>> couponItemId_Imgs) {
		this.couponItemId_Imgs = couponItemId_Imgs;
	}

	public void setList(List<CouponItem> list) {
		this.list = list;
	}

    public void setProducts(Map<Long, List<ProductsBandCoupon>> products) {
        this.products = products;
    }
}
