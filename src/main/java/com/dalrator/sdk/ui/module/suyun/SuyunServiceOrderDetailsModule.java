/*
 * Shows one order's details and lets either side advance it: the order header, cost breakdown and
 * route are filled from the static currentOrderInfo, then a checkStatus request loads a
 * SuyunOrderCurrentState that drives the step timeline, the related-user card, the photo/comment
 * section and the title button. refreshUi (run through uiHander) calls showProcess, which rebuilds
 * processList from the recorded steps and, on the isSiji side, appends one pending step; tapping
 * the list posts that pending step through updateCurrentOrderState, and putNextProcess appends the
 * following one. Photos go camera → sendInitImageMessage → crop → sendCropImageMessage, where
 * choosePic decides which slot receives the path. currentOrderInfo must be assigned before
 * setAndStart, since layout setup reads it without a null check.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Order_allocation;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.thread.UploadRunnable;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.rate.RateWithImageModule;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderImage;
import com.dalrator.sdk.ui.module.suyun.order.OrderOptions;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.StepHistoric;
import com.dalrator.sdk.ui.module.suyun.order.SuyunOrderCurrentState;
import com.dalrator.sdk.ui.module.suyun.order.SuyunOrderStepTime;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.ShowBigPicture;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module screen for one order; every handler works on the two shared objects currentOrderInfo
 * (order data) and suyunOrderCurrentState (live progress), and is split by isSiji() into two
 * behaviours.
 */
public class SuyunServiceOrderDetailsModule extends SpotliveModule {
        
        /**
         * Root ScrollView inflated in initMainLayout; after a step update it is scrolled to the
         * bottom so the newly appended pending step is visible.
         */
        ScrollView mainLayout;
        
        /**
         * Static so the caller can hand the order over before the module is built; it is also
         * changed locally (hasRate, paymentStatus, serviceStatus, orderStatus) after successful
         * requests so updateRightBtn can react without refetching.
         */
        public static OrderResponseItem currentOrderInfo;
        /**
         * Null until the checkStatus response arrives in getOrderAllocation; most click handlers
         * and refreshUi check it first because the UI is usable before the response.
         */
        SuyunOrderCurrentState suyunOrderCurrentState;

        /**
         * relatedUserLayout holds the other party's card and stays hidden until the state has a
         * related user; commonLayout holds the two photos and the comment box.
         */
        LinearLayout relatedUserLayout, commonLayout;
        SpotliveImageView sijiIcon, sivGoods, sivPrice;
        EditText_Login commonTxt;
        TextView way_pay, way_useCar, serviceType, orderNumber;
        TextView orderStateTxt, orderTime;
        
        TextView sijiName, sijiId, callSiji, sijiPosition;
        TextView totalMoney, totalDistance, // 费用明细
                baseMoney, moreMoney, jiedianMoney;
        TextView demand, comment;
        RatingBar sijiRating;
        
        /**
         * ayListView lists the route addresses; processListView lists the step timeline backed by
         * processList.
         */
        AyListView ayListView, processListView;
        
        /**
         * addressAdapter is filled once from the order's addresses; processAdapter reads
         * processList directly, so every change to that list must be followed by
         * notifyDataSetChanged.
         */
        AddressAdapter addressAdapter;
        SuyunProcessAdapter processAdapter;
        
        /**
         * Square icon size for the related user's picture, computed once in the constructor from
         * the screen width.
         */
        LinearLayout.LayoutParams sijiIconP;
        
        /**
         * Square size shared by the goods and price photo slots.
         */
        LinearLayout.LayoutParams sivParams;
        
        /**
         * Title bar's right button; its text and visibility are set only by updateRightBtn and its
         * click only acts in the same cases that make it visible.
         */
        AyButton notifyBtn;
        
        // 0为货物图片，1为运费图片，2为停靠点图片
        int choosePic = 0;
        
        /**
         * Runs refreshUi when a message is sent, so the first render and the post-response render
         * go through the same path.
         */
        UpdateUiHander uiHander;
        
        /**
         * Handler bound to the creating thread; used to post the scroll after notifyDataSetChanged
         * so the scroll runs after the list has re-laid out.
         */
        Handler mHandler = new Handler();
        
        /**
         * Shown only when showProcess or putNextProcess reaches the final state of the order;
         * hidden after the final request succeeds.
         */
        AyButton submit;
        
        /**
         * Local file paths of the cropped goods and price photos; both must be non-null before the
         * no-argument uploadFile will send anything.
         */
        String goodsPicUrl, pricePicUrl;
        
        /**
         * Timeline rows: completed rows first, and on the isSiji side usually one pending row
         * last; the list click always acts on the last element, whichever row was tapped.
         */
        List<SuyunProcess> processList;
        
        /**
         * Row whose image slot launched the camera; remembered because the cropped path arrives
         * later in sendCropImageMessage.
         */
        SuyunProcess currentUploadImgProcess;
        
        /**
         * Values for choosePic; they are compile-time constants so they can be used as case labels
         * in sendCropImageMessage.
         */
        private final static int position_GoodsPic = 0;
        private final static int position_PricePic = 1;
        private final static int position_AddressBy = 2;
        
        /**
         * Precomputes layout parameters from the screen width: on a 1080-pixel-wide screen the
         * related-user icon is 216 × 216 with a 72-pixel right margin, and each photo slot is 216
         * × 216 with 14-pixel side margins (216 / 15 = 14.4, truncated).
         */
        public SuyunServiceOrderDetailsModule(Context context) {
                super(context);
                
                int tempIconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 5;
                sijiIconP = new LinearLayout.LayoutParams(tempIconWidth, tempIconWidth);
                int right = SpotliveTabBarRootActivity.getScreenWidth() / 15;
                sijiIconP.rightMargin = right;
                
                int tempWidth = SpotliveTabBarRootActivity.getScreenWidth() / 5;
                sivParams = new LinearLayout.LayoutParams(tempWidth, tempWidth);
                int margins = tempWidth / 15;
                sivParams.setMargins(margins, 0, margins, 0);
                
                // Guarantees a non-null list before the adapter is created, since getCount reads
                // processList.size() without a check.
                if (processList == null)
                        processList = new ArrayList<SuyunProcess>();
        }
        
        /**
         * Order matters: initMainLayout creates the views and uiHander that the checkStatus
         * response handler uses, and editRightBtn must find notifyBtn before the first
         * updateRightBtn; that first call runs with suyunOrderCurrentState still null and is
         * repeated once the response arrives.
         */
        @Override
        public void setAndStart(AyTransaction trans) {
                setTitle("订单详情");
                
                initMainLayout();
                
                getOrderAllocation();
                
                editRightBtn();
                
                updateRightBtn();
        }
        
        private void initMainLayout() {
                // The listener redirects every update message to refreshUi, which can run both
                // before and after the state has loaded.
                uiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {
                        
                        @Override
                        public void onUpdateUi() {
                                refreshUi();
                        }
                });
                
                // Inflates the details layout and attaches it to the module's container; every
                // later findViewById searches this tree.
                mainLayout = (ScrollView) View.inflate(context, ResourceIndex.getResourceId("R.layout.suyun_service_order_details"), null);
                currentLayout.addView(mainLayout, params);
                
                relatedUserLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_relatedUser"));
                // Hidden by default; refreshUi makes it visible only once a related user is known.
                relatedUserLayout.setVisibility(View.GONE);
                
                initCommonLayout();
                
                initSubmitBtn();
                
                way_pay = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_way_pay"));
                way_useCar = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_way_usecar"));
                serviceType = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_type"));
                orderStateTxt = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_order_state"));
                orderTime = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_order_time"));
                orderNumber = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_order_num"));
                
                way_pay.setTextColor(ThemeColors.mediumGray);
                orderNumber.setTextColor(ThemeColors.mediumGray);
                way_useCar.setTextColor(ThemeColors.mediumGray);
                serviceType.setTextColor(ThemeColors.mediumGray);
                orderStateTxt.setTextColor(ThemeColors.scarletRed);
                orderTime.setTextColor(ThemeColors.mediumGray);
                
