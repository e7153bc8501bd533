/*
 * Builds the JSON body of a sync, update or history read request, using operation codes 1, 2 and
 * 3, from either a SyncParametersClass or explicit arguments. Each constructor keeps only one
 * paging anchor meaningful: a sync resets offsetId to 0, and any other operation resets
 * modifdatetime to "0". At send time the engine's last known GPS location is added and optional
 * fields at their defaults are omitted. After the base header processing, an Ayforce header is
 * added when forcing is requested.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.items.SyncParametersClass;
import com.dalrator.sdk.tools.AyLog;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * 获取服务器信息的HTTP请求包装类
 */
public class Req_Read_SyncStatus extends Req_DefaultHeader implements HttpParamsBuilderInterface {

    public static final int sync = 1;
    public static final int update = 2;
    public static final int history = 3;

    private int size = 0;
    private String category;
    private String nextLevelParentId;
    private String modifdatetime;
    private Long offsetId;
    private String useAsMacro;
    int operation;
    boolean dumpAll;
    boolean ayforce = false;
    int deepness = 0;

    /**
     * Defaults to 1, and only the SyncParametersClass constructor changes it.
     */
    int embedTapImg = 1;

    /**
     * 
     * @param spc
     *            同步参数，operation 1代表首次同步，2代表更新，3代表获取历史纪录
     */
    public Req_Read_SyncStatus(SyncParametersClass spc) {
        nextLevelParentId = spc.nextLevelParentId;
        modifdatetime = spc.modifyTime;
        offsetId = spc.offsetId;
        // Every constructor fixes the page size at 20, replacing the field default of 0.
        size = 20;
        operation = spc.operation;
        dumpAll = spc.dumpAll;
        // Example: operation 2 with modifyTime "1700" sends modifdatetime "0" and keeps the given
        // offsetId, while operation 1 keeps the time and sends offsetId 0.
        if (operation == sync) {
            offsetId = 0L;
        } else {
            modifdatetime = "0";
        }
        useAsMacro = spc.useAsMacro;
        ayforce = spc.ayforce;
        deepness = spc.deepness;
        embedTapImg = spc.embedTapImg;
    }

    /**
     * Leaves ayforce false, deepness 0 and embedTapImg 1, so neither deepness nor the Ayforce
     * header is sent, and embedTapImg is sent as 1.
     */
    public Req_Read_SyncStatus(String category, String nextLevelParentId, String modifdatetime, Long offsetId, int operation, boolean dumpAll, String useAsMacro) {
        super();
        this.category = category;
        this.nextLevelParentId = nextLevelParentId;
        this.modifdatetime = modifdatetime;
        this.offsetId = offsetId;
        size = 20;
        this.operation = operation;
        this.dumpAll = dumpAll;
        if (this.operation == sync) {
            this.offsetId = 0L;
        } else
            this.modifdatetime = "0";
        this.useAsMacro = useAsMacro;
    }

    public Req_Read_SyncStatus(String category, String nextLevelParentId, String modifdatetime, Long offsetId, int operation, boolean dumpAll, String useAsMacro, boolean ayforce) {
        super();
        this.category = category;
        this.nextLevelParentId = nextLevelParentId;
        this.modifdatetime = modifdatetime;
        this.offsetId = offsetId;
        size = 20;
        this.operation = operation;
        this.dumpAll = dumpAll;
        if (this.operation == sync) {
            this.offsetId = 0L;
        } else
            this.modifdatetime = "0";
        this.useAsMacro = useAsMacro;
        this.ayforce = ayforce;
    }

    @Override
    public void processHttpParams(HttpPost httpPost, Long offsetId) {
        SpotLiveEngine engine = SpotLiveEngine.instance;
        GpsLocation location = engine.readLastKnownLocation();
        JSONObject json = new JSONObject();
        try {
            json.put("offsetId", this.offsetId);
            json.put("size", this.size);
            if (dumpAll)
                json.put("dumpAll", dumpAll);
            json.put("operation", this.operation);
            if (this.category != null)
                json.put("category", this.category);
            json.put("parentId", this.nextLevelParentId);

            json.put("modifdatetime", this.modifdatetime);
            json.put("useAsMacro", this.useAsMacro);

            json.put("embedTapImg", embedTapImg);
            if (deepness != 0)
                json.put("deepness", deepness);

            // Latitude and longitude are parsed from strings into doubles. If this throws, the
            // catch skips setting the entity, but the base processing still runs.
            json.put(ServerConfig.latitudeKey, Double.parseDouble(location.getLatitude()));
            json.put(ServerConfig.longitudeKey, Double.parseDouble(location.getLongitude()));

            AyLog.d("UpdateJson", "测试sync:" + json.toString());

            StringEntity reqEntity = new StringEntity(json.toString(), HTTP.UTF_8);
            httpPost.setEntity(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Ayforce header is added only after the base class has processed the post.
        super.processHttpParams(httpPost, offsetId);
        if (ayforce)
            httpPost.addHeader("Ayforce", "1");
    }

}
