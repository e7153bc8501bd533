package com.dalrator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.annotation.GraphicsMode;

/**
 * The engagement jobs (15-25), each run from the start the way a user does: Home, the "互动"
 * list, the job's entry, then its taps against the server stand-in.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngageJobsTest {

	/** From the start: Home's "互动" list, then the given entries in turn. */
	static AppDriver open(String... entries) {
		return open(AppDriver.start(), entries);
	}

	static AppDriver open(AppDriver d, String... entries) {
		d.tap("首页").tap("互动");
		for (String e : entries) {
			d.tap(e);
		}
		return d;
	}

	/** Signs in on the Me tab as the seeded user 艾米 (id 1000). */
	static AppDriver login() {
		AppDriver d = AppDriver.start().tap("我的");
		return d.type("login_viewpager_1_phone_name", "13800001000").type("login_viewpager_1_phone_psd_value", "123456")
				.tapId("login_viewpager_1_login");
	}

	/** The entries of the named state list whose field holds the value. */
	static JSONArray stored(AppDriver d, String list, String field, Object value) {
		JSONArray found = new JSONArray();
		for (Object o : d.standIn.list(list)) {
			if (String.valueOf(value).equals(((JSONObject) o).getString(field))) {
				found.add(o);
			}
		}
		return found;
	}

	static boolean shows(AppDriver d, String text) {
		for (String t : d.texts()) {
			if (t.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Job 17: report an item as spam; the stand-in keeps the report and the app thanks the user. */
	@Test
	public void reportContent() {
		AppDriver d = open("评价", "举报");
		d.tap("垃圾广告");
		d.tap("确定");
		JSONArray reports = stored(d, "forms", "formname", "report");
		assertEquals(1, reports.size());
		assertEquals(8, reports.getJSONObject(0).getIntValue("type"));
		assertEquals(3006, reports.getJSONObject(0).getIntValue("item_id"));
		assertTrue(d.texts().toString(), shows(d, "感谢举报"));
	}

	/** Job 18: a message without a phone is refused; with one it is posted and stored. */
	@Test
	public void feedbackMessage() {
		AppDriver d = open(login(), "消息", "留言");
		d.type("spotlive_message_context", "配送太慢了");
		d.tap("提交");
		assertEquals("信息填写不完整", d.toast());
		assertEquals(0, stored(d, "forms", "formname", "message").size());
		d.type("spotlive_message_name_value", "王小明");
		d.type("spotlive_message_phone_value", "13800000000");
		d.tap("提交");
		JSONArray messages = stored(d, "forms", "formname", "message");
		assertEquals(1, messages.size());
		assertEquals("配送太慢了", messages.getJSONObject(0).getString("message"));
		assertEquals("王", messages.getJSONObject(0).getString("lastname"));
		assertTrue(d.texts().toString(), shows(d, "提交成功"));
	}

	/** Job 24: the e-mail share form is posted to the share URL and kept; an empty field sends nothing. */
	@Test
	public void shareByEmail() {
		AppDriver d = open("更多", "分享", "邮件分享");
		d.type("ayshare_email_shoujianren_edit", "friend@example.com");
		d.type("ayshare_email_myname_edit", "王小明");
		d.tap("发送邮件");
		assertEquals(0, d.standIn.list("shares").size());
		d.type("ayshare_email_myemail_edit", "me@example.com");
		d.type("ayshare_email_msg_edit", "看看这个");
		d.tap("发送邮件");
		JSONArray shares = d.standIn.list("shares");
		assertEquals(d.requests().toString(), 1, shares.size());
		assertTrue(shares.getJSONObject(0).toJSONString().contains("friend@example.com"));
	}

	/** Job 25: claim a coupon, see it among the user's coupons; a coupon none are left of is refused. */
	@Test
	public void coupons() {
		AppDriver d = open(login(), "更多", "优惠券", "领优惠券");
		assertTrue(d.texts().toString(), shows(d, "满100减10"));
		assertTrue(shows(d, "剩余:2张"));
		d.tap("立即领取");
		assertEquals("获取优惠券成功", d.toast());
		assertEquals(1, stored(d, "userCoupons", "user", "1000").size());
		assertEquals("1", d.standIn.find("items", "item_id", 3030).getString("option6"));
		d.tap("立即领取");
		assertEquals("您不能再领取优惠券了", d.toast());
		d.back();
		d.tap("抢优惠券");
		d.tap("立即领取");
		assertEquals("优惠券已经被领完", d.toast());
		d.back();
		d.tap("我的优惠券");
		assertTrue(d.texts().toString(), shows(d, "满100减10"));
		assertTrue(!shows(d, "满200减30"));
	}
}
