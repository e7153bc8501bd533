/*
 * Fetches remote settings from the URL passed as the first execute argument and stores them
 * through the app setting handler. It is a plain AsyncTask, so it uses neither BaseTask's queue
 * nor its dialog. A successful reply equal to ServerConfig.nullMarker turns logging off. Any other
 * successful content is parsed as JSON, and the configured setting and the company id are written.
 * A non-zero result code is ignored.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Load_Setting;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.tools.AyLog;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class DalratorRemoteSettingRequestProcessor extends AsyncTask<String, Integer, AyResponse>{
    
    private Context context;

    public DalratorRemoteSettingRequestProcessor(Context context) {
        this.context = context;
    }

    @Override
    protected AyResponse doInBackground(String... params) {
        // The URL must be passed to execute; with no arguments params[0] throws.
        String url = params[0];
        HttpPost post = new HttpPost(url);
        Req_Load_Setting req_Load_Setting = new Req_Load_Setting();
        req_Load_Setting.processHttpParams(post, null);
        AyResponse ayResponse = MousekeTools.sendRequest(post, context);
        return ayResponse;
    }

    @Override
    protected void onPostExecute(AyResponse result) {
        super.onPostExecute(result);
        if(result.getResultCode() == 0){
            String content = result.getContent();
            if(content != null && content.equals(ServerConfig.nullMarker)){
                ServerConfig.loggingEnabled=false;
            }else{
                AyLog.d("DalratorRemote_resulet", result.getContent());
                writeHttpsSettingsValueToDB(content);
            }
        }
    }

    /**
     * Both keys must be present; a missing companyId throws after the first setting has already
     * been written, and the exception is only printed.
     */
    private void writeHttpsSettingsValueToDB(String content) {
        JSONObject settings = null;
        try {
            settings = new JSONObject(content);
            MousekeTools.getAppSettingHandler().writeSetting(ServerConfig.settingName, settings.getString(ServerConfig.settingName), ServerConfig.settingDomain);
            MousekeTools.getAppSettingHandler().writeSetting("companyId", settings.getString("companyId"), "companyId_domain"); // 插入企业ID
            AyLog.d("AYID", settings.getString("companyId"));
            
        } catch (JSONException e) {
            
            e.printStackTrace();
        }
    }

}
