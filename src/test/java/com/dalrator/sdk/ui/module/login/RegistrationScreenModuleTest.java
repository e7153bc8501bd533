/*
 * Walks the registration screen through an empty submit, a phone check against a taken and a free
 * number, a password mismatch and a valid sign-up. It checks toasts, dialog texts and the users
 * records in StandIn. The fill helper writes into the registration_value field inside a row that
 * it finds by id name.
 */
package com.dalrator.sdk.ui.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The registration screen (type 10041): its checks, the phone check and the sign-up. */
@RunWith(AppRunner.class)
public class RegistrationScreenModuleTest {

	private static void fill(AppDriver d, String row, String text) {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// Ids are looked up by name at run time; each row holds its own registration_value field,
		// so the row is found first to narrow the search to the right one.
		int rowId = app.getResources().getIdentifier(row, "id", app.getPackageName());
		int field = app.getResources().getIdentifier("registration_value", "id", app.getPackageName());
		((EditText) d.top().findViewById(rowId).findViewById(field)).setText(text);
	}

	@Test
	public void checksThePhoneAndSignsUpWithoutAPhoto() {
		AppDriver d = AppDriver.start().tap("首页").tap("账户").tap("注册与主页").tap("注册账号");
		d.tapId("registration_submit");
		assertEquals("请将注册信息填写完整", d.toast());
		fill(d, "registration_tel", "13800001001");
		d.tap("验  证");
		assertTrue(d.texts().toString(), d.texts().contains("此账号已经存在"));
		// Closing the check's dialog makes later taps and texts come from the screen again, since
		// roots() puts an open dialog first.
		d.tap("确定");
		fill(d, "registration_tel", "13900003000");
		d.tap("验  证");
		assertTrue(d.texts().toString(), d.texts().contains("此账号可以用来注册"));
		d.tap("确定");
		fill(d, "registration_psd", "112233");
		fill(d, "registration_psd_again", "112234");
		fill(d, "registration_company_name", "丙公司");
		fill(d, "registration_company_address", "广州");
		fill(d, "registration_email", "c@example.com");
		d.tapId("registration_submit");
		assertEquals("2次输入的密码不一致", d.toast());
		// The mismatch must stop before sign-up, so no user is stored for the number yet.
		assertNull(d.standIn.find("users", "phone", "13900003000"));
		fill(d, "registration_psd", "112233");
		fill(d, "registration_psd_again", "112233");
		d.tapId("registration_submit");
		assertTrue(d.texts().toString(), d.texts().contains("注册成功"));
		JSONObject user = d.standIn.find("users", "phone", "13900003000");
		assertEquals("112233", user.getString("password"));
		assertEquals("丙公司", user.getString("organizationName"));
	}
}
