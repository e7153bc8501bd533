/*
 * Embeds an AMap MapView in a host module's FrameLayout and implements MapFunctionsInterface on
 * top of it. The constructor inflates and attaches the map layout, and initAyMap must run next
 * because it creates gaodeMap, which every marker, listener and camera method dereferences. The
 * marker methods turn AyMapPoint lists into markers, attach each source point to its marker with
 * setObject, record the marker in addedMarkers and fit the camera to the new points. The click
 * listener and the info window adapter read that attached point back to choose a popup layout or
 * an action, and clearMarkers removes what was recorded.
 */
package com.dalrator.sdk.ui.module.map.classes;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.MapDetailsModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.map.protocole.MapFunctionsInterface;
import com.dalrator.sdk.ui.module.map.protocole.UiSettingsInterface;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingPayProductOfDriverModule;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingProductSearchModule;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyEditDialog;
import com.dalrator.sdk.ui.view.AyEditDialog.AyEditDialogListener;

import java.util.ArrayList;
import java.util.List;

public class AyGaodeMap implements MapFunctionsInterface {
    /**
     * Resolved once at construction through the string-based ResourceIndex lookup;
     * getDefaultPointIcon returns it whenever CurrentApp.cAisLvkuang() is false.
     */
    private int defaultPointIcon = ResourceIndex.getResourceId("R.drawable.baidu_point");
    int height = 0;
    LinearLayout mapLayout;
    MapView mapView;
    AMap gaodeMap;
    FragmentActivity activity;
    SpotliveModule module;
    /**
     * 当前添加到地图上的标记点列表
     */
    List<AyMapPoint> myAyMapPoints;

    /**
     * 通过本类添加到地图上的全部标记
     */
    private List<Marker> addedMarkers = new ArrayList<Marker>();

    /**
     * 用于mapPoint点击监听回调
     */
    AyMapPoint mapPoint;

    /**
     * Supplies the fallback icon that the one-argument addAyMarker uses for points without a
     * bitmap, switching to a separate drawable when cAisLvkuang() is true.
     */
    private int getDefaultPointIcon() {
        if (CurrentApp.cAisLvkuang()) {
            return ResourceIndex.getResourceId("R.drawable.lvkuang_point");
        } else {
            return defaultPointIcon;
        }
    }

    /**
     * mapId must name a FrameLayout inside the module; its children are cleared first, so a second
     * construction replaces the earlier map layout instead of stacking a new one beside it. Only
     * the MapView is located here, and gaodeMap stays null until initAyMap runs.
     */
    public AyGaodeMap(int mapId, FragmentActivity activity,
            SpotliveModule spotliveModule) {
        this.activity = activity;
        this.module = spotliveModule;
        mapLayout = (LinearLayout) View.inflate(activity,
                ResourceIndex.getResourceId("R.layout.gaode_2dmap"), null);
        FrameLayout main = (FrameLayout) spotliveModule.findViewById(mapId);
        main.removeAllViews();
        main.setVisibility(View.VISIBLE);
        main.addView(mapLayout);
        mapView = (MapView) mapLayout.findViewById(ResourceIndex
                .getResourceId("R.id.gaode2dmap"));
    }

    @Override
    public void initAyMap() {
        // MapView needs onCreate before getMap is used; passing the module's saved state lets the
        // view restore itself after recreation.
        mapView.onCreate(module.getSavedInstanceState());
        gaodeMap = mapView.getMap();
        // gaodeMap is shared by all later methods, so calling any marker, listener or camera
        // method before this point throws a NullPointerException.
        gaodeMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
    }

