/*
 * Keeps the app's login session: three session cookie values in static fields, a saved raw cookie
 * string, the cached profile JSON and saved username and password, stored through the app setting
 * handler or PreferenceUtil. initStaticCookies parses a cookie header into the static fields,
 * setHttpCookies copies them onto an HTTP client, and hasLogin and needLogin treat the user as
 * logged in only when the connection cookie is "online". getUserInfoInfo fetches the profile on
 * ThreadEngine and caches it, while clearCookies and loginOut wipe this state. The fields are
 * static and start as null, so until initStaticCookies has run, setHttpCookies adds nothing and
 * every login check reports logged out.
 */
package com.dalrator.sdk.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.dalrator.myapp.CrashApplication;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;
import com.dalrator.sdk.ott.OT;
import com.dalrator.sdk.ott.Rongyun;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.FavoriteTools;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.SearchModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseBoothModule;
import com.dalrator.sdk.ui.module.miaomu.MMProductManagerModule;
import com.dalrator.sdk.ui.module.miaomu.MMReleaseMerchantsModule;
import com.dalrator.sdk.ui.module.protocole.AyModuleUpdateInterface;
import com.dalrator.sdk.ui.module.protocole.LoginInterface;
import com.dalrator.sdk.ui.module.sape.SapeReleaseBoothModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.TelLoginTask;
import com.dalrator.sdk.ui.module.yxbb.YXBBGrowingUpModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

public class DalratorLoginAdapter {

	/**
	 * Value of Item.getNext_access_level() that makes needLogin require a login.
	 */
	private static final int state_login = 1;
	
	public static String PHPSESSID_key = "PHPSESSID";
	public static String dalrator_isConnected_key = "AYCNX";
	public static String dalrator_credential_key = "AYSSID";
	
	/**
	 * Set by initStaticCookies and reset to null by clearCookies; setHttpCookies does nothing
	 * while this one is null.
	 */
	private static String PHPSESSID_value = null;
	private static String dalrator_isConnected_value = null;
	public static String dalrator_credential_value = null;

	private static String login_lastUrl_name = "login_lastUrl_name";
	private static String login_lastUrl_domain = "login_lastUrl_domain";
	private static String cookies = null;
	
	/**
	 * Overwritten by needLogin on each call that passes its invalid-id check, holding the last
	 * transaction and callback it was given.
	 */
	public static AyModuleUpdateInterface ayModuleUpdateInterface;
	public static AyTransaction transaction;
	
	private static final String userInformation_name = "userInformation_name";
	private static final String userInformation_domain = "userInformation_domain";
	
	/**
	 * Set by tagEditUserInfo and consumed by saveUserInfo, so each tag leads to at most one
	 * profile fetch.
	 */
	private static boolean hasEditUserInfo = false;
	
	public static void clearCookieStr () {
		MousekeTools.getAppSettingHandler().deleteSingleSetting("cookies_name", "cookies_domain");
	
	}
	
	/**
	 * Deletes the saved last-URL and cached profile settings and nulls the three session values,
	 * so hasLogin returns false. It then removes the raw cookie string and the favorite user name.
	 */
	public static void clearCookies(){
		VarSetting vs = MousekeTools.getAppSettingHandler().readSingleSettingWithKey(login_lastUrl_name, login_lastUrl_domain);
		if (vs != null) {
			SpotLiveEngine.varSettingDao.delete(vs);
		}
		vs = MousekeTools.getAppSettingHandler().readSingleSettingWithKey(userInformation_name, userInformation_domain);
		if (vs != null) {
			SpotLiveEngine.varSettingDao.delete(vs);
		}
		PHPSESSID_value = null;
		dalrator_isConnected_value = null;
		dalrator_credential_value = null;
		
		clearCookieStr();
		FavoriteTools.clearUserName();
	}
	
	/**
	 * Blanks the stored credentials, which makes loginAgainByLoginInfo return early, then clears
	 * the session and the cached profile.
	 */
	private static void clearLoginInfo(Context context){
		PreferenceUtil.init(context);
		// 清空登录信息
		PreferenceUtil.commitString("login_userName", "");// 用户名
		PreferenceUtil.commitString("login_passWord", "");// 密码
		
		clearCookies();
	}
	
	/**
	 * Returns the string written by saveCookieStr, or null if none was saved or it was cleared.
	 */
	public static String getCookieLastSave(){
		VarSetting single = MousekeTools.getAppSettingHandler().readSingleSettingWithKey("cookies_name", "cookies_domain");
		String cookiehasvalue = null;
		if (single != null) {
			cookiehasvalue = single.getValue();
		}
		return cookiehasvalue;
	}
	
