/*
 * Builds a detail body that shows the contact number both as a text line and behind a call button.
 * bulidChildLayout inflates the layout, sets the name, and wires the button to a call dialog.
 * initAndSetViews then hides the image and binds nine text fields. setAndStart forces the
 * slideshow on before handing over to the base class, which then attaches this body.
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

public class JXQiushouDetailsModule extends JXBaseProductDetailsModule {
    
    public JXQiushouDetailsModule(Context context) {
        super(context);
    }
    
    /**
     * Views from the most recently inflated body, refreshed on every bulidChildLayout call.
     */
    TextView time;
    TextView jiage;
    TextView jixing;
    TextView pinpai;
    TextView lianxidianhua;
    TextView lianxiren;
    TextView address;
    TextView desc;
    TextView xinghao;
    SpotliveImageView image;
    
    private void initAndSetViews(View v) {
        time = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiushou_details_time"));
        jiage = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiushou_details_jiage"));
        jixing = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiushou_details_jixing"));
        pinpai = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiushou_details_pinpai"));
        lianxidianhua = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiushou_details_lianxidianhua"));
        lianxiren = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiushou_details_lianxiren"));
        address = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiushou_details_address"));
        desc = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiushou_details_desc"));
        xinghao = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiushou_details_xinghao"));
        image = (SpotliveImageView) v.findViewById(ResourceIndex.getId("R.id.jx_qiushou_details_image"));
        // The image view is always hidden here, whether or not a product is present.
        image.setVisibility(View.GONE);
        // Without a product only the hidden image changes; every text keeps its layout default.
        if (currentProduct != null) {
            jixing.setText("设备机型\t:\t" + currentProduct.getValueOtherAttr("P_TYPE"));
            pinpai.setText("设备品牌\t:\t" + currentProduct.getValueOtherAttr("P_BRAND"));
            // The same P_LIAN_XI_DIAN_HUA value is shown here as text and also used by the call
            // button's dialog.
            lianxidianhua.setText("联系方式\t:\t" + currentProduct.getValueOtherAttr("P_LIAN_XI_DIAN_HUA"));
            // P_JIA_GE is written without any label prefix.
            jiage.setText(currentProduct.getValueOtherAttr("P_JIA_GE"));
            address.setText("所在地\t:\t" + currentProduct.getValueOtherAttr("P_REGION"));
            lianxiren.setText("联系人\t:\t" + currentProduct.getValueOtherAttr("P_LIAN_XI_REN"));
            desc.setText("备注\t:\t" + currentProduct.getShortDescription());
            // The date text comes from MousekeTools.getStandardDate applied to getNewFrom.
            time.setText(MousekeTools.getStandardDate(currentProduct.getNewFrom()));
            xinghao.setText("设备型号\t:\t" + currentProduct.getValueOtherAttr("P_XING_HAO"));
            
        }
        
    }
    
    @Override
    public View bulidChildLayout() {
        // Views are found in this detached layout; the base class attaches it after this method
        // returns.
        LinearLayout v = (LinearLayout) View.inflate(context, ResourceIndex.getId("R.layout.jx_qiushou_details"), null);
        TextView name = (TextView) findViewById(v, ResourceIndex.getId("R.id.jx_qiushou_details_name"));
        if (currentProduct != null) {
            name.setText(currentProduct.getName());
        }
        
        AyButton zixun = (AyButton) findViewById(v, ResourceIndex.getId("R.id.jx_qiushou_details_call"));
        zixun.setSpecialBtn(context, ThemeColors.dimGray, ThemeColors.lightGray, ThemeColors.white);
        zixun.setText("联系他(她)");
        zixun.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The null check runs at tap time, so pressing the button with no product has no
                // effect.
                if (currentProduct != null)
                    AyDialog.showCallPhoneDialog(context, currentProduct.getValueOtherAttr("P_LIAN_XI_DIAN_HUA"));
                
            }
        });
        
        // Text binding runs last and works on the same layout that is returned.
        initAndSetViews(v);
        return v;
    }
    
    @Override
    public void setAndStart(AyTransaction t) {
        // This must come before super.setAndStart, because the base class reads showSilde while
        // building the page during that call.
        setShowSilde(true);
        super.setAndStart(t);
    }
    
}
