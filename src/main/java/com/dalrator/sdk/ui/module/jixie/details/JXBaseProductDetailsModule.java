/*
 * Builds the shared frame for the machinery product detail screens: a scrolling page with an
 * optional image slideshow on top and a body below that each subclass supplies. setAndStart drives
 * the whole sequence. Subclasses choose whether the slideshow appears through showSilde, and build
 * the body in bulidChildLayout, which initMain calls once per start.
 */
package com.dalrator.sdk.ui.module.jixie.details;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;

public abstract class JXBaseProductDetailsModule extends BaseProductDetailsModule {
    
    /**
     * Read only inside initMain, so it must be set before setAndStart runs; the subclasses call
     * setShowSilde ahead of super.setAndStart for that reason.
     */
    protected boolean showSilde = true;
    
    public JXBaseProductDetailsModule(Context context) {
        super(context);
    }
    
    private void initMain() {
        ScrollView mainView = (ScrollView) View.inflate(context, ResourceIndex.getId("R.layout.jx_product_details_base"), null);
        
        currentLayout.addView(mainView, params);
        
        LinearLayout pictureLayout = (LinearLayout) (findViewById(mainView, ResourceIndex.getId("R.id.jx_product_details_base_slide")));
        if (showSilde) {
            pictureLayout.setVisibility(View.VISIBLE);
            slideViewModule = new SlideViewModule(context);
            slideViewModule.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            
            pictureLayout.addView(slideViewModule, ps);
            // With no product the slideshow is added but left empty, and slideLayoutHasShow is not
            // set.
            if (currentProduct != null) {
                slideViewModule.setMerchantsImages(currentProduct.getProductImgs());
                slideViewModule.setAndStart(null, context);
                slideLayoutHasShow = true;
            }
        } else
            pictureLayout.setVisibility(View.GONE);
        LinearLayout childLayout = (LinearLayout) (findViewById(mainView, ResourceIndex.getId("R.id.jx_product_details_base_child")));
        
        // A null body is allowed and leaves the child container empty.
        View child = bulidChildLayout();
        if (child != null)
            childLayout.addView(child);
    }
    
    public abstract View bulidChildLayout();
    
    @Override
    public void setAndStart(AyTransaction t) {
        // initMain comes last, after super.setAndStart(t) and the title, so the layout is built
        // from whatever currentProduct holds once the superclass call has returned.
        syncDate(false);
        super.setAndStart(t);
        
        setTitle("\u8be6\u60c5\u4ecb\u7ecd");
        initMain();
    }
    
    protected void setShowSilde(boolean show) {
        showSilde = show;
    }
    
}
