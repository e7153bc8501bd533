/*
 * Writes start and end seconds into item 2077 in the StandIn data, launches the app into that
 * item's event screen and checks the status text the screen derives from those times and the
 * clock.
 */
package com.dalrator.sdk.ui.module;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.standin.StandIn;
import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** An event screen tells from its item's start and end time whether it is to come, open or over. */
@RunWith(AppRunner.class)
public class EventModuleTest {

	/**
	 * NOW is in seconds, like the startTime and endTime stored on the item; DAY is one day in
	 * seconds.
	 */
	private static final long NOW = System.currentTimeMillis() / 1000, DAY = 86400;

	private static String timing(long start, long end) {
		// The reset comes before the edit, so each test's times land on freshly seeded data;
		// launch, unlike start, does not reset again and so keeps the edit.
		StandIn.get().reset();
		JSONObject options = new JSONObject(true);
		options.put("startTime", String.valueOf(start));
		options.put("endTime", String.valueOf(end));
		StandIn.get().find("items", "item_id", 2077).put("options", options.toJSONString());
		return AppDriver.launch().tap("浏览").tap("活动传单").tap("活动").texts().toString();
	}

	@Test
	public void anEventToComeShowsTheTimeToItsStart() {
		String texts = timing(NOW + DAY + 600, NOW + 3 * DAY);
		assertTrue(texts, texts.contains("距离开始：1天"));
	}

	@Test
	public void anOpenEventShowsTheTimeLeft() {
		String texts = timing(NOW - DAY, NOW + 2 * DAY + 600);
		assertTrue(texts, texts.contains("剩余时间：2天"));
	}

	@Test
	public void anEventPastItsEndIsOver() {
		String texts = timing(NOW - 2 * DAY, NOW - DAY);
		assertTrue(texts, texts.contains("活动已结束"));
	}
}
