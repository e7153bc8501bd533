/*
 * Builds a vertical layout with a title and subtitle header above a three-column grid of buttons,
 * one button per child of the current item. getView creates and caches the layout on its first
 * call, and initView then fills the header and grid from the item stored by getView. initView
 * reads part3Title and gridview, so it must run after getView has built them. Each button opens
 * its child through MousekeTools.displayNextUi, gated by AvoidDoubleClick.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.DalratorGridView;

import java.util.ArrayList;
import java.util.List;

public class TouchGridview3x3OnlyTitle extends TouchParent implements
        TouchSetItemInterface {
    private LinearLayout mainLayout;
    private RelativeLayout part3TitleLayout;
    private TextView part3Title;
    private TextView part3Subtitle;

    private DalratorGridView gridview;
    private TouchGridView3x3Adapter gridAdapter;

    private List<Item> showItems;

    /**
     * Used both as the grid's column count and as the divisor that turns the available screen
     * width into a column width.
     */
    private int columns = 3;

    /**
     * One MATCH_PARENT params object shared by both children added to mainLayout.
     */
    private FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    public TouchGridview3x3OnlyTitle(Context context) {
        super(context);
    }

    @Override
    public View getView(Item item) {
        this.item = item;
        // Views are built only on the first call; later calls just replace the stored item and
        // return the cached layout, so the content changes only when initView runs again.
        if (mainLayout == null) {

            mainLayout = new LinearLayout(mContext);
            mainLayout.setOrientation(LinearLayout.VERTICAL);

            part3TitleLayout = (RelativeLayout) View.inflate(mContext,
                    ResourceIndex.getResourceId("R.layout.macro_more_layout"),
                    null);
            part3Title = (TextView) part3TitleLayout
                    .findViewById(ResourceIndex
                            .getResourceId("R.id.macro_more_title"));
            part3Subtitle = (TextView) part3TitleLayout
                    .findViewById(ResourceIndex
                            .getResourceId("R.id.macro_more_subtitle"));
            part3Title.setTextColor(ThemeColors.slateGray);

            mainLayout.setPadding(pad_total_layout, pad_total_layout,
                    pad_total_layout, pad_total_layout);
            part3TitleLayout.setPadding(0, 0, 0, pad_total_layout);

            // Screen width minus the left and right padding, split evenly; e.g. a 1080 px screen
            // gives padding 10, spaceH 1060 and a column width of 353 after integer division.
            int spaceH = (SpotliveTabBarRootActivity.getScreenWidth() - pad_total_layout
                    * 2);
            int width = spaceH / columns;
            gridview = (DalratorGridView) View.inflate(mContext,
                    ResourceIndex.getResourceId("R.layout.touchset_gridview"),
                    null);
            gridview.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

            int gridspace = (int) MousekeTools.getRightSize(10, 0, 0);
            gridview.setVerticalSpacing(gridspace);
            gridview.setColumnWidth(width);
            gridview.setNumColumns(columns);
            // Non-focusable, with a transparent selector so the grid draws no highlight of its own
            // over a pressed cell.
            gridview.setFocusable(false);
            gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

            mainLayout.addView(part3TitleLayout, params);
            mainLayout.addView(gridview, params);

        }
        return mainLayout;
    }

    @Override
    public void initView() {
        initUi(item);
    }

    /**
     * Shows or hides the header parts, then binds a new adapter holding at most itemCount of the
     * item's children.
     */
    private void initUi(final Item item) {
        String title = item.getTitle();
        String subtitle = item.getSubtitle();
        if (MousekeTools.hideTitle(item)) {
            part3Title.setVisibility(View.GONE);
        } else {
            part3Title.setVisibility(View.VISIBLE);
            part3Title.setText(title);
        }
        // A null or empty subtitle removes the subtitle row entirely rather than leaving a blank
        // line.
        if (subtitle == null || "".equals(subtitle)) {
            part3Subtitle.setVisibility(View.GONE);
        } else {
            part3Subtitle.setVisibility(View.VISIBLE);
            part3Subtitle.setText(subtitle);
        }

        showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);
        List<Item> items = new ArrayList<Item>();
        // Caps the grid at itemCount children: with 30 children and the default 24, only the first
        // 24 are shown.
        if (showItems.size() <= itemCount) {
            items = showItems;
        } else {
            for (int i = 0; i < itemCount; i++) {
                items.add(showItems.get(i));
            }
        }
        part3Title.setText(item.getTitle());
        // A fresh adapter is made on every initView, so the grid always reflects the latest child
        // list.
        gridAdapter = new TouchGridView3x3Adapter(mContext, items);
        gridview.setAdapter(gridAdapter);
    }

    @Override
    public int getChildHeight() {
        return height_warp;
    }

    /**
     * Caches the button of a recycled cell; the cell view is the button itself.
     */
    class ViewHolder {
        AyButton ayButton;
    }

    class TouchGridView3x3Adapter extends BaseAdapter {
        Context context;
        List<Item> showItems;
        int textSize;
        AbsListView.LayoutParams params;
        LinearLayout layout;

        public TouchGridView3x3Adapter(Context context, List<Item> showItems) {
            this.context = context;
            this.textSize = (int) MousekeTools.getRightSize(12, 10, 13);
            this.showItems = showItems;
            // Button width is fixed at the screen width divided by 3.5, truncated; e.g. 1080 px
            // gives 308.
            int width = (int) (SpotliveTabBarRootActivity.dm.widthPixels / 3.5);
            params = new AbsListView.LayoutParams(width, AbsListView.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public int getCount() {
            return showItems.size();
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
            ViewHolder holder;
            // New cells get a styled AyButton and their holder as a tag, and recycled cells reuse
            // the tagged holder.
            if (convertView == null) {
                holder = new ViewHolder();
                holder.ayButton = new AyButton(context);
                holder.ayButton.setLayoutParams(params);
                holder.ayButton.setSpecialBtn(context, ThemeColors.white,
                        ThemeColors.lightGray, ThemeColors.mediumGray);
                convertView = holder.ayButton;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Item item = showItems.get(position);
            holder.ayButton.setText(item.getTitle());
            holder.ayButton.setTextColor(item.getTitleColor());
            // The listener is replaced on every bind, so a recycled button opens the item now in
            // its position; the item's type must be a numeric string for Integer.parseInt.
            holder.ayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AvoidDoubleClick.clickAble())
                        MousekeTools.displayNextUi(item.getItemId(),
                                item.getParentId(),
                                Integer.parseInt(item.getType()),
                                item.getOption1(), item.getSpotLayout(),
                                SpotLiveEngine.userInfo, mContext);
                }
            });

            return convertView;
        }
    }

}
