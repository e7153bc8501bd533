/*
 * Contract for touch-set modules: build the view, bind data, report height.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.view.View;

import com.dalrator.sdk.ormdb.entities.CoreData.Item;

public interface TouchSetItemInterface {
    public int getChildHeight();

    public View getView(Item item);

    public abstract void initView();

}
