/*
 * Holds state shared by the touch-set modules: the current item and context, padding derived from
 * the screen width, the itemCount cap and the height_warp sentinel.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class TouchParent {
    /**
     * Sentinel returned by getChildHeight and compared against measured heights in
     * TouchHlistViewUnikey.
     */
    public static int height_warp = -1;
    Item item;
    Context mContext;
    public Item parentItem;
    public int itemCount = 24;
    int pad_total_layout;
    int top_pad;
    int bottom_pad;
    View view;
    int titleSize = AppHelper.defaultSpacing - 3;

    public TouchParent(Context mContext) {
        this.mContext = mContext;
        // One hundredth of the screen width; e.g. 1080 px gives 10, and 20 for top and bottom
        // padding.
        pad_total_layout = SpotliveTabBarRootActivity.getScreenWidth() / 100;
        top_pad = 2 * pad_total_layout;
        bottom_pad = 2 * pad_total_layout;
    }

}
