package com.dalrator.sdk.pay;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运费规则, read from the "postageRules" entry of the app's CM_SmartPay setting. The type chooses
 * how ShoppingPeople charges postage: 2 sums each good's shipping fee, 3 charges the bedrock fee
 * until the order reaches criticalAmount.bedrock_free, 4 charges the highest shipping fee until the
 * order reaches criticalAmount.maximum_free; any other type posts for free.
 */
public class PostRules {

	/** The raw JSON string set by JsonParser; empty while the app has no rules. */
	public static String postageRules = "";

	private String type;
	private double bedrock;
	private double criticalAmount_bedrock_free;
	private double criticalAmount_maximum_free;

	/** Returns null when no rules are set or they cannot be read. */
	public static PostRules initPostRules() {
		// A null or empty string gives null, which callers treat as having no postage rules.
		if (TextUtils.isEmpty(postageRules)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(postageRules);
			PostRules rules = new PostRules();
			// A missing type reads as "", which getType_Int turns into 0 (free postage).
			rules.type = json.optString("type");
			// A missing or non-numeric bedrock reads as 0.
			rules.bedrock = json.optDouble("bedrock", 0);
			JSONObject criticalAmount = json.optJSONObject("criticalAmount");
			// Without criticalAmount, both thresholds stay 0.
			if (criticalAmount != null) {
				rules.criticalAmount_bedrock_free = criticalAmount.optDouble("bedrock_free", 0);
				rules.criticalAmount_maximum_free = criticalAmount.optDouble("maximum_free", 0);
			}
			return rules;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** The type as a number; 0 (free postage) when it is not one. */
	public int getType_Int() {
		try {
			// trim allows padded values such as " 3 ".
			return Integer.parseInt(type.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public double getBedrock() {
		return bedrock;
	}

	public double getCriticalAmount_bedrock_free() {
		return criticalAmount_bedrock_free;
	}

	public double getCriticalAmount_maximum_free() {
		return criticalAmount_maximum_free;
	}

}
