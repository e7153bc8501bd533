package com.dalrator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The vertical jobs 32-39 (Lazyboss, Suyun freight, car service, laundry), each run from the
 * start: the Apps tab, the flavour's row, "切换APP", "确定", then the job's taps in that app
 * against the server stand-in.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VertAJobsTest {

	static final String BUYER = "13800005901", MERCHANT = "13800005902", LOGISTICS = "13800005903",
			DRIVER = "13800005904";

	/** From the start to the app of that name (the Apps tab's row, its switch screen). */
	static AppDriver into(String app) {
		return AppDriver.start().tap("应用").tap(app).tap("切换APP").tap("确定");
	}

	/** From one role's app to another's, through the app's own "切换" list. */
	static AppDriver role(AppDriver d, String tab, String app) {
		if (tab != null) {
			d.tap(tab);
		}
		return d.tap("切换").tap(app).tap("切换APP").tap("确定");
	}

	/** Signs in on the Me tab with the seeded user's phone and password. */
	static AppDriver login(AppDriver d, String phone) {
		return d.tap("我的").type("login_viewpager_1_phone_name", phone).type("login_viewpager_1_phone_psd_value", "123456")
				.tapId("login_viewpager_1_login");
	}

	static JSONObject order(AppDriver d, String number) {
		return d.standIn.find("orders", "orderSerialNumber", number);
	}

	/** The row of the first list on the screen (rows that show only a picture have no text to tap). */
	static AppDriver tapRow(AppDriver d, int row) {
		AbsListView list = find(d.current().getWindow().getDecorView());
		assertNotNull(d.texts().toString(), list);
		View v = list.getChildAt(row);
		list.performItemClick(v, row, 0);
		v.performClick();
		return d.settle();
	}

	static AbsListView find(View v) {
		if (v instanceof AbsListView && v.isShown()) {
			return (AbsListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			AbsListView found = find(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Where the map stand-in puts the device (the app's amap_location preferences). */
	static void at(String lat, String lon, String district, String road) {
		RuntimeEnvironment.getApplication().getSharedPreferences("amap_location", 0).edit().putString("latitude", lat)
				.putString("longitude", lon).putString("city", "深圳市").putString("district", district).putString("road", road)
				.commit();
	}

	/**
	 * Job 32: the Lazyboss buyer's booths (by the item), a booth with its products, all its
	 * products by category, the category menu's products, booths by category and a keyword search.
	 */
	@Test
	public void job32_lazybossBrowse() {
		AppDriver d = login(into("懒老板"), BUYER).tap("店铺");
		assertTrue(d.texts().toString(), d.shows("鲜果铺", "菜篮子"));
		d.tap("鲜果铺");
		assertTrue(d.texts().toString(), d.shows("深圳市南山区桃园路1号", "红富士苹果", "香蕉") && !d.shows("大白菜"));
		d.tap("查看全部商品");
		assertTrue(d.texts().toString(), d.shows("水果", "¥12.8/斤", "¥6.5/斤"));
		d.back().back().tap("分类").tap("叶菜");
		assertTrue(d.texts().toString(), d.shows("大白菜", "¥2.5/棵") && !d.shows("香蕉"));
		d.back().tap("发现").tap("搜店铺");
		assertTrue(d.texts().toString(), d.shows("鲜果铺") && !d.shows("菜篮子"));
		assertTrue(d.requests().toString(), d.requests().toString().contains("key=<SECRET_KEY_47> body=[filter, trim"));
	}

	/**
	 * Job 32: the city button of "按店铺找" (its type-22 item, layout 147): with no city saved the
	 * app's first city goes on the button and the picker opens at once with the app's cities; the
	 * button opens it again and the picked city shows on the button.
	 */
	@Test
	public void job32_lazybossCity() {
		AppDriver d = into("懒老板").tap("发现").tap("按店铺找");
		assertEquals("ChooseSingleCityActivity", d.top().getClass().getSimpleName());
		assertEquals(Arrays.asList("深圳", "广州"), d.texts());
		d.back();
		assertTrue(d.texts().toString(), d.shows("深圳", "按店铺找", "水果店") && !d.shows("广州"));
		d.tap("深圳");
		assertEquals(Arrays.asList("深圳", "广州"), d.texts());
		d.tap("广州");
		assertTrue(d.texts().toString(), d.shows("广州", "按店铺找", "水果店") && !d.shows("深圳"));
	}

	/**
	 * Job 33: the merchant saves the booth (an empty name is refused first), publishes a product
	 * with a picked class in the buyer app, buyers see it, and the booth app's product manager
	 * lists it and changes its price.
	 */
	@Test
	public void job33_lazybossPublish() {
		AppDriver d = login(into("懒老板商家"), MERCHANT).tap("店铺").tap("开店");
		d.type("lb_release_booth_name_value", "").tap("提交");
		assertTrue(d.texts().toString(), d.shows("请输入商家名称"));
		d.tap("确定").type("lb_release_booth_name_value", "鲜果铺旗舰店").type("lb_release_booth_contact_value", "陈老板").tap("提交");
		assertTrue(d.texts().toString(), d.shows("提交成功"));
		assertEquals("鲜果铺旗舰店", d.standIn.find("booths", "id", 5551).getString("name"));
		d.tap("确定").back();
		d = role(d, null, "懒老板").tap("发现").tap("发布商品");
		d.type("lb_release_good_name_value", "菠菜").type("lb_release_good_price", "4.5").type("lb_release_good_old_price", "本地")
				.type("lb_release_good_num", "50").type("lb_release_good_danwei", "斤").tapId("lb_release_good_kind")
				.tap("蔬菜").tap("叶菜").type("lb_release_good_desc", "新鲜菠菜").tap("发布");
		assertTrue(d.texts().toString(), d.shows("发布成功"));
		JSONObject spinach = d.standIn.find("products", "name", "菠菜");
		assertEquals("5551", spinach.getString("booth"));
		d.tap("确定").tap("分类").tap("叶菜");
		assertTrue(d.texts().toString(), d.shows("大白菜", "菠菜", "¥4.5/斤"));
		d.back();
		d = role(d, "发现", "懒老板商家").tap("店铺").tap("商品管理").tap("红富士苹果");
		d.type("lb_release_good_price", "11.8").tap("修改");
		assertTrue(d.texts().toString(), d.shows("修改成功"));
		assertEquals(11.8, d.standIn.find("products", "id", 5601).getJSONObject("pricing").getJSONObject("default")
				.getDoubleValue("price"), 0.001);
	}

	/**
	 * Job 33: the business varieties the merchant picks go with the booth (after its city keyword,
	 * empty for this booth) and show again when the booth screen opens next.
	 */
	@Test
	public void job33_boothVarieties() {
		AppDriver d = login(into("懒老板商家"), MERCHANT).tap("店铺").tap("开店");
		d.tapId("lb_release_booth_pinzhong").tap("叶菜").tap("确定");
		d.type("lb_release_booth_contact_value", "陈老板").tap("提交");
		assertTrue(d.texts().toString(), d.shows("提交成功"));
		assertEquals(";叶菜", d.standIn.find("booths", "id", 5551).getString("metaKeywords"));
		d.tap("确定").back().tap("开店");
		assertTrue(d.texts().toString(), d.shows("叶菜"));
	}

	/**
	 * Job 34: the merchant changes a cash order's quantity (the total follows) and starts picking;
	 * the logistics finds it by the buyer's phone and takes it for delivery with its fee; the buyer
	 * sees it on the way.
	 */
	@Test
	public void job34_lazybossOrders() {
		AppDriver d = login(into("懒老板商家"), MERCHANT).tap("订单");
		assertTrue(d.texts().toString(), d.shows("NO5704", "NO5702") && !d.shows("NO5703"));
		d.tap("NO5704").tap("修改订单").type("modify_order_item_edit", "2.5").tap("修改").tap("确定");
		assertTrue(d.texts().toString(), d.shows("订单修改成功"));
		assertEquals(32.0, order(d, "NO5704").getDoubleValue("totalDue"), 0.001);
		d.tap("确定").tap("开始拣货").type("ay_edit_dialog_message", "2").tap("确定");
		assertEquals(10, order(d, "NO5704").getIntValue("shippingStatus"));
		d.back();
		d = role(d, "订单", "懒老板物流").tap("我的").tapId("userinfo_siji_exit_txt");
		d = login(d, LOGISTICS).tap("物流订单");
		d.type("search_intitle_keyword", BUYER).tapId("search_intitle_search");
		assertTrue(d.texts().toString(), d.shows("NO5704", "NO5703"));
		d.tap("NO5704").tap("开始运输").type("ay_edit_dialog_message", "5").tap("确定");
		JSONObject o = order(d, "NO5704");
		assertEquals(11, o.getIntValue("shippingStatus"));
		assertEquals(LOGISTICS, o.getString("deliverymanPhone"));
		assertTrue(d.texts().toString(), d.shows("送货中"));
	}

	/** Job 34: the merchant's row of an order from two booths holds only the merchant's goods and their sum. */
	@Test
	public void job34_lazybossTwoBoothOrder() {
		AppDriver d = login(into("懒老板商家"), MERCHANT).tap("订单").tap("NO5705");
		assertTrue(d.texts().toString(), d.shows("鲜果铺", "红富士苹果", "共2件商品  合计: ¥25.60") && !d.shows("大白菜"));
	}

	/**
	 * Job 35: a freight order: the car, both stops from the map stand-in's positions (the receiver
	 * typed), the fare from their distance (10 km: ¥50 start + 5 km × ¥4), no pay way refused, then
	 * the order booked unpaid and the app's own Alipay check stops the payment.
	 */
	@Test
	public void job35_suyunBook() {
		AppDriver d = login(into("速运货主"), BUYER);
		at("22.54", "113.95", "南山区", "科技园路");
		tapRow(d.tap("叫车"), 1);
		tapRow(d, 0).tap("确认");
		at("22.53", "114.05", "福田区", "福华路");
		tapRow(d, 1).type("suyun_addressinfo_name", "李雷").type("suyun_addressinfo_phone", "13800005911").tap("确认").tap("下一步");
		assertTrue(d.texts().toString(), d.shows("10.0公里", "¥50.0", "¥20.0", "约¥70.0面包车"));
		d.tap("立即下单");
		assertEquals("请选择支付方式", d.toast());
		d.tap("请选择支付方式").tap("支付宝快捷支付").tap("立即下单");
		assertTrue(d.texts().toString(), d.shows("需要配置PARTNER"));
		JSONObject booked = null;
		for (Object o : d.standIn.list("orders")) {
			if (((JSONObject) o).getLongValue("id") > 5704 && "5901".equals(((JSONObject) o).getString("userId"))) {
				booked = (JSONObject) o;
			}
		}
		assertNotNull(d.requests().toString(), booked);
		assertEquals(200, booked.getIntValue("paymentStatus"));
		assertEquals(10, booked.getJSONArray("itemsJson").getJSONObject(0).getJSONObject("order").getIntValue("quantity"));
	}

	/**
	 * Job 36: a driver taking orders is given the open freight order, sees its route and steps,
	 * reports loading at the first stop and opens the map with the cargo owner's position.
	 */
	@Test
	public void job36_suyunDriver() {
		AppDriver d = login(into("速运司机"), DRIVER).tap("订单");
		assertTrue(d.texts().toString(), d.shows("NO5701", "取货中"));
		assertEquals("5904", order(d, "NO5701").getString("supportUser"));
		d.tap("NO5701");
		assertTrue(d.texts().toString(), d.shows("订单已分配给司机", "已装货完成"));
		d.tap("已装货完成");
		assertEquals(26, order(d, "NO5701").getIntValue("shippingStatus"));
		d.tap("货主位置");
		com.amap.api.maps.MapView map = findMap(d.current().getWindow().getDecorView());
		assertNotNull(map);
		assertEquals(2, map.getMap().getMapScreenMarkers().size());
		assertTrue(d.requests().toString(), d.requests().toString().contains("POST /maps/realtime.php key=<SECRET_KEY_01>"));
	}

	/**
	 * Job 37: the car-service app's car picker saves a brand and model, the engine and year
	 * complete it; a goods category lists the goods that fit that car; the tyre screen offers the
	 * car's sizes and lists the tyres of one size; the service shops list the app's shops with
	 * their hours, and a shop's page its goods by category.
	 */
	@Test
	public void job37_carService() {
		AppDriver d = into("养车").tap("爱车").tapId("choose_car_local_current_addlayout").tap("大众").tap("朗逸");
		assertTrue(d.texts().toString(), d.shows("大众·朗逸", "点击完善排量等信息"));
		d.tapId("choose_car_local_current_layout").tap("2018款");
		assertTrue(d.texts().toString(), d.shows("1.6L(2018款)"));
		d.back().tap("机油");
		assertTrue(d.texts().toString(), d.shows("美孚1号机油", "¥329.00") && !d.shows("壳牌喜力机油") && !d.shows("小保养"));
		d.back().tap("轮胎").tap("205/55R16");
		assertTrue(d.texts().toString(), d.shows("195/65R15", "米其林轮胎", "¥599.0") && !d.shows("固特异轮胎"));
		d.tap("门店");
		assertTrue(d.texts().toString(), d.shows("车之家养护", "轮胎专营店", "上午:08:30-12:00 下午:13:30-18:00"));
		d.tap("店内看看");
		assertTrue(d.texts().toString(), d.shows("车之家养护", "深圳市南山区科苑路3号", "保养", "美孚1号机油", "¥329.0", "轮胎安装", "支付")
				&& !d.shows("米其林轮胎"));
	}

	/**
	 * Job 38: a tyre bought in the car-service app: no quantity and no contact are refused, then
	 * the order is booked on the stand-in and the Alipay stand-in leaves it unpaid; once the shop
	 * has delivered it (set on the stand-in: the flavour has no shop side), the order list shows it
	 * delivered and the buyer confirms it done in its details.
	 */
	@Test
	public void job38_carServiceOrder() {
		AppDriver d = login(into("养车"), BUYER).tap("养护").tap("爱车").tapId("choose_car_local_current_addlayout").tap("大众").tap("朗逸");
		d.back().tap("轮胎").tap("205/55R16").tap("米其林轮胎").tap("立即购买");
		assertTrue(d.texts().toString(), d.shows("请选择商品数量"));
		ViewGroup count = (ViewGroup) d.tap("确定").current().findViewById(
				d.current().getResources().getIdentifier("pay_details_simple_control_num", "id", d.current().getPackageName()));
		count.getChildAt(2).performClick();
		d.tap("立即购买").tap("立即购买");
		assertEquals("请配置联系人信息", d.toast());
		d.tapId("subsidy_order_edit_info").type("edit_order_name_context", "王芳").type("edit_order_phone_context", BUYER)
				.type("edit_order_address_context", "深圳市南山区科技园8号").tap("保存").tap("立即购买");
		assertEquals("订单支付失败", d.toast());
		JSONObject o = d.standIn.list("orders").getJSONObject(d.standIn.list("orders").size() - 1);
		assertTrue(o.toJSONString(), o.toJSONString().contains("米其林轮胎") && "5901".equals(o.getString("userId")));
		assertEquals(200, o.getIntValue("paymentStatus"));
		String number = o.getString("orderSerialNumber");
		o.put("shippingStatus", 15);
		d.back().back().tap("订单");
		assertTrue(d.texts().toString(), d.shows(number, "已配送", "¥599.00"));
		d.tap(number).tap("确认完成");
		assertTrue(d.texts().toString(), d.shows("米其林轮胎", "订单已完成"));
		assertEquals(30, order(d, number).getIntValue("serviceStatus"));
	}

	/**
	 * Job 39: a laundry service ordered in the laundry app (no pickup time refused, then a time a
	 * day ahead) and a gift card topped up (none picked refused first): both are booked on the
	 * stand-in and the Alipay stand-in leaves them unpaid; an invitation goes by SMS to a contact
	 * picked from the phone's address book.
	 */
	@Test
	public void job39_laundry() {
		AppDriver d = login(into("洗衣"), BUYER).tap("洗衣").tap("衬衫洗涤");
		assertTrue(d.texts().toString(), d.shows("¥15", "立省¥5.0", "水洗 熨烫"));
		d.tap("立即下单").tapId("clean_order_edit_info").tap("新增收货地址").type("edit_order_name_context", "王芳")
				.type("edit_order_phone_context", BUYER).type("edit_order_address_context", "深圳市南山区科技园8号").tap("保存").back();
		d.tap("确认订单");
		assertEquals("请选择取衣时间", d.toast());
		d.tapId("clean_getdate_context");
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DAY_OF_MONTH, 1);
		((android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).updateDate(c.get(1), c.get(2), c.get(5));
		d.tap("OK").tapId("clean_gettime_context").tap("OK").tap("确认订单");
		JSONObject o = d.standIn.list("shopOrders").getJSONObject(d.standIn.list("shopOrders").size() - 1);
		assertTrue(o.toJSONString(), o.toJSONString().contains("衬衫洗涤") && o.getIntValue("orderStatus") == 1);
		assertEquals("99", d.standIn.find("items", "item_id", 5142).getString("option7"));
		assertEquals("订单支付失败", d.toast());
		d.back().back().tap("充值").tap("立即充值");
		assertEquals("请选择充值卡", d.toast());
		d.tapId("top_up_money").tap("200.0 RMB").tap("立即充值");
		o = d.standIn.list("shopOrders").getJSONObject(d.standIn.list("shopOrders").size() - 1);
		assertEquals("GC5200", o.getString("giftCard"));
		assertEquals(190.0, o.getDoubleValue("totalMoney"), 0.001);
		assertEquals("订单支付失败", d.toast());
		org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("com.android.contacts", new Contacts());
		d.tap("邀请").tap("李雷").tap("确定");
		assertEquals("发送成功", d.toast());
		assertEquals("13800005911", org.robolectric.Shadows.shadowOf(android.telephony.SmsManager.getDefault())
				.getLastSentTextMessageParams().getDestinationAddress());
	}

	/** The phone's address book: two contacts with their numbers. */
	static class Contacts extends android.content.ContentProvider {
		@Override
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] { "_id", "display_name", "data1", "contact_id" });
			c.addRow(new Object[] { 1, "李雷", "13800005911", "1" });
			c.addRow(new Object[] { 2, "韩梅梅", "13800005912", "2" });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(android.net.Uri u) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
			return null;
		}

		@Override
		public int delete(android.net.Uri u, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	static com.amap.api.maps.MapView findMap(View v) {
		if (v instanceof com.amap.api.maps.MapView) {
			return (com.amap.api.maps.MapView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			com.amap.api.maps.MapView found = findMap(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Job 35: a freight order with a stop between start and end (10 km there, back to the start's
	 * street): the fare details ask for the same route, so the distance and fare stay those of all
	 * three stops.
	 */
	@Test
	public void job35_suyunFareDetailsKeepStop() {
		AppDriver d = login(into("速运货主"), BUYER);
		at("22.54", "113.95", "南山区", "科技园路");
		tapRow(d.tap("叫车"), 1);
		tapRow(d, 0).tap("确认");
		at("22.53", "114.05", "福田区", "福华路");
		tapRow(d, 1).type("suyun_addressinfo_name", "李雷").type("suyun_addressinfo_phone", "13800005911").tap("确认");
		at("22.55", "113.95", "南山区", "科苑路");
		tapRow(d.tap("添加下一个目的地"), 2).type("suyun_addressinfo_name", "韩梅").type("suyun_addressinfo_phone", "13800005912")
				.tap("确认").tap("下一步");
		assertTrue(d.texts().toString(), d.shows("21.0公里", "约¥114.0面包车"));
		d.tapId("suyun_order_sure_choose_pay_money");
		assertTrue(d.texts().toString(), d.shows("车费预估", "20.9公里"));
		d.back();
		assertTrue(d.texts().toString(), d.shows("21.0公里", "约¥114.0面包车"));
	}

	/**
	 * Job 38: an install shop picked, then "no installation" chosen: the order is booked for the
	 * tyre alone, without the shop's install service or its fee.
	 */
	@Test
	public void job38_carServiceOrderWithoutInstall() {
		AppDriver d = login(into("养车"), BUYER).tap("养护").tap("爱车").tapId("choose_car_local_current_addlayout").tap("大众").tap("朗逸");
		d.back().tap("轮胎").tap("205/55R16").tap("米其林轮胎").tap("立即购买");
		ViewGroup count = (ViewGroup) d.tap("确定").current().findViewById(
				d.current().getResources().getIdentifier("pay_details_simple_control_num", "id", d.current().getPackageName()));
		count.getChildAt(2).performClick();
		d.tap("立即购买").tapId("subsidy_order_edit_info").type("edit_order_name_context", "王芳").type("edit_order_phone_context", BUYER)
				.type("edit_order_address_context", "深圳市南山区科技园8号").tap("保存");
		tapRow(d.tapId("subsidy_installation").tapId("subsidy_yue_context"), 1);
		assertTrue(d.texts().toString(), d.shows("车之家养护", "¥649.0"));
		d.tapId("subsidy_no_installation").tap("立即购买");
		assertEquals("订单支付失败", d.toast());
		JSONObject o = d.standIn.list("orders").getJSONObject(d.standIn.list("orders").size() - 1);
		assertEquals(o.toJSONString(), 1, o.getJSONArray("itemsJson").size());
		assertEquals(599.0, o.getDoubleValue("totalDue"), 0.001);
	}

	/**
	 * Job 36: the cargo owner opens a finished freight order its driver served, with no reviews
	 * on it yet: the details open and offer to rate the driver.
	 */
	@Test
	public void job36_suyunOwnerFinishedOrder() {
		AppDriver d = login(into("速运货主"), BUYER);
		order(d, "NO5701").fluentPut("supportUser", "5904").put("serviceStatus", 30);
		d.tap("订单").tap("NO5701");
		assertTrue(d.texts().toString(), d.shows("NO5701", "已完成", "评价"));
	}
}
