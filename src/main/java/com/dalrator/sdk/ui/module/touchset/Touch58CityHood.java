/*
 * Shows an item's shown children in a Touch58LineView that getView creates once and initView
 * refills, so getView must run first.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.view.Touch58LineView;

import java.util.ArrayList;
import java.util.List;

public class Touch58CityHood extends TouchParent implements
        TouchSetItemInterface {

    Touch58LineView touch58LineView;
    List<Item> showItems;

    public Touch58CityHood(Context context) {
        super(context);
    }

    @Override
    public int getChildHeight() {
        return height_warp;
    }

    @Override
    public View getView(Item item) {
        this.item = item;
        if (touch58LineView == null) {
            touch58LineView = new Touch58LineView(mContext);
        }
        return touch58LineView;
    }

    @Override
    public void initView() {
        initViewList(item);
    }

    /**
     * Fills the view with at most cloumn*line children in list order; with 4 columns and 2 lines,
     * 5 children all fit in the 8 slots, while 11 children yield only the first 8. The view is
     * then rebuilt from that list.
     */
    private void initViewList(Item item) {
        showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);
        int col = touch58LineView.cloumn;
        int oneCount = col * touch58LineView.line;
        int count = showItems.size();
        List list = new ArrayList();
        for (int i = 0 * oneCount; i < 1 * oneCount; i++) {
            if ((i < count) && (0 * oneCount < count)) {
                list.add(showItems.get(i));
            }
        }
        touch58LineView.setItems(list);
        touch58LineView.createView();
    }
}
