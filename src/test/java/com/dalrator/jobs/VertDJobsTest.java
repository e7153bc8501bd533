package com.dalrator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The vertical jobs 57-70 (Zizhuan, Lvkuang, Kayidai, Ruide, Chihuo, Chucheng / LoveCity /
 * Zhaohuoer, Yuemei, Yixin baby, Wellfar, Shangcheng, Zhainan, Mingde), each run from the start:
 * Home, "更多应用", the flavour's page, "切换APP", "确定", then the job's taps in that app
 * against the server stand-in.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VertDJobsTest {

	/**
	 * Switches from the start to the app of that name: the switch asks the server for the app
	 * (ayfo with its key) and the launcher reloads on the app's own tree.
	 */
	static AppDriver into(String app) {
		AppDriver d = AppDriver.start().tap("更多应用").tap(app).tap("切换APP").tap("确定");
		assertTrue(d.requests().toString(), d.requests().toString().contains("POST /ayfo key=SECRET_KEY_DEFAULT body=[switching"));
		return d;
	}

	/** Switches, from a row of the app's tree, to the sibling app of that name (see into). */
	static AppDriver switchTo(AppDriver d, String app) {
		return d.tap(app).tap("切换APP").tap("确定");
	}

	/** Signs in on the Me tab as the seeded user 王芳 (id 8900). */
	static AppDriver login(AppDriver d) {
		return d.tap("我的").type("login_viewpager_1_phone_name", "13800008900").type("login_viewpager_1_phone_psd_value", "123456")
				.tapId("login_viewpager_1_login");
	}

	static int count(AppDriver d, String request) {
		int n = 0;
		for (String line : d.requests()) {
			n += line.startsWith(request) ? 1 : 0;
		}
		return n;
	}

	static JSONArray where(AppDriver d, String list, String field, Object value) {
		JSONArray out = new JSONArray();
		for (Object o : d.standIn.list(list)) {
			if (String.valueOf(value).equals(((JSONObject) o).getString(field))) {
				out.add(o);
			}
		}
		return out;
	}

	/** The first list row of the screen: rows that show only a picture have no text to tap. */
	static AppDriver tapFirstRow(AppDriver d) {
		ListView list = find(d.current().getWindow().getDecorView(), ListView.class);
		assertNotNull(list);
		list.getChildAt(list.getHeaderViewsCount()).performClick();
		return d.settle();
	}

	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v) && v.isShown()) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Job 57: the article to share is fetched and checked in (its title read from its page); the
	 * mission hall lists the running missions with their pools; a mission's details show what a
	 * share earns; the share records list the user's shares; the ads management lists the user's
	 * paid story awaiting review.
	 */
	@Test
	public void job57_zizhuanArticlesAndMissions() {
		AppDriver d = login(into("自赚")).tap("首页").tap("分享文章");
		JSONArray checks = d.standIn.list("zzCheckins");
		assertEquals(d.requests().toString(), 1, checks.size());
		assertEquals("春游攻略", checks.getJSONObject(0).getString("title"));
		d.back().tap("任务大厅");
		assertTrue(d.texts().toString(), d.shows("春季新品推广") && d.shows("音乐节门票"));
		d.tap("春季新品推广");
		assertTrue(d.texts().toString(), d.shows("任务详情") && d.shows("¥160") && d.shows("¥0.50/次"));
		d.back().back().tap("分享记录");
		assertTrue(d.texts().toString(), d.shows("春游攻略"));
		d.back().tap("广告管理");
		assertTrue(d.texts().toString(), d.shows("烧烤节推广") && d.shows("¥6/千次") && !d.shows("小店开业"));
	}

	/**
	 * Job 58: an ad of the user opens with its page from the server; paying for its promotion:
	 * without a fee chosen the screen refuses; with one the plan's Alipay order is booked unpaid
	 * and the app's own Alipay check stops the payment.
	 */
	@Test
	public void job58_zizhuanPaidPromotion() {
		AppDriver d = login(into("自赚")).tap("我的广告").tap("小店开业");
		android.webkit.WebView page = find(d.current().getWindow().getDecorView(), android.webkit.WebView.class);
		assertEquals(com.dalrator.apps.main.AppFlags.serverUrl + "/s/8303", org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
		d.tapId("zz_fufei_tuiguang");
		d.type("tg_pay_1", "0.5").type("tg_pay_1000", "8").tap("立即支付");
		assertTrue(d.texts().toString(), d.shows("请选择广告推广费用"));
		assertEquals(0, d.standIn.list("zzOrders").size());
		d.tap("确定").tapId("tg_pay_cost").tap("100").tap("立即支付");
		JSONArray orders = d.standIn.list("zzOrders");
		assertEquals(d.requests().toString(), 1, orders.size());
		assertEquals("ZZAD100", orders.getJSONObject(0).getString("sku"));
		assertEquals("8303", orders.getJSONObject(0).getString("sid"));
		assertEquals(0, orders.getJSONObject(0).getIntValue("paymentStatus"));
		assertTrue(d.texts().toString(), d.shows("需要配置PARTNER"));
	}

	/**
	 * Job 59: the membership plans: the list of the plans' products, a plan's top-up screen, and
	 * its Alipay order booked unpaid; the user centre still shows an ordinary member.
	 */
	@Test
	public void job59_zizhuanMembership() {
		AppDriver d = login(into("自赚"));
		assertTrue(d.texts().toString(), d.shows("普通会员"));
		tapFirstRow(d.tap("首页").tap("开通会员"));
		assertTrue(d.texts().toString(), d.shows("月度会员") && d.shows("30"));
		d.tap("支付");
		JSONArray orders = d.standIn.list("zzOrders");
		assertEquals(d.requests().toString(), 1, orders.size());
		assertEquals("ZZVIP30", orders.getJSONObject(0).getString("sku"));
		assertEquals(0, orders.getJSONObject(0).getIntValue("paymentStatus"));
		assertEquals(0, where(d, "zzMyPlans", "userId", "8900").size());
	}

	/**
	 * Job 60: the user centre sums the user's share income and the apprentices' tribute; the
	 * apprentices are listed; cashing out to Alipay needs the account, then is recorded and the
	 * balance drops to nothing.
	 */
	@Test
	public void job60_zizhuanEarningsAndCashOut() {
		AppDriver d = login(into("自赚"));
		assertTrue(d.texts().toString(), d.shows("王芳") && d.shows("47.00"));
		d.tap("我的徒弟");
		assertTrue(d.texts().toString(), d.shows("一级徒弟(1人)"));
		d.back().tap("提现");
		assertTrue(d.texts().toString(), d.shows("¥22.00"));
		d.tapId("zz_2alipay_submit");
		assertEquals(0, d.standIn.list("zzWithdrawals").size());
		d.tap("确定").type("zz_2alipay_id", "wf@alipay.example").type("zz_2alipay_name", "王芳").tapId("zz_2alipay_submit");
		JSONArray cash = d.standIn.list("zzWithdrawals");
		assertEquals(d.requests().toString(), 1, cash.size());
		assertEquals(22.0, cash.getJSONObject(0).getDoubleValue("amount"), 0.001);
		assertTrue(d.texts().toString(), d.shows("提现申请已成功发送"));
		d.tap("确定").tap("提现");
		assertTrue(d.texts().toString(), d.shows("¥0.00"));
	}

	/** Signs in on the login form the current screen shows. */
	static AppDriver signIn(AppDriver d) {
		return d.type("login_viewpager_1_phone_name", "13800008900").type("login_viewpager_1_phone_psd_value", "123456")
				.tapId("login_viewpager_1_login");
	}

	/**
	 * Job 61: a certified driver turns taking orders on (the driver state the stand-in keeps
	 * flips); the Lvkuang order list shows the orders the driver carries; in the driver app the
	 * open orders are listed and one opens with its stops.
	 */
	@Test
	public void job61_lvkuangTakingOrders() {
		AppDriver d = signIn(into("绿匡").tap("抢单"));
		assertTrue(d.texts().toString(), d.shows("开始接单"));
		d.tap("开始接单");
		assertTrue(d.texts().toString(), d.shows("停止接单"));
		JSONArray state = where(d, "collections", "user", "8900");
		assertEquals("接单", state.getJSONObject(state.size() - 1).getString("value"));
		d.back().tap("订单列表");
		assertTrue(d.texts().toString(), d.shows("NO8512") && !d.shows("NO8511"));
		d = switchTo(d.back(), "绿匡车主").tap("接单大厅");
		assertTrue(d.texts().toString(), d.shows("NO8511") && d.shows("NO8512"));
		d.tap("NO8511");
		assertTrue(d.texts().toString(), d.shows("订单详情") && d.shows("深圳市南山区科技园8号"));
	}

	/**
	 * Job 62: the bills list its payment items; a new card needs every field, then is kept in the
	 * user's collection and a repayment reminder is scheduled for it; the card's records list what
	 * was repaid and spent.
	 */
	@Test
	public void job62_kayidaiCardsAndReminder() {
		AppDriver d = into("卡易贷").tap("账单支付");
		assertTrue(d.texts().toString(), d.shows("信用卡代还") && d.shows("账单分期"));
		d = signIn(d.tap("信用卡代还")).back().back().tap("信用卡管理").tap("添加信用卡");
		d.type("kyd_card_num", "6222020012345678").type("kyd_card_yinhang", "招商银行").type("kyd_card_name", "王芳")
				.type("kyd_card_edu", "10000").type("kyd_card_yinghuan", "3000").type("kyd_card_yihuan", "1000")
				.type("kyd_card_yichu", "500").tap("完成");
		assertEquals("信息不完整", d.toast());
		d.tapId("kyd_card_choose_yue").tap("12月").tapId("kyd_card_chuzhang").tap("每月5日");
		// the repayment date comes back from the date picker screen
		((android.widget.TextView) d.current().findViewById(d.current().getResources().getIdentifier("kyd_card_huankuan", "id",
				d.current().getPackageName()))).setText("2026-12-25");
		d.tap("完成");
		JSONArray reminders = d.standIn.list("scheduledMessages");
		assertEquals(d.requests().toString(), 1, reminders.size());
		assertEquals("5678", reminders.getJSONObject(0).getJSONObject("tokens").getString("CARDNUM"));
		assertTrue(where(d, "collections", "user", "8900").toJSONString().contains("6222020012345678"));
		d.tap("招商银行").tapId("kyd_card_jilu");
		assertTrue(d.texts().toString(), d.shows("1000.0") && d.shows("500.0"));
	}

	/**
	 * Job 62: a pull on the card list that the server refuses (it no longer has the session) stops
	 * and says so; a pull that finds the cards deleted (on another phone) stops too, so the list
	 * shows a card added after it without a spinner left running.
	 */
	@Test
	public void job62_kayidaiCardRefreshEnds() {
		AppDriver d = login(into("卡易贷"));
		JSONObject cards = JSON.parseObject("{\"user\":\"8900\",\"collection\":\"卡易贷信用卡提醒\",\"collectionIndex\":0,"
				+ "\"label\":\"卡易贷\",\"type\":\"string\",\"status\":0,\"value\":\"[{\\\"bankName\\\":\\\"交通银行\\\"}]\"}");
		d.standIn.list("collections").add(cards);
		d.tap("首页").tap("信用卡管理");
		assertTrue(d.texts().toString(), d.shows("交通银行"));
		JSONArray sessions = (JSONArray) d.standIn.list("sessions").clone();
		d.standIn.list("sessions").clear();
		int reads = count(d, "POST /social/user/read-value");
		pull(find(d.current().getWindow().getDecorView(), PullToRefreshLayout.class));
		d.settle();
		assertEquals(d.requests().toString(), reads + 1, count(d, "POST /social/user/read-value"));
		assertEquals("获取失败", d.toast());
		assertFalse(d.texts().toString(), d.shows("正在刷新"));
		d.standIn.list("sessions").addAll(sessions);
		cards.put("value", "[]");
		pull(find(d.current().getWindow().getDecorView(), PullToRefreshLayout.class));
		d.settle().tap("添加信用卡");
		d.type("kyd_card_num", "6222020012345678").type("kyd_card_yinhang", "招商银行").type("kyd_card_name", "王芳")
				.type("kyd_card_edu", "10000").type("kyd_card_yinghuan", "3000").type("kyd_card_yihuan", "1000")
				.type("kyd_card_yichu", "500").tapId("kyd_card_choose_yue").tap("12月").tapId("kyd_card_chuzhang").tap("每月5日");
		((android.widget.TextView) d.current().findViewById(d.current().getResources().getIdentifier("kyd_card_huankuan", "id",
				d.current().getPackageName()))).setText("2026-12-25");
		d.tap("完成");
		assertTrue(d.texts().toString(), d.shows("招商银行") && !d.shows("交通银行") && !d.shows("正在刷新"));
	}

	/** A finger drawn down the list from its top, as a user pulls to refresh. */
	static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 1200; y += 20) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
	}

	/**
	 * Job 62: a first keystroke "." in an amount leaves the form open; a card whose month is
	 * repaid in full still takes a record of spending only.
	 */
	@Test
	public void job62_kayidaiSpendingAfterFullRepayment() {
		AppDriver d = signIn(into("卡易贷").tap("账单支付").tap("信用卡代还")).back().back().tap("信用卡管理").tap("添加信用卡");
		d.type("kyd_card_yihuan", ".");
		d.type("kyd_card_num", "6222020012345678").type("kyd_card_yinhang", "招商银行").type("kyd_card_name", "王芳")
				.type("kyd_card_edu", "10000").type("kyd_card_yinghuan", "3000").type("kyd_card_yihuan", "3000")
				.type("kyd_card_yichu", "0").tapId("kyd_card_choose_yue").tap("12月").tapId("kyd_card_chuzhang").tap("每月5日");
		((android.widget.TextView) d.current().findViewById(d.current().getResources().getIdentifier("kyd_card_huankuan", "id",
				d.current().getPackageName()))).setText("2026-12-25");
		d.tap("完成").tap("招商银行").type("kyd_card_yihuan", "0").type("kyd_card_yichu", "200").tap("完成");
		assertEquals(d.requests().toString(), 2, count(d, "POST /ad/service/schedule-message"));
	}

	/**
	 * Job 63: the recharge product opens with its price; the pay way screen books the order,
	 * which stays unpaid, shows in the order list and its details, and is deleted there; the pay
	 * password needs the SMS code the stand-in sent.
	 */
	@Test
	public void job63_ruideRechargeAndPayPassword() {
		AppDriver d = into("瑞德").tap("话费充值");
		assertTrue(d.texts().toString(), d.shows("话费充值50元"));
		signIn(d.tap("立即支付")).tap("立即支付");
		assertTrue(d.texts().toString(), d.shows("支付订单") && d.shows("49.50"));
		int before = d.standIn.list("orders").size();
		d.tap("立即支付");
		assertEquals(d.requests().toString(), before + 1, d.standIn.list("orders").size());
		JSONObject order = d.standIn.list("orders").getJSONObject(before);
		assertEquals(200, order.getIntValue("paymentStatus"));
		String serial = order.getString("orderSerialNumber");
		d.tap("确定").back().back().tap("订单列表").tap(serial);
		assertTrue(d.texts().toString(), d.shows("订单详情") && d.shows("待付款") && d.shows("话费充值50元"));
		d.tapId("subsidy_order_details_delete").tap("确定");
		assertEquals(null, d.standIn.find("orders", "orderSerialNumber", serial));
		assertTrue(d.texts().toString(), !d.shows(serial) && d.shows("NO8503"));
		d.back().tap("支付密码").tap("获取验证码");
		String code = d.standIn.list("smsCodes").getJSONObject(0).getString("code");
		d.type("ruide_psd_first", "246810").type("ruide_psd_queren", "246810").type("ruide_psd_code", "000000").tap("确定");
		assertTrue(d.texts().toString(), d.shows("验证码错误"));
		d.tap("确定").type("ruide_psd_code", code).tap("确定");
		assertTrue(d.texts().toString(), d.shows("设置成功"));
		assertEquals("246810", d.standIn.find("users", "id", "8900").getString("walletPin"));
	}

	/**
	 * Job 64: the food orders of the app; a cash order's details show its pickup QR (made with
	 * zxing from the code the stand-in gives) and confirming it completes the order.
	 */
	@Test
	public void job64_chihuoOrdersAndPickupCode() throws Exception {
		AppDriver d = signIn(into("中国吃货").tap("订单列表"));
		assertTrue(d.texts().toString(), d.shows("NO8501") && d.shows("NO8502") && !d.shows("NO8503"));
		d.tap("NO8501").tap("二维码");
		JSONObject order = d.standIn.find("orders", "orderSerialNumber", "NO8501");
		assertNotNull(d.requests().toString(), order.getString("clearanceCode"));
		android.widget.PopupWindow pop = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		android.graphics.Bitmap qr = ((android.graphics.drawable.BitmapDrawable) find(pop.getContentView(),
				android.widget.ImageView.class).getDrawable()).getBitmap();
		assertEquals(order.getString("clearanceCode"), decode(qr));
	}

	static String decode(android.graphics.Bitmap bitmap) throws Exception {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		com.google.zxing.BinaryBitmap binary = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
				new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
		return new com.google.zxing.qrcode.QRCodeReader().decode(binary).getText();
	}

	/**
	 * Job 65: the estate's products in a grid; releasing a product needs a name, then the product
	 * is published under the user's booth; in LoveCity (switched to from there) the shop form,
	 * filled through its pickers, publishes the user's booth, which the form shows again.
	 */
	@Test
	public void job65_chuchengPublishing() {
		AppDriver d = into("出城庄园").tap("庄园特产");
		assertTrue(d.texts().toString(), d.shows("庄园土鸡蛋") && d.shows("农家腊肉"));
		d = signIn(d.back().tap("发布商品"));
		int before = d.standIn.list("products").size();
		d.tapId("lb_release_good_post");
		assertTrue(d.texts().toString(), d.shows("请输入商品名"));
		d.tap("确定").type("lb_release_good_name_value", "手工米酒").type("lb_release_good_price", "45")
				.type("lb_release_good_desc", "自酿米酒").tapId("lb_release_good_kind").tap("米酒").tapId("lb_release_good_post");
		assertTrue(d.texts() + " " + d.requests(), d.standIn.list("products").size() > before);
		// LoveCity's shop form: region, business circle and kind from their pickers, the map point at the device
		RuntimeEnvironment.getApplication().getSharedPreferences("amap_location", 0).edit().putString("latitude", "22.54")
				.putString("longitude", "113.95").commit();
		d = switchTo(d.tap("确定").back(), "爱这城").tap("发布店铺");
		d.type("lc_release_booth_name_value", "阿芳火锅").type("lc_release_booth_phone_value", "13800008900")
				.type("lc_release_booth_contact_value", "王芳").tapId("lc_release_booth_area_value").tap("深圳")
				.tapId("lc_release_booth_shangquan_value").tap("科技园").tapId("lc_release_booth_type_value").tap("火锅")
				.type("lc_release_booth_address_value", "科技园8号").tapId("lc_release_booth_point_value").tap("确定")
				.tapId("lc_release_booth_post");
		assertTrue(d.texts() + " " + d.requests(), d.shows("提交成功"));
		JSONObject booth = where(d, "booths", "app", "<SECRET_KEY_50>").getJSONObject(0);
		assertEquals("南山区科技园", booth.getString("label"));
		assertEquals(22.54, booth.getJSONArray("addresses").getJSONObject(0).getDoubleValue("latitude"), 1e-6);
		d.tap("确定").back().tap("发布店铺");
		assertTrue(d.texts().toString(), d.shows("阿芳火锅") && d.shows("广东深圳"));
	}

	/**
	 * Job 66: in the Yuemei user centre, the clients the user recommended are listed and each
	 * opens that client's own clients; the shoppers screen shows the user's own code; binding
	 * needs a code, refuses a code no sponsor has (nobody is bound), then ties the user to the
	 * sponsor whose code it is.
	 */
	@Test
	public void job66_yuemeiShoppers() {
		AppDriver d = login(into("悦美")).tap("我的客户");
		assertTrue(d.texts().toString(), d.shows("陈静"));
		d.tap("陈静");
		assertTrue(d.texts().toString(), d.shows("您暂无被推荐客户"));
		d.back().back().tap("绑定导购");
		String mine = d.standIn.find("sponsorships", "sponsor", "8900").getString("code");
		assertTrue(d.texts().toString(), d.shows(mine));
		d.tap("绑\t\t定");
		assertTrue(d.texts().toString(), d.shows("请输入推荐码"));
		d.tap("确定").type("yuemei_shoppers_tuijian_code", "zz999999").tap("绑\t\t定");
		assertTrue(d.texts().toString(), d.shows("绑定推荐人失败") && !d.shows("绑定推荐人成功"));
		for (Object code : d.standIn.list("sponsorships")) {
			assertTrue(code.toString(), !((JSONObject) code).getJSONArray("members").contains("8900"));
		}
		d.tap("确定").type("yuemei_shoppers_tuijian_code", "ym008901").tap("绑\t\t定");
		assertTrue(d.texts().toString(), d.shows("绑定推荐人成功"));
		assertEquals("[\"8900\"]", d.standIn.find("sponsorships", "sponsor", "8901").getString("members"));
	}

	/**
	 * Job 67: the growth diary makes the user's own diary product once, refuses an entry without
	 * the height, then keeps an entry; the points mall lists its goods, and a points order needs
	 * the contact first, then is paid with the user's points.
	 */
	@Test
	public void job67_yixinBaby() {
		AppDriver d = signIn(into("宜信宝贝").tap("成长日记"));
		JSONArray diary = where(d, "products", "app", "<SECRET_KEY_76>");
		assertEquals(d.requests().toString(), 3, diary.size());
		assertEquals("宝贝成长", diary.getJSONObject(2).getString("name"));
		d.tap("添加").tap("提交");
		assertTrue(d.texts().toString(), d.shows("请输入宝贝的身高"));
		d.tap("确定").type("yxbb_rate_product_height_value", "98").type("yxbb_rate_product_weight_value", "15")
				.tapId("yxbb_rate_product_date_value").tap("OK").type("yxbb_rate_product_desc", "今天会自己穿鞋了").tap("提交");
		JSONArray entries = d.standIn.list("productRatings");
		assertEquals(d.requests().toString(), 1, entries.size());
		assertTrue(entries.getJSONObject(0).getString("message").contains("今天会自己穿鞋了"));
		d.tap("确定").back().tap("积分商城");
		assertTrue(d.texts().toString(), d.shows("绘本套装") && d.shows("儿童水杯"));
		d.tap("绘本套装").tap("立即兑换").tap("提交");
		assertEquals("请配置联系人信息", d.toast());
		d.tap("亲，去完善一下地址信息吧！").type("edit_order_name_context", "王芳").type("edit_order_phone_context", "13800008900")
				.type("edit_order_address_context", "深圳市南山区科技园8号").tap("保存").tap("提交");
		assertTrue(d.texts().toString(), d.shows("兑换成功"));
		JSONObject order = where(d, "orders", "app", "<SECRET_KEY_76>").getJSONObject(0);
		assertEquals(220, order.getIntValue("paymentStatus"));
		assertEquals(500, d.standIn.find("users", "id", "8900").getIntValue("points"));
	}

	/**
	 * Job 68: an enquiry about a product needs every contact field, then is sent as a cash order
	 * carrying the message; the enquiries list the app's orders, and the new one opens with it.
	 */
	@Test
	public void job68_wellfarEnquiries() {
		AppDriver d = login(into("WELLFAR")).tap("首页").tap("产品").tap("不锈钢阀门").tap("询盘").tapId("wellfar_msg_submit");
		assertEquals("信息填写不完整", d.toast());
		d.type("wellfar_msg_name", "王芳").type("wellfar_msg_email", "wf@example.com").type("wellfar_msg_phone", "13800008900")
				.type("wellfar_msg_content", "请报价100个").tapId("wellfar_msg_submit");
		JSONArray sent = where(d, "orders", "app", "<SECRET_KEY_20>");
		JSONObject order = sent.getJSONObject(sent.size() - 1);
		assertEquals(d.requests().toString(), "请报价100个", order.getJSONObject("options").getString("message"));
		d.back().back().tap("询价记录");
		assertTrue(d.texts().toString(), d.shows(order.getString("orderSerialNumber")) && d.shows("NO8504") && !d.shows("NO8501"));
		d.tap(order.getString("orderSerialNumber"));
		assertTrue(d.texts().toString(), d.shows("请报价100个"));
	}

	/**
	 * Job 69: the property fee shows the resident's fee; the merchant page shows the page of the
	 * user's booth; a service booking needs a time, then is booked as a cash order with its time,
	 * address and the service type picked from the product's.
	 */
	@Test
	public void job69_shangcheng() {
		AppDriver d = signIn(into("商城生活").tap("物业缴费"));
		assertTrue(d.texts().toString(), d.shows("3栋1单元101室物业费") && d.shows("360"));
		d.back().tap("商家主页");
		android.webkit.WebView page = find(d.current().getWindow().getDecorView(), android.webkit.WebView.class);
		assertTrue(d.requests().toString(), org.robolectric.Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.contains("3栋物业服务中心"));
		d.back().tap("家政预约").tap("立即预约");
		assertTrue(d.texts().toString(), d.shows("请选择预约时间"));
		d.tap("确定").tapId("shangcheng_s_time_value").tapId("choose_time_ok").tapId("shangcheng_s_address_value")
				.type("edit_order_name_context", "王芳").type("edit_order_phone_context", "13800008900")
				.type("edit_order_address_context", "深圳市福田区商城路1号3栋101").tap("保存")
				.tapId("shangcheng_s_type_value").tap("深度保洁").tap("立即预约");
		JSONArray booked = where(d, "orders", "app", "<SECRET_KEY_64>");
		assertEquals(d.texts() + " " + d.requests(), 1, booked.size());
		JSONObject options = booked.getJSONObject(0).getJSONObject("options");
		assertEquals("深度保洁", options.getString("服务类型"));
		assertTrue(options.toJSONString(), options.getString("服务地址").contains("商城路1号3栋101"));
	}

	/**
	 * Job 70: Zhainan's articles open with the next article's title, and the ad above one opens its
	 * own page; Mingde's membership page offers its payment.
	 */
	@Test
	public void job70_oneOffs() {
		AppDriver d = into("宅男").tap("宅男文章").tap("周末去哪儿");
		assertTrue(d.texts().toString(), d.shows("夜宵推荐"));
		d.tapId("zhainan_ad_top");
		android.webkit.WebView ad = find(d.current().getWindow().getDecorView(), android.webkit.WebView.class);
		assertTrue(String.valueOf(org.robolectric.Shadows.shadowOf(ad).getLastLoadedUrl()), org.robolectric.Shadows.shadowOf(ad).getLastLoadedUrl().contains("8455"));
		d.back();
		d = switchTo(d.back().back(), "明德").tap("成为会员");
		assertTrue(d.texts().toString(), d.shows("邀请您成为会员"));
	}

	/**
	 * Job 67: after a growth diary entry is kept, the add form opens empty again, so submitting it
	 * asks for the height instead of sending the last entry a second time.
	 */
	@Test
	public void job67_yixinBabyDiaryFormEmptiesAfterEntry() {
		AppDriver d = signIn(into("宜信宝贝").tap("成长日记")).tap("添加").type("yxbb_rate_product_height_value", "98")
				.type("yxbb_rate_product_weight_value", "15").tapId("yxbb_rate_product_date_value").tap("OK")
				.type("yxbb_rate_product_desc", "今天会自己穿鞋了").tap("提交").tap("确定").tap("添加").tap("提交");
		assertTrue(d.texts().toString(), d.shows("请输入宝贝的身高"));
		assertEquals(d.requests().toString(), 1, d.standIn.list("productRatings").size());
	}

	/**
	 * Job 65: a Zhaohuoer merchant who signs in on the product form publishes under the own booth.
	 */
	@Test
	public void job65_zhaohuoerProductAfterSignIn() {
		AppDriver d = into("找货儿商家").tap("发布商品").type("login_viewpager_1_phone_name", "13800008901")
				.type("login_viewpager_1_phone_psd_value", "123456").tapId("login_viewpager_1_login");
		d.type("zhaohuoer_release_product_name", "洗衣液").type("zhaohuoer_release_product_price", "25")
				.type("zhaohuoer_release_product_num", "10").type("zhaohuoer_release_product_desc", "薰衣草香")
				.tapId("zhaohuoer_release_product_submit");
		JSONArray mine = where(d, "products", "booth", 8804);
		assertEquals(d.texts() + " " + d.requests(), 1, mine.size());
		assertEquals("洗衣液", mine.getJSONObject(0).getString("name"));
	}

	/**
	 * Job 58: a promotion plan priced 19.9 is offered and budgeted at 19.9, not cut to 19: less 6%
	 * it covers 37 shares at 0.5.
	 */
	@Test
	public void job58_zizhuanPromotionFractionalPrice() {
		AppDriver d = login(into("自赚"));
		d.standIn.list("zzPlans").add(JSONObject.parseObject(
				"{\"id\":8504,\"sku\":\"ZZAD19\",\"name\":\"推广19.9元\",\"type\":200,\"price\":19.9,\"asset\":\"8602\"}"));
		d.tap("我的广告").tap("小店开业").tapId("zz_fufei_tuiguang");
		d.type("tg_pay_1", "0.5").tapId("tg_pay_cost").tap("19.9");
		assertTrue(d.texts().toString(), d.shows("19.9") && d.shows("最多可分享37次"));
	}

	/** Job 60: a lone "." typed as the amount to cash out to Alipay asks for an amount. */
	@Test
	public void job60_zizhuanCashOutAmountNotANumber() {
		AppDriver d = login(into("自赚")).tap("提现").tapId("zz_chongzhi_layout");
		d.type("zz_2alipay_money", ".").tapId("zz_2alipay_submit");
		assertTrue(d.texts().toString(), d.shows("请输入提现金额"));
		assertEquals(0, d.standIn.list("zzWithdrawals").size());
	}
}
