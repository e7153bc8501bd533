/*
 * Holds one subsidy order (goods, install store, invoice and shipping addresses, install flag,
 * amounts and creation time) and keeps a list of such orders in shared preferences as a single
 * JSON array string. saveSubsidyOrder reads the stored list through getSubsidyOrderClassList,
 * appends one order, writes the whole list back with saveSubsidyOrderList, then clears the static
 * currentSubsidyOrderClass. getStateName maps payment state codes to display names.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.content.Context;

import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.tools.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubsidyOrderClass {

    private List<Goods> goodsList;
    private SubsidyInstallStore installStore;
    private String orderNumber;
    private SubsidyAddress invoiceAddress;
    private SubsidyAddress shippingAddress;
    private String createTime;
    private boolean hasInstall = false;
    private Double totalMoney;
    /**
     * Starts at 0, unlike totalMoney, which stays null until it is set or loaded.
     */
    private Double installMoney = Double.valueOf(0);

    public int orderState;
    public static final int orderState_1 = 0x1;
    public static final int orderState_2 = 0x2;

    public static final int notPay = 200;// 未支付
    public static final int paying = 210;// 支付中
    public static final int payCash = 211;// 使用现金券
    public static final int cash_hasPay = 212; // 现金券已支付
    public static final int cash_hasShoukuan = 213;// 现金券已收款
    public static final int hasPay = 220; // 支付成功

    private static Map<Integer, String> state_name;

    /**
     * The map is built on the first call and holds only notPay, paying and hasPay, so payCash,
     * cash_hasPay, cash_hasShoukuan and any unknown key return null.
     */
    public static String getStateName(int key) {
        if (state_name == null) {
            state_name = new HashMap<Integer, String>();
            state_name.put(notPay, "未支付");
            state_name.put(paying, "支付中");
            state_name.put(hasPay, "支付成功");
        }
        return state_name.get(key);
    }

    private static final String subsidyOrderListKey = "subsidyOrderListKey";

    /**
     * Returns null, not an empty array, when nothing is stored: the default empty string, like any
     * malformed text, makes the JSONArray constructor throw, and the exception is only printed.
     */
    private static JSONArray getSubsidyOrderArray(Context context) {
        PreferenceUtil.init(context);
        String subsidyOrderString = PreferenceUtil.getString(subsidyOrderListKey, "");
        JSONArray subsidyOrderArray = null;
        try {
            subsidyOrderArray = new JSONArray(subsidyOrderString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return subsidyOrderArray;
    }

    /**
     * The result is never null; it is empty when nothing is stored or the stored text cannot be
     * parsed.
     */
    public static List<SubsidyOrderClass> getSubsidyOrderClassList(Context context) {
        List<SubsidyOrderClass> subsidyOrderList = new ArrayList<SubsidyOrderClass>();
        JSONArray subsidyOrderArray = getSubsidyOrderArray(context);
        if (subsidyOrderArray != null) {
            int length = subsidyOrderArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject subsidyOrderJsonObject = (JSONObject) subsidyOrderArray.opt(i);
                // Each key is optional and a missing key leaves the field's default (hasInstall
                // false, installMoney 0, the rest null); a JSONException inside one entry drops
                // just that entry and the loop continues, so the list can be shorter than the
                // stored array.
                try {
                    SubsidyOrderClass subsidyOrder = new SubsidyOrderClass();
                    if (subsidyOrderJsonObject.has("goodsList")) {
                        String goodsListJsonString = subsidyOrderJsonObject.getString("goodsList");
                        List<Goods> goodsList = Goods.getGoodsList(goodsListJsonString);
                        subsidyOrder.setGoodsList(goodsList);
                    }
                    if (subsidyOrderJsonObject.has("installStore")) {
                        String installStoreString = subsidyOrderJsonObject.getString("installStore");
                        SubsidyInstallStore subsidyInstallStore = SubsidyInstallStore
                                .getSubsidyInstallStore(installStoreString);
                        subsidyOrder.setInstallStore(subsidyInstallStore);
                    }
                    if (subsidyOrderJsonObject.has("orderNumber")) {
                        String orderNumber = subsidyOrderJsonObject.getString("orderNumber");
                        subsidyOrder.setOrderNumber(orderNumber);
                    }
                    if (subsidyOrderJsonObject.has("invoiceAddress")) {
                        String invoiceAddressJsonString = subsidyOrderJsonObject.getString("invoiceAddress");
                        SubsidyAddress invoiceAddress = SubsidyAddress.getSubsidyAddress(invoiceAddressJsonString);
                        subsidyOrder.setInvoiceAddress(invoiceAddress);
                    }
                    if (subsidyOrderJsonObject.has("shippingAddress")) {
                        String shippingAddressJsonString = subsidyOrderJsonObject.getString("shippingAddress");
                        SubsidyAddress shippingAddress = SubsidyAddress.getSubsidyAddress(shippingAddressJsonString);
                        subsidyOrder.setShippingAddress(shippingAddress);
                    }
                    if (subsidyOrderJsonObject.has("hasInstall")) {
                        boolean hasInstall = subsidyOrderJsonObject.getBoolean("hasInstall");
                        subsidyOrder.setHasInstall(hasInstall);
                    }
                    if (subsidyOrderJsonObject.has("totalMoney")) {
                        Double totalMoney = subsidyOrderJsonObject.getDouble("totalMoney");
                        subsidyOrder.setTotalMoney(totalMoney);
                    }
                    if (subsidyOrderJsonObject.has("createTime")) {
                        String createTime = subsidyOrderJsonObject.getString("createTime");
                        subsidyOrder.setCreateTime(createTime);
                    }
                    if (subsidyOrderJsonObject.has("installMoney")) {
                        double installMoney = subsidyOrderJsonObject.getDouble("installMoney");
                        subsidyOrder.setInstallMoney(installMoney);
                    }
                    subsidyOrderList.add(subsidyOrder);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return subsidyOrderList;
    }

    /**
     * No entry with the same order number is looked for, so saving one order twice stores it
     * twice. Entries that failed to parse are absent from the list read back, so rewriting the
     * list removes them from storage.
     */
    public static void saveSubsidyOrder(SubsidyOrderClass subsidyOrder, Context context) {
        List<SubsidyOrderClass> subsidyOrderList = getSubsidyOrderClassList(context);
        subsidyOrderList.add(subsidyOrder);
        saveSubsidyOrderList(subsidyOrderList, context);
        // Clears the shared in-progress order once it has been stored.
        currentSubsidyOrderClass = null;
    }

    private static void saveSubsidyOrderList(List<SubsidyOrderClass> subsidyOrderList, Context context) {
        JSONArray array = new JSONArray();
        int size = subsidyOrderList.size();
        // An empty list writes nothing and leaves the stored string as it was; saveSubsidyOrder
        // always passes at least one order, so that path never reaches this case.
        if (size == 0)
            return;
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = new JSONObject();
            SubsidyOrderClass subsidyOrderClass = subsidyOrderList.get(i);
            try {
                // org.json removes a key whose value is null, so null fields are not written and
                // load back with their defaults. Goods and install store go through their helper
                // converters, while the address objects are put as plain objects, which org.json
                // serialises through their toString() form and loading reads back with getString.
                jsonObject.put("orderNumber", subsidyOrderClass.orderNumber);
                jsonObject.put("goodsList", Goods.getGoodsListJsonArray(subsidyOrderClass.getGoodsList()));
                jsonObject.put("installStore",
                        SubsidyInstallStore.getSubsidyInstallStoreJson(subsidyOrderClass.getInstallStore()));
                jsonObject.put("invoiceAddress", subsidyOrderClass.getInvoiceAddress());
                jsonObject.put("shippingAddress", subsidyOrderClass.getShippingAddress());
                jsonObject.put("hasInstall", subsidyOrderClass.isHasInstall());
                jsonObject.put("totalMoney", subsidyOrderClass.getTotalMoney());
                jsonObject.put("createTime", subsidyOrderClass.getCreateTime());
                jsonObject.put("installMoney", subsidyOrderClass.getInstallMoney());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(jsonObject);
        }
        // The whole array replaces whatever was stored under subsidyOrderListKey.
        PreferenceUtil.init(context);
        PreferenceUtil.commitString(subsidyOrderListKey, array.toString());
    }

    public List<Goods> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<Goods> goodsList) {
        this.goodsList = goodsList;
    }

    public SubsidyInstallStore getInstallStore() {
        return installStore;
    }

    public void setInstallStore(SubsidyInstallStore installStore) {
        this.installStore = installStore;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public SubsidyAddress getInvoiceAddress() {
        return invoiceAddress;
    }

    public void setInvoiceAddress(SubsidyAddress invoiceAddress) {
        this.invoiceAddress = invoiceAddress;
    }

    public SubsidyAddress getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(SubsidyAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public boolean isHasInstall() {
        return hasInstall;
    }

    public void setHasInstall(boolean hasInstall) {
        this.hasInstall = hasInstall;
    }

    public Double getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(Double totalMoney) {
        this.totalMoney = totalMoney;
    }

    /**
     * Static order shared by every caller; saveSubsidyOrder sets it back to null after a save.
     */
    public static SubsidyOrderClass currentSubsidyOrderClass;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Double getInstallMoney() {
        return installMoney;
    }

    public void setInstallMoney(Double installMoney) {
        this.installMoney = installMoney;
    }

}