	/**
	 * Gives the client a new cookie store holding the three session cookies for the domain, with
	 * path "/" and an expiry 100 days from now. Nothing changes if the client or the PHPSESSID
	 * value is null. The credential and connection values are added as they are, even if null.
	 */
	public static void setHttpCookies(DefaultHttpClient httpClient, String domain){
		if (httpClient != null && PHPSESSID_value != null) {
			
			Calendar calendar = Calendar.getInstance();
		    calendar.add(Calendar.DAY_OF_YEAR, 100);
		    Date expirydate=calendar.getTime();
			
			httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY); 
			// Replacing the store drops any cookies the client held before.
			httpClient.setCookieStore(new BasicCookieStore());
			BasicClientCookie clientCookie = new BasicClientCookie(PHPSESSID_key, PHPSESSID_value);
			clientCookie.setDomain(domain);
			clientCookie.setExpiryDate(expirydate);
			clientCookie.setPath("/");
			httpClient.getCookieStore().addCookie(clientCookie);
			
			
			
			BasicClientCookie clientCookie1 = new BasicClientCookie(dalrator_credential_key, dalrator_credential_value);
			clientCookie1.setDomain(domain);
			clientCookie1.setExpiryDate(expirydate);
			clientCookie1.setPath("/");
			httpClient.getCookieStore().addCookie(clientCookie1);
			
			BasicClientCookie clientCookie2 = new BasicClientCookie(dalrator_isConnected_key, dalrator_isConnected_value);
			clientCookie2.setDomain(domain);
			clientCookie2.setExpiryDate(expirydate);
			clientCookie2.setPath("/");
			httpClient.getCookieStore().addCookie(clientCookie2);
			
		} 
	}
	
	/**
	 * Parses the cached profile string, which is null when nothing has been cached.
	 */
	public static UserInfo getUserInfoFromLocal(){
		return UserInfo.getUserInfo(getUserInfoStr());
	}
	
	/**
	 * Requests the profile URL on ThreadEngine. On success it caches the response, saves the OT
	 * profile, refreshes the favorite user name and hands the raw result to the callback. When
	 * AyResponseTool reports an error, the session is cleared and the login UI is shown; this
	 * needs context to be a UIViewAcitivity, and any exception is printed and swallowed.
	 */
	public static void getUserInfoInfo(final Context context,final GetUserInfoInterface userInfoInterface){
		AyRunnable userInfolRunnable = new AyRunnable(context, AppHelper.socialProfileUrl, null );
		userInfolRunnable.setResponseListener(new BaseTask.ResponseListener() {
            
            @Override
            public void onSuccess(final String result) {
                saveUserInfoStr(result);
                /*
                 * 保存用户信息
                 */
                CrashApplication.getInstance().saveOttProfile(context);
                /*
                 * 获取最爱信息
                 */
                FavoriteTools.setUserName();
                
                if(userInfoInterface != null){
                	// Posting to the context's main looper makes the callback run on the main
                	// thread, whatever thread onSuccess is called on.
                	Handler handler = new Handler(context.getMainLooper());
                	handler.post(new Runnable() {
						
						@Override
						public void run() {
							userInfoInterface.afterGetUserInfo(result);
						}
					});
                	
                }
            }
            
            @Override
            public void onFailed(final String errorMsg) {
            	try
            	{
            		if (AyResponseTool.hasError(errorMsg)) {
            			DalratorLoginAdapter.clearCookies();
            			((UIViewAcitivity) context).getModuleLayout().showLoginUi();
            		}
			
            	}
            	catch (Exception e) {
            		e.printStackTrace();
				}
            }
        });
		ThreadEngine.getTe().postRunnable(
				userInfolRunnable);
		
	}
	
	/**
	 * Works the same as the two-argument overload, except that the request's dialog is hidden when
	 * hideDialog is true.
	 */
	public static void getUserInfoInfo(final Context context,boolean hideDialog ,final GetUserInfoInterface userInfoInterface){
		AyRunnable userInfolRunnable = new AyRunnable(context, AppHelper.socialProfileUrl, null );
		
		userInfolRunnable.hideDialog(hideDialog);
		
		userInfolRunnable.setResponseListener(new BaseTask.ResponseListener() {
            
            @Override
            public void onSuccess(final String result) {
                saveUserInfoStr(result);
                /*
                 * 保存用户信息
                 */
                CrashApplication.getInstance().saveOttProfile(context);
                /*
                 * 获取最爱信息
                 */
                FavoriteTools.setUserName();
                
                if(userInfoInterface != null){
                	Handler handler = new Handler(context.getMainLooper());
                	handler.post(new Runnable() {
						
						@Override
						public void run() {
							userInfoInterface.afterGetUserInfo(result);
						}
					});
                	
                }
            }
            
            @Override
            public void onFailed(final String errorMsg) {
            	try
            	{
            		if (AyResponseTool.hasError(errorMsg)) {
            			DalratorLoginAdapter.clearCookies();
            			((UIViewAcitivity) context).getModuleLayout().showLoginUi();
            		}
            	}
            	catch (Exception e) {
            		e.printStackTrace();
            	}
            }
        });
		
		ThreadEngine.getTe().postRunnable(
				userInfolRunnable);
		
	}
	
	/**
	 * Cached profile JSON written by saveUserInfoStr, or null when none is stored.
	 */
	public static String getUserInfoStr(){
		VarSetting infoSet = MousekeTools.getAppSettingHandler().readSingleSettingWithKey(userInformation_name, userInformation_domain);
		if (infoSet == null) return null;
		return infoSet.getValue();
	}
	
	/**
	 * A new map is built on each call, so callers can change it without affecting later calls. The
	 * User-Agent combines the framework flavor and version with the Android release, manufacturer
	 * and build id.
	 */
	public static Map<String, String> getWebViewHeaders(){
		Map<String, String> headers = new HashMap<String, String>();

		headers.put("Aymagic", AppHelper.appVersionTag.trim());
		headers.put("Aysecret", SpotLiveEngine.SecretKey);
		headers.put(AppHelper.langPrefsName, AppHelper.currentLang);
		headers.put("Aydevkey", SpotLiveEngine.deviceImei);
		headers.put("Accept-Encoding", "gzip");
		headers.put("User-Agent", String.format(
				"DalratorFramework%s/%s (Linux; Android %s; %s Build/%s)",
				AppHelper.frameworkFlavor, AppHelper.frameworkVersion , Build.VERSION.RELEASE,
				Build.MANUFACTURER, Build.ID));
		return headers;
	}

	/**
	 * Splits on ';', then on '=', and trims both sides, so " PHPSESSID = abc; AYCNX=online" gives
	 * the keys PHPSESSID and AYCNX. Parsing stops at the first segment that doesn't split into
	 * exactly two parts: in "a=1; b; PHPSESSID=x" the PHPSESSID pair is never reached and its
	 * field becomes null. Any key missing from the string nulls its field. A null argument leaves
	 * all three fields unchanged.
	 */
	public static void initStaticCookies(String cookies){
		if(cookies != null){
			cookies = cookies.trim();
			String[] splits = cookies.split(";");
			Map<String, String> cookieMaps = new HashMap<String, String>();
			for(String one : splits){
				String[] cs = one.split("=");
				if(cs.length != 2)
					break;
				cookieMaps.put(cs[0].trim(), cs[1].trim());
			}
			
			PHPSESSID_value = cookieMaps.get(PHPSESSID_key);
			dalrator_isConnected_value = cookieMaps.get(dalrator_isConnected_key);
			dalrator_credential_value = cookieMaps.get(dalrator_credential_key);
		}
	}

	/**
	 * Only the exact value "online" counts as logged in; null or any other value counts as logged
	 * out.
	 */
	private static boolean hasCookies(){
		
		if(dalrator_isConnected_value != null && dalrator_isConnected_value.equals("online")){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Copies the result into AppHelper.featureFlagTwo, which needLogin sets the same way in its
	 * login checks.
	 */
	public static boolean hasLogin() {
		
		if (hasCookies()) {		
		    AppHelper.featureFlagTwo = true;
		    return true;
		} else {
			AppHelper.featureFlagTwo = false;
			return false;
		}
	}
	
	/**
	 * Replays the stored credentials through TelLoginTask and returns without a request if either
	 * one is empty. On success the profile is marked stale and refetched with no callback; a
	 * failed login is ignored.
	 */
	public static void loginAgainByLoginInfo(final Context context){
		// request to login.
		PreferenceUtil.init(context);
		String userName = PreferenceUtil.getString(
				"login_userName", "");
		String passWord = PreferenceUtil.getString(
				"login_passWord", "");
		if (userName.equals("") || "".equals(passWord)) {
			return;
		}
		LoginInterface login_interface = new LoginInterface() {

			@Override
			public void loginSuccess() {
				tagEditUserInfo();
				saveUserInfo(context,null);
			}
			
			@Override
			public void loginUnSuccess() {
			}
		};
		
		TelLoginTask loginTask = new TelLoginTask(userName, passWord,
				null, context,null, login_interface,null);
		// Adding the current millisecond time gives each attempt its own task key.
		loginTask.executeLast(System.currentTimeMillis()+"loginAgain");
		
	}
	
	/**
	 * Logs out of OT and Rongyun and queues the logout request. It then resets module flags and
	 * cached module data, clears credentials and session, marks the profile stale and shows the
	 * login UI. Local state is cleared whatever the logout request returns.
	 */
	public static void loginOut(Context context) {
		
	    /*
	     * 清除ott信息
	     */
        OT.logout_ott(context);
        
        Rongyun.disconnect();
        
        // request to logout.
        Task_Body_JsonEntity logoutTask = new Task_Body_JsonEntity(context);
        logoutTask.setRequestUrl(AppHelper.logoutUrl, null);
        logoutTask.hideDialog(true);
        logoutTask.executeFirst(System.currentTimeMillis()+"logout");
        
        AppHelper.featureFlagOne = true;
        SuyunOrderListModule.Just_submit_an_order = true;
        YXBBGrowingUpModule.switchUserInfo = true;
        YXBBGrowingUpModule.clearMySelfProductId(context);
        MMReleaseMerchantsModule.clearMMMerchantsInfo(context);
        LazyBossReleaseBoothModule.clearLazyBossBoothsInfo(context);
        SapeReleaseBoothModule.clearSapeBoothsInfo(context);
        MMProductManagerModule.clearManageBoothsInfo(context);
        clearLoginInfo(context);
		tagEditUserInfo();
		// Showing the login UI needs context to be a UIViewAcitivity; any exception, such as a
		// failed cast, is ignored.
		try{
			SpotliveModule sModule0 = ((UIViewAcitivity) context).getModuleLayout();
			if(sModule0 != null){
				sModule0.showLoginUi();
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Returns false for a null transaction or when both ids equal AppHelper.invalidId. Otherwise
	 * it stores the transaction and callback, and looks up the item, falling back to
	 * SearchModule.selectItem. It returns true only when not logged in and needAccess is true, no
	 * item was found, or the item's next access level is state_login. Every other case returns
	 * false, including an exception during the check.
	 */
	public static boolean needLogin(
			AyTransaction aTransaction,
			AyModuleUpdateInterface aInterface,boolean needAccess) {
		// Both ids must equal invalidId for an early return; if only one does, checking goes on.
		if(aTransaction == null || (aTransaction.getParentId()-AppHelper.invalidId == 0 && aTransaction.getTransactionId()-AppHelper.invalidId == 0))
			return false;
		
		DalratorLoginAdapter.transaction = aTransaction;
		DalratorLoginAdapter.ayModuleUpdateInterface = aInterface;
		Item item = MousekeTools.getItemFromItemId(aTransaction
				.getTransactionId(), aTransaction.getParentId());
		if(item == null)
			item = SearchModule.selectItem;
		
		if(item != null || needAccess){
			try
			{
		if(needAccess) {
			if (hasCookies()) {
				AppHelper.featureFlagTwo = true;
				return false;
			} else {
				AppHelper.featureFlagTwo = false;
				return true;
			}

		}	
		
		if (item.getNext_access_level() != null
				&& item.getNext_access_level() == state_login) {
			if (hasCookies()) {
				AppHelper.featureFlagTwo = true;
				return false;
			} else {
				AppHelper.featureFlagTwo = false;
				return true;
			}
		} 
			}
			
			catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (hasCookies()) {
				AppHelper.featureFlagTwo = true;
				return false;
			} else {
				AppHelper.featureFlagTwo = false;
				return true;
			}
		}
		// Reached when the item's access level is null or not state_login, or after a caught
		// exception.
		AppHelper.featureFlagTwo = false;
		return false;
	}
	
	public static void tagEditUserInfo(){
		hasEditUserInfo = true;
	}
	
	public static void saveUserInfoStr(String info){
		if (info != null) {
			MousekeTools.getAppSettingHandler().writeSetting(userInformation_name, info, userInformation_domain);
		}
	}
	
	/**
	 * Fetches only if tagEditUserInfo was called since the last fetch. The flag is cleared before
	 * the request, so a failed fetch is not repeated by calling again.
	 */
	public static void saveUserInfo(final Context context, final GetUserInfoInterface listener) {
        if(hasEditUserInfo == true){
			hasEditUserInfo = false;
			getUserInfoInfo(context, listener);
		}
	}
	
	/**
	 * These are the credentials that loginAgainByLoginInfo replays and clearLoginInfo blanks.
	 */
	public static void saveLoginInfo(Context context, String userName, String pwd){
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("login_userName", userName);
		PreferenceUtil.commitString("login_passWord", pwd);
	}
	
	/**
	 * Read back by getCookieLastSave and deleted by clearCookieStr.
	 */
	public static void saveCookieStr(String cookieSting){
		MousekeTools.getAppSettingHandler().writeSetting("cookies_name", cookieSting, "cookies_domain");
	}
	
}
