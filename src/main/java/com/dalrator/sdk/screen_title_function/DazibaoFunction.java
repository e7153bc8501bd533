/*
 * Title-bar entry whose image and label both open screen 10018 through MousekeTools.displayNextUi.
 * It passes the item, parent and layout ids given to the constructor, plus the current
 * SpotLiveEngine.userInfo.
 */
package com.dalrator.sdk.screen_title_function;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class DazibaoFunction extends DalratorFunction {
    Long itemId;
    Long parentId;
    Long spotLayout;
    public DazibaoFunction(Context context, String functionName, int image,Long itemId,Long parentId,Long spotLayout) {
        super(context, functionName, image);
        this.itemId= itemId;
        this.parentId= parentId;
        this.spotLayout= spotLayout;
    }

    @Override
    public void setOnClickListener(Long itemId, Long parentId) {
        super.setOnClickListener(itemId, parentId);
        functionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MousekeTools.displayNextUi(DazibaoFunction.this.itemId, DazibaoFunction.this.parentId, 10018, "",spotLayout,SpotLiveEngine.userInfo,context);
            }
        });
        functionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MousekeTools.displayNextUi(DazibaoFunction.this.itemId, DazibaoFunction.this.parentId,10018, "",spotLayout,SpotLiveEngine.userInfo,context);
            }
        });
    }
}
