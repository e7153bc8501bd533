package com.dalrator.sdk.ormdb.entities.CoreData;

/**
 * One stored setting: a value kept under a name within a domain (read and written through the
 * app setting handler, e.g. cookies, the secret key, the last modify time).
 */
public class VarSetting {

    /**
     * Null until insert assigns the row id.
     */
    private Long id;
    /**
     * Nothing in this class or its table keeps a name unique within a domain. Duplicates can exist
     * in storage.
     */
    private String name;
    private String value;
    private String domain;

    public VarSetting() {
    }

    /**
     * The argument order matches the column order in VarSettingDao.readEntity.
     */
    public VarSetting(Long id, String name, String value, String domain) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.domain = domain;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

}
