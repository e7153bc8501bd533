package com.dalrator.sdk.tools.qrcode.Zxing;

/**
 * Where a scan request came from. The scanner is only started from inside the app, so NONE is the
 * one source it knows.
 */
enum IntentSource {
	/**
	 * The only constant.
	 */
	NONE
}
