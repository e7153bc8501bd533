package com.dalrator.sdk.ui.module.zizhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrator.sdk.ui.module.zizhuan.entity.MyPlan;
import com.dalrator.sdk.ui.module.zizhuan.income.ZZ_Income;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Mission;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the Zizhuan screens read the server's answers by: income, missions and plans. */
@RunWith(RobolectricTestRunner.class)
public class ZizhuanRulesTest {

	/** A sponsoring block sent as an array (no apprentices yet) is dropped; the user's own income stays. */
	@Test
	public void incomeWithoutApprentices() {
		// The key is spelled affiliattion in the answer and in the field alike.
		ZZ_Income none = ZZ_Income.getZZIncome("{\"err\":0,\"data\":{\"affiliattion\":{\"overall\":{\"income\":12.5,"
				+ "\"balance\":3.2},\"today\":{\"todayShare\":0.5}},\"sponsoring\":[]}}");
		assertNull(none.sponsoring);
		assertEquals(3.2, none.affiliattion.overall.balance, 0.001);
		assertEquals(0.5, none.affiliattion.today.todayShare, 0.001);
		// Sponsoring as an object is read, even with an empty today block.
		ZZ_Income some = ZZ_Income.getZZIncome("{\"err\":0,\"data\":{\"sponsoring\":{\"overall\":{\"userProfileBalance\":25},"
				+ "\"today\":{}}}}");
		assertEquals(25, some.sponsoring.overall.userProfileBalance, 0.001);
		// A nonzero err gives null, not an empty income.
		assertNull(ZZ_Income.getZZIncome("{\"err\":401,\"msg\":\"请先登录\"}"));
	}

	/** The mission hall reads data.mission, the user's stories read data itself; anything else is no mission. */
	@Test
	public void missionLists() {
		List<Mission> hall = Mission.getMissions("{\"err\":0,\"data\":{\"mission\":[{\"sid\":\"1\",\"badgeTitle\":\"新品\","
				+ "\"sharedPrice\":0.5,\"author\":{\"displayName\":\"刘洋\"}}]}}");
		assertEquals(1, hall.size());
		assertEquals("新品", hall.get(0).badgeTitle);
		assertEquals(0.5, hall.get(0).sharedPrice, 0.001);
		// Data without a mission array gives an empty list, not null.
		assertEquals(0, Mission.getMissions("{\"err\":0,\"data\":{}}").size());
		// The user's stories are the data array itself.
		assertEquals(2, Mission.getMyAds("{\"err\":0,\"data\":[{\"sid\":\"1\"},{\"sid\":\"2\"}]}").size());
		// A story's advertiser is a key into stat.advertiser; the entry found there becomes the
		// story's author.
		List<Mission> shared = Mission.getStoryStats("{\"err\":0,\"data\":{\"stat\":{\"advertiser\":{\"7\":{\"displayName\":\"刘洋\"}},"
				+ "\"storyStat\":[{\"sid\":\"1\",\"advertiser\":\"7\",\"sharedIncome\":0.5}]}}}");
		assertEquals(1, shared.size());
		assertTrue(shared.get(0).author != null);
	}

	/** A membership plan holds to its last second; its days left count a started day as a whole one. */
	@Test
	public void planDaysLeft() {
		long now = System.currentTimeMillis() / 1000;
		MyPlan plan = new MyPlan();
		// 90000 s is 25 hours: one whole day and a started one, so 2 days left.
		plan.planBeforeTime = now + 90000;
		assertTrue(plan.canUse());
		assertEquals(2, plan.expiryDate());
		// One second past the end, the plan can no longer be used.
		plan.planBeforeTime = now - 1;
		assertEquals(false, plan.canUse());
	}
}
