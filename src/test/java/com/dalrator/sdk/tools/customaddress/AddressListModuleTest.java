package com.dalrator.sdk.tools.customaddress;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrator.sdk.pay.AddressInfo;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The delivery addresses (kept on the device): the list to choose from (10035), the manager
 * (10034) that adds, modifies and deletes, and the edit screen (10047) with its checks.
 */
@RunWith(AppRunner.class)
public class AddressListModuleTest {

	/**
	 * Fills the shared edit screen's three fields and saves; the same ids are used at checkout.
	 */
	static AppDriver fill(AppDriver d, String name, String phone, String address) {
		return d.type("edit_order_name_context", name).type("edit_order_phone_context", phone)
				.type("edit_order_address_context", address).tap("保存");
	}

	@Test
	public void addressesAreAddedModifiedDeletedAndChosen() {
		AppDriver d = AppDriver.start().tap("商城").tap("我的购物").tap("收货地址");
		assertTrue(d.texts().toString(), d.texts().contains("还没有收货地址"));
		d.tap("管理").tap("新增收货地址");
		// a phone of ten digits is refused as malformed and nothing is kept
		fill(d, "李明", "1380000490", "深圳市南山区科技园8号");
		assertEquals("手机号码格式错误", d.toast());
		// Still on the edit screen, whose title is "新增地址".
		assertTrue(d.texts().toString(), d.texts().contains("新增地址"));
		// Saving returns to the manager, where the next address is added.
		fill(d, "李明", "13800004900", "深圳市南山区科技园8号").tap("新增收货地址");
		fill(d, "王芳", "13900004901", "深圳市福田区华强北2号");
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("李明", "王芳", "深圳市福田区华强北2号")));
		d.tap("王芳").tap("修改");
		d.type("edit_order_address_context", "深圳市福田区华强北6号").tap("保存");
		assertTrue(d.texts().toString(), d.texts().contains("深圳市福田区华强北6号"));
		d.tap("李明").tap("删除");
		assertFalse(d.texts().toString(), d.texts().contains("李明"));
		// Back to the chooser list; tapping an entry chooses it.
		d.back().tap("王芳");
		List<AddressInfo> kept = ShoppingPeople.shoppingPeople.getAddressInfosFromSharedP();
		assertEquals(1, kept.size());
		// The only address left is kept as the default.
		assertEquals(asList("王芳", "13900004901", "深圳市福田区华强北6号", true),
				asList(kept.get(0).username, kept.get(0).phone, kept.get(0).address, kept.get(0).defaultAddress));
		// chosen, the list closes back to the shopping entries
		assertTrue(d.texts().toString(), d.texts().contains("按店铺结算"));
	}
}
