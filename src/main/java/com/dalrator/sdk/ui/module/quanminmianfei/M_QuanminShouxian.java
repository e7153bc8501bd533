/*
 * Runs a two-page purchase form for a product paid for in points, hosted in an IndexViewPager.
 * Page one shows the product's images, title, description items and agreement links, plus either a
 * start-date and duration input or a notice, depending on shouxian_type_current. Page two collects
 * the buyer's details, and when payForAnother is set it also collects a second person's details.
 * The operation field tells sendInitImageMessage which view gets the result of the picker activity
 * opened last. viewPagerPosition drives the back button. Submitting validates, adds the goods,
 * requests an order number in points, then posts a notify request.
 */
package com.dalrator.sdk.ui.module.quanminmianfei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.base.merchants.product.BaseSyncProductDetails;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.html.HtmlDescModule;
import com.dalrator.sdk.ui.module.quanminmianfei.order.M_QuanminBaodanDetails;
import com.dalrator.sdk.ui.module.quanminmianfei.xieyi.XieyiClickableSpan;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.IndexViewPager;
import com.dalrator.sdk.ui.view.pickview.ChooseDateActivity;
import com.dalrator.sdk.ui.view.pickview.ChooseSingleBottomActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page layout depends on shouxian_type_current, so setAndStart reads that type before handing off
 * to the base class.
 */
public class M_QuanminShouxian extends BaseSyncProductDetails {
    public M_QuanminShouxian(final Context context) {
        super(context);
    }

    /**
     * Key looked up in the JSON object from getObject(); its integer value is expected to be
     * shouxian_type_card or shouxian_type_time.
     */
    public static final String shouxian_type = "shouxian_type";
    public static final int shouxian_type_card = 1;
    public static final int shouxian_type_time = 2;
    /**
     * Stays at the time type when the key is absent or not readable as an int, so the date and
     * duration inputs are shown by default.
     */
    private int shouxian_type_current = shouxian_type_time;

    TextView be_guanxi;
    EditText be_id;
    EditText be_phone;
    EditText be_name;
    IndexViewPager viewPager;
    AyButton paySoon;
    TextView shouxian_xieyi;
    AyButton part2Submit;
    TextView shouxian_subtitle;
    TextView shouxian_title;
    AyListView shouxian_desc;
    TextView shouxian_date;
    LinearLayout part1Layout;
    ScrollView part2Layout;
    TextView shouxian_payOther;
    TextView shouxian_money;
    EditText shouxian_days;
    TextView danwei;
    View be_layout;
    /**
     * Request codes stored in operation just before a picker is opened, so the single result
     * callback knows whether to fill the date or the relationship field.
     */
    private static final int op_chexian_date = 1;
    private int operation = op_chexian_date;
    private static final int op_guanxi = 2;
    /**
     * Read once in initPart1Layout to decide whether the image slider is created and shown.
     */
    protected boolean showSilde = true;
    /**
     * 0 is the first page and 1 the second; it must match the pager's current item because the
     * back button decides from it whether to step back a page or leave.
     */
    private int viewPagerPosition = 0;
    SpotliveModule.LoginViewPagerAdapter loginViewPagerAdapter;
    EditText toubao_name;
    EditText toubao_id;
    EditText toubao_phone;
    EditText toubao_email;
    EditText toubao_address;
    /**
     * Number of days typed into shouxian_days; it multiplies the sell price in updateMoneyView and
     * stays 0 until something is typed.
     */
    private int baozhang_days = 0;
    /**
     * Set by whichever page-one button was pressed; it controls the second person's section
     * visibility, whether those fields are validated, and whether they are submitted.
     */
    private boolean payForAnother = false;
    /**
     * Options handed to the single-choice picker; the chosen text is written verbatim into
     * be_guanxi and submitted as-is.
     */
    String[] guanxiArray = {"配偶", "父母", "子女", "劳务关系", "有抚养或赡养关系的亲戚", "其他关系人"};
    /**
     * Total price in points truncated to an int, later compared with the account balance returned
     * by the order request.
     */
    int currentPoints = 0;
    LinearLayout tishi;
    /**
     * Built by initNameMap; maps product attribute values to local htm page names for the
     * agreement links.
     */
    Map<String, String> china_eng;
    TableLayout dateTimeLayout;
    LinearLayout shouxian_desc_img;

