/*
 * Builds a detail body that has no slideshow and no call button. Instead the phone text itself
 * opens the call dialog, and a portrait image is filled from the product's release info or,
 * failing that, its cloud author. setAndStart turns the slideshow off before the base class builds
 * the page and attaches the view returned by bulidChildLayout.
 */
package com.dalrator.sdk.ui.module.jixie.details;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.view.AyDialog;

public class JXQiuzhiDetailsModule extends JXBaseProductDetailsModule {
    
    public JXQiuzhiDetailsModule(Context context) {
        super(context);
    }
    
    /**
     * Fields reassigned from each newly inflated body; unlike the sibling modules this body has no
     * jixing or xinghao field.
     */
    TextView time;
    TextView jiage;
    TextView pinpai;
    TextView lianxidianhua;
    TextView lianxiren;
    TextView address;
    TextView desc;
    SpotliveImageView image;
    
    private void initAndSetViews(View v) {
        time = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiuzhi_details_time"));
        jiage = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiuzhi_details_jiage"));
        pinpai = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiuzhi_details_pinpai"));
        lianxidianhua = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiuzhi_details_lianxidianhua"));
        lianxiren = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiuzhi_details_lianxiren"));
        address = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiuzhi_details_address"));
        desc = (TextView) v.findViewById(ResourceIndex.getId("R.id.jx_qiuzhi_details_desc"));
        image = (SpotliveImageView) v.findViewById(ResourceIndex.getId("R.id.jx_qiuzhi_details_image"));
        // The listener is attached even when there is no product, and the null check inside it
        // makes such a tap do nothing.
        lianxidianhua.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (currentProduct != null) {
                    AyDialog.showCallPhoneDialog(context, currentProduct.getValueOtherAttr("P_LIAN_XI_DIAN_HUA"));
                }
                
            }
        });
        // With no product the texts keep their layout defaults and the image is left as inflated.
        if (currentProduct != null) {
            pinpai.setText("职位\t:\t" + currentProduct.getValueOtherAttr("P_ZHI_WEI_MING_CHENG"));
            // The phone value is shown bare, so the tappable text is the number itself.
            lianxidianhua.setText(currentProduct.getValueOtherAttr("P_LIAN_XI_DIAN_HUA"));
            jiage.setText(currentProduct.getValueOtherAttr("P_JIA_GE"));
            address.setText("地区\t:\t" + currentProduct.getValueOtherAttr("P_REGION"));
            lianxiren.setText("联系人\t:\t" + currentProduct.getValueOtherAttr("P_LIAN_XI_REN"));
            desc.setText("详细描述\t:\t" + currentProduct.getShortDescription());
            // This body formats the time with MousekeTools.getDateFromTime, whereas the sibling
            // modules use getStandardDate.
            time.setText(MousekeTools.getDateFromTime(currentProduct.getNewFrom()));
            
            // Prefer the release info's portrait, fall back to the cloud author's
            if (currentProduct.releaseInfo == null) {
                // If the cloud author is also null, the image keeps its layout content.
                UserInfo user = currentProduct.getCloudAuthor();
                if (user != null) {
                    user.showPersonImg(image);
                }
            } else {
                currentProduct.releaseInfo.showPersonImg(image);
                
            }
            
        }
        
    }
    
    @Override
    public View bulidChildLayout() {
        // The returned layout is attached to the base class's child container only after this
        // method finishes.
        LinearLayout v = (LinearLayout) View.inflate(context, ResourceIndex.getId("R.layout.jx_qiuzhi_details"), null);
        TextView name = (TextView) findViewById(v, ResourceIndex.getId("R.id.jx_qiuzhi_details_name"));
        if (currentProduct != null) {
            name.setText(currentProduct.getName());
        }
        // Binding runs after the name is set and uses the same layout that is returned.
        initAndSetViews(v);
        return v;
    }
    
    @Override
    public void setAndStart(AyTransaction t) {
        // Set before super.setAndStart so that initMain hides the slideshow container instead of
        // building a slideshow.
        setShowSilde(false);
        super.setAndStart(t);
    }
    
}
