/*
 * Shows a rotating background inside an image display view. setAndStart stores the transaction,
 * looks up the parent item, sets the theme background colour and parses the item's tapImg JSON
 * into background items of type "11". startTimer schedules a TimerTask that posts message 1 to a
 * Handler, and each message shows the next item through Item.showImg on this view, wrapping back
 * to the first. showIndex and bgItems are the state shared between those ticks, and stopTimer
 * cancels the latest timer and task.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.myapp.system.TimerManager;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.media.ImageViewDisplayHandler;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.stage.protocole.DalratorBgLayoutInterface;
import com.dalrator.sdk.ui.stage.protocole.ImageInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackGroundViewModule extends ImageViewDisplayHandler implements
        DalratorBgLayoutInterface, ImageInterface {
    private TimerManager timer;
    private TimerTask timerTask;
    private AyTransaction transaction;
    private List<Item> bgItems;
    /**
     * Index of the next item to show; it is advanced on every tick and reset to 0 after the last
     * item.
     */
    private int showIndex = 0;
    private Item parentItem;

    /**
     * new Handler() binds to the Looper of the thread that creates this view, so ticks posted from
     * the timer thread are handled on that thread.
     */
    final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int s = bgItems.size();
                    // An empty list makes a tick do nothing.
                    if (s == 0)
                        return;
                    --s;
                    // Wraps around: with 3 items s becomes 2, so when showIndex reaches 3 it goes
                    // back to 0 and the items show in the order 0, 1, 2, 0, 1, ...
                    if (showIndex > s)
                        showIndex = 0;
                    // Each tick shows the item at showIndex and then advances it to the next one.
                    Item item = bgItems.get(showIndex++);
                    if (item != null) {
                        item.showImg(BackGroundViewModule.this, "explorer",
                                parentItem);
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    public BackGroundViewModule(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public BackGroundViewModule(Context context) {
        super(context);
        bgItems = new ArrayList<Item>();
    }

    /**
     * Builds a new list each call from the current transaction's item, which is why setAndStart
     * assigns transaction first; the local bgItems hides the field, which setAndStart replaces
     * with the result.
     */
    private List<Item> setBGItems() {
        List<Item> bgItems = new ArrayList<Item>();
        Item currentItem = MousekeTools.getItemFromItemId(
                transaction.getTransactionId(), transaction.getParentId());
        if (currentItem != null) {
            String tapImgs = currentItem.getTapImg();
            // An empty string or the literal text "null" is treated like no value.
            if (tapImgs != null && !"".equals(tapImgs)
                    && !"null".equals(tapImgs)) {
                // A JSONException ends the whole loop, but the list is still returned, so entries
                // accepted before the bad one are kept; with a bad value in the third entry, only
                // qualifying entries among the first two remain.
                try {
                    JSONArray jsonA = new JSONArray(tapImgs);
                    int length = jsonA.length();
                    for (int ii = 0; ii < length; ii++) {
                        JSONObject optJSONObject = jsonA.optJSONObject(ii);
                        Item item = new Item();
                        if (optJSONObject.has("item_id")) {
                            item.setItemId(optJSONObject.getLong("item_id"));
                        }
                        if (optJSONObject.has("screen_dpi")) {
                            item.setScreen_dpi(optJSONObject
                                    .getString("screen_dpi"));
                        }
                        if (optJSONObject.has("timestamp")) {
                            item.setTime(optJSONObject.getString("timestamp"));
                        }
                        if (optJSONObject.has("title")) {
                            item.setTitle(optJSONObject.getString("title"));
                        }
                        if (optJSONObject.has("type")) {
                            item.setType(optJSONObject.getString("type"));
                        }
                        // An entry without a "type" key leaves the type unset and is skipped.
                        // optJSONObject returns null for an element that is not an object.
                        if ("11".equals(item.getType())) {
                            bgItems.add(item);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return bgItems;
    }

    @Override
    public int getBgSizeFromTransaction() {
        return bgItems != null ? bgItems.size() : 0;
    }

    /**
     * transaction must be set before parentItem and setBGItems, which both read it; parentItem is
     * later passed to showImg on each tick.
     */
    public void setAndStart(AyTransaction mTransaction, Context context) {
        transaction = mTransaction;
        parentItem = MousekeTools.getItemFromItemId(
                transaction.getTransactionId(), transaction.getParentId());
        setBackgroundColor(ThemeColors.backgroundColor);
        bgItems = setBGItems();
    }

    @Override
    public void startTimer() {
        // Each call makes a fresh TimerManager and TimerTask and overwrites the fields, so
        // stopTimer cancels only the pair from the latest call.
        timer = new TimerManager();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                // Matches case 1 in handler, the only case that shows an item.
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // scheduleRepeating is given 0 and ServerConfig.requestTimeoutMs, so the rotation pace
        // follows that configured value.
        timer.scheduleRepeating(timerTask, 0, ServerConfig.requestTimeoutMs);
    }

    @Override
    public void stopTimer() {
        TimerManager.cancelTimerTask(timer, timerTask);
    }

}
