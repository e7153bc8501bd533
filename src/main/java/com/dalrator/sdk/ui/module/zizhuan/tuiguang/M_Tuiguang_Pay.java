/*
 * Lets the user set the reward per share and per thousand views for a Mission passed in as JSON,
 * pick a paid plan and optionally apply a coupon. The user then either pays for the plan or only
 * saves the new rewards. setAndStart must parse the mission before building the layout, because
 * initMain reads mission, money_1 and money_1000 and switches on mission.operation; the plan list
 * then loads in the background. Every price edit or plan choice runs logic, which recomputes how
 * many shares and views the budget covers and requests a UI refresh. updateChildUiByHandler writes
 * those counts and sets the title, the button text and which fields are editable, based on
 * mission.operation values 1, 2 or 3.
 */
package com.dalrator.sdk.ui.module.zizhuan.tuiguang;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.UserInfoCouponListModule;
import com.dalrator.sdk.ui.module.userinfo.coupon.CouponItem;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.module.zizhuan.entity.Plan;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Mission;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class M_Tuiguang_Pay extends SpotliveModule {
    TextView couponTxt;
    /**
     * These are the counts of shares and of reads that the current budget covers. They are written
     * only by logic and shown by updateChildUiByHandler.
     */
    private int share_max=0;
    private int baoguang_max=0;
    private EditText edit_1,edit_1000;
	private TextView edit_cost;
	private AyButton submit;
    private TextView text_share_max;
    private TextView text_baoguang_max;
    /**
     * Reward per share (money_1) and per thousand views (money_1000). Both start from the
     * mission's values and then follow the two edit fields.
     */
    private double money_1=0;
    private double money_1000=0;
    TextView edit_1_fanwei;
    TextView edit_1000_fanwei;
    private TextView text_overplus;
    private View overplus_layout;
    private Mission mission;
    private List<Plan> taocanList;
    /**
     * Price texts of the type-200 plans, in the same order as taocanList, so one action-sheet
     * index selects both the text and the plan.
     */
    private String[] costArray;
    private TextView text_cost_title;
    /**
     * money_cost is the chosen plan's price and stays 0 until a plan is picked; overplus is the
     * mission's remaining budgetAmount.
     */
    private double money_cost=0;
    private double overplus=0;
    private Plan choosePlan;
    /**
     * The coupon picked on the coupon list screen. It is read on resume and sent with the order.
     */
    CouponItem currentCoupon;

	public M_Tuiguang_Pay(Context context) {
		super(context);
		// Clears any coupon left in the static field, so only a coupon picked after this screen
		// opens is applied.
		if (UserInfoCouponListModule.chooseCoupon!=null) {
		    UserInfoCouponListModule.chooseCoupon=null;
        }
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		initTGItem();
        initMain();
        // The plan list arrives asynchronously. Until it does, costArray is null and tapping the
        // cost field does nothing.
        getTaocan();
        editRightBtn2Help();
	}
	

    private void editRightBtn2Help() {
        title_right_btn.setVisibility(View.VISIBLE);
        title_right_btn.setText(MousekeTools.getTextFromResId(context, "_zz_help_"));
        title_right_btn.setTranBgBtn(context, ThemeColors.lightGray,
                ThemeColors.white);
        title_right_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (AvoidDoubleClick.clickAble()) {
                    help();
                }
            }
        });
    }
    
    /**
     * Opens the help URL from ZZT.specialDataDict in the web view screen, using the help text as
     * the title. It does nothing when the dictionary or its addMissionHelpH5 entry is null.
     */
    private void help() {
        if (ZZT.specialDataDict != null
                && ZZT.specialDataDict.addMissionHelpH5 != null) {
            String url = ZZT.specialDataDict.addMissionHelpH5.url;
            String name = MousekeTools.getTextFromResId(context, "_zz_help_");
            JSONObject params = new JSONObject();
            try {
                params.put("tag_linkUrl", url);
                params.put("tag_ScreenTitle", name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MousekeTools.displayNextUi(
                    SpotLiveEngine.FR_lvkuang_Fuction_webview, this.context,
                    params);
        }
    }

    /**
     * Loads fee plans from shoppingFeePlanUrl without a dialog, keeps only plans of type 200 and
     * builds costArray from them. A failed request, an error response or a missing data.plan
     * leaves taocanList and costArray as they were.
     */
    private void getTaocan() {
        Task_Body_JsonEntity entity=new Task_Body_JsonEntity(context);
        entity.setRequestUrl(ServerConfig.shoppingFeePlanUrl, null);
        entity.hideDialog(true);
        entity.setResponseListener(new BaseTask.ResponseListener() {
            
            @Override
            public void onSuccess(String responseString) {
                boolean hasError = AyResponseTool
                        .hasError(responseString);
                try {
                    if (!hasError) {
                        JSONObject object = new JSONObject(
                                responseString);
                        if (object.has("data")) {
                            JSONObject tempObject = object
                                    .getJSONObject("data");
                            if (tempObject.has("plan")) {
                                String dataJsonString=tempObject.getString("plan");
                                taocanList = JSON.parseArray(dataJsonString, Plan.class);
                                // Walking from the end lets remove(i) run without shifting the
                                // items still to be checked; for example, types [200, 100, 200]
                                // keep indices 0 and 2.
                                for (int i=taocanList.size()-1; i>=0; i--) {
                                    Plan item=taocanList.get(i);
                                    if (item.type!=200) {
                                        taocanList.remove(i);
                                    }
                                }
                                initCostArray(taocanList);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailed(String errorString) {
                
            }
        });
        entity.execute();
        
    }

    private void initCostArray(List<Plan> taocanList2) {
        int count=taocanList2.size();
        costArray=new String[count];
        for (int i=0; i<count; i++) {
            // The price is shown in full, and this text is what gets parsed into money_cost and
            // sent as the fee.
            costArray[i]=String.valueOf(taocanList2.get(i).price);
        }
    }

    /**
     * Reads the mission from the Transmit passed to this module. If there is no JSON or no
     * parseable mission, mission stays null and all three amounts stay 0.
     */
    private void initTGItem() {
		Transmit transmit=(Transmit) getObject();
		if (transmit!=null&&transmit.jsonString!=null) {
			mission=Mission.parse(transmit.jsonString);
			if (mission!=null) {
				money_1=mission.sharedPrice;
				money_1000=mission.cpmPrice;
				overplus=mission.budgetAmount;
			}
		}
	}
    
    private void initMain() {
        ScrollView main=(ScrollView) View.inflate(context, ResourceIndex.getResourceId("R.layout.zizhuan_tuig_pay"), null);
        currentLayout.addView(main,params);
        edit_1=(EditText) findViewById(main,
                ResourceIndex.getResourceId("R.id.tg_pay_1"));
        edit_1000=(EditText) findViewById(main,
                ResourceIndex.getResourceId("R.id.tg_pay_1000"));
        edit_cost=(TextView) findViewById(main,
                ResourceIndex.getResourceId("R.id.tg_pay_cost"));
        text_overplus=(TextView) findViewById(main,
                ResourceIndex.getResourceId("R.id.tg_pay_overplus"));
        overplus_layout=findViewById(main,
                ResourceIndex.getResourceId("R.id.tg_pay_overplus_layout"));
        text_cost_title=(TextView) findViewById(main,
                ResourceIndex.getResourceId("R.id.tg_pay_cost_title"));
        edit_1_fanwei=(TextView) findViewById(main,
                ResourceIndex.getResourceId("R.id.tg_pay_1_fanwei"));
        edit_1000_fanwei=(TextView) findViewById(main,
                ResourceIndex.getResourceId("R.id.tg_pay_1000_fanwei"));
        couponTxt=(TextView) findViewById(main,
                ResourceIndex.getResourceId("R.id.tg_pay_coupon"));
        // Sets UserInfoCouponListModule.showAllCouponItem to false before opening the coupon list;
        // the choice comes back through spotliveOnResume.
        couponTxt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                UserInfoCouponListModule.showAllCouponItem=false;
                MousekeTools.displayNextUi(
                        SpotLiveEngine.FRAME_TYPE_UserInfoCouponListModule, context);
            }
        });
        // The hints show the recommended range from specialDataDict. Without the dictionary they
        // are left unchanged.
        if (ZZT.specialDataDict!=null) {
            String edit_1_fanwei_string="元 (推荐"+ZZT.specialDataDict.MinSharedPrice+" ~ "+ZZT.specialDataDict.MaxSharedPrice+")";
            String edit_1000_fanwei_string="元 (推荐"+ZZT.specialDataDict.MinCPMPrice+" ~ "+ZZT.specialDataDict.MaxCPMPrice+")";
            edit_1_fanwei.setText(edit_1_fanwei_string);
            edit_1000_fanwei.setText(edit_1000_fanwei_string);
        }
        // The fields are set before the text watchers are attached further down, so these writes
        // do not trigger logic.
        if (money_1>0) {
            edit_1.setText(String.valueOf(money_1));
        }
        if (money_1000>0) {
            edit_1000.setText(String.valueOf(money_1000));
        }
        // For operations 1 and 3 the fields are filled even when an amount is 0, which shows
        // "0.0". Other operations leave the field empty in that case.
        switch (mission.operation) {
        case 1:
            edit_1.setText(String.valueOf(money_1));
            edit_1000.setText(String.valueOf(money_1000));
            break;
        case 3:
            edit_1.setText(String.valueOf(money_1));
            edit_1000.setText(String.valueOf(money_1000));
            break;

        default:
            break;
        }
        text_share_max=(TextView) findViewById(main,
                ResourceIndex.getResourceId("R.id.tg_pay_max_share"));
        text_baoguang_max=(TextView) findViewById(main,
                ResourceIndex.getResourceId("R.id.tg_pay_max_baoguang"));
        submit=(AyButton) findViewById(main,
                ResourceIndex.getResourceId("R.id.tg_pay_submit"));
        submit.setText("立即支付");
        submit.setSpecialBtn(context, ThemeColors.resolveThemeColor(),
                ThemeColors.lightGray, ThemeColors.white);
        submit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Validation runs first. If a plan price is set, the order is placed and paid;
                // otherwise only the reward prices are saved through modifyShangjin.
                if (checkOver()) {
                    if (money_cost>0) {
                        getOrderNumber(choosePlan);
                    }else {
                        modifyShangjin(mission);
                    }
                }
            }

            
        });
        // Computes the first counts from the seeded prices and the remaining budget, before any
        // edits.
        logic();
        edit_cost.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens the plan picker with this module as listener; the chosen index arrives in
                // onOtherButtonClick.
                showActionSheet(costArray);
            }
        });
        // Text that does not parse, such as empty text or a lone ".", sets money_1 to 0. The same
        // rule holds for edit_1000.
        edit_1.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Every change, including text that fails to parse, reruns logic, so the counts
                // follow each keystroke.
                if (null!=s) {
                    String string = s.toString().trim();
                    try {
                        double temp=Double.parseDouble(string);
                        money_1=temp;
                        logic();
                    } catch (Exception e) {
                        money_1=0;
                        logic();
                    }
                }
            }
        });
        edit_1000.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                if (null!=s) {
                    String string = s.toString().trim();
                    try {
                        double temp=Double.parseDouble(string);
                        money_1000=temp;
                        logic();
                    } catch (Exception e) {
                        money_1000=0;
                        logic();
                    }
                }
            }
        });
    }
    
    /**
     * Returns false and shows a message at the first check that fails: share reward below
     * MinSharedPrice, then thousand-view reward below MinCPMPrice, then, for operation 2, no plan
     * chosen. Without specialDataDict both limits are 0, so any non-negative amount passes the
     * first two checks. For example, MinSharedPrice 0.2 with money_1 0.1 stops at the first
     * message.
     */
    private boolean checkOver() {
        boolean isOver=true;
        double maxCPM=0;
        double maxShared=0;
        if (ZZT.specialDataDict!=null) {
            maxCPM=ZZT.specialDataDict.MinCPMPrice;
            maxShared=ZZT.specialDataDict.MinSharedPrice;
        }
        if (money_1<maxShared) {
            isOver=false;
            AyDialog.showSimpleMsgOnlyOk(context,"分享一次最低奖励为"+maxShared);
        }else if (money_1000<maxCPM) {
            isOver=false;
            AyDialog.showSimpleMsgOnlyOk(context,"曝光千次最低奖励为"+maxCPM);
        }else {
            switch (mission.operation) {
            case 2:
                if (money_cost==0) {
                    isOver=false;
                    AyDialog.showSimpleMsgOnlyOk(context,"请选择广告推广费用");
                }
                break;

            default:
                break;
            }
        }
        return isOver;
    }

    private void showActionSheet(String[] title) {
        if (title!=null) {
            ActionSheet.createBuilder(context,
                    ((FragmentActivity) context).getSupportFragmentManager())
                    .setCancelButtonTitle("Cancel")
                    .setOtherButtonTitles(title).setCancelableOnTouchOutside(
                            true).setListener(this).show();
        }
    }

    private void logic() {
        // The plan price counts at 94% and the remaining budget is added. For example, a price of
        // 100 with overplus 20 gives sum = 94 + 20 = 114. The int casts truncate, and the read
        // count is scaled by 1000 after the division.
        double sum = money_cost * (1 - 0.06d) + overplus;
        // If sum is 0 or less, or the matching price is 0, that count keeps its previous value.
        if (sum > 0) {
            if (money_1!=0){
                share_max = (int) DoubleOperationUtil.div(sum, money_1);
            }
            if (money_1000!=0) {
                baoguang_max=(int) (1000*DoubleOperationUtil.div(sum, money_1000));
            }
        }
        sentUpdateMainUiMessage();

    }

    /**
     * Sends only the new reward prices for the mission to adStoryTradeoffUrl, with socialAdEnabled
     * fixed at 1 and a dialog shown. The prices are sent as the trimmed field text, not as the
     * parsed doubles. Only a success without an error shows the confirmation; failures show
     * nothing.
     */
    private void modifyShangjin(Mission mission2) {
        Task_Body_JsonEntity entity=new Task_Body_JsonEntity(context);
        JSONObject object=new JSONObject();
        try {
            object.put("sid", mission2.sid);
            object.put("cpmPrice", edit_1000.getText().toString().trim());
            object.put("sharedPrice", edit_1.getText().toString().trim());
            object.put("socialAdEnabled", 1);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        entity.setRequestUrl(ServerConfig.adStoryTradeoffUrl, object);
        entity.hideDialog(false);
        entity.setResponseListener(new BaseTask.ResponseListener() {
            
            @Override
            public void onSuccess(String responseString) {
                boolean hasError = AyResponseTool
                        .hasError(responseString);
                if (!hasError) {
                    AyDialog.showSimpleMsgOnlyOk(context, "修改成功");
                }
            }
            
            @Override
            public void onFailed(String errorString) {
                
            }
        });
        entity.execute();
    }

    /**
     * Writes the counts from logic and the remaining budget, then the button text and title that
     * depend on the operation.
     */
    @Override
    protected void updateChildUiByHandler() {
        super.updateChildUiByHandler();
        text_share_max.setText("最多可分享"+share_max+"次");
        text_baoguang_max.setText("最多可阅读"+baoguang_max+"次");
        text_overplus.setText(String.valueOf(overplus));
        updateSubmitTxt();
        updateXufeiTitle();
    }

    /**
     * A chosen plan always shows "pay now". With no plan, operations 1 and 3 show "modify" and 2
     * shows "pay now"; any other value keeps the current text.
     */
    private void updateSubmitTxt() {
        if (money_cost>0) {
            submit.setText("立即支付");
        }else {
            switch (mission.operation) {
            case 1:
                submit.setText("修改");
                break;
            case 2:
                submit.setText("立即支付");
                break;
            case 3:
                submit.setText("修改");
                break;

            default:
                break;
            }
        }
    }

    /**
     * Operation 1 edits rewards and shows the remaining budget, 2 is paid promotion with editable
     * prices, and 3 is renewal. In 1 and 3 the price fields are locked, so only a plan choice can
     * change the counts.
     */
    private void updateXufeiTitle() {
        switch (mission.operation) {
        case 1:
            setTitle("修改奖金");
            overplus_layout.setVisibility(View.VISIBLE);
            edit_1.setEnabled(false);
            edit_1000.setEnabled(false);
            break;
        case 2:
            setTitle("付费推广");
            edit_1.setEnabled(true);
            edit_1000.setEnabled(true);
            overplus_layout.setVisibility(View.GONE);
            break;
        case 3:
            edit_1.setEnabled(false);
            edit_1000.setEnabled(false);
            setTitle("我要续费");
            overplus_layout.setVisibility(View.GONE);
            break;

        default:
            break;
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
        
    }

    /**
     * taocanList and costArray share indices, so the index picks both the plan sent in the order
     * and the price text that is shown and parsed into money_cost.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        choosePlan=taocanList.get(index);
        edit_cost.setText(costArray[index]);
        try {
            money_cost=Double.parseDouble(costArray[index]);
            logic();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // currentCoupon follows the static field, including when it is null, but the label changes
        // only when a coupon is set.
        currentCoupon =UserInfoCouponListModule.chooseCoupon;
        if (currentCoupon!=null) {
            couponTxt.setText(String.valueOf(currentCoupon.value));
        }
    }

    @Override
    public void ayRecycle() {
        // Clears the static coupon choice when this module is recycled.
        super.ayRecycle();
        if (UserInfoCouponListModule.chooseCoupon!=null) {
            UserInfoCouponListModule.chooseCoupon=null;
        }
    }

    /**
     * Orders one unit of the chosen plan. It sends the fee as shown in edit_cost and binds the
     * mission sid, its new reward prices and any coupon code. It does nothing when no plan has
     * been chosen.
     */
    private void getOrderNumber(Plan plan) {
        if (plan!=null) {
            Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
            JSONObject object = new JSONObject();
            try {
                object.put("sku", plan.sku);
                object.put("quantity", 1);
                object.put("key", "YOUR_ALIPAY_PARTNER_ID");
                object.put("fee", edit_cost.getText().toString());
                // 系统关联设置
                JSONObject boundSetting = new JSONObject();
                object.put("boundSetting", boundSetting);
                // The nested objects are filled after being put into their parents. org.json keeps
                // the object reference, so the later puts still reach the request body.
                JSONObject story = new JSONObject();
                story.put("sid", mission.sid);
                boundSetting.put("story", story);
                if (currentCoupon!=null) {
                    boundSetting.put("coupon", currentCoupon.code);
                }
                JSONObject setting=new JSONObject();
                story.put("setting", setting);
                setting.put("cpmPrice", edit_1000.getText().toString().trim());
                setting.put("sharedPrice", edit_1.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            entity.setRequestUrl(ServerConfig.zhifubaoAypayUrl, object);
            entity.hideDialog(false);
            entity.setResponseListener(new BaseTask.ResponseListener() {

                @Override
                public void onSuccess(String responseString) {
                    boolean hasError = AyResponseTool
                            .hasError(responseString);
                    try {
                        if (!hasError) {
                            JSONObject object = new JSONObject(
                                    responseString);
                            if (object.has("data")) {
                                JSONObject tempObject = object
                                        .getJSONObject("data");
                                if (tempObject.has("transactionCode")) {
                                    String transactionCode = tempObject
                                            .getString("transactionCode");
                                    // totalDue defaults to 0 when it is absent. A response without
                                    // transactionCode ends here with no message.
                                    double price = 0;
                                    if (tempObject.has("totalDue")) {
                                        price = tempObject.getDouble("totalDue");
                                    }
                                    // A positive amount goes through the Alipay flow first;
                                    // otherwise payment is skipped and the share callback request
                                    // is sent right away. Either way, showPayCallBackModule runs
                                    // only after that request succeeds.
                                    if (price > 0) {
                                        // The transaction code and the plan name are passed to
                                        // Fiap. A failed payment does nothing, and a cancel shows
                                        // a toast.
                                        Fiap fiap = new Fiap((Activity) context,
                                                transactionCode, plan.name,
                                                4);
                                        fiap.setAlipayListener(new Fiap.AlipayListener() {

                                            @Override
                                            public void onSuccess() {
                                                ZZT.sendShareCallBackRequest(mission.sid, context, false, new BaseTask.ResponseListener() {
                                                    
                                                    @Override
                                                    public void onSuccess(String responseString) {
                                                        showPayCallBackModule();
                                                    }
                                                    
                                                    @Override
                                                    public void onFailed(String errorString) {
                                                        
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailed() {
                                            }

                                            @Override
                                            public void onCancel() {
                                                MousekeTools.showToast("取消支付", context);
                                            }
                                        });
                                        fiap.android_pay(price);
                                    } else {
                                        ZZT.sendShareCallBackRequest(mission.sid, context, false, new BaseTask.ResponseListener() {
                                            
                                            @Override
                                            public void onSuccess(String responseString) {
                                                showPayCallBackModule();
                                            }
                                            
                                            @Override
                                            public void onFailed(String errorString) {
                                                
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String errorString) {

                }
            });
            entity.execute();
        }
    }
    
    /**
     * Pops two activities off ActivityStack, then opens the order allocation screen.
     */
    public void showPayCallBackModule() {
        ActivityStack.popAndFinish();
        ActivityStack.popAndFinish();
        MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_OrderAllocationModule,
                this.context);
    }
}
