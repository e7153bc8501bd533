/*
 * Keeps the user's saved routes as one JSON array string in shared preferences, under the
 * "routeKey" entry of the "next_ui" file. Every change is a read-modify-write of the whole list:
 * the stored string is parsed into SuyunRoute objects, the list is edited in memory, then
 * serialized back and committed. Routes are told apart only by their timeTag, which is how delete
 * and modify find their target. The preferences handle lives in the static SpotLiveEngine.userInfo
 * and is opened by whichever read or write comes first.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuyunRouteManager {
	
	/**
	 * Preferences key holding the serialized list; the other three constants are the field names
	 * inside each route's JSON object.
	 */
	private static final String routeKey = "routeKey";
	
	private static final String routeTitle = "routeTitle";
	private static final String routeArray = "routeArray";
	private static final String timeTag = "timeTag";
	
	/**
	 * Appends without checking for an existing timeTag, so adding the same route twice stores two
	 * entries.
	 */
	public static void addNewRoute(SuyunRoute route, Context context){
		saveSingleRoute2Share2p(context, route);
	}
	
	public static void deleteRoute(SuyunRoute route, Context context){
		List<SuyunRoute> routeList = getRouteListFromShare2p(context);
		
		if(routeList.size() == 0){
			return;
		}
		
		// Only the first route whose timeTag matches is removed. The break right after remove is
		// required, because going on with a for-each over the list after removing from it would
		// throw ConcurrentModificationException.
		for(SuyunRoute tempRoute : routeList){
			if(tempRoute.timeTag.equals(route.timeTag)){
				routeList.remove(tempRoute);
				break;
			}
		}
		
		saveRouteList2Share2p(context, routeList);
	}
	
	public static List<SuyunRoute> getRouteListFromShare2p(Context context){
		List<SuyunRoute> routeList = new ArrayList<SuyunRoute>();
		
		// Opens the preferences on first use and stores the handle in the shared static field, so
		// later calls reuse it.
		if (SpotLiveEngine.userInfo == null)
			SpotLiveEngine.userInfo = context.getSharedPreferences("next_ui", Context.MODE_PRIVATE);
		
		String routeArray = SpotLiveEngine.userInfo.getString(routeKey, "");
		
		// A missing entry reads as "" and yields an empty, mutable list, which callers then append
		// to or edit.
		if(!routeArray.equals("")){
			return getRoutesFromJsonStr(routeArray);
		}
		
		return routeList;
	}
	
	/**
	 * A route with a JSON error is skipped and parsing goes on with the next one, so a partly
	 * broken string gives a shorter list rather than an exception.
	 */
	public static List<SuyunRoute> getRoutesFromJsonStr(String routesJson){
		List<SuyunRoute> routeList = new ArrayList<SuyunRoute>();
		
		try {
			JSONArray jsonArray = new JSONArray(routesJson);
			
			int count = jsonArray.length();
			for(int i = 0;i < count; i ++){
				JSONObject jsonRoute = (JSONObject) jsonArray.opt(i);
				
				try {
				SuyunRoute route = new SuyunRoute();
				// The title is optional and stays null when absent. timeTag and the address array
				// are required: a missing one throws and drops just this route.
				route.routeTitle = jsonRoute.optString(routeTitle, null);
				route.timeTag = jsonRoute.getString(timeTag);
				
				JSONArray addrArr = jsonRoute.getJSONArray(routeArray);
				int addrCount = addrArr.length();
				List<SuyunSingleAddressInfo> routeList1 = new ArrayList<SuyunSingleAddressInfo>();
				for(int j = 0;j < addrCount; j ++){
					routeList1.add(SuyunSingleAddressInfo.getSingleInfo(addrArr.getString(j)));
				}
				route.setRoute(routeList1);
				
				routeList.add(route);
				} catch (JSONException e) {
					e.printStackTrace();
					
					AyLog.d("Suyun", "getRoutesFromJsonStr => " + e.getMessage());
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			
			AyLog.d("Suyun", "getRoutesFromJsonStr => " + e.getMessage());
		}
		
		return routeList;
		
	}
	
	private static void modifyCurrentRoute(Context context, SuyunRoute route){
		List<SuyunRoute> routeList = getRouteListFromShare2p(context);
		
		if(routeList.size() == 0){
			return;
		}
		
		// There is no break here, so every route with the same timeTag gets the new title and
		// addresses. With no match, the list is saved back unchanged.
		for(SuyunRoute tmpRoute : routeList){
			if(tmpRoute.timeTag.equals(route.timeTag)){
				tmpRoute.routeTitle = route.routeTitle;
				tmpRoute.setRoute(route.getRoute());
			}
		}
		
		saveRouteList2Share2p(context,routeList);
	}
	
	public static void modifyRoute(SuyunRoute route, Context context){
		modifyCurrentRoute(context, route);
	}
	
	public static String routeList2JsonStr(List<SuyunRoute> routeList){
		JSONArray JSONARR = new JSONArray();
		
		int routeCount = routeList.size();
		for(int i = 0;i < routeCount; i ++){
			SuyunRoute route = routeList.get(i);
			JSONObject jsonRoute = new JSONObject();
			// A route that fails to serialize is left out of the array, since its object is only
			// added after all its fields are put.
			try {
				jsonRoute.put(timeTag, route.timeTag);
				jsonRoute.put(routeTitle, route.routeTitle);
				
				JSONArray jsonArr = new JSONArray();
				List<SuyunSingleAddressInfo> routeList1 = route.getRoute();
				int addCount = routeList1.size();
				for(int j = 0;j < addCount; j ++){
					jsonArr.put(SuyunSingleAddressInfo.singleInfo2JsonObj(routeList1.get(j)));
				}
				
				jsonRoute.put(routeArray, jsonArr);
				
				JSONARR.put(jsonRoute);
				
			} catch (JSONException e) {
				e.printStackTrace();
				
				AyLog.d("Suyun", "routeList2JsonStr => " + e.getMessage());
			}
		}
		
		String jsonStr = JSONARR.toString();
		AyLog.d("Suyun", "routeList2JsonStr => " + jsonStr);
		
		return jsonStr;
	}
	
	private static void saveRouteList2Share2p(Context context , List<SuyunRoute> routeList){
		if (SpotLiveEngine.userInfo == null)
			SpotLiveEngine.userInfo = context.getSharedPreferences("next_ui", Context.MODE_PRIVATE);
		
		// commit() writes synchronously and replaces the whole stored string.
		SpotLiveEngine.userInfo.edit().putString(routeKey, routeList2JsonStr(routeList)).commit();
	}
	
	private static void saveSingleRoute2Share2p(Context context, SuyunRoute route){
		List<SuyunRoute> routeList = getRouteListFromShare2p(context);
		
		routeList.add(route);
		
		saveRouteList2Share2p(context, routeList);
	}

}
