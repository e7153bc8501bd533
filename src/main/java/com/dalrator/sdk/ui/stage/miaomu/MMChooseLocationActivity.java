/*
 * Lets the user pick a point on an AMap map and returns it as lon/lat JSON under MM_choosePoint.
 * The map starts at the static fromBeforeUi when it is set; otherwise one location fix supplies
 * the start point. Each point, whether the start point or a long-pressed one, goes through
 * asynchronous reverse geocoding, and only a success places the single marker and updates
 * currentLatLng. The right title button sends currentLatLng back in the launching intent. MapView
 * lifecycle calls are forwarded from the activity's own callbacks.
 */
package com.dalrator.sdk.ui.stage.miaomu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MMChooseLocationActivity extends DalratorActivity {

    /**
     * Result extra key; its value looks like {"lon":120.1,"lat":30.2}.
     */
    public static final String MM_choosePoint = "MM_choosePoint";

    AMap gaodeMap;
    Intent intent;
    MapView mapView;
    ImageView login_back;
    TextView login_title;
    RelativeLayout login_title_layout;
    RelativeLayout.LayoutParams params_title_icon_left;
    AyButton title_right_btn;
    MapLocationManager locationManager;
    /**
     * The point returned on confirm. A location fix sets it at once; long-pressed and fromBeforeUi
     * points set it only after reverse geocoding succeeds.
     */
    LatLng currentLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIndex.getResourceId("R.layout.mm_choose_point"));

        intent = this.getIntent();
        initLayout(savedInstanceState);
    }

    private void initLayout(Bundle savedInstanceState) {
        initTitleLayout();
        mapView = (MapView) findViewById(ResourceIndex.getResourceId("R.id.mm_choose_point_gaodemap"));
        // MapView must receive onCreate with the saved state before getMap is called.
        mapView.onCreate(savedInstanceState);
        gaodeMap = mapView.getMap();
        // fromBeforeUi is static and nothing in this class assigns it, so any value set elsewhere
        // carries over into this launch.
        if (fromBeforeUi == null) {
            getCity();
        } else {
            addSingleMarker(fromBeforeUi);
        }
        gaodeMap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                addSingleMarker(latLng);
            }
        });

        gaodeMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker arg0) {
                arg0.showInfoWindow();
                // Returning false leaves the click unconsumed for the map's default marker
                // handling.
                return false;
            }
        });
    }

    public static LatLng fromBeforeUi;

    /**
     * Requests a single location fix. Failure does nothing, so the confirm button stays inert
     * until the user long-presses a point.
     */
    private void getCity() {
        locationManager = new MapLocationManager(this);
        locationManager.startAndRunOneTime(new MapLocationManager.PositioningListener() {

            @Override
            public void onPositionSuccess(AMapLocation aMapLocation) {
                double lat = aMapLocation.getLatitude();
                double lon = aMapLocation.getLongitude();

                currentLatLng = new LatLng(lat, lon);
                addSingleMarker(currentLatLng);
            }

            @Override
            public void onPositionFailed() {

            }
        });

    }

    /**
     * Reverse-geocodes the point within a radius of 20 and moves the marker only in the callback;
     * rCode other than 0 leaves the map and currentLatLng unchanged.
     */
    private void addSingleMarker(final LatLng latLng) {

        GeocodeSearch geocodeSearch = new GeocodeSearch(MMChooseLocationActivity.this);
        LatLonPoint point = new LatLonPoint(latLng.latitude, latLng.longitude);
        RegeocodeQuery query = new RegeocodeQuery(point, 20, GeocodeSearch.AMAP);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                if (rCode == 0) {

                    PoiItem itemCurrent = null;
                    List<PoiItem> items = regeocodeResult.getRegeocodeAddress().getPois();
                    // The first nearby POI's title becomes the marker title; with no POIs, the
                    // marker has no title.
                    if (items.size() > 0) {
                        itemCurrent = items.get(0);
                    }

                    MarkerOptions markerOptions = new MarkerOptions();
                    if (itemCurrent != null)
                        markerOptions.title(itemCurrent.getTitle());
                    markerOptions.position(latLng);
                    markerOptions.visible(true);
                    markerOptions.draggable(false);

                    // Clearing first keeps at most one marker on the map.
                    gaodeMap.clear();

                    gaodeMap.addMarker(markerOptions);
                    // 移动一下地图
                    gaodeMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                    // The zoom is reset to level 16 on every placement, whatever the user had
                    // zoomed to.
                    gaodeMap.moveCamera(CameraUpdateFactory.zoomTo(16));

                    // Long-pressed points become the confirmed point only here, after a successful
                    // geocode.
                    currentLatLng = latLng;

                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            }

        });
        geocodeSearch.getFromLocationAsyn(query);
    }

    private void initTitleLayout() {
        int heightHalf = AppHelper.titleHeight * 7 / 10;
        params_title_icon_left = new RelativeLayout.LayoutParams(heightHalf, heightHalf);
        params_title_icon_left.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params_title_icon_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        login_title = (TextView) findViewById(ResourceIndex.getResourceId("R.id.title_aylist"));
        login_title.setText("长按地图选点");
        login_title_layout = (RelativeLayout) findViewById(ResourceIndex.getResourceId("R.id.window_title_layout"));
        login_title_layout.setBackgroundColor(AppHelper.themeColor);
        login_title.setTextColor(AppHelper.textColor);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, AppHelper.titleHeight);

        login_back = (ImageView) login_title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_share"));
        editLeftIcon(login_back);
        login_back.setLayoutParams(params_title_icon_left);

        login_title_layout.setLayoutParams(params);

        login_title.setTextSize(AppHelper.defaultSpacing);
        login_title.setSingleLine();

        title_right_btn = (AyButton) login_title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_right"));
        title_right_btn.setVisibility(View.VISIBLE);
        title_right_btn.setText("确定");
        title_right_btn.setTranBgBtn(MMChooseLocationActivity.this);

        title_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // With no point yet, the tap does nothing and the activity stays open.
                    if (currentLatLng != null) {
                        setResult(currentLatLng);
                    }
                    
                }

            }
        });
    }

    /**
     * An overload of Activity.setResult: it stores the JSON in the launching intent, then
     * finishes.
     */
    private void setResult(LatLng tmpID) {
        String result = getResultStr(tmpID);
        intent.putExtra(MM_choosePoint, result);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds JSON from the point, e.g. longitude 120.1 and latitude 30.2 give
     * {"lon":120.1,"lat":30.2}. org.json rejects NaN or infinite values with JSONException, which
     * is only printed, so those keys are left out.
     */
    private String getResultStr(LatLng tmpID) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lon", tmpID.longitude);
            jsonObject.put("lat", tmpID.latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private void editLeftIcon(ImageView login_back) {
        login_back.setEnabled(true);
        login_back.setClickable(true);
        // In special mode the back icon is hidden and its handler ignores taps.
        if (AppHelper.specialModeFlag) {
            login_back.setVisibility(View.GONE);
        } else {
            login_back.setVisibility(View.VISIBLE);
            login_back.setImageResource(AppHelper.backIconRes);
        }

        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppHelper.specialModeFlag) {
                    finish();
                }
            }
        });
    }

    /**
     * Releases the map and stops the location manager that getCity may have started.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }

        if (locationManager != null) {
            locationManager.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }
}
