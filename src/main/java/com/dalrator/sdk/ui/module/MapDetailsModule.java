/*
 * Shows the details screen for one map marker: a picture, title, subtitle, address, call and
 * navigation links, and a web page with the item's description. setAndStart drives the order: it
 * stores the transaction, loads the item from the transaction's ids, sets the screen title, builds
 * the views from the static ayMarker, then loads the description page. ayMarker must therefore be
 * set before setAndStart runs. The pause, resume and memory hooks pass lifecycle events on to the
 * description web view and release the views this screen added.
 */
package com.dalrator.sdk.ui.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.apps.duolacaiquan.AppConfig;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.map.classes.AyMarker;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.ProgressWebView;

import java.io.File;

public class MapDetailsModule extends SpotliveModule {

    AyTransaction transaction;
    /**
     * This is static, so it is shared by every instance. ayRecycle sets it to null; the phone and
     * daohang clicks use the marker this screen was built with.
     */
    public static AyMarker ayMarker;

    /**
     * Loaded in setAndStart; setUiData builds the description URL from it, so it must be set
     * before setUiData runs.
     */
    Item item;

    private ScrollView mapDetailsLayout;

    ProgressWebView descWeb;

    LinearLayout description;

    SpotliveImageView mapIcon;
    TextView title, subtitle, address, phone, daohang;

    boolean currentMapHasBeFavorite = false;

    PostImageState imageState;

    boolean isFavoriting = false;

    /**
     * Base text size for the rows; with a defaultSpacing of 16 this is 15, giving title 14,
     * subtitle 12, address 13, and phone and navigation 15.
     */
    int txtTitleSize = AppConfig.defaultSpacing - 1;

    public MapDetailsModule(Context context) {
        super(context);
    }

