/*
 * Shows a list of Item records as rows with an image, a title and a timestamp, where tapping
 * either the row or its button opens a share web screen for that item. setAndStart runs the base
 * module's setup and then attaches a fresh ChoiceFlyerAdapter, whose getView binds each recycled
 * row through a ViewHolder. Both click handlers build the same ShareBody from the item's title,
 * subtitle, image URL and a description web URL sized to the screen width. They then serialise it
 * to JSON and pass it to the next UI frame.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.syncitem.BaseSyncItemAdapter;
import com.dalrator.sdk.ui.module.base.syncitem.BaseSyncItemListModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;

import org.json.JSONObject;

public class ZZ_Choice_Flyer extends BaseSyncItemListModule {

    public ZZ_Choice_Flyer(Context context) {
        super(context);
    }

    /**
     * Left empty, so this module sets up no select items of its own.
     */
    @Override
    protected void initSelectItems() {
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        super.setAndStart(transaction);
        // A new adapter is created on every call, after the base class has processed the
        // transaction.
        setListAdapter(new ChoiceFlyerAdapter(context));
    }

    class ChoiceFlyerAdapter extends BaseSyncItemAdapter {

        /**
         * Button padding in pixels, one fiftieth of the screen width using integer division, e.g.
         * 1080 / 50 = 21; it is read once, when the adapter is built.
         */
        int pad = SpotliveTabBarRootActivity.getScreenWidth() / 50;

        public ChoiceFlyerAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int i, View view, final ViewGroup parent) {
            ViewHolder vh;
            // A null view means no recycled row is available, so the layout is inflated, its
            // children are looked up once and kept in a ViewHolder tag; styling and the fixed
            // button label are applied only here because they are the same for every row.
            if (view == null) {
                vh = new ViewHolder();
                view = View.inflate(parent.getContext(), ResourceIndex.getResourceId("R.layout.juhe_toutiao_item"), null);
                vh.image = (SpotliveImageView) view.findViewById(ResourceIndex.getResourceId("R.id.juhe_toutiao_img"));
                vh.title = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.juhe_toutiao_title"));
                vh.date = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.juhe_toutiao_date"));
                vh.type = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.juhe_toutiao_type"));
                vh.enter = (AyButton) view.findViewById(ResourceIndex.getResourceId("R.id.juhe_toutiao_enter"));
                vh.enter.setSpecialBtn(parent.getContext(), ThemeColors.white, ThemeColors.resolveThemeColor(), ThemeColors.lightGray, ThemeColors.resolveThemeColor(), 8, 5);
                vh.enter.setAyPadding(pad, pad, pad, pad);
                vh.enter.setText("插入广告");
                view.setTag(vh);
            } else {
                // Recycled rows reuse their holder, so only item-specific data and listeners are
                // set below.
                vh = (ViewHolder) view.getTag();
            }
            final Item toutiao = (Item) getItem(i);
            PostImageState pis = MousekeTools.getImagePis(toutiao.getItemSid(), "0", ServerConfig.screenSizeKey, "explorer");
            // The image URL is built from the item's sid and time plus the screen size key, and is
            // kept final so the click handlers use the same URL as the shown image.
            final String imageUrl = MousekeTools.makeImageUrl(null, toutiao.getTime(), pis);
            LoadImage.displayImage(imageUrl, vh.image);
            vh.title.setText(toutiao.getTitle());
            vh.date.setText(MousekeTools.getDateFromTime(toutiao.getTime(), "yyyy-MM-dd HH:mm"));
            // The type label is hidden on every bind, so this list never shows it.
            vh.type.setVisibility(View.GONE);
            // Listeners are set on every bind, replacing those of a recycled row, so each closure
            // captures the item now shown at this position.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Rapid repeat taps are filtered out before any work, so the next screen is
                    // not opened twice.
                    if (!AvoidDoubleClick.clickAble()) {
                        return;
                    }
                    int wscreen_width = SpotliveTabBarRootActivity.getScreenWidth();
                    String wShareUrl = MousekeTools.makeDescWebViewUrl(toutiao, wscreen_width);
                    ShareBody ShareBody = new ShareBody();
                    ShareBody.shareUrl = wShareUrl;
                    ShareBody.oldShareUrl = wShareUrl;
                    ShareBody.title = toutiao.getTitle();
                    ShareBody.badgeTitle = toutiao.getTitle();
                    ShareBody.badgeDescription = toutiao.getSubtitle();
                    ShareBody.imageUrl = imageUrl;
                    ShareBody.message = toutiao.getSubtitle();
                    JSONObject mObj = ShareBody.toJsonObject();
                    MousekeTools.displayNextUi(SpotLiveEngine.FRAME_zizhuan_share_web, parent.getContext(), mObj);
                }
            });
            // The button repeats the row's handler exactly, so tapping it or the row opens the
            // same share screen.
            vh.enter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!AvoidDoubleClick.clickAble()) {
                        return;
                    }
                    int wscreen_width = SpotliveTabBarRootActivity.getScreenWidth();
                    String wShareUrl = MousekeTools.makeDescWebViewUrl(toutiao, wscreen_width);
                    ShareBody ShareBody = new ShareBody();
                    ShareBody.shareUrl = wShareUrl;
                    ShareBody.oldShareUrl = wShareUrl;
                    ShareBody.title = toutiao.getTitle();
                    ShareBody.badgeTitle = toutiao.getTitle();
                    ShareBody.badgeDescription = toutiao.getSubtitle();
                    ShareBody.imageUrl = imageUrl;
                    ShareBody.message = toutiao.getSubtitle();
                    JSONObject mObj = ShareBody.toJsonObject();
                    MousekeTools.displayNextUi(SpotLiveEngine.FRAME_zizhuan_share_web, parent.getContext(), mObj);
                }
            });
            return view;
        }

    }

    /**
     * Holds the child views of one row so getView skips repeated findViewById lookups.
     */
    class ViewHolder {
        SpotliveImageView image;
        TextView title;
        TextView date;
        TextView type;
        AyButton enter;
    }

}
