/*
 * Builds a custom-dress order screen that shows a product's measurement attributes as input rows,
 * four picture slots, a delivery address and a price breakdown. It then submits an order with the
 * pictures and starts a down payment. setAndStart inflates and wires the views in a fixed order.
 * The action_current field records which action sheet was opened last. onOtherButtonClick and
 * sendInitImageMessage read it to send a choice to photo picking, attribute filling or payment.
 * Entered values are read back from a user collection on resume or login to prefill rows by label,
 * and written back after a payment method is picked.
 */
package com.dalrator.sdk.ui.module.sape;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.MerchantsAttribute;
import com.dalrator.sdk.beans.merchants.MerchantsAttributes;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.AddressInfo;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.pay.paymoduleitem.PayModuleItem;
import com.dalrator.sdk.pay.weixin.WXPayTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.tools.customaddress.AyAddress;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses currentProduct, context, title_layout, hasSlideCurrentLayout, params, taskTag, item and the
 * login and image callbacks from its superclass chain. It passes itself to ActionSheet as the
 * listener, so the sheet's button clicks arrive in onOtherButtonClick and onDismiss below.
 */
public class DressCustomModule extends BaseProductDetailsModule {

    /**
     * Four picture slots created by initImagesUrl, each with a fixed index. A slot gets a url only
     * after a crop for it finishes, and getUrls leaves out slots whose url is still null, so the
     * upload holds only filled slots.
     */
    private List<IndexUrl> indexUrls;

    /**
     * Holds the same indexUrls list and is told to redraw after each crop in sendCropImageMessage.
     */
    private SapeChooseImgAdapter imageAdapter;

    /**
     * The right-hand title-bar button, reused here to open the address editor.
     */
    AyButton addressBtn;

    private DalratorGridView dalratorGridView;

    /**
     * Two column containers. addAttrToLayout alternates rows between them, so every method that
     * reads or writes row values walks both columns.
     */
    private LinearLayout attrLayout;
    private LinearLayout attrLayout_l;
    private LinearLayout attrLayout_r;
    /**
     * Free-text note that getOptions4Order sends with the order as it is, without trimming.
     */
    private EditText beizhu;
    private TextView beizhuTitle;
    private AyButton submit;
    private LinearLayout mainLayout;
    private TextView picTitle;

    /**
     * Codes for the three kinds of action sheet this screen opens.
     */
    private static final int action_takePhoto = 1;
    private static final int action_chooseAttr = 2;
    private static final int action_PayWay = 3;

    /**
     * Must be set before each showActionSheet call, because onOtherButtonClick gets only the
     * button index and relies on this field to know what the index means.
     */
    private int action_current = action_takePhoto;

    /**
     * Stays 0 here; used as the note title's left padding, the grid spacing and the adapter's
     * spacing argument.
     */
    private int space = 0;

    /**
     * Grid slot last tapped; sendCropImageMessage reads it later to decide which slot receives the
     * cropped image.
     */
    private int currentPosition = 0;
    /**
     * attrId of the selectable row last tapped; setValue writes the picked option only into the
     * row whose tag matches this id.
     */
    private String currentClickValueID;
    /**
     * Titles of the sheet currently open, saved by showActionSheet so that a button index can be
     * turned back into its text.
     */
    String[] currentShowArray;

    private TextView total;
    private TextView yuyue_money;
    private TextView pay_first;
    private TextView pay_last;

    LinearLayout allInfoLayout;
    SpotliveImageView allInfoImg;
    TextView allInfoName;
    TextView allInfoPhone;
    TextView allInfoAddress;

    /**
     * Set from the server's downPaymentNumber on each order response and cleared first. Payment
     * starts only when it is non-null.
     */
    String thisOrderNumber;

    /**
     * The order here matches the index cases in the action_PayWay branch of onOtherButtonClick: 0
     * selects the first entry and 1 the second.
     */
    private String[] payWays = {"支付宝支付", "微信支付"};
    /**
     * Default payment code, replaced by the user's choice just before orderRequest runs.
     */
    String payWayCode = "8601";

    /**
     * Operation name passed both to getSAPECollection and to sendRequest when saving.
     */
    private String currentOperation = "write";

    /**
     * JSON text of the stored attribute collection. While it is empty, spotliveOnResume keeps
     * fetching collections for a logged-in user. getAttrJsonStr(true) uses it as the base object
     * it merges into.
     */
    private String collectionValue = "";
    /**
     * Rebuilt with a single entry on each save.
     */
    private List<ShunfengcheCollection> requestCollections = new ArrayList<ShunfengcheCollection>();
    /**
     * Replaced by the parsed list on each successful fetch.
     */
    private List<ShunfengcheCollection> responseCollections = new ArrayList<ShunfengcheCollection>();

    public DressCustomModule(Context context) {
        super(context);
    }

