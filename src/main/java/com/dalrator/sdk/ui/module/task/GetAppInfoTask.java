/*
 * Handles a scanned app code in two steps. GetAppInfoTask makes no request: it returns the
 * noPostChangeRequest marker whether or not the URL holds an id, so its onPostExecute starts
 * GetSwitchRightSecretKeyTask for the scanned URL. That inner task resolves short links and posts
 * to the URL. The reply decides between a link screen, a disabled-app toast, a store link for
 * another version, or accepting the app. Accepting stores the app's fields in SwitchViewModule
 * statics and history, then either switches immediately through afterOK or shows the next screen.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.handler.ServerDataFromQrcode;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.ServiceEngine;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Switch_App;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.tools.ScannerTools;
import com.dalrator.sdk.ui.module.ScannedCodeModule;
import com.dalrator.sdk.ui.module.SwitchViewModule;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppInfoTask extends BaseTask {
    /**
     * Content marker meaning no switch request was posted; onPostExecute compares the result
     * against it.
     */
    final String noPostChangeRequest = "noPostChangeRequest";
    private static final String TAG = "GetAppInfoTask";
    String appUrlInfoQrcode;
    /**
     * When true an accepted app is switched to at once through afterOK; otherwise screen 10013 is
     * displayed.
     */
    boolean switchSoon = false;
    /**
     * Started with plain execute() and no tag, so it never enters taskPool.
     */
    GetSwitchRightSecretKeyTask keyTask;
    /**
     * Forwarded to SwitchViewModule only on the path that does not switch immediately.
     */
    boolean fromDownloadModule = false;
    
    /**
     * @param switchImmediately 立即切换（即将要切换的应用程序）
     * */
    public GetAppInfoTask(String secretKey,Context context,boolean fromDownloadModule,boolean switchImmediately) {
        super(context);
        this.appUrlInfoQrcode = secretKey;
        this.context = context;
        this.fromDownloadModule = fromDownloadModule;
        this.switchSoon = switchImmediately;
    }
    
    public GetAppInfoTask(String secretKey,Context context) {
        super(context);
        this.appUrlInfoQrcode = secretKey;
        this.context = context;
        this.switchSoon = false;
        this.fromDownloadModule = false;
    }
    
    public GetAppInfoTask(String secretKey,Context context,boolean switchImmediately) {
        super(context);
        this.appUrlInfoQrcode = secretKey;
        this.context = context;
        this.switchSoon = switchImmediately;
        this.fromDownloadModule = false;
    }

    @Override
    protected AyResponse doInBackground(String... args) {
    
        // The key is only logged; both branches return the same marker, so nothing is requested
        // here.
        String secretKeyFromUrl = getSecretKeyFromUrl(appUrlInfoQrcode);
        AyLog.d(TAG, "rightSecretKey"+secretKeyFromUrl);
        if (secretKeyFromUrl == null){ 
            // 如果解析到的二维码url有误(无id=??为标识，即不是我们正规的二维码)
            AyResponse ayResponse = new AyResponse(0, noPostChangeRequest);
            return ayResponse;
        }
        
        AyResponse ayResponse = new AyResponse(0, noPostChangeRequest);
        return ayResponse;
    }
    
    /**
     * Takes the text after a single "id=": "x/?id=abc" gives "abc" and "x/?id=abc&y=1" gives
     * "abc&y=1". No "id=", two of them, or nothing after it (split drops trailing empties) gives
     * null.
     */
    private String getSecretKeyFromUrl(String url) {
    	AyLog.d(TAG, "getSecretKeyFromUrl--url-->" + url);
        String[] split = url.split("id=");
        if (split.length == 2)
            return split[1];
        else
            return null;
    }
    
    @Override
    protected void onPostExecute(AyResponse result) {
        super.onPostExecute(result);
        AyLog.d(TAG, "是否发送切换请求"+result.getContent());
        AyLog.d(TAG, "appUrlInfoQrcode-->" + appUrlInfoQrcode);
        if (result.getResultCode() == 0) {
            String secretKeyResult = result.getContent();
            // With the marker, the scanned URL itself is requested next.
            if(secretKeyResult.equals(noPostChangeRequest)){
                keyTask = new GetSwitchRightSecretKeyTask(context,appUrlInfoQrcode);
                keyTask.execute();
            }else{
            	// Other content is read as JSON: appKey wins, else the id from the URL; if parsing
            	// fails sk stays "" and the bare ayfoUrl is requested.
            	String sk = "";
            	try {
            		JSONObject jo = new JSONObject(secretKeyResult);
            		if(jo.has("appKey")){
            			sk = jo.getString("appKey");
            		} else{
            			sk = getSecretKeyFromUrl(appUrlInfoQrcode);
            			AyLog.d(TAG, "appUrlInfoQrcode" + appUrlInfoQrcode);
            		}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	
            	keyTask = new GetSwitchRightSecretKeyTask(context, ServerConfig.ayfoUrl + sk);
            	keyTask.execute();
            }
        } else {
            // A non-zero result also falls back to requesting the scanned URL.
            keyTask = new GetSwitchRightSecretKeyTask(context,appUrlInfoQrcode);
            keyTask.execute();
        }
    }

    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    }
    
    class GetSwitchRightSecretKeyTask extends BaseTask{

        String url;
        public GetSwitchRightSecretKeyTask(Context context,String url) {
            super(context);
            this.url=url;
        }
        
        /**
         * 获取服务器上对于该二维码Url的处理方式
         * */
        @Override
        protected AyResponse doInBackground(String... args) {
            // 如果是短链，则直接跳转到指定的url
            if (ScannerTools.isShortUrl(url)){
                // Resolved first so the post, the log and guodutu_url all use the final URL.
                url = ScannerTools.fetchRirectedUrl(url);
            }
            HttpPost post = new HttpPost(url);
            AyLog.d(TAG, "url --> " + url);
            // Sends the current app's SecretKey with the request.
            Req_Switch_App requestProcessor = new Req_Switch_App(false,SpotLiveEngine.SecretKey);
            requestProcessor.processHttpParams(post, null);
            
            AyResponse ayResponse = MousekeTools.sendRequest(post, context);
            
            return ayResponse;
        }
        
        @Override
        protected void onPostExecute(AyResponse result) {
            super.onPostExecute(result);
            
            if (result.getResultCode() == 0) {
            	
            	
            	
                String secretKeyResult = result.getContent();
                // nullMarker and content JSONParser cannot turn into data both fall back to
                // showing the scanned URL.
                if(secretKeyResult.equals(ServerConfig.nullMarker)){
                	showLinkWebUrlDialog(appUrlInfoQrcode, context);
                }
                else {
					
					ServerDataFromQrcode fromQrcode = JsonParser.getDataFromQrcode(secretKeyResult);
					if(fromQrcode==null){
						showLinkWebUrlDialog(appUrlInfoQrcode, context);
						return;
					}
					
	                String disabled = fromQrcode.getDisabled();
                	
                	// 判断新应用是否已经被禁用
                	if (disabled != null && disabled.equals("1")) {
                		MousekeTools
                		.showToast(
                				context
                				.getString(ResourceIndex.getResId("R.string.app_has_disabled_yes")),
                				context);
                		return;
                	} else { // 判断版本是否匹配
                		// A version that is present but differs from the fixed string leads to the
                		// store URL; a null version fails both checks and reaches the final else.
                		if (fromQrcode.getVersion() != null
                				&& !"201308091806"
                				.equals(fromQrcode.getVersion())) {
                			showLinkWebUrlDialog(
                					fromQrcode.getGoogle_play_url(),
                					context);
                			return;
                		}if (fromQrcode != null
                				&& "201308091806"
                				.equals(fromQrcode.getVersion())) {
                			// afterOK reads these statics, so they must be filled before it runs;
                			// url here is the resolved one.
                			SwitchViewModule.modifyTime = fromQrcode
                			.getModify_time();
                			SwitchViewModule.dalratorSecretKey = fromQrcode
                			.getSecretKey();
                			SwitchViewModule.appID = fromQrcode
                			.getApp_id();
                			SwitchViewModule.name = fromQrcode
                			.getServer_name();
                			SwitchViewModule.description = fromQrcode
                			.getDescription();
                			SwitchViewModule.guodutu_url = url;
                			// The history entry is keyed by the scanned URL, not the resolved one.
                			MousekeTools.getHistoryHandler()
                					.writeHistory(appUrlInfoQrcode,
                							SwitchViewModule.name,
                							SwitchViewModule.dalratorSecretKey,
                							SwitchViewModule.appID,
                							SwitchViewModule.modifyTime);
                			if (switchSoon) {
                				// 立即更新切换前的新旧状态
                				ServiceEngine
                				.getSE()
                				.updateSwitchStatesToNoSwitch(
                						context);
                				afterOK();
                			} else {
                				SwitchViewModule
                				.setFromDownloadModule(fromDownloadModule);
                				MousekeTools.displayNextUi(null,
                						null,
                						10013,
                						"",
                						Long.valueOf(0),
                						SpotLiveEngine.userInfo,
                						context);
                			}
                			return;
                		} else {
                			showLinkWebUrlDialog(appUrlInfoQrcode,
                					context);
                			return;
                		}
                	}
                }
                
            } else {
                AyLog.d("Xxw", ""+result.getContent());
                
                // update defaults to "noUpdate", so a null body, non-JSON content or a missing
                // update field falls back to the scanned URL; otherwise the update URL is shown.
                String update = "noUpdate";
                try {
                    String json = result.getContent();
                    if (json != null) {
                        update = new JSONObject(json).getString("update");
                        showLinkWebUrlDialog(update, context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (update.equals("noUpdate")) {
                	showLinkWebUrlDialog(appUrlInfoQrcode, context);
                }
            }
        }
    }
    
    /**
     * Saves the current key as the old one, drops the registration flag and stores the new key,
     * id, modify time and name from SwitchViewModule, then clears data and switches apps.
     */
    private void afterOK() {
        MousekeTools.getAppSettingHandler()
                .writeSetting("old_secretkey_name",SpotLiveEngine.SecretKey,"old_secretkey_domain");
        MousekeTools.getAppSettingHandler()
                .deleteSingleSetting("isRegistered_name", "isRegistered_domain");
        MousekeTools.getAppSettingHandler()
                .writeSetting("uni_key",SwitchViewModule.dalratorSecretKey,"dalrator");
        MousekeTools.getAppSettingHandler().writeSetting(
                "appid_name", SwitchViewModule.appID,
                "appid_domain");
        
        MousekeTools
                .getAppSettingHandler()
                .writeSetting(
                        "modify_time_Name",
                        SwitchViewModule.modifyTime,
                        "modify_time_Domain");
        MousekeTools.getAppSettingHandler().writeSetting(
                "push_title_Name", SwitchViewModule.name,
                "push_title_Domain");
        
        MousekeTools.clearAllData();
        MousekeTools.switchApp(context);
        
    }
    
    /**
     * The URL reaches the next screen through the static ScannedCodeModule.scannedUrl, so it is
     * set before screen 10025 is displayed.
     */
    public static void showLinkWebUrlDialog(String url, Context context) {
    	ScannedCodeModule.scannedUrl = url;
    	MousekeTools.displayNextUi(null, null,
    			10025, "", Long.valueOf(0),
    			SpotLiveEngine.userInfo, context);
    }
}
