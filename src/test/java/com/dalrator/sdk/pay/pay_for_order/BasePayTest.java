package com.dalrator.sdk.pay.pay_for_order;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * How checkout takes the server's and the payment services' answers: Alipay is refused while the
 * app has no Alipay keys, UnionPay and WeChat answer unpaid, the order stays unpaid; a price that
 * changed meanwhile is refused by the server and fetched again.
 */
@RunWith(AppRunner.class)
public class BasePayTest {

	/** The shopper signed in, at the checkout of one charger with an address. */
	static AppDriver checkout() {
		AppDriver d = AppDriver.start().tap("我的").type("login_viewpager_1_phone_name", "13800004900")
				.type("login_viewpager_1_phone_psd_value", "123456").tapId("login_viewpager_1_login").tap("商城")
				.tap("数码配件").tap("充电宝").tap("立即购买").tap("请选择收货地址");
		return d.type("edit_order_name_context", "李明").type("edit_order_phone_context", "13800004900")
				.type("edit_order_address_context", "深圳市南山区科技园8号").tap("保存");
	}

	static JSONObject lastOrder(AppDriver d) {
		JSONArray orders = d.standIn.list("orders");
		return orders.getJSONObject(orders.size() - 1);
	}

	@Test
	public void otherWaysOfPayingLeaveTheOrderUnpaid() {
		AppDriver d = checkout().tap("立即购买");
		assertTrue(d.texts().toString(), d.texts().contains("需要配置PARTNER | RSA_PRIVATE| SELLER"));
		// 8601 is Alipay. Status 200 is unpaid.
		assertEquals(asList("8601", 200), asList(lastOrder(d).getString("traderCode"), lastOrder(d).getIntValue("paymentStatus")));
		// Tapping the current method opens the choice of methods.
		d.tap("确定").back().tap("立即购买").tap("支付宝支付").tap("银联支付").tap("立即购买");
		assertTrue(d.texts().toString(), d.texts().contains("支付失败！"));
		// 8602 is UnionPay; the failed payment leaves the order unpaid.
		assertEquals(asList("8602", 200), asList(lastOrder(d).getString("traderCode"), lastOrder(d).getIntValue("paymentStatus")));
		// back from UnionPay the emptied checkout has closed itself: the product again
		d.tap("确定").tap("立即购买").tap("支付宝支付").tap("微信支付").tap("立即购买");
		assertEquals("请下载微信客户端", d.toast());
		// 8603 is WeChat, refused for lack of the client and still unpaid.
		assertEquals(asList("8603", 200), asList(lastOrder(d).getString("traderCode"), lastOrder(d).getIntValue("paymentStatus")));
	}

	@Test
	public void aPriceChangedMeanwhileIsRefusedAndFetchedAgain() {
		AppDriver d = checkout().tap("支付宝支付").tap("货到付款");
		// Counted first, to prove the refused attempt adds no order.
		int orders = d.standIn.list("orders").size();
		d.standIn.find("products", "id", 4202).getJSONObject("pricing").getJSONObject("default").put("price", 89);
		d.tap("立即购买");
		assertEquals(orders, d.standIn.list("orders").size());
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("已经获取到部分商品的最新价格, 请您核对订单无误后再下单!", "¥89.00")));
		d.tap("确定").tap("立即购买");
		// The second attempt goes through at the fetched price.
		assertEquals(89.0, lastOrder(d).getDoubleValue("totalDue"), 0.001);
	}
}
