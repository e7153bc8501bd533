/*
 * Shows a list of items as screen-wide images, and tapping one offers ways to contact it, based on
 * JSON stored in the item's subtitle. A tap passes a click debounce and a login check, then
 * reaches nextNewOperation. That method fills the shared fields currentItem, phoneArray,
 * rongCloudId, wayArray and operation, and opens an ActionSheet with this module as its listener.
 * onOtherButtonClick reads the same fields, and operation tells it whether the sheet lists contact
 * ways or phone numbers. When the subtitle offers neither chat nor phones, nextOperation acts
 * directly on its "type" and "targetID" keys.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ott.Rongyun;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.syncitem.BaseSyncItemAdapter;
import com.dalrator.sdk.ui.module.base.syncitem.BaseSyncItemListModule;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoQQService;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_Ott_list extends BaseSyncItemListModule {

    public M_Ott_list(Context context) {
        super(context);
    }

    @Override
    protected void initSelectItems() {
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        super.setAndStart(ayTransaction);
        setListAdapter(new OttKefuAdapter(context));
        // This listener does nothing on purpose: taps are handled by the click listener each row
        // gets in getView.
        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            }
        });
    }

    class OttKefuAdapter extends BaseSyncItemAdapter {
        /**
         * pad is never changed from 0, so rows get no padding and images span the full screen
         * width.
         */
        private int pad = 0;

        public OttKefuAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SingleItemModuleViewHolder holder = null;
            final Item item = (Item) getItem(position);
            // Standard holder pattern: a row is inflated and its image view looked up only once,
            // then reused through the view's tag when the list recycles it.
            if (convertView == null) {
                holder = new SingleItemModuleViewHolder();
                convertView = View.inflate(M_Ott_list.this.context, ResourceIndex
                        .getResourceId("R.layout.ott_kefu_item"), null);
                holder.spotliveImageView = (SpotliveImageView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.ott_kefu_item_img"));
                convertView.setPadding(pad, pad, pad, pad);
                convertView.setTag(holder);
            } else {
                holder = (SingleItemModuleViewHolder) convertView.getTag();
            }

            int bannerWidth = SpotliveTabBarRootActivity.getScreenWidth() - pad
                    * 2;
            // The display height is derived from the item for the given width, so each image keeps
            // a size specific to that item.
            BitmapDisplaySize size = MousekeTools
                    .getBitmapDisplaySizeFromItemAndWidth(bannerWidth, item);
            // Layout params are reset on every bind, because a recycled row may have been sized
            // for a different item.
            holder.spotliveImageView.setLayoutParams(new LinearLayout.LayoutParams(
                    size.getWidth(), size.getHeight()));
            item.showImg(holder.spotliveImageView,
                    "streamline", M_Ott_list.this.parentItem);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	// The contact flow starts only when AvoidDoubleClick accepts the click within
                	// its 1000 ms window and needLoginFromLoginActivity returns false.
                	if(AvoidDoubleClick.clickAbleByCustomTime(1000)){
                		if(!LoginUiActivity.needLoginFromLoginActivity(M_Ott_list.this.context)){
                			nextNewOperation(item);
                		}
                	}
                }
            });
            return convertView;
        }
    }

    /**
     * State shared between nextNewOperation and the ActionSheet callback; operation -1 means no
     * sheet is pending.
     */
    private Item currentItem;
    private String[] wayArray;
    private String[] phoneArray;
    private static final String chatTitle = "聊天咨询";
    private String rongCloudId;
    private static final String phoneTitle = "电话咨询";
    private static final int operation_choose = 1;
    private static final int operation_phone = 2;
    private int operation = -1;

    private void nextNewOperation(Item item) {
        // Clears the previous tap's values, so an item without phoneList or rongYunChatTargetID
        // cannot reuse the phones or chat id of an earlier item.
        reset();
        currentItem = item;
        String subtitle = item.getSubtitle();
        subtitle = subtitle.trim();

        AyLog.d("LZG_CHAT", subtitle);
        // A subtitle that is not JSON does nothing at all.
        if (MousekeTools.isJsonString(subtitle)) {
            try {
                JSONObject jsonObject = new JSONObject(subtitle);
                if (jsonObject.has("phoneList")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("phoneList");
                    int length = jsonArray.length();
                    // An empty phoneList leaves phoneArray null, which hides the phone option
                    // below.
                    if (length > 0) {
                        phoneArray = new String[length];
                        for (int i = 0; i < length; i++) {
                            phoneArray[i] = jsonArray.getString(i);
                        }
                    }
                }
                if (jsonObject.has("rongYunChatTargetID")) {
                    rongCloudId = jsonObject.getString("rongYunChatTargetID");
                }
                // Chat comes first and phone second. For example, a chat id plus two phones gives
                // wayArray [chatTitle, phoneTitle], so button index 0 is chat.
                List<String> tempArray = new ArrayList<String>();
                if (!TextUtils.isEmpty(rongCloudId)) {
                    tempArray.add(chatTitle);
                }
                if (phoneArray != null && phoneArray.length > 0) {
                    tempArray.add(phoneTitle);
                }
                int tempLength = tempArray.size();
                wayArray = new String[tempLength];
                for (int i = 0; i < tempLength; i++) {
                    String tempString = tempArray.get(i);
                    wayArray[i] = tempString;
                }
                // operation is set before the sheet opens, so the callback reads the index against
                // wayArray.
                operation = operation_choose;
                if (wayArray.length > 0) {
                    showActionSheet(wayArray);
                } else {
                    // With no chat id and no phones, the same subtitle is handled instead by its
                    // type/targetID keys.
                    nextOperation(context, currentItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only when both "type" and "targetID" are present; a type other than QQChat, RongYunChat
     * or PhoneCall does nothing, and RongYunChat also requires AppFlags.rongyunEnabled.
     */
    private void nextOperation(Context context, Item item) {
        String subtitle = item.getSubtitle();
        subtitle = subtitle.trim();
        if (MousekeTools.isJsonString(subtitle)) {
            try {
                JSONObject jsonObject = new JSONObject(subtitle);
                if (jsonObject.has("type")) {
                    String type = jsonObject.getString("type");
                    if (jsonObject.has("targetID")) {
                        String targetId = jsonObject.getString("targetID");

                        if (type.equals("QQChat")) {
                            UserInfoQQService.chat(context, targetId);
                        } else if (type.equals("RongYunChat")) {
                            if (AppFlags.rongyunEnabled)
                                Rongyun.chat(context, targetId, item.getTitle());
                        } else if (type.equals("PhoneCall")) {
                            AyDialog.showCallPhoneDialog(context, targetId);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void reset() {
        phoneArray = null;
        wayArray = null;
        rongCloudId = null;
        operation = -1;
        currentItem = null;
    }

    /**
     * The context must be a FragmentActivity for the cast to work. The sheet adds a Cancel button
     * and reports clicks on the other buttons to this module.
     */
    private void showActionSheet(String[] otherButtonTitles) {
        ActionSheet
                .createBuilder(
                        context,
                        ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("Cancel")
                .setOtherButtonTitles(otherButtonTitles)
                .setCancelableOnTouchOutside(true).setListener(this)
                .show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // index counts only the other buttons, so it matches positions in whichever array was last
        // passed to showActionSheet.
        switch (operation) {
        case operation_choose:
            String title = wayArray[index];
            if (title.equals(chatTitle)) {
                if (AppFlags.rongyunEnabled)
                    Rongyun.chat(context, rongCloudId, currentItem.getTitle());
            } else if (title.equals(phoneTitle)) {
                if (phoneArray != null) {
                    int phoneArrayLength = phoneArray.length;
                    if (phoneArrayLength > 0) {
                        // A single number goes straight to the call dialog. Several numbers open a
                        // second sheet, and operation switches so the next click indexes
                        // phoneArray; for example, with 3 numbers, index 2 dials the third.
                        if (phoneArrayLength == 1) {
                            AyDialog.showCallPhoneDialog(context, phoneArray[0]);
                        } else {
                            operation = operation_phone;
                            showActionSheet(phoneArray);
                        }
                    }
                }
            }
            break;

        case operation_phone:
            AyDialog
                    .showCallPhoneDialog(context, phoneArray[index]);
            break;
        }
    }
}
