/*
 * Small event payload of a transaction id, an operation code and an item id that round-trips
 * through JSON. toJson writes the three values, and parse builds a new message from them.
 */
package com.dalrator.myapp.system.event;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;

import org.json.JSONException;
import org.json.JSONObject;

public class EventMessage {
    AyTransaction transaction;
    /**
     * The -1 default is always replaced, since the only constructor sets opCode.
     */
    int opCode = -1;

    long itemId;
    long timestamp;

    public EventMessage(long transactionId, int opCode, long itemId) {
        this.transaction = new AyTransaction(transactionId, null);
        this.opCode = opCode;
        this.itemId = itemId;

        // Set at construction and not serialized, so a parsed message carries the time it was
        // parsed.
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Returns null, after printing the stack trace, when the string is not JSON or lacks any of
     * the three keys.
     */
    public static EventMessage parse(String str) {

        JSONObject transaction = null;
        try {
            transaction = new JSONObject(str);

            long tid = transaction.getLong("transactionId");
            int opCode = transaction.getInt("opCode");
            long itemId = transaction.getLong("itemId");

            return new EventMessage(tid, opCode, itemId);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public long getItemId() {
        return itemId;
    }

    public AyTransaction getTransaction() {
        return transaction;
    }

    public int getOpCode() {
        return opCode;
    }

    public String toJson() {
        JSONObject json = new JSONObject();

        try {
            // Writes exactly the three keys that parse reads back.
            json.put("transactionId", this.transaction.getTransactionId());
            json.put("opCode", this.getOpCode());
            json.put("itemId", this.getItemId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }
}
