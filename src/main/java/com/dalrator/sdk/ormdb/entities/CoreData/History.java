/*
 * Plain holder for one HISTORY row that HistoryDao fills and reads. Every field is text except id,
 * which stays null until insert and then holds the SQLite row id. Nothing here checks the values.
 */
package com.dalrator.sdk.ormdb.entities.CoreData;

/**
 * A switched-to app: its link (the city name or URL it was opened from), name, secret key,
 * version and zapp type; one row per secret key.
 */
public class History {

    private Long id;
    private String historyLink;
    private String appName;
    private String secretKey;
    private String version;
    private String zappType;

    public History() {
    }

    /**
     * The arguments follow the table's column order, so HistoryDao.readEntity passes cursor
     * columns 0 to 5 straight through, and a NULL column arrives as a null field.
     */
    public History(Long id, String historyLink, String appName, String secretKey, String version, String zappType) {
        this.id = id;
        this.historyLink = historyLink;
        this.appName = appName;
        this.secretKey = secretKey;
        this.version = version;
        this.zappType = zappType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHistoryLink() {
        return historyLink;
    }

    public void setHistoryLink(String historyLink) {
        this.historyLink = historyLink;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getZappType() {
        return zappType;
    }

    public void setZappType(String zappType) {
        this.zappType = zappType;
    }

}
