/*
 * Builds each list row for a Mission, showing its badge title, thumbnail, share and view counts,
 * the two income amounts with the RMB prefix, and the first sharing time. A row's layout is
 * inflated once and its child views are cached in a VH holder kept as the view's tag, so recycled
 * rows skip the lookups. Tapping a row marks the mission for self-view with the share detail
 * style, turns it into JSON and opens the mission details screen with that JSON.
 */
package com.dalrator.sdk.ui.module.zizhuan.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Mission;

import java.util.List;

import org.json.JSONObject;

public class StoryStatAdapter extends ListAdapter<Mission> {

    public StoryStatAdapter(List<Mission> dataList) {
        super(dataList);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        VH vh;
        // A null contentView means there is no row to recycle, so the layout is inflated and its
        // children looked up once; otherwise the holder stored in the tag is reused.
        if (contentView == null) {
            contentView = View.inflate(parent.getContext(), ResourceIndex.getResourceId("R.layout.zizhuan_reward_share_item"), null);
            vh = new VH();
            vh.adIcon = (SpotliveImageView) contentView.findViewById(ResourceIndex.getResourceId("R.id.zz_reward_zhuanfa_icon"));
            vh.adTitle = (TextView) contentView.findViewById(ResourceIndex.getResourceId("R.id.zz_reward_zhuanfa_title"));
            vh.ad1_count = (TextView) contentView.findViewById(ResourceIndex.getResourceId("R.id.zz_reward_zhuanfa_1_count"));
            vh.ad1_total = (TextView) contentView.findViewById(ResourceIndex.getResourceId("R.id.zz_reward_zhuanfa_1_total"));
            vh.ad1000_count = (TextView) contentView.findViewById(ResourceIndex.getResourceId("R.id.zz_reward_zhuanfa_1000_count"));
            vh.ad1000_total = (TextView) contentView.findViewById(ResourceIndex.getResourceId("R.id.zz_reward_zhuanfa_1000_total"));
            vh.creatDate = (TextView) contentView.findViewById(ResourceIndex.getResourceId("R.id.zz_reward_zhuanfa_date"));
            contentView.setTag(vh);
        } else {
            vh = (VH) contentView.getTag();
        }
        final Mission mission = getItem(position);
        vh.adTitle.setText(mission.badgeTitle);
        // The thumbnail is requested through a MerchantsImage built from the mission's iconId,
        // with its created value used as ts.
        MerchantsImage icon = new MerchantsImage();
        icon.id = mission.iconId;
        icon.ts = mission.created;
        MerchantsImage.showPimgthumb(icon, vh.adIcon);
        // Counts get the 次 suffix, so a mySharedCounter of 3 displays as "3次".
        vh.ad1_count.setText(mission.mySharedCounter + "次");
        vh.ad1000_count.setText(mission.myViewCounter + "次");
        vh.ad1_total.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(mission.sharedIncome));
        vh.ad1000_total.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(mission.cpmIncome));
        vh.creatDate.setText(MousekeTools.getDateFromTime(mission.firstSharingDate, "yyyy-MM-dd HH:mm"));

        // A new listener is attached on every bind and replaces the previous one, so a recycled
        // row opens the mission it currently shows.
        contentView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Both fields are set on the list item itself before toJsonObject runs, so they go
                // into the JSON sent to the details screen and also stay changed on the item
                // afterwards.
                mission.viewMySelf = true;
                mission.detials_Style = Mission.details_style_zhuanfa;
                JSONObject jsonObject = mission.toJsonObject();
                MousekeTools.displayNextUi(SpotLiveEngine.FR_zizhuan_Mission_Details, parent.getContext(), jsonObject);
            }
        });
        return contentView;
    }

    class VH {
        SpotliveImageView adIcon;
        TextView adTitle;
        TextView ad1_count;
        TextView ad1_total;
        TextView ad1000_count;
        TextView ad1000_total;
        TextView creatDate;
    }
}
