/*
 * Switches to the points app and opens a points gift, checking its points price and market price.
 * It then redeems the gift and checks that the order confirmation lists one item at 200 points.
 */
package com.dalrator.sdk.ui.module.yxbb;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertTrue;

import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Type 27 in the Yixin baby app (productDetailsWidthPoint): goods priced in points, redeemed. */
@RunWith(AppRunner.class)
public class YXBBGoodsDetailsModuleTest {

	@Test
	public void pointsGoodsShowTheirPriceAndGoToTheRedeemOrder() {
		AppDriver d = AppDriver.start().tap("更多应用").tap("宜信宝贝").tap("切换APP").tap("确定").tap("积分好礼");
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("儿童水杯", "防漏吸管杯", "积分", "200", "市场价", "¥260", "8")));
		d.tap("立即兑换");
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("核对订单", "儿童水杯", "积分:200", "x1.0")));
	}
}
