/*
 * Shows the details of the single order held in the static orderClass field, and lets the user act
 * on it. setAndStart builds the layout first and then calls postOrderStateRequest. That request
 * hides the page while SubsidyGetOrderStateTask fetches the current payment status. On success the
 * status is written back into orderClass, and the UI handler runs updateMainUi, which fills the
 * labels and the goods list and picks the action button's text from the order's statuses. Clicking
 * that button either sends SubsidyUpdateOrderStateTask or starts a Fiap payment. The call and map
 * links both use the merchant's first address.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubsidyOrderDetails extends SpotliveModule {
    /**
     * Shared static input, which the caller must set before setAndStart; when it is null, only the
     * title is set. The click handlers read it at click time, and the state fetch overwrites its
     * paymentStatus, so replacing or mutating it changes what the buttons act on.
     */
    public static OrderResponseItem orderClass;

    private ImageView orderIcon, storeIcon;
    private TextView stateTitle, state, moneyTitle, money, timeTitle, time, storeTitle, storeName, storeTelTitle, storeTel, storeAddressTitle,
            storeAddress, callStore, naviStore, fapiao, payWay, installMoneyTitle, installMoney, totalMoneyTitle, totalMoney, orderNumberTitle,
            orderNumber;

    /**
     * The state-fetch listener triggers updateMainUi through this handler instead of calling it
     * directly. It is created only when orderClass is non-null.
     */
    private UpdateUiHander uiHander;
    AyListView goodsListView;
    private AyDialog ayDialog;
    /**
     * Shared by the order icon and the store icon, so both get the same square size and margins.
     */
    private LinearLayout.LayoutParams iconParams;
    private AyButton done;
    private GoodsListAdapter goodsListAdapter;
    private SubsidyGetOrderStateTask getOrderStateTask;

    LinearLayout mainLayout, installStoreLayout;

    public SubsidyOrderDetails(Context context) {
        super(context);
        // The icon side is screen width / 11, and each margin is a tenth of that side. For
        // example, width 1080 gives a side of 98 and margins of 9.
        int wid = SpotliveTabBarRootActivity.getScreenWidth() / 11;
        iconParams = new LinearLayout.LayoutParams(wid, wid);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        wid = wid / 10;
        iconParams.setMargins(wid, wid, wid, wid);
    }

    @Override
    public void setAndStart(AyTransaction trans) {
        setTitle("订单详情");
        if (null != orderClass) {
            uiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {

                @Override
                public void onUpdateUi() {
                    updateMainUi();
                }
            });
            // initMainLayout must run before postOrderStateRequest, because the request's
            // callbacks toggle currentLayout and updateMainUi writes into the views found here.
            initMainLayout();
            postOrderStateRequest();
        }
    }

    /**
     * Chooses the button label and the status text by precedence. A serviceStatus of 30 wins
     * first, then a shippingStatus of 15, then paymentStatus. For example, service 10, shipping 15
     * and no merchants gives the button text "确认完成" and the status "已配送". With merchants, the same
     * statuses give "安装完成" and "未安装". If paymentStatus is neither 200 nor 220 on the last branch,
     * the texts keep whatever they held before.
     */
    private void initDoneFunction(OrderResponseItem orderResponseItem) {
        int payStatu = orderResponseItem.paymentStatus;
        int serviceStatu = orderResponseItem.serviceStatus;
        int shipStatu = orderResponseItem.shippingStatus;
        Merchants orderMer = orderResponseItem.merchants;
        if (serviceStatu == 30) {// 订单完成
            done.setVisibility(View.GONE);
            state.setText("已完成");
        } else if (shipStatu == 15) {// 卖家发货状态
            done.setVisibility(View.VISIBLE);
            if (null == orderMer) {
                done.setText("确认完成");
                state.setText("已配送");
            } else {
                state.setText("未安装");
                done.setText("安装完成");
            }
        } else {// 卖家未发货
            done.setVisibility(View.VISIBLE);
            if (payStatu == 200) {// 买家未付款状态
                done.setText("去付款");
                state.setText("待付款");
            } else if (payStatu == 220) {// 买家已付款状态
                done.setText("等待配送");
                state.setText("已付款");
            }
        }
    }

    /**
     * Inflates the details layout into currentLayout, then looks up every view and sets its colour
     * and click behaviour. The texts themselves are filled later by updateMainUi, once the order
     * state has arrived.
     */
    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.subsidy_order_details"), null);
        currentLayout.addView(mainLayout, params);
        orderIcon = (ImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_icon"));
        storeIcon = (ImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_address_icon"));
        orderIcon.setLayoutParams(iconParams);
        storeIcon.setLayoutParams(iconParams);
        installStoreLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_storelayout"));
        stateTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_state_title"));
        stateTitle.setTextColor(ThemeColors.medium_gray);
        state = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_state"));
        state.setTextColor(ThemeColors.medium_gray);

        moneyTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_money_title"));
        moneyTitle.setTextColor(ThemeColors.medium_gray);
        money = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_money"));
        money.setTextColor(ThemeColors.medium_gray);
        timeTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_time_title"));
        timeTitle.setTextColor(ThemeColors.medium_gray);
        time = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_time"));
        time.setTextColor(ThemeColors.medium_gray);
        storeTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_name_title"));
        storeTitle.setTextColor(ThemeColors.medium_gray);
        storeName = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_name"));
        storeName.setTextColor(ThemeColors.medium_gray);
        storeTelTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_phone_title"));
        storeTelTitle.setTextColor(ThemeColors.medium_gray);
        storeTel = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_phone"));
        storeTel.setTextColor(ThemeColors.medium_gray);
        storeAddressTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_address_title"));
        storeAddressTitle.setTextColor(ThemeColors.medium_gray);
        storeAddress = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_address"));
        storeAddress.setTextColor(ThemeColors.medium_gray);
        callStore = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_lianxi"));
        callStore.setTextColor(ThemeColors.skyAzure);
        // A single dialog instance is reused for every call confirmation. Each click sets a new
        // listener on it.
        ayDialog = new AyDialog(context);
        callStore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // AvoidDoubleClick gates repeated taps, so rapid clicks do not open several
                // dialogs.
                if (!AvoidDoubleClick.clickAble()) return;
                // Read at click time from orderClass.merchants. The link is only visible when
                // merchants is non-null, because updateMainUi hides the store section otherwise.
                // The list is final so the dialog listener can dial the same first-address number
                // that the dialog shows.
                final List<MerchantsAddress> addresslist = orderClass.merchants.getAddressesList();
                if (null == addresslist || addresslist.size() == 0) return;
                ayDialog.show("温馨提示", "您确定拨打" + addresslist.get(0).contactTelephone + "吗?");
                ayDialog.setListener(new AyDialog.AyDialogListener() {

                    @Override
                    public void afterClick() {
                        AppHelper.dialNumber(addresslist.get(0).contactTelephone, context);
                    }
                });
            }
        });
        naviStore = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_map"));
        naviStore.setTextColor(ThemeColors.skyAzure);
        naviStore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same double-click gate as the call link.
                if (!AvoidDoubleClick.clickAble()) return;
                List<MerchantsAddress> addressesList = orderClass.merchants.getAddressesList();
                // Navigation goes to the merchant's first address; coordinates that are missing or
                // not numbers show the "no coordinates" message instead.
                if (null == addressesList || addressesList.size() == 0) return;
                try {
                    MapNaviTools.startNavi(context, Double.parseDouble(addressesList.get(0).latitude),
                            Double.parseDouble(addressesList.get(0).longitude));
                } catch (Exception e) {
                    AyDialog.showSimpleMsgOnlyOk(context, "商家暂未设置具体坐标");
                }
            }
        });
        installMoneyTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_install_money_title"));
        installMoneyTitle.setTextColor(ThemeColors.medium_gray);
        installMoney = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_install_money"));
        installMoney.setTextColor(ThemeColors.medium_gray);
        totalMoneyTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_total_money_title"));
        totalMoneyTitle.setTextColor(ThemeColors.medium_gray);
        totalMoney = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_total_money"));
        totalMoney.setTextColor(ThemeColors.scarlet_red);
        payWay = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_pay_way"));
        payWay.setTextColor(ThemeColors.medium_gray);
        fapiao = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_fapiao"));
        fapiao.setTextColor(ThemeColors.medium_gray);
        orderNumber = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_ordernumber"));
        orderNumber.setTextColor(ThemeColors.medium_gray);
        orderNumberTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_ordernumber_title"));
        orderNumberTitle.setTextColor(ThemeColors.medium_gray);
        goodsListView = (AyListView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_goodslist"));
        // The action button. Its text and visibility come from initDoneFunction and the isBuyer
        // check in updateMainUi.
        done = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_ok"));
        done.setDefaultView(context);
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rereads the statuses from orderClass using the same precedence as
                // initDoneFunction, so the action matches the label: serviceStatus 30 does
                // nothing, shippingStatus 15 reports completion, and paymentStatus 200 starts
                // payment. Any other payment status falls through with no action.
                int payStatu = orderClass.paymentStatus;
                int serviceStatu = orderClass.serviceStatus;
                int shipStatu = orderClass.shippingStatus;
                if (serviceStatu == 30) {// 订单完成
                    return;
                }
                if (shipStatu == 15) {// 卖家发货状态
                    // Sends a "service" state update keyed by the order's serial number.
                    SubsidyUpdateOrderStateTask task = new SubsidyUpdateOrderStateTask(context, "service",
                            orderClass.orderSerialNumber, -1, null, null);
                    task.setResponseListener(new BaseTask.ResponseListener() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // An "err" of 0 shows "订单已完成", and any other value shows the
                                // server's "msg". A response without "err" shows nothing, and
                                // unparsable JSON is only logged. The screen is not refreshed
                                // afterwards, so the button keeps its old text.
                                if (json.has("err")) {
                                    int err = json.getInt("err");
                                    if (err == 0) {
                                        new AyDialog(context).show("温馨提示", "订单已完成");
                                    } else {
                                        String msg = json.getString("msg");
                                        new AyDialog(context).show("温馨提示", msg);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            new AyDialog(context).show("温馨提示", "提交失败");
                        }
                    });
                    task.execute();
                    return;
                }
                if (payStatu == 200) {// 买家未付款状态
                    // Joins the product names, each followed by a space, into the payment
                    // description. For example, products "A" and "B" give "A B ". The context is
                    // cast to Activity for Fiap, and the amount charged is orderClass.totalDue.
                    StringBuffer sBuffer = new StringBuffer();
                    List<ResponseProduct> products = orderClass.products;
                    Iterator<ResponseProduct> iterator = products.iterator();
                    while (iterator.hasNext()) {
                        ResponseProduct product = iterator.next();
                        sBuffer.append(product.product.getName() + " ");
                    }
                    Fiap fiap = new Fiap((Activity) context, orderClass.orderSerialNumber, sBuffer.toString(), true);
                    fiap.android_pay(orderClass.totalDue);
                }
            }
        });
    }

    /**
     * Hides the whole page until the payment status has been fetched, so a partly filled screen
     * never shows.
     */
    private void postOrderStateRequest() {
        currentLayout.setVisibility(View.GONE);
        getOrderStateTask = new SubsidyGetOrderStateTask(context, orderClass.orderSerialNumber);
        getOrderStateTask.setGetOrderStateListener(new SubsidyGetOrderStateTask.GetOrderStateListener() {

            @Override
            public void onSuccess(String response) {
                // Defaults to 200 whenever the response has no "paymentStatus" key or cannot be
                // parsed. The order is then treated as unpaid, and the button offers "去付款". A
                // response such as {"paymentStatus":220} instead yields the text "等待配送".
                int paymentStatus = 200;
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("paymentStatus")) {
                        paymentStatus = json.getInt("paymentStatus");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The status is stored before the UI update is requested, because updateMainUi and
                // the button handler both read it from orderClass.
                orderClass.paymentStatus = paymentStatus;
                uiHander.sendUpdateUiMsg();
                currentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed() {
                // On failure the page stays hidden and the no-data view shows "订单详情获取失败".
                showNodataLayout();
                setNodataDesc("订单详情获取失败");
            }
        });
        getOrderStateTask.execute();
    }

    private void updateMainUi() {
        // Without merchants, the store section (name, address, phone, call and map links) is
        // hidden entirely.
        if (null == orderClass.merchants) {
            installStoreLayout.setVisibility(View.GONE);
        } else {
            storeIcon.setImageResource(ResourceIndex.getResourceId("R.drawable.order_details_address"));
            installStoreLayout.setVisibility(View.VISIBLE);
            storeName.setText(orderClass.merchants.getName());
            List<MerchantsAddress> addressesList = orderClass.merchants.getAddressesList();
            // Only the first address supplies the shown street address and phone. These match the
            // number dialled by callStore and the coordinates used by naviStore.
            if (null != addressesList && addressesList.size() > 0) {
                String streetAddress = addressesList.get(0).streetAddress;
                String contactTelephone = addressesList.get(0).contactTelephone;
                storeAddress.setText(streetAddress);
                storeTel.setText(contactTelephone);
            }
            installMoney.setText(ShoppingPeople.RMB + "0");
        }
        orderIcon.setImageResource(ResourceIndex.getResourceId("R.drawable.order_details_icon"));
        stateTitle.setText("订单状态\t:\t");
        moneyTitle.setText("订单金额\t:\t");
        // The order amount and the total both show totalDue. Each is formatted by
        // MousekeTools.getShowDouble after the RMB prefix.
        money.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(orderClass.totalDue));
        timeTitle.setText("下单时间\t:\t");
        time.setText(ShopOrder.getStrTime(orderClass.orderDate));
        storeTitle.setText("安装商家\t:\t");
        storeAddressTitle.setText("商家地址\t:\t");
        storeTelTitle.setText("商家电话\t:\t");
        callStore.setText("联系商家");
        naviStore.setText("地图导航");
        installMoneyTitle.setText("运费\t:\t");
        installMoney.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(orderClass.shipping));
        totalMoneyTitle.setText("总计\t:\t");
        totalMoney.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(orderClass.totalDue));
        payWay.setText("支付方式\t:\t支付宝");
        fapiao.setText("发票信息\t:\t不要发票");
        orderNumberTitle.setText("订单编号\t:\t");
        orderNumber.setText(orderClass.invoiceNumber);
        // Builds a new adapter on every update, bound to the current orderClass.products list.
        goodsListAdapter = new GoodsListAdapter(orderClass.products);
        goodsListView.setAdapter(goodsListAdapter);
        // This is run first, and the isBuyer check below then decides the button's visibility,
        // replacing whatever initDoneFunction set. For non-buyers, the divider line above the
        // button is hidden together with it.
        initDoneFunction(orderClass);
        if (orderClass != null && !orderClass.isBuyer()) {
            done.setVisibility(View.GONE);
            mainLayout.findViewById(ResourceIndex.getResourceId("R.id.subsidy_order_details_ok_upline")).setVisibility(View.GONE);
        } else {
            done.setVisibility(View.VISIBLE);
            mainLayout.findViewById(ResourceIndex.getResourceId("R.id.subsidy_order_details_ok_upline")).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Row view cache stored with setTag, so recycled rows skip repeated findViewById lookups.
     */
    class ViewHolder {
        SpotliveImageView goodIcon;
        TextView goodName, goodPrice, goodNum;
    }

    /**
     * Lists the order's products, showing each one's name, quantity, unit price and first image.
     */
    class GoodsListAdapter extends BaseAdapter {
        BitmapDisplaySize displaySize;
        List<ResponseProduct> currentGoodsList;

        public GoodsListAdapter(List<ResponseProduct> goodsList) {
            // Thumbnail size is one fifth of the screen width. For example, a width of 1080 gives
            // 216 by 216.
            int wid = SpotliveTabBarRootActivity.getScreenWidth() / 5;
            displaySize = new BitmapDisplaySize();
            displaySize.setHeight(wid);
            displaySize.setWidth(wid);
            this.currentGoodsList = goodsList;
        }

        @Override
        public int getCount() {
            // The row count follows the list passed to the constructor.
            return currentGoodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder vh;
            // A null convertView means a fresh row is inflated and its holder is attached.
            // Otherwise the recycled row's holder is reused, and only its contents are rebound
            // below.
            if (null == v) {
                vh = new ViewHolder();
                v = View.inflate(context, ResourceIndex.getResourceId("R.layout.user_order_details_goodlist"), null);
                vh.goodIcon = (SpotliveImageView) v.findViewById(ResourceIndex.getResourceId("R.id.user_order_details_shoplist_icon"));
                vh.goodName = (TextView) v.findViewById(ResourceIndex.getResourceId("R.id.user_order_details_shoplist_goodsname"));
                vh.goodNum = (TextView) v.findViewById(ResourceIndex.getResourceId("R.id.user_order_details_shoplist_goodsnum"));
                vh.goodPrice = (TextView) v.findViewById(ResourceIndex.getResourceId("R.id.user_order_details_shoplist_goodsprice"));
                v.setTag(vh);
            } else {
                vh = (ViewHolder) v.getTag();
            }
            ResponseProduct responseProduct = currentGoodsList.get(position);
            vh.goodName.setText(responseProduct.product.getName());
            // Quantity is prefixed with "x", so a quantity of 2 shows "x2". The price is the
            // per-line productOrder.price, not the order total.
            vh.goodNum.setText("x" + responseProduct.productOrder.quantity);
            vh.goodPrice.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(responseProduct.productOrder.price));
            // Loads the product's first image as a thumbnail into the cached image view.
            MerchantsImage.showPimgthumb(responseProduct.getFirstImg(), vh.goodIcon);
            return v;
        }
    }
}
