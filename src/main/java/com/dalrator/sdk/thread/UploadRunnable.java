/*
 * Posts form fields and files through MousekeTools.sendUploadFileRequest and reports the result to
 * a BaseTask.ResponseListener on the main thread. The constructor builds the HttpPost and lets
 * Req_UploadFile prepare it. Headers, hideDialog and the listener are then set on the same object
 * before run. The file list and field map are handed to the sender only when run executes.
 */
package com.dalrator.sdk.thread;

import android.content.Context;
import android.os.Handler;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UploadFile;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

/**
 * Runnable for posting form data and files<br>
 * headers can be changed with addHeader(k,v) and setHeader(k,v)
 */
public class UploadRunnable implements Runnable {

    private Context context;
    private CustomProgressDialog dialog;
    private boolean hideDialog = true;
    private HttpPost httpPost;
    private BaseTask.ResponseListener responseListener;
    /**
     * Passed to sendUploadFileRequest in run, together with the request.
     */
    List<UploadFile> uploadFiles;
    Map<String, String> postMap;

    public UploadRunnable(Context context, String url, List<UploadFile> uploadFiles, Map<String, String> postMap) {
        // A null url falls back to ServerConfig.enquiryUrl, so the request always has a target.
        if (url == null) url = ServerConfig.enquiryUrl;
        this.context = context;
        this.uploadFiles = uploadFiles;
        this.postMap = postMap;

        httpPost = new HttpPost(url);
        Req_UploadFile req_uploadFile = new Req_UploadFile();
        // Req_UploadFile processes the request before any addHeader or setHeader call, so headers
        // set afterwards are applied on top of what it set.
        req_uploadFile.processHttpParams(httpPost, null);
    }

    /**
     * Appends a header and keeps any earlier one with the same name.
     */
    public void addHeader(String k, String v) {
        if (httpPost != null) httpPost.addHeader(k, v);
    }

    public void hideDialog(boolean hide) {
        this.hideDialog = hide;
    }

    @Override
    public void run() {
        // A missing context stops the upload with no callback at all.
        if (httpPost == null || context == null) return;
        if (!hideDialog) {
            Handler handler = new Handler(context.getMainLooper());
            // This post goes ahead of the result post on the main looper, so the dialog is created
            // before any branch below checks it and dismisses it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog = new CustomProgressDialog(context, 0);
                    if (!dialog.isShowing()) dialog.show();
                }
            });
        }
        // The upload runs on the thread executing run; every callback below is posted to the main
        // looper.
        final AyResponse response = MousekeTools.sendUploadFileRequest(httpPost, uploadFiles, postMap);
        // A null response or a code other than 0 gets the failure callback.
        if (response != null) {
            switch (response.getResultCode()) {
                case 0: {
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            if (responseListener != null)
                                responseListener.onSuccess(response.getContent());
                        }
                    });
                    break;
                }
                // Code 1 and any other nonzero code go to onFailed with the response content.
                case 1:
                default: {
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            if (responseListener != null)
                                responseListener.onFailed(response.getContent());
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
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // No response means no content, so onFailed receives null.
                    if (responseListener != null)
                        responseListener.onFailed(null);
                }
            });
        }
    }

    public void setResponseListener(BaseTask.ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    /**
     * Replaces any headers of the same name, unlike addHeader.
     */
    public void setHeader(String k, String v) {
        if (httpPost != null) httpPost.setHeader(k, v);
    }
}
