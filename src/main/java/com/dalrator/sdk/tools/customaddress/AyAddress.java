/*
 * Opens the address screens: with at least one stored address it shows screen 10035, otherwise it
 * goes straight to adding a first address on screen 10047.
 */
package com.dalrator.sdk.tools.customaddress;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.AddressInfo;
import com.dalrator.sdk.pay.EditOrderAddressModule;
import com.dalrator.sdk.pay.ShoppingPeople;

import java.util.List;

public class AyAddress {

    /**
     * 展示地址列表的接口
     * 
     * @param context
     */
    public static void showAddressUi(Context context) {
    	List<AddressInfo> addresss = ShoppingPeople.shoppingPeople.getAddressInfosFromSharedP();
    	if(addresss != null && addresss.size() > 0) {
    		MousekeTools.displayNextUi(null, null, 10035, "", null, SpotLiveEngine.userInfo, context);
        } else {
        	addFirstAddress(context);
        }
    }

    private static void addFirstAddress(Context context) {
        // Sets EditOrderAddressModule's static address_operation to 1 before the display call.
        EditOrderAddressModule.address_operation = 1;
        MousekeTools.displayNextUi(null, null, 10047, "", null, SpotLiveEngine.userInfo, context);
    }

}
