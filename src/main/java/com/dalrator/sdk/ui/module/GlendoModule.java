/*
 * Builds a screen of up to three content sections under a slide view and fills them from the items
 * of the current transaction. The constructor creates the shared views. setAndStart mounts them,
 * registers this module as the transaction's macro listener and builds the headers of sections 2
 * and 3. notifyListAdapter, reached through notifyMacro or updateList, loads the top-level items
 * and sends the children of the first, second and third item to a four-column grid, a short list
 * with a "more" link, and a two-column list. showMacroItems is shared state that the click
 * listeners read, and setAndStart must run before any refresh because a refresh writes to header
 * views that setAndStart creates.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.ayshare.interfaces.NotifyMacroDataInterface;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.adapter.MacroPart2Adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Each of the first three top-level items of the transaction owns one section. Section views are
 * kept in fields so that a refresh can reuse them and only swap adapter data.
 */
public class GlendoModule extends SpotliveModule implements NotifyMacroDataInterface {
    /**
     * Largest number of rows shown in section 2. It is also handed to GlendoPart2MoreModule as
     * showCount when the "more" link is tapped.
     */
    public static final int part2Count = 3;

    MocroPart1Adapter mocroPart1Adapter;
    MacroPart2Adapter macroPart2Adapter;
    MacroPart3Adapter macroPart3LeftAdapter;
    MacroPart3Adapter macroPart3RightAdapter;

    /**
     * Top-level items from the latest refresh. Index 0 feeds section 1, index 1 feeds section 2
     * and index 2 feeds section 3. The grid and section 2 click listeners read it at tap time, so
     * it must hold at least as many entries as there are visible sections.
     */
    List<Item> showMacroItems;

    /**
     * Full width and wrapped height, used only when the section 2 list view is added.
     */
    FrameLayout.LayoutParams paramsMacro;

    boolean hasMountUseAsMacro = false;

    /**
     * Section 1, a four-column grid of image tiles.
     */
    DalratorGridView part1_gridview;

    AyListView part2_listview;
    LinearLayout part2Layout;
    RelativeLayout part2TitleLayout;
    LinearLayout fengexianLayout_part2;
    LinearLayout fengexianLayout_part2_bottom;
    TextView part2Title;
    TextView part2CheckMore;
    ImageView part2CheckMoreImg;
    AyListView part3_listview_left;
    AyListView part3_listview_right;
    LinearLayout fengexianLayout_part3_bottom;
    RelativeLayout part3TitleLayout;
    TextView part3Title;
    LinearLayout part3Layout;
    LinearLayout fengexianLayout_part3;
    LinearLayout fengexianLayout_part1_bottom;
    /**
     * Base spacing unit in pixels. Paddings and section 3 widths below are multiples of it.
     */
    int pad;

