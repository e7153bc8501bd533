/*
 * Builds, parses and serializes the records that are sent to and read from the server, each a
 * Collection with collection, collectionIndex, label, type, value, status and operation fields.
 * Static factories fill in a fixed collection name and label for one kind of record, always with
 * collectionIndex 0 and type "string", and put the caller's text in value.
 * getShunfengcheCollections turns a JSON array reply into records, and getEntity turns records
 * back into a JSON array string. The is* methods recognise a kind of record by its collection and
 * label pair.
 */
package com.dalrator.sdk.tools.collection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShunfengcheCollection extends Collection {

	/**
	 * Each kind of record is identified by a pair of collection name and label. Several kinds
	 * share a collection name, so the label is what tells them apart.
	 */
	public static final String SAPECollection_Feature = "bodyFeature";
	public static final String SAPE_Lable_Feature = "SAPEBodyFeature";
	
	public static final String shunfengcheCollection_Driver_carType = "司机车型";
	public static final String shunfengcheCollection_Driver_carNumber = "司机车牌号";
	public static final String shunfengcheCollection_Driver_state = "司机状态";
	
	public static final String lazyBossCollection_Favorite = "Collection";
	public static final String lazyBoss_Lable_Booth = "CollectBooth";
	public static final String lazyBoss_Lable_Product = "CollectProduct";
	
	/**
	 * Status constants overlap in value; for example jiedan and fankong are both 1. A status only
	 * has meaning together with the label stored beside it.
	 */
	public static final int shunfengcheDriverStatusCollectionIndex = 0;
	public static final int shunfengche_status_jiedan = 1;
	public static final int shunfengche_status_nojiedan = 0;
	public static final int shunfengche_status_fankong = 1;
	public static final int shunfengche_status_address = 0;
	public static final int shunfengche_status_zhuanche = 0;
	public static final String shunfengche_value_jiedan = "接单";
	public static final String shunfengche_value_fankong = "返空";
	public static final String shunfengche_value_nojiedan = "不接单";
	public static final String shunfengche_value_zhuanche = "专车";
	public static final String shunfengche_value_addressOfFankong = "司机自己手动输入";
	public static final String shunfengche_type = "string";
	public static final String shunfengche_Lable_ifJiedan = "是否接单";
	public static final String shunfengche_Lable_ifFankong = "是否返空";
	public static final String shunfengche_Lable_carNumber = "车牌号";
	public static final String shunfengche_Lable_carType = "车型";
	public static final String shunfengche_Lable_addressOfFankong = "目的地";
	
	public static final String KYDCollection_Card = "卡易贷信用卡提醒";
	public static final String KYD_Lable_Card = "卡易贷";
	
	/**
	 * Like the other single-value factories, this one fixes status at 0 and stores operation
	 * unchanged.
	 */
	public static ShunfengcheCollection creatKYDCardCollection(String sec,String operaion){
		ShunfengcheCollection shunfengcheCollection = new ShunfengcheCollection();
		shunfengcheCollection.setOperation(operaion);
		shunfengcheCollection.setCollection(KYDCollection_Card);
		shunfengcheCollection.setCollectionIndex(shunfengcheDriverStatusCollectionIndex);
		shunfengcheCollection.setType(shunfengche_type);
		shunfengcheCollection.setValue(sec);
		shunfengcheCollection.setLabel(KYD_Lable_Card);
		shunfengcheCollection.setStatus(0);
		return shunfengcheCollection;
	}
	
	/**
	 * Returns null for a null or empty reply, so callers must check for null before iterating.
	 */
	public static List<ShunfengcheCollection> getShunfengcheCollections(String receive){
		List<ShunfengcheCollection> shunfengcheCollections = null;
		if(null != receive){
			if(!"".equals(receive)){
				shunfengcheCollections = new ArrayList<ShunfengcheCollection>();
				JSONArray item=null;
				// The list exists before parsing starts, so a malformed reply returns an empty
				// list rather than null. A bad entry stops the loop and keeps the records already
				// added: for "[{},5]", optJSONObject(1) is null, json.has throws, and a list of
				// one is returned.
				try {
					item = new JSONArray(receive);
					JSONObject json = null;
					ShunfengcheCollection shunfengcheCollection = null;
					int length = item.length();
					for(int i = 0; i < length;i++){
						json = item.optJSONObject(i);
						shunfengcheCollection = new ShunfengcheCollection();
						// Keys absent from an entry leave that field unset by this loop. getInt
						// throws on a non-numeric value, which also ends parsing. Note that
						// timestamp is read here but operation is not.
						if(json.has("collection")){
							shunfengcheCollection.setCollection(json.getString("collection"));
						}
						if(json.has("collectionIndex")){
							shunfengcheCollection.setCollectionIndex(json.getInt("collectionIndex"));
						}
						if(json.has("label")){
							shunfengcheCollection.setLabel(json.getString("label"));
						}
						if(json.has("status")){
							shunfengcheCollection.setStatus(json.getInt("status"));
						}
						if(json.has("timestamp")){
							shunfengcheCollection.setTimestamp(json.getString("timestamp"));
						}
						if(json.has("type")){
							shunfengcheCollection.setType(json.getString("type"));
						}
						if(json.has("value")){
							shunfengcheCollection.setValue(json.getString("value"));
						}
						shunfengcheCollections.add(shunfengcheCollection);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return shunfengcheCollections;
	}

	/**
	 * Writes operation but not timestamp, the reverse of what getShunfengcheCollections reads. A
	 * null list throws, and an empty list gives "[]". In org.json, putting a null value removes
	 * the key, so null fields are left out of the object.
	 */
	public static String getEntity(List<ShunfengcheCollection> shunfengcheCollections) {
		int size = shunfengcheCollections.size();
		JSONArray array = new JSONArray();
		JSONObject object = null;
		ShunfengcheCollection shunfengcheCollection = null;
		for(int i = 0;i < size;i++){
			shunfengcheCollection = shunfengcheCollections.get(i);
			object = new JSONObject();
			try {
				object.put("collection", shunfengcheCollection.getCollection());
				object.put("collectionIndex", shunfengcheCollection.getCollectionIndex());
				object.put("label", shunfengcheCollection.getLabel());
				object.put("operation", shunfengcheCollection.getOperation());
				object.put("status", shunfengcheCollection.getStatus());
				object.put("type", shunfengcheCollection.getType());
				object.put("value", shunfengcheCollection.getValue());
				// An entry whose put threw is skipped, so in that case the output holds fewer
				// objects than the list.
				array.put(object);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return array.toString();
	}
	
	/**
	 * value carries the feature text; the collection and label match what isSAPEAttrsCollection
	 * checks.
	 */
	public static ShunfengcheCollection getSAPECollection(String feature,String operation){
		ShunfengcheCollection shunfengcheCollection = new ShunfengcheCollection();
		shunfengcheCollection.setOperation(operation);
		shunfengcheCollection.setCollection(SAPECollection_Feature);
		shunfengcheCollection.setCollectionIndex(shunfengcheDriverStatusCollectionIndex);
		shunfengcheCollection.setType(shunfengche_type);
		shunfengcheCollection.setValue(feature);
		shunfengcheCollection.setLabel(SAPE_Lable_Feature);
		shunfengcheCollection.setStatus(0);
		return shunfengcheCollection;
	}
	
	/**
	 * value holds the car type text, stored under the driver car-type collection with the car-type
	 * label and status 0.
	 */
	public static ShunfengcheCollection getDriverCarTypeCollection(String carType,String operation){
		ShunfengcheCollection shunfengcheCollection = new ShunfengcheCollection();
		shunfengcheCollection.setOperation(operation);
		shunfengcheCollection.setCollection(shunfengcheCollection_Driver_carType);
		shunfengcheCollection.setCollectionIndex(shunfengcheDriverStatusCollectionIndex);
		shunfengcheCollection.setType(shunfengche_type);
		shunfengcheCollection.setValue(carType);
		shunfengcheCollection.setLabel(shunfengche_Lable_carType);
		shunfengcheCollection.setStatus(0);
		return shunfengcheCollection;
	}
	
	/**
	 * value holds the plate text, stored under the driver car-number collection with its own label
	 * and status 0.
	 */
	public static ShunfengcheCollection getDriverCarNumberCollection(String carNumber,String operation){
		ShunfengcheCollection shunfengcheCollection = new ShunfengcheCollection();
		shunfengcheCollection.setOperation(operation);
		shunfengcheCollection.setCollection(shunfengcheCollection_Driver_carNumber);
		shunfengcheCollection.setCollectionIndex(shunfengcheDriverStatusCollectionIndex);
		shunfengcheCollection.setType(shunfengche_type);
		shunfengcheCollection.setValue(carNumber);
		shunfengcheCollection.setLabel(shunfengche_Lable_carNumber);
		shunfengcheCollection.setStatus(0);
		return shunfengcheCollection;
	}
	
	/**
	 * Picks label and status from the exact value text. shunfengche_value_fankong gives
	 * shunfengche_Lable_ifFankong with status 1, and shunfengche_value_zhuanche gives the same
	 * label with status 0. shunfengche_value_jiedan gives shunfengche_Lable_ifJiedan with 1, and
	 * shunfengche_value_nojiedan gives the same label with 0. Any other text keeps the empty label
	 * and status 0 set below, and a null value throws on equals.
	 */
	public static ShunfengcheCollection getDriverStateCollectionWithValue(String value,String operation){
		ShunfengcheCollection shunfengcheCollection = new ShunfengcheCollection();
		shunfengcheCollection.setOperation(operation);
		shunfengcheCollection.setCollection(shunfengcheCollection_Driver_state);
		shunfengcheCollection.setCollectionIndex(shunfengcheDriverStatusCollectionIndex);
		shunfengcheCollection.setType(shunfengche_type);
		shunfengcheCollection.setValue(value);
		String label = "";
		int state = 0;
		if(value.equals(shunfengche_value_fankong)){
			label = shunfengche_Lable_ifFankong;
			state = shunfengche_status_fankong;
		}else if(value.equals(shunfengche_value_zhuanche)){
			label = shunfengche_Lable_ifFankong;
			state = shunfengche_status_zhuanche;
		}else if(value.equals(shunfengche_value_jiedan)){
			label = shunfengche_Lable_ifJiedan;
			state = shunfengche_status_jiedan;
		}else if(value.equals(shunfengche_value_nojiedan)){
			label = shunfengche_Lable_ifJiedan;
			state = shunfengche_status_nojiedan;
		}
		shunfengcheCollection.setLabel(label);
		shunfengcheCollection.setStatus(state);
		return shunfengcheCollection;
	}
	
	/**
	 * Shares the driver-state collection name with getDriverStateCollectionWithValue but uses the
	 * address label, so the label separates an address record from a state record. Its status is
	 * shunfengche_status_address, which is 0.
	 */
	public static ShunfengcheCollection getFankongCollectionWithAddress(String address,String operation){
		ShunfengcheCollection shunfengcheCollection = new ShunfengcheCollection();
		shunfengcheCollection.setOperation(operation);
		shunfengcheCollection.setCollection(shunfengcheCollection_Driver_state);
		shunfengcheCollection.setCollectionIndex(shunfengcheDriverStatusCollectionIndex);
		shunfengcheCollection.setType(shunfengche_type);
		shunfengcheCollection.setValue(address);
		shunfengcheCollection.setLabel(shunfengche_Lable_addressOfFankong);
		shunfengcheCollection.setStatus(shunfengche_status_address);
		return shunfengcheCollection;
	}
	
	/**
	 * Booth and product favourites share lazyBossCollection_Favorite and differ only by label,
	 * which is what the two lazyBoss checks below rely on.
	 */
	public static ShunfengcheCollection getLazyBossBoothFavoriteCollection(String collectBooth,String operation){
		ShunfengcheCollection collectProduct = new ShunfengcheCollection();
		collectProduct.setOperation(operation);
		collectProduct.setCollection(lazyBossCollection_Favorite);
		collectProduct.setCollectionIndex(shunfengcheDriverStatusCollectionIndex);
		collectProduct.setType(shunfengche_type);
		collectProduct.setValue(collectBooth);
		collectProduct.setLabel(lazyBoss_Lable_Booth);
		collectProduct.setStatus(0);
		return collectProduct;
	}
	
	public static ShunfengcheCollection getLazyBossProductFavoriteCollection(String collectProduct,String operation){
		ShunfengcheCollection collectBooth = new ShunfengcheCollection();
		collectBooth.setOperation(operation);
		collectBooth.setCollection(lazyBossCollection_Favorite);
		collectBooth.setCollectionIndex(shunfengcheDriverStatusCollectionIndex);
		collectBooth.setType(shunfengche_type);
		collectBooth.setValue(collectProduct);
		collectBooth.setLabel(lazyBoss_Lable_Product);
		collectBooth.setStatus(0);
		return collectBooth;
	}
	
	/**
	 * Calls equals on the getter results, so a null collection or label throws
	 * NullPointerException instead of returning false.
	 */
	public boolean isKYDCardCollection(){
		return getCollection().equals(KYDCollection_Card) && getLabel().equals(KYD_Lable_Card);
	}
	
	public boolean isSAPEAttrsCollection(){
		return getCollection().equals(SAPECollection_Feature) && getLabel().equals(SAPE_Lable_Feature);
	}

	/**
	 * Checking the collection alone would also match product favourites, since both kinds share
	 * lazyBossCollection_Favorite; the label check separates them.
	 */
	public boolean isLazyBossBoothFavoriteCollection(){
		return getCollection().equals(lazyBossCollection_Favorite) && getLabel().equals(lazyBoss_Lable_Booth);
	}
	
	public boolean isLazyBossProductFavoriteCollection() {
		return getCollection().equals(
				lazyBossCollection_Favorite) && getLabel().equals(lazyBoss_Lable_Product);
	}

}
