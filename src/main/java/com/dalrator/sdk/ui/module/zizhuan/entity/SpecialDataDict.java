/*
 * Groups configuration values in one object: link and text settings, min and max limits for shared
 * and CPM prices, minimum withdrawal amounts, and nested objects such as defaltShareInfor,
 * addMissionHelpH5, statisticsBreakPoint and memberServiceList. It has no logic. A value missing
 * from the source data keeps the Java default, which is null for objects and 0.0 for the doubles.
 */
package com.dalrator.sdk.ui.module.zizhuan.entity;

import com.dalrator.sdk.pay.paymoduleitem.ChooseOption;
import com.dalrator.sdk.ui.module.lazyboss.bean.SysconfigControl;

import java.util.List;

public class SpecialDataDict {

    public String onlyShowH5SecretKeys;
    public String AssetCategoryId;
    public SysconfigControl sysconfigControl;
    public String fuwubiaozhun;
    public String jiagebiao;
    public String caozuozhinan;
    public String userRecommendURL;
    public String sijifuwuguifan;
    public double MaxSharedPrice;
    public double MinSharedPrice;
    public double MaxCPMPrice;
    public double MinCPMPrice;
    public ZzServiceListActionQQ zzServiceListActionQQ;
    public double MinWithdrawAffiliateEarning;
    public double MinWithdrawAdvertiserFee;
    public double MinWithdrawMoney;
    public String DefaultAdTitle;
    public String DefaultAdMessage;
    public String DefaultAdReadMoreUrl;
    public DefaltShareInfor defaltShareInfor;
    public AddMissionHelpH5 addMissionHelpH5;
    public String orderSendEmail;
    public String registrationAgreementURL;
    public List<ChooseOption> rdPayTypeArray;
    public StatisticsBreakPoint statisticsBreakPoint;
    public MemberServiceList memberServiceList;

}
