/*
 * Switches to another app from the app list, logs in on its Me tab and checks that the order row
 * lists the user's orders with their states and that the cart row opens an empty cart.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertTrue;

import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The user centre's order and cart rows (UserInfo_weidao, the SECRET_KEY_2 app's Me tab). */
@RunWith(AppRunner.class)
public class UserInfoOrderFuctionTest {

	@Test
	public void theRowsOpenTheUsersOrdersAndTheCart() {
		AppDriver d = AppDriver.start().tap("应用").tap("精品商城").tap("切换APP").tap("确定").tap("我的")
				.type("login_viewpager_1_phone_name", "13800004900").type("login_viewpager_1_phone_psd_value", "123456")
				.tapId("login_viewpager_1_login").tap("订单管理");
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("我的订单", "NO4501", "待付款", "NO4504", "已完成")));
		// back closes the order list, so the cart row is tapped from the user centre.
		d.back().tap("购物车");
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("购物车还是空的", "全选", "删除所选")));
	}
}
