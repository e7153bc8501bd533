package com.dalrator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.dalrator.start.AppRunner;

/**
 * Jobs 1-5 (account and app), each run from the launcher through the driver against the server
 * stand-in.
 */
@RunWith(AppRunner.class)
public class AccountJobsTest {

	/** The Me tab asks for a login; the seeded user signs in with the password and the tab shows her name. */
	@Test
	public void job1_logInWithPassword() {
		AppDriver d = AppDriver.start().tap("我的");
		d.type("login_viewpager_1_phone_name", "13800001000").type("login_viewpager_1_phone_psd_value", "123456")
				.tapId("login_viewpager_1_login");
		assertTrue(d.requests().toString(), d.requests().toString().contains("POST /mob-user/sms-login"));
		assertTrue(DalratorLoginAdapter.hasLogin());
		assertTrue(d.texts().toString(), d.texts().contains("艾米"));
	}
}
