/*
 * Sets up the shared base for the withdrawal screens. setAndStart calls syncDate(false) and then
 * the parent start. After that it copies a positive server minimum into the Alipay module's static
 * limit, turns the title's right button into a link to the withdrawal history, and picks the
 * wording for the insufficient-balance message. Subclasses call super.setAndStart first and then
 * build their own layout, so these values are ready before the subclass reads them.
 */
package com.dalrator.sdk.ui.module.wallet;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;

//提现到
public class BaseCashTo extends SpotliveModule {

    /**
     * Shown when the amount exceeds the balance. It is replaced in initYueNotEnoughName when
     * CurrentApp.cAisRuide() is true.
     */
    protected String yueNotEnoughName = "余额不足";

	public BaseCashTo(Context context) {
		super(context);
	}

	public void setAndStart(AyTransaction popFromStack) {
		syncDate(false);
		super.setAndStart(popFromStack);
        initTixian();
        editTitleRightBtn2HistoryOfTixian();
        initYueNotEnoughName();
	}

	private void editTitleRightBtn2HistoryOfTixian() {
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn
				.setText(MousekeTools.getTextFromResId(context, "_zz_tixian_history_"));
		title_right_btn.setTranBgBtn(context);
		title_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is ignored while AvoidDoubleClick blocks it. Otherwise the next UI
				// opens by its numeric frame id.
				if (AvoidDoubleClick.clickAble())
					MousekeTools.displayNextUi(
							10088, context);
			}
		});
	}

	private void initTixian() {
		if (ZZT.specialDataDict != null) {
            // The cast drops any fraction, so 150.9 becomes 150. A result of zero or less leaves
            // the static default in place, and that static is shared by every Alipay module
            // instance.
            int min = (int) ZZT.specialDataDict.MinWithdrawMoney;
			if (min > 0) {
                WLSJCashToAlipayModule.moneyTixianMin = min;
            }
		}
	}

    private void initYueNotEnoughName() {
        if (CurrentApp.cAisRuide())
            yueNotEnoughName = "返利总额不足";
    }

}
