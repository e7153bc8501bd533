/*
 * Adds no code; puts BaseWXPayEntryActivity's payment-result handling into this flavour's wxapi
 * package.
 */
package com.dalrator.apps.lvkuangsuyun.wxapi;

import com.dalrator.apps.main.BaseWXPayEntryActivity;

public class WXPayEntryActivity extends BaseWXPayEntryActivity {

}
