/*
 * Binds ZizhuanAd entries to swipeable list rows, each made of a left content view filling the row
 * and a right action panel of fixed width. getView reuses a ViewHolder on recycled rows and fills
 * in title, date, view count and thumbnail. It then sets two handlers: the right panel forwards
 * the row position to an IOnItemRightClickListener, and the row itself opens the ad details frame
 * with a ShareBody serialised to JSON. The one-argument constructor leaves the right panel at
 * width 0 with no listener.
 */
package com.dalrator.sdk.ui.module.zizhuan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.refreshlist.BaseViewHolder;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.zizhuan.ZizhuanAd;

import java.util.List;

import org.json.JSONObject;

public class AdsAdapter extends ListAdapter<ZizhuanAd> {

    /**
     * Width in pixels given to the right panel on each bind.
     */
    private int mRightWidth = 0;
    private IOnItemRightClickListener mListener = null;

    public AdsAdapter(List<ZizhuanAd> datas) {
        super(datas);
    }

    public AdsAdapter(List<ZizhuanAd> datas, int rightWidth, IOnItemRightClickListener l) {
        super(datas);
        mRightWidth = rightWidth;
        mListener = l;
    }

    private class ViewHolder extends BaseViewHolder {
        SpotliveImageView icon;
        TextView title;
        TextView date;
        TextView viewCounter;
        View item_left;
        View item_right;
        TextView item_right_txt;
    }

    /**
     * Callback for taps on a row's right panel, given the tapped view and the adapter position
     * captured when the row was bound.
     */
    public interface IOnItemRightClickListener {
        void onRightClick(View v, int position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(ResourceIndex.getResourceId("R.layout.swipe_zizhuan_ad_item"), parent, false);

            holder = new ViewHolder();
            holder.item_left = convertView.findViewById(ResourceIndex.getResourceId("R.id.item_left"));
            holder.item_right = convertView.findViewById(ResourceIndex.getResourceId("R.id.item_right"));
            holder.item_right_txt = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.item_right_txt"));
            holder.icon = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.zizhuan_ad_item_icon"));
            holder.title = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.zizhuan_ad_item_title"));
            holder.date = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.zizhuan_ad_item_date"));
            holder.viewCounter = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.zizhuan_ad_item_check_num"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Layout params are rebuilt on every bind so both recycled and new rows get the current
        // widths.
        LinearLayout.LayoutParams mLeftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.item_left.setLayoutParams(mLeftParams);

        LinearLayout.LayoutParams mRightParams = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.item_right.setLayoutParams(mRightParams);
        final ZizhuanAd mAd = getItem(position);
        holder.title.setText(mAd.badgeTitle);
        holder.date.setText(MousekeTools.getDateFromTime(mAd.created, "yyyy-MM-dd"));
        // The count is shown as its decimal text, e.g. 42 becomes "42".
        holder.viewCounter.setText(String.valueOf(mAd.viewCounter));
        // One ShareBody is made per bind and holds the thumbnail URL now; the row's click handler
        // fills in the remaining fields later on this same object.
        final ShareBody shareBody = new ShareBody();
        MerchantsImage merchantsImage = new MerchantsImage();
        merchantsImage.ts = mAd.created;
        merchantsImage.id = mAd.iconId;
        // The thumbnail URL comes from a MerchantsImage built from the ad's created time and icon
        // id.
        shareBody.imageUrl = merchantsImage.getImageUrl("pimgthumb");
        LoadImage.displayImage(shareBody.imageUrl, holder.icon);
        holder.item_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a listener, a tap on the right panel is ignored.
                if (mListener != null) {
                    mListener.onRightClick(v, position);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String fatherUrl = "https://mob.appserver.example";
                // Both replacements are regular expressions applied to every match: the scheme
                // becomes http and each "mob" becomes "my"; the ad's relative url is then
                // appended.
                fatherUrl = fatherUrl.replaceAll("https", "http");
                fatherUrl = fatherUrl.replaceAll("mob", "my");
                shareBody.shareUrl = fatherUrl + mAd.url;
                shareBody.oldShareUrl = fatherUrl + mAd.url;
                shareBody.badgeDescription = mAd.badgeDescription;
                shareBody.badgeTitle = mAd.badgeTitle;
                // The body is flagged as coming from edit before it is passed to the details
                // frame.
                shareBody.fromEdit = true;
                JSONObject mObj = shareBody.toJsonObject();
                MousekeTools.displayNextUi(SpotLiveEngine.FRAME_zizhuan_ad_details, parent.getContext(), mObj);
            }
        });
        return convertView;
    }

}
