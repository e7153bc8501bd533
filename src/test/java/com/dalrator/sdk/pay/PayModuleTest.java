package com.dalrator.sdk.pay;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The Lazyboss buyer app's checkout (CurrentApp.currentAppIsLanzhuanggui): its cart (10032) is
 * split by booth, the delivery address is the user's profile address (an address saved at checkout
 * goes to the profile), and the order carries the logistics centre as a second address and in its
 * sysconfig.
 */
@RunWith(AppRunner.class)
public class PayModuleTest {

	/** Clicks "+" of the quantity control in the list row that shows the text (scrolled into view). */
	static AppDriver plus(AppDriver d, String text) {
		// Starts at the decor view, so text anywhere in the window, the title bar included, can
		// match.
		View root = d.current().getWindow().getDecorView();
		View v = find(root, text);
		// The row may not be laid out yet; a row that is off screen has no view to find.
		if (v == null) {
			AbsListView list = list(root);
			// Jumps to the last row, which only helps if the wanted row is within the last
			// screenful; otherwise v stays null and the climb below throws.
			list.setSelection(list.getCount() - 1);
			v = find(d.settle().current().getWindow().getDecorView(), text);
		}
		// Climbs to the list's direct child, so the lookup below searches this row only and not
		// another row's control.
		while (!(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		// The id is looked up by name. Child 2 of the control is its "+" button.
		int id = d.current().getResources().getIdentifier("lb_attr_goods_add", "id", d.current().getPackageName());
		((ControlNumberButton) v.findViewById(id)).getChildAt(2).performClick();
		return d.settle();
	}

	/**
	 * Depth-first, so the first shown list wins; hidden lists such as those on other tabs are
	 * skipped. Returns null when none is shown.
	 */
	static AbsListView list(View v) {
		if (v instanceof AbsListView && v.isShown()) {
			return (AbsListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			AbsListView found = list(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Depth-first exact match on the whole text, with no partial matches. Returns null when no
	 * TextView shows it.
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

	@Test
	public void lazybossBuyerPaysOneBoothWithTheProfileAddressAndTheLogisticsCentre() {
		AppDriver d = AppDriver.start().tap("应用").tap("懒老板").tap("切换APP").tap("确定").tap("我的")
				.type("login_viewpager_1_phone_name", "13800004900").type("login_viewpager_1_phone_psd_value", "123456")
				.tapId("login_viewpager_1_login").tap("发现").tap("店铺购物").tap("鲜果铺").settle();
		// One apple and two bananas: 2 × 6.50 gives the ¥13.00 line beside the ¥25.80 one.
		plus(plus(plus(d, "红富士苹果"), "香蕉"), "香蕉").back().tapId("title_cat");
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("鲜果铺", "香蕉", "¥13.00", "红富士苹果", "¥25.80", "去结算")));
		// the profile has no address yet: checkout stops; the address saved goes to the profile
		d.tap("去结算").tap("立即购买");
		assertTrue(d.texts().toString(), d.texts().contains("请填写收货地址"));
		d.tap("确定").tapId("shopping_check_order_edit_info").type("edit_order_name_context", "李明")
				.type("edit_order_phone_context", "13800004900").type("edit_order_address_context", "深圳市南山区科技园8号").tap("保存");
		// User 4900 is the account signed in with 13800004900; the address saved at checkout must
		// land on its profile.
		assertEquals("深圳市南山区科技园8号", d.standIn.find("users", "id", "4900").getString("address"));
		// Tapping the shown method opens the choice; cash on delivery avoids the refusal Alipay
		// gives without keys.
		d.tap("去结算").tap("支付宝支付").tap("货到付款").tap("立即购买");
		JSONArray orders = d.standIn.list("orders");
		JSONObject order = orders.getJSONObject(orders.size() - 1);
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("订单预定成功", "订单编号：" + order.getString("orderSerialNumber"))));
		// Only one booth is paid: 25.80, not 25.80 + 13.00.
		assertEquals(25.8, order.getDoubleValue("totalDue"), 0.001);
		// Index 1 is the second address, the logistics centre; index 0 is the delivery address.
		assertEquals("其它配送中心", order.getJSONArray("addressJson").getJSONObject(1).getString("street"));
		assertEquals("其它配送中心", JSONObject.parseObject(order.getString("sysconfigJson")).getString("logisticsTag"));
		// the buyer's order list opens the new order's details
		d.back().back().back().tap("订单").tap(order.getString("orderSerialNumber"));
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("订单详情", "详细地址: 深圳市南山区科技园8号", "¥25.80")));
	}
}
