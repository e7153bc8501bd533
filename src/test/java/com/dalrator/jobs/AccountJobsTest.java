package com.dalrator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import io.rong.imkit.RongIM;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Jobs 1-5 (account and app), each run from the launcher through the driver against the server
 * stand-in.
 */
@RunWith(AppRunner.class)
public class AccountJobsTest {

	/** The Me tab of the default app, signed in as the seeded user 艾米. */
	static AppDriver signedIn() {
		AppDriver d = AppDriver.start().tap("我的");
		return d.type("login_viewpager_1_phone_name", "13800001000").type("login_viewpager_1_phone_psd_value", "123456")
				.tapId("login_viewpager_1_login");
	}

	static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
				RuntimeEnvironment.getApplication().getPackageName());
	}

	/** Types into the field of a RegistrationItemView row (its rows share the field's id). */
	static void fill(AppDriver d, String row, String text) {
		((EditText) d.top().findViewById(id(row)).findViewById(id("registration_value"))).setText(text);
	}

	static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	static JSONObject user(AppDriver d, String phone) {
		return d.standIn.find("users", "phone", phone);
	}

	/** The Me tab asks for a login; the seeded user signs in with her password and the tab shows her name. */
	@Test
	public void job1_logInWithPassword() {
		AppDriver d = signedIn();
		assertTrue(d.requests().toString(), d.requests().toString().contains("POST /mob-user/sms-login"));
		assertTrue(DalratorLoginAdapter.hasLogin());
		assertTrue(d.texts().toString(), d.texts().contains("艾米"));
	}

	/**
	 * A tap that needs a login (an app page's favourite) opens LoginUiActivity: a short password is
	 * refused there without a request; the right one signs in and the page is shown again.
	 */
	@Test
	public void job1_loginScreenWhereALoginIsNeeded() {
		AppDriver d = AppDriver.start().tap("应用").tap("测试应用甲").tapId("switch_or_download_app_favorite");
		assertTrue(d.top().toString(), d.top() instanceof LoginUiActivity);
		d.type("login_viewpager_1_phone_name", "13800001000").type("login_viewpager_1_phone_psd_value", "12345")
				.tapId("login_viewpager_1_login");
		assertEquals("密码至少6位", d.toast());
		assertFalse(d.requests().toString(), d.requests().toString().contains("sms-login"));
		d.type("login_viewpager_1_phone_psd_value", "123456").tapId("login_viewpager_1_login");
		assertTrue(DalratorLoginAdapter.hasLogin());
		assertFalse(d.top() instanceof LoginUiActivity);
		assertTrue(d.texts().toString(), d.texts().contains("切换APP"));
	}

	/**
	 * Where a login is needed in an app with referral codes (卡易贷), a new phone registers with the
	 * code read from a picked picture: a picture without one is refused, the code's picture fills
	 * the field, and the new user is bound to that code's sponsor.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void job1_registerWithReferralCodeFromPicture() throws Exception {
		AppDriver d = AppDriver.start().tap("更多应用").tap("卡易贷").tap("切换APP").tap("确定").tap("账单支付").tap("信用卡代还")
				.tapId("registration");
		File blank = File.createTempFile("blank", ".png");
		ImageIO.write(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB), "png", blank);
		d.tapId("login_viewpager_2_tuijian_choose").tap("选图扫描");
		EngageJobsTest.pick(d, blank);
		assertEquals("无法识别该二维码", d.toast());
		d.tapId("login_viewpager_2_tuijian_choose").tap("选图扫描");
		EngageJobsTest.pick(d, EngageJobsTest.qrPicture("YM008901"));
		assertEquals("YM008901", ((EditText) d.top().findViewById(id("login_viewpager_2_tuijian_code"))).getText().toString());
		d.type("login_viewpager_2_phone_name", "13900002000").tapId("login_for_china_getcodebtn");
		d.type("login_viewpager_2_code_num", d.standIn.find("smsCodes", "phone", "13900002000").getString("code"))
				.type("login_viewpager_2_psd_value", "abcdef").type("login_viewpager_2_display_name", "小陈").tapId("login_viewpager_2_register");
		assertTrue(d.standIn.find("sponsorships", "code", "YM008901").getJSONArray("members")
				.contains(user(d, "13900002000").get("id")));
	}

	/**
	 * The Me header opens 10029; a new name, city and a picked, cropped photo are saved to the user, and
	 * the chat's user-info provider answers her for her own id only.
	 */
	@Test
	public void job2_editProfileWithPhoto() throws Exception {
		AppDriver d = signedIn().tapId("toubiao_userinfo");
		d.type("edit_userinfo_displayName", "艾米二").type("edit_userinfo_city", "广州").tapId("edit_userinfo_img");
		d.tap("从相册选择");
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The gallery is outside the app: its answer comes back as the system gives it.
		ReflectionHelpers.callInstanceMethod(Activity.class, d.top(), "onActivityResult",
				ClassParameter.from(int.class, DazibaoModule.RESULT_LOAD_IMAGE),
				ClassParameter.from(int.class, Activity.RESULT_OK),
				ClassParameter.from(Intent.class, new Intent().setData(Uri.fromFile(png))));
		d.settle().tapId("to_edit_crop").tap("保存");
		assertEquals("设置成功", d.toast());
		JSONObject amy = user(d, "13800001000");
		assertEquals("艾米二", amy.getString("displayName"));
		assertEquals("广州", amy.getString("city"));
		assertTrue(amy.toString(), amy.getString("avatar").startsWith("/upload/"));
		assertTrue(d.texts().toString(), d.texts().contains("艾米二"));
		// The chat's user-info provider answers the user for her own id only.
		RongIM.UserInfoProvider provider = ReflectionHelpers.getStaticField(RongIM.class, "userInfoProvider");
		assertEquals("1000", provider.getUserInfo("1000").getUserId());
		assertEquals(null, provider.getUserInfo("1001"));
	}

	/**
	 * 10098: the stored gender is shown; a new name, the other gender from the spinner and a
	 * birthday from the date picker are saved to the user.
	 */
	@Test
	public void job2_babyProfileGenderBirthday() {
		// A device reports a spinner's selection after layout, with its row view; Robolectric's
		// stand-in spinner reports it at once without one unless asked to do as a device does.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		AppDriver d = signedIn().tap("首页").tap("账户").tap("资料").tap("宝贝资料");
		assertTrue(d.texts().toString(), d.texts().containsAll(java.util.Arrays.asList("女", "1990-05-06")));
		d.type("userinfo_yxbb_edit_display_value", "小米");
		((Spinner) d.top().findViewById(id("userinfo_yxbb_edit_sex_value"))).setSelection(1);
		d.settle().tapId("userinfo_yxbb_edit_birth_value");
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2019, 5, 1);
		d.tap("OK").tapId("userinfo_yxbb_edit_post");
		assertEquals("提交成功", d.toast());
		JSONObject amy = user(d, "13800001000");
		assertEquals("小米", amy.getString("displayName"));
		assertEquals("M", amy.getString("gender"));
		assertEquals("2019-06-01", amy.getString("birthday"));
	}

	/**
	 * The tender app's user centre opens 10043 at the first login of a user without a company; a
	 * malformed email is refused, the company is saved. Its membership notes are its own page.
	 */
	@Test
	public void job2_enterpriseInfoInTenderApp() {
		AppDriver d = AppDriver.start().tap("应用").tap("投标应用").tap("切换APP").tap("确定").tap("投标我的");
		d.type("login_viewpager_1_phone_name", "13800001000").type("login_viewpager_1_phone_psd_value", "123456")
				.tapId("login_viewpager_1_login");
		d.type("edit_audit_user_name_value", "艾米商行").type("edit_audit_user_phone_value", "075500001000")
				.type("edit_audit_user_email_value", "amy@").tapId("edit_audit_user_login");
		assertEquals("邮箱格式错误", d.toast());
		d.type("edit_audit_user_email_value", "shop@example.com").tapId("edit_audit_user_login");
		assertEquals("提交成功", d.toast());
		JSONObject amy = user(d, "13800001000");
		assertEquals("艾米商行", amy.getString("organizationName"));
		assertEquals("shop@example.com", amy.getString("organizationEmail"));
		assertTrue(d.texts().toString(), d.texts().contains("艾米商行"));
		d.tap("投标首页").tap("会员认证").tap("填写资料").tap("单位数字证书办理流程及须知");
		assertTrue(Shadows.shadowOf(webView(d.top().getWindow().getDecorView())).getLastLoadDataWithBaseURL().data
				.contains("单位数字证书办理流程及须知"));
	}

	/** 10042: an existing member's application is posted, stored, and the user waits for review. */
	@Test
	public void job3_applyForMembership() {
		AppDriver d = signedIn().tap("首页").tap("账户").tap("认证").tap("会员认证");
		d.tap("填写资料").tap("单位数字证书办理流程及须知").back();
		d.top().findViewById(id("audit_user_type")).findViewById(id("registration_txt_value")).performClick();
		d.settle().tap("老用户");
		d.top().findViewById(id("audit_company_apply_type")).findViewById(id("registration_txt_value")).performClick();
		d.settle().tap("初次办理");
		fill(d, "audit_company_apply_info_registation_number", "91440300MA5");
		fill(d, "audit_company_apply_info_code", "123456789");
		fill(d, "audit_company_name", "艾米商行");
		fill(d, "audit_company_manager", "艾米");
		fill(d, "audit_company_phone", "075500001000");
		fill(d, "audit_company_address", "深圳科技园");
		fill(d, "audit_zip_code", "518000");
		fill(d, "audit_user_name", "艾米");
		fill(d, "audit_user_Id_card_number", "440300199005060021");
		fill(d, "audit_user_tel", "13800001000");
		fill(d, "audit_user_email", "amy@example.com");
		d.settle().tapId("audit_submit");
		assertEquals("提交成功", d.toast());
		assertEquals(1, d.standIn.list("applications").size());
		assertEquals("艾米商行", d.standIn.list("applications").getJSONObject(0).getString("organizationName"));
		assertEquals(1, user(d, "13800001000").getJSONObject("social_counter").getIntValue("membership"));
	}

	/** L104: the driver's seat count is picked from its sheet and sent, labelled, with the three photos. */
	@Test
	public void job3_sanjinxingDriverAuditWithSeatCount() throws Exception {
		AppDriver d = signedIn().tap("首页").tap("账户").tap("行业认证").tap("司机入驻");
		d.type("sanjinxing_driver_audit_choose_context", "轿车").type("sanjinxing_driver_audit_car_number", "晋A12345");
		d.tapId("sanjinxing_driver_audit_car_tuijian").tap("7");
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		for (String photo : new String[] { "驾驶证", "行驶证", "车身照" }) {
			d.tap(photo).tap("从相册中获取");
			ReflectionHelpers.callInstanceMethod(Activity.class, d.top(), "onActivityResult",
					ClassParameter.from(int.class, DazibaoModule.RESULT_LOAD_IMAGE),
					ClassParameter.from(int.class, Activity.RESULT_OK),
					ClassParameter.from(Intent.class, new Intent().setData(Uri.fromFile(png))));
			d.settle().tapId("to_edit_crop");
		}
		d.tapId("sanjinxing_driver_audit_submit");
		assertEquals(d.requests().toString(), "轿车，晋A12345，座位数：7，安卓",
				d.standIn.list("applications").getJSONObject(0).getString("comment"));
	}

	/** The user centre shows the user and its rows; settings (10083) log out, and Me asks for a login again. */
	@Test
	public void job4_userCentreSettingsLogout() {
		AppDriver d = signedIn();
		assertTrue(d.texts().toString(), d.texts().containsAll(java.util.Arrays.asList("艾米", "关于我们", "用户协议")));
		d.tap("首页").tap("账户").tap("设置").tap("退出登录");
		assertTrue(d.requests().toString(), d.requests().toString().contains("POST /mob-user/logout"));
		assertTrue(d.standIn.list("sessions").isEmpty());
		assertFalse(DalratorLoginAdapter.hasLogin());
		d.back().back().tap("我的");
		assertTrue(d.texts().toString(), d.texts().contains("忘记密码"));
	}

	/** A flavour's centre (中国吃货) counts the user's answered system messages in its row's badge. */
	@Test
	public void job4_flavourCentreBadge() {
		AppDriver d = signedIn();
		d.standIn.list("sysMessages").add(JSON.parseObject(
				"{\"id\":1900,\"user\":\"1000\",\"create\":\"1796100000\",\"question\":\"何时到货？\",\"review\":\"明天\",\"images\":\"[]\"}"));
		int answered = 0;
		for (Object m : d.standIn.list("sysMessages")) {
			JSONObject o = (JSONObject) m;
			answered += "1000".equals(o.getString("user")) && !o.getString("review").isEmpty() ? 1 : 0;
		}
		d.tap("首页").tap("更多应用").tap("中国吃货").tap("切换APP").tap("确定").tap("我的");
		assertTrue(d.requests().toString(), d.requests().toString().contains("POST /cart/handler/read-reviews key=<SECRET_KEY_33>"));
		List<String> texts = d.texts();
		assertEquals(texts.toString(), String.valueOf(answered), texts.get(texts.indexOf("系统消息") + 1));
	}

	/** A centre's customer-service row shows the app's service number beside its name. */
	@Test
	public void job4_contactServiceRowShowsNumber() {
		AppDriver d = signedIn();
		d.standIn.find("items", "item_id", 8339).put("option7", "{\"contactModule\":{\"phoneNumber\":[\"4008001234\"]}}");
		d.tap("首页").tap("更多应用").tap("中国吃货").tap("切换APP").tap("确定").tap("我的");
		assertTrue(d.texts().toString(), d.texts().contains("4008001234"));
	}

	/**
	 * The Apps tab lists the apps; switching to 甲 fetches its info, stores its key and reloads the
	 * root with its two tabs (fewer than the Apps tab's index), the first one open.
	 */
	@Test
	public void job5_switchApp() {
		AppDriver d = AppDriver.start().tap("应用").tap("测试应用甲").tap("切换APP").tap("确定");
		assertEquals("TEST_APP_A", SpotLiveEngine.SecretKey);
		assertEquals("TEST_APP_A", MousekeTools.getAppSettingHandler().readSingleSettingWithKey("uni_key", "dalrator").getValue());
		assertTrue(d.texts().toString(), d.texts().containsAll(java.util.Arrays.asList("甲首页", "甲公告", "甲我的")));
		assertFalse(d.texts().toString(), d.texts().contains("商城"));
		assertTrue(d.requests().toString(), d.requests().toString().contains("POST /ayrest/sync key=TEST_APP_A"));
	}

	/** 甲 is stopped at the first confirm; once the server has it on again, a second confirm switches. */
	@Test
	public void job5_switchAgainAfterARefusal() {
		AppDriver d = AppDriver.start().tap("应用").tap("测试应用甲");
		JSONObject app = d.standIn.state.getJSONObject("apps").getJSONObject("TEST_APP_A");
		app.put("disabled", "1");
		d.tap("切换APP").tap("确定");
		assertEquals("该应用已停用", d.toast());
		app.remove("disabled");
		d.tap("切换APP").tap("确定");
		assertEquals("TEST_APP_A", SpotLiveEngine.SecretKey);
	}

	/** In 甲's country list a second country, picked after backing out of the first, opens its page too. */
	@Test
	public void job5_secondCountryAfterBackingOut() {
		AppDriver d = AppDriver.start().tap("应用").tap("测试应用甲").tap("切换APP").tap("确定").tap("选择国家").tap("乙国");
		assertTrue(d.texts().toString(), d.texts().contains("切换测试用的应用乙"));
		d.back().tap("中国");
		assertTrue(d.texts().toString(), d.texts().contains("哆啦财圈"));
	}

	/** The campus's app is gone from the server: no switch, and the open app's items stay. */
	@Test
	public void job5_failedSwitchKeepsTheData() {
		AppDriver d = AppDriver.start().tap("首页").tap("账户").tap("切换").tap("校园");
		d.standIn.state.getJSONObject("apps").remove("YOUR_SECRET_KEY");
		d.tap("中国人民大学");
		assertEquals("SECRET_KEY_DEFAULT", SpotLiveEngine.SecretKey);
		assertTrue(d.texts().toString(), d.texts().containsAll(java.util.Arrays.asList("校园", "即将上线")));
	}
}
