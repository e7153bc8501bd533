// Stand-in for the Alipay SDK's PayTask: no Alipay service is reachable here, so every payment
// answers unpaid (resultStatus 4000, "order payment failed"); only a test may set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** The SDK's answer for a payment that did not go through. */
	public static final String UNPAID = "resultStatus={4000};memo={支付未完成};result={}";
	private static final String VERSION = "stand-in";

	/** Set only by a test's own call; null means every payment answers UNPAID. */
	private static String resultForTest;

	public PayTask(Activity activity) {
	}

	/** For tests: the result string the next payments answer, or null to answer unpaid again. */
	public static void setResultForTest(String result) {
		resultForTest = result;
	}

	/** Answers in the SDK's "resultStatus={..};memo={..};result={..}" form. */
	public String pay(String payInfo, boolean isShowPayLoading) {
		return resultForTest != null ? resultForTest : UNPAID;
	}

	/**
	 * Fixed text here; the Alipay SDK returns its own version.
	 */
	public String getVersion() {
		return VERSION;
	}
}
