/*
 * Drives a three-page vehicle insurance request form and submits it as an order with photo
 * uploads. Page one collects vehicle and owner details and, when their toggles are off, separate
 * insured-person and applicant identities. Page two collects city, start dates and coverage
 * choices, and page three collects four required photos. Every picker, date chooser and photo
 * action first stores a code in the shared operation field, and sendInitImageMessage uses that
 * code to route the returned text into the matching field. setAndStart builds the pages, fetches
 * the product the order is built from, and wires the back icon, which steps back through the pages
 * before leaving.
 */
package com.dalrator.sdk.ui.module.quanminmianfei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.apps.duolacaiquan.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.paymoduleitem.PayModuleItem;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.sape.SapeCustomProduct;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.AuditPhotoItem;
import com.dalrator.sdk.ui.module.suyun.DriverAdapter;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.stage.lazyboss.LazyBossChooseKindActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.IndexViewPager;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;
import com.dalrator.sdk.ui.view.pickview.ChooseDateActivity;
import com.dalrator.sdk.ui.view.pickview.ChooseSingleBottomActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_QuanminChexian extends SpotliveModule {

    /**
     * Code of the picker or action launched most recently, read by sendInitImageMessage and
     * onOtherButtonClick. It starts at 1, the same value as op_jiaoqiang_date.
     */
    private int operation = 1;
    private AyButton nextBtn;
    private TextView transferYes;
    private TextView transferNo;
    private TextView transferDate;
    /**
     * Whether the vehicle has been transferred. It controls whether the transfer date row is
     * shown, whether it is validated, and whether 过户日期 is written into the submitted JSON.
     */
    private boolean isTransfer = false;
    /**
     * Text colours for the selected and unselected transfer labels, applied by updateTransferView.
     */
    private int selectColor = ThemeColors.scarletRed;
    private int unSelectColor = Color.GRAY;
    /**
     * Index of the page on screen (0, 1 or 2). Forward buttons set it, and the back icon reads it
     * to decide between stepping back a page and leaving the module.
     */
    private int viewPagerPosition = 0;

    /**
     * Page-two selectors. Picker results set their text, makeSubmitOptionsJson reads that text,
     * and each tag holds the prompt that checkEditText shows when the field is empty.
     */
    TextView chooseCity;
    TextView chooseQuxian;
    TextView sunshi;
    TextView disanfang;
    TextView siji;
    TextView chengke;
    TextView daoqiang;
    TextView boli;
    TextView huahen;
    TextView ziran;
    TextView sheshui;
    TextView teyue;
    TextView disanfang_notfound;
    TextView jiaoqing_choose_time;
    TextView shangye_choose_time;
    /**
     * A TextView rather than an EditText, because a date picker fills it through
     * sendInitImageMessage.
     */
    private TextView createDate;
    private AyButton okBtn;
    private AyButton part3Ok;
    ScrollView part1Layout;
    ScrollView part2Layout;
    ScrollView part3Layout;
    /**
     * Page-one inputs. Each gets a String tag holding its "please enter" prompt, which
     * checkEditText shows if it is left empty.
     */
    private EditText carNumber;
    private EditText ownerName;
    private EditText brandModel;
    private EditText vinNo;
    private EditText engineNumber;
    private EditText ownerId;
    private EditText ownerPhone;
    private EditText sponsorName;
    private EditText sponsorID;
    private EditText sponsorPhone;
    private EditText applicantName;
    private EditText applicantID;
    private EditText applicantPhone;

    /**
     * Codes stored in operation before each launch. They must stay distinct because
     * sendInitImageMessage switches on them to choose the target field.
     */
    private static final int op_jiaoqiang_date = 1;
    private static final int op_shangye_date = 2;
    private static final int op_zhuche_date = 3;
    private static final int op_guohu_date = 4;
    private static final int op_choose_city = 5;
    private static final int op_sunshi = 6;
    private static final int op_disanfang = 7;
    private static final int op_siji = 8;
    private static final int op_chengke = 9;
    private static final int op_daoqiang = 10;
    private static final int op_boli = 11;
    private static final int op_huahen = 12;
    private static final int op_ziran = 13;
    private static final int op_sheshui = 14;
    private static final int op_teyue = 15;
    private static final int op_disanfang_notfound = 16;
    private static final int op_take_photo = 17;

    /**
     * Created empty on first submit by initAddressList and passed to getSapeOrderSubmitItem.
     * Nothing in this class adds entries.
     */
    private List<SuyunSingleAddressInfo> addressList;

    /**
     * Adapter holding the three page views in order, so page index 0, 1 and 2 match
     * viewPagerPosition.
     */
    LoginViewPagerAdapter loginViewPagerAdapter;
    IndexViewPager viewPager;

    // photos
    DalratorGridView gridView1;
    /**
     * Photo grid state. view1Data holds the four slots, and view1Adapter renders them at the icon
     * width computed in initPart3Layout.
     */
    LinearLayout.LayoutParams gridView1P;
    DriverAdapter view1Adapter;
    List<AuditPhotoItem> view1Data;

    // grouping table rows:
    private ToggleButton be_bao_btn;
    /**
     * Rows and divider lines for the separate insured-person inputs, shown or hidden together by
     * showBeBaoLayout and hideBeBaoLayout.
     */
    LinearLayout be_bao_name_line;
    LinearLayout be_bao_id_line;
    LinearLayout be_bao_phone_line;
    TableRow be_bao_name;
    TableRow be_bao_id;
    TableRow be_bao_phone;

    /**
     * Checked means the applicant is the owner. The applicant rows are then hidden and the owner's
     * values are submitted instead.
     */
    private ToggleButton bao_btn;
    LinearLayout bao_name_line;
    LinearLayout bao_id_line;
    LinearLayout bao_phone_line;
    TableRow bao_name;
    TableRow bao_id;
    TableRow bao_phone;

    /**
     * Toggles for the two insurance kinds. Each one shows or hides its layout and decides which
     * fields are validated and submitted.
     */
    ToggleButton jiaoqiangBtn;
    ToggleButton shangyeBtn;

    LinearLayout jiaoqiangLayout;
    LinearLayout shangyeLayout;

    // initial status:
    boolean theSame_be_bao = true;
    /**
     * Applicant counterpart of theSame_be_bao. It is written by the bao_btn listener and read by
     * checkPart1Info and makeSubmitOptionsJson.
     */
    boolean theSame_bao = true;
    /**
     * Flags mirrored from jiaoqiangBtn and shangyeBtn. checkPart2Info rejects the page when both
     * are false.
     */
    boolean hasjiaoqiang = true;
    boolean hasShangye = true;

    /**
     * Option lists sent to ChooseSingleBottomActivity. The option the user picks comes back as
     * text and becomes the field's value.
     */
    String[] toubao = new String[] { "投保", "不投保" };
    /**
     * Used only for the third-party liability selector.
     */
    String[] toubao_50 = new String[] { "不投保", "50万(推荐)" , "5万", "10万", "15万", "20万", "30万", "100万", "150万", "200万"};
    /**
     * Used for both the driver seat and passenger seat selectors.
     */
    String[] toubao_1 = new String[] { "不投保", "1万", "2万", "3万", "4万", "5万", "10万", "15万", "20万"};

    /**
     * Taken from the upload response. Being a field, it keeps its value between submissions.
     */
    private String orderNumber;
    /**
     * Stays null until getProduct succeeds. payForChexian returns immediately while it is null.
     */
    MerchantsProduct currentProduct;

    /**
     * pointIndex is the grid slot the next cropped image is written to. clickGridView1 becomes
     * true on the first grid tap and is not reset anywhere in this class.
     */
    int pointIndex = 0;
    boolean clickGridView1 = false;

    /**
     * The what code of the message that sendCropImageMessage posts to handler.
     */
    private final int initImage = 0;
    /**
     * Created in the constructor. The no-argument Handler binds to the Looper of the thread that
     * builds the module, and messages are handled on that thread.
     */
    final Handler handler;
    /**
     * Last non-null crop result, written only by sendCropImageMessage and read by the handler.
     */
    private String imagePath;
    private String[] payWays = new String[] {
            "支付宝支付",
            "微信支付"
    };
    /**
     * Passed to PayModuleItem.payWay_alipay and payWay_weixin in payForChexian to choose the
     * upload URL. Nothing in this class reassigns it.
     */
    private String payWayCode = "8601";

    /**
     * Marks that a grid slot was tapped. The handler ignores crop results until this has happened.
     */
    private void clickGridView1() {
        clickGridView1 = true;
    }

    /**
     * Copies the options into a JSON array string, for example toubao becomes ["投保","不投保"]. It
     * sends that string as the date_from_parent extra and starts the picker for a result. context
     * must be an Activity for the cast to work.
     */
    private void chooseSingleBottom(int op, String[] chooseKinds) {
        int kindNum = chooseKinds.length;
        JSONArray array = new JSONArray();
        for (int i = 0; i < kindNum; i++) {
            array.put(chooseKinds[i]);
        }
        // Set before launching, because the picker's answer is routed only by this code when it
        // returns.
        operation = op;
        Intent intent = new Intent();
        intent.putExtra("date_from_parent",
                array.toString());
        // The result is expected to come back as text through sendInitImageMessage, which writes
        // it into the field selected by op.
        intent.setClass(context, ChooseSingleBottomActivity.class);
        ((Activity) context).startActivityForResult(intent,
                DazibaoModule.RESULT_Choose_Single_bottom);
    }

    /**
     * Records which date field the result belongs to (registration, transfer, or one of the two
     * insurance start dates) and opens the date chooser for a result.
     */
    private void chooseDate(int date) {
        operation = date;
        Intent intent = new Intent();
        intent.setClass(context, ChooseDateActivity.class);
        ((Activity) context).startActivityForResult(intent,
                DazibaoModule.RESULT_Date);
    }

    /**
     * Only the crop-result handler is set up here. The layouts are built later, in setAndStart.
     */
    public M_QuanminChexian(Context context2) {
        super(context2);
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case initImage:
                    // A message that arrives before any slot was tapped, or before any path was
                    // stored, changes nothing.
                    if ((null == imagePath) || (!clickGridView1)) {
                        break;
                    }
                    if (clickGridView1) {
                        // Writes the cropped path into the slot tapped last. It then hands the
                        // list back to the adapter and refreshes the grid so the new thumbnail
                        // appears.
                        view1Data.get(pointIndex).iconPath = imagePath;
                        view1Adapter.setPhotoItems(view1Data);
                        view1Adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        };
    }

    /**
     * Builds the product query from the item's option8, read as a JSON array of product ids. Only
     * the first id is used, so "[12,34]" gives "productIds=[12]". A null item, invalid JSON or an
     * empty array each give null.
     */
    private String getFilter(Item currentItem) {
        if (currentItem == null) {
            return null;
        }
        String productIdStr = currentItem.getOption8();
        List<Integer> productIds = new ArrayList<Integer>();
        try {
            JSONArray jsonArray = new JSONArray(productIdStr);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                // optInt yields 0 for an entry that is not a number, so such an id becomes 0
                // rather than being skipped.
                int productId = jsonArray.optInt(i);
                productIds.add(productId);
            }
        } catch (JSONException e) {
            // With a parse failure the list stays empty, and the size check below then returns
            // null.
            e.printStackTrace();
        }
        if (productIds.size() == 0) {
            return null;
        }
        int productID = productIds.get(0);
        return new StringBuffer().append("productIds=[").append(
                productID + "]").toString();
    }

    /**
     * Fetches the product asynchronously with the progress dialog hidden. currentProduct stays
     * null until this succeeds, and a failure shows a short message. While it is null, the final
     * upload button does nothing.
     */
    private void getProduct(Item currentItem) {
        String queryFilter = getFilter(currentItem);
        final Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        JSONObject jsonObject = TaskJsonBody.json_GetProductsByFilter(
                queryFilter, null, 1);
        task.setRequestUrl(ServerConfig.syncUrl, jsonObject);
        task.hideDialog(true);
        task.setResponseListener(new BaseTask.ResponseListener() {
            public void onSuccess(String result) {
                // initCurrentProduct returns null when the response lacks a usable options list,
                // so currentProduct can stay null even on success.
                currentProduct = initCurrentProduct(result);
            }

            public void onFailed(String reason) {
                Toast.makeText(context, "获取产品失败", Toast.LENGTH_SHORT).show();
            }
        });
        task.execute();
    }

    /**
     * Parses the response as a JSON object, converts the string under "options" into products, and
     * returns the first one. It returns null when the key is absent, the list is empty or null, or
     * the JSON is malformed.
     */
    private MerchantsProduct initCurrentProduct(String jsonStr) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("options")) {
                List<MerchantsProduct> products = MerchantsProduct
                        .getMerchantsProductsFromStr(jsonObject
                                .getString("options"));
                if (products != null && products.size() > 0)
                    return products.get(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inflates the pager container into currentLayout, then builds the three pages in order. Their
     * positions 0, 1 and 2 are the indices that the forward buttons and the back icon pass to
     * setCurrentItem.
     */
    private void initMainLayout() {
        LinearLayout linearLayout = (LinearLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.quanmin_chexian"), null);
        viewPager = (IndexViewPager) findViewById(linearLayout,
                ResourceIndex.getResourceId("R.id.quanmin_chexian_pager"));
        currentLayout.addView(linearLayout, params);

        viewPager.setScanScroll(false);
        List<View> pages = new ArrayList<View>();
        // Each init call assigns its ScrollView field, so it has to run before that field is added
        // to pages.
        initPart1Layout();
        pages.add(part1Layout);
        initPart2Layout();
        pages.add(part2Layout);
        initPart3Layout();
        pages.add(part3Layout);
        loginViewPagerAdapter = new LoginViewPagerAdapter(pages);
        viewPager.setAdapter(loginViewPagerAdapter);

    }

    /**
     * initPart1Views must run before initPart1ViewsClick. The click setup uses createDate and the
     * transfer labels, and updateTransferView looks up rows inside part1Layout.
     */
    private void initPart1Layout() {
        part1Layout = (ScrollView) View.inflate(context, ResourceIndex
                .getResourceId("R.layout.quanmin_chexian_part1"), null);
        initPart1Views(part1Layout);
        nextBtn = (AyButton) findViewById(part1Layout,
                ResourceIndex.getResourceId("R.id.quanmin_chexian_ok"));
        nextBtn.setSpecialBtnByTitleLayoutColor(context,
                ThemeColors.resolveThemeColor(), ThemeColors.lightGray,
                ThemeColors.white);
        nextBtn.setText("确\t\t定");
        nextBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // The pager only moves forward when every required page-one field is filled. A
                // failed check has already shown the prompt for the first empty field.
                if (checkPart1Info()) {
                    viewPagerPosition = 1;
                    viewPager.setCurrentItem(viewPagerPosition, true);
                }
            }
        });
        initPart1ViewsClick();
    }

    /**
     * Binds the page-one inputs and stores each prompt in the view's tag. It also wires the two
     * "same as owner" toggles that show or hide the insured-person and applicant rows.
     */
    private void initPart1Views(View view) {
        carNumber = (EditText) findViewById(view,
                ResourceIndex.getResourceId("R.id.quanmin_chexian_car_number"));
        carNumber.setTag("请输入车牌号码");

        ownerName = (EditText) findViewById(view,
                ResourceIndex.getResourceId("R.id.quanmin_chexian_owner_name"));
        ownerName.setTag("请输入车主姓名");
        brandModel = (EditText) findViewById(view,
                ResourceIndex.getResourceId("R.id.quanmin_chexian_brand_model"));
        brandModel.setTag("请输入品牌型号");
        vinNo = (EditText) findViewById(view, ResourceIndex.getResourceId("R.id.quanmin_chexian_vin_no"));
        vinNo.setTag("请输入车架号");
        engineNumber = (EditText) findViewById(view,
                ResourceIndex.getResourceId("R.id.quanmin_chexian_engine_number"));
        engineNumber.setTag("请输入发动机号");
        createDate = (TextView) findViewById(view,
                ResourceIndex.getResourceId("R.id.quanmin_chexian_creation_date"));
        createDate.setTag("请选择注册日期");
        transferYes = (TextView) findViewById(view,
                ResourceIndex.getResourceId("R.id.quanmin_chexian_transfer_yes"));
        transferNo = (TextView) findViewById(view,
                ResourceIndex.getResourceId("R.id.quanmin_chexian_transfer_no"));
        transferDate = (TextView) findViewById(view,
                ResourceIndex.getResourceId("R.id.quanmin_chexian_transfer_date"));
        transferDate.setTag("请选择过户日期");

        ownerId = (EditText) findViewById(view, ResourceIndex.getResourceId("R.id.quanmin_chexian_owner_id"));
        ownerId.setTag("请输入车主身份证号");
        ownerPhone = (EditText) findViewById(view,
                ResourceIndex.getResourceId("R.id.quanmin_chexian_owner_phone"));
        ownerPhone.setTag("请输入车主手机号");

        sponsorName = (EditText) findViewById(view,
                ResourceIndex.getResourceId("R.id.quanmin_chexian_sponsor_name"));
        sponsorName.setTag("请输入被保人姓名");
        sponsorID = (EditText) findViewById(view,
                ResourceIndex.getResourceId("R.id.quanmin_chexian_sponsor_id"));
        sponsorID.setTag("请输入被保人身份证");
        sponsorPhone = (EditText) findViewById(view,
                ResourceIndex.getResourceId("R.id.quanmin_chexian_sponsor_phone"));
        sponsorPhone.setTag("请输入被保人手机号");

        // The rows must be bound before the toggle state is applied, because hideBeBaoLayout and
        // showBeBaoLayout use them.
        initBeBaoLayout(view);
        be_bao_btn = (ToggleButton) findViewById(view,
                ResourceIndex.getResourceId("R.id.be_bao_tog_btn"));
        // The state is set before the listener is attached, so the listener does not fire here.
        // The matching visibility is applied by hand just below.
        be_bao_btn.setChecked(theSame_be_bao);
        if (theSame_be_bao) {
            hideBeBaoLayout();
        } else {
            showBeBaoLayout();
        }
        be_bao_btn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // Stored for checkPart1Info and makeSubmitOptionsJson, which skip the
                // insured-person fields and use the owner's values when this is true.
                theSame_be_bao = arg1;
                if (theSame_be_bao) {
                    hideBeBaoLayout();
                } else {
                    showBeBaoLayout();
                }
            }
        });

        applicantName = (EditText) findViewById(view,
                ResourceIndex.getResourceId("R.id.quanmin_chexian_applicant_name"));
        applicantName.setTag("请输入投保人姓名");
        applicantID = (EditText) findViewById(view,
                ResourceIndex.getResourceId("R.id.quanmin_chexian_applicant_id"));
        applicantID.setTag("请输入投保人身份证");
        applicantPhone = (EditText) findViewById(view,
                ResourceIndex.getResourceId("R.id.quanmin_chexian_applicant_phone"));
        applicantPhone.setTag("请输入投保人手机号");

        // Same pattern as the insured-person section: bind the rows, apply the initial state by
        // hand, then attach the listener.
        initBaoLayout(view);
        bao_btn = (ToggleButton) findViewById(view,
                ResourceIndex.getResourceId("R.id.bao_tog_btn"));
        bao_btn.setChecked(theSame_bao);
        if (theSame_bao) {
            hideBaoLayout();
        } else {
            showBaoLayout();
        }
        bao_btn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                theSame_bao = arg1;
                if (theSame_bao) {
                    hideBaoLayout();
                } else {
                    showBaoLayout();
                }

            }
        });
    }

    /**
     * The date rows open the date chooser with their own code. updateTransferView runs once here
     * to apply the initial isTransfer of false, which hides the transfer date rows.
     */
    private void initPart1ViewsClick() {
        createDate.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                chooseDate(op_zhuche_date);
            }
        });
        transferDate.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                chooseDate(op_guohu_date);
            }
        });
        updateTransferView();
        transferYes.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // Choosing yes shows the transfer date rows and makes that date required in
                // checkPart1Info.
                isTransfer = true;
                updateTransferView();
            }
        });
        transferNo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                isTransfer = false;
                updateTransferView();
            }
        });
    }

    /**
     * Highlights the chosen label and shows or hides both the transfer date row and its divider.
     * GONE removes them from the layout, so no blank gap is left.
     */
    private void updateTransferView() {
        if (isTransfer) {
            transferYes.setTextColor(selectColor);
            transferNo.setTextColor(unSelectColor);
            part1Layout
                    .findViewById(
                            ResourceIndex
                                    .getResourceId("R.id.quanmin_chexian_transfer_date_layout"))
                    .setVisibility(View.VISIBLE);
            part1Layout
                    .findViewById(
                            ResourceIndex
                                    .getResourceId("R.id.quanmin_chexian_transfer_date_line_layout"))
                    .setVisibility(View.VISIBLE);
        } else {
            transferYes.setTextColor(unSelectColor);
            transferNo.setTextColor(selectColor);

            part1Layout
                    .findViewById(
                            ResourceIndex
                                    .getResourceId("R.id.quanmin_chexian_transfer_date_layout"))
                    .setVisibility(View.GONE);
            part1Layout
                    .findViewById(
                            ResourceIndex
                                    .getResourceId("R.id.quanmin_chexian_transfer_date_line_layout"))
                    .setVisibility(View.GONE);
        }
    }

    /**
     * okBtn is bound here, but its click handler is attached later in initPart2ViewsClick after
     * the fields it validates exist.
     */
    private void initPart2Layout() {
        part2Layout = (ScrollView) View.inflate(context, ResourceIndex
                .getResourceId("R.layout.quanmin_chexian_part2"), null);
        okBtn = (AyButton) findViewById(part2Layout,
                ResourceIndex.getResourceId("R.id.chexian_2_ok"));
        okBtn.setSpecialBtnByTitleLayoutColor(context,
                ThemeColors.resolveThemeColor(), ThemeColors.lightGray,
                ThemeColors.white);
        okBtn.setText("确\t\t定");
        initPart2Views(part2Layout);
        initPart2ViewsClick();
    }

    /**
     * Binds the city, date and coverage selectors and stores their prompts in tags. It also sets
     * up the compulsory and commercial toggles that show or hide their sections.
     */
    private void initPart2Views(View view) {
        chooseCity = (TextView) findViewById(view,
                ResourceIndex.getResourceId("R.id.quanmin_chexian_2_city"));
        chooseCity.setTag("请选择城市");
        chooseQuxian = (TextView) findViewById(view,
                ResourceIndex.getResourceId("R.id.quanmin_chexian_2_quxian"));
        sunshi = (TextView) findViewById(view,
                ResourceIndex.getResourceId("R.id.chexian_2_che_sunshi"));
        sunshi.setTag("请选择车辆损失险");
        disanfang = (TextView) findViewById(view,
                ResourceIndex.getResourceId("R.id.chexian_2_disanfang"));
        disanfang.setTag("请选择第三方责任险");
        siji = (TextView) findViewById(view,
                ResourceIndex.getResourceId("R.id.chexian_2_zuowei_siji"));
        siji.setTag("请选择司机座位险");
        chengke = (TextView) findViewById(view,
                ResourceIndex.getResourceId("R.id.chexian_2_zuowei_chengke"));
        chengke.setTag("请选择乘客座位险");
        daoqiang = (TextView) findViewById(view,
                ResourceIndex.getResourceId("R.id.chexian_2_daoqiang"));
        daoqiang.setTag("请选择盗抢险");
        boli = (TextView) findViewById(view,
                ResourceIndex.getResourceId("R.id.chexian_2_boli"));
        boli.setTag("请选择玻璃破抢险");
        huahen = (TextView) findViewById(view,
                ResourceIndex.getResourceId("R.id.chexian_2_huahen"));
        huahen.setTag("请选择划痕险");
        ziran = (TextView) findViewById(view,
                ResourceIndex.getResourceId("R.id.chexian_2_ziran"));
        ziran.setTag("请选择自燃险");
        sheshui = (TextView) findViewById(view,
                ResourceIndex.getResourceId("R.id.chexian_2_sheshui"));
        sheshui.setTag("请选择涉水险");
        teyue = (TextView) findViewById(view,
                ResourceIndex.getResourceId("R.id.chexian_2_teyue"));
        teyue.setTag("请选择指定专修厂特约险");
        disanfang_notfound = (TextView) findViewById(view,
                ResourceIndex.getResourceId("R.id.chexian_2_not_found_disanfang"));
        disanfang_notfound.setTag("请选择无法找到第三方责任险");
        jiaoqing_choose_time = (TextView) findViewById(view,
                ResourceIndex.getResourceId("R.id.chexian_2_jiaoqiang_date"));
        jiaoqing_choose_time.setTag("请选择交强险保险起期");
        shangye_choose_time = (TextView) findViewById(view,
                ResourceIndex.getResourceId("R.id.chexian_2_shangye_date"));
        shangye_choose_time.setTag("请选择商业险保险起期");

        jiaoqiangLayout = (LinearLayout) findViewById(view,
                ResourceIndex.getResourceId("R.id.chexian_2_jiaoqiang_date_layout"));
        shangyeLayout = (LinearLayout) findViewById(view,
                ResourceIndex.getResourceId("R.id.chexian_2_shangye_layout"));

        jiaoqiangBtn = (ToggleButton) findViewById(view,
                ResourceIndex.getResourceId("R.id.jiaoqiang_tog_btn"));
        // The state is applied before the listener is attached, and checkTheLayout sets the
        // initial visibility directly.
        jiaoqiangBtn.setChecked(hasjiaoqiang);
        checkTheLayout(hasjiaoqiang, jiaoqiangLayout);
        jiaoqiangBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // Kept in hasjiaoqiang, which decides whether the compulsory start date is
                // validated and submitted.
                hasjiaoqiang = arg1;
                checkTheLayout(hasjiaoqiang, jiaoqiangLayout);
            }
        });

        shangyeBtn = (ToggleButton) findViewById(view,
                ResourceIndex.getResourceId("R.id.shangye_tog_btn"));
        shangyeBtn.setChecked(hasShangye);
        checkTheLayout(hasShangye, shangyeLayout);
        shangyeBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // When this is off, the commercial start date and all eleven coverage selections
                // are neither validated nor submitted.
                hasShangye = arg1;
                checkTheLayout(hasShangye, shangyeLayout);
            }
        });
    }

    private void initPart2ViewsClick() {
        jiaoqing_choose_time.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                chooseDate(op_jiaoqiang_date);
            }
        });
        shangye_choose_time.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                chooseDate(op_shangye_date);
            }
        });

        // The chosen city comes back through sendInitImageMessage under op_choose_city, where "|"
        // separators are replaced for display. context must be a FragmentActivity for this cast.
        chooseCity.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                operation = op_choose_city;
                Intent intent = new Intent();
                intent.putExtra("LazyBoss_choose_action", 2);
                intent.setClass(context, LazyBossChooseKindActivity.class);
                ((FragmentActivity) context)
                        .startActivityForResult(intent,
                                DazibaoModule.RESULT_LazyBoss_choose_city);

            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // Repeated taps are dropped, and a required login also stops the click, before any
                // validation runs.
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                if (LoginUiActivity.needLoginFromLoginActivity(context)) {
                    return;
                }
                if (checkPart2Info()) {
                    viewPagerPosition = 2;
                    viewPager.setCurrentItem(viewPagerPosition, true);
                }
            }
        });
        sunshi.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // Every coverage selector passes its own code, so the returned text goes to the
                // selector that was tapped.
                chooseSingleBottom(op_sunshi, toubao);
            }
        });
        disanfang.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                chooseSingleBottom(op_disanfang, toubao_50);
            }
        });
        siji.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                chooseSingleBottom(op_siji, toubao_1);
            }
        });
        chengke.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                chooseSingleBottom(op_chengke, toubao_1);
            }
        });
        daoqiang.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                chooseSingleBottom(op_daoqiang, toubao);
            }
        });
        boli.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                chooseSingleBottom(op_boli, toubao);
            }
        });
        huahen.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                chooseSingleBottom(op_huahen, toubao);
            }
        });
        ziran.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                chooseSingleBottom(op_ziran, toubao);
            }
        });
        sheshui.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                chooseSingleBottom(op_sheshui, toubao);
            }
        });
        teyue.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                chooseSingleBottom(op_teyue, toubao);
            }
        });
        disanfang_notfound.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                chooseSingleBottom(op_disanfang_notfound, toubao);
            }
        });
    }

    /**
     * Sets up the photo page. Its button submits only once all four photos are present. The grid
     * spacing and icon width come from the screen width: for 1080 px, sp is 54 and iconWidth is
     * (1080 - 162) / 2 = 459, so two icons and three gaps fill the row.
     */
    private void initPart3Layout() {
        part3Layout = (ScrollView) View.inflate(context, ResourceIndex
                .getResourceId("R.layout.quanmin_chexian_part3"), null);
        part3Ok = (AyButton) findViewById(part3Layout,
                ResourceIndex.getResourceId("R.id.quanmin_chexian_part3_ok"));
        part3Ok.setSpecialBtnByTitleLayoutColor(context,
                ThemeColors.resolveThemeColor(), ThemeColors.lightGray,
                ThemeColors.white);
        part3Ok.setText("确定上传");
        part3Ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                if (checkPart3Info()) {
                    // payForChexian returns without doing anything if the product has not loaded
                    // yet.
                    payForChexian();
                }
            }
        });

        int sp = SpotliveTabBarRootActivity.getScreenWidth() / 20;
        int iconWidth = (SpotliveTabBarRootActivity.getScreenWidth() - 3 * sp) / 2;
        gridView1P = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView1P.gravity = Gravity.CENTER_HORIZONTAL;
        gridView1P.bottomMargin = sp;
        gridView1P.topMargin = sp;
        gridView1 = (DalratorGridView) findViewById(part3Layout,
                ResourceIndex.getResourceId("R.id.quanmin_chexian_part3_imgs"));
        gridView1.setLayoutParams(gridView1P);
        view1Adapter = new DriverAdapter(context);
        view1Adapter.setIconSize(iconWidth);
        initView1Data();
        view1Adapter.setPhotoItems(view1Data);
        gridView1.setAdapter(view1Adapter);
        gridView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView1.setHorizontalSpacing(sp);
        gridView1.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                clickGridView1();
                // The tapped position is stored before the sheet opens, and the handler later
                // writes the cropped path into that slot.
                pointIndex = position;
                showActionSheet(AppConfig.pickOptions);
                // Setting this after show is enough, because the sheet's button callback runs only
                // later, when the user taps an option.
                operation = op_take_photo;
            }
        });
    }

    /**
     * Builds the four required photo slots with no image yet. checkPart3Info reports the first
     * slot still empty by its name, and payForChexian uploads them in this order.
     */
    private void initView1Data() {
        view1Data = new ArrayList<AuditPhotoItem>();
        AuditPhotoItem item1 = new AuditPhotoItem();
        item1.iconPath = null;
        item1.name = "身份证正面";
        item1.nameMustEnter = true;
        AuditPhotoItem item2 = new AuditPhotoItem();
        item2.iconPath = null;
        item2.name = "银行卡";
        item2.nameMustEnter = true;
        AuditPhotoItem item3 = new AuditPhotoItem();
        item3.iconPath = null;
        item3.name = "行驶证正本";
        item3.nameMustEnter = true;
        AuditPhotoItem item4 = new AuditPhotoItem();
        item4.iconPath = null;
        item4.name = "行驶证副本";
        item4.nameMustEnter = true;
        view1Data.add(item1);
        view1Data.add(item2);
        view1Data.add(item3);
        view1Data.add(item4);
    }

    /**
     * Passes this module as the listener, so a button tap arrives in onOtherButtonClick and
     * cancelling arrives in onDismiss.
     */
    private void showActionSheet(String[] options) {
        ActionSheet.createBuilder(context,
                ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("取消").setOtherButtonTitles(options)
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    /**
     * Cancelling leaves operation and pointIndex as they were, so nothing else changes.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Sheet buttons are handled only while operation is op_take_photo. Index is the button's
        // position in AppConfig.pickOptions.
        switch (operation) {
        case op_take_photo:
            switch (index) {
            case 0:
                // 拍照
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent();
                        i.setClass(context, DalratorCamera.class);
                        ((FragmentActivity) context).startActivityForResult(i,
                                DazibaoModule.RESULT_TAKE_PHOTO);
                    }
                }, 150);

                break;
            case 1:
                // 选择本地图片
                Intent i = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ((FragmentActivity) context).startActivityForResult(i,
                        DazibaoModule.RESULT_LOAD_IMAGE);
                break;
            }
            break;
        }
    }

    /**
     * Collects every form value under Chinese label keys. The insured and applicant keys copy the
     * owner's name, phone and ID when their "same" flags are true. The transfer date and the two
     * insurance sections are included only when they apply. If a put throws, the keys added so far
     * are still returned.
     */
    private JSONObject makeSubmitOptionsJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("车牌号码", carNumber.getText().toString());
            jsonObject.put("车主姓名", ownerName.getText().toString());
            jsonObject.put("品牌型号", brandModel.getText().toString());
            jsonObject.put("车架号", vinNo.getText().toString());
            jsonObject.put("发动机号", engineNumber.getText().toString());
            jsonObject.put("注册日期", createDate.getText().toString());
            if (isTransfer) {
                jsonObject.put("过户日期", transferDate.getText().toString());
            }
            jsonObject.put("身份证", ownerId.getText().toString());
            jsonObject.put("手机号", ownerPhone.getText().toString());

            if (theSame_be_bao) {
                jsonObject.put("被保人姓名", ownerName.getText().toString());
                jsonObject.put("被保人手机号", ownerPhone.getText().toString());
                jsonObject.put("被保人身份证", ownerId.getText().toString());
            } else {
                jsonObject.put("被保人姓名", sponsorName.getText().toString());
                jsonObject.put("被保人手机号", sponsorPhone.getText().toString());
                jsonObject.put("被保人身份证", sponsorID.getText().toString());
            }

            if (theSame_bao) {
                jsonObject.put("投保人姓名", ownerName.getText().toString());
                jsonObject.put("投保人手机号", ownerPhone.getText().toString());
                jsonObject.put("投保人身份证", ownerId.getText().toString());
            } else {
                jsonObject.put("投保人姓名", applicantName.getText().toString());
                jsonObject.put("投保人手机号", applicantPhone.getText().toString());
                jsonObject.put("投保人身份证", applicantID.getText().toString());
            }

            if (hasjiaoqiang) {
                jsonObject.put("交强险保险起期", jiaoqing_choose_time.getText().toString());
            }
            if (hasShangye) {
                jsonObject.put("商业险保险起期", shangye_choose_time.getText().toString());
                jsonObject.put("乘客座位险", chengke.getText().toString());
                jsonObject.put("划痕险", huahen.getText().toString());
                jsonObject.put("司机座位险", siji.getText().toString());
                jsonObject.put("指定专修厂特约险", teyue.getText().toString());
                jsonObject.put("无法找到第三方责任险", disanfang_notfound.getText().toString());
                jsonObject.put("涉水险", sheshui.getText().toString());
                jsonObject.put("玻璃破碎险", boli.getText().toString());
                jsonObject.put("盗抢险", daoqiang.getText().toString());
                jsonObject.put("第三方责任险", disanfang.getText().toString());
                jsonObject.put("自燃险", ziran.getText().toString());
                jsonObject.put("车辆损失险", sunshi.getText().toString());
            }

            // The district key is always sent as an empty string.
            jsonObject.put("投保区县", "");
            // The city text already has the " - " separators inserted by sendInitImageMessage.
            jsonObject.put("投保城市", chooseCity.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Wraps the whole order in a single form field named requestData, sent next to the file parts.
     */
    private Map<String, String> getPostMap(OrderSubmitItem orderSubmitItem) {
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("requestData", orderSubmitItem.toJsonString());
        return postMap;
    }

    /**
     * Builds a one-unit order from the fetched product. It attaches the photo file names to a
     * custom product and the form JSON as options, then uploads the photo files together with the
     * order. The caller has already checked every slot, so each path here is non-null and
     * non-empty.
     */
    private void payForChexian() {
        if (currentProduct == null)
            return;
        initAddressList();
        Goods goods = MerchantsGoodsDetailsModule
                .getGoodsFromMerchantsGoods(currentProduct, null);
        goods.setGoodsNum(1f);
        SapeCustomProduct customProduct = new SapeCustomProduct();
        customProduct.setLabel("label");
        customProduct.setDescription("description");
        List<UploadFile> fileParaList = new ArrayList<UploadFile>();
        List<String> filePaths = new ArrayList<String>();
        for (AuditPhotoItem auditPhotoItem : view1Data) {
            String path = auditPhotoItem.iconPath;
            filePaths.add(path);
        }

        // With the four slots from initView1Data this is always "images[]". The plain "images"
        // would be used only if the list held exactly one path.
        String FORM_PARAM_NAME = filePaths.size() == 1 ? "images" : "images[]";

        JSONArray imageArray = new JSONArray();
        for (int i = 0; i < filePaths.size(); i++) {
            String filePath = filePaths.get(i);
            File file = new File(filePath);
            // Only the file name goes into the image list, while the upload part carries the full
            // path under the shared form name.
            String imageName = file.getName();
            imageArray.put(imageName);

            UploadFile uploadFile = new UploadFile();
            uploadFile.fileName = FORM_PARAM_NAME;
            uploadFile.filePath = filePath;
            fileParaList.add(uploadFile);
        }

        customProduct.setImageList(imageArray);
        goods.setSapeCustomProduct(customProduct);
        List<Goods> selectedGoodsList = new ArrayList<Goods>();
        selectedGoodsList.add(goods);
        // The address list is the empty list from initAddressList.
        OrderSubmitItem orderSubmitItem = MakeProductOrderTask
                .getSapeOrderSubmitItem(selectedGoodsList, addressList, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("editable", 1);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The order's sysconfig is set to {"editable":1}.
        orderSubmitItem.setSysconfig(jsonObject);
        orderSubmitItem.setOptions(makeSubmitOptionsJson());
        final UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
                fileParaList, getPostMap(orderSubmitItem));
        // The branch below then sets the final URL from payWayCode.
        task.setCurrentUrl(ServerConfig.zhifubaoAddOrderUrl);
        if (PayModuleItem.payWay_alipay(payWayCode)) {
            task.setCurrentUrl(ServerConfig.zhifubaoAddOrderUrl);
        } else if (PayModuleItem.payWay_weixin(payWayCode)) {
            task.setCurrentUrl(ServerConfig.weixinPayAddUrl);
        } else {
            task.setCurrentUrl(ServerConfig.cashAddUrl);
        }
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // An order number from an earlier success stays in the field, so the dialog
                    // shows whenever the field is non-empty after parsing.
                    if (jsonObject.has("orderNumber")) {
                        orderNumber = jsonObject.getString("orderNumber");
                    }
                    if (orderNumber != null && !orderNumber.equals("")) {
                        AyDialog.showSimpleMsgOnlyOk(context, "提交成功,请等待报价!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String reason) {
                // On failure no state changes, so the user can press the button again and
                // resubmit.
                Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
            }
        });
        task.execute();
    }

    /**
     * Creates the address list on first use and keeps the same list for later submits.
     */
    private void initAddressList() {
        if (null == addressList) {
            addressList = new ArrayList<SuyunSingleAddressInfo>();
        }
    }

    /**
     * AppFlags.inputCheckEnabled turned off skips all page-one validation. The && chain stops at
     * the first empty field, so only one prompt appears. For example, a filled car number but an
     * empty owner name shows the owner-name prompt and checks nothing further.
     */
    private boolean checkPart1Info() {
        if (AppFlags.inputCheckEnabled == false) {
            return true;
        }
        return checkEditText(carNumber) && checkEditText(ownerName)
                && checkEditText(brandModel) && checkEditText(vinNo)
                && checkEditText(engineNumber) && checkEditText(createDate)
                && (isTransfer ? checkEditText(transferDate) : true)
                && checkEditText(ownerId) && checkEditText(ownerPhone)
                && (theSame_be_bao ? true : checkEditText(sponsorName))
                && (theSame_be_bao ? true : checkEditText(sponsorID))
                && (theSame_be_bao ? true : checkEditText(sponsorPhone))
                && (theSame_bao ? true : checkEditText(applicantName))
                && (theSame_bao ? true : checkEditText(applicantID))
                && (theSame_bao ? true : checkEditText(applicantPhone));
    }

    /**
     * Requires at least one insurance kind, then the city, then the start date of each enabled
     * kind. With commercial insurance on, it also requires all eleven coverage selections,
     * stopping at the first empty one.
     */
    private boolean checkPart2Info() {
        if (AppFlags.inputCheckEnabled == false) {
            return true;
        }
        if (!hasjiaoqiang && !hasShangye) {
            AyDialog.showSimpleMsgOnlyOk(context, "请选择至少一个保险");
            return false;
        }
        return (checkEditText(chooseCity))
                && (hasjiaoqiang ? checkEditText(jiaoqing_choose_time) : true)
                &&
                (hasShangye ? (checkEditText(shangye_choose_time) &&
                        checkEditText(sunshi) &&
                        checkEditText(disanfang) &&
                        checkEditText(siji) &&
                        checkEditText(chengke) &&
                        checkEditText(daoqiang) &&
                        checkEditText(boli) &&
                        checkEditText(huahen) &&
                        checkEditText(ziran) &&
                        checkEditText(sheshui) &&
                        checkEditText(teyue) &&
                        checkEditText(disanfang_notfound)) : true);
    }

    /**
     * This check does not depend on inputCheckEnabled. Each of the four slots must hold a
     * non-empty path, and the first missing one is named after "请上传".
     */
    private boolean checkPart3Info() {
        for (AuditPhotoItem photoItem : view1Data) {
            String imagePath = photoItem.iconPath;
            if ((null == imagePath) || (imagePath.equals(""))) {
                AyDialog.showSimpleMsgOnlyOk(context,
                        "请上传" + photoItem.name);
                return false;
            }
        }
        return true;
    }

    /**
     * Treats only an exactly empty text as missing, so whitespace passes. It relies on the view's
     * tag being a String, which every view passed here gets in the init methods.
     */
    private boolean checkEditText(TextView view) {
        if ("".equals(view.getText().toString())) {
            AyDialog.showSimpleMsgOnlyOk(context,
                    (String) view.getTag());
            return false;
        }
        return true;
    }

    /**
     * GONE rather than INVISIBLE, so a disabled insurance section takes up no space.
     */
    private void checkTheLayout(boolean isCheck, View layout) {
        if (isCheck) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the three insured-person rows and their divider lines together so no dividers are left
     * behind.
     */
    private void hideBeBaoLayout() {
        be_bao_name.setVisibility(View.GONE);
        be_bao_id.setVisibility(View.GONE);
        be_bao_phone.setVisibility(View.GONE);
        be_bao_name_line.setVisibility(View.GONE);
        be_bao_id_line.setVisibility(View.GONE);
        be_bao_phone_line.setVisibility(View.GONE);
    }

    private void showBeBaoLayout() {
        be_bao_name.setVisibility(View.VISIBLE);
        be_bao_id.setVisibility(View.VISIBLE);
        be_bao_phone.setVisibility(View.VISIBLE);
        be_bao_name_line.setVisibility(View.VISIBLE);
        be_bao_id_line.setVisibility(View.VISIBLE);
        be_bao_phone_line.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the views that hideBeBaoLayout and showBeBaoLayout use. It must run before either of
     * them is called.
     */
    private void initBeBaoLayout(View view) {
        be_bao_name = (TableRow) findViewById(view,
                ResourceIndex.getResourceId("R.id.be_bao_layout_name"));
        be_bao_id = (TableRow) findViewById(view,
                ResourceIndex.getResourceId("R.id.be_bao_layout_id"));
        be_bao_phone = (TableRow) findViewById(view,
                ResourceIndex.getResourceId("R.id.be_bao_layout_phone"));
        be_bao_name_line = (LinearLayout) findViewById(view,
                ResourceIndex.getResourceId("R.id.be_bao_layout_name_line"));
        be_bao_id_line = (LinearLayout) findViewById(view,
                ResourceIndex.getResourceId("R.id.be_bao_layout_id_line"));
        be_bao_phone_line = (LinearLayout) findViewById(view,
                ResourceIndex.getResourceId("R.id.be_bao_layout_phone_line"));
    }

    /**
     * Applicant counterpart of hideBeBaoLayout, covering the same six views.
     */
    private void hideBaoLayout() {
        bao_name.setVisibility(View.GONE);
        bao_id.setVisibility(View.GONE);
        bao_phone.setVisibility(View.GONE);
        bao_name_line.setVisibility(View.GONE);
        bao_id_line.setVisibility(View.GONE);
        bao_phone_line.setVisibility(View.GONE);
    }

    private void showBaoLayout() {
        bao_name.setVisibility(View.VISIBLE);
        bao_id.setVisibility(View.VISIBLE);
        bao_phone.setVisibility(View.VISIBLE);
        bao_name_line.setVisibility(View.VISIBLE);
        bao_id_line.setVisibility(View.VISIBLE);
        bao_phone_line.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the applicant rows. initPart1Views calls this before hideBaoLayout or showBaoLayout.
     */
    private void initBaoLayout(View view) {
        bao_name = (TableRow) findViewById(view,
                ResourceIndex.getResourceId("R.id.bao_layout_name"));
        bao_id = (TableRow) findViewById(view,
                ResourceIndex.getResourceId("R.id.bao_layout_id"));
        bao_phone = (TableRow) findViewById(view,
                ResourceIndex.getResourceId("R.id.bao_layout_phone"));
        bao_name_line = (LinearLayout) findViewById(view,
                ResourceIndex.getResourceId("R.id.bao_layout_name_line"));
        bao_id_line = (LinearLayout) findViewById(view,
                ResourceIndex.getResourceId("R.id.bao_layout_id_line"));
        bao_phone_line = (LinearLayout) findViewById(view,
                ResourceIndex.getResourceId("R.id.bao_layout_phone_line"));
    }

    /**
     * Receives text results and uses operation to decide which field they fill. The parameter
     * shadows the imagePath field, so this method never changes the stored crop path.
     */
    @Override
    public void sendInitImageMessage(String imagePath) {
        super.sendInitImageMessage(imagePath);

        switch (operation) {
        case op_jiaoqiang_date:
            jiaoqing_choose_time.setText(imagePath);
            break;
        case op_shangye_date:
            shangye_choose_time.setText(imagePath);
            break;
        case op_zhuche_date:
            createDate.setText(imagePath);
            break;
        case op_guohu_date:
            transferDate.setText(imagePath);
            break;
        case op_choose_city:
            // City parts come back joined by "|". For example, "A|B" is shown as "A - B".
            chooseCity.setText(imagePath.replaceAll("\\|", " - "));
            break;
        case op_sunshi:
            sunshi.setText(imagePath);
            break;
        case op_disanfang:
            disanfang.setText(imagePath);
            break;
        case op_siji:
            siji.setText(imagePath);
            break;
        case op_chengke:
            chengke.setText(imagePath);
            break;
        case op_daoqiang:
            daoqiang.setText(imagePath);
            break;
        case op_boli:
            boli.setText(imagePath);
            break;
        case op_huahen:
            huahen.setText(imagePath);
            break;
        case op_ziran:
            ziran.setText(imagePath);
            break;
        case op_sheshui:
            sheshui.setText(imagePath);
            break;
        case op_teyue:
            teyue.setText(imagePath);
            break;
        case op_disanfang_notfound:
            disanfang_notfound.setText(imagePath);
            break;
        case op_take_photo:
            // A camera or gallery path is sent to the cropper first. The cropped result then
            // arrives separately through sendCropImageMessage.
            editImage(imagePath);
            break;
        }
    }

    @Override
    public void sendCropImageMessage(String dataParam) {
        // The grid is updated through the handler message rather than directly in this method.
        super.sendCropImageMessage(dataParam);
        Message msg = new Message();
        msg.what = initImage;
        // A null crop result keeps the previous path and sends no message, so no cell changes.
        if (null != dataParam) {
            imagePath = dataParam;
            handler.sendMessage(msg);
        }
    }

    /**
     * Passes the raw image path as before_crop_image and waits for the crop result with
     * DazibaoModule.RESULT_CropImage.
     */
    private void editImage(String dataParam) {
        Intent i = new Intent(context, CropImageActivity.class);
        i.putExtra("before_crop_image", dataParam);
        ((FragmentActivity) context).startActivityForResult(i,
                DazibaoModule.RESULT_CropImage);
    }

    /**
     * Sets up the title bar's left icon. When specialModeFlag is set, it shows the right icon for
     * the two special apps and hides itself otherwise. On a click it first steps the pager back
     * one page, and only on page zero does it leave, using the navigation that fits the current
     * mode and app.
     */
    private void editLeftIcon(ImageView title_back) {
        title_back.setEnabled(true);
        title_back.setClickable(true);
        if (AppConfig.specialModeFlag) {
            if (CurrentApp.currentAppIsKuaigou()
                    || CurrentApp.currentAppIsQrcode()) {
                title_back.setImageResource(AppConfig.rightIconRes);
            } else {
                title_back.setVisibility(View.GONE);
            }
        } else {
            title_back.setVisibility(View.VISIBLE);
            title_back.setImageResource(AppConfig.leftIconRes);
        }
        title_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                // Going back moves one page at a time (2 to 1, 1 to 0) and keeps viewPagerPosition
                // in step with the pager.
                if (viewPagerPosition == 1) {
                    viewPagerPosition = 0;
                    viewPager.setCurrentItem(viewPagerPosition, true);
                } else if (viewPagerPosition == 2) {
                    viewPagerPosition = 1;
                    viewPager.setCurrentItem(viewPagerPosition, true);
                } else if (!AppConfig.specialModeFlag) {
                    // Outside special mode, leaving page zero pops and finishes the current
                    // activity.
                    ActivityStack.popAndFinish();
                } else if (CurrentApp.currentAppIsKuaigou()) {
                    MousekeTools.displayNextUi(null, null,
                            SpotLiveEngine.FRAME_TYPE_CampusModule, "", null,
                            SpotLiveEngine.userInfo, context);
                } else if (CurrentApp.currentAppIsQrcode()) {
                    MousekeTools.displayNextUi(null, null,
                            SpotLiveEngine.FRAME_TYPE_HISTORY, "", null,
                            SpotLiveEngine.userInfo, context);
                }
            }
        });
    }

    /**
     * Syncs the date, runs the base start, builds all three pages, fetches the product for the
     * transaction's item, and then configures the back icon, which comes from the base class. The
     * product fetch runs in the background, so the form is usable before currentProduct is set.
     */
    public void setAndStart(AyTransaction ayTransaction) {
        syncDate(false);
        super.setAndStart(ayTransaction);
        initMainLayout();
        Item currentItem = MousekeTools.getItemWithTransaction(ayTransaction);
        getProduct(currentItem);
        editLeftIcon(title_back);
    }

}
