/*
 * Runs one queued server transaction as a background task. doInBackground picks an endpoint and a
 * request builder from the transaction's data-type operation code, and onPostExecute reads the
 * response for that same code. For codes 1 and 8 the response updates local favorites, items or
 * ratings through SpotLiveEngine's DAOs, notifies listeners carried by the transaction, deletes
 * the stored user message keyed by the transaction id, and dispatches an EventMessage through the
 * synchro handler's event binder. For the sync-check code 0, that event waits for an asynchronous
 * SaveDataToDbTask, or is sent at once when there is nothing to save.
 */
package com.dalrator.sdk.engine.broker.items;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.myapp.system.event.EventMessage;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Post_Json;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Read_SyncStatus;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Share_email;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Favorite;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.Ratings;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.FavoriteTools;
import com.dalrator.sdk.tools.RatingTools;
import com.dalrator.sdk.tools.ayshare.interfaces.NotifyMacroDataInterface;
import com.dalrator.sdk.ui.module.protocole.DazibaoListener;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.module.protocole.RatingListener;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.SaveDataToDbTask;
import com.dalrator.sdk.ui.stage.protocole.ReportInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RequestProcessor extends BaseTask {
	/**
	 * Event chosen by onPostExecute for the current outcome; the save-success callback of code 0
	 * also overwrites it before dispatching.
	 */
	private EventMessage pendingEvent;
	private AyTransaction transaction;
	/**
	 * Supplies the eventBinder that every outcome dispatch goes through, with the
	 * "next_request_event" key.
	 */
	private ServerDataSynchroHandler dataSynchroHandler;

	public RequestProcessor(Context context, AyTransaction tran, ServerDataSynchroHandler dataSynchroHandler) {
		super(context);
		this.transaction = tran;
		// The inherited context is what the request senders and the event dispatches receive.
		this.context = context;
		this.dataSynchroHandler = dataSynchroHandler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		AyResponse response = null;
		// Codes map to endpoints as follows: 1 posts message JSON to postUrl, 2 and 3 post the
		// transaction to dataUrl and modDeviceUrl, 8 posts a share request, and 0 runs the sync
		// check. Any other code leaves the response null, which onPostExecute only logs.
		if (transaction.getDataTypeOperation() == 1) {
			response = postMsgJsonToserver(ServerConfig.postUrl);
		} else if (transaction.getDataTypeOperation() == 2) {
			response = postJsonToserver(ServerConfig.dataUrl);
		} else if (transaction.getDataTypeOperation() == 3) {
			response = postJsonToserver(ServerConfig.modDeviceUrl);
		} else if (transaction.getDataTypeOperation() == 8) {
			response = postShareEmaiJsonToserver(ServerConfig.shareUrl);
		} else if (transaction.getDataTypeOperation() == 0) {
			response = runCheckUpdateCmd();
		}
		if (isCancelled()) {
		}
		return response;
	}

	@Override
	protected void onPostExecute(AyResponse response) {
		super.onPostExecute(response);
		if (response == null) {
			AyLog.d("调试", "response == null");
		} else {
			AyLog.d("调试", "response == " + response.getContent());
			AyLog.d("调试", "getDataTypeOperation == " + transaction.getDataTypeOperation());
			// Runs for every operation code: a successful JSON reply whose errcode is "1" clears
			// the login cookies. A missing errcode makes getString throw, and the catch swallows
			// it.
			if (response.getResultCode() == 0 && MousekeTools.isJsonString(response.getContent())) {
				try {
					if (new JSONObject(response.getContent()).getString("errcode").equals("1")) {
						DalratorLoginAdapter.clearCookies();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Codes 2 and 3 have no branch here, so their replies are only logged and checked for
			// errcode.
			if (transaction.getDataTypeOperation() == 1) {
				if (response.getResultCode() == 0) {
					String db_result = response.getContent();
					try {
						// The loop leaves db_result holding the last array element as a string, so
						// a reply of ["57"] gives "57". A reply that is not a JSON array throws,
						// and db_result keeps the whole content.
						JSONArray result_jsonArray = new JSONArray(db_result);
						int db_length = result_jsonArray.length();
						for (int i = 0; i < db_length; i++) {
							db_result = result_jsonArray.opt(i).toString();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only one operation family is handled, checked in the order favorite, report,
					// dazibao, rating; a transaction with none of them falls through to the plain
					// "1" success check.
					if (transaction.getFavoriteOperation() != null) {
						if (transaction.getFavoriteOperation().equals("addfavorite")) {
							int fav_id = 0;
							try {
								// A non-numeric reply leaves fav_id at 0, so "abc" counts as a
								// failed add, just like "", "null" or a number below 1.
								fav_id = Integer.parseInt(db_result);
							} catch (Exception e) {
							}
							if (db_result.equals("") || db_result.equals("null") || fav_id < 1) {
								// 添加收藏失败
								pendingEvent = new EventMessage(0L, 22, 0L);
							} else {
								// 添加收藏成功
								FavoriteTools.addFavoriteItem(transaction.getItemId(), db_result, transaction.getShowType(),
										transaction.getSave2DbType());
								pendingEvent = new EventMessage(0L, 21, 0L);
								FavoriteListener fListener = transaction.getfListener();
								if (fListener != null) {
									fListener.setFavorite();
								}
							}
						} else if (transaction.getFavoriteOperation().equals("deletefavorite")) {
							int fav_id = 0;
							try {
								fav_id = Integer.parseInt(db_result);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Three outcomes: an id of 1 or more deletes the local favorite
							// through FavoriteTools, the literal "null" deletes the DAO row
							// directly, and anything else clears the isDeleting flag so the
							// favorite shows as kept. The listener is refreshed in all three
							// cases.
							if (fav_id >= 1) {
								// 删除收藏成功
								FavoriteTools.deleteFavoriteItem(transaction.getItemId());
								pendingEvent = new EventMessage(0L, 23, 0L);
							} else if (db_result.equals("null")) {
								Favorite obj = FavoriteTools.getFavoriteItemFromItemId(transaction.getItemId());
								if (obj != null) {
									SpotLiveEngine.favoriteDao.delete(obj);
								}
								pendingEvent = new EventMessage(0L, 23, 0L);
							} else {
								// 删除收藏失败
								Favorite obj = FavoriteTools.getFavoriteItemFromItemId(transaction.getItemId());
								if (obj != null) {
									obj.setIsDeleting(Favorite.isDeleting_No);
									SpotLiveEngine.favoriteDao.update(obj);
								}
								pendingEvent = new EventMessage(0L, 24, 0L);
							}
							FavoriteListener fListener = transaction.getfListener();
							if (fListener != null) {
								fListener.setFavorite();
							}
						}
					} else if (transaction.getReportOperation() != null) {
						if (transaction.getReportOperation().equals("report")) {
							ReportInterface reportInterface = transaction.getReportInterface();
							int del_id = 0;
							try {
								// Any reply that does not parse to a non-zero integer, including
								// text, counts as an unsuccessful report.
								del_id = Integer.parseInt(db_result);
							} catch (Exception e) {
							}
							if (del_id == 0) {
								pendingEvent = new EventMessage(0L, 38, 0L);
								if (reportInterface != null)
									reportInterface.reportUnSuccess();
							} else {
								pendingEvent = new EventMessage(0L, 37, 0L);
								if (reportInterface != null)
									reportInterface.reportSuccess();
							}

						}
					} else if (transaction.getDazibaoOperation() != null) {
						// 大字报
						if (transaction.getDazibaoOperation().equals("posting_dazibao")) {
							if (db_result.equals("0")) {
								pendingEvent = new EventMessage(0L, 26, 0L);
							} else {
								DazibaoListener dzListener = transaction.getDazibaoListener();
								if (dzListener != null) {
									dzListener.updateDazibao();
								}
								pendingEvent = new EventMessage(0L, 25, 0L);
							}
						} else if (transaction.getDazibaoOperation().equals("delete_dazibao")) {
							// 删除大字报
							if (db_result.equals("0")) {
								pendingEvent = new EventMessage(0L, 34, 0L);
							} else {
								try {
									// The reply is expected as a nested array whose first element
									// lists the deleted item ids. Each id is looked up under the
									// transaction's parent id and removed from the item table.
									JSONArray result_jsonArray = new JSONArray(response.getContent()).getJSONArray(0);
									int db_success_length = result_jsonArray.length();
									for (int i = 0; i < db_success_length; i++) {
										Long values = result_jsonArray.optLong(i, 0L);
										Item it = MousekeTools.getItemFromItemId(values, transaction.getParentId());
										SpotLiveEngine.itemDao.delete(it);
									}
									DazibaoListener dzListener = transaction.getDazibaoListener();
									if (dzListener != null) {
										dzListener.updateDazibao();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Set after the try block, so event 33 is also dispatched when the
								// id array cannot be parsed.
								pendingEvent = new EventMessage(0L, 33, 0L);
							}
						} else if (transaction.getDazibaoOperation().equals("modify_dazibao")) {
							// 修改大字报
							if (db_result.equals("0")) {
								pendingEvent = new EventMessage(0L, 28, 0L);
							} else {
								DazibaoListener dzListener = transaction.getDazibaoListener();
								if (dzListener != null) {
									dzListener.updateDazibao();
								}
								pendingEvent = new EventMessage(0L, 27, 0L);
							}
						}
					} else if (transaction.getRatingOperation() != null) {
						// 评价
						if (transaction.getRatingOperation().equals("delete_rating")) {
							// 删除评价
							RatingListener rListener = transaction.getRatingListener();
							try {
								// The first nested array holds rating ids. Each one is looked up
								// for the transaction's item, and only matches found locally are
								// deleted. A parse failure yields event 36 instead of 35.
								JSONArray result_jsonArray = new JSONArray(response.getContent()).getJSONArray(0);
								int db_failed_length = result_jsonArray.length();
								for (int i = 0; i < db_failed_length; i++) {
									Long values = result_jsonArray.optLong(i, 0L);
									Ratings rating = RatingTools.getRatingsFromRatingId(transaction.getItemId(), values);
									if (rating != null) {
										SpotLiveEngine.ratingsDao.delete(rating);
									}
								}
								if (rListener != null) {
									rListener.afterdeleteRating();
								}
								pendingEvent = new EventMessage(0L, 35, 0L);
							} catch (JSONException e) {
								e.printStackTrace();
								pendingEvent = new EventMessage(0L, 36, 0L);
							}
						} else if (transaction.getRatingOperation().equals("send_rating")) {
							// 发送评价
							RatingListener rListener = transaction.getRatingListener();
							if (db_result.equals("0")) {
								if (rListener != null) {
									rListener.ratingUnsuccess();
								}
								pendingEvent = new EventMessage(0L, 30, 0L);
							} else {
								// On any reply other than "0", the reply string is passed to
								// RatingTools as rating JSON for the item, then the listener
								// updates.
								RatingTools.saveRatingsJson(db_result, transaction.getItemId());
								if (rListener != null) {
									rListener.updateRating();
								}
								pendingEvent = new EventMessage(0L, 29, 0L);
							}
						}
					} else {
						if (db_result.equals("1")) {
							pendingEvent = new EventMessage(0L, 12, 0L);
						} else {
							pendingEvent = new EventMessage(0L, 18, 0L);
						}
					}
				} else {
					if (transaction.getFavoriteOperation() != null) {
						if (transaction.getFavoriteOperation().equals("addfavorite")) {
							pendingEvent = new EventMessage(0L, 22, 0L);
						} else if (transaction.getFavoriteOperation().equals("deletefavorite")) {
							pendingEvent = new EventMessage(0L, 24, 0L);
						}
					} else if (transaction.getReportOperation() != null) {
						if (transaction.getReportOperation().equals("report")) {
							pendingEvent = new EventMessage(0L, 38, 0L);
							ReportInterface reportInterface = transaction.getReportInterface();
							if (reportInterface != null) {
								reportInterface.reportUnSuccess();
							}
						}
					} else if (transaction.getDazibaoOperation() != null) {
						if (transaction.getDazibaoOperation().equals("posting_dazibao")) {
							pendingEvent = new EventMessage(0L, 26, 0L);
						} else if (transaction.getDazibaoOperation().equals("modify_dazibao")) {
							pendingEvent = new EventMessage(0L, 28, 0L);
						} else if (transaction.getDazibaoOperation().equals("delete_dazibao")) {
							pendingEvent = new EventMessage(0L, 34, 0L);
						}
					} else if (transaction.getRatingOperation() != null) {
						if (transaction.getRatingOperation().equals("delete_rating")) {
							pendingEvent = new EventMessage(0L, 36, 0L);
						} else if (transaction.getRatingOperation().equals("send_rating")) {
							RatingListener rListener = transaction.getRatingListener();
							pendingEvent = new EventMessage(0L, 30, 0L);
							if (rListener != null) {
								rListener.ratingUnsuccess();
							}
						}
					} else {

						pendingEvent = new EventMessage(0L, 18, 0L);
					}
				}
				// The stored user message for this transaction is deleted whatever the outcome,
				// before the event is dispatched.
				SpotLiveEngine.userMessageDao.deleteByKey(transaction.getTransactionId());
				if (pendingEvent != null) {
					dataSynchroHandler.eventBinder.dispatch(pendingEvent, context, "next_request_event");
				}
			} else if (transaction.getDataTypeOperation() == 8) {
				if (response.getResultCode() == 0) {
					// The share reply succeeds only if its last array element, or the whole
					// content when it is not an array, parses as an integer. The event carries the
					// transaction id.
					AyLog.d("分享", "parentID=" + transaction.getTransactionId() + " 分享返回结果:" + response.getContent());
					String db_success_result = response.getContent();

					try {
						JSONArray result_jsonArray = new JSONArray(db_success_result);
						int db_success_length = result_jsonArray.length();
						for (int i = 0; i < db_success_length; i++) {
							db_success_result = result_jsonArray.opt(i).toString();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						Integer.parseInt(db_success_result);
						pendingEvent = new EventMessage(transaction.getTransactionId(), 31, 0L);
					} catch (Exception e) {
						e.printStackTrace();
						pendingEvent = new EventMessage(transaction.getTransactionId(), 32, 0L);
					}
				} else {
					pendingEvent = new EventMessage(transaction.getTransactionId(), 32, 0L);
				}

				SpotLiveEngine.userMessageDao.deleteByKey(transaction.getTransactionId());
				if (pendingEvent != null) {
					dataSynchroHandler.eventBinder.dispatch(pendingEvent, context, "next_request_event");
				}
			} else if (transaction.getDataTypeOperation() == 0) {
				// hasResult decides who dispatches event 7. When true, the save task's callback
				// sends it; otherwise it is sent below. Catching an exception resets it to false
				// so the event is not lost.
				boolean hasResult = false;
				if (response.getResultCode() == 0) {
					AyLog.d("调试", "parentID为" + transaction.getTransactionId() + "的请求更新返回结果:" + response.getContent());

					// 保存数据库
					String db_success_result = response.getContent();
					boolean shouldDelete = false;
					try {
						boolean layout_dump_all = false;
						// Macro modes "1" and "3" save the whole reply with the delete flag and
						// layout_dump_all set, without inspecting it. Other modes save only a
						// non-empty JSON array, so a reply of [] goes straight to event 7.
						if (transaction.getUseAsMacro() != null
								&& (transaction.getUseAsMacro().equals("1") || transaction.getUseAsMacro().equals("3"))) {
							layout_dump_all = true;
							hasResult = true;
							shouldDelete = true;
						} else {
							JSONArray jsonArray = new JSONArray(db_success_result);
							int jLength = jsonArray.length();
							if (jLength > 0) {
								hasResult = true;
								shouldDelete = false;
							} else {
								hasResult = false;
								shouldDelete = false;
							}
						}
						if (hasResult) {
							SaveDataToDbTask saveDataToDbTask = new SaveDataToDbTask(transaction, db_success_result, "", shouldDelete,
									layout_dump_all, new SaveDataToDbTask.SaveDataListener() {

										@Override
										public void onSaveSuccess() {
											// save finished
											pendingEvent = new EventMessage(transaction.getTransactionId(), 7, 0L);
											dataSynchroHandler.eventBinder.dispatch(pendingEvent, context, "next_request_event");
											NotifyMacroDataInterface macroInterface = transaction.getMacroInterface();
											if (macroInterface != null) {
												macroInterface.notifyMacro();
											}
										}
									});
							// Runs asynchronously, so onPostExecute returns before the data is
							// stored. The macro interface is notified only inside the success
							// callback.
							saveDataToDbTask.execute();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						hasResult = false;
					}
				}

				if (!hasResult) {
					pendingEvent = new EventMessage(transaction.getTransactionId(), 7, 0L);
					dataSynchroHandler.eventBinder.dispatch(pendingEvent, context, "next_request_event");
				}
			}
		}

	}

	/**
	 * Req_Post_Json fills the request from the transaction, keyed by the transaction id. The send
	 * goes through MousekeTools with this task's context.
	 */
	private AyResponse postJsonToserver(String url) {
		AyLog.d("Post_Json", "https_url:" + url);
		HttpPost httpPost_post = new HttpPost(url);
		Req_Post_Json postJson = new Req_Post_Json(transaction);
		postJson.processHttpParams(httpPost_post, transaction.getTransactionId());
		return MousekeTools.sendRequest(httpPost_post, context);
	}

	private AyResponse postMsgJsonToserver(String url) {
		AyLog.d("Post_Json", "https_url:" + url);
		// When the transaction yields no JSON, the stored user message keyed by the survey id is
		// removed. The post is built afterwards, with null as its "data" field.
		String jsonStr = MousekeTools.readJson(transaction);
		if (jsonStr == null) {
			SpotLiveEngine.userMessageDao.deleteByKey(transaction.getSurveyId());
		}
		AyLog.d("Post_Json", "jsonStr:" + jsonStr);
		HttpPost httpPost = new HttpPost(url);
		Req_DefaultHeader dHeader = new Req_DefaultHeader();
		// Only default headers are set here; the JSON travels as the "data" form field of an
		// upload request.
		dHeader.processHttpParams(httpPost, null);
		Map<String, String> content = new HashMap<String, String>();
		content.put("data", jsonStr);
		return MousekeTools.sendUploadFileRequest(httpPost, null, content);
	}

	private AyResponse postShareEmaiJsonToserver(String url) {
		AyLog.d("分享", "postShareEmaiJsonToserver");
		AyLog.d("Post_Json", "https_url:" + url);
		HttpPost httpPost = new HttpPost(url);
		String jsonStr = MousekeTools.readJson(transaction);
		if (jsonStr == null) {
			SpotLiveEngine.userMessageDao.deleteByKey(transaction.getSurveyId());
		}
		AyLog.d("Post_Json", "jsonStr:" + jsonStr);
		// The share builder receives the raw JSON string, and the transaction id is used when
		// filling the request parameters.
		Req_Share_email shareEmailRequest = new Req_Share_email(jsonStr);
		shareEmailRequest.processHttpParams(httpPost, transaction.getTransactionId());
		return MousekeTools.sendRequest(httpPost, context);
	}

	/**
	 * Builds the sync request for the level whose parent item id is the transaction id. modifyTime
	 * defaults to the parent's child-changed date, and it falls back to "0" when there is no
	 * parent, no cached child items (an empty list, not null), or the type is "18" or "24".
	 */
	protected AyResponse runCheckUpdateCmd() {
		HttpPost httpPost_isUpdate = new HttpPost(ServerConfig.syncUrl);
		SyncParametersClass spc = new SyncParametersClass();
		String modifyTime = "0";
		int deepness = 0;
		boolean dumpAll = true;
		Long transactionId = transaction.getTransactionId();
		Item parentItem = MousekeTools.getItemFromItemId(transactionId, transaction.getParentId());
		if (parentItem == null) {
			modifyTime = "0";
		} else {
			modifyTime = parentItem.getChildChangedDate();
			// A parent not yet browsed is marked with browse 1 and saved, but only for types
			// accepted by canAddBrowse.
			if (parentItem.getBrowse() == 0l && RequestProcessor.this.canAddBrowse(parentItem.getType())) {
				parentItem.setBrowse(1l);
				SpotLiveEngine.itemDao.update(parentItem);
			}
		}

		List<Item> itemListToBeShow = loadLevelItemList(transaction);
		if (itemListToBeShow != null && itemListToBeShow.size() == 0) {
			modifyTime = "0";
		}
		// Type-based tuning is applied only when a parent exists and the transaction is not the
		// default user id. The user's stored type replaces the parent's type only when it equals
		// "10065".
		if (parentItem != null && transactionId - ServerConfig.defaultUserId != 0) {
			String type = SpotLiveEngine.userInfo.getInt("type", 0) + "";
			if (!type.equals("10065")) {
				type = parentItem.getType();
			}
			long layout = transaction.getSpotLayout();
			// For example, type "1" with layout 15 keeps dumpAll true and sets deepness to 3.
			// Layout 16 sets dumpAll false and leaves deepness 0. Layout 48 keeps dumpAll true
			// with deepness 2.
			if (type.equals("18") || type.equals("6") || type.equals("24")
					|| type.equals("20")
					|| (type.equals("1") && (layout - 16 == 0 || layout - 2 == 0 || layout - 12 == 0 || layout - 13 == 0
							|| layout - 11 == 0 || layout - 6 == 0))) {
				dumpAll = false;
			}
			if (type.equals("1")) {
				if (layout - 100000 == 0 || layout - 15 == 0) {
					deepness = 3;
				} else if (layout - 48 == 0) {
					deepness = 2;
				}
			} else if (type.equals("10065")) {
				deepness = 2;
			}

			if (type.equals("18") || type.equals("24")) {
				modifyTime = "0";
			}
		}
		// Only macro modes "1", "3" and "4" are forwarded; null or any other value is sent as "0".
		String useAsMarco = "0";
		String currAsMarco = transaction.getUseAsMacro();
		if (currAsMarco != null) {
			if (currAsMarco.equals("1")) {
				useAsMarco = "1";
			}
			if (currAsMarco.equals("3")) {
				useAsMarco = "3";
			}
			if (currAsMarco.equals("4")) {
				useAsMarco = "4";
			}
		}
		spc.ayforce = transaction.isAyforce();
		spc.deepness = deepness;
		spc.dumpAll = dumpAll;
		spc.modifyTime = modifyTime;
		spc.nextLevelParentId = transactionId + "";
		// Each sync request asks for operation 1 from the start, with no offset id and embedTapImg
		// set to 1.
		spc.offsetId = null;
		spc.operation = 1;
		spc.useAsMacro = useAsMarco;
		spc.embedTapImg = 1;
		Req_Read_SyncStatus own_post = new Req_Read_SyncStatus(spc);
		own_post.processHttpParams(httpPost_isUpdate, transactionId);
		AyLog.d("调试", "MousekeTools.sendRequest(httpPost_isUpdate, context)");
		return MousekeTools.sendRequest(httpPost_isUpdate, context);
	}

	/**
	 * Returns the locally cached items under the transaction id; runCheckUpdateCmd treats an empty
	 * result as having no local data.
	 */
	private List<Item> loadLevelItemList(AyTransaction tran) {
		List<Item> items = null;
		items = MousekeTools.getAllItems(tran.getTransactionId());
		return items;
	}

	/**
	 * True only when the engine's secret key matches the fixed value and the type is one of the
	 * twelve listed codes. Null or empty types are rejected before any comparison.
	 */
	private boolean canAddBrowse(String type) {
		return SpotLiveEngine.SecretKey.equals("5487fc7c4e07a") && type != null
				&& !"".equals(type)
				&& (type.equals("2") || type.equals("4") || type.equals("5")
						|| type.equals("8") || type.equals("9") || type.equals("12")
						|| type.equals("16") || type.equals("23")
						|| type.equals("27") || type.equals("29") || type.equals("31")
						|| type.equals("28"));
	}
}
