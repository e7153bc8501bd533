/*
 * Adds no code; gives this flavour BaseWXPayEntryActivity's payment-result handling.
 */
package com.dalrator.apps.lvkuangsuyuncz.wxapi;

import com.dalrator.apps.main.BaseWXPayEntryActivity;

public class WXPayEntryActivity extends BaseWXPayEntryActivity {

}
