/*
 * Callbacks for the three outcomes of a UnionPay payment.
 */
package com.dalrator.sdk.pay.pay_for_order;

public interface YinlianListener {
	public void onYinlianSuccess();

	public void onYinlianCancel();

	public void onYinlianFailed();
}
