/*
 * Holds everything an order submission carries and turns it into the JSON body that
 * SuyunSubmitTask posts. That covers the route addresses, cart, comment, payment and booth choice,
 * plus optional options, down payments, system config and wallet settings. setAddresses stamps a
 * place type on each address by its position, so the list should be complete before it is set.
 * toJson always writes the core fields and adds each optional one only when it has a value.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSubmitItem {
	
	private List<SuyunSingleAddressInfo> addresses;
	private SuyunOrderCart cart;
	private String comment;
	private int paymentMode;
	private int selectedBooth;
	public String oldOrder;
	private JSONObject options;
	private JSONArray downPayments;
	private JSONObject sysconfig;
	public String debitWallet;
	private String walletPin;
	public String useOnlyWallet;
	
	public static final String debitWallet_Yes = "yes";
	public static final String debitWallet_No = "no";
	
	/** 字段是否可编辑，可为0，1，2 */
	public static final int editable_0 = 0;
	public static final int editable_1 = 1;
	public static final int editable_2 = 2;
	
	public static final int orderType_default = 0;
	public static final int orderType_unlimited = 199;
	
	public static final int PLACE_TYPE_CONTACT = 0;
	public static final int PLACE_TYPE_PICKUP = 10;
	//下货点
	public static final int PLACE_TYPE_DROP = 30;
	//缓冲点
	public static final int PLACE_TYPE_DROP_BUFFER = 50;
	//续取货
	public static final int PLACE_TYPE_RESUME_PICKUP = 60;
	
	public List<SuyunSingleAddressInfo> getAddresses() {
		return addresses;
	}
	public SuyunOrderCart getCart() {
		return cart;
	}
	public String getComment() {
		return comment;
	}
	public int getPaymentMode() {
		return paymentMode;
	}
	public int getSelectedBooth() {
		return selectedBooth;
	}
	public void setAddresses(List<SuyunSingleAddressInfo> addresses) {
		this.addresses = addresses;
		// The list must be non-null. Position decides the type: the first is a pickup point, the
		// last a resume-pickup point, and any in between a buffer point. Four stops give PICKUP,
		// DROP_BUFFER, DROP_BUFFER, RESUME_PICKUP, and a single stop is only PICKUP. The passed
		// address objects are changed in place.
		int size = this.addresses .size();
		for (int i = 0; i < size; i++) {
			SuyunSingleAddressInfo temp = this.addresses.get(i);
			if (i == 0) {
				temp.placeType = PLACE_TYPE_PICKUP;
			} else if (i > 0 && i < size - 1) {
				temp.placeType = PLACE_TYPE_DROP_BUFFER;
			} else {
				temp.placeType = PLACE_TYPE_RESUME_PICKUP;
			}
		}
	}
	public void setCart(SuyunOrderCart cart) {
		this.cart = cart;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public void setPaymentMode(int paymentMode) {
		this.paymentMode = paymentMode;
	}
	public void setSelectedBooth(int selectedBooth) {
		this.selectedBooth = selectedBooth;
	}
	public void setOptions(JSONObject options) {
		this.options = options;
	}
	public JSONObject getOptions() {
		return options;
	}
	
	public void setDownPayments(JSONArray downPayments) {
		this.downPayments = downPayments;
	}
	
	public JSONArray getDownPayments() {
		return downPayments;
	}
	public JSONObject getSysconfig() {
		return sysconfig;
	}
	public void setSysconfig(JSONObject sysconfig) {
		this.sysconfig = sysconfig;
	}
	
	public void setDebitWallet( String debitWallet ){
		this.debitWallet = debitWallet;
	}
	/**
	 * True only for exactly "yes"; null, empty or any other value, including "no", counts as no
	 * debit.
	 */
	public boolean hasDebitWallet(  ){
		
		if( TextUtils.isEmpty(this.debitWallet) ){
			
			return false;
		}
		
		return this.debitWallet.equals(debitWallet_Yes);
	}
	public String getWalletPin() {
		return walletPin;
	}
	public void setWalletPin(String walletPin) {
		this.walletPin = walletPin;
	}
	public JSONObject toJson(){
		JSONObject json = new JSONObject();
		try {
			json.put("addresses", SuyunSingleAddressInfo.getAddressInfoArray(addresses));
			json.put("cart", SuyunOrderCart.getSuyunOrderCartJson(cart));
			// With org.json's put, a null comment drops the key instead of writing null.
			json.put("comment", comment);
			json.put("paymentMode", paymentMode);
			json.put("selectedBooth", selectedBooth);
			// Optional parts are written only when set: the objects when non-null, the wallet
			// strings when non-empty.
			if (oldOrder != null) {
				json.put("oldOrder", oldOrder);
			}
			if(options != null){
				json.put("options", options);
			}
			if(downPayments != null){
				json.put("downPayments", downPayments);
			}
			if(sysconfig != null){
				json.put("sysconfig", sysconfig);
			}
			
			if(!TextUtils.isEmpty(debitWallet)){
				json.put("debitWallet", debitWallet);
			}
			if(!TextUtils.isEmpty(walletPin)){
				json.put("walletPin", walletPin);
			}
			
			if(!TextUtils.isEmpty(useOnlyWallet)){
				json.put("useOnlyWallet", useOnlyWallet);
			}
			
		} catch (JSONException e) {
			// A JSONException returns the object with the keys put before the failure.
			e.printStackTrace();
		}
		return json;
	}
	
	public String toJsonString(){
		JSONObject json = toJson();
		String jsonStr = json.toString();
		return jsonStr;
	}
	

}
