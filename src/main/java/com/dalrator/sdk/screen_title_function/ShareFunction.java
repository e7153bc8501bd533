/*
 * Title-bar entry whose image and label both start the share activity for the item and parent ids
 * passed to setOnClickListener.
 */
package com.dalrator.sdk.screen_title_function;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.engine.SpotLiveEngine;

public class ShareFunction extends DalratorFunction {
    public ShareFunction(Context context, String functionName, int image) {
        super(context, functionName, image);
    }

    @Override
    public void setOnClickListener(final Long itemId, final Long parentId) {
        super.setOnClickListener(itemId, parentId);
        functionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids are turned into strings by concatenation, so a null id reaches
                // startShareActivity as the text "null".
                SpotLiveEngine.startShareActivity(context,itemId+"",parentId+"");
            }
        });
        functionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpotLiveEngine.startShareActivity(context,itemId+"",parentId+"");
            }
        });
    }
}