                // Dereferences currentOrderInfo directly, so this method requires it to be set.
                orderNumber.setText("订单编号: " + currentOrderInfo.invoiceNumber);
                orderStateTxt.setText(OrderResponseItem.getOrderStateNameForSuyun(currentOrderInfo));
                String options = currentOrderInfo.options;
                String value;
                JSONObject jsonObj = null;
                // Reads display fields from the options JSON: a missing use-car key leaves the
                // layout text as it is, while missing service or payment keys show a not-provided
                // text. If the string is not valid JSON, every step inside the try is skipped,
                // including the variant check that hides serviceType.
                try {
                        jsonObj = new JSONObject(options);
                        if (jsonObj.has("用车时间")) {
                                value = jsonObj.getString("用车时间");
                                way_useCar.setText("用车方式: " + value);
                        }
                        
                        if (jsonObj.has("服务方式")) {
                                value = jsonObj.getString("服务方式");
                                serviceType.setText("服务方式: " + value);
                        } else 
                                serviceType.setText("服务方式: 未提供");
                        
                        // For the two app variants tested here the service-type line is hidden
                        // whatever value was found.
                        if (CurrentApp.cAisLvkuang() || CurrentApp.cAisLvkuangcz()) 
                                serviceType.setVisibility(View.GONE);
                        
                        if (jsonObj.has("支付方式")) {
                                value = jsonObj.getString("支付方式");
                                way_pay.setText("支付方式: " + value);
                        } else
                                way_pay.setText("支付方式: 未提供");
                        
                } catch (Exception e) {
                        e.printStackTrace();
                }
                orderTime.setText("下单时间: " + ShopOrder.getStrTime(currentOrderInfo.orderDate));
                
