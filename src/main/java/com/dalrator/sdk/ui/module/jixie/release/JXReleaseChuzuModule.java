/*
 * Builds a form for publishing or editing a listing. initMainLayout inflates the layout, wires the
 * image grid, the submit button and the picker fields, then refills the form from editProduct when
 * one is present. Each picker stores an action code in action_current before opening its chooser.
 * The result callbacks use that shared code to decide which view gets the returned value, so a
 * picker must set action_current before it starts. On submit, checkInfo gates the send, and
 * mergeProduct and mergeRegistry build the product JSON and attribute registry from the same
 * fields that updateUi reads back.
 */
package com.dalrator.sdk.ui.module.jixie.release;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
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

public class JXReleaseChuzuModule extends JXBaseReleaseModule implements ActionSheet.ActionSheetListener {

    /**
     * Codes kept in action_current to tell which chooser is open; the result callbacks switch on
     * them, so each must stay distinct.
     */
    private static final int action_takePhoto = 1;
    private static final int action_jixing = 2;
    private static final int action_pinpai = 3;
    private static final int action_size = 4;
    private static final int action_date = 5;
    private static final int action_address = 6;
    private static final int action_danwei = 7;
    
    EditText name;
    EditText type;
    EditText price;
    EditText desc;
    EditText lianxiren;
    EditText dianhua;

    TextView jixing;
    TextView pinpai;
    TextView size;
    TextView date;
    TextView address;
    TextView price_danwei;
    /**
     * Price unit chosen by the user or recovered in updateUi. It is kept apart from the price text
     * and appended when the registry is built. It stays empty until one is picked or restored.
     */
    String danwei = "";

    public JXReleaseChuzuModule(Context context) {
        super(context);
    }

    /**
     * Checks the fields in a fixed order and stops at the first empty one, showing one OK-only
     * dialog for it and returning false. Only an exact empty string fails, so text made only of
     * spaces passes.
     */
    private boolean checkInfo() {
        boolean result = true;
        if (name.getText().toString().equals("")) {
            result = false;
            AyDialog.showSimpleMsgOnlyOk(context, "请输入设备标题");
        } else if (jixing.getText().toString().equals("")) {
            result = false;
            AyDialog.showSimpleMsgOnlyOk(context, "请输入设备机型");
        } else if (pinpai.getText().toString().equals("")) {
            result = false;
            AyDialog.showSimpleMsgOnlyOk(context, "请输入设备品牌");
        } else if (type.getText().toString().equals("")) {
            result = false;
            AyDialog.showSimpleMsgOnlyOk(context, "请输入设备型号");
        } else if (size.getText().toString().equals("")) {
            result = false;
            AyDialog.showSimpleMsgOnlyOk(context, "请输入设备大小");
        } else if (date.getText().toString().equals("")) {
            result = false;
            AyDialog.showSimpleMsgOnlyOk(context, "请输入出厂年月");
        } else if (price.getText().toString().equals("")) {
            result = false;
            AyDialog.showSimpleMsgOnlyOk(context, "请输入设备价格");
        } else if (address.getText().toString().equals("")) {
            result = false;
            AyDialog.showSimpleMsgOnlyOk(context, "请输入所在地");
        } else if (lianxiren.getText().toString().equals("")) {
            result = false;
            AyDialog.showSimpleMsgOnlyOk(context, "请输入联系人");
        } else if (dianhua.getText().toString().equals("")) {
            result = false;
            AyDialog.showSimpleMsgOnlyOk(context, "请输入联系电话");
        } else if (desc.getText().toString().equals("")) {
            result = false;
            AyDialog.showSimpleMsgOnlyOk(context, "请输入设备描述");
        }
        return result;
    }

