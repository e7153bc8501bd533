/*
 * Runs an HTTP GET and delivers the result to a BaseTask.ResponseListener on the main thread. The
 * constructor builds the request from the URL alone. setCustomHeaders, hideDialog and
 * setResponseListener take effect only when called before run. A progress dialog appears only
 * after hideDialog(false), and each result path dismisses it before calling the listener.
 */
package com.dalrator.sdk.thread;

import android.content.Context;
import android.os.Handler;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

public class AyGetRunnable implements Runnable {

    private Context context;
    private CustomProgressDialog dialog;
    /**
     * Defaults to true, so no progress dialog appears unless hideDialog(false) is called before
     * run.
     */
    private boolean hideDialog= true;
    private HttpGet httpGet;
    private BaseTask.ResponseListener responseListener;

    public AyGetRunnable(Context context, String url, JSONObject jsonObject) {
        this.context= context;

        httpGet = new HttpGet(url);
    }

    public void hideDialog(boolean hide) {
        this.hideDialog= hide;
    }

    @Override
    public void run() {
        // With no request or context, run returns without any callback, so the listener never
        // hears back.
        if (httpGet== null || context== null) return;
        if(!hideDialog) {
            // The dialog is created on the main looper. Because this post is queued on that looper
            // before any result post, the dismiss step later finds the dialog already created.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog= new CustomProgressDialog(context,0);
                    if (!dialog.isShowing()) dialog.show();
                }
            });
        }
        // The request runs on the thread that called run; only the callbacks below move to the
        // main looper.
        final AyResponse response= MousekeTools.sendGetRequest(httpGet);
        // A null response, or any result code other than 0, is reported to the listener as a failure.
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
                            // Passes the response content on success; when no listener was set,
                            // the result is simply dropped.
                            if(responseListener!= null) responseListener.onSuccess(response.getContent());
                        }
                    });
                    break;
                }
                // Code 1 falls through to default, so every nonzero code takes this failure branch
                // and passes the response content.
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
                    // With no response there is no content, so onFailed receives null.
                    if(responseListener!= null) responseListener.onFailed(null);
                }
            });
        }
    }

    /**
     * Adds each map entry as a request header and ignores a null map. addHeader appends, so
     * calling this twice with the same key sends both values.
     */
    public void setCustomHeaders(Map<String, String> headers) {
        if (headers!= null) {
            Set<String> keySet = headers.keySet();
            for (String key : keySet){
                String head = headers.get(key);
                httpGet.addHeader(key, head);
            }
        }
    }

    public void setResponseListener(BaseTask.ResponseListener responseListener) {
        this.responseListener= responseListener;
    }
}
