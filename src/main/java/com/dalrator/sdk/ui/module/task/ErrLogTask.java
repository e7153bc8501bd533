/*
 * Posts an error report, built by Req_ErrLog from the stored message, to a caller-supplied URL
 * through BaseTask's queue and callbacks.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_ErrLog;
import com.dalrator.sdk.engine.levelhandler.AyResponse;

import org.apache.http.client.methods.HttpPost;

public class ErrLogTask extends BaseTask {
    String err;
    private String requestUrl;

    public ErrLogTask(Context context) {
        super(context);
    }

    @Override
    protected AyResponse doInBackground(String... args) {
        HttpPost post = new HttpPost(requestUrl);
        Req_ErrLog requestProcessor = new Req_ErrLog(err);
        requestProcessor.processHttpParams(post, null);
        AyResponse ayResponse = MousekeTools.sendRequest(post, context);
        return ayResponse;
    }
    
    /**
     * Must be called before execution, since doInBackground builds the post from these two fields.
     */
    public void setRequestUrl(String requestUrl, String err){
        this.requestUrl = requestUrl;
        this.err = err;
    }
}
