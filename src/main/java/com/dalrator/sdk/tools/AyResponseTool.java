package com.dalrator.sdk.tools;

import org.json.JSONObject;

/**
 * Reads the error code of a server reply. The server answers with a JSON object whose "err" value
 * is 0 on success and the error code otherwise (see BaseTask.showErrDialog).
 */
public class AyResponseTool {

	/** Returned by getErrorCode when the reply is empty or not a JSON object. */
	private static final int ERR_NOT_JSON = -1;

	/**
	 * True when the reply carries a nonzero "err", or cannot be read as a JSON object at all; a
	 * JSON object without "err" counts as no error.
	 */
	public static boolean hasError(String response) {
		return getErrorCode(response) != 0;
	}

	/**
	 * The reply's "err" value, 0 when the object has none, and -1 when the reply is null or not a
	 * JSON object. For example {"err":4502,"msg":"..."} gives 4502.
	 */
	public static int getErrorCode(String response) {
		// Caught before parsing, so null gives -1 like any other unreadable reply.
		if (response == null) {
			return ERR_NOT_JSON;
		}
		try {
			// A JSON array or plain text throws here and ends as -1.
			JSONObject json = new JSONObject(response);
			if (!json.has("err")) {
				return 0;
			}
			// A string like "4502" is converted. A non-numeric "err" throws and gives -1.
			return json.getInt("err");
		} catch (Exception e) {
			return ERR_NOT_JSON;
		}
	}
}
