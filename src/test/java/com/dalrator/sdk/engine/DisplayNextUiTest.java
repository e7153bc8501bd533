package com.dalrator.sdk.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The navigation job: displayNextUi leaves the next level in the "next_ui" preferences, under the
 * keys UIViewAcitivity.onCreate reads back, and starts UIViewAcitivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayNextUiTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A fresh process: the engine opens this application's "next_ui" store, as the root screen does.
		SpotLiveEngine.userInfo = null;
		new SpotLiveEngine(app);
	}

	@Test
	public void tappedItemIsHandedToTheNextScreen() throws Exception {
		// The item arrives as SyncNextLevelTask stores the reply for item 77; it names no parent,
		// so it takes that level.
		AyTransaction level = new AyTransaction(77L, 0L);
		MousekeTools.saveDateToDB(level, "[{\"item_id\":201,\"title\":\"Shop\",\"type\":\"31\","
				+ "\"option1\":\"12\",\"spotLayout\":5,\"order\":1}]", null, false);
		// The stored item named no parent, so it is read back under level 77.
		Item item = MousekeTools.getShowItems(77L, 0, 1).get(0);
		// As a list tap opens the item (FavoriteFragment, SpotliveModule.displayNextLevel).
		MousekeTools.displayNextUi(item.getItemId(), item.getParentId(), Integer.parseInt(item.getType()),
				item.getOption1(), item.getSpotLayout(), SpotLiveEngine.userInfo, app);

		Intent intent = nextScreen();
		// A list tap passes no Transmit; the item reaches the next screen only through "next_ui".
		assertEquals(null, intent.getSerializableExtra(UIViewAcitivity.transmitKey));
		// getAll must equal the map exactly, so no extra or stale key may remain. Here option1
		// "12" becomes theme, spotLayout 5, and parent 77.
		assertEquals(expected(31, 201L, "12", 5L, 77L), nextUi().getAll());
	}

	@Test
	public void jsonFormTransmitsTheObjectAndClearsTheLastLevel() throws Exception {
		// What an earlier item screen left behind must not reach a screen that needs no item.
		nextUi().edit().putLong("itemId", 201L).putString("theme", "12").putLong("spotlayout", 5L)
				.putLong("parentId", 7L).commit();
		// The app's own user of the form with a JSON object (as M_ZZ_Cash2Yinlian calls it too).
		MousekeTools.showHtmlModule(app, "agreement.html");

		Transmit transmit = (Transmit) nextScreen().getSerializableExtra(UIViewAcitivity.transmitKey);
		assertEquals("agreement.html", new JSONObject(transmit.jsonString).getString("htmlName_key"));
		// The HTML form overwrites the stale 201/"12"/5/7 with -1, "", 0 and -1.
		assertEquals(expected(SpotLiveEngine.FRAME_TYPE_showHtml, -1L, "", 0L, -1L), nextUi().getAll());
	}

	/** The started Intent, checked to open UIViewAcitivity from the application context. */
	private Intent nextScreen() {
		// getNextStartedActivity removes the Intent it returns, so each call sees a new start.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(UIViewAcitivity.class.getName(), intent.getComponent().getClassName());
		// Starting an activity from the application context, not an Activity, needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return intent;
	}

	private SharedPreferences nextUi() {
		return app.getSharedPreferences("next_ui", Context.MODE_PRIVATE);
	}

	/** The keys and value types UIViewAcitivity.onCreate reads. */
	private static Map<String, Object> expected(int type, long itemId, String theme, long spotLayout,
			long parentId) {
		// Map equality compares boxed types: type must be an Integer, and itemId, spotlayout and
		// parentId Longs; Long 31 would not equal Integer 31.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("itemId", itemId);
		map.put("theme", theme);
		map.put("spotlayout", spotLayout);
		map.put("parentId", parentId);
		return map;
	}
}
