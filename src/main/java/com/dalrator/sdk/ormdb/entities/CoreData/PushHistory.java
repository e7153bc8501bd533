/*
 * Mutable holder for one PUSH_HISTORY row, with no logic of its own; every field is a String or a
 * boxed Long, so each can be null, and PushHistoryDao leaves a null id unbound so that SQLite
 * assigns one on insert.
 */
package com.dalrator.sdk.ormdb.entities.CoreData;

/**
 * A received push message: the app it came for, its text, its time in milliseconds and the
 * name of the app icon resource.
 */
public class PushHistory {

    private Long id;
    private String appName;
    private String pushContent;
    private Long pushTime;
    private String appIcon;

    public PushHistory() {
    }

    /**
     * The argument order matches the PUSH_HISTORY column order, which PushHistoryDao.readEntity
     * relies on when it calls this constructor.
     */
    public PushHistory(Long id, String appName, String pushContent, Long pushTime, String appIcon) {
        this.id = id;
        this.appName = appName;
        this.pushContent = pushContent;
        this.pushTime = pushTime;
        this.appIcon = appIcon;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public Long getPushTime() {
        return pushTime;
    }

    public void setPushTime(Long pushTime) {
        this.pushTime = pushTime;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

}
