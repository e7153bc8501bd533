/*
 * Each check here compares only the class of what SpotLiveEngine builds, never the built object
 * itself. The screen checks vary one input against a fixed other: first the theme against the
 * layout for type 1, then the layout for each type with an empty theme. The stage check needs only
 * a started app and no context. Every module is built with the context that
 * AppDriver.start().top() returns.
 */
package com.dalrator.sdk.engine;

import static org.junit.Assert.assertEquals;

import com.dalrator.sdk.juhe.model.ToutiaoListModule;
import com.dalrator.sdk.juhe.model.WeixinListModule;
import com.dalrator.sdk.tools.video.DalratorVideoModule;
import com.dalrator.sdk.ui.module.ExplorerModule;
import com.dalrator.sdk.ui.module.GlendoModule;
import com.dalrator.sdk.ui.module.MosaicModule;
import com.dalrator.sdk.ui.module.SpotliveFlyerModule;
import com.dalrator.sdk.ui.module.SpotliveWebpageModule;
import com.dalrator.sdk.ui.module.ContactModule;
import com.dalrator.sdk.ui.module.abreast.ProductsCateModule;
import com.dalrator.sdk.ui.module.jdshop.JDShopModule;
import com.dalrator.sdk.ui.module.kayidai.M_Kyd_Flyer;
import com.dalrator.sdk.ui.module.merchants.MerchantsSearchByKeys;
import com.dalrator.sdk.ui.module.yixiang.Flyer_FengongsiModule;
import com.dalrator.sdk.ui.module.zhongguochihuo.BusinessCardModule;
import com.dalrator.sdk.ui.stage.base.OnlyForVideoActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rule the browsing screens rest on: an item's type, theme and spot layout choose its screen
 * (SpotLiveEngine.makeModuleTypeInstance), and its type the stage it opens in.
 */
@RunWith(AppRunner.class)
public class BrowseScreensTest {

	/**
	 * Builds a real module through the engine with the given context, so whatever its constructor
	 * needs must be present; only getClass() of the result is returned.
	 */
	private static Class<?> screen(Context c, int type, String theme, long layout) {
		return SpotLiveEngine.instance.makeModuleTypeInstance(type, theme, layout, c).getClass();
	}

	@Test
	public void aListedThemeWinsOverTheLayoutWhichCountsOnlyForAnUnlistedTheme() {
		Context c = AppDriver.start().top();
		// Theme "4" beats layout 190, which under theme "0" gives the Toutiao list (the Toutiao
		// check below), so the theme is looked at first.
		assertEquals(MosaicModule.class, screen(c, 1, "4", 190));
		assertEquals(GlendoModule.class, screen(c, 1, "9", 0));
		assertEquals(ToutiaoListModule.class, screen(c, 1, "0", 190));
		// One layout number apart, 190 against 191, separates the two news lists once the theme is
		// unlisted.
		assertEquals(WeixinListModule.class, screen(c, 1, "0", 191));
		assertEquals(MerchantsSearchByKeys.class, screen(c, 1, "0", 92));
		// a missing or non-numeric theme counts as 2
		assertEquals(ExplorerModule.class, screen(c, 1, null, 190));
		// The same result as for null shows that a theme that fails to parse takes the same path
		// as a missing one.
		assertEquals(ExplorerModule.class, screen(c, 1, "abc", 190));
		// an unlisted theme with an unlisted layout falls back to the Explorer list
		assertEquals(ExplorerModule.class, screen(c, 1, "0", 0));
	}

	@Test
	public void theLayoutPicksAmongTheScreensOfOneType() {
		Context c = AppDriver.start().top();
		// Type 12 keeps its theme empty, so only the layout decides: 144 and 215 pick their own
		// flyers, and 0 gives the default flyer.
		assertEquals(Flyer_FengongsiModule.class, screen(c, 12, "", 144));
		assertEquals(M_Kyd_Flyer.class, screen(c, 12, "", 215));
		assertEquals(SpotliveFlyerModule.class, screen(c, 12, "", 0));
		// Type 4 follows the same pattern as type 12: layout 81 gives the business card, and 0
		// gives the contact screen.
		assertEquals(BusinessCardModule.class, screen(c, 4, "", 81));
		assertEquals(ContactModule.class, screen(c, 4, "", 0));
		assertEquals(ProductsCateModule.class, screen(c, 101, "", 88));
		assertEquals(JDShopModule.class, screen(c, 101, "", 0));
		// Types 2 and 7 are checked only at layout 0.
		assertEquals(SpotliveWebpageModule.class, screen(c, 2, "", 0));
		assertEquals(DalratorVideoModule.class, screen(c, 7, "", 0));
	}

	@Test
	public void aVideoOpensInTheVideoStageEveryOtherTypeInThePlainOne() {
		// The result is not needed; the call only starts the app before the engine is asked for
		// stage classes.
		AppDriver.start();
		// Type 7 is the type whose screen is DalratorVideoModule above, and among the three types
		// checked here it alone maps to the video stage.
		assertEquals(OnlyForVideoActivity.class, SpotLiveEngine.instance.getLevelTypeInstanceClass(7));
		assertEquals(UIViewAcitivity.class, SpotLiveEngine.instance.getLevelTypeInstanceClass(2));
		assertEquals(UIViewAcitivity.class, SpotLiveEngine.instance.getLevelTypeInstanceClass(1));
	}
}
