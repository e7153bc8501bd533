/*
 * Both flows are driven by tapping visible texts and read back through the driver's texts and
 * toasts. The first flow checks variant choice and ends in the shared ShoppingPeople cart. The
 * second flow signs in first and inspects the newest record in d.standIn's orders list once Alipay
 * has refused.
 */
package com.dalrator.sdk.pay;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The other product screens of the default app: an item's goods (type 27) and buy-at-once (type 200 layout 213). */
@RunWith(AppRunner.class)
public class ProductScreensTest {

	@Test
	public void itemGoodsShowTheirVariantsAndRefuseOneOutOfStock() {
		AppDriver d = AppDriver.start().tap("商城").tap("限时特价");
		// The saving shown is the gap between the two prices: 69 − 49 = 20, shown as ¥20.0.
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("经典保温杯", "双层真空", "¥49", "¥69", "立省¥20.0",
				"红色", "蓝色", "350毫升", "500毫升")));
		// blue comes only as the 500 ml cup, which is out of stock
		d.tap("蓝色").tap("加入购物车");
		// The stock failure surfaces as a request to choose a quantity, not as a stock message.
		assertEquals("请选择商品数量", d.toast());
		d.tap("红色").tap("加入购物车");
		assertEquals("已加入购物车", d.toast());
		// ShoppingPeople.shoppingPeople is the static cart that the add just filled; its first
		// line is the cup.
		assertEquals("经典保温杯", ShoppingPeople.shoppingPeople.getShops().get(0).getGoodsName());
	}

	@Test
	public void buyAtOnceOrdersTheProductAndAlipayIsRefused() {
		AppDriver d = AppDriver.start().tap("我的").type("login_viewpager_1_phone_name", "13800004900")
				.type("login_viewpager_1_phone_psd_value", "123456").tapId("login_viewpager_1_login").tap("商城")
				.tap("我的购物").tap("一键购买");
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("充电宝", "¥99.00", "支付")));
		d.tapId("zizhuan_chongzhi_pay");
		// Alipay refuses with this missing-configuration text, yet an order record already exists.
		assertTrue(d.texts().toString(), d.texts().contains("需要配置PARTNER | RSA_PRIVATE| SELLER"));
		JSONArray orders = d.standIn.list("orders");
		JSONObject order = orders.getJSONObject(orders.size() - 1);
		// The three fields are compared as one list, so a failure shows all of them; totalDue 99.0
		// matches the ¥99.00 shown.
		assertEquals(asList("8601", 200, 99.0), asList(order.getString("traderCode"), order.getIntValue("paymentStatus"),
				order.getDoubleValue("totalDue")));
	}
}
