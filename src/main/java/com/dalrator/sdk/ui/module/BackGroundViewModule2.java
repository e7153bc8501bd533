/*
 * Shows the background items of the current transaction as a FlingGallery slideshow. setAndStart
 * stores the transaction and context and, only the first time, calls initBg2, which inflates
 * slide_module, parses the item's tapImg JSON into type "11" items and builds the gallery only
 * when that list is not empty. The gallery's adapter loads a wallpaper-sized image for each item
 * into a recycled ImageViewDisplayHandler. startTimer and stopTimer start and stop flipping, with
 * galleryIsStarted recording whether flipping is assumed to run.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.media.ImageViewDisplayHandler;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.stage.protocole.DalratorBgLayoutInterface;
import com.dalrator.sdk.ui.stage.protocole.ImageInterface;
import com.dalrator.sdk.ui.view.FlingGallery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackGroundViewModule2 extends RelativeLayout implements
        DalratorBgLayoutInterface, ImageInterface {
    private Context context;
    private RelativeLayout layout;
    private FlingGallery gallery;
    private LinearLayout linearLayout;
    private List<Item> slideItems;
    private AyTransaction transaction;
    private RelativeLayout.LayoutParams params;
    private BaseAdapter bgAdapter;
    /**
     * Starts true because setSlideLayout starts flipping itself, so startTimer has an effect only
     * after a stopTimer call has set it to false.
     */
    private boolean galleryIsStarted = true;
    private BitmapDisplaySize bitmapDisplaySize;

    public BackGroundViewModule2(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public BackGroundViewModule2(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The gallery is created before setSlideLayout because that method calls startFlipping,
     * setAutoStart and setSlideItems on it.
     */
    private void creatGallery() {
        gallery = new FlingGallery(context, 15000) {
            @Override
            protected void setCurrentPageNumber(int pageNumber) {
            }
        };
        setSlideLayout(slideItems);
        bgAdapter = new BaseAdapter() {

            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                // Standard view recycling: a new ImageViewDisplayHandler is created only when no
                // old view is offered, and the holder is kept in its tag for reuse.
                SingleItemModuleViewHolder holder = null;
                if (convertView == null) {
                    holder = new SingleItemModuleViewHolder();
                    holder.imageViewDisplayHandler = new ImageViewDisplayHandler(
                            context);
                    holder.imageViewDisplayHandler
                            .setScaleType(ImageView.ScaleType.CENTER_CROP);
                    convertView = holder.imageViewDisplayHandler;
                    convertView.setTag(holder);
                } else {
                    holder = (SingleItemModuleViewHolder) convertView.getTag();
                }
                // Each position builds a "wallpaper" image state from the item's sid and
                // ServerConfig.screenSizeKey, turns it with the item's time into a URL and lets
                // LoadImage fill the recycled view.
                Item item = slideItems.get(position);
                PostImageState pis = MousekeTools.getImagePis(item.getItemSid(),
                        "0", ServerConfig.screenSizeKey, "wallpaper");
                String url = MousekeTools.makeImageUrl(null, item.getTime(),
                        pis);
                LoadImage.displayImage(url, holder.imageViewDisplayHandler);
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0 and getItem returns the position itself, so neither
                // carries item data.
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public int getCount() {
                // The count follows slideItems, which is not empty whenever this adapter exists
                // because the gallery is only built for a non-empty list.
                return slideItems.size();
            }
        };
        gallery.setBaseAdapter(bgAdapter);
        linearLayout.addView(gallery, new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void initBg2() {
        layout = (RelativeLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.slide_module"), null);
        linearLayout = (LinearLayout) layout
                .findViewById(ResourceIndex.getResourceId("R.id.viewFlingLayout"));
        params = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        // The inflated layout is added to this view before the items are parsed, so it stays in
        // place even when no gallery is built.
        this.addView(layout, params);
        slideItems = setBgItems();
        // With no type "11" items the gallery is never created, and startTimer and stopTimer then
        // do nothing because gallery stays null.
        if (slideItems != null && slideItems.size() > 0) {
            creatGallery();
        }
    }

    /**
     * Reads transaction, so setAndStart must assign it before initBg2 runs.
     */
    private List<Item> setBgItems() {
        List<Item> bgItems = new ArrayList<Item>();
        Item currentItem = MousekeTools.getItemFromItemId(
                transaction.getTransactionId(), transaction.getParentId());
        String tapImgs = currentItem.getTapImg();
        // An empty string or the literal text "null" counts as no background images.
        if (tapImgs != null && !"".equals(tapImgs) && !"null".equals(tapImgs)) {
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
                    // Entries without a "type" key, or with another type, are dropped.
                    if ("11".equals(item.getType())) {
                        bgItems.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bgItems;
    }

    /**
     * A null list only logs; an empty list hides the inflated layout.
     */
    private void setSlideLayout(List<Item> items) {
        if (items == null) {
            AyLog.d("BG", "items为空,setSlideLayout返回Null");
            return;
        }
        int size = items.size();
        if (size == 0) {
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        } else {
            if (size > 0) {
                // Only two or more items start flipping and auto-start; a single item is handed to
                // the gallery and stays still.
                if (size > 1) {
                    gallery.startFlipping();
                    gallery.setAutoStart(true);
                }
            }
        }
        gallery.setSlideItems(items);
        galleryIsStarted = true;
    }

    @Override
    public int getBgSizeFromTransaction() {
        return slideItems != null ? slideItems.size() : 0;
    }

    public void setAndStart(AyTransaction mTransaction, Context context) {
        transaction = mTransaction;
        this.context = context;
        if (layout == null)
            initBg2();
    }

    /**
     * Only restarts a gallery that stopTimer stopped; with exactly one item flipping is stopped
     * again at once and galleryIsStarted stays false, so later calls repeat the same
     * start-and-stop.
     */
    @Override
    public void startTimer() {
        if (gallery != null && !galleryIsStarted) {
            gallery.startFlipping();
            if (slideItems != null && slideItems.size() == 1) {
                gallery.stopFlipping();
            } else {
                galleryIsStarted = true;
            }
        }
    }

    @Override
    public void stopTimer() {
        // The flag keeps repeated stop calls from calling stopFlipping twice and lets the next
        // startTimer call start the gallery again.
        if (gallery != null && galleryIsStarted) {
            gallery.stopFlipping();
            galleryIsStarted = false;
        }
    }

}
