/*
 * Collects one shipping address with a contact name and phone, then returns it to the calling
 * screen as the string built by SuyunSingleAddressInfo.singleInfo2JsonStr. onCreate picks one of
 * two layouts by app variant and starts a one-shot location fix in getCity. initLayout then binds
 * the views, prefills them from the launching intent and reads the sender/receiver state, and
 * setDefaultInfo fills in the local user's name and phone for a sender. Tapping the address field
 * opens PoiSearchActivity, and onActivityResult copies the picked place's text, coordinates and
 * region into the shared fields. The confirm button validates the fields and calls
 * setAddressResult, which ends the screen with the result.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AssetsDatabaseManager;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.stage.PoiSearchActivity;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.EditText_Login;

import org.json.JSONException;
import org.json.JSONObject;

public class SuyunAddressInfoActivity extends DalratorActivity {

    /**
     * Intent extra keys: the caller passes the previous name, phone, address, note, coordinates
     * and region under these keys to prefill the form, and the mode under the key "state".
     */
    public static final String nameLast = "nameLast";
    public static final String phoneLast = "phoneLast";
    public static final String addressLast = "addressLast";
    public static final String state = "state";
    /**
     * Values of the state extra: 1 selects the sender form and 2 the receiver form. Any other
     * value, including 0 when the extra is absent, matches neither, which leaves the name hint
     * empty and the title at startTitle.
     */
    public static final int postState = 1;
    public static final String postName = "请输入发货人姓名(必填)";
    public static final int getState = 2;
    public static final String getName = "请输入收货人姓名(必填)";
    public static final String addressNoteLast = "addressNoteLast";
    private String startTitle = "发货信息";
    private String endTitle = "收货信息";
    /**
     * Region text from the last search result; it is kept across picks, so a result without
     * cityAddressKey shows the previous value, which is the empty string before any pick.
     */
    String cityAddress = "";
    String province = "";
    String city = "";
    String district = "";
    public static final String addressLast_lat = "addressLast_lat";
    public static final String addressLast_lon = "addressLast_lon";

    EditText_Login address;
    EditText_Login name;
    EditText_Login phone;
    public static final String titleNameKey = "titleNameKey";
    AyButton ok;
    /**
     * Set from the state extra in initWindowTitle; the hint switch in initLayout and
     * setDefaultInfo read it afterwards, so initWindowTitle must run first.
     */
    int currentState = 0;
    String addressStr = "";
    String nameStr = "";
    String phoneStr = "";
    String addressNoteStr = "";
    EditText_Login addressNote;
    /**
     * Coordinates put into the result; they stay 0.0 until the intent, a location fix or a search
     * result supplies them.
     */
    Double lat = 0.0;
    Double lon = 0.0;
    RelativeLayout windowTitleLayout;
    RelativeLayout.LayoutParams backParams;
    ImageView back;

    TextView windowTitle;

    TextView tishi_title;
    TextView tishi_context;
    AssetsDatabaseManager mg;
    MapLocationManager locationManager;

    public static final String provinceLast = "provinceLast";
    public static final String cityLast = "cityLast";
    public static final String districtLast = "districtLast";
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each variant has its own layout, and the id family used in initLayout and
        // initWindowTitle must match the layout chosen here.
        if (CurrentApp.currentAppIsWuliushijie()) {
            setContentView(ResourceIndex
                    .getResourceId("R.layout.wuliushijie_addressinfo"));
        } else {
            setContentView(ResourceIndex
                    .getResourceId("R.layout.suyun_addressinfo"));
        }
        // Runs before initLayout, while addressStr still holds its initial empty string, so the
        // location manager is always created here, which onDestroy relies on. The listener uses
        // address and addressNote, which initLayout assigns.
        getCity();
        intent = getIntent();
        initLayout();
        setDefaultInfo();
    }

    /**
     * Reads the trimmed address text into addressStr, which the confirm handler puts in the
     * result; an empty field shows a toast and returns false.
     */
    private boolean checkAddress() {
        boolean result = false;
        addressStr = address.getText().toString().trim();
        if (addressStr.equals("")) {
            result = false;
            Toast.makeText(this, "请填写地址", Toast.LENGTH_SHORT).show();
            return result;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Same pattern as checkAddress for the contact name, storing the trimmed text in nameStr.
     */
    private boolean checkName() {
        boolean result = false;
        nameStr = name.getText().toString().trim();
        if (nameStr.equals("")) {
            result = false;
            Toast.makeText(this, "请填写联系人", Toast.LENGTH_SHORT).show();
            return result;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Same pattern for the phone, storing the trimmed text in phoneStr.
     */
    private boolean checkPhone() {
        boolean result = false;
        phoneStr = phone.getText().toString().trim();
        if (phoneStr.equals("")) {
            result = false;
            Toast.makeText(this, "请填写联系电话", Toast.LENGTH_SHORT).show();
            return result;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Turns the title bar image into a close control; finishing without setResult returns
     * RESULT_CANCELED to the caller.
     */
    private void editLeftIcon(ImageView left) {
        left.setEnabled(true);
        left.setClickable(true);
        left.setImageResource(AppHelper.backIconRes);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    private void getCity() {
        if (addressStr.equals("")) {
            locationManager = new MapLocationManager(this);
            locationManager
                    .startAndRunOneTime(new MapLocationManager.PositioningListener() {

                        @Override
                        public void onPositionSuccess(
                                AMapLocation amapLocation) {
                            // Shares the fixed city through a static field of PoiSearchActivity,
                            // set on every fix whatever the address field holds.
                            PoiSearchActivity.currentCityName = amapLocation
                                    .getCity();
                            // Captures whether the address field was still empty; a prefilled or
                            // picked address keeps its text fields and coordinates untouched.
                            boolean addressWasEmpty = address.getText().toString().equals("");
                            if (addressWasEmpty) {
                                lat = amapLocation.getLatitude();
                                lon = amapLocation.getLongitude();
                            }
                            // For example, city "X市" and district "Y区" give "X市Y区"; lat/lon are
                            // replaced only together with an empty address field.
                            addressStr = amapLocation.getCity()
                                    + amapLocation.getDistrict();
                            // In the wuliushijie variant only lat, lon and addressStr change here.
                            // checkAddress rereads addressStr from the field on confirm, so this
                            // overwrite by itself never reaches the result.
                            if (!CurrentApp
                                    .currentAppIsWuliushijie()) {
                                if (addressWasEmpty) {
                                    address.setText(addressStr);
                                    addressNote.setText(amapLocation
                                            .getRoad());
                                }
                            }
                        }

                        // A failed fix changes nothing, and the form keeps its prefilled values.
                        @Override
                        public void onPositionFailed() {
                        }
                    });
        }
    }

    private void initLayout() {
        initWindowTitle();
        if (CurrentApp.currentAppIsWuliushijie()) {
            tishi_title = (TextView) findViewById(ResourceIndex
                    .getResourceId("R.id.wuliushijie_addressinfo_tishi_title"));
            tishi_context = (TextView) findViewById(ResourceIndex
                    .getResourceId("R.id.wuliushijie_addressinfo_tishi_context"));
            address = (EditText_Login) findViewById(ResourceIndex
                    .getResourceId("R.id.wuliushijie_addressinfo_address"));
            addressNote = (EditText_Login) findViewById(ResourceIndex
                    .getResourceId("R.id.wuliushijie_addressinfo_address_note"));
            name = (EditText_Login) findViewById(ResourceIndex
                    .getResourceId("R.id.wuliushijie_addressinfo_name"));
            phone = (EditText_Login) findViewById(ResourceIndex
                    .getResourceId("R.id.wuliushijie_addressinfo_phone"));
            ok = (AyButton) findViewById(ResourceIndex
                    .getResourceId("R.id.wuliushijie_addressinfo_ok"));
        } else {
            tishi_title = (TextView) findViewById(ResourceIndex
                    .getResourceId("R.id.suyun_addressinfo_tishi_title"));
            tishi_context = (TextView) findViewById(ResourceIndex
                    .getResourceId("R.id.suyun_addressinfo_tishi_context"));
            address = (EditText_Login) findViewById(ResourceIndex
                    .getResourceId("R.id.suyun_addressinfo_address"));
            addressNote = (EditText_Login) findViewById(ResourceIndex
                    .getResourceId("R.id.suyun_addressinfo_address_note"));
            name = (EditText_Login) findViewById(ResourceIndex
                    .getResourceId("R.id.suyun_addressinfo_name"));
            phone = (EditText_Login) findViewById(ResourceIndex
                    .getResourceId("R.id.suyun_addressinfo_phone"));
            ok = (AyButton) findViewById(ResourceIndex
                    .getResourceId("R.id.suyun_addressinfo_ok"));
        }

        // The address cannot be typed in; it is set only by the prefill, a location fix, or the
        // search screen opened by the click listener below.
        address.setFocusable(false);
        tishi_title.setTextColor(ThemeColors.mediumGray);
        tishi_context.setTextColor(ThemeColors.mediumGray);
        tishi_title.setText("温馨提示");
        tishi_context
                .setText("1.输入附近地标性建筑或者小区名能快速获取地里坐标,若搜索结果与实际位置差距较远,请在地址详情补充.");
        // Prefill from the launching intent: missing coordinates become 0, and missing strings
        // come back as null.
        lat = intent.getDoubleExtra(addressLast_lat, 0);
        lon = intent.getDoubleExtra(addressLast_lon, 0);
        addressStr = intent.getStringExtra(addressLast);
        addressNoteStr = intent.getStringExtra(addressNoteLast);

        province = intent.getStringExtra(provinceLast);
        city = intent.getStringExtra(cityLast);
        district = intent.getStringExtra(districtLast);
        address.setText(addressStr);
        address.setTextColor(ThemeColors.mediumGray);
        addressNote.setHint("地址详情补充(选填)");
        addressNote.setText(addressNoteStr);
        addressNote.setTextColor(ThemeColors.mediumGray);

        nameStr = intent.getStringExtra(nameLast);
        name.setText(nameStr);
        name.setTextColor(ThemeColors.mediumGray);
        phoneStr = intent.getStringExtra(phoneLast);
        phone.setText(phoneStr);
        phone.setTextColor(ThemeColors.mediumGray);

        address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MousekeTools.hideSoftInputWindow(SuyunAddressInfoActivity.this);
                Intent intent = new Intent();
                intent.setClass(SuyunAddressInfoActivity.this,
                        PoiSearchActivity.class);
                // This request code ties the launch to the matching branch in onActivityResult.
                SuyunAddressInfoActivity.this.startActivityForResult(
                        intent, DazibaoModule.RESULT_Address_From);
            }
        });

        ok.setSpecialBtnByTitleLayoutColor(this,
                ThemeColors.resolveThemeColor(), ThemeColors.lightGray,
                ThemeColors.white);

        // The hint follows the state read in initWindowTitle; with state 0 it stays the empty
        // string.
        String nameString = "";
        switch (currentState) {
            case postState:
                nameString = postName;
                break;
            case getState:
                nameString = getName;
                break;
        }
        name.setHint(nameString);
        ok.setText("确认");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops clicks that AvoidDoubleClick rejects, so a quick second tap does not
                // submit twice.
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                // Checks run in the order address, name, phone and stop at the first empty field,
                // so only one toast shows.
                if (!checkAddress()) {
                    return;
                }
                if (!checkName()) {
                    return;
                }
                if (!checkPhone()) {
                    return;
                }
                SuyunSingleAddressInfo info = new SuyunSingleAddressInfo();
                // The note is optional, so it is read here without validation. The region fields
                // come from the intent or the last search result and may be null.
                addressNoteStr = addressNote.getText().toString().trim();
                info.street = addressStr;
                info.street2 = addressNoteStr;
                info.lastname = nameStr;
                info.phone = phoneStr;
                info.latitude = lat;
                info.longitude = lon;
                info.province = province;
                info.city = city;
                info.district = district;

                // The result is stored under "addressInfo"; the caller reads that extra after
                // RESULT_OK.
                setAddressResult("addressInfo",
                        SuyunSingleAddressInfo.singleInfo2JsonStr(info));
            }
        });
    }

    private void initWindowTitle() {
        if (CurrentApp.currentAppIsWuliushijie()) {
            windowTitleLayout = (RelativeLayout) findViewById(ResourceIndex
                    .getResourceId("R.id.wuliushijie_addressinfo_title"));
            back = (ImageView) findViewById(ResourceIndex
                    .getResourceId("R.id.wuliushijie_addressinfo_back"));
            windowTitle = (TextView) findViewById(ResourceIndex
                    .getResourceId("R.id.wuliushijie_addressinfo_window_title"));
        } else {
            windowTitleLayout = (RelativeLayout) findViewById(ResourceIndex
                    .getResourceId("R.id.suyun_addressinfo_title"));
            back = (ImageView) findViewById(ResourceIndex
                    .getResourceId("R.id.suyun_addressinfo_back"));
            windowTitle = (TextView) findViewById(ResourceIndex
                    .getResourceId("R.id.suyun_addressinfo_window_title"));
        }
        // Sets the title bar to the app-wide height. The back icon is then a square 70% of that
        // height: a height of 120 gives 120 * 7 / 10 = 84 with integer division.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, AppHelper.titleBarHeight);
        windowTitleLayout.setLayoutParams(params);
        int len = AppHelper.titleBarHeight * 7 / 10;
        backParams = new RelativeLayout.LayoutParams(len, len);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        back.setLayoutParams(backParams);
        editLeftIcon(back);
        // When the engine key equals one of two specific values, the bar gets a fixed background
        // with white title text; for any other key the layout's own colors stay.
        if (SpotLiveEngine.SecretKey
                .equals("SECRET_KEY_PLACEHOLDER_1")) {
            windowTitleLayout.setBackgroundColor(ThemeColors.coralRed);
            windowTitle.setTextColor(ThemeColors.white);
        } else if (SpotLiveEngine.SecretKey
                .equals("SECRET_KEY_PLACEHOLDER_2")) {
            windowTitleLayout.setBackgroundColor(ThemeColors.vermilion);
            windowTitle.setTextColor(ThemeColors.white);
        }
        // Reads the mode here, before initLayout and setDefaultInfo switch on it.
        currentState = intent.getIntExtra(state, 0);
        if (CurrentApp.currentAppIsWuliushijie()) {
            startTitle = "始发地";
            endTitle = "目的地";
        }
        String tishiString = startTitle;
        // State 1 shows the start title and 2 the end title; any other value keeps the start
        // title.
        switch (currentState) {
            case postState:
                tishiString = startTitle;
                break;
            case getState:
                tishiString = endTitle;
                break;
        }

        windowTitle.setText(tishiString);
        windowTitle.setTextSize(AppHelper.defaultSpacing);
    }

    /**
     * Reuses the launching intent as the result, so the caller gets back its own extras plus the
     * new key.
     */
    private void setAddressResult(String key, String result) {
        Intent intent = getIntent();
        intent.putExtra(key, result);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setDefaultInfo() {
        // Prefills only when both fields are still empty after the intent prefill. The sender form
        // gets the local user's display name and phone, the receiver form is cleared, and any
        // other state is left alone.
        UserInfo user = DalratorLoginAdapter.getUserInfoFromLocal();
        if (user != null) {
            String get_name = name.getText().toString();
            String get_phone = phone.getText().toString();
            if (get_name.equals("") && get_phone.equals("")) {
                switch (currentState) {
                    case postState:
                        name.setText(user.getShowName());
                        phone.setText(user.getPhone());
                        break;
                    case getState:
                        name.setText("");
                        phone.setText("");
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the manager that getCity creates in onCreate.
        locationManager.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DazibaoModule.RESULT_Address_From) {
            if (resultCode == RESULT_OK) {
                // The search result is a JSON string in which every key is optional, so a missing
                // key keeps that field's previous value. For example, a result with only
                // cityAddressKey and latKey updates the address text and latitude but keeps lon
                // and the region.
                String b = data.getStringExtra("address_from");
                try {
                    JSONObject jsonO = new JSONObject(b);
                    String addressDetail = "";
                    if (jsonO.has("addressKey")) {
                        addressDetail = jsonO.getString("addressKey");
                    }
                    if (jsonO.has("cityAddressKey")) {
                        cityAddress = jsonO.getString("cityAddressKey");
                    }
                    if (jsonO.has("lonKey")) {
                        lon = jsonO.getDouble("lonKey");
                    }
                    if (jsonO.has("latKey")) {
                        lat = jsonO.getDouble("latKey");
                    }

                    if (jsonO.has("provinceKey")) {
                        province = jsonO.getString("provinceKey");
                    }
                    if (jsonO.has("cityKey")) {
                        city = jsonO.getString("cityKey");
                    }
                    if (jsonO.has("districtKey")) {
                        district = jsonO.getString("districtKey");
                    }
                    // The region text fills the address field and addressKey fills the note;
                    // without addressKey the note is set to the empty string.
                    address.setText(cityAddress);
                    addressNote.setText(addressDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
