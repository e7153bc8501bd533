/*
 * Keeps the user's favourite product ids as one string in preferences under
 * "saveFavoriteProductIds2Local" and syncs it with a server through CollectionOperator. Fetching
 * scans the server's collections for the lazy-boss favourite one and overwrites the local string
 * with its value. Posting wraps the local string in such a collection and sends it with the
 * "write" action. Both network calls hide the operator's dialog and do nothing on failure.
 */
package com.dalrator.sdk.beans.merchants;

import android.content.Context;

import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;

import java.util.ArrayList;
import java.util.List;

public class FavoriteProductTool {
	
	
	
	public static String getFavoriteProductIdsFromLocal(Context context){
		// init runs before each read and write, so these helpers need no earlier setup; a missing
		// key reads as the empty string.
		PreferenceUtil.init(context);
		return PreferenceUtil.getString("saveFavoriteProductIds2Local", "");
	}
	
	public static void saveFavoriteProductIds2Local(Context context,String Ids){
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("saveFavoriteProductIds2Local", Ids);
	}
	
	public static void getFavoriteProductIdsFromService(final Context context){
		CollectionOperator operator = new CollectionOperator(context);
		operator.hideDialog(true);
		operator.getResponse(context,new CollectionOperator.CollectionResultListener() {
			
			@Override
			public void onSuccess(String message) {
				List<ShunfengcheCollection> tmpArrayList = new ArrayList<ShunfengcheCollection>();
				tmpArrayList.clear();
				tmpArrayList = ShunfengcheCollection.getShunfengcheCollections(message);
				
				// An empty reply leaves the locally saved ids untouched.
				if(tmpArrayList.size()==0)
					return;
				for (ShunfengcheCollection collection : tmpArrayList) {
					// Only the first matching collection is saved; the return skips any later
					// match.
					if(collection.isLazyBossProductFavoriteCollection()){
						saveFavoriteProductIds2Local(context, collection.getValue());
						return;
					}
				}
				
				
			}
			
			@Override
			public void onFailed(String failedMsg) {
				
			}
		});
	}
	
	public static void postIds2Service(final Context context){
		CollectionOperator operator = new CollectionOperator(context);
		operator.hideDialog(true);
		List<ShunfengcheCollection> shunfengcheCollections = new ArrayList<ShunfengcheCollection>();
		// The local string, possibly empty, is sent as is, so the server copy is replaced by
		// whatever is stored here.
		ShunfengcheCollection collection = ShunfengcheCollection.getLazyBossProductFavoriteCollection(
				getFavoriteProductIdsFromLocal(context), "write");
		shunfengcheCollections.clear();
		shunfengcheCollections.add(collection);
		
		operator.sendRequest(ShunfengcheCollection.getEntity(shunfengcheCollections), 
				"write", new CollectionOperator.CollectionResultListener() {
					@Override
					public void onSuccess(String message) {
						
					}
					
					@Override
					public void onFailed(String failedMsg) {
						
					}
				});
	}
}
