/*
 * Adds the common headers to both HttpURLConnection and Apache HttpPost requests; subclasses set a
 * body first and then call super. Both paths send the version tag, secret key, language, device
 * key and time zone. When ServiceEngine has current states, they also send a JSON location with
 * country, region and city. The HttpPost path also requests gzip, sends the Android id and sets a
 * User-Agent. transactionID is not used here.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import android.os.Build;
import android.text.TextUtils;

import com.dalrator.apps.main.LocationInfo;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ServiceEngine;
import com.dalrator.sdk.engine.SpotLiveEngine;

import java.net.HttpURLConnection;
import java.util.TimeZone;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class Req_DefaultHeader implements HttpParamsBuilderInterface {
    /**
     * Static, so it is built on the first HttpPost and reused by every instance afterwards.
     */
    private static String userAgent;

    /**
     * A JSONException is printed, and the keys already put are still returned.
     */
    private String getLocationJsonStr(LocationInfo cityInfo) {
        JSONObject ll = new JSONObject();
        try {
            ll.put("country", cityInfo.getCountry());
            ll.put("region", cityInfo.getRegion());
            ll.put("city", cityInfo.getCityName());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String postJsonSr = ll.toString().trim();
        return postJsonSr;
    }

    /**
     * Returns the default zone's ID, such as "Europe/Paris".
     */
    private String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    @Override
    public void processHttpParams(HttpURLConnection connection, Long transactionID) {
        connection.setRequestProperty("Aymagic", AppHelper.appVersionTag);
        connection.setRequestProperty("Aysecret", SpotLiveEngine.SecretKey);
        connection.setRequestProperty(AppHelper.langPrefsName, AppHelper.currentLang);
        connection.setRequestProperty("Aydevkey", SpotLiveEngine.deviceImei);
        connection.setRequestProperty("Aytimezone", getTimeZone());
        if (ServiceEngine.getSE().currentStates != null)
            connection.setRequestProperty("Location", getLocationJsonStr(ServiceEngine.getSE().currentStates));
    }

    @Override
    public void processHttpParams(HttpPost postRequ, Long transactionID) {
        // setHeader replaces any existing value, while the addHeader calls below append, so a name
        // a subclass already added would be sent twice.
        postRequ.setHeader("Accept-Encoding", "gzip");
        postRequ.addHeader("Aymagic", AppHelper.appVersionTag);
        postRequ.addHeader(AppHelper.langPrefsName, AppHelper.currentLang);
        postRequ.addHeader("Aysecret", SpotLiveEngine.SecretKey);
        postRequ.addHeader("Ayad", SpotLiveEngine.androidId);

        // Dalrator location.
        if (ServiceEngine.getSE().currentStates != null)
            postRequ.addHeader("Location", getLocationJsonStr(ServiceEngine.getSE().currentStates));

        // Dalrator imei.
        postRequ.addHeader("Aydevkey", SpotLiveEngine.deviceImei);
        postRequ.addHeader("Aytimezone", getTimeZone());
        // The string is built only when empty, so later changes to the framework fields do not
        // reach it.
        if (TextUtils.isEmpty(userAgent)) {
            // Dalrator user agent.
            userAgent = String.format("DalratorFramework%s/%s (Linux; Android %s; %s Build/%s)",
                    AppHelper.frameworkFlavor, AppHelper.frameworkVersion, Build.VERSION.RELEASE, Build.MANUFACTURER,
                    Build.ID);
        }
        postRequ.setHeader("User-Agent", userAgent);
    }

}
