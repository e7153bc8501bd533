/*
 * Builds a detail body much like the other listing modules, but with no P_JIA_GE field.
 * bulidChildLayout inflates the layout, sets the name, and wires a call button to a dialog.
 * initAndSetViews then hides the image and binds eight text fields. setAndStart forces the
 * slideshow on before the base class builds the page and attaches this view.
 */
package com.dalrator.sdk.ui.module.jixie.details;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

public class JXQiuzuDetailsModule extends JXBaseProductDetailsModule {
    
    public JXQiuzuDetailsModule(Context context) {
        super(context);
    }
    
    /**
     * References into the latest inflated body; each bulidChildLayout call replaces them.
     */
    TextView time;
    TextView jixing;
    TextView pinpai;
    TextView lianxidianhua;
    TextView lianxiren;
    TextView address;
    TextView desc;
    TextView xinghao;
    SpotliveImageView image;
    
    private void initAndSetViews(View v) {
        time = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiuzu_details_time"));
        jixing = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiuzu_details_jixing"));
        pinpai = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiuzu_details_pinpai"));
        lianxiren = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiuzu_details_lianxiren"));
        address = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiuzu_details_address"));
        desc = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiuzu_details_desc"));
        lianxidianhua = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiuzu_details_lianxidianhua"));
        xinghao = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiuzu_details_xinghao"));
        image = (SpotliveImageView) v.findViewById(ResourceIndex.getId("R.id.jx_qiuzu_details_image"));
        // The image view is hidden unconditionally, so it never shows a picture here.
        image.setVisibility(View.GONE);
        // A null product leaves every text as the layout defines it.
        if (currentProduct != null) {
            jixing.setText("设备机型\t:\t" + currentProduct.getValueOtherAttr("P_TYPE"));
            pinpai.setText("设备品牌\t:\t" + currentProduct.getValueOtherAttr("P_BRAND"));
            // The contact number is displayed with a label and is also what the call button dials.
            lianxidianhua.setText("联系方式\t:\t" + currentProduct.getValueOtherAttr("P_LIAN_XI_DIAN_HUA"));
            address.setText("所在地\t:\t" + currentProduct.getValueOtherAttr("P_REGION"));
            lianxiren.setText("联系人\t:\t" + currentProduct.getValueOtherAttr("P_LIAN_XI_REN"));
            desc.setText("备注\t:\t" + currentProduct.getShortDescription());
            // The time is shown through MousekeTools.getStandardDate.
            time.setText(MousekeTools.getStandardDate(currentProduct.getNewFrom()));
            xinghao.setText("设备型号\t:\t" + currentProduct.getValueOtherAttr("P_XING_HAO"));
        }
        
    }
    
    @Override
    public View bulidChildLayout() {
        // The layout stays detached here; the base class adds the returned view to its child
        // container.
        LinearLayout v = (LinearLayout) View.inflate(context, ResourceIndex.getId("R.layout.jx_qiuzu_details"), null);
        
        TextView name = (TextView) findViewById(v, ResourceIndex.getId("R.id.jx_qiuzu_details_name"));
        if (currentProduct != null) {
            name.setText(currentProduct.getName());
        }
        
        AyButton zixun = (AyButton) findViewById(v, ResourceIndex.getId("R.id.jx_qiuzu_details_call"));
        zixun.setSpecialBtn(context, ThemeColors.dimGray, ThemeColors.lightGray, ThemeColors.white);
        zixun.setText("联系他(她)");
        zixun.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The product is checked when the button is pressed; with none, nothing happens.
                if (currentProduct != null) {
                    AyDialog.showCallPhoneDialog(context, currentProduct.getValueOtherAttr("P_LIAN_XI_DIAN_HUA"));
                }
                
            }
        });
        
        // The fields are bound last, from the same layout that is returned.
        initAndSetViews(v);
        return v;
    }
    
    @Override
    public void setAndStart(AyTransaction t) {
        // Must run before super.setAndStart, because initMain reads showSilde while that call is
        // building the page.
        setShowSilde(true);
        super.setAndStart(t);
    }
}
