/*
 * The flow signs in, opens the group-buy cup, and reaches the pay screen at one piece for ¥59.00.
 * count() then finds the quantity control, and a click on its third child doubles the total. The
 * newest order record in d.standIn must carry that product with the raised quantity.
 */
package com.dalrator.sdk.pay;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The one-product pay screen (10137), opened by the group-buy product (type 200 layout 141). */
@RunWith(AppRunner.class)
public class SimplePayModuleTest {

	/**
	 * The search is a depth-first, parent-first walk that returns the first ControlNumberButton in
	 * the tree, or null if there is none; the instanceof ViewGroup test in the loop condition
	 * stops at leaf views.
	 */
	static ControlNumberButton count(View v) {
		if (v instanceof ControlNumberButton) {
			return (ControlNumberButton) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ControlNumberButton found = count(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void theQuantitySetsTheTotalAndTheOrder() {
		AppDriver d = AppDriver.start().tap("我的").type("login_viewpager_1_phone_name", "13800004900")
				.type("login_viewpager_1_phone_psd_value", "123456").tapId("login_viewpager_1_login").tap("商城")
				.tap("我的购物").tap("团购保温杯").tap("立即购买");
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("支付订单", "保温杯", "59.0元", "¥59.00")));
		// The third child is the same index that plus in PayModuleTest clicks for "+".
		count(d.current().getWindow().getDecorView()).getChildAt(2).performClick();
		d.settle();
		// The quantity is now 2, so the total is 2 × 59.0 = 118.00.
		assertTrue(d.texts().toString(), d.texts().contains("¥118.00"));
		d.tap("立即购买");
		assertTrue(d.texts().toString(), d.texts().contains("需要配置PARTNER | RSA_PRIVATE| SELLER"));
		JSONArray orders = d.standIn.list("orders");
		// The quantity is read from the "order" object of the first itemsJson entry of the newest
		// order.
		JSONObject line = orders.getJSONObject(orders.size() - 1).getJSONArray("itemsJson").getJSONObject(0).getJSONObject("order");
		assertEquals(asList(4203, 2), asList(line.getIntValue("pid"), line.getIntValue("quantity")));
	}
}
