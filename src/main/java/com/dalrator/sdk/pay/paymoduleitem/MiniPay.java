package com.dalrator.sdk.pay.paymoduleitem;

import android.content.Context;

import com.dalrator.sdk.ui.view.AyDialog;

/**
 * 最低消费: the least an order must come to before checkout opens, with the alert shown when it
 * does not (marketingPrinciples.minimumConsumption of the app's CM_SmartPay setting).
 */
public class MiniPay {

	public String message;
	/**
	 * 0 lets every order with a nonnegative total through.
	 */
	public int miniMoney;

	/** False, after showing the alert, when money is below the minimum. */
	public boolean checkMoneyIsEnough(Context context, double money) {
		// An amount equal to the minimum is enough. The int is widened, so 29.99 with a minimum of
		// 30 fails.
		if (money >= miniMoney) {
			return true;
		}
		AyDialog.showSimpleMsgOnlyOk(context, message);
		return false;
	}

}
