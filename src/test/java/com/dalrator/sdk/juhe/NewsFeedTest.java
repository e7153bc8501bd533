/*
 * The first test pins the feed hosts to AppFlags.serverUrl and fixes the exact query strings the
 * two URL builders produce. The second clears the newsKeys list, walks the menus to the headline
 * list, and checks that a request was still made while no headline text appears.
 */
package com.dalrator.sdk.juhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.standin.StandIn;
import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The news feeds: where they are asked for, and a refused key. */
@RunWith(AppRunner.class)
public class NewsFeedTest {

	@Test
	public void theFeedsAreAskedOfTheServerTheSettingNamesWithTheItemsKey() {
		assertEquals(AppFlags.serverUrl + "/toutiao/index", JuheT.host_toutiao);
		assertEquals(AppFlags.serverUrl + "/weixin/query", JuheT.host_weixin);
		// Only the parts passed in are joined: type comes before key.
		assertEquals("h?type=top&key=k", JuheT.getToutiaoUrl("h", "top", "k"));
		// The arguments come as 20, "pno", 2, but the query puts key first, then the page
		// parameter named by the caller with its value, then ps.
		assertEquals("h?key=k&pno=2&ps=20", JuheT.getWeixinUrl("h", "k", 20, "pno", 2));
	}

	@Test
	public void aRefusedKeyLeavesTheListEmpty() {
		StandIn.get().reset();
		// After reset, the newsKeys list is emptied.
		StandIn.get().list("newsKeys").clear();
		AppDriver d = AppDriver.launch().tap("浏览").tap("其他栏目").tap("资讯").tap("头条新闻");
		// The assertion message prints every recorded request if the feed path is missing.
		assertTrue(d.requests().toString(), d.requests().toString().contains("/toutiao/index"));
		// The headline seen when a key is accepted must not be listed.
		assertFalse(d.texts().toString(), d.texts().contains("城市新闻一"));
	}
}