    /**
     * Only an exactly empty string fails, so text made only of spaces passes. On failure the
     * view's tag is shown as the dialog message, so every view checked here has its prompt set
     * with setTag in the init methods.
     */
    private boolean checkEditText(TextView view) {
        String string = view.getText().toString();
        if ("".equals(string)) {
            AyDialog.showSimpleMsgOnlyOk(context, (String) view.getTag());
            return false;
        }
        return true;
    }

    /**
     * The card type needs no page-one input. The time type needs a date and then a duration, and
     * && stops at the first empty one so only one prompt appears. Any other type value returns
     * false, which blocks both page-one buttons.
     */
    private boolean checkPart1Info() {
        switch (shouxian_type_current) {
            case shouxian_type_card:
                return true;
            case shouxian_type_time:
                return checkEditText(shouxian_date) && checkEditText(shouxian_days);
        }
        return false;
    }

    /**
     * Checks run in field order and stop at the first empty field. The four second-person fields
     * are checked only when payForAnother is true, and their relationship is checked first.
     */
    private boolean checkPart2Info() {
        return checkEditText(toubao_name) && checkEditText(toubao_id)
                && checkEditText(toubao_phone) && checkEditText(toubao_email)
                && checkEditText(toubao_address) && (!payForAnother || (checkEditText(be_guanxi) && checkEditText(be_name) && checkEditText(be_id) && checkEditText(be_phone)));
    }

