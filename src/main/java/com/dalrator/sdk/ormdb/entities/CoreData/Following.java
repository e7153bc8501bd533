/*
 * Plain holder for one FOLLOWING row, filled and read by FollowingDao. id stays null until the row
 * is inserted, when FollowingDao writes the new row id back.
 */
package com.dalrator.sdk.ormdb.entities.CoreData;

/**
 * An item the user follows, with its follow status.
 */
public class Following {

    private Long id;
    private Long itemId;
    private String status;

    public Following() {
    }

    /**
     * The arguments follow FOLLOWING's column order.
     */
    public Following(Long id, Long itemId, String status) {
        this.id = id;
        this.itemId = itemId;
        this.status = status;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
