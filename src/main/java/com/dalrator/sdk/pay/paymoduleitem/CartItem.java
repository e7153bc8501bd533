/*
 * Holds one booth's id, name and the cart goods grouped under it.
 */
package com.dalrator.sdk.pay.paymoduleitem;

import com.dalrator.sdk.pay.Goods;

import java.util.ArrayList;
import java.util.List;

public class CartItem {

    public String boothId;
    public String boothName;
    public List<Goods> goodsList = new ArrayList<Goods>();

}
