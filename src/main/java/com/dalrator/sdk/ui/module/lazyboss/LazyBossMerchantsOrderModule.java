/*
 * Shows the merchants' order list without header filters, using LazyBossOrderAdapter with no
 * dividers between rows.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.qrcode.Zxing.QrCodeScannerActivity;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewModule;

public class LazyBossMerchantsOrderModule extends
		BaseFetchOrderListViewModule {

	public LazyBossMerchantsOrderModule(Context context) {
		super(context);
	}

	/**
	 * Left empty, so no filter header is built.
	 */
	@Override
	protected void initHeadView() {
	}

	@Override
	public void setAndStart(AyTransaction mousekeTransaction) {
		// Called before the base setAndStart; the adapter and divider height are applied after it.
		setOrderIsWho(false);
		super.setAndStart(mousekeTransaction);
		setFetchOrderListAdapter(new LazyBossOrderAdapter(context));
		setListViewDividerHeight(0);
	}

	private void editQrcode() {
		title_qrcode.setImageResource(ResourceIndex
				.getResourceId("R.drawable.scanner_icon"));
		title_qrcode.setVisibility(View.VISIBLE);
		title_qrcode.setEnabled(true);
		title_qrcode.setClickable(true);
		title_qrcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble()) {
					Intent intent = new Intent();
					intent.putExtra(
							"qrcode_action_key",
							2);
					intent.setClass(context, QrCodeScannerActivity.class);
					context.startActivity(intent);
				}
			}
		});
	}
}
