package com.dalrator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The jobs 40-48 (Miaomu, MMDJ, nearby drivers, Wuliushijie owner and driver, wallet, Sanjinxing
 * passenger and driver), each run from the start: the Apps tab, the flavour's row, "切换APP",
 * "确定", then the job's taps in that app against the server stand-in. The device stands in
 * Shenzhen (the AMap stand-in's preferences) and its place search knows a few places.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VertBJobsTest.Places.class)
public class VertBJobsTest {

	/** The platform place search of the device: a few named places, found by name. */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Each place is listed with its name, latitude, longitude and district.
		 */
		static final Object[][] PLACES = { { "深圳北站", 22.6090, 114.0290, "龙华区" }, { "福田口岸", 22.5160, 114.0680, "福田区" },
				{ "广州南站", 22.9890, 113.2690, "番禺区" }, { "东莞东站", 22.9690, 114.0290, "东城区" } };

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> found = new ArrayList<Address>();
			for (Object[] p : PLACES) {
				// A query such as 深圳市深圳北站 still finds 深圳北站, because the test is contains rather
				// than an exact match.
				if (name.contains((String) p[0])) {
					Address a = new Address(Locale.CHINA);
					a.setFeatureName((String) p[0]);
					a.setLatitude((Double) p[1]);
					a.setLongitude((Double) p[2]);
					a.setAdminArea("广东省");
					// Every place other than these two is in 深圳市.
					a.setLocality(p[0].equals("广州南站") ? "广州市" : p[0].equals("东莞东站") ? "东莞市" : "深圳市");
					a.setSubLocality((String) p[3]);
					// The address line is province, city, district and name, for example
					// 广东省深圳市龙华区深圳北站.
					a.setAddressLine(0, a.getAdminArea() + a.getLocality() + a.getSubLocality() + p[0]);
					found.add(a);
				}
			}
			return found;
		}
	}

	@Before
	public void standInShenzhen() {
		// This runs before each test. Every distance checked below is measured from 22.5431,
		// 114.0579.
		RuntimeEnvironment.getApplication().getSharedPreferences("amap_location", Context.MODE_PRIVATE).edit()
				.putString("latitude", "22.5431").putString("longitude", "114.0579").putString("province", "广东省")
				.putString("city", "深圳市").putString("district", "南山区").commit();
	}

	/**
	 * From the start to the app of that name: the Apps tab, its row, "切换APP", "确定"; the switch
	 * asks the server for the app (ayfo with its key) and the launcher reloads on its own tree.
	 */
	static AppDriver into(String app) {
		AppDriver d = AppDriver.start().tap("应用").tap(app).tap("切换APP").tap("确定");
		// The switch must ask ayfo with the default key and a body that starts with switching.
		assertTrue(d.requests().toString(), d.requests().toString().contains("POST /ayfo key=SECRET_KEY_DEFAULT body=[switching"));
		return d;
	}

	/** Signs in on the login page the screen shows (password 123456 for every seeded user). */
	static AppDriver login(AppDriver d, String phone) {
		// Unlike the Me-tab login, this assumes the screen already shows the login page.
		return d.type("login_viewpager_1_phone_name", phone).type("login_viewpager_1_phone_psd_value", "123456")
				.tapId("login_viewpager_1_login");
	}

	static int count(AppDriver d, String request) {
		int n = 0;
		for (String r : d.requests()) {
			// This is a prefix match on "METHOD path key=... body=[...", so counts taken before
			// and after an action show whether it sent a request.
			if (r.startsWith(request)) {
				n++;
			}
		}
		return n;
	}

	static JSONObject find(AppDriver d, String list, String field, Object value) {
		return d.standIn.find(list, field, value);
	}

	/** Types into the first text field of the top screen (the place search's field has no id). */
	static AppDriver typeInto(AppDriver d, String text) {
		// The search field is looked for on the top screen, which may be a dialog's owner, not the
		// current screen.
		EditText field = first(d.top().getWindow().getDecorView(), EditText.class);
		assertNotNull(d.texts().toString(), field);
		field.setText(text);
		return d.settle();
	}

	/** Taps row `position` of the first list on the top screen that has that many rows. */
	static AppDriver tapRow(AppDriver d, int position, String idName) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
				RuntimeEnvironment.getApplication().getPackageName());
		AdapterView<?> list = (AdapterView<?>) d.top().getWindow().getDecorView().findViewById(id);
		assertNotNull(idName, list);
		View row = list.getChildAt(position);
		// The row index counts visible children. The item id is the adapter's id for that
		// position.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return d.settle();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T first(View v, Class<T> type) {
		// Hidden views are skipped. The children are walked depth first in view order.
		if (type.isInstance(v) && v.isShown()) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = first(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Picks a place for address row `position` of the list `listId`: the row, the search, the place. */
	static AppDriver place(AppDriver d, String listId, int position, String name) {
		tapRow(d, position, listId);
		// Some rows open the place search at once. Others open an address form first, whose
		// address field leads to the search.
		if (!d.top().getClass().getSimpleName().equals("PoiSearchActivity")) {
			d.tapId(d.top().getClass().getSimpleName().equals("SuyunAddressInfoActivity")
					? "wuliushijie_addressinfo_address" : listId);
		}
		// the result row shows the place with its address ("...区" + name), the field only the name
		return typeInto(d, name).tap("区" + name);
	}

	/**
	 * Job 40: Miaomu buyers find merchants near the device (the one 100 km away is left out),
	 * open one with its seedlings and a seedling's details, and search seedlings by name (an empty
	 * search sends nothing).
	 */
	@Test
	public void job40_miaomuFindMerchantsAndSeedlings() {
		AppDriver d = into("苗木").tap("附近商家");
		assertTrue(d.texts().toString(), d.shows("青山苗圃") && d.shows("绿源花木"));
		// The merchant about 100 km away must be left out.
		assertFalse(d.texts().toString(), d.shows("远山苗木场"));
		d.tap("青山苗圃");
		assertTrue(d.texts().toString(), d.shows("香樟") && d.shows("桂花") && d.shows("南山区苗圃路1号"));
		d.tap("香樟");
		assertTrue(d.texts().toString(), d.shows("¥180.0") && d.shows("郑园主") && d.shows("13800006907"));
		d.back().back().back().tap("搜索苗木");
		int searches = count(d, "POST /ayrest/sync key=<SECRET_KEY_55> body=[filter");
		// An empty search must not add a filter request.
		d.type("search_edit_txt", "");
		assertEquals(searches, count(d, "POST /ayrest/sync key=<SECRET_KEY_55> body=[filter"));
		d.type("search_edit_txt", "红叶");
		assertTrue(d.texts().toString(), d.shows("红叶石楠") && d.shows("¥12.00"));
		assertFalse(d.texts().toString(), d.shows("香樟"));
	}

	/**
	 * Job 40: a tap on the banner above the nearby merchants or above the seedling categories (the
	 * list's header) opens nothing and the list stays.
	 */
	@Test
	public void job40_miaomuBannerAboveTheListsOpensNothing() {
		AppDriver d = into("苗木").tap("附近商家");
		assertTrue(d.texts().toString(), bannerTap(d).shows("青山苗圃") && d.shows("绿源花木"));
		d.back().tap("苗木分类");
		assertTrue(d.texts().toString(), bannerTap(d).shows("乔木") && d.shows("灌木"));
	}

	/** Taps the last header row (the banner) of the first list on the top screen. */
	static AppDriver bannerTap(AppDriver d) {
		ListView list = first(d.top().getWindow().getDecorView(), ListView.class);
		assertNotNull(d.texts().toString(), list);
		// The banner is the last header row, so the list needs at least one header.
		int banner = list.getHeaderViewsCount() - 1;
		assertTrue(banner >= 0);
		list.performItemClick(list.getChildAt(banner), banner, list.getItemIdAtPosition(banner));
		return d.settle();
	}

	/**
	 * Job 41: a user publishes a merchant (an empty form is refused first) and a seedling with its
	 * size attributes; the merchant and the seedling are kept and the seedling shows in the
	 * management list and in the buyers' search.
	 */
	@Test
	public void job41_miaomuPublishMerchantAndGoods() {
		AppDriver d = login(into("苗木").tap("我的"), "13800006903").tap("苗商信息");
		d.tap("提交");
		assertTrue(d.texts().toString(), d.shows("请输入商家名称"));
		d.tap("确定").type("mm_release_booth_name_value", "春苗苗圃").type("mm_release_booth_phone_value", "13800006903")
				.type("mm_release_booth_contact_value", "孙乘客").tapId("mm_release_booth_area_value").tap("深圳市")
				.type("mm_release_booth_address_value", "宝安区苗木街2号").tapId("mm_release_booth_pinzhong").tap("银杏").tap("确定")
				.tap("提交");
		assertTrue(d.texts().toString(), d.shows("提交成功"));
		JSONObject booth = find(d, "booths", "name", "春苗苗圃");
		// The owner is the signed-in user's id, the last four digits of the phone.
		assertEquals("6903", booth.getString("owner"));
		// Saving a merchant also creates a category tied to its booth id.
		assertNotNull(find(d, "categories", "booth", booth.get("id")));
		d.tap("确定").back().tap("添加商品").tapId("mm_release_good_post");
		assertTrue(d.texts().toString(), d.shows("请输入主标题"));
		d.tap("确定").type("mm_release_good_title_name", "银杏").type("mm_release_good_price_name", "320")
				.type("mm_release_good_num_name", "5").type("mm_release_good_roughness_name", "10")
				.type("mm_release_good_height_name", "4").tapId("mm_release_good_post");
		assertTrue(d.texts().toString(), d.shows("发布成功"));
		JSONObject goods = find(d, "products", "name", "银杏");
		assertEquals("6903", goods.getString("owner"));
		d.tap("确定").back().tap("商品管理");
		assertTrue(d.texts().toString(), d.shows("银杏") && d.shows("¥320.00"));
		d.back().tap("首页").tap("搜索苗木").type("search_edit_txt", "银杏");
		assertTrue(d.texts().toString(), d.shows("银杏") && d.shows("¥320.00"));
	}

	/**
	 * Job 42: the nearby merchants with their distances and dishes (pay opens the order), and
	 * buying by category: layout 59 in money, layout 124 in points.
	 */
	@Test
	public void job42_mmdjNearbyMerchantsAndCategoryBuying() {
		AppDriver d = AppDriver.start().tap("附近商家");
		// The distances are measured from the Shenzhen position set before each test.
		assertTrue(d.texts().toString(), d.shows("好味小厨") && d.shows("0.77km") && d.shows("鲜果铺") && d.shows("1.43km"));
		assertTrue(d.texts().toString(), d.shows("宫保鸡丁") && d.shows("荔枝"));
		assertTrue(d.requests().toString(), d.requests().toString().contains("POST /ayrest/search key=SECRET_KEY_DEFAULT"));
		d.back().tap("分类抢购");
		assertTrue(d.texts().toString(), d.shows("宫保鸡丁") && d.shows("28.0 元") && d.shows("荔枝"));
		d.back().tap("分类团购");
		// Layout 124 shows prices in points.
		assertTrue(d.texts().toString(), d.shows("积分：28.0") && d.shows("积分：15.0"));
	}

	/**
	 * Job 43: drivers near the device from their reported positions: the Lvkuang drivers' map
	 * count, the people nearby (the one 100 km away left out) and, in the Wuliushijie owners' app,
	 * the Wuliushijie drivers with their distance and plate; a driver's new position moves him.
	 */
	@Test
	public void job43_nearbyDrivers() {
		AppDriver d = AppDriver.start().tap("附近车主");
		// "1" is the map's count of drivers nearby.
		assertTrue(d.texts().toString(), d.texts().contains("1"));
		d.back().tap("附近的人");
		// The nearby-people page shows the login page first.
		login(d, "13800006903");
		assertTrue(d.texts().toString(), d.shows("钱师傅") && d.shows("周师傅") && d.shows("李车主"));
		assertFalse(d.texts().toString(), d.shows("吴师傅"));
		d = into("物流世界货主");
		JSONObject far = find(d, "cloudPositions", "userId", "6906");
		// The driver far away is moved near the device, so he must now show up.
		far.put("latitude", 22.5500);
		far.put("longitude", 114.0500);
		d.tap("附近司机");
		assertTrue(d.texts().toString(), d.shows("钱师傅(4.2米厢式)") && d.shows("粤B12345") && d.shows("距离 : 0.88km"));
		assertTrue(d.texts().toString(), d.shows("吴师傅"));
	}

	/**
	 * Job 44: the cargo owner posts goods (an empty form is refused first; addresses from the place
	 * search, time, car), sees the drivers' bids on earlier goods, takes one (the deal), pays on
	 * loading (the order is made unpaid at the bid's price) and opens the order's details.
	 */
	@Test
	public void job44_wuliushijieOwnerPostGoodsAndPickBid() {
		AppDriver d = login(into("物流世界货主").tap("订单"), "13800006901");
		assertTrue(d.texts().toString(), d.shows("120公里") && d.shows("70公里"));
		d.tap("首页").tap("发布货源").tapId("wuliushijie_step1_next");
		// With no address edited, the next step only shows a toast.
		assertEquals("请先编辑地址", d.toast());
		place(d, "wuliushijie_step1_address_list", 0, "深圳北站");
		d.type("wuliushijie_addressinfo_name", "赵货主").type("wuliushijie_addressinfo_phone", "13800006901")
				.tapId("wuliushijie_addressinfo_ok");
		place(d, "wuliushijie_step1_address_list", 1, "广州南站");
		d.type("wuliushijie_addressinfo_name", "收货人").type("wuliushijie_addressinfo_phone", "13900000001")
				.tapId("wuliushijie_addressinfo_ok");
		d.tapId("wuliushijie_step1_choose_time_layout").tapId("choose_time_ok").tapId("wuliushijie_step1_choose_car_type_layout");
		d.tap("平板车").type("wuliushijie_goods_edit", "茶叶").type("wuliushijie_weight_edit", "2")
				.type("wuliushijie_goods_value_edit", "3").tapId("wuliushijie_step1_next");
		JSONObject goods = find(d, "products", "name", "茶叶");
		assertEquals("6901", goods.getString("owner"));
		// The goods keep their route as start province and city to end province and city.
		assertTrue(goods.getString("metaKeywords"), goods.getString("metaKeywords").contains("path=s:广东省深圳市-d:广东省广州市"));
		assertTrue(d.texts().toString(), d.shows("订单提交成功"));
		d.tap("确认");
		d.tap("订单").tap("120公里");
		assertTrue(d.texts().toString(), d.shows("钱师傅") && d.shows("¥800.0") && d.shows("吴师傅") && d.shows("¥950.0"));
		d.tap("选该车主").tap("确定");
		// Taking the bid on the earlier goods (6620) makes the bidding driver its deal seller.
		assertEquals("6902", find(d, "products", "id", 6620).getString("dealSeller"));
		assertTrue(d.texts().toString(), d.shows("运费：") && d.shows("¥800.0"));
		// Paying on loading books an order at the bid's price and leaves it unpaid.
		d.tap("装车再付");
		assertTrue(d.texts().toString(), d.shows("订单预定成功"));
		d.tap("确认").tap("订单编号: NO");
		assertTrue(d.texts().toString(), d.shows("800.0") && d.shows("未支付") && d.shows("家具"));
	}

	/**
	 * Job 45: the driver finds goods near him, bids on one (an empty price is refused first), then
	 * sees the logistics lines, searches them by the cities entered (start and end chosen from the
	 * city list) and opens a line's company; the owner's side has the bid.
	 */
	@Test
	public void job45_wuliushijieDriverBidsAndLines() {
		AppDriver d = login(into("物流世界司机").tap("订单"), "13800006902");
		d.tap("首页").tap("附近货源");
		assertTrue(d.texts().toString(), d.shows("0.5吨 , 电器") && d.shows("1.5吨 , 家具"));
		d.tap("0.5吨 , 电器");
		assertTrue(d.texts().toString(), d.shows("东城万达 - 东莞市东城区") && d.shows("我的报价"));
		d.tapId("bidding_submit");
		// An empty price is refused with a toast.
		assertEquals("请输入正确的竞标价格", d.toast());
		d.type("bidding_price", "650").tapId("bidding_submit");
		assertTrue(d.texts().toString(), d.shows("竞标成功"));
		JSONObject bid = find(d, "cloudBids", "pid", 6621);
		assertEquals("6902", bid.getString("sellerId"));
		assertEquals(650.0, bid.getDoubleValue("price"), 0.001);
		d.tap("确定").back().tap("物流专线");
		assertTrue(d.texts().toString(), d.shows("深广物流专线") && d.shows("深莞快线"));
		d.tapId("wlsj_search_simple_layout").tapId("wlsj_enter_city_start").tap("深圳市").tapId("wlsj_enter_city_end").tap("东莞市")
				.tap("搜索");
		assertTrue(d.texts().toString(), d.shows("深莞快线"));
		assertFalse(d.texts().toString(), d.shows("深广物流专线"));
		d.tap("深莞快线");
		assertTrue(d.texts().toString(), d.shows("深圳至东莞当日达") && d.shows("13800006902"));
	}

	/**
	 * Job 46: the driver's wallet shows his balance and records; cashing out to Alipay refuses an
	 * empty amount and one over the balance, then records a request, the balance drops and the
	 * request shows among the withdrawal records.
	 */
	@Test
	public void job46_walletAndWithdrawal() {
		AppDriver d = login(into("物流世界司机").tap("订单"), "13800006902").tap("钱包");
		// The balance of 800.00 is 900.00 taken in minus 100.00 withdrawn.
		assertTrue(d.texts().toString(), d.shows("¥800.00") && d.shows("900.00") && d.shows("100.00"));
		d.tap("收支明细");
		assertTrue(d.texts().toString(), d.shows("运费收入 +600元") && d.shows("运费收入 +200元"));
		d.back().tap("提现记录");
		assertTrue(d.texts().toString(), d.shows("提现100元"));
		d.back().tap("提\t\t现").tapId("wlsj_2alipay_submit");
		assertTrue(d.texts().toString(), d.shows("请输入提现金额"));
		d.tap("确定").type("wlsj_2alipay_money", "900").type("wlsj_2alipay_id", "13800006902").type("wlsj_2alipay_name", "钱师傅")
				.tapId("wlsj_2alipay_submit");
		// An amount over the balance is refused with a message about the balance, before any
		// enquiry request is sent.
		assertTrue(d.texts().toString(), d.shows("余额"));
		assertEquals(0, count(d, "POST /cart/handler/enquiry"));
		d.tap("确定").type("wlsj_2alipay_money", "300").tapId("wlsj_2alipay_submit");
		assertTrue(d.texts().toString(), d.shows("提现申请已提交"));
		// The balance drops by the request: 800 − 300 = 500.
		assertEquals(500.0, find(d, "users", "id", "6902").getDoubleValue("mainCredit"), 0.001);
		d.tap("确定").tap("提现记录");
		assertTrue(d.texts().toString(), d.shows("提现300元") && d.shows("支付宝账号:13800006902"));
	}

	/**
	 * Job 47: the passenger posts a trip (an empty form is refused first), sees it among his trips
	 * in bidding, takes a driver's bid on an earlier trip and pays on arrival (the order is made
	 * unpaid at the bid's price), finds the order among his won trips, then books a seat of a
	 * driver's trip (one seat fewer left).
	 */
	@Test
	public void job47_sanjinxingPassengerTripBidAndPay() {
		AppDriver d = login(into("三晋行乘客").tap("我要拼车"), "13800006903");
		d.tapId("to_carpool_submit");
		assertTrue(d.texts().toString(), d.shows("请先编辑地址"));
		d.tap("确定");
		place(d, "to_carpool_start_layout", 0, "深圳北站");
		place(d, "to_carpool_start_layout", 1, "东莞东站");
		d.tapId("to_carpool_time_value").tapId("choose_time_ok").tapId("to_carpool_submit");
		assertTrue(d.texts().toString(), d.shows("您的行程已经推送给附近的司机"));
		d.tap("确定").tap("订单");
		assertTrue(d.texts().toString(), d.shows("东莞市东城区东莞东站") && d.shows("2026-12-20 08:30"));
		// The trip's name is each place's city, district and name, without the province.
		assertEquals("6903", find(d, "products", "name", "深圳市龙华区深圳北站-东莞市东城区东莞东站").getString("owner"));
		d.tap("2026-12-20 08:30");
		assertTrue(d.texts().toString(), d.shows("李车主-轿车") && d.shows("¥30.0"));
		d.tap("选该司机").tap("确定");
		assertEquals("6904", find(d, "products", "id", 6640).getString("dealSeller"));
		// Two riders at the ¥30 bid give ¥60.
		assertTrue(d.texts().toString(), d.shows("乘车人数：") && d.shows("¥60.0"));
		d.tap("下车再付");
		assertTrue(d.texts().toString(), d.shows("订单预定成功") && d.shows("¥60"));
		d.tap("确认").back().tap("已中标");
		assertTrue(d.texts().toString(), d.shows("未支付") && d.shows("¥60.0") && d.shows("已支付") && d.shows("¥35.0"));
		d.tap("¥60.0");
		assertTrue(d.texts().toString(), d.shows("李车主") && d.shows("未支付") && d.shows("支付"));
		d.back().tap("首页").tap("找车主").tap("¥35.0");
		assertTrue(d.texts().toString(), d.shows("李车主") && d.shows("乘车人数") && d.shows("订单总额"));
		d.tap("下车再付");
		assertTrue(d.texts().toString(), d.shows("订单预定成功") && d.shows("¥35"));
		// The inventory quantity is the seats left, one fewer after this booking.
		assertEquals(2, find(d, "products", "id", 6641).getJSONObject("inventory").getJSONObject("default").getIntValue("quantity"));
	}

	/**
	 * Job 48: the driver posts a trip of his (a missing price is refused first) that shows among his
	 * trips, finds passengers' trips (the list, then the map of those nearby), bids on
	 * one (an empty price is refused first), sees the bid among his own, and confirms a paid trip
	 * done: the order is finished and the fare credited to him.
	 */
	@Test
	public void job48_sanjinxingDriverTripsBidsOrders() {
		AppDriver d = login(into("三晋行车主").tap("我的"), "13800006904").tap("首页").tap("发布车程");
		place(d, "to_carpool_start_layout", 0, "福田口岸");
		place(d, "to_carpool_start_layout", 1, "广州南站");
		d.tapId("to_carpool_time_value").tapId("choose_time_ok").tapId("to_carpool_submit");
		assertTrue(d.texts().toString(), d.shows("请填写乘车价格"));
		d.tap("确定").type("to_carpool_price_value", "50").tapId("to_carpool_submit");
		assertTrue(d.texts().toString(), d.shows("提交成功"));
		assertEquals(50.0, find(d, "products", "name", "深圳市福田区福田口岸-广州市番禺区广州南站").getJSONObject("pricing")
				.getJSONObject("default").getDoubleValue("price"), 0.001);
		d.tap("确定").tap("车程发布");
		assertTrue(d.texts().toString(), d.shows("广州市番禺区广州南站") && d.shows("¥50.0"));
		d.back().tap("找乘客");
		assertTrue(d.texts().toString(), d.shows("东莞东站") && d.shows("2人"));
		// Bidding with no price entered is refused.
		d.tap("东莞东站").tap("确定");
		assertTrue(d.texts().toString(), d.shows("请填写正确的竞标价格"));
		d.tap("确定").tap("东莞东站").type("ay_edit_dialog_message", "28").tap("确定");
		assertTrue(d.texts().toString(), d.shows("竞标成功"));
		JSONObject bid = find(d, "cloudBids", "pid", 6645);
		assertEquals("6904", bid.getString("sellerId"));
		assertEquals(28.0, bid.getDoubleValue("price"), 0.001);
		int nearby = count(d, "POST /mp/cloud/nearby key=<SECRET_KEY_63>");
		d.tap("确定").tapId("title_qrcode");
		// The map button sends exactly one more nearby request.
		assertEquals(nearby + 1, count(d, "POST /mp/cloud/nearby key=<SECRET_KEY_63>"));
		d.back().tap("订单");
		assertTrue(d.texts().toString(), d.shows("东莞东站"));
		d.tap("已中标");
		assertTrue(d.texts().toString(), d.shows("已支付") && d.shows("孙乘客") && d.shows("¥35.0"));
		d.tap("已支付").tap("确认完成").tap("确定");
		assertTrue(d.texts().toString(), d.shows("您的订单已经完成") && d.shows("评价"));
		// Confirming a paid trip done sets service status 30 and credits the fare of 35.0.
		assertEquals(30, find(d, "orders", "id", 6702).getIntValue("serviceStatus"));
		assertEquals(35.0, find(d, "users", "id", "6904").getDoubleValue("mainCredit"), 0.001);
	}

	/**
	 * Job 46: after the form refused an amount for the missing account, an amount that does not
	 * parse ("50.5") is refused as empty; the earlier amount does not let it through to the server.
	 */
	@Test
	public void job46_anAmountThatDoesNotParseIsNotSentAfterARefusal() {
		AppDriver d = login(into("物流世界司机").tap("订单"), "13800006902").tap("钱包").tap("提\t\t现");
		d.type("wlsj_2alipay_money", "300").tapId("wlsj_2alipay_submit");
		assertTrue(d.texts().toString(), d.shows("请输入账户信息"));
		d.tap("确定").type("wlsj_2alipay_money", "50.5").type("wlsj_2alipay_id", "13800006902").type("wlsj_2alipay_name", "钱师傅")
				.tapId("wlsj_2alipay_submit");
		assertTrue(d.texts().toString(), d.shows("请输入提现金额"));
		// The amount that does not parse is treated as empty, so no enquiry is sent and the
		// balance stays 800.
		assertEquals(0, count(d, "POST /cart/handler/enquiry"));
		assertEquals(800.0, find(d, "users", "id", "6902").getDoubleValue("mainCredit"), 0.001);
	}

	/**
	 * Job 45: the driver of a won order with no receipt yet (李车主 carries NO6701) taps its goods
	 * picture, and the camera opens for the receipt photo.
	 */
	@Test
	public void job45_driverTakesTheReceiptPhotoOfAWonOrder() {
		AppDriver d = login(into("物流世界司机").tap("订单"), "13800006904").tap("已中标").tap("订单编号: NO6701");
		d.tapId("wuliu_details_goods_img");
		// A won order with no receipt yet opens the camera from its goods picture.
		assertEquals("DalratorCamera", d.top().getClass().getSimpleName());
	}
}
