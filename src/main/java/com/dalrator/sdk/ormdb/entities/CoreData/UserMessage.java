package com.dalrator.sdk.ormdb.entities.CoreData;

/**
 * A message waiting to be sent to the server: its JSON body and the transaction operation it
 * is sent with; the row id is the transaction id.
 */
public class UserMessage {

    /**
     * Null until the row is inserted. The insert then assigns it.
     */
    private Long id;
    /**
     * Stored as given. Nothing here checks that it is valid JSON.
     */
    private String json;
    private String operation;

    public UserMessage() {
    }

    /**
     * The argument order matches the column order in UserMessageDao.readEntity.
     */
    public UserMessage(Long id, String json, String operation) {
        this.id = id;
        this.json = json;
        this.operation = operation;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

}
