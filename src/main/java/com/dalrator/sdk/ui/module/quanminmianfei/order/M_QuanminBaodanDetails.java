/*
 * Shows one order's policy details and lets an unpaid order be paid. It reads the order from the
 * inherited orderClass, splits its tuningComment into a seven-field record addressed by the public
 * p_* indexes, which the list adapter also uses, and fills the inflated layout from it. The state
 * label, the number and the pay button follow paymentStatus: 200 with nothing due waits for a
 * quote, 200 with an amount can be paid, and 220 is paid. A successful Alipay payment marks the
 * order 220 locally and redraws that state.
 */
package com.dalrator.sdk.ui.module.quanminmianfei.order;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.neworder.BaseOrderDetails;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.pay.weixin.WXPayTools;
import com.dalrator.sdk.ui.module.html.HtmlDescModule;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;

public class M_QuanminBaodanDetails extends BaseOrderDetails {

	/**
	 * Rebuilt by initBaoxianArray on each update; empty when the order has no comment.
	 */
	private String[] baoxianArray;
	public static final int arrayLength = 7;
	/**
	 * Field positions inside the comma-separated record; they are read only when the record has
	 * exactly arrayLength fields.
	 */
	public static int p_baodanNo = 0;
	public static int p_gongsi = 1;
	public static int p_start = 2;
	public static int p_end = 3;
	public static int p_max = 4;
	public static int p_count = 5;
	public static int p_tel = 6;

	public static String douhao_C = "，"; // 中文
	public static String douhao_E = ","; // 英文

	private ScrollView main;
	private AyButton pay;
	private TextView baoxian_name;
	private TextView baodanhao;
	private TextView baoxian_gongsi;
	private TextView baodan_state;
	private TextView start;
	private TextView end;
	private TextView check;
	private TextView max;
	private TextView count;
	private TextView total;
	private TextView phone;

	public M_QuanminBaodanDetails(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction form) {
		// initMainLayout runs before initDoneFunction because that method, and
		// updateChildUiByHandler, write to the views that findViews stores.
		syncDate(false);
		super.setAndStart(form);
		setTitle("保单详情");
		initMainLayout();
		sentUpdateMainUiMessage();
		initDoneFunction();
	}

	private void initBaoxianArray() {
		if (orderClass.tuningComment == null) {
			baoxianArray = new String[0];
			return;
		}
		// A null comment yields an empty array, so callers test the length without a null check;
		// otherwise full-width commas are normalised before splitting, as in the list rows.
		baoxianArray = orderClass.tuningComment.replaceAll(douhao_C, douhao_E).split(douhao_E);
	}

	/**
	 * Visibility is set first, then the state text; a paid order changes visibility only and keeps
	 * whatever text the label already held.
	 */
	private void initDoneFunction() {
		controlDoneDisplay();
		// The quote test must come before notPay, which also matches a 200 order with nothing due.
		if (baojia_ing()) {
			baodan_state.setText("报价中");
		} else if (notPay()) {
			baodan_state.setText("未付款");
		}
	}

	private void initMainLayout() {
		main = (ScrollView) View.inflate(context, ResourceIndex.getResId("R.layout.quanmin_baodan_details"), null);
		currentLayout.addView(main, params);
		findViews(main);
	}

