/*
 * Holds one vehicle option for an order. It keeps a type code, a display name and a price
 * multiplier looked up in static maps, plus a base price, extra price and base distance taken from
 * a merchant product's pricing. The constructor refills the two static maps on every construction,
 * so all instances share them. It then reads the product's default settlement fee and its first
 * group pricing tier, and stores the product name in the shared static
 * SuyunOrderInfoClass.serverCarName.
 */
package com.dalrator.sdk.ui.module.suyun;

import com.dalrator.sdk.beans.merchants.MerchantsGroupPricing;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuyunCarType {

    public static final int TYPE_zhuanche = 1;
    public static final int TYPE_peizai = 2;
    /**
     * Multipliers per type, stored in type_bili: 1.0 for zhuanche, 0.9 for peizai and 0.7 for
     * fankong.
     */
    public static final double BILI_peizai = 0.9;
    public static final int TYPE_fankong = 3;
    public static final double BILI_fankong = 0.7;

    public static final double BILI_zhuanche = 1.0;

    public int carType = TYPE_zhuanche;
    public boolean isChoose = false;

    private static Map<Integer, String> type_name;
    private static Map<Integer, Double> type_bili;

    private double basePrice;
    private double morePrice;
    private int baseDistance;

    private void initTypeNameMap() {
        if (type_name == null) {
            type_name = new HashMap<Integer, String>();
        }
        type_name.put(TYPE_zhuanche, "专车");
        type_name.put(TYPE_peizai, "配载");
        type_name.put(TYPE_fankong, "返空");
    }

    private void initTypeBiliMap() {
        if (type_bili == null) {
            type_bili = new HashMap<Integer, Double>();
        }
        type_bili.put(TYPE_zhuanche, BILI_zhuanche);
        type_bili.put(TYPE_peizai, BILI_peizai);
        type_bili.put(TYPE_fankong, BILI_fankong);
    }

    public SuyunCarType(int carType, MerchantsProduct product) {
        initTypeNameMap();
        initTypeBiliMap();
        this.carType = carType;
        // A null product leaves basePrice, morePrice and baseDistance at 0.
        if (product == null) {
            return;
        }
        List<MerchantsGroupPricing> merchantsGroupPricings = product
                .getPricing().getGroupPricings();

        // Only the first tier is read, and an empty list leaves the values at 0. For example, a
        // settlement fee of 100 with a first tier of qtyAbove 5 and groupPrice 8 gives basePrice
        // 100, baseDistance 5 and morePrice 8.
        if (merchantsGroupPricings.size() > 0) {
            double defaultPrice = product.getPricing().getDefaultPrice().settlementFee;
            int qtyAbove = merchantsGroupPricings.get(0).qtyAbove;
            double groupPrice = merchantsGroupPricings.get(0).groupPrice;
            SuyunOrderInfoClass.serverCarName = product.getName();
            setBasePrice(defaultPrice);
            setMorePrice(groupPrice);
            setBaseDistance(qtyAbove);
        }
    }

    public void setBaseDistance(int distance) {
        baseDistance = distance;
    }

    private void setMorePrice(double price) {
        morePrice = price;
    }

    private void setBasePrice(double price) {
        basePrice = price;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public double getMorePrice() {
        return morePrice;
    }

    public int getBaseDistance() {
        return baseDistance;
    }

    /**
     * Only the three TYPE_ codes have entries in these maps; any other carType yields null here.
     */
    public String getCarName() {
        return type_name.get(carType);
    }

    public double getPriceBili() {
        return type_bili.get(carType);
    }
}
