/*
 * Base for a title-bar entry that shows an image above a label. getFunctionLayout inflates the
 * item layout and fills functionImage and functionTextView, and subclasses then attach their
 * listeners to those views in setOnClickListener. getFunctionLayout must therefore run first. The
 * base setOnClickListener only manages the click flag.
 */
package com.dalrator.sdk.screen_title_function;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;

public class DalratorFunction implements DalratorFunctionInterface{
    Context context;
    int functionImageResource;
    String functionName;

    private LinearLayout functionLayout;
    public SpotliveImageView functionImage;
    public TextView functionTextView;
    public DalratorFunction(Context context,String functionName,int image){
        this.context= context;
        this.functionName= functionName;
        this.functionImageResource= image;
    }

    @Override
    public LinearLayout getFunctionLayout() {
        // Each call inflates a new layout and replaces both view fields, so listeners attached
        // before a second call stay on the old views.
        functionLayout= (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.theme8_scroll_layout_item"), null);
        functionImage= (SpotliveImageView) functionLayout.findViewById(ResourceIndex.getResourceId("R.id.theme8_scroll_layout_item_img"));
        functionImage.setImageResource(functionImageResource);
        functionTextView= (TextView) functionLayout.findViewById(ResourceIndex.getResourceId("R.id.theme8_scroll_layout_item_name"));
        functionTextView.setText(functionName);
        return functionLayout;
    }
    /**
     * Set to true by setOnClickListener and cleared again 800 ms later.
     */
    boolean click= false;

    @Override
    public void setOnClickListener(final Long itemId, final Long parentId) {
        if (!click) {
            if(!click) {
                click= true;
                // new Handler() binds to the calling thread's Looper, so setOnClickListener has to
                // be called on a thread that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        click= false;
                    }
                },800);
            }
        }//end is not fast double click
    }
}