    @Override
    public void onResume() {
        // The host must forward its own lifecycle calls here; each guard only protects against a
        // missing mapView, which the constructor normally sets.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestory() {
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void addAyMarker(List<AyMapPoint> ayPoints) {
        // A null list throws here. An empty list returns before anything changes, so the previous
        // myAyMapPoints, markers and camera remain as they were.
        int length = ayPoints.size();
        if (length == 0) {
            return;
        }
        // myAyMapPoints is replaced on every call, but earlier markers stay on the map and in
        // addedMarkers until clearMarkers runs.
        myAyMapPoints = new ArrayList<AyMapPoint>();
        for (int l = 0; l < length; l++) {
            myAyMapPoints.add(ayPoints.get(l));
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int j = 0; j < length; j++) {
            final AyMapPoint AyMapPoint = myAyMapPoints.get(j);
            MarkerOptions markerOptions = new MarkerOptions();
            BitmapDescriptor bitmapDescriptor = null;
            // Points flagged mySelfPoint get no descriptor and no icon call below, so they keep
            // the map library's default marker.
            if (!AyMapPoint.mySelfPoint) {
                Bitmap bitmap = AyMapPoint.getBd();
                if (bitmap == null) {
                    bitmapDescriptor = BitmapDescriptorFactory
                            .fromResource(getDefaultPointIcon());
                } else {
                    bitmapDescriptor = BitmapDescriptorFactory
                            .fromBitmap(bitmap);
                }
            }
            // Centres the icon on the coordinate instead of placing the icon's bottom edge on it.
            markerOptions.anchor(0.5f, 0.5f);
            LatLng latLng = new LatLng(AyMapPoint.getLat(), AyMapPoint.getLon());
            // Every position goes into the bounds builder so the final camera move frames all
            // points from this call.
            builder.include(latLng);
            markerOptions.position(latLng);
            String title = AyMapPoint.getTitle();
            // Empty or null titles and subtitles are left unset rather than stored as empty text.
            if (!TextUtils.isEmpty(title)) {
                markerOptions.title(title);
            }
            String subtitle = AyMapPoint.getSubtitle();
            if (!TextUtils.isEmpty(subtitle)) {
                markerOptions.snippet(subtitle);
            }
            if (!AyMapPoint.mySelfPoint) {

                // Only non-self points become draggable and receive the custom icon.
                markerOptions.icon(bitmapDescriptor).draggable(true).period(50);
            }
            Marker marker = gaodeMap.addMarker(markerOptions);
            // Both the info window click listener and the info window adapter cast getObject back
            // to AyMapPoint, so every marker created in this class carries its source point.
            marker.setObject(AyMapPoint);
            addedMarkers.add(marker);
        }
        LatLngBounds bounds = builder.build();
        // Fits the camera to the bounds with 10 pixels of padding; with a single point the bounds
        // collapse to that one location.
        gaodeMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
    }

    /**
     * 添加产品的地图数据
     */
    @Override
    public void addProductMarker(List<AyMapPoint> ayPoints) {
        // Unlike the other add methods, this one takes positions from the product's STARTPOINTLAT
        // and STARTPOINTLON attributes instead of the point's own lat and lon, and it installs the
        // click listeners and the adapter at the end.
        int length = ayPoints.size();
        if (length == 0) {
            return;
        }
        myAyMapPoints = new ArrayList<AyMapPoint>();
        for (int l = 0; l < length; l++) {
            myAyMapPoints.add(ayPoints.get(l));
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int j = 0; j < length; j++) {
            final AyMapPoint AyMapPoint = myAyMapPoints.get(j);
            // Every point must carry a product, since product.getName() below is called without a
            // check.
            MerchantsProduct product = AyMapPoint.getProduct();
            MarkerOptions markerOptions = new MarkerOptions();
            BitmapDescriptor bitmapDescriptor = null;
            bitmapDescriptor = BitmapDescriptorFactory
                    .fromResource(ResourceIndex
                            .getResourceId("R.drawable.baidu_point"));
            markerOptions.anchor(0.5f, 0.5f);
            // 设置产品的经纬度
            double lat = getDouble(SanjinxingTools.getSanjinxingAttrValue(
                    product, "STARTPOINTLAT"));
            // getDouble calls length() on its argument, so a null attribute value throws a
            // NullPointerException here; an empty one places the marker at 0.
            double log = getDouble(SanjinxingTools.getSanjinxingAttrValue(
                    product, "STARTPOINTLON"));
            LatLng latLng = new LatLng(lat, log);
            builder.include(latLng);
            markerOptions.position(latLng);
            // The title comes from the product name, while the snippet still comes from the
            // point's subtitle, even when it is empty.
            markerOptions.title(product.getName());
            markerOptions.snippet(AyMapPoint.getSubtitle());
            markerOptions.icon(bitmapDescriptor).draggable(true).period(50);
            Marker marker = gaodeMap.addMarker(markerOptions);
            marker.setObject(AyMapPoint);
            addedMarkers.add(marker);
        }
        LatLngBounds bounds = builder.build();
        gaodeMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
        // Installed here so product markers open popups and respond to taps without the caller
        // wiring the listeners separately.
        setOnAyInfoWindowClickListener();
    }

    /**
     * 获取一个double数，以"-"开头的按负数处理，空字符串返回0
     */
    private Double getDouble(String string) {
        // Example: "-12.5" takes the first branch, parses "12.5" and returns -12.5; "7" parses to
        // 7.0; "abc" throws NumberFormatException to the caller.
        Double dou = 0.0;
        int length = string.length();
        if (length == 0)
            return dou;
        if (string.substring(0, 1).equals("-")) {
            String sd = string.substring(1, length);
            dou = -Double.parseDouble(sd);
        } else {
            dou = Double.parseDouble(string);
        }
        return dou;
    }

    /**
     * 添加标记点，没有图片的点使用默认图标
     */
    @Override
    public void addAyMarker(List<AyMapPoint> ayPoints, boolean issample) {
        // Differs from the one-argument version: mySelfPoint is ignored, the fallback icon is
        // always baidu_point rather than getDefaultPointIcon(), and title and snippet are set even
        // when they are empty.
        int length = ayPoints.size();
        if (length == 0) {
            return;
        }
        myAyMapPoints = new ArrayList<AyMapPoint>();
        for (int l = 0; l < length; l++) {
            myAyMapPoints.add(ayPoints.get(l));
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int j = 0; j < length; j++) {
            final AyMapPoint AyMapPoint = myAyMapPoints.get(j);
            MarkerOptions markerOptions = new MarkerOptions();
            Bitmap bitmap = AyMapPoint.getBd();
            BitmapDescriptor bitmapDescriptor = null;
            if (bitmap == null) {
                bitmapDescriptor = BitmapDescriptorFactory
                        .fromResource(ResourceIndex
                                .getResourceId("R.drawable.baidu_point"));
            } else {
                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            }
            markerOptions.anchor(0.5f, 0.5f);
            LatLng latLng = new LatLng(AyMapPoint.getLat(), AyMapPoint.getLon());
            builder.include(latLng);
            markerOptions.position(latLng);
            markerOptions.title(AyMapPoint.getTitle());
            markerOptions.snippet(AyMapPoint.getSubtitle());
            markerOptions.icon(bitmapDescriptor).draggable(true).period(50);
            Marker marker = gaodeMap.addMarker(markerOptions);
            marker.setObject(AyMapPoint);
            addedMarkers.add(marker);
        }
        LatLngBounds bounds = builder.build();
        gaodeMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
    }

    /**
     * Dispatches on the tapped point's getShowDetails value: "1" starts navigation to it, "2"
     * branches on the current app, "3" does nothing, and any other value opens the details screen.
     * getShowDetails must not return null, or equals throws.
     */
    OnInfoWindowClickListener onInfoWindowClickListener = new OnInfoWindowClickListener() {

        @Override
        public void onInfoWindowClick(Marker mark) {
            // Closes the popup first so it is not left open over the navigation, dialog or screen
            // that follows.
            if (mark.isInfoWindowShown())
                mark.hideInfoWindow();
            // Kept in a field rather than a local so the bidding dialog callback, which runs
            // later, reads this point; a later tap overwrites it.
            mapPoint = (AyMapPoint) mark.getObject();
            if (mapPoint.getShowDetails().equals("1")) {
                MapNaviTools.startNavi(activity, mapPoint.getLat(),
                        mapPoint.getLon());
            } else if (mapPoint.getShowDetails().equals("2")) {
                if (CurrentApp.currentAppIsSanjinxing()) {
                    // Any missing link in the product, inventory or default-inventory chain
                    // throws, is swallowed and leaves 0, which is treated the same as sold out.
                    int inventoryNum = 0;
                    try {
                        inventoryNum = mapPoint.getProduct().getInventory()
                                .getDefaultInventory().quantity;
                    } catch (Exception e) {
                    }
                    if (inventoryNum <= 0) {
                        AyDialog.showSimpleMsgOnlyOk(activity, "座位已被抢空,请选择其他车辆");
                    } else {
                        // The static currentProduct is set before displayNextUi opens the next
                        // screen.
                        SanjinxingPayProductOfDriverModule.currentProduct = mapPoint
                                .getProduct();
                        MousekeTools
                                .displayNextUi(null, null,
                                        10121,
                                        "", null, SpotLiveEngine.userInfo,
                                        activity);
                    }
                } else if (CurrentApp.currentAppIsSanjinxing_Driver()) {
                    AyEditDialog.showBiddingDialog(activity,
                            new AyEditDialogListener() {

                                @Override
                                public void afterClick(String describe) {
                                    // Input that does not parse, including empty text, leaves
                                    // money at 0 and shows the message; for example "abc" is
                                    // rejected, while "25.5" sends a bid of 25.5. Negative numbers
                                    // are not rejected.
                                    double money = 0;
                                    try {
                                        money = Double.parseDouble(describe);
                                    } catch (Exception e) {
                                    }
                                    if (money == 0) {
                                        AyDialog.showSimpleMsg(activity,
                                                "请填写正确的竞标价格");
                                        return;
                                    }
                                    // The request key is the current time in milliseconds with
                                    // "map" appended, and mapPoint here is whatever point was
                                    // tapped most recently.
                                    SanjinxingProductSearchModule
                                            .sendBiddingRequest(
                                                    activity,
                                                    System.currentTimeMillis()
                                                            + "map", "选我!",
                                                    money,
                                                    mapPoint.getProduct());
                                }
                            });
                }
            } else if (mapPoint.getShowDetails().equals("3")) {

            } else {
                // MapDetailsModule.ayMarker is a shared static that is created once and then
                // overwritten on each tap, so the details screen opened below reads the values
                // copied from this point.
                if (MapDetailsModule.ayMarker == null) {
                    MapDetailsModule.ayMarker = new AyMarker();
                }
                MapDetailsModule.ayMarker.setAddress(mapPoint.getAddress());
                MapDetailsModule.ayMarker.setDesc(mapPoint.getDesc());
                MapDetailsModule.ayMarker.setItemId(mapPoint.getItemId());
                MapDetailsModule.ayMarker.setTitle(mapPoint.getTitle());
                MapDetailsModule.ayMarker.setSubtitle(mapPoint.getSubtitle());
                MapDetailsModule.ayMarker.setAddress(mapPoint.getAddress());
                MapDetailsModule.ayMarker.setLat(mapPoint.getLat());
                MapDetailsModule.ayMarker.setLon(mapPoint.getLon());
                MapDetailsModule.ayMarker.setPhoneNumber(mapPoint
                        .getPhoneNumber());
                MapDetailsModule.ayMarker.setTime(mapPoint.getTime());
                MapDetailsModule.ayMarker.setMapType(1);
                MapDetailsModule.ayMarker.setParentId(mapPoint.getParentId());
                MousekeTools.displayNextUi(mapPoint.getItemId(),
                        mapPoint.getParentId(),
                        10024, "", Long.valueOf(0),
                        SpotLiveEngine.userInfo, activity);
            }
        }
    };

    /**
     * Showing the info window explicitly and returning false leaves the click unconsumed, so the
     * map still applies its own default marker click behaviour.
     */
    OnMarkerClickListener onMarkerClickListener = new OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker mark) {
            mark.showInfoWindow();
            return false;
        }
    };

    /**
     * Requires initAyMap first; addProductMarker calls it, while the other add methods leave it to
     * the caller.
     */
    @Override
    public void setOnAyInfoWindowClickListener() {
        gaodeMap.setOnMarkerClickListener(onMarkerClickListener);
        gaodeMap.setOnInfoWindowClickListener(onInfoWindowClickListener);
        gaodeMap.setInfoWindowAdapter(infoWindowAdapter);
    }

    @Override
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        // Forwards directly to the map, so it also needs initAyMap to have run.
        gaodeMap.setOnMapLoadedListener(listener);
    }

    @Override
    public void setAyMapType() {

    }

    /**
     * Because getInfoWindow returns a full view, that view replaces the whole popup, and
     * getInfoContents is not consulted for these markers.
     */
    InfoWindowAdapter infoWindowAdapter = new InfoWindowAdapter() {

        @Override
        public View getInfoWindow(Marker marker) {
            // If an exception occurs, the log records it and whatever layout holds is returned:
            // null when the cast or the inflate failed, or a partly styled view when a later step
            // failed.
            LinearLayout layout = null;
            try {
                AyMapPoint mkData = (AyMapPoint) marker.getObject();
                // A non-null product selects the product popup; every other point gets the plain
                // title and subtitle popup.
                if (mkData.getProduct() != null) {
                    layout = (LinearLayout) View
                            .inflate(
                                    activity,
                                    ResourceIndex
                                            .getResourceId("R.layout.sanjinxing_product_pop"),
                                    null);
                    popupInfoProduct(layout, mkData);
                } else {
                    layout = (LinearLayout) View.inflate(activity,
                            ResourceIndex
                                    .getResourceId("R.layout.googlemap_daohang_layout"),
                            null);
                    popupInfo(layout, mkData);
                }
                layout.setBackground(ShapeTool.getNormalBtnShape(activity,
                        ThemeColors.slateGray, ThemeColors.white));
                // Padding is one fiftieth of the screen width on each side and the width is four
                // fifths of it; for example, on a 1080-pixel screen that gives 21-pixel padding
                // and an 864-pixel-wide popup.
                layout.setPadding(
                        SpotliveTabBarRootActivity.getScreenWidth() / 50,
                        SpotliveTabBarRootActivity.getScreenWidth() / 50,
                        SpotliveTabBarRootActivity.getScreenWidth() / 50,
                        SpotliveTabBarRootActivity.getScreenWidth() / 50);
                layout.setLayoutParams(new LayoutParams(SpotliveTabBarRootActivity
                        .getScreenWidth()
                        * 4
                        / 5, LayoutParams.WRAP_CONTENT));

            } catch (Exception e) {
                AyLog.d("高德地图map", "e => " + e.getMessage());
            }
            return layout;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    };

    @Override
    public void setAyInfoWindowAdapter() {

    }

    protected void popupInfo(LinearLayout layout, AyMapPoint mkData) {
        // Example on a 1080-pixel screen: the icon is 180 by 150 pixels and each text line is 540
        // pixels wide, with the subtitle two sizes smaller than the title.
        int smallSize = AppHelper.defaultSpacing - 1;
        int topWitdh = SpotliveTabBarRootActivity.getScreenWidth() / 6;
        int topWitdhH = topWitdh * 5 / 6;
        int subtextWidth = SpotliveTabBarRootActivity.getScreenWidth()
                / 2;
        LayoutParams layoutParamsImg = new LayoutParams(topWitdh, topWitdhH);
        LayoutParams layout1Params = new LayoutParams(subtextWidth,
                LayoutParams.WRAP_CONTENT);// 使创建的TextView运行时就符合参数配置
        // getInfoWindow inflates a fresh layout on every call, so in that path the tag is null and
        // this setup runs each time; the cache only helps when the same layout is passed again.
        if (layout.getTag() == null) {
            ViewHolder holder = new ViewHolder();
            holder.infoImg = (ImageView) layout.findViewById(ResourceIndex
                    .getResourceId("R.id.daohang_img"));
            holder.title = (TextView) layout.findViewById(ResourceIndex
                    .getResourceId("R.id.googlemap_daohang_title"));
            holder.subtitle = (TextView) layout.findViewById(ResourceIndex
                    .getResourceId("R.id.googlemap_daohang_subtitle"));
            holder.icon = (SpotliveImageView) layout.findViewById(ResourceIndex
                    .getResourceId("R.id.googlemap_daohang_icon"));
            holder.icon.setScaleType(ScaleType.CENTER_CROP);
            holder.icon.setLayoutParams(layoutParamsImg);
            holder.title.setLayoutParams(layout1Params);
            holder.subtitle.setLayoutParams(layout1Params);
            holder.title.setSingleLine();
            holder.subtitle.setSingleLine();
            holder.title.setTextSize(smallSize);
            holder.subtitle.setTextSize(smallSize - 2);
            holder.title.setTextColor(ThemeColors.skyAzure);
            holder.subtitle.setTextColor(ThemeColors.scarletRed);
            holder.title.setEllipsize(TruncateAt.END);
            holder.subtitle.setEllipsize(TruncateAt.END);
            layout.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) layout.getTag();
        // A point without a bitmap passes null, which leaves the icon empty.
        holder.icon.setImageBitmap(mkData.getBd());
        holder.infoImg.setImageResource(ResourceIndex
                .getResourceId("R.drawable.vanilla_right"));
        holder.title.setText(mkData.getTitle());
        holder.subtitle.setText(mkData.getSubtitle());
    }

    /**
     * Caches the popup's child views and is stored as the layout's tag so later fills skip the
     * findViewById lookups.
     */
    private class ViewHolder {
        SpotliveImageView icon;
        ImageView infoImg;
        TextView title;
        TextView subtitle;
    }

    protected void popupInfoProduct(LinearLayout layout, AyMapPoint mkData) {
        // Text sizes here are two steps smaller than in popupInfo, and the start and end icons are
        // one thirtieth of the screen width, for example 36 pixels on a 1080-pixel screen.
        int smallSize = AppHelper.defaultSpacing - 3;
        int topWitdh = SpotliveTabBarRootActivity.getScreenWidth() / 6;
        int topWitdhH = topWitdh * 5 / 6;
        int subtextWidth = SpotliveTabBarRootActivity.getScreenWidth()
                / 2;
        LayoutParams layoutParamsImg = new LayoutParams(topWitdh, topWitdhH);
        LayoutParams layout1Params = new LayoutParams(subtextWidth,
                LayoutParams.WRAP_CONTENT);// 使创建的TextView运行时就符合参数配置
        int imgW = SpotliveTabBarRootActivity.getScreenWidth() / 30;
        // Both drawables are built on every call, even though only the branch that creates the
        // holder uses them.
        Drawable dleftStart = MousekeTools.setDrawableSize(activity,
                ResourceIndex.getResourceId("R.drawable.sjx_location_start"),
                imgW);

        Drawable dleftEnd = MousekeTools.setDrawableSize(activity,
                ResourceIndex.getResourceId("R.drawable.sjx_location_end"),
                imgW);
        if (layout.getTag() == null) {
            ViewHolder_Product holder = new ViewHolder_Product();
            holder.productIcon = (SpotliveImageView) layout
                    .findViewById(ResourceIndex
                            .getResourceId("R.id.sjx_map_pop_icon"));
            holder.date = (TextView) layout.findViewById(ResourceIndex
                    .getResourceId("R.id.sjx_map_pop_date"));
            holder.name = (TextView) layout.findViewById(ResourceIndex
                    .getResourceId("R.id.sjx_map_pop_name"));
            holder.time = (TextView) layout.findViewById(ResourceIndex
                    .getResourceId("R.id.sjx_map_pop_time"));

            holder.start = (TextView) layout.findViewById(ResourceIndex
                    .getResourceId("R.id.sjx_map_pop_start"));
            holder.end = (TextView) layout.findViewById(ResourceIndex
                    .getResourceId("R.id.sjx_map_pop_end"));
            holder.num = (TextView) layout.findViewById(ResourceIndex
                    .getResourceId("R.id.sjx_map_pop_num"));
            holder.rightIcon = (SpotliveImageView) layout
                    .findViewById(ResourceIndex
                            .getResourceId("R.id.sjx_map_pop_right_icon"));
            holder.bar = (RatingBar) layout.findViewById(ResourceIndex
                    .getResourceId("R.id.sjx_map_pop_rating_bar"));

            holder.date.setTextSize(smallSize);
            holder.name.setTextSize(smallSize - 1);
            holder.time.setTextSize(smallSize - 1);
            holder.start.setTextSize(smallSize - 1);
            holder.end.setTextSize(smallSize - 1);
            holder.num.setTextSize(smallSize - 1);
            holder.date.setSingleLine();
            holder.name.setSingleLine();
            holder.productIcon.setLayoutParams(layoutParamsImg);
            holder.productIcon.setScaleType(ScaleType.CENTER_CROP);

            holder.date.setLayoutParams(layout1Params);
            holder.name.setLayoutParams(layout1Params);

            holder.start.setCompoundDrawables(dleftStart, null, null, null);
            holder.end.setCompoundDrawables(dleftEnd, null, null, null);

            layout.setTag(holder);
        }
        // getInfoWindow only routes points with a non-null product here, so product is not checked
        // again.
        MerchantsProduct product = mkData.getProduct();
        ViewHolder_Product holder = (ViewHolder_Product) layout.getTag();
        holder.date.setText(SanjinxingTools.getSanjinxingAttrValue(product,
                "TIME"));
        UserInfo userInfo = product.getCloudAuthor();
        UserInfo.showPersonImg(userInfo, holder.productIcon);
        // With no author, the name keeps whatever text the layout already holds.
        if (userInfo != null) {
            holder.name.setText(userInfo.getShowName());
        }
        String time = product.getNewFrom();
        holder.time.setText(MousekeTools.getStandardDate(time));
        String start = SanjinxingTools.getSanjinxingAttrValue(product,
                "STARTPOINTNAME");
        String end = SanjinxingTools.getSanjinxingAttrValue(product,
                "ENDPOINTNAME");
        // A missing or empty start or end name hides that row instead of showing a blank line.
        if (start == null || "".equals(start)) {
            holder.start.setVisibility(View.GONE);
        } else {
            holder.start.setVisibility(View.VISIBLE);
            holder.start.setText(start);
        }
        if (end == null || "".equals(end)) {
            holder.end.setVisibility(View.GONE);
        } else {
            holder.end.setVisibility(View.VISIBLE);
            holder.end.setText(end);
        }
        // Example: a quantity of 3 shows "3座"; any null link in the inventory chain throws and
        // hides the seat count.
        try {
            holder.num.setText(""
                    + product.getInventory().getDefaultInventory().quantity
                    + "座");
            holder.num.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            holder.num.setVisibility(View.GONE);
        }
        holder.rightIcon.setImageResource(MousekeTools.getRightIconRes());

    }

    class ViewHolder_Product {
        SpotliveImageView productIcon;
        TextView date;
        TextView time;
        TextView name;
        TextView start;
        TextView end;
        TextView num;
        SpotliveImageView rightIcon;
        RatingBar bar;
    }

    @Override
    public void clearMarkers() {
        // Markers currently on screen are removed, as well as every marker added by this class,
        // including those outside the visible area.
        for (Marker marker : gaodeMap.getMapScreenMarkers()) {
            marker.remove();
        }
        // Removing each recorded marker also covers markers outside the current view, which
        // getMapScreenMarkers does not return.
        for (Marker marker : addedMarkers) {
            marker.remove();
        }
        // Emptying the list keeps it from growing across repeated add calls; myAyMapPoints is not
        // reset here.
        addedMarkers.clear();

    }

    @Override
    public void clearAyMap() {
        // Only detaches the MapView's child views; the map object, addedMarkers and lifecycle
        // state are left as they are.
        if (mapView != null) {
            mapView.removeAllViews();
        }
    }

    @Override
    public UiSettingsInterface getUiSettings() {
        // No settings wrapper is provided, so callers receive null and must handle it.
        return null;
    }

    @Override
    public AMap getAMap() {
        // Exposes the underlying map, which is null until initAyMap runs.
        return gaodeMap;
    }

    @Override
    public void moveToThisPoint(double lat, double lon) {
        // Two separate camera moves are made: the first recentres on the point, and the zoom that
        // follows keeps that new centre.
        LatLng latLng = new LatLng(lat, lon);
        gaodeMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        // 移动到地图中心
        gaodeMap.moveCamera(CameraUpdateFactory.zoomTo(16));// 增大地图显示比例
    }

}