    /**
     * Hands the picked image path to the crop activity under the "before_crop_image" extra, with
     * the shared crop result code, on the hosting FragmentActivity.
     */
    private void editImage(String imgPath) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("before_crop_image", imgPath);
        ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
    }

    /**
     * Only the photo action sets button titles; for any other code currentStr keeps whatever value
     * it already had.
     */
    private void initCurrentStr() {
        switch (action_current) {
            case action_takePhoto:
                currentStr = AppHelper.pickOptions;
                break;
            default:
                break;
        }
    }

    private void initSubmit(View v) {
        AyButton btn = (AyButton) findViewById(v, ResourceIndex.getResourceId("R.id.jx_chuzu_submit"));
        btn.setSpecialBtn(context, ThemeColors.dimGray, ThemeColors.lightGray, ThemeColors.white);
        btn.setText("发\t布");
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // clickAble is tested first, so a throttled tap skips validation and shows no
                // dialog.
                if (AvoidDoubleClick.clickAble() && checkInfo())
                    submit();
            }
        });
    }

    /**
     * Must run before updateUi, which writes into these views; initSubmit may come earlier because
     * checkInfo reads them only on click.
     */
    private void initViews(View v) {
        name = (EditText) findViewById(v, ResourceIndex.getResourceId("R.id.jx_chuzu_name"));
        type = (EditText) findViewById(v, ResourceIndex.getResourceId("R.id.jx_chuzu_xinghao"));
        price = (EditText) findViewById(v, ResourceIndex.getResourceId("R.id.jx_chuzu_price"));
        lianxiren = (EditText) findViewById(v, ResourceIndex.getResourceId("R.id.jx_chuzu_lianxiren"));
        dianhua = (EditText) findViewById(v, ResourceIndex.getResourceId("R.id.jx_chuzu_phone"));
        address = (TextView) findViewById(v, ResourceIndex.getResourceId("R.id.jx_chuzu_address"));
        jixing = (TextView) findViewById(v, ResourceIndex.getResourceId("R.id.jx_chuzu_jixing"));
        pinpai = (TextView) findViewById(v, ResourceIndex.getResourceId("R.id.jx_chuzu_pinpai"));
        size = (TextView) findViewById(v, ResourceIndex.getResourceId("R.id.jx_chuzu_size"));
        date = (TextView) findViewById(v, ResourceIndex.getResourceId("R.id.jx_chuzu_date"));
        desc = (EditText) findViewById(v, ResourceIndex.getResourceId("R.id.jx_chuzu_desc"));
        price_danwei = (TextView) findViewById(v, ResourceIndex.getResourceId("R.id.jx_chuzu_jiage_danwei"));

        address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before the activity starts so the returned city JSON goes to the address
                // case of sendInitImageMessage.
                action_current = action_address;
                Intent choosecity_intent = new Intent();
                choosecity_intent.setClass(context, Wlsj_ChooseCityActivity.class);
                ((FragmentActivity) context).startActivityForResult(choosecity_intent,
                        DazibaoModule.RESULT_MM_choose_city);
            }
        });
        price_danwei.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // sendInitImageMessage has a case for each code used by these pickers and writes
                // the returned value into the matching view.
                chooseSingleBottom(action_danwei, danweiArray);
            }
        });
        jixing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseSingleBottom(action_jixing, jixingArray);
            }
        });
        pinpai.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseSingleBottom(action_pinpai, pinpaiArray);
            }
        });
        size.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseSingleBottom(action_size, sizeArray);
            }
        });
        date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseDate(action_date);
            }
        });
    }

    /**
     * Builds the sheet from currentStr with this module as listener, so a tapped button's index
     * arrives in onOtherButtonClick.
     */
    private void showActionSheet() {
        initCurrentStr();
        ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("Cancel").setOtherButtonTitles(currentStr)
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    /**
     * Does nothing for a new listing. In edit mode it restores every field from the stored
     * attributes, using the same keys mergeRegistry writes.
     */
    private void updateUi() {
        if (editProduct == null) return;
        name.setText(editProduct.getName());
        jixing.setText(editProduct.getValueOtherAttr("P_TYPE"));
        pinpai.setText(editProduct.getValueOtherAttr("P_BRAND"));
        type.setText(editProduct.getValueOtherAttr("P_XING_HAO"));
        size.setText(editProduct.getValueOtherAttr("P_DA_XIAO"));
        date.setText(editProduct.getValueOtherAttr("P_NIAN_YUE"));
        String price_attr = editProduct.getValueOtherAttr("P_JIA_GE");
        String tempPrice = price_attr;
        // Splits the stored price into number and unit. Example with a unit "U" in danweiArray:
        // "300U" gives danwei "U" and price "300". If several units match, the last one in the
        // array wins. replaceAll treats the unit as a regex. If none match, the whole text stays
        // in the price field and danwei keeps its prior value.
        for (String danwei2 : danweiArray) {
            if (price_attr.contains(danwei2)) {
                danwei = danwei2;
                tempPrice = price_attr.replaceAll(danwei, "");
            }
        }
        price.setText(tempPrice);
        price_danwei.setText(danwei);
        address.setText(editProduct.getValueOtherAttr("P_REGION"));
        lianxiren.setText(editProduct.getValueOtherAttr("P_LIAN_XI_REN"));
        dianhua.setText(editProduct.getValueOtherAttr("P_LIAN_XI_DIAN_HUA"));
        desc.setText(editProduct.getShortDescription());
    }

    @Override
    protected void initMainLayout() {
        // The views are set up in a fixed order: image grid, submit button, field views, then
        // prefill, which needs the views in place.
        ScrollView main = (ScrollView) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.jx_chuzu"), null);
        currentLayout.addView(main, params);
        initUploadImgLayout(main);
        setGridViewFunction(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any grid position opens the photo sheet; the tapped position is not used.
                action_current = action_takePhoto;
                showActionSheet();
            }
        });
        initSubmit(main);
        initViews(main);
        updateUi();
    }

    @Override
    protected void mergeProduct(JSONObject product) {
        String title = name.getText().toString();
        try {
            product.put("spotLayout", 177);
            product.put("shortDescription", desc.getText().toString());
            product.put("name", title);
            product.put("metaKeywords", title + ";租售;手机发布");
            JSONObject categoryid = new JSONObject();
            categoryid.put("name", "出租");
            categoryid.put("boundBoothId", currentMerchants.getId());
            product.put("categoryId", categoryid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject mergeRegistry() {
        List<ReleaseOtherAttr> releaseOtherAttrs = new ArrayList<ReleaseOtherAttr>();

        ReleaseOtherAttr chuzu = new ReleaseOtherAttr();
        chuzu.key = "P_CLASSIFY";
        chuzu.value = "出租";
        releaseOtherAttrs.add(chuzu);

        ReleaseOtherAttr j = new ReleaseOtherAttr();
        j.key = "P_TYPE";
        j.value = jixing.getText().toString();
        releaseOtherAttrs.add(j);

        ReleaseOtherAttr pi = new ReleaseOtherAttr();
        pi.key = "P_BRAND";
        pi.value = pinpai.getText().toString();
        releaseOtherAttrs.add(pi);

        ReleaseOtherAttr x = new ReleaseOtherAttr();
        x.key = "P_XING_HAO";
        x.value = type.getText().toString();
        releaseOtherAttrs.add(x);

        ReleaseOtherAttr d = new ReleaseOtherAttr();
        d.key = "P_DA_XIAO";
        d.value = size.getText().toString();
        releaseOtherAttrs.add(d);

        ReleaseOtherAttr n = new ReleaseOtherAttr();
        n.key = "P_NIAN_YUE";
        n.value = date.getText().toString();
        releaseOtherAttrs.add(n);

        ReleaseOtherAttr pr = new ReleaseOtherAttr();
        pr.key = "P_JIA_GE";
        String priceStr = price.getText().toString();
        // Adds the unit unless the text already contains it. With danwei "U", "300" becomes "300U"
        // and "300U" stays as it is. With an empty danwei, contains("") is true, so the price is
        // kept unchanged.
        pr.value = priceStr.contains(danwei) ? priceStr : (priceStr + danwei);
        releaseOtherAttrs.add(pr);

        ReleaseOtherAttr ad = new ReleaseOtherAttr();
        ad.key = "P_REGION";
        ad.value = address.getText().toString();
        releaseOtherAttrs.add(ad);

        ReleaseOtherAttr li = new ReleaseOtherAttr();
        li.key = "P_LIAN_XI_REN";
        li.value = lianxiren.getText().toString();
        releaseOtherAttrs.add(li);

        ReleaseOtherAttr di = new ReleaseOtherAttr();
        di.key = "P_LIAN_XI_DIAN_HUA";
        di.value = dianhua.getText().toString();
        releaseOtherAttrs.add(di);
        return getRegistryObj(releaseOtherAttrs);
    }

    /**
     * Dismissal needs no handling; action_current is left as it was.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (action_current) {
            case action_takePhoto:
                switch (index) {
                    case 0:
                        Intent intent = new Intent();
                        intent.setClass(context, DalratorCamera.class);
                        ((FragmentActivity) context).startActivityForResult(intent,
                                DazibaoModule.RESULT_TAKE_PHOTO);
                        break;
                    case 1:
                        Intent i = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        ((FragmentActivity) context).startActivityForResult(i,
                                DazibaoModule.RESULT_LOAD_IMAGE);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void sendCropImageMessage(String imgpath) {
        super.sendCropImageMessage(imgpath);
        switch (action_current) {
            case action_takePhoto:
                imagesUrl.add(imgpath);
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
    public void sendInitImageMessage(final String s) {
        super.sendInitImageMessage(s);
        switch (action_current) {
            case action_takePhoto:
                editImage(s);
                break;
            case action_jixing:
                jixing.setText(s);
                break;
            case action_pinpai:
                pinpai.setText(s);
                break;
            case action_size:
                size.setText(s);
                break;
            case action_date:
                date.setText(s);
                break;
            case action_address:
                String province = "";
                String city = "";
                try {
                    JSONObject jsonObj = new JSONObject(s);
                    if (jsonObj.has("province"))
                        province = jsonObj.getString("province");
                    if (jsonObj.has("city"))
                        city = jsonObj.getString("city");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                address.setText(province + city);
                break;
            case action_danwei:
                price_danwei.setText(s);
                // Stored along with the label so mergeRegistry appends the newly chosen unit.
                danwei = s;
                break;
            default:
                break;
        }
    }

    @Override
    public void setAndStart(AyTransaction trans) {
        syncDate(false);
        super.setAndStart(trans);
        if (editProduct != null)
            setTitle("出租");
    }
}