    /**
     * Creates slots 0 to 3 with no url. It must run before setGridViewFunction, which hands this
     * list to the adapter.
     */
    private void initImagesUrl() {
        indexUrls = new ArrayList<IndexUrl>();
        for ( int i = 0; i < 4; i++) {
            IndexUrl indexUrl = new IndexUrl();
            indexUrl.index = i;
            indexUrls.add(indexUrl);
        }
    }

    /**
     * Inflates the main layout, puts it in the slide container, turns the title button into the
     * address button and looks up the views. Later init methods search inside mainLayout, so this
     * has to run first.
     */
    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.sape_dress_custom"), null);
        showSlidelayout();
        hasSlideCurrentLayout.addView(mainLayout, params);

        editRightBtn2Address();

        picTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.sape_dress_custom_pic_demo"));

        beizhuTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.sape_dress_custom_beizhu_title"));
        dalratorGridView = (DalratorGridView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.sape_dress_custom_imgs"));
        attrLayout = (LinearLayout) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.sape_attrs_layout"));
        attrLayout_l = (LinearLayout) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.sape_attrs_layout_left"));
        attrLayout_r = (LinearLayout) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.sape_attrs_layout_right"));
        beizhu = (EditText) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.sape_dress_custom_beizhu"));
        submit = (AyButton) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.sape_dress_custom_submit"));
        submit.setSpecialBtnByTitleLayoutColor(context,
                Color.rgb(60, 102, 146),
                ThemeColors.lightGray, ThemeColors.white);
    }

