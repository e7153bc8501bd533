package com.dalrator.sdk.ui.module.task;

import android.os.AsyncTask;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores a sync response (a JSON array of items) for one transaction level into the item table,
 * off the main thread and inside one database transaction, then tells the listener on the main
 * thread that the save is over.
 */
public class SaveDataToDbTask extends AsyncTask<Void, Integer, Boolean> {
	private static final String TAG = SaveDataToDbTask.class.getSimpleName();

	public interface SaveDataListener {
		void onSaveSuccess();
	}

	private AyTransaction transaction;
	private String result;
	private String type;
	private boolean shouldDelete;
	private boolean layoutDumpAll;
	private SaveDataListener saveDataListener;

	/**
	 * @param shouldDelete the response is the whole level: the stored children of the level are
	 *            dropped before it is saved
	 * @param layoutDumpAll the response is the whole layout below the level: all stored
	 *            descendants are dropped, not only the children
	 */
	public SaveDataToDbTask(AyTransaction transaction, String result, String type,
			boolean shouldDelete, boolean layoutDumpAll, SaveDataListener saveDataListener) {
		this.transaction = transaction;
		this.result = result;
		this.type = type;
		this.shouldDelete = shouldDelete;
		this.layoutDumpAll = layoutDumpAll;
		this.saveDataListener = saveDataListener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean saved = false;
		SpotLiveEngine.db.beginTransaction();
		try {
			if (shouldDelete || layoutDumpAll) {
				deleteChildren(transaction.getTransactionId(), layoutDumpAll, new HashSet<Long>());
			}
			MousekeTools.saveDateToDB(transaction, result, type, false);
			SpotLiveEngine.db.setTransactionSuccessful();
			saved = true;
		} catch (Exception e) {
			e.printStackTrace();
			AyLog.d(TAG, "save failed for parentID=" + transaction.getTransactionId());
		} finally {
			SpotLiveEngine.db.endTransaction();
		}
		return saved;
	}

	/** Deletes the stored children of parentId, and with deep their children too. */
	private void deleteChildren(Long parentId, boolean deep, Set<Long> visited) {
		if (parentId == null || !visited.add(parentId))
			return;
		List<Item> children = MousekeTools.getAllItems(parentId);
		if (children == null)
			return;
		for (Item child : children) {
			if (deep)
				deleteChildren(child.getItemId(), true, visited);
			SpotLiveEngine.itemDao.delete(child);
		}
	}

	@Override
	protected void onPostExecute(Boolean saved) {
		// The listener hears of the end of the save even when it failed, so the request queue and
		// the waiting screens move on.
		if (saveDataListener != null)
			saveDataListener.onSaveSuccess();
	}
}
