/*
 * Fills the detail body for one listing kind. bulidChildLayout inflates the layout, writes the
 * product name, styles a contact button that opens a call dialog, and then binds ten labelled text
 * fields from the product's extra attributes. The base class calls bulidChildLayout from
 * setAndStart and attaches the returned view. setAndStart is not overridden here, so the slideshow
 * keeps the base default of shown.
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

public class JXChushouDetailsModule extends JXBaseProductDetailsModule {
    
    public JXChushouDetailsModule(Context context) {
        super(context);
    }
    
    /**
     * Package-private view references, reassigned from the newest inflated layout on every
     * bulidChildLayout call.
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
        time = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_chushou_details_time"));
        jiage = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_chushou_details_jiage"));
        jixing = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_chushou_details_jixing"));
        pinpai = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_chushou_details_pinpai"));
        daxiao = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_chushou_details_daxiao"));
        date = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_chushou_details_date"));
        lianxiren = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_chushou_details_lianxiren"));
        address = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_chushou_details_address"));
        desc = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_chushou_details_desc"));
        type = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_chushou_details_type"));
        
        // With no product every text keeps whatever the layout defines; nothing is cleared or
        // filled with placeholders.
        if (currentProduct != null) {
            jixing.setText("设备机型\t:\t" + currentProduct.getValueOtherAttr("P_TYPE"));
            pinpai.setText("设备品牌\t:\t" + currentProduct.getValueOtherAttr("P_BRAND"));
            type.setText("设备型号\t:\t" + currentProduct.getValueOtherAttr("P_XING_HAO"));
            daxiao.setText("设备机型\t:\t" + currentProduct.getValueOtherAttr("P_DA_XIAO"));
            date.setText("出厂年月\t:\t" + currentProduct.getValueOtherAttr("P_NIAN_YUE"));
            // P_JIA_GE is shown bare, without the label, tab, colon, tab prefix the other fields
            // carry.
            jiage.setText(currentProduct.getValueOtherAttr("P_JIA_GE"));
            address.setText("所在地\t:\t" + currentProduct.getValueOtherAttr("P_REGION"));
            
            lianxiren.setText("联系人\t:\t" + currentProduct.getValueOtherAttr("P_LIAN_XI_REN"));
            desc.setText("备注\t:\t" + currentProduct.getShortDescription());
            // The listing time is formatted through MousekeTools.getStandardDate.
            time.setText(MousekeTools.getStandardDate(currentProduct.getNewFrom()));
            
        }
        
    }
    
    @Override
    public View bulidChildLayout() {
        // The views are looked up in this still-detached layout; the base class adds it to its
        // child container only after this method returns.
        LinearLayout v = (LinearLayout) View.inflate(context, ResourceIndex.getId("R.layout.jx_chushou_details"), null);
        TextView name = (TextView) findViewById(v, ResourceIndex.getId("R.id.jx_chushou_details_name"));
        if (currentProduct != null) {
            name.setText(currentProduct.getName());
        }
        AyButton zixun = (AyButton) findViewById(v, ResourceIndex.getId("R.id.jx_chushou_details_call"));
        zixun.setSpecialBtn(context, ThemeColors.dimGray, ThemeColors.lightGray, ThemeColors.white);
        zixun.setText("联系他(她)");
        zixun.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 出售
                if (currentProduct != null) {
                    // currentProduct is checked again at tap time, so a tap with no product does
                    // nothing; the number passed to the dialog comes from P_LIAN_XI_DIAN_HUA.
                    AyDialog.showCallPhoneDialog(context, currentProduct.getValueOtherAttr("P_LIAN_XI_DIAN_HUA"));
                }
                
            }
        });
        // Binding runs after the button is wired, and the method returns the same layout the views
        // were found in.
        initAndSetViews(v);
        return v;
    }
    
}