    /**
     * Wires the address block so that tapping it opens the address editor. The icon is a square
     * one tenth of the screen width, for example 108 px on a 1080 px wide screen.
     */
    private void initAddressInfo() {
        allInfoLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.shopping_check_order_edit_info"));
        allInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    editReceiveAddress();
                }
            }
        });
        allInfoImg = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.shopping_check_order_edit_info_lefticon"));
        allInfoImg.setImageResource(ResourceIndex.getResourceId("R.drawable.order_edit_address"));
        int m = SpotliveTabBarRootActivity.getScreenWidth() / 10;
        LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(m, m);
        allInfoImg.setLayoutParams(ip);
        allInfoName = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.shopping_check_order_edit_name"));
        allInfoPhone = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.shopping_check_order_edit_phone"));
        allInfoAddress = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.shopping_check_order_edit_address"));
    }

    /**
     * Re-reads the stored address each time it is called. When none is stored, the phone text is
     * cleared, and checkAddressInfo then treats that empty phone as a missing address.
     */
    private void updateAddress() {
        AddressInfo addressInfo = ShoppingPeople.shoppingPeople.getAddressInfoFromShared();
        if (addressInfo == null) {
            allInfoPhone.setVisibility(View.GONE);
            allInfoAddress.setVisibility(View.GONE);
            allInfoName.setText("");
            allInfoPhone.setText("");
            allInfoAddress.setText("");
        } else {
            allInfoPhone.setVisibility(View.VISIBLE);
            allInfoAddress.setVisibility(View.VISIBLE);
            allInfoName.setText("联系人: " + addressInfo.username);
            allInfoPhone.setText(addressInfo.phone);
            allInfoAddress.setText("详细地址: " + addressInfo.address);
        }
    }

    /**
     * Shows the title's right button with the address label and a transparent background; a tap
     * opens the same address UI as the address block.
     */
    private void editRightBtn2Address() {
        addressBtn = (AyButton) title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_right"));
        addressBtn.setVisibility(View.VISIBLE);
        addressBtn.setText("地址");
        addressBtn.setTranBgBtn(context);
        addressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    AyAddress.showAddressUi(context);
                }
            }
        });
    }

    /**
     * Sets texts and wires submit. A submit tap passes the double-click guard, then the address
     * check, then checkInfo, which refreshes the attribute snapshot, and only then opens the
     * payment sheet with action_current set to action_PayWay.
     */
    private void initViewValue() {
        beizhu.setLines(4);

        beizhuTitle.setPadding(space, 0, 0, 0);

        beizhuTitle.setText("备注");
        picTitle.setText("样式图片");
        submit.setText("支付预付款");
        beizhu.setHint("请输入");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                if (!checkAddressInfo()) {
                    return;
                }
                if (!checkInfo()) {
                    return;
                }
                action_current = action_PayWay;
                showActionSheet(payWays);
            }
        });
        // Attribute rows are built from currentProduct after the submit listener is set; an empty
        // list adds no rows.
        List<MerchantsAttribute> attributes = getAllAttr(currentProduct);
        addAttrToLayout(attributes);
    }

    /**
     * Only the phone text is checked. If it is blank, a dialog asks for an address and false is
     * returned. If allInfoPhone is null, nothing is checked and true is returned.
     */
    private boolean checkAddressInfo() {
        boolean checkOk = true;
        if (allInfoPhone != null) {
            String phoneNumPString = allInfoPhone.getText().toString().trim();
            if (phoneNumPString.equals("")) {
                checkOk = false;
                AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "paymodule_enter_address"));
            }
        }
        return checkOk;
    }

    /**
     * Rebuilds attrsReadFromUi from the current row contents so that the order and collection
     * payloads use what is on screen at submit time.
     */
    private boolean checkInfo() {
        initAttrValue();
        return true;
    }

    /**
     * Fills the price texts, with nothing shown when currentProduct is null. For example, price
     * 300 and specialPrice 200 show 100 as the reservation amount and 200 as the total.
     */
    private void initBottomInfo(View v) {
        if (v == null)
            return;
        total = (TextView) findViewById(v, ResourceIndex.getResourceId("R.id.sape_dress_total"));
        total.setTextColor(ThemeColors.scarletRed);
        yuyue_money = (TextView) findViewById(v, ResourceIndex.getResourceId("R.id.sape_dress_yuyue_money"));
        pay_first = (TextView) findViewById(v, ResourceIndex.getResourceId("R.id.sape_dress_pay_first"));
        pay_last = (TextView) findViewById(v, ResourceIndex.getResourceId("R.id.sape_dress_pay_last"));
        if (currentProduct != null) {
            double price = currentProduct.getPrice();
            double specialPrice = currentProduct.getSpecialPrice();
            String money_yuyue = ShoppingPeople.RMB + MousekeTools.getShowDouble(price - specialPrice);
            yuyue_money.setText(money_yuyue);
            String total_s = ShoppingPeople.RMB + MousekeTools.getShowDouble(specialPrice);
            total.setText(total_s);
            // pay_first and pay_last both show this one value from DoubleOperationUtil.div.
            double div = DoubleOperationUtil.div(specialPrice, 2, 2);
            String pay = ShoppingPeople.RMB + MousekeTools.getShowDouble(div);
            pay_first.setText(pay);
            pay_last.setText(pay);
        }
    }

    /**
     * Sets up the four-column picture grid. A tap on a slot records its position, sets
     * action_current to action_takePhoto and opens the sheet of pick options from AppHelper.
     */
    private void setGridViewFunction() {
        dalratorGridView.requestDisallowInterceptTouchEvent(false);
        dalratorGridView.setVerticalSpacing(space);
        dalratorGridView.setHorizontalSpacing(space);
        dalratorGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        imageAdapter = new SapeChooseImgAdapter(context, space);
        imageAdapter.setColumn(4);
        imageAdapter.setImageUrls(indexUrls);
        dalratorGridView.setAdapter(imageAdapter);
        dalratorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                currentPosition = position;
                action_current = action_takePhoto;
                showActionSheet(AppHelper.pickOptions);
            }
        });
    }

    /**
     * Flattens every attribute of every attribute group in the product's inventory into one list.
     * Any exception thrown while walking, such as a null product or inventory, leaves only the
     * attributes collected so far.
     */
    private List<MerchantsAttribute> getAllAttr(MerchantsProduct product) {
        List<MerchantsAttribute> attrs = new ArrayList<MerchantsAttribute>();
        try {
            List<MerchantsAttributes> attributesList = product.getInventory().getAttributesList();
            if (attributesList != null && attributesList.size() > 0) {
                for (MerchantsAttributes attributes : attributesList) {
                    List<MerchantsAttribute> attributeList = attributes.getAttributeList();
                    if (attributeList != null && attributeList.size() > 0) {
                        for (MerchantsAttribute attribute : attributeList) {
                            attrs.add(attribute);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Passing false sorts by the number taken from each valueName, lowest first.
        sortAttrs(attrs, false);
        return attrs;
    }

    /**
     * Adds one inflated row per attribute. For five attributes, indices 0, 2 and 4 go into the
     * left column and 1 and 3 into the right. An empty list returns before any layout work.
     */
    private void addAttrToLayout(List<MerchantsAttribute> attributes) {
        int size = attributes.size();
        if (size == 0)
            return;
        // Label width is a sixth and unit width an eighth of the screen width, for example 180 px
        // and 135 px on a 1080 px screen.
        int m = SpotliveTabBarRootActivity.getScreenWidth() / 6;
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(m,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int m_danwei = SpotliveTabBarRootActivity.getScreenWidth() / 8;
        LinearLayout.LayoutParams p_danwei = new LinearLayout.LayoutParams(m_danwei,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        p_danwei.gravity = Gravity.CENTER;
        for ( int i = 0; i < size; i++) {
            final MerchantsAttribute attr = attributes.get(i);
            LinearLayout layout = (LinearLayout) View.inflate(
                    context,
                    ResourceIndex
                            .getResourceId("R.layout.sape_dress_custom_single_attr"), null);
            TextView name = (TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.sape_custom_attr_item_name"));
            final EditText value = (EditText) layout.findViewById(ResourceIndex.getResourceId("R.id.sape_custom_attr_item_value"));
            TextView danwei = (TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.sape_custom_attr_item_danwei"));
            // The tag carries attrId so that setValue can find this row again after an option is
            // picked.
            value.setTag(attr.attrId);

            String label = attr.label;
            AyLog.d("服装定制",label);
            name.setText(label);
            danwei.setText(attr.description);
            name.setLayoutParams(p);
            danwei.setLayoutParams(p_danwei);
            danwei.setGravity(Gravity.CENTER);
            value.setGravity(Gravity.CENTER);
            // selectable attributes are picked from an action sheet instead of typed
            if (attr.type.equals("1050")) {
                // The field cannot take focus, so no keyboard opens and a tap shows the option
                // sheet instead. If getSAPEAttrChooseArray returns null, no sheet is shown, but
                // action_current has already been switched to action_chooseAttr.
                value.setFocusable(false);
                value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AvoidDoubleClick.clickAble()) {
                            return;
                        }
                        action_current = action_chooseAttr;
                        currentClickValueID = (String) value.getTag();
                        String[] sapeAttrChooseArray = attr.getSAPEAttrChooseArray();
                        if (sapeAttrChooseArray != null) {
                            showActionSheet(sapeAttrChooseArray);
                        }
                    }
                });
            }
            // Even indices go to the left column and odd ones to the right, which initAttrValue
            // later interleaves back.
            if (i % 2 == 0) {
                attrLayout_l.addView(layout);
            } else {
                attrLayout_r.addView(layout);
            }
        }
    }

    /**
     * Snapshot of the non-empty row values that getAttrJsonStr and getOptions4Order read. It is
     * valid only after initAttrValue has run, which the submit path does before the payment sheet
     * opens.
     */
    List<AttrValue> attrsReadFromUi;

    /**
     * Reads name, value and unit text from each row of both columns, then merges them into
     * attrsReadFromUi. The list is cleared first, so each call replaces the previous snapshot.
     */
    private void initAttrValue() {
        if (attrsReadFromUi == null) {
            attrsReadFromUi = new ArrayList<DressCustomModule.AttrValue>();
        }
        attrsReadFromUi.clear();
        List<AttrValue> attrsReadFromUi_left = new ArrayList<DressCustomModule.AttrValue>();
        List<AttrValue> attrsReadFromUi_right = new ArrayList<DressCustomModule.AttrValue>();

        int childCount_l = attrLayout_l.getChildCount();
        if (childCount_l > 0) {
            for ( int i = 0; i < childCount_l; i++) {
                View child = attrLayout_l.getChildAt(i);
                TextView name = (TextView) child.findViewById(ResourceIndex.getResourceId("R.id.sape_custom_attr_item_name"));
                EditText value = (EditText) child.findViewById(ResourceIndex.getResourceId("R.id.sape_custom_attr_item_value"));
                TextView danwei = (TextView) child.findViewById(ResourceIndex.getResourceId("R.id.sape_custom_attr_item_danwei"));
                AttrValue attrValue = new AttrValue();
                attrValue.name = name.getText().toString().trim();
                attrValue.value = value.getText().toString().trim();
                attrValue.danwei = danwei.getText().toString().trim();
                attrsReadFromUi_left.add(attrValue);
            }
        }

        int childCount_r = attrLayout_r.getChildCount();
        if (childCount_r > 0) {
            for ( int i = 0; i < childCount_r; i++) {
                View child = attrLayout_r.getChildAt(i);
                TextView name = (TextView) child.findViewById(ResourceIndex.getResourceId("R.id.sape_custom_attr_item_name"));
                EditText value = (EditText) child.findViewById(ResourceIndex.getResourceId("R.id.sape_custom_attr_item_value"));
                TextView danwei = (TextView) child.findViewById(ResourceIndex.getResourceId("R.id.sape_custom_attr_item_danwei"));
                AttrValue attrValue = new AttrValue();
                attrValue.name = name.getText().toString().trim();
                attrValue.value = value.getText().toString().trim();
                attrValue.danwei = danwei.getText().toString().trim();
                attrsReadFromUi_right.add(attrValue);
            }
        }

        // With 3 left rows and 2 right rows, the merge order is L0, R0, L1, R1, L2. That matches
        // the sorted order addAttrToLayout split apart. Rows with an empty value are dropped.
        int left_size = attrsReadFromUi_left.size();
        int right_size = attrsReadFromUi_right.size();
        int temp_max = left_size > right_size ? left_size : right_size;
        // interleave left and right columns, skipping empty values
        for ( int i = 0; i < temp_max; i++) {
            if (i < left_size) {
                AttrValue attrValue = attrsReadFromUi_left.get(i);
                if (!TextUtils.isEmpty(attrValue.value)) {
                    attrsReadFromUi.add(attrValue);
                }
            }
            if (i < right_size) {
                AttrValue attrValue = attrsReadFromUi_right.get(i);
                if (!TextUtils.isEmpty(attrValue.value)) {
                    attrsReadFromUi.add(attrValue);
                }
            }
        }
    }

    /**
     * Prefills rows from stored JSON, using each row's trimmed label text as the key. Rows whose
     * label is not a key keep their text. If the JSON does not parse, the error is printed and no
     * row changes.
     */
    private void initAttrValueWithCollection(String collection) {
        try {
            JSONObject jObject = new JSONObject(collection);

            int childCount_l = attrLayout_l.getChildCount();
            if (childCount_l > 0) {
                for ( int i = 0; i < childCount_l; i++) {
                    View child = attrLayout_l.getChildAt(i);
                    TextView name = (TextView) child.findViewById(ResourceIndex.getResourceId("R.id.sape_custom_attr_item_name"));
                    EditText value = (EditText) child.findViewById(ResourceIndex.getResourceId("R.id.sape_custom_attr_item_value"));
                    TextView danwei = (TextView) child.findViewById(ResourceIndex.getResourceId("R.id.sape_custom_attr_item_danwei"));
                    String key = name.getText().toString().trim();
                    if (jObject.has(key)) {
                        value.setText(jObject.getString(key));
                    }
                }
            }

            int childCount_r = attrLayout_r.getChildCount();
            if (childCount_r > 0) {
                for ( int i = 0; i < childCount_r; i++) {
                    View child = attrLayout_r.getChildAt(i);
                    TextView name = (TextView) child.findViewById(ResourceIndex.getResourceId("R.id.sape_custom_attr_item_name"));
                    EditText value = (EditText) child.findViewById(ResourceIndex.getResourceId("R.id.sape_custom_attr_item_value"));
                    TextView danwei = (TextView) child.findViewById(ResourceIndex.getResourceId("R.id.sape_custom_attr_item_danwei"));
                    String key = name.getText().toString().trim();
                    if (jObject.has(key)) {
                        value.setText(jObject.getString(key));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the picked option text into every row, in either column, whose tag equals
     * currentClickValueID. Nothing changes when that id is null.
     */
    private void setValue(String string) {
        int childCount_l = attrLayout_l.getChildCount();
        if (childCount_l > 0) {
            for ( int i = 0; i < childCount_l; i++) {
                View child = attrLayout_l.getChildAt(i);
                TextView name = (TextView) child.findViewById(ResourceIndex.getResourceId("R.id.sape_custom_attr_item_name"));
                EditText value = (EditText) child.findViewById(ResourceIndex.getResourceId("R.id.sape_custom_attr_item_value"));
                TextView danwei = (TextView) child.findViewById(ResourceIndex.getResourceId("R.id.sape_custom_attr_item_danwei"));
                String tagValue = (String) value.getTag();
                if (tagValue != null) {
                    if (currentClickValueID != null &&
                            currentClickValueID.equals(tagValue)) {
                        value.setText(string);
                    }
                }
            }
        }

        int childCount_r = attrLayout_r.getChildCount();
        if (childCount_r > 0) {
            for ( int i = 0; i < childCount_r; i++) {
                View child = attrLayout_r.getChildAt(i);
                TextView name = (TextView) child.findViewById(ResourceIndex.getResourceId("R.id.sape_custom_attr_item_name"));
                EditText value = (EditText) child.findViewById(ResourceIndex.getResourceId("R.id.sape_custom_attr_item_value"));
                TextView danwei = (TextView) child.findViewById(ResourceIndex.getResourceId("R.id.sape_custom_attr_item_danwei"));
                String tagValue = (String) value.getTag();
                if (tagValue != null) {
                    if (currentClickValueID != null &&
                            currentClickValueID.equals(tagValue)) {
                        value.setText(string);
                    }
                }
            }
        }
    }

    /**
     * Insertion sort done in place. Each element moves toward the front while the order test
     * holds. For values 3, 1, 2 with isHighFirst false, the list becomes 1, 3, 2 and then 1, 2, 3.
     */
    private void sortAttrs(List<MerchantsAttribute> attrs, boolean isHighFirst) {
        int length = attrs.size();
        for ( int i = 1; i < length; i++) {
            for ( int j = i; j > 0; j--) {
                boolean goEva = false;
                MerchantsAttribute temp_j = attrs.get(j);
                MerchantsAttribute temp_j_p = attrs.get(j - 1);
                // A null on either side ends the inner pass, so a null element stops later
                // elements from moving past it.
                if (temp_j == null || temp_j_p == null) {
                    goEva = false;
                } else {
                    if (isHighFirst) {
                        goEva = getIntAttr(temp_j) > getIntAttr(temp_j_p);
                    } else {
                        goEva = getIntAttr(temp_j) < getIntAttr(temp_j_p);
                    }
                }
                if (!goEva)
                    break;
                MerchantsAttribute temp = attrs.get(j);
                attrs.set(j, attrs.get(j - 1));
                attrs.set(j - 1, temp);
            }
        }
    }

    /**
     * Parses the text that MousekeTools.getNumFromString extracts from valueName. Any failure
     * yields 0, so such attributes sort as 0.
     */
    private int getIntAttr(MerchantsAttribute merchantsAttribute) {
        int result = 0;
        try {
            result = Integer.parseInt(MousekeTools.getNumFromString(merchantsAttribute.valueName));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Opens the shared address UI; the new address shows up when spotliveOnResume calls
     * updateAddress.
     */
    private void editReceiveAddress() {
        AyAddress.showAddressUi(context);
    }

    /**
     * Refreshes the address on every resume. Collections are fetched only for a logged-in user and
     * only while no stored attribute JSON has been found. Otherwise the login UI is shown.
     */
    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        updateAddress();
        if (DalratorLoginAdapter.hasLogin()) {
            hideLoginUi();
            if (TextUtils.isEmpty(collectionValue)) {
                getCollections();
            }
        } else {
            showLoginUi();
        }

    }

    /**
     * Fetches collections once login succeeds, so that rows are prefilled without waiting for
     * another resume.
     */
    @Override
    public void loginSuccess() {
        getCollections();
    }

    /**
     * Requests the user's collections without a dialog. The response list is replaced by the
     * parsed result, and the first entry that isSAPEAttrsCollection becomes collectionValue and
     * prefills the rows. A failure changes nothing.
     */
    private void getCollections() {
        CollectionOperator co = new CollectionOperator(context);
        co.hideDialog(true);
        co.getResponse(context, taskTag, new CollectionOperator.CollectionResultListener() {
            @Override
            public void onSuccess(String result) {
                responseCollections.clear();
                responseCollections = ShunfengcheCollection
                        .getShunfengcheCollections(result);
                if (responseCollections.size() != 0) {
                    for (ShunfengcheCollection sc : responseCollections)
                        if (sc.isSAPEAttrsCollection()) {
                            collectionValue = sc.getValue();
                            initAttrValueWithCollection(collectionValue);
                            break;
                        }
                }
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
    }

    /**
     * Routes a sheet button by action_current. It relies on the field having been set just before
     * that sheet was shown.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (action_current) {
            case action_takePhoto:
                switch (index) {
                    // Index 0 opens the app camera and index 1 the gallery picker. Both use
                    // DazibaoModule's request codes.
                    case 0:
                        Intent takePicture = new Intent();
                        takePicture.setClass(context, DalratorCamera.class);
                        ((FragmentActivity) context).startActivityForResult(takePicture,
                                DazibaoModule.RESULT_TAKE_PHOTO);
                        break;
                    case 1:
                        Intent getImg = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        ((FragmentActivity) context).startActivityForResult(getImg,
                                DazibaoModule.RESULT_LOAD_IMAGE);
                        break;
                }
                break;
            case action_chooseAttr:
                // currentShowArray still holds the option titles that showActionSheet stored, so
                // index maps straight to the chosen text.
                setValue(currentShowArray[index]);
                break;
            case action_PayWay:
                switch (index) {
                    case 0: // 支付宝支付
                        payWayCode = "8601";
                        orderRequest();
                        break;
                    case 1:// 微信支付
                        payWayCode = "8603";
                        orderRequest();
                        break;
                    default:
                        break;
                }
                // Runs for every index in the payment branch, including default, and right after
                // orderRequest starts its task. The values are saved whatever the order result is.
                saveToCollection();
                break;
        }
    }

    /**
     * Returns the urls of filled slots in slot order; null slots are skipped and a null list gives
     * an empty result.
     */
    private List<String> getUrls(List<IndexUrl> indexUrls) {
        List<String> urls = new ArrayList<String>();
        if (indexUrls != null)
            for (IndexUrl iu : indexUrls) {
                if (iu.url != null)
                    urls.add(iu.url);
            }
        return urls;
    }

    /**
     * Builds attribute JSON keyed by row label. With mergeCollection true, it starts from the
     * stored collectionValue, or from an empty object if that does not parse, so keys not on
     * screen are kept.
     */
    private JSONObject getAttrJsonStr(boolean mergeCollection) {
        JSONObject addamJson = null;
        try {
            addamJson = mergeCollection ? new JSONObject(collectionValue)
                    : new JSONObject();
        } catch (JSONException e1) {
            e1.printStackTrace();
            addamJson = new JSONObject();
        }

        try {
            for (AttrValue avs : attrsReadFromUi) {
                String name = avs.name;
                // Merged output stores the bare value, for example 80. Otherwise the unit is
                // appended, for example 80cm.
                String value = mergeCollection ? avs.value : avs.value + avs.danwei;
                addamJson.put(name, value);
            }
        } catch (Exception e) {
        }
        return addamJson;
    }

    /**
     * Order options hold the attributes as one text block plus the raw note; a JSONException is
     * printed and a partly filled object is returned.
     */
    private JSONObject getOptions4Order() {
        JSONObject option = new JSONObject();
        try {
            option.put("量体数据", getOptionsStr(attrsReadFromUi));
            option.put("备注信息", beizhu.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return option;
    }

    /**
     * Joins each snapshot entry as name:value+unit with a newline, for example Waist:80cm then a
     * line break. A null list yields an empty string.
     */
    private String getOptionsStr(List<AttrValue> attrsReadFromUi) {
        if (attrsReadFromUi == null)
            return "";
        StringBuilder result = new StringBuilder();
        for (AttrValue avs : attrsReadFromUi) {
            String name = avs.name;
            String value = avs.value + avs.danwei;
            result.append(name).append(":").append(value).append("\n");
        }
        return result.toString();
    }

    /**
     * Builds the order for one unit of currentProduct, with the merged attribute JSON and the
     * picture file names attached. It sets a two-part down payment and the stored address, then
     * uploads the pictures with the order. On a response carrying an order number, it confirms and
     * starts payment.
     */
    private void orderRequest() {
        final Goods currentGoods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(currentProduct, null);
        currentGoods.setGoodsNum(1);
        SapeCustomProduct sapeCustomProduct = new SapeCustomProduct();
        sapeCustomProduct.setLabel("label");
        sapeCustomProduct.setDescription("description");
        sapeCustomProduct.setOptions(getAttrJsonStr(true));
        final List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
        final List<String> urls = getUrls(indexUrls);
        String fileFieldName = "images";
        // The multipart field is images for exactly one picture and images[] for zero or several,
        // for example three pictures all sent under images[].
        if (urls.size() != 1) {
            fileFieldName = "images[]";
        }
        JSONArray imageArr = new JSONArray();
        for (String url : urls) {
            // Only the file name goes into the image list; the full path goes to the upload.
            imageArr.put(new File(url).getName());
            UploadFile uploadFile = new UploadFile();
            uploadFile.fileName = fileFieldName;
            uploadFile.filePath = url;
            uploadFiles.add(uploadFile);
        }
        sapeCustomProduct.setImageList(imageArr);
        currentGoods.setSapeCustomProduct(sapeCustomProduct);

        List<Goods> goodsSet = new ArrayList<Goods>();
        goodsSet.add(currentGoods);
        final OrderSubmitItem orderItem = MakeProductOrderTask.getSapeOrderSubmitItem(goodsSet, null, null);
        // The total comes from the cart built by MakeProductOrderTask. Both down-payment entries
        // are the same DoubleOperationUtil.div result for that total.
        final double totalMoney = orderItem.getCart().total;
        JSONArray downPayments = new JSONArray();
        try {
            double downPay = DoubleOperationUtil.div(totalMoney, 2, 2);
            downPayments.put(downPay);
            downPayments.put(downPay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        orderItem.setDownPayments(downPayments);
        orderItem.setOptions(getOptions4Order());
        // The address is attached only when one is stored; checkAddressInfo has already required a
        // phone text before this point.
        AddressInfo addressInfoFromShared = ShoppingPeople.shoppingPeople.getAddressInfoFromShared();
        if (addressInfoFromShared != null) {
            List<SuyunSingleAddressInfo> addreses = new ArrayList<SuyunSingleAddressInfo>();
            SuyunSingleAddressInfo suyunSingleAddressInfo = new SuyunSingleAddressInfo();
            suyunSingleAddressInfo.lastname = addressInfoFromShared.username;
            suyunSingleAddressInfo.street = addressInfoFromShared.address;
            suyunSingleAddressInfo.phone = addressInfoFromShared.phone;
            addreses.add(suyunSingleAddressInfo);
            orderItem.setAddresses(addreses);
        }
        // Posts the order JSON under requestData together with the picture files.
        UploadFilesAndMapTask uploadFilesAndMapTask = new UploadFilesAndMapTask(context, uploadFiles, getPostMap(orderItem));
        uploadFilesAndMapTask.setCurrentUrl(AppHelper.alipayAddOrderUrl);
        // The endpoint is picked by payWayCode through PayModuleItem, with the cash endpoint used
        // when neither check matches.
        if(PayModuleItem.payWay_alipay(payWayCode)){
            uploadFilesAndMapTask.setCurrentUrl(AppHelper.alipayAddOrderUrl);
        }else if(PayModuleItem.payWay_weixin(payWayCode)){
            uploadFilesAndMapTask.setCurrentUrl(AppHelper.weixinPayAddUrl);
        }else {
            uploadFilesAndMapTask.setCurrentUrl(AppHelper.cashAddUrl);
        }

        uploadFilesAndMapTask.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(final String result) {
                // Cleared first so that a response without downPaymentNumber, or one that does not
                // parse, never reuses an earlier number.
                thisOrderNumber = null;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("downPaymentNumber")) {
                        thisOrderNumber = jsonObject.getString("downPaymentNumber");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Without an order number nothing more happens. Otherwise a dialog shows the total
                // and the first down-payment entry, and payment starts once it is dismissed.
                if (thisOrderNumber != null) {
                    double downPayment_ = 0;
                    try {
                        downPayment_ = orderItem.getDownPayments().getDouble(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String orderString = "订单提交成功，总订单金额" + totalMoney + "元,请先支付预付款" + downPayment_ + "元";
                    AyDialog.showSimpleMsgOnlyOk(context, orderString, new AyDialog.AyDialogListener() {
                        @Override
                        public void afterClick() {
                            // Fiap is charged the first down-payment entry; an exception from that
                            // call is printed and the listener is still attached.
                            if (PayModuleItem.payWay_alipay(payWayCode)) {
                                Fiap fiap = new Fiap((Activity) context, thisOrderNumber, currentGoods.getGoodsName(), true);
                                try {
                                    fiap.android_pay(orderItem.getDownPayments().getDouble(0));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                fiap.setAlipayListener(new Fiap.AlipayListener() {
                                    @Override
                                    public void onSuccess() {
                                        AyDialog.showSimpleMsgOnlyOk(context, "支付预付款成功!", new AyDialog.AyDialogListener() {
                                            @Override
                                            public void afterClick() {
                                                // After the success dialog is confirmed, the current
                                                // screen is popped from ActivityStack and finished.
                                                ActivityStack.popAndFinish();
                                            }
                                        });

                                    }

                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onFailed() {
                                    }
                                });
                            } else if (PayModuleItem.payWay_weixin(payWayCode)) {
                                // The WXPayTools path gets the order number and the whole raw
                                // response text.
                                WXPayTools.payByWeiXin(context, thisOrderNumber, result);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(String result) {
            }
        });
        uploadFilesAndMapTask.execute();
    }

    /**
     * 提交到collection
     */
    private void saveToCollection() {
        // Saves the merged attribute JSON, so that keys kept in collectionValue but not on screen
        // are written back too; both results are ignored.
        CollectionOperator co = new CollectionOperator(context);
        co.hideDialog(true);
        JSONObject attrJsonStr = getAttrJsonStr(true);
        ShunfengcheCollection sapeCollection = ShunfengcheCollection.getSAPECollection(
                attrJsonStr.toString(), currentOperation);
        requestCollections.clear();
        requestCollections.add(sapeCollection);
        co.sendRequest(ShunfengcheCollection.getEntity(requestCollections), currentOperation,
                new CollectionOperator.CollectionResultListener() {
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onFailed(String msg) {
                    }
                });
    }

    /**
     * Wraps the order JSON as the single requestData form field.
     */
    private Map<String, String> getPostMap(OrderSubmitItem orderItem) {
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("requestData", orderItem.toJsonString());
        return postMap;
    }

    /**
     * Stores the titles before showing, so that onOtherButtonClick can map an index back to text;
     * this module receives the clicks.
     */
    private void showActionSheet(String[] pickOptions) {
        currentShowArray = pickOptions;
        ActionSheet.createBuilder(context,
                ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("Cancel")
                .setOtherButtonTitles(pickOptions)
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }

    /**
     * The init order matters. Slots come before the grid adapter, and the main layout before any
     * view lookup inside it. Bottom info and initViewValue need currentProduct and the layout.
     */
    @Override
    public void setAndStart(AyTransaction transaction) {
        super.setAndStart(transaction);
        item = MousekeTools.getItemWithTransaction(transaction);
        if (item != null) {
            setTitle(item.getTitle());
        }
        // Replaces any title taken from item with the fixed order title.
        setTitle("定制下单");
        initImagesUrl();
        initMainLayout();
        initAddressInfo();

        showMainLayout();
        initBottomInfo(mainLayout);
        initViewValue();
        setGridViewFunction();
    }

    private void showMainLayout() {
        if (mainLayout != null) {
            mainLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideMainLayout() {
        if (mainLayout != null) {
            mainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a new image to cropping only when the last sheet was the photo sheet.
     */
    @Override
    public void sendInitImageMessage(String imagePath) {
        super.sendInitImageMessage(imagePath);
        switch (action_current) {
            case action_takePhoto:
                editImage(imagePath);
                break;
        }
    }

    /**
     * Opens the cropper with the picked path under before_crop_image; the result comes back
     * through sendCropImageMessage.
     */
    private void editImage(String path) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("before_crop_image", path);
        ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
    }

    /**
     * Stores the cropped path in the slot whose index equals currentPosition, then redraws the
     * grid. That slot's url is replaced if it was already set.
     */
    @Override
    public void sendCropImageMessage(String cropImageUrl) {
        super.sendCropImageMessage(cropImageUrl);
        for (IndexUrl indexUrl : indexUrls) {
            if (indexUrl.index == currentPosition) {
                indexUrl.url = cropImageUrl;
            }
        }
        if (imageAdapter != null) {
            imageAdapter.setImageUrls(indexUrls);
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Puts back the fixed order title after the base list update.
     */
    @Override
    public void updateList() {
        super.updateList();
        setTitle("定制下单");
    }

    /**
     * One row's trimmed label, entered value and unit text, as read by initAttrValue.
     */
    class AttrValue {
        public String name;
        public String value;
        public String danwei;
    }

}
