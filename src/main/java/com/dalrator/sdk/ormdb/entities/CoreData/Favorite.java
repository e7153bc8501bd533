package com.dalrator.sdk.ormdb.entities.CoreData;

/**
 * A favorite of the signed-in user (userName): the item, the favorite's server id (number),
 * the screen type it was saved from, the db type it belongs to, and whether a delete is in flight.
 */
public class Favorite {

    /**
     * Null until inserted; FavoriteDao then sets it from the new row id.
     */
    private Long id;
    private Long itemId;
    private String path;
    private String type;
    private String number;
    private String saveDbType;
    /**
     * Text, not boolean: compare with isDeleting_No or isDeleting_Yes. It is null on rows saved
     * without it, since FavoriteDao binds no value for null.
     */
    private String isDeleting;
    private String userName;

    /**
     * Values of isDeleting, kept as numeric text: a delete request is in flight or not.
     */
    public static final String isDeleting_No = "0";
    public static final String isDeleting_Yes = "1";

    public Favorite() {
    }

    /**
     * Argument order must match FavoriteDao's column order 0 to 7, because readEntity passes the
     * values by position.
     */
    public Favorite(Long id, Long itemId, String path, String type, String number, String saveDbType, String isDeleting, String userName) {
        this.id = id;
        this.itemId = itemId;
        this.path = path;
        this.type = type;
        this.number = number;
        this.saveDbType = saveDbType;
        this.isDeleting = isDeleting;
        this.userName = userName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSaveDbType() {
        return saveDbType;
    }

    public void setSaveDbType(String saveDbType) {
        this.saveDbType = saveDbType;
    }

    public String getIsDeleting() {
        return isDeleting;
    }

    public void setIsDeleting(String isDeleting) {
        this.isDeleting = isDeleting;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
