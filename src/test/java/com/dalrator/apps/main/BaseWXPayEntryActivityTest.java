/*
 * Drives WXPayEntryActivity with WeChat pay answers for the codes -1, -2 and 0 in turn. For each
 * answer it checks the dialog's message and taps its confirm button, which must finish the
 * activity. One listener, registered before the loop, records every broadcast; the recorded JSON
 * objects are checked in order at the end.
 */
package com.dalrator.apps.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.zizhuan.wxapi.WXPayEntryActivity;
import com.dalrator.sdk.broadcast.IListener;
import com.dalrator.sdk.broadcast.ListenerManager;
import com.dalrator.start.AppRunner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** WeChat's answer to a payment, as WeChat hands it to the app's WXPayEntryActivity. */
@RunWith(AppRunner.class)
public class BaseWXPayEntryActivityTest {

	/** The pay answer in WeChat's intent form (type 5: pay), with the given error code. */
	static Intent answer(int errCode) {
		return new Intent().putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", errCode);
	}

	/**
	 * A depth-first search that returns the first TextView whose text matches exactly, or null.
	 * The loop never runs for a leaf, because the instanceof check fails.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void eachAnswerIsShownAndBroadcastAfterOk() throws Exception {
		// Registered once for all three runs, so this list keeps growing across them.
		final List<Object> heard = new ArrayList<Object>();
		ListenerManager.getInstance().registerListtener(new IListener() {
			@Override
			public void notifyAllActivity(Object data) {
				heard.add(data);
			}
		});
		int[] codes = { -1, -2, 0 };
		String[] shown = { "订单已过期", "取消支付", "支付成功" };
		for (int i = 0; i < codes.length; i++) {
			ActivityController<WXPayEntryActivity> c = Robolectric.buildActivity(WXPayEntryActivity.class,
					answer(codes[i])).setup();
			// Runs pending main-looper tasks so that a dialog posted during setup is shown.
			ShadowLooper.idleMainLooper();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(shown[i], find(dialog.getWindow().getDecorView(), shown[i]) != null);
			// Nothing is broadcast until OK is tapped: the list is empty on the first pass and
			// holds two answers on the third.
			assertEquals(i, heard.size());
			View ok = find(dialog.getWindow().getDecorView(), "确定");
			// The matching text may be a label inside a clickable container, so the search climbs
			// to the nearest ancestor with a click listener.
			while (!ok.hasOnClickListeners()) {
				ok = (View) ok.getParent();
			}
			ok.performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(c.get().isFinishing());
		}
		// The codes map in loop order: -1 gives tag -1, -2 gives 2, and 0 gives 1.
		assertEquals(-1, ((JSONObject) heard.get(0)).getInt("weixinCodeTag"));
		assertEquals(2, ((JSONObject) heard.get(1)).getInt("weixinCodeTag"));
		assertEquals(1, ((JSONObject) heard.get(2)).getInt("weixinCodeTag"));
	}
}
