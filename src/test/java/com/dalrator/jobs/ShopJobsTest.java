package com.dalrator.jobs;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Jobs 26-31 (shopping and orders), each run from the launcher through the driver against the
 * server stand-in: the Shop tab's entries, the seeded products, booths and orders, and the user
 * 13800004900 with a wallet of 300 and the pay password 246810.
 */
@RunWith(AppRunner.class)
public class ShopJobsTest {

	/** Signs the seeded shopper in on the Me tab, as a user does, and opens the Shop tab. */
	static AppDriver shopper() {
		// Signs in first, then opens the Shop tab.
		return AppDriver.start().tap("我的").type("login_viewpager_1_phone_name", "13800004900")
				.type("login_viewpager_1_phone_psd_value", "123456").tapId("login_viewpager_1_login").tap("商城");
	}

	/** Adds a delivery address on the address edit screen (10047) and saves it. */
	static AppDriver addAddress(AppDriver d) {
		return d.type("edit_order_name_context", "李明").type("edit_order_phone_context", "13800004900")
				.type("edit_order_address_context", "深圳市南山区科技园8号").tap("保存");
	}

	/** The stand-in's order with that number. */
	static JSONObject order(AppDriver d, String number) {
		return d.standIn.find("orders", "orderSerialNumber", number);
	}

	/** The newest order on the stand-in. */
	static JSONObject lastOrder(AppDriver d) {
		// Relies on orders being appended, so the last entry is the newest.
		JSONArray orders = d.standIn.list("orders");
		return orders.getJSONObject(orders.size() - 1);
	}