    /**
     * Inflates the layout, styles the rows and wires the two click actions, all from the static
     * ayMarker, which is read here without a null check.
     */
    private void initMapDetailsLayout() {

        mapDetailsLayout = (ScrollView) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.map_details_layout"), null);

        description = (LinearLayout) findViewById(mapDetailsLayout,
                ResourceIndex.getResourceId("R.id.map_details_webviewlayout"));

        // Built with the application context rather than the screen's context, then set up by
        // MousekeTools before it is added to the description container.
        descWeb = new ProgressWebView(context.getApplicationContext(), null);

        MousekeTools.initWebView(descWeb, context, false);
        description.addView(descWeb);

        mapIcon = (SpotliveImageView) mapDetailsLayout.findViewById(ResourceIndex.getResourceId("R.id.map_details_img"));
        title = (TextView) mapDetailsLayout.findViewById(ResourceIndex.getResourceId("R.id.map_details_title"));
        title.setTextSize(txtTitleSize - 1);
        title.setTextColor(ThemeColors.mediumGray);
        title.setEllipsize(TextUtils.TruncateAt.END);
        subtitle = (TextView) mapDetailsLayout.findViewById(ResourceIndex.getResourceId("R.id.map_details_subtitle"));
        subtitle.setTextSize(txtTitleSize - 3);
        subtitle.setTextColor(0xff888888);
        subtitle.setEllipsize(TextUtils.TruncateAt.END);
        address = (TextView) mapDetailsLayout.findViewById(ResourceIndex.getResourceId("R.id.map_details_address"));
        address.setTextSize(txtTitleSize - 2);
        address.setTextColor(0xff888888);
        address.setEllipsize(TextUtils.TruncateAt.END);
        phone = (TextView) mapDetailsLayout.findViewById(ResourceIndex.getResourceId("R.id.map_details_phone"));
        phone.setTextSize(txtTitleSize);
        phone.setTextColor(ThemeColors.skyAzure);
        daohang = (TextView) findViewById(mapDetailsLayout, ResourceIndex.getResourceId("R.id.map_details_daohang"));
        daohang.setTextSize(txtTitleSize);
        daohang.setTextColor(ThemeColors.skyAzure);
        phone.setText("拨打电话");
        daohang.setText("地图导航");
        // The values are copied now: the map screen refills the same shared marker object for
        // the next details screen.
        final String markerPhone = ayMarker.getPhoneNumber();
        final Double markerLat = ayMarker.getLat();
        final Double markerLon = ayMarker.getLon();
        phone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (AvoidDoubleClick.clickAble()) {
                    // Uses the phone number read when the listener was created, so it keeps this
                    // screen's marker.
                    AyDialog.showCallPhoneDialog(context, markerPhone);
                }
            }
        });
        daohang.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (AvoidDoubleClick.clickAble()) {
                    MapNaviTools.startNavi(context, markerLat, markerLon);
                }
            }
        });

        currentLayout.addView(mapDetailsLayout, params);

        imageState = new PostImageState();
        // The item id becomes a string by concatenation, so an id of 42 is sent as "42".
        imageState.setId("" + ayMarker.getItemId());
        imageState.setAyNative("1");
        imageState.setSize(AppConfig.screenSizeKey);
        imageState.setType("item");

        // The picture is a quarter of the screen wide with a 4:3 box; on a 1080-pixel screen that
        // is 270 by 202, since 270 * 3 / 4 truncates 202.5.
        int width = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        mapIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mapIcon.setLayoutParams(new LinearLayout.LayoutParams(width, width * 3 / 4));

        // The URL is built from parentItem, the marker's time and the imageState filled in above;
        // AppConfig.noImageResId is passed as the fallback image.
        mapIcon.setImageUrl("true", MousekeTools.makeImageUrl(parentItem, ayMarker.getTime(), imageState), imageState,
                null, AppConfig.noImageResId);

        title.setText(ayMarker.getTitle());
        subtitle.setText(ayMarker.getSubtitle());
        address.setText("地址: " + ayMarker.getAddress());
    }

    @SuppressLint("SdCardPath")
    public static boolean isInstallByread(String packageName) {
        return new File("/data/data/" + packageName).exists();
    }

    private void setUiData() {
        // Called with width 0 first just to test whether the item has a description URL; null or
        // empty hides the web view, otherwise the URL is rebuilt with the real screen width and
        // loaded.
        String descUrl = MousekeTools.makeDescWebViewUrl(item, 0);
        if (descUrl != null && !"".equals(descUrl)) {
            descWeb.setVisibility(VISIBLE);
            int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
            String widthUrl = MousekeTools.makeDescWebViewUrl(item, screenWidth);
            descWeb.loadUrl(widthUrl);
        } else {
            descWeb.setVisibility(GONE);
        }
    }

    // 内存释放
    @Override
    public void ayRecycle() {
        // After this, any later details screen needs ayMarker set again before its setAndStart,
        // because initMapDetailsLayout reads it directly.
        ayMarker = null;
        super.ayRecycle();
    }

    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        // The superclass runs first; these views are then added to its allViewsInLayout list.
        allViewsInLayout.add(mapDetailsLayout);
        allViewsInLayout.add(mapIcon);
        allViewsInLayout.add(title);
        allViewsInLayout.add(subtitle);
        allViewsInLayout.add(address);
        allViewsInLayout.add(phone);

        // Clears the web cache through the context, then detaches the description web view from
        // its container if one was built.
        MousekeTools.clearWebViewCache(context);

        if (descWeb != null) {
            MousekeTools.clearWebView(descWeb, description);
        }
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        // Order matters: item must be loaded before setUiData, and initMapDetailsLayout creates
        // descWeb that setUiData then fills.
        this.transaction = transaction;
        item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
        setTitle(item.getScreentitle());
        initMapDetailsLayout();
        setUiData();
    }

    @SuppressLint("NewApi")
    @Override
    public void spotliveOnPause() {
        super.spotliveOnPause();
        // descWeb is null until setAndStart has run, so pause and resume only reach the web view
        // after that.
        if (descWeb != null) {
            descWeb.onPause();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        if (descWeb != null) {
            descWeb.onResume();
        }
    }

}