                processListView = (AyListView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_process"));
                processAdapter = new SuyunProcessAdapter();
                processListView.setAdapter(processAdapter);
                // Advances the order by one step: after the double-click, isSiji and empty-list
                // guards, it takes the last row; if that row still needs an unloading photo that
                // neither the server nor the device has, it refuses, otherwise
                // updateCurrentOrderState posts it (completed rows are ignored there).
                processListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (!AvoidDoubleClick.clickAble())
                                        return ;
                                
                                if (!isSiji())
                                        return ;
                                
                                int size = processList.size();
                                if (size == 0)
                                        return ;
                                
                                SuyunProcess process = processList.get(size - 1);
                                if (isNeedUploadImg(process))
                                        return ;
                                updateCurrentOrderState(process);
                        }
                });
                
                sijiIcon = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_siji_img"));
                sijiIcon.setLayoutParams(sijiIconP);
                // Only on the non-isSiji side with a known related user does tapping the picture
                // open the rating flow, here with false and no after-rate listener, unlike the
                // title-button path.
                sijiIcon.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                                if (!isSiji() && (suyunOrderCurrentState.suyunRelatedUser != null)){
                                        RateTools.evaluation(context, suyunOrderCurrentState.suyunRelatedUser, false, currentOrderInfo.orderSerialNumber, null);
                                }
                        }
                });
                sijiName = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_siji_name"));
                sijiRating = (RatingBar) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_siji_rating"));
                sijiId = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_siji_id"));
                callSiji = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_call_siji"));
                sijiPosition = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_siji_position"));
                
                // The two link labels are swapped on the isSiji side so they name the other party.
                String phone = "联系车主", carNo = "车主位置";
                if (isSiji()) {
                        phone = "联系货主";
                        carNo = "货主位置";
                }
                callSiji.setText(phone);
                sijiPosition.setText(carNo);
                
                totalMoney = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_total_money"));
                totalDistance = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_total_distance"));
                baseMoney = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_base_money"));
                moreMoney = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_more_money"));
                jiedianMoney = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_jiedian_money"));
                demand = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_demand"));
                comment = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_comment"));
                
                sijiName.setTextColor(ThemeColors.slateGray);
                sijiId.setTextColor(ThemeColors.slateGray);
                callSiji.setTextColor(ThemeColors.slateGray);
                sijiPosition.setTextColor(ThemeColors.slateGray);
                totalMoney.setTextColor(ThemeColors.scarletRed);
                totalDistance.setTextColor(ThemeColors.slateGray);
                baseMoney.setTextColor(ThemeColors.slateGray);
                moreMoney.setTextColor(ThemeColors.slateGray);
                jiedianMoney.setTextColor(ThemeColors.slateGray);
                
                ayListView = (AyListView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_route"));
                addressAdapter = new AddressAdapter(context);
                // The route list is filled once from the order's addresses and not refreshed
                // afterwards.
                addressAdapter.setList(currentOrderInfo.getAddresses());
                ayListView.setAdapter(addressAdapter);
                
                // Dials the related user's phone; it does nothing while the state has not loaded
                // or when the phone is null or empty.
                callSiji.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                if (suyunOrderCurrentState == null) 
                                        return ;
                                String phoneNumber = suyunOrderCurrentState.suyunRelatedUser.getPhone();
                                
                                if (phoneNumber == null || phoneNumber.equals(""))
                                        return ;
                                AppHelper.dialNumber(phoneNumber, context);
                        }});
                // 跳转到地图
                sijiPosition.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                                if (currentOrderInfo == null || suyunOrderCurrentState == null)
                                        return ;
                                if (isSiji()) {
                                        SuyunMapModule.userId = suyunOrderCurrentState.deviceUser;
                                        SuyunMapModule.transporterId = suyunOrderCurrentState.supportUser;
                                } else {
                                        SuyunMapModule.userId = suyunOrderCurrentState.deviceUser;
                                        SuyunMapModule.transporterId = suyunOrderCurrentState.supportUser;
                                }
                                SuyunMapModule.orderNumber = currentOrderInfo.orderSerialNumber;
                                MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_SuyunMapModule, context);
                        }
                });
                
                // First render: suyunOrderCurrentState is usually still null here, so only the
                // cost and options section is filled until the checkStatus response triggers
                // another update.
                uiHander.sendUpdateUiMsg();
                
        }
        
        /**
         * Sets up the final-action button. On the isSiji side, if the server already has exactly
         * two order images it sets the order straight to status 14 (finished, per the comments);
         * otherwise it uploads the two local photos first and sets 14 only after the success
         * dialog is dismissed. On the other side it confirms completion through orderSuccess
         * unless the service is already complete.
         */
        private void initSubmitBtn() {
                submit = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_submit"));
                submit.setDefaultView(context);
                submit.setVisibility(View.GONE);
                if (isSiji())
                        submit.setText("提交订单");
                else 
                        submit.setText("确认完成");
                submit.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                                if (!AvoidDoubleClick.clickAble())
                                        return ;
                                if (LoginUiActivity.needLoginFromLoginActivity(context))
                                        return ;
                                if (isSiji()) {
                                          // 若存在图片，则直接调用接口--修改订单状态为14已完成
                                          if ((suyunOrderCurrentState.orderImages != null) 
                                                          && (suyunOrderCurrentState.orderImages.size() == 2))
                                                  modifyShippingStatus14();
                                          // 否则调用图片上传接口--待图片上传成功后再调接口--修改订单状态为14已完成
                                          else
                                                  uploadFile();
                                } else {
                                        if (currentOrderInfo != null && currentOrderInfo.serviceStatus == OrderResponseItem.complete) {
                                                return ;
                                        }
                                        orderSuccess();
                                }
                        }
                });
        }
        
        /**
         * Prepares the photo/comment section: placeholders, square sizes, centre-crop scaling, and
         * click handlers that either open the server image or start a new photo.
         */
        private void initCommonLayout() {
                commonLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_common_layout"));
                commonLayout.setVisibility(View.GONE);
                sivGoods = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_goods_img"));
                sivPrice = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_money_img"));
                commonTxt = (EditText_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.suyun_service_common"));
                // Only the isSiji side may type the comment; the other side sees a read-only
                // field.
                if (!isSiji())
                        commonTxt.setEnabled(false);
                
                sivGoods.setImageResource(ResourceIndex.getResourceId("R.drawable.sf_common_default"));
                sivPrice.setImageResource(ResourceIndex.getResourceId("R.drawable.sf_common_default"));
                sivGoods.setLayoutParams(sivParams);
                sivPrice.setLayoutParams(sivParams);
                sivGoods.setScaleType(ImageView.ScaleType.CENTER_CROP);
                sivPrice.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // If the server already holds both order images, index 0 is opened full screen;
                // otherwise on the isSiji side choosePic is set first so the cropped result lands
                // in the goods slot after camera and crop return.
                sivGoods.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                                if (!AvoidDoubleClick.clickAble())
                                        return ;
                                // 查看大图
                                if ((suyunOrderCurrentState != null) && (suyunOrderCurrentState.orderImages != null) 
                                                && (suyunOrderCurrentState.orderImages.size() == 2)) {
                                        OrderImage image = suyunOrderCurrentState.orderImages.get(0);
                                        showBigPicture(image);
                                        // 否则有拍照功能
                                } else if (isSiji()){
                                        choosePic = position_GoodsPic;
                                        Intent intent = new Intent();
                                        intent.setClass(context, DalratorCamera.class);
                                        ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
                                }
                        }
                });
                // Same as the goods slot but for index 1 and position_PricePic; both slots rely on
                // the server list holding exactly two images in goods-then-price order.
                sivPrice.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                                if (!AvoidDoubleClick.clickAble())
                                        return ;
                                if ((suyunOrderCurrentState != null) && (suyunOrderCurrentState.orderImages != null) 
                                                && (suyunOrderCurrentState.orderImages.size() == 2)) {
                                        OrderImage image = suyunOrderCurrentState.orderImages.get(1);
                                        showBigPicture(image);
                                        
                                } else if (isSiji()) {
                                        choosePic = position_PricePic;
                                        Intent intent = new Intent();
                                        intent.setClass(context, DalratorCamera.class);
                                        ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
                                }
                        }
                });
        }
        
        /**
         * Side selector used across this screen: true unless either of the two app-variant flags
         * is set; public static so it can be tested without an instance.
         */
        public static boolean isSiji() {
                return !CurrentApp.cAIsShunfengche_huozhu() && !CurrentApp.cAisLvkuang();
        }
        
        /**
         * Requests the live state of the order with the "checkStatus" action, its serial number,
         * the Req_Order_allocation.isDriver() flag and -1. On success the response is parsed into
         * suyunOrderCurrentState, the UI is refreshed and the title button re-evaluated; a failure
         * is ignored, leaving the state null and only the order-based sections filled.
         */
        private void getOrderAllocation() {
                if (currentOrderInfo != null) {
                        Task_Body_JsonEntity taskTwo = new Task_Body_JsonEntity(context);
                        JSONObject requestJsonObject = TaskJsonBody.json_SuyunOrders(currentOrderInfo.orderSerialNumber, "checkStatus", Req_Order_allocation.isDriver(),
                                        -1);
                        taskTwo.setRequestUrl(ServerConfig.carrierUrl, requestJsonObject);
                        taskTwo.hideDialog(false);
                        taskTwo.setResponseListener(new BaseTask.ResponseListener() {
                                
                                @Override
                                public void onSuccess(String response) {
                                        suyunOrderCurrentState = SuyunOrderCurrentState.getSuyunOrderCurrentState(response);
                                        // 初始化总价
                                        uiHander.sendUpdateUiMsg();
                                        updateRightBtn();
                                }
                                
                                @Override
                                public void onFailed(String response) {
                                }
                        });
                        taskTwo.execute();
                }
        }
        
        // 从可选服务中取值
        private String getValueFromOptions(OrderResponseItem currentOrderInfo, String key) {
                String options = currentOrderInfo.options;
                String value = null;
                try {
                        JSONObject jsonObject = new JSONObject(options);
                        if (jsonObject.has(key)) {
                                value = jsonObject.getString(key);
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return value;
        }
        
        /**
         * Redraws everything that depends on data. The state-based part (rating and car number
         * only on the non-isSiji side, the timeline, the related-user card) waits for the state;
         * the cost and options part needs only currentOrderInfo and its first product, so it
         * renders even before the response.
         */
        private void refreshUi() {
                if (suyunOrderCurrentState != null) {
                        if (!isSiji()) {
                                String carNoStr = null;
                                // The car number falls back to an empty string so the field is
                                // cleared rather than showing stale text when no related user or
                                // number exists.
                                if ((suyunOrderCurrentState != null) && (suyunOrderCurrentState.suyunRelatedUser != null))
                                        carNoStr = suyunOrderCurrentState.suyunRelatedUser.getCarNumber();
                                if (carNoStr == null)
                                        carNoStr = "";
                                sijiId.setText(carNoStr);
                                sijiId.setVisibility(View.VISIBLE);
                                sijiRating.setVisibility(View.VISIBLE);
                        } else {
                                sijiId.setVisibility(View.GONE);
                                sijiRating.setVisibility(View.GONE);
                        }
                        
                        showProcess();

                        // The default profile drawable is set first so the icon is not empty while
                        // showPersonImg loads the real picture.
                        if (suyunOrderCurrentState.suyunRelatedUser != null) {
                                relatedUserLayout.setVisibility(View.VISIBLE);
                                sijiIcon.setImageResource(ResourceIndex.getResourceId("R.drawable.profile"));
                                sijiName.setText(suyunOrderCurrentState.suyunRelatedUser.getShowName());
                                suyunOrderCurrentState.suyunRelatedUser.showPersonImg(sijiIcon, true, true);
                        } else {
                                relatedUserLayout.setVisibility(View.GONE);
                        }
                }
                
                if (currentOrderInfo != null) {
                        // Estimated total, distance and base price: with totalDue 58.5 the text is
                        // the approx prefix, the currency sign and 58.5; distance is the first
                        // product's order quantity followed by "km"; base price is that product's
                        // settlement fee.
                        totalMoney.setText("约" + ShoppingPeople.RMB + currentOrderInfo.totalDue);
                        totalDistance.setText("预估里程:" 
                                        + currentOrderInfo.products.get(0).productOrder.quantity + "km");
                        double basePrice = currentOrderInfo.products.get(0).product.getPricing().settlementFee;
                        baseMoney.setText("起步价: " + ShoppingPeople.RMB + basePrice);
                        
                        String more_money = getValueFromOptions(currentOrderInfo, "超里程费");
                        moreMoney.setText("超里程费: " + more_money);
                        
                        // 节点费直接取可选服务里面的值
                        String jiedian_money = getValueFromOptions(currentOrderInfo, "节点费");
                        if (jiedian_money == null)
                                jiedianMoney.setVisibility(View.GONE);
                        else
                                jiedianMoney.setText("节点费: " + jiedian_money);
                        
                        // Demand and remark lines: when the options cannot be parsed into
                        // OrderOptions both show a none text; otherwise each line is shown only
                        // when its value is non-null and non-empty.
                        OrderOptions orderOptions = OrderOptions.getOrderOptions(currentOrderInfo.options);
                        if (orderOptions == null) {
                                demand.setText("特殊需求: 暂无");
                                comment.setText("用户备注: 暂无");
                        } else {
                                // 特殊需求
                                if ((orderOptions.demand != null) && (!orderOptions.demand.equals(""))) {
                                        demand.setText("特殊需求: " + orderOptions.demand);
                                        demand.setVisibility(View.VISIBLE);
                                } else {
                                        demand.setVisibility(View.GONE);
                                }
                                
                                // 用户备注
                                if ((orderOptions.message != null) && (!orderOptions.message.equals(""))) {
                                        comment.setText("用户备注: " + orderOptions.message);
                                        comment.setVisibility(View.VISIBLE);
                                } else {
                                        comment.setVisibility(View.GONE);
                                }
                        }
                }
        }
        
        /**
         * Binds the title button. Its branches mirror updateRightBtn: on a completed order the
         * non-isSiji side rates the related user if not yet rated (a successful rating sets
         * hasRate and hides the button), the isSiji side sends cashNotify until hasShoukuan() is
         * true; on an open order the non-isSiji side may cancel when canCancel() allows it.
         */
        private void editRightBtn() {
                // Looked up on the module itself rather than mainLayout, because the title bar is
                // outside the inflated details layout.
                notifyBtn = (AyButton) findViewById(this, ResourceIndex.getResourceId("R.id.title_right"));
                notifyBtn.setTranBgBtn(context, ThemeColors.lightGray, ThemeColors.mediumGray);

                notifyBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                if (!AvoidDoubleClick.clickAble())
                                        return ;
                                if (currentOrderInfo == null)
                                        return ;
                                if (currentOrderInfo.hasCompleted()) {
                                        if (!isSiji()) {
                                                // 尚未评价时进行评价
                                                if ((suyunOrderCurrentState.suyunRelatedUser != null) 
                                                                && (!currentOrderInfo.hasRateTheDriver(suyunOrderCurrentState.suyunRelatedUser))
                                                                && (!currentOrderInfo.hasRate))
                                                        RateTools.evaluation(context, suyunOrderCurrentState.suyunRelatedUser, true, 
                                                                        currentOrderInfo.orderSerialNumber, new RateWithImageModule.AfterRateListener() {
                                                                
                                                                @Override
                                                                public void onSuccess() {
                                                                        currentOrderInfo.hasRate = true;
                                                                        updateRightBtn();
                                                                }
                                                                
                                                                @Override
                                                                public void onFailed() {
                                                                }
                                                        });
                                        } else {
                                                if (!currentOrderInfo.hasShoukuan())
                                                        cashNotify();
                                        }
                                } else if (!isSiji()) {
                                        // 订单可取消
                                        if (!currentOrderInfo.canCancel())
                                                return ;
                                        cancelOrder();
                                }
                        }
                });
        }
        
        /**
         * Rebuilds the timeline from scratch: two synthetic completed rows, one completed row per
         * recorded step, then on the isSiji side one pending row derived from the last recorded
         * status, or on the other side only visibility changes for submit and the photo section.
         * It needs suyunOrderCurrentState to be non-null, which refreshUi guarantees.
         */
        private void showProcess() {
                if (currentOrderInfo == null)
                        return ;
                
                if (processList == null)
                        processList = new ArrayList<SuyunProcess>();
                
                // Cleared on every refresh so repeated refreshUi calls do not duplicate rows.
                processList.clear();
                List<SuyunOrderStepTime> orderStepTimes = suyunOrderCurrentState.orderStepTimes;
                SuyunProcess process = null;
                
                // 1、显示订单创建的step
                SuyunProcess orderCreatePro = new SuyunProcess();
                orderCreatePro.hasComplete = true;
                orderCreatePro.time = currentOrderInfo.orderDate;
                orderCreatePro.pathStep = 0;
                orderCreatePro.processDesc = "下单成功";
                orderCreatePro.inTransit = "no";
                
                // 2、显示订单分配的step
                SuyunProcess orderAllocationPro = new SuyunProcess();
                orderAllocationPro.hasComplete = true;
                orderAllocationPro.time = suyunOrderCurrentState.supportDate;
                orderAllocationPro.pathStep = 0;
                orderAllocationPro.processDesc = "订单已分配给司机";
                orderAllocationPro.inTransit = "no";
                
                // 司机端展示下单成功及订单分配
                if (isSiji()) {
                        processList.add(orderCreatePro);
                        processList.add(orderAllocationPro);
                // 货主端仅在已有司机时展示订单分配
                } else {
                        processList.add(orderCreatePro);
                        AyLog.d("SupportUser", suyunOrderCurrentState.supportUser);
                        if (suyunOrderCurrentState.suyunRelatedUser != null) 
                                processList.add(orderAllocationPro);
                }
                
                // lastSize stays 0 when the server sent no step list, which leads to the
                // first-visit branch below on the isSiji side.
                int lastSize = 0;
                if (orderStepTimes != null)
                        lastSize = orderStepTimes.size();
                SuyunOrderStepTime orderTime;
                SuyunSingleAddressInfo address;
                int shipmentStatus;
                
                SuyunProcess lastProcess = null;
                // Each recorded step becomes a completed row. Recorded steps whose pathStep has no
                // address are skipped entirely; if that happens to the final entry, lastProcess
                // stays null and the isSiji side treats the order as newly started.
                for (int i=0; i < lastSize; i++) {
                        orderTime = orderStepTimes.get(i);
                        process = new SuyunProcess();
                        process.pathStep = orderTime.pathStep;
                        process.hasComplete = true;
                        // Time comes from the first step entry with the same status and pathStep,
                        // so with duplicate entries every duplicate shows the earliest match's
                        // check-in date.
                        process.time = getTimeWithState(orderTime.shipmentStatus, orderTime.pathStep, orderStepTimes);
                        address = getAddress(process.pathStep);
                        if (address == null)
                                continue;
                        shipmentStatus = orderTime.shipmentStatus;
                        process.orderState = shipmentStatus;
                        
                        // Only statuses 24, 26, 27 and 28 get a description; any other status
                        // keeps a null description. Status 26 alone marks inTransit "yes", and
                        // only 28 needs an unloading photo.
                        switch (shipmentStatus) {
                        case 24:
                                process.processDesc = "去" + address.street + " 的路上";
                                process.inTransit = "no";
                                break;
                        case 26:
                                process.processDesc = "在" + address.street + " 装货完成";
                                process.inTransit = "yes";
                                break;
                        case 27:
                                process.processDesc = "到达" + address.street + " 准备卸货";
                                process.inTransit = "no";
                                break;
                        case 28:
                                process.processDesc = "在" + address.street + " 卸货完成";
                                process.inTransit = "no";
                                // 处理上传图片问题
                                process.needUploadImg = true;
                                break;
                        }
                        
                        if (i == lastSize - 1) 
                                lastProcess = process;
                        processList.add(process);
                }
                
                // 仅车主进行此项操作
                if (isSiji()) {
                        // 表明第一次进来
                        if (lastProcess == null) {
                                // With no recorded step the first pending row is status 24 at the
                                // smallest pathStep; getMinPathStep returns -1 when there are no
                                // addresses.
                                address = getAddress(getMinPathStep());
                                process = new SuyunProcess();
                                process.pathStep = getMinPathStep();
                                process.hasComplete = false;
                                process.orderState = 24;
                                process.processDesc = "在去" + address.street + "的路上";
                                process.inTransit = "no";
                                processList.add(process);
                        } else {
                                // 若订单已为完成状态(14)
                                if (suyunOrderCurrentState.shippingStatus.equals("14")) {
                                        // 展示上传的图片和备注
                                        showCommonLayout();
                                        commonTxt.setEnabled(false);
                                        hideSubmit();
                                } else {
                                        int shippingStatus = lastProcess.orderState;
                                        process = new SuyunProcess();
                                        process.hasComplete = false;
                                        switch (shippingStatus) {
                                        case 14:
                                                showCommonLayout();
                                                commonTxt.setEnabled(false);
                                                hideSubmit();
                                                break;
                                        case 24:
                                                process.pathStep = lastProcess.pathStep;
                                                address = getAddress(process.pathStep);
                                                process.orderState = 26;
                                                process.processDesc = "在" + address.street + ",已装货完成";
                                                process.inTransit = "no";
                                                processList.add(process);
                                                break;
                                        case 26:
                                                // The next stop is found by adding 1, so this relies
                                                // on route pathSteps being consecutive integers.
                                                process.pathStep = lastProcess.pathStep + 1;
                                                address = getAddress(process.pathStep);
                                                process.orderState = 27;
                                                process.processDesc = "到达" + address.street + ",准备卸货";
                                                process.inTransit = "no";
                                                processList.add(process);
                                                break;
                                        case 27:
                                                process.pathStep = lastProcess.pathStep;
                                                process.processDesc = "在" + getAddress(process.pathStep).street + "卸货完成";
                                                process.orderState = 28;
                                                process.inTransit = "no";
                                                process.needUploadImg = true;
                                                processList.add(process);
                                                break;
                                        // 上一订单状态为卸货完成
                                        case 28:
                                                process.pathStep = lastProcess.pathStep;
                                                
                                                if (getMaxPathStep() > process.pathStep) {
                                                        process.pathStep = lastProcess.pathStep + 1;
                                                        process.processDesc = "到达" + getAddress(process.pathStep).street + ",准备卸货";
                                                        process.orderState = 27;
                                                        process.inTransit = "no";
                                                        processList.add(process);
                                                        // 已到达终点
                                                } else {
                                                        showCommonLayout();
                                                        showSubmit();
                                                }
                                                break;
                                        }
                                }
                        }
                } else {
                        // The non-isSiji side never gets a pending row. A completed service locks
                        // the photo section and hides submit; otherwise submit appears only when
                        // shipping status is 14 and cashTraded is not cashTradedState_user_ok, and
                        // status 14 also shows the section read-only. A non-numeric status throws
                        // inside the try and is swallowed, leaving visibility unchanged.
                        try {
                                int serviceStatus = currentOrderInfo.serviceStatus;
                                int cashTraded = currentOrderInfo.cashTraded;
                                int shippingStatus = Integer.parseInt(suyunOrderCurrentState.shippingStatus);
                                if (serviceStatus == OrderResponseItem.complete) {
                                        showCommonLayout();
                                        commonTxt.setEnabled(false);
                                        hideSubmit();
                                } else {
                                        switch (cashTraded) {
                                        case OrderResponseItem.cashTradedState_user_ok:
                                                hideSubmit();
                                                break;
                                        default:
                                                if (shippingStatus == 14)
                                                        showSubmit();
                                                else
                                                        hideSubmit();
                                        break;
                                        }
                                        
                                        if (shippingStatus == 14) {
                                                showCommonLayout();
                                                commonTxt.setEnabled(false);
                                        }
                                }
                        } catch (Exception e) {
                        }
                }
                
                // Called once at the end so the list redraws after all rows, including the pending
                // one, are in place.
                processAdapter.notifyDataSetChanged();
                
        }
        
        /**
         * Making the section visible also fills it from the state, so it must only be reached
         * after suyunOrderCurrentState has loaded.
         */
        private void showCommonLayout() {
                commonLayout.setVisibility(View.VISIBLE);
                
                showImagesAndComment();
        }

        private void showSubmit() {
                submit.setVisibility(View.VISIBLE);
        }
        
        private void hideSubmit() {
                submit.setVisibility(View.GONE);
        }

        /**
         * Largest numeric pathStep among the addresses, starting from 0: steps "1", "3", "2" give
         * 3, no addresses give 0. A non-numeric pathStep throws NumberFormatException.
         */
        private int getMaxPathStep() {
                List<SuyunSingleAddressInfo> addresses = currentOrderInfo.getAddresses();
                int maxStep = 0;
                
                for (SuyunSingleAddressInfo address : addresses) {
                        int tempStep = Integer.parseInt(address.pathStep);
                        maxStep = tempStep > maxStep ? tempStep : maxStep;
                }
                
                return maxStep;
        }
        
        /**
         * Smallest numeric pathStep, with -1 meaning nothing seen yet: steps "2", "1", "3" first
         * set 2, then lower it to 1. With no addresses the result stays -1.
         */
        private int getMinPathStep() {
                int minStep = -1;
                List<SuyunSingleAddressInfo> addresses = currentOrderInfo.getAddresses();
                
                for (SuyunSingleAddressInfo address : addresses) {
                        int tempStep = Integer.parseInt(address.pathStep);
                        minStep = minStep == -1 ? tempStep : minStep;
                        minStep = tempStep < minStep ? tempStep : minStep;
                }
                
                return minStep;
        }
        
        /**
         * Appends the pending row that follows a step the server just accepted, with the same
         * transitions as the pending-row switch in showProcess. For 26 it adds nothing when the
         * next stop has no address; for 28 at the last stop it shows the photo section and submit
         * instead of adding a row. The caller must notify the adapter.
         */
        private void putNextProcess(SuyunProcess process) {
                int orderStatus = process.orderState;
                // 显示下一个流程
                SuyunProcess newProcess = new SuyunProcess();
                newProcess.hasComplete = false;
                
                SuyunSingleAddressInfo address;
                
                switch (orderStatus) {
                case 14:
                        showCommonLayout();
                        commonTxt.setEnabled(false);
                        break;
                case 24:
                        newProcess.pathStep = process.pathStep;
                        address = getAddress(newProcess.pathStep);
                        newProcess.orderState = 26;
                        newProcess.processDesc = "在" + address.street + ",已装货完成";
                        newProcess.inTransit = "no";
                        processList.add(newProcess);
                        break;
                case 26:
                        newProcess.pathStep = process.pathStep + 1;
                        address = getAddress(newProcess.pathStep);
                        if (address == null)
                                return ;
                        newProcess.orderState = 27;
                        newProcess.processDesc = "到达" + address.street + ",准备卸货";
                        newProcess.inTransit = "no";
                        processList.add(newProcess);
                        break;
                case 27:
                        newProcess.pathStep = process.pathStep;

                        newProcess.processDesc = "在" + getAddress(newProcess.pathStep).street + "卸货完成";
                        newProcess.orderState = 28;
                        newProcess.inTransit = "no";
                        newProcess.needUploadImg = true;
                        processList.add(newProcess);
                        break;
                case 28:
                        
                        newProcess.pathStep = process.pathStep;

                        // 若不为最后一个地点
                        if (getMaxPathStep() > newProcess.pathStep) {
                                newProcess.pathStep = process.pathStep + 1;
                                newProcess.processDesc = "到达" + getAddress(newProcess.pathStep).street + ",准备卸货";
                                newProcess.orderState = 27;
                                newProcess.inTransit = "no";
                                processList.add(newProcess);
                                // 已到达终点
                        } else {
                                showCommonLayout();
                                showSubmit();

                        }
                        break;
                }
        }

        /**
         * Stores the local photo path on every status-28 row at that stop, so the row renders the
         * device bitmap and isNeedUploadImg turns false before the server has any image.
         */
        private void updateProcess(int pathStep, String localPicPath) {
                int size = processList.size();
                if (size == 0)
                        return ;
                SuyunProcess process;
                for (int i=0; i < size; i++) {
                        process = processList.get(i);
                        if ((process.pathStep == pathStep) && (process.orderState == 28))
                                process.imgPath = localPicPath;
                }
                processAdapter.notifyDataSetChanged();
        }
        
        /**
         * Looks an address up by pathStep using string equality with the decimal form of the int,
         * so step 3 matches "3" but not "03"; returns null when no address matches.
         */
        private SuyunSingleAddressInfo getAddress(int pathStep) {
                List<SuyunSingleAddressInfo> addresses = currentOrderInfo.getAddresses();
                for (SuyunSingleAddressInfo address : addresses) {
                        if (address.pathStep.equals(pathStep+""))
                                return address;
                }
                return null;
        }
        
        /**
         * Check-in date of the first step entry matching both status and pathStep, or null when
         * there is none or the list is null.
         */
        private String getTimeWithState(int shippingStatus, int pathStep, List<SuyunOrderStepTime> orderStepTimes) {
                if (orderStepTimes == null)
                        return null;
                
                for (SuyunOrderStepTime orderStepTime : orderStepTimes) {
                        if (shippingStatus == orderStepTime.shipmentStatus && 
                                        (pathStep == orderStepTime.pathStep))
                                return orderStepTime.checkinDate;
                }
                return null;
        }
        
        // 上传完图片之后，更改订单状态为14（已完成）
        private void modifyShippingStatus14() {
                SuyunProcess process = new SuyunProcess();
                process.orderState = 14;
                process.pathStep = getMaxPathStep();
                process.inTransit = "no";
                
                updateCurrentOrderState(process);
        }

        /**
         * Sets the title button from the order: hidden when cancelled; on a completed order the
         * isSiji side shows the confirm-payment text only for cash orders not yet marked received
         * (for non-cash orders visibility is left as it was), and the other side shows the rate
         * text only while the state has a related user not yet rated; on an open order only the
         * non-isSiji side sees the cancel text, when canCancel() allows it.
         */
        private void updateRightBtn() {
                if (currentOrderInfo == null)
                        return ;
                if (currentOrderInfo.hasCanceled())
                        notifyBtn.setVisibility(View.GONE);
                else if (currentOrderInfo.hasCompleted()) {
                        if (isSiji()) {
                                if (currentOrderInfo.isCashPay()) {
                                        if (!currentOrderInfo.hasShoukuan()) {
                                                notifyBtn.setVisibility(View.VISIBLE);
                                                notifyBtn.setText("确认收款");
                                        } else
                                                notifyBtn.setVisibility(View.GONE);
                                }
                        } else {
                                if (suyunOrderCurrentState == null) {
                                        notifyBtn.setVisibility(View.GONE);
                                } else if ((suyunOrderCurrentState.suyunRelatedUser == null)
                                                || (currentOrderInfo.hasRateTheDriver(suyunOrderCurrentState.suyunRelatedUser))
                                                || (currentOrderInfo.hasRate))
                                        notifyBtn.setVisibility(View.GONE);
                                else {
                                        notifyBtn.setVisibility(View.VISIBLE);
                                        notifyBtn.setText("评价");
                                }
                        }
                } else if (!isSiji()) {
                        if (!currentOrderInfo.canCancel())
                                notifyBtn.setVisibility(View.GONE);
                        else {
                                notifyBtn.setVisibility(View.VISIBLE);
                                notifyBtn.setText("取消订单");
                        }
                } else
                        notifyBtn.setVisibility(View.GONE);
        }
        
        /**
         * Sends the payment-received notice with "who" set to "assignee" and the order serial. A
         * success without an error in the body sets paymentStatus to 213 locally and re-runs
         * updateRightBtn; a failure changes nothing.
         */
        void cashNotify() {
                Task_Body_JsonEntity taskTwo = new Task_Body_JsonEntity(context);
                JSONObject requestJsonObject = new JSONObject();
                try {
                        requestJsonObject.put("who", "assignee");
                        requestJsonObject.put("order", currentOrderInfo.orderSerialNumber);
                } catch (JSONException e) {
                        e.printStackTrace();
                }
                taskTwo.setRequestUrl(ServerConfig.cashNotifyUrl, requestJsonObject);
                taskTwo.setResponseListener(new BaseTask.ResponseListener() {

                        @Override
                        public void onFailed(String response) {

                        }

                        @Override
                        public void onSuccess(String response) {
                                if (!AyResponseTool.hasError(response)) {
                                        currentOrderInfo.paymentStatus = 213;
                                        updateRightBtn();
                                }
                        }
                });
                taskTwo.executeFirst(taskTag);
        }
        
        /**
         * 上传图片
         */
        private void uploadFile() {
                List<String> pictureUrls = new ArrayList<String>();
                pictureUrls.add(goodsPicUrl);
                pictureUrls.add(pricePicUrl);
                if ((goodsPicUrl == null) || (pricePicUrl == null)) {
                        AyDialog.showSimpleMsgOnlyOk(context, "请提供两张图片");
                        return ;
                }
                int size = pictureUrls.size();
                if (size == 0)
                        return;

                List<UploadFile> lastUploadFiles = new ArrayList<UploadFile>();
                String fileName = "images[]";
                if (size == 1)
                        fileName = "images";
                UploadFile uploadFile;
                for (int i = 0; i < size; i++) {
                        uploadFile = new UploadFile();
                        uploadFile.fileName = fileName;
                        uploadFile.filePath = pictureUrls.get(i);
                        lastUploadFiles.add(uploadFile);
                }
                UploadRunnable ur = new UploadRunnable(context, ServerConfig.handshakeUrl, lastUploadFiles, getPostMap());
                ur.hideDialog(false);
                ur.setResponseListener(new BaseTask.ResponseListener() {

                        @Override
                        public void onFailed(String response) {
                        }

                        @Override
                        public void onSuccess(String response) {
                                if (AyResponseTool.hasError(response))
                                        AyDialog.showSimpleMsgOnlyOk(context, "上传失败");
                                else
                                        AyDialog.showSimpleMsgOnlyOk(context, "上传成功", new AyDialog.AyDialogListener() {
                                                
                                                @Override
                                                public void afterClick() {
                                                        modifyShippingStatus14();
                                                }
                                        });
                        }
                });
                ThreadEngine.getTe().postRunnable(ur);
        }
        
        /**
         * Confirms completion with the "service" action. On success it flags SuyunOrderListModule
         * to refresh, hides submit, shows a completed dialog, marks serviceStatus complete locally
         * so a second tap returns early, and re-evaluates the title button; a failure shows a
         * submit-failed dialog.
         */
        private void orderSuccess() {
                SubsidyUpdateOrderStateTask task = new SubsidyUpdateOrderStateTask(context, "service", currentOrderInfo.orderSerialNumber, 
                                -1, null, null);
                task.setResponseListener(new BaseTask.ResponseListener() {

                        @Override
                        public void onSuccess(String response) {
                                if (!AyResponseTool.hasError(response)) {
                                        SuyunOrderListModule.Just_submit_an_order = true;
                                        hideSubmit();
                                        AyDialog.showSimpleMsgOnlyOk(context, "订单已完成");
                                        currentOrderInfo.serviceStatus = OrderResponseItem.complete;
                                        updateRightBtn();
                                }
                        }

                        @Override
                        public void onFailed(String response) {
                                AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
                        }
                });
                task.execute();
        }
        
        /**
         * 取消订单
         */
        private void cancelOrder() {
                if ((currentOrderInfo == null) || currentOrderInfo.hasCanceled())
                        return ;
                
                final String activityId = currentOrderInfo.orderSerialNumber;
                
                AyDialog.showSimpleMsg(context, "您确定申请取消订单吗？", new AyDialog.AyDialogListener() {

                        @Override
                        public void afterClick() {
                                SubsidyUpdateOrderStateTask task = new SubsidyUpdateOrderStateTask(context, "cancel", activityId, 
                                                -1, null, null);
                                task.setResponseListener(new BaseTask.ResponseListener() {
                                        
                                        @Override
                                        public void onSuccess(String response) {
                                                if (!AyResponseTool.hasError(response)) {
                                                        SuyunOrderListModule.Just_submit_an_order = true;
                                                        currentOrderInfo.orderStatus = OrderResponseItem.orderStatus_cancel;
                                                        ActivityStack.popAndFinish();
                                                }
                                        }
                                        
                                        @Override
                                        public void onFailed(String response) {
                                        }
                                });
                                task.execute();
                        }
                });
        }
        
        /**
         * Form data for the two-photo upload: a single "requestData" field holding JSON such as
         * {"comment":"...","orderNumber":"..."}, with the comment taken from the text box at call
         * time.
         */
        private Map<String, String> getPostMap() {
                
                Map<String, String> map = new HashMap<String, String>();
                JSONObject jsonObj = new JSONObject();
                try {
                        jsonObj.put("comment", commonTxt.getText().toString());
                        jsonObj.put("orderNumber", currentOrderInfo.orderSerialNumber);
                } catch (JSONException e) {
                        e.printStackTrace();
                }
                map.put("requestData", jsonObj.toString());
                
                return map;
        }
        
        /**
         * Per-row cache of looked-up views, stored as the row view's tag; pis keeps the
         * image-state object used when loading the server thumbnail.
         */
        class ViewHolder {
                SpotliveImageView icon, select;
                TextView name, time;
                SpotliveImageView uploadImg;
                PostImageState pis;
        }
        
        /**
         * Timeline adapter reading processList live; getItemId always returns 0, so rows are
         * identified only by position.
         */
        class SuyunProcessAdapter extends BaseAdapter {
                LinearLayout.LayoutParams iconP, chooseP, uploadP;

                /**
                 * Row sizes from the screen width: on a 1080-pixel screen the status icon is 60,
                 * the check mark 90 and the photo slot 216 with a 27-pixel margin on every side.
                 */
                public SuyunProcessAdapter() {
                        int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 18;
                        int chooseWidth = SpotliveTabBarRootActivity.getScreenWidth() / 12;
                        int uploadWidth = SpotliveTabBarRootActivity.getScreenWidth() / 5;
                        int margin = SpotliveTabBarRootActivity.getScreenWidth() / 40;
                        iconP = new LinearLayout.LayoutParams(iconWidth, iconWidth);
                        chooseP = new LinearLayout.LayoutParams(chooseWidth, chooseWidth);
                        uploadP = new LinearLayout.LayoutParams(uploadWidth, uploadWidth);
                        uploadP.setMargins(margin, margin, margin, margin);
                }
                
                @Override
                public int getCount() {
                        return processList.size();
                }

                @Override
                public Object getItem(int position) {
                        return processList.get(position);
                }

                @Override
                public long getItemId(int position) {
                        return 0;
                }

                /**
                 * Renders one row: the last row gets the current-step icon and every other row the
                 * finished icon; the photo slot appears only for rows that need an unloading
                 * photo; the check mark is red when complete, grey otherwise, and shown only on
                 * the isSiji side.
                 */
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {

                        ViewHolder viewHolder = null;
                        if (convertView == null) {
                                convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.suyun_process_item"), null);

                                viewHolder = new ViewHolder();
                                viewHolder.icon = (SpotliveImageView) convertView.findViewById(ResourceIndex
                                                .getResourceId("R.id.suyun_process_item_icon"));
                                viewHolder.name = (TextView) convertView.findViewById(ResourceIndex
                                                .getResourceId("R.id.suyun_process_item_name"));
                                viewHolder.time = (TextView) convertView.findViewById(ResourceIndex
                                                .getResourceId("R.id.suyun_process_item_time"));
                                viewHolder.select = (SpotliveImageView) convertView.findViewById(ResourceIndex
                                                .getResourceId("R.id.suyun_process_item_choose"));
                                viewHolder.uploadImg = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.suyun_process_item_upload"));
                                viewHolder.icon.setLayoutParams(iconP);
                                viewHolder.select.setLayoutParams(chooseP);
                                viewHolder.uploadImg.setLayoutParams(uploadP);
                                viewHolder.uploadImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                
                                convertView.setTag(viewHolder);
                        } else {
                                viewHolder = (ViewHolder) convertView.getTag();
                        }
                        
                        final SuyunProcess process = processList.get(position);
                        // 最后一个流程显示当前状态图标
                        if (position != (processList.size() - 1))
                                viewHolder.icon.setImageResource(ResourceIndex.getResourceId("R.drawable.sf_process_over"));
                        else
                                viewHolder.icon.setImageResource(ResourceIndex.getResourceId("R.drawable.sf_process_current"));
                        
                        // Reset to the placeholder first because a recycled row view may still
                        // hold the previous row's picture.
                        viewHolder.uploadImg.setImageResource(ResourceIndex.getResourceId("R.drawable.add_image"));
                        
                        // Image source priority: the server image recorded for this stop, then the
                        // local path from updateProcess, then the placeholder.
                        if (process.needUploadImg) {
                                viewHolder.uploadImg.setVisibility(View.VISIBLE);
                                OrderImage orderImage = getOrderImageWithPathStep(process.pathStep);
                                if (orderImage == null) {
                                        if (process.imgPath != null) {
                                                viewHolder.uploadImg.setImageBitmap(WebImageCache.readBitMap(process.imgPath));
                                        } else
                                                viewHolder.uploadImg.setImageResource(ResourceIndex.getResourceId("R.drawable.add_image"));
                                } else {
                                        viewHolder.pis = MousekeTools.getImagePis("" + orderImage.id, "0", ServerConfig.screenSizeKey, "pimgthumb");
                                        String urlStr = MousekeTools.makeMerchantsImageUrl(orderImage.ts, viewHolder.pis);
                                        viewHolder.uploadImg.setImageUrl("true", urlStr, viewHolder.pis, null, ResourceIndex.getResourceId("R.drawable.add_image"), true);
                                }
                                // Tapping the slot takes a new photo only while the row still
                                // needs one and only on the isSiji side, remembering the row in
                                // currentUploadImgProcess; once any image exists the tap opens the
                                // server image full screen, or does nothing if only a local one
                                // exists.
                                viewHolder.uploadImg.setOnClickListener(new View.OnClickListener() {
                                        
                                        @Override
                                        public void onClick(View v) {
                                                // 需要上传图片时拍照
                                                if (isNeedUploadImg(process)) {
                                                        if (!isSiji())
                                                                return ;
                                                        choosePic = position_AddressBy;
                                                        currentUploadImgProcess = process;
                                                        Intent intent = new Intent();
                                                        intent.setClass(context, DalratorCamera.class);
                                                        ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
                                                // 查看大图
                                                } else {
                                                        OrderImage orderImage = getOrderImageWithPathStep(process.pathStep);
                                                        if (orderImage == null)
                                                                return ;
                                                        
                                                        showBigPicture(orderImage);
                                                }
                                                
                                        }
                                });
                        } else 
                                viewHolder.uploadImg.setVisibility(View.GONE);
                        
                        if (process.hasComplete) {
                                viewHolder.select.setImageResource(ResourceIndex.getResourceId("R.drawable.sf_select_red"));
                        } else
                                viewHolder.select.setImageResource(ResourceIndex.getResourceId("R.drawable.sf_select_gray"));
                        
                        if (isSiji())
                                viewHolder.select.setVisibility(View.VISIBLE);
                        else
                                viewHolder.select.setVisibility(View.GONE);
                        
                        // A row without a time hides the time line, and a time that
                        // ShopOrder.getStrTime cannot format also hides it instead of failing the
                        // whole row.
                        String name = process.processDesc;
                        viewHolder.name.setText(name);
                        String time = process.time;
                        if (time == null)
                                viewHolder.time.setVisibility(View.GONE);
                        else {
                                viewHolder.time.setVisibility(View.VISIBLE);
                                try {
                                        viewHolder.time.setText(ShopOrder.getStrTime(time));
                                } catch (Exception e) {
                                        viewHolder.time.setVisibility(View.GONE);
                                }
                        }
                        return convertView;
                }
        }
        
        // 查看该状态点存在的图片url
        private OrderImage getOrderImageWithPathStep(int pathStep) {
                if (suyunOrderCurrentState == null)
                        return null;
                
                List<StepHistoric> stepHistorics = suyunOrderCurrentState.historics;
                if (stepHistorics.size() == 0)
                        return null;
                int size = stepHistorics.size();
                StepHistoric stepHistoric;
                for (int i=0; i < size; i++) {
                        stepHistoric = stepHistorics.get(i);
                        if (pathStep == stepHistoric.pathStep) {
                                List<OrderImage> list = stepHistoric.imgs;
                                if ((list == null) || (list.size() <= 0))
                                        return null;
                                return list.get(0);
                        }
                }
                
                return null;
        }
        
        /**
         * Opens the full-screen viewer from the topmost activity in ActivityStack, passing the
         * image id, its ts value, the "pimg" type and the pimg flag; null is ignored.
         */
        private void showBigPicture(OrderImage image) {
                if (image == null)
                        return ;
                
                Intent intent = new Intent();
                intent.setClass((Context) ActivityStack.lastReference().get(), ShowBigPicture.class);
                intent.putExtra("bigPictureItemId", image.id);
                intent.putExtra("bigPictureTimeKey", image.ts);
                intent.putExtra("bigPictureTypeKey", "pimg");
                intent.putExtra("bigPicturePimg", true);
                ActivityStack.lastReference().get().startActivity(intent);
        }
        
        // 判断该数据点是否需要展示上传图片介绍
        private boolean isNeedUploadImg(SuyunProcess process) {
                OrderImage orderImage = getOrderImageWithPathStep(process.pathStep);
                
                return ((process.needUploadImg) && (orderImage == null) && (process.imgPath == null));
        }
        
        /**
         * Fills the comment and the two thumbnails from the state. The comment is skipped when
         * null or the literal text "null"; thumbnails load only when exactly two images exist,
         * index 0 into the goods slot and index 1 into the price slot, the same order the click
         * handlers assume.
         */
        private void showImagesAndComment() {
                String comment = suyunOrderCurrentState.dropComment;
                List<OrderImage> orderImages = suyunOrderCurrentState.orderImages;
                
                if ((comment != null) && (!comment.equals("null")))
                        commonTxt.setText(comment);
                
                if ((orderImages != null) && (orderImages.size() == 2)) {
                        OrderImage goodsOrderImage = orderImages.get(0);
                        // 配置货物图片
                        PostImageState pis = MousekeTools.getImagePis("" + goodsOrderImage.id, "0", ServerConfig.screenSizeKey, "pimgthumb");
                        String urlStr = MousekeTools.makeMerchantsImageUrl(goodsOrderImage.ts, pis);
                        sivGoods.setImageUrl("true", urlStr, pis, null, ServerConfig.noImageResId);
                        
                        OrderImage priceOrderImage = orderImages.get(1);
                        // 配置运费图片
                        PostImageState pis2 = MousekeTools.getImagePis("" + priceOrderImage.id, "0", ServerConfig.screenSizeKey, "pimgthumb");
                        String urlStr2 = MousekeTools.makeMerchantsImageUrl(priceOrderImage.ts, pis2);
                        sivPrice.setImageUrl("true", urlStr2, pis2, null, ServerConfig.noImageResId);
                }
        }
        
        // 更改订单送货状态
        private void updateCurrentOrderState(final SuyunProcess process) {
                if (currentOrderInfo == null)
                        return ;
                
                if (process.hasComplete)
                        return ;
                
                int shippingStatus = process.orderState;
                String pathStep = process.pathStep + "";
                String inTransit = process.inTransit;
                
                SubsidyUpdateOrderStateTask task = new SubsidyUpdateOrderStateTask(context, "shipmentStep", currentOrderInfo.orderSerialNumber, 
                                shippingStatus, pathStep, inTransit);
                task.setResponseListener(new BaseTask.ResponseListener() {
                        
                        @Override
                        public void onSuccess(String response) {
                                // An error inside a successful response is treated like a failed
                                // request: a toast is shown and the timeline stays unchanged, so
                                // the same step can be tapped again.
                                if (AyResponseTool.hasError(response)) {
                                        MousekeTools.showToast("提交失败", context);
                                        return ;
                                }
                                // 状态14时变更为不可编辑，不调用putNextProcess
                                if (process.orderState == 14) {
                                        commonTxt.setEnabled(false);
                                        hideSubmit();
                                } else {
                                        process.hasComplete = true;
                                        AyLog.d("订单step", "pathStep => " + process.pathStep);
                                        putNextProcess(process);
                                        processAdapter.notifyDataSetChanged();
                                        // Posted rather than called directly so the scroll happens
                                        // after the list has laid out the newly added row.
                                        mHandler.post(new Runnable() {
                                                
                                                @Override
                                                public void run() {
                                                        // 滚动到底部
                                                        mainLayout.fullScroll(ScrollView.FOCUS_DOWN);
                                                }
                                        });
                                }
                        }
                        
                        @Override
                        public void onFailed(String response) {
                                MousekeTools.showToast("提交失败", context);
                        }
                });
                task.execute();
        }

        /**
         * Receives a cropped photo path and routes it by choosePic: the goods and price slots only
         * store the path and preview it for the later two-photo upload, while the stop slot
         * uploads immediately with that stop's pathStep and order number as requestData.
         */
        @Override
        public void sendCropImageMessage(String outputFilePath) {
                super.sendCropImageMessage(outputFilePath);
                
                switch (choosePic) {
                // 货物图片
                case position_GoodsPic:
                        goodsPicUrl = outputFilePath;
                        sivGoods.setImageBitmap(WebImageCache.readBitMap(outputFilePath));
                        break;
                // 运费图片
                case position_PricePic:
                        pricePicUrl = outputFilePath;
                        sivPrice.setImageBitmap(WebImageCache.readBitMap(outputFilePath));
                        break;
                // 停靠点状态展示上传图片
                case position_AddressBy:
                        // The path is set on the row before uploading so the preview appears at
                        // once; updateProcess then copies it to every status-28 row at the same
                        // stop.
                        currentUploadImgProcess.imgPath = outputFilePath;
                        processAdapter.notifyDataSetChanged();
                        List<String> pic = new ArrayList<String>();
                        pic.add(outputFilePath);
                        
                        Map<String, String> map = new HashMap<String, String>();
                        
                        JSONObject jsonObj = new JSONObject();
                        try {
                                jsonObj.put("pathStep", currentUploadImgProcess.pathStep + "");
                                jsonObj.put("orderNumber", currentOrderInfo.orderSerialNumber);
                        } catch (JSONException e) {
                                e.printStackTrace();
                        }
                        
                        map.put("requestData", jsonObj.toString());
                        
                        uploadFile(pic, map);
                        // 将本地图片url保存至  List<SuyunProcess>中来进行一个临时存储
                        updateProcess(currentUploadImgProcess.pathStep, outputFilePath);
                        break;
                }
        }

        /**
         * Uploads a list of files under "images" for one file or "images[]" for several, with the
         * given form map, on ThreadEngine's worker; null or empty lists return without a request,
         * and both request failure and an error body show an upload-failed dialog.
         */
        private void uploadFile(List<String> pictureUrls, Map<String, String> map) {
                if (pictureUrls == null) return;
                int size = pictureUrls.size();
                if (size == 0)
                        return;

                List<UploadFile> lastUploadFiles = new ArrayList<UploadFile>();
                String fileName = "images[]";
                if (size == 1)
                        fileName = "images";
                UploadFile uploadFile;
                for (int i = 0; i < size; i++) {
                        uploadFile = new UploadFile();
                        uploadFile.fileName = fileName;
                        uploadFile.filePath = pictureUrls.get(i);
                        lastUploadFiles.add(uploadFile);
                }
                UploadRunnable ur = new UploadRunnable(context, ServerConfig.handshakeUrl, lastUploadFiles, map);
                ur.hideDialog(false);
                ur.setResponseListener(new BaseTask.ResponseListener() {

                        @Override
                        public void onFailed(String response) {
                                AyDialog.showSimpleMsgOnlyOk(context, "上传失败");
                        }

                        @Override
                        public void onSuccess(String response) {
                                if (AyResponseTool.hasError(response))
                                        AyDialog.showSimpleMsgOnlyOk(context, "上传失败");
                                else
                                        AyDialog.showSimpleMsgOnlyOk(context, "上传成功");
                        }
                });
                ThreadEngine.getTe().postRunnable(ur);
        }
        
        /**
         * Starts the crop screen for a freshly taken photo, passing its path under
         * "before_crop_image"; the cropped file is consumed by sendCropImageMessage.
         */
        private void editImage(String outputFilePath) {
                Intent intent = new Intent(context, CropImageActivity.class);
                intent.putExtra("before_crop_image", outputFilePath);
                ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
        }
        
        /**
         * Camera result hook: every captured photo is sent on to cropping, so photos reach the
         * slots only as cropped files.
         */
        @Override
        public void sendInitImageMessage(String outputFilePath) {
                super.sendInitImageMessage(outputFilePath);
                
                editImage(outputFilePath);
        }
}
