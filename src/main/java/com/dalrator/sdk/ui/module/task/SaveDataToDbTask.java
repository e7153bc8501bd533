package com.dalrator.sdk.ui.module.task;

import android.os.AsyncTask;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.ItemDao;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.JsonParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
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
	 * @param type when not empty, only the items of this type are stored
	 * @param shouldDelete the response is the whole level: stored children it no longer holds are
	 *            deleted
	 * @param layoutDumpAll the response is the whole layout below the level: the levels below
	 *            that it carries are pruned the same way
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
		// Pruning and saving share one transaction, so if either throws, endTransaction rolls both
		// back and the stored level is never left half replaced.
		SpotLiveEngine.db.beginTransaction();
		try {
			// Only a real item array may remove stored items; saveDateToDB ignores anything else.
			if ((shouldDelete || layoutDumpAll) && MousekeTools.isJsonArrayString(result)) {
				// A fresh visited set for each save; it keeps a parent chain that loops back from
				// recursing without end.
				pruneChildren(transaction.getTransactionId(), getReplyChildren(), new HashSet<Long>());
			}
			MousekeTools.saveDateToDB(transaction, result, type, false);
			// Reached only when neither step threw; otherwise the deletes are discarded along with
			// the save.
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

	/** The item ids of the reply by parent id; items without a parent belong to the level. */
	private Map<Long, Set<Long>> getReplyChildren() {
		Map<Long, Set<Long>> replyChildren = new HashMap<Long, Set<Long>>();
		// The level always has an entry, even for an empty array, so an empty reply deletes all of
		// the level's stored children.
		replyChildren.put(transaction.getTransactionId(), new HashSet<Long>());
		for (Item item : JsonParser.getNoteList(result, Item.completeModify)) {
			// Items without an id cannot match a stored row, so they keep nothing.
			if (item.getItemId() == null)
				continue;
			Long parentId = item.getParentId() == null ? transaction.getTransactionId() : item.getParentId();
			Set<Long> ids = replyChildren.get(parentId);
			if (ids == null) {
				ids = new HashSet<Long>();
				replyChildren.put(parentId, ids);
			}
			ids.add(item.getItemId());
		}
		return replyChildren;
	}

	/**
	 * Drops the stored children of parentId that the reply no longer holds, with everything below
	 * them. With layoutDumpAll the kept children whose own level the reply also carries are
	 * pruned the same way.
	 */
	private void pruneChildren(Long parentId, Map<Long, Set<Long>> replyChildren, Set<Long> visited) {
		// Each parent is pruned at most once per save.
		if (parentId == null || !visited.add(parentId))
			return;
		Set<Long> kept = replyChildren.get(parentId);
		for (Item child : MousekeTools.getAllItems(parentId)) {
			if (kept != null && kept.contains(child.getItemId())) {
				// Without layoutDumpAll only the level's direct children are pruned; kept children
				// keep their stored descendants as they are.
				if (layoutDumpAll && replyChildren.containsKey(child.getItemId()))
					pruneChildren(child.getItemId(), replyChildren, visited);
			} else {
				deleteWithDescendants(child, visited);
			}
		}
	}

	/** Deletes the item, and its children too unless the same item is still stored elsewhere. */
	private void deleteWithDescendants(Item item, Set<Long> visited) {
		Long itemId = item.getItemId();
		// Counted before the delete. With copies 2 the item is also stored under another parent,
		// so only this row goes and its children stay for the other copy.
		long copies = SpotLiveEngine.itemDao.queryBuilder().where(ItemDao.Properties.ItemId.eq(itemId)).count();
		SpotLiveEngine.itemDao.delete(item);
		// The row itself is always deleted; visited only stops the walk below it from repeating or
		// looping.
		if (itemId == null || copies > 1 || !visited.add(itemId))
			return;
		for (Item child : MousekeTools.getAllItems(itemId)) {
			deleteWithDescendants(child, visited);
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