    /**
     * Only creates and styles the views. Nothing is attached to the screen until setAndStart runs.
     */
    public GlendoModule(Context c) {
        super(c);
        slideViewModule = new SlideViewModule(c);
        slideViewModule.setBottomPadding(0);
        fengexianLayout_part1_bottom = new LinearLayout(c);
        // Each separator strip is a LinearLayout one pixel tall that stretches to full width.
        fengexianLayout_part1_bottom.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        fengexianLayout_part1_bottom.setBackgroundColor(Color.GRAY);

        fengexianLayout_part2 = new LinearLayout(c);
        fengexianLayout_part2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        fengexianLayout_part2.setBackgroundColor(Color.GRAY);
        fengexianLayout_part2_bottom = new LinearLayout(c);
        fengexianLayout_part2_bottom.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        fengexianLayout_part2_bottom.setBackgroundColor(ResourceIndex.getResourceId("R.color.gary_fengexian"));
        fengexianLayout_part3 = new LinearLayout(c);
        fengexianLayout_part3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        fengexianLayout_part3.setBackgroundColor(ResourceIndex.getResourceId("R.color.gary_fengexian"));

        // Truncated to an int because every padding and width call below takes whole pixels.
        pad = (int) MousekeTools.getRightSize(6, 4, 10);
        part2_listview = new AyListView(c);
        // Sections 2 and 3 each inflate their own copy of the same container layout and are forced
        // to vertical orientation, so their children stack top to bottom.
        part2Layout = (LinearLayout) View.inflate(c, ResourceIndex.getResourceId("R.layout.macro_bottom_layout"), null);
        part2Layout.setOrientation(LinearLayout.VERTICAL);
        part2Layout.setBackgroundColor(ThemeColors.white);

        part3Layout = (LinearLayout) View.inflate(c, ResourceIndex.getResourceId("R.layout.macro_bottom_layout"), null);
        part3Layout.setOrientation(LinearLayout.VERTICAL);
        part3Layout.setBackgroundColor(ThemeColors.white);

        part1_gridview = (DalratorGridView) View.inflate(c, ResourceIndex.getResourceId("R.layout.macro_gridview"), null);
        part1_gridview.setNumColumns(4);
        part1_gridview.setBackgroundColor(ThemeColors.white);
        // A fully transparent selector, so tapping a grid tile draws no highlight.
        part1_gridview.setSelector(new ColorDrawable(0));
        paramsMacro = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Fills the section 2 container with, in order, the inflated title row, a separator, the list
     * and a bottom separator. Must run before notifyListAdapter, which sets text on part2Title and
     * toggles the "more" views found here.
     */
    private void initPart2Layout() {
        this.part2TitleLayout = (RelativeLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.macro_more_layout"), null);
        part2Title = (TextView) part2TitleLayout.findViewById(ResourceIndex.getResourceId("R.id.macro_more_title"));
        part2Title.setTextSize(AppHelper.titleTextSize);
        part2CheckMore = (TextView) part2TitleLayout.findViewById(ResourceIndex.getResourceId("R.id.macro_more_check_txt"));
        part2CheckMoreImg = (ImageView) part2TitleLayout.findViewById(ResourceIndex.getResourceId("R.id.macro_more_check_img"));
        part2Layout.addView(part2TitleLayout);
        part2TitleLayout.setPadding(pad, pad, pad, pad);
        part2Layout.addView(fengexianLayout_part2);
        fengexianLayout_part2.setPadding(0, pad, 0, pad);
        // The list uses the wrap-content paramsMacro. Its height is then fixed from its rows when
        // the adapter is first attached in setPart2Adapter.
        part2Layout.addView(part2_listview, paramsMacro);
        part2Layout.addView(fengexianLayout_part2_bottom);
        // The top padding is six times the base unit, so with pad 10 section 2 starts 60 px below
        // the element above it.
        part2Layout.setPadding(pad, pad * 6, pad, pad);
        part2_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                // Runs the same child query that setPart2Adapter uses and indexes it by the tapped
                // position. Only the first part2Count rows are ever shown, in query order, so
                // position 2 still maps to the third child.
                Item showItem = MousekeTools.getShowItems(showMacroItems.get(1).getItemId(), 0, 1).get(pos);
                displayNextLevel(showItem.getItemId(), showItem.getParentId(), showItem.getType(), showItem.getOption1(),
                        showItem.getSpotLayout());
            }
        });
    }

    /**
     * Builds section 3 as a title row, a separator, and a horizontal row holding a left list, a
     * one-pixel vertical line and a right list.
     */
    private void initPart3Layout() {
        LinearLayout listLinearLayout = new LinearLayout(context);
        listLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        part3_listview_left = new AyListView(context);
        part3_listview_right = new AyListView(context);
        LinearLayout line = new LinearLayout(context);
        line.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        line.setBackgroundColor(Color.GRAY);
        part3Layout.setPadding(pad, pad * 6, pad, 0);
        // Each column takes half the screen width minus two base units. For example, a 1080 px
        // screen with pad 10 gives 540 - 20 = 520 px per column.
        listLinearLayout.addView(part3_listview_left, new FrameLayout.LayoutParams(SpotliveTabBarRootActivity.dm.widthPixels / 2 - pad
                * 2, ViewGroup.LayoutParams.WRAP_CONTENT));
        listLinearLayout.addView(line);
        listLinearLayout.addView(part3_listview_right, new FrameLayout.LayoutParams(SpotliveTabBarRootActivity.dm.widthPixels / 2 - pad
                * 2, ViewGroup.LayoutParams.WRAP_CONTENT));
        fengexianLayout_part3_bottom = new LinearLayout(context);
        fengexianLayout_part3_bottom.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        fengexianLayout_part3_bottom.setBackgroundColor(Color.GRAY);

        this.part3TitleLayout = (RelativeLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.macro_more_layout"), null);
        part3Title = (TextView) part3TitleLayout.findViewById(ResourceIndex.getResourceId("R.id.macro_more_title"));
        part3Title.setTextSize(AppHelper.titleTextSize);
        // The section 3 header reuses the "more" title layout but hides its link text and image,
        // since this section has no "more" screen.
        part3TitleLayout.findViewById(ResourceIndex.getResourceId("R.id.macro_more_check_img")).setVisibility(View.GONE);
        part3TitleLayout.findViewById(ResourceIndex.getResourceId("R.id.macro_more_check_txt")).setVisibility(View.GONE);
        part3Layout.addView(part3TitleLayout, params);
        part3TitleLayout.setPadding(pad, pad, pad, pad);
        part3Layout.addView(fengexianLayout_part3);
        part3Layout.addView(listLinearLayout, params);
        part3Layout.addView(fengexianLayout_part3_bottom);

    }

    /**
     * Reloads the top-level items and shows one, two or three sections to match how many there
     * are. A null or empty result returns early and leaves every view as it was. A single title
     * query per section checks whether that item has content and supplies the header text.
     */
    private void notifyListAdapter() {
        showMacroItems = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
        if (showMacroItems != null) {
            int size = showMacroItems.size();
            if (size == 0) {
                return;
            }
            String partTwoTitle = "";
            String partThreeTitle = "";
            // For example, a size of 2 fills sections 1 and 2 and hides section 3. A size of 5
            // takes the default branch, where only items 0, 1 and 2 are used.
            switch (size) {
            case 1:
                // A query with different arguments decides whether section 1 gets data. When it is
                // empty, only the separator under the grid is hidden.
                if (MousekeTools.getShowItems(showMacroItems.get(0).getItemId(), 1, 1).size() > 0) {
                    setPart1Adapter(showMacroItems);
                    fengexianLayout_part1_bottom.setVisibility(View.VISIBLE);
                } else {
                    fengexianLayout_part1_bottom.setVisibility(View.GONE);
                }
                fengexianLayout_part2.setVisibility(View.GONE);
                fengexianLayout_part2_bottom.setVisibility(View.GONE);
                fengexianLayout_part3.setVisibility(View.GONE);
                break;
            case 2:
                // The first entry's screen title becomes the section 2 header. With no entries the
                // whole section 2 container is hidden and the header is set to an empty string.
                List<Item> partTwoItem = MousekeTools.getShowItems(showMacroItems.get(1).getItemId(), 1, 1);
                if (partTwoItem.size() > 0) {
                    partTwoTitle = partTwoItem.get(0).getScreentitle();
                    part2Layout.setVisibility(View.VISIBLE);
                    fengexianLayout_part2.setVisibility(View.VISIBLE);
                    fengexianLayout_part2_bottom.setVisibility(View.VISIBLE);
                } else {
                    part2Layout.setVisibility(View.GONE);
                }
                part2Title.setText(partTwoTitle);
                // In this branch the grid and list adapters are set even when the title query came
                // back empty.
                setPart1Adapter(showMacroItems);
                setPart2Adapter(showMacroItems);
                fengexianLayout_part3.setVisibility(View.GONE);
                part3Layout.setVisibility(View.GONE);
                break;
            default:
                // if have three part or more;
                if (MousekeTools.getShowItems(showMacroItems.get(0).getItemId(), 1, 1).size() > 0) {
                    setPart1Adapter(showMacroItems);
                    fengexianLayout_part1_bottom.setVisibility(View.VISIBLE);
                } else {
                    fengexianLayout_part1_bottom.setVisibility(View.GONE);
                }
                partTwoItem = MousekeTools.getShowItems(showMacroItems.get(1).getItemId(), 1, 1);
                if (partTwoItem.size() > 0) {
                    partTwoTitle = partTwoItem.get(0).getScreentitle();
                    part2Layout.setVisibility(View.VISIBLE);
                    fengexianLayout_part2.setVisibility(View.VISIBLE);
                    fengexianLayout_part2_bottom.setVisibility(View.VISIBLE);
                } else {
                    part2Layout.setVisibility(View.GONE);
                }
                List<Item> partThreeItem = MousekeTools.getShowItems(showMacroItems.get(2).getItemId(), 1, 1);
                if (partThreeItem.size() > 0) {
                    partThreeTitle = partThreeItem.get(0).getScreentitle();
                    fengexianLayout_part3.setVisibility(View.VISIBLE);
                    part3Layout.setVisibility(View.VISIBLE);
                } else {
                    part3Layout.setVisibility(View.GONE);
                }
                part2Title.setText(partTwoTitle);
                part3Title.setText(partThreeTitle);
                setPart1Adapter(showMacroItems);
                setPart2Adapter(showMacroItems);
                setPart3Adapter(showMacroItems);
                break;
            }
        }
    }

    /**
     * Loads the children of item 0 for the grid. The first call creates the adapter and attaches
     * it. Later calls swap its list and request a redraw, so the grid keeps a single adapter.
     */
    private void setPart1Adapter(List<Item> showMacroItems) {
        List<Item> partOneItems = MousekeTools.getShowItems(showMacroItems.get(0).getItemId(), 0, 1);
        if (mocroPart1Adapter == null) {
            mocroPart1Adapter = new MocroPart1Adapter(context);
            mocroPart1Adapter.setShowItems(partOneItems);
            part1_gridview.setAdapter(mocroPart1Adapter);
        } else {
            mocroPart1Adapter.setShowItems(partOneItems);
            mocroPart1Adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills section 2 from the children of item 1, capped at part2Count rows. With 5 children,
     * rows 0 to 2 are copied into a new list and the "more" link is shown. With 3 or fewer, the
     * full list is used and the link is hidden.
     */
    private void setPart2Adapter(final List<Item> showItems) {
        List<Item> partTwoItems = MousekeTools.getShowItems(showItems.get(1).getItemId(), 0, 1);
        if (partTwoItems.size() > part2Count) {
            List<Item> item2 = new ArrayList<Item>();
            for (int i = 0; i < part2Count; i++) {
                item2.add(partTwoItems.get(i));
            }
            if (macroPart2Adapter == null) {
                macroPart2Adapter = new MacroPart2Adapter(context, parentItem);
                macroPart2Adapter.setPart2Items(item2);
                part2_listview.setAdapter(macroPart2Adapter);
                // The list height is measured from its rows only on this first attach. Later
                // updates go through notifyDataSetChanged alone.
                MousekeTools.setListViewHeightBasedOnChildren(part2_listview);
            } else {
                macroPart2Adapter.setPart2Items(item2);
                macroPart2Adapter.notifyDataSetChanged();
            }
            part2CheckMore.setVisibility(View.VISIBLE);
            part2CheckMoreImg.setVisibility(View.VISIBLE);
            // The listener is replaced on every refresh, so a tap uses the showItems list from the
            // latest call.
            part2CheckMore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!AvoidDoubleClick.clickAble()) {
                        return;
                    }
                    // The target module reads these static fields, so they must be set before
                    // displayNextLevel opens it.
                    GlendoPart2MoreModule.moreId = showItems.get(1).getItemId();
                    GlendoPart2MoreModule.showCount = part2Count;
                    displayNextLevel(null, null, "10028", "", null);
                }
            });
        } else {
            part2CheckMore.setVisibility(View.GONE);
            part2CheckMoreImg.setVisibility(View.GONE);
            if (macroPart2Adapter == null) {
                macroPart2Adapter = new MacroPart2Adapter(context, parentItem);
                macroPart2Adapter.setPart2Items(partTwoItems);
                part2_listview.setAdapter(macroPart2Adapter);
                MousekeTools.setListViewHeightBasedOnChildren(part2_listview);
            } else {
                macroPart2Adapter.setPart2Items(partTwoItems);
                macroPart2Adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Splits the children of item 2 between two columns by position parity. For items a, b, c, d
     * and e, the left column gets a, c and e and the right column gets b and d. With no children
     * nothing is touched, so the columns keep their previous data.
     */
    private void setPart3Adapter(final List<Item> showMacroItems) {
        final List<Item> partThreeItems = MousekeTools.getShowItems(showMacroItems.get(2).getItemId(), 0, 1);
        final List<Item> leftItem = new ArrayList<Item>();
        final List<Item> rightItem = new ArrayList<Item>();
        int size = partThreeItems.size();
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                if (i % 2 == 0) {
                    leftItem.add(partThreeItems.get(i));
                } else {
                    rightItem.add(partThreeItems.get(i));
                }
            }
            // Each column keeps its own adapter, created once and then refilled on later
            // refreshes, the same pattern as the other sections.
            if (macroPart3LeftAdapter == null) {
                macroPart3LeftAdapter = new MacroPart3Adapter();
                macroPart3LeftAdapter.setPart3Items(leftItem);
                part3_listview_left.setAdapter(macroPart3LeftAdapter);
                MousekeTools.setListViewHeightBasedOnChildren(part3_listview_left);
            } else {
                macroPart3LeftAdapter.setPart3Items(leftItem);
                macroPart3LeftAdapter.notifyDataSetChanged();
            }
            if (macroPart3RightAdapter == null) {
                macroPart3RightAdapter = new MacroPart3Adapter();
                macroPart3RightAdapter.setPart3Items(rightItem);
                part3_listview_right.setAdapter(macroPart3RightAdapter);
                MousekeTools.setListViewHeightBasedOnChildren(part3_listview_right);
            } else {
                macroPart3RightAdapter.setPart3Items(rightItem);
                macroPart3RightAdapter.notifyDataSetChanged();
            }
            // Both listeners are set again on every refresh so that they read the newly built left
            // and right lists. setPart3Items clears the previous lists, which leaves the old lists
            // empty. Left position 1 returns c, which is index 2 of the unsplit list.
            part3_listview_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                    if (!AvoidDoubleClick.clickAble()) {
                        return;
                    }
                    Item shItem = leftItem.get(pos);
                    displayNextLevel(shItem.getItemId(), shItem.getParentId(), shItem.getType(), shItem.getOption1(),
                            shItem.getSpotLayout());
                }
            });
            part3_listview_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                    if (!AvoidDoubleClick.clickAble()) {
                        return;
                    }
                    Item shItem = rightItem.get(pos);
                    displayNextLevel(shItem.getItemId(), shItem.getParentId(), shItem.getType(), shItem.getOption1(),
                            shItem.getSpotLayout());
                }
            });
        }
    }

    /**
     * Drops references to the four adapter views and queues the remaining section views in the
     * inherited allViewsInLayout collection. After this call a refresh would reach the nulled list
     * views, for example in setPart3Adapter when it sets listeners.
     */
    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        part1_gridview = null;
        part2_listview = null;
        part3_listview_left = null;
        part3_listview_right = null;
        allViewsInLayout.add(part2Layout);
        allViewsInLayout.add(part3Layout);
        allViewsInLayout.add(fengexianLayout_part1_bottom);
        allViewsInLayout.add(fengexianLayout_part2);
        allViewsInLayout.add(fengexianLayout_part2_bottom);
        allViewsInLayout.add(fengexianLayout_part3);
        allViewsInLayout.add(fengexianLayout_part3_bottom);
        allViewsInLayout.add(part2TitleLayout);
        allViewsInLayout.add(part3TitleLayout);

        allViewsInLayout.add(part2Title);
        allViewsInLayout.add(part3Title);
        allViewsInLayout.add(part2CheckMore);
        allViewsInLayout.add(part2CheckMoreImg);
    }

    @Override
    public void notifyMacro() {
        notifyListAdapter();
    }

    /**
     * Registers this module with the transaction before handing the transaction to the superclass.
     * It then mounts the slide view, grid, separator and both section containers in that order and
     * builds the section headers.
     */
    @Override
    public void setAndStart(AyTransaction tran) {
        showSlide();
        showSlidelayout();
        tran.setMacroInterface(this);
        tran.setUseAsMacro("1");
        transaction = tran;
        super.setAndStart(transaction);
        hasSlideCurrentLayout.addView(slideViewModule, params);
        hasSlideCurrentLayout.addView(part1_gridview, params);
        hasSlideCurrentLayout.addView(fengexianLayout_part1_bottom);
        // The separator under the grid stays hidden until a refresh confirms that section 1 has
        // content.
        fengexianLayout_part1_bottom.setVisibility(View.GONE);
        hasSlideCurrentLayout.addView(part2Layout, params);
        hasSlideCurrentLayout.addView(part3Layout, params);
        part1_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                // Indexes a fresh child query of item 0 by the tapped position, which matches the
                // order the grid adapter was given.
                Item showItem = MousekeTools.getShowItems(showMacroItems.get(0).getItemId(), 0, 1).get(pos);
                displayNextLevel(showItem.getItemId(), showItem.getParentId(), showItem.getType(), showItem.getOption1(),
                        showItem.getSpotLayout());
            }
        });
        initPart2Layout();
        initPart3Layout();
        // These separators are hidden until notifyListAdapter finds content for their sections.
        fengexianLayout_part2.setVisibility(View.GONE);
        fengexianLayout_part2_bottom.setVisibility(View.GONE);
        fengexianLayout_part3.setVisibility(View.GONE);
    }

    @Override
    public void updateList() {
        super.updateList();
        notifyListAdapter();
    }

    /**
     * Adapter for the section 1 grid. getCount reads showItems directly, so setShowItems must be
     * called before the adapter is attached.
     */
    class MocroPart1Adapter extends BaseAdapter {
        Context context;
        RelativeLayout layout;
        List<Item> showItems;
        int textSize;
        /**
         * Text size is computed once here and applied to every tile when the tile is first
         * inflated.
         */
        public MocroPart1Adapter(Context context) {
            this.context = context;
            textSize = (int) MousekeTools.getRightSize(12, 10, 13);
        }

        @Override
        public int getCount() {
            return showItems.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position itself, and getItemId always returns 0, so callers cannot get
            // an Item through these.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            SingleItemModuleViewHolder holder;
            if (arg1 == null) {
                holder = new SingleItemModuleViewHolder();
                layout = (RelativeLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.macro_part1_item"), null);
                holder.spotliveImageView = (SpotliveImageView) layout.findViewById(ResourceIndex.getResourceId("R.id.macro_part_one_img"));
                holder.txt_title = (TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.macro_part_one_txt"));
                holder.txt_title.setSingleLine();
                holder.txt_title.setTextSize(textSize);
                holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
                arg1 = layout;
                arg1.setTag(holder);
            } else {
                holder = (SingleItemModuleViewHolder) arg1.getTag();
            }
            Item item = showItems.get(arg0);
            // Resets to the placeholder image before the async load, so a recycled tile does not
            // show the previous item's picture while the new one loads.
            holder.spotliveImageView.setImageResource(AppHelper.noImageResId);
            holder.txt_title.setText(item.getTitle());
            holder.pis = MousekeTools
                    .getImagePis(item.getItemSid(), "1", AppHelper.mosaicSizeKey, "mosaic");

            // The image URL is built from the parent item, the item's time converted to text, and
            // the pis value stored on the holder just above.
            LoadImage.displayImage(
                    MousekeTools.makeImageUrl(parentItem, item.getTime() + "", holder.pis),
                    holder.spotliveImageView);
            return arg1;
        }

        /**
         * The previous list is cleared before it is replaced, unless it is the same list. A caller
         * must not keep using a list it handed in earlier.
         */
        public void setShowItems(List<Item> items) {
            if (this.showItems != null && this.showItems != items) {
                this.showItems.clear();
                this.showItems = null;
            }
            this.showItems = items;
        }

    }

    /**
     * Adapter for one column of section 3. Each row has a title and a two-line subtitle on the
     * left and a square thumbnail on the right.
     */
    class MacroPart3Adapter extends BaseAdapter {
        List<Item> part3Items;
        LinearLayout layout;
        LinearLayout reLayout;
        /**
         * Multiplied before dividing, so a thumbnailBaseSize of 150 gives 300 / 3 = 100.
         */
        int imgSize = AppHelper.thumbnailBaseSize * 2 / 3;
        ProgressBar bar;
        /**
         * Read from the outer pad when the adapter is created. For example, a 1080 px screen, pad
         * 10 and imgSize 100 give 540 - 40 - 100 = 400 px for the text block.
         */
        int textWidth = SpotliveTabBarRootActivity.dm.widthPixels / 2 - pad * 4 - imgSize;

        public MacroPart3Adapter() {

        }

        @Override
        public int getCount() {
            return part3Items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            SingleItemModuleViewHolder holder;
            if (arg1 == null) {
                layout = new LinearLayout(context);
                layout.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bk_screen_title"));
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setPadding(pad, pad, pad, pad);
                reLayout = new LinearLayout(context);
                reLayout.setLayoutParams(new FrameLayout.LayoutParams(textWidth, imgSize));
                reLayout.setOrientation(LinearLayout.VERTICAL);
                holder = new SingleItemModuleViewHolder();
                holder.spotliveImageView = new SpotliveImageView(context);

                holder.txt_title = new TextView(context);
                holder.txt_subTitle = new TextView(context);
                holder.txt_title.setPadding(pad * 3, 0, pad, 0);
                holder.txt_subTitle.setPadding(pad * 3, 0, pad, 0);
                holder.txt_title.setTextSize(AppHelper.titleTextSize - 3);
                holder.txt_subTitle.setTextSize(AppHelper.titleTextSize - 5);
                // Title and subtitle each take half the image height, so the text block matches
                // the thumbnail. Bottom gravity places each text at the bottom of its half.
                reLayout.addView(holder.txt_title, new FrameLayout.LayoutParams(textWidth, imgSize / 2));
                reLayout.addView(holder.txt_subTitle, new FrameLayout.LayoutParams(textWidth, imgSize / 2));
                holder.txt_title.setGravity(Gravity.BOTTOM);
                holder.txt_subTitle.setGravity(Gravity.BOTTOM);

                layout.addView(reLayout);
                layout.addView(holder.spotliveImageView, new FrameLayout.LayoutParams(imgSize, imgSize));
                layout.setFocusable(false);
                // This replaces the background set when the row was created, so listview_bg_item
                // is the one that shows.
                layout.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.listview_bg_item"));
                arg1 = layout;
                arg1.setTag(holder);
            } else {
                holder = (SingleItemModuleViewHolder) arg1.getTag();
            }
            Item item = part3Items.get(arg0);
            // Line and ellipsis settings are applied on every bind, for new and recycled rows
            // alike.
            holder.txt_title.setSingleLine();
            holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
            holder.txt_subTitle.setLines(2);
            holder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);
            holder.txt_title.setText(item.getTitle());
            holder.txt_subTitle.setText(item.getSubtitle());
            holder.pis = MousekeTools
                    .getImagePis(item.getItemSid(), "1", AppHelper.mosaicSizeKey, "mosaic");

            LoadImage.displayImage(
                    MousekeTools.makeImageUrl(parentItem, item.getTime() + "", holder.pis),
                    holder.spotliveImageView);
            return arg1;
        }

        /**
         * Empties the previous list before replacing it, unless the same list is passed in. A
         * caller must not keep using a list it handed in earlier, which is why setPart3Adapter
         * builds new lists on each refresh.
         */
        public void setPart3Items(List<Item> items) {
            if (this.part3Items != null && this.part3Items != items) {
                this.part3Items.clear();
                this.part3Items = null;
            }
            this.part3Items = items;
        }

    }
}
