package com.dalrator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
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
	 * Switches from the start to the app of that name and opens it. The switch asks the server
	 * for the app (ayfo with the key) and reloads; under Robolectric the tab host keeps its old
	 * tabs in place, so the launcher is started again, as after a restart, on the stored key.
	 */
	static AppDriver into(String app) {
		AppDriver d = AppDriver.start().tap("更多应用").tap(app).tap("切换APP").tap("确定");
		assertTrue(d.requests().toString(), d.requests().toString().contains("POST /ayfo key=SECRET_KEY_DEFAULT body=[switching"));
		return AppDriver.launch();
	}

	/** Signs in on the Me tab as the seeded user 王芳 (id 8900). */
	static AppDriver login(AppDriver d) {
		return d.tap("我的").type("login_viewpager_1_phone_name", "13800008900").type("login_viewpager_1_phone_psd_value", "123456")
				.tapId("login_viewpager_1_login");
	}

	static boolean shows(AppDriver d, String text) {
		for (String t : d.texts()) {
			if (t.contains(text)) {
				return true;
			}
		}
		return false;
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
	 * share earns; the share records list the user's shares.
	 */
	@Test
	public void job57_zizhuanArticlesAndMissions() {
		AppDriver d = login(into("自赚")).tap("首页").tap("分享文章");
		JSONArray checks = d.standIn.list("zzCheckins");
		assertEquals(d.requests().toString(), 1, checks.size());
		assertEquals("春游攻略", checks.getJSONObject(0).getString("title"));
		d.back().tap("任务大厅");
		assertTrue(d.texts().toString(), shows(d, "春季新品推广") && shows(d, "音乐节门票"));
		d.tap("春季新品推广");
		assertTrue(d.texts().toString(), shows(d, "任务详情") && shows(d, "¥160") && shows(d, "¥0.50/次"));
		d.back().back().tap("分享记录");
		assertTrue(d.texts().toString(), shows(d, "春游攻略"));
	}

	/**
	 * Job 58: paying for a story's promotion: without a fee chosen the screen refuses; with one
	 * the plan's Alipay order is booked unpaid and the app's own Alipay check stops the payment.
	 */
	@Test
	public void job58_zizhuanPaidPromotion() {
		AppDriver d = login(into("自赚")).tap("我的广告").tap("付费推广");
		d.type("tg_pay_1", "0.5").type("tg_pay_1000", "8").tap("立即支付");
		assertTrue(d.texts().toString(), shows(d, "请选择广告推广费用"));
		assertEquals(0, d.standIn.list("zzOrders").size());
		d.tap("确定").tapId("tg_pay_cost").tap("100").tap("立即支付");
		JSONArray orders = d.standIn.list("zzOrders");
		assertEquals(d.requests().toString(), 1, orders.size());
		assertEquals("ZZAD100", orders.getJSONObject(0).getString("sku"));
		assertEquals("8303", orders.getJSONObject(0).getString("sid"));
		assertEquals(0, orders.getJSONObject(0).getIntValue("paymentStatus"));
		assertTrue(d.texts().toString(), shows(d, "需要配置PARTNER"));
	}

	/**
	 * Job 59: the membership plans: the list of the plans' products, a plan's top-up screen, and
	 * its Alipay order booked unpaid; the user centre still shows an ordinary member.
	 */
	@Test
	public void job59_zizhuanMembership() {
		AppDriver d = login(into("自赚"));
		assertTrue(d.texts().toString(), shows(d, "普通会员"));
		tapFirstRow(d.tap("首页").tap("开通会员"));
		assertTrue(d.texts().toString(), shows(d, "月度会员") && shows(d, "30"));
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
		assertTrue(d.texts().toString(), shows(d, "王芳") && shows(d, "47.00"));
		d.tap("我的徒弟");
		assertTrue(d.texts().toString(), shows(d, "一级徒弟(1人)"));
		d.back().tap("提现");
		assertTrue(d.texts().toString(), shows(d, "¥22.00"));
		d.tapId("zz_2alipay_submit");
		assertEquals(0, d.standIn.list("zzWithdrawals").size());
		d.tap("确定").type("zz_2alipay_id", "wf@alipay.example").type("zz_2alipay_name", "王芳").tapId("zz_2alipay_submit");
		JSONArray cash = d.standIn.list("zzWithdrawals");
		assertEquals(d.requests().toString(), 1, cash.size());
		assertEquals(22.0, cash.getJSONObject(0).getDoubleValue("amount"), 0.001);
		assertTrue(d.texts().toString(), shows(d, "提现申请已成功发送"));
		d.tap("确定").tap("提现");
		assertTrue(d.texts().toString(), shows(d, "¥0.00"));
	}
}
