/*
 * A single flow switches apps, opens the item, and picks the 250克 variant, which changes the
 * figures shown. It then adds the item to the cart and goes straight to the order screen.
 */
package com.dalrator.sdk.pay;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Type 27 in the app whose key is SECRET_KEY_2: ShopDetailsModule, reached by switching to that app. */
@RunWith(AppRunner.class)
public class ShopDetailsModuleTest {

	@Test
	public void aVariantIsChosenPutInTheCartAndBought() {
		AppDriver d = AppDriver.start().tap("应用").tap("精品商城").tap("切换APP").tap("确定").tap("新茶上市");
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("明前龙井", "春茶", "38", "12", "100克", "250克")));
		d.tap("250克");
		// After 250克 is picked, 88 and 3 appear; the order screen below repeats 88 as the line
		// price and ¥88.00 as the total for one piece.
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("88", "3")));
		d.tap("放入购物车");
		assertEquals("已加入购物车", d.toast());
		d.tap("立即购买");
		// The size line shows the chosen variant.
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("明前龙井", "尺寸: 250克", "¥88", "合计", "¥88.00")));
	}
}
