/*
 * Drives the phone login and SMS sign-up pages of the Me tab, typing into fields by id name and
 * reading toasts, dialog texts and the StandIn records. The first test checks that local input
 * checks and server refusals leave no login and no session. The second reads the code StandIn
 * stored, so it can enter a wrong code and then the right one.
 */
package com.dalrator.sdk.ui.module.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The phone login of the Me tab (TelLoginTask, GetCodeForSMSButton) against the stand-in. */
@RunWith(AppRunner.class)
public class TelLoginTaskTest {

	/**
	 * Fills the phone and password fields of the first login page and taps its login button; the
	 * driver settles after each of the three steps.
	 */
	private static AppDriver login(AppDriver d, String phone, String password) {
		return d.type("login_viewpager_1_phone_name", phone).type("login_viewpager_1_phone_psd_value", password)
				.tapId("login_viewpager_1_login");
	}

	/** Short fields stop before any request; a wrong password and an unknown phone show the server's reason. */
	@Test
	public void badInputAndRefusedLoginsShowTheCodesMessages() {
		AppDriver d = AppDriver.start().tap("我的");
		login(d, "", "123456");
		assertEquals("请输入11位手机号码", d.toast());
		login(d, "13800001000", "123");
		assertEquals("密码至少6位", d.toast());
		// Both short inputs are caught on the device, so the log holds no sms-login request yet.
		assertFalse(d.requests().toString(), d.requests().toString().contains("sms-login"));
		login(d, "13800001000", "999999");
		assertTrue(d.texts().toString(), d.texts().contains("密码错误"));
		d.tap("确定");
		login(d, "13900009999", "123456");
		assertTrue(d.texts().toString(), d.texts().contains("该手机号未注册"));
		assertFalse(DalratorLoginAdapter.hasLogin());
		assertTrue(d.standIn.list("sessions").isEmpty());
	}

	/** A new phone gets a code; a wrong code is refused, the right one signs the phone up with its password and profile. */
	@Test
	public void smsCodeSignsUpANewPhone() {
		AppDriver d = AppDriver.start().tap("我的").tapId("registration");
		d.type("login_viewpager_2_phone_name", "13900002000").tapId("login_for_china_getcodebtn");
		assertEquals("验证码已发送，请注意查收短信", d.toast());
		JSONObject code = d.standIn.find("smsCodes", "phone", "13900002000");
		// Picks a code sure to differ from the stored one: 111111 if the stored code is 000000,
		// else 000000.
		d.type("login_viewpager_2_code_num", "000000".equals(code.getString("code")) ? "111111" : "000000")
				.type("login_viewpager_2_psd_value", "abcdef").type("login_viewpager_2_psd_value_ag", "abcdef")
				.tapId("login_viewpager_2_register");
		assertEquals("验证码不正确", d.toast());
		assertNull(d.standIn.find("users", "phone", "13900002000"));
		d.type("login_viewpager_2_code_num", code.getString("code")).tapId("login_viewpager_2_register");
		JSONObject user = d.standIn.find("users", "phone", "13900002000");
		assertEquals("abcdef", user.getString("password"));
		d.type("login_viewpager_3_lastname", "陈").type("login_viewpager_3_display_enter", "小陈")
				.tapId("login_viewpager_3_register");
		// user is the record read before the profile step, so this passes only if StandIn updates
		// that same object in place.
		assertEquals("小陈", user.getString("displayName"));
		assertTrue(DalratorLoginAdapter.hasLogin());
		assertTrue(d.texts().toString(), d.texts().contains("陈"));
	}
}