	private void findViews(View v) {
		pay = (AyButton) findViewById(v, ResourceIndex.getResId("R.id.qm_baodan_details_pay"));
		pay.setSpecialBtn(context, ThemeColors.resolveThemeColor(), ThemeColors.lightGray, ThemeColors.white);
		pay.setText("立即支付");
		baoxian_name = (TextView) findViewById(v, ResourceIndex.getResId("R.id.qm_baodan_details_name"));
		baodanhao = (TextView) findViewById(v, ResourceIndex.getResId("R.id.qm_baodan_details_num"));
		baodan_state = (TextView) findViewById(v, ResourceIndex.getResId("R.id.qm_baodan_details_state"));
		baoxian_gongsi = (TextView) findViewById(v, ResourceIndex.getResId("R.id.qm_baodan_details_gongsi"));
		start = (TextView) findViewById(v, ResourceIndex.getResId("R.id.qm_baodan_details_start"));
		end = (TextView) findViewById(v, ResourceIndex.getResId("R.id.qm_baodan_details_end"));
		check = (TextView) findViewById(v, ResourceIndex.getResId("R.id.qm_baodan_details_check"));
		max = (TextView) findViewById(v, ResourceIndex.getResId("R.id.qm_baodan_details_max"));
		count = (TextView) findViewById(v, ResourceIndex.getResId("R.id.qm_baodan_details_count"));
		total = (TextView) findViewById(v, ResourceIndex.getResId("R.id.qm_baodan_details_paymoney"));
		phone = (TextView) findViewById(v, ResourceIndex.getResId("R.id.qm_baodan_details_phone"));

		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the first product's page is opened, and only when its UID is not null,
				// empty or the literal text "null"; the static HtmlDescModule.uid is assigned
				// before the check, even when blank.
				List<ResponseProduct> products = orderClass.products;
				if (products != null && products.size() > 0) {
					ResponseProduct prod = products.get(0);
					HtmlDescModule.uid = prod.product.getHtmlPageUID();
					if (HtmlDescModule.uid != null && !HtmlDescModule.uid.equals("") && !HtmlDescModule.uid.equals("null")) {
						MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_MerchantsDesc, context);
					}
				}
			}

		});
		pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (orderClass.isAliPay()) {
					// The payment subject joins every product name, each followed by a space, e.g.
					// products A and B give "A B ".
					StringBuffer subject = new StringBuffer();
					for (ResponseProduct prod : orderClass.products) {
						subject.append(prod.product.getName() + " ");
					}

					// The context is cast to Activity, so this screen must be hosted by one.
					Fiap fiap = new Fiap((Activity) context, orderClass.orderSerialNumber, subject.toString(), true);
					fiap.android_pay(orderClass.totalDue);
					fiap.setAlipayListener(new Fiap.AlipayListener() {

						@Override
						public void onSuccess() {
							// Success changes only the local copy of the order to 220, then reruns
							// initDoneFunction, which hides the pay button and shows the number;
							// failure and cancel leave the screen as it was.
							orderClass.paymentStatus = 220;
							initDoneFunction();
						}

						@Override
						public void onFailed() {
						}

						@Override
						public void onCancel() {
						}
					});

				} else if (orderClass.isWeixinPay()) {
					// This path passes only the serial number and registers no callback here, so
					// paymentStatus is not changed by this screen.
					WXPayTools.payByWeiXin(context, orderClass.orderSerialNumber, null);
				}
			}
		});
	}

	@Override
	protected void updateChildUiByHandler() {
		// Nothing is written while no order is set.
		if (orderClass != null) {
			List<ResponseProduct> products = orderClass.products;
			if (products != null && products.size() > 0) {
				ResponseProduct prod = products.get(0);
				baoxian_name.setText(prod.product.getName());
			}

			String danwei = "元";
			// traderCode must be non-null; code "0" switches the amount unit exactly as the list
			// adapter does.
			if (orderClass.traderCode.equals("0")) {
				danwei = "积分";
			}
			total.setText(MousekeTools.getShowDouble(orderClass.totalDue) + danwei);
			baodanhao.setText(orderClass.invoiceNumber);

			initBaoxianArray();
			// A seven-field record fills all seven views, replacing the invoice number with field
			// 0; any other count, including the empty array, blanks all seven.
			if (baoxianArray.length == arrayLength) {
				baodanhao.setText(baoxianArray[p_baodanNo]);
				baoxian_gongsi.setText(baoxianArray[p_gongsi]);
				start.setText(baoxianArray[p_start]);
				end.setText(baoxianArray[p_end]);
				max.setText(baoxianArray[p_max]);
				count.setText(baoxianArray[p_count]);
				phone.setText(baoxianArray[p_tel]);
			} else {
				baodanhao.setText("");
				baoxian_gongsi.setText("");
				start.setText("");
				end.setText("");
				max.setText("");
				count.setText("");
				phone.setText("");
			}
		}
	}

	void controlDoneDisplay() {
		// Branch order matters: waiting for a quote shows only the state, other 200 orders also
		// show pay, and 220 shows the number. Any other status leaves visibility as the layout set
		// it.
		if (baojia_ing()) {
			baodan_state.setVisibility(View.VISIBLE);
			baodanhao.setVisibility(View.GONE);
			pay.setVisibility(View.GONE);
		} else if (notPay()) {
			baodan_state.setVisibility(View.VISIBLE);
			baodanhao.setVisibility(View.GONE);
			pay.setVisibility(View.VISIBLE);
		} else if (hasPay()) {
			baodan_state.setVisibility(View.GONE);
			baodanhao.setVisibility(View.VISIBLE);
			pay.setVisibility(View.GONE);
		}
	}

	private boolean baojia_ing() {
		int paymentStatus = orderClass.paymentStatus;
		double totalDue = orderClass.totalDue;
		return (paymentStatus - 200) == 0 && !(totalDue > 0);
	}

	private boolean notPay() {
		return orderClass.paymentStatus == 200;
	}

	private boolean hasPay() {
		return orderClass.paymentStatus == 220;
	}

}
