/*
 * Shows the user's favorite pictures as a three-column waterfall whose tiles can be opened or
 * deleted. initFavorite reads the picture favorites and shows either the no-data layout or a
 * scroll view. init sizes and resets the per-column state, and initLayout builds the columns and
 * starts one LoadBitmapAsyncTask per favorite. Each finished task calls insertBitmap on the UI
 * thread, which places the tile in the currently shortest column. setFavorite and spotliveOnResume
 * tear everything down and rebuild it, bumping loadGeneration so that bitmaps from an earlier
 * build are ignored.
 */
package com.dalrator.sdk.ui.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Favorite;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.FavoriteTools;
import com.dalrator.sdk.tools.imagecache.SpotliveBitmap;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.photoalbum.PhotoAlbumPagerModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.view.pubu.FlowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class MyFavoriteModule extends SpotliveModule implements FavoriteListener {

    /**
     * Selects the insert mode in insertBitmap: UPREFRESH appends tiles at the bottom of a column,
     * and any other value inserts them at the top.
     */
    private int refreshType = UPREFRESH;
    private static final int UPREFRESH = 2;
    private int column_count = 3;
    private int page_count = 30;
    private int current_page = 0;
    /**
     * Per column, the index of the last tile placed, or -1 while the column is empty.
     */
    private int[] lineIndex;
    private int[] bottomIndex;
    /**
     * Per column, the summed measured height of its tiles; GetMinValue reads this to choose where
     * the next tile goes.
     */
    private int column_height[];
    /**
     * Per column, a map from a tile's line index to the column height measured down to that tile's
     * bottom edge.
     */
    private HashMap<Integer, Integer>[] pin_mark = null;
    private LinearLayout waterfall_container;
    private ArrayList<LinearLayout> waterfall_items;
    private Display display;
    int item_width;
    List<Favorite> favorites;
    LinearLayout layout_right, layout_left;
    int deletPosition;
    private GridView gridView;
    private int currentLoadCount = 0;
    private int insertIndex;
    /**
     * Each load task copies this value when it starts; a task whose copy no longer matches drops
     * its bitmap.
     */
    private int loadGeneration = 0;
    /**
     * Passed to every SpotliveBitmap as the target size; the only shown assignment is in
     * FavoriteAdapter.getView.
     */
    BitmapDisplaySize displaySize;
    LoadBitmapAsyncTask loadBitmapAsyncTask;
    PostImageState pis;
    ScrollView scrollView;
    LinearLayout.LayoutParams layoutParams_pic;

    List<Integer> pictures;
    Favorite favorite;

    public MyFavoriteModule(Context context) {
        super(context);
    }

    private void init() {
        display = ((Activity) context).getWindowManager().getDefaultDisplay();
        // Each column gets an equal share of the screen width plus 2 pixels; for example, a width
        // of 720 gives 720 / 3 + 2 = 242.
        item_width = (display.getWidth() / column_count) + 2;
        column_height = new int[column_count];
        pin_mark = new HashMap[column_count];
        lineIndex = new int[column_count];
        bottomIndex = new int[column_count];
        // Columns start empty: no line index (-1), no bottom tile and an empty height map, with
        // column_height left at zero by the new array.
        for (int i = 0; i < column_count; i++) {
            lineIndex[i] = -1;
            bottomIndex[i] = -1;
            pin_mark[i] = new HashMap<Integer, Integer>();
        }
        // Must run after the arrays above exist, because the tiles it starts loading write into
        // them.
        initLayout();
    }

    private void initFavorite() {

        favorites = FavoriteTools.getAllMyFavorites("picture");
        // An empty favorite list shows only the no-data layout, and no columns or loads are
        // created.
        if (favorites.size() == 0) {
            // 没有图片没有的数据的界面，这种情况是用户的收藏表中还没有收藏的相关数据

            showNodataLayout();

        } else {
            // The scroll view is attached before init, since initLayout finds waterfall_container
            // with findViewById.
            scrollView = (ScrollView) View.inflate(context, ResourceIndex.getResourceId("R.layout.photoalbummodule"), null);
            scrollView.setVerticalScrollBarEnabled(false);
            currentLayout.addView(scrollView, params);
            init();
        }
    }

    private void initLayout() {
        waterfall_container = (LinearLayout) findViewById(ResourceIndex.getResourceId("R.id.waterfall_container"));
        waterfall_container.setPadding(2, 2, 2, 2);
        waterfall_items = new ArrayList<LinearLayout>();
        for (int i = 0; i < column_count; i++) {
            // 每一列生成一个LinearLayout
            LinearLayout itemLayout = new LinearLayout(context);
            LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(item_width, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemLayout.setPadding(0, 0, 0, 0);
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            itemLayout.setLayoutParams(itemParam);
            waterfall_items.add(itemLayout);
            waterfall_container.addView(itemLayout);
        }
        // Builds every column container before any load starts, so each tile always has a column
        // to go into.
        AddItemToContainer(current_page, page_count);
    }

    /**
     * 为每个收藏异步加载图片，加载完成后填充到最短的列中
     */
    private void AddItemToContainer(int pageindex, int pagecount) {

        // Starts one load per favorite, from index 0 to favorites.size() - 1; tiles arrive in
        // completion order, not list order.
        int end = favorites.size();
        for (int i = 0, len = end; i < len; i++) {
            Item item = FavoriteTools.getItemFromItemId(favorites.get(i).getItemId());
            pis = MousekeTools.getImagePis(item.getItemSid(), "1", AppHelper.screenSizeKey, "albumicon");
            String url = MousekeTools.makeImageUrl(parentItem, item.getTime(), pis);
            loadBitmapAsyncTask = new LoadBitmapAsyncTask(pis, context);
            loadBitmapAsyncTask.index = i;
            // Stamps the current build so that a later reload can tell this task is stale.
            loadBitmapAsyncTask.generation = loadGeneration;
            loadBitmapAsyncTask.execute(url);

        }

    }

    // 瀑布流
    class LoadBitmapAsyncTask extends AsyncTask<String, Integer, Bitmap> {
        /**
         * Holds the bitmap loader, the image state, the favorite's list position and the build
         * generation it was started in.
         */
        SpotliveBitmap sb;
        Context context;
        PostImageState pis;
        int index;
        int generation;

        public LoadBitmapAsyncTask(PostImageState pis, Context context) {
            this.pis = pis;
            this.context = context;
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            // Runs off the UI thread, building the bitmap from the URL with the shared
            // displaySize.
            sb = new SpotliveBitmap(params[0], pis, null, displaySize);
            return sb.getBitmap(context);

        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null bitmap makes no tile, and a stale generation is dropped; insertIndex is set
            // just before the call because insertBitmap reads it as shared state.
            if (result != null && generation == loadGeneration) {
                insertIndex = index;
                insertBitmap(result);
            }
        }

    }

    /**
     * Builds one tile from the bitmap and the favorite at insertIndex, wires its tap and
     * long-press handlers, then adds it to the shortest column and updates that column's
     * bookkeeping.
     */
    private void insertBitmap(Bitmap bitmap) {
        View itemlayout = LayoutInflater.from(context).inflate(ResourceIndex.getResourceId("R.layout.infos_list"), null);
        FrameLayout.LayoutParams itemParam = new FrameLayout.LayoutParams(
                item_width, FrameLayout.LayoutParams.MATCH_PARENT);
        itemlayout.setLayoutParams(itemParam);
        if (layoutParams_pic == null) {
            layoutParams_pic = new LinearLayout.LayoutParams(
                    item_width, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        // Every tile shares one layout-params object for its picture, created on first use and
        // sized item_width wide.
        final FlowView picv = (FlowView) itemlayout.findViewById(ResourceIndex.getResourceId("R.id.news_pic"));
        if (bitmap != null) {
            picv.setLayoutParams(layoutParams_pic);
            picv.setImageBitmap(bitmap);
        }
        // The tile's index is the position of the favorite that produced the bitmap. The title
        // and the click actions are looked up by this index.
        picv.setCurrentIndex(insertIndex);
        // 下一界面应该进入的Tab
        picv.setTransaction(transaction);
        itemlayout.setTag(picv);
        TextView title = (TextView) itemlayout.findViewById(ResourceIndex.getResourceId("R.id.news_pic_title"));
        title.setVisibility(View.VISIBLE);
        // Looking up favorites by insertIndex requires it to stay below favorites.size();
        // results from a load started before the last reload are dropped.
        Item item = FavoriteTools.getItemFromItemId(favorites.get(insertIndex).getItemId());
        String mytitle = item.getTitle();
        // An empty title is shown as "No title".
        if (mytitle.equals("")) {
            title.setText("No title");
        } else {
            title.setText(mytitle);
        }

        final ImageView iv = (ImageView) itemlayout.findViewById(ResourceIndex.getResourceId("R.id.favorite_delete_img"));
        iv.setImageResource(ResourceIndex.getResourceId("R.drawable.deleteimagebutton"));
        // Fixes the width at item_width and leaves the height unspecified, so getMeasuredHeight
        // below gives the tile's natural height for that width.
        itemlayout.measure(View.MeasureSpec.makeMeasureSpec(item_width, View.MeasureSpec.EXACTLY), 0);
        picv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // A value of 0 is View.VISIBLE: while the delete icon is showing, a tap only
                    // hides it; otherwise the tap opens the favorite.
                    if (iv.getVisibility() == 0) {
                        iv.setVisibility(View.INVISIBLE);
                    } else {
                        // The favorite's type string is parsed as an int to choose the next
                        // screen, so it must be numeric.
                        String type = favorites.get(picv.getCurrentIndex()).getType();
                        FavoriteTools.disPlayFavoriteNextUi(context, Integer.parseInt(type),
                                favorites.get(picv.getCurrentIndex()).getItemId(),
                                transaction.getParentId(), "", 0L);
                        // Publishes the tapped position and a flag through static fields for the
                        // screen that opens next.
                        PhotoAlbumPagerModule.showImage_index = picv.getCurrentIndex();
                        FavoriteTools.isShowMyfavoritePicture = true;
                    }
                }
            }
        });
        picv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                iv.setVisibility(View.VISIBLE);
                // A long press shows the delete icon and arms it; the delete request reports back
                // through this module's FavoriteListener callbacks, such as setFavorite.
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AvoidDoubleClick.clickAble()) {
                            FavoriteTools.sendFavoriteDeleteRequest(favorites.get(picv.getCurrentIndex()),
                                    context, MyFavoriteModule.this, "picture");
                            deletPosition = picv.getCurrentIndex();
                        }
                    }
                });
                return true;
            }
        });

        // Counts the tiles inserted so far.
        currentLoadCount++;

        int itemHeight = itemlayout.getMeasuredHeight();
        int itemWidth = itemlayout.getMeasuredWidth();
        AyLog.d("MainActivity", "w:" + itemWidth + ",h:" + itemHeight);

        // Ties go to the lowest column; for heights {300, 120, 120} the tile goes to column 1.
        int columnIndex = GetMinValue(column_height);
        picv.setColumnIndex(columnIndex);
        lineIndex[columnIndex]++;
        column_height[columnIndex] += itemHeight;
        HashMap<Integer, Integer> hashMap = pin_mark[columnIndex];
        // Appending records the new bottom height; for example, a first tile 180 pixels high in an
        // empty column gives lineIndex 0 and the entry {0: 180}.
        if (refreshType == UPREFRESH) {
            hashMap.put(lineIndex[columnIndex], column_height[columnIndex]);
            waterfall_items.get(columnIndex).addView(itemlayout);
        } else {
            // Inserting at the top shifts every existing entry down one line and adds the new
            // height; the loop runs downward so that each entry is read before it is overwritten.
            for (int i = lineIndex[columnIndex] - 1; i >= 0; i--) {
                int mHeight = hashMap.get(i);
                hashMap.put(i + 1, mHeight + itemHeight);
            }
            // The new top tile's bottom edge is its own height.
            hashMap.put(0, itemHeight);
            waterfall_items.get(columnIndex).addView(itemlayout, 0);
        }
        bottomIndex[columnIndex] = lineIndex[columnIndex];

    }

    /**
     * Grid adapter over the same favorites list, with a tile showing the image, the title and a
     * delete icon.
     */
    class FavoriteAdapter extends BaseAdapter {

        public FavoriteAdapter() {
            super();

        }

        @Override
        public int getCount() {
            return favorites.size();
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
        public View getView(final int position, View convertView, ViewGroup arg2) {
            SingleItemModuleViewHolder holder;
            if (convertView == null) {
                holder = new SingleItemModuleViewHolder();
                convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.mosaic_gridview_item"), null);
                holder.spotliveImageView = (SpotliveImageView) convertView
                        .findViewById(ResourceIndex.getResourceId("R.id.ItemImage"));
                holder.txt_title = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.ItemText"));
                holder.imageView = (ImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.ItemDeleteImage"));
                holder.txt_title.setSingleLine();
                convertView.setTag(holder);
            } else {
                holder = (SingleItemModuleViewHolder) convertView.getTag();
            }
            // Image state and URL are built the same way as for the waterfall tiles.
            Item item = FavoriteTools.getItemFromItemId(favorites.get(position).getItemId());
            holder.pis = MousekeTools.getImagePis(item.getItemSid(), "1", AppHelper.screenSizeKey, "albumicon");
            String url = MousekeTools.makeImageUrl(parentItem, item.getTime(), holder.pis);
            final ImageView iv = holder.imageView;
            iv.setImageResource(ResourceIndex.getResourceId("R.drawable.deleteimagebutton"));

            // Each bound view starts with the delete icon hidden.
            iv.setVisibility(View.INVISIBLE);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavoriteTools.sendFavoriteDeleteRequest(favorites.get(position), context, MyFavoriteModule.this, "picture");
                    // Removes the favorite right after sending the delete request, which shifts
                    // later positions down by one.
                    favorites.remove(position);
                }
            });
            // Rewritten on every bind from the grid's current size; the waterfall load tasks read
            // this field.
            displaySize = new BitmapDisplaySize();
            displaySize.setWidth(gridView.getWidth());
            displaySize.setHeight(gridView.getHeight());
            AyLog.d("Myfavorite收藏图片size", "w:" + gridView.getWidth() + "h:" + gridView.getHeight());

            LoadImage.displayImage(url, holder.spotliveImageView);
            String mytitle = item.getTitle();
            if (mytitle.equals("")) {
                holder.txt_title.setText("No title");
            } else {
                holder.txt_title.setText(mytitle);
            }
            return convertView;
        }

    }

    @Override
    public void addSuccess() {

    }

    @Override
    public void cancelSuccess() {

    }

    /**
     * Rebuilds from scratch: clearing the views and lists and bumping loadGeneration means that
     * bitmaps still loading from the old list cannot be placed by stale indexes.
     */
    @Override
    public void setFavorite() {

        if (favorites != null) {
            favorites.clear();
        }
        if (waterfall_container != null) {
            waterfall_container.removeAllViews();
        }
        if (waterfall_items != null) {
            waterfall_items.clear();
        }
        currentLoadCount = 0;
        loadGeneration++;
        if (scrollView != null) {
            currentLayout.removeView(scrollView);
        }
        initFavorite();
    }

    /**
     * Queues the module's container views in the inherited allViewsInLayout collection after the
     * base cleanup.
     */
    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        if (null != gridView) {
            gridView = null;
        }
        allViewsInLayout.add(layout_left);
        allViewsInLayout.add(layout_right);
        allViewsInLayout.add(waterfall_container);
        allViewsInLayout.add(scrollView);
    }

    @Override
    public void spotliveOnResume() {
        // The list read here is cleared, and initFavorite reads the favorites again after the
        // reset.
        favorites = FavoriteTools.getAllMyFavorites("picture");

        if (favorites != null) {
            favorites.clear();
        }
        if (waterfall_container != null) {
            waterfall_container.removeAllViews();
        }
        if (waterfall_items != null) {
            waterfall_items.clear();
        }
        currentLoadCount = 0;
        loadGeneration++;
        // Clears all content, including the old scroll view, before initFavorite adds a new one.
        currentLayout.removeAllViews();
        initFavorite();
    }

    /**
     * Returns the index of the first smallest value; an empty array would still return 0.
     */
    private int GetMinValue(int values[]) {
        int minIndex = 0;
        int len = values.length;
        for (int i = 0; i < len; i++) {
            if (values[i] < values[minIndex]) {
                minIndex = i;
            }
        }
        return minIndex;
    }

    /**
     * Keeps the transaction that each tile's tap later uses, sets the no-data text and hides the
     * title bar.
     */
    @Override
    public void setAndStart(AyTransaction transaction) {
        this.transaction = transaction;
        setNodataDesc(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._go_to_the_collection_")));
        title_layout.setVisibility(View.GONE);
    }
}
