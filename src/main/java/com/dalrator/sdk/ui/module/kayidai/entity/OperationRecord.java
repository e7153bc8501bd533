/*
 * One transaction of a card, with nullable consumption and repayment amounts.
 */
package com.dalrator.sdk.ui.module.kayidai.entity;

public class OperationRecord {
	public Double consumeAmount;// 该笔交易的消费金额
	public Double repaymentAmount;//该笔还款的还款金额
}
