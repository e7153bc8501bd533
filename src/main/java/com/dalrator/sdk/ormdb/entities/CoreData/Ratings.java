/*
 * Plain data holder for one RATINGS row, filled by RatingsDao from a cursor or by the caller
 * before an insert. Every field is a boxed type or a String, so a missing column can be null.
 * RatingsDao binds nothing for a null field, which stores SQL NULL. The two times stay as the text
 * they were given and are never parsed here.
 */
package com.dalrator.sdk.ormdb.entities.CoreData;

/**
 * A rating of an item as the server returned it: the server rating id, the score, the text
 * (evaluation), the user and the created and modified times.
 */
public class Ratings {

    /**
     * Local primary key (_id). It is null before an insert, then RatingsDao.updateKeyAfterInsert
     * sets it to the new row id.
     */
    private Long id;
    private Long itemId;
    private Long ratingId;
    /**
     * The score, kept in an INTEGER column and read back with getInt.
     */
    private Integer rating;
    private String evaluation;
    private String description;
    private String createdTime;
    private String modifiedTime;
    private String socialUser;

    public Ratings() {
    }

    /**
     * The arguments follow the column order of the RATINGS table, which RatingsDao.readEntity
     * relies on when it passes cursor columns 0 to 8 straight through.
     */
    public Ratings(Long id, Long itemId, Long ratingId, Integer rating, String evaluation, String description, String createdTime, String modifiedTime, String socialUser) {
        this.id = id;
        this.itemId = itemId;
        this.ratingId = ratingId;
        this.rating = rating;
        this.evaluation = evaluation;
        this.description = description;
        this.createdTime = createdTime;
        this.modifiedTime = modifiedTime;
        this.socialUser = socialUser;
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

    public Long getRatingId() {
        return ratingId;
    }

    public void setRatingId(Long ratingId) {
        this.ratingId = ratingId;
    }

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getSocialUser() {
        return socialUser;
    }

    public void setSocialUser(String socialUser) {
        this.socialUser = socialUser;
    }

}
