/*
 * Posts a cash notification for one order to ServerConfig.cashNotifyUrl, with parameters built by
 * Req_Cash_Notify from who and orderNumber. Queueing, the progress dialog and listener callbacks
 * come from BaseTask, which receives the AyResponse returned here.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Cash_Notify;
import com.dalrator.sdk.engine.levelhandler.AyResponse;

import org.apache.http.client.methods.HttpPost;

public class CashNotifyTask extends BaseTask {
    public static final String assignee = "assignee";
    public static final String buyer = "buyer";
    
    String who;
    String orderNumber;
    
    public CashNotifyTask(Context context,String who,String orderNumber) {
        super(context);
        this.who = who;
        this.orderNumber = orderNumber;
    }

    @Override
    protected AyResponse doInBackground(String... args) {
        HttpPost post = new HttpPost(ServerConfig.cashNotifyUrl);
        
        Req_Cash_Notify requestProcessor = new Req_Cash_Notify(who,orderNumber);
        requestProcessor.processHttpParams(post, null);
        
        AyResponse ayResponse = MousekeTools.sendRequest(post, context);
        
        return ayResponse;
    }
}
