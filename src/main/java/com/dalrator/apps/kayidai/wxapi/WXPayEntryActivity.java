/*
 * Adds no code; runs BaseWXPayEntryActivity's payment-result handling for this flavour.
 */
package com.dalrator.apps.kayidai.wxapi;

import com.dalrator.apps.main.BaseWXPayEntryActivity;

public class WXPayEntryActivity extends BaseWXPayEntryActivity {

}
