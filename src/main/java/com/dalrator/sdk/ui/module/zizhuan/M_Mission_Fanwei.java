/*
 * Shows a map in which the user picks the centre of a circular area. The map is built only once
 * the module starts; when it finishes loading it centres on the engine's last GPS fix and zooms to
 * 15. A long press moves the area to the pressed point. Every redraw goes through updateYuan,
 * which keeps at most one circle and one marker on the map. The module's pause, resume and recycle
 * calls are passed on to the MapView so it follows the same lifecycle.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

import java.util.List;

public class M_Mission_Fanwei extends SpotliveModule {
    private MapView mapView;
    private AMap aMap;
    CircleOptions circleOptions;
    /**
     * Radius in metres for every circle drawn. It is private and never reassigned here, so both
     * the long-press path and the load path always draw a 1000 m area.
     */
    private int banjin = 1000;// 默认选中1000m范围

    public M_Mission_Fanwei(Context context) {
        super(context);
    }

    private void initMain() {
        LinearLayout main_layout = (LinearLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.zizhuan_mission_map"),
                null);
        currentLayout.addView(main_layout, params);

        FrameLayout fl_content = (FrameLayout) findViewById(main_layout,
                ResourceIndex.getResourceId("R.id.mission_map_content"));

        LinearLayout map_2d_layout = (LinearLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.gaode_2dmap"), null);
        fl_content.addView(map_2d_layout);

        mapView = (MapView) map_2d_layout.findViewById(ResourceIndex
                .getResourceId("R.id.gaode2dmap"));
        // The MapView must receive onCreate before getMap and before the pause, resume and destroy
        // calls forwarded further down.
        mapView.onCreate(getSavedInstanceState());

        aMap = mapView.getMap();
        aMap.setMyLocationEnabled(true);
        // A long press replaces the current circle and marker with new ones centred on the pressed
        // coordinate, at the fixed radius.
        aMap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                updateYuan(latLng, banjin);
            }
        });

        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {

            @Override
            public void onMapLoaded() {
                // The engine stores coordinates as strings. Non-numeric text makes parseDouble
                // throw NumberFormatException, and null makes it throw NullPointerException. The
                // last location is read once for each axis.
                double latitude = Double.parseDouble(SpotLiveEngine.instance
                        .readLastGpsLocation().getLatitude());
                double longitude = Double.parseDouble(SpotLiveEngine.instance
                        .readLastGpsLocation().getLongitude());
                LatLng ll = new LatLng(latitude, longitude);
                updateYuan(ll, banjin);
                // updateYuan only moves the camera centre, so the zoom is set separately after the
                // circle is placed.
                aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
            }
        });
    }

    /**
     * Wipes the map, then draws a circle of radius metres around latlng. The fill is black at
     * alpha 30 of 255 and the outline is 3 px wide. It adds a draggable marker at the same point
     * and pans the camera there without changing zoom.
     */
    private void updateYuan(LatLng latlng, int radius) {
        aMap.clear();// 清除所有的图层（marker、圆等）
        // 清空所有可见范围内的Marker
        List<Marker> markerList = aMap.getMapScreenMarkers();
        for (Marker marker : markerList) {
            marker.remove();
        }
        // 添加圆
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latlng).radius(radius)
                .fillColor(Color.argb(30, 0, 0, 0))
                .strokeColor(ThemeColors.cornflowerBlue).strokeWidth(3);
        aMap.addCircle(circleOptions);

        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latlng);

        markerOption.icon(null)
                .draggable(true) // 设置Marker可拖动
                .period(50); // 设置多少帧刷新一次图片资源
        aMap.addMarker(markerOption);
        // 移动到选定区域的中心
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();
        // The null check covers a recycle that happens before setAndStart has built the map.
        if (mapView != null)
            mapView.onDestroy();
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        // The map is built only after the base start has run.
        syncDate(false);
        super.setAndStart(ayTransaction);
        initMain();
    }

    @Override
    public void spotliveOnPause() {
        super.spotliveOnPause();
        if (mapView != null)
            mapView.onPause();
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        if (mapView != null)
            mapView.onResume();
    }

}
