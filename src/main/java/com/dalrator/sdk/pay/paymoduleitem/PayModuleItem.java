/*
 * Describes one configurable setting row together with the payment-method codes it works with.
 * getPayModuleItems turns the paySettingArray of a settings JSON object into a list of items, each
 * carrying a row type, title, alert text, required and save flags, a default index and optional
 * choice options. Static helpers map a payment code string to alipay, weixin, yinlian, wallet or
 * cash, returning false for null.
 */
package com.dalrator.sdk.pay.paymoduleitem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayModuleItem {
	/**
	 * Filled from the JSON key TargetField.
	 */
	public String targetField;
	/**
	 * Expected to match one of the rowType_ constants, but it is copied from JSON as given without
	 * checking.
	 */
	public String rowType;
	
	public static final String rowType_choose = "choose";
    public static final String rowType_input = "input";
    public static final String rowType_pushVC = "pushVC";
    public static final String rowType_switch = "switch";

	public String title;
	public String alert;
	public String className;
	
	/**
	 * Defaults to required_yes, so a row whose JSON omits Required counts as mandatory in
	 * mustWrite.
	 */
	public int required = required_yes;
	public static final int required_yes = 1;//必填
	public static final int required_no = 0;//非必填

	/**
	 * Defaults to customField_save2Options, so save2Options is true unless the JSON sets
	 * CustomField to some other value.
	 */
	public int customField = customField_save2Options;
	public static final int customField_save2Options = 1;//需要保存到options
	public static final int customField_notSave2Options = 0;
	
	/**
	 * Stays -1 when DefaultIndex is absent or cannot be read as an integer.
	 */
	public int DefaultIndex = -1;
	
	public List<ChooseOption> options;
	
	public static JSONObject orderSubmitJson;
	
	public static final String payCode_default = "0";
    
    public static final String payCode_weixin_3 = "3";//微信支付 
    
    public static final String payCode_weixin_8603 = "8603";//微信支付 
    
    public static final String payCode_alipay_1 = "1";
    
    public static final String payCode_alipay_8601 = "8601";

    public static final String payCode_yinlian = "8602";
    
    public static final String payCode_cash_10 = "10";
    
    
    public static final String payCode_Wallet = "8604";
    
    public static final String payName_alipay = "支付宝支付";
    
    public static final String payName_weixin = "微信支付";
    
    public static final String payName_yinlian = "银联支付";
    
    public static final String payName_cash = "货到付款";
    
    public  static final String payName_wallet = "钱包支付";
    
    public  static final String payName_fuguika = "鼎丰卡支付";
    
    public static  MiniPay miniPay;
    
    /**
     * Two codes map to alipay: both "1" and "8601" return true, while null returns false.
     */
    public static boolean payWay_alipay(String payWay){
        if(payWay==null)return false;
        return payWay.equals(payCode_alipay_1) || payWay.equals(payCode_alipay_8601);
    }
    
    /**
     * Two codes map to weixin: both "3" and "8603" return true.
     */
    public static boolean payWay_weixin(String payWay){
        if(payWay==null)return false;
        return payWay.equals(payCode_weixin_3) || payWay.equals(payCode_weixin_8603);
    }
    
    public static boolean payWay_Yinlian(String payWay){
        if(payWay==null)return false;
        return payWay.equals(payCode_yinlian);
    }
    
    public static boolean payWay_wallet(String payWay){
        if(payWay==null)return false;
        return payWay.equals(payCode_Wallet);
    }
    
    
    public static boolean payWay_Cash(String payWay){
        if(payWay==null)return false;
        return payWay.equals(payCode_cash_10);
    }
	
	/**
	 * Returns an empty list when paySettingArray is missing. Each key is optional and copied only
	 * when present. A JSONException on any row ends parsing, and the items added before it are
	 * still returned.
	 */
	public static List<PayModuleItem> getPayModuleItems(JSONObject jsonObject) {
		List<PayModuleItem> results = new ArrayList<PayModuleItem>();
		try {
			if (jsonObject.has("paySettingArray")) {
				JSONArray paySettingArray = jsonObject.getJSONArray("paySettingArray");
				int total = paySettingArray.length();
				for (int i = 0; i < total; i++) {
					JSONObject jsonItem = paySettingArray.optJSONObject(i);
					PayModuleItem item = new PayModuleItem();
					
					if(jsonItem.has("TargetField")){
						String targetField = jsonItem.getString("TargetField");
						item.targetField = targetField;
					}
					if(jsonItem.has("rowType")){
						String rowType = jsonItem.getString("rowType");
						item.rowType = rowType;
					}
					if(jsonItem.has("title")){
						String title = jsonItem.getString("title");
						item.title = title;
					}
					if(jsonItem.has("alert")){
						String alert = jsonItem.getString("alert");
						item.alert = alert;
					}
					if(jsonItem.has("CustomField")){
						int customField = jsonItem.getInt("CustomField");
						item.customField = customField;
					}
					
					if(jsonItem.has("DefaultIndex")){
						// DefaultIndex has its own catch, so a bad value keeps -1 instead of
						// ending the whole parse.
						try {
							int DefaultIndex = jsonItem.getInt("DefaultIndex");
							item.DefaultIndex = DefaultIndex;	
						} catch (Exception e) {
						}
					}
					
					if(jsonItem.has("Required")){
						int required = jsonItem.getInt("Required");
						item.required = required;
					}
					if(jsonItem.has("chooseOptions")){
						String chooseOptions = jsonItem.getString("chooseOptions");//这里是json数组字符串，而不是json数组
						item.options = ChooseOption.getOptions(chooseOptions);
					}
					
					results.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return results;
	}
	
	public ChooseOption getFirstChooseOption(){
		ChooseOption result = null;
		if(hasChooseItems()){
			result = options.get(0);
		}
		return result;
	}
	
	/**
	 * Returns null when there are no options or when the index is out of range, since the
	 * exception from get is swallowed.
	 */
	public ChooseOption getChooseOption(int index){
		ChooseOption result = null;
		if(hasChooseItems()){
			try {
				result = options.get(index);	
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	/**
	 * False for both null and empty options, which keeps getFirstChooseOption from calling get on
	 * an empty list.
	 */
	public boolean hasChooseItems(){
		return options!=null && options.size()>0;
	}

	public boolean mustWrite() {
		return required == required_yes ;
	}

	public boolean save2Options() {
		return customField == customField_save2Options;
	}
	
}
