/*
 * Helps handle scanned links: isShortUrl tells whether a URL's host matches a fixed list of
 * short-link services, and fetchRirectedUrl opens the URL over HTTP to learn the address it ends
 * on. Neither method throws: failures are printed and a default is returned, false or the input
 * URL.
 */
package com.dalrator.sdk.tools;

import com.dalrator.sdk.engine.broker.requestprocessor.CheckUrl;

import java.net.HttpURLConnection;
import java.net.URL;

public class ScannerTools {

    public static boolean isShortUrl(String originUrl) {
        boolean isShortUrl = false;

        String[] shortUrlProviders = new String[] { "goo.gl", "bit.ly", "j.mp" };
        int countProvider = shortUrlProviders.length;

        try {
            URL url = new URL(originUrl);
            String host = url.getHost();

            int numberOfProvidersFound = 0;

            for (int i = 0; i < countProvider; i++) {
                if (host.contains(shortUrlProviders[i])) {
                    numberOfProvidersFound++;
                }
            }

            if (numberOfProvidersFound > 0) {
                isShortUrl = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isShortUrl;
    }

    public static String fetchRirectedUrl(String oldUrl) {
        // falls back to the original URL if the request fails
        String resultUrl = oldUrl;
        HttpURLConnection urlconnect = null;
        try {
            URL url = new URL(oldUrl);
            CheckUrl checkHeader = new CheckUrl();
            urlconnect = (HttpURLConnection) url.openConnection();
            checkHeader.processHttpParams(urlconnect, null);
            // getResponseCode makes the request happen; getURL afterwards reports the address the
            // connection ended on, which differs from oldUrl when redirects were followed.
            urlconnect.getResponseCode();
            resultUrl = urlconnect.getURL().toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlconnect != null) {
                urlconnect.disconnect();
            }
        }
        AyLog.d("重定向", "resultUrl = " + resultUrl);

        return resultUrl;
    }
}
