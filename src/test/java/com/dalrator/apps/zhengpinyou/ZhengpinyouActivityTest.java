package com.dalrator.apps.zhengpinyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.sdk.engine.SpotLiveEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The second launcher's store page comes from the server the setting names, not a fixed host. */
@RunWith(RobolectricTestRunner.class)
public class ZhengpinyouActivityTest {

	@Test
	public void storePageFromServerSetting() {
		ZhengpinyouActivity store = Robolectric.buildActivity(ZhengpinyouActivity.class).setup().get();
		WebView page = ReflectionHelpers.getField(store, "webView");
		assertEquals(AppFlags.serverUrl + "/store", shadowOf(page).getLastLoadedUrl());
	}

	/** Turning the device builds the store page again; the process and the engine go on. */
	@Test
	public void storePageBackAfterRotation() {
		ActivityController<ZhengpinyouActivity> store = Robolectric.buildActivity(ZhengpinyouActivity.class).setup();
		store.recreate();
		WebView page = ReflectionHelpers.getField(store.get(), "webView");
		assertEquals(AppFlags.serverUrl + "/store", shadowOf(page).getLastLoadedUrl());
		assertNotNull(SpotLiveEngine.instance);
	}
}
