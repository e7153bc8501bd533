/*
 * Narrows the synced item list to the item ids chosen for the user's member level. initSelectItems
 * reads the transaction's item and passes the first level name of the logged-in user, or "newUser"
 * when the level list is null, to getItemIds. That parses the item's option7 as a JSON object
 * keyed by level, each value an array of ids, into selectItemIDs.
 */
package com.dalrator.sdk.ui.module.dianlan;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.syncitem.BaseSyncItemListModule;
import com.dalrator.sdk.ui.view.adapter.ExplorerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowItemsByLevelModule extends BaseSyncItemListModule {


	public ShowItemsByLevelModule(Context context) {
		super(context);
	}
	//refresh itemid according to Huiyuan level
	private void getItemIds(Item item,String level){
		AyLog.d("会员级别", level);
		String itemIds = item.getOption7();
		boolean isJsonstring = MousekeTools.isJsonString(itemIds);
		
		if (isJsonstring) {
			try {
				JSONObject json = new JSONObject(itemIds);
				// E.g. {"gold":[3,7]} with level "gold" gives [3, 7]; a missing key or empty array
				// leaves selectItemIDs as it was.
				if(json.has(level)) {
					JSONArray array=json.getJSONArray(level);
					int size = array.length();
					if (size>0) {
						selectItemIDs = new ArrayList<Long>();
						for(int i=0;i<size;i++){
							selectItemIDs.add(array.getLong(i));
						}
					}
				}
			} catch (JSONException e) {
				// Errors are only printed; ids added before a failing getLong stay in the new
				// list.
				e.printStackTrace();
			}

		}
		if(selectItemIDs!=null){
			int l=selectItemIDs.size();
			for(int i=0;i<l;i++){
				AyLog.d("会员级别", selectItemIDs.get(i)+"\n");
			}
		}
		
		
	}

	@Override
	protected void initSelectItems() {
		item = MousekeTools.getItemWithTransaction(transaction);	
		// No logged-in user, or an empty level list, leaves the selection untouched.
		if (loginUserInfo!=null) {
			List<String> levels = loginUserInfo.getHuiyuanLevelName();
			if (levels!=null) {
				if (levels.size()>0) {
					String level = levels.get(0);		
					getItemIds(item, level);
				}
			}else {//新注册会员
				getItemIds(item, "newUser");
			}
		}
	}
	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		setListAdapter(new ExplorerAdapter(context));
	}

}
