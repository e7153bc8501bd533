/*
 * Builds a KYD_Card, calls makePushJson and checks the push's schedule time, its recipient, and
 * its bank and card-number tokens.
 */
package com.dalrator.sdk.ui.module.kayidai.entity;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The repayment reminder a card schedules: 60 hours before the repayment day, naming the bank and the card's last digits. */
@RunWith(RobolectricTestRunner.class)
public class KYD_CardTest {

	@Test
	public void reminderBeforeRepaymentDay() throws Exception {
		KYD_Card card = new KYD_Card();
		card.bankName = "招商银行";
		card.bankCardNumber = "6222020012345678";
		card.repaymentDate = "2026-12-25";
		JSONObject push = card.makePushJson();
		// The repayment day is parsed as local midnight in seconds; the reminder must fall 60 *
		// 3600 = 216000 seconds, that is 60 hours, earlier.
		long day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse("2026-12-25 00:00:00").getTime() / 1000;
		assertEquals(day - 60 * 3600, push.getLong("scheduleTs"));
		assertEquals("self", push.getString("toUser"));
		assertEquals("5678", push.getJSONObject("tokens").getString("CARDNUM"));
		assertEquals("招商银行", push.getJSONObject("tokens").getString("BANK"));
		// A card number of only four digits is kept whole as its own last four.
		card.bankCardNumber = "1234";
		assertEquals("1234", card.makePushJson().getJSONObject("tokens").getString("CARDNUM"));
	}
}
