/*
 * Builds the form for publishing or editing a "求售" equipment listing, on top of
 * JXBaseReleaseModule. initMainLayout inflates the layout, wires the submit button and the
 * pickers, and fills the fields when editProduct is set. Each picker stores its action code in
 * action_current before it opens, and the callbacks sendInitImageMessage, sendCropImageMessage and
 * onOtherButtonClick switch on that code to decide where a returned value goes. On submit the
 * fields are checked, an image path may be added, and submit() is called. mergeProduct and
 * mergeRegistry turn the field values into a product JSON object and a list of key/value
 * attributes.
 */
package com.dalrator.sdk.ui.module.jixie.release;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_ChooseCityActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JXReleaseQiuShouModule extends JXBaseReleaseModule implements ActionSheet.ActionSheetListener {

    EditText contacts, phone, desc, price, price_max;
    TextView jixing, pinpai, address, xinghao;
    /**
     * Action codes that are stored in action_current so a later callback knows which picker
     * produced its result. The four values are distinct and only need to differ from each other.
     */
    private static final int action_takePhoto = 1, action_jixing = 2, action_pinpai = 3, action_address = 4;
    /**
     * Unit suffix that mergeRegistry appends to both prices and that updateUi strips off again
     * when loading.
     */
    private String danwei = "万元";

    public JXReleaseQiuShouModule(Context context) {
        super(context);
    }

    /**
     * Separator between the minimum and maximum price inside P_JIA_GE. For example, prices 5 and 8
     * are stored as "5万元~8万元".
     */
    public static final String spit = "~";

    /**
     * Checks the fields in a fixed order and shows a message only for the first empty one. It
     * returns true only when none is empty. The text is not trimmed, so a field holding only
     * spaces passes.
     */
    private boolean checkInfo() {
        boolean s = false;
        if (jixing.getText().toString().equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入设备机型");
        } else if (pinpai.getText().toString().equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入设备品牌");
        } else if (xinghao.getText().toString().equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入设备型号");
        } else if (price.getText().toString().equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入设备最低价格");
        } else if (price_max.getText().toString().equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入设备最高价格");
        } else if (address.getText().toString().equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入所在地");
        } else if (contacts.getText().toString().equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入联系人");
        } else if (phone.getText().toString().equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入联系电话");
        } else if (desc.getText().toString().equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入设备描述");
        } else {
            s = true;
        }
        return s;
    }

    /**
     * Sends the picked image path to the crop activity under the extra "before_crop_image". The
     * result comes back with the RESULT_CropImage request code. context must be a
     * FragmentActivity, or the cast throws.
     */
    private void editImage(String filePath) {
        Intent takeFileIntent = new Intent(this.context,
                CropImageActivity.class);
        takeFileIntent.putExtra("before_crop_image", filePath);
        ((FragmentActivity) context).startActivityForResult(takeFileIntent,
                DazibaoModule.RESULT_CropImage);
    }

    /**
     * Only action_takePhoto sets currentStr. For any other code, currentStr keeps its previous
     * value.
     */
    private void initCurrentStr() {
        switch (action_current) {
            case action_takePhoto:
                currentStr = AppHelper.pickOptions;
                break;
        }
    }

    private void initSubmit(View parent) {
        AyButton submit = (AyButton) findViewById(parent, ResourceIndex.resolve("R.id.jx_qiushou_submit"));
        submit.setSpecialBtn(context, ThemeColors.dimGray, ThemeColors.lightGray, ThemeColors.white);
        submit.setText("发\t布");
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
       // The double-click guard runs first, so a rapid second tap neither validates nor submits
       // again.
       if (AvoidDoubleClick.clickAble())   if (checkInfo()) {
                    String type = jixing.getText().toString().trim();
                    // 图片
                    if (editProduct == null) {
                        // A new listing always adds the path that save2Local returns for the type
                        // text.
                        String s = save2Local(context, type);
                        imagesUrl.add(s);
                    } else {
                        // When editing, a path is added only if the type differs from the saved
                        // P_TYPE. An unchanged type adds no extra image.
                        if (!type.equals(editProduct.getValueOtherAttr("P_TYPE"))) {
                            String s = save2Local(context, type);
                            imagesUrl.add(s);
                        }
                    }
                    // json数据合成
                    submit();
                }
            }
        });
    }

    private void initViews(View parent) {
        contacts = (EditText) findViewById(parent, ResourceIndex.resolve("R.id.jx_qiushou_name"));
        phone = (EditText) findViewById(parent, ResourceIndex.resolve("R.id.jx_qiushou_phone"));
        price = (EditText) findViewById(parent, ResourceIndex.resolve("R.id.jx_qiushou_price"));
        desc = (EditText) findViewById(parent, ResourceIndex.resolve("R.id.jx_qiushou_desc"));
        price_max = (EditText) findViewById(parent, ResourceIndex.resolve("R.id.jx_qiushou_price_max"));
        jixing = (TextView) findViewById(parent, ResourceIndex.resolve("R.id.jx_qiushou_jixing"));
        pinpai = (TextView) findViewById(parent, ResourceIndex.resolve("R.id.jx_qiushou_pinpai"));
        xinghao = (TextView) findViewById(parent, ResourceIndex.resolve("R.id.jx_qiushou_xinghao"));
        address = (TextView) findViewById(parent, ResourceIndex.resolve("R.id.jx_qiushou_address"));
        jixing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Single-choice picker filled from the base class's jixingArray. The chosen text
                // comes back through sendInitImageMessage under action_jixing.
                chooseSingleBottom(action_jixing, jixingArray);
            }
        });
        pinpai.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                chooseSingleBottom(action_pinpai, pinpaiArray);
            }
        });
        address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Must be set before launching the city chooser so that sendInitImageMessage
                // parses the returned JSON as an address.
                action_current = action_address;
                Intent intent = new Intent();
                intent.setClass(context, Wlsj_ChooseCityActivity.class);
                ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_MM_choose_city);
            }
        });
    }

    // 显示从相机拍照，还是从手机内部读取
    private void showActionSheet() {
        // Must run before the builder because currentStr supplies the button titles. For
        // action_takePhoto these are AppHelper.pickOptions, whose indexes 0 and 1
        // onOtherButtonClick maps to camera and gallery.
        initCurrentStr();
        ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("Cancel").setOtherButtonTitles(currentStr)
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    /**
     * Runs only in edit mode. It copies the saved attributes back into the fields. The price is
     * restored only when P_JIA_GE splits into exactly two parts; otherwise both price fields stay
     * empty.
     */
    private void updateUi() {
        if (editProduct != null) {
            jixing.setText(editProduct.getValueOtherAttr("P_TYPE"));
            pinpai.setText(editProduct.getValueOtherAttr("P_BRAND"));
            String jiage[] = editProduct.getValueOtherAttr("P_JIA_GE").split(spit);
            if (jiage.length == 2) {
                // replace removes every occurrence of the unit, so "5万元~8万元" yields "5" and "8".
                price.setText(jiage[0].replace(danwei, ""));
                price_max.setText(jiage[1].replace(danwei, ""));
            }
            address.setText(editProduct.getValueOtherAttr("P_REGION"));
            contacts.setText(editProduct.getValueOtherAttr("P_LIAN_XI_REN"));
            phone.setText(editProduct.getValueOtherAttr("P_LIAN_XI_DIAN_HUA"));
            desc.setText(editProduct.getShortDescription());
            xinghao.setText(editProduct.getValueOtherAttr("P_XING_HAO"));
        }
    }

    @Override
    protected void initMainLayout() {
        // The scroll view is added to currentLayout before the fields are bound. updateUi must
        // come after initViews because it writes to the fields that initViews assigns.
        ScrollView scrollView = (ScrollView) View.inflate(context, ResourceIndex.resolve("R.layout.jx_qiushou"), null);
        currentLayout.addView(scrollView, params);
        initSubmit(scrollView);
        initViews(scrollView);
        updateUi();
    }

    @Override
    protected void mergeProduct(JSONObject product) {
        // The product name joins type and brand with a slash, for example "type/brand".
        String name = jixing.getText().toString() + "/" + pinpai.getText().toString();
        try {
            product.put("spotLayout", 176);
            product.put("name", name);
            product.put("shortDescription", desc.getText().toString());
            product.put("metaKeywords", "手机发布");
            // The category is sent as a nested object holding its name and the id of the current
            // merchant's booth.
            JSONObject category = new JSONObject();
            category.put("name", "求售");
            category.put("boundBoothId", currentMerchants.getId());
            product.put("categoryId", category);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject mergeRegistry() {
        // Builds eight attributes in a fixed order. The description is not among them because
        // mergeProduct sends it as shortDescription.
        List<ReleaseOtherAttr> list = new ArrayList<ReleaseOtherAttr>();
        ReleaseOtherAttr r;
        r = new ReleaseOtherAttr();
        r.key = "P_CLASSIFY";
        r.value = "求售";
        list.add(r);
        r = new ReleaseOtherAttr();
        r.key = "P_TYPE";
        r.value = jixing.getText().toString();
        list.add(r);
        r = new ReleaseOtherAttr();
        r.key = "P_BRAND";
        r.value = pinpai.getText().toString();
        list.add(r);
        r = new ReleaseOtherAttr();
        r.key = "P_XING_HAO";
        r.value = xinghao.getText().toString();
        list.add(r);
        r = new ReleaseOtherAttr();
        r.key = "P_JIA_GE";
        // Uses the same format that updateUi parses. For price "5" and max "8" the value is
        // "5万元~8万元", which splits on spit back into two parts.
        r.value = price.getText().toString() + danwei + spit + price_max.getText().toString() + danwei;
        list.add(r);
        r = new ReleaseOtherAttr();
        r.key = "P_REGION";
        r.value = address.getText().toString();
        list.add(r);
        r = new ReleaseOtherAttr();
        r.key = "P_LIAN_XI_REN";
        r.value = contacts.getText().toString();
        list.add(r);
        r = new ReleaseOtherAttr();
        r.key = "P_LIAN_XI_DIAN_HUA";
        r.value = phone.getText().toString();
        list.add(r);
        return getRegistryObj(list);
    }

    @Override
    public void onDismiss(ActionSheet arg0, boolean arg1) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Reacts only when the sheet was opened for action_takePhoto. Index 0 opens the in-app
        // camera and index 1 the system gallery. Both results return to the activity under their
        // DazibaoModule request codes.
        switch (action_current) {
            case action_takePhoto:
                switch (index) {
                    case 0:
                        Intent intent = new Intent();
                        intent.setClass(this.context, DalratorCamera.class);
                        ((FragmentActivity) context).startActivityForResult(intent,
                                DazibaoModule.RESULT_TAKE_PHOTO);
                        break;
                    case 1:
                        Intent pictureIntent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        ((FragmentActivity) context).startActivityForResult(pictureIntent,
                                DazibaoModule.RESULT_LOAD_IMAGE);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void sendCropImageMessage(String imageUrl) {
        super.sendCropImageMessage(imageUrl);
        // A cropped image is appended to imagesUrl. The adapter is refreshed only if it exists,
        // but the path is kept either way.
        switch (action_current) {
            case action_takePhoto:
                imagesUrl.add(imageUrl);
                if (imageAdapter != null) {
                    imageAdapter.setImageUrls(imagesUrl);
                    imageAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void sendInitImageMessage(String arg0) {
        super.sendInitImageMessage(arg0);
        // The base handling runs first. After that, the value is routed by action_current: a photo
        // path goes to cropping, picker text goes to type or brand, and city JSON goes to the
        // address.
        String s = "", province = "", city = "";
        switch (action_current) {
            // 拍照编辑
            case action_takePhoto:
                editImage(arg0);
                break;
            case action_jixing:
                jixing.setText(arg0);
                break;
            case action_pinpai:
                pinpai.setText(arg0);
                break;
            // The JSON fields are joined with nothing between them. If a key is missing, that part
            // is an empty string. If parsing fails, both parts stay empty and the address field is
            // cleared.
            case action_address:// province, city
                try {
                    JSONObject jo = new JSONObject(arg0);
                    if (jo.has("province")) {
                        province = jo.getString("province");
                    }
                    if (jo.has("city")) {
                        city = jo.getString("city");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                s = province + city;
                address.setText(s);
                break;
            default:
                break;
        }
    }

    @Override
    public void setAndStart(AyTransaction mtx) {
        // syncDate(false) is called before the base start.
        syncDate(false);
        super.setAndStart(mtx);
        // The title is changed only when an existing product is being edited.
        if (editProduct != null) setTitle("求售");
    }

}
