/*
 * Drives a form screen that publishes a new service item for the user's booth, or edits or deletes
 * an existing one. The form holds one picture, a name, a price, a category and a description.
 * setAndStart reads the mode from the passed JSON object and loads booth info, after login if
 * needed. It then builds the form, fills it from the static editProduct when editing, and starts a
 * one-shot location lookup. Picking a category fetches a template product whose layout may lock
 * the fields and whose special price sets the price floor. Submit validates the form and sends the
 * product request plus, for an edited product that already has a picture, a separate picture
 * update; a shared counter shows success only after both have answered.
 */
package com.dalrator.sdk.ui.module.sape;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.amap.api.location.AMapLocation;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsAttribute;
import com.dalrator.sdk.beans.merchants.MerchantsAttributes;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsPricing;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseBoothModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseProductModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseKindActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActionSheet.ActionSheetListener so the photo source sheet opened by showActionSheet
 * reports the chosen button to onOtherButtonClick on this module.
 */
public class SapeReleaseProductModule extends SpotliveModule implements
        ActionSheet.ActionSheetListener {

    /**
     * Mode of this screen, release or edit, read from the transaction object in initObject. It
     * defaults to release and decides whether the delete button shows.
     */
    private int currentOperation = release;
    public static final int release = 1;
    public static final int edit = 2;
    /**
     * Key under which the caller's JSON object carries the mode value.
     */
    public static String operationTag = "sape_operationTag";

    ScrollView mainLayout;
    SpotliveImageView productImg;
    EditText productName;
    EditText productPrice;
    EditText productCate;
    EditText productDesc;
    AyButton deleteService;// 删除服务
    AyButton submit;// 提交
    /**
     * Booth the item belongs to, taken from cached booth info or from the server. submit refuses
     * to send while it is null, and getPostMap uses its name and id.
     */
    Merchants currentMerchants;
    /**
     * Static, so every instance of this module shares it. initObject clears it in release mode.
     * When set, it is the product being edited: it prefills the form, feeds price and attribute
     * values, and is updated in place after a successful save or delete.
     */
    public static MerchantsProduct editProduct;
    /**
     * Stock count sent with every submitted product and with each attribute set built in
     * getAttrSetArray.
     */
    int quantity = 9999;
    MapLocationManager locationManager;

    /**
     * currentAction records whether the last chooser launched was the photo sheet or the category
     * picker, so sendInitImageMessage and onOtherButtonClick know how to treat the result.
     */
    private static final int action_photo = 1;
    private static final int action_type = 2;
    private int currentAction = action_photo;
    /**
     * Placeholder shown in the picture slot until a product thumbnail or a cropped picture
     * replaces it.
     */
    private int addResId = ResourceIndex.getResourceId("R.drawable.add_image");
    private String uploadImageUrl;

    // 按所选分类从服务器获取的服务信息
    private MerchantsProduct productFromNet;

    // 登录后恢复时需要获取商家信息
    private boolean initPending = false;

    public SapeReleaseProductModule(Context c) {
        super(c);
    }

    @Override
    public void setAndStart(AyTransaction t) {
        this.transaction = t;
        initObject();
        // The layout and the listeners are built even while the login UI is shown. init, which
        // fetches the booth info, runs now when the user is already logged in, or on resume
        // after login.
        if (DalratorLoginAdapter.needLogin(t, null, true)) {
            showLoginUi();
            UserInfoModule.isLogining = true;
            initPending = true;
        } else
            init();
        // The title comes from the item tied to the transaction, when there is one.
        this.item = MousekeTools.getItemWithTransaction(t);
        if (item != null)
            setTitle(item.getTitle());

        // initMainlayout finds the views that setPartViewFunction wires and that
        // initCurrentProduct fills, so these three calls must keep this order.
        initMainlayout();
        setPartViewFunction();
        initCurrentProduct();

        // Location is looked up in the background. A submit made before it answers sends zero
        // coordinates and the fallback place strings set in getPostMap.
        getCityInfo();
    }

    /**
     * Filled by getCityInfo's single location fix. They stay at 0 and empty strings when
     * positioning fails or returns no location.
     */
    double lat = 0, lon = 0;
    String city = "";
    String province = "";
    String district = "";

    private void getCityInfo() {
        locationManager = new MapLocationManager(context);
        locationManager
                .startAndRunOneTime(new MapLocationManager.PositioningListener() {

                    @Override
                    public void onPositionSuccess(AMapLocation location) {
                        if (location != null) {
                            city = location.getCity();
                            province = location.getProvince();
                            lat = location.getLatitude();
                            lon = location.getLongitude();
                            district = location.getDistrict();
                        }
                    }

                    @Override
                    public void onPositionFailed() {

                    }
                });
    }

    /**
     * When cached booth info exists it is used at once and refreshed quietly with the progress
     * dialog hidden. With no cache, the refresh shows the dialog.
     */
    private void init() {
        currentMerchants = LazyBossReleaseBoothModule
                .getBoothInfo(context);

        if (currentMerchants == null)
            getAllBoothAndInitMerchants(false);
        else
            getAllBoothAndInitMerchants(true);

    }

    /**
     * Fetches the user's booths, stores the raw reply through saveBoothInfo, and builds
     * currentMerchants from the JSON string under "object" in the first array element. A parse
     * error or an empty array keeps whatever init loaded from the cache. If currentMerchants is
     * still null, the user is told to submit merchant info first and the screen closes after the
     * dialog.
     */
    private void getAllBoothAndInitMerchants(boolean hideDialog) {

        Task_Body_JsonEntity getAllBoothTask = new Task_Body_JsonEntity(
                context);
        getAllBoothTask.setRequestUrl(
                AppHelper.cloudBoothAssetUrl, null);
        getAllBoothTask.hideDialog(hideDialog);
        getAllBoothTask.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                LazyBossReleaseBoothModule.saveBoothInfo(context,
                        result);
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    if (jsonArray.length() > 0) {
                        JSONObject object = jsonArray.optJSONObject(0);
                        if (object.has("object")) {
                            JSONObject infoObj = new JSONObject(
                                    object.getString("object"));
                            currentMerchants = Merchants
                                    .getMerchants(infoObj);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (currentMerchants == null)
                    AyDialog.showSimpleMsgOnlyOk(context, "请您先提交商家信息",
                            new AyDialog.AyDialogListener() {

                                @Override
                                public void afterClick() {
                                    ActivityStack.popAndFinish();
                                }
                            });
            }

            @Override
            public void onFailed(String result) {

            }
        });
        getAllBoothTask.executeFirst(taskTag);
    }

    /**
     * Sends the delete to the same add-item URL, with the body built by
     * MerchantsProduct.getMySelfPostMap. Only a reply without error marks the shared editProduct
     * as deleted and edited by the manager, records the change time in seconds, and closes the
     * screen after the dialog. Any other outcome shows a failure message and leaves the screen
     * open.
     */
    private void deleteProduct(MerchantsProduct product,
            Merchants currentMerchants) {

        if (product != null) {
            UploadFilesAndMapTask uploadTask = new UploadFilesAndMapTask(
                    context, null, MerchantsProduct.getMySelfPostMap(
                            product, currentMerchants));
            uploadTask
                    .setCurrentUrl(AppHelper.cloudAddItemUrl);
            uploadTask.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {

                @Override
                public void onSuccess(String result) {
                    if (!AyResponseTool.hasError(result)) {
                        editProduct.delete = true;
                        editProduct.beEditByManager = true;
                        LazyBossReleaseProductModule.modifySuccessTime = System.currentTimeMillis() / 1000;
                        AyDialog.showSimpleMsgOnlyOk(context, "删除成功",
                                new AyDialog.AyDialogListener() {

                                    @Override
                                    public void afterClick() {
                                        ActivityStack.popAndFinish();
                                    }
                                });
                    } else
                        AyDialog.showSimpleMsg(context, "删除失败");
                }

                @Override
                public void onFailed() {
                    AyDialog.showSimpleMsg(context, "删除失败");
                }
            });
            uploadTask.executeFirst(taskTag);
        }
    }

    /**
     * Inflates the form into the module's layout and looks up each view. The buttons get their
     * look here and their click handlers later, in setPartViewFunction.
     */
    private void initMainlayout() {
        mainLayout = (ScrollView) View.inflate(context, ResourceIndex
                .getResourceId("R.layout.sape_release_product"), null);
        currentLayout.addView(mainLayout, params);
        initBoothImage(mainLayout);
        initProductBaseInfo(mainLayout);
        initSubmitBtn(mainLayout);
        initDeleteBtn(mainLayout);
    }

    private void initDeleteBtn(View v) {
        deleteService = (AyButton) findViewById(
                v,
                ResourceIndex
                        .getResourceId("R.id.sape_release_product_delete"));
        deleteService.setSpecialBtnByTitleLayoutColor(context, Color.rgb(60, 102,
                146), ThemeColors.lightGray, ThemeColors.white);
        deleteService.setText("删\t\t除");

        // The button is hidden in release mode and for an edited product whose layout is
        // spot_sape_yuyue. Only an edit of any other layout shows it.
        if (canReleaseProduct())
            deleteService.setVisibility(View.GONE);
        else if (editProduct != null
                && editProduct.getSpotLayout() == MerchantsProduct.spot_sape_yuyue)
            deleteService.setVisibility(View.GONE);
        else
            deleteService.setVisibility(View.VISIBLE);
    }

    private void initSubmitBtn(View v) {
        submit = (AyButton) findViewById(v, ResourceIndex
                .getResourceId("R.id.sape_release_product_submit"));
        submit.setSpecialBtnByTitleLayoutColor(context, Color.rgb(60, 102, 146),
                ThemeColors.lightGray, ThemeColors.white);
        submit.setText(getSubmitBtnMsg());
    }

    private void initProductBaseInfo(View v) {
        productName = (EditText) findViewById(v, ResourceIndex
                        .getResourceId("R.id.sape_release_product_name"));
        productPrice = (EditText) findViewById(v, ResourceIndex
                .getResourceId("R.id.sape_release_product_price"));
        productCate = (EditText) findViewById(v, ResourceIndex
                .getResourceId("R.id.sape_release_product_type"));
        productDesc = (EditText) findViewById(v, ResourceIndex
                .getResourceId("R.id.sape_release_product_desc"));
    }

    /**
     * Tapping the picture opens the photo source sheet. currentAction is set first so that the
     * later result is handled as a picture.
     */
    private void initBoothImage(View v) {
        productImg = (SpotliveImageView) findViewById(v, ResourceIndex
                .getResourceId("R.id.sape_release_product_img"));
        this.productImg.setImageResource(addResId);
        this.productImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.productImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                currentAction = action_photo;
                showActionSheet(AppHelper.pickOptions);
            }
        });
    }

    /**
     * The context must be a FragmentActivity, because the sheet needs its support fragment
     * manager. Each button choice comes back to onOtherButtonClick on this module.
     */
    private void showActionSheet(String[] strs) {
        ActionSheet
                .createBuilder(context,
                        ((FragmentActivity) context)
                                .getSupportFragmentManager())
                .setCancelButtonTitle("Cancel")
                .setOtherButtonTitles(strs)
                .setCancelableOnTouchOutside(true)
                .setListener(SapeReleaseProductModule.this).show();

    }

    /**
     * Each click first passes the double-click filter. For delete and submit it then passes the
     * login check, in that order, before any work starts.
     */
    private void setPartViewFunction() {
        deleteService.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                if (LoginUiActivity.needLoginFromLoginActivity(context))
                    return;
                // Repeats the visibility rule from initDeleteBtn, so nothing is deleted from here
                // when there is no product or when its layout is spot_sape_yuyue.
                if (editProduct == null
                        || editProduct.getSpotLayout() == MerchantsProduct.spot_sape_yuyue)
                    return;
                // The delete request runs only from the confirmation dialog's callback.
                AyDialog.showSimpleMsg(context, "确认删除该服务吗？",
                        new AyDialog.AyDialogListener() {

                            @Override
                            public void afterClick() {
                                deleteProduct(editProduct,
                                        currentMerchants);
                            }
                        });
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                if (LoginUiActivity.needLoginFromLoginActivity(context))
                    return;

                boolean checkSuccess = checkEditInfoSuccess();
                if (!checkSuccess)
                    return;
                submit();
            }

        });

        // Opens the category picker in single-choice mode. Its reply comes back through
        // sendInitImageMessage with currentAction set to action_type.
        productCate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                currentAction = action_type;
                Intent i = new Intent();
                i.putExtra("danxuan_tag", true);
                i.setClass(context, MMChooseKindActivity.class);
                ((FragmentActivity) context).startActivityForResult(
                        i, DazibaoModule.RESULT_MM_choose_kind);
            }
        });
    }

    /**
     * Checks name, price, category and description in that order. It stops at the first field that
     * is blank after trimming and shows one message for it. Price text that is not a number passes
     * here and is refused in priceBigSpecial.
     */
    private boolean checkEditInfoSuccess() {
        boolean checkSuccess = false;
        if ("".equals(productName.getText().toString().trim())) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入商品名");
            return checkSuccess;
        }
        if ("".equals(productPrice.getText().toString().trim())) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入销售价");
            return checkSuccess;
        }
        if ("".equals(productCate.getText().toString().trim())) {
            AyDialog.showSimpleMsgOnlyOk(context, "请选择分类");
            return checkSuccess;
        }
        if ("".equals(productDesc.getText().toString().trim())) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入描述");
            return checkSuccess;
        }
        return true;
    }

    /**
     * Checks that booth info is present before the price rules. An id is passed only when editing,
     * and getPostMap then adds it as pid.
     */
    private void submit() {
        if (currentMerchants == null) {
            AyDialog.showSimpleMsgOnlyOk(context, "没有商家信息");
            return;
        }

        String id = null;
        if (editProduct != null)
            id = editProduct.getId() + "";

        boolean priceBigSpecial = priceBigSpecial();
        if (!priceBigSpecial)
            return;

        releaseProduct(id);

    }

    /**
     * This returns false, which blocks submission, when neither productFromNet nor editProduct is
     * set, so some base price is always required. Text that is not a number is refused here, since
     * checkEditInfoSuccess only rejects empty text.
     */
    private boolean priceBigSpecial() {
        double sellPrice;
        try {
            sellPrice = Double.parseDouble(productPrice.getText()
                    .toString());
        } catch (NumberFormatException e) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入销售价");
            return false;
        }
        // A picked category takes precedence over the edited product, and its special price itself
        // is the floor. Example: with a special price of 50, an entered 50 is refused and 50.5 is
        // accepted. The dialog shows the floor cut to an int.
        if (productFromNet != null) {
            double specialPrice = productFromNet.getSpecialPrice();
            if ((sellPrice - specialPrice) > 0)
                return true;
            else {
                AyDialog.showSimpleMsgOnlyOk(context, "定制价格必须大于"
                        + (int) specialPrice + "元");
                return false;
            }
        } else if (editProduct != null) {
            // For an edited product, the floor is its price minus its special price. Example:
            // price 100 and special price 20 give a floor of 80, so 80 is refused and 81 passes.
            double specialPrice = editProduct.getPrice()
                    - editProduct.getSpecialPrice();
            if ((sellPrice - specialPrice) > 0)
                return true;
            else {
                AyDialog.showSimpleMsgOnlyOk(context, "定制价格必须大于"
                        + (int) (specialPrice) + "元");
                return false;
            }
        }
        return false;
    }

    /**
     * 创建或者修改服务
     * 
     * @param id
     */
    private void releaseProduct(String id) {
        // Reset before each submit. The picture step and the product reply each add one, and
        // success shows when the count reaches 2.
        count_ReleaseProduct_Add_ModifyPic = 0;

        // Runs before the product request is built. When there is nothing to update, it adds its
        // count at once.
        modifyMerchantsPicture();

        // When the edited product already has a first image, the new picture goes through
        // modifyMerchantsPicture as an update of that image, and the product request carries no
        // file. A new product, or an edited one without an image, uploads the picked picture with
        // the product.
        List<UploadFile> uploadList = null;
        if (editProduct != null) {
            if (editProduct.getFirstImg() == null)
                uploadList = UploadFile.getUploadFiles(imagesUrl);
        } else
            uploadList = UploadFile.getUploadFiles(imagesUrl);

        UploadFilesAndMapTask uploadTask = new UploadFilesAndMapTask(
                context, uploadList, getPostMap(id));
        uploadTask.setCurrentUrl(AppHelper.cloudAddItemUrl);
        uploadTask.setTag(taskTag);
        uploadTask.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                // The counter is bumped only for a successful reply, so an error reply or a
                // malformed reply does not count toward the pair. An error reply shows the
                // failure message.
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.has("err")) {
                        int err = object.getInt("err");
                        if (err == 0) {
                            count_ReleaseProduct_Add_ModifyPic++;
                            if (object.has("productHandler")) {
                                JSONObject infoObj = new JSONObject(
                                        object.getString("productHandler"));

                                if (editProduct != null) {
                                    // The returned product data is copied into the shared
                                    // editProduct, and its images are replaced only when the reply
                                    // holds a non-empty list, so holders of that object see the
                                    // saved values.
                                    MerchantsProduct.clone2Product(infoObj, editProduct);
                                    if (object.has("images")) {
                                        List<MerchantsImage> images = MerchantsImage
                                                .getMerchantsImages(object
                                                        .getString("images"));
                                        if (images.size() > 0) {
                                            editProduct
                                                    .setProductImgs(images);
                                        }
                                    }
                                    LazyBossReleaseProductModule.modifySuccessTime = System
                                            .currentTimeMillis() / 1000;
                                    editProduct.beEditByManager = true;
                                }

                            }
                            // This success dialog and the one in modifyMerchantsPicture both wait
                            // for the counter to reach 2. The count is one from
                            // modifyMerchantsPicture (either its early return or its success
                            // callback) plus one from this callback, so the dialog shows only
                            // after both requests have answered, whichever answers last.
                            if (count_ReleaseProduct_Add_ModifyPic == 2)
                                AyDialog
                                        .showSimpleMsgOnlyOk(
                                                context,
                                                getReleaseSuccessMsg(),
                                                new AyDialog.AyDialogListener() {

                                                    @Override
                                                    public void afterClick() {
                                                        ActivityStack
                                                                .popAndFinish();
                                                    }
                                                });
                        } else {
                            AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
                        }
                    } else {
                        // A reply without an err field is treated as a failure too.
                        AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is only logged. No dialog shows and the screen
                    // stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String result) {
                AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
            }
        });
        uploadTask.execute();
    }

    /**
     * Counts the finished halves of a submit: one from modifyMerchantsPicture and one from the
     * product reply.
     */
    int count_ReleaseProduct_Add_ModifyPic = 0;

    /**
     * There is nothing to update when there is no cropped picture, no edited product, or an edited
     * product without a first image; each of these counts as done at once. Otherwise it uploads
     * the cropped file to the media update URL, tied to that image's id.
     */
    private void modifyMerchantsPicture() {
        if (imagesUrl.size() == 0 || editProduct == null) {
            count_ReleaseProduct_Add_ModifyPic++;
            return;
        }
        MerchantsImage img = editProduct
                .getFirstImg();
        if (img == null) {
            count_ReleaseProduct_Add_ModifyPic++;
            return;
        }

        UploadFilesAndMapTask uploadTask = new UploadFilesAndMapTask(
                context, UploadFile.getUploadFiles(imagesUrl),
                getModifyPicPostMap(img));
        uploadTask.setTag(taskTag);
        uploadTask.setCurrentUrl(AppHelper.cloudUpdateMediaUrl);
        uploadTask.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                count_ReleaseProduct_Add_ModifyPic++;
                if (count_ReleaseProduct_Add_ModifyPic == 2)
                    AyDialog.showSimpleMsgOnlyOk(context,
                            getReleaseSuccessMsg(),
                            new AyDialog.AyDialogListener() {

                                @Override
                                public void afterClick() {
                                    ActivityStack.popAndFinish();
                                }
                            });
            }

            @Override
            public void onFailed(String result) {
                // A failed picture update does not count, so the product success callback
                // cannot reach 2 and report success.
                AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
            }
        });
        uploadTask.executeFirst();
    }

    /**
     * Keeps the cropped file path in imagesUrl, which releaseProduct and modifyMerchantsPicture
     * read, and shows the bitmap in the picture slot.
     */
    @Override
    public void sendCropImageMessage(String msg) {
        super.sendCropImageMessage(msg);
        uploadImageUrl = msg;
        // Each crop replaces the earlier one in the list, so only the last picked picture is
        // uploaded.
        imagesUrl.clear();
        imagesUrl.add(uploadImageUrl);
        productImg.setImageBitmap(WebImageCache.readBitMap(msg));
    }

    /**
     * When editing, fills the form with the name, first image thumbnail, price text, short
     * description and stored category.
     */
    private void initCurrentProduct() {
        if (editProduct != null) {
            productName.setText(editProduct.getName());
            MerchantsImage.showPimgthumb(
                    editProduct.getFirstImg(), productImg);
            // The price is written as the double's string form, for example 100.0, which
            // priceBigSpecial and getPostMap parse back.
            String price = editProduct.getPrice() + "";
            productPrice.setText(price);
            productDesc.setText(editProduct
                    .getShortDescription());
            productCate.setText(editProduct.registry_PRODUCTCLASSIFY);
        }
    }

    /**
     * Results from the category picker and from the photo chooser both arrive here. currentAction,
     * set when each was launched, tells them apart.
     */
    @Override
    public void sendInitImageMessage(String msg) {
        super.sendInitImageMessage(msg);
        switch (currentAction) {
        case action_type:
            // 分类结果格式为 "分类名-服务id"
            String[] tempArray = msg.split("-");
            if (tempArray.length == 2) {
                productCate.setText(tempArray[0]);
                String typeId = tempArray[1];
                if (typeId.equals("null") || "".equals(typeId))
                    return;
                getProductById(typeId);
            } else
                productCate.setText(msg);
            break;
        case action_photo:
            // A picked photo goes to the crop screen before it is used.
            editImage(msg);
            break;
        }

    }

    private void editImage(String msg) {
        Intent i = new Intent(context, CropImageActivity.class);
        i.putExtra("before_crop_image", msg);
        ((FragmentActivity) context).startActivityForResult(i,
                DazibaoModule.RESULT_CropImage);
    }

    /**
     * Asks the sync URL for the template product of the chosen category. The first returned option
     * becomes productFromNet, which then drives field locking, the price floor, spotLayout,
     * priority and the attribute sets. A failure or an empty list leaves productFromNet unchanged.
     */
    private void getProductById(String typeId) {
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        JSONObject postDataObj = TaskJsonBody
                .json_GetProductDetailsById(typeId);
        task.setRequestUrl(AppHelper.syncUrl, postDataObj);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.has("options")) {
                        List<MerchantsProduct> productList = MerchantsProduct
                                .getMerchantsProductsFromStr(object
                                        .getString("options"));
                        if (productList.size() > 0) {
                            productFromNet = productList.get(0);
                            updateProductFromNet(productFromNet);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String result) {

            }
        });
        task.executeFirst(taskTag);
    }

    /**
     * spot_sape_dingzhi unlocks the fields for the user's own values. spot_sape_yuyue fills name,
     * sell price and description from the template and locks them. Any other layout leaves the
     * fields as they are.
     */
    private void updateProductFromNet(MerchantsProduct productFromNet) {
        switch (productFromNet.getSpotLayout()) {
        case MerchantsProduct.spot_sape_dingzhi:
            productName.setEnabled(true);
            productPrice.setEnabled(true);
            productDesc.setEnabled(true);
            break;
        case MerchantsProduct.spot_sape_yuyue:
            productName.setText(productFromNet.getName());
            productPrice
                    .setText(String.valueOf(productFromNet.getSellPrice()));
            productDesc.setText(productFromNet.getShortDescription());
            productName.setEnabled(false);
            productPrice.setEnabled(false);
            productDesc.setEnabled(false);
            break;
        }
    }

    /**
     * Release clears the shared editProduct, while edit keeps whatever it holds. With no object,
     * no key, or a value that is not an int, the mode stays release and editProduct is untouched.
     */
    private void initObject() {
        JSONObject jsonObject = (JSONObject) this.getObject();
        if (jsonObject == null)
            return;
        if (jsonObject.has(operationTag)) {
            try {
                currentOperation = jsonObject.getInt(operationTag);
                switch (currentOperation) {
                case release:
                    editProduct = null;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the whole product request as JSON under the single form field requestData.
     * Edited-product values fill weight, shipping, price range, description, delivery flag,
     * priority, sku and layout. A picked category then overrides the layout and special price. A
     * JSON error is only logged, so a partly filled object is still sent.
     */
    private Map<String, String> getPostMap(String id) {
        JSONObject object = new JSONObject();
        try {
            // 商品已经存在，添加商品id，用于修改
            if (id != null && !id.equals(""))
                object.put("pid", id);
            String name = productName.getText().toString().trim();
            String price = productPrice.getText().toString();

            JSONObject categoryId = new JSONObject();
            categoryId.put("name", currentMerchants.getName());
            categoryId.put("boundBoothId", currentMerchants.getId());
            object.put("categoryId", categoryId);

            object.put("name", name);
            object.put("quantity", quantity);
            object.put("startDate", System.currentTimeMillis() / 1000);
            object.put("quantityUnit", "");
            object.put("brand", "");
            object.put("price", price);

            // Defaults used for a new product without a picked category.
            double weight = 0, shipping = 0, minimumPrice = 0, maximumPrice = 0, specialPrice = 0;
            String description = "description";
            String isELE = "no", sku = "";
            int spotLayout = 0, priority = 0;
            // The special-price window starts now, in seconds, and ends a fixed number of seconds
            // later.
            String specialPriceFrom = System.currentTimeMillis() / 1000 + "", specialPriceTo = (System
                    .currentTimeMillis() / 1000 + 2049840000L)
                    + "";
            // On the submit path, priceBigSpecial has already parsed this same text, so this parse
            // goes through.
            double proceNumber = Double.parseDouble(price);
            if (editProduct != null) {
                weight = editProduct.getWeight();
                shipping = editProduct.getShippingPrice();
                MerchantsPricing pricing = editProduct.getPricing();
                if (pricing != null) {
                    minimumPrice = pricing.minimumPrice;
                    maximumPrice = pricing.maximumPrice;
                }
                String des = editProduct.getDescription();
                if (des != null && !des.equals(""))
                    description = des;
                // An eDelivery value of 1 is sent as "no"; any other value is sent as "yes".
                isELE = (editProduct.geteDelivery() - 1 == 0) ? "no"
                        : "yes";
                priority = editProduct.getPriority();
                sku = editProduct.getSku();

                spotLayout = editProduct.getSpotLayout();
                // specialPrice is the entered price minus the product's floor. Example: entered
                // 120, price 100 and special price 20 give a floor of 80 and a specialPrice of 40,
                // after MousekeTools.checkDouble.
                specialPrice = proceNumber
                        - (editProduct.getPrice() - editProduct
                                .getSpecialPrice());
                specialPrice = MousekeTools.checkDouble(specialPrice);
            }

            // level = 74 的服务 priority = 999999
            if (productFromNet != null) {
                // Runs after the edit branch, so a picked category replaces the layout and special
                // price taken from editProduct. Example: entered 120 with a template special price
                // of 50 sends 70.
                spotLayout = productFromNet.getSpotLayout();
                if (spotLayout == MerchantsProduct.spot_sape_yuyue)
                    priority = 999999;
                specialPrice = proceNumber
                        - productFromNet.getSpecialPrice();
                specialPrice = MousekeTools.checkDouble(specialPrice);
            }
            object.put("specialPrice", specialPrice);
            object.put("specialPriceFrom", specialPriceFrom);
            object.put("specialPriceTo", specialPriceTo);

            object.put("spotLayout", spotLayout);
            object.put("sku", sku);
            object.put("priority", priority);
            object.put("eDelivery", isELE);
            object.put("endDate", "");
            object.put("description", description);
            object.put("weight", weight);
            object.put("shipping", shipping);
            object.put("minPrice", minimumPrice);
            object.put("maxPrice", maximumPrice);

            object.put("metaDescription", "");
            object.put("latitude", lat);
            object.put("longitude", lon);
            object.put("fromChinaMap", "no");

            // Missing or empty place names are replaced with fixed defaults and written back to
            // the fields, so later submits reuse them.
            if (city == null)
                city = "北京市";
            else
                city = city.equals("") ? "北京市" : city;
            if (district == null)
                district = "朝阳区";
            else
                district = district.equals("") ? "朝阳区" : district;
            if (province == null)
                province = "北京市";
            else
                province = province.equals("") ? "北京市" : province;

            object.put("city", city);
            object.put("region", province);
            object.put("country", "中国");

            MerchantsAddress merchantsAddress = currentMerchants
                    .getFirstAddress();
            if (merchantsAddress != null) {
                String province = merchantsAddress.province;
                String city = merchantsAddress.city;
            }

            StringBuffer url = new StringBuffer();
            // The product name, when not empty, is sent as the meta keywords.
            if (!name.equals("")) {
                url.append(name);
            }
            object.put("metaKeywords", url.toString());
            object.put("shortDescription", productDesc.getText()
                    .toString().trim());

            object.put("attrList", getAttrSetArray());

            // The category text shown in the form is stored in the registry object.
            JSONObject regObj = getRegistryObj(productCate
                    .getText().toString());
            object.put("registry", regObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("requestData", object.toString());
        return mMap;
    }

    private String getSubmitBtnMsg() {
        return canReleaseProduct() ? "发\t\t布" : "发\t\t布";
    }

    private String getReleaseSuccessMsg() {
        return canReleaseProduct() ? "发布成功" : "发布成功";
    }

    private boolean canReleaseProduct() {
        return this.currentOperation == release ? true : false;
    }

    /**
     * The picture update names the image by its id as sid, with the edited product's name and sort
     * order 0.
     */
    private Map<String, String> getModifyPicPostMap(MerchantsImage img) {
        Map<String, String> mMap = new HashMap<String, String>();
        JSONObject object = new JSONObject();
        try {
            object.put("sid", img.id);
            object.put("name", editProduct.getName());
            object.put("sortOrder", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMap.put("requestData", object.toString());
        return mMap;
    }

    /**
     * Holds at most one path, the last cropped picture, because sendCropImageMessage clears it
     * before adding.
     */
    List<String> imagesUrl = new ArrayList<String>();

    /**
     * Attribute sets come from editProduct when editing, else from productFromNet, so here the
     * edited product takes precedence, unlike in getPostMap. Each set is sent with
     * updateFirstFound set to yes, the shared quantity, and every attribute id mapped to an empty
     * value. No product or no inventory gives an empty array.
     */
    private JSONArray getAttrSetArray() {
        JSONArray attrArray = new JSONArray();

        MerchantsProduct product = null;
        if (editProduct == null) {
            if (productFromNet != null)
                product = productFromNet;
            else
                return attrArray;
        } else
            product = editProduct;
        if (product.getInventory() == null)
            return attrArray;

        List<MerchantsAttributes> attrSetList = product
                .getInventory().getAttributesList();
        int length = attrSetList.size();
        for (int i = 0; i < length; i++) {
            MerchantsAttributes attributes = attrSetList.get(i);
            List<MerchantsAttribute> attrList = attributes
                    .getAttributeList();

            JSONObject attrSetObj = new JSONObject();
            try {
                attrSetObj.put("updateFirstFound", "yes");
                attrSetObj.put("attrSetId",
                        attributes.getAttrSetId());
                attrSetObj.put("quantity", quantity);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject attrValue = new JSONObject();
            for (MerchantsAttribute merchantsAttribute : attrList) {
                try {
                    attrValue.put(merchantsAttribute.attrId + "", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                attrSetObj.put("attr", attrValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            attrArray.put(attrSetObj);
        }

        return attrArray;
    }

    /**
     * Wraps the category text as the PRODUCT_CLASSIFY property with sort order 1, next to
     * discardForgotten set to 1.
     */
    private JSONObject getRegistryObj(String typeValue) {
        JSONObject object = new JSONObject();
        try {
            object.put("discardForgotten", 1);

            JSONObject properties = new JSONObject();
            JSONObject ZPRODUCTCLASSIFY = new JSONObject();
            ZPRODUCTCLASSIFY.put("sortOrder", 1);
            ZPRODUCTCLASSIFY.put("value", typeValue);
            properties.put("PRODUCT_CLASSIFY", ZPRODUCTCLASSIFY);
            object.put("properties", properties);
        } catch (JSONException e) {
        }
        return object;
    }

    /**
     * After the base refresh, the no-data view is hidden, because this screen shows a form rather
     * than a list.
     */
    @Override
    public void updateList() {
        super.updateList();
        hideNodataLayout();
    }

    /**
     * Only the photo sheet acts on a choice. Index 0 opens the app's camera screen and index 1 the
     * system gallery picker, each with its own request code for the activity result.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (currentAction) {
        case action_photo:
            switch (index) {
            case 0:
                Intent openCameraIntent = new Intent();
                openCameraIntent.setClass(context, DalratorCamera.class);
                ((FragmentActivity) context).startActivityForResult(
                        openCameraIntent, DazibaoModule.RESULT_TAKE_PHOTO);
                break;
            case 1:
                Intent openAlbumIntent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ((FragmentActivity) context).startActivityForResult(
                        openAlbumIntent, DazibaoModule.RESULT_LOAD_IMAGE);
                break;
            }
            break;
        case action_type:
            break;
        }

    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

    }

    /**
     * Each resume rechecks login, so a logged-out user sees the login UI again. After login, the
     * deferred init runs once, and initPending is cleared first so it does not repeat.
     */
    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        if (!DalratorLoginAdapter.hasLogin())
            showLoginUi();
        else {
            hideLoginUi();
            if (initPending) {
                initPending = false;
                init();
            }
        }
    }

}
