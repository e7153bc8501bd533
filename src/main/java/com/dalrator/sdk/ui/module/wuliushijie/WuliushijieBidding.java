/*
 * Builds the "我的报价" screen for one logistics product and lets the user submit a price bid for it.
 * setAndStart loads the addresses from the static currentProduct, then inflates and binds the
 * layout. It then creates an UpdateUiHander whose messages run updateMainUi on its listener.
 * currentProduct must be set before setAndStart, because initAddressInfos and initMainlayout read
 * it without a null check. When the static currentGoodsBid is non-null, the screen shows that bid
 * read-only and uses its seller as the current user. Otherwise the user types a price, and submit
 * posts an "add" request to AppHelper.cloudBiddingUrl.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.IsNumeric;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.AddressAdapter;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep1Module;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieGoodsBid;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WuliushijieBidding extends SpotliveModule {
    int      iconSize;
    
    LinearLayout mainLayout;
    ImageView    distanceIcon;
    TextView_Login distanceTitle;
    TextView_Login distance;
    TextView_Login creatTimeTitle;
    TextView_Login creatTime;
    TextView_Login userCarTimeTitle;
    TextView_Login userCarTime;
    TextView_Login carTypeTitle;
    TextView_Login carType;
    TextView_Login goodsTiji;
    TextView_Login goodsTijiTitle;
    TextView_Login goodsMsg;
    TextView_Login goodsMsgTitle;
    TextView_Login goodsWeight;
    TextView_Login goodsWeightTitle;
    TextView_Login goodsName;
    TextView_Login goodsNameTitle;
    TextView_Login priceTitle;
    TextView_Login price;
    
    /**
     * Square params for the driver icon, each side a fifth of the screen width.
     */
    LinearLayout.LayoutParams iconP;
    /**
     * Square params for the distance icon, sized SuyunOrderStep1Module.drawableSize with a margin
     * of a fifth of that on every side.
     */
    LinearLayout.LayoutParams iconParams;
    
    /**
     * Text size for the submit button, two less than AppHelper.defaultSpacing.
     */
    int       currentTXTSize  = AppHelper.defaultSpacing -2;
    AyListView addressList;
    AddressAdapter        addressAdapter;
    /**
     * This empty list is replaced in initAddressInfos. The same list is handed to the adapter and
     * indexed by the row click listener, so the two must stay in step.
     */
    List<SuyunSingleAddressInfo> addressInfos      = new ArrayList<SuyunSingleAddressInfo>();
    SuyunSingleAddressInfo start;
    SuyunSingleAddressInfo end;
    LinearLayout                  userInfoLayout;
    SpotliveImageView sijiIcon;
    TextView_Login sijiName;
    TextView_Login sijiPhone;
    ImageView callPhoneImg;
    /**
     * The phone icon dials this only when it is non-empty and every character after the first
     * passes IsNumeric.
     */
    String currentPhoneNumber;
    EditText_Login submitPrice;
    TextView_Login submitPriceTitle;
    AyButton submit;
    /**
     * Static, so it is shared by every instance. A non-null value switches the screen into
     * read-only display of that bid and skips getUserInfoForGoods.
     */
    public static WuliushijieGoodsBid currentGoodsBid;
    /**
     * Static product whose attributes fill the screen and whose id is sent as "pid" in the bid
     * request.
     */
    public static MerchantsProduct currentProduct;
    /**
     * Created in setAndStart. BuyerInfoResponseListener calls sendUpdateUiMsg on it, so it must
     * exist before any buyer reply is handled.
     */
    UpdateUiHander updateUiHander;
    /**
     * Filled either from currentGoodsBid.seller or by BuyerInfoResponseListener when a reply
     * carries a "buyer" key.
     */
    UserInfo currentUserInfo;
    int margin;
    
   
    /**
     * Only layout params are prepared here; views are bound later in setAndStart. For example, a
     * 1080 px wide screen gives a 216 px driver icon, and a drawableSize of 60 gives a 60 px
     * distance icon with 12 px margins.
     */
    public WuliushijieBidding(Context context) {
        super(context);
        int width = SpotliveTabBarRootActivity.getScreenWidth()/5;
        iconP = new LinearLayout.LayoutParams(width, width);
        
        int size = SuyunOrderStep1Module.drawableSize;
        margin = SuyunOrderStep1Module.drawableSize / 5;
        iconParams = new LinearLayout.LayoutParams(size, size);
        iconParams.setMargins(margin, margin, margin, margin);
        
    }
    
    

    @Override
    public void ayRecycle() {
        super.ayRecycle();
    }

    /**
     * Order matters here. Addresses are loaded before the layout, so the adapter gets the real
     * list, and the layout is bound before the first redraw message is sent.
     */
    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        this.setTitle("我的报价");
        initAddressInfos();
        initMainlayout();
        updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {
            
            @Override
            public void onUpdateUi() {
                updateMainUi();
            }
        });
        updateUiHander.sendUpdateUiMsg();
        
        // With no existing bid, the user info is fetched. With one, the seller is used directly
        // and a second redraw is queued.
        if(currentGoodsBid == null)
            getUserInfoForGoods();
        else{
            currentUserInfo = currentGoodsBid.seller;
            updateUiHander.sendUpdateUiMsg();
        }
    }

    private void getUserInfoForGoods() {
    }
    
    private void updateMainUi() {
        
    }
    
    /**
     * Reads the addresses from currentProduct and replaces the field's reference. initMainlayout
     * must run afterwards for the adapter to see the new list.
     */
    private void initAddressInfos() {
        addressInfos=WuliushijieTools.getAddressListFromProduct(currentProduct);
     
    }
    
    /**
     * Inflates the bidding layout, binds every view and fills the product details. It also wires
     * three controls: the address rows, the call icon and submit. Last, it sets the price field to
     * editable or read-only, depending on currentGoodsBid.
     */
    private void initMainlayout() {
        mainLayout = (LinearLayout) View.inflate(
                context,
                ResourceIndex.getResourceId("R.layout.wuliushijie_bidding"),
                null);
        userInfoLayout = (LinearLayout) findViewById(
                mainLayout,
                ResourceIndex
                        .getResourceId("R.id.bidding_userinfo_layout"));
        // The user info block starts hidden.
        userInfoLayout.setVisibility(View.GONE);
        
        addressList = (AyListView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.bidding_addresslist"));
        // showSlidelayout is called before the inflated layout is added to hasSlideCurrentLayout.
        showSlidelayout();
        hasSlideCurrentLayout.addView(mainLayout, params);
        
        addressAdapter = new AddressAdapter(context);
        addressAdapter.setList(addressInfos);
        // The address rows hide name and phone and show the province/city/district form.
        addressAdapter.hideName();
        addressAdapter.hidePhone();
        addressAdapter.showPCD(true);
        addressList.setAdapter(addressAdapter);
        addressList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // The position indexes addressInfos directly. Only rows whose showPhone flag
                    // is set open the call dialog, and other rows ignore the tap.
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        SuyunSingleAddressInfo info = addressInfos
                                .get(position);
                        if (info.showPhone) {
                            String phoneNo = info.phone;
                            AyDialog
                                    .showCallPhoneDialog(context, phoneNo);
                        }
                    }
                });
        
        sijiIcon= (SpotliveImageView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.buyer_bids_siji_item_icon"));
        sijiName= (TextView_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.buyer_bids_siji_item_name"));
        priceTitle = (TextView_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.buyer_bids_siji_item_price_title"));
        price = (TextView_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.buyer_bids_siji_item_price"));
        // The price title and price in the reused driver item are hidden, while its phone text and
        // call icon are shown.
        priceTitle.setVisibility(View.GONE);
        price.setVisibility(View.GONE);
        sijiPhone= (TextView_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.buyer_bids_siji_item_phone"));
        callPhoneImg = (ImageView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.buyer_bids_siji_item_right_icon"));
        sijiPhone.setVisibility(View.VISIBLE);
        callPhoneImg.setVisibility(View.VISIBLE);
        callPhoneImg.setImageResource(ResourceIndex.getResourceId("R.drawable.wuliushijie_phone"));
        callPhoneImg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // AvoidDoubleClick.clickAble gates repeated taps so that one press dials once.
                if (AvoidDoubleClick
                        .clickAble()) {
                    // The first character is left out of the numeric check. For example,
                    // "+8613800000000" passes as long as the remaining characters are digits. The
                    // length test keeps substring(1, length) from failing on an empty string.
                    if (currentPhoneNumber != null
                            && currentPhoneNumber.length() > 0
                            && IsNumeric
                                    .isNumeric(currentPhoneNumber
                                            .substring(
                                                    1,
                                                    currentPhoneNumber
                                                            .length()))) {
                        AppHelper.dialNumber(
                                currentPhoneNumber,
                                context);
                    }
                }
            }
        });
        
        
        
        carTypeTitle = (TextView_Login) findViewById(
                mainLayout,
                ResourceIndex
                        .getResourceId("R.id.bidding_car_type_title"));
        carType = (TextView_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.bidding_car_type"));
        userCarTimeTitle = (TextView_Login) findViewById(
                mainLayout,
                ResourceIndex
                        .getResourceId("R.id.bidding_usercar_time_title"));
        userCarTime = (TextView_Login) findViewById(
                mainLayout,
                ResourceIndex.getResourceId("R.id.bidding_usercar_time"));
        creatTimeTitle = (TextView_Login) findViewById(
                mainLayout,
                ResourceIndex
                        .getResourceId("R.id.bidding_creat_time_title"));
        creatTime = (TextView_Login) findViewById(
                mainLayout,
                ResourceIndex.getResourceId("R.id.bidding_creat_time"));
        distanceIcon = (ImageView) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.bidding_distance_title_icon"));
        distanceTitle = (TextView_Login) findViewById(
                mainLayout,
                ResourceIndex
                        .getResourceId("R.id.bidding_distance_title"));
        distance = (TextView_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.bidding_distance"));
        goodsWeightTitle = (TextView_Login) findViewById(
                mainLayout,
                ResourceIndex.getResourceId("R.id.bidding_weight_title"));
        goodsWeight = (TextView_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.bidding_weight"));
        goodsTijiTitle = (TextView_Login) findViewById(
                mainLayout,
                ResourceIndex.getResourceId("R.id.bidding_tiji_title"));
        goodsTiji = (TextView_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.bidding_tiji"));
        goodsNameTitle = (TextView_Login) findViewById(
                mainLayout,
                ResourceIndex
                        .getResourceId("R.id.bidding_goods_name_title"));
        goodsName = (TextView_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.bidding_goods_name"));
        goodsMsgTitle = (TextView_Login) findViewById(
                mainLayout,
                ResourceIndex.getResourceId("R.id.bidding_message_title"));
        goodsMsg = (TextView_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.bidding_message"));
        submitPrice = (EditText_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.bidding_price"));
        submitPrice.setHint("请输入");
        submitPrice.setHintTextColor(ThemeColors.lightGray);
        submitPriceTitle = (TextView_Login) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.bidding_price_title"));
        submit = (AyButton) findViewById(mainLayout,
                ResourceIndex.getResourceId("R.id.bidding_submit"));
        submit.setDefaultView(context);
        
        // Distance, use time, car type, message and volume come from the product's "OTHERINFO"
        // attribute under the keys shown.
        distance.setText(WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "MILEAGE"));
        distanceIcon.setImageResource(ResourceIndex.getResourceId("R.drawable.wuliushijie_distance"));
        distanceIcon.setLayoutParams(iconParams);
        
        userCarTime.setText(WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "USETIME"));
        carType.setText(WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "CARTYPE"));
        // Creation time is the product's getNewFrom value formatted by ShopOrder.getStrTime.
        creatTime.setText(ShopOrder.getStrTime(currentProduct.getNewFrom()));
        goodsName.setText(currentProduct.getName());
        goodsWeight.setText(currentProduct.getWeightShowForWLSJ());
        goodsMsg.setText(WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "MESSAGE"));
        goodsTiji.setText(WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "VOLUME"));
        
        sijiIcon.setLayoutParams(iconP);
        
        submit.setText("提交");
        submit.setTextSize(currentTXTSize);
        submit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Double.parseDouble throws on empty or non-numeric input such as "abc". The catch
                // turns that, or any failure while building or sending the request, into the
                // "请输入正确的竞标价格" toast. Input such as "12.345" is parsed, passed through
                // MousekeTools.checkDouble with 2, and sent with a fixed message.
                if (AvoidDoubleClick.clickAble()) {
                    try {
                        double d = Double.parseDouble(submitPrice.getText().toString());
                        d = MousekeTools.checkDouble(d, 2);
                        sendBiddingRequest("Do not hesitate, go!", d);
                    } catch (Exception e) {
                        Toast.makeText(context, "请输入正确的竞标价格", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        
        // An existing bid hides submit and shows its price in vermilion. The field is made
        // non-focusable so it cannot be edited. A new bid keeps submit visible and the field
        // focusable.
        if(currentGoodsBid != null){
            submit.setVisibility(View.GONE);
            submitPrice.setText(currentGoodsBid.price+"");
            submitPrice.setFocusable(false);
            submitPrice.setTextColor(ThemeColors.vermilion);
        }else{
            submit.setVisibility(View.VISIBLE);
            submitPrice.setFocusable(true);
        }
        submitPriceTitle.setText("我的报价");
        
    }
    
    /**
     * Builds the JSON body with op "add", a fixed title, the message, the price, the product id as
     * "pid" and nbMinutes. It then posts the body as a Task_Body_JsonEntity to
     * AppHelper.cloudBiddingUrl.
     */
    private void sendBiddingRequest(String message,double price){
        JSONObject params = new JSONObject();
        try {
            params.put("op", "add");
            params.put("title", "保险费配套");
            params.put("message", message);
            params.put("price", price);
            params.put("pid", currentProduct.getId());
            params.put("nbMinutes", 14400);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        task.setRequestUrl(AppHelper.cloudBiddingUrl, params);
        BaseTask.ResponseListener lis = new BaseTask.ResponseListener() {
            
            @Override
            public void onSuccess(String response) {

                // On success a "竞标成功" dialog is shown, and its click pops and finishes the current
                // activity.
                AyDialog ayDialog = new AyDialog(context);
                ayDialog.show("温馨提示", "竞标成功");
                ayDialog.setListener(new AyDialog.AyDialogListener() {
                    public void afterClick() {
                        ActivityStack.popAndFinish();
                    }
                });
            }
            
            @Override
            public void onFailed(String response) {
                AyDialog ayDialog = new AyDialog(context);
                // The click listener is attached before the decision to show the dialog. The
                // dialog appears only when AyResponseTool.hasError reports an error in the reply.
                // Otherwise nothing is shown and the screen stays open.
                ayDialog.setListener(new AyDialog.AyDialogListener() {
                    public void afterClick() {
                        ActivityStack.popAndFinish();
                    }
                });
                if (AyResponseTool.hasError(response)) {
                    ayDialog.show("温馨提示", "竞标失败");
                }
            }
        };
        task.setResponseListener(lis);
        // The task runs under this module's taskTag.
        task.executeFirst(taskTag);
    }
    
    
}
