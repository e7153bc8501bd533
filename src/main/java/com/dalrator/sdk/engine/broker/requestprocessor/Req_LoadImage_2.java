/*
 * Prepares an HttpURLConnection for an image POST. It first adds the default headers, then copies
 * each key of an optional JSON header object as a request property, then writes a JSON body built
 * from a PostImageState. Each constructor fills only one of the two sources, so a request carries
 * either the extra headers or the body. The method, output flag and Accept-Encoding are always
 * set. All properties must be set before getOutputStream, which opens the connection.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.tools.AyLog;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Req_LoadImage_2 extends Req_DefaultHeader implements HttpParamsBuilderInterface {

    PostImageState pis;
    private JSONObject imageHeader;

    public Req_LoadImage_2(PostImageState pis) {
        super();
        this.pis = pis;
    }

    /**
     * Leaves pis null, so no body is written for this form.
     */
    public Req_LoadImage_2(JSONObject imageHeader) {
        this.imageHeader = imageHeader;
    }

    @Override
    public void processHttpParams(HttpURLConnection connection, Long transactionID) {
        super.processHttpParams(connection, transactionID);
        if (imageHeader != null) {

            // A key whose getString fails is printed and skipped, and the remaining keys are still
            // copied.
            Iterator<String> keys = imageHeader.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    String value = imageHeader.getString(key);
                    connection.setRequestProperty(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

        }

        try {
            // Must come before getOutputStream, or the connection cannot take a body.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            JSONObject json = null;
            String type;
            // If reading the fields fails part way, the error is logged and the partly filled json
            // is still written below.
            try {
                if (pis != null) {
                    json = new JSONObject();

                    type = pis.getType();
                    String _native = pis.getAyNative();
                    String id = pis.getId();
                    String size = pis.getSize();
                    String exact = pis.getExact();
                    String repoName = pis.getRepoName();
                    String mark = pis.getMark();
                    String isThumbnail = pis.getIsThumbnail();
                    String tartoo = pis.getTartoo();
                    if (type != null)
                        json.put("type", type);
                    if (_native != null)
                        json.put("native", _native);
                    if (id != null)
                        json.put("id", id);
                    if (size != null)
                        json.put("size", size);

                    // A missing exact value is sent as "0_0" rather than left out.
                    if (exact != null)
                        json.put("exact", exact);
                    else
                        json.put("exact", "0_0");

                    if (repoName != null)
                        json.put("repoName", pis.getRepoName());
                    if (mark != null)
                        json.put("mark", pis.getMark());
                    if (isThumbnail != null)
                        json.put("isThumbnail", pis.getIsThumbnail());
                    if (tartoo != null)
                        json.put("tartoo", pis.getTartoo());
                }
            } catch (Exception e) {
                e.printStackTrace();
                AyLog.d("Req_loadImg", e.getMessage());
            }
            // Requests an uncompressed response on this connection path.
            connection.setRequestProperty("Accept-Encoding", "identity");
            // Without a PostImageState no body is written, although the connection is still set up
            // for POST output.
            if (json != null) {

                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(json.toString());
                // Closing the writer flushes the JSON into the stream.
                writer.close();
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AyLog.d("Req_loadImg", "total => " + e.getMessage());
        }
    }
}
