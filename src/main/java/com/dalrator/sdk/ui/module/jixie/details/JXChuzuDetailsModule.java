/*
 * Builds the detail body for another listing kind in the same way as its sibling modules. The
 * layout is inflated, the name is set, a contact button is styled to open a call dialog, and ten
 * text fields are bound from the product's extra attributes. The base class obtains this view
 * during setAndStart. Because setAndStart is not overridden, the slideshow above it keeps the base
 * default of shown.
 */
package com.dalrator.sdk.ui.module.jixie.details;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

public class JXChuzuDetailsModule extends JXBaseProductDetailsModule {
    
    public JXChuzuDetailsModule(Context context) {
        super(context);
    }
    
    /**
     * These references point into the layout returned by the latest bulidChildLayout call and are
     * replaced each time it runs.
     */
    TextView time;
    TextView jiage;
    TextView jixing;
    TextView pinpai;
    TextView daxiao;
    TextView date;
    TextView lianxiren;
    TextView address;
    TextView desc;
    TextView type;
    
    private void initAndSetViews(View v) {
        time = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_chuzu_details_time"));
        jiage = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_chuzu_details_jiage"));
        jixing = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_chuzu_details_jixing"));
        pinpai = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_chuzu_details_pinpai"));
        daxiao = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_chuzu_details_daxiao"));
        date = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_chuzu_details_date"));
        lianxiren = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_chuzu_details_lianxiren"));
        address = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_chuzu_details_address"));
        desc = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_chuzu_details_desc"));
        type = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_chuzu_details_type"));
        
        // When currentProduct is null the fields keep the text defined in the layout.
        if (currentProduct != null) {
            jixing.setText("设备机型\t:\t" + currentProduct.getValueOtherAttr("P_TYPE"));
            pinpai.setText("设备品牌\t:\t" + currentProduct.getValueOtherAttr("P_BRAND"));
            type.setText("设备型号\t:\t" + currentProduct.getValueOtherAttr("P_XING_HAO"));
            daxiao.setText("设备机型\t:\t" + currentProduct.getValueOtherAttr("P_DA_XIAO"));
            date.setText("出厂年月\t:\t" + currentProduct.getValueOtherAttr("P_NIAN_YUE"));
            // Unlike its neighbours, P_JIA_GE gets no label prefix and is written as the raw
            // attribute value.
            jiage.setText(currentProduct.getValueOtherAttr("P_JIA_GE"));
            address.setText("所在地\t:\t" + currentProduct.getValueOtherAttr("P_REGION"));
            
            lianxiren.setText("联系人\t:\t" + currentProduct.getValueOtherAttr("P_LIAN_XI_REN"));
            desc.setText("备注\t:\t" + currentProduct.getShortDescription());
            // getNewFrom is turned into display text by MousekeTools.getStandardDate.
            time.setText(MousekeTools.getStandardDate(currentProduct.getNewFrom()));
            
        }
        
    }
    
    @Override
    public View bulidChildLayout() {
        // The layout is not attached anywhere yet; JXBaseProductDetailsModule.initMain adds the
        // returned view to its child container.
        LinearLayout v = (LinearLayout) View.inflate(context, ResourceIndex.getId("R.layout.jx_chuzu_details"), null);
        TextView name = (TextView) findViewById(v, ResourceIndex.getId("R.id.jx_chuzu_details_name"));
        if (currentProduct != null) {
            name.setText(currentProduct.getName());
        }
        
        AyButton zixun = (AyButton) findViewById(v, ResourceIndex.getId("R.id.jx_chuzu_details_call"));
        zixun.setSpecialBtn(context, ThemeColors.dimGray, ThemeColors.lightGray, ThemeColors.white);
        zixun.setText("联系他(她)");
        zixun.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The product is re-read when the button is pressed, and the dialog receives the
                // P_LIAN_XI_DIAN_HUA attribute as the number to call.
                if (currentProduct != null) {
                    AyDialog.showCallPhoneDialog(context, currentProduct.getValueOtherAttr("P_LIAN_XI_DIAN_HUA"));
                }
                
            }
        });
        // The text fields are filled only after the button setup, from the same inflated layout
        // that is returned.
        initAndSetViews(v);
        return v;
    }
    
}
