/*
 * Carries what a server returns for an app once its key has been read from a QR code: version,
 * server and REST addresses, store links, secret key, disable flag and an AppInfo used for
 * updates. Every field except appUpdate and browserMode is a string, and every field except
 * browserMode has a getter and setter. browserMode is public and is read by isH5App against the
 * notH5 and isH5 constants at the end of the class.
 */
package com.dalrator.sdk.beans.handler;

import com.dalrator.myapp.info.AppInfo;

/**
 * 根据二维码得到AppKey之后存储的服务器返回的数据的
 * 
 */
public class ServerDataFromQrcode {

    /** 服务器版本号，用对比app时当前的版本号 */
    private String version;

    /* app信息， 自动更新时用到。 */
    private AppInfo appUpdate;

    /** 服务器地址 */
    private String server_name;

    /** 描述 */
    private String description;

    /** 该app已经禁用了 */
    private String disabled;

    /** 保密密钥 */
    private String secretKey;

    private String app_id;

    /** 修改时间 */
    private String modify_time;

    /** 服务器地址 */
    private String rest_url;

    /** 国家 */
    private String country;

    /** 商店地址 */
    private String store_url;

    private String google_play_url;

    private String exportcmdId;

    /**
     * Public and without accessors, so it is written directly; 1 (isH5) marks an H5 app and 0
     * (notH5) the other mode.
     */
    public int browserMode;

    public AppInfo getAppUpdate() {
        return appUpdate;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getCountry() {
        return country;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returned as the raw string the server sent, so callers must interpret its text themselves.
     */
    public String getDisabled() {
        return disabled;
    }

    public String getExportcmdId() {
        return exportcmdId;
    }

    public String getGoogle_play_url() {
        return google_play_url;
    }

    public String getModify_time() {
        return modify_time;
    }

    public String getRest_url() {
        return rest_url;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getStore_url() {
        return store_url;
    }

    public String getVersion() {
        return version;
    }

    /**
     * True only when browserMode equals isH5 (1); 0, or any other value such as 2, gives false.
     */
    public boolean isH5App() {
        return browserMode == isH5;
    }

    public void setAppUpdate(AppInfo appUpdate) {
        this.appUpdate = appUpdate;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }

    public void setExportcmdId(String exportcmdId) {
        this.exportcmdId = exportcmdId;
    }

    public void setGoogle_play_url(String google_play_url) {
        this.google_play_url = google_play_url;
    }

    public void setModify_time(String modify_time) {
        this.modify_time = modify_time;
    }

    public void setRest_url(String rest_url) {
        this.rest_url = rest_url;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setStore_url(String store_url) {
        this.store_url = store_url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Compared against browserMode; only isH5 is read, by isH5App.
     */
    public static final int notH5 = 0;
    public static final int isH5 = 1;

}
