/*
 * Holds one credit card's bill figures and transactions, and stores lists of cards as a fastjson
 * array string under the preference key "kyd_card_info": saveCardList2Local serializes and commits
 * a list, and getCardListFromLocal reads it back and parses it. isNewCardInfo matches a card
 * against a stored list by card number. makePushJson builds a scheduled notification payload from
 * the repayment date, the bank name and the card number tail.
 */
package com.dalrator.sdk.ui.module.kayidai.entity;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KYD_Card {
	public Double remainingAmount;// 卡片剩余可用额度
	public double creditLine;// 信用卡的信用额度
	public Double stillNeedPayment;// 卡片保持平账至少需要还款的额度
	public Double currentBalance;// 本期的欠款金额;
	public String bankName;// 发卡银行
	public String bankCardNumber;// 银行卡卡号
	public String cardholderName;// 持卡人的姓名
	public String settlementDate;// 卡片在每个账期的自动出账时间
	public String repaymentDate;// 账期内的到期还款时间
	public String billMonth;// 账单月份
	public boolean isEmpty = false;// 是否清空无数据
	public List<OperationRecord> operationRecords = new ArrayList<OperationRecord>();// 交易记录

	public static String creatCardArrayStr(List<KYD_Card> cardList) {
		String arrayStr = JSON.toJSONString(cardList);
		return arrayStr;
	}

	/**
	 * Null or empty input yields an empty list, and so does a parse exception, which is swallowed
	 * here.
	 */
	public static List<KYD_Card> getCardList(String cardList) {
		List<KYD_Card> list = new ArrayList<KYD_Card>();
		try {
			if( !TextUtils.isEmpty( cardList) )
				list = JSON.parseArray(cardList, KYD_Card.class);
		} catch (Exception e) {
		}
		return list;
	}

	public static List<KYD_Card> getCardListFromLocal(Context context) {
		PreferenceUtil.init(context);
		String cardList = PreferenceUtil.getString("kyd_card_info", "");
		return KYD_Card.getCardList(cardList);
	}

	public static void saveCardList2Local(Context context,
			List<KYD_Card> cardList) {
		String arrayStr = KYD_Card.creatCardArrayStr(cardList);
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("kyd_card_info", arrayStr);
	}

	/**
	 * True for a null or empty list; false only when this card's non-empty number equals a stored
	 * card's number, so a card with no number always counts as new.
	 */
	public boolean isNewCardInfo(List<KYD_Card> cardList) {
		if (null == cardList || cardList.size() == 0) {
			return true;
		}
		for (KYD_Card storeCard : cardList) {
			if ( !TextUtils.isEmpty(bankCardNumber) && bankCardNumber.equals(storeCard.bankCardNumber)) {
				return false;
			}
		}
		return true;
	}

	public JSONObject makePushJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("toUser", "self");
			// The repayment date is parsed at midnight, then 60 * 3600.0 = 216000 is subtracted in
			// double arithmetic and truncated to long, in whatever unit getTime_long returns.
			long scheduleTs = (long) (MousekeTools.getTime_long(repaymentDate
					+ " 00:00:00") - 60 * 3600.0);
			json.put("scheduleTs", scheduleTs);
			json.put("messageId", "MSG_528321");
			JSONObject tokens = new JSONObject();
			tokens.put("BANK", bankName);
			int length = bankCardNumber.length();
			// Only the last four characters are sent, e.g. "12345678" gives "5678"; numbers of
			// four or fewer characters go unchanged.
			tokens.put(
					"CARDNUM",
					length > 4 ? bankCardNumber.substring(length - 4, length)
							: bankCardNumber);
			json.put("tokens", tokens);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
