/*
 * Builds JSONObject request bodies for booth, product, order and client queries, as static helpers
 * that share no state. Each one catches JSONException, prints it and returns the object as filled
 * so far. Most booth and product queries pick an operation code and stamp modifdatetime with the
 * current time in whole seconds. Several omit the page key when pageIndex equals defaultPage.
 * Filter strings holding an xxxIds=[...] list pass through resetIds, which sorts the first such
 * list ascending with sortIntegerList.
 */
package com.dalrator.sdk.ui.module.task;

import android.text.TextUtils;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.engine.SpotLiveEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskJsonBody {
	/**
	 * Builders that compare against this value leave the page key out; the others send -1 as
	 * given.
	 */
	public static final int defaultPage = -1;// 每个请求默认页数
	/**
	 * Default pageSize for booth and product filter queries and for lazyBossSearchOrders.
	 */
	public static final int productCount = 25;
	public static final int boothCount = 10;
	/**
	 * pageSize used by the order queries.
	 */
	public static final int getOrderCount = 10;
	public static final int withNoProduct = 0;// 请求订单数据不带出productItems
	public static final int withProduct = 1;// 请求订单数据带出productItems

	public static JSONObject getMissionsJson(int pageIndex) {
		JSONObject json = new JSONObject();
		try {
			json.put("page", pageIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject json_GetBoothByDisAndKeywords(String miles,
			String keyWords, int pageIndex) {
		JSONObject json = new JSONObject();
		try {
			// Only JSONException is caught, so a null last known location throws
			// NullPointerException out of this method.
			GpsLocation location = SpotLiveEngine.instance
					.readLastKnownLocation();
			String latitude = location.getLatitude();
			String longitude = location.getLongitude();
			json.put("radius", miles);
			json.put("longitude", longitude);
			json.put("assetKind", "booth");
			json.put("keywords", keyWords);
			json.put("latitude", latitude);
			json.put("type", "location");
			json.put("page", pageIndex);
			// Sends maxPriority and always sends keywords; the coordinate overload below drops
			// empty keywords and sends returnBooth instead.
			json.put("maxPriority", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	public static JSONObject json_GetBoothByDisAndKeywords(String miles,
			String latitude, String longitude, String keyWords, int pageIndex) {
		JSONObject json = new JSONObject();
		try {
			json.put("radius", miles);
			json.put("longitude", longitude);
			json.put("assetKind", "booth");
			// Both null and empty keywords leave the key out.
			if (keyWords != null && !"".equals(keyWords))
				json.put("keywords", keyWords);
			json.put("latitude", latitude);
			json.put("type", "location");
			json.put("returnBooth", "1");
			json.put("page", pageIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 请求位置
	 */
	public static JSONObject json_GetBoothByFilter(String filter, int pageIndex) {
		JSONObject json = new JSONObject();
		try {
			json.put("filter", filter);
			json.put("operation", 4);
			json.put("page", pageIndex);
			// currentTimeMillis / 1000 truncates to whole seconds, e.g. 12345678 ms becomes 12345.
			json.put("modifdatetime", System.currentTimeMillis() / 1000);
			json.put("pageSize", productCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject json_GetBoothByFilter(String filter, int pageSize,
			int pageIndex) {
		JSONObject json = new JSONObject();
		try {
			json.put("filter", filter);
			json.put("operation", 4);
			json.put("page", pageIndex);
			json.put("modifdatetime", System.currentTimeMillis() / 1000);
			// Same body as the one-page overload, but with a page size from the caller instead of
			// productCount.
			json.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject json_GetBoothByFilterAndTrim(String filter,
			String trim, int pageIndex) {
		JSONObject json = new JSONObject();
		try {
			// trim is sent only when non-null and non-empty, and this variant sends no pageSize.
			if (trim != null && !trim.equals("")) {
				json.put("trim", trim);
			}
			json.put("filter", filter);
			json.put("operation", 4);
			json.put("page", pageIndex);
			json.put("modifdatetime", System.currentTimeMillis() / 1000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject json_GetBoothDetailsById(String parentId,
			String trim) {
		JSONObject json = new JSONObject();
		try {
			// Unlike json_GetBoothByFilterAndTrim, an empty trim is still sent here; only null
			// leaves it out.
			if (trim != null) {
				json.put("trim", trim);
			}
			json.put("modifdatetime", System.currentTimeMillis() / 1000);
			json.put("operation", 4);
			json.put("parentId", parentId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject json_GetBoothWithAddress(String parentIds,
			String filter, String trim, int pageSize, long offset) {
		JSONObject json = new JSONObject();
		try {
			// A null parentIds becomes an empty filter string after resetIds.
			parentIds = resetIds(parentIds);
			if (!TextUtils.isEmpty(filter)) {
				json.put("sortWith", filter);
			}
			// JSONObject.put with a null value removes the key, so a null trim is simply absent.
			json.put("trim", trim);
			json.put("operation", 4);
			// The offset argument is sent under parentId, and only when it differs from
			// ServerConfig.invalidId.
			if (offset != ServerConfig.invalidId.longValue()) {
				json.put("parentId", offset);
			}
			json.put("filter", parentIds);
			json.put("modifdatetime", System.currentTimeMillis() / 1000);
			// The page key carries the pageSize argument, not a page index.
			json.put("page", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject json_GetCateNamesWithBoothIdAndCateId(
			String parentId, int pageIndex) {
		JSONObject json = new JSONObject();
		try {
			// Operation 5 takes the single parentId as the filter.
			json.put("operation", 5);
			json.put("filter", parentId);
			json.put("modifdatetime", System.currentTimeMillis() / 1000);
			json.put("page", pageIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 获取绑定的订单
	 * 
	 * @param pageIndex
	 *            页数
	 * @param withProducts
	 *            值为0时不返回商品信息，值为1时返回商品信息
	 */
	public static JSONObject json_GetLazyBossBindOrders(int pageIndex,
			int withProducts) {
		JSONObject json = new JSONObject();
		try {
			// page is omitted at defaultPage, and withProducts goes inside a nested filters
			// object.
			json.put("operation", "aysearch");
			if (pageIndex != defaultPage) {
				json.put("page", pageIndex);
			}
			json.put("pageSize", getOrderCount);
			JSONObject filters = new JSONObject();
			filters.put("withProducts", withProducts);
			json.put("filters", filters);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject json_GetProductDetailsById(String productId) {
		JSONObject json = new JSONObject();
		try {
			json.put("modifdatetime", System.currentTimeMillis() / 1000);
			// Operation 7 with the product id under parentId.
			json.put("operation", 7);
			json.put("parentId", productId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject json_GetProductNearBy(String keywords,
			String latitude, String longitude, String miles, int pageIndex) {
		JSONObject json = new JSONObject();
		try {
			// No operation code or timestamp here; every argument is sent as given.
			json.put("latitude", latitude);
			json.put("longitude", longitude);
			json.put("radius", miles);
			json.put("keywords", keywords);
			json.put("page", pageIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject json_GetProductWithCategoryIds(String categoryIds,
			String filter, int pageIndex) {
		JSONObject json = new JSONObject();
		try {
			// resetIds never returns null, so the contains check below cannot fail on a null
			// filter.
			categoryIds = resetIds(categoryIds);
			json.put("operation", 7);
			if (!TextUtils.isEmpty(filter)) {
				json.put("sortWith", filter);
			}
			// Filters naming explicit productIds get no pageSize; any other filter is limited to
			// productCount.
			if (!categoryIds.contains("productIds=")) {
				json.put("pageSize", productCount);
			}
			json.put("filter", categoryIds);
			json.put("modifdatetime", System.currentTimeMillis() / 1000);
			json.put("page", pageIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject json_GetProductsByFilter(String filter,
			String pageSize, int pageIndex) {
		JSONObject json = new JSONObject();
		try {
			json.put("modifdatetime", System.currentTimeMillis() / 1000);
			json.put("operation", 7);
			filter = resetIds(filter);
			json.put("filter", filter);
			// The pageSize argument is sent as sortWith; the actual page size is productCount.
			if (!TextUtils.isEmpty(pageSize)) {
				json.put("sortWith", pageSize);
			}
			if (pageIndex != defaultPage) {
				json.put("page", pageIndex);
			}
			// 有productIds时不设pageSize
			if (filter != null && !filter.contains("productIds=")) {
				json.put("pageSize", productCount);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject json_GetProductsByFilter(String filter,
			String pageSize, int pageNum, int pageIndex) {
		JSONObject json = new JSONObject();
		try {
			filter = resetIds(filter);
			// Here pageNum becomes pageSize, pageSize becomes sortWith, and page is sent even at
			// defaultPage.
			json.put("filter", filter);
			if (!TextUtils.isEmpty(pageSize)) {
				json.put("sortWith", pageSize);
			}
			json.put("page", pageIndex);
			if (!filter.contains("productIds=")) {
				json.put("pageSize", pageNum);
			}
			json.put("operation", 7);
			json.put("modifdatetime", System.currentTimeMillis() / 1000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject json_GetProductsNearBy(String pageSize, int miles,
			String latitude, String longitude) {
		JSONObject json = new JSONObject();
		try {
			// The pageSize argument is sorted by resetIds and sent as the filter.
			pageSize = resetIds(pageSize);
			json.put("filter", pageSize);
			json.put("radius", miles);
			json.put("latitude", latitude);
			json.put("longitude", longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 订单系统查询订单
	 * 
	 * @param orderNumber
	 *            订单号
	 * @param opration
	 *            操作类型
	 * @param isDriver
	 *            是否为司机
	 * @param pageIndex
	 *            页数
	 */
	public static JSONObject json_SuyunOrders(String orderNumber,
			String opration, String isDriver, int pageIndex) {
		JSONObject json = new JSONObject();
		try {
			// orderNumber and isDriver are optional; the operation name comes from the caller.
			if (orderNumber != null) {
				json.put("orderNumber", orderNumber);
			}
			if (pageIndex != defaultPage) {
				json.put("page", pageIndex);
			}
			json.put("operation", opration);
			if (isDriver != null) {
				json.put("isDriver", isDriver);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject json_getShippingBind(String order,
			String hiddenShippingFee, String notice, int shipmentStatus) {
		JSONObject json = new JSONObject();
		try {
			// Any null string argument drops its key, because put with null removes it.
			json.put("operation", "shippingBind");
			json.put("order", order);
			json.put("hiddenShippingFee", hiddenShippingFee);
			json.put("notice", notice);
			json.put("shipmentStatus", shipmentStatus);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject json_getTributeOfTudi(int pageIndex, int level,
			int userStatOnly) {
		JSONObject json = new JSONObject();
		try {
			// Every argument is sent as given, including a page of -1.
			json.put("page", pageIndex);
			json.put("level", level);
			json.put("userStatOnly", userStatOnly);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * lazy boss修改订单
	 * 
	 * @param orderNumber
	 *            订单号
	 * @param newPrice
	 *            修改后的订单价格
	 * @param tuningComment
	 *            订单修改理由
	 */
	public static JSONObject json_modifyOrder(String orderNumber,
			double newPrice, String tuningComment) {
		JSONObject json = new JSONObject();
		try {
			json.put("orderNumber", orderNumber);
			// newPrice is stored as a JSON number.
			json.put("newPrice", newPrice);
			json.put("tuningComment", tuningComment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 查询订单信息 (按订单日期升序排序)
	 * 
	 * @param pageIndex
	 *            页数
	 */
	public static JSONObject lazyBossSearchOrders(int pageIndex) {
		JSONObject json = new JSONObject();
		try {
			// Sorted by orderDate ascending through a nested sort object, 25 per page.
			if (pageIndex != defaultPage) {
				json.put("page", pageIndex);
			}
			json.put("pageSize", productCount);
			json.put("operation", "searchOrder");
			JSONObject sort = new JSONObject();
			sort.put("orderDate", "ASC");
			json.put("sort", sort);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject lazyBossWuliuOrders(int pageIndex,
			int withProducts, String startTime) {
		JSONObject json = new JSONObject();
		try {
			if (pageIndex != defaultPage) {
				json.put("page", pageIndex);
			}
			// Filters to shippingMode 1 and adds issueAfter only for a non-null startTime; no
			// pageSize is sent.
			json.put("operation", "aysearch");
			JSONObject filters = new JSONObject();
			filters.put("shippingMode", 1);
			if (startTime != null) {
				filters.put("issueAfter", startTime);
			}
			filters.put("withProducts", withProducts);
			json.put("filters", filters);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * lazy boss端请求订单
	 * 
	 * @param isNew
	 *            当false时附带bindBooth
	 * @param pageIndex
	 *            页数
	 * @param withProducts
	 *            值为0时不返回商品信息，值为1时返回商品信息
	 */
	public static JSONObject makeLazyBossOrderJson(boolean isNew,
			int pageIndex, int withProducts) {
		JSONObject json = new JSONObject();
		try {
			// Same body as json_GetLazyBossBindOrders, with bindBooth 1 added for existing
			// entries.
			if (!isNew) {
				json.put("bindBooth", 1);
			}
			json.put("operation", "aysearch");
			if (pageIndex != defaultPage) {
				json.put("page", pageIndex);
			}
			json.put("pageSize", getOrderCount);
			JSONObject filters = new JSONObject();
			filters.put("withProducts", withProducts);
			json.put("filters", filters);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject makeNewOrderJson(boolean isNew, int pageIndex,
			int withProducts, String startTime) {
		JSONObject json = new JSONObject();
		try {
			// Like makeLazyBossOrderJson, plus an optional issueAfter filter when startTime is
			// non-null.
			if (!isNew) {
				json.put("bindBooth", 1);
			}
			json.put("operation", "aysearch");
			if (pageIndex != defaultPage) {
				json.put("page", pageIndex);
			}
			json.put("pageSize", getOrderCount);
			JSONObject filters = new JSONObject();
			filters.put("withProducts", withProducts);
			if (startTime != null) {
				filters.put("issueAfter", startTime);
			}
			json.put("filters", filters);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject makeSapeDownPaymentJson(String orderNumber) {
		JSONObject json = new JSONObject();
		try {
			// Single-key body carrying only the order number.
			json.put("orderNumber", orderNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 获取我的客户
	 * 
	 * @param pageIndex
	 *            页数
	 * @param subUser
	 *            下级用户
	 */
	public static JSONObject makeYuemeiGetMyClients(int pageIndex,
			String subUser) {
		JSONObject json = new JSONObject();
		try {
			// page is always sent; subUser only when non-null.
			json.put("page", pageIndex);
			if (subUser != null) {
				json.put("subUser", subUser);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject makeYuemeiRecommend(String recode) {
		JSONObject json = new JSONObject();
		try {
			// The recode argument goes out under the key code.
			json.put("code", recode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/*
	 * 将xxxIds=[...]中的id按从小到大重新排列
	 */
	public static String resetIds(String parentIds) {
		// A null input becomes an empty string, and an input with no xxxIds=[...] list is returned
		// unchanged.
		if (parentIds == null) {
			parentIds = "";
		} else {
			List<Integer> integers = null;
			// Matches lowercase letters, "Ids=[", digits and commas, then "]"; find stops at the
			// first match.
			Pattern pattern = Pattern.compile("(?:[a-z]*Ids=\\[)([0-9\\,]*)(?:\\])");
			Matcher matcher = pattern.matcher(parentIds);
			if (matcher.find()) {
				String idStr = matcher.group();
				// For "productIds=[30,4,17]" this gives "productIds" and "[30,4,17]".
				String[] arr = idStr.split("=");
				if (arr.length == 2) {
					integers = new ArrayList<Integer>();
					String idStrs = arr[1];
					try {
						//解析新的id组合
						JSONArray jay = new JSONArray(idStrs);
						int i = 0;
						for (i = 0; i < jay.length(); i++) {
							integers.add(jay.getInt(i));
						}
						
						//排序
						integers = sortIntegerList(integers, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					//组合
					int idsLength = integers.size();
					// Rebuilds the list without spaces, e.g. [4, 17, 30] becomes "[4,17,30]".
					StringBuilder additionBuilder = new StringBuilder();
					additionBuilder.append("[");
					for(int i = 0; i < idsLength;i++) {
						if(i == 0) {
							additionBuilder.append(integers.get(i));
						} else {
							additionBuilder.append(",");
							additionBuilder.append(integers.get(i));
						}
					}
					additionBuilder.append("]");
					
					String addstr = additionBuilder.toString();
					// replaceFirst rewrites only the first match with its sorted ids.
					parentIds = parentIds.replaceFirst("(?:[a-z]*Ids=\\[)([0-9\\,]*)(?:\\])", arr[0] + "=" + addstr);
				}
			}
		}
		return parentIds;
	}
	
	/**
	 * 插入排序算法
	 * @param sortObjects List 待排序集合ID数组
	 * @param asc true:从小到大排列。false：从大到小排列
	 * @return 排序后的集合
	 */
	private static List<Integer> sortIntegerList(List<Integer> sortObjects, boolean asc) {
		// Insertion sort done in place: the list passed in is changed and the same list is
		// returned.
		int size = sortObjects.size();
		for (int i = 1; i < size; i++) {
			// Moves element i left while it is out of order. [30,4,17] becomes [4,30,17] when i is
			// 1, then [4,17,30] when i is 2, stopping once 17 meets 4.
			for(int j = i;j>0;j--){
				
				boolean state;
				int intValue_1 = sortObjects.get(j);
				int intValue_2 = sortObjects.get(j-1);
				if(asc){
					state = intValue_1 < intValue_2;
				}else{
					state = intValue_1 > intValue_2;
				}
				
				if(state){
					int temp = sortObjects.get(j);
					sortObjects.set(j, sortObjects.get(j-1));
					sortObjects.set(j-1, temp);
				}else{
					// The prefix before j is already sorted, so the first pair in order ends this
					// pass.
					break;
				}
			}
		}
		
		return sortObjects;
	}
}
