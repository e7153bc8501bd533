package com.dalrator.sdk.ui.module;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The supermarket app (item goods, CurrentApp.currentAppIsSuperMarket): its checkout
 * (CheckOrderModule) and its orders (UserOrderListModule, UserOrderDetailsModule on the order address).
 */
@RunWith(AppRunner.class)
public class UserOrderListModuleTest {

	/** Switched to the supermarket app from the Apps tab. */
	static AppDriver superMarket() {
		return AppDriver.start().tap("应用").tap("超市").tap("切换APP").tap("确定");
	}

	static AppDriver logIn(AppDriver d) {
		return d.type("login_viewpager_1_phone_name", "13800004900").type("login_viewpager_1_phone_psd_value", "123456")
				.tapId("login_viewpager_1_login");
	}

	@Test
	public void checkoutNeedsAnAddressAndStopsWithoutAlipayKeys() {
		AppDriver d = superMarket().tap("鲜果特价").tap("1000克").tap("立即购买");
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("核对订单", "红富士苹果", "重量: 1000克", "¥22", "确认订单")));
		// The first tap on 确认订单 shows the login form, since no one is signed in yet; after signing
		// in the same button is tapped again.
		logIn(d.tap("确认订单")).tap("确认订单");
		assertEquals("请配置联系人信息", d.toast());
		d.tap("收货人地址").type("edit_order_name_context", "李明").type("edit_order_phone_context", "13800004900")
				.type("edit_order_address_context", "深圳市南山区科技园8号").tap("保存").tap("确认订单");
		assertEquals("对不起，后台还未配置收款信息，暂不能进行支付", d.toast());
		assertEquals(2, d.standIn.list("shopOrders").size());
	}

	@Test
	public void anUnpaidOrderIsCancelledAndASentOneConfirmed() {
		AppDriver d = logIn(superMarket().tap("我的订单"));
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("SO4601", "未付款", "去付款", "SO4600", "已发货", "确认收货")));
		// each row's button opens the order; its details carry the action
		d.tap("确认收货");
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("订单详情", "SO4600", "顺丰  快递单号:SF4600")));
		d.tap("确认收货");
		assertEquals("操作成功", d.toast());
		assertEquals(4, d.standIn.find("shopOrders", "orderKey", "SO4600").getIntValue("orderStatus"));
		d.back().tap("去付款");
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("订单详情", "SO4601", "红富士苹果", "取消订单")));
		d.tap("取消订单").tap("确定");
		assertEquals("订单已取消", d.toast());
		assertEquals(10, d.standIn.find("shopOrders", "orderKey", "SO4601").getIntValue("orderStatus"));
	}

	@Test
	public void draggingAnOrdersGoodsLoadsThePicturesThatComeIntoView() {
		AppDriver d = superMarket();
		// Adds twelve copies of the order's first goods line (item ids 4701 to 4712), so the
		// order's goods strip has enough pictures to scroll.
		JSONArray detail = d.standIn.find("shopOrders", "orderKey", "SO4601").getJSONArray("detail");
		for (int i = 1; i <= 12; i++) {
			JSONObject line = (JSONObject) detail.getJSONObject(0).clone();
			line.put("itemId", 4700 + i);
			detail.add(line);
		}
		logIn(d.tap("我的订单"));
		View goods = d.current().findViewById(d.current().getResources().getIdentifier("shop_order_icon_list", "id",
				d.current().getPackageName()));
		// Image requests made before the drag, so the check below needs at least one new picture
		// loaded by it.
		long shown = d.requests().stream().filter(r -> r.contains("/ayrest/image")).count();
		long t = SystemClock.uptimeMillis();
		// A leftward drag along y=10 from x=300 to x=40: thirteen moves 20 pixels apart, at times
		// t+320 to t+560, then the release at t+600.
		goods.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
		for (int x = 280; x >= 40; x -= 20) {
			goods.dispatchTouchEvent(MotionEvent.obtain(t, t + 600 - x, MotionEvent.ACTION_MOVE, x, 10, 0));
		}
		goods.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 40, 10, 0));
		d.settle();
		assertTrue(d.requests().toString(), d.requests().stream().filter(r -> r.contains("/ayrest/image")).count() > shown);
	}
}