    /**
     * Sets the title's left icon for the current mode and wires it as a back action that first
     * returns from page two to page one.
     */
    private void editLeftIcon(ImageView title_back2) {
        title_back2.setEnabled(true);
        title_back2.setClickable(true);

        // In special mode only two app variants keep the icon, showing the menu image; every other
        // variant hides it.
        if (AppHelper.specialModeFlag) {
            if (CurrentApp.currentAppIsKuaigou()
                    || CurrentApp.currentAppIsQrcode()) {
                title_back2.setImageResource(AppHelper.menuIconRes);
            } else {
                title_back2.setVisibility(View.GONE);
            }
        } else {
            title_back2.setVisibility(View.VISIBLE);
            title_back2.setImageResource(AppHelper.backIconRes);
        }

        title_back2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (AvoidDoubleClick.clickAble()) {
                    // On page two, back only slides to page one and keeps all entered data.
                    if (viewPagerPosition == 1) {
                        viewPagerPosition = 0;
                        viewPager.setCurrentItem(viewPagerPosition, true);
                    } else {
                        // On page one outside special mode, back pops and finishes the activity.
                        // In special mode it opens a different frame per app variant, and for
                        // other variants it does nothing.
                        if (!AppHelper.specialModeFlag) {
                            ActivityStack.popAndFinish();
                        } else {
                            if (CurrentApp.currentAppIsKuaigou()) {
                                MousekeTools.displayNextUi(null, null, SpotLiveEngine.FRAME_TYPE_CampusModule, "",
                                        null, SpotLiveEngine.userInfo, context);
                            } else if (CurrentApp.currentAppIsQrcode()) {
                                MousekeTools.displayNextUi(null, null, SpotLiveEngine.FRAME_TYPE_HISTORY, "",
                                        null, SpotLiveEngine.userInfo, context);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Turns the P_ABLIGATIONS attribute into list items. The douhao_C separator is first rewritten
     * to douhao_E, so both separators split, e.g. "a<C>b<E>c" gives three items. Both replaceAll
     * and split read the separator as a regex. Returns null when there is no product or the
     * attribute is empty, and that null goes straight into ShouxianDescAdapter.
     */
    private List<String> getDescList() {
        if (tempProduct != null) {
            List<String> list = new ArrayList<String>();
            String string = tempProduct.getValueOtherAttr("P_ABLIGATIONS");
            if (string == null || string.equals("")) {
                return null;
            }
            string = string.replaceAll(M_QuanminBaodanDetails.douhao_C,
                    M_QuanminBaodanDetails.douhao_E);
            String[] split = string
                    .split(M_QuanminBaodanDetails.douhao_E);
            for (String it : split) {
                list.add(it);
            }
            return list;
        }
        return null;
    }

    /**
     * Keys are the values expected in P_INSURANCE_CLAUSE and P_IMPORTANT_INFORM; an unlisted value
     * maps to null, and initXieyiText then leaves that link out.
     */
    private void initNameMap() {
        china_eng = new HashMap<String, String>();
        china_eng.put("宝贝无忧意外保障经典款_保险条款", "qm_baby_normal_tiaokuan.htm");
        china_eng.put("宝贝无忧意外保障经典款_重要告知", "qm_baby_normal_gaozhi.htm");
        china_eng.put("宝贝无忧意外保障升级款_保险条款", "qm_baby_shengji_tiaokuan.htm");
        china_eng.put("宝贝无忧意外保障升级款_重要告知", "qm_baby_shengji_gaozhi.htm");
        china_eng.put("君安驾_保险条款", "qm_junanjia_tiaokuan.htm");
        china_eng.put("君安行_保险条款", "qm_junanxing_tiaokuan.htm");
        china_eng.put("妈妈乐儿童疾病住院保障含意外医疗_保险条款", "qm_mama_tiaokuan.htm");
        china_eng.put("妈妈乐儿童疾病住院保障含意外医疗_重要告知", "qm_mama_gaozhi.htm");
    }

    /**
     * Inflates page one, finds its views, applies the product data and type, and wires the
     * buttons. It runs before initPart2Layout, yet its button handlers call updatePart2Layout;
     * they can only fire after both pages exist.
     */
    @SuppressWarnings("deprecation")
    private void initPart1Layout() {
        part1Layout = (LinearLayout) View.inflate(context, ResourceIndex
                .getResourceId("R.layout.quanmin_shouxian_part1"), null);
        tishi = (LinearLayout) findViewById(
                part1Layout,
                ResourceIndex
                        .getResourceId("R.id.quanmin_shouxian_part1_tixing"));
        LinearLayout slide_layout = (LinearLayout) findViewById(
                part1Layout,
                ResourceIndex
                        .getResourceId("R.id.quanmin_shouxian_part1_slide"));
        // The slider is added into the placeholder layout rather than inflated with it, with zero
        // padding and full width.
        if (showSilde) {
            slide_layout.setVisibility(View.VISIBLE);
            slideViewModule = new SlideViewModule(context);
            slideViewModule.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams slideParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            slide_layout.addView(slideViewModule, slideParams);
            // Images are set and the slider started only when a product is present;
            // slideLayoutHasShow is set only in that case.
            if (tempProduct != null) {
                slideViewModule.setMerchantsImages(tempProduct
                        .getProductImgs());
                slideViewModule.setAndStart(null, context);
                slideLayoutHasShow = true;
            }
        } else {
            slide_layout.setVisibility(View.GONE);
        }

        dateTimeLayout = (TableLayout) findViewById(
                part1Layout,
                ResourceIndex
                        .getResourceId("R.id.quanmin_shouxian_part1_date_timelayout"));
        // The card type hides the date table and shows the notice. The time type does the reverse.
        // Any other value leaves both as the layout defines them.
        switch (shouxian_type_current) {
            case shouxian_type_card:
                dateTimeLayout.setVisibility(View.GONE);
                tishi.setVisibility(View.VISIBLE);
                break;
            case shouxian_type_time:
                dateTimeLayout.setVisibility(View.VISIBLE);
                tishi.setVisibility(View.GONE);
                break;
        }

        shouxian_title = (TextView) findViewById(
                part1Layout,
                ResourceIndex
                        .getResourceId("R.id.quanmin_shouxian_part1_title"));

        shouxian_subtitle = (TextView) findViewById(
                part1Layout,
                ResourceIndex
                        .getResourceId("R.id.quanmin_shouxian_part1_subtitle"));

        shouxian_desc_img = (LinearLayout) findViewById(
                part1Layout,
                ResourceIndex
                        .getResourceId("R.id.quanmin_shouxian_part1_desc_img"));

        shouxian_desc = (AyListView) findViewById(
                part1Layout,
                ResourceIndex
                        .getResourceId("R.id.quanmin_shouxian_part1_desc"));
        // The adapter receives whatever getDescList returns, including null when there is no
        // description.
        ShouxianDescAdapter imageAdapter = new ShouxianDescAdapter(
                getDescList());
        shouxian_desc.setAdapter(imageAdapter);

        shouxian_desc_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    if (tempProduct != null) {
                        HtmlDescModule.uid = tempProduct.getHtmlPageUID();
                        // The string "null" is treated the same as a missing uid, and only a real
                        // uid opens the description frame. The uid is passed through the static
                        // HtmlDescModule.uid, which must be set before displayNextUi.
                        if (HtmlDescModule.uid != null
                                && !HtmlDescModule.uid.equals("")
                                && !HtmlDescModule.uid.equals("null")) {
                            MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_MerchantsDesc, context);
                        }
                    }
                }
            }
        });

        shouxian_date = (TextView) findViewById(part1Layout,
                ResourceIndex.getResourceId("R.id.quanmin_shouxian_part1_date"));
        // Tag text is the prompt checkEditText shows when no date has been picked yet.
        shouxian_date.setTag("请选择生效日期");

        shouxian_money = (TextView) findViewById(part1Layout,
                ResourceIndex.getResourceId("R.id.quanmin_shouxian_part1_pay"));

        shouxian_xieyi = (TextView) findViewById(part1Layout,
                ResourceIndex
                        .getResourceId("R.id.quanmin_shouxian_part1_xieyi"));

        shouxian_payOther = (TextView) findViewById(part1Layout,
                ResourceIndex
                        .getResourceId("R.id.quanmin_shouxian_part1_payforother"));

        shouxian_days = (EditText) findViewById(part1Layout,
                ResourceIndex.getResourceId("R.id.quanmin_shouxian_part1_days"));
        shouxian_days.setTag("请输入保障时间");

        danwei = (TextView) findViewById(part1Layout, ResourceIndex
                .getResourceId("R.id.quanmin_shouxian_part1_danwei"));
        // The unit label beside the days input comes from P_TIME_TYPE and is shown only when a
        // product exists.
        if (tempProduct != null) {
            String danweiString = tempProduct.getValueOtherAttr("P_TIME_TYPE");
            danwei.setVisibility(View.VISIBLE);
            danwei.setText(danweiString);
        }

        paySoon = (AyButton) findViewById(part1Layout, ResourceIndex
                .getResourceId("R.id.quanmin_shouxian_part1_soon"));
        paySoon.setSpecialBtn(context, ThemeColors.paleBlue,
                ThemeColors.lightGray, ThemeColors.white);
        paySoon.setText("立即投保");
        paySoon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Both buttons validate page one and then move to page two. They differ only in
                // payForAnother, which must be set before updatePart2Layout so the second person's
                // section matches the choice.
                if (checkPart1Info()) {
                    viewPagerPosition = 1;
                    payForAnother = false;
                    viewPager.setCurrentItem(viewPagerPosition, true);
                    updatePart2Layout();
                }
            }
        });

        shouxian_payOther.setTextColor(ThemeColors.paleBlue);
        shouxian_payOther.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (checkPart1Info()) {
                    viewPagerPosition = 1;
                    payForAnother = true;
                    viewPager.setCurrentItem(viewPagerPosition, true);
                    updatePart2Layout();
                }
            }
        });

        // Opening the date picker records op_chexian_date, so the returned text lands in
        // shouxian_date.
        shouxian_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                chooseDate(op_chexian_date);
            }
        });

        // Filled once here with the current product. For the time type the price starts as 0
        // points because baozhang_days is still 0.
        updatePart1View();
        updateMoneyView();

        shouxian_days.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Clearing the field skips the update, so baozhang_days and the shown price keep
                // their last values. Each non-empty edit is parsed as an int and recalculates the
                // price.
                if (arg0 != null) {
                    String string = arg0.toString();
                    if (!string.equals("")) {
                        baozhang_days = Integer.parseInt(string);
                        updateMoneyView();
                    }
                }
            }
        });

        // Must run after shouxian_xieyi is found above, because it writes the agreement text into
        // that view.
        initXieyiText();

    }

    /**
     * Inflates page two, a scroll view, and tags each required field with its prompt for
     * checkEditText.
     */
    private void initPart2Layout() {
        part2Layout = (ScrollView) View.inflate(context, ResourceIndex
                .getResourceId("R.layout.quanmin_shouxian_part2"), null);
        toubao_name = (EditText) findViewById(
                part2Layout,
                ResourceIndex
                        .getResourceId("R.id.quanmin_shouxian_part2_name"));
        toubao_name.setTag("请输入投保人姓名");

        toubao_id = (EditText) findViewById(
                part2Layout,
                ResourceIndex.getResourceId("R.id.quanmin_shouxian_part2_id"));
        toubao_id.setTag("请输入投保人身份证");

        toubao_phone = (EditText) findViewById(
                part2Layout,
                ResourceIndex
                        .getResourceId("R.id.quanmin_shouxian_part2_phone"));
        toubao_phone.setTag("请输入投保人手机号");

        toubao_email = (EditText) findViewById(
                part2Layout,
                ResourceIndex
                        .getResourceId("R.id.quanmin_shouxian_part2_email"));
        toubao_email.setTag("请输入投保人邮箱");

        toubao_address = (EditText) findViewById(
                part2Layout,
                ResourceIndex
                        .getResourceId("R.id.quanmin_shouxian_part2_address"));
        toubao_address.setTag("请输入投保人居住地址");

        be_layout = findViewById(
                part2Layout,
                ResourceIndex
                        .getResourceId("R.id.quanmin_shouxian_part2_be_layout"));
        // Called as soon as be_layout is found. payForAnother is still false here, so the second
        // person's section starts hidden.
        updatePart2Layout();

        be_name = (EditText) findViewById(
                part2Layout,
                ResourceIndex.getResourceId("R.id.quanmin_shouxian_part2_be_name"));
        be_name.setTag("请输入被保人姓名");

        be_id = (EditText) findViewById(
                part2Layout,
                ResourceIndex.getResourceId("R.id.quanmin_shouxian_part2_be_id"));
        be_id.setTag("请输入被保人身份证");

        be_phone = (EditText) findViewById(
                part2Layout,
                ResourceIndex
                        .getResourceId("R.id.quanmin_shouxian_part2_be_phone"));
        be_phone.setTag("请输入被保人手机号");

        be_guanxi = (TextView) findViewById(
                part2Layout,
                ResourceIndex
                        .getResourceId("R.id.quanmin_shouxian_part2_be_guanxi"));
        be_guanxi.setTag("请选择与被保人关系");
        // Relationship choice goes through the single-choice picker with op_guanxi, so
        // sendInitImageMessage writes the result into be_guanxi.
        be_guanxi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseSingleBottom(op_guanxi, guanxiArray);
            }
        });

        part2Submit = (AyButton) findViewById(
                part2Layout,
                ResourceIndex
                        .getResourceId("R.id.quanmin_shouxian_part2_submit"));
        part2Submit.setSpecialBtn(context, ThemeColors.paleBlue,
                ThemeColors.lightGray, ThemeColors.white);
        part2Submit.setText("立即支付");
        part2Submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Debounced. If login is still needed the submit stops before validation, and
                // payment starts only when every required field is filled.
                if (AvoidDoubleClick.clickAble()) {
                    if (!LoginUiActivity.needLoginFromLoginActivity(context)) {
                        if (checkPart2Info()) {
                            payForShopSoon();
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the type from the object supplied to this module. A missing object or key, or a value
     * that is not an int, leaves the default; the exception is only logged.
     */
    private void initShouxianType() {
        JSONObject jsonObject = (JSONObject) getObject();
        if (jsonObject != null) {
            if (jsonObject.has(shouxian_type)) {
                try {
                    shouxian_type_current = jsonObject.getInt(shouxian_type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the sentence "我已认真阅读《保险条款》和《重要告知》，…" from whichever agreement pages map to a known
     * file. Each bracketed title is a XieyiClickableSpan that receives its file name.
     */
    private void initXieyiText() {
        initNameMap();
        String title = "";
        String warn = "";
        if (tempProduct != null) {
            title = tempProduct.getValueOtherAttr("P_INSURANCE_CLAUSE");
            warn = tempProduct.getValueOtherAttr("P_IMPORTANT_INFORM");
            // Replaces the attribute values with file names; an unknown value becomes null here
            // and its link is omitted below.
            title = china_eng.get(title);
            warn = china_eng.get(warn);
        }

        String titleString = "《保险条款》";
        String warnString = "《重要告知》";
        SpannableString span2 = new SpannableString(titleString);
        SpannableString span4 = new SpannableString(warnString);
        XieyiClickableSpan clickableSpan2 = new XieyiClickableSpan(titleString,
                title, context);
        XieyiClickableSpan clickableSpan4 = new XieyiClickableSpan(warnString,
                warn, context);

        span2.setSpan(clickableSpan2, 0, titleString.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        span4.setSpan(clickableSpan4, 0, warnString.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        shouxian_xieyi.setText("我已认真阅读");
        // With both pages mapped, the text joins the two links with 和; with only the notice mapped
        // it shows just that link. With neither, the view is hidden, though the closing clause is
        // still appended to it.
        if (title != null && !title.equals("")) {
            shouxian_xieyi.append(span2);
            if (warn != null && !warn.equals("")) {
                shouxian_xieyi.append("和");
                shouxian_xieyi.append(span4);
            }
        } else if (warn != null && !warn.equals("")) {
            shouxian_xieyi.append(span4);
        } else {
            shouxian_xieyi.setVisibility(View.GONE);
        }
        shouxian_xieyi.append("，了解并接受包括有关责任条款及免除责任条款、承保地域限制等约定。");
        // LinkMovementMethod is what lets the clickable spans receive taps inside the TextView.
        shouxian_xieyi.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Inflates the pager container into currentLayout and builds page one before page two. Their
     * list order makes index 0 and 1 match the values used for viewPagerPosition. The title icon
     * is wired last, once viewPager exists for its back handler.
     */
    @Override
    protected void initMainLayout() {
        LinearLayout parent = (LinearLayout) View
                .inflate(context, ResourceIndex
                        .getResourceId("R.layout.quanmin_chexian"), null);
        viewPager = (IndexViewPager) findViewById(
                parent,
                ResourceIndex.getResourceId("R.id.quanmin_chexian_pager"));
        currentLayout.addView(parent, params);
        viewPager.setScanScroll(false);
        List<View> list = new ArrayList<View>();

        initPart1Layout();// 第一页
        list.add(part1Layout);

        initPart2Layout();// 第二页
        list.add(part2Layout);

        loginViewPagerAdapter = new SpotliveModule.LoginViewPagerAdapter(list);
        viewPager.setAdapter(loginViewPagerAdapter);

        editLeftIcon(title_back);
    }

    /**
     * Collects the form as a JSON object keyed by Chinese field labels, sent as order options. The
     * card type omits duration and start date, and the second person's fields are added only when
     * payForAnother is set. Any exception is logged and the object built so far is returned.
     */
    private JSONObject makeSubmitOptionsJson() {
        JSONObject values = null;
        try {
            values = new JSONObject();
            switch (shouxian_type_current) {
                case shouxian_type_card:
                    break;
                case shouxian_type_time:
                    values.put("保障时间", shouxian_days.getText().toString());
                    values.put("生效日期", shouxian_date.getText().toString());
                    break;
            }

            values.put("投保人姓名", toubao_name.getText().toString());
            values.put("投保人居住地址", toubao_address.getText().toString());
            values.put("投保人手机号", toubao_phone.getText().toString());
            values.put("投保人身份证", toubao_id.getText().toString());
            values.put("投保人邮箱", toubao_email.getText().toString());

            if (payForAnother) {
                values.put("被保人关系", be_guanxi.getText().toString());
                values.put("被保人姓名", be_name.getText().toString());
                values.put("被保人手机号", be_phone.getText().toString());
                values.put("被保人身份证", be_id.getText().toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Starts the points purchase. It stores the cart price, e.g. 12.9 becomes 12 points, then
     * requests an order number with the form options. On a successful reply it checks the balance,
     * then posts the order serial to poneyNotifyUrl. When that succeeds it shows a success message
     * and refreshes the saved user info.
     */
    private void payByPoint() {
        currentPoints = (int) ShoppingPeople.shoppingPeople.getPriceForBuyShops()
                .doubleValue();
        ShoppingPeople.shoppingPeople.getOrderNumberByPoint(context,
                new BaseTask.ResponseListener() {

                    @Override
                    public void onSuccess(String response) {
                        String orderNumber = null;
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.has("orderNumber")) {
                                orderNumber = json.getString("orderNumber");
                            }
                            // The balance comparison runs only when the reply's balance object
                            // contains totalBonusPoint; the number compared against currentPoints
                            // is read from its currentPoints field. A lower balance shows the
                            // remaining points and stops before any notify request.
                            if (json.has("balance")) {
                                JSONObject balance = json
                                        .getJSONObject("balance");
                                if (balance.has("totalBonusPoint")) {
                                    int currentPoint_total = balance
                                            .getInt("currentPoints");
                                    if (currentPoint_total < currentPoints) {
                                        AyDialog
                                                .showSimpleMsgOnlyOk(
                                                        context,
                                                        "账号剩余"
                                                                + String.valueOf(currentPoint_total)
                                                                + "积分");
                                        return;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Without an order number the user sees "提交失败" and nothing further is
                        // sent.
                        if (orderNumber == null) {
                            AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
                        } else {
                            Task_Body_JsonEntity task = new Task_Body_JsonEntity(
                                    context);
                            JSONObject body = new JSONObject();
                            try {
                                body.put("orderSerial", orderNumber);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            task.setRequestUrl(AppHelper.poneyNotifyUrl,
                                    body);
                            task.setResponseListener(new BaseTask.ResponseListener() {

                                @Override
                                public void onSuccess(String response) {
                                    AyDialog.showSimpleMsgOnlyOk(context, "兑换成功");
                                    DalratorLoginAdapter.tagEditUserInfo();
                                    DalratorLoginAdapter.saveUserInfo(context,
                                            null);
                                }

                                @Override
                                public void onFailed(String error) {

                                }
                            });
                            task.execute();
                        }
                    }

                    @Override
                    public void onFailed(String error) {

                    }
                }, makeSubmitOptionsJson(), false, 1);
    }

    /**
     * Converts the product into a Goods entry. If that fails, a tip is shown and nothing is
     * charged. The quantity is always 1, and the goods must be in ShoppingPeople's buy list before
     * payByPoint reads the total price from it.
     */
    private void payForShopSoon() {
        Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(
                tempProduct, null);
        if (goods == null) {
            AyDialog.showSimpleMsgOnlyOk(context, MousekeTools
                    .getTextFromResId(context, "shop_cat_choose_product_tishi"));
            return;
        }
        goods.setGoodsNum(1);
        ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(goods);
        payByPoint();
    }

    /**
     * Receives a picker's text result and writes it into the view chosen by operation. That value
     * was set when the picker opened, so only the most recently opened picker's target is updated.
     */
    @Override
    public void sendInitImageMessage(String message) {
        super.sendInitImageMessage(message);
        switch (operation) {
            case op_chexian_date:
                shouxian_date.setText(message);
                break;
            case op_guanxi:
                be_guanxi.setText(message);
                break;
        }
    }

    /**
     * Passes the options as a JSON array string under "date_from_parent". operation is set before
     * the activity starts so the result is routed correctly. context must be an Activity because
     * it is cast to start the activity for a result.
     */
    protected void chooseSingleBottom(int op, String[] keys) {
        int len = keys.length;
        JSONArray values = new JSONArray();
        for (int i = 0; i < len; i++) {
            values.put(keys[i]);
        }

        this.operation = op;
        Intent intent = new Intent();
        intent.putExtra("date_from_parent", values.toString());
        intent.setClass(context, ChooseSingleBottomActivity.class);
        ((Activity) context)
                .startActivityForResult(intent,
                        DazibaoModule.RESULT_Choose_Single_bottom);
    }

    /**
     * Records which field wants the date and opens the date picker for a result under
     * DazibaoModule.RESULT_Date; context must be an Activity.
     */
    @SuppressWarnings("deprecation")
    private void chooseDate(int op) {
        this.operation = op;
        Intent intent = new Intent();
        intent.setClass(context, ChooseDateActivity.class);
        ((Activity) context).startActivityForResult(intent,
                DazibaoModule.RESULT_Date);
    }

    /**
     * Price in points is the sell price once for the card type, or sell price times baozhang_days
     * for the time type. For example, a price of 5 for 3 days gives 15, shown through
     * getShowDouble followed by 积分. Without a product nothing is updated.
     */
    private void updateMoneyView() {
        if (tempProduct != null) {
            double a = 0;
            String moneyFormat = null;
            switch (shouxian_type_current) {
                case shouxian_type_card:
                    a = tempProduct.getSellPrice() * 1.0;
                    moneyFormat = MousekeTools.getShowDouble(a) + "积分";
                    shouxian_money.setText(moneyFormat);
                    break;
                case shouxian_type_time:
                    a = tempProduct.getSellPrice() * baozhang_days;
                    moneyFormat = MousekeTools.getShowDouble(a) + "积分";
                    shouxian_money.setText(moneyFormat);
                    break;
            }
        }
    }

    /**
     * Copies the product's name and short description into page one's headings; without a product
     * they keep their layout text.
     */
    private void updatePart1View() {
        if (tempProduct != null) {
            shouxian_title.setText(tempProduct.getName());
            shouxian_subtitle.setText(tempProduct.getShortDescription());
        }
    }

    /**
     * Shows the second person's section only when paying for someone else; both page-one buttons
     * call it after setting payForAnother.
     */
    private void updatePart2Layout() {
        if (payForAnother) {
            be_layout.setVisibility(View.VISIBLE);
        } else {
            be_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the type before the base start runs, so anything built during that call sees the
     * chosen type. Afterwards it shows the login UI if no user is logged in, or hides it and loads
     * the user's info.
     */
    @Override
    public void setAndStart(AyTransaction ayT) {
        initShouxianType();
        super.setAndStart(ayT);
        if (DalratorLoginAdapter.hasLogin()) {
            hideLoginUi();
            initLoginUserInfo();
        } else {
            showLoginUi();
        }
    }

    /**
     * Adds nothing beyond the base class's login handling.
     */
    @Override
    public void loginSuccess() {
        super.loginSuccess();
    }
}
