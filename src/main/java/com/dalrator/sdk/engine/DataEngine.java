/*
 * Builds and sends one sync request for a transaction's level and hands the server reply to a save
 * task. syncData reads the level's own item and its cached children to choose the modify time, the
 * depth and whether to dump everything. It fills a SyncParametersClass, lets Req_Read_SyncStatus
 * write it into the POST, and posts an AyRunnable to ThreadEngine. The reply is saved to the
 * database when a macro mode asks for it or the JSON array is non-empty, and each outcome of the
 * request ends with syncComplete posted to the main looper.
 */
package com.dalrator.sdk.engine;

import android.content.Context;
import android.os.Handler;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.broker.items.SyncParametersClass;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Read_SyncStatus;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.SaveDataToDbTask;

import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;

public class DataEngine {
	/**
	 * Created lazily by getDE and reused by every later call.
	 */
	private static DataEngine instance;

	private DataEngine() {
	}

	/**
	 * True only when SpotLiveEngine.SecretKey matches the literal below and the type is one of the
	 * twelve listed strings; a null or empty type gives false.
	 */
	private boolean canAddBrowse(String mousekeType) {
		boolean canAdd=false;
		if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY")) {
			if (mousekeType != null && !"".equals(mousekeType)) {
				if (mousekeType.equals("2") || mousekeType.equals("4")
						|| mousekeType.equals("5") || mousekeType.equals("8")
						|| mousekeType.equals("9") || mousekeType.equals("12")
						|| mousekeType.equals("16") || mousekeType.equals("23")
						|| mousekeType.equals("27") || mousekeType.equals("29")
						|| mousekeType.equals("31") || mousekeType.equals("28")) {
					canAdd= true;
				}
			}
		}
		return canAdd;

	}

	public static DataEngine getDE() {
		if (instance == null)
			instance = new DataEngine();
		return instance;
	}

	private List<Item> loadLevelItemList(AyTransaction transaction) {
		List<Item> itemList = MousekeTools.getAllItems(transaction.getTransactionId());
		return itemList;
	}

	/**
	 * 同步数据
	 * 
	 * @param context
	 * @param hideDialog
	 * @param syncDataListener
	 */
	public void syncData(final AyTransaction transaction,
			final Context context, boolean hideDialog,
			final SyncDataListener syncDataListener) {
		// A null transaction returns without sending a request, so the listener is never called in
		// that case.
		if (transaction == null) {
			return;
		}
		HttpPost httpPost = new HttpPost(AppHelper.syncUrl);

		SyncParametersClass syncPC = new SyncParametersClass();
		Long transId = transaction.getTransactionId();
		Item transactionItem = MousekeTools.getItemFromItemId(transId,
				transaction.getParentId());
		String modifyTime = null;
		// With no stored item the modify time "0" is sent, and no later step changes it to
		// anything else.
		if (transactionItem == null) {
			modifyTime = "0";
		} else {
			modifyTime = transactionItem.getChildChangedDate();
			// A level seen for the first time (browse 0) of a listed type is marked browsed and
			// saved at once, before the request goes out.
			if (transactionItem.getBrowse() == 0
					&& canAddBrowse(transactionItem.getType())) {
				transactionItem.setBrowse(1l);
				SpotLiveEngine.itemDao.update(transactionItem);
			}
		}
		List<Item> nextChildren = loadLevelItemList(transaction);
		// An empty, non-null child list also forces "0"; a null list keeps the item's changed
		// date.
		if (nextChildren != null && nextChildren.size() == 0)
			modifyTime = "0";
		boolean ayforce = transaction.isAyforce();
		int deepness = 0;

		boolean dumpAll = true;

		if (transactionItem != null) {
			// The type-based tuning is skipped for the default user's own level, where dumpAll
			// stays true and deepness stays 0.
			if (transId.longValue() - AppHelper.defaultUserId.longValue() != 0) {
				// The user-info type wins only when it is 10065; otherwise the item's own type
				// decides. E.g. user type 3 and item type "1" give type "1".
				String type = SpotLiveEngine.userInfo.getInt("type", 0) + "";
				if (!type.equals("10065")) {
					type = transactionItem.getType();
				}
				long spotLayout = transaction.getSpotLayout();
				// Because && binds tighter than ||, the layout list only limits type "1"; types
				// 18, 6, 24 and 20 clear dumpAll for any layout. E.g. type "1" with layout 12
				// clears it, with layout 48 it stays true.
				if (type.equals("18") || type.equals("6") || type.equals("24")
						|| type.equals("20") || type.equals("1")
						&& (spotLayout - 16L == 0 || spotLayout - 2L == 0
								|| spotLayout - 12L == 0
								|| spotLayout - 13L == 0
								|| spotLayout - 11L == 0 || spotLayout - 6L == 0)) {
					dumpAll = false;
				}
				// Type "1" with layout 100000 or 15 asks for depth 3, layout 48 (or 6 when
				// cAisZhainan is true) for depth 2; other layouts keep 0.
				if (type.equals("1")) {
					if (spotLayout - 100000L == 0 || spotLayout - 15L == 0) {
						deepness = 3;
					} else if (spotLayout - 48L == 0
							|| (CurrentApp.cAisZhainan() && spotLayout - 6L == 0)) {
						deepness = 2;
					}
				} else if (type.equals("10065")) {
					deepness = 2;
				}
				if (type.equals("18") || type.equals("24"))
					modifyTime = "0";
			}
		}

		// Only the modes 1, 3 and 4 are passed through; null or any other value is sent as "0".
		String useAsMacro = "0";
		String mTransacUseAsMacro = transaction.getUseAsMacro();
		if (mTransacUseAsMacro != null) {
			if (mTransacUseAsMacro.equals("1")) {
				useAsMacro = "1";
			}
			if (mTransacUseAsMacro.equals("3")) {
				useAsMacro = "3";
			}
			if (mTransacUseAsMacro.equals("4")) {
				useAsMacro = "4";
			}
		}

		syncPC.ayforce = ayforce;
		syncPC.deepness = deepness;
		syncPC.dumpAll = dumpAll;
		syncPC.modifyTime = modifyTime;
		syncPC.nextLevelParentId = "" + transId;
		syncPC.offsetId = null;
		syncPC.operation = 1;
		syncPC.useAsMacro = useAsMacro;
		syncPC.embedTapImg = 1;
		// All parameters must be set before this call, since processHttpParams writes them into
		// the POST here.
		new Req_Read_SyncStatus(syncPC).processHttpParams(httpPost, transId);
		AyRunnable runnable = new AyRunnable(context, httpPost);
		runnable.hideDialog(hideDialog);
		runnable.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				// Macro modes 1 and 3 save the reply even when it is empty and pass saveMacro true
				// for both save flags; otherwise a reply is saved only when it parses as a
				// non-empty JSON array.
				boolean needSaveToSD = false;
				boolean saveMacro = false;
				try {
					if (transaction.getUseAsMacro() != null
							&& (transaction.getUseAsMacro().equals("1") || transaction
									.getUseAsMacro().equals("3"))) {
						needSaveToSD = true;
						saveMacro = true;
					} else if (new JSONArray(result).length() > 0) {
						needSaveToSD = true;
					}
					// When a save runs, completion waits for onSaveSuccess instead of being posted
					// right away.
					if (needSaveToSD) {
						new SaveDataToDbTask(transaction, result, "",
								saveMacro, saveMacro,
								new SaveDataToDbTask.SaveDataListener() {

									@Override
									public void onSaveSuccess() {
										new Handler(context.getMainLooper())
												.post(new Runnable() {

													@Override
													public void run() {
														if (syncDataListener != null) {
															syncDataListener
																	.syncComplete();
														}
													}
												});
									}
								}).execute();
					} else {
						new Handler(context.getMainLooper())
								.post(new Runnable() {

									@Override
									public void run() {
										if (syncDataListener != null) {
											syncDataListener.syncComplete();
										}
									}
								});
					}
				} catch (Exception e) {
					// A reply that is not a JSON array lands here and still completes the sync, so
					// callers are not left waiting.
					e.printStackTrace();
					new Handler(context.getMainLooper())
							.post(new Runnable() {

								@Override
								public void run() {
									if (syncDataListener != null) {
										syncDataListener.syncComplete();
									}
								}
							});
				}
			}

			@Override
			public void onFailed(String error) {
				// 回主线程，解除等待状态
				new Handler(context.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						if (syncDataListener != null) {
							syncDataListener.syncComplete();
						}
					}
				});
			}
		});
		// The request runs on ThreadEngine's thread, so syncData returns before any reply arrives.
		ThreadEngine.getTe().postRunnable(runnable);
	}

}
