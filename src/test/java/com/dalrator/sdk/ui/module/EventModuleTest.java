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

	private static String timing(long start, long end) {
		StandIn.get().reset();
		JSONObject options = new JSONObject(true);
		options.put("startTime", String.valueOf(start));
		options.put("endTime", String.valueOf(end));
		StandIn.get().find("items", "item_id", 2077).put("options", options.toJSONString());
		AppDriver d = AppDriver.launch().tap("浏览").tap("活动传单").tap("活动");
		return d.texts().toString();
	}

	@Test
	public void anEventShowsTheTimeToItsStartOrToItsEndOrThatItIsOver() {
		long now = System.currentTimeMillis() / 1000;
		String coming = timing(now + 86400, now + 2 * 86400);
		assertTrue(coming, coming.contains("距离开始：1天") || coming.contains("距离开始：0天"));
		String open = timing(now - 86400, now + 2 * 86400);
		assertTrue(open, open.contains("剩余时间：1天") || open.contains("剩余时间：2天"));
		String over = timing(now - 2 * 86400, now - 86400);
		assertTrue(over, over.contains("活动已结束"));
	}
}
