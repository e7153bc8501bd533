/*
 * Either constructor prepares the HttpPost that run later sends through MousekeTools.sendRequest.
 * One builds the request from a URL and lets Req_Body_json process it with the JSON object; the
 * other takes a request the caller has already built. hideDialog and setResponseListener take
 * effect only when called before run. The optional progress dialog lives in a field that is
 * touched only from main-looper posts, and those run in the order they were queued.
 */
package com.dalrator.sdk.thread;

import android.content.Context;
import android.os.Handler;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Body_json;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * Runnable that posts a request with a JSON body<br>
 * and reports the result on the main thread<br>
 */
public class AyRunnable implements Runnable {

    private Context context;
    private CustomProgressDialog dialog;
    /**
     * Defaults to true: without hideDialog(false) no dialog is shown.
     */
    private boolean hideDialog= true;
    private HttpPost httpPost;
    private BaseTask.ResponseListener responseListener;

    /**
     * Builds the POST for url and lets Req_Body_json process it, with a null second argument,
     * before the runnable is ever queued.
     */
    public AyRunnable(Context context, String url, JSONObject jsonObject) {
        this.context= context;

        httpPost = new HttpPost(url);
        Req_Body_json req_body_json = new Req_Body_json(jsonObject);
        req_body_json.processHttpParams(httpPost, null);
    }

    /**
     * Uses the caller's HttpPost as given; a null request makes run return at once.
     */
    public AyRunnable(Context context, HttpPost httpPost) {
        this.context= context;
        this.httpPost= httpPost;
    }

    public void hideDialog(boolean hide) {
        this.hideDialog= hide;
    }

    @Override
    public void run() {
        // Without a request or context nothing is sent and no callback fires.
        if (httpPost== null || context== null) return;
        if(!hideDialog) {
            Handler handler = new Handler(context.getMainLooper());
            // This post is queued before any result post on the same main looper, so the dialog
            // exists by the time a result post checks it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog= new CustomProgressDialog(context,0);
                    if (!dialog.isShowing()) dialog.show();
                }
            });
        }
        // The request is sent from the thread running run; only the listener callbacks move to the
        // main thread.
        final AyResponse response= MousekeTools.sendRequest(httpPost, context);
        // Result code 0 reaches onSuccess; any other code or a null response reaches onFailed.
        if(response!= null) {
            switch (response.getResultCode()) {
                case 0: {
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(dialog!= null&& dialog.isShowing()){
                                dialog.dismiss();
                                dialog= null;
                            }
                            if(responseListener!= null) responseListener.onSuccess(response.getContent());
                        }
                    });
                    break;
                }
                // Result code 1 falls through to default, so every nonzero code takes this branch
                // and receives the response content.
                case 1:
                default: {
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(dialog!= null&& dialog.isShowing()){
                                dialog.dismiss();
                                dialog= null;
                            }
                            if(responseListener!= null) responseListener.onFailed(response.getContent());
                        }
                    });
                    break;
                }
            }
        } else {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(dialog!= null&& dialog.isShowing()){
                        dialog.dismiss();
                        dialog= null;
                    }
                    // onFailed gets null here because there is no response to read content from.
                    if(responseListener!= null) responseListener.onFailed(null);
                }
            });
        }
    }

    /**
     * Only a listener set before the result post runs is called; leaving it null discards the
     * result.
     */
    public void setResponseListener(BaseTask.ResponseListener responseListener) {
        this.responseListener= responseListener;
    }
}
