package com.dalrator.sdk.beans.merchants;

import android.content.Context;

import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.merchants.BaseBoothDetailsWithProductsModule;
import com.dalrator.sdk.ui.module.base.merchants.BoothDetailsWithGridProductModule;
import com.dalrator.sdk.ui.module.chucheng.ChuchengBoothDetailsModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossBoothDetailsModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsDetailsModule;
import com.dalrator.sdk.ui.module.quanminmianfei.M_QuanminBoothDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A booth (shop) as the cloud returns it: its names and texts, images, addresses, categories with
 * their products, the registry properties and the layout its detail screen is shown with.
 */
public class Merchants implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Detail layouts a booth's spotLayout can ask for (the same numbers level type 202 uses).
	 */
	public static final int spot_booth_qipei = 47;
	public static final int spot_booth_mm = 51;
	public static final int spot_booth_yixiang = 129;
	public static final int spot_booth_lazyboss = 137;
	public static final int spot_booth_quanmin = 169;

	String id;
	String name;
	String description;
	String shortDescription;
	/**
	 * Label and keywords are "" when the json has none, since screens compare and split them.
	 */
	String label = "";
	String metaKeywords = "";
	int priority = 0;
	/**
	 * -1 stands for "not given". It matches no layout constant, so showBoothDetailsBySpotlayout
	 * takes the grid screen.
	 */
	int spotLayout = -1;
	String htmlPageUID;
	/**
	 * End of the booth's listing, in seconds; null when it has none.
	 */
	String toTime;
	/**
	 * An empty string is not JSON, so getValueOtherAttr fails to parse it and returns "".
	 */
	String propertiesJson = "";
	List<MerchantsImage> images = new ArrayList<MerchantsImage>();
	List<MerchantsAddress> addressesList = new ArrayList<MerchantsAddress>();
	List<MerchantsCategory> categories = new ArrayList<MerchantsCategory>();
	List<MerchantsProduct> cloudProducts = new ArrayList<MerchantsProduct>();
	public UserInfo cloudAuthor;

	/**
	 * A booth with every part the json holds, categories and products included.
	 */
	public static Merchants getMerchants(JSONObject jsonObject) {
		return getMerchantsBaseInfo(jsonObject, true);
	}

	/**
	 * Reads the booth's own fields; categories and cloud products only when withProducts is true.
	 * Returns null on a json error.
	 */
	public static Merchants getMerchantsBaseInfo(JSONObject jsonObject, boolean withProducts) {
		Merchants merchants = new Merchants();
		try {
			if (jsonObject.has("id")) {
				merchants.id = jsonObject.getString("id");
			}
			if (jsonObject.has("name")) {
				merchants.name = jsonObject.getString("name");
			}
			if (jsonObject.has("description")) {
				merchants.description = jsonObject.getString("description");
			}
			if (jsonObject.has("shortDescription")) {
				merchants.shortDescription = jsonObject.getString("shortDescription");
			}
			if (jsonObject.has("label")) {
				merchants.label = jsonObject.getString("label");
			}
			if (jsonObject.has("metaKeywords")) {
				merchants.metaKeywords = jsonObject.getString("metaKeywords");
			}
			if (jsonObject.has("priority")) {
				// A priority that is not a number counts as 0.
				int priority = 0;
				try {
					priority = jsonObject.getInt("priority");
				} catch (Exception e) {
				}
				merchants.priority = priority;
			}
			if (jsonObject.has("spotLayout")) {
				// A spotLayout that is present but not a number becomes 0, not -1. Both end in the
				// default grid screen.
				int spotLayout = 0;
				try {
					spotLayout = jsonObject.getInt("spotLayout");
				} catch (Exception e) {
				}
				merchants.spotLayout = spotLayout;
			}
			if (jsonObject.has("htmlPageUID")) {
				merchants.htmlPageUID = jsonObject.getString("htmlPageUID");
			}
			if (jsonObject.has("toTime")) {
				merchants.toTime = jsonObject.getString("toTime");
			}
			if (jsonObject.has("propertiesJson")) {
				merchants.propertiesJson = jsonObject.getString("propertiesJson");
			}
			// As for products, the registry copy wins over a top-level propertiesJson.
			if (jsonObject.has("registry")) {
				// registry is read as text and parsed again. If it is not an object, the
				// JSONException ends the parse and the whole booth is returned as null.
				JSONObject registryJson = new JSONObject(jsonObject.getString("registry"));
				if (registryJson.has("propertiesJson")) {
					merchants.propertiesJson = registryJson.getString("propertiesJson");
				}
			}
			if (jsonObject.has("cloudAuthor")) {
				merchants.cloudAuthor = UserInfo.getUserInfo(jsonObject.getString("cloudAuthor"));
			}
			if (jsonObject.has("images")) {
				merchants.images = MerchantsImage.getMerchantsImages(jsonObject.getString("images"));
			}
			if (jsonObject.has("addresses")) {
				merchants.addressesList = MerchantsAddress.getMerchantsAddress(jsonObject.getString("addresses"));
			}
			// Without products, categories and cloudProducts keep their empty lists, so
			// getAllCloudProducts returns an empty list rather than null.
			if (withProducts) {
				if (jsonObject.has("categories")) {
					merchants.categories = MerchantsCategory.getMerchantsCategoriesFromJsonArray(jsonObject
							.getString("categories"));
				}
				if (jsonObject.has("cloudProducts")) {
					merchants.cloudProducts = MerchantsProduct.getMerchantsProductsFromJsonArray(jsonObject
							.getString("cloudProducts"));
				}
			}
			return merchants;
		} catch (JSONException e) {
			e.printStackTrace();
			AyLog.d("Merchants", "booth e => " + e.getMessage());
		}
		// Reached only after a JSONException, so every caller has to check for null.
		return null;
	}

	/**
	 * Booths from a JSON array of booth objects. Null or empty input gives an empty list; an
	 * element that fails to parse is skipped.
	 */
	public static List<Merchants> getMerchantsFromJsonArray(String jsonStr) {
		List<Merchants> booths = new ArrayList<Merchants>();
		if (jsonStr == null || jsonStr.equals("")) {
			return booths;
		}
		try {
			JSONArray array = new JSONArray(jsonStr);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				// optJSONObject gives null for an element that is not an object, such as a number
				// or a string; that element is skipped.
				JSONObject object = array.optJSONObject(i);
				if (object == null) {
					continue;
				}
				Merchants merchants = getMerchants(object);
				if (merchants != null) {
					booths.add(merchants);
				}
			}
		} catch (JSONException e) {
			// Only the JSONArray constructor can throw here, because getMerchants catches its own
			// errors. A malformed array therefore gives an empty list.
			e.printStackTrace();
		}
		return booths;
	}

	/**
	 * Booths from a tagged "options" string (segments split by MerStringOperator). Null or empty
	 * input gives an empty list; a segment that fails to parse is skipped.
	 */
	public static List<Merchants> getMerchants(String jsonStr) {
		return getMerchantsFromStr(jsonStr, true);
	}

	private static List<Merchants> getMerchantsFromStr(String jsonStr, boolean withProducts) {
		List<Merchants> booths = new ArrayList<Merchants>();
		if (jsonStr != null && !jsonStr.equals("")) {
			MerStringOperator merStringOperator = new MerStringOperator(jsonStr);
			while (merStringOperator.hasNext()) {
				try {
					String singleJson = merStringOperator.getStringBetweenTag();
					Merchants merchants = getMerchantsBaseInfo(new JSONObject(singleJson), withProducts);
					if (merchants != null) {
						booths.add(merchants);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return booths;
	}

	/**
	 * Booths from a response whose "options" field holds the tagged booth string. Anything else
	 * gives an empty list.
	 */
	public static List<Merchants> getMerchantsInOptions(String jsonStr, boolean withProducts) {
		List<Merchants> booths = new ArrayList<Merchants>();
		if (MousekeTools.isJsonString(jsonStr)) {
			try {
				JSONObject jsonData = new JSONObject(jsonStr);
				if (jsonData.has("options")) {
					// An "options" value that is empty gives the empty list from
					// getMerchantsFromStr.
					booths = getMerchantsFromStr(jsonData.getString("options"), withProducts);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return booths;
	}

	/**
	 * The user's own booths, from the booth asset list: a JSON array whose entries carry the
	 * booth under "object". Entries without it are skipped.
	 */
	public static List<Merchants> getBoothList(String jsonStr) {
		List<Merchants> booths = new ArrayList<Merchants>();
		try {
			JSONArray array = new JSONArray(jsonStr);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject object = array.optJSONObject(i);
				// Any exception inside the loop, for example an "object" that is not valid JSON,
				// is caught outside it. It ends the loop and returns the booths read before that
				// entry.
				if (object != null && object.has("object")) {
					Merchants merchants = getMerchants(new JSONObject(object.getString("object")));
					if (merchants != null) {
						booths.add(merchants);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return booths;
	}

	/**
	 * Higher priority first; booths of the same priority keep their order.
	 */
	public static List<Merchants> getMerchantsByOrder(List<Merchants> list) {
		// The input list is copied, so the caller's order is left untouched.
		List<Merchants> result = new ArrayList<Merchants>(list);
		// Collections.sort is stable, which is what keeps booths of the same priority in their
		// incoming order.
		Collections.sort(result, new Comparator<Merchants>() {
			@Override
			public int compare(Merchants lhs, Merchants rhs) {
				// Descending order: priorities 1, 3, 3 come out as 3, 3, 1.
				return rhs.priority - lhs.priority;
			}
		});
		return result;
	}

	/**
	 * Higher priority first, and booths of the same priority in a new random order each call, so
	 * they take turns at the top of their group.
	 */
	public static List<Merchants> getMerchantsByRandomPriority(List<Merchants> list) {
		List<Merchants> result = new ArrayList<Merchants>(list);
		// The shuffle has to come before the stable sort. Sorting keeps the shuffled order inside
		// each priority, and that is what randomises the ties.
		Collections.shuffle(result);
		return getMerchantsByOrder(result);
	}

	/**
	 * Drops the booths whose listing ended (toTime, in seconds, before now). A booth without a
	 * numeric toTime stays.
	 */
	public static List<Merchants> removeOverdueBooth(List<Merchants> list) {
		List<Merchants> result = new ArrayList<Merchants>();
		// toTime is in seconds, so the current time is converted from milliseconds to match.
		long currentTime = System.currentTimeMillis() / 1000;
		for (Merchants merchants : list) {
			long toTime = 0;
			try {
				toTime = Long.parseLong(merchants.toTime);
			} catch (Exception e) {
			}
			// A toTime of 0 counts as no end, whether it is missing, not numeric or actually "0".
			// A listing that ends exactly now is still kept.
			if (toTime == 0 || toTime >= currentTime) {
				result.add(merchants);
			}
		}
		return result;
	}

	/**
	 * Opens the booth in the lazy boss booth screen, which reads it from its static fields.
	 */
	public static void showBoothDetails(Context context, Merchants booth) {
		// The static fields are set before the screen starts, because that screen reads them when
		// it is created.
		LazyBossBoothDetailsModule.currentBooth = booth;
		LazyBossBoothDetailsModule.boothId = booth.getId();
		MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_LazyBoss_BoothDetails, context);
	}

	/**
	 * Opens the booth in the miaomu merchant screen, which loads it by id.
	 */
	public static void showBoothDetailsLikeMM(Context context, Merchants booth) {
		MMMerchantsDetailsModule.merchantsId = booth.getId();
		MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_MM_MerchantsDetailsModule, context);
	}

	/**
	 * Opens the booth in the grid booth screen (qipei).
	 */
	public static void showQipeiBoothDetails(Context context, Merchants booth) {
		BoothDetailsWithGridProductModule.currentBooth = booth;
		BoothDetailsWithGridProductModule.boothId = booth.getId();
		MousekeTools.displayNextUi(SpotLiveEngine.FR_Qipei_BoothDetails, context);
	}

	/**
	 * Opens the chucheng booth screen, which loads the booth by id.
	 */
	public static void showChuchengBoothDetails(Context context, String boothId) {
		// The previous booth is cleared so the screen does not show it while it loads the new one
		// by id.
		ChuchengBoothDetailsModule.currentBooth = null;
		ChuchengBoothDetailsModule.boothId = boothId;
		MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_ChuchengBoothDetailsModule, context);
	}

	/**
	 * Opens the detail screen the booth's spotLayout asks for; any other layout gets the grid
	 * booth screen, as level type 202 does.
	 */
	public void showBoothDetailsBySpotlayout(Context context) {
		AyLog.d("商家详情_spotlayout", spotLayout + "");
		switch (spotLayout) {
		case spot_booth_mm:
			showBoothDetailsLikeMM(context, this);
			break;
		case spot_booth_yixiang:
			BaseBoothDetailsWithProductsModule.currentBooth = this;
			BaseBoothDetailsWithProductsModule.boothId = getId();
			MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Booth_Details_Yixiang, context);
			break;
		case spot_booth_quanmin:
			M_QuanminBoothDetails.currentBooth = this;
			M_QuanminBoothDetails.boothId = getId();
			MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Quanmin_BoothDetails, context);
			break;
		case spot_booth_lazyboss:
			showBoothDetails(context, this);
			break;
		default:
			showQipeiBoothDetails(context, this);
			break;
		}
	}

	/**
	 * Whether the booth shows the V (promoted) mark: a booth with a priority above 0.
	 */
	public boolean addV() {
		return priority > 0;
	}

	/**
	 * Cloud products of the booth, then those of each of its categories, in category order.
	 */
	public List<MerchantsProduct> getAllCloudProducts() {
		List<MerchantsProduct> list = new ArrayList<MerchantsProduct>();
		if (cloudProducts != null) {
			list.addAll(cloudProducts);
		}
		for (MerchantsCategory category : categories) {
			if (category.getCloudProducts() != null) {
				list.addAll(category.getCloudProducts());
			}
		}
		return list;
	}

	/**
	 * At most count of getAllCloudProducts, in that order.
	 */
	public List<MerchantsProduct> getFrontProducts(int count) {
		List<MerchantsProduct> list = getAllCloudProducts();
		if (list.size() > count) {
			// The sublist is copied so the result does not share the full list. A negative count
			// makes subList throw.
			return new ArrayList<MerchantsProduct>(list.subList(0, count));
		}
		return list;
	}

	/**
	 * The cloud products that carry a tag.
	 */
	public List<MerchantsProduct> getTaggedProducts() {
		List<MerchantsProduct> list = new ArrayList<MerchantsProduct>();
		for (MerchantsProduct product : getAllCloudProducts()) {
			String tag = product.getTag();
			// A JSON null read with getString arrives as the text "null", so it is treated like a
			// missing tag.
			if (tag != null && !tag.equals("") && !tag.equals("null")) {
				list.add(product);
			}
		}
		return list;
	}

	/**
	 * The category with the highest suggestion level (the first of equals), or null when the
	 * booth has no categories.
	 */
	public MerchantsCategory getHotCategory() {
		MerchantsCategory hot = null;
		for (MerchantsCategory category : categories) {
			// A strict ">" keeps the first of several categories with the same level.
			if (hot == null || category.getSuggestionLevel() > hot.getSuggestionLevel()) {
				hot = category;
			}
		}
		return hot;
	}

	/**
	 * Same rules as MerchantsProduct.getValueOtherAttr: "" when the property is missing.
	 */
	public String getValueOtherAttr(String key) {
		if (propertiesJson != null) {
			try {
				// An empty or non-JSON propertiesJson, or a key whose value is not an object,
				// throws here. The exception is caught and the method returns "".
				JSONObject userProperty = new JSONObject(this.propertiesJson);
				if (userProperty.has(key)) {
					JSONObject boothJson = userProperty.getJSONObject(key);
					if (boothJson.has("value")) {
						return boothJson.getString("value");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public MerchantsImage getFirstImg() {
		if (images != null && images.size() > 0) {
			return images.get(0);
		}
		return null;
	}

	public MerchantsAddress getFirstAddress() {
		if (addressesList != null && addressesList.size() > 0) {
			return addressesList.get(0);
		}
		return null;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getShortDesc() {
		return shortDescription;
	}

	public String getLable() {
		return label;
	}

	public void setLable(String label) {
		this.label = label;
	}

	public String getMetaKeywords() {
		return metaKeywords;
	}

	public int getPriority() {
		return priority;
	}

	public String getHtmlPageUID() {
		return htmlPageUID;
	}

	public String getPropertiesJson() {
		return propertiesJson;
	}

	public List<MerchantsImage> getImages() {
		return images;
	}

	public List<MerchantsAddress> getAddressesList() {
		return addressesList;
	}

	public void setAddressesList(List<MerchantsAddress> addressesList) {
		this.addressesList = addressesList;
	}

	public List<MerchantsCategory> getCategories() {
		return categories;
	}
}
