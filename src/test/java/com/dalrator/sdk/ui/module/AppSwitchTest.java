/*
 * Drives the app from its launcher with AppDriver taps and checks, after each switch, which key
 * SpotLiveEngine holds and which texts the screen shows. Each test starts with AppDriver.start, so
 * the StandIn data is reset to its seeds first. For an app with no key, it also checks that no
 * switch request is sent and that the download tap starts an outside intent.
 */
package com.dalrator.sdk.ui.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The other ways to switch app (campus 10064, country 10030 with 10013) and the download page of an app without a key. */
@RunWith(AppRunner.class)
public class AppSwitchTest {

	@Test
	public void campusThenCountrySwitchTheRoot() {
		AppDriver d = AppDriver.start().tap("首页").tap("账户").tap("切换").tap("校园").tap("中国人民大学");
		assertEquals("YOUR_SECRET_KEY", SpotLiveEngine.SecretKey);
		assertTrue(d.texts().toString(), d.texts().containsAll(java.util.Arrays.asList("校园首页", "校园我的")));
		// The campus root takes the place of the first root, so a label of the earlier root must
		// be gone.
		assertFalse(d.texts().toString(), d.texts().contains("商城"));
		d.tap("校园首页").tap("选择国家").tap("乙国");
		assertTrue(d.texts().toString(), d.texts().contains("切换测试用的应用乙"));
		d.tap("切换");
		assertEquals("TEST_APP_B", SpotLiveEngine.SecretKey);
		assertTrue(d.texts().toString(), d.texts().containsAll(java.util.Arrays.asList("乙首页", "乙应用")));
		assertFalse(d.texts().toString(), d.texts().contains("校园首页"));
	}

	@Test
	public void anAppWithoutAKeyOpensItsMarketPage() {
		AppDriver d = AppDriver.start().tap("首页").tap("账户").tap("切换").tap("即将上线").tap("切换APP").tap("确定");
		assertEquals("SECRET_KEY_DEFAULT", SpotLiveEngine.SecretKey);
		// only the start asked for app info: no key, no switch request
		assertEquals(d.requests().toString(), 1, d.requests().stream().filter(r -> r.startsWith("POST /ayfo")).count());
		d.tap("下载APP");
		// The market link matches no screen of the app, so AppDriver records it in started() and
		// does not open a screen for it.
		assertEquals("market://details?id=com.example.soon", d.started().get(0).getDataString());
	}
}
