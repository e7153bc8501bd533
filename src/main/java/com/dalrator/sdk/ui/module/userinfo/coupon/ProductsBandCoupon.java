/*
 * Parses a JSON array of the products bound to a coupon, copying id, name and sku from each
 * element when present. Null, empty or "[]" text gives null rather than an empty list, and Coupon
 * skips the id in that case.
 */
package com.dalrator.sdk.ui.module.userinfo.coupon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsBandCoupon {
    /**
     * Boxed, so it stays null when the element has no id.
     */
    public Long id;
    public String name;
    public String sku;
    
    public static List<ProductsBandCoupon> getBandCouponList(String jsonArrayStr){
        List<ProductsBandCoupon> productsBandCoupons = null;
        if(null != jsonArrayStr && !"".equals(jsonArrayStr) && !"[]".equals(jsonArrayStr)){
            productsBandCoupons = new ArrayList<ProductsBandCoupon>();
            try {
                JSONArray jsonArray = new JSONArray(jsonArrayStr);
                int size = jsonArray.length();
                // Adds one entry per array element, in array order, even when the element carries
                // none of the three keys.
                for (int i = 0; i < size; i++) {
                    ProductsBandCoupon productsBandCoupon = new ProductsBandCoupon();
                    JSONObject o = jsonArray.optJSONObject(i);
                    if(o.has("id")){
                        productsBandCoupon.id= o.getLong("id");
                    }
                    if(o.has("name")){
                        productsBandCoupon.name = o.getString("name");
                    }
                    if(o.has("sku")){
                        productsBandCoupon.sku= o.getString("sku");
                    }
                    productsBandCoupons.add(productsBandCoupon);
                }
            } catch (JSONException e) {
                // On a parse error the list built so far is returned; text that is not an array
                // returns an empty list.
                e.printStackTrace();
            }
        }
        return productsBandCoupons;
    }
    
}
