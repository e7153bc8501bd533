package com.dalrator.sdk.pay.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果: splits the string PayTask.pay returns, of the form
 * resultStatus={9000};memo={...};result={...}, into its status code and result text.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult))
			return;

		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			// Parts that are absent, and everything for an empty input, stay null.
			if (resultParam.startsWith("resultStatus=")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result=")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	/** The text between "key={" and the last "}". */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix) + prefix.length();
		int end = content.lastIndexOf("}");
		// end < start when no closing brace is found. Then the text after "key=" is returned, e.g.
		// "resultStatus=9000" gives "9000", and "resultStatus={9000}" gives "9000".
		if (end < start) {
			return content.substring(key.length() + 1);
		}
		return content.substring(start, end);
	}

	/** "9000" means paid; "8000" still being processed; "4000" failed; "6001" cancelled. */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

}
