/*
 * Connects screens to a server sync handler through a key-to-updater map. A caller registers an
 * updater under its transaction's key; registration sets the updater's title from stored items and
 * queues a server request. When an event with opcode 11 or 19 arrives, the updater for that
 * transaction's key refreshes its list and is then removed, so each registration serves a single
 * refresh. Every incoming event also dispatches a "start_download_background" message.
 */
package com.dalrator.sdk.engine.broker;

import android.content.Context;

import com.dalrator.myapp.system.event.DalratorEventListener;
import com.dalrator.myapp.system.event.EventDispatcher;
import com.dalrator.myapp.system.event.EventMessage;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.items.ServerDataSynchroHandler;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.protocole.AyModuleUpdateInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这个类的存在是为了拦截所有的请求 处理数据的更新机制
 */

public class SpotliveModelHandler extends DalratorEventListener{
	/**
	 * Static, so every instance of this handler shares one map; a second registration under the
	 * same key replaces the first updater.
	 */
	public static Map<String,AyModuleUpdateInterface> transactionKeyUpdaterContainer = new HashMap<String,AyModuleUpdateInterface>();

	Context context;
	public EventDispatcher spotliveModeHandle_eventBinder = new EventDispatcher();
	ServerDataSynchroHandler dataSynchroHandler;
	EventMessage iue_start_downloadbackground;
	public SpotliveModelHandler(Context context){
		this.context = context;
		dataSynchroHandler = new ServerDataSynchroHandler(context,this);
		// Subscribes this handler to "data_save_to_db_over" events, which reach processEvent.
		this.setupListener(context, "data_save_to_db_over");
		
 		dataSynchroHandler.stackType = 1;
	}
	
	/**
	 * Uses only the first stored item of the transaction and returns early when there are none. If
	 * the parent item is also missing, the title passed on stays null or empty.
	 */
	private void mountItemIdList(AyTransaction transaction, AyModuleUpdateInterface amui) {
		if(transaction != null){
			List <Item> itemList = null;
			itemList = MousekeTools.getAllItems(transaction.getTransactionId());
			if(itemList.size() == 0){
				return;
			}
			Item item = null;
			item = itemList.get(0);
			if(item!=null){
				String itemTitle = item.getScreentitle();
				// fall back to the parent item's title when no screen title is set
				if(itemTitle==null||"".equals(itemTitle)){
					Item item2 = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
					if(item2!=null){
						itemTitle = item2.getTitle();
					}
				}
				if(amui != null){
					amui.setAyTitle(itemTitle);
				}
			}
		}
	}
	
	/**
	 * After this the map is empty, so registerLevel and processEvent can use it again, while
	 * unRegisterLevel checks for null.
	 */
	public void clearUpdaterContainer(){
		if(transactionKeyUpdaterContainer != null){
			transactionKeyUpdaterContainer.clear();
			transactionKeyUpdaterContainer = new HashMap<String,AyModuleUpdateInterface>();
		}
	}
	
	
	/**
	 * Reads the same show-item list that getItemIdListSize counts, so index must be below that
	 * size; an empty list gives null for any index.
	 */
	public Item getItemAtPosition(AyTransaction transaction,int index) {
		List <Item> itemList = null;
		itemList = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);

		if(itemList.size() == 0){
			return null;
		}
		Item item = null;
		item = itemList.get(index);
		
		return item;
	}
	
	/**
	 * A null list counts as 0.
	 */
	public int getItemIdListSize(AyTransaction transaction) {
		int size = 0;
		List <Item> itemList = null;
		itemList = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
		if(itemList != null){
			size = itemList.size();
			itemList.clear();
			itemList = null;
		}
		return size;
	}
	
	public boolean hasTask(){
		return this.dataSynchroHandler.hasTask();
	}
	
	/**
	 * Same two steps as updateFromServer: queue the transaction, then ask the sync handler to run
	 * its queue.
	 */
	public void postDataToServer(final AyTransaction transaction) {
		dataSynchroHandler.addNewRequest(transaction);
		dataSynchroHandler.executeRequest();
	}
	
	@Override
	public void processEvent(EventMessage message) {
		// every incoming event also triggers the background download notification
		iue_start_downloadbackground = new EventMessage(0, 20, 0);
		spotliveModeHandle_eventBinder.dispatch(iue_start_downloadbackground,context, "start_download_background");
		switch (message.getOpCode()){
		case 11:
		case 19:
			AyTransaction transaction = message.getTransaction();
			// Looks up the updater by the same createKey value that registerLevel stored it under;
			// if nothing was registered, only the title lookup runs.
			AyModuleUpdateInterface amui = transactionKeyUpdaterContainer.get(transaction.createKey());
			mountItemIdList(transaction, amui);
			if(amui != null){
				amui.updateList();
				// Removing the entry after the refresh means a later event for this key does
				// nothing until the screen registers again.
				unRegisterLevel(transaction);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 注册 、更新执行函数
	 * @param postAction
	 * @param amuf
	 */
	public void registerAndUpdate(AyTransaction postAction,AyModuleUpdateInterface amuf){
		if(amuf != null){
			// Registering first means the updater is already in the map when an event for this
			// transaction arrives. A null updater skips both the registration and the request.
			this.registerLevel(postAction, amuf);
			updateFromServer(postAction);
		}
	}
	/**
	 * 注册对应的view界面 添加到对应的容器中
	 * @param postAction
	 * @param amuf
	 */
	public void registerLevel(AyTransaction postAction,AyModuleUpdateInterface amuf){
		mountItemIdList(postAction, amuf);
		if(amuf != null){
			// Only a non-null updater is stored, although the title lookup above runs in either
			// case.
			transactionKeyUpdaterContainer.put(postAction.createKey(), amuf);
		}
	}
	
	/**
	 * Hands the transaction to the sync handler's stopThread; the registered updater stays in the
	 * map.
	 */
	public void stopAsyncTask(AyTransaction postAction){
		dataSynchroHandler.stopThread(postAction);
	}
	/**
	 * 注销对应的view界面 从对应的容器中的容器中删除
	 * @param postAction
	 */
	public void unRegisterLevel(AyTransaction postAction){
		if(postAction != null && transactionKeyUpdaterContainer != null){
			transactionKeyUpdaterContainer.remove(postAction.createKey());
		}
	}

	public void updateFromServer(AyTransaction transaction) {
		dataSynchroHandler.addNewRequest(transaction);
		dataSynchroHandler.executeRequest();
	}

}
