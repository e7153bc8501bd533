/*
 * Binds a list of AuditPhotoItem entries to rows that each show a photo thumbnail and a name. The
 * owner must call setIconSize before the first getView, because it builds the icon layout params
 * applied when rows are inflated. setPhotoItems must be called before the adapter is asked for its
 * count. A row shows the decoded file at iconPath when one is set, and otherwise a placeholder
 * drawable chosen by which app CurrentApp reports.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class DriverAdapter extends BaseAdapter {
    private Context context;
    private List<AuditPhotoItem> auditPhotoItems;
    private int iconSize = 0;
    private int pad;
    private LinearLayout.LayoutParams iconP;
    
    public DriverAdapter(Context context) {
        this.context = context;
        // Padding is 1/80 of the screen width, e.g. 13 pixels on a 1080 wide screen.
        pad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
    }
    
    @Override
    public int getCount() {
        // Reads the list given to setPhotoItems; until that call there is no list to count.
        return auditPhotoItems.size();
    }
    
    @Override
    public Object getItem(int position) {
        
        return position;
    }
    
    @Override
    public long getItemId(int position) {
        
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.driver_audit_item"), null);
            // Applied once at inflation; recycled rows keep the same padding.
            convertView.setPadding(pad, pad, pad, pad);
            holder.icon = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.driver_audit_item_icon"));
            holder.name = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.driver_audit_item_name"));
            holder.icon.setLayoutParams(iconP);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        AuditPhotoItem photo = auditPhotoItems.get(position);
        if (photo.iconPath != null) {
            // The file is decoded again on every bind and scaled by MousekeTools.getAyBitmap to
            // the full iconSize square; nothing is cached here.
            Bitmap bitmap = BitmapFactory.decodeFile(photo.iconPath);
            holder.icon.setImageBitmap(MousekeTools.getAyBitmap(bitmap, iconSize, iconSize));
        } else {
            // driver_audit_icon is used only when none of the three app checks hold and
            // cAisLvkuangcz is true; every other case falls back to wuliushijie_audit.
            if (!CurrentApp.currentAppIsWuliushijie() && !CurrentApp.currentAppIsSanjinxing_Driver()
                    && !CurrentApp.currentAppIsChuchengzhuangyuan_booth()) {
                if (CurrentApp.cAisLvkuangcz()) {
                    holder.icon.setImageResource(ResourceIndex.getResourceId("R.drawable.driver_audit_icon"));
                } else {
                    holder.icon.setImageResource(ResourceIndex.getResourceId("R.drawable.wuliushijie_audit"));
                }
            } else {
                holder.icon.setImageResource(ResourceIndex.getResourceId("R.drawable.wuliushijie_audit"));
            }
        }
        String name = "";
        if (photo.nameMustEnter) {
            name = photo.name;
        } else {
            name = photo.name;
        }
        holder.name.setText(name);
        return convertView;
    }
    
    class ViewHolder {
        SpotliveImageView icon;
        TextView name;
    }
    
    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
        // The view's side is iconSize minus padding on both edges, e.g. iconSize 200 with pad 13
        // gives 174. The bitmap is still scaled to the full iconSize.
        iconP = new LinearLayout.LayoutParams(iconSize - pad * 2, iconSize - pad * 2);
        iconP.gravity = Gravity.CENTER;
    }
    
    /**
     * The list is stored as given, not copied, so later edits to it appear after
     * notifyDataSetChanged.
     */
    public void setPhotoItems(List<AuditPhotoItem> auditPhotoItems) {
        this.auditPhotoItems = auditPhotoItems;
    }

}
