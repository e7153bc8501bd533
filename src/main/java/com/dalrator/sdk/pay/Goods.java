/*
 * Models one goods line item and converts lists of them to and from JSON. getGoodsList reads the
 * format that getGoodsListJsonArray writes, both using the key_ constants, so most fields survive
 * a round trip; currency, xiaoliang and the sync fields are not written. getGoodsListFromJson
 * reads a shorter format with its own keys, and getGoodsJson builds a smaller object with renamed
 * keys. setGoodsNum recomputes subTotal from goodsPrice, so the price has to be set before the
 * quantity for the subtotal to use it. The static numIsEnough checks every item against its
 * qtyAbove minimum and shows one dialog listing all shortfalls.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.sape.SapeCustomProduct;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Goods {
    public static final int Default_valueSetId = -1;
    /**
     * Values for goodsType. isBoxGoods compares against GOODSType_box, and the field starts at 1,
     * so a freshly built Goods counts as box goods until goodsType is changed.
     */
    public static final int GOODSType_box = 1;
    public static final int GOODSType_goodmanager = 2;
    private static final String key_attrJsonStr = "attrJsonStr";
    private static final String key_baseCount = "baseCount";
    private static final String key_baseMoney = "baseMoney";
    private static final String key_boothId = "boothId";
    private static final String key_boothName = "boothName";
    private static final String key_eDelivery = "eDelivery";
    private static final String key_endTime = "endTime";
    private static final String key_goodsImageId = "goodsImageId";
    private static final String key_goodsInventory = "goodsInventory";
    private static final String key_goodsName = "goodsName";
    private static final String key_goodsPrice = "goodsPrice";
    /**
     * Some JSON keys differ from the field names: the quantity is stored under "goodsNum" and the
     * shipping fee under "goodsPostage".
     */
    private static final String key_goodsQuantity = "goodsNum";
    private static final String key_goodsSerialnumber = "goodsSerialnumber";
    private static final String key_goodsSid = "goodsSid";
    private static final String key_goodsType = "goodsType";
    private static final String key_groupPricingId = "groupPricingId";
    private static final String key_hasImage = "hasImage";
    private static final String key_isCheck = "isCheck";
    private static final String key_modifyTime = "modifyTime";
    private static final String key_moreMoney = "moreMoney";
    private static final String key_originalPrice = "originalPrice";
    private static final String key_parentId = "parentId";
    private static final String key_pid = "pid";
    private static final String key_propertiesJson = "propertiesJson";
    private static final String key_qtyAbove = "qtyAbove";
    private static final String key_rate = "rate";
    private static final String key_relatedBoothId = "relatedBoothId";
    private static final String key_relatedCategoryId = "relatedCategoryId";
    private static final String key_serviceId = "serviceId";
    private static final String key_serviceTag = "serviceTag";
    private static final String key_shippingFee = "goodsPostage";
    private static final String key_sku = "sku";
    private static final String key_startTime = "startTime";
    private static final String key_subTotal = "subTotal";
    private static final String key_type = "type";
    private static final String key_valueSetId = "valueSetId";
    private JSONObject attrJsonStr;
    private double baseMoney;
    private String boothId;
    private String boothName;
    private String currency;
    private String endTime;
    private String goodsImageId;
    private int goodsInventory;
    private String goodsName;
    private String goodsPrice;
    private String goodsSerialnumber;
    private String goodsSid;
    private int groupPricingId;
    private String hasImage;
    private String modifyTime;
    private double moreMoney;
    private String originalPrice;
    private Long parentId;
    private int pid;
    private String propertiesJson;
    private String rate;
    private int relatedBoothId;
    private int relatedCategoryId;
    private SapeCustomProduct sapeCustomProduct;
    private int serviceId;
    private String serviceTag;
    private String shippingFee;
    private String sku;
    private String startTime;
    private double subTotal;
    private int valueSetId;
    /**
     * Time of the last sync in seconds, compared by needSync against the current epoch seconds.
     * While it stays 0, needSync always returns true.
     */
    public long lastSyncTime = 0;
    public boolean hasupdate = false;
    /**
     * Quantity as a float, so fractional amounts are possible. It is written through setGoodsNum,
     * which also refreshes subTotal.
     */
    private float goodsQuantity = 0;
    public boolean isCheck = false;
    /**
     * Minimum purchase quantity. Both numIsEnough methods compare goodsQuantity against it.
     * getGoodsList keeps the default 1 when the key is absent.
     */
    public int qtyAbove = 1;
    public int xiaoliang = 0;
    public String type = "0";
    private int eDelivery = 0;
    private int baseCount = 0;
    public int goodsType = 1;

    /**
     * Builds a request object under different key names: price goes to attrPrice, original price
     * to attrOriginalPrice, image id to itemId and sid to sid. A null field is skipped rather than
     * written. getGoodsPrice is called here, which also rewrites an empty stored price to "0".
     */
    public static JSONObject getGoodsJson(Goods good) {
        JSONObject goodsParam = new JSONObject(); // 商品信息

        try {
            String goodsSerialnumber = good.getGoodsSerialnumber();
            if (goodsSerialnumber != null) {
                goodsParam.put("goodsSerialnumber", goodsSerialnumber);
            }

            String currency = good.getCurrency();
            if (currency != null) {
                goodsParam.put("currency", currency);
            }

            String goodsName = good.getGoodsName();
            if (goodsName != null) {
                goodsParam.put("goodsName", goodsName);
            }

            // goodsNum is always written. put throws JSONException only if the float widened to a
            // double is NaN or infinite; the catch then returns the object with just the fields
            // added before it.
            goodsParam.put("goodsNum", good.getGoodsNum());

            JSONObject attrJsonStr = good.getAttrJsonStr();
            if (attrJsonStr != null) {
                goodsParam.put("attr", attrJsonStr);
            }

            String goodsPrice = good.getGoodsPrice();
            if (goodsPrice != null) {
                goodsParam.put("attrPrice", goodsPrice);
            }

            String originalPrice = good.getOriginalPrice();
            if (originalPrice != null) {
                goodsParam.put("attrOriginalPrice", originalPrice);
            }

            String goodsImageId = good.getGoodsImageId();
            if (goodsImageId != null) {
                goodsParam.put("itemId", goodsImageId);
            }

            String goodsSid = good.getGoodsSid();
            if (goodsSid != null) {
                goodsParam.put("sid", goodsSid);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return goodsParam;
    }

    /**
     * Parses the full local storage format. If MousekeTools.isJsonArrayString rejects the input,
     * the empty list is returned without logging. Keys read with a plain get are required. A
     * missing one throws JSONException, which ends the loop, so goods parsed before it stay in the
     * list and the rest are dropped.
     */
    public static List<Goods> getGoodsList(String goodsStr) {
        List<Goods> resultList = new ArrayList<Goods>();
        if (MousekeTools.isJsonArrayString(goodsStr)) {
            try {
                JSONArray goodsJsonArray = new JSONArray(goodsStr);
                int len = goodsJsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jObject = (JSONObject) goodsJsonArray.opt(i);
                    Goods goods = new Goods();

                    String propertiesJson = jObject.getString(key_propertiesJson);
                    goods.setPropertiesJson(propertiesJson);

                    String boothId = jObject.getString(key_boothId);
                    goods.setBoothId(boothId);

                    String boothName = jObject.getString(key_boothName);
                    goods.setBoothName(boothName);

                    String rate = jObject.getString(key_rate);
                    goods.setRate(rate);

                    String goodsName = jObject.getString(key_goodsName);
                    goods.setGoodsName(goodsName);

                    String goodsImageId = jObject.getString(key_goodsImageId);
                    goods.setGoodsImageId(goodsImageId);

                    // goodsSid, attrJsonStr, the service tag, the money fields and the related ids
                    // are optional. getGoodsListJsonArray puts null values, which org.json stores
                    // as a removed key, so these has checks keep a null field from failing the
                    // parse.
                    if (jObject.has(key_goodsSid)) {
                        String goodsSid = jObject.getString(key_goodsSid);
                        goods.setGoodsSid(goodsSid);
                    }

                    int inventory = jObject.getInt(key_goodsInventory);
                    goods.setGoodsInventory(inventory);

                    if (jObject.has(key_attrJsonStr)) {
                        JSONObject attrJsonObject = jObject.getJSONObject(key_attrJsonStr);
                        goods.setAttrJsonStr(attrJsonObject);
                    }

                    // The price must be set before the quantity below. setGoodsNum multiplies the
                    // two, so with "10" and 3 the subTotal becomes 30.0 here.
                    String goodsPrice = jObject.getString(key_goodsPrice);
                    goods.setGoodsPrice(goodsPrice);

                    int goodsNum = jObject.getInt(key_goodsQuantity);
                    goods.setGoodsNum(goodsNum);

                    String goodsSerialnumber = jObject.getString(key_goodsSerialnumber);
                    goods.setGoodsSerialnumber(goodsSerialnumber);

                    String hasImage = jObject.getString(key_hasImage);
                    goods.setHasImage(hasImage);

                    String modifyTime = jObject.getString(key_modifyTime);
                    goods.setModifyTime(modifyTime);

                    boolean isCheck = jObject.getBoolean(key_isCheck);
                    goods.isCheck = isCheck;

                    String sku = jObject.getString(key_sku);
                    goods.setSku(sku);

                    String originalPrice = jObject.getString(key_originalPrice);
                    goods.setOriginalPrice(originalPrice);

                    // The field is a Long that starts as null. A Goods saved with no parentId has
                    // no such key, so getLong throws and parsing stops at that item.
                    long parentId = jObject.getLong(key_parentId);
                    goods.setParentId(parentId);

                    String goodsPostage = jObject.getString(key_shippingFee);
                    goods.setGoodsShippingFee(goodsPostage);

                    String startTime = jObject.getString(key_startTime);
                    goods.setStartTime(startTime);

                    String endTime = jObject.getString(key_endTime);
                    goods.setEndTime(endTime);

                    int goodsType = jObject.getInt(key_goodsType);
                    goods.goodsType = goodsType;

                    String typeTmp = jObject.getString(key_type);
                    goods.type = typeTmp;

                    int pid = jObject.getInt(key_pid);
                    goods.setPid(pid);

                    int valueSetId = jObject.getInt(key_valueSetId);
                    goods.setValueSetId(valueSetId);

                    int pricingId = jObject.getInt(key_groupPricingId);
                    goods.setGroupPricingId(pricingId);

                    // This overwrites the subTotal that setGoodsNum computed above with the stored
                    // value, so a saved subtotal wins over price times quantity.
                    double subtotal = jObject.getDouble(key_subTotal);
                    goods.setSubTotal(subtotal);

                    int serviceId = jObject.getInt(key_serviceId);
                    goods.setServiceId(serviceId);

                    if (jObject.has(key_serviceTag)) {
                        String serviceTag = jObject.getString(key_serviceTag);
                        goods.setServiceTag(serviceTag);
                    }

                    if (jObject.has(key_baseMoney)) {
                        double baseMoney = jObject.getDouble(key_baseMoney);
                        goods.setBaseMoney(baseMoney);
                    }

                    if (jObject.has(key_baseCount)) {
                        int baseCount = jObject.getInt(key_baseCount);
                        goods.setBaseCount(baseCount);
                    }

                    if (jObject.has(key_moreMoney)) {
                        double moreMoney = jObject.getDouble(key_moreMoney);
                        goods.setMoreMoney(moreMoney);
                    }

                    if (jObject.has(key_relatedBoothId)) {
                        goods.setRelatedBoothId(jObject.getInt(key_relatedBoothId));
                    }
                    if (jObject.has(key_relatedCategoryId)) {
                        goods.setRelatedCategoryId(jObject.getInt(key_relatedCategoryId));
                    }
                    if (jObject.has(key_eDelivery)) {
                        goods.seteDelivery(jObject.getInt(key_eDelivery));
                    }
                    if (jObject.has(key_qtyAbove)) {
                        goods.qtyAbove = jObject.getInt(key_qtyAbove);
                    }

                    resultList.add(goods);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AyLog.d("本地读商品", e.getMessage());
            }
            AyLog.d("本地读商品", "商品个数 => " + resultList.size());
        }
        return resultList;
    }

    /**
     * Reads a different format in which every key is optional: itemId becomes the image id, number
     * the quantity, and goodsKey the serial number. No price is read, so setGoodsNum sees a null
     * goodsPrice and subTotal stays 0. Input that is not a JSON array is caught and yields an
     * empty list.
     */
    public static List<Goods> getGoodsListFromJson(String goodsJson) {
        List<Goods> goodsList = new ArrayList<Goods>();
        try {
            JSONArray array = new JSONArray(goodsJson);
            int len = array.length();
            JSONObject jsonTmp;
            for (int i = 0; i < len; i++) {

                jsonTmp = (JSONObject) array.opt(i);
                Goods goods = new Goods();
                if (jsonTmp.has("itemId")) {
                    goods.setGoodsImageId(jsonTmp.getString("itemId"));
                }
                if (jsonTmp.has("parentId")) {
                    goods.setParentId(jsonTmp.getLong("parentId"));
                }
                if (jsonTmp.has("number")) {
                    goods.setGoodsNum(jsonTmp.getInt("number"));
                }
                if (jsonTmp.has("goodsKey")) {
                    goods.setGoodsSerialnumber(jsonTmp.getString("goodsKey"));
                }
                if (jsonTmp.has("goodsName")) {
                    goods.setGoodsName(jsonTmp.getString("goodsName"));
                }
                if (jsonTmp.has("rate")) {
                    goods.setRate(jsonTmp.getString("rate"));
                }
                // options holds a JSON object encoded as a string, so it is parsed a second time.
                // If that fails, the error is only logged and the goods is still added without
                // attributes.
                if (jsonTmp.has("options")) {
                    try {
                        JSONObject options = new JSONObject(jsonTmp.getString("options"));
                        goods.setAttrJsonStr(options);
                    } catch (Exception e) {
                        AyLog.d("Goods", e.getMessage());
                    }

                }
                goodsList.add(goods);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return goodsList;
    }

    /**
     * Writes every persisted field of each item under the key_ constants, which is the format
     * getGoodsList reads back. A null field makes put drop that key. On JSONException the loop
     * stops, so items before the failing one are kept and the rest are left out.
     */
    public static JSONArray getGoodsListJsonArray(List<Goods> goods) {

        JSONArray goodsJson = new JSONArray();
        int len = goods.size();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject json = new JSONObject();
                Goods jb = goods.get(i);

                // JSONObject.put throws here only for a NaN or infinite number, such as subTotal,
                // baseMoney or moreMoney, which triggers the break below.
                json.put(key_propertiesJson, jb.getPropertiesJson());
                json.put(key_boothId, jb.getBoothId());
                json.put(key_boothName, jb.getBoothName());
                json.put(key_rate, jb.getRate());
                json.put(key_goodsName, jb.getGoodsName());

                json.put(key_goodsImageId, jb.getGoodsImageId());
                json.put(key_goodsSid, jb.getGoodsSid());
                json.put(key_goodsInventory, jb.getGoodsInventory());
                json.put(key_attrJsonStr, jb.getAttrJsonStr());
                json.put(key_goodsQuantity, jb.getGoodsNum());
                json.put(key_goodsPrice, jb.getGoodsPrice());
                json.put(key_originalPrice, jb.getOriginalPrice());
                json.put(key_goodsSerialnumber, jb.getGoodsSerialnumber());
                json.put(key_hasImage, jb.getHasImage());
                json.put(key_modifyTime, jb.getModifyTime());
                json.put(key_isCheck, jb.isCheck);
                json.put(key_sku, jb.getSku());

                json.put(key_parentId, jb.getParentId());
                json.put(key_shippingFee, jb.getGoodsShippingFee());
                json.put(key_startTime, jb.getStartTime());
                json.put(key_endTime, jb.getEndTime());
                json.put(key_goodsType, jb.goodsType);

                json.put(key_type, jb.type);
                json.put(key_pid, jb.getPid());
                json.put(key_valueSetId, jb.getValueSetId());
                json.put(key_groupPricingId, jb.getGroupPricingId());
                json.put(key_subTotal, jb.getSubTotal());

                json.put(key_serviceId, jb.getServiceId());
                json.put(key_serviceTag, jb.getServiceTag());
                json.put(key_baseMoney, jb.getBaseMoney());
                json.put(key_baseCount, jb.getBaseCount());
                json.put(key_moreMoney, jb.getMoreMoney());

                json.put(key_relatedBoothId, jb.getRelatedBoothId());
                json.put(key_relatedCategoryId, jb.getRelatedCategoryId());
                json.put(key_eDelivery, jb.geteDelivery());
                json.put(key_qtyAbove, jb.qtyAbove);

                goodsJson.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }

        }
        return goodsJson;
    }

    /**
     * Serializes the list built by getGoodsListJsonArray. An empty list yields "[]".
     */
    public static String getGoodsListJsonArrayStr(List<Goods> goods) {

        return getGoodsListJsonArray(goods).toString().trim();
    }

    public static boolean isBoxGoods(Goods goods) {
        return goods.goodsType == Goods.GOODSType_box;
    }

    /**
     * Returns false if any item's quantity is below its qtyAbove, and shows one dialog listing
     * each of those items. A null or empty list returns true with no dialog.
     */
    public static boolean numIsEnough(Context context, List<Goods> list) {
        boolean isEnough = true;
        if (list != null && list.size() != 0) {
            StringBuilder sb = new StringBuilder();
            for (Goods goods : list) {
                if (!goods.numIsEnough()) {
                    // isEnough turns false after the first shortfall, so it doubles as the marker
                    // that a line was already written. With two short items the text is "A
                    // 最低购买量为:2\nB 最低购买量为:5".
                    if (!isEnough)
                        sb.append("\n");
                    sb.append(goods.getGoodsName() + " ");
                    sb.append("最低购买量为:" + goods.qtyAbove);
                    isEnough = false;
                }
            }
            String strMsg = sb.toString();
            if (!TextUtils.isEmpty(strMsg))
                AyDialog.showSimpleMsgOnlyOk(context, strMsg);
        }
        return isEnough;
    }

    /**
     * Private, so subTotal changes only through setGoodsNum, getGoodsList or clone.
     */
    private void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    /**
     * Builds the image URL from the image id, the screen size key and the image type, adds
     * modifyTime, and hands the URL to LoadImage. The "" + concatenation turns a null id into the
     * text "null" instead of throwing.
     */
    private void showImgByType(SpotliveImageView imageView, String imgType) {
        String imgId = "" + getGoodsImageId();
        PostImageState pisState = MousekeTools.getImagePis(imgId, "0", AppHelper.screenSizeKey, imgType);
        String url = MousekeTools.makeMerchantsImageUrl(getModifyTime(), pisState);
        LoadImage.displayImage(url, imageView);
    }

    /**
     * A null goods shows the app's no-image resource instead of loading anything.
     */
    public static void showPimgthumb(Goods goods, SpotliveImageView imageView) {
        if (goods == null) {
            imageView.setImageResource(AppHelper.noImageResId);
        } else {
            goods.showPimgthumb(imageView);
        }
    }

    /**
     * Copies fields one by one without calling super.clone, so no CloneNotSupportedException can
     * occur. currency, baseMoney, baseCount, moreMoney, eDelivery, lastSyncTime, hasupdate and
     * sapeCustomProduct are not copied and take their defaults in the copy.
     */
    @Override
    public Goods clone() {
        Goods goods = new Goods();
        goods.boothId = boothId;
        goods.boothName = boothName;

        goods.goodsName = goodsName;
        goods.goodsImageId = goodsImageId;
        goods.goodsInventory = goodsInventory;
        // The same JSONObject is shared rather than copied, so changing the attributes through
        // either object shows in both.
        goods.attrJsonStr = attrJsonStr;
        // Assigned directly, bypassing setGoodsNum, which is why subTotal is copied on its own
        // further down.
        goods.goodsQuantity = goodsQuantity;
        goods.goodsPrice = goodsPrice;
        goods.originalPrice = originalPrice;
        goods.modifyTime = modifyTime;
        goods.goodsSerialnumber = goodsSerialnumber;

        goods.hasImage = hasImage;
        goods.isCheck = isCheck;
        goods.sku = sku;
        goods.parentId = parentId;
        goods.shippingFee = shippingFee;
        goods.startTime = startTime;
        goods.endTime = endTime;

        goods.rate = rate;
        goods.goodsType = goodsType;
        goods.type = type;
        goods.pid = pid;
        goods.valueSetId = valueSetId;
        goods.groupPricingId = groupPricingId;
        goods.subTotal = subTotal;
        goods.serviceId = serviceId;
        goods.serviceTag = serviceTag;
        goods.relatedBoothId = relatedBoothId;
        goods.relatedCategoryId = relatedCategoryId;
        goods.propertiesJson = propertiesJson;
        goods.xiaoliang = xiaoliang;
        goods.qtyAbove = qtyAbove;
        goods.goodsSid = goodsSid;

        return goods;
    }

    public JSONObject getAttrJsonStr() {
        return this.attrJsonStr;
    }

    public int getBaseCount() {
        return this.baseCount;
    }

    public double getBaseMoney() {
        return this.baseMoney;
    }

    public String getBoothId() {
        return this.boothId;
    }

    public String getBoothName() {
        return this.boothName;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public String getGoodsImageId() {
        return this.goodsImageId;
    }

    public int getGoodsInventory() {
        return this.goodsInventory;
    }

    public String getGoodsName() {
        return this.goodsName;
    }

    public float getGoodsNum() {
        return this.goodsQuantity;
    }

    /**
     * Turns an empty price into "0" and stores it back, so the getter changes state. A null price
     * is returned as null.
     */
    public String getGoodsPrice() {
        if ("".equals(this.goodsPrice))
            this.goodsPrice = "0";
        return this.goodsPrice;
    }

    public String getGoodsSerialnumber() {
        return this.goodsSerialnumber;
    }

    public String getGoodsShippingFee() {
        return this.shippingFee;
    }

    public String getGoodsSid() {
        return this.goodsSid;
    }

    public int getGroupPricingId() {
        return this.groupPricingId;
    }

    public String getHasImage() {
        return this.hasImage;
    }

    public String getModifyTime() {
        return this.modifyTime;
    }

    public double getMoreMoney() {
        return this.moreMoney;
    }

    public String getOriginalPrice() {
        return this.originalPrice;
    }

    public Long getParentId() {
        return this.parentId;
    }

    public int getPid() {
        return this.pid;
    }

    public String getPropertiesJson() {
        return this.propertiesJson;
    }

    public String getRate() {
        return this.rate;
    }

    public int getRelatedBoothId() {
        return this.relatedBoothId;
    }

    public int getRelatedCategoryId() {
        return this.relatedCategoryId;
    }

    public SapeCustomProduct getSapeCustomProduct() {
        return this.sapeCustomProduct;
    }

    public int getServiceId() {
        return this.serviceId;
    }

    public String getServiceTag() {
        return this.serviceTag;
    }

    public String getSku() {
        return this.sku;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public double getSubTotal() {
        return this.subTotal;
    }

    /**
     * Expects propertiesJson to hold an object whose entries are objects with a "value" member.
     * For {"color":{"value":"red"}} and key "color" the result is "red". A null JSON, a missing
     * key or value, a non-object entry or invalid JSON all return "".
     */
    public String getValueOtherAttr(String key) {
        if (this.propertiesJson != null) try {
            JSONObject jsonObject = new JSONObject(this.propertiesJson);
            if (jsonObject.has(key)) {
                JSONObject json = jsonObject.getJSONObject(key);
                if (json.has("value")) {
                    return json.getString("value");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public int getValueSetId() {
        return this.valueSetId;
    }

    public int geteDelivery() {
        return this.eDelivery;
    }

    /**
     * Compares in seconds. With lastSyncTime 960 and the current time at 1000 s, the gap is 40,
     * which is over 30, so the result is true. Exactly 30 seconds still returns false.
     */
    public boolean needSync() {
        return ((System.currentTimeMillis() / 1000) - this.lastSyncTime) > 30;
    }

    /**
     * Compares a float against an int. A quantity of 2.5 with qtyAbove 3 fails, and 3.0 passes.
     */
    public boolean numIsEnough() {
        return getGoodsNum() >= this.qtyAbove;
    }

    public void setAttrJsonStr(JSONObject attrJsonStr) {
        this.attrJsonStr = attrJsonStr;
    }

    public void setBaseCount(int baseCount) {
        this.baseCount = baseCount;
    }

    public void setBaseMoney(double baseMoney) {
        this.baseMoney = baseMoney;
    }

    public void setBoothId(String boothId) {
        this.boothId = boothId;
    }

    public void setBoothName(String boothName) {
        this.boothName = boothName;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setGoodsImageId(String goodsImageId) {
        this.goodsImageId = goodsImageId;
    }

    public void setGoodsInventory(int goodsInventory) {
        this.goodsInventory = goodsInventory;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    /**
     * Stores the quantity and recomputes subTotal as price times quantity: "12.5" and 2 give 25.0.
     * If the price cannot be parsed, subTotal becomes 0. If the price is null, subTotal is left as
     * it was.
     */
    public void setGoodsNum(float v) {
        this.goodsQuantity = v;
        if (this.goodsPrice != null) {
            double d = 0;
            try {
                d = Double.parseDouble(this.goodsPrice);
            } catch (Exception e) {
            }

            setSubTotal(d * this.goodsQuantity);
        }
    }

    public void setGoodsPrice(String goodsPrice) {
        // goodsPrice must not be null, because equals is called on it. An empty string is stored
        // as "0". subTotal is not recomputed here, so setGoodsNum has to follow for it to match.
        this.goodsPrice = goodsPrice.equals("") ? "0" : goodsPrice;
    }

    public void setGoodsSerialnumber(String goodsSerialnumber) {
        this.goodsSerialnumber = goodsSerialnumber;
    }

    public void setGoodsShippingFee(String shippingFee) {
        this.shippingFee = shippingFee;
    }

    public void setGoodsSid(String sid) {
        this.goodsSid = sid;
    }

    public void setGroupPricingId(int groupPricingId) {
        this.groupPricingId = groupPricingId;
    }

    public void setHasImage(String hasImage) {
        this.hasImage = hasImage;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setMoreMoney(double moreMoney) {
        this.moreMoney = moreMoney;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setPropertiesJson(String propertiesJson) {
        this.propertiesJson = propertiesJson;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setRelatedBoothId(int relatedBoothId) {
        this.relatedBoothId = relatedBoothId;
    }

    public void setRelatedCategoryId(int relatedCategoryId) {
        this.relatedCategoryId = relatedCategoryId;
    }

    public void setSapeCustomProduct(SapeCustomProduct sapeCustomProduct) {
        this.sapeCustomProduct = sapeCustomProduct;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public void setServiceTag(String serviceTag) {
        this.serviceTag = serviceTag;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setValueSetId(int valueSetId) {
        this.valueSetId = valueSetId;
    }

    public void seteDelivery(int eDelivery) {
        this.eDelivery = eDelivery;
    }

    public void showPimgthumb(SpotliveImageView imageView) {
        // Always requests the "pimgthumb" image type, through showImgByType.
        showImgByType(imageView, "pimgthumb");
    }

    @Override
    public String toString() {
        // Reads the fields directly rather than through the getters, so an empty goodsPrice prints
        // as empty instead of "0".
        return "Goods{" + "lastSyncTime=" + this.lastSyncTime + ", hasupdate=" + this.hasupdate
                + ", boothId='"
                + this.boothId + '\'' + ", boothName='" + this.boothName + '\'' + ", goodsName='"
                + this.goodsName
                + '\'' + ", goodsImageId='" + this.goodsImageId + '\'' + ", goodsInventory="
                + this.goodsInventory
                + ", attrJsonStr=" + this.attrJsonStr + ", goodsQuantity=" + this.goodsQuantity
                + ", goodsPrice='" + this.goodsPrice + '\'' + ", originalPrice='"
                + this.originalPrice + '\'' + ", modifyTime='" + this.modifyTime + '\'' + ", goodsSerialnumber='" + this.goodsSerialnumber
                + '\'' + ", hasImage='" + this.hasImage + '\'' + ", sku='" + this.sku + '\'' + ", isCheck="
                + this.isCheck + ", parentId=" + this.parentId + ", shippingFee='" + this.shippingFee
                + '\'' + ", startTime='" + this.startTime + '\'' + ", endTime='" + this.endTime + '\''
                + ", currency='" + this.currency + '\'' + ", rate='" + this.rate + '\'' + ", sapeCustomProduct="
                + this.sapeCustomProduct + ", propertiesJson='" + this.propertiesJson + '\'' + ", xiaoliang="
                + this.xiaoliang + ", type='" + this.type + '\'' + ", pid=" + this.pid + ", valueSetId="
                + this.valueSetId + ", groupPricingId=" + this.groupPricingId + ", subTotal=" + this.subTotal
                + ", relatedBoothId=" + this.relatedBoothId + ", relatedCategoryId=" + this.relatedCategoryId
                + ", eDelivery=" + this.eDelivery + ", serviceId=" + this.serviceId + ", serviceTag='" + this.serviceTag
                + '\'' + ", baseMoney=" + this.baseMoney + ", baseCount=" + this.baseCount + ", moreMoney="
                + this.moreMoney + ", goodsType=" + this.goodsType + '}';
    }
}
