package com.dalrator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.dalrator.apps.main.GetuiBaseReceiver;
import com.dalrator.sdk.engine.ResourceIndex;
import com.igexin.sdk.PushConsts;


import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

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

	/**
	 * Job 19: the system messages are the signed-in user's answered questions; a push handed to the
	 * Getui receiver (the broadcast is the push) shows its notification and lands in the push history.
	 */
	@Test
	public void systemAndPushMessages() {
		AppDriver d = open(login(), "消息", "系统消息");
		assertTrue(d.texts().toString(), shows(d, "今天下午发出"));
		assertTrue(!shows(d, "可以开发票吗") && !shows(d, "七天内可退"));
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent().setClass(app, GetuiBaseReceiver.class).putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA)
				.putExtra("payload", "新品上架，快来看看".getBytes());
		app.sendBroadcast(push);
		d.settle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		assertEquals("新品上架，快来看看", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
		d.back();
		d.tap("推送历史");
		assertTrue(d.texts().toString(), shows(d, "新品上架，快来看看"));
	}

	/** Job 16: the item's ratings show with their average; a rating without text is refused, one with text is stored and listed. */
	@Test
	public void rateAndReview() {
		AppDriver d = open(login(), "评价", "评分");
		assertTrue(d.texts().toString(), shows(d, "服务很好") && shows(d, "还可以"));
		assertTrue(d.texts().toString(), d.texts().contains("4.0分") && d.texts().contains("共 2 条"));
		d.tap("添加");
		((RatingBar) d.current().findViewById(ResourceIndex.getResourceId("R.id.send_rating_bar"))).setRating(2);
		d.tap("发送");
		assertEquals("请输入评分内容", d.toast());
		d.type("send_rating_msg", "上菜太慢");
		d.tap("发送");
		JSONArray mine = stored(d, "ratings", "user", "1000");
		assertEquals(d.requests().toString(), 1, mine.size());
		assertEquals(2, mine.getJSONObject(0).getIntValue("rating"));
		assertEquals(3004, mine.getJSONObject(0).getIntValue("item_id"));
		assertTrue(d.texts().toString(), shows(d, "上菜太慢"));
		assertTrue(d.texts().toString(), d.texts().contains("3.3分") && d.texts().contains("共 3 条"));
	}

	/** Job 20: the wall lists its posts; a post without text is refused; a new post is stored under the wall and listed. */
	@Test
	public void dazibaoPost() {
		AppDriver d = open(login(), "社区", "大字报");
		assertTrue(d.texts().toString(), shows(d, "周末跳蚤市场") && shows(d, "寻猫启事"));
		Object module = ReflectionHelpers.getField(d.current(), "spotliveModule");
		((View) ReflectionHelpers.getField(module, "postTiezi")).performClick();
		d.settle();
		d.tap("发送");
		assertEquals("请输入发帖内容", d.toast());
		d.type("posting_title", "二手书转让");
		d.type("posting_context", "九成新，五元一本");
		d.tap("发送");
		JSONArray posts = stored(d, "items", "title", "二手书转让");
		assertEquals(d.requests().toString(), 1, posts.size());
		assertEquals(3010, posts.getJSONObject(0).getIntValue("parent_id"));
		assertEquals("九成新，五元一本", posts.getJSONObject(0).getString("subtitle"));
		assertTrue(d.texts().toString(), shows(d, "二手书转让"));
	}
}
