package com.dalrator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.dalrator.apps.main.GetuiBaseReceiver;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.view.AyEditText;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.igexin.sdk.PushConsts;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;


import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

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

	/** Job 17: report an item as spam, then a forum message (none chosen: nothing sent); the stand-in keeps the reports. */
	@Test
	public void reportContent() {
		AppDriver d = open(login(), "评价", "举报");
		d.tap("垃圾广告");
		d.tap("确定");
		JSONArray reports = stored(d, "forms", "formname", "report");
		assertEquals(1, reports.size());
		assertEquals(8, reports.getJSONObject(0).getIntValue("type"));
		assertEquals(3006, reports.getJSONObject(0).getIntValue("item_id"));
		assertTrue(d.texts().toString(), d.shows("感谢举报"));
		d.tap("确定").back().back().tap("社区").tap("论坛").tap("周末去哪儿玩").tap("举报");
		d.tap("提\t\t交");
		assertEquals(0, d.standIn.list("abuseReports").size());
		d.tap("广告").tap("提\t\t交");
		JSONArray abuse = stored(d, "abuseReports", "target", 3071);
		assertEquals(d.requests().toString(), 1, abuse.size());
		assertEquals("Spam", abuse.getJSONObject(0).getString("category"));
		assertTrue(d.texts().toString(), d.shows("举报信息提交成功"));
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
		assertTrue(d.texts().toString(), d.shows("提交成功"));
	}

	/**
	 * Job 24: the e-mail and SMS share forms are posted to the share URL and kept; an empty field or
	 * a bad number sends nothing; a screen's share button shows the app's no-share message.
	 */
	@Test
	public void shareByEmailAndSms() {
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
		d.back();
		d.tap("短信分享");
		d.type("ayshare_sms_shoujianren_edit", "12345");
		d.type("ayshare_sms_myname_edit", "王小明");
		d.type("ayshare_sms_myphone_edit", "13800001000");
		d.tap("发送短信");
		assertEquals("请输入合法的电话号码", d.toast());
		d.type("ayshare_sms_shoujianren_edit", "13900002000");
		d.tap("发送短信");
		JSONArray sms = stored(d, "shares", "formname", "sms");
		assertEquals(1, sms.size());
		assertEquals("13900002000", sms.getJSONObject(0).getString("toPhone"));
		d.back().back().back().tap("评价").tap("评分").tapId("dazibao_share_layout");
		assertTrue(d.texts().toString(), d.shows("暂不支持分享"));
	}

	/** Job 25: claim a coupon, see it among the user's coupons; a coupon none are left of is refused. */
	@Test
	public void coupons() {
		AppDriver d = open(login(), "更多", "优惠券", "领优惠券");
		assertTrue(d.texts().toString(), d.shows("满100减10"));
		assertTrue(d.shows("剩余:2张"));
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
		assertTrue(d.texts().toString(), d.shows("满100减10"));
		assertTrue(!d.shows("满200减30"));
	}

	/**
	 * Job 19: the system messages are the signed-in user's answered questions; a push handed to the
	 * Getui receiver (the broadcast is the push) shows its notification and lands in the push history.
	 */
	@Test
	public void systemAndPushMessages() {
		AppDriver d = open(login(), "消息", "系统消息");
		assertTrue(d.texts().toString(), d.shows("今天下午发出"));
		assertTrue(!d.shows("可以开发票吗") && !d.shows("七天内可退"));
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
		assertTrue(d.texts().toString(), d.shows("新品上架，快来看看"));
	}

	/** Job 16: the item's ratings show with their average; a rating without text is refused, one with text is stored and listed. */
	@Test
	public void rateAndReview() {
		AppDriver d = open(login(), "评价", "评分");
		assertTrue(d.texts().toString(), d.shows("服务很好") && d.shows("还可以"));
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
		assertTrue(d.texts().toString(), d.shows("上菜太慢"));
		assertTrue(d.texts().toString(), d.texts().contains("3.3分") && d.texts().contains("共 3 条"));
	}

	/**
	 * Job 16: a product's 评价 row opens its reviews; a review is posted and the average shows after;
	 * the user centre's 评价 (in an app whose centre offers it) lists the ratings others gave the user.
	 */
	@Test
	public void rateProductWithImageScreen() {
		AppDriver d = login().tap("商城").tap("数码配件").tap("蓝牙耳机").tapId("pay_details_simple_rat_layout");
		d.tap("添加");
		((RatingBar) d.current().findViewById(ResourceIndex.getResourceId("R.id.send_rating_bar"))).setRating(4);
		d.type("send_rating_msg", "做工不错");
		d.tap("发送");
		JSONArray mine = stored(d, "reviews", "user", "1000");
		assertEquals(d.requests().toString(), 1, mine.size());
		assertEquals("4201", mine.getJSONObject(0).getString("target"));
		assertTrue(d.texts().toString(), d.shows("评价成功"));
		d.tap("确定");
		assertTrue(d.texts().toString(), d.shows("做工不错") && d.texts().toString().contains("4.0分"));
		d.back().back().back().tap("应用").tap("三晋行乘客").tap("切换APP").tap("确定").tap("我的").tap("评价");
		assertTrue(d.texts().toString(), d.shows("乘客很准时") && d.texts().contains("共 1 条"));
	}

	/**
	 * Job 16 for an order's products (中国吃货): a finished order offers 去评价; a review without text
	 * is refused, one of blanks by the server, which says why; with text each product's review is kept.
	 */
	@Test
	public void rateOrderProducts() {
		AppDriver d = AppDriver.start().tap("更多应用").tap("中国吃货").tap("切换APP").tap("确定").tap("订单列表");
		d.type("login_viewpager_1_phone_name", "13800008900").type("login_viewpager_1_phone_psd_value", "123456")
				.tapId("login_viewpager_1_login").tap("NO3501").tap("去评价").tap("发送");
		assertEquals("请输入评价内容", d.toast());
		d.type("rate_product_item_content", "  ").tap("发送");
		assertTrue(d.texts().toString(), d.shows("内容不能为空") && !d.shows("评价成功"));
		d.tap("确定").type("rate_product_item_content", "鸡蛋新鲜").tap("发送");
		// this app's product reviews are kept by its own part of the stand-in
		JSONArray mine = stored(d, "productRatings", "message", "鸡蛋新鲜");
		assertEquals(d.requests().toString(), 1, mine.size());
		assertEquals("8651", mine.getJSONObject(0).getString("product"));
		assertTrue(d.texts().toString(), d.shows("评价成功"));
	}

	/** Job 16: the rating text tells its change listener once per change. */
	@Test
	public void job16_theRatingTextTellsEachChangeOnce() {
		AppDriver d = open(login(), "评价", "评分").tap("添加");
		AyEditText msg = (AyEditText) d.current().findViewById(ResourceIndex.getResourceId("R.id.send_rating_msg"));
		int[] calls = {0};
		msg.setAyEditTextChangeListener(() -> calls[0]++);
		msg.requestFocus();
		msg.append("好");
		assertEquals(1, calls[0]);
	}

	/** Job 20: the wall lists its posts; a post without text is refused; a new post with a gallery picture is stored under the wall and listed. */
	@Test
	public void dazibaoPost() throws Exception {
		AppDriver d = open(login(), "社区", "大字报");
		assertTrue(d.texts().toString(), d.shows("周末跳蚤市场") && d.shows("寻猫启事"));
		Object module = ReflectionHelpers.getField(d.current(), "spotliveModule");
		((View) ReflectionHelpers.getField(module, "postTiezi")).performClick();
		d.settle();
		d.tap("发送");
		assertEquals("请输入发帖内容", d.toast());
		d.type("posting_title", "二手书转让");
		d.type("posting_context", "九成新，五元一本");
		d.tapId("posting_image").tap("从相册中获取");
		pick(d, qrPicture("书")).tap("确定");
		d.tap("发送");
		JSONArray posts = stored(d, "items", "title", "二手书转让");
		assertEquals(d.requests().toString(), 1, posts.size());
		assertEquals(3010, posts.getJSONObject(0).getIntValue("parent_id"));
		assertEquals("九成新，五元一本", posts.getJSONObject(0).getString("subtitle"));
		assertTrue(posts.toString(), posts.getJSONObject(0).getString("image").startsWith("/upload/"));
		assertTrue(d.texts().toString(), d.shows("二手书转让"));
	}

	/**
	 * Job 15: favouriting a product stores it for the user and the goods favourites list it; deleting
	 * takes it off; browse history lists it; a flyer favourited from its menu shows in 传单收藏.
	 */
	@Test
	public void favourites() {
		AppDriver d = open(login(), "更多", "保温杯");
		Object module = ReflectionHelpers.getField(d.current(), "spotliveModule");
		((View) ReflectionHelpers.getField(module, "favorite")).performClick();
		d.settle();
		JSONArray favs = stored(d, "favorites", "user", "1000");
		assertEquals(d.requests().toString(), 1, favs.size());
		assertEquals(3023, favs.getJSONObject(0).getIntValue("item_id"));
		d.back();
		d.back();
		d.tap("收藏");
		d.tap("商品收藏");
		assertTrue(d.texts().toString(), d.shows("保温杯"));
		ListView list = (ListView) ReflectionHelpers.getField(ReflectionHelpers.getField(d.current(), "spotliveModule"), "listView");
		list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
		d.settle();
		d.tap("确定");
		assertEquals(0, stored(d, "favorites", "user", "1000").size());
		assertTrue(d.texts().toString(), !d.shows("保温杯"));
		d.back();
		d.tap("浏览历史");
		assertTrue(d.texts().toString(), d.shows("保温杯"));
		d.back().back().tap("更多").tap("新店开业").tap("·\t·\t·");
		ListView pop = (ListView) ReflectionHelpers.getField(ReflectionHelpers.getField(
				ReflectionHelpers.getField(d.current(), "spotliveModule"), "popWindow"), "listView");
		pop.performItemClick(pop.getChildAt(1), 1, 1); // the pop list's favourite row (a picture)
		d.settle();
		assertEquals(d.requests().toString(), 1, stored(d, "favorites", "item_id", 3025).size());
		d.back().back().tap("收藏").tap("传单收藏");
		assertTrue(d.texts().toString(), d.shows("新店开业"));
	}

	/**
	 * Job 25 where the user centre and a checkout take the member's coupons (自赚): 代金券 lists
	 * them by state; paying a promotion with the coupon picked books the order less its value.
	 */
	@Test
	public void couponAtCheckout() {
		AppDriver d = AppDriver.start().tap("更多应用").tap("自赚").tap("切换APP").tap("确定").tap("我的");
		d.type("login_viewpager_1_phone_name", "13800003900").type("login_viewpager_1_phone_psd_value", "123456")
				.tapId("login_viewpager_1_login").tap("代金券");
		assertTrue(d.texts().toString(), d.shows("十元代金券") && !d.shows("五元代金券"));
		d.tap("已使用");
		assertTrue(d.texts().toString(), d.shows("五元代金券") && !d.shows("十元代金券"));
		d.back().tap("我的广告").tap("付费推广");
		d.type("tg_pay_1", "0.5").type("tg_pay_1000", "8").tapId("tg_pay_cost").tap("100");
		d.tapId("tg_pay_coupon").tap("十元代金券").tap("立即支付");
		JSONArray orders = d.standIn.list("zzOrders");
		assertEquals(d.requests().toString(), 1, orders.size());
		assertEquals(90.0, orders.getJSONObject(0).getDoubleValue("totalDue"), 0.001);
	}

	/** Job 15 in a flavour app: a booth favourited on its details screen is kept in the user's collections and listed in 我的收藏. */
	@Test
	public void favouriteBooth() {
		// the device stands in Shenzhen, near the seeded booths (the location stand-in's preferences)
		RuntimeEnvironment.getApplication().getSharedPreferences("amap_location", Context.MODE_PRIVATE).edit()
				.putString("latitude", "22.5431").putString("longitude", "114.0579").commit();
		AppDriver d = AppDriver.start().tap("应用").tap("苗木").tap("切换APP").tap("确定").tap("我的");
		d.type("login_viewpager_1_phone_name", "13800001000").type("login_viewpager_1_phone_psd_value", "123456")
				.tapId("login_viewpager_1_login");
		d.tap("首页").tap("附近商家").tap("青山苗圃").tapId("title_qrcode");
		JSONArray mine = stored(d, "collections", "user", "1000");
		assertEquals(d.requests().toString(), 1, mine.size());
		String booth = String.valueOf(d.standIn.find("booths", "name", "青山苗圃").get("id"));
		assertEquals(booth, mine.getJSONObject(0).getString("value"));
		d.back().back().tap("我的").tap("我的收藏");
		assertTrue(d.texts().toString(), d.shows("青山苗圃") && !d.shows("绿源花木"));
	}

	/** Job 15 in a flavour app: a user with no collections at all sees 我的收藏 say so. */
	@Test
	public void favouriteBoothsNoneSaved() {
		AppDriver d = AppDriver.start().tap("应用").tap("苗木").tap("切换APP").tap("确定").tap("我的");
		d.type("login_viewpager_1_phone_name", "13800001000").type("login_viewpager_1_phone_psd_value", "123456")
				.tapId("login_viewpager_1_login");
		d.tap("我的收藏");
		assertTrue(d.texts().toString(), d.shows("暂无收藏的内容"));
	}

	/** Taps the row of the open list screen that shows the item of that title (rows that show only its picture). */
	static AppDriver tapRow(AppDriver d, String title) {
		ListView list = (ListView) ReflectionHelpers.getField(ReflectionHelpers.getField(d.current(), "spotliveModule"), "pullableListView");
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			if (row instanceof Item && title.equals(((Item) row).getTitle())) {
				list.getChildAt(i - list.getFirstVisiblePosition()).performClick();
				return d.settle();
			}
		}
		throw new AssertionError("no row of " + title);
	}

	/**
	 * Job 22: after login the chat connects as the user; a service row offers chat and phone; chat
	 * opens the conversation screen titled with the row; phone asks before it dials.
	 */
	@Test
	public void chatSheet() {
		AppDriver d = open(login(), "社区", "客服");
		UserInfo me = ReflectionHelpers.getField(RongIM.getInstance(), "currentUserInfo");
		assertEquals(d.requests().toString(), "1000", me.getUserId());
		tapRow(d, "在线客服");
		assertTrue(d.texts().toString(), d.shows("聊天咨询") && d.shows("电话咨询"));
		d.tap("聊天咨询");
		assertEquals("ConversationActivity", d.top().getClass().getSimpleName());
		assertTrue(d.texts().toString(), d.shows("在线客服"));
		d.back();
		tapRow(d, "售后电话");
		assertTrue(d.texts().toString(), d.shows("电话咨询") && !d.shows("聊天咨询"));
		d.tap("电话咨询");
		assertTrue(d.texts().toString(), d.shows("4008001234") && d.shows("075587654321"));
		d.tap("4008001234");
		assertTrue(d.texts().toString(), d.shows("您确定拨打4008001234吗？"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");
		d.tap("确定");
		assertEquals("tel:4008001234", d.started().get(d.started().size() - 1).getDataString());
	}

	/**
	 * Job 21: the forum lists its posts; a new post goes to the forum post URL, is kept and listed;
	 * a message's star and an empty then a written comment go to the stand-in, the comment is listed;
	 * in the circle, following a writer shows in their space and followers; the own post is discarded.
	 */
	@Test
	public void forumPost() {
		AppDriver d = open(login(), "社区", "论坛");
		assertTrue(d.texts().toString(), d.shows("周末去哪儿玩") && d.shows("小区停车位出租"));
		Object module = ReflectionHelpers.getField(d.current(), "spotliveModule");
		((View) ReflectionHelpers.getField(module, "postTiezi")).performClick();
		d.settle();
		d.type("posting_title", "谁家丢了钥匙");
		d.type("posting_context", "在三号楼门口捡到一串钥匙");
		d.tap("发送");
		JSONArray posts = stored(d, "forumMessages", "user", "1000");
		assertEquals(d.requests().toString(), 1, posts.size());
		assertEquals("3070", posts.getJSONObject(0).getString("forumId"));
		assertTrue(d.texts().toString(), d.shows("谁家丢了钥匙"));
		d.tap("周末去哪儿玩");
		Object holder = ReflectionHelpers.getField(ReflectionHelpers.getField(d.current(), "spotliveModule"), "viewHolder");
		((View) ReflectionHelpers.getField(holder, "dianzan_img")).performClick();
		d.settle();
		assertEquals(d.requests().toString(), 1, stored(d, "forumStars", "message", 3071).size());
		((View) ReflectionHelpers.getField(holder, "pingjia_img")).performClick();
		d.settle();
		d.tap("发送");
		assertEquals("请输入评价内容", d.toast());
		d.type("forum_rating_msg", "推荐去植物园");
		d.tap("发送");
		assertEquals(1, stored(d, "forumMessages", "commentedMessageId", 3071).size());
		assertTrue(d.texts().toString(), d.shows("推荐去植物园"));
		d.back().back().tap("圈子");
		inRow(d, "地下二层，月租三百", "forum_sape_user_img").performClick();
		d.settle().tapId("personal_space_head_guanzhu_btn");
		assertEquals(d.requests().toString(), 1, stored(d, "follows", "target", 1001).size());
		assertTrue(d.texts().toString(), d.shows("已关注"));
		d.tap("关注者");
		assertTrue(d.texts().toString(), d.shows("艾米"));
		d.back().back();
		inRow(d, "在三号楼门口捡到一串钥匙", "forum_sape_delete_img").performClick();
		d.settle().tap("确定");
		assertEquals(d.requests().toString(), 0, stored(d, "forumMessages", "title", "谁家丢了钥匙").size());
		assertTrue(d.texts().toString(), !d.shows("在三号楼门口捡到一串钥匙") && d.shows("地下二层，月租三百"));
	}

	/** The view of that id in the row of the open forum list that shows the text. */
	static View inRow(AppDriver d, String text, String idName) {
		ListView list = (ListView) ReflectionHelpers.getField(ReflectionHelpers.getField(d.current(), "spotliveModule"), "pullableListView");
		for (int i = 0; i < list.getChildCount(); i++) {
			java.util.ArrayList<View> found = new java.util.ArrayList<View>();
			list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				return list.getChildAt(i).findViewById(ResourceIndex.getResourceId("R.id." + idName));
			}
		}
		throw new AssertionError("no row shows " + text + "; the screen shows " + d.texts());
	}

	/** A PNG of the QR code of the text, as a gallery holds it. */
	static File qrPicture(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		File f = File.createTempFile("qrcode", ".png");
		ImageIO.write(img, "png", f);
		return f;
	}

	/** The gallery's answer to the pick the QR screen asked for. */
	static AppDriver pick(AppDriver d, File picture) {
		assertEquals(Intent.ACTION_PICK, d.started().get(d.started().size() - 1).getAction());
		ReflectionHelpers.callInstanceMethod(Activity.class, d.current(), "onActivityResult",
				ReflectionHelpers.ClassParameter.from(int.class, DazibaoModule.RESULT_DECODE_IMAGE_ZXING),
				ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
				ReflectionHelpers.ClassParameter.from(Intent.class, new Intent().setData(Uri.fromFile(picture))));
		return d.settle();
	}

	/** Job 23: a QR picture from the gallery is decoded; its text can be copied and sent; an app's code offers that app; a picture without one is refused. */
	@Test
	public void scanQrFromGallery() throws Exception {
		AppDriver d = open("更多", "扫一扫");
		d.tap("从相册选取");
		File blank = File.createTempFile("blank", ".png");
		ImageIO.write(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB), "png", blank);
		pick(d, blank);
		assertEquals("无法识别该二维码", d.toast());
		d.tap("从相册选取");
		pick(d, qrPicture("会员码 HY-2026-0815"));
		assertTrue(d.texts().toString(), d.shows("会员码 HY-2026-0815"));
		d.tap("复制");
		assertEquals("已复制到剪贴板", d.toast());
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("会员码 HY-2026-0815", cm.getText().toString());
		d.tap("短信发送");
		assertEquals("SendEmailOrSMSActivity", d.current().getClass().getSimpleName());
		d.back();
		d.back();
		int asked = d.requests().size();
		d.tap("从相册选取");
		pick(d, qrPicture(d.standIn.baseUrl + "/ayfo?id=TEST_APP_A"));
		assertTrue(d.requests().toString(), d.requests().subList(asked, d.requests().size()).toString().contains("/ayfo"));
		assertTrue(d.texts().toString(), d.texts().contains("测试应用甲") && d.texts().contains("切换"));
	}
}
