/*
 * Holds one order's data: route, type, payment state, price, times, car name, remark and extra
 * demands. It also holds per-order fee values and static server fee values. The constructor picks
 * the order's side from SpotLiveEngine.SecretKey, and getCommon and getDemand turn stored fields
 * into display text.
 */
package com.dalrator.sdk.ui.module.suyun;

import com.dalrator.sdk.engine.SpotLiveEngine;

public class SuyunOrderInfoClass {

	/**
	 * These orderType values share 1 and 2 with the orderIs and payState constants, so a number
	 * alone does not show which group it came from.
	 */
	public static final int orderTypeUser = 1;
	public static final int orderTypeSiji = 2;

	// 以上两类用来区别是否是司机端还是用户端
	public static final int orderIsSiji = 1;
	public static final int orderIsChengke = 2;

	public static final int payState_noPay = 1;
	public static final int payState_hasPay = 2;

	// 费用相关

	public double baseMoney = 0, baseDistance = 0, morePrice = 0;

	public static double serverBaseMoney = 0, serverBaseDistance = 0,
			serverMorePrice = 0;
	public static String serverCarName;

	/**
	 * The constructor always overwrites this initial value.
	 */
	public int orderIsWho = orderIsChengke;

	public boolean isUseCarSoon = true;

	/**
	 * When SecretKey equals the fixed string, the instance is marked orderIsChengke; otherwise it
	 * is marked orderIsSiji.
	 */
	public SuyunOrderInfoClass() {
		if (SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER")) {
			orderIsWho = orderIsChengke;
		} else {
			orderIsWho = orderIsSiji;
		}
	};

	private SuyunRoute suyunRoute;

	private int orderType/* 用户端下单还是司机货车端去下单 */, payState;

	private double moneyForOrder, totalDistance;

	private String createTime, chooseTime, carName/* 以中文文字形式展现的车型信息 */,
			common;

	private boolean needPost, needForm;

	public SuyunRoute getSuyunRoute() {
		return suyunRoute;
	}

	public void setSuyunRoute(SuyunRoute suyunRoute) {
		this.suyunRoute = suyunRoute;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public int getPayState() {
		return payState;
	}

	public void setPayState(int payState) {
		this.payState = payState;
	}

	public double getMoneyForOrder() {
		return moneyForOrder;
	}

	public void setMoneyForOrder(double moneyForOrder) {
		this.moneyForOrder = moneyForOrder;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getChooseTime() {
		return chooseTime;
	}

	public void setChooseTime(String chooseTime) {
		this.chooseTime = chooseTime;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	/**
	 * A null or empty remark is replaced by "暂无" and stored, so after the first call the field is
	 * never empty.
	 */
	public String getCommon() {
		if (common == null || common.equals("")) {
			common = "暂无";
		}
		return common;
	}

	public void setCommon(String common) {
		this.common = common;
	}

	public double getTotalDistance() {
		return totalDistance;
	}

	public void setTotalDistance(double totalDistance) {
		this.totalDistance = totalDistance;
	}

	/**
	 * Builds the demand text from needPost, postRenshu and needForm. needPost with postRenshu 2
	 * and needForm gives "需要搬运2人 , 需要回单". needPost with 2 but no needForm strips the comma and
	 * trims to "需要搬运2人". A postRenshu of 0 drops the count, and with neither flag the text is
	 * "暂无".
	 */
	public String getDemand() {
		StringBuffer sb = new StringBuffer();
		if (needPost) {
			String string = "";
			if (postRenshu > 0) {
				string = "需要搬运" + String.valueOf(postRenshu) + "人 , ";
			} else {
				string = "需要搬运 , ";
			}
			if (needForm) {
				sb.append(string);
				sb.append("需要回单");
			} else {
				sb.append(string.replace(",", "").trim());
			}
		} else {
			if (needForm) {
				sb.append("需要回单");
			} else {
				sb.append("暂无");
			}
		}
		return sb.toString().trim();
	}

	/**
	 * A count of zero or less leaves the number out of getDemand's text.
	 */
	public int postRenshu = 0;

	public boolean isNeedPost() {
		return needPost;
	}

	public void setNeedPost(boolean needPost) {
		this.needPost = needPost;
	}

	public boolean isNeedForm() {
		return needForm;
	}

	public void setNeedForm(boolean needForm) {
		this.needForm = needForm;
	}

}
