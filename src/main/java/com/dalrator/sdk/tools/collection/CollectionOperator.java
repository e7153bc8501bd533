/*
 * Sends logged-in read and write requests to the collection endpoints and returns the server's
 * reply string through CollectionResultListener. Each entry point checks login first and builds an
 * HttpPost against ServerConfig.baseUrl. It lets Req_Collection fill in the request parameters,
 * then runs the request either as an AyRunnable on the ThreadEngine or as a CollectionTask. The
 * AyRunnable paths repost both callbacks onto the main looper of a Context, while the
 * CollectionTask path forwards them as they arrive. The hideDialog field is read when a request is
 * built, so it must be set before the call.
 */
package com.dalrator.sdk.tools.collection;

import android.content.Context;
import android.os.Handler;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Collection;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.AyDialog;

import org.apache.http.client.methods.HttpPost;

public class CollectionOperator {

	private Context context;

	public CollectionOperator(Context context) {
		this.context = context;
	}

	/**
	 * Read by getResponse(Context, listener), by the sofarResultId overload and by sendRequest
	 * when each builds its request; the overload that takes a boolean ignores it.
	 */
	private boolean hideDialog = false;

	public void hideDialog(boolean hideDialog) {
		this.hideDialog = hideDialog;
	}

	/**
	 * Reads values with no collection argument. When not logged in it returns with no dialog and
	 * no callback, so the listener is never called.
	 */
	public void getResponse(final Context context,
			final CollectionResultListener resultListener) {
		if (DalratorLoginAdapter.hasLogin()) {
			HttpPost request = new HttpPost(ServerConfig.baseUrl + ServerConfig.readValuePath);
			Req_Collection req_Collection = new Req_Collection(null);
			req_Collection.processHttpParams(request, null);
			AyRunnable ar = new AyRunnable(context, request);
			ar.hideDialog(hideDialog);
			ar.setResponseListener(new BaseTask.ResponseListener() {
				public void onSuccess(final String result) {
					// A new Handler on the caller's main looper moves delivery off the worker
					// thread; a null listener is skipped there.
					Handler mHandler = new Handler(context.getMainLooper());
					mHandler.post(new Runnable() {
						public void run() {
							if (null != resultListener) {
								resultListener.onSuccess(result);
							}
						}
					});
				}

				public void onFailed(final String result) {
					Handler mHandler = new Handler(context.getMainLooper());
					mHandler.post(new Runnable() {
						public void run() {
							if (null != resultListener) {
								resultListener.onFailed(result);
							}
						}
					});
				}
			});
			ThreadEngine.getTe().postRunnable(ar);
		}
	}

	/**
	 * Unlike the other read overloads, a call made while not logged in shows an OK-only message
	 * and returns. The request runs through a CollectionTask started with sofarResultId, and
	 * callbacks go straight to resultListener without a main-looper hop.
	 */
	public void getResponse(Context context, String sofarResultId,
			final CollectionResultListener resultListener) {
		if (!DalratorLoginAdapter.hasLogin()) {
			AyDialog.showSimpleMsgOnlyOk(context, "请先登录");
			return;
		}
		HttpPost request = new HttpPost(ServerConfig.baseUrl + ServerConfig.readValuePath);
		Req_Collection req_Collection = new Req_Collection(null);
		req_Collection.processHttpParams(request, null);
		CollectionTask task = new CollectionTask(context, request);
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				if (null != resultListener) {
					resultListener.onSuccess(result);
				}
			}

			@Override
			public void onFailed(String result) {
				if (null != resultListener) {
					resultListener.onFailed(result);
				}
			}
		});
		task.executeFirst(sofarResultId);
	}

	/**
	 * Same as the first overload, except that the hideDialog argument shadows the field and
	 * applies to this request only, leaving the field unchanged.
	 */
	public void getResponse(final Context context, boolean hideDialog,
			final CollectionResultListener resultListener) {
		if (DalratorLoginAdapter.hasLogin()) {
			HttpPost request = new HttpPost(ServerConfig.baseUrl + ServerConfig.readValuePath);
			Req_Collection req_Collection = new Req_Collection(null);
			req_Collection.processHttpParams(request, null);
			AyRunnable ar = new AyRunnable(context, request);
			ar.hideDialog(hideDialog);
			ar.setResponseListener(new BaseTask.ResponseListener() {
				public void onSuccess(final String result) {
					Handler mHandler = new Handler(context.getMainLooper());
					mHandler.post(new Runnable() {
						public void run() {
							if (null != resultListener) {
								resultListener.onSuccess(result);
							}
						}
					});
				}

				public void onFailed(final String result) {
					Handler mHandler = new Handler(context.getMainLooper());
					mHandler.post(new Runnable() {
						public void run() {
							if (null != resultListener) {
								resultListener.onFailed(result);
							}
						}
					});
				}
			});
			ThreadEngine.getTe().postRunnable(ar);
		}
	}

	/**
	 * Writes to writeValuePath, passing the collection string to Req_Collection. It uses the
	 * constructor's context rather than a parameter, both for the login message and for the
	 * main-looper handlers.
	 */
	public void sendRequest(String collection, String operation,
			final CollectionResultListener resultListener) {
		if (!DalratorLoginAdapter.hasLogin()) {
			AyDialog.showSimpleMsgOnlyOk(context, "请先登录");
			return;
		}
		HttpPost request = new HttpPost(ServerConfig.baseUrl + ServerConfig.writeValuePath);
		Req_Collection req_Collection = new Req_Collection(collection);
		req_Collection.processHttpParams(request, null);
		AyRunnable ar = new AyRunnable(context, request);
		ar.hideDialog(hideDialog);
		ar.setResponseListener(new BaseTask.ResponseListener() {
			public void onSuccess(final String result) {
				Handler mHandler = new Handler(context.getMainLooper());
				mHandler.post(new Runnable() {
					public void run() {
						if (null != resultListener) {
							resultListener.onSuccess(result);
						}
					}
				});
			}

			public void onFailed(final String result) {
				Handler mHandler = new Handler(context.getMainLooper());
				mHandler.post(new Runnable() {
					public void run() {
						if (null != resultListener) {
							resultListener.onFailed(result);
						}
					}
				});
			}
		});
		ThreadEngine.getTe().postRunnable(ar);
	}

	/**
	 * Receives the raw response text on success or the failure text; on the AyRunnable paths both
	 * run on the main thread.
	 */
	public interface CollectionResultListener {
		public void onSuccess(String result);

		public void onFailed(String result);
	}
}
