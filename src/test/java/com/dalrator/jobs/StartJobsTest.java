package com.dalrator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;
import com.dalrator.standin.StandIn;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The start: the launcher asks for the host, the app info and the tree, and shows its tabs. */
@RunWith(AppRunner.class)
public class StartJobsTest {

	@Test
	public void launcherShowsTheRootItemsAsTabsAndTheHomeEntries() {
		AppDriver d = AppDriver.start();
		List<String> texts = d.texts();
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("首页", "商城", "应用", "我的", "新闻", "公告")));
		List<String> paths = paths(d);
		assertTrue(paths.toString(), paths.indexOf("/pop.php") < paths.indexOf("/ayfo"));
		assertTrue(paths.toString(), paths.indexOf("/ayfo") < paths.indexOf("/ayrest/sync"));
		// The Me tab opens its own screen.
		assertTrue(d.tap("我的").current().getClass().getSimpleName(), d.texts().contains("登录"));
	}

	@Test
	public void anEmptyTreeShowsTheNoDataMessageAndFinishes() {
		StandIn.get().reset();
		StandIn.get().list("items").clear();
		AppDriver d = AppDriver.launch();
		assertTrue(d.texts().toString(), d.texts().contains("平台未添加数据"));
		d.tap("确定");
		assertTrue(d.top().isFinishing());
	}

	/**
	 * Each recorded request is split on spaces and its second token kept as the path, so "POST
	 * /ayfo key=…" gives "/ayfo".
	 */
	private static List<String> paths(AppDriver d) {
		return d.requests().stream().map(r -> r.split(" ")[1]).collect(java.util.stream.Collectors.toList());
	}
}
