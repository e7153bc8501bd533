package com.dalrator.sdk.pay;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.start.AppRunner;

import java.util.List;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The cart rules the shopping jobs rest on: adding up the same goods, stock, totals, tax, postage, booths. */
@RunWith(AppRunner.class)
public class ShoppingPeopleTest {

	private ShoppingPeople cart;

	@Before
	public void setUp() {
		// Set before the cart is made, because the cart keeps its lines in these preferences (read
		// back below).
		SpotLiveEngine.userInfo = RuntimeEnvironment.getApplication().getSharedPreferences("next_ui", 0);
		cart = ShoppingPeople.initShoppingInstance(RuntimeEnvironment.getApplication());
	}

	/** A product as the details screen makes it a cart line, from the product the server sends. */
	static Goods goods(int pid, int valueSetId, String price, int num, int stock, String shipping, String booth)
			throws Exception {
		// Goes through the same conversion the details screen uses, so the cart sees the same
		// fields.
		Goods g = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(MerchantsProduct.getMerchantsProduct(
				new JSONObject("{\"id\":" + pid + ",\"name\":\"p" + pid + "\",\"sku\":\"s" + pid + "\",\"shippingPrice\":"
						+ shipping + ",\"cloudBooth\":[" + booth + "],\"pricing\":{\"default\":{\"price\":" + price
						+ ",\"specialPriceFrom\":\"0\",\"specialPriceTo\":\"0\"}},\"inventory\":{\"default\":{\"quantity\":"
						+ stock + "},\"other\":[]}}")), null);
		// -1 is used as "no variant"; lines merge only when pid and valueSetId both match.
		g.setValueSetId(valueSetId);
		g.setGoodsNum(num);
		return g;
	}

	@Test
	public void theSameGoodsAddUpWithinStockAndOtherVariantsStayApart() throws Exception {
		// 2 + 2 = 4, within the stock of 5, so both land on one line.
		cart.addGoodsToShoppingCart(goods(1, -1, "99", 2, 5, "0", "41"));
		cart.addGoodsToShoppingCart(goods(1, -1, "99", 2, 5, "0", "41"));
		assertEquals(1, cart.getShops().size());
		assertEquals(4f, cart.getShops().get(0).getGoodsNum(), 0f);
		// two more would pass the stock of 5: refused, the line keeps 4
		cart.addGoodsToShoppingCart(goods(1, -1, "99", 2, 5, "0", "41"));
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertEquals(4f, cart.getShops().get(0).getGoodsNum(), 0f);
		// Same pid but valueSetId 7 makes a new line; pid 2 on booth 42 makes a third.
		cart.addGoodsToShoppingCart(goods(1, 7, "109", 1, 5, "0", "41"));
		cart.addGoodsToShoppingCart(goods(2, -1, "20", 1, 5, "0", "42"));
		assertEquals(3, cart.getShops().size());
		// kept on the device, and grouped by booth for the split cart
		assertEquals(3, Goods.getGoodsList(SpotLiveEngine.userInfo.getString("shoppingCatContextKey", "")).size());
		// Booth 41 holds both pid 1 lines and booth 42 the pid 2 line; the assertions fix the
		// group order too.
		List<com.dalrator.sdk.pay.paymoduleitem.CartItem> byBooth = cart.initCartItemList();
		assertEquals(2, byBooth.size());
		assertEquals(1, byBooth.get(0).goodsList.size());
		assertEquals(2, byBooth.get(1).goodsList.size());
	}

	@Test
	public void totalsTaxFromFiftyAndTheHighestPostage() throws Exception {
		Goods a = goods(1, -1, "0.1", 3, 9, "10", "41");
		Goods b = goods(2, -1, "99", 2, 9, "0", "41");
		Goods c = goods(3, -1, "100", 3, 9, "8", "42");
		// 0.1 × 3 + 99 × 2 = 0.3 + 198 = 198.3.
		assertEquals(198.3, cart.getShopsTotalPrice(asList(a, b)), 0);
		// tax under 50 is not paid: 10% of 300 is 30; 20% of 300 is 60
		c.setRate("10");
		assertEquals(0.0, cart.getGoodsTaxNeedToPay(asList(c)), 0);
		c.setRate("20");
		assertEquals(60.0, cart.getGoodsTaxNeedToPay(asList(c)), 0);
		// 100 × 3 = 300 plus the 60 tax.
		assertEquals(360.0, cart.getPriceForShops(asList(c)), 0);
		// without postage rules the dearest postage of the goods is charged
		assertEquals(10.0, cart.getPriceForPostage(asList(a, b, c)), 0);
		// Without a, the highest left is c's 8.
		assertEquals(8.0, cart.getPriceForPostage(asList(b, c)), 0);
	}
}