	/** Clicks the "+" of the quantity control in the list row that shows the text. */
	static AppDriver plus(AppDriver d, String text) {
		View v = find(d.current().getWindow().getDecorView(), text);
		// Climbs until the parent is the list; v is then the whole row.
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		// The id is resolved by name at run time.
		ControlNumberButton count = (ControlNumberButton) v.findViewById(
				d.current().getResources().getIdentifier("shoppingcart_item_control_num", "id", d.current().getPackageName()));
		// Child 2 of ControlNumberButton is the "+"; this depends on its child order.
		count.getChildAt(2).performClick();
		return d.settle();
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals the string; null if none.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A category's product opens with its name, prices and variants; adds to the cart; buy now leads to checkout. */
	@Test
	public void job26_productDetails() {
		AppDriver d = AppDriver.start().tap("商城").tap("数码配件").tap("蓝牙耳机");
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("蓝牙耳机", "降噪 长续航", "¥199", "颜色 :", "黑色", "白色")));
		d.tap("白色");
		// Choosing white replaces ¥199 with that variant's ¥209.
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("¥209", "8")));
		d.tap("加入购物车");
		assertEquals("已加入购物车", d.toast());
		// buying asks for a login first, then opens the checkout with the chosen variant
		d.tap("立即购买").type("login_viewpager_1_phone_name", "13800004900")
				.type("login_viewpager_1_phone_psd_value", "123456").tapId("login_viewpager_1_login").tap("立即购买");
		// 209 + 10 postage = ¥219.00.
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("请选择收货地址", "蓝牙耳机", "白色", "¥209", "合计", "¥219.00")));
	}

	/**
	 * A category lists its products, also by model; the booth list its booths; a booth is dialled, the call counted,
	 * and kept as a favourite.
	 */
	@Test
	public void job27_categoryProductsAndBooths() {
		AppDriver d = shopper().tap("数码配件");
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("蓝牙耳机", "充电宝")));
		// 保温杯 belongs to another category.
		assertFalse(d.texts().contains("保温杯"));
		// by model (L143): each size with the price of its model and of the related model
		d.back().tap("按型号选购");
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("规格", "标准版", "Pro版", "入耳式", "199.00", "299.00", "10000毫安", "99.00")));
		d.back().tap("商家");
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("数码小店", "家居生活馆")));
		d.tap("数码小店");
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("正品数码 当天发货", "累计拨打0次", "蓝牙耳机", "充电宝")));
		// the booth has two numbers: the sheet offers both, the chosen one is confirmed and dialled
		// (the user has let the app place calls)
		shadowOf(d.top().getApplication()).grantPermissions("android.permission.CALL_PHONE");
		d.tap("电话 : 0755-4301001").tap("13800004301");
		assertTrue(d.texts().toString(), d.texts().contains("确认拨打13800004301?"));
		d.tap("确定");
		Intent dial = d.started().get(d.started().size() - 1);
		assertEquals("tel:13800004301", dial.getDataString());
		// The dial is counted once, and the booth's count goes from 0 to 1.
		assertEquals(1, d.standIn.list("calls").size());
		assertTrue(d.texts().toString(), d.texts().contains("累计拨打1次"));
		// the title bar's star keeps the booth among the user's favourite booths
		d.tapId("title_qrcode");
		JSONObject favourite = d.standIn.find("collections", "user", "4900");
		assertEquals("4301", favourite.getString("value"));
	}

	/** Two products in the cart, a quantity raised, the total kept; one removed; the cart split by booth. */
	@Test
	public void job28_shoppingCart() {
		AppDriver d = AppDriver.start().tap("商城").tap("数码配件").tap("充电宝").tap("加入购物车").back().tap("蓝牙耳机")
				.tap("白色").tap("加入购物车").back().back().tap("我的购物").tap("购物车");
		// 99 + 209 = ¥308.00; postage is shown apart from the total.
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("充电宝", "蓝牙耳机", "¥308.00", "邮费: ¥10.0")));
		plus(d, "充电宝");
		// 2 × 99 = ¥198.0 for the charger; 198 + 209 = ¥407.00.
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("¥198.0", "¥407.00")));
		// the charger leaves the choice; the earphones chosen alone are removed
		d.tap("充电宝").tap("删除所选");
		assertFalse(d.texts().toString(), d.texts().contains("蓝牙耳机"));
		assertTrue(d.texts().toString(), d.texts().contains("充电宝"));
		d.back().tap("按店铺结算");
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("数码小店", "充电宝", "¥198.00", "去结算")));
	}

	/** Checkout stops without an address; the address is added, cash on delivery chosen, the order placed. */
	@Test
	public void job29_checkoutAndAddress() {
		// The second 立即购买 is on the checkout, which has no address yet.
		AppDriver d = shopper().tap("数码配件").tap("充电宝").tap("立即购买").tap("立即购买");
		assertTrue(d.texts().toString(), d.texts().contains("请填写收货地址"));
		// Saving an empty address is refused and leaves the 新增地址 screen open.
		d.tap("确定").tap("请选择收货地址").tap("保存");
		assertEquals("请输入收货人", d.toast());
		assertTrue(d.texts().toString(), d.texts().contains("新增地址"));
		addAddress(d).tap("支付宝支付").tap("货到付款").tap("立即购买");
		JSONObject order = lastOrder(d);
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("订单预定成功",
				"订单编号：" + order.getString("orderSerialNumber"), "订单金额：¥99")));
		assertEquals(211, order.getIntValue("paymentStatus"));
		// Cash on delivery books the charger at ¥99.
		assertEquals(99.0, order.getDoubleValue("totalDue"), 0.001);
		// 4202 is the product 充电宝.
		assertEquals(4202, order.getJSONArray("itemsJson").getJSONObject(0).getJSONObject("order").getIntValue("pid"));
		assertEquals("深圳市南山区科技园8号", order.getJSONArray("addressJson").getJSONObject(0).getString("street"));
	}

	/** The wallet refuses a wrong pay password and pays with the right one against the balance. */
	@Test
	public void job30_payWithWallet() {
		AppDriver d = shopper().tap("数码配件").tap("充电宝").tap("立即购买").tap("立即购买").tap("确定")
				.tap("请选择收货地址");
		int orders = d.standIn.list("orders").size();
		addAddress(d).tap("支付宝支付").tap("钱包支付").tap("立即购买").type("input_psd_mima", "111111").tap("确定");
		assertEquals("密码错误", d.toast());
		// A wrong password books no order.
		assertEquals(orders, d.standIn.list("orders").size());
		d.tap("立即购买").type("input_psd_mima", "246810").tap("确定");
		JSONObject order = lastOrder(d);
		assertEquals(orders + 1, d.standIn.list("orders").size());
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("订单支付成功",
				"订单编号：" + order.getString("orderSerialNumber"))));
		assertEquals(220, order.getIntValue("paymentStatus"));
		// 300 − 99 = 201 left in the wallet.
		assertEquals(201.0, d.standIn.find("users", "id", "4900").getDoubleValue("mainCredit"), 0.001);
	}

	/** My orders lists the user's orders with their status; a delivered order is confirmed and the list shows it done. */
	@Test
	public void job31_myOrders() {
		AppDriver d = shopper().tap("我的购物").tap("我的订单");
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("NO4501", "待付款", "NO4502", "已支付", "NO4503", "配送中", "NO4504", "已完成")));
		d.tap("NO4503");
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("配送中", "保温杯", "x2.0", "¥126.00")));
		d.tap("确认完成").tap("确定");
		assertTrue(d.texts().toString(), d.texts().contains("已完成"));
		// Confirming changes both the service and the shipping status.
		assertEquals(30, order(d, "NO4503").getIntValue("serviceStatus"));
		assertEquals(14, order(d, "NO4503").getIntValue("shippingStatus"));
		d.back();
		// NO4503 was the only order 配送中, so none shows it after confirming.
		assertFalse(d.texts().toString(), d.texts().contains("配送中"));
		// type 210 lists the same orders
		d.back().tap("全部订单");
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("NO4501", "待付款", "NO4503", "已完成")));
	}
}
