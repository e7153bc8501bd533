/*
 * Contract for a title-bar entry: build its layout first, then attach click handling for an item
 * and its parent.
 */
package com.dalrator.sdk.screen_title_function;

import android.widget.LinearLayout;

public interface DalratorFunctionInterface {
    LinearLayout getFunctionLayout();
    void setOnClickListener(final Long itemId, final Long parentId);

}
