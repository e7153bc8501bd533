// Stand-in for the UnionPay SDK's payment screen: no UnionPay service is reachable here, so it
// returns at once with pay_result "fail" (unpaid); only a test may set another answer.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	public static final String UNPAID = "fail";

	/** Set only by a test's own call: "success", "fail" or "cancel"; null answers UNPAID. */
	private static String resultForTest;

	public static void setResultForTest(String result) {
		resultForTest = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", resultForTest != null ? resultForTest : UNPAID);
		setResult(RESULT_OK, data);
		finish();
	}
}
