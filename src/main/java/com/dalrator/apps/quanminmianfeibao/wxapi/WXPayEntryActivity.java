/*
 * Places BaseWXPayEntryActivity's behaviour, unchanged, under this package's wxapi
 * WXPayEntryActivity name.
 */
package com.dalrator.apps.quanminmianfeibao.wxapi;

import com.dalrator.apps.main.BaseWXPayEntryActivity;

public class WXPayEntryActivity extends BaseWXPayEntryActivity {

}
