/*
 * Callbacks reporting purchase success, order-number or payment failure, and UI refresh.
 */
package com.dalrator.sdk.ui.module.kayidai;

public interface  BuyProductListener {
	public void onSuccess(double totalMoney, String orderNumber);

	public void onGetOrderNumberFailed(String orderNumber);

	public void onPayFailed();
	
	public void onUpdateUiView();
}
