/*
 * Title-bar entry whose image and label open screen 22 for the id held by an AyTransaction. Each
 * passes the transaction's parent id and a layout value of 0. Both listeners compute the id the
 * same way, so a change to one must be made to the other.
 */
package com.dalrator.sdk.screen_title_function;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;

import java.util.List;

public class SearchFunction extends DalratorFunction {
    AyTransaction transaction;
    public SearchFunction(Context context, String functionName, int image,AyTransaction transaction) {
        super(context, functionName, image);
        this.transaction= transaction;
    }

    @Override
    public void setOnClickListener(Long itemId2, Long parentId) {
        super.setOnClickListener(itemId2, parentId);
        functionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long transItemId= transaction.getTransactionId();
                // When the transaction id equals the default user id, the first item of that id is
                // used instead; an empty list keeps the transaction id.
                if(transItemId== ServerConfig.defaultUserId){
                    List<Item> allItems = MousekeTools.getAllItems(transItemId);
                    if(!allItems.isEmpty()){
                        transItemId= allItems.get(0).getItemId();
                    }
                }
                MousekeTools.displayNextUi(transItemId, transaction.getParentId(), 22, "", 0l, SpotLiveEngine.userInfo, context);
            }
        });
        functionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long transItemId= transaction.getTransactionId();
                // Mirrors the image listener's lookup, so a tap on the label reaches the same
                // screen and item.
                if(transItemId== ServerConfig.defaultUserId){
                    List<Item> allItems = MousekeTools.getAllItems(transItemId);
                    if(!allItems.isEmpty()){
                        transItemId= allItems.get(0).getItemId();
                    }
                }
                MousekeTools.displayNextUi(transItemId, transaction.getParentId(), 22, "", 0l, SpotLiveEngine.userInfo, context);
            }
        });
    }
}
