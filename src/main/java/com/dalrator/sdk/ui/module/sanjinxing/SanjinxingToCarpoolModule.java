/*
 * Shows a form for publishing a carpool trip: a two-row address list (start and end), a count
 * picked from an action sheet, a time picked in a separate activity, and a price field shown only
 * when the running app is the driver variant. The address-search and time-picker activities send
 * their results back through sendInitImageMessage, which uses the operation field set by the
 * launching click to decide which field to fill. On submit, check validates the form, getPostMap
 * builds the JSON request, and releaseProduct posts it. setAndStart handles login, the driver
 * audit check and the category fetch, then inflates and wires the views that check, getPostMap and
 * the result handler later read.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.suyun.AddressAdapter;
import com.dalrator.sdk.ui.module.suyun.ChoosTimeActivity;
import com.dalrator.sdk.ui.module.suyun.SuyunRoute;
import com.dalrator.sdk.ui.module.suyun.SuyunRouteManager;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoAttr;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoAttribute;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.PoiSearchActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SanjinxingToCarpoolModule extends SpotliveModule implements GetUserInfoInterface, ActionSheet.ActionSheetListener {

    /**
     * Codes for the screen that was last opened, so sendInitImageMessage knows how to read the
     * message that comes back from it.
     */
    private final static int operation_add_new = 1;
    private final static int operation_common = 2;
    private final static int operation_chooseTime = 3;

    public static final String tag_Driver = "tag_Driver";

    public static final int notDriver = 0;
    public static final int isDriver = 1;

    /**
     * Index of the address row last clicked; sendInitImageMessage writes the returned address into
     * addressInfos at this index (0 is start and 1 is end in the seeded list).
     */
    private int currenClickPosition = 0;
    /**
     * Starts as operation_common, so a result message that arrives before any row or time click is
     * parsed as a list of routes.
     */
    private int operation = operation_common;
    /**
     * Choices offered by showAction; onOtherButtonClick uses the clicked index directly into this
     * array, so the sheet's buttons follow this order.
     */
    private String[] numArray = new String[] { "1", "2", "3", "4", "5", "6", "7" };
    private AyButton submit;
    private LinearLayout priceLayout;

    private SuyunRoute currentCommonRoute;
    private AddressAdapter addressAdapter;
    /**
     * Seeded by the constructor with exactly two entries; getAttrSetArray and getPostMap read
     * index 0 as the start and index 1 as the end. The operation_common branch can replace the
     * whole list with a route's list.
     */
    private List<SuyunSingleAddressInfo> addressInfos = new ArrayList<SuyunSingleAddressInfo>();

    private ImageView numIcon, timeIcon, priceIcon, numRightIcon, timeRightIcon, priceRightIcon;
    private EditText priceValue;
    private TextView numTitle, timeTitle, priceTitle, numValue, timeValue;

    /**
     * Drawable ids are looked up by resource name once per instance and applied in
     * initViewsDefaultSet.
     */
    private int resId_address = ResourceIndex.getResourceId("R.drawable.suyun_edit_address");
    private int resId_num = ResourceIndex.getResourceId("R.drawable.sanjinxing_person_count");
    private int resId_time = ResourceIndex.getResourceId("R.drawable.sanjinxing_time");
    private int resId_right = ResourceIndex.getResourceId("R.drawable.vanilla_right");
    private int resId_price = ResourceIndex.getResourceId("R.drawable.sanjinxing_price");

    private AyListView addressList;
    private LinearLayout mainLayout;

    private MerchantsCategory currentCate;
    private UserInfo currentUserInfo;

    /**
     * Set only by showAuditForDriverDialog, so checkHasAudit shows its dialog at most once per
     * module instance, even though it is reached from setAndStart, afterGetUserInfo and each
     * resume.
     */
    private boolean hasShowAuditDialog = false;

    /**
     * Unit suffix appended to the count text. initViewsDefaultSet sets it by role, and
     * onOtherButtonClick appends it, so the count text always carries it and getPostMap has to
     * extract the number.
     */
    private String danwei = "\u4eba";
    /**
     * Text views collected so initViewsDefaultSet can style them in one call.
     */
    private List<TextView> views = new ArrayList<TextView>();

    /**
     * Seeds blank start and end entries with an empty street, so the adapter shows two rows and
     * check treats both as not yet edited.
     */
    public SanjinxingToCarpoolModule(Context context) {
        super(context);
        SuyunSingleAddressInfo startAddress = new SuyunSingleAddressInfo();
        startAddress.street = "";
        SuyunSingleAddressInfo endAddress = new SuyunSingleAddressInfo();
        endAddress.street = "";
        addressInfos.add(startAddress);
        addressInfos.add(endAddress);
    }

    /**
     * Validates in a fixed order: every address street, then count, then time, then price for
     * drivers. It shows the message for the first failure only and returns false. The street
     * comparison needs street to be non-null, which the constructor guarantees for its seed
     * entries.
     */
    private boolean check() {
        for (SuyunSingleAddressInfo info : addressInfos) {
            if (info.street.equals("")) {
                AyDialog.showSimpleMsgOnlyOk(context, "\u8bf7\u5148\u7f16\u8f91\u5730\u5740");
                return false;
            }

        }

        // initViewsDefaultSet prefills this with 1 plus the unit, and only code sets it
        // afterwards, so this check normally passes.
        if (numValue.getText().toString().trim().equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "\u8bf7\u9009\u62e9\u4e58\u5ba2\u4eba\u6570");
            return false;
        }

        if (timeValue.getText().toString().trim().equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "\u8bf7\u9009\u62e9\u7528\u8f66\u65f6\u95f4");
            return false;
        }

        // Price is required only in the driver app, matching the price row that
        // initViewsDefaultSet shows only for drivers.
        if (isDriver() && priceValue.getText().toString().trim().equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "\u8bf7\u586b\u5199\u4e58\u8f66\u4ef7\u683c");
            return false;
        }

        return true;
    }

    /**
     * With no user info, the audit dialog is shown whatever the app variant. With user info, it is
     * shown only in the driver app when the user is not registered as a car owner. The dialog
     * closes the screen once acknowledged.
     */
    private void checkHasAudit(UserInfo userInfo) {
        if (hasShowAuditDialog) {
            return;
        }

        if (userInfo == null) {
            showAuditForDriverDialog();
        } else {
            if (CurrentApp.currentAppIsSanjinxing_Driver()) {
                if (!userInfo.isChezhuInSanjinxing()) {
                    showAuditForDriverDialog();
                }
            }
        }

    }

    /**
     * Builds one JSON object per attribute set in SpotLiveEngine.ayfoCloud.attributeSet, each with
     * its set id, quantity 1 and an "attr" object. Only the set named ORDERINFO gets its attr
     * filled from the form; every other set sends an empty attr.
     */
    private JSONArray getAttrSetArray() {
        JSONArray attrSetList = new JSONArray();
        List<AyfoAttribute> attributeSet = SpotLiveEngine.ayfoCloud.attributeSet;
        for (int i = 0, size = attributeSet.size(); i < size; i++) {
            JSONObject attrSet = new JSONObject();
            AyfoAttribute uselessAttr = attributeSet.get(i);
            try {
                attrSet.put("updateFirstFound", "no");
                attrSet.put("attrSetId", uselessAttr.setid);
                attrSet.put("quantity", 1);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            JSONObject attrsWithKey = new JSONObject();

            if (uselessAttr.name.equals("ORDERINFO")) {
                // Each key stays 0 if its code is absent from the pool. Any value whose code is
                // missing is then put under "0", and later puts overwrite earlier ones there.
                long uselessStartAddressKey = 0;
                long uselessStartLonKey = 0;
                long uselessStartLatKey = 0;
                long uselessEndAddressKey = 0;
                long uselessEndLonKey = 0;
                long uselessEndLatKey = 0;
                long uselessTimeKey = 0;
                long uselessNumberKey = 0;
                List<AyfoAttr> pool = uselessAttr.pool;
                // Matches each pool entry by code to learn its numeric id. If a code appears
                // twice, the later entry's id wins.
                for (int j = 0, size1 = pool.size(); j < size1; j++) {
                    AyfoAttr uselessData = pool.get(j);
                    if (uselessData.code.equals("STARTPOINTNAME")) {
                        uselessStartAddressKey = uselessData.id;
                    }

                    if (uselessData.code.equals("STARTPOINTLON")) {
                        uselessStartLonKey = uselessData.id;
                    }

                    if (uselessData.code.equals("STARTPOINTLAT")) {
                        uselessStartLatKey = uselessData.id;
                    }

                    if (uselessData.code.equals("ENDPOINTNAME")) {
                        uselessEndAddressKey = uselessData.id;
                    }

                    if (uselessData.code.equals("ENDPOINTLON")) {
                        uselessEndLonKey = uselessData.id;
                    }

                    if (uselessData.code.equals("ENDPOINTLAT")) {
                        uselessEndLatKey = uselessData.id;
                    }

                    if (uselessData.code.equals("TIME")) {
                        uselessTimeKey = uselessData.id;
                    }

                    if (uselessData.code.equals("NUMBEROFPEOPLE")) {
                        uselessNumberKey = uselessData.id;
                    }
                }

                SuyunSingleAddressInfo startAddressInfo = addressInfos.get(0);
                SuyunSingleAddressInfo endAddressInfo = addressInfos.get(1);

                try {
                    // Keys are the numeric ids as strings. Place names join city, district and
                    // street with no separator, e.g. "A"+"B"+"C" gives "ABC".
                    attrsWithKey.put(uselessStartAddressKey + "", startAddressInfo.city + startAddressInfo.district + startAddressInfo.street);
                    attrsWithKey.put(uselessStartLonKey + "", startAddressInfo.longitude);
                    attrsWithKey.put(uselessStartLatKey + "", startAddressInfo.latitude);
                    attrsWithKey.put(uselessEndAddressKey + "", endAddressInfo.city + endAddressInfo.district + endAddressInfo.street);
                    attrsWithKey.put(uselessEndLonKey + "", endAddressInfo.longitude);
                    attrsWithKey.put(uselessEndLatKey + "", endAddressInfo.latitude);
                    // Time and count are sent as displayed, so the count value still carries its
                    // unit suffix.
                    attrsWithKey.put(uselessTimeKey + "", timeValue.getText().toString());
                    attrsWithKey.put(uselessNumberKey + "", numValue.getText().toString());
                } catch (Exception e) {
                }
            }

            try {
                // Added for every set, so non-ORDERINFO sets carry an empty attr object.
                attrSet.put("attr", attrsWithKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            attrSetList.put(attrSet);
        }

        return attrSetList;
    }

    /**
     * Fetches the category asset. On success it takes the first array element, parses its "object"
     * field into a MerchantsCategory and stores it in currentCate, which getPostMap prefers over
     * its default. An empty array, a missing field, a parse error or a failed request leaves
     * currentCate unchanged.
     */
    private void getMcategory(boolean hideDialog) {
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        task.setRequestUrl(ServerConfig.cloudCategoryAssetUrl, null);
        task.hideDialog(hideDialog);
        task.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray array = new JSONArray(response);

                    if (array.length() > 0) {
                        JSONObject json = array.optJSONObject(0);

                        if (json.has("object")) {
                            MerchantsCategory cate = null;

                            JSONObject jsonObject = new JSONObject(json.getString("object"));

                            cate = MerchantsCategory.getMerchantsCategory(jsonObject);

                            currentCate = cate;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
            }
        });
        task.executeFirst(taskTag);
    }

    /**
     * Returns a map with the single key "requestData", whose value is the JSON text. If anything
     * in the outer try throws, the remaining fields are skipped but the partly filled object is
     * still returned.
     */
    private Map<String, String> getPostMap() {
        Map<String, String> requestDatas = new HashMap<String, String>();
        JSONObject requestData = new JSONObject();

        try {
            // The default comes from the first element of ayfoCloud.categories and is computed
            // even when currentCate is set, so an empty category list ends the outer try right
            // here.
            String defaultCategoryId = String.valueOf(SpotLiveEngine.ayfoCloud.categories.get(0).id);
            String categoryId = currentCate != null ? currentCate.getId() : defaultCategoryId;

            requestData.put("categoryId", categoryId);
            // With the two seeded entries this gives "start-end": start "AB" and end "CD" produce
            // "AB-CD". A dash is added only after index 0.
            StringBuffer titleSb = new StringBuffer();
            int size = addressInfos.size();
            for (int i = 0; i < size; i++) {
                SuyunSingleAddressInfo addressInfo = addressInfos.get(i);
                if (i == 0) {
                    titleSb.append(addressInfo.city + addressInfo.district + addressInfo.street + "-");
                } else {
                    titleSb.append(addressInfo.city + addressInfo.district + addressInfo.street);
                }

            }

            String time = timeValue.getText().toString();
            requestData.put("priority", MousekeTools.getTime_long(time) / 900);
            requestData.put("name", titleSb.toString());
            // The count text carries the unit suffix, so MousekeTools.getNumFromString pulls out
            // the number.
            requestData.put("quantity", MousekeTools.getNumFromString(numValue.getText().toString()));
            requestData.put("shortDescription", "shortDescription");
            // Start time is in whole seconds since the epoch.
            requestData.put("startDate", System.currentTimeMillis() / 1000);
            requestData.put("endDate", "");
            requestData.put("brand", "brand");
            requestData.put("sku", WuliushijieTools.getSku());
            requestData.put("eDelivery", "no");
            requestData.put("weight", 0.00);
            requestData.put("unit", "kg");
            requestData.put("shipping", "0");
            // Passenger requests omit the price key entirely, while minPrice and maxPrice are
            // always "0".
            if (isDriver()) {
                requestData.put("price", priceValue.getText().toString().trim());
            }
            requestData.put("minPrice", "0");
            requestData.put("maxPrice", "0");

            // Fallback values, kept if reading the first address throws. Country is always the
            // fixed value.
            double latitude = 0.00;
            double longitude = 0.00;
            String city = "\u5317\u4eac\u5e02";
            String region = "\u5317\u4eac\u5e02";
            String country = "China";

            try {
                SuyunSingleAddressInfo addressInfo = addressInfos.get(0);
                latitude = addressInfo.latitude;
                longitude = addressInfo.longitude;
                city = addressInfo.city;
                region = addressInfo.province;
            } catch (Exception e) {
            }

            requestData.put("latitude", latitude);
            requestData.put("longitude", longitude);
            requestData.put("fromChinaMap", "no");
            requestData.put("city", city);
            requestData.put("region", region);
            requestData.put("country", country);

            // Keywords are the cross product of start and end keyword lists, each entry being role
            // tag + start tag + start keyword + "-" + end tag + end keyword. Two start keywords
            // and three end keywords give six entries. A failure here skips metaKeywords only.
            try {
                SuyunSingleAddressInfo startAddressInfo = addressInfos.get(0);
                SuyunSingleAddressInfo endAddressInfo = addressInfos.get(1);
                List<String> startKeywordList = startAddressInfo.getKeyWordItemsForSanjinxing();
                List<String> endKeywordList = endAddressInfo.getKeyWordItemsForSanjinxing();

                List<String> mankeywordList = new ArrayList<String>();

                int startSize = startKeywordList.size();
                int endSize = endKeywordList.size();

                String totalTag = WuliushijieTools.totalTag_sanjinxing;
                // The role tag differs between driver and passenger apps, so the two roles publish
                // distinct keyword sets.
                if (isDriver()) {
                    totalTag = WuliushijieTools.totalTag_sanjinxing_driver;
                }

                for (int i = 0; i < startSize; i++) {
                    String createSingleKeyword = startKeywordList.get(i);
                    for (int j = 0; j < endSize; j++) {
                        String createSingleKeyword1 = endKeywordList.get(j);

                        String singleKeyword = totalTag + WuliushijieTools.startTag + createSingleKeyword + "-" + WuliushijieTools.endTag + createSingleKeyword1;
                        mankeywordList.add(singleKeyword);
                    }
                }

                int keywordListSize = mankeywordList.size();

                StringBuffer keywordStringBuffer = new StringBuffer();

                // Joins with ";" and no trailing separator.
                for (int i = 0; i < keywordListSize; i++) {
                    String item = mankeywordList.get(i);
                    if (i == keywordListSize - 1) {
                        keywordStringBuffer.append(item);
                    } else {
                        keywordStringBuffer.append(item + ";");
                    }
                }

                // If the time text has exactly one space, the part before it is appended as an
                // extra keyword. "X Y" adds ";X", while text with no space or several spaces adds
                // nothing.
                String[] split = time.split(" ");
                if (split.length == 2) {
                    // for search
                    keywordStringBuffer.append(";" + split[0]);
                }

                requestData.put("metaKeywords", keywordStringBuffer.toString());
            } catch (Exception e) {

            }
            requestData.put("metaDescription", "metaDescription");
            // Built last, from the form state at the moment of submission.
            requestData.put("attrList", getAttrSetArray());
        } catch (Exception e) {
            e.printStackTrace();
        }

        requestDatas.put("requestData", requestData.toString());
        return requestDatas;
    }

    /**
     * Inflates the form, adds it to the slide container with the inherited layout params, and
     * binds every view field. initViewsDefaultSet and initViewsClick dereference these fields, so
     * setAndStart calls this first.
     */
    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.sanjinxing_to_carpool"), null);
        showSlidelayout();
        hasSlideCurrentLayout.addView(mainLayout, params);

        priceLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.to_carpool_price_layout"));
        addressList = (AyListView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.to_carpool_start_layout"));
        numIcon = (ImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.to_carpool_num_icon"));
        numTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.to_carpool_num_title"));
        numValue = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.to_carpool_num_value"));
        numRightIcon = (ImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.to_carpool_num_right_icon"));
        timeIcon = (ImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.to_carpool_time_icon"));
        timeTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.to_carpool_time_title"));
        timeValue = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.to_carpool_time_value"));
        timeRightIcon = (ImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.to_carpool_time_right_icon"));
        priceIcon = (ImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.to_carpool_price_icon"));
        priceTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.to_carpool_price_title"));
        priceValue = (EditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.to_carpool_price_value"));
        priceRightIcon = (ImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.to_carpool_price_right_icon"));
        submit = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.to_carpool_submit"));

        // Applies the default button look; initViewsDefaultSet later sets the submit text and
        // colours.
        submit.setDefaultView(context);
    }

    /**
     * Each launcher records the operation before starting its activity, so the result delivered to
     * sendInitImageMessage goes to the right field. Time and submit ignore rapid repeat clicks
     * through AvoidDoubleClick, but the count picker and address rows do not.
     */
    private void initViewsClick() {
        numValue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAction();
            }
        });

        timeValue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                // Must be set before the activity starts, because the returned message is
                // dispatched on this value.
                operation = operation_chooseTime;
                Intent intent = new Intent();
                intent.setClass(context, ChoosTimeActivity.class);
                ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_Suyun_Time);
            }
        });

        // The adapter is given the same list instance, so in-place edits in sendInitImageMessage
        // appear after notifyDataSetChanged. When the list is replaced, setList is called again.
        addressAdapter = new AddressAdapter(context);
        addressAdapter.setList(addressInfos);
        addressList.setAdapter(addressAdapter);
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                operation = operation_add_new;
                // The row position indexes addressInfos directly.
                currenClickPosition = position;
                Intent intent = new Intent();
                intent.setClass(context, PoiSearchActivity.class);
                ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_Address_From);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                // The request is sent only after every validation in check passes.
                if (check()) {
                    releaseProduct();
                }
            }
        });
    }

    /**
     * Sets labels, unit and price-row visibility by role, then sizes and colours the icons and
     * text. It must run before any count is picked, because danwei feeds onOtherButtonClick.
     */
    private void initViewsDefaultSet() {
        views.add(priceTitle);
        views.add(numTitle);
        views.add(numValue);
        views.add(timeTitle);
        views.add(timeValue);

        if (isDriver()) {
            danwei = "\u5ea7";
            numTitle.setText("\u5269\u4f59\u5ea7\u4f4d\u6570");
            timeTitle.setText("\u51fa\u53d1\u65f6\u95f4");
            priceLayout.setVisibility(View.VISIBLE);
        } else {
            danwei = "\u4eba";
            numTitle.setText("\u4e58\u5ba2\u4eba\u6570");
            timeTitle.setText("\u7528\u8f66\u65f6\u95f4");
            priceLayout.setVisibility(View.GONE);
        }

        // Prefills the count as 1 plus the role's unit, so check's count test passes by default.
        numValue.setText("1" + danwei);

        timeValue.setHint("\u9009\u62e9\u65f6\u95f4");
        priceTitle.setText("\u4e58\u5ba2\u5355\u4ef7");
        priceValue.setHint("\u4e58\u5ba2\u5355\u4ef7");

        // Icons are screenWidth/18 square, with top and bottom margins that centre them in a
        // screenWidth/12 row. At width 1080, the icon is 60, the row is 90 and the margin is
        // (90-60)/2 = 15.
        int defaultItemHeight = SpotliveTabBarRootActivity.getScreenWidth() / 18;

        LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(defaultItemHeight, defaultItemHeight);
        int m = (SpotliveTabBarRootActivity.getScreenWidth() / 12 - SpotliveTabBarRootActivity.getScreenWidth() / 18) / 2;
        iconParam.bottomMargin = iconParam.topMargin = m;
        numIcon.setImageResource(resId_num);
        numIcon.setLayoutParams(iconParam);
        numRightIcon.setImageResource(resId_right);
        numRightIcon.setLayoutParams(iconParam);

        timeIcon.setImageResource(resId_time);
        timeIcon.setLayoutParams(iconParam);
        timeRightIcon.setImageResource(resId_right);
        timeRightIcon.setLayoutParams(iconParam);

        priceIcon.setImageResource(resId_price);
        priceIcon.setLayoutParams(iconParam);
        priceRightIcon.setImageResource(resId_right);
        priceRightIcon.setLayoutParams(iconParam);

        // priceValue is not in views, so its colour and size are set separately below.
        MousekeTools.setTextViewsSizeAndColor(views, ThemeColors.mediumGray, currentTxtSize);
        numValue.setHintTextColor(ThemeColors.mediumGray);
        timeValue.setHintTextColor(ThemeColors.mediumGray);
        priceValue.setTextColor(ThemeColors.mediumGray);
        priceValue.setTextSize(currentTxtSize);

        submit.setText("\u786e\u8ba4");
        submit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.skyAzure, ThemeColors.lightGray, ThemeColors.white);
    }

    /**
     * The role comes from the app variant rather than from user info, and it is re-read on every
     * call.
     */
    private boolean isDriver() {
        return CurrentApp.currentAppIsSanjinxing_Driver();
    }

    /**
     * The post map is built when this is called, so it reflects the form at submit time. Success
     * needs the response to pass AyResponseTool.hasError. The success message differs by role, and
     * dismissing it pops the activity. An error response or a failed request shows a failure
     * message and keeps the form open.
     */
    private void releaseProduct() {
        UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, null, getPostMap());
        task.setCurrentUrl(ServerConfig.cloudAddItemUrl);
        task.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {
            @Override
            public void onSuccess(String response) {
                if (!AyResponseTool.hasError(response)) {

                    String succMsg = isDriver() ? "\u63d0\u4ea4\u6210\u529f" : "\u60a8\u7684\u884c\u7a0b\u5df2\u7ecf\u63a8\u9001\u7ed9\u9644\u8fd1\u7684\u53f8\u673a,\u8bf7\u5728\u6211\u7684\u8ba2\u5355\u4e2d\u67e5\u770b\u53f8\u673a\u7ade\u4ef7";
                    AyDialog.showSimpleMsgOnlyOk(context, succMsg, new AyDialog.AyDialogListener() {
                        @Override
                        public void afterClick() {
                            ActivityStack.popAndFinish();
                        }
                    });
                } else {
                    AyDialog.showSimpleMsg(context, "\u63d0\u4ea4\u5931\u8d25");
                }
            }

            @Override
            public void onFailed() {
                AyDialog.showSimpleMsg(context, "\u63d0\u4ea4\u5931\u8d25");
            }
        });
        task.executeFirst(taskTag);
    }

    /**
     * Registers this module as listener, so onOtherButtonClick receives the chosen index and
     * onDismiss the dismissal. Tapping outside the sheet cancels it.
     */
    private void showAction() {
        ActionSheet.Builder builder = ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager());
        builder.setCancelButtonTitle("Cancel").setOtherButtonTitles(numArray).setCancelableOnTouchOutside(true).setListener(this).show();
    }

    /**
     * The flag is set before the dialog shows, so later calls to checkHasAudit do nothing.
     * Acknowledging pops the activity unless AvoidDoubleClick rejects the tap.
     */
    private void showAuditForDriverDialog() {
        hasShowAuditDialog = true;
        AyDialog.showSimpleMsgOnlyOk(context, "\u8bf7\u60a8\u5728\u9996\u9875\u5148\u7533\u8bf7\u6210\u4e3a\u53f8\u673a", new AyDialog.AyDialogListener() {
            @Override
            public void afterClick() {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                ActivityStack.popAndFinish();
            }
        });
    }

    /**
     * Called back after DalratorLoginAdapter.saveUserInfo fetches the user. It parses the response
     * and runs the audit check, which is skipped if the dialog was already shown.
     */
    @Override
    public void afterGetUserInfo(String response) {
        currentUserInfo = UserInfo.getUserInfo(response);

        checkHasAudit(currentUserInfo);

    }

    /**
     * After login it refreshes user info, which leads to afterGetUserInfo and the audit check,
     * unless UserInfoModule.isLogining is set. It then fetches the category quietly, since
     * setAndStart skipped both on its login path.
     */
    @Override
    public void loginSuccess() {
        super.loginSuccess();
        if (!UserInfoModule.isLogining) {
            DalratorLoginAdapter.saveUserInfo(context, this);
        }
        getMcategory(true);
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    /**
     * The index maps into numArray. Index 2 gives "3" followed by the current unit.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        numValue.setText(numArray[index] + danwei);
    }

    /**
     * Dispatches the returned message on operation, which is not reset afterwards, so a later
     * message is handled by the same branch until another click changes it.
     */
    @Override
    public void sendInitImageMessage(String message) {
        super.sendInitImageMessage(message);
        switch (operation) {
        case operation_add_new:
            // Only keys present in the message overwrite fields; absent keys keep their earlier
            // values. A parse error partway through keeps the fields already written.
            SuyunSingleAddressInfo currentAddressInfo = addressInfos.get(currenClickPosition);
            try {
                JSONObject jsonObject = new JSONObject(message);
                if (jsonObject.has("addressKey"))
                    currentAddressInfo.street = jsonObject.getString("addressKey");
                if (jsonObject.has("cityAddressKey"))
                    currentAddressInfo.street2 = jsonObject.getString("cityAddressKey");
                if (jsonObject.has("lonKey"))
                    currentAddressInfo.longitude = jsonObject.getDouble("lonKey");
                if (jsonObject.has("latKey"))
                    currentAddressInfo.latitude = jsonObject.getDouble("latKey");
                if (jsonObject.has("provinceKey"))
                    currentAddressInfo.province = jsonObject.getString("provinceKey");
                if (jsonObject.has("cityKey"))
                    currentAddressInfo.city = jsonObject.getString("cityKey");
                if (jsonObject.has("districtKey"))
                    currentAddressInfo.district = jsonObject.getString("districtKey");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            addressAdapter.setList(addressInfos);
            addressAdapter.notifyDataSetChanged();
            break;
        case operation_common:
            // Uses only the first route, so the message must hold at least one. Replacing
            // addressInfos means getPostMap and check read that route's entries from then on.
            List<SuyunRoute> commonRoutes = SuyunRouteManager.getRoutesFromJsonStr(message);
            currentCommonRoute = commonRoutes.get(0);
            addressInfos = currentCommonRoute.getRoute();
            addressAdapter.setList(addressInfos);
            addressAdapter.notifyDataSetChanged();
            break;
        case operation_chooseTime:
            // Stored verbatim as the time text. getPostMap later converts it for priority and
            // splits it on a space for the search keyword.
            timeValue.setText(message);
            break;

        default:
            break;
        }
    }

    /**
     * When login is needed, it shows the login UI and sets the global isLogining flag, leaving the
     * audit check and category fetch to loginSuccess. Otherwise it checks the locally stored user
     * and fetches the category at once. Either way it then sets the title and builds and wires the
     * form.
     */
    @Override
    public void setAndStart(AyTransaction transaction) {
        DalratorLoginAdapter.tagEditUserInfo();
        this.transaction = transaction;
        if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
            showLoginUi();
            UserInfoModule.isLogining = true;
        } else {

            // The local user may be null, which makes checkHasAudit show the audit dialog.
            currentUserInfo = DalratorLoginAdapter.getUserInfoFromLocal();

            checkHasAudit(currentUserInfo);

            getMcategory(true);
        }

        item = MousekeTools.getItemWithTransaction(transaction);
        if (item != null) {
            setTitle(item.getTitle());
        }

        initMainLayout();

        initViewsDefaultSet();
        initViewsClick();
    }

    /**
     * On each resume it shows or hides the login UI by login state, and refreshes user info unless
     * a login is in progress. The audit check that follows is limited to one dialog by
     * hasShowAuditDialog.
     */
    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();

        if (!DalratorLoginAdapter.hasLogin()) {
            showLoginUi();
        } else {
            hideLoginUi();
        }

        if (!UserInfoModule.isLogining) {
            DalratorLoginAdapter.saveUserInfo(context, this);
        }

    }

    /**
     * After the base refresh, always hides the no-data placeholder.
     */
    @Override
    public void updateList() {
        super.updateList();
        hideNodataLayout();
    }

}
