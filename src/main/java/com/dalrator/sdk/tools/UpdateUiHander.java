/*
 * Lets other code ask for a UI refresh: the send methods post a message with what == 1, now or
 * after a delay, and handleMessage turns it into a call to the listener's onUpdateUi. recycle
 * drops any refresh still pending.
 */
package com.dalrator.sdk.tools;

import android.os.Handler;
import android.os.Message;

public class UpdateUiHander {
    UpdateUiListener updateUiListener;

    /**
     * Created without a Looper argument, the Handler binds to the looper of the thread that builds
     * this object, and onUpdateUi runs on that thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Other what values are ignored; the listener is called without a null check, so the
            // constructor must receive a non-null one.
            if (msg.what == 1) {
                updateUiListener.onUpdateUi();
            }
        }
    };

    public UpdateUiHander(UpdateUiListener updateUiListener) {
        this.updateUiListener = updateUiListener;
    };

    public interface UpdateUiListener {
        public void onUpdateUi();
    }

    /**
     * Passing null to removeCallbacksAndMessages removes all queued Runnables and messages,
     * including the queued what == 1 messages.
     */
    public void recycle() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    public void sendUpdateUiMsg() {
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    public void sendUpdateUiMsg(int delayMillis) {
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessageDelayed(msg, delayMillis);
    }
}
