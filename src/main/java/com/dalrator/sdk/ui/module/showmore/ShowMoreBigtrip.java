/*
 * Shows a scrolling list of the items under the static moreId, titled with moreTitle, and loads
 * each item's image on demand. setAndStart builds showItemList, attaches StreamlineAdapter and
 * wires click and scroll listeners. Until the first scroll-state change, getView loads images
 * straight away and records their positions in hasDownload. After that, getView shows a
 * placeholder for positions not yet loaded. When scrolling goes idle, the range kept by onScroll
 * is loaded. showItemList, hasDownload, isInit and the start/end indices are shared between the
 * adapter and both listeners.
 */
package com.dalrator.sdk.ui.module.showmore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.DownloadImageSize;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ShowMoreBigtrip extends SpotliveModule {
    /**
     * Read by setAndStart and initShowItemList: moreId selects the items, showCount is how many
     * leading valid items to skip, and moreTitle becomes the screen title.
     */
    public static long moreId = 0;
    public static int showCount = 0;
    public static String moreTitle = "";
    StreamlineAdapter adapter;
    // 列表是否已经发生过滚动
    private boolean isInit = false;
    private List<Item> showItemList;
    private BitmapDisplaySize bitmapDisplaySize;

    // 用于记录滚动的时候ListView可见条目的起止位置
    private int start_index;
    private int end_index;
    /**
     * Data indices whose image load has already been requested; getView and the idle handler both
     * check it, so a position is loaded at most once until it is cleared.
     */
    List<Integer> hasDownload = new ArrayList<Integer>();

    public ShowMoreBigtrip(Context context) {
        super(context);
        listView = new RefreshListView(context);
        bitmapDisplaySize = new BitmapDisplaySize();
        bitmapDisplaySize.setHeight(0);
        bitmapDisplaySize.setWidth(SpotliveTabBarRootActivity.dm.widthPixels);
    }

    /**
     * 获取moreId下图片尺寸有效的条目，跳过前showCount条后存放到showItemList中
     * 
     */
    private void initShowItemList() {
        if (showItemList == null) {
            showItemList = new ArrayList<Item>();
        } else {
            showItemList.clear();
        }
        List<Item> entities = MousekeTools.getShowItems(moreId, 0, 1);

        List<Item> showItems = new ArrayList<Item>();
        int size = entities.size();
        Item item = null;
        for (int i = 0; i < size; i++) {
            item = entities.get(i);
            DownloadImageSize downloadImageSize = MousekeTools.getDownloadImageSizeFromItem(item);
            // Items whose download image has zero width or height are dropped before showCount is
            // applied, so the skip counts only displayable items.
            if (downloadImageSize.w == 0 || downloadImageSize.h == 0)
                continue;

            showItems.add(item);
        }
        size = showItems.size();
        // For example, with 8 valid items and showCount 3, indices 3 to 7 are kept, giving 5
        // entries; if showCount is 8 or more, the list stays empty.
        for (int m = showCount; m < size; m++) {
            showItemList.add(showItems.get(m));
        }
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();
        if (showItemList != null) {
            showItemList.clear();
            showItemList = null;
        }
        if (listView != null) {
            listView = null;
        }

    }

    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        if (hasDownload != null) {
            hasDownload.clear();
            hasDownload = null;
        }
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        setTitle(moreTitle);
        currentLayout.addView(listView, params);
        initShowItemList();
        adapter = new StreamlineAdapter(context);
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AvoidDoubleClick.clickAble()) {
                    // Click positions run one ahead of data indices, so list position 1 opens
                    // showItemList entry 0.
                    item = showItemList.get(position - 1);
                    displayNextLevel(item.getItemId(), item.getParentId(), item.getType(), item
                            .getOption1(), item.getSpotLayout());
                }

            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state change, even the first touch, flips the adapter into placeholder mode
                // for positions not yet loaded.
                isInit = true;

                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 当停止滚动时要做的工作
                    int e_index = ShowMoreBigtrip.this.end_index;

                    // 末尾位置等于条目数时退回一条
                    if (end_index == adapter.getCount()) {
                        e_index = end_index - 1;
                    }
                    // The loop advances the start_index field itself, so a second idle event with
                    // no onScroll in between loads nothing. Each image view is found through the
                    // Integer position tag that getView sets.
                    for (; start_index <= e_index; start_index++) {
                        if (!hasDownload.contains(start_index)) {
                            SpotliveImageView img = (SpotliveImageView) listView
                                    .findViewWithTag(start_index);
                            Item item = showItemList.get(start_index);
                            PostImageState imgPis = MousekeTools.getImagePis(item.getItemSid(), "0",
                                    AppHelper.screenSizeKey, "wallpaper");
                            LoadImage.displayImage(MousekeTools.makeImageUrl(parentItem, item
                                    .getTime(), imgPis), img);
                            hasDownload.add(start_index);
                        }

                    }
                    break;
                default:
                    break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // This converts list positions to data indices. With firstVisibleItem 3 and 5
                // visible rows, list positions 3 to 7 become data indices 2 to 6; with
                // firstVisibleItem 0 and 5 rows, the range is 0 to 3.
                start_index = firstVisibleItem > 0 ? firstVisibleItem - 1 : firstVisibleItem;
                end_index = firstVisibleItem + visibleItemCount - 2;

            }
        });
    }

    /**
     * Listview的适配器，用以加载条目
     */
    class StreamlineAdapter extends BaseAdapter {
        Context context;
        int count;

        public StreamlineAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The count is read live from showItemList, so rebuilding that list changes what the
            // list view shows on its next layout.
            count = showItemList.size();
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int pos = position;
            Item item = showItemList.get(pos);
            View view;
            if (convertView == null) {
                view = View.inflate(context, ResourceIndex.getResourceId("R.layout.bigtrip_list_item"),
                        null);
                // The row view is stored as its own tag, so a recycled convertView yields itself
                // and the layout is inflated only once per row.
                view.setTag(view);
            } else {
                view = (View) convertView.getTag();
            }
            // 屏幕宽
            int choiceWidth = SpotliveTabBarRootActivity.getScreenWidth();
            // Each row's image view is sized from the item and the current screen width, so rows
            // can differ in height.
            BitmapDisplaySize bitmapDisplaySize = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(choiceWidth, item);
            SpotliveImageView img = (SpotliveImageView) view.findViewById(ResourceIndex.getResourceId("R.id.bigtrip_item_img"));

            // The data index is set as the tag here so the idle scroll handler can find this image
            // view with findViewWithTag.
            img.setTag(pos);
            LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(bitmapDisplaySize.getWidth(), bitmapDisplaySize
                    .getHeight());
            img.setLayoutParams(para);
            // Once scrolling has begun, an index that was never loaded gets the placeholder and
            // waits for the idle handler. Otherwise the image is loaded here; loads made before
            // any scroll are also recorded in hasDownload, so the idle handler skips them.
            if (isInit && !hasDownload.contains(pos)) {
                img.setImageResource(AppHelper.noImageResId);
            } else {
                if (!isInit) {
                    hasDownload.add(pos);
                }

                PostImageState imgPis = MousekeTools.getImagePis(item.getItemSid(), "0",
                        AppHelper.screenSizeKey, "wallpaper");
                LoadImage.displayImage(MousekeTools.makeImageUrl(parentItem,
                        item.getTime(), imgPis), img);
            }
            return view;
        }

    }
}
